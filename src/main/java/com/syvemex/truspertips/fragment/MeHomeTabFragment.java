/*
 * Shows the "Me" tab, which holds either a logged-out panel with login and sign-up buttons or a
 * sliding menu of account, tip, challenge and shopping entries with badges. initView builds the
 * view holders and initData subscribes to the activity-wide user LiveData and the cart count.
 * refresh runs on every resume and whenever the tab becomes visible; it starts asynchronous
 * requests whose results either feed the user LiveData, which switches between the two layouts, or
 * toggle badges. setEvent routes menu clicks by view id, and most entries go through
 * loginIntercept so their action runs only once the user is logged in. Badge changes are also
 * mirrored to the Me indicator of a hosting FaceRXMainActivity.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CollectionsListActivity;
import com.syvemex.truspertips.activity.FaceRXMainActivity;
import com.syvemex.truspertips.activity.GroupsSocialActivity;
import com.syvemex.truspertips.activity.MySubscriptionsActivity;
import com.syvemex.truspertips.activity.profile.ChallengeFirstPageActivity;
import com.syvemex.truspertips.activity.profile.DailyCheckInActivity;
import com.syvemex.truspertips.activity.profile.FriendsListActivity;
import com.syvemex.truspertips.activity.profile.MuselyCheckListActivity;
import com.syvemex.truspertips.activity.profile.NewEditProfileActivity;
import com.syvemex.truspertips.activity.profile.StoresFollowingsFollowersActivity;
import com.syvemex.truspertips.activity.setting.SettingMainActivity;
import com.syvemex.truspertips.activity.share.ShareEarnActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.fragment.enurse.LoyaltyFragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxTopLayoutViewHolder;
import com.syvemex.truspertips.vh.SlidingMenuViewHolder;
import com.syvemex.truspertips.vm.CartNumberViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UserDataViewModel;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.popupWindows.AddTipOptionBottomPopupWindow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ScrollToTopListener so the host can scroll the menu back to its top.
 */
public class MeHomeTabFragment extends BasicFragment implements ScrollToTopListener {
	private static final String TAG = "MeHomeTabFragment";

	/**
	 * Created in onActivityCreated and handed to the response handlers in getOrderStatus and
	 * getNotificationNum; it is null before that point.
	 */
	private Handler mHandler;

	private View notLoggedInLayout;
	private TextView loginButton, signupButton;

	/**
	 * Wraps the banner layout: initView gives it the page background and getJourneyDashboard feeds
	 * it journey data.
	 */
	@Deprecated
	private RxTopLayoutViewHolder eNurseBannerViewHolder;

	private ScrollView scrollView;
	private SlidingMenuViewHolder slidingMenu;

	/**
	 * Obtained from the activity's ViewModel store, so every fragment of the same activity shares
	 * this user LiveData.
	 */
	private UserDataViewModel userDataVM;

	/**
	 * Latest user from the LiveData observer or the profile response; may be null, and is passed
	 * on to the edit-profile and follow pages.
	 */
	private UserData userData;
	private AddTipOptionBottomPopupWindow addTipBottomPopupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept in the inherited field, which the findViewById calls in initView appear
		// to resolve against.
		rootView = inflater.inflate(R.layout.layout_me_home_tab_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created on the main thread, so callbacks posted through it run on the UI thread.
		mHandler = new Handler();
	}

	@Override
	protected void initView() {
		// The banner's background is set to the page colour so it blends into the tab.
		eNurseBannerViewHolder = new RxTopLayoutViewHolder(findViewById(R.id.enurse_layout));
		eNurseBannerViewHolder.eNurseLayout.setBackgroundColor(getResources().getColor(R.color.page_background_color));

		notLoggedInLayout = findViewById(R.id.not_logged_in_layout);

		loginButton = (TextView) findViewById(R.id.log_in);
		signupButton = (TextView) findViewById(R.id.sign_up);

		scrollView = (ScrollView) findViewById(R.id.sliding_menu);
		slidingMenu = new SlidingMenuViewHolder(scrollView);

		// Built once here and reused by every addATip call.
		addTipBottomPopupWindow = new AddTipOptionBottomPopupWindow(getActivity());
	}

