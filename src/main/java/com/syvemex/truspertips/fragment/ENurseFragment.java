/*
 * Shows the user's care journey: the current checkup step or its completed state with the next
 * checkup date, a tip of the day, the next reminder, and shortcuts to related pages. Each onResume
 * fetches journey progress, or enrolls the user when no journey id is stored or the server answers
 * 404. It also fetches and caches the journey calendar, refreshes the reminder text and asks the
 * server for a reward. Progress and enroll responses both go through journeyProgressCallback,
 * which stores the journey id, fills in a missing current step and calls refreshData to toggle the
 * layouts. refreshData may in turn start a tip request. The click handlers read the
 * journeyProgressData and currentProgress fields that these responses set.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.activity.ThanksPurchasingFaceRxPopupActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.delegate.vhd.NewExpertTipVHD;
import com.syvemex.truspertips.api.netbean.journey.JourneyCalendarData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.ENurseHelpFragment;
import com.syvemex.truspertips.fragment.enurse.JourneyListSelectionFragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.model.marketplace.RewardPoint;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AlarmUtil;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.popupWindows.ResetENurseProgressAlertPopup;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Implements ScrollToTopListener so a host can call scrollToTop to move this page back to its top.
 */
public class ENurseFragment extends BasicFragment
        implements ScrollToTopListener
{
	/**
	 * The same object as rootView, cast in initView, so the layout's root must be a ScrollView.
	 */
	private ScrollView scrollView;

	private LinearLayout checkUpLayout;
	private TextView checkUpTitleView;
	private TextView checkUpDescView;
	private TextView checkUpButton;

	/**
	 * Shown in place of checkUpLayout once the current step is completed; refreshData picks which
	 * of its child views are visible.
	 */
	private View checkUpDoneLayout;

	private TextView checkupDoneLabel;
	private View nextCheckupLayout;

	private TextView checkupAllDoneLabel;

	private TextView checkUpDoneTitleView;
	private TextView checkUpNextView;
	private TextView checkUpNextDateView;

	private View rxTipLayout;
	private TextView rxTipLabelView;
	private View viewMyJourneyView;
	/**
	 * Wraps rxTipLayout so the tip of the day is bound through the same view holder that the tip
	 * delegate uses.
	 */
	private NewExpertTipVHD.ExpertTipViewHolder rxTipViewHolder;

	private GridLayout itemsLayout;
	private LinearLayout treatmentLayout;
	private LinearLayout getHelpLayout;
	private LinearLayout museCodeLayout;
	private LinearLayout communityLayout;
	private LinearLayout reminderLayout;
	private LinearLayout journeyLayout;

	private TextView reminderAlarmView;
	private TextView reminderDescView;
	private TextView setReminderButton;

	private View resetView;

	/**
	 * Set once an enroll request has been sent, so a 404 on the progress request enrolls only once.
	 */
	private boolean enrolled;

	/**
	 * The latest successful progress or enroll response. It stays null until the first one
	 * arrives, and until then the checkup button's popup action starts nothing.
	 */
	protected JourneyProgressData journeyProgressData;
	private JourneyStepProgressData currentProgress;
	protected MessageData tipOfTheDay;
	/**
	 * The tip id last requested. refreshData compares it with the step's tip so the same tip is
	 * not fetched again on every resume; 0 means none has been requested.
	 */
	protected long tipOfTheDayId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Logged once per view creation, not on each resume, so returning to the page does not
		// count as a new view.
		Map props = new HashMap<>();
		props.put("From", getFromText());
		GlobalAnalytics.getInstance().log("VIEW_ENURSE_PAGE", props);

		// Inflated without a parent view; the base class keeps rootView, and initView and
		// findViewById work from it.
		rootView = inflater.inflate(R.layout.fragment_e_nurse_layout, null);
		return rootView;
	}

	@Override
	protected void initView() {
		scrollView = (ScrollView) rootView;

		checkUpLayout = (LinearLayout) findViewById(R.id.check_up_layout);
		checkUpTitleView = (TextView) findViewById(R.id.check_up_title);
		checkUpDescView = (TextView) findViewById(R.id.check_up_desc);
		checkUpButton = (TextView) findViewById(R.id.check_up_button);

		checkUpDoneLayout = findViewById(R.id.check_up_done_layout);
		checkupDoneLabel = (TextView) findViewById(R.id.check_up_done_label);
		nextCheckupLayout = findViewById(R.id.next_check_up);
		checkUpDoneTitleView = (TextView) findViewById(R.id.check_up_done_title);
		checkUpNextView = (TextView) findViewById(R.id.check_up_next);
		checkUpNextDateView = (TextView) findViewById(R.id.check_up_next_date);

		checkupAllDoneLabel = (TextView) findViewById(R.id.check_up_all_done_label);
		viewMyJourneyView = findViewById(R.id.view_journey);
		rxTipLayout = findViewById(R.id.rx_tip);
		rxTipLabelView = (TextView) findViewById(R.id.rx_tip_label);
		rxTipViewHolder = new NewExpertTipVHD.ExpertTipViewHolder(rxTipLayout);

		itemsLayout = (GridLayout) findViewById(R.id.items_layout);
		treatmentLayout = (LinearLayout) findViewById(R.id.treatment);
		getHelpLayout = (LinearLayout) findViewById(R.id.get_help);
		museCodeLayout = (LinearLayout) findViewById(R.id.muse_code);
		communityLayout = (LinearLayout) findViewById(R.id.community);
		reminderLayout = (LinearLayout) findViewById(R.id.reminder);
		journeyLayout = (LinearLayout) findViewById(R.id.journey);

		reminderAlarmView = (TextView) findViewById(R.id.reminder_alarm);
		reminderDescView = (TextView) findViewById(R.id.reminder_desc);
		setReminderButton = (TextView) findViewById(R.id.set_reminder);
		resetView = findViewById(R.id.reset);
	}

	@Override
	protected void initData() {
		// The title is set only when the host activity is a CommonFragmentActivity; other hosts
		// keep their own title.
		if(getActivity() instanceof CommonFragmentActivity){
			((CommonFragmentActivity) getActivity()).getTitleBar().title
					.setText("eNurse");
		}

		// This progress indicator is dismissed by journeyProgressCallback.onFinish, or right away
		// in getJourneyProgressData for anonymous users.
		TrusperUtils.showEmptyProgress(getContext());

		Bundle bundle = getArguments();
		if (bundle != null) {
			// An "auto" argument of "checkup" (any case) simulates a tap on the checkup button
			// after 100 ms. The tap still passes the login check and the popup, and it starts the
			// journey only if the progress response has arrived by then.
			final String auto = bundle.getString("auto");
			if (!TextUtils.isEmpty(auto)) {
				checkUpButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						if ("checkup".equalsIgnoreCase(auto)) {
							checkUpButton.performClick();
						}
					}
				}, 100);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Progress is fetched again on every resume, so coming back from a step screen shows the
		// updated state.
		getJourneyProgressData();

		Reminder nextReminder = AlarmUtil.getNextValidReminder();
		// A reminder counts only if one exists and is enabled. Otherwise placeholder text is
		// shown, and the set-reminder button appears only in that case.
		if (nextReminder != null && nextReminder.isEnabled()) {
			reminderAlarmView.setText(nextReminder.getTimeStr());
			reminderDescView.setText(String.format("Your %s Cream Reminder is at %s",
					nextReminder.getType(), nextReminder.getTimeStr()));

			setReminderButton.setVisibility(View.GONE);
		} else {
			reminderAlarmView.setText("--:--");
			reminderDescView.setText("You currently have no reminders set!");

			setReminderButton.setVisibility(View.VISIBLE);
		}

		// The reward request runs on every resume; whether a popup appears depends only on the
		// points the server returns.
		checkRewardCoins();
	}

	@Override
	protected void setEvent() {
		// With the debug tools enabled, a long press opens the new eNurse page
		if (DebugTools.shouldShowDebugTool()) {
			// Debug-only shortcut: when the debug tools are enabled, a long press on the treatment
			// tile opens NewENurseFragment instead of doing nothing.
			treatmentLayout.setOnLongClickListener(v -> {
				IntentManager.CommonFragment.launchFragmentIntent(getContext(), NewENurseFragment.class, null, 0);
				return true;
			});
		}

		checkUpButton.setOnClickListener(v -> {
			GlobalAnalytics.getInstance().log("CLICK_ENURSE_START_BUTTON");
			// loginIntercept returns true when it has blocked the action for login, so each
			// handler returns early in that case.
			if (loginIntercept(v)){
				return;
			}

			if (getContext() == null){
				return;
			}

			MuselyHelper.showFirstENursePopup(getContext(), v, new Runnable() {
				@Override
				public void run() {
					// Both values come from the progress response. If the popup's action runs
					// before that response arrives, nothing is started.
					if (journeyProgressData != null && currentProgress != null) {
						startActivity(new Intent(
								ENurseFragment.this.getActivity(), ENurseStartJourneyActivity.class)
								.putExtra(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA, journeyProgressData));
					}
				}
			});
		});
		TrusperUtils.delegateClick(checkUpLayout, checkUpButton);

		treatmentLayout.setOnClickListener(v -> {
			if (loginIntercept(v)){
				return;
			}

			MuselyHelper.doWithBoughtFaceRx((BasicActivity) getActivity(), 0, new LoginRunnable() {
				@Override
				public void run() {
					// The helper passes its result in obj. The treatment list opens only when that
					// result is a List; any other value leaves the page unchanged.
					if (this.obj instanceof List) {
						IntentManager.FaceRx.viewTreatmentListPage(ENurseFragment.this.getActivity(),
								(List) this.obj, null, "eNurse");
					}
				}
			}, null);
		});

		getHelpLayout.setOnClickListener(v -> {
			Bundle args = new Bundle();
			args.putString("from", "eNurse");
			IntentManager.CommonFragment.launchFragmentIntent(getContext(),
					ENurseHelpFragment.class, args, 0);
		});

		museCodeLayout.setOnClickListener(v -> {
			if (loginIntercept(v)){
				return;
			}

			Bundle args = new Bundle();
			args.putString("from", "eNurse");
			IntentManager.Page.go2MuselyReferralsPage(getContext(), args);
		});

		communityLayout.setOnClickListener(v -> {
			// The group id comes from app config and is logged as a string with the click event;
			// this tile requires no login check.
			long groupId = AppConfigHelper.getFaceRxGroupId();
			Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
			intent.putExtra(Constants.INTENT_GROUP_ID, groupId);
			getActivity().startActivity(intent);

			Map props = new HashMap<>();
			props.put("groupId", String.valueOf(groupId));
			GlobalAnalytics.getInstance().log("CLICK_COMMUNITY_BUTTON", props);
		});
		reminderLayout.setOnClickListener(v -> {
			IntentManager.CommonFragment.launchFragmentIntent(getActivity(), RemindersFragment.class, null, 0);
		});
		journeyLayout.setOnClickListener(v -> {
			if (loginIntercept(v)){
				return;
			}
			IntentManager.CommonFragment.launchFragmentIntent(getContext(), JourneyListSelectionFragment.class, null, 0);
		});
		resetView.setOnClickListener(v -> {
			ResetENurseProgressAlertPopup popup = new ResetENurseProgressAlertPopup(getContext());
			// Confirming the reset shows the progress indicator and sends an enroll request with
			// the reset flag. Its response goes through journeyProgressCallback, so refreshData
			// redraws the page from the reset journey.
			popup.button.setOnClickListener(view -> {
				TrusperUtils.showEmptyProgress(getContext());
				enrollJourney(true);
				popup.dismiss();
			});

			popup.show(v);
		});

		TrusperUtils.delegateClick(viewMyJourneyView, journeyLayout);
	}

	/**
	 * Login interception with the eNurse-specific hints.
	 */
	protected boolean loginIntercept(View v) {
		Bundle args = new Bundle();
		args.putBoolean("promptAll", true);
		return MuselyHelper.loginInterceptWithENurseHints(getContext(), v, "");
	}

	@Override
	public void scrollToTop() {
		// Guarded because the host may call this before initView has run or after the fragment is
		// detached.
		if (isAdded() && scrollView != null) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * Shared by getProgress and enrollJourney, so both paths store the id, update fields and
	 * refresh the views in the same way.
	 */
	protected BasicHttpResultResponseCallback journeyProgressCallback =
			new BasicHttpResultResponseCallback(getFragment()) {

				@Override
				public void onSucceed(HttpResponseResult result, Object data) {
					super.onSucceed(result, data);

					if (data instanceof JourneyProgressData) {
						journeyProgressData = (JourneyProgressData) data;
						int journeyId = journeyProgressData.getJourneyId();
						// Only positive ids are stored. Once one is saved, the next
						// getJourneyProgressData asks for progress instead of enrolling again.
						if (journeyId > 0) {
							TaPersistentPreferences.getInstance(ENurseFragment.this.getContext())
									.setJourneyId(String.valueOf(journeyId));
						}

						// Without a current step progress, fall back to the first entry
						// of previousProgressDataList
						if (journeyProgressData.getCurrentStepProgressData() == null) {
							List<JourneyStepProgressData> previousProgressDataList
									= journeyProgressData.getPreviousProgressDataList();
							// Example: with no current step and a previous list of steps A, B, the
							// page shows A as the current step. With an empty or null list,
							// refreshData gets a null step and shows the finished state.
							if (previousProgressDataList != null && previousProgressDataList.size() > 0) {
								journeyProgressData.setCurrentStepProgressData(previousProgressDataList.get(0));
							}
						}

						refreshData();
					}
				}

				@Override
				public void onFailed(HttpResponseResult result, Object data) {
					super.onFailed(result, data);
					// The enrolled flag limits this to one enroll per fragment instance. For
					// example, if getProgress returns 404, enrollJourney sets enrolled to true. If
					// the enroll request also fails with 404, this branch is skipped, which
					// prevents a request loop.
					if (result != null && result.resultCode == 404 &&
							!enrolled) {
						// The user has not enrolled in the eNurse journey yet, so enroll once
						enrollJourney(false);
					}
				}

				@Override
				public void onFinish(HttpResponseResult result, Object data) {
					// Runs after success and failure alike, so the indicator shown in initData or
					// by the reset popup is always dismissed.
					TrusperUtils.dismissProgress();
				}
			};

	protected void getJourneyProgressData(){
		// Anonymous users get no progress, enroll or calendar request, so the indicator must be
		// dismissed here instead of in the callback.
		if (MuselyHelper.isAnonymousUser()){
			TrusperUtils.dismissProgress();
			return;
		}

		// This is the id saved by journeyProgressCallback after an earlier response. When it is
		// empty, the user is enrolled instead of asked for progress.
		String id = TaPersistentPreferences.getInstance(getContext()).getJourneyId();
		if (!TextUtils.isEmpty(id)) {
			Map<String, String> params = new HashMap<>();
			params.put("nps", "1");
			params.put("ltz", TrusperUtils.getLocalTimeZone());
			String ls = "";
			if (!TextUtils.isEmpty(ls)){
				params.put("lts", ls);
			}
			ApiFactory.getTeapotApi(JourneyApiService.class)
					.getProgress(id, params)
					.enqueue(journeyProgressCallback);
		} else {
			// No stored journey id yet, so enroll once
			enrollJourney(false);
		}

		// The calendar is requested on both branches, but never for anonymous users because of the
		// early return.
		getJourneyCalendar();
	}

	protected void enrollJourney(boolean reset) {
		// Set before the request is sent, so a 404 on any later progress request in this instance
		// does not enroll again.
		enrolled = true;

		Map<String, String> params = new HashMap<>();
		params.put("ltz", TrusperUtils.getLocalTimeZone());
		String ls = "";
		if (!TextUtils.isEmpty(ls)){
			params.put("lts", ls);
		}
		if (reset) {
			// The "rs" parameter is sent only for the reset popup; the automatic enrollments leave
			// it out.
			params.put("rs", "1");
		}

		// The body is a raw string with no media type, and the response is handled by the shared
		// progress callback.
		ApiFactory.getTeapotApi(JourneyApiService.class)
				.enrollJourney(params, RequestBody.create(null, "facerx"))
				.enqueue(journeyProgressCallback);
	}

	protected void getJourneyCalendar() {
		Map<String, String> params = new HashMap<>();
		params.put("ltz", TrusperUtils.getLocalTimeZone());
		ApiFactory.getTeapotApi(JourneyApiService.class)
				.getCalendar("facerx", params)
				.enqueue(new BasicHttpResultResponseCallback(getActivity()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object data) {
						if (data instanceof JourneyCalendarData) {
							JourneyCalendarData calendarData = (JourneyCalendarData) data;

							// The calendar is only cached in user preferences here; nothing in
							// this fragment reads it back.
							TaUserPreference.getInstance(ENurseFragment.this.getContext()).setJourneyCalendarData(calendarData);
						}
					}
				});
	}

	protected void refreshData() {
		// The reset option is offered only after the journey's first day is completed.
		if (journeyProgressData != null && journeyProgressData.isFirstDayCompleted()) {
			resetView.setVisibility(View.VISIBLE);
		} else {
			resetView.setVisibility(View.GONE);
		}

		if (journeyProgressData != null) {
			// Stored in a field because the checkup button's popup action checks it before
			// starting the journey.
			currentProgress = journeyProgressData.getCurrentStepProgressData();

			if (currentProgress != null) {
				JourneyStepData step = currentProgress.getStepData();
				if (!currentProgress.isCompleted()) {
					checkUpLayout.setVisibility(View.VISIBLE);
					checkUpDoneLayout.setVisibility(View.GONE);

					checkUpTitleView.setText(step.getShortText());
					checkUpDescView.setText(step.getLongText());
				} else {
					checkUpLayout.setVisibility(View.GONE);
					checkUpDoneLayout.setVisibility(View.VISIBLE);
					// All four children of the done layout are hidden first. The branch below then
					// shows either the next-checkup pair or the all-done pair, never both.
					checkupDoneLabel.setVisibility(View.GONE);
					nextCheckupLayout.setVisibility(View.GONE);
					checkupAllDoneLabel.setVisibility(View.GONE);
					viewMyJourneyView.setVisibility(View.GONE);

					checkUpDoneTitleView.setText(String.format("%s Done", step.getDayStr()));
					long nextStartTime = journeyProgressData.getJourneyNextStartTime();
					// A positive next start time is treated as epoch milliseconds and shown as
					// MM/dd/yy in the device's default locale and time zone. Zero or less means no
					// further step, so the all-done label and the journey link are shown instead.
					if (nextStartTime > 0) {
						checkUpNextDateView.setText(String.format("(%s)",
								new SimpleDateFormat("MM/dd/yy")
										.format(new Date(nextStartTime))));
						checkUpNextView.setText(TrusperUtils.getInNDays(nextStartTime));

						checkupDoneLabel.setVisibility(View.VISIBLE);
						nextCheckupLayout.setVisibility(View.VISIBLE);
					} else {
						checkupAllDoneLabel.setVisibility(View.VISIBLE);
						viewMyJourneyView.setVisibility(View.VISIBLE);
					}
				}

				// Reload the tip when the step's tip of the day differs from the loaded one
				long tipId = step.getTipOfTheDay();
				// For example, if the loaded tip is 12 and the step's tip is 12, nothing is
				// fetched. If the step's tip is 15, the id becomes 15 and a tip request starts. A
				// step tip of 0 never triggers a request.
				if (tipId > 0 && tipOfTheDayId != tipId) {
					tipOfTheDayId = tipId;
					getTipOfTheDay();
				}

			} else {
				// Reached when there is no current step even after the fallback, and treated as a
				// finished journey with a fixed title.
				checkUpDoneTitleView.setText(String.format("%s Done", "Week 8"));

				checkupAllDoneLabel.setVisibility(View.VISIBLE);
				viewMyJourneyView.setVisibility(View.VISIBLE);

				checkUpLayout.setVisibility(View.GONE);
				checkUpDoneLayout.setVisibility(View.VISIBLE);

				checkupDoneLabel.setVisibility(View.GONE);
				nextCheckupLayout.setVisibility(View.GONE);
			}
		}
	}

	protected void getTipOfTheDay() {
		if (tipOfTheDayId <= 0) {
			return;
		}

		ApiFactory.getTeapotApi(TipsApiService.class)
				.getTipDetail(tipOfTheDayId, Collections.emptyMap())
				.enqueue(new BasicHttpResultResponseCallback(getFragment()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object data) {
						if (data instanceof MessageData) {
							tipOfTheDay = (MessageData) data;

							rxTipViewHolder.setData(tipOfTheDay, 0);
						}
					}

					@Override
					public void onFinish(HttpResponseResult result, Object data) {
						// The tip view stays visible if any tip has ever loaded, including an
						// earlier tip when this request fails. It stays hidden until the first
						// success.
						rxTipLayout.setVisibility(tipOfTheDay != null ? View.VISIBLE : View.GONE);
					}
				});
	}

	protected void checkRewardCoins() {
		// Runs only for logged-in users, since the check returns false when no login is needed. A
		// positive point count opens the thank-you popup with the count passed as "coins".
		if (!MuselyHelper.loginIntercept(getContext(), false, null)) {
			Map<String, String> params = new HashMap<>();
			params.put("type", "FRX_FIRST_PURCHASE");
			ApiFactory.getTeashopApi(FaceRXApiService.class)
					.issueReward(params)
					.enqueue(new BasicHttpResultResponseCallback(getActivity()) {
						@Override
						public void onSucceed(HttpResponseResult result, Object data) {
							if (data instanceof RewardPoint) {
								long rewardPoint = ((RewardPoint) data).rewardPoint;
								if (rewardPoint > 0) {
									ENurseFragment.this.startActivity(new Intent(ENurseFragment.this.getContext(), ThanksPurchasingFaceRxPopupActivity.class)
											.putExtra("coins", rewardPoint));
								}
							}
						}
					});
		}
	}
}
