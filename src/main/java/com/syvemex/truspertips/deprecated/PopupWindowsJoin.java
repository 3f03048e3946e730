/*
 * Builds a small white pop-up with a message, a "Learn more" link and an "Add friends" link, and
 * shows it dropped down from an anchor. Each link dismisses the pop-up before calling out: "Learn
 * more" goes to the OnMoreClickListener, and "Add friends" goes to the TipsFragmentNew given by
 * setAttachedFragment. The "Add friends" row appears only while a fragment is attached.
 */
package com.syvemex.truspertips.deprecated;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The "why add friends" tip under the friends button: friends earn you rewards. "Learn more"
 * goes to the OnMoreClickListener; "Add friends" opens the attached tips page's friend page.
 */
public class PopupWindowsJoin extends PopupWindow {

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    private final Activity activity;
    private OnMoreClickListener onMoreClickListener;
    private TipsFragmentNew attachedFragment;
    private final TextView addFriendsView;

    public PopupWindowsJoin(Activity activity) {
        super(activity);
        this.activity = activity;
        // 14 dp in pixels, used around the whole box and above each link.
        int padding = TrusperUtils.dip2px(activity, 14);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(activity);
        message.setText("Add friends to earn more rewards and see the tips your friends love.");
        layout.addView(message);
        TextView moreView = new TextView(activity);
        moreView.setText("Learn more");
        moreView.setPadding(0, padding, 0, 0);
        moreView.setOnClickListener(v -> {
            dismiss();
            if (onMoreClickListener != null) {
                onMoreClickListener.onMoreClick();
            }
        });
        layout.addView(moreView);
        addFriendsView = new TextView(activity);
        addFriendsView.setText("Add friends");
        addFriendsView.setPadding(0, padding, 0, 0);
        // Hidden until setAttachedFragment gives a fragment, so the row never shows with nothing
        // to open.
        addFriendsView.setVisibility(View.GONE);
        addFriendsView.setOnClickListener(v -> {
            dismiss();
            if (attachedFragment != null) {
                attachedFragment.openAddFriendPage();
            }
        });
        layout.addView(addFriendsView);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnMoreListener(OnMoreClickListener listener) {
        this.onMoreClickListener = listener;
    }

    public void setAttachedFragment(TipsFragmentNew fragment) {
        this.attachedFragment = fragment;
        // Passing null detaches the fragment and hides the row again.
        addFriendsView.setVisibility(fragment != null ? View.VISIBLE : View.GONE);
    }

    public void showPopUp(View anchor) {
        // No window is shown for an activity that is finishing, since it can no longer host one.
        if (activity.isFinishing()) {
            return;
        }
        // END gravity lines up the pop-up's end edge with the anchor's end edge, with no extra
        // offset.
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
