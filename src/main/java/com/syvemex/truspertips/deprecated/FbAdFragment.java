package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.fragment.SimplePageFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * The ad page between a tip's media pages. No ad network is connected here: it shows the
 * sponsored label and the tip it sits in; startSkipAdsAnimation fades the page in when it comes
 * into view.
 */
public class FbAdFragment extends SimplePageFragment {

    public static FbAdFragment newInstance(MessageData messageData) {
        FbAdFragment fragment = new FbAdFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_TITLE_TEXT, "Sponsored");
        if (messageData != null) {
            bundle.putLong(Constants.INTENT_TIP_ID, messageData.getMessageID());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public void startSkipAdsAnimation() {
        View view = getView();
        if (view != null) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }
}
