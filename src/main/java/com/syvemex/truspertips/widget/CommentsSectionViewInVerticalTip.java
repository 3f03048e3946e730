/*
 * Builds a title, a container for the rows and an EditText in code. setCommentsList redraws the
 * title and the rows from the list on every call, then copies the comment toolbar's message into
 * the field when the view sits in VerticalTipDetailActivity. Typed changes go the other way, to
 * the callback's inputTextChange, so text passes in both directions between this field and the
 * page.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.activity.tip.VerticalTipDetailActivity;
import com.syvemex.truspertips.adpater.CommentsRecyclerAdapter;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.widget.custom.OneRowCommentView;

import java.util.List;

/**
 * Comments part of the vertical tip page: a "Comments (n)" title, the latest comments one row
 * each, and a field to add one.
 */
public class CommentsSectionViewInVerticalTip extends LinearLayout {
    /**
     * At most three rows are shown; the title still shows the full count.
     */
    private static final int MAX_SHOWN = 3;
    private final TextView titleView;
    private final LinearLayout commentsLayout;
    private final EditText inputEditText;
    private MessageData tip;
    private CommentsRecyclerAdapter.Callback callback;

    public CommentsSectionViewInVerticalTip(Context context) {
        this(context, null);
    }

    public CommentsSectionViewInVerticalTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        // The one-argument setTextSize is in sp.
        titleView.setTextSize(16);
        commentsLayout = new LinearLayout(context);
        commentsLayout.setOrientation(VERTICAL);
        inputEditText = new EditText(context);
        inputEditText.setHint("Add a comment…");
        // The tip page shows its comment toolbar while the focused field carries this tag.
        inputEditText.setTag("CommentInputView");
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for text set in code too, including the copy at the end of
                // setCommentsList.
                if (callback != null) {
                    callback.inputTextChange(s.toString());
                }
            }
        });
        addView(titleView);
        addView(commentsLayout);
        addView(inputEditText);
    }

    public void setCallback(CommentsRecyclerAdapter.Callback callback) {
        this.callback = callback;
    }

    public void setTip(MessageData tip) {
        this.tip = tip;
    }

    public void setCommentsList(List<MessageData> comments) {
        // A null list counts as empty, giving "Comments (0)" and no rows.
        int count = comments == null ? 0 : comments.size();
        titleView.setText(String.format("Comments (%d)", count));
        // Rows are rebuilt from scratch on every call.
        commentsLayout.removeAllViews();
        // Example: 10 comments give the title "Comments (10)" and rows for the first three in list
        // order.
        for (int i = 0; i < Math.min(count, MAX_SHOWN); i++) {
            MessageData comment = comments.get(i);
            UserData user = comment.getUserData();
            OneRowCommentView row = new OneRowCommentView(getContext());
            // A comment without user data gets an empty name.
            row.setData(user == null ? "" : user.getFullName(), comment.getBody());
            commentsLayout.addView(row);
        }
        // The page rebinds this section when its comment toolbar changes the text (a mention, or
        // emptied after a send): the field takes the toolbar's text.
        if (getContext() instanceof VerticalTipDetailActivity) {
            String message = ((VerticalTipDetailActivity) getContext()).getToolBar().getMessage();
            // Equal text is left alone, so the watcher does not fire and the cursor keeps its
            // place.
            if (!message.equals(inputEditText.getText().toString())) {
                inputEditText.setText(message);
                // Puts the cursor at the end of the copied message.
                inputEditText.setSelection(message.length());
            }
        }
    }

    public EditText getInputEditText() {
        return inputEditText;
    }
}
