/*
 * Offers two paths on an entry screen: the purchased button opens ENurseFragment, and the other
 * button opens the Rx product feed. Either choice then closes this screen. When the host is
 * CommonFragmentActivity, its title bar is hidden in initData.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.ENurseFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

public class FirstENurseFragment extends BasicFragment {
    protected TextView titleView, descView, purchasedButton, buyFaceRxButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without a parent and keeps it in rootView.
        rootView = inflater.inflate(R.layout.fragment_first_e_nurse, null);
        return rootView;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        purchasedButton = (TextView) findViewById(R.id.purchased);
        buyFaceRxButton = (TextView) findViewById(R.id.buy_face_rx);
    }

    @Override
    protected void initData() {
        // The instanceof check leaves the title bar of any other host untouched.
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).getTitleBar().titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEvent() {
        purchasedButton.setOnClickListener(v -> {
            // Launched with no arguments and request code 0, after which this screen is closed.
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ENurseFragment.class, null, 0);
            finishInstantly();
        });
        buyFaceRxButton.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeed(getContext(), null, null);
            finishInstantly();
        });
    }

}
