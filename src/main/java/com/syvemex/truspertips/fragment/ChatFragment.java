/*
 * Shows a pull-to-refresh, sectioned list of groups: a header row, the user's groups, popular
 * groups and, when present, public topic rows, all flattened into one list of SuperChatData rows
 * that one adapter renders. A refresh starts the my-groups and popular-groups requests together,
 * and each response sets a completion flag; showData rebuilds the list only once every flag is
 * set, so rows appear in a fixed section order whichever request returns first. The title and
 * see-more rows are kept as fields, and updatePosition finds their indexes again after each
 * change. See-more clicks fetch another page and insert it above the see-more row, and the "less"
 * label collapses the section again.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.activity.chat.PostListActivity;
import com.syvemex.truspertips.activity.group.GroupCreateActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.chat.MyChatPinnedAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.group.GroupService;
import com.syvemex.truspertips.business.tip.TipTopsService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.SuperChatData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.pinnedList.PinnedSectionListView;
import com.syvemex.truspertips.widget.pulltorefresh.PullToRefreshBase;
import com.syvemex.truspertips.widget.pulltorefresh.PullToRefreshPinnedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends BasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MyChatPinnedAdapter.OnClickEventListener {
    /**
     * Set in onCreateView, so getInstance returns the fragment whose view was created most
     * recently, or null before any view exists.
     */
    private static ChatFragment fragment;
    /**
     * Root view inflated in onCreateView; initView looks up its child views through it.
     */
    private View view;

    private ImageButton rightButton;

    private PullToRefreshPinnedListView listView;

    private MyChatPinnedAdapter adapter;
    /**
     * The flat row list the adapter draws, passed to it in initData and again in showData; every
     * edit here is followed by notifyDataSetChanged.
     */
    private List<SuperChatData> chatDataList;

    /**
     * The title and see-more rows are created once and reused across rebuilds so that indexOf can
     * find them again; each matching position field is -1 while its row is missing.
     */
    private SuperChatData myGroupsTitleData;
    private int myGroupsTitlePosition;

    /**
     * Its groupTitle switches between the see-more text and the less text, and onSeeMoreOfMyGroup
     * picks its action by comparing the clicked title with those strings.
     */
    private SuperChatData myGroupsSeeMoreData;
    private int myGroupsSeeMorePosition;

    private SuperChatData popularGroupsSeeMoreData;
    private SuperChatData popularGroupsTitleData;
    private int popularGroupsSeeMorePosition;
    private int popularGroupsTitlePosition;

    private SuperChatData publicGroupsTitleData;
    private int publicGroupsTitlePosition;

    private List<GroupData> myGroupsList;
    private int numMyGroupShowing = 3; // 默认前三条
    private final int numMyGroupRequest = 10; // 默认每页多少条

    private TipTopsService topicService;
    /**
     * Filled only by getPublicGroups; showData adds a public groups section only when this list is
     * non-empty.
     */
    @Deprecated
    private List<TipTopicData> topicPublicGroupsList;

    private GroupService popularGroupsService;
    private List<GroupData> popularGroupsList;

    /**
     * Completion flags for the three sources; showData builds rows only when all three are true,
     * and each fetch clears its own flag before sending.
     */
    private boolean isMyGroupsResponse;
    private boolean isTopicResponse;
    private boolean isPopularGroupsResponse;
    /**
     * Blocks a second refresh while one is in flight; only a full build in showData clears it.
     */
    private boolean isRefreshing;
    private boolean isLoadMore;

    /**
     * Initial requests ask for one more item than these counts. If that extra item arrives,
     * showData drops it and adds a see-more row; for example, with 3 here the request asks for 4,
     * and 4 results give 3 rows plus see-more.
     */
    private int initialMyGroupsCount = 3;
    private int initialPopularGroupsCount = 5;

    /**
     * 0 after a normal popular-groups load and raised by one on each popular see-more page; here
     * it is only sent to analytics.
     */
    public int currentPage;

    public static ChatFragment getInstance(){
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Publishes this instance for getInstance.
        fragment = this;
        view = inflater.inflate(R.layout.fragment_chat, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewEvent();
    }

    @Override
    protected void initView() {
        // Only pulling down from the top is enabled, which is why onPullUpToRefresh is left empty.
        rightButton = (ImageButton) view.findViewById(R.id.add_button);
        rightButton.setVisibility(View.GONE);
        listView = (PullToRefreshPinnedListView) view.findViewById(R.id.chatList);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.findViewById(R.id.title_layout).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // The sentinel rows and the adapter must exist before refresh runs, because the responses
        // write into chatDataList and read the sentinels. The progress shown below is dismissed in
        // showData once the list is built.
        initPinnedTitleData();
        topicService = TipTopsService.getInstance();
        popularGroupsService = GroupService.getInstance();

        if(getActivity() instanceof CommonFragmentActivity){
            ((CommonFragmentActivity)getActivity()).getTitleBar().title.setText("Groups");
        }

        myGroupsList = new ArrayList<>();

        chatDataList = new ArrayList<>();

        popularGroupsList = new ArrayList<>();
        adapter = new MyChatPinnedAdapter(getActivity(), chatDataList);
        adapter.setShouldShowRedDot(true);
        listView.setAdapter(adapter);

        TrusperUtils.showEmptyProgress(getActivity());
        refresh();
    }

    private void initPinnedTitleData() {
        myGroupsTitleData = new SuperChatData();
        myGroupsTitleData.viewType = 1;
        myGroupsTitleData.groupTitle = getString(R.string.social_tab__my_groups);

        myGroupsSeeMoreData = new SuperChatData();
        myGroupsSeeMoreData.viewType = 2;
        myGroupsSeeMoreData.groupTitle = getString(R.string.social_tab__see_more_of_my_groups);

        popularGroupsTitleData = new SuperChatData();
        popularGroupsTitleData.viewType = 1;
        popularGroupsTitleData.groupTitle = getString(R.string.popular_groups);

        popularGroupsSeeMoreData = new SuperChatData();
        popularGroupsSeeMoreData.viewType = 4;
        popularGroupsSeeMoreData.groupTitle = getString(R.string.social_tab__see_more_popular_groups);

        publicGroupsTitleData = new SuperChatData();
        publicGroupsTitleData.viewType = 1;
        publicGroupsTitleData.groupTitle = getString(R.string.public_groups);

        // -1 marks every section row as not yet in the list.
        popularGroupsTitlePosition = publicGroupsTitlePosition = popularGroupsSeeMorePosition = myGroupsSeeMorePosition = myGroupsTitlePosition = -1;
    }

    @Override
    protected void setEvent() {
        listView.setOnItemClickListener(this);
        adapter.setOnClickEventListener(this);
        // Pulling down calls refresh, which ignores the pull while an earlier refresh is still
        // pending.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PinnedSectionListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<PinnedSectionListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<PinnedSectionListView> refreshView) {

            }
        });
    }

    /**
     * Starts both network loads and marks the topic source as done without a request, so the
     * showData gate waits only on my groups and popular groups.
     */
    private void refresh() {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        getMyGroups();
        getPopularGroups();
        isTopicResponse = true;

        // The stored time is read before saving the new one, so the label shows the previous
        // refresh; a stored value of 0 or less is passed as null to countDate.
        long lastLoadTime = TrusperUtils.getRefreshTime("chat fragment");
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                getString(R.string.xlistview_header_last_time)
                        + TrusperUtils.countDate(lastLoadTime <= 0 ? null : new Date(lastLoadTime)));
        TrusperUtils.saveRefreshTime("chat fragment");
    }

    /**
     * Normal load; the see-more page uses the overload with true.
     */
    private void getMyGroups() {getMyGroups(false);}

    /**
     * 获取所有的我的工会
     */
    private void getMyGroups(final boolean seeMore) {
        // Clears this source's flag so showData waits for this response.
        isMyGroupsResponse = false;

        HashMap<String, String> map = new HashMap<>();
        map.put("ihf", "1");
        map.put("k", "lct");
        // Asks for initialMyGroupsCount + 1 items, 4 by default; the extra item only tells
        // showData that more groups exist.
        map.put("n", String.valueOf(initialMyGroupsCount + 1));
        map.put("rm", "1");

        // For a see-more page the size becomes 20 and the last loaded group's sort key is sent as
        // the cursor. It must be read before the clear below, and an empty list falls back to the
        // first-page request.
        if (seeMore) {
            if (myGroupsList != null && !myGroupsList.isEmpty()) {
                map.put("n", "20");
                map.put("a", myGroupsList.get(myGroupsList.size() - 1).getSortKey());
            }
        }

        // From here on the list holds only the page being fetched, never earlier pages.
        myGroupsList.clear();

        UserSafetyService.getInstance().getMyGroups(map, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List dataList = (List) data;
                    myGroupsList.addAll(dataList);
                    isMyGroupsResponse = true;
                    // A first load rebuilds the whole list; a see-more page is spliced into the
                    // existing rows without a rebuild.
                    if (false == seeMore) {
                        showData();
                    } else {
                        updatePosition();

                        //往chatDataList插数据
                        if (myGroupsSeeMorePosition >= 0 && chatDataList.size() > myGroupsSeeMorePosition) {
                            List<SuperChatData> chatDataListTmp = new ArrayList<>();
                            SuperChatData chatData;
                            for (int i = 0; i < myGroupsList.size(); i++) {
                                chatData = new SuperChatData();
                                chatData.viewType = 3;
                                chatData.dataType = 10;
                                chatData.groupData = myGroupsList.get(i);
                                chatDataListTmp.add(chatData);
                            }

                            chatDataList.addAll(myGroupsSeeMorePosition, chatDataListTmp);
                        }

                        // A page shorter than the 20 asked for means no more groups, so the button
                        // turns into the less action.
                        if (dataList.size() < 20) {
                            // 换成less
                            myGroupsSeeMoreData.groupTitle = getString(R.string.social_tab__less);
                        }

                        // The insertion moved every later row, so the cached positions are found
                        // again before redrawing.
                        updatePosition();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Also marks the source done here, so a request that never reaches onSucceed still
                // lets the showData gate open during a refresh; a see-more request only has to
                // dismiss its progress.
                isMyGroupsResponse = true;
                if (true == seeMore) {
                    TrusperUtils.dismissProgress();
                } else if (isRefreshing) {
                    showData();
                }
            }
        });
    }

    /**
     * 获取所有的公共工会
     */
    @Deprecated
    private void getPublicGroups() {
        // Loads featured topics for the public groups section; refresh does not call it and sets
        // its flag directly.
        isTopicResponse = false;

        Map<String, String> map = new HashMap<String, String>();
        map.put("lo", "en_US");
        map.put("sd", "1");
        map.put("sh", "1");

        topicService.getAllFeatureTopic(map, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List dataList = (List) data;
                    topicPublicGroupsList = dataList;
                }
                isTopicResponse = true;
                // Tries to build the list at once; showData does nothing until the other sources
                // are done.
                showData();
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                isTopicResponse = true;
            }
        });
    }

    /**
     * 获取所有Popular Groups（公共的）
     */
    private void getPopularGroups() {getPopularGroups(false);}

    private void getPopularGroups(final boolean seeMore) {
        // Same flow as getMyGroups, with 5 initial rows, dataType 9 rows and a page counter for
        // analytics.
        isPopularGroupsResponse = false;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fggmsN", "m");
        map.put("fgsp", "F");
        map.put("k", "rp");
        map.put("n", String.valueOf(initialPopularGroupsCount + 1));
        map.put("nocache", "1");

        // On a see-more page with groups already loaded, the last group's sort key becomes the
        // cursor and the page counter goes up; any other call resets the counter to 0.
        if (seeMore && popularGroupsList != null && !popularGroupsList.isEmpty()) {
            map.put("n", "20");
            map.put("a", popularGroupsList.get(popularGroupsList.size() - 1).getSortKey());
            currentPage++;
        } else {
            currentPage = 0;
        }

        // Cleared after the cursor is read, so the list holds only the new page.
        popularGroupsList.clear();

        HashMap<String, String> params = new HashMap<>();
        params.put("List", "Group");
        params.put("Current Page", String.valueOf(currentPage));
        // Logged once per request, before it is sent, with the page number just computed.
        GlobalAnalytics.getInstance().log("VIEW_SOCIAL_FEED", params);

        popularGroupsService.getAllGroupsList(map, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List dataList = (List) data;
                    popularGroupsList.addAll(dataList);
                    isPopularGroupsResponse = true;
                    if (false == seeMore) {
                        showData();
                    } else {
                        updatePosition();

                        //往chatDataList中插数据
                        if (popularGroupsSeeMorePosition >= 0 && chatDataList.size() > popularGroupsSeeMorePosition) {
                            List<SuperChatData> chatDataListTmp = new ArrayList<>();
                            SuperChatData chatData;
                            for (int i = 0; i < popularGroupsList.size(); i++) {
                                chatData = new SuperChatData();
                                chatData.viewType = 3;
                                chatData.dataType = 9;
                                chatData.groupData = popularGroupsList.get(i);
                                chatDataListTmp.add(chatData);
                            }

                            chatDataList.addAll(popularGroupsSeeMorePosition, chatDataListTmp);
                        }

                        // The list was cleared before the request, so its size is the size of this
                        // page; fewer than 20 means the end was reached.
                        if (popularGroupsList.size() < 20) {
                            popularGroupsSeeMoreData.groupTitle = getString(R.string.social_tab__less);
                        }

                        updatePosition();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                isPopularGroupsResponse = true;
                // See-more requests only dismiss their progress here; during a refresh, showData
                // is retried so a failed request does not block the build.
                if (true == seeMore) {
                    TrusperUtils.dismissProgress();
                } else if (isRefreshing) {
                    showData();
                }
            }
        });
    }

    /**
     * Synchronized, and returns when the fragment is detached because getString below needs an
     * attached fragment.
     */
    private synchronized void showData() {
        if (false == isAdded()){
            return;
        }

        // Waits until every source has answered, then rebuilds chatDataList from the start in this
        // order: header, my groups, popular groups, public topics.
        if (isMyGroupsResponse && isTopicResponse && isPopularGroupsResponse) {

            chatDataList.clear();

            // header
            SuperChatData headerData = new SuperChatData();
            headerData.viewType = 0;
            chatDataList.add(headerData);

            boolean isShowMyGroupSeeMore = false;
            boolean isShowPopularGroupSeeMore = false;

            // my groups
            if (myGroupsList != null && myGroupsList.size() > 0) {

                // The extra item requested beyond initialMyGroupsCount is removed from
                // myGroupsList itself, not only hidden. The next see-more cursor is therefore the
                // last row shown; for example, 4 results leave 3 rows and a see-more row.
                chatDataList.add(myGroupsTitleData);

                if (myGroupsList.size() > initialMyGroupsCount) {
                    myGroupsList.remove(myGroupsList.size() - 1);

                    isShowMyGroupSeeMore = true;
                }

                SuperChatData chatData;

                for (int i = 0; i < myGroupsList.size(); i++) {
                    chatData = new SuperChatData();
                    chatData.viewType = 3;
                    chatData.dataType = 10;
                    chatData.groupData = myGroupsList.get(i);
                    chatDataList.add(chatData);
                }

                if (isShowMyGroupSeeMore == true) {
                    //Load more
                    myGroupsSeeMoreData.groupTitle = getString(R.string.social_tab__see_more_of_my_groups);
                    chatDataList.add(myGroupsSeeMoreData);
                }
            }

            // popular groups


            if (popularGroupsList != null && popularGroupsList.size() > 0) {

                // Same trimming with initialPopularGroupsCount: 6 results leave 5 rows and a
                // see-more row, and 5 or fewer show no see-more.
                chatDataList.add(popularGroupsTitleData);

                if (popularGroupsList.size() > initialPopularGroupsCount) {
                    popularGroupsList.remove(popularGroupsList.size() - 1);

                    isShowPopularGroupSeeMore = true;
                }

                SuperChatData chatData;

                for (int i = 0; i < popularGroupsList.size(); i++) {
                    chatData = new SuperChatData();
                    chatData.viewType = 3;
                    chatData.dataType = 9;
                    chatData.groupData = popularGroupsList.get(i);
                    chatDataList.add(chatData);
                }

                if (isShowPopularGroupSeeMore == true) {
                    popularGroupsSeeMoreData.groupTitle = getString(R.string.social_tab__see_more_popular_groups);
                    chatDataList.add(popularGroupsSeeMoreData);
                }
            }

            // public groups
            if (topicPublicGroupsList != null && topicPublicGroupsList.size() > 0) {

                // Topic rows carry tipTopicData instead of groupData and use dataType 7, which
                // onItemClick opens as a post list.
                chatDataList.add(publicGroupsTitleData);

                SuperChatData chatData;

                for (int i = 0; i < topicPublicGroupsList.size(); i++) {
                    chatData = new SuperChatData();
                    chatData.viewType = 3;
                    chatData.dataType = 7;
                    chatData.tipTopicData = topicPublicGroupsList.get(i);
                    chatDataList.add(chatData);
                }
            }


            // Positions must match the rebuilt list before any see-more or less click uses them.
            updatePosition();

            // The refresh is finished only here, so later onFinish calls do not rebuild the list
            // again.
            isRefreshing = false;
            adapter.setData(chatDataList);
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            TrusperUtils.dismissProgress();
        }
    }

    /**
     * Finds each section row by indexOf. A missing see-more row takes the position of the next
     * section's title so that inserts still land at the end of its section; for example, rows
     * [header, my title, g1, g2, g3, popular title] give myGroupsSeeMorePosition 5.
     */
    private void updatePosition() {
        myGroupsTitlePosition = chatDataList.indexOf(myGroupsTitleData);
        myGroupsSeeMorePosition = chatDataList.indexOf(myGroupsSeeMoreData);

        popularGroupsTitlePosition = chatDataList.indexOf(popularGroupsTitleData);
        popularGroupsSeeMorePosition = chatDataList.indexOf(popularGroupsSeeMoreData);

        publicGroupsTitlePosition = chatDataList.indexOf(publicGroupsTitleData);

        if(popularGroupsSeeMorePosition == -1){
            popularGroupsSeeMorePosition = publicGroupsTitlePosition;
        }

        if(myGroupsSeeMorePosition == -1){
            myGroupsSeeMorePosition = popularGroupsTitlePosition;
        }

    }
    /**
     * Smooth-scrolls the inner list back to its first row.
     */
    public void scorllTotop() {
        listView.getRefreshableView().smoothScrollToPosition(0);
    }

    @Override
    public void onSeeMoreOfMyGroup(String title) {
        // The action comes from the label text: the see-more text loads the next page, and the
        // less text collapses the section to its first initialMyGroupsCount rows.
        if (getString(R.string.social_tab__see_more_of_my_groups).equals(title)) {
            TrusperUtils.showEmptyProgress(getActivity());
            getMyGroups(true);
        } else if (getString(R.string.social_tab__less).equals(title)) {
            updatePosition();
            // Removes the rows between the first three groups and the see-more row; for example,
            // title at 1 and see-more at 28 clear indexes 5 to 27, which moves see-more to index
            // 5.
            if (myGroupsTitlePosition >= 0 && myGroupsSeeMorePosition >= myGroupsTitlePosition + initialMyGroupsCount + 1
                    && myGroupsSeeMorePosition < chatDataList.size()) {
                // myGroups数据删掉
                chatDataList.subList(myGroupsTitlePosition + initialMyGroupsCount + 1, myGroupsSeeMorePosition).clear();
            }

            // myGroupsList is then reduced to the group in the row just above see-more, so the
            // next see-more request uses that group's sort key as its cursor.
            myGroupsList.clear();

            updatePosition();
            if (myGroupsSeeMorePosition >= 1 && myGroupsSeeMorePosition < chatDataList.size()) {
                myGroupsList.add(chatDataList.get(myGroupsSeeMorePosition - 1).groupData);
            }

            myGroupsSeeMoreData.groupTitle = getString(R.string.social_tab__see_more_of_my_groups);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSeeMoreOfPopularGroup(String title) {
        if (getString(R.string.social_tab__see_more_popular_groups).equals(title)) {
            TrusperUtils.showEmptyProgress(getActivity());
            getPopularGroups(true);
        } else if (getString(R.string.social_tab__less).equals(title)) {
            updatePosition();
            if (popularGroupsTitlePosition >= 0 && popularGroupsSeeMorePosition >= popularGroupsTitlePosition + initialPopularGroupsCount + 1
                    && popularGroupsSeeMorePosition < chatDataList.size()) {
                // popularGroups数据删掉
                chatDataList.subList(popularGroupsTitlePosition + initialPopularGroupsCount + 1, popularGroupsSeeMorePosition).clear();
            }

            popularGroupsList.clear();

            updatePosition();

            if (popularGroupsSeeMorePosition >= 1 && popularGroupsSeeMorePosition < chatDataList.size()) {
                popularGroupsList.add(chatDataList.get(popularGroupsSeeMorePosition - 1).groupData);
            }

            popularGroupsSeeMoreData.groupTitle = getString(R.string.social_tab__see_more_popular_groups);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a hint popup next to the anchor, with text chosen by the clicked section title. An
     * anchor whose screen x is nonzero uses a shared offset of -37dp by 33dp; an anchor at x 0
     * uses 54dp or 73dp across, depending on the section, and 60dp down.
     */
    @Override
    public void onInfoClick(View anchor, String title) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int offsetX = 0, offsetY = 0;

        if (location[0] != 0) {
            offsetX = - TrusperUtils.dip2px(getActivity(), 37);
            offsetY = TrusperUtils.dip2px(getActivity(), 33);
        }

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_hint_info, null);
        BasicTextView contentTextView = (BasicTextView) contentView.findViewById(R.id.contentText);
        if (title.equals(getActivity().getResources().getString(R.string.social_tab__my_groups))) {
            contentTextView.setText(getActivity().getResources().getString(R.string.my_chat_pending_info));

            if (location[0] == 0) {
                offsetX = TrusperUtils.dip2px(getActivity(), 54);
                offsetY = TrusperUtils.dip2px(getActivity(), 60);
            }
        } else {
            contentTextView.setText(getActivity().getResources().getString(R.string.public_chat_pending_info));

            if (location[0] == 0) {
                offsetX = TrusperUtils.dip2px(getActivity(), 73);
                offsetY = TrusperUtils.dip2px(getActivity(), 60);
            }
        }

        // The popup is focusable; its touch listener closes it on the first finger lift and
        // consumes every touch on its content.
        final PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pop.dismiss();
                }
                return true;
            }
        });

        pop.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + offsetX, location[1] + offsetY);
    }

    @Override
    public void onCreateGroupClick() {
        MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(),
                new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> attr = new HashMap<String, String>();
                        attr.put("From", "Chat Tab");
                        GlobalAnalytics.getInstance().log("CLICK_CREATE_GROUP_BUTTON", attr);
                        Intent intent = new Intent(getActivity(), GroupCreateActivity.class);
                        intent.putExtra(Constants.INTENT_LAUNCH_TYPE, 1);
                        startActivityForResult(intent, 1000);
                    }
                }));
    }

    /**
     * Hides any red dot in the clicked row, then picks a screen by dataType: 6 opens a post by
     * message id, 7 a topic's post list, 5 a group from chatData, and 9 or 10 a group from
     * groupData. Rows with any other dataType open nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        SuperChatData superChatData = (SuperChatData)adapterView.getItemAtPosition(position);
        ImageView redDot = (ImageView) view.findViewById(R.id.reddot);
        if(redDot != null){
            redDot.setVisibility(View.GONE);
        }
        if(superChatData.dataType == 6){
            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra(Constants.HELPOUTID, superChatData.chatData.getMessageID());
            getActivity().startActivity(intent);
        }else if(superChatData.dataType == 7){
            Intent intent = new Intent(getActivity(), PostListActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("topicId",superChatData.tipTopicData.getTopicID());
            intent.putExtra("topicName",superChatData.tipTopicData.getShortName());
            getActivity().startActivity(intent);
        }else if(superChatData.dataType == 5 ){
            Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
            intent.putExtra(Constants.INTENT_GROUP_ID, superChatData.chatData.getGroupID());
            getActivity().startActivity(intent);
        }else if(superChatData.dataType == 9 || superChatData.dataType == 10){
            // Group rows may keep their red dot in a nested holder, so it is hidden there as well.
            if (view.getTag() instanceof MyChatPinnedAdapter.ViewHolder) {
                MyChatPinnedAdapter.ViewHolder viewHolder = (MyChatPinnedAdapter.ViewHolder) view.getTag();
                if (viewHolder.groupListItemViewHolder != null) {
                    viewHolder.groupListItemViewHolder.hideRedDot();
                }
            }
            Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
            intent.putExtra(Constants.INTENT_GROUP_ID, superChatData.groupData.getId());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from group creation is handled. Without an intent the list is
        // reloaded, and with one the returned message is added locally without a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if(data != null){
                MessageData message = (MessageData) data.getSerializableExtra(Constants.INTENT_ADD_HELPOUT);
                System.out.println(message);
                if (message == null){
                    return;
                }
                // A message without a media list gets a one-item list holding its user's media
                // identifier.
                if(message.getMediaIdentifierList() == null && message.getUserData() != null){
                    List<MediaIdentifier> list = new ArrayList<MediaIdentifier>();
                    list.add(message.getUserData().getMediaIdentifier());
                    message.setMediaIdentifierList(list);
                }

                SuperChatData myGroupTitle = new SuperChatData();
                myGroupTitle.viewType = 1;
                myGroupTitle.groupTitle = getResources().getString(R.string.social_tab__my_groups);
                SuperChatData chatBean = new SuperChatData();
                chatBean.viewType = 3;
                chatBean.dataType = 6;
                chatBean.chatData = message;

                // The new dataType 6 row goes right after a leading my groups title when the first
                // row is one; otherwise a new title and the row are appended at the end of the
                // list.
                if (chatDataList.isEmpty()) {
                    chatDataList.add(myGroupTitle);
                    chatDataList.add(chatBean);
                } else {
                    SuperChatData fristShow = chatDataList.get(0);
                    if (getResources().getString(R.string.social_tab__my_groups).equals(fristShow.groupTitle)) {
                        chatDataList.add(1, chatBean);
                    } else {
                        chatDataList.add(myGroupTitle);
                        chatDataList.add(chatBean);
                    }
                }
                adapter.notifyDataSetChanged();
            }else{
                refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
