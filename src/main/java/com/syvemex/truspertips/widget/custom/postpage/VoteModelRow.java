/*
 * Lays out a vertical row: a horizontal strip of VoteModel options added by the caller, and below
 * it a hidden input line holding a comment field and a Vote text button. The caller shows or hides
 * the input line through showInputLayout. A Vote tap passes the trimmed comment to whatever
 * listener is set, so the listener decides what a vote does.
 */
package com.syvemex.truspertips.widget.custom.postpage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of vote options, with an input line (an optional comment and a Vote button) shown
 * under the row that holds the selected option. Vote reports the comment to the
 * VoteButtonClickListener.
 */
public class VoteModelRow extends LinearLayout {

    public interface VoteButtonClickListener {
        void voteClick(View v, String content);
    }

    /**
     * Public so callers can read or prefill the comment; index is neither read nor written in this
     * class.
     */
    public EditText inputEditView;
    public int index;
    private final LinearLayout itemsLayout;
    private final LinearLayout inputLayout;
    private VoteButtonClickListener voteButtonClickListener;

    public VoteModelRow(Context context) {
        this(context, null);
    }

    public VoteModelRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(HORIZONTAL);
        inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(HORIZONTAL);
        inputEditView = new EditText(context);
        inputEditView.setHint("Say why (optional)");
        TextView voteButton = new TextView(context);
        voteButton.setText("Vote");
        voteButton.setTextColor(0xffff6f61);
        voteButton.setPadding(30, 20, 30, 20);
        // The listener is read at tap time, so one set after construction still gets clicks; with
        // none set a tap does nothing. A comment of only spaces arrives as an empty string.
        voteButton.setOnClickListener(v -> {
            if (voteButtonClickListener != null) {
                voteButtonClickListener.voteClick(v, inputEditView.getText().toString().trim());
            }
        });
        // Zero width with weight 1 lets the field take all the width the button leaves.
        inputLayout.addView(inputEditView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputLayout.addView(voteButton);
        // Hidden from the start, so the row shows only its options until showInputLayout(true).
        inputLayout.setVisibility(GONE);
        addView(itemsLayout);
        addView(inputLayout);
    }

    public void setVoteButtonClickListener(VoteButtonClickListener listener) {
        this.voteButtonClickListener = listener;
    }

    /**
     * Options go into the horizontal strip in call order, each with the caller's layout params.
     */
    public void addVoteModel(VoteModel model, LayoutParams params) {
        itemsLayout.addView(model, params);
    }

    /** Gives every caption of the row the height of the tallest. */
    public void adjustCaption() {
        int lines = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            if (child instanceof VoteModel) {
                for (int j = 0; j < ((VoteModel) child).getChildCount(); j++) {
                    View v = ((VoteModel) child).getChildAt(j);
                    if (v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText())) {
                        lines = Math.max(lines, ((TextView) v).getLineCount());
                    }
                }
            }
        }
    }

    public void showInputLayout(boolean show) {
        inputLayout.setVisibility(show ? VISIBLE : GONE);
        // Hiding clears focus so the gone field stops holding input focus; the typed text is kept
        // and reappears when the line is shown again.
        if (!show) {
            inputEditView.clearFocus();
        }
    }
}
