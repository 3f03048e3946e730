/*
 * Shows a two-column grid of products loaded from the teashop product API, with a search box, a
 * facet filter panel, a category popup opened from the title bar and a strip of announcement
 * banners. getParams builds each request from fixedParams plus paging. getData then calls the
 * plain product list endpoint when the search text is empty, or the facet search endpoint with
 * keyword and filter values when it is not. Both append results to the shared data list that the
 * adapter renders. The page counter is shared state: clearPage and category selection reset it to
 * 0, and each non-empty response advances it. initData and setEvent use objects that initView
 * creates, so initView must run first.
 */
package com.syvemex.truspertips.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.BannersVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.ProductItemVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.model.marketplace.FacetProduct;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.CustomFilterView;
import com.syvemex.truspertips.widget.popupWindows.ProductCategoryPopup;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.syvemex.truspertips.widget.util.ProductFilterHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewProductListFragment extends BasicFragment {
    protected BannersVHD.BannersViewHolder bannersViewHolder;
    protected TitleBarViewHolder titleBar;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;
    protected Handler mHandler = new Handler();
    /**
     * Backing list for the grid, handed to the adapter at construction; getData appends to it and
     * then notifies the adapter, and clears it when a page-0 response arrives.
     */
    protected List data = new ArrayList();
    /**
     * Count of non-empty pages received so far, used as the next page number. It is sent only when
     * above 0, so the first request carries no page key; after two full responses of 20 items it
     * is 2.
     */
    protected int page = 0;
    protected Bundle arguments;
    /**
     * Parameters sent with every request, taken from the "params" argument. Choosing a category
     * writes "CategoryIds" here, creating the map first if the arguments supplied none.
     */
    protected HashMap<String, String> fixedParams;
    //搜索框header
    protected View searchHeaderLayout;
    protected EditText searchEdit;
    //筛选器layout
    protected View filterParentLayout;
    protected CustomFilterView filterView;
    protected LinearLayout filterLayout;

    protected List<MPCategory2> productCategories;
    protected ProductCategoryPopup productCategoryPopup;

    /**
     * From the "CategoryId" argument, default 0; only a value above 0 makes the title switch to
     * that category once the category list arrives.
     */
    protected int categoryId;
    /**
     * Latest selections reported by filterHelper; getData merges them into the request only on the
     * keyword search path.
     */
    protected Map<String, String> filterParams = new HashMap<>();
    protected ProductFilterHelper filterHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_product_list_new, container, false);
        return rootView;
    }

    /**
     * Called after the category request completes so the title arrow appears only when there are
     * categories to pick from.
     */
    protected void setTitleBarIconVisibility(boolean isVisible){
        if(titleBar != null){
            titleBar.titleIcon.setVisibility(isVisible ? View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void initView() {
        titleBar = getTitleBar();
        productCategoryPopup = new ProductCategoryPopup(getContext());

        rootView.setFocusableInTouchMode(true);
        // Serves both as the requested page size and as the threshold in getData for deciding
        // whether another page may exist.
        pageSize = 20;

        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        pullLoadMoreRecyclerView.getNoResultsView().setText("No products");

        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        adapter = new BasicCommonAdapter(getContext(),data);
        adapter.register(Product.class,new ProductItemVHD());
        // With no item animator, the full-list notifyDataSetChanged calls used throughout redraw
        // items without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(
                TrusperUtils.dip2px(getContext(), 1.2f), getResources().getColor(R.color.light_gray));
        decoration.setHideBoundarySpace(true);
        recyclerView.addItemDecoration(decoration);

        //搜索框header
        searchHeaderLayout = findViewById(R.id.search_header);
        searchEdit = (EditText) findViewById(R.id.search);
        filterParentLayout = findViewById(R.id.filter_parent_layout);
        filterView = (CustomFilterView) findViewById(R.id.filter);
        filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        filterHelper = new ProductFilterHelper(filterView, filterLayout);

        bannersViewHolder = BannersVHD.BannersViewHolder.createViewHolder(BannersVHD.BannersViewHolder.class, findViewById(R.id.announcement));
        if(bannersViewHolder != null){
            bannersViewHolder.eventName = "";
        }
    }

    @Override
    protected void initData() {
        arguments = getArguments();
        if(arguments != null){
            fixedParams = (HashMap<String, String>) arguments.getSerializable("params");
            // A caller that pins the category through "CategoryIds" gets the category facet filter
            // disabled, so the two cannot disagree.
            if(fixedParams != null && fixedParams.containsKey("CategoryIds")){
                filterHelper.setFilterDisabled(filterHelper.categoryFilter, true);
            }
            categoryId = arguments.getInt("CategoryId", 0);

            String title = arguments.getString("title");
            if(!TextUtils.isEmpty(title)){
                setTitle(title);
            }
        }
        // The refresh indicator stays up until getData's onFinish calls setPullLoadMoreCompleted.
        pullLoadMoreRecyclerView.setRefreshing(true);

        // Products and categories load as independent async requests; the category title can only
        // be applied once getShopCategories succeeds.
        getData();
        getShopCategories();

        if(bannersViewHolder != null){
            // Banner items come from two announcement JSON strings in app config, the marketplace
            // one passed first and the common one second.
            List<BannersVHD.BannerData> bannerDataList = BannersVHD.BannerData.mergeList(
                    BannersVHD.BannerData.convertFromJSONStr(AppConfigHelper.getMPAnnouncement()),
                    BannersVHD.BannerData.convertFromJSONStr(AppConfigHelper.getCommonAnnouncement())
            );
            bannersViewHolder.setData(bannerDataList);
        }
    }

    /**
     * Does nothing when the lookup in the loaded category list returns null; otherwise the title
     * shows the category name and the popup marks it as current.
     */
    protected void setCategoryMenu(int categoryId){
        MPCategory2 category2 = ProductCategoryPopup.getCategoryByCategoryId(categoryId, productCategories);
        if(category2 != null){
            setTitle(category2.getName());
            productCategoryPopup.setCategory(category2);
        }
    }

    @Override
    protected void setEvent() {
        if(titleBar != null){
            titleBar.titleIcon.setImageResource(R.drawable.down_arrow_profile);
            // Tapping the title toggles the popup. Opening rotates the arrow 0 to 180 degrees, and
            // the dismiss listener rotates 180 to 360, so it ends where it started.
            titleBar.title.setOnClickListener((v)->{
                if(null != productCategoryPopup){
                    if(productCategoryPopup.isShowing()){
                        productCategoryPopup.dismiss();
                    } else {
                        ObjectAnimator.ofFloat(titleBar.titleIcon, "rotation", 0f, 180f)
                                .setDuration(300).start();

                        productCategoryPopup.showDialog(v);
                    }
                }
            });

            TrusperUtils.delegateClick(titleBar.titleIcon, titleBar.title);
        }
        productCategoryPopup.setOnDismissListener(()->{
            ObjectAnimator.ofFloat(titleBar.titleIcon, "rotation", 180f, 360f)
                    .setDuration(300).start();
        });
        // Each menu view carries its MPCategory2 as its tag. The id replaces "CategoryIds" in
        // fixedParams and page returns to 0 without clearing the adapter, so the old items stay
        // visible until the page-0 response clears data. Search text and filters are kept, so an
        // active keyword search reruns with the new category.
        productCategoryPopup.setMenuClickListener((v)->{
            Object extra = v.getTag();
            if(extra instanceof MPCategory2){
                int categoryId = ((MPCategory2)extra).getId();
                if(fixedParams == null){
                    fixedParams = new HashMap<>();
                }
                fixedParams.put("CategoryIds", String.valueOf(categoryId));
                productCategoryPopup.dismiss();
                page = 0;
                pullLoadMoreRecyclerView.setRefreshing(true);
                getData();
                setCategoryMenu(categoryId);
            }
        });

        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                clearPage();
                searchEdit.setText("");
                filterView.clearFilter();
                filterParentLayout.setVisibility(View.GONE);
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });

        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Object extra = adapter.getItemData(pos);
                if(extra instanceof Product){
                    Intent intent = new Intent(getContext(), ProductDetailsActivity.class);
                    intent.putExtra("from","Feed");
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, ((Product) extra).getId());
                    getContext().startActivity(intent);
                }
            }
        });

        setupHideKeyboardOnTouchListener(rootView, new EditText[]{searchEdit});

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showSoftKeyboard();
                    // Index 2 of the compound drawables is the right-hand one, the clear icon set
                    // by updateInputEdDrawable. A tap counts as hitting it when x, measured from
                    // the view's left edge, is within the icon width plus 20 px of the right edge:
                    // with width 600 and icon 40, x of 540 or more clears the text.
                    Drawable drawable = searchEdit.getCompoundDrawables()[2];
                    if (drawable != null && event.getX() >= (searchEdit.getRight() - searchEdit.getLeft() - drawable.getBounds().width() - 20)) {
                        searchEdit.setText("");
                        updateInputEdDrawable();
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for example
                // cursor placement.
                return false;
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    String searchStr = searchEdit.getText().toString();
                    // Only the key-up of Enter with non-empty text starts a new search from page
                    // 0. The check uses the untrimmed text, so whitespace-only input passes here,
                    // but getData trims it and requests the plain list.
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && !TextUtils.isEmpty(searchStr)) {
                        clearPage();
                        getData();
                        hideSoftKeyboard();
                        return true;
                    }
                }
                return false;
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateInputEdDrawable();
                }
            }
        });

        // Typing only refreshes the clear icon; a search runs only on Enter.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateInputEdDrawable();
            }
        });

        filterHelper.setFilterListener(new ProductFilterHelper.FilterListener() {
            @Override
            public void onFilterChange(Map<String,String> filterParams) {
                clearPage();
                NewProductListFragment.this.filterParams = filterParams;

                pullLoadMoreRecyclerView.setRefreshing(true);
                getData();
            }
        });
    }

    /**
     * The magnifier icon is always on the left; the delete icon appears on the right only while
     * there is text, and that is the drawable the touch handler tests.
     */
    private void updateInputEdDrawable() {
        if (searchEdit.length() > 0) {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.magnify_glass_gray_icon, 0, R.drawable.delete_gray, 0);
        } else {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.magnify_glass_gray_icon, 0, 0, 0);
        }
    }

    /**
     * Unlike category selection, this empties the adapter at once, so the grid is blank until the
     * next response.
     */
    public void clearPage(){
        page = 0;
        if(adapter != null){
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A fresh map each call keeps getData's keyword and filter additions out of fixedParams. For
     * example, fixedParams {CategoryIds=5}, page 2 and pageSize 20 give {CategoryIds=5, page=2,
     * size=20}.
     */
    protected Map<String, String> getParams(){
        Map<String, String> params = new HashMap<>();
        if(fixedParams != null){
            params.putAll(fixedParams);
        }

        if(page > 0){
            params.put("page",String.valueOf(page));
        }
        if(pageSize > 0){
            params.put("size", String.valueOf(pageSize));
        }
        return params;
    }

    protected void getShopCategories(){
        ProductApiService productApiService = ApiFactory.getTeashopApi(ProductApiService.class);
        Map<String, String> params = Collections.emptyMap();
        // Requests categories with no parameters, and calls updateParentName on each returned
        // category before storing the list in the field.
        productApiService.getShopCategories(params).enqueue(new BasicHttpResultResponseCallback(getActivity()){
            @Override
            public void onSucceed(HttpResponseResult result, Object content) {
                if(content instanceof List){
                    List<MPCategory2> productCategories = (List<MPCategory2>)content;
                    if(productCategories != null && productCategories.size() > 0){
                        for(MPCategory2 productCategory2 : productCategories){
                            productCategory2.updateParentName();
                        }
                    }

                    NewProductListFragment.this.productCategories = productCategories;
                    // Applies the category passed in the arguments now that the list exists to
                    // look it up in.
                    if(productCategoryPopup != null && categoryId > 0){
                        setCategoryMenu(categoryId);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object content) {
                // Reads the field, so the arrow stays hidden when no non-empty list has been
                // stored.
                if(productCategories != null && productCategories.size() > 0){
                    setTitleBarIconVisibility(true);
                } else {
                    setTitleBarIconVisibility(false);
                }
            }
        });
    }

    protected void getData(){
        final Map<String, String> params = getParams();
        String searchStr = searchEdit.getText().toString().trim();

        ProductApiService productApiService = ApiFactory.getTeashopApi(ProductApiService.class);
        // Empty trimmed search text selects the plain list endpoint; otherwise the facet search
        // endpoint is used with the keyword and filters.
        if(TextUtils.isEmpty(searchStr)){
            productApiService.getProductList(params).enqueue(new BasicHttpResultResponseCallback(getActivity()){
                @Override
                public void onSucceed(HttpResponseResult result, Object content) {
                    // hasMore is reset first and turned back on only for a full page. With
                    // pageSize 20, a response of 20 items allows more, 7 items does not, and an
                    // empty response leaves page unchanged.
                    pullLoadMoreRecyclerView.setHasMore(false);
                    if(content instanceof List){
                        List productList = (List) content;
                        if(page == 0){
                            // Data is cleared when the page-0 response arrives rather than before
                            // the request, so the previous results remain on screen while loading.
                            data.clear();
                        }
                        if(productList != null && !productList.isEmpty()){
                            page++;
                            data.addAll(productList);
                            pullLoadMoreRecyclerView.setHasMore(productList.size() >= pageSize);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object content) {
                    TrusperUtils.dismissProgress();
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    // The empty-results view and the grid are shown alternately, based on the
                    // adapter's item count after the response.
                    if (adapter.getAdvanceCount() == 0) {
                        pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            params.put("keyword",searchStr);
            if(filterParams != null){
                // Works on a copy so that merging facets never changes the stored filter
                // selections.
                Map<String, String> filterParams = new HashMap<>(this.filterParams);
                //facets filter 和 fixedParams 合并
                if (filterParams.containsKey("facets")
                && fixedParams != null && fixedParams.containsKey("facets")) {
                    // When both maps carry "facets" and the fixed value is non-empty, the values
                    // are joined with a comma, fixed first: "a" and "b" become "a,b".
                    String facetsVal = fixedParams.get("facets");
                    if (!TextUtils.isEmpty(facetsVal)) {
                        facetsVal += "," + filterParams.get("facets");
                    }
                    filterParams.put("facets", facetsVal);
                }

                params.putAll(filterParams);
            }

            // The filter panel appears whenever a keyword search is issued; pull-to-refresh hides
            // it again.
            filterParentLayout.setVisibility(View.VISIBLE);
            productApiService.getProductFacetSearch(params).enqueue(new BasicHttpResultResponseCallback(getActivity()){
                @Override
                public void onSucceed(HttpResponseResult result, Object content) {
                    // Logs a "SearchProduct" event for every successful search response, including
                    // load-more pages.
                    FlurryAgent.logEvent("SearchProduct");
                    pullLoadMoreRecyclerView.setHasMore(false);
                    if(content instanceof FacetProduct){
                        FacetProduct facetProduct = (FacetProduct)content;
                        List<Product> productList = facetProduct.getProductList();
                        if(page == 0){
                            data.clear();

                            // Facets are refreshed only with the first page of a query, so loading
                            // more pages leaves the filter panel as it is.
                            filterHelper.updateFacets(facetProduct.getFacetList());
                        }
                        if(productList != null && !productList.isEmpty()){
                            page++;
                            data.addAll(productList);
                            pullLoadMoreRecyclerView.setHasMore(productList.size() >= pageSize);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object content) {
                    TrusperUtils.dismissProgress();
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    // Same visibility switch as the plain list branch, so both paths end in the
                    // same screen state.
                    if (adapter.getAdvanceCount() == 0) {
                        pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }
}
