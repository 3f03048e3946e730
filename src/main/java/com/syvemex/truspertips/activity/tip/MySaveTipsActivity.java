/*
 * Shows the user's saved tips in a pull-to-refresh list with a search box in its header, a
 * popular/recent radio toggle and a topic filter popup. Each trigger (Enter key, pull-down,
 * pull-up, radio change, topic pick) sets the shared paging fields isSearch, needLoading, isHeader
 * and searchPage, then calls getValue. getValue turns that state into request parameters for
 * TipsService. Results come back through tipServiceListener, which reads
 * tipService.messageDataList and merges it into popularList through showMessageListValue, either
 * replacing or appending.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.search.SearchTipAdapter;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.popupWindows.TopicPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.WebPopupWindow;
import com.syvemex.truspertips.widget.pulltorefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * ClassName MySaveTipsActivity
 *
 * @Description 用户保存的tips
 */
@Deprecated
public class MySaveTipsActivity extends BasicActivity implements View.OnClickListener{
	private TextView title;
	private ImageButton back;
	private ImageButton right;
	private TextView titleRight;
	private RadioGroup radioGroup;
	private RadioButton popularRadio;
	private RadioButton recentRadio;
	private PullRefreshListView popularListView;
	private SearchTipAdapter popularAdapter;
	private List<MessageData> popularList;

	private WebPopupWindow webwindow;
	private TopicPopupWindow popupWindow;
	private TipsService tipService;
	private EditText inputEdit;
	private TextView searchTv;
	private InputMethodManager imm;

	/**
	 * Chooses the search request in getValue; only Enter with non-empty text sets it, and
	 * pull-down, topic pick and radio change clear it.
	 */
	private boolean isSearch = false;
	/**
	 * False once a page returns fewer than pageSize items or none; getValue then only ends the
	 * refresh animation. Every reset path sets it back to true.
	 */
	private boolean needLoading = true;
	/**
	 * True makes the next result replace the list and scroll to the top; pull-up sets it false so
	 * results are appended.
	 */
	private boolean isHeader = true;
	private String refreshKey = "save";