	@Override
	protected void initData() {
		userDataVM = ViewModelProviders.of(getActivity()).get(UserDataViewModel.class);
		// Each emitted value redraws the menu header and chooses which of the two layouts is
		// shown.
		userDataVM.getLiveData().observe(this, new Observer<UserData>() {
			@Override
			public void onChanged(@Nullable UserData data) {
				userData = data;
				slidingMenu.updateUserView(data);
				// isLogined is checked as well because a non-null user can still be cached after
				// the session ends; in that case the logged-out panel wins.
				if (data == null || !isLogined()) {
					notLoggedInLayout.setVisibility(View.VISIBLE);
					slidingMenu.rootView.setVisibility(View.GONE);
				} else {
					notLoggedInLayout.setVisibility(View.GONE);
					slidingMenu.rootView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Re-sets the current value so every active observer, including the one just added,
		// renders again; if nothing was set yet, null is emitted and the logged-out panel shows.
		userDataVM.getLiveData().setValue(userDataVM.getLiveData().getValue());

		CartNumberViewModel cartViewModel = SingleViewModelProviders.ofViewModel(CartNumberViewModel.class);
		// Null counts are ignored; a count of 3 shows the cart badge with 3, while 0 or any
		// negative value hides it.
		cartViewModel.getLiveData().observe(this, integer -> {
			if (integer != null) {
				if (integer > 0) {
					slidingMenu.cartBadge.setBadgeCount(integer);
					slidingMenu.cartBadge.setVisibility(View.VISIBLE);
				} else {
					slidingMenu.cartBadge.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void update(boolean isVisibleToUser) {
		super.update(isVisibleToUser);
		if (isVisibleToUser) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Fires independent requests without waiting for them; each one updates its own part of the
	 * menu when its response arrives.
	 */
	protected void refresh() {
		getUserInfo();
		getNotificationNum();

		getOrderStatus();
		getMuseMembershipStatus();

		// The group-buy entry follows the remote config flag every time the tab refreshes.
		if (AppConfigHelper.isPurchaseSavingEnabled()) {
			slidingMenu.groupBuyView.setVisibility(View.VISIBLE);
		} else {
			slidingMenu.groupBuyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setEvent() {
		// A null action makes loginIntercept pass no pending pair, so this only opens the login
		// flow.
		loginButton.setOnClickListener(view -> loginIntercept(true, null));
		signupButton.setOnClickListener(view -> MuselyHelper.isAnonymousUser(getContext(), view, ""));

		// One listener serves every menu entry; the view id picks the action, and unknown ids do
		// nothing.
		slidingMenu.setOnClickListener(v -> {
			switch (v.getId()) {
				case R.id.create_a_tip:
					addATip(v);
					break;

				case R.id.my_orders_view:
					// Orders and subscriptions hand MuselyHelper.isAnonymousUser an
					// activity/action pair instead of going through loginIntercept.
					MuselyHelper.isAnonymousUser(getActivity(), true, new Pair<Object, Runnable>(getActivity(), new Runnable() {
						@Override
						public void run() {
							startActivity(IntentManager.Page.getOrdersPage(getActivity(), 0, null));
						}
					}));
					break;

				case R.id.my_rewards_view:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							GlobalAnalytics.getInstance().log("CLICK_REWARDS_AND_STATUS_BUTTON");
							IntentManager.Reward.view(getContext(), null, null);
						}
					});
					break;

				case R.id.my_muse_code_view:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							Bundle bundle = new Bundle();
							bundle.putString("from", "Me Profile");
							IntentManager.Page.go2MuselyReferralsPage(getContext(), bundle);
						}
					});
					break;

				case R.id.my_tips_view:
					// Toggles the "my tips" sub-entries and flips the arrow icon to match their
					// new state.
					loginIntercept(true, new LoginRunnable("To create a tip") {
						@Override
						public void run() {
							if (slidingMenu.myTipsChildrenView.getVisibility() == View.VISIBLE) {
								slidingMenu.myTipsChildrenView.setVisibility(View.GONE);
								slidingMenu.myTipsArrow.setImageResource(R.drawable.down_grey_arrow);
							} else {
								slidingMenu.myTipsChildrenView.setVisibility(View.VISIBLE);
								slidingMenu.myTipsArrow.setImageResource(R.drawable.up_grey_arrow);
							}
						}
					});
					break;

				case R.id.my_subscriptions_view:
					MuselyHelper.isAnonymousUser(getActivity(), true, new Pair<Object, Runnable>(getActivity(), new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getActivity(), MySubscriptionsActivity.class));
						}
					}));
					break;

				case R.id.group_buy_view:
					IntentManager.CommonFragment.launchFragmentIntent(getContext(), GroupBuyListFragment.class, null, 0);
					break;

				case R.id.cart:
					IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Me Profile");
					break;

				case R.id.stay_save_view:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							IntentManager.CommonFragment.launchFragmentIntent(getActivity(), LoyaltyFragment.class, null, 0);
						}
					});
					break;

				case R.id.my_treatments_view:
					// MuselyHelper passes its result in the runnable's obj field; the treatment
					// list opens only when that result is a List.
					MuselyHelper.doWithBoughtFaceRx((BasicActivity) getActivity(), 0, new LoginRunnable() {
						@Override
						public void run() {
							if (obj instanceof List) {
								IntentManager.FaceRx.viewTreatmentListPage(getActivity(),
										(List) obj,
										null,
										"Me Profile");
							}
						}
					}, null);

					break;

				case R.id.my_referral_code:
				// Both the referral-code entry and the share-and-earn entry open the same screen
				// after login.
				case R.id.share_earn_view:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getContext(), ShareEarnActivity.class));
						}
					});
					break;

				case R.id.egifts:
					IntentManager.CommonFragment.redeemSeasonalEGift(getContext(), 0, null);
					break;

				case R.id.become_a_muse:
					IntentManager.CommonFragment.viewMuseMembership(getContext(), 0, null);
					break;

				case R.id.friends:
					this.startActivity(new Intent(getActivity(), FriendsListActivity.class));
					break;

				case R.id.groups:
					this.startActivity(new Intent(getActivity(), GroupsSocialActivity.class));
					// Opening the groups screen clears the groups red dot.
					showGroupRedDot(false);
					break;

				case R.id.following:
				case R.id.followers:
					// The same handler serves both entries; the id decides which tab of the follow
					// page is requested.
					goToFollowPage(v.getId() == R.id.following);
					break;
				case R.id.notification_view:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							goToNotificationPage();
						}
					});
					break;
				case R.id.settings_view:
					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(), SettingMainActivity.class);
						// Started through the activity, so result code 18 goes to the activity's
						// onActivityResult, not this fragment's.
						getActivity().startActivityForResult(intent, 18);
					}
					break;
				case R.id.edit_my_info:
					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(), NewEditProfileActivity.class);
						// Passes the cached user, which may be null if no profile has loaded yet;
						// result code 17 also returns to the activity.
						intent.putExtra("userData", (Serializable) userData);
						getActivity().startActivityForResult(intent, 17);
					}
					break;

				case R.id.login_sign_up:
					MuselyHelper.isAnonymousUser(getContext(), v, "");
					break;

				case R.id.update_version:
					TrusperUtils.updateLatestVersion(getContext());
					break;


				case R.id.tip_challenge:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getActivity(), DailyCheckInActivity.class));
						}
					});
					break;

				case R.id.challenge_view:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							// Expands or collapses the challenge sub-entries and flips the arrow
							// icon, the same way as the tips group.
							if (slidingMenu.challengeChildrenView.getVisibility() == View.VISIBLE) {
								slidingMenu.challengeChildrenView.setVisibility(View.GONE);
								slidingMenu.challengesArrow.setImageResource(R.drawable.down_grey_arrow);
							} else {
								slidingMenu.challengeChildrenView.setVisibility(View.VISIBLE);
								slidingMenu.challengesArrow.setImageResource(R.drawable.up_grey_arrow);
							}
						}
					});
					break;

				case R.id.daily_challenge:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							// goToCheckInPage uses this id both as the per-challenge preference
							// key suffix and as the "id" extra.
							goToCheckInPage(2000);
						}
					});
					break;

				case R.id.weekly_challenge:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							goToCheckInPage(3000);
						}
					});
					break;

				case R.id.tips_i_liked:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							// The first argument becomes the "type" extra and the second the
							// "title" extra of the tips page.
							goToMyTipsPage("Liked", "Tips I Liked");
						}
					});
					break;

				case R.id.tips_i_created:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							goToMyTipsPage("Created", "Tips I Created");
						}
					});
					break;

				case R.id.tips_my_drafts:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							goToMyTipsPage("Drafted", "My Drafts");
						}
					});
					break;

				case R.id.my_collections:
					loginIntercept(true, new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getActivity(), CollectionsListActivity.class).putExtra(Constants.INTENT_TITLE_TEXT, "All My Collections"));
						}
					});
					break;
				default:
					break;
			}
		});
	}

	/**
	 * loginIntercept returns true when it would have to trigger a login, so negating it with
	 * needLogin false answers whether a user is logged in without opening anything.
	 */
	protected boolean isLogined() {
		return !loginIntercept(false, null);
	}

	/**
	 * @param needLogin 是否需要打开登录页面
	 * @return 指否已触发登录
	 */
	protected boolean loginIntercept(boolean needLogin, Runnable runnable) {
		// A pending pair is built only when login is requested and an action exists; otherwise
		// null is passed and no action is queued.
		return MuselyHelper.loginIntercept(getContext(), needLogin,
				needLogin && runnable != null ?
						new Pair(getActivity(), runnable)
						: null
		);
	}

	private void goToMyTipsPage(String type, String title) {
		Intent intent = new Intent(getActivity(), CreatedLikedSavedTipsActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private void addATip(View v) {
		// The analytics event and the popup run only after the login check lets the action
		// through.
		loginIntercept(true, new LoginRunnable("To create a tip") {
			@Override
			public void run() {
				//统计
				HashMap<String, Object> stat = new HashMap<>();
				stat.put("From", "Tip Feed");
				GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_BUTTON", stat);

				addTipBottomPopupWindow.showDialog(v, null, null);
			}
		});
	}

	public void goToFollowPage(boolean showFollow) {
		Intent intent = new Intent(getActivity(), StoresFollowingsFollowersActivity.class);
		if (userData != null) {
			intent.putExtra(Constants.INTENT_USER, (Parcelable) userData);
		}
		// Only the followers case adds index 1; following sends no index extra.
		if (!showFollow) {
			intent.putExtra(Constants.INTENT_INDEX, 1);
		}
		this.startActivity(intent);
	}

	/**
	 * Counts per challenge how often the intro page was chosen and returns true while that count
	 * is at most the configured limit. With a limit of 2, the stored count goes 0, 1, 2 across
	 * three true results, and the fourth call sees 3 and returns false, so the intro appears limit
	 * + 1 times.
	 */
	private boolean needGoFirstChallengePage(long currentChallengeId) {
		int count = AppConfigHelper.getSupressChallengeIntroPopupCount();
		String countPresent = "supressChallengeIntroPopupCount" + currentChallengeId;
		SharedPreferences sPrefs = TrusperUtils.getPrefs(getContext());

		int shownCount = sPrefs.getInt(countPresent, 0);
		boolean b = shownCount <= count;
		if (b) {
			shownCount++;
			// commit writes synchronously, so the next tap already sees the increased count.
			TrusperUtils.getPrefs(getContext()).edit().putInt(countPresent, shownCount).commit();
		}
		return b;
	}

	private void goToCheckInPage(long id) {

		// Ids of zero or below start nothing.
		if (id > 0) {
			Intent intent = new Intent();

			// Calling this increments the stored intro count as a side effect, so each tap uses up
			// one intro showing.
			if (needGoFirstChallengePage(id)) {
				intent.setClass(getContext(), ChallengeFirstPageActivity.class);
			} else {
				intent.setClass(getContext(), MuselyCheckListActivity.class);
			}

			intent.putExtra("id", id);
			intent.putExtra("from", "Slide Menu");
			this.startActivity(intent);
		}
	}

	private void goToNotificationPage() {
		// The fragment may be detached when the queued login action runs, so a missing activity
		// skips navigation; result code 6 returns to the activity.
		if (getActivity() != null) {
			Intent intent = IntentManager.Page.getNotificationsPage(getActivity(), 0, null);
			getActivity().startActivityForResult(intent, 6);
		}
	}

	protected void showGroupRedDot(boolean visible) {
		slidingMenu.groupsTxt.showBadgeRed(visible);
	}

	/**
	 * Logged in: fetches the profile, copies its muse flag into the locally stored UserModel and
	 * publishes the user, which triggers the observer in initData. Logged out: publishes null so
	 * the logged-out panel shows.
	 */
	protected void getUserInfo() {
		if (isLogined()) {
			ApiFactory.getTeapotApi(UserApiService.class).getMyProfile()
					.enqueue(new BasicHttpResultResponseCallback(getActivity()) {
						@Override
						public void onSucceed(HttpResponseResult result, Object body) {
							if (body instanceof UserData) {
								userData = (UserData) body;
								if (userData != null) {
									UserModel userModel = TrusperUtils.getUserInfo(getContext());
									userModel.setMuse(userData.getMuse());
									TrusperUtils.setUserInfo(getContext(), userModel);
								}
								userDataVM.getLiveData().setValue(userData);
							}
						}

						@Override
						public void onFinish(HttpResponseResult result, Object body) {
							// Dismisses the progress indicator whether the request succeeds or
							// fails.
							TrusperUtils.dismissProgress();
						}
					});
		} else {
			userDataVM.getLiveData().setValue(null);
		}
	}

	/**
	 * 获取订单状态 (小红点显示)
	 */
	private void getOrderStatus() {
		if (MuselyHelper.isAnonymousUser()) {
			return;
		}
		// The response body is the server's last order-update timestamp as a Long; any other body
		// type changes nothing.
		OrderService.getInstance().getMyOrderStats(null, new BasicHttpResponseHandler(mHandler) {
			@Override
			public void onSucceed(HttpResponseResult result, Object body) {
				if (body instanceof Long) {
					long lastOrderUpdateTimestamp = (Long) body;
					long lastBuyOrderTimestamp = TaUserPreference.getInstance(getContext()).getLastBuyerOrderTimesamp();
					// On the first response the timestamp is stored as the baseline without
					// showing a dot. Afterwards, a stored 1000 against a server value of 1500
					// shows the dot, as does an enabled subscription red-dot preference; the
					// baseline is not advanced here.
					if (lastBuyOrderTimestamp == 0) {
						TaUserPreference.getInstance(getContext()).setLastBuyerOrderTimesamp(lastOrderUpdateTimestamp);
					} else {
						showRedDot(slidingMenu.ordersBadge,
								(lastOrderUpdateTimestamp > lastBuyOrderTimestamp)
										|| TaUserPreference.getInstance(getContext()).isEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT"));
					}
				}
			}
		});
	}

	/**
	 * 显示 referral code 入口
	 */
	private void getMuseMembershipStatus() {
		// The referral-code entry is made visible on every refresh, with no request behind it.
		slidingMenu.myReferralCodeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks in two stages: first the unread count against the last stored count, then, if that
	 * gives nothing, the unacknowledged activity count.
	 */
	protected void getNotificationNum() {
		if (!isLogined()) return;

		UserSafetyService.getInstance().getUserMessageNum(new BasicUIHttpResponseHandler(getFragment(), mHandler) {
			// Starts at -1 so that a failed request or a non-Integer body leaves it non-positive
			// and onFinish falls through to the second request.
			int youThinkYouAreNum = -1;

			@Override
			public void onSucceed(HttpResponseResult result, Object body) {
				if (body instanceof Integer) {
					int allMessageNum = (Integer) body;
					int lastNum = TaUserPreference.getInstance(getContext()).getLastUnReadMessageNumber();
					// Clamped at zero: 12 messages with 9 last seen gives 3 and shows the dot,
					// while 9 against 12 gives 0.
					youThinkYouAreNum = (allMessageNum - lastNum) > 0 ? allMessageNum - lastNum : 0;
				}
			}

			@Override
			public void onFinish(HttpResponseResult result, Object body) {
				if (youThinkYouAreNum > 0) {
					showNotificationRedDot(true);
				} else {
					// In this branch the first count is never positive, so only the activity count
					// decides the dot.
					UserSafetyService.getInstance().getUserUnacknowledgedMessagesNumber(new BasicHttpResponseHandler(mHandler) {
						@Override
						public void onSucceed(HttpResponseResult result, Object body) {
							if (body instanceof InfoMessageCountData) {

								// Activity messages count in full, and any positive umActivityNum
								// adds just one; for example 0 and 5 give 1, which shows the dot.
								int activeMessageNumber = ((InfoMessageCountData) body).getActivityNum() + (((InfoMessageCountData) body).getUmActivityNum() > 0 ? 1 : 0);
								int total = (youThinkYouAreNum > 0 ? youThinkYouAreNum : 0) + (activeMessageNumber > 0 ? activeMessageNumber : 0);
								showNotificationRedDot(total > 0);
							}
						}
					});
				}
			}
		});
	}


	/**
	 * Skipped when MuselyHelper reports that login is needed; sends the local time zone as "ltz"
	 * and passes the dashboard data to the banner.
	 */
	protected void getJourneyDashboard() {
		if (MuselyHelper.needLogin(getContext())) {
			return;
		}

		Map<String, String> params = new HashMap<>();
		params.put("ltz", TrusperUtils.getLocalTimeZone());
		ApiFactory.getTeapotApi(JourneyApiService.class).getDashboard(params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
			@Override
			public void onSucceed(HttpResponseResult result, Object body) {
				super.onSucceed(result, body);
				if (body instanceof JourneyDashboardData) {
					JourneyDashboardData data = (JourneyDashboardData) body;
					eNurseBannerViewHolder.setJourneyData(data);
				}
			}
		});
	}

	protected void showNotificationRedDot(boolean visible) {
		showRedDot(slidingMenu.notificationBadge, visible);
	}

	/**
	 * After setting this badge, recomputes the host's Me indicator from every badge in the menu,
	 * so the tab dot stays on while any badge is still visible.
	 */
	private void showRedDot(BadgeView badgeView, boolean visible) {
		badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (getActivity() instanceof FaceRXMainActivity) {
			((FaceRXMainActivity) getActivity()).meIndicator.setRedDotVisible(slidingMenu.hasRedDot());
		}
	}

	@Override
	public void scrollToTop() {
		// Scrolls only while the fragment is attached to its activity.
		if (isAdded()) {
			scrollView.smoothScrollTo(0, 0);
		}
	}
}
