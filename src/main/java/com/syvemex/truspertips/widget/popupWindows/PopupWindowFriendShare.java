/*
 * Shows a share popup with Pinterest, Twitter and Copy Link buttons, and reports taps to a
 * FriendShareClickListener. initView inflates the layout and gives each button its icon, label and
 * transparent background through setButtonValue. It also routes all three clicks to onClick.
 * showPopUp sizes the window to full screen, adds the platform dialog animation and dims the host
 * activity. The overridden dismiss restores the activity's alpha. Both of these methods cast the
 * context to Activity, so the constructor must receive one.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * Share Dialog
 */
public class PopupWindowFriendShare extends PopupWindow implements View.OnClickListener {

	private View mMenuView;
	private Context mContext;
	// buttons
	private View pinterestButton;
	private View twitterButton;
	private View copyLinkButton;

	/**
	 * Callback for the three share buttons. One method runs for each handled tap, and the popup
	 * closes afterward.
	 */
	public interface FriendShareClickListener {
		void onPinterestClick();
		void onTwitterClick();
		void onCopyLinkClick();
	}

	/**
	 * Stays null until setFriendShareClickListener is called. While it is null, button taps are
	 * ignored.
	 */
	private FriendShareClickListener listener;

	public PopupWindowFriendShare(Context context) {
		super(context);
		initView(context);
	}

	public PopupWindowFriendShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PopupWindowFriendShare(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Initializes the view
	 */
	private void initView(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_friend_share, null);
		pinterestButton = mMenuView.findViewById(R.id.pinterestButton);
		twitterButton = mMenuView.findViewById(R.id.twitterButton);
		copyLinkButton = mMenuView.findViewById(R.id.copyLinkButton);
		setButtonValue(pinterestButton, "Pinterest", R.drawable.channel_pinterest_small,
				new ColorDrawable(context.getResources().getColor(R.color.all_transparent)));
		setButtonValue(twitterButton, "Twitter", R.drawable.channel_twitter_small,
				new ColorDrawable(context.getResources().getColor(R.color.all_transparent)));
		setButtonValue(copyLinkButton, "Copy Link", R.drawable.channel_copylink_small,
				new ColorDrawable(context.getResources().getColor(R.color.all_transparent)));
		pinterestButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		copyLinkButton.setOnClickListener(this);
	}

	/**
	 * Each button view must contain children with the ids icon and text. Otherwise the lookups
	 * return null and the set calls throw.
	 */
	private void setButtonValue(View button, String title, int iconId, Drawable backgroundDrawable) {
		button.setBackgroundDrawable(backgroundDrawable);
		ImageView icon = (ImageView) button.findViewById(R.id.icon);
		icon.setImageResource(iconId);
		TextView text = (TextView) button.findViewById(R.id.text);
		text.setText(title);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a button tap does nothing and the popup stays open. With one set,
		// the matching method runs and then the popup closes.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.pinterestButton: listener.onPinterestClick(); break;
			case R.id.twitterButton: listener.onTwitterClick(); break;
			case R.id.copyLinkButton: listener.onCopyLinkClick(); break;
			}
			dismiss();
		}
	}

	/**
	 * Popping up
	 */
	public void showPopUp(View parent) {
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.all_transparent)));
		// Any release on the content view itself closes the popup. Taps on the buttons are
		// consumed by their own click handling and do not reach this listener.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
		// Uses the platform dialog animation for showing and hiding.
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		// set background
		Activity parentContainer = (Activity) this.mContext;
		WindowManager.LayoutParams lp = parentContainer.getWindow().getAttributes();
		// Halves the host window's alpha until dismiss sets it back to 1.
		lp.alpha = 0.5f;
		parentContainer.getWindow().setAttributes(lp);
		this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * Add a setListener
	 */
	public void setFriendShareClickListener(FriendShareClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Dismiss dialog
	 */
	@Override
	public void dismiss() {
		// Runs when the button handler or the touch listener closes the popup, so the host window
		// returns to full alpha in both cases.
		super.dismiss();
		Activity parentContainer = (Activity) this.mContext;
		WindowManager.LayoutParams lp = parentContainer.getWindow().getAttributes();
		lp.alpha = 1f;
		parentContainer.getWindow().setAttributes(lp);
	}
}
