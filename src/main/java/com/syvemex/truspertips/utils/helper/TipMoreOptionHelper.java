/*
 * Builds a popup menu whose items depend on whether the tip is editable, and turns each choice
 * into an action on the tip. Copy, share and edit act at once and then tell the listener to
 * refresh. Delete, perk and report return early, because their work goes on in a dialog, another
 * activity or a second menu. Delete asks for confirmation, calls TipsService and, on success,
 * finishes the hosting activity with the tip id as its result. Report flags the tip with the
 * chosen abuse reason and then refreshes.
 */
package com.syvemex.truspertips.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.PopupMenu;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.ApplyPerkItemsActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

/**
 * The "more" menu of a tip page: copy or share the tip's link; the tip's author may edit or delete
 * it or apply a perk to it (ApplyPerkItemsActivity), others may report it (with a reason from the app config's AbuseReasons). The listener is told
 * to refresh the page after an action.
 */
public class TipMoreOptionHelper {

    public interface UpdateTipStateListener {
        void update();
    }

    /**
     * Item ids double as menu order, so items appear copy, share, edit, delete, perk, or else
     * copy, share, report.
     */
    private static final int COPY = 1, SHARE = 2, EDIT = 3, DELETE = 4, REPORT = 5, PERK = 6;

    private final Context context;
    private final int launchType;
    private final MessageData messageData;
    private UpdateTipStateListener listener;

    public TipMoreOptionHelper(Context context, int launchType, MessageData messageData) {
        this.context = context;
        this.launchType = launchType;
        this.messageData = messageData;
    }

    public void setListener(UpdateTipStateListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Without an anchor or a tip there is nothing to show.
        if (anchor == null || messageData == null) {
            return;
        }
        // The link is built once, before the menu shows, so copy and share use the same text.
        final String link = TrusperUtils.constructWebsiteLink(messageData.getTitle(), messageData.getMessageID());
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, COPY, COPY, "Copy link");
        menu.getMenu().add(0, SHARE, SHARE, "Share");
        if (messageData.isEditable()) {
            menu.getMenu().add(0, EDIT, EDIT, "Edit");
            menu.getMenu().add(0, DELETE, DELETE, "Delete");
            menu.getMenu().add(0, PERK, PERK, "Apply a perk");
        } else {
            menu.getMenu().add(0, REPORT, REPORT, "Report");
        }
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case COPY:
                    TrusperUtils.copy(link, context);
                    TrusperUtils.showToast("Link copied");
                    break;
                case SHARE:
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
                    context.startActivity(Intent.createChooser(intent, "Share"));
                    break;
                case EDIT:
                    IntentManager.Tip.edit(context, messageData, messageData.isVTip(), null, null, null);
                    break;
                case DELETE:
                    confirmDelete();
                    return true;
                case PERK:
                    context.startActivity(new Intent(context, ApplyPerkItemsActivity.class)
                            .putExtra(Constants.INTENT_TIP_ID, messageData.getMessageID()));
                    return true;
                case REPORT:
                    showReasons(anchor);
                    return true;
            }
            // Reached only by copy, share, edit and unknown ids; the listener refreshes even
            // though edit only opens another page.
            if (listener != null) {
                listener.update();
            }
            return true;
        });
        menu.show();
    }

    private void confirmDelete() {
        // Tips for which isSpwd is true use the config's deletion alert text; others use the
        // string resource.
        String alertMessage = messageData.isSpwd() ? AppConfigHelper.getAlertMsgForDeletingTip()
                : context.getString(R.string.tip__delete_tip_prompt);
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.setDisplayTitle(false);
        dialog.setContent(alertMessage);
        dialog.setDialogMode(2);
        dialog.setOnDialogButtonClickListener(buttonType -> {
            // Only the YES button deletes; any other button does nothing further.
            if (buttonType != CommonAlertDialog.BUTTON_YES) {
                return;
            }
            TipsService.getInstance().deleteTip(messageData.getMessageID(), new BasicUIHttpResponseHandler(context, new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    TrusperUtils.showToast("Tip deleted");
                    // An activity host finishes with RESULT_OK and the deleted tip's id so that
                    // its caller can drop the tip; a non-activity context gets only the toast.
                    if (context instanceof Activity) {
                        ((Activity) context).setResult(Activity.RESULT_OK,
                                new Intent().putExtra(Constants.INTENT_TIP_ID, messageData.getMessageID()));
                        ((Activity) context).finish();
                    }
                }
            });
        });
        dialog.show();
    }

    private void showReasons(View anchor) {
        String[] reasons = AppConfigHelper.getAbuseReasons();
        // With no reasons configured, the report item does nothing.
        if (reasons == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(context, anchor);
        for (int i = 0; i < reasons.length; i++) {
            // Each reason's array index is its item id, so the click maps back through
            // reasons[item.getItemId()]; choosing the third item posts reasons[2].
            menu.getMenu().add(0, i, i, reasons[i]);
        }
        menu.setOnMenuItemClickListener(item -> {
            // No reply is passed back here; the toast and the refresh follow the call directly.
            TipsService.getInstance().postTipFlag(reasons[item.getItemId()], messageData.getMessageID());
            TrusperUtils.showToast(context.getString(R.string.chat_more_option_notice_dialog_content_you_ve));
            if (listener != null) {
                listener.update();
            }
            return true;
        });
        menu.show();
    }
}
