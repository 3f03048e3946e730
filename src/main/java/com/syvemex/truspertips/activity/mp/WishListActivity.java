/*
 * Shows the user's saved-for-later list as a paged, pull-to-refresh list and handles moving items
 * to the cart, deleting them, and moving all of them at once. getValue requests one page at a
 * time, and responseHandler appends each page to datas, the list the adapter also renders, then
 * advances page. Each per-item action first broadcasts that the product has left the wish list,
 * then sends the request through deleteHandler, whose finish step reloads from page zero. The
 * fields page, datas and totalWishListItemCount are shared by the fetch, the refresh and the item
 * actions, so any request resets or reads them.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.ShoppingCartAdvanceAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.WishlistService;
import com.syvemex.truspertips.model.marketplace.UserWishList;
import com.syvemex.truspertips.model.marketplace.WishListItemVO;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.CartItemView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WishListActivity extends BasicActivity implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener, CartItemView.MoveToCartListener {

    /**
     * A page that returns fewer than this many items marks the end of the list and turns off
     * load-more.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * The adapter holds this same list, so every add or clear must be followed by an adapter
     * notification.
     */
    private List<ShoppingCartAdvanceAdapter.CartDataOrWishListData> datas = new ArrayList<>();
    private ShoppingCartAdvanceAdapter adapter;

    private TitleBarViewHolder titleBar;

    private TextView itemCountView;
    private TextView addAllToCartView;
    private View topLayout;
    private View noItemsLayout;
    private View seeMoreView;
    private PullLoadMoreRecyclerView recyclerView;
    private View requestBrandsButton;

    private HttpResponseHandler responseHandler;
    private HttpResponseHandler deleteHandler;

    /**
     * Next page to request: zero means the first page, and it goes up by one after each successful
     * response that carries a list.
     */
    private int page = 0;
    private int itemCount = 0;
    /**
     * Server-reported total, decremented before each move or delete request is sent and set to
     * zero by move-all.
     */
    private int totalWishListItemCount;

    /**
     * Posts the HTTP callbacks of both handlers and the delayed dialog dismissal.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wish_list);

        Map<String, Object> params = new HashMap<>();
        // getStringExtra returns null when the "from" extra is absent, so null is logged as the
        // source.
        params.put("From", getIntent().getStringExtra("from"));
        GlobalAnalytics.getInstance().log("VIEW_WISH_LIST", params);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        this.titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));

        this.itemCountView = findViewById(R.id.item_count);
        this.addAllToCartView = findViewById(R.id.add_all_to_cart);
        this.topLayout = findViewById(R.id.top_layout);
        this.noItemsLayout = findViewById(R.id.no_items_layout);
        this.seeMoreView = findViewById(R.id.see_more);
        this.requestBrandsButton = findViewById(R.id.request_brands);
        this.recyclerView = findViewById(R.id.recycler);

        recyclerView.setColorSchemeResources(R.color.musely_green,
                R.color.red,
                R.color.orange,
                R.color.yellow);
        adapter = new ShoppingCartAdvanceAdapter(getActivity(), datas);
        recyclerView.setLinearLayout();
        recyclerView.setAdapter(adapter);
        // With no item animator, the clear-then-insert done on a refresh redraws at once instead
        // of animating.
        recyclerView.getRecyclerView().setItemAnimator(null);
        // One dip converted to pixels becomes the inset on all four sides, drawn in the page
        // background colour.
        int offset = TrusperUtils.dip2px(getContext(), 1);
        Rect rect = new Rect(offset, offset, offset, offset);
        recyclerView.getRecyclerView().addItemDecoration(new RecyclerViewItemDecoration(rect, getResources().getColor(R.color.page_background_color)));

        // Success needs no work here: onFinish always reloads from page zero, so the list shows
        // the server state after either outcome.
        this.deleteHandler = new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object postExtra) {
            }

            @Override
            public void onFailed(HttpResponseResult result, Object postExtra) {
                MarketPlaceHttpResponseResult marketPlaceHttpResponseResult = new MarketPlaceHttpResponseResult(result);
                // The alert appears only when the failure carries a non-empty moreInfo message.
                if (!TextUtils.isEmpty(marketPlaceHttpResponseResult.getMoreInfo())) {
                    TrusperUtils.showAlertDialog(marketPlaceHttpResponseResult.getMoreInfo(), getContext());
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object postExtra) {
                onRefresh();
            }
        };

        this.responseHandler = new BasicHttpResponseHandler(handler) {

            @Override
            public void onSucceed(HttpResponseResult result, Object postExtra) {
                // Only a UserWishList payload is handled; any other postExtra leaves the list and
                // counts unchanged.
                if (postExtra instanceof UserWishList) {
                    UserWishList data = (UserWishList) postExtra;
                    totalWishListItemCount = data.getTotalWishListItemCount();
                    int count = data.getTotalWishListItemCount();
                    setItemCount(count);
                    List<WishListItemVO> dataList = data.getList();
                    if (dataList != null) {
                        // Page zero means a refresh, so the old rows are dropped before the new
                        // page is appended.
                        if (page == 0) {
                            datas.clear();
                            adapter.notifyDataSetChanged();
                        }
                        page++;
                        // Appends at the current end: with 10 rows already loaded, a second page
                        // of 10 is announced as inserted at positions 10 to 19.
                        int offset = datas.size();
                        for (WishListItemVO item : dataList) {
                            datas.add(new ShoppingCartAdvanceAdapter.CartDataOrWishListData(item));
                        }
                        adapter.notifyItemRangeInserted(offset, dataList.size());

                        // For example, a page of 7 items is under the size of 10, so load-more
                        // stops; a full page of 10 keeps it on.
                        if (dataList.size() < PAGE_SIZE) {
                            recyclerView.setHasMore(false);
                        } else {
                            recyclerView.setHasMore(true);
                        }
                        // Forces the empty layout when no rows are loaded, even if the server
                        // total was positive.
                        if (datas.isEmpty()) {
                            setItemCount(0);
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object postExtra) {
                // Runs after success or failure, so the pull spinner and any progress dialog
                // always close.
                recyclerView.setPullLoadMoreCompleted();
                TrusperUtils.dismissProgress();
            }
        };
    }

    @Override
    protected void initData() {
        titleBar.title.setText("Save For Later");

        // Shows the refresh spinner while the first page loads; responseHandler.onFinish clears
        // it.
        recyclerView.setRefreshing(true);
        getValue();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Resets to the first page so the reload replaces the rows; unlike onRefresh, it does not
        // reset the has-more flag.
        page = 0;
        getValue();
    }

    @Override
    protected void setEvent() {
        addAllToCartView.setOnClickListener(this);
        seeMoreView.setOnClickListener(this);
        requestBrandsButton.setOnClickListener(this);

        recyclerView.setOnPullLoadMoreListener(this);
    }

    /**
     * Collects the wish-list and SKU ids of every other loaded row, excluding the target by id,
     * and sends them with the target id. Rows not yet paged in are not included. If anything in
     * the try block throws, the arrays stay null or partly built and the request is still sent.
     */
    @Override
    public void moveToCartOrDelete(WishListItemVO wishListItemVO, boolean moveToCart) {
        if (wishListItemVO != null) {
            String wishlistId = wishListItemVO.getId();
            String[] wishlistIds = null;
            String[] skuIds = null;
            Map<String, Object> params = new HashMap<>();
            params.put("Product ID", wishListItemVO.getProductId());
            params.put("Store ID", wishListItemVO.getProduct().getShopId());
            params.put("SKU ID", wishListItemVO.getSkuId());
            try {
                List<String> wishlistIdList = new ArrayList<>();
                List<String> skuIdList = new ArrayList<>();

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("updateWishListState");

                List<String> pIds = new ArrayList<>();
                pIds.add(wishListItemVO.getProductId());
                // The cast holds because pIds was created as an ArrayList.
                broadcastIntent.putExtra("products", (ArrayList<String>) pIds);
                broadcastIntent.putExtra("exist", false);
                sendBroadcast(broadcastIntent);

                for (ShoppingCartAdvanceAdapter.CartDataOrWishListData data : datas) {
                    // A null id on the target would throw here, and the catch below absorbs it.
                    if (data.wishListItemVO != null && !wishListItemVO.getId().equals(data.wishListItemVO.getId())) {
                        wishlistIdList.add(data.wishListItemVO.getId());
                        skuIdList.add(data.wishListItemVO.getSkuId());
                    }
                }

                wishlistIds = new String[wishlistIdList.size()];
                wishlistIds = wishlistIdList.toArray(wishlistIds);
                skuIds = new String[skuIdList.size()];
                skuIds = skuIdList.toArray(skuIds);
            } catch (Exception e) {
                // the request is still sent with whatever id arrays were built
            }

            TrusperUtils.showEmptyProgress(getContext());
            if (moveToCart) {
                // Pre-decrement sends the new total: with 5 items the request carries 4, and the
                // field keeps 4 until the reload overwrites it.
                WishlistService.getInstance()
                        .moveToCart(wishlistId, --totalWishListItemCount, wishlistIds, skuIds, deleteHandler);
                GlobalAnalytics.getInstance().log("MOVE_WISH_LIST_ITEM_TO_CART", params);
            } else {
                WishlistService.getInstance()
                        .deleteFromWishList(wishlistId, --totalWishListItemCount, wishlistIds, skuIds, deleteHandler);
                GlobalAnalytics.getInstance().log("DELETE_WISH_LIST_ITEM", params);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_all_to_cart:
                // The spinner stays up until moveAllToCart finishes, since that onFinish calls
                // setPullLoadMoreCompleted.
                recyclerView.setRefreshing(true);
                Map<String, Object> params = new HashMap<>();
                params.put("Total Item", datas.size() + "");
                GlobalAnalytics.getInstance().log("MOVE_ALL_WISH_LIST_ITEM_TO_CART", params);
                Intent intent = new Intent();
                intent.setAction("updateWishListState");
                List<String> productIds = new ArrayList<>();
                // The broadcast covers only the products loaded so far, not rows on pages not yet
                // fetched.
                for (ShoppingCartAdvanceAdapter.CartDataOrWishListData data : datas) {
                    if (data.wishListItemVO != null) {
                        productIds.add(data.wishListItemVO.getProductId());
                    }
                }
                intent.putExtra("products", (ArrayList<String>) productIds);
                intent.putExtra("exist", false);
                sendBroadcast(intent);
                // Zeroed before the request is sent, whatever its outcome.
                totalWishListItemCount = 0;
                // On success the cart opens and this screen closes; on failure only the spinner
                // stops and the list is left as it was.
                WishlistService.getInstance().moveAllToCart(new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object postExtra) {
                        IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "");
                        finish();
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object postExtra) {
                        recyclerView.setPullLoadMoreCompleted();
                    }
                });
                break;
            case R.id.see_more:
                // When opened from the shop tab, finishing alone returns there; otherwise the main
                // page opens on its shop tab with seeMore set.
                if (!getIntent().getBooleanExtra("isShopTab", false)) {
                    Intent tintent = IntentManager.MainPage.generateMainIntent(getActivity());
                    tintent.putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP);
                    tintent.putExtra("seeMore", true);
                    startActivity(tintent);
                }
                finish();
                break;
            case R.id.request_brands:
                startActivity(new Intent(getContext(), RequestBrandsActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets both paging and has-more so a reload after reaching the end can page again.
        page = 0;
        recyclerView.setHasMore(true);
        getValue();
    }

    @Override
    public void onLoadMore() {
        // Requests the page number reached so far, which responseHandler advanced after the
        // previous response.
        getValue();
    }

    private void getValue() {
        Map<String, String> params = new HashMap<>();
        // The first request sends only size=10; later ones add the page number, for example page=2
        // on the third load.
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        params.put("size", String.valueOf(PAGE_SIZE));
        WishlistService.getInstance().getWishlist(params, responseHandler);
    }

    /**
     * Toggles between the list and the empty layout. For example, 1 shows "1 Item", 3 shows "3
     * Items", and zero or a negative count shows "0 Item" with the empty layout.
     */
    private void setItemCount(int count) {
        this.itemCount = count;
        if (count > 0) {
            this.itemCountView.setText(String.format("%d %s", count, this.itemCount > 1 ? "Items" : "Item"));
            this.addAllToCartView.setVisibility(View.VISIBLE);
            this.topLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.noItemsLayout.setVisibility(View.GONE);
        } else {
            this.itemCountView.setText("0 Item");
            this.addAllToCartView.setVisibility(View.GONE);
            this.topLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.GONE);
            this.noItemsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a buttonless message that closes when tapped or after 1200 ms, whichever comes first.
     */
    private void showAutoDismissDialog(String message) {
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_no_button, null);
        TextView messageView = contentView.findViewById(R.id.content);
        messageView.setText(message);
        dialog.setContentView(contentView);
        dialog.show();

        messageView.setOnClickListener(v -> {
            // The isShowing check lets the tap and the timed dismissal both run without dismissing
            // twice.
            if (dialog.isShowing()) dialog.dismiss();
        });

        handler.postDelayed(() -> {
            if (dialog.isShowing()) dialog.dismiss();
        }, 1200);
    }

    /**
     * Any update reloads from page zero, whatever value needRefresh has.
     */
    @Override
    public void update(boolean needRefresh) {
        onRefresh();
    }

    /**
     * Returns this activity to the shared helpers that ask for an Activity, such as the adapter
     * and IntentManager.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
