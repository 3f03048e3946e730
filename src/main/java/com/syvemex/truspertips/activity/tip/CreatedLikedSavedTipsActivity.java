/*
 * Shows a two-column, paged, pull-to-refresh grid of tips for one of four lists chosen by the
 * launching intent's type extra: created, liked, drafts or best of the week. The list belongs to
 * the signed-in user, or to another user when a userId extra other than -1 is given. The type
 * picks a set of tab titles, showAndHideRadioButtonsWithTitles shows and checks the matching sort
 * tabs, and the first title is fetched at startup. Every fetch goes through getValue, which builds
 * the query, picks the TipsService call and reports to the shared tipsResponseHandler, whose pages
 * showValue appends. Tab changes, topic picks, refresh and load-more all share isFetching,
 * lastTipsListType, topicModel and the tips list. Tapping a tip opens it, and an unfinished draft
 * is first fetched in full and then opened in the editor.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.search.SearchTipActivity;
import com.syvemex.truspertips.adpater.tip.TipFeedAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.popupWindows.AddTipOptionBottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.TopicHelpOutWindow;
import com.syvemex.truspertips.widget.popupWindows.TopicPopupWindow;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatedLikedSavedTipsActivity extends BasicActivity implements View.OnClickListener,PullLoadMoreRecyclerView.PullLoadMoreListener {

    /**
     * Tab titles for the current list type; showAndHideRadioButtonsWithTitles matches them against
     * RECENT, POPULAR and BEST_OF_THE_WEEK, and titles[0] is the list type fetched first.
     */
    private String[] titles;
    private RadioGroup rgTips;
    private TextView titleTv;
    private ImageButton leftBt;
    private ImageButton rightBt;
    private RadioButton rbTipsPopular;
    private RadioButton rbTipsRecent;
    private RadioButton myRbTipsRecent;
    private RadioButton rbTipsBestOfTheWeek;
    private RadioButton rbTipsTopics;

    /**
     * Backing list handed to tipsAdapter in initView; getValue reads its last item as the paging
     * cursor, and onFinish checks its size to choose between the grid and the no-results view.
     */
    private ArrayList<SuperTipData> tips;
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private TipFeedAdapter tipsAdapter;
    private HttpResponseHandler tipsResponseHandler;



    private TopicHelpOutWindow popupWindow;

    /**
     * Sent as the topicId extra when search is opened from a created or drafted list.
     */
    public long tipId;
    /**
     * -1 means the signed-in user's own lists; any other value is another user's id and switches
     * getValue to the per-user service calls.
     */
    private long userId = -1l;
    /**
     * Set by getValue and cleared only in tipsResponseHandler.onFinish; while it is set, further
     * getValue calls return at once, so a tab change or load-more made during a running request is
     * dropped, not queued.
     */
    private boolean isFetching = false;
    private FrameLayout topicsList;
    private ImageButton addTip;
    /**
     * The first entry of each array is the list type fetched when the screen opens, e.g. another
     * user's created tips open on Popular and your own on Recent.
     */
    private final String[] OTHER_USER_CREATED_TITLES = new String[]{"Popular", "Recent", "Topics"};
    private final String[] CREATED_TITLES = new String[]{"Recent", "Popular", "Topics"};
    private final String[] LIKED_TITLES = new String[]{"Best of the Week", "Topics"};
    private final String[] SAVED_TITLES = new String[]{"Recent", "Topics"};
    private final String[] BEST_TITLES = new String[]{"Best of the Week"};

    /**
     * Compared case-insensitively with the type extra to choose titles, service calls and button
     * visibility.
     */
    public static final String CREATED = "Created";
    public static final String LIKED = "Liked";
    public static final String DRAFTED = "Drafted";
    private final String BEST = "Best";//一周最佳

    /**
     * These strings are both tab titles and the list-type argument of getValue, which maps them to
     * the k query parameter.
     */
    private String RECENT = "Recent";
    private String POPULAR = "Popular";
    private String BEST_OF_THE_WEEK = "Best of the Week";
    private String TOPICS = "Topics";
    /**
     * List type of the latest getValue call that was not dropped; onRefresh and onLoadMore reuse
     * it.
     */
    private String lastTipsListType;
    private String tipType;

    /**
     * Topic chosen in the topics popup; null means no topic filter, so getValue sends no fti
     * parameter.
     */
    private TopicModel topicModel;
    /**
     * Analytics event name for this list; the Best type assigns none, so it stays null there.
     */
    private String logEventName;
    /**
     * Reset on each Topics tap and set when a topic is chosen, so the popup's dismiss listener can
     * tell a pick from a plain dismissal.
     */
    private boolean pickedTopic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.created_liked_saved_tips);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleTv = (TextView) findViewById(R.id.comment_title_text);
        leftBt = (ImageButton) findViewById(R.id.comment_title_left);
        rightBt = (ImageButton) findViewById(R.id.comment_title_right);
        addTip = (ImageButton) findViewById(R.id.add_tip);
        rgTips = (RadioGroup) findViewById(R.id.rgTips);
        rbTipsPopular = (RadioButton) findViewById(R.id.rbTipsPopular);
        rbTipsRecent = (RadioButton) findViewById(R.id.rbTipsRecent);
        myRbTipsRecent = (RadioButton) findViewById(R.id.myRbTipsRecent);
        rbTipsBestOfTheWeek = (RadioButton) findViewById(R.id.rbTipsBestOfTheWeek);
        rbTipsTopics = (RadioButton) findViewById(R.id.rbTipsTopics);

        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        tips = new ArrayList<SuperTipData>();
        tipsAdapter = new TipFeedAdapter(tips);
        // Two columns, spaced by 10dp converted to pixels in the item decoration.
        pullLoadMoreRecyclerView.setGridLayout(2);
        pullLoadMoreRecyclerView.setAdapter(tipsAdapter);
        pullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10)));
        pullLoadMoreRecyclerView.getNoResultsView().setText(R.string.no_tips_yet);

        popupWindow = new TopicHelpOutWindow(getActivity());
        topicsList = (FrameLayout) findViewById(R.id.topics_list);

        addTipBottomPopupWindow = new AddTipOptionBottomPopupWindow(getActivity());
    }

    @Override
    protected void initData() {
        titleTv.setText(getIntent().getStringExtra("title"));

        // Shared by every list request from getValue; a body that is not a List is ignored, and
        // onFinish releases isFetching, hides the progress and ends the pull or load animation
        // after each request.
        tipsResponseHandler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object rsBody) {
                if (rsBody instanceof List) {
                    List<MessageData> result = (List<MessageData>) rsBody;
                    showValue(result);
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object rsBody) {
                isFetching = false;
                TrusperUtils.dismissProgress();
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                if (tips != null && tips.size() > 0) {
                    pullLoadMoreRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.GONE);
                } else {
                    pullLoadMoreRecyclerView.getRecyclerView().setVisibility(View.GONE);
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                }

            }
        };

        // -1 when the extra is absent, which selects the signed-in user's own lists.
        userId = getIntent().getLongExtra("userId", -1);

        // A missing type becomes the empty string so the equalsIgnoreCase checks below never run
        // on null.
        if (TextUtils.isEmpty((tipType = getIntent().getStringExtra("type")))) {
            tipType = "";
        }

        if (tipType.equalsIgnoreCase(CREATED)) {
            /**
             * created tips
             */
            addTip.setVisibility(View.VISIBLE);

            // For your own created tips myRbTipsRecent stands in for rbTipsRecent, and
            // showAndHideRadioButtonsWithTitles checks it instead.
            if (userId == -1) {
                titles = CREATED_TITLES;
                myRbTipsRecent.setVisibility(View.VISIBLE);
                rbTipsRecent.setVisibility(View.GONE);
                rbTipsPopular.setBackgroundResource(R.drawable.profile_tab_bg);
            } else {
                titles = OTHER_USER_CREATED_TITLES;
            }
            logEventName = "VIEW_MY_CREATED_TIPS";
        } else if (tipType.equalsIgnoreCase(LIKED)) {
            /**
             * Liked tips
             */
            titles = LIKED_TITLES;
            rightBt.setVisibility(View.GONE);
            if (tipType.equalsIgnoreCase(LIKED)) {
                rightBt.setVisibility(View.VISIBLE);
            }
            logEventName = "VIEW_MY_LIKED_TIPS";
        } else if (tipType.equalsIgnoreCase(DRAFTED)) {
            /**
             * draft tips
             */
            titles = SAVED_TITLES;
            addTip.setVisibility(View.VISIBLE);
            // Drafts show no sort tabs, so the list stays on SAVED_TITLES[0], Recent.
            rgTips.setVisibility(View.GONE);
            logEventName = "VIEW_MY_SAVED_TIPS";
        }else if (tipType.equalsIgnoreCase(BEST)){
            titles = BEST_TITLES;
            rightBt.setVisibility(View.GONE);
        }

        showAndHideRadioButtonsWithTitles(titles);

        // The progress shown here is dismissed by tipsResponseHandler.onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        // First fetch uses the first title, e.g. Best of the Week for liked tips, which getValue
        // sends as k=pt.
        getValue(titles[0]);
    }

    @Override
    protected void setEvent() {
        leftBt.setOnClickListener(this);
        rightBt.setOnClickListener(this);
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
        tipsAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the current tips list are ignored.
                if (position >= 0 && position < tips.size()) {
                    final MessageData tip = tips.get(position).messageData;
                    // Drafts are fetched with fv=o in getValue; a draft whose original visibility
                    // is still o gets the complete-draft popup, which is given a runnable that
                    // fetches the full tip and opens the editor, while any other tip opens in the
                    // viewer.
                    if (DRAFTED.equalsIgnoreCase(tipType)
                            && "o".equals(tip.getOriginalVisibility())) {
                        MuselyHelper.showCompleteTipDraftPopup((Activity) getContext(), new Runnable() {
                            @Override
                            public void run() {
                                getTipDetail(tip.getMessageID(),new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (getActivity() != null) {
                                            // Falls back to the list's copy when getTipDetail
                                            // stored no fetched tip in obj, so the editor still
                                            // opens if the detail request fails.
                                            MessageData messageData = tip;
                                            if (obj instanceof MessageData) {
                                                messageData = (MessageData) obj;
                                            }
                                            IntentManager.Tip.edit(getContext(), messageData, messageData.isVTip(), getContext(), null, null);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        IntentManager.Tip.view(getContext(), tip, "", getActivity(), null);
                    }
                }
            }
        });
        popupWindow.setOnTopicSelectecListener(selectecListener);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A pick already reloaded the list in selectecListener, so only a dismissal
                // without a pick reloads here, using whatever topicModel is currently held, where
                // null means no fti filter.
                if (!pickedTopic) {
                    tips.clear();
                    tipsAdapter.notifyDataSetChanged();
                    getValue(TOPICS);
                }
            }
        });

        rgTips.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        // Sort tabs clear the list so the new request has no cursor and starts on
                        // a first page; the Topics tab keeps the current items and only scrolls
                        // up, since its load follows the popup.
                        if (checkedId != R.id.rbTipsPopular
                                && checkedId != R.id.rbTipsRecent
                                && checkedId != R.id.myRbTipsRecent
                                && checkedId != R.id.rbTipsBestOfTheWeek) {
                            scrollToTop();
                        } else {
                            tips.clear();
                            tipsAdapter.notifyDataSetChanged();
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        switch (checkedId) {
                            case R.id.myRbTipsRecent:
                                map.put("Order By", RECENT);
                                getValue(RECENT);
                                break;

                            case R.id.rbTipsPopular:
                                map.put("Order By", POPULAR);
                                getValue(POPULAR);
                                break;

                            case R.id.rbTipsRecent:
                                map.put("Order By", RECENT);
                                getValue(RECENT);
                                break;

                            case R.id.rbTipsBestOfTheWeek:
                                map.put("Order By", POPULAR);
                                getValue(BEST_OF_THE_WEEK);
                                break;
                            // Topics fetches nothing here; rbTipsTopics' click listener opens the
                            // popup, and the load follows a pick or a dismissal.
                            case R.id.rbTipsTopics:
                                break;
                        }
                        // The Topics tab leaves the map empty, so no event is logged for it here.
                        if (map.size() != 0) {
                            if ("VIEW_MY_SAVED_TIPS".equals(logEventName)) {
                                map.put("From", "Profile");
                            }
                            GlobalAnalytics.getInstance().log(logEventName, map);
                        }
                    }
                }
        );

        rbTipsTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
                pickedTopic = false;
                popupWindow.showDialog(topicsList);
            }
        });
        addTip.setOnClickListener((view) -> {
            addTipBottomPopupWindow.showDialog(view,null, null);
        });
    }

    /**
     * Fetches one tip's detail, stores it in loginRunnable only when the body is a MessageData
     * with a positive id, and runs the runnable in onFinish whether the request succeeded or not.
     */
    private void getTipDetail(long tipId,final LoginRunnable loginRunnable) {
        TrusperUtils.showEmptyProgress(getContext());
        Map<String, String> parma = new HashMap<>();
        parma.put("alt", "json");
        TipsService.getInstance().getTipDetail(parma, tipId, new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object rsBody) {
                if (rsBody instanceof MessageData) {
                    MessageData data = (MessageData) rsBody;
                    if (data.getMessageID() > 0 && loginRunnable != null) {
                        loginRunnable.setObj(data);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object rsBody) {
                TrusperUtils.dismissProgress();
                if (loginRunnable != null) {
                    loginRunnable.run();
                }
            }
        });


    }

    /**
     * Hides the sort buttons whose label is missing from titles, checks one of the rest and logs
     * the list's view event. Trace for LIKED_TITLES {Best of the Week, Topics}: hasRecent and
     * hasPopular are false, so both Recent buttons and Popular are hidden and none is checked,
     * then Best is checked and Order By is Popular.
     */
    public void showAndHideRadioButtonsWithTitles(String[] titles) {
        Map<String, String> map = new HashMap<String, String>();
        boolean hasPopular = false;
        boolean hasRecent = false;
        boolean hasBest = false;
        // Labels compare case-insensitively; Topics matches none of the three and has no flag, so
        // its button is never hidden here.
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(POPULAR)) {
                hasPopular = true;
            } else if (titles[i].equalsIgnoreCase(RECENT)) {
                hasRecent = true;
            } else if (titles[i].equalsIgnoreCase(BEST_OF_THE_WEEK)) {
                hasBest = true;
            }
        }
        if (!hasRecent) {
            rbTipsRecent.setVisibility(View.GONE);
            myRbTipsRecent.setVisibility(View.GONE);
            if (userId == -1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rbTipsPopular.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_tab_left_bg));
                } else {
                    rbTipsPopular.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_tab_left_bg));
                }
            }

        } else if (!hasPopular) {
            if (userId != -1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rbTipsPopular.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_tab_left_bg));
                } else {
                    rbTipsPopular.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_tab_left_bg));
                }
            }
            map.put("Order By", "Recent");
        }

        // Order By keeps the last value written: Popular overrides Recent here, and a Best tab
        // writes Popular again below.
        if (!hasPopular) {
            rbTipsPopular.setVisibility(View.GONE);
        } else {
            map.put("Order By", "Popular");
        }

        // Own lists prefer Recent and another user's lists prefer Popular, matching the first
        // entry of CREATED_TITLES and OTHER_USER_CREATED_TITLES.
        if (userId == -1) {
            if (hasRecent) {
                myRbTipsRecent.setChecked(true);
            } else if (hasPopular) {
                rbTipsPopular.setChecked(true);
            }
        } else if (hasPopular) {
            rbTipsPopular.setChecked(true);
        } else if (hasRecent) {
            rbTipsRecent.setChecked(true);
        }

        if (!hasBest) {
            rbTipsBestOfTheWeek.setVisibility(View.GONE);
        } else {
            rbTipsBestOfTheWeek.setChecked(true);
            map.put("Order By", "Popular");
        }
        if ("VIEW_MY_SAVED_TIPS".equals(logEventName)) {
            map.put("From", "Profile");
        }
        GlobalAnalytics.getInstance().log(logEventName, map);
    }

    /**
     * Builds one page request for the given list type and sends it through the TipsService call
     * that matches tipType and userId; all calls report to tipsResponseHandler.
     */
    private void getValue(String tipsListType) {
        if (isFetching) {
            return;
        }
        isFetching = true;
        lastTipsListType = tipsListType;

        HashMap<String, String> parameters = new HashMap<String, String>();

        // With an empty list the request starts at the top; otherwise the last shown item's sort
        // key is sent as a, so the page continues after it. Callers that want a first page clear
        // tips before calling.
        if (lastTipsListType == null || tips.size() <= 0) {
            scrollToTop();
        } else {
            if (lastTipsListType.equalsIgnoreCase(tipsListType)) {
                parameters.put("a", tips.get(tips.size() - 1).messageData.getSortKey());
            }
        }

        // Recent, Best of the Week and Topics all send k=pt, and only Popular sends k=p. Topics
        // also adds fti with the chosen topic id, e.g. topic 42 gives fti=42, and no fti when
        // topicModel is null.
        if (RECENT.equalsIgnoreCase(tipsListType)) {
            parameters.put("k", "pt");
        } else if (POPULAR.equalsIgnoreCase(tipsListType)) {
            parameters.put("k", "p");
        } else if (BEST_OF_THE_WEEK.equalsIgnoreCase(tipsListType)) {
            parameters.put("k", "pt");
        } else if (TOPICS.equalsIgnoreCase(tipsListType)) {
            parameters.put("k", "pt");
            if (topicModel != null) {
                parameters.put("fti", "" + topicModel.getTopicID());
            }
        }

        // Page size 20 matches the size >= 20 test in showValue that decides whether more pages
        // remain.
        parameters.put("o", "d");
        parameters.put("n", "20");
        parameters.put("alt", "json");

        // Another user's lists support only Created and Liked; created requests add fv=p, while
        // drafts use fv=o on the same created-list call.
        if (userId != -1l) {
            // if it's other people...
            if (tipType.equalsIgnoreCase(CREATED)) {
                // Created
                parameters.put("fv", "p");
                TipsService.getInstance().getUserCreatedTipList(userId, parameters, tipsResponseHandler);
            } else if (tipType.equalsIgnoreCase(LIKED)) {
                // Liked
                TipsService.getInstance().getUserLikedTipList(userId, parameters, tipsResponseHandler);
            }
        } else {
            // my tips, created, liked or draft.
            if (tipType.equalsIgnoreCase(CREATED)) {
                parameters.put("fv", "p");
                TipsService.getInstance().getMyCreatedTipList(parameters, tipsResponseHandler);
            } else if (tipType.equalsIgnoreCase(LIKED)) {
                TipsService.getInstance().getMyFavoredTipList(parameters, tipsResponseHandler);
            } else if (tipType.equalsIgnoreCase(DRAFTED)) {
                parameters.put("fv", "o");
                TipsService.getInstance().getMyCreatedTipList(parameters, tipsResponseHandler);
            }
        }

        // Best is checked apart from the userId branches, which never match it, and uses the
        // best-of-week call.
        if (tipType.equalsIgnoreCase(BEST)) {
            TipsService.getInstance().getTipListBestOfWeek(parameters, tipsResponseHandler);
        }
    }

    public void scrollToTop() {
        pullLoadMoreRecyclerView.scrollToTop();
    }

    /**
     * Applies a topic chosen in the popup: a short name beginning with All clears the filter and
     * restores the Topics label, otherwise the topic is kept and shown on the tab. It then logs
     * the Topic ID, 0 for no filter, and reloads the Topics list from its first page.
     */
    TopicPopupWindow.OnTopicSelectecListener selectecListener = new TopicPopupWindow.OnTopicSelectecListener() {
        @Override
        public void onTopicSelectecListener(TopicModel topicModel) {
            // Set first so the popup's dismiss listener does not load a second time.
            pickedTopic = true;
            if (topicModel.getShoreName().startsWith("All")) {
                CreatedLikedSavedTipsActivity.this.topicModel = null;
                rbTipsTopics.setText(TOPICS);
            } else {
                CreatedLikedSavedTipsActivity.this.topicModel = topicModel;
                rbTipsTopics.setText(CreatedLikedSavedTipsActivity.this.
                        topicModel.getShoreName());
            }
            Map<String, String> map = new HashMap<String, String>();
            if (CreatedLikedSavedTipsActivity.this.topicModel != null) {
                map.put("Topic ID", CreatedLikedSavedTipsActivity.this.topicModel.getTopicID() + "");
            } else {
                map.put("Topic ID", "0");
            }
            if ("VIEW_MY_SAVED_TIPS".equals(logEventName)) {
                map.put("From", "Profile");
            }
            GlobalAnalytics.getInstance().log(logEventName, map);

            tips.clear();
            tipsAdapter.notifyDataSetChanged();
            getValue(TOPICS);
        }
    };

    protected AddTipOptionBottomPopupWindow addTipBottomPopupWindow;

    /**
     * Back finishes the screen; the right button opens SearchTipActivity with extras scoped to
     * this list.
     */
    @Override
    public void onClick(View v) {
        if (v == leftBt) {
            finish();
        }
        if (v == rightBt) {
            Intent intent = new Intent();
            intent.setClass(getContext(), SearchTipActivity.class);
            // Liked lists only set the like flag; created and draft lists pass a filter, and
            // created lists also pass whose tips to search, turning -1 into the signed-in user's
            // id.
            if (tipType.equalsIgnoreCase(LIKED)) {
                // if Liked
                intent.putExtra("like", true);
            } else {
                // if Created or Saved
                intent.putExtra("topicId", this.tipId);
                intent.putExtra("from", "Profile Page");
                if (tipType.equalsIgnoreCase(DRAFTED)) {
                    intent.putExtra("isSavedTip", true);
                    intent.putExtra("filter", "Saved");
                } else {
                    if (userId == -1) {
                        intent.putExtra("userId", TrusperUtils.getUserInfo(getActivity()).getId());
                    } else {
                        intent.putExtra("userId", userId);
                    }
                    intent.putExtra("filter", "Created");
                }
            }
            intent.putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_SEARCH);
            startActivity(intent);
        }
    }

    /**
     * Appends one response page; a null list changes nothing. hasMore is true only for a full
     * page, e.g. true for 20 items and false for 7, which ends load-more.
     */
    private void showValue(List<MessageData> tipsList) {
        if (tipsList == null) {
            return;
        }
        pullLoadMoreRecyclerView.setHasMore(tipsList.size() >= 20);
        tipsAdapter.addData(tips2SuperTipDatas(tipsList));
        tipsAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps each MessageData in a SuperTipData with the fixed first argument 1; null or empty
     * input gives an empty list.
     */
    private static List<SuperTipData> tips2SuperTipDatas(List<MessageData> tipsList) {
        List<SuperTipData> superTipDatas = new ArrayList<>();
        if (tipsList != null && tipsList.size() > 0) {
            for (MessageData data : tipsList) {
                superTipDatas.add(new SuperTipData(1, data));
            }
        }
        return superTipDatas;
    }

    /**
     * Pull-to-refresh empties the list so getValue sends no cursor and reloads the last list type
     * from its first page.
     */
    @Override
    public void onRefresh() {
        tips.clear();
        tipsAdapter.notifyDataSetChanged();
        getValue(lastTipsListType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drafts reload on each resume. If a request is still running, the list is cleared but
        // getValue is dropped, and the running request's results fill the emptied list.
        if (DRAFTED.equalsIgnoreCase(tipType)) {
            onRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        getValue(lastTipsListType);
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
