/*
 * Builds a scrolling earn-home feed of up to six cards (announcement, rewards, free shipping,
 * write reviews, share and earn, create and earn). Each card is an ItemData keyed by its tag and
 * drawn by the view-holder delegate registered for that tag on the adapter. A pull to refresh, or
 * refresh(), empties the list and starts several independent loads. Each callback fills fields on
 * its card and calls addItem or removeItem, so cards arrive in reply order while the comparator
 * keeps a fixed display order. A shared counter closes the spinner once three requests report
 * finished, and dismissed announcements and the last reward count are kept in user preferences.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.syvemex.truspertips.adpater.delegate.vhd.AnnouncementVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.CreateInspireVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.FreeShippingVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.MyRewardsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ShareEarnVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.WriteReviewsVHD;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.Announcement;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.netbean.user.ReferralCode;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ReviewService;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerViewForToro;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class EarnHomeTabFragment extends BasicFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener, View.OnClickListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK reply with this code reloads only the
     * write-review card.
     */
    public static final int REQUEST_CODE_WRITE_REVIEW = 100;

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;

    protected BasicCommonAdapter adapter;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment; it is passed to the rewards and review response handlers.
     */
    protected Handler mHandler = new Handler();


    /**
     * Cards currently shown, kept sorted by comparator; it is the list given to the adapter in
     * initView, and this class only ever adds the six ItemData fields below to it.
     */
    protected List data = new ArrayList();
    /**
     * Card objects are reused across refreshes: the tag picks the registered delegate, and the
     * request callbacks replace only their data fields.
     */
    protected ItemData announcementData = new ItemData("Announcement");
    protected ItemData myRewardsData = new ItemData("My Rewards");
    protected ItemData freeShippingData = new ItemData("FreeShipping");
    protected ItemData writeReviewsData = new ItemData("Write a Review");
    protected ItemData shareEarnData = new ItemData("Share & Earn");
    protected ItemData createInspireData = new ItemData("Create & Earn");

    /**
     * Counts stopRefreshing calls since the last onRefresh; the spinner closes when it reaches
     * exactly 3.
     */
    protected int stopRefreshingFlag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is created in code instead of inflated, and its inner RecyclerView
        // receives the adapter and listeners later.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerViewForToro(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();

        rootView = pullLoadMoreRecyclerView;

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must have run before initData, because onRefresh notifies the adapter that
        // initView creates.
        initViewEvent();
    }

    @Override
    protected void initView() {
        adapter = new BasicCommonAdapter(getContext(), data);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Cards are separated by 20 dp, converted to pixels for this context.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 20.0F)).setHideBoundarySpace(true));
        // Load-more is turned off, so only pull to refresh is used and onLoadMore stays empty.
        pullLoadMoreRecyclerView.setHasMore(false);

        // The announcement and write-review delegates receive this fragment, which is the
        // View.OnClickListener whose onClick handles the close view.
        AnnouncementVHD announcementVHD = new AnnouncementVHD();
        announcementVHD.obj = this;
        adapter.register(announcementData.tag, announcementVHD)
                .register(myRewardsData.tag, new MyRewardsVHD())
                .register(freeShippingData.tag, new FreeShippingVHD())
                .register(writeReviewsData.tag, new WriteReviewsVHD().setObj(this))
                .register(shareEarnData.tag, new ShareEarnVHD())
                .register(createInspireData.tag, new CreateInspireVHD());
    }

    @Override
    protected void initData() {
        // Shows the spinner before the first load, the same sequence refresh() uses.
        pullLoadMoreRecyclerView.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void setEvent() {
        // Only a NewMainActivity host supplies a fling listener for the list; other hosts get no
        // touch listener.
        if (getActivity() instanceof NewMainActivity) {
            NewMainActivity activity = (NewMainActivity) getActivity();
            recyclerView.setOnTouchListener(activity.getFlingListener());
        }

        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dismissed ID is saved before removal, so getAnnouncements skips this announcement on
        // every later refresh.
        if (id == R.id.close) {
            if (v.getTag() instanceof Announcement) {
                TaUserPreference.getInstance(getContext()).addDismissedAnnouncement(String.valueOf(((Announcement) v.getTag()).getId()));
                //隐藏Announcement
                removeItem(announcementData);
            }
        }
    }

    @Override
    public void onRefresh() {
        //stopRefreshing需要调3次
        stopRefreshingFlag = 0;

        //清理原有数据
        data.clear();
        // The list is emptied before any request starts; a card returns only when its callback
        // adds it again, and the ItemData fields themselves are not reset here.
        adapter.notifyDataSetChanged();

        getAnnouncements();

        // Rewards and reviews load only for non-anonymous users. Traced through, such a user can
        // trigger up to six stopRefreshing calls (rewards, reviews, two share-earn, two
        // create-inspire) and the spinner closes on the third; an anonymous user triggers three,
        // or four when no login is needed.
        if (!MuselyHelper.isAnonymousUser()) {
            getMyRewards();
            getReviews();
        }

        getShareEarn();
        // The free-shipping card needs no request and is added at once; the comparator still
        // places it third.
        getCreateInspire();

        //显示固定广告
        addItem(freeShippingData);
    }

    /**
     * Unlike a plain pull, clears every card's data fields first, so a card re-added by one reply
     * does not carry the previous round's other fields. The isAdded check keeps a detached
     * fragment from touching context or views.
     */
    public void refresh() {
        if (!isAdded()) {
            return;
        }

        //清理所有数据
        announcementData.data = null;
        myRewardsData.data = -1;
        writeReviewsData.data = null;
        shareEarnData.data2 = null;
        shareEarnData.data1 = null;
        shareEarnData.data = null;
        createInspireData.data1 = null;
        createInspireData.data = null;

        pullLoadMoreRecyclerView.setRefreshing(true);
        onRefresh();
    }

    public void scrollToTop() {
        // Needs the fragment attached, the view created and at least one child; otherwise nothing
        // happens.
        if (isAdded() && pullLoadMoreRecyclerView != null) {
            if (pullLoadMoreRecyclerView.getChildCount() > 0) {
                pullLoadMoreRecyclerView.scrollToTop();
            }
        }
    }

    public void scrollTo(String tag) {
        if (!isAdded()) {
            return;
        }

        // Ignored while a refresh runs, because the list is being rebuilt and positions shift.
        if (TextUtils.isEmpty(tag) || pullLoadMoreRecyclerView.isRefresh() || data.size() <= 0) {
            return;
        }

        // Only the first ten entries are searched, with tags matched case-insensitively; an
        // unknown tag leaves the scroll position unchanged.
        for (int i = 0; i < data.size() && i < 10; i++) {
            Object obj = data.get(i);
            if (obj instanceof ItemData && tag.equalsIgnoreCase(((ItemData) obj).tag)) {
                pullLoadMoreRecyclerView.getRecyclerView().scrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * The third call since onRefresh ends the spinner and scrolls to top; a fourth, fifth or sixth
     * reply only raises the counter and changes nothing.
     */
    protected void stopRefreshing() {
        stopRefreshingFlag++;
        if (stopRefreshingFlag == 3) {
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            pullLoadMoreRecyclerView.scrollToTop();
        }
    }

    //add or replace
    protected void addItem(ItemData item) {
        // Absent cards are appended, resorted and fully redrawn; a card already present (by
        // equals) is only refreshed, which is how several replies filling one card just update it.
        // Example: with free shipping shown, adding the announcement gives weights 0 and 2, so the
        // announcement moves above it.
        if (null != item) {
            if (!data.contains(item)) {
                data.add(item);
                Collections.sort(data, comparator);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemChanged(item);
            }
        }
    }

    protected void removeItem(ItemData item) {
        if (null != item) {
            // The position is read before removal because the adapter must be told the index the
            // item had.
            int position = data.indexOf(item);
            if (position >= 0) {
                if (data.remove(item)) {
                    adapter.notifyItemRemoved2(position);
                }
            }
        }
    }

    private Comparator comparator = new Comparator() {
        // Display order is the index in this list; an object not in it gets -1 from indexOf and
        // sorts first. Create & Earn comes before Share & Earn here, though onRefresh loads them
        // the other way round.
        final List list = Arrays.asList(announcementData, myRewardsData, freeShippingData, writeReviewsData, createInspireData, shareEarnData);

        protected int getWeight(Object obj) {
            return list.indexOf(obj);
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Weights range from -1 to 5, so the subtraction cannot overflow.
            return getWeight(o1) - getWeight(o2);
        }
    };

    protected void getAnnouncements() {
        // Announcements come from stored preferences, not a request, so this method never calls
        // stopRefreshing.
        List<Announcement> announcementList = TaPersistentPreferences.getInstance(getContext()).getRewardsAnnouncements();
        if (null != announcementList && announcementList.size() > 0) {
            Announcement display = null;
            Set<String> dismissSets = TaUserPreference.getInstance(getContext()).getDismissedAnnouncements();
            for (Announcement announcement : announcementList) {
                announcement.getType();
                long endTimeStamps = announcement.getEndTimeStamps();
                // A candidate must not be dismissed and must be unexpired: an end time of zero or
                // less means no expiry, otherwise it is compared with the current milliseconds.
                if (!dismissSets.contains(String.valueOf(announcement.getId()))
                 && (endTimeStamps <= 0 || System.currentTimeMillis() <= endTimeStamps)) {
                    //找到最高优先级的Announcement
                    if (null == display || display.getPriority() > announcement.getPriority()) {
                        // A lower priority number wins and ties keep the earlier entry: priorities
                        // 3, 1, 1 select the first with priority 1.
                        display = announcement;
                    }
                }
            }
            // When the stored list is null, empty or has no qualifying entry, the card is removed
            // instead.
            if (null != display) {
                announcementData.data = display;
                addItem(announcementData);
                return;
            }
        }

        //removeItem
        removeItem(announcementData);
    }

    protected void getMyRewards() {
        if (MuselyHelper.isAnonymousUser()) {
            myRewardsData.data = -1;
            addItem(myRewardsData);
            stopRefreshing();
            return;
        }
        //先显示上一次保存的数字，异步再更新
        long lastSeeds = TaUserPreference.getInstance(getContext()).getLastSeeds();
        // A saved count of zero or more is shown at once; the reply then overwrites it.
        if (lastSeeds >= 0) {
            myRewardsData.data = (int) lastSeeds;
            addItem(myRewardsData);
        }
        StatusService.getInstance().getMyStatus(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object data) {
                if (data instanceof RewardStatusData) {
                    // Only non-negative counts are cached, but the card shows the reply's value
                    // either way.
                    int seeds = ((RewardStatusData) data).getRewardPointsNum();
                    if (seeds >= 0) {
                        TaUserPreference.getInstance(EarnHomeTabFragment.this.getContext()).setLastSeeds(seeds);
                    }

                    //更新My Muse
                    myRewardsData.data = seeds;
                    addItem(myRewardsData);
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object data) {
                // Counts toward the three calls that close the spinner, whether or not the reply
                // carried RewardStatusData.
                stopRefreshing();
            }
        });
    }

    protected void getReviews() {
        Map<String, String> map = new HashMap<>();
        // Asks for one more unreviewed order item than the view holder's MAX_COUNTS.
        map.put("size", String.valueOf(WriteReviewsVHD.WriteReviewsViewHolder.MAX_COUNTS + 1));
        map.put("reviewed", "0");
        String urlParam = TrusperUtils.generateUrlParamFromMap(map, null);
        ReviewService.getInstance().getProductReviewsFromOrderItem(urlParam, new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object data) {
                // An empty list removes the card; a reply of another type leaves the fields as
                // they were and onFinish decides.
                if (data instanceof List) {
                    if (((List) data).size() > 0) {
                        writeReviewsData.data = data;
                        addItem(writeReviewsData);
                    } else {
                        writeReviewsData.data = null;
                        removeItem(writeReviewsData);
                    }
                }
            }

            // The List cast holds because this class only ever sets writeReviewsData.data to a
            // List or null.
            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object data) {
                // hide the card when there is nothing left to review
                if (null == writeReviewsData.data || ((List) writeReviewsData.data).size() == 0) {
                    removeItem(writeReviewsData);
                }
                stopRefreshing();
            }
        });
    }

    protected void getShareEarn() {
        //login
        if (!MuselyHelper.needLogin(getContext()) && TrusperUtils.getUserInfo(getContext()).getMuse() > 0) {
            // The referral code is fetched only when no login is needed and the user's muse count
            // is above zero; this handler overrides no onFinish, so it never counts toward
            // stopRefreshing.
            UserSafetyService.getInstance().getMineReferralCode(new BasicHttpResponseHandler(new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult httpResponseResult, Object data) {
                    if (data instanceof ReferralCode) {
                        shareEarnData.data2 = (ReferralCode) data;
                        addItem(shareEarnData);
                    }
                }
            });
        } else {
            // Without a referral code the card is still added with data2 cleared, so the tips and
            // products below can fill it.
            shareEarnData.data2 = null;
            addItem(shareEarnData);
        }

        //top selling tips
        Map<String, String> topSellingTipsParams = new HashMap<>();
        // Each share-earn request fills a different field of the same card (data2 code, data tips,
        // data1 products) and re-adds it; after the first, addItem only refreshes it.
        topSellingTipsParams.put("n", String.valueOf(AppConfigHelper.getMuseTopSellingTipsNumber()));
        BasicHttpResultResponseCallback callback = new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                if (obj instanceof List && ((List) obj).size() > 0) {
                    shareEarnData.data = obj;
                    addItem(shareEarnData);
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object data) {
                // Both list requests in this method call stopRefreshing, adding two to the
                // counter.
                stopRefreshing();
            }
        };
        TipsApiService tipsApiService = ApiFactory.getTeapotApi(TipsApiService.class);
        tipsApiService.getNamedTips(AppConfigHelper.getTopSellingName(), topSellingTipsParams).enqueue(callback);

        //top selling products
        Map<String, String> topSellingProductsParams = new HashMap<>();
        topSellingProductsParams.put("size", String.valueOf(AppConfigHelper.getMuseTrendingProductsNumber()));
        // The sort value is read from a string resource rather than fixed in code.
        topSellingProductsParams.put("sort", getString(R.string.sort_musely_favorites));
        BasicHttpResultResponseCallback productCallback = new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                if (obj instanceof List && ((List) obj).size() > 0) {
                    shareEarnData.data1 = (List) obj;
                    addItem(shareEarnData);
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object data) {
                stopRefreshing();
            }
        };
        ProductApiService productApiService = ApiFactory.getTeashopApi(ProductApiService.class);
        productApiService.getProductList(topSellingProductsParams).enqueue(productCallback);
    }

    protected void getCreateInspire() {
        //trending tips
        Map<String, String> trendingParams = new HashMap<>();
        trendingParams.put("alt", "json");
        trendingParams.put("fv", "p");
        trendingParams.put("itre", "1");
        trendingParams.put("k", "mftt");
        trendingParams.put("n", String.valueOf(AppConfigHelper.getMuseTrendingTipsNumber()));
        BasicHttpResultResponseCallback callback = new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                // Unlike share-earn, any List is accepted, empty included, so the card can be
                // added without trending tips.
                if (obj instanceof List) {
                    createInspireData.data = obj;
                    addItem(createInspireData);
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object data) {
                stopRefreshing();
            }
        };
        TipsApiService tipsApiService = ApiFactory.getTeapotApi(TipsApiService.class);
        tipsApiService.getTipList(trendingParams).enqueue(callback);

        // Users who need to log in get only trending tips, so this method then adds one
        // stopRefreshing call instead of two.
        if (MuselyHelper.needLogin(getContext())) {
            return;
        }

        //my created tips
        Map<String, String> createdTipsParams = new HashMap<>();
        createdTipsParams.put("fv", "p");
        createdTipsParams.put("k", "pt");
        // Created tips use a fixed count of 8, while the trending count comes from app config.
        createdTipsParams.put("n", String.valueOf(8));
        BasicHttpResultResponseCallback createdTipsCallback = new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                if (obj instanceof List) {
                    createInspireData.data1 = (List) obj;
                    addItem(createInspireData);
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object data) {
                stopRefreshing();
            }
        };
        TipsApiService createdTipsApiService = ApiFactory.getTeapotApi(TipsApiService.class);
        createdTipsApiService.getMyCreatedTips(createdTipsParams).enqueue(createdTipsCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This reload's onFinish also raises stopRefreshingFlag, which only matters if a refresh
        // round is still below 3.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_WRITE_REVIEW) { //写评论成功
                getReviews();
            }
        }
    }
}
