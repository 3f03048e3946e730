/*
 * Shows a drop-down panel with a user's profile. It holds about-me text, an optional personal row
 * with a sex icon and an age, expert-in and my-story sections, an edit button, and a block or
 * unblock link. Callers fill the fields through the setters, then call showDialog. showDialog
 * hides each section whose text is empty, hides the personal row when both of its parts are
 * hidden, and anchors the panel just under a view. Clicks on edit, close and block go to onClick,
 * which forwards edit and block to the listeners set by the caller.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;

/**
 * Profile information Entrance
 */
public class PopupWindowProfileInfo extends PopupWindow implements View.OnClickListener {

	private View mMenuView;
	/**
	 * Panel body. A touch released above its top closes the popup.
	 */
	private RelativeLayout popLayout;
	private LinearLayout layoutPersonal;
	private LinearLayout layoutExpertIn;
	private LinearLayout layoutMyStory;
	private LinearLayout layoutAge;
	private Button editMyInfo;
	private TextView txtAge;
	private TextView txtExpertIn;
	private TextView txtMyStory;
	private TextView expertIn;
	private TextView myStory;
	private TextView blockText;
	private ImageView imgSex;
	private ImageView imgClose;
	/**
	 * Must be set before the edit button can be tapped, since onClick calls it directly.
	 */
	private EditMyInFoListener editMyInFoListener; // Edit my info listener
	/**
	 * Must be set before the block text can be tapped, since onClick calls it directly.
	 */
	private BlockUserListener blockUserListener;
	private TextView txtAboutMe;
	private TextView txtPersonal;
	private Context context;


	private int sexResId;

	/**
	 * Edit my info button click callback
	 */
	public interface EditMyInFoListener {
		void editMyInfo();
	}

	public interface BlockUserListener {
		void onBlockUser();
	}

	public PopupWindowProfileInfo(Context context) {
		super(context);
		initView(context);
	}

