/*
 * Shows an expandable list of ways to invite or find friends and runs the chosen invite flow. The
 * launching intent picks one of two modes. By default the list holds invite channels plus a
 * find-friends entry, and usage events are logged. In group-invite mode, with a GroupData extra,
 * only the channels are listed, and each channel first fetches a group link or template from a
 * service before handing it to Facebook Messenger, an email app, the SMS composer or the system
 * share chooser. The indexes of parentItems and childItems are the positions that onChildClick
 * switches on.
 */
package com.syvemex.truspertips.activity.addfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.tip.FriendActivity;
import com.syvemex.truspertips.adpater.addfriend.AddFriendsOptionsExpandableListAdapter;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.business.group.GroupService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.utils.share.ShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends BasicActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {
	ExpandableListView addFriendsOptionsList;
	private TextView title;
	AddFriendsOptionsExpandableListAdapter addFriendsOptionsExpandableListAdapter;
	/**
	 * Group titles for the list; index i is the groupPosition that onChildClick receives.
	 */
	private ArrayList<String> parentItems = new ArrayList<String>();
	/**
	 * One ArrayList<String> of child labels per entry in parentItems, in the same order, so child
	 * list i belongs to title i.
	 */
	private ArrayList<Object> childItems = new ArrayList<Object>();
	private String inviteToGroupUrl;
	private GroupService inviteMemberFromFacebookGroupService;
	private GroupService groupService;
	private String groupShareText;
	/**
	 * Share templates from app config, split on "|"; a template may hold the placeholders {gn} and
	 * {sl}.
	 */
	private String[] groupShareTextArray;
	private String shareMesssage;
	private GroupData groupData;
	/**
	 * Read from the launching intent in onCreate; true switches the title, list contents, click
	 * branches and analytics to the group-invite flow.
	 */
	private boolean isGroupInviteMember = false;
	/**
	 * The chosen template with {sl} still in it, or in the SMS flow the text returned by the link
	 * service.
	 */
	private String shareMesssageWithLink;
	private String shareEmailSubject;
	private String shareEmailBody;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_title_left:
			finish();
			break;
		case R.id.comment_title_right:
			shareToOtherApps();
			break;
		// Any other view shows its tag as a short toast.
		default:
			Toast.makeText(this, "Item: " + v.getTag(), Toast.LENGTH_SHORT)
					.show();
			break;
		}

	}

	/**
	 * Opens the system chooser with a plain-text share of the app's share URL; the two analytics
	 * events are logged only outside group-invite mode.
	 */
	private void shareToOtherApps() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("Channel", "Other");
		if (!isGroupInviteMember) {
            GlobalAnalytics.getInstance().log("INVITE_FRIEND", map);
            GlobalAnalytics.getInstance().log("ADD_FRIENDS_MORE_INVITE_BUTTON_CLICKED");
        }
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this cool app!");
		intent.putExtra(Intent.EXTRA_TEXT, TrusperUtils.getShareUrl(AddFriendsActivity.this));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, getResources().getText(
                R.string.share_to)));
	}

	@Override
	protected void initView() {
		addFriendsOptionsList = (ExpandableListView) findViewById(R.id.add_friends_options_list);
		back = (ImageButton) findViewById(R.id.comment_title_left);
		right = (ImageButton) findViewById(R.id.comment_title_right);
		right.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.comment_title_text);
		if (!isGroupInviteMember) {
            title.setText(R.string.add_friends);
        } else {
			title.setText("Invite Friends");
		}
	}

	@Override
	protected void initData() {
		groupShareText = AppConfigHelper
                .getGroupShareText(getContext());
		// For example "Join {gn}|Try {gn} {sl}" gives two templates, while config text with no "|"
		// gives a one-element array.
		groupShareTextArray = groupShareText.split("\\|");	
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent extras are read before setContentView and super.onCreate, so the mode flag is
		// already set when initView picks the title.
		isGroupInviteMember = getIntent().getBooleanExtra(
                Constants.INTENT_INVITE_MEMBER_TO_GROUP, false);
		groupData = getIntent().getParcelableExtra(Constants.INTENT_GROUP);
		String from = getIntent().getStringExtra("from");
		String extra = getIntent().getStringExtra("EXTRA");
        String extrafrom = getIntent().getStringExtra("EXTRAFROM");
		Map<String, String> map;
		// ADD_FRIEND_VIEW_SHOWN carries a From entry, plus extra when present, only if the intent
		// named a source; both forms are skipped in group-invite mode.
		if (!TextUtils.isEmpty(from)) {
			map = new HashMap<String, String>();
			map.put("From", from);
			if (!TextUtils.isEmpty(extra))
				map.put("extra", extra);
			if (!isGroupInviteMember)
				GlobalAnalytics.getInstance().log("ADD_FRIEND_VIEW_SHOWN", map);

		} else {
			if (!isGroupInviteMember)
				GlobalAnalytics.getInstance().log("ADD_FRIEND_VIEW_SHOWN");
		}
        if (!isGroupInviteMember) {
            map = new HashMap<String, String>();
            // If the intent has no EXTRAFROM extra, the From value stored here is null.
            map.put("From", extrafrom);
            GlobalAnalytics.getInstance().log("CLICK_INVITE_FRIEND_BUTTON", map);

        }
		setContentView(R.layout.activity_add_friends);
		// The list setup below needs addFriendsOptionsList, which initView assigns.
		super.onCreate(savedInstanceState);
		// This is to set flat devider
		addFriendsOptionsList.setDividerHeight(2);
		// Remove the group expand indicator
		addFriendsOptionsList.setGroupIndicator(null);
		addFriendsOptionsList.setClickable(true);

		// Both lists must be filled before the adapter is built, because the adapter receives them
		// on the next line.
		setGroupParents();
		setChildData();

		// The adapter takes the group titles and their child lists
		addFriendsOptionsExpandableListAdapter = new AddFriendsOptionsExpandableListAdapter(
				parentItems, childItems);

		addFriendsOptionsExpandableListAdapter.setInflater(
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				this);

		addFriendsOptionsList.setAdapter(addFriendsOptionsExpandableListAdapter);
		addFriendsOptionsList.setOnChildClickListener(this);
		// Expands every group: with two groups, i runs from 1 to 2 and expands positions 0 and 1.
		int groupCount = addFriendsOptionsExpandableListAdapter.getGroupCount();
		for (int i = 1; i <= groupCount; i++)
			addFriendsOptionsList.expandGroup(i - 1);

		// Consume group clicks so the groups stay expanded
		addFriendsOptionsList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}

				});
	}

	/**
	 * Adds one title in group-invite mode and two otherwise, matching the number of child lists
	 * that setChildData builds.
	 */
	public void setGroupParents() {
		parentItems.add("Invite friends from");
		if (!isGroupInviteMember)
			parentItems.add("Find friends on");
	}

	/**
	 * In the default mode the first child list is Facebook, Email, SMS, More and an empty label,
	 * five entries, and onChildClick has no case for position 4. Group-invite mode keeps only the
	 * first four and adds no second list.
	 */
	public void setChildData() {
		// Add Child for Invite Friends from
		ArrayList<String> child = new ArrayList<String>();
		child.add("Facebook");
		child.add("Email");
		child.add("SMS");
		child.add("More");

		if (!isGroupInviteMember) {
			child.add("");
		}
		childItems.add(child);

		if (!isGroupInviteMember) {
			child = new ArrayList<String>();
			child.add("Musely");
			childItems.add(child);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The offline toast does not stop the click; the chosen branch still runs below it.
		if (!TrusperUtils.isNetworkConnected(getActivity())) {
			Toast toast = Toast.makeText(
					ChajiApplication.getInstance(),
					R.string.check_the_network, Toast.LENGTH_SHORT);
			toast.show();
		}
		Intent intent = new Intent();

		if (!isGroupInviteMember)
			switch (groupPosition) {

			case 0: // invite friends from

				switch (childPosition) {
				// In the default mode, Facebook only logs two analytics events.
				case 0: // Facebook
					GlobalAnalytics.getInstance().log("ADD_FRIENDS_FACEBOOK");
					Map<String, String> map = new HashMap<String, String>();
					map.put("Channel", "Facebook");
					GlobalAnalytics.getInstance().log("INVITE_FRIEND", map);
					String inviteUrl = TrusperUtils.getShareUrl(getContext());
					break;
				// Email and SMS differ only in the CONTACT_TYPE extra passed to
				// InviteFriendsByContactActivity.
				case 1: // Email
					intent = new Intent(getActivity(),
							InviteFriendsByContactActivity.class);
					intent.putExtra("CONTACT_TYPE", "EMAIL");
					startActivity(intent);
					break;
				case 2: // SMS
					intent = new Intent(getActivity(),
							InviteFriendsByContactActivity.class);
					intent.putExtra("CONTACT_TYPE", "SMS");
					startActivity(intent);
					break;
				case 3: // More
					
					shareToOtherApps();
					break;
				}
				break;
			case 1: // find friend form
				switch (childPosition) {
				case 0: // Musely
					intent = new Intent(getActivity(),
							FindFriendsOnTrusperActivity.class);
					startActivity(intent);
					break;

				}
				break;
			}

		else
			switch (groupPosition) {

			case 0: // invite friends from

				switch (childPosition) {
				case 0: // Facebook
					// Picks a random template and fills {gn}. For example "Join {gn} {sl}" with
					// group name "Hikers" leaves shareMesssageWithLink as "Join Hikers {sl}" and
					// shareMesssage as "Join Hikers ".
					shareMesssage = groupShareTextArray[new Random()
							.nextInt(groupShareTextArray.length)];
					// The group name is quoted so replaceAll inserts it literally, even when it
					// contains "$" or "\".
					shareMesssage = shareMesssage.replaceAll("\\{gn\\}",
							Matcher.quoteReplacement(groupData.getName()));
					shareMesssageWithLink = shareMesssage;
					shareMesssage = shareMesssage.replaceAll("\\{sl\\}", "");
					// The progress shown here is dismissed in the Messenger share callbacks below.
					TrusperUtils.showEmptyProgress(this);
					ManageFeaturesService manageFeatureServiceFacebook = new ManageFeaturesService(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									if (msg.what == ServiceRequest.MSG_SUCCESS) {
										// On success msg.obj holds the invite link, which becomes
										// the shared URL; the description is built from the
										// current user's full name.
										inviteToGroupUrl = msg.obj.toString();
										TaFacebookUtils.TaFacebookShareContent content = new TaFacebookUtils.TaFacebookShareContent();
										content.description = TrusperUtils
												.getUserInfo(getActivity())
												.getFullName()
												+ " is inviting you to this group";
										content.urlString = inviteToGroupUrl;
										TaFacebookUtils
												.getInstance()
												.shareToFacebookMessenger(
														getActivity(),
														content,
														true,
														new TaFacebookUtils.TaFBPublishPostResponseHandler() {

															@Override
															public void onSuccess(
																	String message,
																	Object data) {
																TrusperUtils
																		.dismissProgress();
																TrusperUtils
																		.showToast(
																				getActivity(),
																				"Share to Facebook succeed.");
															}

															@Override
															public void onCancel(
																	String message,
																	Object data) {
																TrusperUtils
																		.dismissProgress();
																TrusperUtils
																		.showToast(
																				getActivity(),
																				"Share to Facebook canceled.");
															}

															@Override
															public void onError(
																	String message,
																	Object data) {
																TrusperUtils
																		.dismissProgress();
																TrusperUtils
																		.showToast(
																				getActivity(),
																				"Share to Facebook failed.");
															}
														});
									}
								}
							});
					Map<String, String> map = new HashMap<String, String>();
					map.put("Group ID", groupData.getId() + "");
					map.put("Channel", "Facebook");
					GlobalAnalytics.getInstance().log("INVITE_FRIEND_TO_GROUP", map);
					// Requests the external share link for type "gi"; unlike the SMS request, this
					// one adds fb=true to the parameters.
					manageFeatureServiceFacebook
							.getExternalShareLink("gi", "gi=" + groupData.getId()
									+ "&fb=true");
					break;
				case 1: // Email
					//share email
					TrusperUtils.showEmptyProgress(this);
					ManageFeaturesService manageFeatureServiceEmail = new ManageFeaturesService(new Handler() {
						@Override
						public void handleMessage(Message message) {
							
							super.handleMessage(message);
							// Progress is dismissed for every reply, success or not, before any
							// parsing.
							TrusperUtils.dismissProgress();
							int code = message.what;
							if (code == ServiceRequest.MSG_SUCCESS && message.obj != null) {
								try {
									// The reply is a JSON object whose "tmd" object gives the
									// subject under "ms" and an HTML body under "mbt"; the body
									// goes through Html.fromHtml before it is put in the send
									// intent.
									JSONObject json_obj = new JSONObject(message.obj.toString());
									JSONObject emailTemplatejsonobj = json_obj.getJSONObject("tmd");
									shareEmailSubject = emailTemplatejsonobj.getString("ms");
									shareEmailBody = emailTemplatejsonobj.getString("mbt");
									Random r = new Random();
									int randomIndex = r.nextInt(groupShareTextArray.length);

									shareMesssage = groupShareTextArray[randomIndex];
									shareMesssage = shareMesssage.replaceAll("\\{gn\\}",
											Matcher.quoteReplacement(groupData.getName()));
									
									shareMesssageWithLink = shareMesssage;
									shareMesssage = shareMesssage.replaceAll("\\{sl\\}","");
									
									Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
									emailIntent.setType("text/html");
									emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareEmailSubject);
									emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareEmailBody));
									startActivity(emailIntent);
								} catch (JSONException e) {}
							}
						}
					});
					manageFeatureServiceEmail.getTemplateData("gi",
							"gi=" + groupData.getId());
					break;
				case 2:
					// sms
					TrusperUtils.showEmptyProgress(this);
					ManageFeaturesService manageFeatureServiceSMS = new ManageFeaturesService(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									TrusperUtils.dismissProgress();
									if (msg.what == ServiceRequest.MSG_SUCCESS) {
										// The text returned by the link service is sent as the
										// whole SMS body.
										shareMesssageWithLink = msg.obj.toString();
										ShareManager.shareToMessage(getContext(),
												shareMesssageWithLink, null);
									}
								}
							});

					manageFeatureServiceSMS.getExternalShareLink("gi",
							"gi=" + groupData.getId());
					break;

				case 3: // More
					map = new HashMap<String, String>();
					map.put("Group ID", groupData.getId() + "");
					map.put("Chanel", "Other");
					GlobalAnalytics.getInstance().log("INVITE_FRIEND_TO_GROUP", map);

					// This flow gets its link from GroupService, and its success check uses
					// Constants.RESPONSE_SUCCESS rather than ServiceRequest.MSG_SUCCESS.
					GroupService inviteLinkService = new GroupService(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							TrusperUtils.dismissProgress();
							if (msg.what == Constants.RESPONSE_SUCCESS) {
								inviteToGroupUrl = msg.obj.toString();
								Intent shareIntent = new Intent();
								shareIntent.setAction(Intent.ACTION_SEND);
								shareIntent.putExtra(Intent.EXTRA_SUBJECT,
										"Hey, check out my group!");
								shareIntent.putExtra(Intent.EXTRA_TEXT, inviteToGroupUrl);
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								shareIntent.setType("text/plain");
								getActivity().startActivity(Intent.createChooser(shareIntent, getResources().getText(
										R.string.share_to)));
								
							}
						}
					});
					// Progress is shown before the request is sent and dismissed by the handler
					// above on any reply.
					TrusperUtils.showEmptyProgress(this); 
					inviteLinkService.getGroupInviteLink(groupData
									.getId(), false);
					break;
				}
				break;
			case 1: // pick friends to invite
				// Opens the friend picker with useType 2 and an Invite button; the picked friends
				// come back in onActivityResult under request code 3043.
				intent = new Intent(getActivity(), FriendActivity.class);
				intent.putExtra("useType", 2);
				intent.putExtra(Constants.INTENT_TITLE_RIGHT_BUTTON_TEXT, "Invite");
				startActivityForResult(intent, 3043);
				break;
			}
		// Reports the click as not handled by this listener.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Only a successful return from the 3043 picker is acted on; a null intent or a null or
		// empty selection leaves the group unchanged.
		if (resultCode == RESULT_OK && requestCode == 3043) {
			if (result == null) {
				return;
			}
			List myGroupSelectList = result
					.getParcelableArrayListExtra(Constants.ACTION_FRIEND);
			if (myGroupSelectList == null || myGroupSelectList.isEmpty())
				return;
			// The GroupService is created with no handler argument, so the reply to the bulk
			// invite is not observed here.
			groupService = new GroupService();
			groupService.inviteToGroupInBulk(groupData.getId(),
					myGroupSelectList);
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