	/**
	 * Sent as "s" only when the list already holds items, then post-incremented: after a reset the
	 * first search sends no "s", the first load-more sends 1, the next sends 2.
	 */
	private int searchPage = 1;
	/**
	 * Zero means no topic filter; it is set from the topic popup and nothing in this class resets
	 * it.
	 */
	private int topicId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_saved_tips);
		// Keeps the keyboard hidden when the screen opens; it appears only when the search field
		// is touched.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		webwindow = new WebPopupWindow(this);
		title = (TextView) findViewById(R.id.comment_title_text);
		back = (ImageButton) findViewById(R.id.comment_title_left);
		right = (ImageButton) findViewById(R.id.comment_title_right);
		titleRight = (TextView) findViewById(R.id.comment_title_right_text);
		radioGroup =  (RadioGroup) findViewById(R.id.my_saved_group);
		popularRadio = (RadioButton) findViewById(R.id.my_saved_poplar);
		recentRadio = (RadioButton) findViewById(R.id.my_saved_recent);
		popularListView = (PullRefreshListView) findViewById(R.id.my_saved_popular_listview);
		back.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.top_bar_back_arrow_white));

		// Inflated with a null parent, so the layout params are set by hand as
		// AbsListView.LayoutParams, the type a list header row needs.
		View header = LayoutInflater.from(getContext()).inflate(R.layout.save_header, null);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.comment_top_widget)));
		inputEdit = (EditText) header.findViewById(R.id.saved_tip_input);
		searchTv = (TextView) header.findViewById(R.id.search_header_search);

		popularListView.addHeaderView(header);
		right.setVisibility(View.INVISIBLE);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(R.string.topic);

		popularRadio.setChecked(true);
		popularListView.setDividerHeight(0);
	}

	@Override
	protected void initData() {
		popularListView.setKey(refreshKey);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		String titleString = getIntent().getStringExtra("title");
		title.setText(titleString);
		popupWindow = new TopicPopupWindow(getContext());
		popularAdapter = new SearchTipAdapter(getContext());
		popularListView.setAdapter(popularAdapter);

		tipService = new TipsService();
		// The first log and load use the starting state: popular order, no topic, not searching.
		logEvent();
		getValue();
	}

	@Override
	protected void setEvent() {
		radioGroup.setOnCheckedChangeListener(changeListener);
		back.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		tipService.setTipServiceListener(tipServiceListener);
		popupWindow.setOnTopicSelectecListener(selectecListener);
		popularListView.setOnRefreshListener(refreshListener);
		popularListView.setOnItemClickListener(itemClickListener);
		inputEdit.setOnTouchListener(touchListener);
		inputEdit.addTextChangedListener(watcher);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_UP){
			String searchString = inputEdit.getText().toString();
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !TextUtils.isEmpty(searchString)){
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				}
				isSearch = true;
				searchPage = 1;
				isHeader = true;
				needLoading = true;
				// Emptying the list makes getValue omit "s" and show the progress dialog, so the
				// search starts at its first page.
				if(popularList != null) popularList.clear();
				getValue();

				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the EditText still handles the touch itself; the hint label is
			// hidden only if the keyboard request succeeds.
			if(v == inputEdit){
				if(imm.showSoftInput(v,InputMethodManager.SHOW_FORCED)){
					searchTv.setVisibility(View.GONE);
				}
			}
			return false;
		}
	};

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// Shows the search label only while the field is empty.
			if(text.length()>0){
				searchTv.setVisibility(View.GONE);
			}else{
				searchTv.setVisibility(View.VISIBLE);
			}
		}
	};


	/**
	 * 下拉刷新
	 */
	PullRefreshListView.OnRefreshListener refreshListener = new PullRefreshListView.OnRefreshListener() {
		@Override
		public void onPullDownToRefresh(ListView view) {
			// Leaves search mode and reloads the browse list from its start; with the list
			// cleared, getValue sends no "a" sort key.
			isHeader = true;
			needLoading = true;
			isSearch = false;
			if(popularList != null) {
				popularListView.setSelection(0);
				popularList.clear();
			}
			getValue();
		}

		@Override
		public void onPullUpToRefresh(ListView view) {
			// Keeps isSearch and the filters, so a search or a topic list pages on; if needLoading
			// is false nothing is requested.
			isHeader = false;
			getValue();
		}
	};

	TopicPopupWindow.OnTopicSelectecListener selectecListener = new TopicPopupWindow.OnTopicSelectecListener() {
		@Override
		public void onTopicSelectecListener(TopicModel topicModel) {
			isHeader = true;
			needLoading = true;
			isSearch = false;
			searchPage = 1;
			// Clearing the text also fires the watcher, which shows the label again; the adapter
			// is emptied at once so the previous topic's tips are not shown while loading.
			inputEdit.setText("");
			if(popularList != null){
				popularList.clear();
			}
			popularAdapter.setValue(popularList);
			popularAdapter.notifyDataSetChanged();
			topicId = topicModel.getTopicID();
			logEvent();
			getValue();
		}
	};

	/**
	 * 所有tip数据
	 */
	TipsService.TipServiceListener tipServiceListener = new TipsService.TipServiceListener(){
		@Override
		public void onDataback(int requestCode,  Object dataObject){
			// Progress and the refresh animation end, and the refresh time is saved, whatever the
			// result; a failed request leaves the list and needLoading unchanged.
			TrusperUtils.dismissProgress();
			popularListView.onRefreshComplete();
			TrusperUtils.saveRefreshTime(refreshKey);
			if(requestCode == Constants.RESPONSE_SUCCESS){
				List<MessageData> messageList = tipService.messageDataList;
				if(messageList != null && messageList.size() > 0){
					// With a pageSize of 20, a page of 20 keeps loading on; a page of 7, or an
					// empty one, stops further pull-up requests.
					if(messageList.size() < pageSize){
						needLoading = false;
					}else{
						needLoading = true;
					}
					showMessageListValue(messageList);
				}else{
					needLoading = false;
				}
			}
		}
	};


	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int vieId) {
			isHeader = true;
			needLoading = true;
			isSearch = false;
			searchPage = 1;
			if(popularList != null){
				popularList.clear();
			}
			// The radio change restarts paging but keeps any topic filter chosen earlier.
			inputEdit.setText("");
			logEvent();
			getValue();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
			// The item is taken from the view's own adapter, whose positions count the header row,
			// so the position and the item stay aligned.
			MessageData messageData = (MessageData) adapterView.getAdapter().getItem(position);
			TrusperUtils.reportCampaignClicks(messageData);
			IntentManager.Tip.view(getContext(),messageData,null,getActivity(),null);

		}
	};


	private void showMessageListValue(List<MessageData> messageDataList){
		// Created on the first result; when isHeader is true the list is cleared again here, so a
		// replacing page never mixes with old rows.
		if(popularList == null) popularList = new ArrayList<MessageData>();
		if(isHeader) popularList.clear();
		popularList.addAll(messageDataList);
		popularAdapter.setValue(popularList);
		popularAdapter.notifyDataSetChanged();

		if(isHeader) popularListView.setSelection(0);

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
		if(v == back){
			finish();
		}
		// The topic label toggles the popup: a second tap dismisses it.
		if(v == titleRight){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}else{
				popupWindow.showDialog(titleRight, 0);
			}
		}
	}



	/**
	 * 获取所有的的数据
	 */
	private void getValue(){
		// Stops the pull animation even when nothing is fetched, so the list does not stay in its
		// refreshing state.
		if(!needLoading){
			popularListView.onRefreshComplete();
			return;
		}
		// The blocking progress shows only for a first page or for any search request, not for
		// browse load-more.
		if(popularList == null || popularList.size() == 0 || isSearch){
			TrusperUtils.showEmptyProgress(getContext());
		}
		Map<String, String> parasMap = new HashMap<String, String>();
		parasMap.put("n", pageSize + "");
		parasMap.put("alt", "json");
		if(isSearch){
			parasMap.put("fmt", "t");
			if(popularList != null && popularList.size() > 0 ) parasMap.put("s", searchPage++ + "");
			parasMap.put("sa", "1");
			parasMap.put("q", inputEdit.getText().toString());
			tipService.SearchMySaveTipList(parasMap);
		}else{

			// Recent order sends "k" as "pt" with a new random "rs" on each request; popular sends
			// "k" as "p". If neither is checked, no "k" is sent.
			if(recentRadio.isChecked()){
				Random random = new Random();
				parasMap.put("rs",Math.abs(random.nextInt()) + "");
				parasMap.put("k", "pt");
			}
			if(popularRadio.isChecked()){
				parasMap.put("k", "p");
			}
			// The topic is sent only once one is chosen; after it, the last loaded item's sort key
			// goes in "a" when the list holds items, so a cleared list always asks for the first
			// page.
			if(topicId != 0){
				parasMap.put("fti", topicId + "");// topic id
			}
			// a = sort key, being used for load more
			if (popularList != null && popularList.size() > 0)
				parasMap.put("a", popularList.get(popularList.size()-1).getSortKey());
			parasMap.put("o", "d");

			tipService.mySaveTipList(parasMap);
		}
	}

	/**
	 * Logs the current topic ID ("0" when none) and order; it runs at start, on topic pick and on
	 * radio change, but not on search or refresh.
	 */
	private void logEvent(){
		Map<String, String> parasMap = new HashMap<String, String>();
		if(topicId > 0){
			parasMap.put("Topic ID", topicId + "");
		}else{
			parasMap.put("Topic ID", "0");
		}
		// When neither button is checked, the log carries no "Order By" key.
		if(recentRadio.isChecked()){
			parasMap.put("Order By", "Recent");
		}
		if(popularRadio.isChecked()){
			parasMap.put("Order By", "Popular");
		}
		parasMap.put("From", "Menu");
		GlobalAnalytics.getInstance().log("VIEW_MY_SAVED_TIPS", parasMap);

	}

}
