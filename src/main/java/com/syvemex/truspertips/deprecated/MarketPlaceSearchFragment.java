/*
 * Runs a tabbed search screen in which one input field sends its text as a tip, product, store,
 * user or group search, and offers debounced suggestions on the tips, products and stores tabs.
 * Each tab keeps its own list, adapter and 1-based page counter, and the tab listener points the
 * one shared recycler view at the selected tab's adapter before starting a fresh search. Each
 * search or recommendation callback first checks that its tab is still selectedTab, then appends a
 * page. Search callbacks end in onDataBack, which sets noSearchResult when the adapter is empty
 * and then loads popular items under a header, paged by the shared page counter. setEvent wires
 * listeners to the views and adapters built in initView, and product results also rebuild the
 * filter/sort view from the returned facets.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.TopGroupsActivity;
import com.syvemex.truspertips.activity.TopProductActivity;
import com.syvemex.truspertips.activity.UsersKnowActivity;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.activity.group.MyGroupsActivity;
import com.syvemex.truspertips.activity.helpout.AddPhotoPostActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.activity.tip.LeaderBoardActivity;
import com.syvemex.truspertips.activity.tip.TopicTipsActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.search.SearchGroupRecyclerAdapter;
import com.syvemex.truspertips.adpater.search.SearchProductRecyclerAdapter;
import com.syvemex.truspertips.adpater.search.SearchStoreRecyclerAdapter;
import com.syvemex.truspertips.adpater.search.SearchSuggestionAdapter;
import com.syvemex.truspertips.adpater.search.SearchTipRecyclerAdapter;
import com.syvemex.truspertips.adpater.search.SearchUserRecyclerAdapter;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.Suggestion;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.business.group.GroupService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.tip.SearchSuggestionService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.FANConfigModel;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.marketplace.Bucket;
import com.syvemex.truspertips.model.marketplace.Facet;
import com.syvemex.truspertips.model.marketplace.FacetProduct;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.utils.AdRequest;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.FilterSortView;
import com.syvemex.truspertips.widget.custom.HorizontalLineHeader;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow2;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.syvemex.truspertips.widget.recycler.expandable.SimpleListDividerDecorator;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketPlaceSearchFragment extends BasicFragment implements View.OnClickListener, FilterSortView.FilterListener, FilterSortView.AllBrandListener {

    /**
     * Set to the newest fragment each time onCreateView runs and handed out by getInstance; it
     * stays null until a view has been created.
     */
    private static MarketPlaceSearchFragment instance;
    /**
     * Bound to the looper of the thread that builds the fragment; every BasicHttpResponseHandler
     * created in this class is given this same handler.
     */
    private final Handler mHandler = new Handler();
    private EditText inputEd;
    private Button cancelBtn;
    private View searchLayout;
    private TabLayout tabLayout;
    /**
     * selectedTab is compared by identity in every tab dispatch chain below. productsTab and
     * storesTab are always created, even when turnOffMPUI keeps them out of the tab layout, so
     * those comparisons never see null.
     */
    private TabLayout.Tab selectedTab, tipsTab, productsTab, storesTab, usersTab, groupsTab;
    private TextView tipsFilterBtn, canAdd, addTip;
    private GridView popTopicsGridView, moreTopicsGridView, seeMoreGridView;
    /**
     * Filled from the topic database and reordered by the "normal" config list; it backs the
     * second topic grid and is sent whole with the intent when the "More" cell is tapped.
     */
    private List<TopicModel> moreTopicscList = new ArrayList<>();
    /**
     * shadowView is moved into the recycler's no-results layout during initView, and clicking it
     * resets the search just as the cancel button does.
     */
    private View shadowView, view, filterSortLayout;
    private ListView suggestionListView;
    private PullLoadMoreRecyclerView recyclerView;
    private View recyclerViewParentView;
    private View noResultsHeaderView;
    private TextView noResultsHeaderTitleView;
    /**
     * The recycler's own no-results text view; hideAllResultView keeps it hidden, and the shared
     * noResultsHeaderView is shown instead.
     */
    @Deprecated
    private View noResultsView;
    private LinearLayout cannotSearchTipsLayout, tipsFilterLayout;
    private BottomPopupWindow2 filterPopup;
    /**
     * Debounce timer for suggestion requests; each qualifying text change cancels the pending one
     * and schedules a new one, and search() cancels it so no suggestions arrive after a search
     * starts.
     */
    private Timer timer;
    private InputMethodManager imm;
    private FilterSortView filterSortProductView;
    private SearchSuggestionAdapter suggestionAdapter;
    private SearchTipRecyclerAdapter tipAdapter;
    private SearchProductRecyclerAdapter productAdapter;
    private SearchStoreRecyclerAdapter shopAdapter;
    private SearchUserRecyclerAdapter userAdapter;
    private SearchGroupRecyclerAdapter groupsAdapter;
    private List<MessageData> messageList;
    private List<Product> productList;
    private List<Shop> shopList;
    private List<UserData> friendsList;
    private List<GroupData> groupDataList;
    /**
     * page is the shared cursor for the recommendation requests: newSearch resets it to 0, and
     * each recommendation success clears the list when it is 0 and then increments it. rs keeps
     * the random value sent with recommended tips across their pages.
     */
    private int page, rs;
    /**
     * Set by onDataBack; while true, pull-to-refresh and load-more fetch recommendations instead
     * of repeating the search.
     */
    private boolean noSearchResult;

    private RecyclerView.ItemDecoration simpleListDividerDecorator;

    private FANConfigModel model;
    private String searchText;
    /**
     * Starts from the filter view's default parameters, is replaced in full by onFilterChange, and
     * is merged into every product search and the all-brands request.
     */
    private Map<String, String> sortFilterMap = new HashMap<>();

    private BaseAdapter seeMoreAdapter;
    /**
     * Parallel to wantSeeStrId by index: getCount uses this array's length while getItem and
     * getView index the string array, so both must keep the same length. turnOnMPUI and
     * turnOffMPUI rewrite slot 0 only.
     */
    private int[] wantSeeIconIds = {
            R.drawable.cart_icon,
            R.drawable.all_time_best,
            R.drawable.top_tippers_pink,
            R.drawable.users_i_know,
            R.drawable.top_groups,
            R.drawable.my_groups

    };
    private int[] wantSeeStrId = {
            R.string.general__shopping_cart,
            R.string.all_time_best,
            R.string.top_tippers,
            R.string.users_i_know,
            R.string.top_groups,
            R.string.my_groups2,
    };

    /**
     * 1-based page counters, one per tab. A request made while a counter is 1 is treated as a
     * first page: its success clears the list, and it sends no cursor or page parameter.
     */
    private int tipPage = 1, productPage = 1, shopPage = 1;
    private int userPage = 1;
    private int groupPage = 1;
    /**
     * One of FILTER_ALL, FILTER_VSIBILITY or FILTER_MYLIKES, chosen in the filter popup;
     * getTipValue turns the latter two into a "vt" parameter.
     */
    private int tipFilterType = FILTER_ALL;
    private HttpResponseHandler suggestionResponseHandler;
    private List<Suggestion> suggestionList;
    private SearchSuggestionService suggestionService;
    private BasicHttpResponseHandler searchUserHandler;
    /**
     * Gates the text watcher: the tab listener sets it true for tips, products and stores and
     * false for users and groups, and a suggestion click clears it briefly so writing the chosen
     * text does not request new suggestions.
     */
    private boolean flagSuggest = true;
    /**
     * True once a search fetch starts and false once a suggestion fetch starts; suggestion
     * callbacks show their list only while it is false, so late suggestions do not cover search
     * results.
     */
    private boolean isSearched = false;

    public MarketPlaceSearchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before inflation so getInstance returns this fragment even while its view is
        // still being built.
        instance = this;
        view = inflater.inflate(R.layout.fragment_search_mp, container, false);
        initViewEvent();
        // Must follow initViewEvent because it writes to inputEd and selects groupsTab, both of
        // which need to exist already.
        autoSearch();
        return view;
    }

    public static MarketPlaceSearchFragment getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        inputEd = view.findViewById(R.id.input_edit);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        tabLayout = view.findViewById(R.id.tabLayout);

        initTabs();

        searchLayout = view.findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.GONE);
        popTopicsGridView = view.findViewById(R.id.popular_topics_gridView);
        moreTopicsGridView = view.findViewById(R.id.more_topics_gridView);
        seeMoreGridView = view.findViewById(R.id.see_more_gridView);
        filterSortProductView = view.findViewById(R.id.filter_view);
        filterSortProductView.setRelevanceSortType(true);
        // Seeds the shared map with the filter view's defaults, with relevance sort set just
        // above, so the first product search carries them.
        sortFilterMap.putAll(filterSortProductView.getParams());
        filterSortLayout = view.findViewById(R.id.filter_layout);

        suggestionListView = view.findViewById(R.id.search_tips_suggest);
        suggestionService = new SearchSuggestionService();
        suggestionList = new ArrayList<>();
        suggestionAdapter = new SearchSuggestionAdapter(getActivity());
        suggestionAdapter.setValue(suggestionList);
        suggestionListView.setAdapter(suggestionAdapter);

        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);
        recyclerView.setLinearLayout();
        recyclerView.getRecyclerView().setItemAnimator(null);
        // Kept in a field so the tab listener can remove the divider and add it back; the users
        // tab is the only tab shown without it.
        simpleListDividerDecorator = new SimpleListDividerDecorator(getResources().getDrawable(R.drawable.list_divider), false);
        recyclerView.getRecyclerView().addItemDecoration(simpleListDividerDecorator);

        // The inner RecyclerView's parent gets a white background so the area around the list
        // matches the rows.
        recyclerViewParentView = (View) recyclerView.getRecyclerView().getParent();
        recyclerViewParentView.setBackgroundColor(getResources().getColor(R.color.white));

        noResultsView = recyclerView.getNoResultsView();
        noResultsView.setBackgroundColor(getResources().getColor(R.color.white));
        // The cast assumes the no-results view sits in a FrameLayout. The view is stretched to
        // fill, its top margin removed, and its text pinned to the top centre below 100dp of
        // padding.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) noResultsView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        ((TextView) noResultsView).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        noResultsView.setPadding(0, TrusperUtils.dip2px(getContext(), 100), 0, 0);

        messageList = new ArrayList<>();
        tipAdapter = new SearchTipRecyclerAdapter(getContext(), messageList);
        tipAdapter.setShowShoppableFlag(true);
        productList = new ArrayList<>();
        productAdapter = new SearchProductRecyclerAdapter(getContext(), productList);
        shopList = new ArrayList<>();
        shopAdapter = new SearchStoreRecyclerAdapter(getContext(), shopList);
        friendsList = new ArrayList<>();
        userAdapter = new SearchUserRecyclerAdapter(getContext(), friendsList);
        groupDataList = new ArrayList<>();
        groupsAdapter = new SearchGroupRecyclerAdapter(getContext(), groupDataList);

        recyclerView.setAdapter(tipAdapter);


        tipsFilterLayout = view.findViewById(R.id.tips_filter_layout);
        tipsFilterBtn = view.findViewById(R.id.tips_filter_btn);

        filterPopup = new BottomPopupWindow2(getActivity());
        filterPopup.setTitleText(getString(R.string.search));
        filterPopup.setButtonText1(getString(R.string.search_all_tips));
        filterPopup.setButtonText2(getString(R.string.search_regular_tips));
        filterPopup.setButtonText3(getString(R.string.search_vtips));
        filterPopup.setButton4Visibility(View.GONE);

        cannotSearchTipsLayout = view.findViewById(R.id.can_search);
        canAdd = view.findViewById(R.id.can_find);
        addTip = view.findViewById(R.id.can_add);

        // The shadow is detached from its inflated place and re-added inside the recycler's
        // no-results layout, which is forced visible, so the overlay covers the result area that
        // the cancel-like click on it resets.
        shadowView = view.findViewById(R.id.shadow);
        ((ViewGroup) shadowView.getParent()).removeView(shadowView);
        recyclerView.getNoResultsLayout().addView(shadowView);
        recyclerView.getNoResultsLayout().setVisibility(View.VISIBLE);

        // Inflated once and reused: setNoResultsHeaderView and the recommendation callbacks attach
        // this same view to whichever adapter is current.
        noResultsHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_no_results_header, null);
        noResultsHeaderView.setBackgroundColor(getResources().getColor(R.color.light_gray));
        noResultsHeaderTitleView = ((HorizontalLineHeader) noResultsHeaderView.findViewById(R.id.header_title)).getTextView();
        noResultsHeaderTitleView.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));

        // Receives product and store suggestions only; tip suggestions come back through
        // suggestionServiceListener instead.
        suggestionResponseHandler = new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                // The shared suggestionList is cleared and refilled in place rather than
                // reassigned, and then the adapter is notified; a null list leaves the previous
                // suggestions untouched.
                if (data instanceof List<?>) {
                    FlurryAgent.logEvent("SearchSuggestion");
                    List<Suggestion> suggestionList = (List<Suggestion>) data;
                    if (suggestionList != null) {
                        MarketPlaceSearchFragment.this.suggestionList.clear();
                        MarketPlaceSearchFragment.this.suggestionList.addAll(suggestionList);
                        suggestionAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                // Runs after success or failure. The list appears only if no search has started
                // since the request (isSearched false), there is at least one suggestion, and the
                // current tab offers suggestions. On a failure, this can show the previous
                // suggestions again.
                if (!isSearched &&
                        !suggestionList.isEmpty() &&
                        (selectedTab == tipsTab || selectedTab == productsTab
                                || selectedTab == storesTab)) {
                    suggestionListView.setVisibility(View.VISIBLE);
                    shadowView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Creates all five tabs but adds only tips, users and groups. turnOnMPUI later inserts
     * products at index 1 and stores at index 2.
     */
    private void initTabs() {
        tipsTab = newTab(getString(R.string.search_tab__filter__tips));
        productsTab = newTab(getString(R.string.search_tab__filter__products));
        storesTab = newTab(getString(R.string.search_tab__filter__stores));
        usersTab = newTab(getString(R.string.search_tab__filter__users));
        groupsTab = newTab(getString(R.string.search_tab__filter__groups));

        tabLayout.removeAllTabs();
        tabLayout.addTab(tipsTab);
        tabLayout.addTab(usersTab);
        tabLayout.addTab(groupsTab);

        // Runs before setEvent registers the tab listener, so tips becomes selectedTab and turns
        // green without starting a search.
        updateTab(tipsTab, true);
    }

    /**
     * The same BasicTextView is both the tab's custom view and its tag; updateTab recolours it
     * through the tag, and turnOnMPUI checks the custom view to decide whether to rebuild the tab.
     */
    private TabLayout.Tab newTab(String title) {
        TabLayout.Tab tab = tabLayout.newTab();
        BasicTextView basicTextView = new BasicTextView(getContext());
        basicTextView.setText(title);
        basicTextView.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.HEADER, TypefaceFactory.Thickness.REGULAR));
        basicTextView.setGravity(Gravity.CENTER);
        basicTextView.setPadding(10, 0, 0, 10);
        basicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        basicTextView.setSingleLine();
        basicTextView.setTextColor(getResources().getColor(R.color.gray));
        basicTextView.setAllCaps(true);
        tab.setCustomView(basicTextView);
        tab.setTag(basicTextView);
        return tab;
    }

    /**
     * A null tab is ignored. Unselecting only greys the text and leaves selectedTab alone; the
     * next onTabSelected moves selectedTab.
     */
    private void updateTab(TabLayout.Tab tab, boolean isSelected) {
        if (tab == null) {
            return;
        }
        if (isSelected) {
            selectedTab = tab;
        }
        if (tab.getTag() instanceof TextView) {
            ((TextView) tab.getTag()).setTextColor(isSelected ? getResources().getColor(R.color.musely_green) : getResources().getColor(R.color.gray));
        }
    }

    @Override
    protected void initData() {
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Each cell is inflated fresh and tagged with its string resource id (an Integer), which
        // the see-more click listener switches on to choose the screen to open.
        seeMoreAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return wantSeeIconIds.length;
            }

            @Override
            public Object getItem(int i) {
                return getString(wantSeeStrId[i]);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.want_see_more_item, null);

                view.setTag(wantSeeStrId[i]);
                ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(wantSeeIconIds[i]);
                ((TextView) view.findViewById(R.id.item_name)).setText(getString(wantSeeStrId[i]));
                return view;
            }
        };

        seeMoreGridView.setAdapter(seeMoreAdapter);

        // An experiment flag decides whether the product and store tabs and the cart entry appear;
        // otherwise slot 0 of the see-more grid becomes the reward entry.
        if (ExperimentAssignments.isMPEnabled()) {
            turnOnMPUI();
        } else {
            turnOffMPUI();
        }

        // Shared by the email, phone and keyword user lookups. Results that arrive after the user
        // left the users tab are dropped; otherwise page 1 replaces the list, later pages append,
        // and userPage advances once per success.
        searchUserHandler = new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (data instanceof List<?>) {
                    if (usersTab != selectedTab) {
                        return;
                    }
                    FlurryAgent.logEvent("SearchTippers");
                    List<UserData> userDataList = (List<UserData>) data;
                    if (userPage == 1) {
                        userAdapter.getData().clear();
                    }
                    userPage++;
                    userAdapter.addData(userDataList);
                    userAdapter.notifyDataSetChanged();
                    // The request asks for 20 users, so a full page such as 20 keeps load-more on,
                    // while 7 turns it off.
                    if (userDataList.size() < 20) {
                        recyclerView.setHasMore(false);
                    } else {
                        recyclerView.setHasMore(true);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                onDataBack();
            }
        };

        // Topic grids come from the local database and app config; the ad config only loads a
        // model that getTipValue uses later.
        getTopicsValue();
        getFacebookAd();
    }

    /**
     * Consumes a one-shot hand-off from OldMainActivity: tabToGroup and keyword are cleared after
     * use, so a later call does nothing until the activity sets them again.
     */
    public void autoSearch() {
        if (getActivity() instanceof OldMainActivity && isAdded()) {
            OldMainActivity mainActivity = (OldMainActivity) getActivity();
            if (mainActivity.tabToGroup == true) {
                mainActivity.tabToGroup = false;
                inputEd.setText(mainActivity.keyword);
                mainActivity.keyword = "";
                // A synthetic ACTION_UP is fed straight to the touch listener to open the search
                // layout, show the keyboard and reveal the cancel button, as a real tap would.
                long downTime = SystemClock.uptimeMillis();
                long eventTime = downTime;
                MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, 0);
                inputEdTouchListener.onTouch(inputEd, motionEvent);
                // Selecting the groups tab fires the tab listener, which already runs a search.
                // The explicit call below runs only when the tab was already selected, because
                // reselecting a tab does not search.
                boolean groupsAlreadySelected = groupsTab == selectedTab;
                groupsTab.select();
                if (groupsAlreadySelected) {
                    getGroupSearchValue();
                }
            }
        }
    }

    /**
     * Chooses the "popular ..." title for the shared header from the selected tab; unknown tabs
     * keep the previous text.
     */
    private void updateNoResultsHeaderTitleView() {
        if (tipsTab == selectedTab) {
            noResultsHeaderTitleView.setText(R.string.here_are_some_popular_tips);
        } else if (productsTab == selectedTab) {
            noResultsHeaderTitleView.setText(R.string.here_are_some_popular_products);
        } else if (storesTab == selectedTab) {
            noResultsHeaderTitleView.setText(R.string.here_are_some_popular_stores);
        } else if (usersTab == selectedTab) {
            noResultsHeaderTitleView.setText(R.string.here_are_some_popular_users);
        } else if (groupsTab == selectedTab) {
            noResultsHeaderTitleView.setText(R.string.here_are_some_popular_groups);
        }
    }

    /**
     * Sends load-more and refresh to the selected tab's popular-items request while noSearchResult
     * holds; each of these requests pages with the shared page field.
     */
    private void getRecommendWhenNoSearchResults() {
        if (tipsTab == selectedTab) {
            getRecommendTips();
        } else if (productsTab == selectedTab) {
            getRecommendProducts();
        } else if (storesTab == selectedTab) {
            getRecommendStores();
        } else if (usersTab == selectedTab) {
            getRecommendUsers();
        } else if (groupsTab == selectedTab) {
            getRecommendGroups();
        }
    }

    /**
     * With no loaded tips or page 0, no cursor is sent and a fresh non-negative random rs is
     * drawn. Later pages send the last tip's sort key under "a" and reuse the same rs, so one
     * browse session keeps a single rs value.
     */
    protected void getRecommendTips() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("alt", "json");
        params.put("n", String.valueOf(pageSize));
        if (messageList.size() > 0 && page > 0) {
            params.put("a", messageList.get(messageList.size() - 1).getSortKey());
        } else {
            Random t = new Random();
            int i = t.nextInt();
            i = Math.abs(i);
            rs = i;
        }
        params.put("rs", String.valueOf(rs));
        TipsService.getInstance().getNormalTipList(params, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (tipsTab != selectedTab) {
                    return;
                }
                if (data instanceof List<?>) {
                    List<MessageData> mds = (List<MessageData>) data;
                    // page is 0 only for the first recommendation page after newSearch, so that
                    // response replaces the list and later ones append.
                    if (page == 0) {
                        messageList.clear();
                    }
                    page++;
                    messageList.addAll(mds);
                    // The shared header is attached on every success so the popular results always
                    // sit under the "here are some popular" title.
                    tipAdapter.addHeaderView(noResultsHeaderView);

                    // A page shorter than pageSize ends load-more; with pageSize 20, a reply of 12
                    // stops paging.
                    recyclerView.setHasMore(mds.size() >= pageSize);
                    tipAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * The first call omits "page" because page is still 0; after each success page grows, so the
     * next calls send page=1, then page=2, and so on, always sorted by trending descending.
     */
    protected void getRecommendProducts() {
        Map<String, String> params = new HashMap<String, String>();
        if (page >= 1) {
            params.put("page", String.valueOf(page));
        }
        params.put("size", String.valueOf(pageSize));

        params.put("sort", "TRENDING,DESC");

        // The map is flattened into one parameter string for ProductService, unlike the tip and
        // user services, which take the map itself.
        String param = TrusperUtils.generateUrlParamFromMap(params, null);
        ProductService.getInstance().getProductList(param, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (productsTab != selectedTab) {
                    return;
                }
                if (data instanceof List<?>) {
                    List<Product> productList = (List<Product>) data;
                    if (page == 0) {
                        MarketPlaceSearchFragment.this.productList.clear();
                    }
                    page++;
                    MarketPlaceSearchFragment.this.productList.addAll(productList);
                    productAdapter.addHeaderView(noResultsHeaderView);

                    recyclerView.setHasMore(productList.size() >= pageSize);
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * Same paging as the recommended products, but it asks for brand shops only, ordered by sales
     * descending.
     */
    protected void getRecommendStores() {
        Map<String, String> params = new HashMap<String, String>();
        if (page >= 1) {
            params.put("page", String.valueOf(page));
        }
        params.put("brandsOnly", "1");
        params.put("size", String.valueOf(pageSize));
        params.put("sort", "SALES,DESC");
        String param = TrusperUtils.generateUrlParamFromMap(params, null);
        ShopService.getInstance().getShopList(param, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (storesTab != selectedTab) {
                    return;
                }
                if (data instanceof List<?>) {
                    List<Shop> shopList = (List<Shop>) data;
                    if (page == 0) {
                        MarketPlaceSearchFragment.this.shopList.clear();
                    }
                    page++;
                    MarketPlaceSearchFragment.this.shopList.addAll(shopList);
                    shopAdapter.addHeaderView(noResultsHeaderView);

                    recyclerView.setHasMore(shopList.size() >= pageSize);
                    shopAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * Always asks for 20 users; after the first page it also sends the last loaded user's sort key
     * under "a" so the next page follows it.
     */
    protected void getRecommendUsers() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("alt", "json");
        params.put("n", "20");
        params.put("k", "mc");
        params.put("o", "d");
        params.put("of", "0");
        if (friendsList.size() > 0 && page > 0) {
            params.put("a", friendsList.get(friendsList.size() - 1).getSortKey());
        }
        UserSafetyService.getInstance().getAllUsers(params, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (usersTab != selectedTab) {
                    return;
                }
                if (data instanceof List<?>) {
                    List<UserData> userDataList = (List<UserData>) data;
                    if (page == 0) {
                        // A full reply of 20 keeps load-more enabled, matching the fixed "n"
                        // above.
                        friendsList.clear();
                    }
                    page++;
                    friendsList.addAll(userDataList);
                    userAdapter.addHeaderView(noResultsHeaderView);
                    userAdapter.notifyDataSetChanged();
                    recyclerView.setHasMore(userDataList.size() >= 20);
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * Fixed request parameters are sent as they stand. When groups are loaded and groupPage is
     * above 1, the last group's sort key goes under "a", or the loaded count goes under "s" if
     * that key is empty.
     */
    private void getRecommendGroups() {
        Map<String, String> params = new HashMap<>();
        params.put("n", "20");
        params.put("fggmsN", "m");
        params.put("fgsp", "F");
        params.put("ihf", "1");
        params.put("k", "rp");
        if (groupDataList != null && groupDataList.size() > 0 && groupPage > 1) {
            GroupData groupData = groupDataList.get(groupDataList.size() - 1);
            String sortKey = groupData.getSortKey();
            if (!TextUtils.isEmpty(sortKey)) {
                params.put("a", sortKey);
            } else {
                params.put("s", String.valueOf(groupDataList.size()));
            }
        }

        GroupService.getInstance().getAllGroupsList(params, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (data instanceof List<?>) {
                    if (groupsTab != selectedTab) {
                        return;
                    }
                    if (data instanceof List<?>) {
                        List<GroupData> groupDataList = (List<GroupData>) data;
                        if (page == 0) {
                            MarketPlaceSearchFragment.this.groupDataList.clear();
                        }
                        page++;
                        MarketPlaceSearchFragment.this.groupDataList.addAll(groupDataList);
                        groupsAdapter.addHeaderView(noResultsHeaderView);
                        groupsAdapter.notifyDataSetChanged();
                        recyclerView.setHasMore(groupDataList.size() >= 20);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * Wires listeners onto views and adapters that initView must already have created; a null view
     * here would fail on the first setter.
     */
    @Override
    protected void setEvent() {
        inputEd.setOnFocusChangeListener(focusChangeListener);
        inputEd.setOnTouchListener(inputEdTouchListener);
        inputEd.setOnKeyListener(keyListener);
        inputEd.addTextChangedListener(textWatcher);

        canAdd.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        tipsFilterBtn.setOnClickListener(this);
        shadowView.setOnClickListener(this);
        filterSortProductView.setFilterListener(this);
        filterSortProductView.setAllBrandListener(this);
        popTopicsGridView.setOnItemClickListener(onItemClickListener);
        moreTopicsGridView.setOnItemClickListener(onItemClickListener);

        // The tag read here is the Integer string id set by seeMoreAdapter.getView, so the switch
        // follows whatever wantSeeStrId holds at that index, including the slot 0 entry swapped by
        // the MP toggles.
        seeMoreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                switch ((Integer) view.getTag()) {
                    case R.string.tips_i_liked:
                        intent = new Intent(getActivity(), CreatedLikedSavedTipsActivity.class);
                        intent.putExtra("type", "Liked");
                        intent.putExtra("title", "Tips I Liked");
                        getActivity().startActivity(intent);
                        break;
                    case R.string.all_time_best:
                        intent = new Intent(getActivity(), CreatedLikedSavedTipsActivity.class);
                        intent.putExtra("type", "Best");
                        intent.putExtra("title", "Best of Musely");
                        getActivity().startActivity(intent);
                        break;
                    case R.string.top_products:
                        getActivity().startActivity(new Intent(getActivity(), TopProductActivity.class));
                        break;
                    case R.string.top_tippers:
                        intent = new Intent(getActivity(), LeaderBoardActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    case R.string.top_groups:
                        getActivity().startActivity(new Intent(getActivity(), TopGroupsActivity.class));
                        break;
                    case R.string.users_i_know:
                        getActivity().startActivity(new Intent(getActivity(), UsersKnowActivity.class));
                        break;
                    case R.string.my_groups2:
                        Map<String, String> properties = new HashMap<String, String>();
                        properties.put("From", "Search Tab");
                        GlobalAnalytics.getInstance().log("VIEW_MY_GROUP_LIST", properties);
                        getActivity().startActivity(new Intent(getActivity(), MyGroupsActivity.class));
                        break;
                    case R.string.hot_tips:
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("weburl", AppConfigHelper.getHotTipsUrl());
                        intent.putExtra("title", "HOT TIPS");
                        GlobalAnalytics.getInstance().log("VIEW_HOT_TIPS_FEED");
                        getActivity().startActivity(intent);
                        break;
                    case R.string.reward:
                        IntentManager.Reward.view(getActivity(), null, null);
                        break;
                    case R.string.general__shopping_cart:
                        intent = new Intent(getContext(), ShoppingCartActivity.class);
                        intent.putExtra("from", "Search Tab");
                        getActivity().startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // On each tab change, suggestions and the tips filter row are set for the new tab, the
        // adapter is swapped, and a fresh search starts from page 1 for that tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTab(tab, true);
                if (tipsTab == selectedTab) {
                    flagSuggest = true;
                    tipsFilterLayout.setVisibility(View.VISIBLE);
                } else {
                    flagSuggest = false;
                    tipsFilterLayout.setVisibility(View.GONE);
                    if (productsTab == selectedTab || storesTab == selectedTab) {
                        flagSuggest = true;
                    }
                }
                if (usersTab == selectedTab) {
                    inputEd.setHint(R.string.enter_username_email);
                } else {
                    inputEd.setHint(R.string.search_by_keyword);
                }
                filterSortLayout.setVisibility(View.GONE);

                // Reset to true so an earlier tab's exhausted state does not block load-more on
                // the new tab; groups then set it false until its first reply arrives.
                recyclerView.setHasMore(true);

                // The divider is removed before it may be added again, so switching tabs never
                // stacks duplicate decorations; the users branch leaves it off.
                recyclerView.getRecyclerView().removeItemDecoration(simpleListDividerDecorator);

                if (tipsTab == selectedTab) {
                    recyclerView.getRecyclerView().addItemDecoration(simpleListDividerDecorator);
                    recyclerView.setAdapter(tipAdapter);
                } else if (productsTab == selectedTab) {
                    filterSortLayout.setVisibility(View.VISIBLE);
                    recyclerView.getRecyclerView().addItemDecoration(simpleListDividerDecorator);
                    recyclerView.setAdapter(productAdapter);
                } else if (storesTab == selectedTab) {
                    recyclerView.getRecyclerView().addItemDecoration(simpleListDividerDecorator);
                    recyclerView.setAdapter(shopAdapter);
                } else if (usersTab == selectedTab) {
                    recyclerView.setAdapter(userAdapter);
                } else if (groupsTab == selectedTab) {
                    recyclerView.getRecyclerView().addItemDecoration(simpleListDividerDecorator);
                    recyclerView.setAdapter(groupsAdapter);
                    recyclerView.setHasMore(false);
                }

                // Runs even with an empty field. The tips, users and groups fetches then just
                // complete the pull state, while the products and stores fetches return at once.
                search();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only recolours the tab and does not search again; autoSearch depends
                // on this and searches groups itself when the groups tab is already selected.
                updateTab(tab, true);
            }
        });
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A manual refresh while recommendations are showing reloads more recommendations,
                // because page is not reset here.
                if (noSearchResult) {
                    getRecommendWhenNoSearchResults();
                } else {
                    newSearch();
                }
            }

            @Override
            public void onLoadMore() {
                // While recommendations are shown, load-more keeps paging them with the shared
                // page counter instead of the tab's own counter.
                if (noSearchResult) {
                    getRecommendWhenNoSearchResults();
                    return;
                }
                if (tipsTab == selectedTab) {
                    getTipValue();
                } else if (productsTab == selectedTab) {
                    getProductSearchValue();
                } else if (storesTab == selectedTab) {
                    getStoreSearchValue();
                } else if (usersTab == selectedTab) {
                    getUserValue();
                } else if (groupsTab == selectedTab) {
                    getGroupSearchValue();
                }

            }
        });

        suggestionService.setSuggestionServiceListener(suggestionServiceListener);
        suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object itemAtPosition = parent.getItemAtPosition(position);
                if (itemAtPosition instanceof Suggestion) {
                    Suggestion suggestion = (Suggestion) itemAtPosition;
                    // flagSuggest is cleared around setText so afterTextChanged returns early and
                    // no new suggestion request is scheduled for the chosen text; the list is
                    // hidden and the keyboard closed before searching.
                    flagSuggest = false;
                    inputEd.setText(suggestion.getText());
                    flagSuggest = true;
                    suggestionListView.setVisibility(View.GONE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    newSearch();
                }

            }
        });

        tipAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            // Created once per tip adapter listener, with the activity current at setEvent time,
            // and reused for every tip tap.
            OnTipItemClickListener tipClickListener = new OnTipItemClickListener(getActivity());

            @Override
            public void onItemClick(View view, int position) {
                tipClickListener.onItemClick((Object) tipAdapter.getItemData(position), view, position, tipAdapter.getItemId(position));
            }
        });
        productAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Product product = productAdapter.getItemData(position);
                if (product != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "Search");
                    // Opens the product with a bundle marking the source as "Search"; null
                    // products, for example a header position, are ignored.
                    IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, product, bundle);
                }
            }
        });
        shopAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Shop shop = shopAdapter.getItemData(position);
                if (shop != null) {
                    Intent intent = new Intent(getActivity(), ShopProfileActivity.class);
                    intent.putExtra(Constants.INTENT_SHOP_ID, shop.getId());
                    getActivity().startActivity(intent);
                }
            }
        });
        userAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                UserData userData = userAdapter.getItemData(position);
                // Taps are ignored when the fragment is detached or the row has no user data.
                if (getActivity() != null && userData != null) {
                    IntentManager.User.viewUserProfile(getActivity(), userData.getUserId());
                }
            }
        });
        groupsAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GroupData groupData = groupsAdapter.getItemData(position);
                if (groupData != null && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
                    intent.putExtra(Constants.INTENT_GROUP_ID, groupData.getId());
                    MarketPlaceSearchFragment.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Maps the three popup buttons to filter types and ignores any other view. The chosen label is
     * copied to the filter button, and tips restart at page 1 through getTipValue directly,
     * leaving page and noSearchResult as they were.
     */
    View.OnClickListener searchFilterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialogButton1) {
                tipFilterType = FILTER_ALL;
            } else if (v.getId() == R.id.dialogButton2) {
                tipFilterType = FILTER_VSIBILITY;
            } else if (v.getId() == R.id.dialogButton3) {
                tipFilterType = FILTER_MYLIKES;
            } else {
                return;
            }
            TextView textView = (TextView) v;
            String filterText = textView.getText().toString();
            tipsFilterBtn.setText(filterText);

            tipPage = 1;
            getTipValue();

            filterPopup.dismiss();
        }
    };

    /**
     * Only gaining focus is handled: the shadow appears, and updateInputEdDrawable drops the left
     * search icon because the field is focused.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == true) {
                shadowView.setVisibility(View.VISIBLE);
                updateInputEdDrawable();
            }
        }
    };

    /**
     * Always returns false, so the EditText still handles the touch (focus, cursor). An ACTION_UP
     * opens the search layout. If the touch lands within the right drawable's width of the right
     * edge, the field is cleared: with a width of 600 and a 48-pixel icon, x of 552 or more clears
     * it.
     */
    View.OnTouchListener inputEdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v != inputEd) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                searchLayout.setVisibility(View.VISIBLE);

                shadowView.setVisibility(View.VISIBLE);
                // Restores the tips filter row if something hid it, but only while the tips tab is
                // selected.
                if (tipsTab == selectedTab && tipsFilterLayout.getVisibility() == View.GONE) {
                    tipsFilterLayout.setVisibility(View.VISIBLE);
                }
                if (cancelBtn.isShown() == false) {
                    cancelBtn.setVisibility(View.VISIBLE);
                }
                Drawable drawables = inputEd.getCompoundDrawables()[2];
                if (drawables != null && event.getX() >= (inputEd.getRight() - inputEd.getLeft()) - drawables.getBounds().width()) {
                    inputEd.setText("");
                    updateInputEdDrawable();
                }
            }
            return false;
        }
    };

    /**
     * Enter on key-up starts a search only when the field has text and then consumes the event;
     * every other key, and Enter on an empty field, passes through.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                String text = inputEd.getText().toString();
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!TextUtils.isEmpty(text)) {
                        search();
                        return true;
                    }
                }
            }
            return false;
        }
    };

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Text that is empty or a single character, or typed while flagSuggest is false, schedules
        // nothing. Otherwise any pending timer is replaced, so typing "sh" then "sho" quickly
        // makes one request 500 ms after the last change, which reads the field's text when it
        // fires.
        @Override
        public void afterTextChanged(Editable s) {
            String text = inputEd.getText().toString();
            if (TextUtils.isEmpty(text) == true || text.length() < 2 || flagSuggest == false) {
                return;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the request is posted back
                    // to the input view's thread before it touches views.
                    inputEd.post(new Runnable() {
                        @Override
                        public void run() {
                            getSuggestionValue();
                        }
                    });
                }
            }, 500);
            updateInputEdDrawable();
        }
    };


    /**
     * Hides the suggestion list, the "can't find" prompt, the shadow and the no-results text;
     * callers that want the shadow show it again afterwards.
     */
    private void hideAllResultView() {
        suggestionListView.setVisibility(View.GONE);
        cannotSearchTipsLayout.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
    }

    /**
     * The left search icon shows only while unfocused, and the right delete icon only while there
     * is text. The touch listener's clear-on-tap depends on that right drawable being present.
     */
    private void updateInputEdDrawable() {
        int drawableLeftId = inputEd.isFocused() ? 0 : R.drawable.search_grey;
        if (inputEd.length() > 0) {
            inputEd.setCompoundDrawablesWithIntrinsicBounds(drawableLeftId, 0, R.drawable.delete_gray, 0);
        } else {
            inputEd.setCompoundDrawablesWithIntrinsicBounds(drawableLeftId, 0, 0, 0);
        }
    }

    /**
     * The keyboard is hidden only when there is text. newSearch runs first, then the overlays are
     * hidden and the shadow is shown again, and any pending suggestion timer is cancelled so
     * suggestions cannot pop up over the results.
     */
    private void search() {
        if (imm.isActive() && inputEd.length() > 0) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        newSearch();
        hideAllResultView();
        shadowView.setVisibility(View.VISIBLE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Resets recommendation state (page 0, noSearchResult false, header removed) before restarting
     * the selected tab at page 1, so a later empty result starts recommendations from their first
     * page.
     */
    private void newSearch() {
        page = 0;
        noSearchResult = false;
        setNoResultsHeaderView(false);
        if (tipsTab == selectedTab) {
            tipPage = 1;
            getTipValue();
        } else if (productsTab == selectedTab) {
            productPage = 1;
            getProductSearchValue();
        } else if (storesTab == selectedTab) {
            shopPage = 1;
            getStoreSearchValue();
        } else if (usersTab == selectedTab) {
            userPage = 1;
            getUserValue();
        } else if (groupsTab == selectedTab) {
            groupPage = 1;
            getGroupSearchValue();
        }
    }

    /**
     * Both grids start from the full database topic list and are narrowed and reordered by the
     * config's "hot" and "normal" id arrays. If the config fails to parse, whichever list was not
     * filtered yet keeps every topic.
     */
    private void getTopicsValue() {
        TopicDBManager manager = TopicDBManager.getInstance();
        List<TopicModel> popularTopicsList = new ArrayList<>();
        moreTopicscList.clear();
        popularTopicsList.addAll(manager.getAllTopic());
        moreTopicscList.addAll(manager.getAllTopic());

        String topicsMap = AppConfigHelper.getBrowseByTopicsMap(getContext());
        try {
            JSONObject jsonObject = new JSONObject(topicsMap);
            if (!jsonObject.isNull("hot")) {
                JSONArray hotTopics = jsonObject.getJSONArray("hot");
                filter(popularTopicsList, hotTopics);
            }
            if (!jsonObject.isNull("normal")) {
                JSONArray normalTopics = jsonObject.getJSONArray("normal");
                filter(moreTopicscList, normalTopics);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // add the "More" entry
        TopicModel moreModule = new TopicModel();
        // The -1 id marks the "More" cell: the grid adapter gives it its own view type, and the
        // click listener attaches moreTopicscList to the intent for it.
        moreModule.setTopicID(-1);
        moreModule.setShoreName("More");
        popularTopicsList.add(moreModule);

        popTopicsGridView.setAdapter(new TopicGridViewAdapter(getActivity(), popularTopicsList));
        moreTopicsGridView.setAdapter(new TopicGridViewAdapter(getActivity(), moreTopicscList));
    }

    /**
     * Keeps only topics whose ids appear in the array, in the array's order; unknown ids and
     * unreadable entries are skipped. For topics 3, 5, 9 and the array [9, 3, 7], the list becomes
     * 9, 3. An id repeated in the array repeats the topic.
     */
    private void filter(List<TopicModel> topicList, JSONArray jArr) {
        List<TopicModel> newTopicModels = new ArrayList<>();
        Map<Integer, TopicModel> topicModelMap = new HashMap<>();
        for (TopicModel topic : topicList) {
            topicModelMap.put(topic.getTopicID(), topic);
        }
        for (int i = 0; i < jArr.length(); i++) {
            try {
                Integer hotID = jArr.getInt(i);
                if (topicModelMap.containsKey(hotID)) {
                    newTopicModels.add(topicModelMap.get(hotID));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        topicList.clear();
        topicList.addAll(newTopicModels);
    }

    /**
     * Two view types: the -1 "More" cell uses its own layout with no data bound, and every other
     * topic gets an image and name and is tagged with its TopicModel. Views are inflated fresh on
     * each call.
     */
    public static class TopicGridViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<TopicModel> data;

        public TopicGridViewAdapter(Context context, List<TopicModel> data) {
            this.mContext = context;
            this.data = data;
        }

        /**
         * A null argument is ignored, and the adapter is not notified; callers must call
         * notifyDataSetChanged themselves.
         */
        public void setData(List<TopicModel> data) {
            if (data == null) {
                return;
            }
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int i) {
            return data == null ? null : data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Positions outside the list fall back to type 0; only a topic whose id is -1 yields type
         * 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position >= 0 && position < data.size()) {
                TopicModel topic = data.get(position);
                if (topic.getTopicID() == -1) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            View view;

            int type = getItemViewType(i);

            if (type == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.topic_cell_layout2_more, null);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.topic_cell_item, null);

                TopicModel topic = data.get(i);
                view.setTag(topic);

                ImageView urlImageView = (ImageView) view.findViewById(R.id.topic_image);
                BasicTextView text = (BasicTextView) view.findViewById(R.id.topic_name);
                TaImageLoader.load2(urlImageView.getContext(), topic.getThumbnailURL(), urlImageView, null);
                text.setText(topic.getShoreName());
            }

            return view;

        }
    }

    private static final int FILTER_ALL = 0;
    private static final int FILTER_VSIBILITY = 1;
    private static final int FILTER_MYLIKES = 2;

    /**
     * Shared by both topic grids and acting only on TopicModel items, so each tap opens the
     * topic's tips from the search tab, and the "More" cell also carries the whole more-topics
     * list.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Object itemAtPosition = parent.getItemAtPosition(position);

            if (itemAtPosition instanceof TopicModel) {
                TopicModel topicmodle = (TopicModel) itemAtPosition;
                Intent intent = new Intent(getActivity(), TopicTipsActivity.class);
                intent.putExtra("type", topicmodle.getTopicType());
                intent.putExtra("topicId", topicmodle.getTopicID());
                intent.putExtra("topicName", topicmodle.getShortName(true));
                if (topicmodle.getTopicID() == -1) {
                    intent.putExtra("topics", (Serializable) moreTopicscList);
                }
                intent.putExtra("from", "Search Tab");
                startActivity(intent);
            }
        }

    };

    /**
     * Only loads the ad placement config; getTipValue reads its positions and placementId when tip
     * results arrive.
     */
    private void getFacebookAd() {
        model = TrusperUtils.getFANConfigModel("TipSearchFANConfig");
    }

    /**
     * Any "@" after trimming counts as an email, so "a@" matches; null does not.
     */
    private boolean isSearchingEmail(String q) {
        if (q == null) {
            return false;
        }
        if (q.trim().contains("@")) {
            return true;
        }
        return false;
    }

    /**
     * Needs at least 7 characters after trimming, all of them digits: "5551234" matches, while
     * "555-1234" and "123456" do not.
     */
    private boolean isSearchingPhone(String q) {
        if (q == null) {
            return false;
        }
        q = q.trim();
        if (q.length() < 7) {
            return false;
        }
        if (TextUtils.isDigitsOnly(q)) {
            return true;
        }
        return false;
    }

    /**
     * The email check runs before the phone check, so "1234567@x" goes to email lookup. Only the
     * keyword path sends a "q" and an "s" offset; the email and phone lookups pass the encoded
     * text with the fixed parameters.
     */
    private void getUserValue() {
        String text = inputEd.getText().toString();
        if (TextUtils.isEmpty(text)) {
            recyclerView.setPullLoadMoreCompleted();
            return;
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("Search Query", text);
        properties.put("Filter", "All");
        GlobalAnalytics.getInstance().log("SEARCH_USERS", properties);

        Map<String, String> params = new HashMap<>();
        params.put("alt", "json");
        params.put("n", "20");

        String encodedQuery;
        try {
            // Spaces are first turned into "%20". URLEncoder then encodes that "%" as "%25", and
            // the final replace turns "%2520" back into "%20", so "ann lee" becomes "ann%20lee"
            // rather than "ann+lee".
            encodedQuery = URLEncoder.encode(text.replace(" ", "%20"), "UTF-8").replace("%2520", "%20");
        } catch (UnsupportedEncodingException unused) {
            encodedQuery = text;
        }

        if (isSearchingEmail(text)) {
            UserSafetyService.getInstance().getProfileDataByEmailAddress(encodedQuery, params, searchUserHandler);
        } else if (isSearchingPhone(text)) {
            UserSafetyService.getInstance().getProfileDataByMobileNumber(encodedQuery, params, searchUserHandler);
        } else {
            params.put("q", text);
            // From the second page on, the count of users already loaded is sent under "s"; only
            // first-page requests show the refresh spinner.
            if (friendsList != null && friendsList.size() > 0 && userPage > 1) {
                params.put("s", friendsList.size() + "");
            } else {
                recyclerView.setRefreshing(true);
            }
            params.put("alt", "json");
            UserSafetyService.getInstance().getSearchUserList(params, searchUserHandler);
        }
    }

    /**
     * isSearched is set before the empty check, so even an empty field stops pending suggestions
     * from being shown. Later pages send the last tip's sort key under "a", and the chosen filter
     * adds "vt" as "0" or "1".
     */
    private void getTipValue() {
        isSearched = true;
        String text = inputEd.getText().toString();
        if (TextUtils.isEmpty(text)) {
            recyclerView.setPullLoadMoreCompleted();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("n", pageSize + "");
        params.put("q", text);

        if (tipFilterType == FILTER_VSIBILITY) {
            params.put("vt", "0");
        } else if (tipFilterType == FILTER_MYLIKES) {
            params.put("vt", "1");
        }
        if (messageList != null && messageList.size() > 0 && tipPage > 1) {
            MessageData messageData = messageList.get(messageList.size() - 1);
            params.put("a", messageData.getSortKey());
        } else {
            recyclerView.setRefreshing(true);
        }

        Map<String, String> property = new HashMap();
        property.put("Search Query", text);
        property.put("From", "Search Tab");
        property.put("Filter", "All");
        GlobalAnalytics.getInstance().log("SEARCH_TIPS", property);

        TipsService.getInstance().tipSearchList(params, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (tipsTab != selectedTab) {
                    return;
                }
                if (data instanceof List<?>) {
                    List<MessageData> mds = (List<MessageData>) data;
                    FlurryAgent.logEvent("SearchTips");
                    // tipPage 1 marks a new query or filter, so the adapter's old tips are cleared
                    // before this page is added.
                    if (tipPage == 1) {
                        tipAdapter.getData().clear();
                    }
                    tipPage++;
                    tipAdapter.addData(mds);
                    tipAdapter.notifyDataSetChanged();
                    // Ad slots are taken from the front of model.positions. Each slot below the
                    // last loaded index gets its own ad request and is removed, and the loop stops
                    // at the first slot not yet reached. With positions 3 and 15 and 10 tips, slot
                    // 3 is requested and 15 waits for later pages.
                    if (model != null) {
                        if (model.positions != null && messageList != null) {
                            while (model.positions.size() > 0) {
                                Integer integer = model.positions.get(0);
                                int position = integer;
                                if (position >= messageList.size() - 1) {
                                    break;
                                }
                                AdRequest adRequest = new AdRequest(getActivity(), new AdRequest.AdInsertListener() {
                                    @Override
                                    public void addAd(int id, int position, MessageData data) {
                                        // The ad is inserted only if it arrived and its position
                                        // still fits the current list, from 0 to size inclusive.
                                        if (data == null) {
                                            return;
                                        }
                                        if (position < 0 || messageList.size() < position) {
                                            return;
                                        }
                                        messageList.add(position, data);
                                        tipAdapter.notifyDataSetChanged();
                                    }
                                }, 0, model.placementId, position);
                                adRequest.loadAd();
                                adRequest.setAdListener(new AdRequest.AdListener() {
                                    @Override
                                    public void onAdClicked(Ad ad, String s, int id) {
                                        Map<String, String> properties = new HashMap<>();
                                        properties.put("Type", "Facebook Audience Network");
                                        properties.put("Id", "" + id);
                                        GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", properties);
                                    }
                                });
                                model.positions.remove(0);
                            }
                        }
                    }

                    // A page shorter than pageSize ends load-more; a full page keeps it on.
                    if (mds.size() < pageSize) {
                        recyclerView.setHasMore(false);
                    } else {
                        recyclerView.setHasMore(true);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                onDataBack();
            }
        });
    }


    /**
     * Clearing isSearched lets this reply show its list. Tips go through suggestionService with
     * "q", and products and stores go through the shared handler with "query"; users and groups
     * send nothing.
     */
    private void getSuggestionValue() {
        isSearched = false;
        String text = inputEd.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (tipsTab == selectedTab) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("q", text);
            suggestionService.suggestionList(paramMap);
        } else {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("query", text);
            String param = TrusperUtils.generateUrlParamFromMap(paramMap, null);
            if (productsTab == selectedTab) {
                ProductService.getInstance().getProductSuggestList(param, suggestionResponseHandler);
            } else if (storesTab == selectedTab) {
                ShopService.getInstance().getShopSuggestList(param, suggestionResponseHandler);
            }
        }
    }

    /**
     * A success only refreshes the list while the tips tab is selected. Any other operation falls
     * through to the visibility check, which can show the suggestions already held when no search
     * has started since.
     */
    SearchSuggestionService.SearchSuggestionServiceListener suggestionServiceListener = new SearchSuggestionService.SearchSuggestionServiceListener() {

        @Override
        public void onDataback(int operation, Object data) {
            switch (operation) {
                case ServiceRequest.MSG_SUCCESS:
                    if (tipsTab != selectedTab) {
                        return;
                    }
                    FlurryAgent.logEvent("SearchSuggestion");
                    List<Suggestion> suggestionList = suggestionService.suggestionList;
                    if (suggestionList != null) {
                        MarketPlaceSearchFragment.this.suggestionList.clear();
                        MarketPlaceSearchFragment.this.suggestionList.addAll(suggestionList);
                        suggestionAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }

            if (isSearched == false &&
                    suggestionList.isEmpty() == false) {
                suggestionListView.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.GONE);
            }

        }
    };

    /**
     * A keyword that differs from searchText counts as a new search: it resets productPage, and it
     * drops any "sort" from the request and sets relevance sort on the view. Filter changes keep
     * the same keyword, so their chosen sort is sent.
     */
    private void getProductSearchValue() {
        isSearched = true;
        boolean isNewSearch = false;

        String text = inputEd.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (!text.equals(searchText)) {
            productPage = 1;
            searchText = text;
            isNewSearch = true;
        }

        Map<String, String> params = new HashMap<>();
        params.put("keyword", text);

        // Local pages start at 1 and server pages at 0, so productPage 3 sends page=2; the first
        // page sends no page and shows the refresh spinner.
        if (productPage > 1) {
            // server pagination is 0 based
            params.put("page", String.valueOf(productPage - 1));
        } else {
            recyclerView.setRefreshing(true);
        }
        params.put("size", String.valueOf(20));
        params.putAll(sortFilterMap);

        if (isNewSearch) {
            filterSortProductView.setRelevanceSortType(true);
            params.remove("sort");
        }

        ProductService.getInstance().getProductFacetAllCategory(params, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (productsTab != selectedTab) {
                    return;
                }
                FlurryAgent.logEvent("SearchProduct");
                if (data instanceof FacetProduct) {
                    FacetProduct facetProduct = (FacetProduct) data;
                    List<Product> products = facetProduct.getProductList();
                    // Only a first page rebuilds the filter menus from facets, so loading more
                    // products keeps the menus already shown.
                    if (productPage == 1) {
                        productList.clear();
                        updateFacetsSearch(facetProduct.getFacetList());
                    }
                    productPage++;
                    productAdapter.addData(products);
                    productAdapter.notifyDataSetChanged();
                    // Size 20 is requested, so fewer than 20 products ends load-more.
                    if (products.size() < 20) {
                        recyclerView.setHasMore(false);
                    } else {
                        recyclerView.setHasMore(true);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                super.onFinish(response, data);
                onDataBack();
            }

        });
        // Analytics are logged right after the request is sent, so an empty field, which returns
        // earlier, logs nothing.
        Map<String, String> properties = new HashMap<>();
        properties.put("Search Query", text);
        properties.put("From", "Shop Tab");
        GlobalAnalytics.getInstance().log("SEARCH_PRODUCT", properties);
    }

    /**
     * Pages like product search: local shopPage 2 sends server page 1, and fewer than 20 shops
     * ends load-more; results that arrive after leaving the stores tab are dropped.
     */
    private void getStoreSearchValue() {
        isSearched = true;
        String text = inputEd.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("keyword", text);

        if (shopPage > 1) {
            // server pagination is 0 based
            params.put("page", String.valueOf(shopPage - 1));
        } else {
            recyclerView.setRefreshing(true);
        }
        params.put("size", String.valueOf(20));
        ShopService.getInstance().searchShop(TrusperUtils.generateUrlParamFromMap(params, null), new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (data instanceof List<?>) {
                    if (storesTab != selectedTab) {
                        return;
                    }
                    FlurryAgent.logEvent("SearchStore");
                    List<Shop> shops = (List<Shop>) data;
                    if (shopPage == 1) {
                        shopList.clear();
                    }
                    shopPage++;
                    shopAdapter.addData(shops);
                    shopAdapter.notifyDataSetChanged();
                    if (shops.size() < 20) {
                        recyclerView.setHasMore(false);
                    } else {
                        recyclerView.setHasMore(true);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                onDataBack();
            }
        });
        Map<String, String> properties = new HashMap<>();
        properties.put("Search Query", text);
        properties.put("From", "Search Tab");
        GlobalAnalytics.getInstance().log("SEARCH_STORE", properties);
    }

    /**
     * Runs after every search reply, success or not. It ends the pull state, hides the overlays,
     * and, when the current BasicAdvancedAdapter reports a zero count, sets noSearchResult and
     * loads popular items, so a failed first page also leads to recommendations. Adapters of other
     * types leave noSearchResult unchanged.
     */
    private void onDataBack() {
        recyclerView.setPullLoadMoreCompleted();
        inputEd.clearFocus();
        hideAllResultView();
        if (recyclerView.getRecyclerView().getAdapter() == null ||
                recyclerView.getRecyclerView().getAdapter() instanceof BasicAdvancedAdapter == false) {
            return;
        }
        BasicAdvancedAdapter adapater = (BasicAdvancedAdapter) recyclerView.getRecyclerView().getAdapter();
        if (adapater.getAdvanceCount() == 0) {
            noSearchResult = true;
            setNoResultsHeaderView(true);
            getRecommendWhenNoSearchResults();
        } else {
            noSearchResult = false;
            setNoResultsHeaderView(false);
        }
    }

    /**
     * The title is refreshed first so the header matches the current tab; showing passes the
     * shared header view, and hiding passes null to the AdvancedAdapter.
     */
    private void setNoResultsHeaderView(boolean showView) {
        updateNoResultsHeaderTitleView();
        RecyclerView.Adapter adapter = recyclerView.getRecyclerView().getAdapter();
        if (adapter instanceof AdvancedAdapter) {
            ((AdvancedAdapter) adapter).addHeaderView(showView ? noResultsHeaderView : null);
        }
    }

    /**
     * Spaces are replaced with "%20" by hand, and the spinner shows on every call, including
     * load-more. Cursor rules match getRecommendGroups: sort key under "a", or the loaded count
     * under "s" when the key is empty.
     */
    private void getGroupSearchValue() {
        String text = inputEd.getText().toString();
        if (TextUtils.isEmpty(text)) {
            recyclerView.setPullLoadMoreCompleted();
            return;
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("Search Query", "" + text);
        GlobalAnalytics.getInstance().log("SEARCH_GROUP", properties);

        recyclerView.setRefreshing(true);
        Map<String, String> params = new HashMap<>();
        params.put("q", text.replaceAll(" ", "%20"));
        params.put("n", "20");
        if (groupDataList != null && groupDataList.size() > 0 && groupPage > 1) {
            GroupData groupData = groupDataList.get(groupDataList.size() - 1);
            String sortKey = groupData.getSortKey();
            if (!TextUtils.isEmpty(sortKey)) {
                params.put("a", sortKey);
            } else {
                params.put("s", String.valueOf(groupDataList.size()));
            }
        }
        GroupService.getInstance().getGroupSearchList(params, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                if (groupsTab != selectedTab) {
                    return;
                }
                if (data instanceof List<?>) {
                    List<GroupData> groupDataList = (List<GroupData>) data;
                    FlurryAgent.logEvent("SearchGroup");
                    if (groupPage == 1) {
                        MarketPlaceSearchFragment.this.groupDataList.clear();
                    }
                    groupPage++;
                    MarketPlaceSearchFragment.this.groupDataList.addAll(groupDataList);
                    groupsAdapter.notifyDataSetChanged();
                    // A full reply of 20 groups turns load-more back on after the tab listener
                    // turned it off.
                    recyclerView.setHasMore(groupDataList.size() >= 20);
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                onDataBack();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and a shadow tap share one reset: the cancel button is hidden and the field
            // cleared, which the text watcher ignores because the text is empty, then focus, the
            // icons, the search layout and the keyboard are reset.
            case R.id.cancel_btn:
            case R.id.shadow:
                cancelBtn.setVisibility(View.GONE);
                inputEd.setText("");
                inputEd.clearFocus();
                updateInputEdDrawable();
                searchLayout.setVisibility(View.GONE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            case R.id.tips_filter_btn:
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The same listener handles the three visible buttons, and the fourth, hidden in
                // initView, gets null.
                filterPopup.showDialog(v, searchFilterListener, searchFilterListener, searchFilterListener, null);
                break;
            case R.id.can_add:
                Intent creatiIntent = new Intent();
                creatiIntent.setClass(getActivity(), AddPhotoPostActivity.class);
                startActivity(creatiIntent);
                break;
            default:
                break;
        }
    }

    /**
     * A tab position of -1 means the tab is not in the layout, so each missing tab is re-added,
     * and rebuilt first if it lost its custom view. Products go to index 1 and stores to 2, and
     * scrollable mode fits five tabs. Slot 0 of the see-more arrays changes even when the fragment
     * is not attached.
     */
    public void turnOnMPUI() {
        if (isAdded()) {
            if (productsTab != null && productsTab.getPosition() == -1) {
                if (productsTab.getCustomView() == null) {
                    productsTab = newTab(getString(R.string.search_tab__filter__products));
                }
                tabLayout.addTab(productsTab, 1);
            }
            if (storesTab != null && storesTab.getPosition() == -1) {
                if (storesTab.getCustomView() == null) {
                    storesTab = newTab(getString(R.string.search_tab__filter__stores));
                }
                tabLayout.addTab(storesTab, 2);
            }
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        wantSeeIconIds[0] = R.drawable.cart_icon;
        wantSeeStrId[0] = R.string.general__shopping_cart;

        if (seeMoreAdapter != null) {
            seeMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the product and store tabs only if they are in the layout, switches back to fixed
     * mode for three tabs, and puts the reward entry in see-more slot 0.
     */
    public void turnOffMPUI() {
        if (isAdded()) {
            if (productsTab != null && productsTab.getPosition() != -1) {
                tabLayout.removeTab(productsTab);
            }
            if (storesTab != null && storesTab.getPosition() != -1) {
                tabLayout.removeTab(storesTab);
            }
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        wantSeeIconIds[0] = R.drawable.reward_;
        wantSeeStrId[0] = R.string.reward;

        if (seeMoreAdapter != null) {
            seeMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The new filters replace the whole map, and products restart at page 1. The keyword is
     * unchanged, so getProductSearchValue keeps the selected sort instead of forcing relevance.
     */
    @Override
    public void onFilterChange(Map<String, String> filterMap) {

        recyclerView.setRefreshing(true);
        recyclerView.isHasMore();
        recyclerView.setPullRefreshEnable(true);
        productPage = 1;
        sortFilterMap.clear();
        sortFilterMap.putAll(filterMap);
        getProductSearchValue();
    }

    /**
     * Filled by the all-brands request that updateFacetsSearch sends when the brand facet reports
     * more brands; seeAllBrand reads it.
     */
    private List<Bucket> allBrands = new ArrayList<>();

    /**
     * If the full brand list has loaded, it replaces the brand menu; otherwise the brand menu is
     * hidden.
     */
    @Override
    public void seeAllBrand() {
        if (allBrands != null && allBrands.size() > 0) {

            String names[];

            names = new String[allBrands.size()];
            for (int i = 0; i < allBrands.size(); i++) {
                names[i] = allBrands.get(i).getValue();
            }

            filterSortProductView.setBrandFilterMenusAndValues(names, null, null);
            filterSortProductView.setBrandFilterMenuVisibility(View.VISIBLE);
        } else {
            filterSortProductView.setBrandFilterMenuVisibility(View.GONE);
        }
    }

    /**
     * When several facets share a type, the last one wins; type "VALUE" is the brand facet. The
     * certification menu is added only if the feature facet has buckets, and a brand facet whose
     * "other" count is above 0 triggers a separate request that fills allBrands.
     */
    private void updateFacetsSearch(List<Facet> facets) {
        if (facets == null || facets.size() <= 0) {
            return;
        }
        Facet facetBrand = null, facetCategory = null, facetFeature = null;
        for (Facet facet : facets) {
            if ("VALUE".equals(facet.getType())) {
                facetBrand = facet;
            } else if ("CATEGORY".equals(facet.getType())) {
                facetCategory = facet;
            } else if ("FEATURE".equals(facet.getType())) {
                facetFeature = facet;
            }
        }
        // Checked after the facet scan but before any string lookup, since the menus come from
        // resources.
        if (getContext() == null) {
            return;
        }
        List<String> menus = new ArrayList<>();
        menus.addAll(Arrays.asList(FilterSortView.getDefaultMenus(getContext())));
        if (facetFeature != null && facetFeature.getBuckets() != null && !facetFeature.getBuckets().isEmpty()) {
            menus.add(getContext().getString(R.string.certification));
            filterSortProductView.setFacetFeatureName(facetFeature.getName());
            filterSortProductView.setFeatureBuckets(facetFeature.getBuckets());
        }
        filterSortProductView.setFilterMenus(menus.toArray(new String[0]), null);
        if (facetCategory != null) {
            filterSortProductView.setFacetCategoryName(facetCategory.getName());
            updateFilterCategory(facetCategory);
        }
        if (facetBrand != null) {
            filterSortProductView.setFacetBrandName(facetBrand.getName());
            updateFilterBrand(facetBrand);

            if (facetBrand.getOther() > 0) {
                String text = inputEd.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("keyword", text);
                params.put("promotedFirst", "1");
                params.putAll(sortFilterMap);

                ProductService.getInstance().getProductFacetAllBrand(params, new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof List<?>) {
                            List<Bucket> brands = (List<Bucket>) data;
                            allBrands.clear();
                            allBrands.addAll(brands);
                        }
                    }
                });
            }
        }
    }

    /**
     * Category names and ids are kept in matching order so the filter view can map a chosen name
     * back to its id; an empty bucket list hides the category menu.
     */
    protected void updateFilterCategory(Facet category) {
        if (category != null && filterSortProductView != null) {
            List<Bucket> buckets = category.getBuckets();
            if (buckets != null && buckets.size() > 0) {
                String names[] = new String[buckets.size()];
                Object values[] = new Object[buckets.size()];
                for (int i = 0; i < buckets.size(); i++) {
                    names[i] = buckets.get(i).getCatName();
                    values[i] = buckets.get(i).getCatId();
                }
                filterSortProductView.setCategoryFilterMenusAndValues(names, values, null);
                filterSortProductView.setCategoryFilterMenuVisibility(View.VISIBLE);
            } else {
                filterSortProductView.setCategoryFilterMenuVisibility(View.GONE);
            }
        }
    }

    /**
     * When the facet reports other brands, one extra slot holds "See All": with 5 buckets and a
     * positive "other" count, there are 6 names and the last is "See All". An empty bucket list
     * hides the brand menu.
     */
    private void updateFilterBrand(Facet brandCategory) {
        if (brandCategory != null && filterSortProductView != null) {
            List<Bucket> buckets = brandCategory.getBuckets();
            if (buckets != null && buckets.size() > 0) {
                int count = buckets.size();
                if (brandCategory.getOther() > 0) {
                    count++;
                }
                String names[] = new String[count];
                for (int i = 0; i < buckets.size(); i++) {
                    names[i] = buckets.get(i).getValue();
                }
                if (count > buckets.size()) {
                    names[count - 1] = "See All";
                }
                filterSortProductView.setBrandFilterMenusAndValues(names, null, null);
                filterSortProductView.setBrandFilterMenuVisibility(View.VISIBLE);
            } else {
                filterSortProductView.setBrandFilterMenuVisibility(View.GONE);
            }
        }
    }
}
