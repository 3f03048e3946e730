/*
 * Anchored popup whose initWidget builds a row holding the save switch and a "?" help label, then
 * an add-to-collection text; all three report to one listener. setIsSelf toggles that row and
 * resets the switch, and showDiaolog shows the popup at the horizontal offset given to
 * setMarginLeft.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Shown after liking a tip: a switch to also save it privately, a help link and an "add to
 * collection" action, each reported to the LikeAndCollectionListener. The save switch is hidden
 * on the user's own tips.
 */
public class LikeAndCollectionPopupWindow extends AnchoredPopup {

    public interface LikeAndCollectionListener {
        void onSwitchCheckedChanged(boolean isChecked);

        void onHelpClick(View v);

        /**
         * This callback has an empty default, so implementers only need to provide the switch and
         * help callbacks.
         */
        default void onAddClick(View v) {
        }
    }

    private LikeAndCollectionListener listener;
    private LinearLayout switchRow;
    private Switch saveSwitch;
    private int marginLeft;

    public LikeAndCollectionPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected void initWidget() {
        switchRow = new LinearLayout(context);
        switchRow.setGravity(Gravity.CENTER_VERTICAL);
        saveSwitch = new Switch(context);
        saveSwitch.setText("Save privately");
        saveSwitch.setOnCheckedChangeListener((button, checked) -> {
            // The isPressed check filters out changes made in code, such as setChecked(false) in
            // setIsSelf, so only the user's own toggles reach the listener.
            if (listener != null && button.isPressed()) {
                listener.onSwitchCheckedChanged(checked);
            }
        });
        TextView help = new TextView(context);
        help.setText(" ? ");
        help.setTextSize(16);
        help.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHelpClick(v);
            }
        });
        switchRow.addView(saveSwitch);
        switchRow.addView(help);
        containerLayout.addView(switchRow);
        TextView add = addText("+ Add to a collection");
        add.setPadding(0, dp(10), 0, 0);
        add.setOnClickListener(v -> {
            // Only this item closes the popup before notifying the listener; the switch and the
            // help label leave it open.
            dismiss();
            if (listener != null) {
                listener.onAddClick(v);
            }
        });
    }

    public void setLikeAndCollectionListener(LikeAndCollectionListener listener) {
        this.listener = listener;
    }

    public void setIsSelf(boolean isSelf) {
        switchRow.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // The switch is unchecked on every call, whether the row is shown or hidden. Because the
        // switch is not pressed at that moment, no callback fires.
        saveSwitch.setChecked(false);
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void showDiaolog(View anchor) {
        showDialog(anchor, marginLeft, 0);
    }
}
