/*
 * Inflates one shared layout into a full-screen popup whose buttons sit in fixed slots 0 to 4.
 * Subclasses label slots with setButtonText, which also shows them, and pass listeners to show,
 * which wires them in from a starting slot. Tapping the cancel row or the shade dismisses the
 * popup.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * Bottom sheet with a title, up to five buttons (ids dialogButton0 to dialogButton4, so callers
 * can tell them apart by id) and a cancel row. Base of BottomPopupWindow and BottomPopupWindow2.
 */
public class BottomButtonsPopup extends PopupWindow {
    protected Context context;
    protected View rootView;
    protected TextView titleView;
    /**
     * Slot i holds dialogButton i; indexes outside 0 to 4 throw.
     */
    protected final TextView[] buttons = new TextView[5];
    protected TextView cancelView;

    public BottomButtonsPopup(Context context) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_bottom_buttons_popup, null);
        titleView = rootView.findViewById(R.id.bottom_buttons_title);
        buttons[0] = rootView.findViewById(R.id.dialogButton0);
        buttons[1] = rootView.findViewById(R.id.dialogButton1);
        buttons[2] = rootView.findViewById(R.id.dialogButton2);
        buttons[3] = rootView.findViewById(R.id.dialogButton3);
        buttons[4] = rootView.findViewById(R.id.dialogButton4);
        cancelView = rootView.findViewById(R.id.bottom_buttons_cancel);
        cancelView.setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.bottom_buttons_shade).setOnClickListener(v -> dismiss());
        // A no-op listener makes the panel clickable, so taps on the panel end there instead of
        // being passed to views under it.
        rootView.findViewById(R.id.bottom_buttons_panel).setOnClickListener(v -> {
        });
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Context getContext() {
        return context;
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    protected void setButtonText(int index, CharSequence text) {
        buttons[index].setText(text);
        buttons[index].setVisibility(View.VISIBLE);
    }

    protected void setButtonVisibility(int index, int visibility) {
        buttons[index].setVisibility(visibility);
    }

    /** Shows the sheet; listeners[i] handles button i + first. */
    protected void show(View anchor, int first, View.OnClickListener... listeners) {
        // Listeners beyond slot 4 are dropped: with first set to 1, a fifth listener would need
        // slot 5. A null entry leaves that button's earlier listener in place.
        for (int i = 0; i < listeners.length && first + i < buttons.length; i++) {
            if (listeners[i] != null) {
                buttons[first + i].setOnClickListener(listeners[i]);
            }
        }
        // Dismissing first lets the sheet be shown again while it is already up.
        if (isShowing()) {
            dismiss();
        }
        // The popup fills the window, so BOTTOM gravity with no offset just places the full-screen
        // layout.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
