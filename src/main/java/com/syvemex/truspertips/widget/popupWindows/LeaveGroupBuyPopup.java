/*
 * Shows a full-screen confirmation popup with a cancel button and a leave-group button. The views
 * are inflated once at construction, but the content, touch handling and button listeners are
 * attached only when show is called. Both buttons route through onClick, which dismisses on either
 * button and calls the caller-supplied listener only for leave-group. A touch released above or
 * below the root layout also dismisses the popup.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;

public class LeaveGroupBuyPopup extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View mMenuView;
    private TextView cancelButton, leaveGroupButton;
    private LinearLayout popLayout;
    private View.OnClickListener clickListener;

    /**
     * The listener is optional; while it is null, the leave button only dismisses.
     */
    public void setClickistener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public LeaveGroupBuyPopup(Context context) {
        super(context);
        initView(context);
    }

    public LeaveGroupBuyPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the size of the content comes from the match-parent
        // width and height set in show.
        mMenuView = inflater.inflate(R.layout.popup_leave_group_buy, null);
        popLayout = (LinearLayout) mMenuView.findViewById(R.id.root);
        cancelButton = (TextView) mMenuView.findViewById(R.id.cancel_button);
        leaveGroupButton = (TextView) mMenuView.findViewById(R.id.leave_group);
    }

    public void show(View view) {
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A ColorDrawable of 0 is fully transparent, so nothing is drawn behind the inflated
        // content.
        setBackgroundDrawable(new ColorDrawable(0));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int[] loc = new int[2];
                int y = (int) event.getY();
                // loc[1] receives popLayout's top in screen coordinates, while y is the event
                // position relative to mMenuView; the two are compared directly below.
                popLayout.getLocationOnScreen(loc);
                // Dismiss when the touch is released outside the popup content
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < loc[1] || y > loc[1] + popLayout.getHeight()) {
                        dismiss();
                    }
                }
                // Returning true for every action, not only ACTION_UP, keeps the gesture delivered
                // here so the ACTION_UP arrives.
                return true;
            }
        });
        cancelButton.setOnClickListener(this);
        leaveGroupButton.setOnClickListener(this);
        // NO_GRAVITY with zero offsets places the match-parent window at the top-left of the
        // window holding view.
        showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.leave_group:
                if(clickListener != null) {
                    // The listener runs before dismiss, so it sees the popup still showing.
                    clickListener.onClick(view);
                }
                dismiss();
                break;
            default:
                break;
        }

    }

}
