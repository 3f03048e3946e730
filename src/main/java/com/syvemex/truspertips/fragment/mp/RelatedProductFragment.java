/*
 * Shows, for one product, either related products in a two-column grid or tips that mention the
 * product, in one pull-to-refresh list whose adapter is swapped by two tab views. initData reads
 * the product id from the arguments, builds both adapters and starts the first product load.
 * getRelatedValue picks the loader from checkTips and stops once isEnd is set. Products page by a
 * page counter; tips page by the sort key of the last tip. Both response handlers append, mark the
 * end when a page comes back shorter than PAGE_SIZE, and show the empty-list text only while their
 * own tab is selected. A local broadcast receiver, registered in initView and unregistered in
 * onDestroy, pops the floating seed view for changes aimed at this product.
 */
package com.syvemex.truspertips.fragment.mp;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.marketplace.ProductAdapter;
import com.syvemex.truspertips.adpater.tip.TipsRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.receiver.FloatSeedChangeReceiver;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.FloatSeedView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@Deprecated
public class RelatedProductFragment extends BasicFragment implements View.OnClickListener,
        PullLoadMoreRecyclerView.PullLoadMoreListener {

    /**
     * Backing list of tipAdapter; it is cleared and appended in place so that notifyDataSetChanged
     * on the adapter sees the changes.
     */
    private List<MessageData> tips;
    private RecyclerViewItemDecoration itemDecoration;
    private TipsRecyclerAdapter tipAdapter;
    /**
     * True while the tips tab is selected. It picks the loader in getRelatedValue and decides
     * which response handler may touch the no-results view.
     */
    private boolean checkTips = false;
    private View parentView;
    private String productId;
    private static final int PAGE_SIZE = 10;
    private TextView rbProducts, rbTips;
    /**
     * Index of the next product page to request. At 0 the request omits the page parameter and the
     * response replaces the list instead of appending.
     */
    private int page;
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Set once a page returns fewer than PAGE_SIZE items; while true, getRelatedValue sends
     * nothing. Tab clicks and onRefresh reset it.
     */
    private boolean isEnd = false;
    /**
     * Marks that the next tip response is a first page: it clears the list and the request uses a
     * random value instead of a sort-key cursor. It is cleared by the first tip response and set
     * again by onRefresh.
     */
    private boolean isHeader = true;
    private ProductAdapter productAdapter;

    //提示加号View
    private FloatSeedView floatSeedView;


    private MyHandler handler = new MyHandler(getActivity());// 本页面与其ui显示的Handler
    private List<Product> products;

    /**
     * Each guard returns early, so the seed view shows only for a non-empty product id matching
     * this page, a positive count, a non-empty message and an existing view.
     */
    private FloatSeedChangeReceiver floatSeedChangeReceiver = new FloatSeedChangeReceiver() {
        @Override
        protected void onSeedChange(Intent intent, int feedCount, String message) {
            if (TextUtils.isEmpty(productId)) {
                return;
            }

            String targetProductId = intent.getStringExtra(Constants.INTENT_PRODUCT_ID);
            //判断是不是本tip页内的
            if (!productId.equals(targetProductId)) {
                return;
            }

            if (feedCount <= 0) {
                return;
            }

            if (TextUtils.isEmpty(message)) {
                return;
            }

            if (null == floatSeedView) {
                return;
            }

            floatSeedView.setAutoFoldDelay(0);
            floatSeedView.showOnce(message, String.valueOf(feedCount));
        }
    };

    public static RelatedProductFragment newInstance(Bundle arg) {
        RelatedProductFragment relatedFragment = new RelatedProductFragment();
        relatedFragment.setArguments(arg);
        return relatedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_related_product, container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewEvent();
    }

    @Override
    protected void initView() {
        rbProducts = parentView.findViewById(R.id.rb_products);
        rbTips = parentView.findViewById(R.id.rb_tips);
        recyclerView = parentView.findViewById(R.id.recycler);

        ViewGroup containerLayout = parentView.findViewById(R.id.content);
        // embedInWindow may return null, so the receiver and onResume both check floatSeedView
        // before using it.
        floatSeedView = FloatSeedView.embedInWindow(containerLayout, null, null);
        if (null != floatSeedView) {
            floatSeedView.setAlpha(0.2f);
            floatSeedView.setVisibility(View.GONE);
        }

        // The receiver only fires for broadcasts sent with this exact action string; the
        // registration is paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(floatSeedChangeReceiver,
                new IntentFilter("FLOAT_SEED_CHANGE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the seed view is folded again, but only if it reports that it can fold.
        if (null != floatSeedView && floatSeedView.canAutoFold()) {
            floatSeedView.autoFold(5000);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in initView, so broadcasts no longer reach a
        // destroyed fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(floatSeedChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // The adapters, the decoration and the first load are set up only when arguments exist.
        Bundle data = getArguments();
        if (data != null) {
            productId = data.getString(Constants.INTENT_PRODUCT_ID);
            products = new ArrayList<>();
            productAdapter = new ProductAdapter(getActivity(), products);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            // This 1.5dp light-gray spacing is the product style; changeItemDecoration restores
            // the same values when switching back to products, so keep both in step.
            int itemDecorationSize = TrusperUtils.dip2px(getActivity(), 1.5f);
            itemDecoration = new RecyclerViewItemDecoration(itemDecorationSize,
                    getResources().getColor(R.color.light_gray)) {
                // Header items get no left or right inset, so they span the full width.
                @Override
                protected boolean handleHeaderItem(Rect outRect) {
                    outRect.right = 0;
                    outRect.left = 0;
                    return true;
                }
            };
            itemDecoration.setHideBoundarySpace(true);
            recyclerView.getRecyclerView().addItemDecoration(itemDecoration);
            recyclerView.getRecyclerView().setLayoutManager(manager);
            recyclerView.setAdapter(productAdapter);

            tips = new ArrayList<>();
            // The tip adapter is built here but attached to the list only when the tips tab is
            // clicked.
            tipAdapter = new TipsRecyclerAdapter(getContext(), tips);

            // The spinner started here is stopped by setPullLoadMoreCompleted in the onFinish of
            // whichever request runs.
            recyclerView.setRefreshing(true);
            getRelatedValue();
        }
    }

    private void getRelatedValue() {
        // Once the last page has been seen, no request is made and has-more is not reset.
        if (!isEnd) {
            recyclerView.setHasMore(true);
            if (!checkTips) {
                getRelatedProductList();
            } else {
                getTipValue();
            }
        }
    }

    /**
     * Restyles the shared decoration for the active tab: 10dp transparent gaps for tips, 1.5dp
     * light-gray lines for products.
     */
    private void changeItemDecoration(boolean isTipAdapter) {
        if (itemDecoration == null)
            return;
        if (isTipAdapter) {
            int tipsSpaceSize = TrusperUtils.dip2px(getActivity(), 10);
            itemDecoration.setSpaceSize(tipsSpaceSize);
            itemDecoration.setColor(Color.TRANSPARENT);
        } else {
            int productSpaceSize = TrusperUtils.dip2px(getActivity(), 1.5f);
            itemDecoration.setSpaceSize(productSpaceSize);
            itemDecoration.setColor(getResources().getColor(R.color.light_gray));
        }
    }


    private void getRelatedProductList() {
        isEnd = false;

        //接口
        Map<String, Object> map = new HashMap<>();
        // The first page is requested without a page parameter; later pages send the counter as a
        // string.
        if (page != 0) {
            map.put("page", "" + page);
        }
        map.put("size", "" + PAGE_SIZE);
        ProductService.getInstance().getProductRelatedList(productId, map, new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // A response that arrives after the fragment has left its screen is dropped.
                if (!isAdded()) {
                    return;
                }
                // Data that is not an ArrayList is ignored, but the empty-list check below still
                // runs on the current contents.
                if (data instanceof ArrayList<?>) {
                    List<Product> products1 = (List<Product>) data;
                    // Example: after a refresh, page 0 returns 10 items, so the list is replaced
                    // and page becomes 1 with isEnd false. Page 1 then returns 4 items, which are
                    // appended, page becomes 2 and isEnd becomes true.
                    if (page == 0) {
                        products.clear();
                        recyclerView.scrollTo(0, 0);
                    }
                    products.addAll(products1);
                    productAdapter.notifyDataSetChanged();
                    page++;
                    // A short page marks the end; when the total is an exact multiple of
                    // PAGE_SIZE, one more request is needed, and it comes back empty.
                    if (products1.size() < PAGE_SIZE) {
                        isEnd = true;
                        recyclerView.setHasMore(false);
                    } else {
                        isEnd = false;
                        recyclerView.setHasMore(true);
                    }
                }
                // The response may arrive after the user switched to tips, so the shared
                // no-results view is changed only if the products tab is still selected.
                if (!checkTips) {
                    if (products.isEmpty()) {
                        recyclerView.setHasMore(false);
                        recyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                        recyclerView.setNoResultsText(getResources().getString(R.string.there_is_no_other_related_products));
                    } else {
                        recyclerView.getNoResultsView().setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Stops the refresh or load-more indicator after the request, whatever its
                // outcome.
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void getTipValue() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("n", String.valueOf(PAGE_SIZE));//返回条数
        params.put("alt", "json");
        params.put("k", "rp");

        int taskId;
        // On a first page or an empty list, no cursor is sent and rs is a random value. Otherwise
        // the cursor is the last tip's sort key and rs is 0.
        if (isHeader || tips.size() <= 0) {
            Random random = new Random();
            taskId = random.nextInt();
            taskId = Math.abs(taskId);
        } else {
            params.put("a", tips.get(tips.size() - 1).getSortKey());//SortKey 排序码
            taskId = 0;
        }
        params.put("rs", String.valueOf(taskId));//随机任务识别码

        TipsService.getInstance().getTipListAboutProduct(productId, params,
                new BasicHttpResponseHandler(handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (!isAdded()) {
                            return;
                        }
                        if (data instanceof List) {
                            List<MessageData> tips1 = (List<MessageData>) data;
                            // Clearing isHeader here makes the following load-more calls use the
                            // sort-key cursor.
                            if (isHeader) {
                                tips.clear();
                                isHeader = false;
                                recyclerView.getRecyclerView().scrollTo(0, 0);
                            }
                            tips.addAll(tips1);
                            if (tips1.size() < PAGE_SIZE) {
                                isEnd = true;
                                recyclerView.setHasMore(false);
                            } else {
                                isEnd = false;
                                recyclerView.setHasMore(true);
                            }
                            // Like the product handler, this touches the no-results view only
                            // while its own tab is selected.
                            if (checkTips) {
                                if (tips.isEmpty()) {
                                    recyclerView.setHasMore(false);
                                    recyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                                    recyclerView.setNoResultsText(getResources().getString(R.string.there_is_no_other_tips_contains_this_product));
                                } else {
                                    recyclerView.getNoResultsView().setVisibility(View.GONE);
                                }
                            }
                            tipAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        // Stops the refresh or load-more indicator after the request completes.
                        recyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    @Override
    protected void setEvent() {
        rbProducts.setOnClickListener(this);
        rbTips.setOnClickListener(this);
        recyclerView.setOnPullLoadMoreListener(this);

        productAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Bounds check against the current list, which a refresh or tab switch may have
                // shortened.
                if (position < 0 || position >= products.size()) {
                    return;
                }
                Bundle extra = new Bundle();
                Product product = products.get(position);
                // The "from" extra passed on depends on whether the item's view type is CONTAINER.
                if (Product.ViewType.CONTAINER.equals(product.getViewType())) {
                    extra.putString("from", "Product Detail");
                } else {
                    extra.putString("from", "Related Product");
                }
                IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, products.get(position), extra);
            }
        });

        tipAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || position >= tips.size()) {
                    return;
                }

                MessageData tip = tips.get(position);
                IntentManager.Tip.view(getContext(), tip, "Product Detail",
                        getActivity(), null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Resetting isEnd lets the newly chosen tab load even if the other tab had reached its
        // end.
        isEnd = false;
        switch (v.getId()) {
            case R.id.rb_products:
                checkTips = false;
                rbProducts.setBackgroundResource(R.drawable.black_left_radius_bg);
                rbProducts.setTextColor(getResources().getColor(R.color.white));
                rbTips.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                rbTips.setTextColor(getResources().getColor(R.color.black));
                // Products restart at page 0 so the response replaces the list; the list is also
                // cleared at once so old items don't linger.
                recyclerView.setAdapter(productAdapter);
                products.clear();
                page = 0;
                recyclerView.setRefreshing(true);
                changeItemDecoration(false);
                getRelatedValue();
                break;
            case R.id.rb_tips:
                checkTips = true;
                rbProducts.setBackgroundResource(R.drawable.border_black_left_radius_bg);
                rbProducts.setTextColor(getResources().getColor(R.color.black));
                rbTips.setBackgroundResource(R.drawable.black_right_radius_bg);
                rbTips.setTextColor(getResources().getColor(R.color.white));
                recyclerView.setAdapter(tipAdapter);
                // Emptying tips makes getTipValue take the first-page branch and send a random rs
                // with no cursor.
                tips.clear();
                recyclerView.setRefreshing(true);
                changeItemDecoration(true);
                getRelatedValue();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets both paging states whichever tab is active; the product counter and the tip
        // first-page flag are both reset.
        isEnd = false;
        isHeader = true;
        page = 0;
        getRelatedValue();
    }

    @Override
    public void onLoadMore() {
        // Continues paging the active tab; does nothing once isEnd is set.
        getRelatedValue();
    }
}
