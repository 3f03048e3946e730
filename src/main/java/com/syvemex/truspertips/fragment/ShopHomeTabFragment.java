/*
 * Builds the shop home feed as a pull-to-refresh list of titled sections, each an ItemData whose
 * row delegate is registered by tag. Each refresh clears the list, adds the free-shipping row and
 * fills the banner and favorites rows from app config. It then starts six requests whose callbacks
 * add a section when items come back, remove it when none were stored, and count down a shared
 * latch. A background task waits on that latch for at most five seconds, then ends the refresh
 * indicator and scrolls to the top. Every insertion re-sorts the shared list by a fixed section
 * order, so the order in which responses arrive does not change the layout.
 */
package com.syvemex.truspertips.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.NewMainActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.VHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.AnnouncementVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.BannersVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.BestSellersVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.BuyEGiftVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ExpertTipVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.FreeShippingVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.MuselyShopBannersVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.NewArrivalsProductsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ShopCategoriesHorizontalVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.tip.OnTheBallVHD;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.Announcement;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerViewForToro;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts as click listener for the announcement close button and as a ScrollToTopListener; the view
 * fields are null until onCreateView runs and the adapter until initView runs.
 */
public class ShopHomeTabFragment extends BasicFragment implements View.OnClickListener, ScrollToTopListener {
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;

    protected BasicCommonAdapter adapter;
    /**
     * Handler bound to the thread that creates the fragment; only the best-sellers request uses
     * it.
     */
    protected Handler mHandler = new Handler();
    /**
     * Backing list shared with the adapter; it holds ItemData sections and possibly MessageData
     * tips, and is re-sorted by comparator on every insertion.
     */
    protected List data = new ArrayList();

    @Deprecated
    protected ItemData announcementData = new ItemData("Announcement");
    /**
     * Each section object is reused across refreshes: its tag selects the row delegate, and its
     * data field keeps the last loaded payload, which refresh does not reset.
     */
    protected ItemData bannersData = new ItemData("Banners");
    protected ItemData shopCategoriesData = new ItemData("Browse Beauty Discoveries");
    protected ItemData shopCategoriesData2 = new ItemData("Browse Beauty Discoveries2");
    protected ItemData freeShippingData = new ItemData("FreeShipping");
    protected ItemData onTheBallData = new ItemData("On the Ball");
    protected ItemData shopMoreOnTheBallData = new ItemData("Shop More On the Ball");
    protected ItemData muselyFavData = new ItemData("From Musely");
    protected ItemData bestSellersData = new ItemData("Best Sellers");
    protected ItemData newArrivalsData = new ItemData("New Arrivals");
    protected ItemData shopMuselyCollectionData = new ItemData("Shop The Musely Collection");
    @Deprecated
    protected ItemData buyClaimEGift = new ItemData("Buy/ Claim and EGift");

    /**
     * Counted down once by each of the six request paths and replaced on every refresh.
     */
    private CountDownLatch countDown;
    /**
     * Stays 0 until the configured id parses as a number; while it is 0 or less, both on-the-ball
     * requests are skipped.
     */
    private long onTheBallUserId;
    // Orders sections by their position in this list; tips (MessageData) go after all sections
    private Comparator comparator = new Comparator() {
        // This initializer reads the section fields declared above, so the comparator must stay
        // declared after them; placed earlier, the list would hold nulls.
        List list = Arrays.asList(bannersData, announcementData, shopCategoriesData, muselyFavData, freeShippingData, onTheBallData,
                shopMoreOnTheBallData, shopMuselyCollectionData, bestSellersData, newArrivalsData, shopCategoriesData2, buyClaimEGift);

        // The position in the list is the weight; MessageData gets 100, and any other unknown
        // object gets -1 and sorts before every section. Example: bannersData weighs 0 and
        // freeShippingData 4, so banners come first even though free shipping is added first.
        protected int getWeight(Object o) {
            int index = list.indexOf(o);
            if (index < 0 && o instanceof MessageData) {
                index = 100;
            }
            return index;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // The subtraction cannot overflow, since weights range only from -1 to 100.
            return getWeight(lhs) - getWeight(rhs);
        }
    };

