/*
 * Abstract base for a search tab that shows a suggestion list, a pull-to-refresh and load-more
 * list of results of type T, and filter views. Loading is lazy: loadData acts only once the view
 * is built and the fragment has become visible, and it refreshes only when a keyword is already
 * set. search(String) here only records the keyword and switches views; it fetches nothing itself.
 * setupFilter, filterChanged and getRecommendWhenNoSearchResults are empty hooks, and adapter is
 * never assigned in this class. isSearched decides whether the suggestion list comes back after a
 * suggestion request finishes, and noSearchResult decides whether refresh and load more run a
 * search or ask for recommendations.
 */
package com.syvemex.truspertips.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.search.SearchProductStoreTipActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.search.SearchSuggestionAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.Suggestion;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.CustomFilterView;
import com.syvemex.truspertips.widget.custom.HorizontalLineHeader;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchBasicFragment<T> extends BasicFragment implements
        PullLoadMoreRecyclerView.PullLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    protected List<T> datas;
    protected RequestOptions options;

    protected HttpResponseHandler suggestionResponseHandler;

    protected Handler mHandler = new Handler();

    /**
     * Reset to 0 by clearPage on each refresh; load more does not change it here.
     */
    protected int page = 0;
    protected int page_size = 20;

    @Deprecated
    protected boolean isEnd = false;

    @Deprecated
    protected View noResultsView;
    /**
     * Null before any search and set to false by search; isNoSearchResults counts null as false.
     */
    protected Boolean noSearchResult = null;
    /**
     * Set true by search and false by getSuggestionValue; while true, a finished suggestion
     * request does not show the suggestion list again.
     */
    protected boolean isSearched = false;
    protected String keyword;
    protected LinearLayout pinnedLayout;
    protected PullLoadMoreRecyclerView recyclerView;
    protected BasicAdvancedAdapter<T> adapter;
    protected ListView suggestionListView;
    protected List<Suggestion> suggestionList;
    protected SearchSuggestionAdapter suggestionAdapter;

    protected LayoutInflater inflater;
    protected CustomFilterView totalFilterView;

    /**
     * isVisible, hasLoadedOnce and initOver together gate loadData so the first load runs once,
     * after both view creation and visibility.
     */
    private boolean isVisible;
    private boolean hasLoadedOnce;
    private boolean initOver;
    private View view;
    public String searchHint;

    protected View noResultsHeaderView;
    protected HorizontalLineHeader headerTitleLayout;
    protected TextView headerTitleView;
    protected LinearLayout filterLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_search_product_store, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initOver is set only after initViewEvent returns, so a loadData call from
        // setUserVisibleHint before this point does nothing and the call below picks it up.
        this.view = view;
        initViewEvent();
        initOver = true;
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If visibility arrives before the view exists, isVisible stays true and onViewCreated's
        // loadData performs the load; if it never arrives, nothing loads.
        if (isVisibleToUser && !hasLoadedOnce) {
            isVisible = true;
            loadData();
        }
    }

    @Override
    protected void initView() {
        pinnedLayout = (LinearLayout)view.findViewById(R.id.pinned_layout);
        recyclerView = (PullLoadMoreRecyclerView)view.findViewById(R.id.scroll);
        noResultsView = view.findViewById(R.id.no_results);
        // Inflated without a parent and not attached here.
        noResultsHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_no_results_header, null);
        headerTitleLayout = (HorizontalLineHeader) noResultsHeaderView.findViewById(R.id.header_title);
        headerTitleView = headerTitleLayout.getTextView();
        headerTitleView.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
        // The refresh spinner comes to rest 24dp from the top.
        recyclerView.getSwipeRefreshLayout().setProgressViewOffset(false, 0,
                TrusperUtils.dip2px(getActivity(), 24));
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.musely_green),
                getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.yellow));
        recyclerView.getRecyclerView().setBackgroundColor(Color.WHITE);
        recyclerView.getRecyclerView().setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                        false));
        recyclerView.getRecyclerView().
                addItemDecoration(
                        new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10)));

        totalFilterView = (CustomFilterView) view.findViewById(R.id.filter);
        filterLayout = (LinearLayout) view.findViewById(R.id.filter_layout);
        setupFilter();

        datas = new ArrayList<>();

        suggestionListView = (ListView) view.findViewById(R.id.suggest_list);
        suggestionList = new ArrayList<>();
        suggestionAdapter = new SearchSuggestionAdapter(getActivity());
        suggestionAdapter.setValue(suggestionList);
        suggestionListView.setAdapter(suggestionAdapter);

        suggestionResponseHandler = new BasicHttpResponseHandler(mHandler) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {

                // Only a List result replaces the suggestions; other data leaves the current list
                // unchanged.
                if (data instanceof List) {
                    FlurryAgent.logEvent("SearchSuggestion");
                    List<Suggestion> list = (List<Suggestion>) data;
                    if (list != null) {
                        suggestionList.clear();
                        suggestionList.addAll(list);
                        suggestionAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Keeps the list hidden when a search started while the suggestion request was
                // running.
                if (!isSearched) {
                    suggestionListView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    protected void initData() {
        options = TaImageLoader.getSearchTipOption();
    }

    private void loadData() {
        if (isVisible && initOver) {
            // Marked loaded even when there is no keyword, so a later visibility change does not
            // retry.
            hasLoadedOnce = true;
            if (!TextUtils.isEmpty(keyword)) {
                onRefresh();
            }
        }
    }

    @Override
    protected void setEvent() {
        recyclerView.setOnPullLoadMoreListener(this);
        suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tapped suggestion hides the list and, only when the host is a
                // SearchProductStoreTipActivity and the fragment is attached, asks the host to
                // search its text.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof Suggestion) {
                    Suggestion suggestion = (Suggestion) object;
                    suggestionListView.setVisibility(View.GONE);
                    if (getActivity() instanceof SearchProductStoreTipActivity && isAdded()) {
                        ((SearchProductStoreTipActivity) getActivity()).searchWithSuggestion(suggestion.getText());
                    }
                }
            }
        });

        totalFilterView.setFilterChangeListener(new CustomFilterView.FilterChangeListener() {
            @Override
            public void onFilterChanged(String selectedValue, CustomFilterView filterView) {
                filterChanged(selectedValue);
            }
        });
    }

    protected void setupFilter() {

    }

    public void clearFilter() {
        // Cleared only when a filter is active, so an unfiltered view is left alone.
        if (totalFilterView != null && totalFilterView.isFiltered()) {
            totalFilterView.clearFilter();
        }
    }

    protected void filterChanged(String selectedValue) {
    }

    /**
     * Inflated with filterLayout for layout params but not attached; the caller adds it. Default
     * text equals the initial text.
     */
    protected CustomFilterView createFilterView(String text) {
        CustomFilterView filterView = (CustomFilterView) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_search_custom_filter, filterLayout, false);
        filterView.setText(text);
        filterView.setDefaultText(text);
        return filterView;
    }

    /**
     * Null-safe because adapter may be unset in this class.
     */
    public void clearPage() {
        page = 0;
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void search(String keyword) {
        isSearched = true;
        // Resets the no-result flag, so refresh and load more run searches again until something
        // sets it.
        noSearchResult = false;
        suggestionListView.setVisibility(View.GONE);
        // An empty keyword keeps the previous keyword and stops the progress dialog and the pull
        // or load-more indicator.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            pinnedLayout.setVisibility(View.VISIBLE);
        } else {
            TrusperUtils.dismissProgress();
            recyclerView.setPullLoadMoreCompleted();
        }
    }

    /**
     * use for update search
     */
    protected void search() {
        // Re-runs the search with the stored keyword.
        search(keyword);
    }

    public void clearSuggestionValue() {
        suggestionList.clear();
        suggestionAdapter.notifyDataSetChanged();
        suggestionListView.setVisibility(View.VISIBLE);
    }

    public void getSuggestionValue(String value) {
        // Only clears the searched flag; this class fetches no suggestions.
        isSearched = false;
    }

    @Override
    public void onRefresh() {
        // Refresh clears the page first; load more appends and leaves the page as it is.
        clearPage();
        if (isNoSearchResults()) {
            getRecommendWhenNoSearchResults();
        } else {
            search(keyword);
        }
    }

    @Override
    public void onLoadMore() {
        if (isNoSearchResults()) {
            getRecommendWhenNoSearchResults();
        } else {
            search(keyword);
        }
    }

    /**
     * Called only if isNoSearchResults
     */
    protected void getRecommendWhenNoSearchResults() {
    }

    public boolean isNoSearchResults() {
        // Null-safe unboxing of the tri-state flag.
        return noSearchResult != null && noSearchResult;
    }

    public String getKeyword() {
        return keyword;
    }
}
