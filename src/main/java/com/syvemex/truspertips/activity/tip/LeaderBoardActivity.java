/*
 * Shows a paged leaderboard of users, filtered by topic and switched between the current and past
 * radio options. Three request builders choose the query from topicId (0 means no topic filter)
 * and the checked radio, and send it through UserSafetyService, whose listener passes userDataList
 * to showUserDatas. isChange marks a fresh query (topic change, radio change, pull-down), which
 * shows progress, omits the continuation key, clears the list and scrolls to the top. Pull-up
 * leaves it false, so results are appended after the last row's sort key. Tapping a row opens that
 * user's profile.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.tip.LeaderAdapter;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.popupWindows.TopicHelpOutWindow;
import com.syvemex.truspertips.widget.popupWindows.TopicPopupWindow;
import com.syvemex.truspertips.widget.pulltorefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderBoardActivity extends BasicActivity {

	private TextView topicView;
	private View topicLayoutView;
	private RadioGroup radioGroup;
	private RadioButton currentRadio;

	private PullRefreshListView refreshListView;
	private TopicHelpOutWindow topicWindow;

	private UserSafetyService safetyService;

	private LeaderAdapter leaderAdapter;

	private List<UserData> userDatas;

	/** 话题ID */
	private int topicId;

	/** 判断Topic点击和Radio点击的切换 */
	private boolean isChange;

	/**
	 * One key serves both the list's setKey and saveRefreshTime after each response.
	 */
	private String refreshKey = "leader";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_leader);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.comment_title_text);
		back = (ImageButton) findViewById(R.id.comment_title_left);
		right = (ImageButton) findViewById(R.id.comment_title_right);
		right.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.leaderboard__title));

		topicView = (TextView) findViewById(R.id.leader_topic);
		topicLayoutView = findViewById(R.id.leader_topic_layout);
		radioGroup = (RadioGroup) findViewById(R.id.leader_group);
		currentRadio = (RadioButton) findViewById(R.id.leader_current);
		refreshListView = (PullRefreshListView) findViewById(R.id.leader_list);

	}

	@Override
	protected void initData() {
		userDatas = new ArrayList<UserData>();
		safetyService = new UserSafetyService();

		topicWindow = new TopicHelpOutWindow(getContext());
		topicWindow.setShowThree(false);
		leaderAdapter = new LeaderAdapter(getContext());
		refreshListView.setAdapter(leaderAdapter);
		refreshListView.setKey(refreshKey);
		// Logs the screen view each time the activity initializes its data.
		GlobalAnalytics.getInstance().log("VIEW_LEADERBOARD");
	}

	/**
	 * 获取所有当前最新
	 */
	private void getAllCurrenValue() {
		// Only fresh queries show the blocking progress; pull-up loads run without it.
		if (isChange) {
			TrusperUtils.showEmptyProgress(getContext());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("k", "lb");
		params.put("n", pageSize + "");
		params.put("o", "d");
		params.put("of", "0");
		// When appending, the last loaded row's sort key is sent under "a"; a fresh query or an
		// empty list omits it.
		if (!isChange) {
			if (userDatas.size() > 0) {
				params.put("a", userDatas.get(userDatas.size() - 1).getSortKey());
			}
		}

		safetyService.getAllCurrentTip(params);
	}

	/**
	 * 获取所有的过去
	 */
	private void getAllPastValue() {
		if (isChange) {
			TrusperUtils.showEmptyProgress(getContext());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("k", "lb1");
		params.put("n", pageSize + "");
		params.put("o", "d");
		params.put("of", "0");

		if (!isChange) {
			if (userDatas.size() > 0) {
				params.put("a", userDatas.get(userDatas.size() - 1).getSortKey());
			}
		}
		safetyService.getAllPastTip(params);
	}

	/**
	 * 获取话题值
	 */
	private void getTopicValue() {
		if (isChange) {
			TrusperUtils.showEmptyProgress(getContext());
		}
		Map<String, String> params = new HashMap<String, String>();

		// The same topic query serves both radio options, differing only in the "t" value and the
		// extra "nocache" entry for the past option.
		if (currentRadio.isChecked()) {
			params.put("t", "c");
		} else {
			params.put("t", "p");
			params.put("nocache", "1");
		}
		params.put("alt", "json");
		params.put("o", "d");
		params.put("k", "mc");
		params.put("fti", topicId + "");
		params.put("n", pageSize + "");
		if (!isChange) {
			if (userDatas.size() > 0) {
				params.put("a", userDatas.get(userDatas.size() - 1).getSortKey());
			}
		}

		// topicId is passed alongside the params, which also carry it under "fti".
		safetyService.getCurrentOrPastTopicTip(params, topicId);
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(clickListener);
		topicLayoutView.setOnClickListener(clickListener);

		// Registered before the current radio is checked below, so checking it fires
		// onCheckedChanged and performs the first load with isChange true.
		radioGroup.setOnCheckedChangeListener(changeListener);
		topicWindow.setOnTopicSelectecListener(selectecListener);
		safetyService.setUserServiceListener(serviceListener);

		// 设置选择Current最新
		currentRadio.setChecked(true);
		// 设置刷新事件
		refreshListView.setOnRefreshListener(refreshListener2);
		// 设置子项事件
		refreshListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * ListView子项点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted down by one to index userDatas, since the first list position
			// is not a data row.
			UserData userData = userDatas.get(position - 1);
			if (userData != null) {
				IntentManager.User.viewUserProfile(getContext(),
						userData.getUserId());
			}
		}
	};

	/**
	 * ListView刷新事件
	 */
	PullRefreshListView.OnRefreshListener refreshListener2 = new PullRefreshListView.OnRefreshListener() {

		@Override
		public void onPullDownToRefresh(final ListView listView) {
			// Pull-down restarts from the first page; pull-up below leaves isChange untouched so
			// it appends.
			isChange = true;
			if (topicId == 0) {
				if (currentRadio.isChecked()) {
					getAllCurrenValue();
				} else {
					getAllPastValue();
				}
			} else {
				getTopicValue();
			}
		}

		@Override
		public void onPullUpToRefresh(final ListView listView) {
			if (topicId == 0) {
				if (currentRadio.isChecked()) {
					getAllCurrenValue();
				} else {
					getAllPastValue();
				}
			} else {
				getTopicValue();
			}
		}
	};

	/** 请求数据 */
	UserSafetyService.UserServiceListener serviceListener = new UserSafetyService.UserServiceListener() {

		@Override
		public void onDataback(int statusCode) {
			// The refresh indicator is stopped and the refresh time saved whatever the status;
			// rows change only on success with a non-null list.
			TrusperUtils.dismissProgress();
			refreshListView.onRefreshComplete();
			TrusperUtils.saveRefreshTime(refreshKey);
			if (statusCode == Constants.RESPONSE_SUCCESS) {
				if (safetyService.userDataList != null) {
					showUserDatas(safetyService.userDataList);
				}
			}
		}
	};

	/** Topic点击事件 */
	TopicPopupWindow.OnTopicSelectecListener selectecListener = new TopicPopupWindow.OnTopicSelectecListener() {
		@Override
		public void onTopicSelectecListener(TopicModel topicModel) {
			// A null selection is ignored; a topic whose ID is 0 goes to the unfiltered queries.
			if (topicModel != null) {
				topicView.setText(topicModel.getShoreName());
				isChange = true;
				topicId = topicModel.getTopicID();
				
				if (topicId == 0) {
					if (currentRadio.isChecked()) {
						getAllCurrenValue();
					} else {
						getAllPastValue();
					}
				} else {
					getTopicValue();
				}
			}
		}
	};

	/** 点击事件 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back finishes the activity and also ends the Flurry session; the two checks are
			// independent ifs.
			if (v == back) {
				finish();
				FlurryAgent.onEndSession(getContext());
			}
			if (v == topicLayoutView) {
				topicWindow.showDialog(v);
			}
		}
	};

	/** 查询方式 */
	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Switching the radio reloads from the first page, keeping the current topic filter.
			isChange = true;
			if (checkedId == R.id.leader_current) {
				if (topicId == 0) {
					getAllCurrenValue();
				} else {
					getTopicValue();
				}
			} else {
				if (topicId == 0) {
					getAllPastValue();
				} else {
					getTopicValue();
				}
			}
		}
	};

	/**
	 * 设置显示数据
	 */
	private void showUserDatas(List<UserData> datas) {
		// 清空集合
		if (isChange) {
			userDatas.clear();
		}
		// 添加集合
		userDatas.addAll(datas);

		leaderAdapter.setValue(userDatas);
		leaderAdapter.notifyDataSetChanged();

		// isChange is reset only here, after a successful response. Example: a fresh query
		// returning 20 rows replaces the list, and a following pull-up returning 20 more brings it
		// to 40.
		if (isChange) {
			refreshListView.setSelection(0);
			isChange = false;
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
