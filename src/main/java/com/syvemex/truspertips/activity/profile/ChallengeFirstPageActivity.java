/*
 * Shows the first page of a challenge. The challenge comes from the launching intent, or it is
 * fetched from ChallengeService when only an id is given. The page then fills in the title, the
 * friend count, three topic icons, two descriptions and a daily or weekly color scheme. The id is
 * taken from the "id" extra and falls back to the passed challenge's own id. The page closes when
 * neither gives a positive id. Continue forwards the challenge to the friend-invite screen, or to
 * the checklist screen when the "to" extra names it, and then closes this page.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeType;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ChallengeService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChallengeFirstPageActivity extends BasicActivity implements
		View.OnClickListener {

	private TextView challengeNameView;
	private TextView challengeDesc1View;
	private TextView challengeDesc2View;
	private TextView friendsNumberView;
	private TextView continueButton;
	private View bottomLayout;
	private ChallengeData challengeData;
	private ImageView mainIconView;
	private long challengeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		challengeData = (ChallengeData) getIntent().getSerializableExtra(Constants.INTENT_CHALLENGE);
		// A missing "id" extra reads as 0, so the passed challenge's id is used only when no
		// positive id was sent.
		challengeId = getIntent().getLongExtra("id", 0);
		if(challengeId<=0&&challengeData!=null)
		{
			challengeId = challengeData.getId();
		}
		// The layout is set before super.onCreate runs.
		setContentView(R.layout.activity_challenge_first_page);
		super.onCreate(savedInstanceState);

		// With no positive id there is nothing to show or fetch, so the page closes;
		// super.onCreate has already run by this point.
		if (challengeId <= 0) {
			finish();
		}
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.comment_title_text);
		title.setVisibility(View.GONE);
		back = (ImageButton) findViewById(R.id.comment_title_left);
		back.setImageResource(R.drawable.left_arrow_grey);
		right = (ImageButton) findViewById(R.id.comment_title_right);
		right.setVisibility(View.GONE);
		findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color.white));

		mainIconView = (ImageView)findViewById(R.id.main_icon);
		
		challengeNameView = (TextView) findViewById(R.id.challenge_name);
		challengeDesc1View = (TextView) findViewById(R.id.challenge_desc1);
		challengeDesc2View = (TextView) findViewById(R.id.challenge_desc2);
		friendsNumberView = (TextView) findViewById(R.id.friends_num);
		continueButton = (TextView) findViewById(R.id.btn_continue);
		bottomLayout = findViewById(R.id.bottom_layout);

		// The fourth icon slot is the same for every challenge type, so it is filled here rather
		// than in initData.
		setIconView(R.id.icon4_layout, R.drawable.icon_challenge_more,
				"& more", 0xffb3b3b3);
	}

	@Override
	protected void initData() {
		if (challengeData != null) {
			initData(challengeData);
		} else {
			TrusperUtils.showEmptyProgress(getContext());
			// Eight digits (year, month, day) in the device's default time zone and locale, sent
			// as the "sd" parameter.
			String sd = new SimpleDateFormat("yyyyMMdd").format(new Date())
					.toString();
			ChallengeService.getInstance().getChallengeDetail(
					String.valueOf(challengeId), "sd="+sd,
					new BasicHttpResponseHandler(new Handler()) {
						@Override
						public void onSucceed(
								com.syvemex.truspertips.api.result.HttpResponseResult result,
								Object data) {
							// Data of any other type is ignored, and the views keep their layout
							// defaults.
							if (data instanceof ChallengeData) {
								challengeData = (ChallengeData) data;
								initData(challengeData);
							}
						};

						@Override
						public void onFinish(HttpResponseResult result,
								Object data) {
							// The progress dialog is dismissed here rather than in onSucceed, so
							// it also closes when the data is not a ChallengeData.
							TrusperUtils.dismissProgress();
						};
					});
		}
	}

	private void initData(ChallengeData data) {
		if(data != null){
			challengeNameView.setText(data.getTitle());
			friendsNumberView.setText(String.valueOf(data
				.getNumberOfParticipatingFriends()));
			// These are the daily defaults. Any type other than DAILY_EXERCISE, including a null
			// type, takes the weekly branch, because equals on the constant is false for null.
			int iconId = R.drawable.daily_challenge_biggest;
			int bgColor = getResources().getColor(R.color.musely_coral);
			if (ChallengeType.DAILY_EXERCISE.equals(data.getType())) {
				setIconView(R.id.icon1_layout, R.drawable.water, "Water",0xff7ae1fc);
				setIconView(R.id.icon2_layout, R.drawable.vitamins, "Vitamins",0xff84d48d);
				setIconView(R.id.icon3_layout, R.drawable.excercise,"Exercise", 0xffeebf45);
				
				challengeDesc1View.setText(R.string.track_my_healthy_routine);
				challengeDesc2View.setText(R.string.get_healthy_with_friends);
			} else {
				bgColor = getResources().getColor(R.color.weekly_charge_color);
				iconId = R.drawable.weekly_challenge_biggest;
				challengeDesc1View.setText(R.string.live_green_and_feel_rejuvenated);
				challengeDesc2View.setText(R.string.with_your_friends);
				
				setIconView(R.id.icon1_layout, R.drawable.weight, "Health",0xffefc85e);
				setIconView(R.id.icon2_layout, R.drawable.grocery, "Produce",0xfffd7d64);
				setIconView(R.id.icon3_layout, R.drawable.pamper, "Beauty",0xffdc9bec);	
			}
			// One accent color is shared by the second description, the bottom bar and the
			// continue text, so the three always match the challenge type.
			mainIconView.setImageResource(iconId);
			challengeDesc2View.setTextColor(bgColor);
			bottomLayout.setBackgroundColor(bgColor);
			continueButton.setTextColor(bgColor);
		}
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		continueButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_title_left:
			finish();
			break;
		case R.id.btn_continue:
			// The friend-invite screen is the default target. The "to" extra can only switch it to
			// the checklist screen, and only by an exact match of the class's simple name.
			Class<?> toClazz = FriendsInviteActivity.class;
			String to = getIntent().getStringExtra("to");
			if ("MuselyCheckListActivity".equals(to)) {
				toClazz = MuselyCheckListActivity.class;
			}
			Intent intent = new Intent(getActivity(), toClazz);
			// The challenge may be null here if the fetch has not succeeded yet.
			intent.putExtra(Constants.INTENT_CHALLENGE, challengeData);
			startActivityForResult(intent, 0);
			finish();
		default:
			break;
		}
	}

	/**
	 * A missing slot layout, or a missing icon or text view inside it, is skipped silently, so a
	 * layout without that slot does not crash.
	 */
	private void setIconView(int viewId, int iconResId, String title, int textColor) {
		View layout = findViewById(viewId);
		if (layout == null)
			return;
		ImageView icon = (ImageView) layout.findViewById(R.id.icon);
		if (icon != null) {
			icon.setImageResource(iconResId);
		}
		TextView textView = (TextView) layout.findViewById(R.id.text);
		if (textView != null) {
			textView.setText(title);
			textView.setTextColor(textColor);
		}
	}
	
	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected Context getContext() {
		return this;
	}

}
