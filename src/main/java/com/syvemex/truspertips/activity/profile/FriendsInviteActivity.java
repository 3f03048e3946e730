/*
 * Offers a list of invite channels and runs the chosen one, in a mode fixed in onCreate by whether
 * the intent carries a ChallengeData. Without a challenge, initData picks one configured share
 * text at random and uses the app's share link; with one, it requests a challenge link from the
 * server, takes daily or weekly share text, and the list drops the More entry. Clicks pass from
 * the list listener through inviteFriendFrom to one handler per channel, each logging an analytics
 * event chosen by whether challengeTypeStr is set. Email text comes from a server template fetched
 * on first use and then cached.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addfriend.FriendsOnMuselyActivity;
import com.syvemex.truspertips.adpater.addfriend.InviteFriendsAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeType;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each handler reads the shared fields filled in initData, so their values depend on which mode
 * onCreate selected and, in challenge mode, on whether the link request has answered yet.
 */
public class FriendsInviteActivity extends BasicActivity
		implements View.OnClickListener {
	/**
	 * Request code used when starting the email and SMS apps; onActivityResult only hands the
	 * result on to the superclass.
	 */
	public static final int INVITE_FROM_OUSIDE = 1001;
	protected boolean inviteWithChallenge;
	protected ChallengeData challengeData;
	protected long challengeId;
	protected String sharedLink, sharedStr, challengeTypeStr;
	protected String emailSubject, emailBody;

	protected ListView inviteFriendsView;
	protected InviteFriendsAdapter inviteFriendsAdapter;
	protected List<InviteFriendsAdapter.InviteIconData> list = new ArrayList<InviteFriendsAdapter.InviteIconData>();

	protected View startChallengeLayout, startChallengeButton;

	private BasicHttpResponseHandler getEmailTemplateResponseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The challenge has to be read before super.onCreate so the mode flag and challengeId are
		// already set when the views and data are prepared; without the extra, challengeId stays
		// 0.
		challengeData = (ChallengeData) getIntent().getSerializableExtra(Constants.INTENT_CHALLENGE);
		if(challengeData != null) {
			inviteWithChallenge = true;
			challengeId = challengeData.getId();
		} else {
			inviteWithChallenge = false;
		}
		setContentView(R.layout.activity_friends_invite);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.comment_title_text);
		back = (ImageButton) findViewById(R.id.comment_title_left);
		right = (ImageButton) findViewById(R.id.comment_title_right);
		if(inviteWithChallenge)
			title.setText(R.string.invite_friends);
		else
			title.setText(R.string.find_friend);
			
		// The header's right button is hidden, so no click listener is attached to it in setEvent.
		right.setVisibility(View.GONE);
		startChallengeLayout = findViewById(R.id.start_challenge_layout);
		startChallengeButton = findViewById(R.id.start_challenge_button);
		inviteFriendsView = (ListView)findViewById(R.id.invite_friends_view);

		//Note: Order: FRIEND, MESSENGER, EMAIL, MESSAGE, MORE
		list.add(new InviteFriendsAdapter.InviteIconData(InviteFriendsAdapter.InviteType.INVITE_FROM_MUSELY, getContext()));
		list.add(new InviteFriendsAdapter.InviteIconData(InviteFriendsAdapter.InviteType.INVITE_FROM_FB_MESSENGER, getContext()));
		list.add(new InviteFriendsAdapter.InviteIconData(InviteFriendsAdapter.InviteType.INVITE_FROM_EMAIL, getContext()));
		list.add(new InviteFriendsAdapter.InviteIconData(InviteFriendsAdapter.InviteType.INVITE_FROM_MESSAGE, getContext()));
		list.add(new InviteFriendsAdapter.InviteIconData(InviteFriendsAdapter.InviteType.INVITE_FROM_MORE, getContext()));

		inviteFriendsAdapter = new InviteFriendsAdapter(getContext(), list);
		// Messenger is hidden when the app is not installed, so the share call can assume it is
		// present.
		if (!TaFacebookUtils.hasMessengerInstalled(getContext())) {
			inviteFriendsAdapter.setInvisible(InviteFriendsAdapter.InviteType.INVITE_FROM_FB_MESSENGER);
		}
		// getCallingActivity is non-null only when this screen was started for a result, so the
		// start-challenge layout appears only when ChallengeFirstPageActivity launched it that
		// way.
		if (inviteWithChallenge) {
			inviteFriendsAdapter.setInvisible(InviteFriendsAdapter.InviteType.INVITE_FROM_MORE);
			ComponentName callingActivity = getCallingActivity();
			if(callingActivity != null && ChallengeFirstPageActivity.class.getName().equals(callingActivity.getClassName())) {
				startChallengeLayout.setVisibility(View.VISIBLE);
			}
		}
		inviteFriendsView.setAdapter(inviteFriendsAdapter);

		// The handler expects a reply shaped as {"tmd":{"ms":subject,"mbt":body}}; on success it
		// stores both so later email taps skip the request, and a JSON error leaves them null so
		// the next tap asks again. onFinish closes the progress shown before the request.
		getEmailTemplateResponseHandler = new BasicHttpResponseHandler(new Handler()){
			@Override
			public void onSucceed(HttpResponseResult result, Object response) {
				if (response instanceof String) {
					try {
						JSONObject json = new JSONObject(response.toString());
						json = json.getJSONObject("tmd");
						emailSubject = json.getString("ms");
						emailBody = json.getString("mbt");
						inviteFriendsFromEmail(emailSubject,emailBody);
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void onFinish(HttpResponseResult result, Object response) {
				TrusperUtils.dismissProgress();
			}
		};
	}


	@Override
	protected void initData() {
		// Outside challenge mode everything is derived locally and synchronously, so every channel
		// has a link and text as soon as initData returns.
		if(!inviteWithChallenge) {
			sharedLink = TrusperUtils.getShareUrl(getContext());
			String textList = AppConfigHelper.getAppShareText(getContext());
			String[] strArray = textList.split("\\|");//分隔符"|"特殊处理
			Random random = new Random();
			int index = random.nextInt(strArray.length);
			sharedStr = strArray[index];
		} else {
			// invite with challenge, get sharedLink from backend
			TrusperUtils.showEmptyProgress(getContext());
			Map<String, String> params = new HashMap<>();
			params.put("ci", String.valueOf(challengeId));
			// The link is requested under the "cs" key with the challenge id as "ci"; until the
			// reply arrives sharedLink stays null, and a non-String reply leaves it null.
			ManageFeaturesService.getInstance().getExternalShareLink("cs", params, new BasicHttpResponseHandler(new Handler()){
				@Override
				public void onSucceed(HttpResponseResult result, Object response) {
					if(response instanceof String){
						sharedLink = (String) response;
					}
				}

				@Override
				public void onFinish(HttpResponseResult result, Object response) {
					TrusperUtils.dismissProgress();
				}
			});

			// Only daily and weekly challenges set sharedStr and challengeTypeStr; for any other
			// type both stay null, and the Messenger and SMS paths treat a null sharedStr as empty text.
			ChallengeType challengeType = challengeData.getType();
			if(ChallengeType.DAILY_EXERCISE.equals(challengeType)) {
				sharedStr = AppConfigHelper.getDailyChallengeShareText(getContext());
				challengeTypeStr =getString(R.string.daily_checkin);
			} else if(ChallengeType.WEEKLY_EXERCISE.equals(challengeType)) {
				sharedStr = AppConfigHelper.getWeeklyChallengeShareText(getContext());
				challengeTypeStr =getString(R.string.weekly_checkin);
			}
		}
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		startChallengeButton.setOnClickListener(this);
		inviteFriendsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is type-checked before the cast, so any other kind of row is ignored.
				Object itemObj = parent.getItemAtPosition(position);
				if(itemObj instanceof InviteFriendsAdapter.InviteIconData)
					inviteFriendFrom((InviteFriendsAdapter.InviteIconData) itemObj);
			}
		});
	}

	protected void inviteFriendFrom(InviteFriendsAdapter.InviteIconData data) {
		switch (data.type) {
			case INVITE_FROM_MUSELY:
				inviteFriendsFromMusely();
				break;
			case INVITE_FROM_FB_MESSENGER:
				inviteFriendsFromFBMessenger();
				break;
			case INVITE_FROM_EMAIL:
				inviteFriendsFromEmail();
				break;
			case INVITE_FROM_MESSAGE:
				inviteFriendsFromSMS();
				break;
			case INVITE_FROM_MORE:
				inviteFriendsFromOther();
				break;
		}
	}

	/**
	 * Outside challenge mode challengeId is 0, so the next screen receives an id of 0.
	 */
	protected void inviteFriendsFromMusely() {
		Intent intent = new Intent(getContext(), FriendsOnMuselyActivity.class);
		intent.putExtra("id", challengeId);
		startActivity(intent);
	}

	protected void inviteFriendsFromFBMessenger() {
		// The placeholder is removed because Messenger gets the link separately through urlString.
		String desc = sharedStr == null ? "" : sharedStr.replaceAll("\\{sl\\}", "");
		TaFacebookUtils.TaFacebookShareContent shareContent = new TaFacebookUtils.TaFacebookShareContent();
		shareContent.description = desc;
		shareContent.urlString = sharedLink;

		// The progress shown here is closed in each of the three callbacks, so success, cancel and
		// error all clear it.
		TrusperUtils.showEmptyProgress(getActivity());
		// The check-in event is logged only when challengeTypeStr is set, which happens only for
		// daily or weekly challenges.
		if (!TextUtils.isEmpty(challengeTypeStr)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Channel", "FB Messenger");
			params.put("Type", challengeTypeStr);
			GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", params);
		}
		TaFacebookUtils.getInstance().shareToFacebookMessenger(getActivity(), shareContent, true,
				new TaFacebookUtils.TaFBPublishPostResponseHandler() {
					@Override
					public void onSuccess(String message, Object response) {
						TrusperUtils.dismissProgress();
						TrusperUtils.showToast(getActivity(), "Share to Facebook succeed.");

						if (!TextUtils.isEmpty(challengeTypeStr)) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("Channel", "FB Messenger");
							params.put("Type", challengeTypeStr);
							GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN_SUCCESS", params);
						}

					}

					@Override
					public void onCancel(String message, Object response) {
						TrusperUtils.dismissProgress();
						TrusperUtils.showToast(getActivity(), "Share to Facebook canceled.");
					}

					@Override
					public void onError(String message, Object response) {
						TrusperUtils.dismissProgress();
						TrusperUtils.showToast(getActivity(), "Share to Facebook failed.");
					}
				});
	}

	protected void inviteFriendsFromEmail() {
		// Both cached parts must be non-empty to reuse them; otherwise the template is fetched and
		// the shared handler completes the send.
		if(!TextUtils.isEmpty(emailSubject) && !TextUtils.isEmpty(emailBody)) {
			inviteFriendsFromEmail(emailSubject,emailBody);
			return;
		}
		TrusperUtils.showEmptyProgress(getContext());
		if (inviteWithChallenge) {
			// A challenge template is keyed "cs" with query "ci=<id>", for example "ci=42"; the
			// general invite template uses "ai" with an empty query.
			ManageFeaturesService.getInstance().getTemplateData("cs", "ci=" + challengeId, getEmailTemplateResponseHandler);
		} else {
			ManageFeaturesService.getInstance().getTemplateData("ai", "", getEmailTemplateResponseHandler);
		}
	}

	/**
	 * The body is converted from HTML to styled text for EXTRA_TEXT; the event is
	 * INVITE_FRIENDS_TO_CHECKIN with a Type when a challenge type is known, otherwise
	 * INVITE_FRIEND.
	 */
	private void inviteFriendsFromEmail(String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		Map<String, String> params = new HashMap<String, String>();
		params.put("Channel", "Email");
		if (!TextUtils.isEmpty(challengeTypeStr)) {
			params.put("Type", challengeTypeStr);
			GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", params);
		} else {
			GlobalAnalytics.getInstance().log("INVITE_FRIEND", params);
		}

		startActivityForResult(intent, INVITE_FROM_OUSIDE);
	}

	protected void inviteFriendsFromSMS() {
		// replaceAll reads the replacement as a pattern too, so a "$" or "\" in the link would be
		// treated specially; a null sharedLink is replaced by empty text.
		String text = sharedStr == null ? "" : sharedStr.replaceAll("\\{sl\\}", sharedLink == null ? "" : sharedLink);
		// An "sms:" URI with no number opens a messaging app with no recipient chosen, and
		// "sms_body" fills in the draft text.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		intent.putExtra("sms_body", text);

		Map<String, String> params = new HashMap<String, String>();
		params.put("Channel", "Message");
		if (!TextUtils.isEmpty(challengeTypeStr)) {
			params.put("Type", challengeTypeStr);
			GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", params);
		} else {
			GlobalAnalytics.getInstance().log("INVITE_FRIEND", params);
		}
		startActivityForResult(intent, INVITE_FROM_OUSIDE);
	}

	/**
	 * Only the link is sent as text, with a fixed subject, through a chooser so the user can pick
	 * any app that handles plain-text sends.
	 */
	protected void inviteFriendsFromOther() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Channel", "Other");
		if (!TextUtils.isEmpty(challengeTypeStr)) {
			params.put("Type", challengeTypeStr);
			GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", params);
		} else {
			GlobalAnalytics.getInstance().log("INVITE_FRIEND", params);
		}
		// This event is logged on every call, in addition to the channel event above.
		GlobalAnalytics.getInstance().log("ADD_FRIENDS_MORE_INVITE_BUTTON_CLICKED");

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this cool app!");
		intent.putExtra(Intent.EXTRA_TEXT, sharedLink);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("text/plain");

		Intent sendIntent = Intent.createChooser(intent, getResources().getText(R.string.share_to));
		startActivity(sendIntent);
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_title_left:
				finish();
				break;
			case R.id.start_challenge_button:
				// The check requires a challenge id above 0, and finish removes this screen so
				// going back from the checklist does not return here.
				if(challengeId > 0) {
					startActivity(new Intent(getContext(), MuselyCheckListActivity.class).putExtra("id",challengeId));
					finish();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
