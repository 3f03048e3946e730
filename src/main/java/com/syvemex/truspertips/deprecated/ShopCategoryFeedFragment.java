/*
 * Shows a pull-to-refresh feed for one shop category or concern, with up to three sections:
 * best-selling products, expert tips and popular brands. initView reads the category or concern
 * from the arguments, sets up the host's title bar and cart badge, and registers one view delegate
 * per section tag, each with a handler that opens the full list. refresh starts the section loads
 * into the staging list data2, and each load reports completion through stopRefreshing. When the
 * latch reaches zero, a LiveData observer copies data2 into the adapter's list in a fixed order.
 * onStart separately fetches the cart count for the badge.
 */
package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.vhd.ExpertTipsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.PopularBrandsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ShopProductsVHD;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.fragment.ExpertTipsFragment;
import com.syvemex.truspertips.fragment.NewProductListFragment;
import com.syvemex.truspertips.fragment.PopularBrandsFragment;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.model.marketplace.Concern;
import com.syvemex.truspertips.model.marketplace.FacetProduct;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.api.teashop.ShopApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ShopCategoryFeedFragment extends BasicFragment {

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;

    /**
     * data backs the adapter and changes only when a refresh completes, while data2 collects
     * sections as their requests return, so the list on screen stays intact during loading.
     */
    protected List data = new ArrayList();
    protected List data2 = new ArrayList();

    /**
     * Each ItemData instance is both a list row and, through its tag, the key that picks the view
     * delegate for that row.
     */
    protected ItemData bestSellersData = new ItemData("Best Sellers");
    protected ItemData expertTipsData = new ItemData("Expert Tips");
    protected ItemData popularBrandsData = new ItemData("Popular Brands");

    protected MPCategory2 category;
    protected String categoryId;
    protected Concern concern;
    protected String concernId;

    BadgeView badgeView;
    TitleBarViewHolder titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        rootView = pullLoadMoreRecyclerView;

        initViewEvent();

        return rootView;
    }

    @Override
    protected void initView() {
        String title = "";
        if (getArguments() != null) {
            category = (MPCategory2) getArguments().getSerializable(Constants.INTENT_CATEGORY);
            concern = (Concern) getArguments().getSerializable("concern");

            // A serialized category takes precedence over a plain "categoryId" string argument; if
            // neither is present, categoryId stays null and every request below omits the category
            // filter.
            if (category != null) categoryId = String.valueOf(category.getId());
            else categoryId = getArguments().getString("categoryId");

            if (concern != null) {
                concernId = concern.getId();
            }

            title = getArguments().getString(Constants.INTENT_TITLE_TEXT);
        }

        if (getActivity() instanceof CommonFragmentActivity) {

            titleBar = ((CommonFragmentActivity) getActivity()).getTitleBar();

            // Title priority is the explicit title argument, then the category name, then the
            // concern name; otherwise the host's existing title is left unchanged.
            if (!TextUtils.isEmpty(title)) titleBar.title.setText(title);
            else if (category != null) titleBar.title.setText(category.getName());
            else if (concern != null) titleBar.title.setText(concern.getName());

            titleBar.right.setImageResource(R.drawable.cart_icon_black);
            titleBar.right.setVisibility(View.VISIBLE);

            titleBar.right.setOnClickListener(v -> {
                IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Shop Category");
            });

            // The badge exists only when titleBar does, and it is attached to the cart icon;
            // setHideOnNull keeps it out of sight until onStart supplies a count.
            badgeView  = new BadgeView(getActivity());
            badgeView.setTargetView(titleBar.right);
            badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
            badgeView.setTextSize(10);
            badgeView.setBadgeMargin(0, 3, 3, 0);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setHideOnNull(true);
        }

        // The adapter is given data, not data2, so partial results never reach the RecyclerView.
        adapter = new BasicCommonAdapter(getContext(), data);

        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Paging is off: this feed is a fixed set of sections, and onLoadMore below does nothing.
        pullLoadMoreRecyclerView.setHasMore(false);

        // The delegate shows at most eight products, while getBestSellers requests nine.
        adapter.register(bestSellersData.tag, new ShopProductsVHD()
                .setMaxCounts(8)
                .setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    // The title is read from the title bar at click time, so it matches whatever
                    // initView chose.
                    if (titleBar != null)
                        bundle.putString("title", "Best Sellers in " + titleBar.title.getText().toString());
                    HashMap params = new HashMap();
                    params.put("sort", getString(R.string.sort_popular_desc));
                    // These filters match the ones getBestSellers sends, so the full list opens
                    // with the same category and concern.
                    if (!TextUtils.isEmpty(categoryId))
                        params.put("CategoryIds", categoryId);
                    if (!TextUtils.isEmpty(concernId))
                        params.put("facets", "Concern:" + concernId);
                    bundle.putSerializable("params", params);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), NewProductListFragment.class, bundle, 0);
                }));

        adapter.register(expertTipsData.tag, new ExpertTipsVHD()
                .setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    if (titleBar != null) bundle.putString("title", "Expert Tips in " + titleBar.title.getText().toString());
                    HashMap params = new HashMap();
                    // A concern takes precedence over a category: concernId "12" gives fft
                    // "con:12", and only without a concern does categoryId "5" give "mpc:5".
                    if (!TextUtils.isEmpty(concernId))
                        params.put("fft", "con:" + concernId);
                    else if (!TextUtils.isEmpty(categoryId))
                        params.put("fft", "mpc:" + categoryId);
                    params.put("fex", "1");
                    bundle.putSerializable("params", params);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), ExpertTipsFragment.class, bundle, 0);
                }));

        adapter.register(popularBrandsData.tag, new PopularBrandsVHD()
                .setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    if (titleBar != null) bundle.putString("title", "Popular Brands in " + titleBar.title.getText().toString());
                    // Same query as getPopularBrands minus the size limit, so the full list is not
                    // capped at the section's count.
                    HashMap<String, String> params = new HashMap();
                    params.put("brandsOnly", "1");
                    params.put("includeTopSellingProducts", "1");
                    params.put("nocache", "1");
                    params.put("sort", getString(R.string.sort_popular_brands));
                    if (!TextUtils.isEmpty(categoryId))
                        params.put("categoryIds", categoryId);
                    bundle.putSerializable("params", params);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), PopularBrandsFragment.class, bundle, 0);
                }));
    }

    @Override
    public void onStart() {
        super.onStart();

        // The count is requested again on every start, so the badge is refreshed each time the
        // fragment returns to the foreground.
        CartService.getInstance().getCartCount(new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // the badge only exists when hosted in a CommonFragmentActivity
                if (badgeView == null) return;
                // A count of 3 shows "3"; zero or negative hides the badge, and a non-Integer
                // result leaves it unchanged.
                if (data instanceof Integer) {
                    if ((int) data >= 1) {
                        badgeView.setText(String.valueOf(data));
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The spinner is turned on by hand here because the first refresh is not started by a user
        // pull.
        pullLoadMoreRecyclerView.setRefreshing(true);
        refresh();
    }

    @Override
    protected void setEvent() {
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * A new latch is created on every refresh, and each section callback decrements it exactly
     * once through stopRefreshing.
     */
    private CountDownLatch countDown;
    /**
     * Created lazily on the first completion, and observed only once because later calls reuse it.
     */
    private MutableLiveData<Long> countData;
    // three requests are started; the list is rebuilt once all of them have finished
    protected void refresh() {
        countDown = new CountDownLatch(3);
        // Only the staging list is cleared; the previous sections stay visible until all three
        // loads report back.
        data2.clear();
        getBestSellers();
        getExpertTips();
        getPopularBrands();
    }

    /**
     * Decrements the latch and publishes the remaining count; the rebuild happens in the observer
     * only when that count is zero.
     */
    protected void stopRefreshing() {
        if (countDown != null) {
            countDown.countDown();
            LogUtils.d(TAG, "countDown: " + countDown.getCount());

            if (countData == null) {
                countData = new MutableLiveData<>();
                // The observer is bound to this fragment's lifecycle, so LiveData delivers values
                // only while the fragment is started and holds the latest one until then.
                countData.observe(this, new Observer<Long>() {
                    @Override
                    public void onChanged(Long aLong) {
                        // Intermediate counts of 2 and 1 are ignored; only the final zero swaps
                        // data2 into data.
                        if (aLong == 0) {
                            data.clear();
                            data.addAll(data2);
                            // Responses arrive in any order, so sorting restores the fixed section
                            // order defined in comparator.
                            Collections.sort(data, comparator);
                            adapter.notifyDataSetChanged();
                            pullLoadMoreRecyclerView.scrollToTop();
                            // Ends the pull indicator whether the refresh was started by a pull or
                            // by initData.
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        }
                    }
                });
            }
            countData.setValue(countDown.getCount());
        }
    }


    /**
     * The products are sorted by popularity and filtered by category and by the concern facet when
     * those are set.
     */
    protected void getBestSellers() {
        Map params = new HashMap();
        params.put("size", String.valueOf(9));
        params.put("sort", getString(R.string.sort_popular_desc));
        if (!TextUtils.isEmpty(categoryId))
            params.put("CategoryIds", categoryId);
        if (!TextUtils.isEmpty(concernId))
            params.put("facets", "Concern:" + concernId);

        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductFacetSearch(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Only a non-empty product list from a FacetProduct is stored and added;
                        // anything else leaves the section out of data2.
                        if (data instanceof FacetProduct) {
                            List<Product> list = ((FacetProduct) data).getProductList();
                            if (list != null && list.size() > 0) {
                                bestSellersData.data = list;
                                addItem(bestSellersData);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        // Completion is reported from onFinish rather than onSucceed, so the latch
                        // is decremented whether or not onSucceed stored a list.
                        if (bestSellersData.data == null || ((List) bestSellersData.data).size() == 0) {
                            removeItem(bestSellersData);
                        }
                        stopRefreshing();
                    }
                });
    }

    protected void getExpertTips() {
        Map params = new HashMap();
        // The limit is one more than the expert-tips view holder's MAX_COUNTS.
        params.put("n", String.valueOf(ExpertTipsVHD.ExpertTipsViewHolder.MAX_COUNTS + 1));
        if (!TextUtils.isEmpty(concernId))
            params.put("fft", "con:" + concernId);
        else if (!TextUtils.isEmpty(categoryId))
            params.put("fft", "mpc:" + categoryId);

        TipsService.getInstance().getExpertTipListInTopic(params, new BasicHttpResponseHandler() {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // The result is stored only when it is a non-empty List; its element type is not
                // checked here.
                if (data instanceof List) {
                    List list = (List) data;
                    if (list.size() > 0) {
                        expertTipsData.data = list;
                        addItem(expertTipsData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                if (expertTipsData.data == null || ((List) expertTipsData.data).size() == 0) {
                    removeItem(expertTipsData);
                }
                stopRefreshing();
            }
        });
    }

    protected void getPopularBrands() {
        // With a concern, brands are not requested but the latch is still decremented. For
        // example, the latch goes 3 to 2 here and then to 0 after the other two responses; without
        // this call it would stop at 1 and the list would never rebuild.
        if (concern != null) {stopRefreshing(); return;}
        Map<String, String> params = new HashMap();
        // As with tips, one more item than the brands view holder's MAX_COUNTS is requested.
        params.put("size", String.valueOf(PopularBrandsVHD.PopularBrandsViewHolder.MAX_COUNTS + 1));
        params.put("brandsOnly", "1");
        params.put("includeTopSellingProducts", "1");
        params.put("nocache", "1");
        params.put("sort", getString(R.string.sort_popular_brands));
        if (!TextUtils.isEmpty(categoryId))
            params.put("categoryIds", categoryId);

        ApiFactory.getTeashopApi(ShopApiService.class)
                .getShopList(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof List) {
                            List list = (List) data;
                            if (list.size() > 0) {
                                popularBrandsData.data = list;
                                addItem(popularBrandsData);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        if (popularBrandsData.data == null || ((List) popularBrandsData.data).size() == 0) {
                            removeItem(popularBrandsData);
                        }
                        stopRefreshing();
                    }
                });
    }

    /**
     * The contains check keeps each section instance in data2 at most once, so a repeated add
     * within a refresh does not duplicate a row.
     */
    protected void addItem(ItemData item) {
        if (item != null && !data2.contains(item)) {
            data2.add(item);
        }
    }

    /**
     * Removing a section that was never added is a no-op.
     */
    protected void removeItem(ItemData item) {
        if (item != null && data2.contains(item)) data2.remove(item);
    }

    /**
     * Orders sections by their position in a fixed list. Comparing expertTipsData (index 1) with
     * bestSellersData (index 0) gives 1 - 0 = 1, so best sellers sort first.
     */
    private Comparator comparator = new Comparator<ItemData>() {

        // The field initializers above run before this comparator is built, so the list holds the
        // three real section instances.
        List list = Arrays.asList(bestSellersData, expertTipsData, popularBrandsData);

        @Override
        public int compare(ItemData o1, ItemData o2) {
            return list.indexOf(o1) - list.indexOf(o2);
        }
    };
}
