/*
 * Builds a comment bar in code: a flexible text field and a Send label in one row, shown at the
 * bottom of the screen. The caller's done listener is attached directly to Send. That listener
 * must read getInputString and call clearInputString itself, because the popup neither checks nor
 * clears the text.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Comment input bar over the keyboard: a text field and a Send button whose click goes to the
 * done listener, which reads getInputString.
 */
public class CommentsToolBarPopup extends PopupWindow {
    private final EditText inputText;
    private final TextView sendButton;

    public CommentsToolBarPopup(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(20, 10, 20, 10);
        inputText = new EditText(context);
        inputText.setHint("Add a comment…");
        sendButton = new TextView(context);
        sendButton.setText("Send");
        sendButton.setTextColor(0xff0082fa);
        sendButton.setPadding(20, 10, 10, 10);
        // Width 0 with weight 1 lets the field take all the room the Send label leaves.
        bar.addView(inputText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sendButton);
        setContentView(bar);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the EditText inside the popup receive typed input.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ALWAYS_VISIBLE opens the keyboard with the window, and ADJUST_RESIZE lets the bar sit
        // above the keyboard instead of behind it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public void setOnDoneListener(View.OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    public String getInputString() {
        // The text is trimmed, so input of only spaces comes back empty.
        return inputText.getText().toString().trim();
    }

    public void clearInputString() {
        inputText.setText("");
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Focus is requested after showing, once the field is attached to a window.
        inputText.requestFocus();
    }
}
