/*
 * Resolves the bar's views once from the root and leaves a field null where the layout has no such
 * view. The alternative ids are tried only where the first id is missing. The background goes to
 * the view with id title_bar when there is one, otherwise to the root; visibility always applies
 * to the whole root.
 */
package com.syvemex.truspertips.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * Holds the views of a page's top bar (the included title bar layout): back button (back, or
 * comment_title_left where the page's click check names that id), title, an
 * optional title icon, left text, and a right icon and right text (right_text, or
 * comment_title_right_text where the page's click check names that id).
 */
public class TitleBarViewHolder {
    public View rootView;
    public View titleBar;
    public ImageView back;
    public TextView title;
    public ImageView titleIcon;
    public TextView leftText;
    public ImageButton right;
    public TextView rightText;

    public TitleBarViewHolder(View rootView) {
        this.rootView = rootView;
        View bar = rootView.findViewById(R.id.title_bar);
        // Never null, so setBackgroundColor needs no check.
        titleBar = bar != null ? bar : rootView;
        back = rootView.findViewById(R.id.back);
        // The second id is looked up only when the first is absent; if both are missing, back
        // stays null.
        if (back == null) {
            back = rootView.findViewById(R.id.comment_title_left);
        }
        title = findTitle(rootView);
        titleIcon = rootView.findViewById(R.id.title_icon);
        leftText = rootView.findViewById(R.id.left_text);
        right = rootView.findViewById(R.id.right);
        rightText = rootView.findViewById(R.id.right_text);
        // The same fallback applies here: right_text wins when both ids are present.
        if (rightText == null) {
            rightText = rootView.findViewById(R.id.comment_title_right_text);
        }
    }

    /**
     * A bar whose own id is title (an include or container given that id) holds its title TextView
     * among its descendants; otherwise the lookup would return the bar itself.
     */
    private static TextView findTitle(View rootView) {
        // Only the children and their descendants are searched, in child order. The first match
        // that is a TextView wins, and null comes back if there is none.
        if (rootView.getId() == R.id.title && rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = group.getChildAt(i).findViewById(R.id.title);
                if (v instanceof TextView) {
                    return (TextView) v;
                }
            }
            return null;
        }
        // Any other root uses the usual lookup, which checks the root itself first.
        return rootView.findViewById(R.id.title);
    }

    public void setBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    /** Shows or hides the line under the bar (id bottom_line). */
    public void setBottomLineVisible(boolean visible) {
        // Looked up on every call rather than stored; a layout without that id makes the call do
        // nothing.
        View line = rootView.findViewById(R.id.bottom_line);
        if (line != null) {
            line.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(CharSequence text) {
        // A missing title view makes this a no-op.
        if (title != null) {
            title.setText(text);
        }
    }
}
