/*
 * Lays out a user name and a comment side by side on one line. The name keeps its full width, and
 * the comment takes the rest, cut with an ellipsis at the end when too long.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One comment on one line: the author's name in bold, then the comment, cut with an ellipsis.
 */
public class OneRowCommentView extends LinearLayout {
    private final TextView userNameView;
    private final TextView commentView;

    public OneRowCommentView(Context context) {
        this(context, null);
    }

    public OneRowCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        userNameView = new TextView(context);
        userNameView.setTypeface(Typeface.DEFAULT_BOLD);
        userNameView.setSingleLine(true);
        commentView = new TextView(context);
        commentView.setSingleLine(true);
        commentView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // 12 px gap between the name and the comment.
        commentView.setPadding(12, 0, 0, 0);
        addView(userNameView);
        // Width 0 and weight 1 give the comment only the space left after the name, so truncation
        // always hits the comment and not the name.
        addView(commentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Both text views are exposed so callers can restyle them.
     */
    public TextView getUserNameView() {
        return userNameView;
    }

    public TextView getCommentView() {
        return commentView;
    }

    public void setData(String userName, String comment) {
        userNameView.setText(userName);
        commentView.setText(comment);
    }
}
