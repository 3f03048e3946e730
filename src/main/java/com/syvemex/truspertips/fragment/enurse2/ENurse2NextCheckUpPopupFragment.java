package com.syvemex.truspertips.fragment.enurse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;

import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.fragment.SimplePageFragment;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Popup telling the user a check-up of a journey is due. "Start check-up" returns the journey's
 * eNurse code as the "identifier" extra (RESULT_OK); closing returns nothing.
 */
public class ENurse2NextCheckUpPopupFragment extends SimplePageFragment {

    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_DASHBOARD_ITEM = "dashboardItem";

    public static void show(Context context, int journeyId, String identifier, JourneyDashboardItemData item,
                            Bundle arguments, int requestCode) {
        if (context == null) {
            return;
        }
        if (arguments == null) {
            arguments = new Bundle();
        }
        if (journeyId > 0) {
            arguments.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
        }
        if (!TextUtils.isEmpty(identifier)) {
            arguments.putString(KEY_IDENTIFIER, identifier);
        }
        if (item != null) {
            arguments.putSerializable(KEY_DASHBOARD_ITEM, item);
        }
        arguments.putString(Constants.INTENT_TITLE_TEXT, "Time for your next check-up");
        IntentManager.CommonFragment.launchPopupFragmentIntent(context, ENurse2NextCheckUpPopupFragment.class, arguments, requestCode);
    }

    @Override
    protected void initView() {
        super.initView();
        Button startButton = new Button(getContext());
        startButton.setText("Start check-up");
        startButton.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            String identifier = getArguments() == null ? null : getArguments().getString(KEY_IDENTIFIER);
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_IDENTIFIER, identifier));
            finishInstantly();
        });
        ((ViewGroup) contentView.getParent()).addView(startButton);
    }
}
