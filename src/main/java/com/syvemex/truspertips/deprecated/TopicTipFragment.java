/*
 * Shows a paged feed of tips for one topic in one of three list modes, chosen by the number given
 * to newInstance. initData takes the topic id from the hosting activity and starts the first load.
 * getValue sends a tip-list query to TipsService, and tipServiceListener reads the service's
 * messageDataList and passes it to showValue. showValue either replaces or extends the shown tips
 * depending on isHeader. Later pages continue from the sort key of the last loaded tip, and
 * currentPage is used only for the analytics event. Each response records its time in shared
 * preferences under "refresh" plus the mode number.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.tip.TipsDetailActivity;
import com.syvemex.truspertips.activity.tip.TopicTipDetailActivity;
import com.syvemex.truspertips.activity.tip.TopicTipsActivity;
import com.syvemex.truspertips.adpater.tip.TipsAdapter;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.pla.internal.PLA_AdapterView;
import com.syvemex.truspertips.widget.pla.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@Deprecated
public class TopicTipFragment extends BasicFragment {
    public XListView xListView;

    private View headerView;

    private SharedPreferences preferences;

    private TipsAdapter tipsAdapter;

    /**
     * List mode: 0 sends k=rp with pe=1 and a random rs, 1 sends k=p, and 2 sends k=pt; logEvent
     * names them Explore, Popular and New. Any other value sends no k.
     */
    private int currentItem;

    private ArrayList<MessageData> tips;

    /**
     * True for the first load and for refresh, so showValue clears the old tips; false for
     * load-more, so results are appended and getValue sends the last sort key.
     */
    private boolean isHeader = true;

    private TipsService tipsService;

    /**
     * Holds the tipId or topicId of the hosting activity, or 0 for any other host; sent as fti.
     */
    private long tipId;

    private View view;

    private String title = "";

    private int currentPage = 0;

    /**
     * The mode goes into both the field and the arguments; onCreateView reads it back from the
     * arguments and falls back to the field.
     */
    public static TopicTipFragment newInstance(int num) {

        TopicTipFragment tipForYouFragment = new TopicTipFragment();
        tipForYouFragment.currentItem = num;
        Bundle args = new Bundle();
        args.putInt("num", num);
        tipForYouFragment.setArguments(args);
        return tipForYouFragment;
    }

    XListView.IXListViewListener viewListener = new XListView.IXListViewListener() {

        public void onRefresh() {

            isHeader = true;
            currentPage = 0;
            getValue();
            logEvent();
        }

        public void onLoadMore() {

            isHeader = false;
            currentPage++;
            getValue();
            logEvent();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            currentItem = args.getInt("num", currentItem);
            title = args.getString("title", title);
        }
        view = inflater.inflate(R.layout.fragment_topic_tip_list, container, false);
        initViewEvent();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void initView() {
        xListView = view.findViewById(R.id.tips_menu_detail_lsit);
        xListView.setSelector(getResources().getDrawable(R.drawable.selector_item_tip_bg));
    }

    @Override
    protected void initData() {

        // Same key that saveTime writes in the topictiptime preferences, so each mode keeps its
        // own refresh time.
        xListView.setKey("refresh" + currentItem);
        preferences = getActivity().getSharedPreferences("topictiptime", Context.MODE_PRIVATE);
        if (getActivity() instanceof TopicTipDetailActivity) {
            tipId = ((TopicTipDetailActivity) getActivity()).tipId;
        } else if (getActivity() instanceof TopicTipsActivity) {
            tipId = ((TopicTipsActivity) getActivity()).topicId;
        } else {
            tipId = 0;
        }

        tipsService = new TipsService();
        tipsAdapter = new TipsAdapter(getActivity());
        tipsAdapter.setTitle(title);
        if (headerView != null) {
            xListView.addHeaderView(headerView);
        }
        xListView.setAdapter(tipsAdapter);
        isHeader = true;
        getValue();
    }

    @Override
    protected void setEvent() {
        tipsService.setTipServiceListener(tipServiceListener);
        xListView.setOnItemClickListener(itemClickListener);
        xListView.setXListViewListener(viewListener);
    }

    public void setParentTopicName(String topicName) {
        title = topicName;
        // Also written to the arguments because onCreateView replaces title with the stored
        // argument; without arguments only the field changes.
        if (getArguments() != null) {
            getArguments().putString("title", topicName);
        }
    }

    PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
        public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
            if ((xListView.getVisibility() == View.VISIBLE) && (xListView.ismPullLoading() || xListView.ismPullRefreshing())) {
                return;
            }
            TrusperUtils.reportCampaignClicks((MessageData) parent.getItemAtPosition(position));

            Intent intent = new Intent();
            intent.setClass(getActivity(), TipsDetailActivity.class);
            // Only a non-null item opens the detail screen, keyed by its message id.
            if (parent.getItemAtPosition(position) != null) {
                intent.putExtra("tipId", ((MessageData) parent.getItemAtPosition(position)).getMessageID());
                startActivity(intent);
            }

        }
    };


    TipsService.TipServiceListener tipServiceListener = new TipsService.TipServiceListener() {

        @Override
        public void onDataback(int type, Object o) {
            xListView.stopLoadMore();
            xListView.stopRefresh();
            if (type == Constants.RESPONSE_SUCCESS) {
                // The page is read from the service's messageDataList, not from the callback
                // argument; a null list leaves the shown tips unchanged.
                List<MessageData> listData = tipsService.messageDataList;
                if (listData != null) {
                    showValue(listData);
                }
            }
            saveTime();
        }
    };


    private void showValue(List<MessageData> listData) {
        if (tips == null) {
            tips = new ArrayList<MessageData>();
        }
        // On refresh the adapter is shown the cleared list before the new tips are appended.
        if (isHeader) {
            tips.clear();
            tipsAdapter.setValue(tips);
            tipsAdapter.notifyDataSetChanged();
        }
        xListView.stopRefresh();
        xListView.stopLoadMore();
        tips.addAll(listData);
        tipsAdapter.setValue(tips);
        tipsAdapter.notifyDataSetChanged();
    }

    public void getValue() {

        xListView.setRefreshState();

        Map<String, String> parms = new HashMap<String, String>();
        parms.put("fti", "" + tipId);
        parms.put("fv", "p");
        parms.put("n", Constants.TIP_LIST_PAGE_SIZE + "");
        parms.put("o", "d");
        if (currentItem == 0) {
            parms.put("k", "rp");
            parms.put("pe", "1");
            // A new random seed is sent on every Explore request, including load-more.
            parms.put("rs", Math.abs(new Random().nextInt()) + "");
        }
        if (currentItem == 1) {
            parms.put("k", "p");
        }
        if (currentItem == 2) {
            parms.put("k", "pt");
        }

        // When loading more, continue after the sort key of the last loaded tip
        if (tips != null && tips.size() > 0 && !isHeader) {

            // e.g. with 40 tips loaded, the sort key of tip index 39 is sent as a.
            MessageData md = tips.get(tips.size() - 1);
            parms.put("a", md.getSortKey());
        }

        parms.put("alt", "json");
        tipsService.tipList(parms);

    }


    private void saveTime() {
        // commit writes synchronously, once per response, whether it succeeded or failed.
        preferences.edit().putLong("refresh" + currentItem, System.currentTimeMillis()).commit();
    }

    public void logEvent() {
        Map<String, String> parms = new HashMap<String, String>();
        // Any id of 0 or below is logged as "0".
        if (tipId > 0) {
            parms.put("Topic ID", tipId + "");
        } else {
            parms.put("Topic ID", "0");
        }

        if (currentItem == 0) {
            parms.put("List", "Explore");
        } else if (currentItem == 1) {
            parms.put("List", "Popular");
        } else if (currentItem == 2) {
            parms.put("List", "New");
        }
        // Counts the load-more steps since the last refresh; it is not sent to the service.
        parms.put("Current Page", currentPage + "");
        GlobalAnalytics.getInstance().log("VIEW_TIP_TOPIC_FEED", parms);
    }

    /**
     * Returns without effect until initData has created the list and adapter, then sets the
     * adapter again after adding the header.
     */
    public void addHeaderView(View headerView) {
        if (headerView == null || xListView == null || tipsAdapter == null) {
            return;
        }
        xListView.addHeaderView(headerView);
        xListView.setAdapter(tipsAdapter);
        tipsAdapter.notifyDataSetChanged();
    }

    /**
     * Stored for initData to attach; null is ignored so a header set earlier is kept.
     */
    public void setHeaderView(View headerView) {
        if (headerView != null) {
            this.headerView = headerView;
        }
    }
}
