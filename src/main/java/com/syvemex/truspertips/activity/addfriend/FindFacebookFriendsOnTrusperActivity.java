/*
 * Lists the user's Facebook friends who already have accounts in the app and lets each row send or
 * withdraw a friend request. initView fires one list request. Its handler fills
 * fbTrusperUserDataList, builds the TrusperFriendAdapter on the first reply and attaches the row
 * callback made in setEvent. When the list comes back empty, the handler shows the empty-state
 * text instead. A row tap updates that row's friend status in the adapter's list at once and sends
 * the matching add or cancel call, whose reply is not checked.
 */
package com.syvemex.truspertips.activity.addfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.cqut.sortlistview.ConstractsCallBackAdd;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.addfriend.TrusperFriendAdapter;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.FBUserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFacebookFriendsOnTrusperActivity extends BasicActivity
		implements View.OnClickListener {
	private ListView lv_facebook;

	private TextView noFacebookFriend;

	private TextView title;
	private ImageButton back;
	private ImageButton right;
	private View view_oper;

	/**
	 * Row callback built in setEvent and attached to the adapter when the first list reply
	 * arrives.
	 */
	private ConstractsCallBackAdd callFaceBookBackAdd;

	protected List<UserData> userDataList;
	protected UserData userData;
	/**
	 * Chooses the loginType sent with add and cancel calls: 0 when true, 1 when false.
	 */
	protected boolean isFaceBookUser;

	/**
	 * Shared by add and cancel calls; each call replaces it with a new service.
	 */
	private UserSafetyService userSafetyService_postAddFriendOrFbList;
	private UserSafetyService userSafetyService_FBUser;

	private TrusperFriendAdapter fbTrusperFriendAdapter;

	protected List<UserData> fbTrusperUserDataList;
	protected List<FBUserModel> fbuserSelected;
	protected ArrayList<FBUserModel> fbuserModeList;

	/**
	 * Key passed to TrusperUtils.saveLastTime when a later list reply redraws an existing adapter.
	 */
	private String refFaceKey = "lv_facebook";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalAnalytics.getInstance().log("FIND_FACEBOOK_FRIENDS");
		setContentView(R.layout.add_frient_tab_facebook);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.comment_title_text);
		noFacebookFriend = (TextView) findViewById(R.id.no_facebook_friend);
		back = (ImageButton) findViewById(R.id.comment_title_left);
		right = (ImageButton) findViewById(R.id.comment_title_right);
		right.setVisibility(View.GONE);
		title.setText(R.string.find_friend);

		getTrusperFBUserList();
		fbuserSelected = new ArrayList<FBUserModel>();
		lv_facebook = (ListView) findViewById(R.id.lv_facebook);
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		callFaceBookBackAdd = new ConstractsCallBackAdd() {
			@Override
			public void onClick(View v, Long id, int position, String actionType) {

			}

			@Override
			public void onClick(View v, String actionType, int position,
					Object data) {
				// actionType decides the action: empty, or any value other than "a" and "f", sends
				// a request; "a" cancels and clears the status; "f" does nothing.
				UserData userData = (UserData) data;
				if (TextUtils.isEmpty(actionType)) {
					addFriends(position, userData);
				} else if (!actionType.equalsIgnoreCase("f")) {
					if (actionType.equalsIgnoreCase("a")) {
						if (isFaceBookUser)
							unFriendPendingOrFbList(userData.getUserId(), 0);
						else
							unFriendPendingOrFbList(userData.getUserId(), 1);
						userData.setFriendStatus("");
						fbTrusperFriendAdapter.getList().set(position, userData);
						fbTrusperFriendAdapter.notifyDataSetChanged();
					} else {
						addFriends(position, userData);
					}
				}
			}

			// Sends the add call, marks the row "a" so that the next tap on it cancels, and writes
			// the row back at the same position before redrawing.
			private void addFriends(int position, UserData userData) {
				if (isFaceBookUser)
					postAddFriendOrFbList(userData.getUserId(), 0);
				else
					postAddFriendOrFbList(userData.getUserId(), 1);
				userData.setFriendStatus("a");

				fbTrusperFriendAdapter.getList().set(position, userData);
				fbTrusperFriendAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_title_left:
			finish();
			break;
		case R.id.friend_cancle:
			view_oper.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the Facebook friends who already use the app.
	 */
	private void getTrusperFBUserList() {
		userSafetyService_FBUser = new UserSafetyService(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Constants.RESPONSE_SUCCESS) {
					// A successful reply is appended to the list, so repeated replies accumulate;
					// a success with no list, or a failure, sets the list to null.
					if (userSafetyService_FBUser.userDataList != null) {
						if (fbTrusperUserDataList == null)
							fbTrusperUserDataList = new ArrayList<UserData>();
						fbTrusperUserDataList
								.addAll(userSafetyService_FBUser.userDataList);
					} else
						fbTrusperUserDataList = null;
					FlurryAgent.logEvent("AddFBFriendsInTrusper");
				} else {
					fbTrusperUserDataList = null;
				}

				TrusperUtils.dismissProgress();
				// The adapter is made only once; later replies just redraw it and store the time
				// under refFaceKey.
				if (fbTrusperFriendAdapter == null) {
					fbTrusperFriendAdapter = new TrusperFriendAdapter(
							getContext(), fbTrusperUserDataList);
					lv_facebook.setAdapter(fbTrusperFriendAdapter);
					fbTrusperFriendAdapter.setCallback(callFaceBookBackAdd);
				} else {
					fbTrusperFriendAdapter.notifyDataSetChanged();
					TrusperUtils.saveLastTime(refFaceKey);
				}

				// The empty-state text shows only for an empty list, not for a null one.
				if (fbTrusperUserDataList != null
						&& fbTrusperUserDataList.size() == 0) {
					noFacebookFriend.setVisibility(View.VISIBLE);
					lv_facebook.setVisibility(View.GONE);
				}
			}
		});

		Map<String, String> params = new HashMap<String, String>();
		params.put("n", "100");
		userSafetyService_FBUser.getTrusperFBUserList(params);
	}

	/**
	 * The reply handler only reads msg.what, so a failed add is not reported and the row keeps its
	 * new status.
	 */
	private void postAddFriendOrFbList(long userId, int loginType) {
		userSafetyService_postAddFriendOrFbList = new UserSafetyService(
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						int type = msg.what;
					}
				});
		userSafetyService_postAddFriendOrFbList.postAddFriendOrFbList(userId,
				loginType);
	}

	/**
	 * As with postAddFriendOrFbList, the reply is not acted on, and the row's cleared status stays
	 * in place.
	 */
	private void unFriendPendingOrFbList(long userId, int loginType) {
		userSafetyService_postAddFriendOrFbList = new UserSafetyService(
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						int type = msg.what;
					}
				});
		userSafetyService_postAddFriendOrFbList.unFriendPendingOrFbList(userId,
				loginType);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
