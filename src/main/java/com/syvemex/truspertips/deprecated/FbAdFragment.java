/*
 * Holds an empty ad page for a tip and fades it in on request. newInstance stores the tip's id in
 * the arguments, and startSkipAdsAnimation runs a short fade on whatever view the fragment has.
 */
package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.Constants;

/**
 * The ad page between a tip's media pages, for the native ad put on the tip. The ad network's
 * stand-in never loads an ad, so the page holds nothing; startSkipAdsAnimation fades it in when
 * it comes into view.
 */
public class FbAdFragment extends Fragment {

    public static FbAdFragment newInstance(MessageData messageData) {
        FbAdFragment fragment = new FbAdFragment();
        Bundle bundle = new Bundle();
        // Without a message the arguments are still set, just with no tip id in them.
        if (messageData != null) {
            bundle.putLong(Constants.INTENT_TIP_ID, messageData.getMessageID());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void startSkipAdsAnimation() {
        View view = getView();
        // Does nothing before onCreateView or after the view is destroyed, when getView returns
        // null. Otherwise it fades opacity from 0 to 1 over 300 ms.
        if (view != null) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }
}
