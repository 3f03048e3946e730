/*
 * Runs a two-column grid tip feed. A refresh resets paging and notice state, then loads one of
 * three things: a topic-specific tip list, a video tip list, or (in single-lane mode) a block of
 * top tips followed by the superclass's normal tips. FeedNoticeHelper callbacks insert notices,
 * ads, featured tips, big tips, products and themes into the shared tipDatas list, at positions
 * offset by the single-lane count. An adapter data observer reorders half-width items after each
 * change so rows of two stay filled. Scroll-state changes drive impression tracking, which logs
 * tips that stayed visible long enough.
 */
package com.syvemex.truspertips.deprecated;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.MainActivity;
import com.syvemex.truspertips.activity.profile.ChallengeFirstPageActivity;
import com.syvemex.truspertips.activity.profile.EditProfileActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.api.netbean.base.AppPageType;
import com.syvemex.truspertips.api.netbean.base.FeedNoticeType;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.appconfig.TipImpressionConfig;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.ThemeService;
import com.syvemex.truspertips.business.tip.ShareTipService;
import com.syvemex.truspertips.business.tip.ThreadService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.listener.ScrollListener;
import com.syvemex.truspertips.model.FeedNoticeModel;
import com.syvemex.truspertips.model.Stub;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AdRequest;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.FeedNoticeHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.AmplitudeAnalytics;
import com.syvemex.truspertips.utils.analytics.AppboyAnalytics;
import com.syvemex.truspertips.utils.analytics.FacebookAnalytics;
import com.syvemex.truspertips.utils.analytics.FlurryAnalytics;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.analytics.TrusperAnalytics;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.widget.custom.SimpleTipTopicLayout;
import com.syvemex.truspertips.widget.custom.TipSummaryView;
import com.syvemex.truspertips.widget.custom.tip.BaseTipPageView;
import com.syvemex.truspertips.widget.custom.tip.TipPageFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SubTipsSingleLaneFragment extends TaSubTipsFragment
        implements AdListener, AdRequest.AdInsertListener, FeedNoticeHelper.CallBack,
        ExploreTipsAdapter.FeedNoticeClickListener, SimpleTipTopicLayout.TopicClickListener {

    /**
     * Static handle to the most recently created instance; onViewCreated assigns it before
     * anything else runs.
     */
    public static SubTipsSingleLaneFragment fragment;
    /**
     * Page size sent as "n" for topic tip lists; the topic and video handlers treat exactly 20
     * results as meaning another page may exist.
     */
    private static final int topTipPageSize = 20;

    /**
     * Offset added to each configured ad index in getTopTipFBAd; at 0 the index counts from the
     * very top of tipDatas, top-tip rows included.
     */
    private static final int PREFIX_POSITION = 0;
    /**
     * Featured tips shown in the featured card: replaced on a fresh load, appended on load-more,
     * and ad entries are inserted into it at configured positions.
     */
    private List<MessageData> featruedTips;
    /**
     * True when no featured request is in flight; getFeaturedTips sends only while it is true, and
     * the featured handler sets it back in both onSucceed and onFinish.
     */
    private boolean featuredTipsBack = true;
    /**
     * Page counter reported with each VIEW_TIP_FEED featured event; refresh resets it to 0 and
     * each successful featured response increments it.
     */
    private int featuredTipsPage = 0;

    /**
     * Built per featured-tips notice by setupFeaturedTipsService; getFeaturedTips returns
     * immediately while it is still null.
     */
    private HttpResponseHandler featuredTipsResponseHandler;

    //FAN for featured tips;
    private String placementId;
    /**
     * Ad slots inside the featured list, parsed from config; the featured handler consumes them
     * from the front, so each slot is requested once per parse.
     */
    private List<Integer> positions;


    /**
     * Set false when getValue starts a load and true in showValue; addFeaturedTips inserts the
     * featured card only once this and featuredTipsBack are both true.
     */
    private boolean normalTipsBack;

    /**
     * Size of tipDatas when autoAdjustPosition last finished; an equal size on the next call makes
     * it return at once.
     */
    private int lastSizeAfterAdjust = 0;

    /**
     * Last position known to be aligned, so autoAdjustPosition can resume scanning after it
     * instead of from 0; -1 forces a scan from the start.
     */
    private int lastAdjustedFullSpanPosition = -1;


    /**
     * Time in milliseconds when each tracked row first became visible enough; the entry is removed
     * once a long-enough impression ends, and refresh clears the map.
     */
    private HashMap<SuperTipData, Long> impressionTime = new HashMap<>();


    /**
     * Taken from AppConfigHelper in checkFriendsTip and used to size the new-followed-tips probe.
     */
    private int numOfNewTipsThreshold;

    /**
     * Paging sort keys for the older and recent great-tip fetches; refresh empties them so the
     * next fetch starts from the first page.
     */
    protected String ogtSK;
    protected String rgtSK;
    /**
     * In-flight guards for the two great-tip fetches, set before each request and cleared in the
     * response's onFinish.
     */
    protected boolean isLoadingOgt;
    protected boolean isLoadingRgt;
    /**
     * Set true when the newest followed tip falls within the configured number of days; it is
     * never set back to false here.
     */
    public boolean hasNewTip;
    private FeedNoticeHelper feedNoticeHelper;
    private boolean isTopicTipRefresh = true;
    /**
     * Sent as the "rs" parameter of the new-followed-tips request.
     */
    private int newFriendsTipsRSValue;
    /**
     * Random seed sent as "rs" for featured tips; it is chosen on a fresh load and reused for
     * load-more requests so later pages use the same seed.
     */
    private int featuredRsValue;

    /**
     * Set in getTopTipList's onFinish after the normal feed load starts; the next showValue uses
     * it once to add the explore view in single-lane mode.
     */
    private boolean firstNormalTipsBackInOneLane = false;
    /**
     * Sort key read from preferences before each new-followed-tips probe and sent as "a" when not
     * empty.
     */
    private String lastFollowedTipsSortKey = "";
    private String newestFollowedTipsSortKey = "";
    public boolean newFollowedTipsHasMore = true;
    private ShareTipService shareservice;
    /**
     * Set when a featured request carries a load-more key, so the response appends to featruedTips
     * instead of replacing it.
     */
    private boolean loadMoreFeatured;
    /**
     * Main-thread handler shared by most response handlers and by the delayed great-tip retries.
     */
    protected Handler mHandler = new Handler();


    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        // The static handle is assigned before super.onViewCreated, so it is already set while the
        // superclass sets up the views.
        fragment = this;
        super.onViewCreated(view, savedInstanceState);
        // The spinner is shown before the first load; the response handlers turn it off in
        // onFinish.
        swipeRefreshLayout.setRefreshing(true);
        refresh();
        checkFriendsTip();
    }


    /**
     * Probes for new followed tips, asking for one more tip than the configured threshold; e.g. a
     * threshold of 5 requests n=6, and a threshold of 0 or less requests n=1.
     */
    protected void checkFriendsTip() {
        numOfNewTipsThreshold = AppConfigHelper.getNumOfNewTipsThreshold();
        if (numOfNewTipsThreshold <= 0) {
            getNewFollowedTips(1);
        } else {
            getNewFollowedTips(numOfNewTipsThreshold + 1);
        }
    }

    private ScrollListener scrollListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Requests the newest followed tips after the stored sort key; only the newest item's age
     * matters, and when it is recent enough the new-tip badge in MainActivity's topic layout is
     * shown.
     */
    public void getNewFollowedTips(int n) {
        Map<String, String> queryParams = new HashMap<>();
        lastFollowedTipsSortKey = TaUserPreference.getInstance(getContext()).getNewestFollowedTipsSortKey();
        if (!TextUtils.isEmpty(lastFollowedTipsSortKey)) queryParams.put("a", lastFollowedTipsSortKey);
        // Callers pass at least 1, so the fallback of 20 applies only when n is zero or negative.
        int pageSize = n > 0 ? n : 20;
        queryParams.put("n", String.valueOf(pageSize));
        queryParams.put("rs", String.valueOf(newFriendsTipsRSValue));
        queryParams.put("alt", "json");
        TipsService.getInstance().getNewFollowedTipList(queryParams,
                new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult ret, Object retobj) {
                        if (retobj instanceof List) {
                            List<MessageData> tips = (List<MessageData>) retobj;
                            if (tips.size() > 0) {
                                // Only the first item is checked, so the list is taken as
                                // newest-first.
                                Date latest = tips.get(0).getCreatedTime();
                                int days = AppConfigHelper.getNewTipAccumulateDays();
                                Calendar validDate = Calendar.getInstance();
                                // Moves the cutoff back by the configured number of days; e.g.
                                // with 3 days, a tip created after this time three days ago counts
                                // as new.
                                validDate.add(Calendar.DAY_OF_MONTH, -days);
                                if (latest != null && latest.after(validDate.getTime())) {
                                    hasNewTip = true;
                                    // The badge lives on MainActivity, so other host activities
                                    // only get hasNewTip set.
                                    if (getActivity() instanceof MainActivity) {
                                        SimpleTipTopicLayout simpleTipTopicLayout = ((MainActivity) getActivity()).simpleTipTopicLayout;
                                        if (simpleTipTopicLayout != null && simpleTipTopicLayout.getNewTipTopicView() != null) {
                                            simpleTipTopicLayout.getNewTipTopicView().setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    public void scrollToTop() {
        // Skipped while the list has no attached children.
        if (recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter is built over the shared tipDatas list, so every later insert or remove on
        // tipDatas must be followed by an adapter notify call.
        adapter = new ExploreTipsAdapter(tipDatas);
        adapter.setActivity(getActivity());

        ((ExploreTipsAdapter) adapter).setFeedNoticeClickListener(this);
        // Full-span rows take both of the two columns and all other rows take one; any exception
        // while looking up a row falls back to one column so layout never fails on it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    if (isFullSpan(position)) {
                        return 2;
                    } else {
                        return 1;
                    }
                } catch (Exception ignore) {
                    return 1;
                }

            }
        });
        // Span indexes are cached because autoAdjustPosition calls getSpanIndex repeatedly while
        // scanning the list.
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        feedNoticeHelper = new FeedNoticeHelper(getActivity());
        feedNoticeHelper.setCallBack(this);
        ((ExploreTipsAdapter) adapter).setFragment(getParentFragment());
        ((ExploreTipsAdapter) adapter).attachedFragment = SubTipsSingleLaneFragment.this;

        // The share service is used by reportShare; its data-back callback ignores results.
        shareservice = new ShareTipService();
        shareservice.setShareTipServiceListener(new ShareTipService.ShareTipServiceListener() {

            @Override
            public void onDataback(int code, Object obj) {

            }
        });
    }

    @Override
    protected void initViewEvent() {
        super.initViewEvent();

        // A vertical fling faster than 100 px/s downward calls move(-2) and faster than 100 px/s
        // upward calls move(-1); slower flings are ignored.
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY > 100) {
                    if (scrollListener != null)
                        scrollListener.move(-2);
                } else if (velocityY < -100) {
                    if (scrollListener != null)
                        scrollListener.move(-1);
                }
                // onFling returns false, so this callback does not claim the fling.
                return false;
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are only observed through the gesture detector; the listener's return
                // value comes from the detector.
                return detector.onTouchEvent(event);
            }
        });
        // Forwards each scroll-state change so the hosting listener can update its floating view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollListener != null)
                    scrollListener.floatViewStatus(newState);
            }
        });
    }

    @Override
    protected void refresh() {
        // Resets adapter state, then clears paging, featured page count, impression timers,
        // great-tip banks and sort keys before super.refresh starts a new load.
        if (adapter != null)
            ((ExploreTipsAdapter) adapter).resetAdapter();
        canLoadMore = true;
        featuredTipsPage = 0;
        impressionTime.clear();

        // isRefresh tells getValue and the response handlers to replace the list rather than
        // append, and isTopicTipRefresh lets the first top-tip response clear the list.
        isRefresh = true;
        isTopicTipRefresh = true;
        ogtSK = "";
        rgtSK = "";
        isLoadingOgt = false;
        isLoadingRgt = false;
        recentGreatTips.clear();
        oldGreatTips.clear();
        // Forces the next autoAdjustPosition to scan from the start of the list.
        lastAdjustedFullSpanPosition = -1;
        super.refresh();
    }

    /**
     * Empties the list and notifies the adapter first so stale rows disappear immediately, then
     * runs a full refresh.
     */
    public void setRefresh() {
        if (tipDatas != null) {
            tipDatas.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        refresh();
    }

    protected TopicModel selectedTopicModel;

    @Override
    protected void getValue() {
        // With no topic selected, or topic ID -5, the default feed loads: in single-lane mode a
        // refresh fetches top tips first, whose onFinish then calls super.getValue; otherwise the
        // superclass loads directly.
        if (selectedTopicModel == null || selectedTopicModel.getTopicID() == -5) {
            if (isRefresh) {
                feedNoticeHelper.setSingleLaneNumber(0);
                if (isSingleLane) {
                    getTopTipList();
                } else {
                    super.getValue();
                }
            } else {
                super.getValue();
            }
            // Marks normal tips as pending so addFeaturedTips waits for showValue.
            normalTipsBack = false;
            return;
        }
        // Topic-specific feeds: habit topics use key "ho", positive topic IDs use "rp", -4 loads
        // new followed tips and -1 loads video tips; any other ID requests nothing.
        int topicId = selectedTopicModel.getTopicID();
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("n", String.valueOf(topTipPageSize));
        queryParams.put("alt", "json");
        // The "a" sort key is only sent when paging, so a refresh always starts from the first
        // page.
        if (!isRefresh && !TextUtils.isEmpty(sortKey)) {
            queryParams.put("a", sortKey);
        }
        if (selectedTopicModel.habitTopic) {
            queryParams.put("fv", "p");
            queryParams.put("o", "d");
            queryParams.put("k", "ho");
            queryParams.put("pe", "1");
            // A habit topic adds the topic filter and product mixing only when its ID is positive;
            // with a non-positive ID the tips are fetched unfiltered.
            if (topicId > 0) {
                queryParams.put("fhi", String.valueOf(topicId));
                getMixTopicProductValue();
            }
            TipsService.getInstance().tipList(queryParams, topicTipsResponseHandler);
        } else if (topicId > 0) {
            queryParams.put("fv", "p");
            queryParams.put("o", "d");
            queryParams.put("k", "rp");
            queryParams.put("pe", "1");
            if (topicId > 0) {
                queryParams.put("fti", String.valueOf(topicId));
            }
            TipsService.getInstance().tipList(queryParams, topicTipsResponseHandler);
            // Started after the tip request; topicTipsResponseHandler and the product handler each
            // set their flag, and whichever finishes second calls mixTopicTipsAndProducts.
            getMixTopicProductValue();
        } else if (topicId == -4) {
            TipsService.getInstance().getNewFollowedTipList(queryParams, topicTipsResponseHandler);
        } else if (topicId == -1) {
            queryParams.put("k", "pt");
            queryParams.put("nr", "0");
            queryParams.put("o", "d");
            queryParams.put("vt", "1");
            ThreadService.getInstance().getVideoTipsList(
                    TrusperUtils.generateUrlParamFromMap(queryParams, null),
                    videoTipsResponseHandler);
        }
    }

    /**
     * Looks up the topic ID in the JSON object from app config and returns its array's text
     * without brackets; e.g. [12,34] becomes "12,34". Returns null for an empty ID, unparsable
     * config, a missing or null key, or an empty array.
     */
    private String getTopicMapValue(String topicId) {
        if (TextUtils.isEmpty(topicId)) return null;
        String mpTopicMap = AppConfigHelper.getMPTopicMap(getContext());
        JSONObject jsonObject = null;
        try {
            // A parse failure leaves jsonObject null, so the method falls through to return null.
            jsonObject = new JSONObject(mpTopicMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null && !jsonObject.isNull(topicId)) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(topicId);
                if (jsonArray.length() > 0) {
                    return jsonArray.toString()
                            .replace("[", "")
                            .replace("]", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Prepares one topic page that mixes tips and products: both arrival flags and the pending tip
     * list are reset, then products are requested or skipped; the page is shown only after both
     * sides report back.
     */
    protected void getMixTopicProductValue() {
        isBackTip = false;
        isBackProduct = false;
        tempTipList.clear();

        // Number of topic tips that must already be listed before products are mixed in.
        skippedTopicTips = AppConfigHelper.getTopicTipsMixedWithProductAfterNumberOfTips();
        String topicName = null;
        int topicId = 0;
        if (selectedTopicModel != null && selectedTopicModel.getTopicID() > 0) {
            topicId = selectedTopicModel.getTopicID();
            topicName = getTopicMapValue(String.valueOf(topicId));
        }

        // Skips products when marketplace is off, the mix percentage is 1, the product page size
        // is 0, the topic has no mapped category, or the list is not yet longer than the skip
        // count; e.g. with a skip count of 6 and 6 tips listed, products are skipped.
        if (!ExperimentAssignments.isMPEnabled()
                || homeTipsMixedWithProductPercentage == 1
                || product_page_size == 0
                || TextUtils.isEmpty(topicName)
                || (skippedTopicTips > 0 && tipDatas.size() <= skippedTopicTips)) {
            // Marking products as already back lets the tip handler show the page on its own.
            tempProductList.clear();
            isBackProduct = true;
        } else {
            final String topic_id = String.valueOf(topicId);
            Map pageParams = new HashMap<>();
            pageParams.put("size", String.valueOf(product_page_size));
            pageParams.put("sort", "TRENDING,DESC");
            // Sends currentPage and increments it only after a matching response, so a dropped or
            // stale response asks for the same page again next time.
            pageParams.put("page", String.valueOf(currentPage));
            pageParams.put("categoryIds", topicName);
            ProductService.getInstance().getProductList(
                    TrusperUtils.generateUrlParamFromGeneralMap(pageParams, null),
                    (new BasicHttpResponseHandler(topicName, mHandler) {
                        @Override
                        public void onSucceed(HttpResponseResult responseResult, Object resultObj) {
                            // Ignores the response if the user has switched topics since the
                            // request was sent, so products never mix into a different topic.
                            if (selectedTopicModel != null && topic_id.equals(String.valueOf(selectedTopicModel.getTopicID()))) {
                                currentPage++;
                                tempProductList.clear();
                                isBackProduct = true;
                                if (resultObj instanceof List) {
                                    List<Product> products = (List<Product>) resultObj;
                                    for (Product product : products) {
                                        SuperTipData superTipData = new SuperTipData();
                                        superTipData.product = product;
                                        // Product rows use data type 16, which onItemClick routes
                                        // to the product details screen.
                                        superTipData.dataType = 16;
                                        tempProductList.add(superTipData);
                                    }
                                }
                                if (isBackTip) {
                                    mixTopicTipsAndProducts();
                                }
                            }
                        }

                        // Runs whether or not the request succeeded; if onSucceed did not mark
                        // products back, this does, so the tip page is not held forever by a
                        // failed product request.
                        @Override
                        public void onFinish(HttpResponseResult responseResult, Object object) {
                            if (!isBackProduct) {
                                isBackProduct = true;
                                if (isBackTip) {
                                    mixTopicTipsAndProducts();
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Shows the page only once both the topic tips and products have returned; it is called from
     * both handlers, and only the later caller passes the check.
     */
    protected void mixTopicTipsAndProducts() {
        if (isBackTip && isBackProduct) {
            super.showValue();
        }
    }

    /**
     * Handles topic tip pages: the last item's sort key becomes the paging key, and on a -4
     * refresh the first item's key is saved so the new-followed-tips probe starts after it.
     */
    private HttpResponseHandler topicTipsResponseHandler = new BasicHttpResponseHandler(new Handler()) {
        @Override
        public void onSucceed(HttpResponseResult ret, Object retobj) {
            if (retobj instanceof List) {
                List<MessageData> messageDatas = (List<MessageData>) retobj;
                if (messageDatas.size() > 0) {
                    sortKey = messageDatas.get(messageDatas.size() - 1).getSortKey();
                    if (selectedTopicModel != null
                            && selectedTopicModel.getTopicID() == -4
                            && isRefresh) {
                        TaUserPreference.getInstance(getContext()).saveNewestFollowedTipsSortKey(messageDatas.get(0).getSortKey());
                    }
                }
                // A full page of 20 allows another load; any shorter page, including an empty one,
                // stops paging.
                canLoadMore = messageDatas.size() == 20;
                if (isRefresh) {
                    tipDatas.clear();
                }
                // Tips for a positive topic ID go to tempTipList and wait for the product
                // response; all other topics are passed through fixCampaignTips and appended
                // directly.
                if (selectedTopicModel != null && selectedTopicModel.getTopicID() > 0) {
                    isBackTip = true;
                    for (MessageData messageData : messageDatas) {
                        SuperTipData superTipData = new SuperTipData();
                        superTipData.dataType = SuperTipData.NORMAL_MESSAGE_1;
                        superTipData.messageData = messageData;
                        tempTipList.add(superTipData);
                    }
                    if (isBackProduct) {
                        mixTopicTipsAndProducts();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    List<SuperTipData> normalTips = new ArrayList<>();
                    for (MessageData messageData : messageDatas) {
                        SuperTipData superTipData = new SuperTipData();
                        superTipData.dataType = SuperTipData.NORMAL_MESSAGE_1;
                        superTipData.messageData = messageData;
                        normalTips.add(superTipData);
                    }
                    tipDatas.addAll(fixCampaignTips(normalTips));
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Runs after success or failure, ending the refresh state and hiding the spinner and
        // progress dialog.
        @Override
        public void onFinish(HttpResponseResult ret, Object retobj) {
            isRefresh = false;
            swipeRefreshLayout.setRefreshing(false);
            TrusperUtils.dismissProgress();
        }
    };

    /**
     * Handles video tip pages for topic -1, turning each thread's message into a normal tip row.
     */
    private HttpResponseHandler videoTipsResponseHandler = new BasicHttpResponseHandler(new Handler()) {
        @Override
        public void onSucceed(HttpResponseResult ret, Object retobj) {
            if (retobj instanceof List) {
                List<ThreadData> threadDatas = (List<ThreadData>) retobj;
                if (threadDatas.size() > 0) {
                    // The paging key comes from the last thread's message.
                    sortKey = threadDatas.get(threadDatas.size() - 1).getMessageData().getSortKey();
                }
                if (isRefresh) {
                    tipDatas.clear();
                    // The cleared list is announced before new rows are added, so the range insert
                    // below starts from an empty list on refresh.
                    adapter.notifyDataSetChanged();
                }

                // E.g. with 12 rows already listed and 20 threads returned, positions 12 to 31 are
                // announced as inserted and paging stays enabled.
                int lastPosition = tipDatas.size();
                for (ThreadData threadData : threadDatas) {
                    SuperTipData superTipData = new SuperTipData();
                    superTipData.dataType = SuperTipData.NORMAL_MESSAGE_1;
                    superTipData.messageData = threadData.getMessageData();
                    tipDatas.add(superTipData);
                }
                canLoadMore = threadDatas.size() == 20;
                adapter.notifyItemRangeInserted2(lastPosition, threadDatas.size());

            }
        }

        @Override
        public void onFinish(HttpResponseResult ret, Object retobj) {
            isRefresh = false;
            swipeRefreshLayout.setRefreshing(false);
            TrusperUtils.dismissProgress();
        }
    };


    @Override
    protected void showValue() {
        // After the superclass shows a page of normal tips, feed notices are arranged: a two-lane
        // refresh resets the helper and adds the explore view, while single-lane mode adds it once
        // after the first normal page that follows the top tips.
        super.showValue();
        normalTipsBack = true;
        if (isRefresh && !isSingleLane) {
            feedNoticeHelper.clear();
            feedNoticeHelper.addExploreView();
        } else if (firstNormalTipsBackInOneLane && isSingleLane) {
            firstNormalTipsBackInOneLane = false;
            feedNoticeHelper.addExploreView();
        }
        // Pending notices are inserted into tipDatas, and the adapter is refreshed only when the
        // helper reports that something was added.
        if (feedNoticeHelper.hasItemToAdd()) {
            if (feedNoticeHelper.addFeedNotice(tipDatas))
                adapter.notifyDataSetChanged();
        }
        // Lets the helper schedule repeating notices based on how long the list is now.
        feedNoticeHelper.loadRepeatedFeedNotice(tipDatas.size());
    }

    /**
     * Builds the featured-tips handler around this notice. A load-more response appends and
     * refreshes the card; a fresh response replaces the list and inserts the card. Then ads are
     * requested for configured slots that fall inside the list.
     */
    private void setupFeaturedTipsService(final FeedNoticeModel feedNotice) {
        featuredTipsResponseHandler = new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult ret, Object retobj) {
                if (retobj instanceof List) {
                    List<MessageData> tips = (List) retobj;
                    Map<String, String> params = new HashMap<>();
                    // The page number is logged before being incremented, so the first response
                    // reports page 0.
                    params.put("Current Page", featuredTipsPage + "");
                    featuredTipsPage++;
                    params.put("List", "Featured");
                    GlobalAnalytics.getInstance().log("VIEW_TIP_FEED", params);
                    if (loadMoreFeatured) {
                        featruedTips.addAll(tips);
                        ((ExploreTipsAdapter) adapter).notifyFeaturedTips();
                        loadMoreFeatured = false;
                    } else {
                        featruedTips = tips;
                        featuredTipsBack = true;
                        if (featruedTips != null) {
                            addFeaturedTips(feedNotice);
                        }
                    }

                    if (positions != null && featruedTips != null) {
                        while (featruedTips.size() > 0 && !positions.isEmpty()) {
                            int position = positions.get(0);
                            // Slots must lie before the last featured tip; e.g. with 5 tips and
                            // slots [1,3,4], ads are requested for 1 and 3, and slot 4 stops the
                            // loop and stays queued for a later response.
                            if (position >= featruedTips.size() - 1) {
                                return;
                            }

                            AdRequest request = new AdRequest(getActivity(), new AdRequest.AdInsertListener() {
                                @Override
                                public void addAd(int adId, int position, MessageData tdata) {
                                    if (tdata != null && position >= 0) {
                                        // The ad is inserted only if its slot is still within the
                                        // featured list when the ad arrives.
                                        if (featruedTips.size() >= position) {
                                            featruedTips.add(position, tdata);
                                            ((ExploreTipsAdapter) adapter).notifyFeaturedTips();
                                        }
                                    }
                                }
                            }, 0, placementId, position);
                            request.loadAd();
                            request.setAdListener(new AdRequest.AdListener() {
                                @Override
                                public void onAdClicked(Ad ad, String placementId, int feedNoticeId) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("Type", "Facebook Audience Network");
                                    params.put("Id", feedNoticeId + "");
                                    GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", params);
                                }
                            });
                            // Each slot is removed after its request is made, so the same slot is
                            // not requested twice.
                            positions.remove(0);
                        }
                    }
                }
            }

            // Clears the in-flight guard even on failure so later featured requests can still be
            // sent.
            @Override
            public void onFinish(HttpResponseResult ret, Object retobj) {
                featuredTipsBack = true;
            }
        };
    }


    /**
     * Reads the featured-ads config as a JSON object, using its first key as the placement ID and
     * that key's integer array as slot positions; e.g. {"p":[2,4]} gives placement "p" and slots 2
     * and 4. Empty or unparsable config leaves the earlier values in place.
     */
    private void setupFeaturedTipsFAN() {
        String json = AppConfigHelper.getFeatureTipsFANPlacement();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator.hasNext()) {
                    placementId = iterator.next();
                    JSONArray jsonArray = jsonObject.getJSONArray(placementId);
                    positions = new ArrayList<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        positions.add(jsonArray.getInt(i));
                    }
                }
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Requests five featured tips. A non-empty key pages after it with the same seed; a null or
     * empty key starts over with a new random seed.
     */
    private void getFeaturedTips(String loadmore) {
        if (featuredTipsResponseHandler == null) return;
        if (featuredTipsBack) {
            Map<String, String> params = new HashMap<>();
            params.put("n", "5");
            if (!TextUtils.isEmpty(loadmore)) {
                loadMoreFeatured = true;
                params.put("a", loadmore);
            } else {
                featuredRsValue = Math.abs(new Random().nextInt());
            }
            params.put("rs", "" + featuredRsValue);

            // The guard is cleared before sending, so calls made while a request is in flight are
            // dropped.
            featuredTipsBack = false;
            TipsService.getInstance().getFeaturedTipList(params, featuredTipsResponseHandler);
        }
    }

    /**
     * Inserts the featured card at the helper's position for featured notices once both featured
     * and normal tips are back; if the helper rejects the insert, nothing is notified.
     */
    private synchronized void addFeaturedTips(final FeedNoticeModel feedNotice) {
        if (featuredTipsBack && normalTipsBack) {
            SuperTipData superTipData = new SuperTipData();
            superTipData.dataType = 2;
            superTipData.featureTips = new SuperTipData.FeatureTips(feedNotice, featruedTips);
            int index = feedNoticeHelper.getDefiniteIndex(FeedNoticeType.ft);
            if (feedNoticeHelper.insertFeedNotice(tipDatas, index, superTipData)) {
                adapter.notifyItemInserted2(index);
                ((ExploreTipsAdapter) adapter).notifyFeaturedTips();

            }
        }
    }


    @Override
    public void addAd(int code, int position, MessageData messageData) {
        if (messageData != null && position >= 0) {
            if (tipDatas.size() >= (position + feedNoticeHelper.getSingleLaneNumber())) {
                int index = position + feedNoticeHelper.getSingleLaneNumber();
                SuperTipData superTipData = new SuperTipData();
                superTipData.dataType = SuperTipData.NORMAL_MESSAGE_1;
                superTipData.messageData = messageData;
                tipDatas.add(index, superTipData);
                adapter.notifyItemInserted2(index);
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Records the click time under a fixed key for this ad type.
        TrusperUtils.setFeedNoticeClickedTime(getActivity(), "facebookAdsLastClickedTime", System.currentTimeMillis());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == null) return;
        // Wraps the native ad in a MessageData; the row keeps the default data type of a new
        // SuperTipData.
        NativeAd ad1 = (NativeAd) ad;
        MessageData messageData = new MessageData();
        messageData.setNativeAd(ad1);
        SuperTipData superTipData = new SuperTipData();
        superTipData.messageData = messageData;

        int index = feedNoticeHelper.getDefiniteIndex(FeedNoticeType.fan);
        // The helper's index may equal the list size, which appends; out-of-range indexes drop the
        // ad.
        if (index >= 0 && index <= tipDatas.size()) {
            tipDatas.add(index, superTipData);
            adapter.notifyItemInserted2(index);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Toast.makeText(getActivity(), "Error when loading page", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests an ad for this notice, placed after the single-lane rows, and logs both an ad click
     * and a notice click when it is tapped.
     */
    @Override
    public void loadFan(FeedNoticeModel feedNoticItem, int pos) {
        if (getActivity() == null) return;

        if (feedNoticItem == null || feedNoticeHelper == null) return;
        int adPosition = feedNoticeHelper.getSingleLaneNumber() + pos;
        AdRequest request = new AdRequest(getActivity(), this, feedNoticItem.getId(), feedNoticItem.getGeneric(), adPosition);
        request.setAdListener(new AdRequest.AdListener() {
            @Override
            public void onAdClicked(Ad ad, String placementId, int feedNoticeId) {
                Map<String, String> params = new HashMap<>();
                params.put("From", "Tip Feed");
                params.put("Placement ID", placementId);
                GlobalAnalytics.getInstance().log("CLICK_AD", params);
                Map<String, String> params2 = new HashMap<>();
                params2.put("Type", "Facebook Audience Network");
                params2.put("Id", feedNoticeId + "");
                GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", params2);
            }
        });
        request.loadAd();
    }

    @Override
    public void loadFeatruedTips(final FeedNoticeModel feedNoticItem) {
        setupFeaturedTipsService(feedNoticItem);
        setupFeaturedTipsFAN();
        getFeaturedTips(null);
    }

    /**
     * Builds a prompt row whose text and button depend on the notice type; any other type gets
     * empty strings. An indicate number of 1–998 adds a remind-later checkbox, 999 or more adds
     * do-not-show-again, and 0 or less adds none.
     */
    @Override
    public void loadCustomNotice(final FeedNoticeModel feedNoticItem, int pos) {
        int position = pos + feedNoticeHelper.getSingleLaneNumber();
        if (getActivity() == null) return;
        Resources resources = getActivity().getResources();
        String content = "";
        String button = "";
        String checkBox = "";
        if (feedNoticItem.getFeedNoticeType() == FeedNoticeType.ep) {
            content = resources.getString(R.string.ep_content);
            button = resources.getString(R.string.ep_button);
        } else if (feedNoticItem.getFeedNoticeType() == FeedNoticeType.it) {
            content = resources.getString(R.string.it_content);
            button = resources.getString(R.string.it_button);
        } else if (feedNoticItem.getFeedNoticeType() == FeedNoticeType.at) {
            content = resources.getString(R.string.at_content);
            button = resources.getString(R.string.at_button);
        } else if (feedNoticItem.getFeedNoticeType() == FeedNoticeType.ua) {
            content = resources.getString(R.string.ua_content);
            button = resources.getString(R.string.ua_button);
        } else if (feedNoticItem.getFeedNoticeType() == FeedNoticeType.fb) {
            content = resources.getString(R.string.fb_content);
            button = "";
        }
        // E.g. an indicate number of 3 yields the remind-later label.
        int type = feedNoticItem.getIndicateNumber();
        if (type > 0 && type < 999) {
            checkBox = resources.getString(R.string.remind_me_later);
        } else if (type >= 999) {
            checkBox = resources.getString(R.string.do_not_show_me_again);
        }
        SuperTipData superTipData = new SuperTipData();
        superTipData.noticeTo = new SuperTipData.NoticeTo(content, button, checkBox, feedNoticItem);
        superTipData.dataType = SuperTipData.NOTICE_TO_4;
        if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
            adapter.notifyItemInserted2(position);
        }
    }

    @Override
    public void loadGenericNoticeWithImage(FeedNoticeModel feedNoticItem, int pos) {
        int position = pos + feedNoticeHelper.getSingleLaneNumber();
        SuperTipData superTipData = new SuperTipData(5);
        superTipData.model = feedNoticItem;
        if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
            adapter.notifyItemInserted2(position);
        }
    }

    @Override
    public void loadRecommendUserList(final FeedNoticeModel feedNoticeItem, int pos) {
        new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what == Constants.RESPONSE_SUCCESS) {
                    List users = (List) msg.obj;
                    if (users != null && !users.isEmpty()) {
                        SuperTipData superTipData = new SuperTipData();
                        superTipData.followUsers = new SuperTipData.FollowUsers(feedNoticeItem, users);
                        superTipData.dataType = SuperTipData.FOLLOW_USERS_6;
                        // The position is computed when the response arrives, using the
                        // single-lane count at that time.
                        int position = pos + feedNoticeHelper.getSingleLaneNumber();
                        if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
                            adapter.notifyItemInserted2(position);
                        }
                    }
                }
            }
        }).getRecommendUserList("?n=8");
    }

    @Override
    public void loadTheme(final FeedNoticeModel feedNoticItem, final int pos) {
        if (!ExperimentAssignments.isMPEnabled()) return;
        ThemeService.getInstance().getThemeData(feedNoticItem.getGeneric(), new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult ret, Object retobj) {
                if (retobj instanceof ThemeData) {
                    SuperTipData superTipData = new SuperTipData();
                    superTipData.theme = (ThemeData) retobj;
                    superTipData.model = feedNoticItem;
                    superTipData.dataType = 9;
                    int position = pos + feedNoticeHelper.getSingleLaneNumber();
                    if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
                        adapter.notifyItemInserted2(position);
                    }
                }
            }
        });
    }

    @Override
    public void loadEditorsPick(final FeedNoticeModel model, int pos) {
        if (!ExperimentAssignments.isMPEnabled()) return;
        ThemeService.getInstance().getEditorPicks(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult ret, Object retobj) {
                if (retobj instanceof List) {
                    List<ThemeData> themes = (List<ThemeData>) retobj;
                    if (themes.size() > 0) {
                        SuperTipData superTipData = new SuperTipData(SuperTipData.EDITORS_PICK_18);
                        superTipData.theme = themes.get(0);
                        superTipData.model = model;
                        int position = pos + feedNoticeHelper.getSingleLaneNumber();
                        if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
                            adapter.notifyItemInserted2(position);
                        }
                    }
                }

            }
        });
    }


    /**
     * Prefetched great tips, consumed one per notice slot by showOneBigTip; refresh empties both.
     */
    protected List<MessageData> recentGreatTips = new ArrayList<>();
    protected List<MessageData> oldGreatTips = new ArrayList<>();

    @Override
    public void loadRecentGreatTips(FeedNoticeModel feedNoticeModel, int pos) {
        if (recentGreatTips.size() > 0) {
            showOneBigTip(feedNoticeModel, pos, recentGreatTips);
        } else {
            feedNoticeHelper.addLoadItem(feedNoticeModel);
            loadRecentGreatTips();
        }
    }

    /**
     * Fetches five recent great tips after rgtSK, replaces the bank with them in random order,
     * then fills queued notices until the bank or the queue is empty.
     */
    private void loadRecentGreatTips() {
        // Only one fetch runs at a time; further calls return while one is in flight.
        if (isLoadingRgt) return;
        isLoadingRgt = true;
        int PREFETCH_SIZE = 5;
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("n", PREFETCH_SIZE + "");
        if (!TextUtils.isEmpty(rgtSK)) queryMap.put("a", rgtSK);
        TipsService.getInstance().getRecentGreatTips(queryMap, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object object) {
                if (object instanceof List) {
                    List<MessageData> messageDataList = (List<MessageData>) object;
                    if (messageDataList.size() > 0) {
                        // Leftover banked tips are dropped; the bank only ever holds the latest
                        // page.
                        recentGreatTips.clear();
                        rgtSK = messageDataList.get(messageDataList.size() - 1).getSortKey();
                        recentGreatTips.addAll(messageDataList);
                        Collections.shuffle(recentGreatTips);

                        List<FeedNoticeModel> feedNoticeModels = feedNoticeHelper.getToLoadItems(FeedNoticeType.rgt);
                        if (feedNoticeModels != null && feedNoticeModels.size() > 0) {
                            Iterator<FeedNoticeModel> iterator = feedNoticeModels.iterator();
                            while (iterator.hasNext() && recentGreatTips.size() > 0) {
                                FeedNoticeModel feedNoticeModel = iterator.next();
                                showOneBigTip(feedNoticeModel, feedNoticeModel.position, recentGreatTips);
                                iterator.remove();
                            }
                            // Some queued notices are still unfilled, so the next page is fetched
                            // after 100 ms. The retry is posted instead of called directly because
                            // isLoadingRgt is still set inside onSucceed and is cleared only in
                            // onFinish.
                            if (feedNoticeModels.size() > 0) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadRecentGreatTips();
                                    }
                                }, 100);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object object) {
                isLoadingRgt = false;
            }
        });
    }

    /**
     * Takes the first tip from the given bank, which is already shuffled, and inserts it as a
     * big-tip row after the single-lane rows; an empty bank inserts nothing.
     */
    protected void showOneBigTip(FeedNoticeModel feedNoticeModel, int pos, List<MessageData> bigTipBank) {
        if (bigTipBank.size() > 0) {
            MessageData messageData = bigTipBank.remove(0);
            SuperTipData bigTipSuperTipData = new SuperTipData(SuperTipData.BIG_TIP_22);
            bigTipSuperTipData.messageData = messageData;
            bigTipSuperTipData.model = feedNoticeModel;
            int position = pos + feedNoticeHelper.getSingleLaneNumber();
            // The log labels which bank supplied the tip by comparing list identity with
            // recentGreatTips.
            LogUtils.d("BigTip", String.format("BigTip: %s  on position %d, %s", (bigTipBank == recentGreatTips ? "RGP" : "OGT"), position, messageData.getTitle()));
            if (feedNoticeHelper.insertFeedNotice(tipDatas, position, bigTipSuperTipData)) {
                adapter.notifyItemInserted2(position);
            }
        }
    }

    @Override
    public void loadOlderGreatTips(FeedNoticeModel feedNoticeModel, int pos) {
        if (oldGreatTips.size() > 0) {
            showOneBigTip(feedNoticeModel, pos, oldGreatTips);
        } else {
            feedNoticeHelper.addLoadItem(feedNoticeModel);
            loadOlderGreatTips();
        }
    }

    /**
     * Fetches five older great tips after ogtSK, with the same one-at-a-time guard, bank
     * replacement, slot filling and 100 ms retry as the recent-tips fetch.
     */
    private void loadOlderGreatTips() {
        if (isLoadingOgt) return;
        isLoadingOgt = true;
        int PREFETCH_SIZE = 5;
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("n", PREFETCH_SIZE + "");
        if (!TextUtils.isEmpty(ogtSK)) queryMap.put("a", ogtSK);
        TipsService.getInstance().getOlderGreatTips(queryMap, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object object) {
                if (object instanceof List) {
                    List<MessageData> messageDataList = (List<MessageData>) object;
                    if (messageDataList.size() > 0) {
                        oldGreatTips.clear();
                        ogtSK = messageDataList.get(messageDataList.size() - 1).getSortKey();
                        oldGreatTips.addAll(messageDataList);
                        Collections.shuffle(oldGreatTips);

                        List<FeedNoticeModel> feedNoticeModels = feedNoticeHelper.getToLoadItems(FeedNoticeType.ogt);
                        if (feedNoticeModels != null && feedNoticeModels.size() > 0) {
                            Iterator<FeedNoticeModel> iterator = feedNoticeModels.iterator();
                            while (iterator.hasNext() && oldGreatTips.size() > 0) {
                                FeedNoticeModel feedNoticeModel = iterator.next();
                                showOneBigTip(feedNoticeModel, feedNoticeModel.position, oldGreatTips);
                                iterator.remove();
                            }
                            if (feedNoticeModels.size() > 0) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadOlderGreatTips();
                                    }
                                }, 100);
                            }
                        }

                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object object) {
                isLoadingOgt = false;
            }
        });
    }

    @Override
    public void loadLowOnStockProducts(final FeedNoticeModel feedNoticeItem, int pos) {
        // getString below needs the fragment attached, so detached calls return first.
        if (!isAdded()) return;

        if (!ExperimentAssignments.isMPEnabled()) return;
        Map<String, String> pageParams = new HashMap<>();
        // Always the first page of 50 products, sorted by the resource-defined order; the whole
        // list is kept in a Stub on a type-21 row.
        pageParams.put("page", 0 + "");//send first page always
        pageParams.put("size", "50");
        pageParams.put("sort", getString(R.string.sort_get_it_before_gone));
        ProductService.getInstance().getProductList(
                TrusperUtils.generateUrlParamFromMap(pageParams, null),
                (new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object object) {
                        if (object instanceof List) {
                            List<Product> products = (List<Product>) object;
                            if (products.size() > 0) {
                                SuperTipData superTipData = new SuperTipData(21);
                                Stub stub = new Stub();
                                stub.object = object;
                                superTipData.stub = stub;
                                int position = pos + feedNoticeHelper.getSingleLaneNumber();
                                if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
                                    adapter.notifyItemInserted2(position);
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    public void loadPopularProducts(final FeedNoticeModel feedNoticeItem, int pos) {
        if (!isAdded()) return;

        if (!ExperimentAssignments.isMPEnabled()) return;
        Map<String, String> pageParams = new HashMap<>();
        pageParams.put("page", 0 + "");//send first page always
        pageParams.put("size", "50");
        pageParams.put("sort", getString(R.string.musely_favorites));
        ProductService.getInstance().getProductList(
                TrusperUtils.generateUrlParamFromMap(pageParams, null),
                (new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object object) {
                        if (object instanceof List) {
                            List<Product> products = (List<Product>) object;
                            if (products.size() > 0) {
                                SuperTipData superTipData = new SuperTipData(23);
                                Stub stub = new Stub();
                                stub.object = object;
                                superTipData.stub = stub;
                                int position = pos + feedNoticeHelper.getSingleLaneNumber();
                                if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
                                    adapter.notifyItemInserted2(position);
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    public void loadShopProductsByCategory(FeedNoticeModel feedNoticeItem, int pos) {
        SuperTipData superTipData = new SuperTipData();
        superTipData.dataType = SuperTipData.SHOP_PRODUCTS_BY_CATEGORY_14;
        int position = pos + feedNoticeHelper.getSingleLaneNumber();
        if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
            adapter.notifyItemInserted2(position);
        }
    }

    @Override
    public void loadVideoTips(final FeedNoticeModel feedNoticeItem, final int pos) {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("k", "pt");
        queryParams.put("n", "7");
        queryParams.put("nr", "3");
        queryParams.put("o", "d");
        queryParams.put("vt", "1");
        ThreadService.getInstance().getVideoTipsList(
                TrusperUtils.generateUrlParamFromMap(queryParams, null),
                new BasicHttpResponseHandler(new Handler()) {

                    @Override
                    public void onSucceed(HttpResponseResult ret, Object retobj) {
                        if (retobj instanceof List) {
                            SuperTipData superTipData = new SuperTipData();
                            superTipData.dataType = SuperTipData.VIDEO_TIPS_15;
                            superTipData.videoTips = (List<ThreadData>) retobj;
                            int position = pos + feedNoticeHelper.getSingleLaneNumber();
                            if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
                                adapter.notifyItemInserted(position);
                            }
                        }
                    }
                });
    }


    @Override
    public void loadDailyGiveaway(FeedNoticeModel feedNoticeModel, int pos) {
        if (!ExperimentAssignments.isMPEnabled()) return;
        SuperTipData superTipData = new SuperTipData(SuperTipData.START_TODAYS_GIVEAWAY_24);
        superTipData.model = feedNoticeModel;
        int position = pos + feedNoticeHelper.getSingleLaneNumber();
        LogUtils.d(TAG, "loadDailyGiveaway: at position " + position);

        if (feedNoticeHelper.insertFeedNotice(tipDatas, position, superTipData)) {
            adapter.notifyItemInserted(position);
        }
    }

    /**
     * Decides column use for a row; a position outside tipDatas counts as half-width.
     */
    @Override
    public boolean isFullSpan(int position) {
        int viewType;
        if (tipDatas != null && position < tipDatas.size()) {
            viewType = adapter.getAdvanceViewType(position);
            return isViewTypeFullSpan(viewType);
        } else {
            return false;
        }
    }

    /**
     * The listed view types fill both columns; any other view type takes one of the two columns.
     */
    protected boolean isViewTypeFullSpan(final int viewType) {
        return viewType == 3
                || viewType == 2
                || viewType == 10
                || viewType == 11
                || viewType == 12
                || viewType == 13
                || viewType == 14
                || viewType == 15
                || viewType == 5
                || viewType == 9
                || viewType == 17
                || viewType == 6
                || viewType == 18
                || viewType == 19
                || viewType == 20
                || viewType == 21
                || viewType == 23
                || viewType == 22
                || viewType == 24
                ;
    }


    /**
     * Logs the featured-notice click with its ID, then opens the tip.
     */
    @Override
    public void onFeaturedTipClick(MessageData msgData, int id) {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "Featured Tips");
        params.put("Id", id + "");
        GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", params);
        IntentManager.Tip.view(getContext(), msgData, "Featured Tips", this, null);


    }

    @Override
    public void loadMoreFeaturedTips(String a) {
        getFeaturedTips(a);
    }

    /**
     * Logs the prompt type and ID, removes the prompt row at index, then acts by type: edit
     * profile, interest setup, add tip, store page, or Facebook linking. Finally it stores the
     * click time under the notice ID.
     */
    @Override
    public void onNoticeToPositiveClick(FeedNoticeModel model, int index, int id) {
        Map<String, String> params = new HashMap<>();
        if (model.getFeedNoticeType() == FeedNoticeType.ep) {
            params.put("Type", "Edit Profile");
        } else if (model.getFeedNoticeType() == FeedNoticeType.it) {
            params.put("Type", "Set Interest Topic");
        } else if (model.getFeedNoticeType() == FeedNoticeType.at) {
            params.put("Type", "Add Tip For Points");
        } else if (model.getFeedNoticeType() == FeedNoticeType.ua) {
            params.put("Type", "Upgrade App");
        } else if (model.getFeedNoticeType() == FeedNoticeType.fb) {
            params.put("Type", "Connect Facebook");
        }
        params.put("Id", id + "");
        GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", params);
        tipDatas.remove(index);
        adapter.notifyItemRemoved2(index);

        Intent i = null;
        if (model.getFeedNoticeType() == FeedNoticeType.ep) {
            i = new Intent(getActivity(), EditProfileActivity.class);
        } else if (model.getFeedNoticeType() == FeedNoticeType.it) {
            // The interest page is opened directly, so no intent is set and the startActivity
            // below is skipped.
            IntentManager.go2CustomizeFeedPage(getContext(), false);
        } else if (model.getFeedNoticeType() == FeedNoticeType.at) {
            i = new Intent(getActivity(), AddTipByTitleActivity.class);
        } else if (model.getFeedNoticeType() == FeedNoticeType.ua) {
            i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // Opens the Play Store listing for this app's own package name.
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
            getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.no_change);
        } else if (model.getFeedNoticeType() == FeedNoticeType.fb) {

            // Fetches Facebook user data and sends the access token to the user service; errors
            // are ignored.
            TaFacebookUtils.getInstance().getUserDataFromFacebook(getActivity(), new TaFacebookUtils.TaFBFetchUserDataResponseHandler() {
                @Override
                public void onError(String errorMsg, FacebookException e) {
                }

                @Override
                public void onSuccess(JSONObject userData, GraphResponse response) {
                    final String fbToken = response.getRequest().getAccessToken().getToken();
                    new UserSafetyService(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            TrusperUtils.dismissProgress();
                        }
                    }).updatePhoneOrFb("", "", false, "", "f", fbToken);
                }
            });
        }
        if (i != null) {
            startActivity(i);
        }
        TrusperUtils.setFeedNoticeClickedTime(getActivity(), model.getId() + "", System.currentTimeMillis());
    }

    /**
     * Logs the dismissal and removes the prompt row. It stores Long.MAX_VALUE as the click time,
     * so any comparison against the stored time sees a value later than every real timestamp.
     */
    @Override
    public void onNoticeToNegativeClick(FeedNoticeModel model, int index, int id) {
        Map<String, String> params = new HashMap<>();
        if (model.getFeedNoticeType() == FeedNoticeType.ep) {
            params.put("Type", "Edit Profile");
        } else if (model.getFeedNoticeType() == FeedNoticeType.it) {
            params.put("Type", "Set Interest Topic");
        } else if (model.getFeedNoticeType() == FeedNoticeType.at) {
            params.put("Type", "Add Tip For Points");
        } else if (model.getFeedNoticeType() == FeedNoticeType.ua) {
            params.put("Type", "Upgrade App");
        } else if (model.getFeedNoticeType() == FeedNoticeType.fb) {
            params.put("Type", "Connect Facebook");
        }
        params.put("Id", id + "");
        GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", params);

        tipDatas.remove(index);
        adapter.notifyItemRemoved2(index);
        TrusperUtils.setFeedNoticeClickedTime(getActivity(), model.getId() + "", Long.MAX_VALUE);
    }

    @Override
    public void onUserClick(long userId) {
        Map<String, String> params = new HashMap<>();
        params.put("User ID", userId + "");
        params.put("From", "Feed Notice");
        GlobalAnalytics.getInstance().log("VIEW_USER_PROFILE", params);
        IntentManager.User.viewUserProfile(getActivity(), userId);
    }

    /**
     * Logs the click, sends one follow request per user ID through a handler that ignores
     * responses, then removes the suggestion row at pos.
     */
    @Override
    public void onFollowAllClick(int id, int pos, long... userId) {

        Map<String, String> params = new HashMap<>();
        params.put("Type", "Follow Suggestion");
        params.put("Id", id + "");
        GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", params);
        UserSafetyService us = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        });
        for (long uid : userId) {
            us.putAddFriend(uid + "", "1");
        }
        tipDatas.remove(pos);
        adapter.notifyItemRemoved2(pos);
    }


    @Override
    public void onItemClick(View v, int position) {
        // Out-of-range positions are ignored before the superclass sees them.
        if (position < 0 || position >= tipDatas.size()) return;
        super.onItemClick(v, position);
        int dataType = tipDatas.get(position).dataType;
        switch (dataType) {
            case 5:
                FeedNoticeModel model = tipDatas.get(position).model;
                Map<String, String> params = new HashMap<>();
                params.put("Type", "Follow Suggestion");
                params.put("Id", model.getId() + "");
                GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", params);

                if (AppPageType.dc.equals(model.getAppPageType())) {
                    startActivity(new Intent(getActivity(), ChallengeFirstPageActivity.class).putExtra("id", 2000L));
                } else {
                    String uri = model.getGeneric();
                    if (!TextUtils.isEmpty(uri)) {
                        if (AppPageType.ew.equals(model.getAppPageType()) || uri.startsWith("trusper://")) {
                            DeepLinkHelper.getInstance().startActivitiesWithDeepLink(getActivity(),Uri.parse(uri));
                        } else {
                            try {
                                Intent viewTip = IntentManager.Tip.generateNormalViewTipIntent(getActivity());
                                viewTip.putExtra("tipId", Long.valueOf(uri));
                                viewTip.putExtra("from", "Tip Feed");
                                startActivity(viewTip);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The click time is recorded even when the generic value was empty or not a
                // number.
                TrusperUtils.setFeedNoticeClickedTime(getActivity(), model.getId() + "", System.currentTimeMillis());

                break;

            // Theme and editor's-pick rows forward the tap to their image view so it runs the
            // image's own click handling.
            case 9:
            case 18:
                View image = v.findViewById(R.id.image);
                if (image != null) {
                    image.performClick();
                }
                break;

            case 16:
                Bundle bundle = new Bundle();
                bundle.putString("from", "Tip Feed");
                IntentManager.Product.openProductDetailsOrSampleBox(getContext(), null, tipDatas.get(position).product,
                        bundle);
                break;
        }
    }


    /**
     * Loads the single-lane top tips. Each thread becomes a main-and-reply row and a footer row
     * follows, all prepended at index 0; when the request finishes, the normal feed is loaded
     * below them.
     */
    public void getTopTipList() {
        Map<String, String> params = new HashMap<>();
        params.put("Current Page", "0");
        params.put("List", "Top Tip");
        GlobalAnalytics.getInstance().log("VIEW_TIP_FEED", params);

        ThreadService.getInstance().getTopTipsList(3, null, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult ret, Object retobj) {
                if (retobj instanceof List) {

                    List<ThreadData> topTipList = (List<ThreadData>) retobj;
                    List<SuperTipData> topDatas = new ArrayList<>();
                    if (tipDatas == null) {
                        tipDatas = new ArrayList<>();
                    }
                    // Only the first top-tip response after a refresh clears the list and the
                    // notice helper.
                    if (isTopicTipRefresh) {
                        tipDatas.clear();
                        feedNoticeHelper.clear();
                        isTopicTipRefresh = false;
                        isRefresh = false;
                    }
                    for (ThreadData td : topTipList) {
                        SuperTipData superTipData = new SuperTipData();
                        superTipData.dataType = SuperTipData.SINGLE_LANE_MAIN_AND_REPLY_10;
                        superTipData.threadData = td;
                        topDatas.add(superTipData);
                    }

                    SuperTipData topTipFooter = new SuperTipData();
                    topTipFooter.dataType = SuperTipData.MESSAGE_FOOTER_12;
                    topDatas.add(topTipFooter);

                    // Counts the top-tip rows plus the footer; e.g. 3 top tips give 4, so notice
                    // positions computed as pos plus this count land after the top block.
                    feedNoticeHelper.setSingleLaneNumber(topTipList.size() + 1);
                    tipDatas.addAll(0, topDatas);

                    adapter.notifyItemRangeInserted(0, topDatas.size());
                    recyclerView.scrollToPosition(0);
                    // Ad requests start only after the top rows are in place.
                    getTopTipFBAd();
                }
            }

            @Override
            public void onFinish(HttpResponseResult ret, Object retobj) {
                // Runs after success or failure; the normal feed is requested only while the
                // fragment is attached, and the flag lets showValue add the explore view once.
                swipeRefreshLayout.setRefreshing(false);
                if (isAdded()){
                    SubTipsSingleLaneFragment.super.getValue();
                    firstNormalTipsBackInOneLane = true;
                }

            }
        });

    }


    /**
     * Reads the one-lane ad config as a JSON object, using its first key as the placement and its
     * integer array as insert positions; only positions 0–19 are requested. E.g. [2,25] requests
     * an ad for 2 only.
     */
    public void getTopTipFBAd() {
        String json = AppConfigHelper.getHomeOneLaneFANConfig();
        if (TextUtils.isEmpty(json)) return;

        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            if (iterator.hasNext()) {
                final String placementId = iterator.next();
                JSONArray jsonArray = jsonObject.getJSONArray(placementId);

                for (int i = 0; i < jsonArray.length(); i++) {
                    final int adsPositionIndex = jsonArray.getInt(i);
                    if (adsPositionIndex >= 0 && adsPositionIndex < 20) {
                        AdRequest request = new AdRequest(getActivity(), new AdRequest.AdInsertListener() {
                            @Override
                            public void addAd(int code, int position, MessageData messageData) {
                                if (messageData != null && position >= 0) {
                                    SuperTipData superTipData = new SuperTipData();
                                    superTipData.dataType = SuperTipData.NORMAL_MESSAGE_13;
                                    superTipData.messageData = messageData;
                                    // The ad is dropped if the list has become shorter than its
                                    // position; a position equal to the size appends.
                                    if(adsPositionIndex + PREFIX_POSITION > tipDatas.size()){
                                        return;
                                    }
                                    tipDatas.add(adsPositionIndex + PREFIX_POSITION, superTipData);
                                    adapter.notifyItemInserted(adsPositionIndex + PREFIX_POSITION);
                                }
                            }
                        }, 0, placementId, adsPositionIndex);

                        request.setAdListener(new AdRequest.AdListener() {
                            @Override
                            public void onAdClicked(Ad ad, String placementId, int feedNoticeId) {
                                Map<String, String> params = new HashMap<>();
                                params.put("From", "Top Tip");
                                params.put("Placement ID", placementId);
                                params.put("Feed Notice ID", feedNoticeId + "");
                                GlobalAnalytics.getInstance().log("CLICK_AD", params);
                                // The same parameters are logged as both an ad click and a
                                // feed-notice click.
                                GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", params);
                            }
                        });
                        request.loadAd();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the share type code to an analytics event and always sends the share notice for a
     * non-empty code; unknown codes send the notice with no analytics event.
     */
    private void reportShare(String type, long messageID) {
        if (!TextUtils.isEmpty(type)) {
            Map<String, String> athenaShareparams = new HashMap<>();
            athenaShareparams.put("tipId", "" + messageID);

            if ("tt".equals(type)) {
                FlurryAgent.logEvent("ShareTipToTwitter", athenaShareparams);
            } else if ("pt".equals(type)) {
                FlurryAgent.logEvent("ShareTipToPinterest", athenaShareparams);
            } else if ("em".equals(type)) {
                FlurryAgent.logEvent("ShareTipViaEmail", athenaShareparams);
            } else if ("tm".equals(type)) {
                FlurryAgent.logEvent("ShareTipViaText", athenaShareparams);
            } else if ("tb".equals(type)) {
                FlurryAgent.logEvent("ShareTipToTumblr", athenaShareparams);
            } else if ("cl".equals(type)) {
                FlurryAgent.logEvent("ShareTipToCopylink", athenaShareparams);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("sa", type);
            shareservice.putShareNotice(params, messageID);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles results from request code 100 that report a main-and-reply row.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            if (data.getIntExtra("dataType", -10000) == SuperTipData.SINGLE_LANE_MAIN_AND_REPLY_10) {
                MessageData nmsg = (MessageData) data.getSerializableExtra(Constants.INTENT_TIP);
                // The returned tip's share count is bumped locally before it replaces the stored
                // row's message.
                nmsg.setSharedNumber(nmsg.getSharedNumber() + 1);
                int position = data.getIntExtra("position", -1);
                // The row is updated only if the position is still a main-and-reply row, since the
                // list may have been reordered while the other screen was open.
                if (position != -1 && nmsg != null && tipDatas.get(position).dataType == SuperTipData.SINGLE_LANE_MAIN_AND_REPLY_10) {
                    tipDatas.get(position).threadData.setMessageData(nmsg);
                    adapter.notifyItemChanged2(position);
                }
                reportShare(data.getStringExtra(Constants.SHARE_TYPE), nmsg.getMessageID());
            }
        }
    }


    @Override
    protected void setupBasicTipDatas(List<SuperTipData> tipDatas) {

    }


    @Override
    protected void setEvent() {
        super.setEvent();
        // When impression tracking is enabled, visibility is checked on every scroll-state change,
        // including the settle to idle, where new timers start.
        if (TipImpressionConfig.getInstance().isTrackingEnable()) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    trackingImpression();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }
            });
        }

        // The receiver and the data observer registered here are removed in onDestroy.
        getActivity().registerReceiver(experimentAssignmentsUpdatedReceiver,
                new IntentFilter(Constants.IntentFilterAction.EXPERIMENT_ASSIGNMENTS_UPDATED));
        this.adapter.registerAdapterDataObserver(alignItemsAdapterDataObserver);

    }

    /**
     * Every adapter change re-runs alignment; a full change passes -1 so the scan starts at
     * position 0, and ranged changes resume near the first affected position.
     */
    RecyclerView.AdapterDataObserver alignItemsAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            autoAdjustPosition(-1);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            autoAdjustPosition(positionStart);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            autoAdjustPosition(positionStart);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            autoAdjustPosition(positionStart);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            autoAdjustPosition(fromPosition);
        }
    };

    // Moves half-span items so that every run between full-span items has an even length,
    // and keeps the tail of the list from ending with a lone half-span item.
    protected void autoAdjustPosition(int startPosition) {
        // Also stops re-entry: the notifyDataSetChanged at the end calls onChanged again, and
        // because the size is unchanged this returns immediately.
        if (lastSizeAfterAdjust == tipDatas.size()) return;
        boolean needRefresh = false;

        int prev = -1;
        int last = tipDatas.size() - 1;
        int lastFullSpan;
        int start;
        // When the change lies after the last aligned position, scanning resumes there. When it
        // lies before, the scan walks back from the change to the nearest full-span or
        // right-column row and resumes after it.
        if (startPosition > 0 && lastAdjustedFullSpanPosition > 0) {
            lastFullSpan = lastAdjustedFullSpanPosition;
            if (startPosition < lastAdjustedFullSpanPosition) {
                lastFullSpan = -1;
                for (int i = startPosition - 1; i >= 0; i--) {
                    if (isFullSpan(i) || layoutManager.getSpanSizeLookup().getSpanIndex(i, 2) == 1) {
                        lastFullSpan = i;
                        break;
                    }
                }
            }
            start = lastFullSpan + 1;
        } else {
            start = 0;
            lastFullSpan = -1;
        }

        // The gap is the number of half-width rows since the previous full-span row. An odd gap
        // pulls the last half-width row from after i into i, pushing the full-span row down one
        // place. E.g. half-width rows at 0–2 and a full-span row at 3 give a gap of 3; a row moves
        // in, so 0–3 are half-width and the full-span row is now at 4.
        for (int i = start; i <= last; i++) {
            if (isFullSpan(i)) {
                if (prev != -1) {
                    lastFullSpan = prev;
                }
                int gap = i - lastFullSpan - 1;
                if (gap > 0) {
                    if (gap % 2 != 0) {// gap exists
                        // If no half-width row exists after i, nothing moves and the odd gap
                        // stays.
                        for (int j = tipDatas.size() - 1; j > i; j--) {
                            if (!isFullSpan(j)) {
                                tipDatas.add(i, tipDatas.remove(j));
                                needRefresh = true;
                                lastAdjustedFullSpanPosition = lastFullSpan;
                                // After the move the full-span row sits at i+1, so both i and prev
                                // skip to it.
                                prev = ++i;
                                break;
                            }
                        }
                    }
                }
                prev = i;
            }
        }

        // Scans at most the last ten positions from the end and moves the first half-width row
        // whose span index (with 2 columns) is not 1 to the end, then stops. If it reaches its
        // lower bound without a move, the aligned anchor becomes the last index.
        int startIndex = tipDatas.size() - 10;
        for (int i = tipDatas.size() - 1; i >= Math.max(0, startIndex); i--) {
            if (!isFullSpan(i) && layoutManager.getSpanSizeLookup().getSpanIndex(i, 2) != 1) {
                tipDatas.add(tipDatas.remove(i));
                lastAdjustedFullSpanPosition = tipDatas.size() - 2;
                needRefresh = true;
                break;
            }
            if (i == Math.max(0, startIndex)) {
                lastAdjustedFullSpanPosition = tipDatas.size() - 1;
            }
        }

        // The size is recorded before notifying, so the observer callback from the notify below
        // hits the early return.
        lastSizeAfterAdjust = tipDatas.size();
        if (needRefresh) adapter.notifyDataSetChanged();
    }


    /**
     * Maps the visible adapter range to child views by index. For eligible rows, a timer starts
     * when the row is at least the configured fraction visible while scrolling is idle, and ends
     * when its visible fraction drops below it. If the visible time exceeded the configured
     * seconds, the impression is logged.
     */
    public void trackingImpression() {
        if (recyclerView.getChildCount() <= 0) return;
        int first = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        int last = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        Log.d("debug", "first: " + first + " ---- last: " + last);
        int childPosition = 0;
        for (int i = first; i <= last; i++) {
            View child = recyclerView.getChildAt(childPosition++);
            if (child == null) continue;
            double percent = getVisibleHeightPercent(child, recyclerView);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            int viewType = viewHolder.getItemViewType();

            if (i < 0 || i >= tipDatas.size()) continue;
            SuperTipData superTipData = tipDatas.get(i);
            TipImpressionConfig config = TipImpressionConfig.getInstance();

            // Eligible rows are one-lane main-and-reply rows with thread data, two-lane normal
            // rows with message data, and video sections with tips, with the lane checks gated by
            // their config switches.
            if (viewType == SuperTipData.SINGLE_LANE_MAIN_AND_REPLY_10 && config.isOneLaneTrackingEnabled() && superTipData.threadData != null
                    || (viewType == SuperTipData.NORMAL_MESSAGE_1 || viewType == SuperTipData.NORMAL_MESSAGE_100) && config.isTwoLaneTrackingEnabled() && superTipData.messageData != null
                    || viewType == SuperTipData.VIDEO_TIPS_15 && superTipData.videoTips != null) {
                double minVisiblePercent = config.getEligibleTipImpressionPercentageOfCell();
                if (!impressionTime.containsKey(superTipData) && percent >= minVisiblePercent && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    impressionTime.put(superTipData, System.currentTimeMillis());
                } else if (impressionTime.containsKey(superTipData) && percent < minVisiblePercent) {
                    Long startTime = impressionTime.get(superTipData);
                    long visibleDuration = System.currentTimeMillis() - startTime;

                    // E.g. with a configured duration of 2 seconds, a row visible for 5400 ms
                    // qualifies and logs Duration 5, since the milliseconds are divided by 1000 as
                    // a long.
                    if (visibleDuration > config.getEligibleTipImpressionDuration() * 1000d) {
                        // Video sections log through their own view holder; other rows are logged
                        // only if visible for under 30 minutes.
                        if (viewHolder instanceof ExploreTipsAdapter.VideoTipsSectionViewHolder) {
                            ((ExploreTipsAdapter.VideoTipsSectionViewHolder) viewHolder).trackingImpression();
                        } else if (visibleDuration < 30 * 60 * 1000) { // if visible duration < 30 mins
                            Map params = new HashMap<>();
                            params.put("Duration", (visibleDuration / 1000));
                            if (viewType == SuperTipData.SINGLE_LANE_MAIN_AND_REPLY_10) {
                                // Top tips without a positive message ID are skipped without
                                // logging.
                                if (superTipData.threadData.getMessageData().getMessageID() <= 0)
                                    continue;
                                params.put("Tip ID", String.valueOf(superTipData.threadData.getMessageData().getMessageID()));
                                params.put("Type", "Top Tip");

                                // Page count and first page type are added only when the row view
                                // is a TipSummaryView with at least one page.
                                if (child instanceof TipSummaryView) {
                                    List<View> tipPageList = ((TipSummaryView) child).getViewPager().getPageList();
                                    if (tipPageList != null && tipPageList.size() > 0) {
                                        params.put("Total Page", String.valueOf(tipPageList.size()));
                                        View firstPage = tipPageList.get(0);
                                        if (firstPage instanceof BaseTipPageView)
                                            params.put("First Page Type", TipPageFactory.getPageTypeStr(((BaseTipPageView) firstPage).getType()));
                                    }
                                }

                                if (TipImpressionConfig.getInstance().isOneLaneTrackingForTrusperEnable())
                                    TrusperAnalytics.getInstance().log("TIP_IMPRESSION", params);

                                if (TipImpressionConfig.getInstance().isOneLaneTrackingForAmplitudeEnable())
                                    AmplitudeAnalytics.getInstance().log("TIP_IMPRESSION", params);

                            } else if (viewType == SuperTipData.NORMAL_MESSAGE_1 || viewType == SuperTipData.NORMAL_MESSAGE_100) {
                                params.put("Tip ID", String.valueOf(superTipData.messageData.getMessageID()));
                                params.put("Type", "Explore");

                                if (TipImpressionConfig.getInstance().isTwoLaneTrackingForTrusperEnable())
                                    TrusperAnalytics.getInstance().log("TIP_IMPRESSION", params);

                                if (TipImpressionConfig.getInstance().isTwoLaneTrackingForAmplitudeEnable())
                                    AmplitudeAnalytics.getInstance().log("TIP_IMPRESSION", params);
                            }
                            AppboyAnalytics.getInstance().log("TIP_IMPRESSION", params);

                            FacebookAnalytics.getInstance().log("TIP_IMPRESSION", params);
                            FlurryAnalytics.getInstance().log("TIP_IMPRESSION", params);
                        }
                        // The timer is cleared once a qualifying impression ends, whether it was
                        // logged or was over 30 minutes. Shorter impressions keep their original
                        // start time.
                        impressionTime.remove(superTipData);

                    }
                }
                LogUtils.d("debug", i + "(" + (childPosition - 1) + ") height: " + child.getHeight() + ", visible: " + minVisiblePercent + ", type: " + viewType + "[" + child.getLeft() + ", " + child.getTop() + ", " + child.getRight() + "," + child.getBottom() + "]");
            }
        }
    }

    /**
     * Returns the visible share of the item's height; e.g. top 900 and bottom 1300 against a
     * parent bottom of 1100 gives 200/400 = 0.5. A zero-height item divides by zero in float
     * arithmetic, giving NaN or infinity rather than an exception.
     */
    public double getVisibleHeightPercent(View itemView, View parent) {
        int itemHeight = itemView.getBottom() - itemView.getTop();
        int visibleHeight = Math.min(itemView.getBottom(), parent.getBottom()) - Math.max(itemView.getTop(), parent.getTop());
        return visibleHeight * 1f / itemHeight;
    }

    /**
     * When the single-lane experiment changes, the fragment switches lane mode and reloads if it
     * is attached; an unchanged assignment is ignored.
     */
    protected BroadcastReceiver experimentAssignmentsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean enabled = ExperimentAssignments.shouldUseSingleLane(getActivity());
            if (isSingleLane() != enabled) {
                setSingleLane(enabled);
                if (isAdded())
                    setRefresh();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Undoes the receiver and observer registration from setEvent before the superclass tears
        // down.
        getActivity().unregisterReceiver(experimentAssignmentsUpdatedReceiver);
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(alignItemsAdapterDataObserver);
        }
        super.onDestroy();
    }

    /**
     * Ad impressions need no handling here.
     */
    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onTopicClick(View view, TopicModel item) {
        // getValue reads the new selection, so it is set before the refresh starts; when detached,
        // only the selection is stored.
        this.selectedTopicModel = item;
        if (isAdded()) {
            swipeRefreshLayout.setRefreshing(true);
            setRefresh();
        }
    }

}
