/*
 * Runs the like action on a tip: show() toggles the tip's favor status and, when liking, opens a
 * popup with a save switch, a help hint and an add-to-collection action. The chosen status is kept
 * in status, written into the MessageData with an adjusted favor count, reported to the listener,
 * and sent through TipsService. setTip must come before show, which reads messageData. The host
 * activity must forward onActivityResult so a finished add-to-collection closes the popup and
 * shows a confirmation. beforeShow and shareTipToFB are empty hooks for subclasses.
 */
package com.syvemex.truspertips.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.tip.ChooseCollectionActivity;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.popupWindows.LikeAndCollectionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupSaveTipHint;

import java.util.HashMap;

public class TipLikeLogicHelper {

    private MessageData messageData;
    private View attachedView;
    private LikeAndCollectionPopupWindow likeAndCollectionPopupWindow;
    private PopupSaveTipHint popupSaveTipHint;

    private Context mContext;
    private long selfUserId;
    private String status;
    private boolean isSelf;
    private FavoredStatusChangeLisener favoredStatusChangeLisener;


    LikeAndCollectionPopupWindow.LikeAndCollectionListener likeAndCollectionListener = new LikeAndCollectionPopupWindow.LikeAndCollectionListener() {
        @Override
        public void onSwitchCheckedChanged(boolean b) {
            // Switch on selects "s", off selects "l"; the change is sent at once rather than when
            // the popup closes.
            if (b) {
                status = "s";
            } else {
                status = "l";
            }
            putFavorState();
        }

        @Override
        public void onHelpClick(View v) {
            if (attachedView != null && messageData != null) {
                String s = "";
                // The hint follows the stored status: "l" or "ls" gives the public hint, "s" the
                // private one, and any other status an empty message.
                if ("l".equals(messageData.getFavoredStatus()) || "ls".equals(messageData.getFavoredStatus())) {
                    s = mContext.getString(R.string.public_tip_hint);
                } else if ("s".equals(messageData.getFavoredStatus())) {
                    s = mContext.getString(R.string.private_tip_hint);
                }
                // When the popup sits above the anchor, the hint is moved up by the popup's
                // height, e.g. a 120 px popup gives a y offset of -120.
                if (likeAndCollectionPopupWindow != null && likeAndCollectionPopupWindow.isAbove) {
                    int offset = -likeAndCollectionPopupWindow.getContentView().getHeight();
                    popupSaveTipHint.showDialog(attachedView, s, 0, offset);
                } else {
                    popupSaveTipHint.showDialog(attachedView, s);
                }

            }
        }

        @Override
        public void onAddClick(View view) {
            if (messageData != null) {
                long tipId = messageData.getMessageID();
                HashMap<String, String> extraParams = new HashMap<>();
                extraParams.put("Tip ID", tipId + "");
                GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_TO_COLLECTION_BUTTON", extraParams);

                Intent intent = new Intent(mContext, ChooseCollectionActivity.class);
                intent.putExtra(Constants.INTENT_TIP_ID, tipId);
                // Only an Activity can receive the result; from other contexts the screen opens
                // but onActivityResult never fires for it.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).startActivityForResult(intent, Constants.INTENT_ADD_TIP_TO_FOLDER);
                } else {
                    mContext.startActivity(intent);
                }
            }
        }
    };

    public interface FavoredStatusChangeLisener {
        void onStatusChanged(String status, int newCount);
    }

    public void setFavoredStatusChangeLisener(FavoredStatusChangeLisener favoredStatusChangeLisener) {
        this.favoredStatusChangeLisener = favoredStatusChangeLisener;
    }

    public TipLikeLogicHelper(Context context) {
        mContext = context;
        likeAndCollectionPopupWindow = new LikeAndCollectionPopupWindow(mContext);
        likeAndCollectionPopupWindow.setLikeAndCollectionListener(likeAndCollectionListener);
        popupSaveTipHint = new PopupSaveTipHint(mContext);
        popupSaveTipHint.setShowAbove(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the collection screen is handled; other request codes and
        // canceled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.INTENT_ADD_TIP_TO_FOLDER:
                    showAddTipToCollectionSucceedResult();
                    break;

            }
        }
    }

    /**
     * 显示将贴士添加到收藏之后的结果状态
     */
    private void showAddTipToCollectionSucceedResult() {
        if (likeAndCollectionPopupWindow != null) {
            likeAndCollectionPopupWindow.dismiss();
        }
        TrusperUtils.showAlertDialog(mContext.getString(R.string.tip_added_to_collection), mContext, R.string.ok);
    }

    public void setTip(MessageData messageData) {
        this.messageData = messageData;
        updateSelfInfo();
    }


    private void updateSelfInfo() {
        // The user id is fetched once and kept while it is positive.
        if (selfUserId <= 0) {
            selfUserId = TrusperUtils.getUserInfo(mContext).getId();
        }
        // Reset on each call so a newly set tip does not inherit the previous tip's ownership.
        isSelf = false;
        if (messageData != null) {
            UserData userData = messageData.getUserData();
            if (userData != null && userData.getUserId() == selfUserId) {
                isSelf = true;
            }
        }
    }

    public void show(View v, int marginLeft) {
        attachedView = v;
        beforeShow();
        updateSelfInfo();
        // Stored status "u" opens the popup and moves to "l"; any other status ("l", "s", "ls")
        // moves to "u" without a popup.
        if ("u".equals(messageData.getFavoredStatus())) {
            likeAndCollectionPopupWindow.setIsSelf(isSelf);
            likeAndCollectionPopupWindow.setMarginLeft(marginLeft);
            likeAndCollectionPopupWindow.showDiaolog(v);
            status = "l";
        } else {
            status = "u";
        }
        // On the user's own tip the popup still opens, but no favor change is applied or sent.
        if (isSelf) {
            return;
        }
        putFavorState();
    }

    protected void beforeShow() {

    }

    private void putFavorState() {
        HashMap<String, String> params = new HashMap<>();
        // "u" always lowers the count, e.g. 5 to 4; "l" raises it only when the stored status is
        // still "u", so going from "s" back to "l" does not count twice; "s" leaves the count
        // alone.
        if ("u".equals(status)) {
            GlobalAnalytics.getInstance().log("UNLIKE_TIP");
            messageData.setFavoredNumber(messageData.getFavoredNumber() - 1);
        } else if ("l".equals(status)) {
            if ("u".equals(messageData.getFavoredStatus())) {
                messageData.setFavoredNumber(messageData.getFavoredNumber() + 1);
            }
        } else if ("s".equals(status)) {
            MuselyHelper.needShowShareToFBDialog(mContext, messageData, new Runnable() {
                @Override
                public void run() {
                    shareTipToFB();
                }
            });
        }
        if (favoredStatusChangeLisener != null) {
            // Called before the status is stored, so a listener can still read the old value from
            // messageData.
            favoredStatusChangeLisener.onStatusChanged(status, messageData.getFavoredNumber());
        }
        // Stored only now because the "l" branch above compares against the previous status.
        messageData.setFavoredStatus(status);
        TipsService.getInstance().putTipFavor(params, messageData.getMessageID(), status);
    }

    protected void shareTipToFB() {

    }

}
