/*
 * Builds a two-pane page in code, fetches the tip, then fills the panes with child fragments.
 * onCreateView creates the layout and the pane ids once, initView resolves the tip id and any
 * passed MessageData from the arguments, and initData requests the tip detail behind a progress
 * indicator. When the request ends, showTip puts the detail fragment in the upper pane and the
 * comments fragment in the lower one. Both read the tipId and messageData fields, which the
 * response may have replaced.
 */
package com.syvemex.truspertips.fragment.tip;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Video tip detail page: loads the tip its starter passed (IntentKey.TIP_ID) as the photo-tip page
 * does, then shows it in the video tip page (VideoTipDetailFragment, by its id when it has one, so
 * that page tells the owner's own tip) with its comments
 * (NewTipCommentsFragment) below, each taking half the page; shrinkMinimum folds the details away so the comment input below
 * has the room.
 */
public class NewVideoTipDetailFragment extends BasicFragment {

    private FrameLayout detailLayout;
    private FrameLayout commentsLayout;
    private long tipId;
    private MessageData messageData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built once and kept in rootView; each pane has height 0 and weight 1, so
        // the two split the height equally.
        if (rootView == null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            detailLayout = new FrameLayout(getContext());
            // Generated ids let the child fragment transaction in showTip name these panes as
            // containers.
            detailLayout.setId(View.generateViewId());
            commentsLayout = new FrameLayout(getContext());
            commentsLayout.setId(View.generateViewId());
            layout.addView(detailLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            layout.addView(commentsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            rootView = layout;
        }
        return rootView;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // IntentKey.TIP_ID wins; without it Constants.INTENT_TIP_ID is used, and without both
            // the id is 0.
            tipId = arguments.getLong(IntentManager.IntentKey.TIP_ID, arguments.getLong(Constants.INTENT_TIP_ID, 0));
            messageData = (MessageData) arguments.getSerializable(IntentManager.IntentKey.MESSAGE);
            // A passed message supplies the id only when the arguments gave no positive id.
            if (messageData != null && tipId <= 0) {
                tipId = messageData.getMessageID();
            }
        }
    }

    @Override
    protected void initData() {
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("alt", "json");
        TrusperUtils.showEmptyProgress(getContext());
        TipsService.getInstance().getTipDetail(queryParam, tipId, new BasicUIHttpResponseHandler(this, new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Only a tip with a positive id replaces messageData; otherwise a message from the
                // arguments, if any, is shown instead.
                if (data instanceof MessageData && ((MessageData) data).getMessageID() > 0) {
                    messageData = (MessageData) data;
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                // The fragment must still be added for the child transaction, and with neither a
                // fetched nor a passed message nothing is shown.
                if (isAdded() && messageData != null) {
                    showTip();
                }
            }
        });
    }

    private void showTip() {
        NewTipCommentsFragment commentsFragment = new NewTipCommentsFragment();
        commentsFragment.setData(messageData);
        // commitAllowingStateLoss lets the transaction run even if the response arrives after the
        // state was saved, where commit would throw.
        getChildFragmentManager().beginTransaction()
                .replace(detailLayout.getId(), tipId > 0 ? VideoTipDetailFragment.newInstance(tipId)
                        : VideoTipDetailFragment.newInstance(messageData))
                .replace(commentsLayout.getId(), commentsFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void setEvent() {
    }

    /**
     * With the detail pane gone, the comments pane is the only weighted child left and takes the
     * whole height.
     */
    public void shrinkMinimum() {
        if (detailLayout != null) {
            detailLayout.setVisibility(View.GONE);
        }
    }
}
