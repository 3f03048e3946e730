/*
 * Searches tips by keyword and shows them in a list, falling back to randomly seeded recommended
 * tips when the search returns nothing. Two things can narrow the search: the launching activity's
 * topic, read in initData, and a type filter that sets filter_type. Each filter change clears
 * paging and calls search again. Paging works by cursor: after the first page, each request sends
 * the sort key of the last loaded tip. A generation check lets only the latest search touch the
 * list, and an empty result adds the no-results header and starts the recommendation request.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.search.SearchProductStoreTipActivity;
import com.syvemex.truspertips.adpater.search.SearchTipRecyclerAdapter;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.SearchSuggestionService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.CustomFilterView;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow2;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SearchTipFragment extends SearchBasicFragment<MessageData>{

    /**
     * Topic from the launching intent. When it is present, every search is limited to it through
     * fti.
     */
    private TipTopicData topicData;
    @Deprecated
    private LinearLayout tipsFilterLayout;
    @Deprecated
    private TextView tipsFilterBtn;
    /**
     * Kept between recommendation pages, so later pages reuse the seed drawn for the first one.
     */
    private int randomSeed;
    private int filter_type = 0;// 0--all,1--regular,2--vtips;

    @Deprecated
    private BottomPopupWindow2 filterPopup;
    private OnTipItemClickListener listener;

    private CustomFilterView tipFilterView;
    // Counts search requests so that only the response of the latest one updates the list.
    private int searchGeneration;

    /**
     * Maps the three popup buttons to filter_type 0, 1 and 2; any other view returns with nothing
     * changed. The clicked button's text becomes the filter button label before the list is reset
     * and searched again.
     */
    View.OnClickListener searchFilterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialogButton1) {
                filter_type = 0;
            } else if (v.getId() == R.id.dialogButton2) {
                filter_type = 1;
            } else if (v.getId() == R.id.dialogButton3) {
                filter_type = 2;
            } else {
                return;
            }
            String buttonText = ((TextView) v).getText().toString();
            tipsFilterBtn.setText(buttonText);
            filterPopup.dismiss();
            clearPage();
            search();
        }
    };

    @Override
    protected void initView() {
        super.initView();
        headerTitleView.setText(R.string.here_are_some_popular_tips);

        listener = new OnTipItemClickListener(getActivity());
        adapter = new SearchTipRecyclerAdapter(getContext(), datas);
        recyclerView.setAdapter(adapter);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the layout is not attached to any view here.
        tipsFilterLayout = (LinearLayout) inflater.inflate(R.layout.layout_tips_filter_layout, null);
        tipsFilterBtn = (TextView) tipsFilterLayout.findViewById(R.id.tips_filter_btn);
        filterPopup = new BottomPopupWindow2(getActivity());
        filterPopup.setTitleText(getString(R.string.search));
        filterPopup.setButtonText1(getString(R.string.search_all_tips));
        filterPopup.setButtonText2(getString(R.string.search_regular_tips));
        filterPopup.setButtonText3(getString(R.string.search_vtips));
        // Only three choices are offered, so the fourth button is hidden.
        filterPopup.setButton4Visibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();

        //Search within the topic passed by the launching activity, if any.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // The topic is optional; without it searchHint keeps its inherited value.
                topicData = (TipTopicData) intent.getSerializableExtra(Constants.INTENT_TOPIC);
                if (topicData != null) {
                    searchHint = "Search in " + topicData.getSmartName();
                    // The hint goes to the activity only when that activity is a
                    // SearchProductStoreTipActivity.
                    if (!TextUtils.isEmpty(searchHint)
                            && getActivity() instanceof SearchProductStoreTipActivity) {
                        ((SearchProductStoreTipActivity) getActivity()).setSearchHint(searchHint);
                    }
                }
            }
        }
    }

    @Override
    protected void setupFilter() {
        super.setupFilter();

        tipFilterView = createFilterView("Type");
        // These values are what filter_type receives. All Tips sends an empty string, which fails
        // to parse and falls back to 0.
        tipFilterView.setMenuItemsAndValues(new String[]{"All Tips", "Videos", "Photo & Text"},
                new String[]{"", "2", "1"});
        tipFilterView.getBottomMenuPopupWindow().setTitleText("Search Tips by");
        tipFilterView.getBottomMenuPopupWindow().setDisableClearFilter(true);
        tipFilterView.setFilterChangeListener(new CustomFilterView.FilterChangeListener() {
            @Override
            public void onFilterChanged(String value, CustomFilterView filterView) {
                try {
                    // Videos gives 2 and Photo & Text gives 1. An empty or non-numeric value
                    // becomes 0, which adds no vt limit to the search.
                    filter_type = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    filter_type = 0;
                }
                totalFilterView.checkChildFilters();
                clearPage();
                search();
            }
        });
        filterLayout.addView(tipFilterView);

        totalFilterView.setMenuItemsAndValues(new String[]{
                tipFilterView.getText().toString()}, new Object[]{tipFilterView});
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    // Click handling is handed to OnTipItemClickListener with the item's data,
                    // view, position and id.
                    listener.onItemClick(adapter.getItemData(position), view, position,
                            adapter.getItemId(position));
                }
            }
        });
        tipsFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the popup opens. All three buttons share
                // searchFilterListener, and the fourth gets none.
                hideSoftKeyboard();
                filterPopup.showDialog(v, searchFilterListener, searchFilterListener, searchFilterListener, null);
            }
        });
    }

    @Override
    public void search(String query) {
        super.search(query);
        final int generation = ++searchGeneration;

        if (TextUtils.isEmpty(query))
            return;

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("n", "" + page_size);
        // Uses the inherited keyword field, not the query argument, for both the request and the
        // analytics event.
        paramsMap.put("q", keyword);
        // filter_type 1 sends vt=0 and 2 sends vt=1; 0 sends no vt.
        if (filter_type==1){
            paramsMap.put("vt","0");
        }else if (filter_type==2){
            paramsMap.put("vt","1");
        }

        //Search tip from an tag
        if (topicData != null) {
            paramsMap.put("fti", String.valueOf(topicData.getTopicID()));
        }

        // Cursor paging: a later page sends the last loaded tip's sort key as a. A first page
        // sends no cursor and shows the refresh spinner instead.
        if (datas != null && datas.size() > 0 && page > 0) {
            paramsMap.put("a", datas.get(datas.size() - 1).getSortKey());
        } else {
            recyclerView.setRefreshing(true);
        }

        Map<String, String> params = new HashMap<>();
        params.put("Search Query", keyword);
        params.put("From", "Search Tab");
        params.put("Filter", "All");
        GlobalAnalytics.getInstance().log("SEARCH_TIPS", params);

        TipsService.getInstance().tipSearchList(paramsMap, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object result) {
                if (generation != searchGeneration)
                    return;
                FlurryAgent.logEvent("SearchTips");
                if (result instanceof List) {
                    List<MessageData> entityList = (List<MessageData>) result;
                    // Page 0 replaces the rows and later pages append. A page of at least
                    // page_size keeps load-more on: with page_size 20, a reply of 20 keeps it on
                    // and a reply of 12 turns it off.
                    if (page == 0) {
                        datas.clear();
                    }
                    page++;
                    datas.addAll(entityList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setHasMore(entityList.size() >= page_size);
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object result) {
                if (generation != searchGeneration)
                    return;
                TrusperUtils.dismissProgress();
                recyclerView.setPullLoadMoreCompleted();
                // No rows after a search: mark the empty state, show the no-results header and
                // load recommended tips.
                if (adapter.getAdvanceCount() == 0) {
                    noSearchResult = true;
                    adapter.addHeaderView(noResultsHeaderView);
                    getRecommendWhenNoSearchResults();
                } else {
                    noSearchResult = false;
                }
            }
        });
        adapter.addHeaderView(null);
    }

    @Override
    public void getSuggestionValue(String query) {
        super.getSuggestionValue(query);
        Map<String, String> suggestionParamMap = new HashMap<>();
        // Suggestions go to SearchSuggestionService with the raw query as q, and come back through
        // the inherited suggestionResponseHandler.
        suggestionParamMap.put("q", query);
        SearchSuggestionService.getInstance().suggestionList(suggestionParamMap, suggestionResponseHandler);
    }

    @Override
    protected void getRecommendWhenNoSearchResults() {
        super.getRecommendWhenNoSearchResults();
        Map<String, String> params = new HashMap<>();
        params.put("alt", "json");//返回数据格式
        params.put("n", String.valueOf(page_size));
        // Continuing the recommendations sends the last sort key and reuses randomSeed. A first
        // call draws a new seed, which then stays for its later pages.
        if (datas.size() > 0 && page > 0) {
            params.put("a", datas.get(datas.size() - 1).getSortKey());
        } else {
            Random R = new Random();
            randomSeed = Math.abs(R.nextInt());
        }
        params.put("rs", String.valueOf(randomSeed));
        TipsService.getInstance().getNormalTipList(params, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<MessageData> entityList = (List<MessageData>) data;
                    if (page == 0) {
                        datas.clear();
                    }
                    page++;
                    datas.addAll(entityList);
                    // The no-results header is added on every loaded recommendation page, not only
                    // on the first.
                    adapter.addHeaderView(noResultsHeaderView);
                    recyclerView.setHasMore(entityList.size() >= page_size);
                    adapter.notifyDataSetChanged();
                }
                // The popular-tips title shows only when there are tips beneath it.
                headerTitleLayout.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }
}
