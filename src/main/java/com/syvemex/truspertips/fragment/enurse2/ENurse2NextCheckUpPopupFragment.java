/*
 * Opens as a popup through show, which packs the journey id, eNurse identifier, dashboard item and
 * a fixed title into the argument bundle. initData reads the title and item back to fill the
 * texts. The start button returns the stored identifier to the launching page with RESULT_OK and
 * then closes.
 */
package com.syvemex.truspertips.fragment.enurse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

/**
 * Popup telling the user a check-up of a journey is due. "Start check-up" returns the journey's
 * eNurse code as the "identifier" extra (RESULT_OK); "Later" closes it and returns nothing.
 */
public class ENurse2NextCheckUpPopupFragment extends BasicFragment {

    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_DASHBOARD_ITEM = "dashboardItem";

    /**
     * Does nothing without a context, and a null bundle is replaced with a new one. The journey
     * id, identifier and item are each added only when present, so a journeyId of 0 or below, an
     * empty identifier or a null item leaves that key out. A caller's bundle is changed in place,
     * and its title key is always overwritten.
     */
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

    protected TextView titleView;
    protected TextView nameView;
    protected TextView descView;
    protected TextView startButton;
    protected TextView laterButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_e_nurse_2_next_check_up;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title);
        nameView = findViewById(R.id.name);
        descView = findViewById(R.id.desc);
        startButton = findViewById(R.id.start);
        laterButton = findViewById(R.id.later);
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        titleView.setText(arguments == null ? null : arguments.getString(Constants.INTENT_TITLE_TEXT));
        // The item is null when the popup was shown without one; then the name and description
        // keep the layout's own text.
        JourneyDashboardItemData item = arguments == null ? null : (JourneyDashboardItemData) arguments.getSerializable(KEY_DASHBOARD_ITEM);
        if (item != null) {
            nameView.setText(MuselyHelper.getENurseRxTypeTitle(getContext(), item.getRxType()));
            // The long text is used when it is non-empty; otherwise the short text is shown, even
            // if that is empty too.
            descView.setText(TextUtils.isEmpty(item.getLongText()) ? item.getShortText() : item.getLongText());
        }
    }

    @Override
    protected void setEvent() {
        startButton.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The identifier is read from the arguments at tap time. If show was given no
            // identifier, the extra is still put, with a null value.
            String identifier = getArguments() == null ? null : getArguments().getString(KEY_IDENTIFIER);
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_IDENTIFIER, identifier));
            finishInstantly();
        });
        laterButton.setOnClickListener(v -> finishInstantly());
    }
}