    public ShopHomeTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pull-to-refresh wrapper is itself the root view; its inner RecyclerView is kept
        // separately for the decoration, the adapter and touch handling.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerViewForToro(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        rootView = pullLoadMoreRecyclerView;
        initViewEvent();
        return rootView;
    }

    @Override
    protected void initView() {
        // The adapter wraps the same data list, so addItem and removeItem change the list in place
        // and then only notify the adapter.
        adapter = new BasicCommonAdapter(getContext(), data);

        // With no item animator, the frequent full notifications from addItem redraw rows
        // directly.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Base spacing is 0 dp, and only two row kinds get extra space.
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 0)) {
            @Override
            protected boolean handlePre(Rect outRect, int position, RecyclerView parent) {
                VHDelegate delegate = adapter.getVHDelegate(position);
                // Tip rows get 20 dp below, and the on-the-ball row gets 20 dp above and 10 dp
                // below; every other row falls through to the base decoration.
                if(delegate instanceof ExpertTipVHD){
                    outRect.bottom = TrusperUtils.dip2px(getContext(), 20);
                    return true;
                }else if(delegate instanceof OnTheBallVHD){
                    outRect.top = TrusperUtils.dip2px(getContext(), 20);
                    outRect.bottom = TrusperUtils.dip2px(getContext(), 10);
                    return true;
                }
                return super.handlePre(outRect, position, parent);
            }
        };
        recyclerView.addItemDecoration(itemDecoration.setHideBoundarySpace(true));
        // The second category row shares the first row's list and now also its title. It keeps its
        // own tag, so it has its own delegate and its own slot in the sort order, after new
        // arrivals.
        shopCategoriesData2.title = "Browse Beauty Discoveries";
        // Rows are matched to delegates by section tag, and tips by the MessageData class. The
        // best-sellers delegate is reused for the on-the-ball products row, and the new-arrivals
        // delegate for the store collection row, which has its own see-all screen.
        adapter.register(announcementData.tag, new AnnouncementVHD().setObj(this))
                .register(bannersData.tag, new BannersVHD().setObj(this))
                .register(shopCategoriesData.tag, new ShopCategoriesHorizontalVHD())
                .register(shopCategoriesData2.tag, new ShopCategoriesHorizontalVHD())
                .register(freeShippingData.tag, new FreeShippingVHD())
                .register(onTheBallData.tag, new OnTheBallVHD())
                .register(shopMoreOnTheBallData.tag, new BestSellersVHD())
                .register(muselyFavData.tag, new MuselyShopBannersVHD())
                .register(shopMuselyCollectionData.tag, new NewArrivalsProductsVHD().setOnClickListener(view -> {
                    // A tap on see-all opens the full collection list and passes the screen title
                    // in the arguments.
                    Bundle args = new Bundle();
                    args.putString("title", "Musely Collections");
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyCollectionProductListFragment.class, args, 0);
                }))
                .register(bestSellersData.tag, new BestSellersVHD())
                .register(newArrivalsData.tag, new NewArrivalsProductsVHD().setOnClickListener(view -> {
                    Bundle args = new Bundle();
                    args.putString("title", "New Arrivals");
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), NewArrivalsListFragment.class, args, 0);
                }))
                .register(buyClaimEGift.tag, new BuyEGiftVHD())
                .register(MessageData.class, new ExpertTipVHD());
    }

    @Override
    protected void initData() {
        // Shows the spinner at once; only the latch waiter in refresh clears it.
        pullLoadMoreRecyclerView.setRefreshing(true);
        refresh();
    }

    protected void refresh() {
        // The id is read from config only while unset, so a parsed id is kept for later refreshes;
        // a non-numeric value is ignored and leaves it at 0.
        if (onTheBallUserId <= 0) {
            String id = AppConfigHelper.getOnTheBallUserId();
            if (!TextUtils.isEmpty(id)) {
                try {
                    onTheBallUserId = Long.parseLong(id);
                } catch (NumberFormatException e) {
                }
            }
        }
        // The feed has no paging, which is why onLoadMore in setEvent is empty.
        pullLoadMoreRecyclerView.setHasMore(false);
        // The list is cleared without a notification because the addItem call below always follows
        // with a full notifyDataSetChanged.
        data.clear();
        addItem(freeShippingData);
        // Banners and favorites load synchronously from local config before the latch exists, so
        // they are not counted.
        getBannersData();
        getMuselyFavorites();
        // One count for each of the six requests below
        countDown = new CountDownLatch(6);
        // The latch must exist before these calls, because the skipped on-the-ball and store paths
        // count it down right away, inside the call.
        getShopCategories();
        getBestSellers();
        getNewArrivalProducts();
        getOnTheBallVideo();
        getShopMoreOnTheBall();
        getShopTheMuselyCollectionProducts();
        // Waits off the main thread. After five seconds it proceeds anyway, so a slow request
        // cannot hold the spinner, though its result can still add a row later. An interrupt also
        // proceeds.
        NetworkThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    countDown.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Skips the UI work if the activity is gone or finishing, since the waiter may
                // outlive it.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                            scrollToTop();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Does nothing until the fragment is attached and the list has child views, so early calls
        // simply return.
        if (isAdded() && pullLoadMoreRecyclerView != null && (pullLoadMoreRecyclerView.getChildCount() > 0)) {
            pullLoadMoreRecyclerView.scrollToTop();
        }
    }

    public void scrollTo(String tag) {
        if (!isAdded()) {
            return;
        }
        // Jumps are ignored during a refresh or on an empty feed, because sections are then being
        // removed and re-added.
        if (TextUtils.isEmpty(tag) || pullLoadMoreRecyclerView.isRefresh() || data.size() <= 0) {
            return;
        }
        // Only the first ten entries are searched, and tags match ignoring case, so "best sellers"
        // finds the Best Sellers section if it sits among them.
        for (int i = 0; i < data.size() && i < 10; i++) {
            Object object = data.get(i);
            if (object instanceof ItemData && tag.equalsIgnoreCase(((ItemData) object).tag)) {
                pullLoadMoreRecyclerView.getRecyclerView().scrollToPosition(i);
                break;
            }
        }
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
        // The fling listener of a parent FaceRXShopTabFragment takes precedence; the activity's
        // listener is used only when there is no such parent.
        if (getParentFragment() instanceof FaceRXShopTabFragment) {
            FaceRXShopTabFragment parentFragment = (FaceRXShopTabFragment) getParentFragment();
            recyclerView.setOnTouchListener(parentFragment.getFlingListener());
        } else if (getActivity() instanceof NewMainActivity) {
            NewMainActivity activity = (NewMainActivity) getActivity();
            recyclerView.setOnTouchListener(activity.getFlingListener());
        }
    }

    @Override
    public void onClick(View v) {
        // Only a close button whose tag holds an Announcement counts; its id is stored as
        // dismissed, so getAnnouncements skips it from then on.
        if (v.getId() == R.id.close && v.getTag() instanceof Announcement) {
            TaUserPreference.getInstance(getContext()).addDismissedAnnouncement(String.valueOf(((Announcement) v.getTag()).getId()));
            removeItem(announcementData);
        }
    }

    protected void getAnnouncements() {
        // Picks one announcement from the cached list, skipping dismissed ids and those past their
        // end time; an end time of 0 or less means no expiry.
        List<Announcement> list = TaPersistentPreferences.getInstance(getContext()).getHomeAnnouncements();
        if (list != null && list.size() > 0) {
            Announcement showAnnouncement = null;
            Set<String> cache = TaUserPreference.getInstance(getContext()).getDismissedAnnouncements();
            for (Announcement item : list) {
                long endTime = item.getEndTimeStamps();
                if (!cache.contains(String.valueOf(item.getId()))) {
                    if (endTime <= 0 || System.currentTimeMillis() <= endTime) {
                        // The lowest priority number wins, and ties keep the earlier entry; for
                        // priorities 3 then 1, the second is chosen.
                        if (showAnnouncement == null) {
                            showAnnouncement = item;
                        } else if (showAnnouncement.getPriority() > item.getPriority()) {
                            showAnnouncement = item;
                        }
                    }
                }
            }
            // When none qualifies, announcementData keeps whatever data it held; this method only
            // sets data and never adds the row.
            if (showAnnouncement != null) {
                announcementData.data = showAnnouncement;
            }
        }
    }

    protected void getBannersData() {
        String bannerString1 = AppConfigHelper.getCommonAnnouncement();
        String bannerString2 = AppConfigHelper.getShopFeedAnnouncement();
        String bannerString3 = AppConfigHelper.getMPAnnouncement();
        // Each of the three config strings is parsed and the results are merged into one list; the
        // row is shown only if that list has entries.
        List<BannersVHD.BannerData> bannerDataList = BannersVHD.BannerData.mergeList(BannersVHD.BannerData.convertFromJSONStr(bannerString1), BannersVHD.BannerData.convertFromJSONStr(bannerString2), BannersVHD.BannerData.convertFromJSONStr(bannerString3));
        if (bannerDataList != null && bannerDataList.size() > 0) {
            bannersData.data = bannerDataList;
            addItem(bannersData);
        } else {
            removeItem(bannersData);
        }
    }

    protected void getShopCategories() {
        ApiFactory.getTeashopApi(ProductApiService.class).getShopCategories(Collections.<String, String>emptyMap())
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object obj) {
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list != null && list.size() > 0) {
                        // Each category sets its parent name before the list reaches the row
                        // delegates.
                        for (MPCategory2 category : (List<MPCategory2>) list) {
                            category.updateParentName();
                        }
                        // Both category rows share one list object, so a change to it shows in
                        // both.
                        shopCategoriesData.data = shopCategoriesData2.data = list;
                        addItem(shopCategoriesData);
                        addItem(shopCategoriesData2);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object obj) {
                // Both rows are removed together when no categories are stored; this is the
                // category request's single count on the latch.
                if (shopCategoriesData.data == null || ((List) shopCategoriesData.data).size() == 0) {
                    removeItem(shopCategoriesData);
                    removeItem(shopCategoriesData2);
                }
                stopRefreshing();
            }
        });
    }

    protected void stopRefreshing() {
        // The latch exists only after refresh has run; before that, this method only returns.
        if (countDown != null) {
            countDown.countDown();
            LogUtils.d(TAG, "countDown: " + countDown.getCount());
        }
    }

    protected void getMuselyFavorites() {
        List list = AppConfigHelper.getShopFeedBannerImages();
        if (list != null && list.size() > 0) {
            muselyFavData.data = list;
            addItem(muselyFavData);
        } else {
            removeItem(muselyFavData);
        }
    }

    protected void getOnTheBallVideo() {
        // Without a user id the request is skipped, but the latch is still counted down, so the
        // waiter does not stall for the full five seconds.
        if (onTheBallUserId <= 0) {
            stopRefreshing();
            return;
        }
        Map urlParams = new HashMap();
        urlParams.put("k", "pt");
        urlParams.put("n", "1");
        urlParams.put("vt", "1");
        urlParams.put("em", "1");
        ApiFactory.getTeapotApi(UserApiService.class).getOnTheBall(onTheBallUserId, urlParams)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object obj) {
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 0) {
                        // Only the first returned item is shown.
                        onTheBallData.data = list.get(0);
                        addItem(onTheBallData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object obj) {
                // The row is dropped only when no item has ever been loaded into it.
                if (onTheBallData.data == null) {
                    removeItem(onTheBallData);
                }
                stopRefreshing();
            }
        });
    }

    protected void getBestSellers() {
        Map<String, String> param = new HashMap<>();
        // Asks for 11 products sorted by the popular-descending value from resources, encoded as a
        // URL query string.
        param.put("size", String.valueOf(11));
        param.put("sort", getString(R.string.sort_popular_desc));
        String url = TrusperUtils.generateUrlParamFromMap(param, null);
        // This request goes through ProductService with the fragment handler, not through the
        // enqueue style the other requests use.
        ProductService.getInstance().getProductList(url, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object obj) {
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 0) {
                        bestSellersData.data = list;
                        addItem(bestSellersData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object obj) {
                if (bestSellersData.data == null || ((List) bestSellersData.data).size() == 0) {
                    removeItem(bestSellersData);
                }
                stopRefreshing();
            }
        });
    }

    protected void getShopMoreOnTheBall() {
        if (onTheBallUserId <= 0) {
            stopRefreshing();
            return;
        }
        Map<String, String> param = new HashMap<>();
        // Fetches up to 10 tips created by that user, whose products are then flattened into one
        // list.
        param.put("n", String.valueOf(10));
        param.put("alt", "json");
        param.put("vt", "1");
        param.put("em", "1");

        ApiFactory.getTeapotApi(TipsApiService.class).getUserCreatedTips(onTheBallUserId, param)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object obj) {
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 0) {
                        // Products of all tips, each product once
                        List tipProducts = new ArrayList();
                        Set idSet = new HashSet();
                        for (MessageData messageData : (List<MessageData>) list) {
                            List<Product> productList = messageData.getAllMPProducts();
                            if (productList != null && productList.size() > 0) {
                                for (Product product : productList) {
                                    // Duplicates are detected through a HashSet of product ids.
                                    // Example: tips holding [p1, p2] and [p2, p3] give [p1, p2,
                                    // p3].
                                    if (!idSet.contains(product.getId())) {
                                        idSet.add(product.getId());
                                        tipProducts.add(product);
                                    }
                                }
                            }
                        }
                        if (tipProducts.size() > 0) {
                            // The first collected product is then dropped, so the example ends as
                            // [p2, p3]; a single product leaves an empty list, which is still
                            // added and then removed by onFinish.
                            tipProducts.remove(0);
                        }
                        shopMoreOnTheBallData.data = tipProducts;
                        addItem(shopMoreOnTheBallData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object obj) {
                if (shopMoreOnTheBallData.data == null || ((List) shopMoreOnTheBallData.data).size() == 0) {
                    removeItem(shopMoreOnTheBallData);
                }
                stopRefreshing();
            }
        });
    }

    protected void getNewArrivalProducts() {
        Map<String, String> param = new HashMap<>();
        // New arrivals are limited to 9 items.
        param.put("size", String.valueOf(9));
        ApiFactory.getTeashopApi(ProductApiService.class).getNewArrival(param)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object obj) {
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 0) {
                        newArrivalsData.data = list;
                        addItem(newArrivalsData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object obj) {
                if (newArrivalsData.data == null || ((List) newArrivalsData.data).size() == 0) {
                    removeItem(newArrivalsData);
                }
                stopRefreshing();
            }
        });
    }

    protected void getShopTheMuselyCollectionProducts() {
        // The collection is looked up by a configured store id; without one, the request is
        // skipped and the latch is counted down right away.
        String storeId = AppConfigHelper.getMuselyStoreId();
        if (TextUtils.isEmpty(storeId)) {
            stopRefreshing();
            return;
        }
        Map<String, String> param = new HashMap<>();
        // Requests 9 products, promoted ones included, sorted popular first.
        param.put("includePromoted", "1");
        param.put("size", String.valueOf(9));
        param.put("sort", "POPULAR,DESC");
        ApiFactory.getTeashopApi(ProductApiService.class).getProductListInShop(storeId, param)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object obj) {
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 0) {
                        shopMuselyCollectionData.data = list;
                        addItem(shopMuselyCollectionData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object obj) {
                if (shopMuselyCollectionData.data == null || ((List) shopMuselyCollectionData.data).size() == 0) {
                    removeItem(shopMuselyCollectionData);
                }
                stopRefreshing();
            }
        });
    }

    protected void addItem(ItemData itemData) {
        if (itemData == null) {
            return;
        }
        // A new section is appended, the whole list is re-sorted and fully redrawn, since its
        // position is known only after sorting. A section already present is refreshed in place.
        // Membership is decided by ItemData equals.
        if (!data.contains(itemData)) {
            data.add(itemData);
            Collections.sort(data, comparator);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemChanged(itemData);
        }
    }

    protected void removeItem(ItemData itemData) {
        if (itemData == null) {
            return;
        }
        // The index is read before removal so that the notification reports the row's former
        // position; sections not in the list are ignored.
        int index = data.indexOf(itemData);
        if (index >= 0 && data.remove(itemData)) {
            adapter.notifyItemRemoved2(index);
        }
    }
}
