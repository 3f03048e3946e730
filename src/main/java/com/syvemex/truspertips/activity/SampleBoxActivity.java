/*
 * Shows a paged two-column grid of sample products for a sample box, lets the user pick up to
 * five, and adds the box SKU plus the picked SKUs to the cart. A single response handler built in
 * initView serves every page request from getValue. Each response appends products, advances page,
 * and on the first response may fill cartId and containerSKuId from the box's first SKU.
 * continueToCart uses those shared fields. When cartId is set it removes that cart item first,
 * then addToCart posts the selection and opens the shopping cart.
 */
package com.syvemex.truspertips.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.adpater.marketplace.SampleProductAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.ContainerProductListVO;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.DividerGridItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SampleBoxActivity extends BasicActivity implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {
    /**
     * Used both as the request size and to spot the last page: a response with fewer than 20 items
     * turns off load-more.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Passed to the adapter as the selection cap and also used as the threshold for showing the
     * continue button, so that button only appears once five samples are picked.
     */
    private static final int MAX_SELECTED_SIZE = 5;

    private SampleProductAdapter adapter;
    private Product containerProduct;
    /**
     * containerSKuId comes from the intent when given, otherwise from the first SKU of the
     * container product in the first response.
     */
    private String productId, containerSKuId;
    /**
     * cartId is non-empty when the box is already in the cart, either from the SKU's cart item id
     * or from the cart returned by addToCart; continueToCart deletes that item before adding
     * again.
     */
    private String cartId, originalSkuId;

    protected HttpResponseHandler responseHandler;

    /**
     * Starts at 0, so the first request sends no page parameter; it grows by one on every
     * successful response, even an empty one.
     */
    private int page;
    private TextView titleView;
    private View headerView;
    private TextView selectSampleTipView;
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private TextView selectSummaryView;

    private List<Product> products;
    private TextView continueToCartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The analytics "From" value falls back to "Other" when the extra is missing or empty.
        Map<String, String> params = new HashMap<>();
        String from = getIntent().getStringExtra("from");
        params.put("From", TextUtils.isEmpty(from) ? "Other" : from);
        GlobalAnalytics.getInstance().log("VIEW_SAMPLE_BOX_DETAIL", params);

        // The extras are stored in fields before super.onCreate, so they are already set for the
        // setup and loading code.
        productId = getIntent().getStringExtra(Constants.INTENT_PRODUCT_ID);
        containerSKuId = getIntent().getStringExtra("containerSKuId");
        originalSkuId = getIntent().getStringExtra("originalSkuId");

        setContentView(R.layout.activity_sample_box);
        super.onCreate(savedInstanceState);
    }

    private void initHeaderView(View headerView) {
        back = findViewById(R.id.comment_title_left);
        right = findViewById(R.id.comment_title_right);
        titleView = findViewById(R.id.comment_title_text);
        titleView.setText(R.string.musely_sample_box);
        right.setVisibility(View.GONE);

        selectSampleTipView = headerView.findViewById(R.id.select_samples_tip);
        ImageView headerImage = headerView.findViewById(R.id.head_image);
        String sampleboxHeaderImageUrl = AppConfigHelper.getSampleboxHeaderImageUrl();
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps a fixed aspect ratio across the full screen width: a 1080 px wide screen gives
        // 1080 / 1.6452442 ≈ 656 px of height.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                displayWidth, (int) (displayWidth / 1.6452442f));
        headerImage.setLayoutParams(frameParams);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null or empty configured URL falls back to the bundled header drawable.
        if (sampleboxHeaderImageUrl == null || "".equals(sampleboxHeaderImageUrl)) {
            headerImage.setImageResource(R.drawable.musely_sample_box_detail_page_header_image_new);
        } else {
            TaImageLoader.load(getContext(), sampleboxHeaderImageUrl, headerImage, ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void initView() {
        headerView = getLayoutInflater().inflate(R.layout.activity_sample_box_header, null);
        initHeaderView(headerView);
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        selectSummaryView = findViewById(R.id.select_summary);
        // The count shows "0" until the adapter callback reports selections.
        selectSummaryView.setText(getString(R.string.select_summary_text, "0"));
        continueToCartView = findViewById(R.id.continue_to_cart);
        // Parks the continue button one screen width to the right, off screen;
        // showContinueToCartView slides it in and out.
        continueToCartView.setTranslationX(getResources().getDisplayMetrics().widthPixels);
        pullLoadMoreRecyclerView.setColorSchemeResources(R.color.musely_green, R.color.red,
                R.color.orange, R.color.yellow);
        products = new ArrayList<>();

        adapter = new SampleProductAdapter(getActivity(), products);
        adapter.addHeaderView(headerView);
        adapter.setMaxSelectedSize(MAX_SELECTED_SIZE);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, gridLayoutManager));
        pullLoadMoreRecyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        int divideWidth = TrusperUtils.dip2px(getActivity(), 0.75f);
        DividerGridItemDecoration dividerGridItemDecoration = new DividerGridItemDecoration(getResources().getColor(R.color.light_gray), divideWidth, divideWidth);
        // One header and no footer, matching the single addHeaderView call above, so the header is
        // left out of the grid dividers.
        dividerGridItemDecoration.setHeaderFooterNum(1, 0);
        pullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(dividerGridItemDecoration);
        pullLoadMoreRecyclerView.setAdapter(adapter);

        // Created once and shared by every getValue call, so all page responses go through the
        // same append logic.
        if (responseHandler == null) {
            responseHandler = new BasicHttpResponseHandler(new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult responseResult, Object paramObject) {
                    if (paramObject instanceof ContainerProductListVO) {
                        ContainerProductListVO containerProductListVO = (ContainerProductListVO) paramObject;
                        if (containerProductListVO.getContainerProduct() != null) {
                            containerProduct = containerProductListVO.getContainerProduct();
                            // Container details are applied only while cartId is empty, so after a
                            // cart id is known later pages don't overwrite the title, tip, cartId
                            // or containerSKuId.
                            if (containerProduct != null && TextUtils.isEmpty(cartId)) {
                                Sku sku = containerProduct.getFirstSkus();
                                titleView.setText(containerProduct.getName());
                                if (sku != null)
                                    selectSampleTipView.setText(Html.fromHtml(getString(R.string.select_sample_tip_text,
                                            sku.getContainerCapacity(),
                                            TrusperUtils.formatPrice(containerProduct.getPrice()),
                                            sku.getContainerCapacity(),
                                            containerProduct.getName())));

                                if (sku != null && !TextUtils.isEmpty(sku.getCartItemId()))
                                    cartId = sku.getCartItemId();
                                // A box SKU passed in through the intent takes precedence over the
                                // first SKU of the response.
                                if (TextUtils.isEmpty(containerSKuId) && sku != null)
                                    containerSKuId = sku.getId();
                            }
                        }

                        List<Product> productList = containerProductListVO.getList();
                        if (productList != null && productList.size() > 0) {
                            // The insert range starts after the items already shown: with 20
                            // loaded and 20 new, rows 20 to 39 are inserted. Only the first batch
                            // scrolls the list to the top.
                            int startFrom = products.size();
                            products.addAll(productList);
                            adapter.notifyDataReady();
                            adapter.notifyItemRangeInserted2(startFrom, productList.size());
                            if (startFrom == 0)
                                pullLoadMoreRecyclerView.scrollToTop();
                        }

                        // Advanced before the size check. A page of 13 items (fewer than
                        // PAGE_SIZE) or no list at all turns off load-more.
                        page++;
                        if (productList == null || productList.size() < PAGE_SIZE)
                            pullLoadMoreRecyclerView.setHasMore(false);
                    }
                }

                @Override
                public void onFailed(HttpResponseResult responseResult) {
                    // A failed request stops further paging, so the user can't retry by scrolling.
                    pullLoadMoreRecyclerView.setHasMore(false);
                }

                @Override
                public void onFinish(HttpResponseResult responseResult, Object paramObject) {
                    // Ends the loading indicator, then turns off pull-to-refresh 100 ms later, so
                    // new pages come only from load-more (onRefresh is empty).
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    pullLoadMoreRecyclerView.setPullRefreshEnable(false);
                                }
                            }, 100);
                }
            };
        }
    }

    @Override
    protected void initData() {
        // Starts the spinner and asks for the first page; page is still 0 here.
        pullLoadMoreRecyclerView.setRefreshing(true);
        getValue();
    }

    @Override
    protected void setEvent() {
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
        back.setOnClickListener(this);
        continueToCartView.setOnClickListener(this);

        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the products list are ignored; valid ones open the product
                // details popup.
                if (position >= 0 && position < products.size()) {
                    Product product = products.get(position);
                    Intent intent = new Intent(getContext(), ProductInfoPopupActivity.class);
                    intent.putExtra(Constants.INTENT_PRODUCT, product);
                    startActivity(intent);
                }
            }
        });

        adapter.setCallback(new SampleProductAdapter.Callback() {
            @Override
            public void onSelectChanged(int totalSelected) {
                selectSummaryView.setText(getString(R.string.select_summary_text, String.valueOf(totalSelected)));
                // The button slides in only when the count reaches MAX_SELECTED_SIZE and slides
                // out again when it drops below.
                showContinueToCartView(totalSelected >= MAX_SELECTED_SIZE);
            }
        });
    }

    private void showContinueToCartView(boolean show) {
        // Animating from the current translation lets a reversed animation start where the last
        // one stopped. Hiding moves the button by its own width, showing returns it to 0.
        float start = continueToCartView.getTranslationX();
        float end = show ? 0 : continueToCartView.getWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(continueToCartView, "translationX", start, end);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.continue_to_cart:
                continueToCart();
                break;
        }
    }

    private void continueToCart() {
        // addToCart runs from onFinish, so the new selection is added whether or not the delete
        // succeeded.
        if (!TextUtils.isEmpty(cartId)) {
            // Remove the previous box from the cart before adding the new selection
            CartService.getInstance().deleteFromCart(cartId, "", new BasicHttpResponseHandler(new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult responseResult, Object paramObject) {

                }

                @Override
                public void onFinish(HttpResponseResult responseResult, Object paramObject) {
                    addToCart();
                }
            });
        } else
            addToCart();
    }

    private void addToCart() {
        // The picked sample SKUs go in one request together with the container SKU, which is sent
        // separately as the parent item.
        String[] skuIds = adapter.getSelectedSkusIds();
        Map<String, String> productDetail = new HashMap<>();
        productDetail.put("Product ID", productId);
        productDetail.put("SKU ID", containerSKuId);
        productDetail.put("Quantity", "1");
        productDetail.put("Is Sample Box", "true");
        GlobalAnalytics.getInstance().log("CLICK_ADD_TO_CART", productDetail);

        // The progress indicator is dismissed in onSucceed and onFailed; the empty onFinish leaves
        // it alone.
        TrusperUtils.showEmptyProgress(getContext());
        CartService.getInstance().addMultipleSkusToCart(containerSKuId, skuIds, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object paramObject) {
                TrusperUtils.dismissProgress();

                if (paramObject instanceof CartObject) {
                    CartObject cartObject = (CartObject) paramObject;
                    List<CartData> cartDataList = cartObject.getList();
                    if (cartDataList != null && cartDataList.size() > 0) {
                        for (CartData cartData : cartDataList) {
                            ArrayList<CartItem> cartItems = cartData.getCartItems();
                            if (cartItems != null && cartItems.size() > 0) {
                                for (CartItem cartItem : cartItems) {
                                    // Looks through the returned cart for the item whose SKU is
                                    // the box SKU and keeps its id as cartId, so a later
                                    // continueToCart replaces it. The break leaves only the inner
                                    // loop, so a match in a later CartData replaces an earlier
                                    // one.
                                    if (cartItem.getSkuId() != null && cartItem.getSkuId().equals(containerSKuId)) {
                                        cartId = cartItem.getId();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The cart opens only when the result is a CartObject, even if no matching
                    // item was found.
                    Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                    intent.putExtra("from", "Sample Box");
                    startActivity(intent);
                }
            }

            @Override
            public void onFailed(HttpResponseResult responseResult) {
                TrusperUtils.dismissProgress();
                // The alert appears only for a non-null result and only while the activity is not
                // finishing.
                if (responseResult != null) {
                    new MarketPlaceHttpResponseResult(responseResult).getMoreInfo();
                    if (!isFinishing()) {
                        final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
                        dlg.setDisplayTitle(false);
                        dlg.setContent("This product cannot be add to shopping cart now, please try again later.");
                        dlg.setDialogMode(1);
                        dlg.setBtnOKText(getString(R.string.ok));
                        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClickListener(int buttonId) {
                                dlg.dismiss();
                            }
                        });
                        dlg.setCancelable(false);
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object paramObject) {

            }
        });
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page using the page counter that the last successful response
        // advanced.
        getValue();
    }

    /**
     * Builds the query for one page. For example, after two successful responses it sends page=2
     * and size=20, plus containerSkuId and originalSkuId when they are non-empty. The result is
     * delivered to the shared responseHandler.
     */
    protected void getValue() {
        Map<String, String> param = new HashMap<>();
        if (page > 0)
            param.put("page", "" + page);
        param.put("size", "" + PAGE_SIZE);
        if (!TextUtils.isEmpty(containerSKuId))
            param.put("containerSkuId", containerSKuId);
        if (!TextUtils.isEmpty(originalSkuId))
            param.put("originalSkuId", originalSkuId);

        pullLoadMoreRecyclerView.setRefreshing(true);
        ProductService.getInstance().getProductListForContainer(productId, TrusperUtils.generateUrlParamFromMap(param, null), responseHandler);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