	public PopupWindowProfileInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PopupWindowProfileInfo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popuwindow_profile_info, null);
		popLayout = (RelativeLayout) mMenuView.findViewById(R.id.popLayout);
		layoutPersonal = (LinearLayout) mMenuView.findViewById(R.id.layoutPersonal);
		layoutExpertIn = (LinearLayout) mMenuView.findViewById(R.id.layoutExpertIn);
		layoutMyStory = (LinearLayout) mMenuView.findViewById(R.id.layoutMyStory);
		layoutAge = (LinearLayout) mMenuView.findViewById(R.id.layoutAge);
		txtAge = (TextView) mMenuView.findViewById(R.id.txtAge);
		editMyInfo = (Button) mMenuView.findViewById(R.id.edit_my_info);
		editMyInfo.setOnClickListener(this);
		txtExpertIn = (TextView) mMenuView.findViewById(R.id.txtExpertIn);
		txtMyStory = (TextView) mMenuView.findViewById(R.id.txtMyStory);
		imgSex = (ImageView) mMenuView.findViewById(R.id.imgSex);
		imgClose = (ImageView) mMenuView.findViewById(R.id.imgClose);

		txtPersonal = (TextView) mMenuView.findViewById(R.id.personal);
		txtPersonal.setTypeface(TypefaceFactory.get(context, TypefaceFactory.Type.CONTENT,
				TypefaceFactory.Thickness.LIGHT, TypefaceFactory.Style.NORMAL));
		expertIn = (TextView) mMenuView.findViewById(R.id.expertIn);
		expertIn.setTypeface(TypefaceFactory.get(context, TypefaceFactory.Type.CONTENT,
				TypefaceFactory.Thickness.LIGHT, TypefaceFactory.Style.NORMAL));
		myStory = (TextView) mMenuView.findViewById(R.id.myStory);
		myStory.setTypeface(TypefaceFactory.get(context, TypefaceFactory.Type.CONTENT,
				TypefaceFactory.Thickness.LIGHT, TypefaceFactory.Style.NORMAL));
		txtAboutMe = (TextView) mMenuView.findViewById(R.id.txtAboutMe);
		blockText = (TextView) mMenuView.findViewById(R.id.block_text);
		initListener();
	}

	private void initListener() {
		imgClose.setOnClickListener(this);
		blockText.setOnClickListener(this);
	}

	/**
	 * Set the value of my profile
	 */
	public void setTextAboutMe(String str) {
		txtAboutMe.setText(str);
	}

	/**
	 * Only a positive age is written. Null, zero or a negative value leaves the previous text, so
	 * setAge(0) after setAge(30) still shows 30.
	 */
	public void setAge(Integer age) {
		if (age != null && age > 0) {
			txtAge.setText(String.valueOf(age));
		}
	}

	/**
	 * Showing the edit button limits the about-me text to one line. setEditMyInfoGone lets it wrap
	 * again.
	 */
	public void setEditMyInfoVisable() {
		editMyInfo.setVisibility(View.VISIBLE);
		txtAboutMe.setSingleLine(true);
	}

	public void setEditMyInfoGone() {
		editMyInfo.setVisibility(View.GONE);
		txtAboutMe.setSingleLine(false);
	}

	/**
	 * Takes a drawable resource id and shows that image as the sex icon.
	 */
	public void setSex(int sex) {
		imgSex.setImageResource(sex);
	}
	public void setExpertIn(String str) {
		txtExpertIn.setText(str);
	}
	public void setMyStory(String str) {
		txtMyStory.setText(str);
	}

	/**
	 * Visibility comes from the text present at this moment, so the setters must be called first.
	 * For example, an age of 30 with showAge true shows the age row, while showAge false or empty
	 * age text hides it.
	 */
	public void showDialog(View parent, boolean showSex, boolean showAge) {
		if (!showSex) {
			imgSex.setVisibility(View.GONE);
		} else {
			imgSex.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(txtAge.getText().toString()) || !showAge) {
			layoutAge.setVisibility(View.GONE);
		} else {
			layoutAge.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(txtExpertIn.getText().toString())) {
			layoutExpertIn.setVisibility(View.GONE);
		} else {
			layoutExpertIn.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(txtMyStory.getText().toString())) {
			layoutMyStory.setVisibility(View.GONE);
		} else {
			layoutMyStory.setVisibility(View.VISIBLE);
		}
		// The personal row holds the sex icon and the age row, so it is hidden only when both of
		// them are. With showSex false and empty age text, it is hidden.
		if (imgSex.getVisibility() == View.GONE && layoutAge.getVisibility() == View.GONE) {
			layoutPersonal.setVisibility(View.GONE);
		} else {
			layoutPersonal.setVisibility(View.VISIBLE);
		}
		// Empty about-me text is hidden. Non-empty text keeps whatever visibility it already has.
		if (TextUtils.isEmpty(txtAboutMe.getText())) {
			txtAboutMe.setVisibility(View.GONE);
		}
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The height wraps the content, so the panel drops below the anchor instead of filling the
		// screen.
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.all_transparent));
		this.setBackgroundDrawable(dw);
		// Consumes every touch on the content view. A release whose y lies above the panel body's
		// top closes the popup, while releases on or below it do not.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = popLayout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});
		// The negative 5dp offset pulls the panel up so it slightly overlaps the anchor's bottom
		// edge.
		this.showAsDropDown(parent,0,-TrusperUtils.dip2px(context,5));
	}

	@Override
	public void onClick(View v) {
		// Edit closes the panel before calling its listener. Block calls its listener and leaves
		// the panel open. Close only closes the panel.
		switch (v.getId()) {
			case R.id.edit_my_info:
				this.dismiss();
				editMyInFoListener.editMyInfo();
				break;
			case R.id.imgClose:
				this.dismiss();
				break;
			case R.id.block_text:
				blockUserListener.onBlockUser();
				break;
		}
	}

	public void setEditMyInFoListener(EditMyInFoListener editMyInFoListener) {
		this.editMyInFoListener = editMyInFoListener;
	}

	public void setBlockUserListener(BlockUserListener listener) {
		this.blockUserListener = listener;
	}

	/**
	 * Makes the block text visible and picks its label. It uses the unblock string when the user
	 * is already blocked, and the block string otherwise.
	 */
	public void setBlockText(boolean blocked) {
		blockText.setVisibility(View.VISIBLE);
		if (blocked) {
			blockText.setText(context.getString(R.string.un_block_this_user));
		} else {
			blockText.setText(context.getString(R.string.block_this_user));
		}
	}
}
