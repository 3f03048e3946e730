/*
 * Counts arrive as text. setBadgeCount turns zero or less into an empty string, and setText
 * decides visibility before passing the text on, so every path to the text applies the hide rule.
 * Placement works through FrameLayout.LayoutParams: getFrameParams returns the current ones or
 * builds new ones, and each gravity or margin setter applies them again. setTargetView decides
 * which parent the badge lives in, and it is what puts the badge over the target.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small count badge drawn over a target view. setTargetView wraps the target in a FrameLayout
 * (when its parent is not one already) and places the badge at setBadgeGravity's corner. With
 * hideOnNull, an empty text or a count of zero or less hides the badge.
 */
public class BadgeView extends AppCompatTextView {
    /**
     * Read by setText; when false, every text shows the badge, even "0" or an empty one.
     */
    private boolean mHideOnNull = true;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A new view usually has no layout params yet, so it gets top-right, wrap-content
        // FrameLayout params; a parent that adds it with its own params replaces them.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP);
            setLayoutParams(params);
        }
        setTextColor(Color.WHITE);
        setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setPadding(dip2Px(5), dip2Px(1), dip2Px(5), dip2Px(1));
        // Red background with 9dp corners, built by the setBackground overload below.
        setBackground(9, Color.parseColor("#d3321b"));
        setGravity(Gravity.CENTER);
        // setText already ran from the TextView constructor while mHideOnNull was still false,
        // because its initializer runs later, so the rule is applied again here. setBadgeCount(0)
        // then leaves a new badge hidden.
        setHideOnNull(true);
        setBadgeCount(0);
    }

    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dip2Px(dipRadius));
        bg.setColor(badgeColor);
        setBackground(bg);
    }

    public boolean isHideOnNull() {
        return mHideOnNull;
    }

    public void setHideOnNull(boolean hideOnNull) {
        mHideOnNull = hideOnNull;
        // Reapplies the hide rule to the current text at once.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Hidden texts are null, "0" and whitespace only; "00" or "-1" given as text still show.
        // Visibility is set before the text is passed on.
        if (isHideOnNull() && (text == null || text.toString().equalsIgnoreCase("0")
                || text.toString().trim().isEmpty())) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    public void setBadgeCount(int count) {
        // Example: 5 shows "5"; 0 or -3 become "", which hides the badge while hideOnNull is on.
        setText(count <= 0 ? "" : String.valueOf(count));
    }

    public void setBadgeGravity(int gravity) {
        // The params may be a new object, so they are applied again with setLayoutParams after the
        // change.
        FrameLayout.LayoutParams params = getFrameParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** Margins in dp. */
    public void setBadgeMargin(int leftDipMargin, int topDipMargin, int rightDipMargin, int bottomDipMargin) {
        FrameLayout.LayoutParams params = getFrameParams();
        params.leftMargin = dip2Px(leftDipMargin);
        params.topMargin = dip2Px(topDipMargin);
        params.rightMargin = dip2Px(rightDipMargin);
        params.bottomMargin = dip2Px(bottomDipMargin);
        setLayoutParams(params);
    }

    public void setBadgeMargin(int dipMargin) {
        setBadgeMargin(dipMargin, dipMargin, dipMargin, dipMargin);
    }

    private FrameLayout.LayoutParams getFrameParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) lp;
        }
        // Params of another type keep their width and height but lose any margins, and gravity
        // starts at top-right.
        return new FrameLayout.LayoutParams(
                lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.TOP);
    }

    /** Puts the badge over target: both share a FrameLayout in target's old place. */
    public void setTargetView(View target) {
        // A view can have only one parent, so the badge leaves its old one first; this also lets
        // it move from one target to another.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            // A null target only detaches the badge.
            return;
        }
        ViewParent parent = target.getParent();
        // A FrameLayout parent takes the badge as its last child, so it draws above the target,
        // though its gravity places it within the whole frame rather than the target's bounds. If
        // the parent is not a ViewGroup, or there is no parent because the target has not been
        // added yet, the badge stays detached.
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup parentContainer = (ViewGroup) parent;
            // The index is read before removal, so the wrapper takes the target's old slot and
            // keeps the sibling order.
            int groupIndex = parentContainer.indexOfChild(target);
            parentContainer.removeView(target);
            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
            // The wrapper takes the target's params and the target fills the wrapper, so the
            // surrounding layout does not change.
            badgeContainer.setLayoutParams(parentLayoutParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
            // Target first, badge second: later children draw on top.
            badgeContainer.addView(target);
            badgeContainer.addView(this);
        }
    }

    private int dip2Px(float dip) {
        // Rounds to the nearest pixel: at density 2.75, 5dp is 13.75 + 0.5 = 14.25, giving 14px.
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
