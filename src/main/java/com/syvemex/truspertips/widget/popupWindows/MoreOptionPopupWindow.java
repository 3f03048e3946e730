/*
 * Bottom menu that is rebuilt on every showDialog call: the old items are removed, and new ones
 * with fresh view ids are added depending on whether the message is editable. Plain choices go
 * through choose, which dismisses the menu and then calls the listener. Report instead replaces
 * the items in place with the list of reasons. The edit visibility is read when the items are
 * built and the listener when one is clicked.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.AppConfigHelper;

/**
 * "More" menu of a tip, post or comment. The author sees edit and delete; others see reply, see
 * fewer like this, report (then a list of reasons) and block. Each choice goes to the
 * MoreOptionPopupWindowListener; the report reasons come from the app config list named by
 * reasonsKey.
 */
public class MoreOptionPopupWindow extends BottomMenuBasicPopupWindow {

    /**
     * Every callback has an empty default, so a caller overrides only the ones its screen needs.
     */
    public interface MoreOptionPopupWindowListener {
        default void onEditClick() {
        }

        default void onDeleteClick() {
        }

        default void onReply() {
        }

        default void onSeeFewerClick() {
        }

        default void onSubmitClick(String reason) {
        }

        default void onBlock() {
        }
    }

    private final String reasonsKey;
    private MoreOptionPopupWindowListener listener;
    private boolean editOptionVisible = true;
    private View anchor;

    public MoreOptionPopupWindow(Context context, String reasonsKey) {
        super(context);
        this.reasonsKey = reasonsKey;
        setTitleVisible(false);
        setButtonTextColor(0xff0082fa);
    }

    public void setMoreOptionPopupWindowListener(MoreOptionPopupWindowListener listener) {
        this.listener = listener;
    }

    /** Whether the author sees "Edit". */
    public void setEditOptionVisible(boolean visible) {
        this.editOptionVisible = visible;
    }

    public void showDialog(View anchor, MessageData messageData, int type) {
        this.anchor = anchor;
        menuLayout.removeAllViews();
        // A null message counts as not the user's, so it gets the reply, report and block menu.
        boolean mine = messageData != null && messageData.isEditable();
        if (mine) {
            if (editOptionVisible) {
                addMenu(View.generateViewId(), "Edit", v -> choose(() -> listener.onEditClick()));
            }
            addMenu(View.generateViewId(), "Delete", v -> choose(() -> listener.onDeleteClick()));
        } else {
            addMenu(View.generateViewId(), "Reply", v -> choose(() -> listener.onReply()));
            addMenu(View.generateViewId(), "See fewer posts like this", v -> choose(() -> listener.onSeeFewerClick()));
            addMenu(View.generateViewId(), "Report", v -> showReasons());
            addMenu(View.generateViewId(), "Block this user", v -> choose(() -> listener.onBlock()));
        }
        showDialog(anchor);
    }

    private void choose(Runnable action) {
        dismiss();
        // This null check covers the lambdas, which call listener directly; with no listener set,
        // a choice only closes the menu.
        if (listener != null) {
            action.run();
        }
    }

    private void showReasons() {
        // The help-out key selects the help-out reasons. Any other key, including null, gets the
        // general abuse reasons.
        String[] reasons = AppConfigHelper.Keys.ABUSE_HELP_OUT_REASONS.equals(reasonsKey)
                ? AppConfigHelper.getAbuseHelpoutReasons() : AppConfigHelper.getAbuseReasons();
        // The popup stays open while its items are replaced by one per reason and a title is set;
        // picking a reason passes it to onSubmitClick.
        menuLayout.removeAllViews();
        setTitleText("Why are you reporting this?");
        // A null reasons array leaves the menu with the title and no items.
        if (reasons != null) {
            for (final String reason : reasons) {
                addMenu(View.generateViewId(), reason, v -> choose(() -> listener.onSubmitClick(reason)));
            }
        }
    }
}
