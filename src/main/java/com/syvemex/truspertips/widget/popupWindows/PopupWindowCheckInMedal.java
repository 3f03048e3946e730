/*
 * Shows a full-screen popup telling the user how many bonus points a daily check-in earned, and
 * dims the host activity's window while it is open. Callers set the points with setBonusPoints and
 * then call showPopUp. showPopUp formats the message, wires the close button, lowers the window
 * alpha and shows the popup. The overridden dismiss sets the alpha back to full, so the close
 * button and a release outside the content both undim the activity. The context given to the
 * constructor must be an Activity.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * Daily Check In Medal popup view
 */
public class PopupWindowCheckInMedal extends PopupWindow {

	protected View mMenuView;
	/* Content area; a touch released above or below it dismisses the popup */
	protected View popLayout;

	protected Context context;


    private TextView receivedPointsText;
    private TextView bonusPointsText;

    /**
     * Read only in showPopUp, so it must be set before the popup is shown. Until then it is 0.
     */
    private int bonusPoints;


	public PopupWindowCheckInMedal(Context context) {
		super(context);
		initView(context);
	}

	public PopupWindowCheckInMedal(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PopupWindowCheckInMedal(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	protected void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_daily_checkin, null);
		popLayout = mMenuView.findViewById(R.id.root);
        bonusPointsText = (TextView) mMenuView.findViewById(R.id.bonus_points);
        receivedPointsText = (TextView) mMenuView.findViewById(R.id.points_received_text);
	}

    /**
     * Bonus Pointed which user earned
     *
     * @param bonusPoints bonus points
     */
    public void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

	/**
	 * Popping up
	 *
	 * @param parent view to show
	 */
	public void showPopUp(View parent) {
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		// Consumes every touch on the content view. A release above or below the content area
		// closes the popup.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int[] location = new int[2];
				popLayout.getLocationOnScreen(location);
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < location[1] || y > location[1] + popLayout.getHeight()) {
						dismiss();
					}
				}
				return true;
			}
		});

        // The points are turned into a string and substituted into the format resource, and
        // Html.fromHtml renders any markup in the result. For 20 points, the text carries "20" in
        // the resource's placeholder.
        receivedPointsText.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.as_a_bounds_you_have_received), bonusPoints + "")));
        mMenuView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置背景
        Activity parentContainer = (Activity) context;
        // The context must be an Activity, or the cast above throws ClassCastException. An alpha
        // of 0.5 dims the whole host window behind the popup.
        WindowManager.LayoutParams lp = parentContainer.getWindow().getAttributes();
        lp.alpha = 0.5f;
        parentContainer.getWindow().setAttributes(lp);
		this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
	}

    @Override
    public void dismiss() {
        // Setting alpha back to 1 undoes the dimming from showPopUp. This runs whenever dismiss is
        // called, including from the close button and the touch listener.
        super.dismiss();
        // 设置背景
        Activity parentContainer = (Activity) context;
        WindowManager.LayoutParams lp = parentContainer.getWindow().getAttributes();
        lp.alpha = 1f;
        parentContainer.getWindow().setAttributes(lp);
    }
}
