/*
 * Builds and drives a two-level expandable menu with pinned group headers, made of up to four
 * sections. The sections are a fixed untitled section read from a string array, a "love it tip it"
 * section shown only when a config flag is "1", and two topic sections read from TopicDBManager
 * with type arguments 0 and 1. initList rebuilds the whole section list and pushes it into the
 * adapter; it runs from initData and again whenever an ACTION_SAVETOPIC broadcast arrives while
 * the fragment is resumed. Clicks on second-level rows go through startNextActivity, which picks a
 * destination by matching the row's short name against the string arrays, while third-level clicks
 * always open the topic detail screen.
 */
package com.syvemex.truspertips.deprecated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.MainActivity;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.group.MyGroupsActivity;
import com.syvemex.truspertips.activity.tip.LeaderBoardActivity;
import com.syvemex.truspertips.activity.tip.MySaveTipsActivity;
import com.syvemex.truspertips.activity.tip.TopicTipDetailActivity;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.SuperTreeNode;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.TreeNode;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.pinnedList.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class RightFragment extends BasicFragment implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {
    /**
     * Set in onCreateView and returned by getInstance, so it holds the instance whose view was
     * created most recently and is null before the first onCreateView.
     */
    private static RightFragment fragment;
    private FrameLayout searchLayout;
    private PinnedHeaderExpandableListView sectionListView;
    private SuperTreeViewAdapter mAdapter;
    private List<SuperTreeNode> superTreeNode;
    /**
     * Section titles in the order initList adds the sections. The empty first title makes
     * updatePinnedHeader draw that section's header transparent.
     */
    public static String[] parent = {"" , "love it tip it", "Hot Topics", "More" };
    /**
     * Filled only when addLove passes its config check, so it stays null when that section is off;
     * startNextActivity checks for that null before matching names.
     */
    private String[] loveItTipIt;
    /**
     * Filled by addDefluat from R.array.right_hot_menu; startNextActivity matches clicked names
     * against it by position.
     */
    private String[] hot;
    private TopicDBManager topicDBManager;

    /**
     * Rebuilds every section from the database and config on each save-topic broadcast, so newly
     * saved topics appear without reopening the screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            initList();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_SAVETOPIC);
        // Registration in onResume is paired with unregistration in onPause, so the list refreshes
        // only while the fragment is resumed. The pairing must stay balanced, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        return inflater.inflate(R.layout.fragment_right, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewEvent();
    }

    @Override
    protected void initView() {
        // Both views are looked up in the activity's hierarchy rather than the fragment's own
        // view, so they must exist by the time onActivityCreated runs.
        sectionListView = (PinnedHeaderExpandableListView) getActivity().findViewById(R.id.right_listview);
        searchLayout = (FrameLayout) getActivity().findViewById(R.id.right_search);
    }

    /**
     * Clears the list's close flag; startNextActivity ignores every click while isClose() is true.
     */
    public void setCloseState(){
        sectionListView.setClose(false);
    }

    @Override
    protected void initData() {
        // The manager and adapter must exist before initList, which reads both. setEvent also
        // reads mAdapter and superTreeNode, so it depends on this method having run first.
        topicDBManager = new TopicDBManager(getActivity());
        mAdapter = new SuperTreeViewAdapter(getActivity());
        sectionListView.setAdapter(mAdapter);
        initList();

    }

    /**
     * Builds the untitled first section, one leaf row (with an empty child list) per entry of
     * R.array.right_hot_menu. Each row gets topic type 1, and a fixed thumbnail by position for
     * indices 0 to 4; later entries get no thumbnail.
     */
    private void addDefluat(){
        SuperTreeNode mFollowItem = new SuperTreeNode();
        mFollowItem.setParent(parent[0]);
        hot = getResources().getStringArray(R.array.right_hot_menu);
        // The capacity of 4 is only a starting size; the list grows to however many entries the
        // array has.
        List<TreeNode> mFollow = new ArrayList<TreeNode>(4);
        for(int i = 0 ; i < hot.length; i++){
            TopicModel topicModel = new TopicModel();
            topicModel.setShoreName(hot[i]);
            if(i == 0){
                topicModel.setThumbnailURL("drawable://2131231700");
            }else if(i == 1){
                topicModel.setThumbnailURL("drawable://2131231489");
            }else if(i == 2){
                topicModel.setThumbnailURL("drawable://2131232032");
            }else if(i == 3){
                topicModel.setThumbnailURL("drawable://2131232292");
            }else if(i == 4){
                topicModel.setThumbnailURL("drawable://2131232267");
            }
            topicModel.setTopicType(1);

            TreeNode mTreeItem = new TreeNode();
            mTreeItem.setChilds(new ArrayList<TreeNode>());
            mTreeItem.setModel(topicModel);
            mFollow.add(mTreeItem);
        }
        mFollowItem.setChilds(mFollow);
        superTreeNode.add(mFollowItem);
    }

    private void addLove(){
        // Calling equals on the literal means a null flag simply skips the section instead of
        // throwing.
        if("1".equals(AppConfigHelper.getLOEnabled())) {
            SuperTreeNode mParticipateItem = new SuperTreeNode();
            mParticipateItem.setParent(parent[1]);
            loveItTipIt = getResources().getStringArray(R.array.right_love_menu);
            List<TreeNode> mParticipateList = new ArrayList<TreeNode>(loveItTipIt.length);
            for (int i = 0; i < loveItTipIt.length; i++) {
                TopicModel model = new TopicModel();
                model.setShoreName(loveItTipIt[i]);
                model.setTopicType(1);
                // Only rows in this section get need type 2; the default section rows leave it
                // unset.
                model.setNeedType(2);
                // Only the first two entries get a thumbnail.
                if (i == 0)
                    model.setThumbnailURL("drawable://2131232068");
                if (i == 1)
                    model.setThumbnailURL("drawable://2131232087");
                TreeNode mTreeItem = new TreeNode();
                mTreeItem.setChilds(new ArrayList<TreeNode>());
                mTreeItem.setModel(model);
                mParticipateList.add(mTreeItem);
            }
            mParticipateItem.setChilds(mParticipateList);
            superTreeNode.add(mParticipateItem);
        }
    }

    /**
     * Each key of the type-0 topic map becomes a row whose children are that key's mapped list.
     * Row order follows the map's iteration order. A null map still adds the section, just with no
     * rows.
     */
    private void addHot(){
        SuperTreeNode mParticipateItem = new SuperTreeNode();
        mParticipateItem.setParent(parent[2]);
        List<TreeNode> mParticipateList = new ArrayList<>();
        Map<TopicModel,List<TopicModel>> topicTypesMap = topicDBManager.getTopicTypesMap(0);
        if (topicTypesMap!=null){
            Set<TopicModel> topicModels = topicTypesMap.keySet();
            for (TopicModel topicModel : topicModels){
                TreeNode mTreeItem = new TreeNode();
                mTreeItem.setModel(topicModel);
                mTreeItem.setChilds(topicTypesMap.get(mTreeItem.getModel()));
                mParticipateList.add(mTreeItem);

            }
        }
        mParticipateItem.setChilds(mParticipateList);
        superTreeNode.add(mParticipateItem);
    }

    /**
     * Same construction as addHot, using the type-1 topic map for the "More" section.
     */
    private void AddMore(){
        SuperTreeNode mParticipateItem = new SuperTreeNode();
        mParticipateItem.setParent(parent[3]);
        List<TreeNode> mParticipateList = new ArrayList<TreeNode>();
        Map<TopicModel,List<TopicModel>> topicTypesMap = topicDBManager.getTopicTypesMap(1);
        if (topicTypesMap!=null){
            Set<TopicModel> topicModels = topicTypesMap.keySet();
            for (TopicModel topicModel : topicModels){
                TreeNode mTreeItem = new TreeNode();
                mTreeItem.setModel(topicModel);
                mTreeItem.setChilds(topicTypesMap.get(mTreeItem.getModel()));
                mParticipateList.add(mTreeItem);

            }
        }
        mParticipateItem.setChilds(mParticipateList);
        superTreeNode.add(mParticipateItem);
    }

    /**
     * Starts from a new list each time so repeated rebuilds do not stack duplicate sections.
     * Sections are added in a fixed order: default, love (optional), hot, more. With the love flag
     * off there are three groups, so group positions do not line up with indexes into parent.
     */
    private void initList(){
        superTreeNode = new ArrayList<>();
        addDefluat();
        addLove();
        addHot();
        AddMore();
        mAdapter.UpdateTreeNode(superTreeNode);
        // The new tree is handed to the adapter before notifying, so the redraw reads the rebuilt
        // sections.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void setEvent() {
        searchLayout.setOnClickListener(clickListener);
        sectionListView.setOnHeaderUpdateListener(this);
        mAdapter.setOnThreeClick(threeClick);
        mAdapter.setOnSecondClick(secondClick);
        // Expands every group built by initData, so all rows start visible.
        for (int i=0;i<superTreeNode.size();i++){
            sectionListView.expandGroup(i);
        }
        // Returning true consumes group clicks, so tapping a header can never collapse a section.
        sectionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        },false);
        sectionListView.setCloseMenuListener(menuListener);
    }

    PinnedHeaderExpandableListView.CloseMenuListener menuListener = new PinnedHeaderExpandableListView.CloseMenuListener() {
        @Override
        public void close() {

        }
    };

    /**
     * Third-level rows open the topic detail screen with the short name upper-cased as the title
     * and the model's topic id.
     */
    SuperTreeViewAdapter.OnThreeClick threeClick = new SuperTreeViewAdapter.OnThreeClick() {
        @Override
        public void onThreeClick(TopicModel model) {
            Intent intent = new Intent();
            intent.setClass(getActivity(),TopicTipDetailActivity.class);
            intent.putExtra("title",model.getShoreName().toUpperCase());
            intent.putExtra("tipId", model.getTopicID());
            startActivity(intent);
        }
    };

    SuperTreeViewAdapter.OnSecondClick secondClick = new SuperTreeViewAdapter.OnSecondClick() {
        @Override
        public void onSecondClick(TopicModel topicModel) {
            startNextActivity(topicModel);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getActivity() instanceof MainActivity){

            }
        }
    };

    /**
     * Matches the name against hot first and then loveItTipIt; a love match runs after the hot
     * checks and would replace the class and title they set. For example, a name equal to hot[2]
     * opens LeaderBoardActivity with hot[2] upper-cased as the title. A name found in neither
     * array leaves the title empty and falls through to the detail screen.
     */
    private void startNextActivity(TopicModel topicModel){
        if(sectionListView.isClose()){
            return;
        }
        Intent intent = new Intent();
        if(hot != null) {
            if (hot[0].equals(topicModel.getShoreName())) {
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("weburl", AppConfigHelper.getHotTipsUrl());
                intent.putExtra("title", "HOT TIPS");
                GlobalAnalytics.getInstance().log("VIEW_HOT_TIPS_FEED");
            } else if (hot[1].equals(topicModel.getShoreName())) {
                intent.setClass(getActivity(), FeaturedActivity.class);
                intent.putExtra("title", "FEATURED");
            } else if (hot[2].equals(topicModel.getShoreName())) {
                intent.setClass(getActivity(), LeaderBoardActivity.class);
                intent.putExtra("title", hot[2].toUpperCase());
            } else if (hot[3].equals(topicModel.getShoreName())) {
                intent.setClass(getActivity(), MySaveTipsActivity.class);
                intent.putExtra("title", hot[3].toUpperCase());
            } else if (hot[4].equals(topicModel.getShoreName())) {
                Map<String, String> attributes = new HashMap<>();
                attributes.put("From", "Menu");
                GlobalAnalytics.getInstance().log("VIEW_MY_GROUP_LIST", attributes);
                intent.setClass(getActivity(), MyGroupsActivity.class);
                intent.putExtra("title", hot[4].toUpperCase());
            }
        }
        if(loveItTipIt != null) {
            if (loveItTipIt[0].equals(topicModel.getShoreName())) {
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("weburl", AppConfigHelper.getLOContestPrizesUrl());
                intent.putExtra("title", "PRIZES & WINNERS");
            } else if (loveItTipIt[1].equals(topicModel.getShoreName())) {
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("weburl", AppConfigHelper.getLOContestTopUrl());
                intent.putExtra("title", "TOP 70 TIPS");
            }
        }
        // Anything not matched above opens the topic detail screen
        if(TextUtils.isEmpty(intent.getStringExtra("title"))){
            intent.setClass(getActivity(),TopicTipDetailActivity.class);
            intent.putExtra("title",topicModel.getShoreName());
        }
        // The topic id is attached for every destination, including the web and leaderboard
        // screens.
        intent.putExtra("tipId",topicModel.getTopicID());
        startActivity(intent);
    }

    /**
     * Reuses the group row layout so the pinned header looks like a normal section header. It is
     * given full width and wrapped height for the list.
     */
    @Override
    public View getPinnedHeader() {
        View headerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_group, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // The group's toString() value is compared with the parent titles. An empty value makes
        // the header transparent; otherwise the hot section is orange, "More" is grey, and the
        // love section uses the home_table_text color.
        String groupData = mAdapter.getGroup(firstVisibleGroupPos).toString();
        TextView groupName = (TextView) headerView.findViewById(R.id.textView);
        if (TextUtils.isEmpty(groupData)) {
            headerView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (groupData.equals(parent[2])) {
                headerView.setBackgroundColor(Color.rgb(250, 166, 4));
            }
            if (groupData.equals(parent[3])) {
                headerView.setBackgroundColor(Color.rgb(204, 204, 204));
            }
            if (groupData.equals(parent[1])) {
                headerView.setBackgroundColor(getResources().getColor(R.color.home_table_text));
            }
        }
        groupName.setText(groupData);
    }

    /**
     * Returns null until some instance has created its view.
     */
    public static RightFragment getInstance() {
        return fragment;
    }

}
