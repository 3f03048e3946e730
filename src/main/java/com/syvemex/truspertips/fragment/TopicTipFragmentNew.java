/*
 * Shows a two-column grid feed of tips for a topic and, in the explore mode, mixes in trending
 * products. getValue asks for a page of tips and, in that mode, a page of products at the same
 * time; each response fills its own temporary batch and sets its own flag. showValue merges the
 * two batches into the shown list only once both flags are set. Pull-to-refresh resets paging and
 * clears the search box, while load-more either continues the feed or, when the host holds a
 * search query, pages through search results. Search results are tips only and skip the two-flag
 * merge.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.tip.TopicTipDetailActivity;
import com.syvemex.truspertips.activity.tip.TopicTipsActivity;
import com.syvemex.truspertips.adpater.marketplace.ShopAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ShopProfileSuperModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TopicTipFragmentNew extends BasicFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private View view;

    /**
     * Page index: raised by load-more and reset by refresh; it is sent as the product page and
     * decides whether search results replace or extend the list.
     */
    public int currentPage = 0;

    private ShopAdapter tipsAdapter;
    private String title = "";
    private PullLoadMoreRecyclerView recyclerView;
    private HttpResponseHandler productHandler;
    /**
     * Sort key of the last tip received; later pages send it as the "after" value so the server
     * continues from there.
     */
    private String lastSK = "";

    private ArrayList<ShopProfileSuperModel> tipsMixProduct = new ArrayList<ShopProfileSuperModel>();

    private int currentItem;
    private long topId;
    /**
     * Used with topId -1 to filter by several topics, and as the product category filter.
     */
    private List<Integer> topIds;

    /**
     * Static, so every instance shares it; initData overwrites it from the mix share.
     */
    public static int product_page_size = 8;
    public static int tip_page_size = 20;

    /**
     * A new random seed is made for each first page, so the order of a fresh feed can change
     * between refreshes.
     */
    private int rsValue = -1;
    /**
     * Latest tip and product batches, held until both requests have answered and showValue merges
     * them.
     */
    private ArrayList<ShopProfileSuperModel> tempTipList = new ArrayList<>();
    private ArrayList<ShopProfileSuperModel> tempProductList = new ArrayList<>();
    /**
     * Set when the tip or product side has answered; showValue and the loading end both wait for
     * the two flags.
     */
    private boolean isBackTip, isBackProduct;
    private float homeTipsMixedWithProductPercentage = 0.2f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_topic_tips, container, false);
        initViewEvent();
        return this.view;
    }

    /**
     * currentItem picks the mode: 0 is explore with products mixed in, 1 is home topic tips
     * without products.
     */
    public static TopicTipFragmentNew newInstance(int currentItem) {
        TopicTipFragmentNew tips = new TopicTipFragmentNew();
        tips.currentItem = currentItem;
        return tips;
    }

    @Override
    protected void initView() {
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);
    }

    @Override
    protected void initData() {

        this.homeTipsMixedWithProductPercentage = AppConfigHelper.getHomeTipsMixedWithProductPercentage();
        // Only a share strictly between 0 and 1 enables products; for example 0.2 gives (int) (20
        // * 0.2) = 4 products per 20 tips, while 0 or 1 and above gives 0, which stops product
        // requests.
        if (this.homeTipsMixedWithProductPercentage < 1 && this.homeTipsMixedWithProductPercentage > 0)
            product_page_size = (int) (tip_page_size * this.homeTipsMixedWithProductPercentage);
        else
            product_page_size = 0;

        // The topic id comes from the host activity; 0 means no topic filter.
        if (getActivity() instanceof TopicTipDetailActivity) {
            topId = ((TopicTipDetailActivity) getActivity()).tipId;
        } else if (getActivity() instanceof TopicTipsActivity) {
            topId = ((TopicTipsActivity) getActivity()).topicId;
            topIds = ((TopicTipsActivity) getActivity()).topicIds;
        } else {
            topId = 0;
        }

        tipsAdapter = new ShopAdapter(tipsMixProduct);
        tipsAdapter.setRoundProductBg(true);

        tipsAdapter.setFromTag("Topic");
        // Spaces items by 10dp; no item type is treated as full width by the decoration.
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(TrusperUtils.dip2px(getActivity(), 10)) {
            @Override
            protected boolean isFullSpan(int itemViewType) {
                return false;
            }
        };
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().addItemDecoration(decoration);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        int margin = TrusperUtils.dip2px(getActivity(), 5);
        marginLayoutParams.rightMargin = margin;
        marginLayoutParams.leftMargin = margin;
        marginLayoutParams.topMargin = margin;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Header positions span both columns; any exception from the adapter check falls back to a
        // single column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    if (tipsAdapter.isHeader(position)) {
                        return 2;
                    }
                } catch (Exception e) {
                }
                return 1;
            }
        });
        recyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(tipsAdapter);

        // One handler is kept for all product requests, so both its callbacks work on the shared
        // batch and flags.
        productHandler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object bean) {

                tempProductList.clear();
                isBackProduct = true;

                if (bean instanceof List) {
                    List<Product> products = (List<Product>) bean;
                    for (int i = 0; i < products.size(); i++) {
                        ShopProfileSuperModel model = new ShopProfileSuperModel();
                        model.product = products.get(i);
                        tempProductList.add(model);
                    }
                    showValue();
                }
            }

            // Loading is only ended here once the tip request has also returned, so whichever
            // response arrives last closes the spinner. A failed product request still counts as
            // answered, so the tips are shown alone.
            public void onFinish(HttpResponseResult result, Object bean) {
                if (!isBackProduct) {
                    tempProductList.clear();
                    isBackProduct = true;
                    showValue();
                }
                if (isBackTip) {
                    recyclerView.setPullLoadMoreCompleted();
                    TrusperUtils.dismissProgress();
                }
            }
        };

        // The first load counts as a header load, so it gets a random seed and replaces the list.
        isHeader = true;
        getValue();
    }

    @Override
    protected void setEvent() {
        recyclerView.setOnPullLoadMoreListener(this);
        tipsAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if (position < 0 || position >= tipsMixProduct.size()) {
                    //to avoid crash
                    return;
                }

                ShopProfileSuperModel profile = tipsMixProduct.get(position);
                if (profile == null) return;

                // A tip reports a campaign click and opens the tip view; a product opens its
                // detail page by id.
                if (profile.messageData != null) {
                    TrusperUtils.reportCampaignClicks(profile.messageData);
                    IntentManager.Tip.view(getContext(), profile.messageData, "", getActivity(), null);

                } else if (profile.product != null) {
                    Intent I = new Intent(getContext(), ProductDetailsActivity.class)
                            .putExtra(Constants.INTENT_PRODUCT_ID, profile.product.getId());
                    startActivity(I);
                }
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling faster than 100 pixels per second shows the host header and an
                // upward one hides it; returning false leaves the touch to the list for scrolling.
                if (velocityY > 100) {
                    ((TopicTipsActivity) getActivity()).showHeader();
                } else if (velocityY < -100) {
                    ((TopicTipsActivity) getActivity()).hideHeader();
                }
                return false;
            }
        });

        recyclerView.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clears the paging state so the next request is a fresh first page; the search box is
        // emptied, so later load-more calls go through getValue and not searchValue.
        lastSK = "";
        isHeader = true;
        currentPage = 0;
        tipsMixProduct.clear();
        tipsAdapter.notifyDataSetChanged();
        ((TopicTipsActivity) getActivity()).editText.setText("");
        ((TopicTipsActivity) getActivity()).editText.reset();
        getValue();
    }

    /**
     * Like onRefresh and searchValue, this needs the host to be a TopicTipsActivity for its cast.
     */
    @Override
    public void onLoadMore() {
        isHeader = false;
        currentPage++;
        if (TextUtils.isEmpty(((TopicTipsActivity) getActivity()).queryString)) {
            getValue();
        } else {
            searchValue();
        }
    }

    public void getValue() {
        TrusperUtils.showEmptyProgress(getActivity());
        // Both flags are reset per request, so showValue waits for this round's answers and not
        // the last round's.
        isBackTip = false;
        isBackProduct = false;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fv", "p"); // filter Visibility
        params.put("n", tip_page_size + ""); // page size
        params.put("o", "d"); // order

        // A first page or refresh sends a new random seed; later pages send the last sort key
        // instead.
        if (TextUtils.isEmpty(lastSK) || isHeader) {
            rsValue = Math.abs(new Random().nextInt());
            params.put("rs", rsValue + ""); // random seed
        } else {
            params.put("a", lastSK); //after
        }

        if (currentItem == 0) {//explore
            params.put("k", "rp");
            params.put("pe", "1");
            // topId -1 together with a topic list filters by all those topics; otherwise only the
            // single id is sent.
            if (topId == -1 && topIds != null) {
                params.put("fti", topIds);
            } else {
                params.put("fti", topId + "");
            }

            // The product request starts alongside the tip request; whichever answers last
            // triggers the merge.
            getMixProductValue();
        } else if (currentItem == 1) {//home topic tips


            params.put("k", "ho");
            params.put("pe", "1");

            if (topId > 0) {
                params.put("fhi", topId);
            }

            // This mode fetches no products, so the product side is marked answered at once.
            isBackProduct = true;
        }

        params.put("alt", "json");
        TipsService.getInstance().tipList(params, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object bean) {

                isBackTip = true;
                if (bean instanceof List) {

                    List<MessageData> tips = (List<MessageData>) bean;
                    ShopProfileSuperModel shopProfileSuperModel;

                    tempTipList.clear();
                    for (int i = 0; i < tips.size(); i++) {

                        shopProfileSuperModel = new ShopProfileSuperModel();
                        shopProfileSuperModel.messageData = tips.get(i);
                        tempTipList.add(shopProfileSuperModel);

                        // After the loop this holds the last tip's key, which the next page sends
                        // as the "after" value.
                        lastSK = tips.get(i).getSortKey();
                    }

                    // A page shorter than 20 tips means the server has no more, so load-more is
                    // turned off.
                    if (tips.size() < tip_page_size) {
                        //no more
                        recyclerView.setHasMore(false);
                    } else {
                        //continue
                        recyclerView.setHasMore(true);
                    }

                    // A header load replaces the shown list instead of extending it.
                    if (isHeader) {
                        tipsMixProduct.clear();
                    }
                }
                showValue();

            }

            // The spinner closes here only when products have also answered; otherwise the product
            // handler closes it.
            public void onFinish(HttpResponseResult result, Object bean) {
                isBackTip = true;
                if (isBackProduct) {
                    recyclerView.setRefreshing(false);
                    recyclerView.setPullLoadMoreCompleted();
                    TrusperUtils.dismissProgress();
                }

            }
        });

        logEvent();
    }

    public void logEvent() {

        Map<String, String> map = new HashMap<String, String>();

        // Any id that is not positive, including -1 for several topics, is logged as "0".
        if (topId > 0) {
            map.put("Topic ID", topId + "");
        } else {
            map.put("Topic ID", "0");
        }

        if (currentItem == 0) {
            map.put("List", "Explore");
        }

        map.put("Current Page", currentPage + "");

        if (getActivity() != null) {
            // The source comes from the host intent's "from" extra, or "Other" when that is empty.
            String from = getActivity().getIntent().getStringExtra("from");
            map.put("From", TextUtils.isEmpty(from) ? "Other" : from);
        }

        GlobalAnalytics.getInstance().log("VIEW_TIP_TOPIC_FEED", map);
    }

    private void showValue() {

        // When both sides have answered but the tip batch is empty, nothing is added, not even the
        // products.
        if (isBackTip && isBackProduct) {
            if (tempTipList != null && tempTipList.size() > 0) {
                if (tempProductList.size() == 0) {
                    tipsMixProduct.addAll(tempTipList);
                    tipsAdapter.notifyDataSetChanged();
                } else {
                    // Tips go between products in runs of countTip, and the remainder mod is
                    // spread one extra tip after every second product; with product_page_size 3
                    // and 20 tips, countTip is 6 and mod 2, giving 6 tips, P1, 6 tips, 1 extra
                    // tip, P2, 6 tips, P3, then the last tip after the loop.
                    int countTip = tip_page_size / product_page_size;
                    int mod = tip_page_size % product_page_size;

                    int tipCount = 0, productCount = 0;
                    // The loop runs once per fetched product, so every product is added even after
                    // the tips run out. Tips beyond countTip * products + mod are appended after
                    // the last product.
                    while (productCount < tempProductList.size()) {

                        //for tips
                        for (int i = 0; i < countTip; i++) {
                            // At most 20 tips are placed per batch.
                            if (tipCount < 20 && tipCount < tempTipList.size()) {
                                tipsMixProduct.add(tempTipList.get(tipCount));
                                tipCount++;
                            } else {//no more tips to list
                                break;
                            }
                        }

                        //increase
                        productCount++;

                        //distribute the mod to different place
                        if (productCount % 2 == 0 && mod != 0) {
                            if (tipCount < 20 && tipCount < tempTipList.size()) {
                                tipsMixProduct.add(tempTipList.get(tipCount));
                                tipCount++;
                            }
                            mod--;
                        }

                        //for products
                        tipsMixProduct.add(tempProductList.get(productCount - 1));
                    }
                    // Tips left over after the last product are appended at the end, up to the
                    // 20-tip cap.
                    while (tipCount < 20 && tipCount < tempTipList.size()) {
                        tipsMixProduct.add(tempTipList.get(tipCount));
                        tipCount++;
                    }

                    tipsAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    public void setParentTopicName(String title) {
        this.title = title;
    }

    public void searchValue() {
        TrusperUtils.showEmptyProgress(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("n", String.valueOf(tip_page_size));
        params.put("q", ((TopicTipsActivity) getActivity()).queryString);

        // Only later pages continue from the last sort key; page 0 starts the search over.
        if (!TextUtils.isEmpty(lastSK) && currentPage > 0) {
            params.put("a", lastSK);
        }

        if (currentItem == 0) {
            if (topId > 0) {
                params.put("fti", String.valueOf(topId));
            }
        } else if (currentItem == 1) {
            params.put("hht", "1");
            if (topId > 0) {
                params.put("fhi", String.valueOf(topId));
            }
        }


        // Each search request, including each load-more page of it, logs a search event.
        Map<String, String> analyticsData = new HashMap<>();
        analyticsData.put("Search Query", ((TopicTipsActivity) getActivity()).queryString);
        analyticsData.put("From", "Topic Feed");
        analyticsData.put("Filter", "All");
        GlobalAnalytics.getInstance().log("SEARCH_TIPS", analyticsData);


        TipsService.getInstance().tipSearchList(params, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object bean) {
                ShopProfileSuperModel shopProfileSuperModel;
                if (bean instanceof List) {
                    List<MessageData> list = (List<MessageData>) bean;
                    // Page 0 replaces the list with search results, and later pages append to it.
                    if (currentPage == 0) {
                        tipsMixProduct.clear();
                    }
                    for (MessageData messageData : list) {
                        shopProfileSuperModel = new ShopProfileSuperModel();
                        shopProfileSuperModel.messageData = messageData;
                        tipsMixProduct.add(shopProfileSuperModel);
                        lastSK = messageData.getSortKey();
                    }

                    // A full page of 20 results keeps load-more on, and a shorter one turns it
                    // off.
                    recyclerView.setHasMore(list.size() >= tip_page_size);
                    tipsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object bean) {
                recyclerView.setPullLoadMoreCompleted();
                TrusperUtils.dismissProgress();
                // The no-results view shows whenever the list is still empty once the request
                // ends.
                recyclerView.getNoResultsView().setVisibility(tipsMixProduct.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * True when the next load replaces the list (first load or refresh); load-more sets it false
     * so results are appended.
     */
    private boolean isHeader = true;

    protected void getMixProductValue() {

        // After the first page, products are fetched only while the previous batch came back full.
        // A short batch, or a share that gives no products, means no more products, so the product
        // side is marked done and empty.
        if ((isHeader || tempProductList.size() >= product_page_size) && product_page_size > 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("size", product_page_size + "");
            params.put("sort", "TRENDING,DESC");
            params.put("page", currentPage + "");

            if (topIds != null && topIds.size() > 0) {
                // The ids are joined without brackets; for example [3, 7] becomes "3, 7", keeping
                // the space after each comma.
                params.put("categoryIds", Arrays.toString(topIds.toArray(new Integer[0])).replace("[", "").replace("]", ""));
            }
            // The product page follows currentPage, so products page forward together with the
            // tips.
            ProductService.getInstance().getProductList(TrusperUtils.generateUrlParamFromMap(params, null), productHandler);
        } else {
            tempProductList.clear();
            isBackProduct = true;
        }
    }
}
