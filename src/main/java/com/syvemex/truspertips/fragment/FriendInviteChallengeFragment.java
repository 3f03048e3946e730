/*
 * Sets up the friend-invite screen for one challenge, on top of the inherited friend list. It
 * hides the search box and strips the list's scroll listeners. It asynchronously fetches a share
 * link keyed by the challenge id and picks share text and a label by challenge type. It shows a
 * short-lived confirmation dialog when an outside invite returns successfully. setChallengeData
 * must run before initData, because initData dereferences challengeData and sends challengeId.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeType;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.utils.AppConfigHelper;

import java.util.HashMap;
import java.util.Map;

public class FriendInviteChallengeFragment extends FriendFragment {

    private ChallengeData challengeData;
    private long challengeId;
    private String sharedStr;
    private Handler mHandler = new Handler();
    private Dialog dialog;
    private String sharedUrl;

    /**
     * Must be called before initData, which reads challengeData.getType(). The cached challengeId
     * is what the share-link and email-template requests send.
     */
    public void setChallengeData(ChallengeData challengeData) {
        this.challengeData = challengeData;
        this.challengeId = challengeData.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        searchEdit.setVisibility(View.GONE);
        // Clears every scroll listener on the list, including any that super.setEvent() just
        // added, so scrolling here fires no list callbacks.
        recycler.clearOnScrollListeners();
    }

    @Override
    protected void initView() {
        super.initView();
        // Built once and reused by every showAutoDismissDialog call. Tapping the text dismisses it
        // early.
        dialog = new Dialog(getContext(), R.style.CustomDialog);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_no_button_bg_black, null);
        TextView contentView = dialogView.findViewById(R.id.content);
        contentView.setText(R.string.invitation_sent);
        dialog.setContentView(dialogView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ci", String.valueOf(challengeId));
        // The request is asynchronous, so sharedUrl stays null until a String result arrives.
        // getSharedLink returns null if it is asked earlier or if the payload is not a String.
        ManageFeaturesService.getInstance().getExternalShareLink("cs", params, new BasicHttpResponseHandler() {
            @Override
            public void onSucceed(HttpResponseResult result, Object objData) {
                if (objData instanceof String) {
                    sharedUrl = (String) objData;
                }
            }
        });
        ChallengeType type = challengeData.getType();
        // For any other challenge type, sharedStr and challengeTypeStr keep their previous values;
        // sharedStr starts as null.
        if (ChallengeType.DAILY_EXERCISE.equals(type)) {
            sharedStr = AppConfigHelper.getDailyChallengeShareText(getContext());
            challengeTypeStr = getString(R.string.daily_checkin);
        } else if (ChallengeType.WEEKLY_EXERCISE.equals(type)) {
            sharedStr = AppConfigHelper.getWeeklyChallengeShareText(getContext());
            challengeTypeStr = getString(R.string.weekly_checkin);
        }
        getFriendData(false);
    }

    @Override
    protected void getFriendData(boolean needLoading) {
        // Ignores needLoading and only refreshes the friend count.
        getFriendsNumber();
    }

    @Override
    protected String getSharedLink() {
        return sharedUrl;
    }

    @Override
    protected String getSharedStr() {
        return sharedStr;
    }

    @Override
    protected void getInviteFriendEmailTemplateData(HttpResponseHandler handler) {
        // The query is passed as one pre-joined string; for example, challenge id 42 gives
        // "ci=42".
        ManageFeaturesService.getInstance().getTemplateData("cs", "ci=" + challengeId, handler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the outside-invite request shows the confirmation. Every other
        // result is left to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == INVITE_FROM_OUSIDE) {
            showAutoDismissDialog();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showAutoDismissDialog() {
        dialog.show();
        // Closes the dialog after 2000 ms. The isShowing check skips the dismiss if a tap already
        // closed it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 2000);
    }
}
