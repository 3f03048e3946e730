/*
 * Shows the user's shopping cart and saved-for-later (wishlist) items as a single recycler list,
 * with quantity changes, moves between the two lists, a promo code section and a checkout button.
 * getData resets the wishlist paging and two arrival flags, then fires the cart and wishlist
 * requests in parallel. Each response handler stores its result and sets its flag, and mergeData
 * rebuilds the adapter's rows only once both flags are set. Item callbacks and promo code actions
 * send new requests that land in the same handlers. The promoCode field is sent with cart requests
 * and is re-synced from every cart response in updatePromoCodeLayout.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.ProvideEmailPopupActivity;
import com.syvemex.truspertips.adpater.ShoppingCartAdvanceAdapter;
import com.syvemex.truspertips.adpater.ShoppingCartAdvanceAdapter.CartDataOrWishListData;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.WishlistService;
import com.syvemex.truspertips.model.SampleCategory;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.UserWishList;
import com.syvemex.truspertips.model.marketplace.WishListItemVO;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.CartNumberViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.CartItemView;
import com.syvemex.truspertips.widget.custom.OrderSummaryView;
import com.syvemex.truspertips.widget.dialog.ApplyPromoCodeFailedDialog;
import com.syvemex.truspertips.widget.recycler.FullyLinearLayoutManager;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, load-more, quantity-change and save-later listener, so item and list
 * callbacks run against this activity's fields and response handlers.
 */
public class ShoppingCartActivity extends BasicActivity implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener, CartItemView.QuantityChangeListener, CartItemView.SaveLaterListener {

    private TitleBarViewHolder titleBar;
    private TextView checkoutBtn;
    private OrderSummaryView orderSummaryView;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private RecyclerView recyclerView;
    private ShoppingCartAdvanceAdapter shoppingCartAdapter;
    /**
     * Shared by the initial load, quantity updates and deletes, so every cart response re-renders
     * the order summary and promo section and triggers a merge.
     */
    private HttpResponseHandler cartResponseHandler;
    private HttpResponseHandler wishListResponseHandler;
    private View headerView;
    private View bannerView;
    private View promoCodeLayout;
    private View promoCodeUnfoldLayout;
    private TextView promoCodeFoldLabel;
    private TextView promoCodeUnfoldLabel;
    private EditText promoCodeEditText;
    private TextView applyPromoCodeButton;
    private View appliedPromoCodeLayout;
    private TextView appliedPromoCodeView;
    private View cancelPromoCode;
    private ApplyPromoCodeFailedDialog applyPromoCodeFailedDialog;
    /**
     * Set only by the apply button. updatePromoCodeLayout reads it to decide whether to show the
     * failure dialog and log the attempt, then clears it so later cart refreshes do neither.
     */
    private boolean codeApplyButtonPressed;

    private View cartEmptyLayout;
    private View startShoppingView;

    /**
     * These sample box views are looked up in initView, but in this class only
     * updateSampleBoxLayout reads or changes them.
     */
    @Deprecated
    private View sampleboxLayout;
    @Deprecated
    private View sampleboxCloseButton;
    @Deprecated
    private View sampleBoxAddButton;
    @Deprecated
    private ImageView sampleBoxImageView;
    @Deprecated
    private TextView sampleBoxNameView;
    @Deprecated
    private TextView sampleBoxDescView;

    /**
     * Rows shown by the adapter. mergeData clears and refills this same list in place rather than
     * assigning a new one.
     */
    private List<CartDataOrWishListData> datas = new ArrayList<>();
    /**
     * The two title rows are created once and reused on every merge; only their text changes.
     */
    private CartDataOrWishListData cartTitle = new CartDataOrWishListData(CartDataOrWishListData.TYPE_TITLE);
    private CartDataOrWishListData wishlistTitle = new CartDataOrWishListData(CartDataOrWishListData.TYPE_TITLE);
    /**
     * Last cart groups received from the server. They are replaced only when a response carries a
     * non-null list.
     */
    private List<CartData> cartDataList = new ArrayList<>();
    /**
     * Accumulates wishlist pages: the first page replaces the contents and later pages append.
     */
    private List<WishListItemVO> wishList = new ArrayList<>();

    private CartObject cart;
    private String tipAuthorId;
    private Handler mHandler = new Handler();
    private boolean initScrollToWishList;
    /**
     * Arrival flags for the two parallel requests. mergeData does nothing until both are true.
     */
    private boolean isCartDataBack;
    private boolean isWishListDataBack;
    private String promoCode;

    /**
     * Page size sent with every wishlist request; a page shorter than this marks the end of the
     * list.
     */
    private int WISHLIST_PAGE_SIZE = 10;
    /**
     * Count of wishlist pages received so far, and therefore the index of the next page to
     * request; 0 means the next response restarts the list.
     */
    private int wishListPage = 0;
    /**
     * Server-reported total of saved items, which may exceed wishList.size() while pages remain
     * unloaded. The header count and the empty-state check use this value.
     */
    private int totalWishListItemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and intent-derived fields are set before super.onCreate, so they are already
        // in place for anything the base class runs during creation.
        setContentView(R.layout.activity_shopping_cart);
        getIntentData();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntentData and later getIntent calls read the new
        // extras.
        if (intent != null) {
            setIntent(intent);
            getIntentData();
        }
    }

    /**
     * Logs a cart view on every call, including each new intent. It then re-reads the scroll flag
     * and promo code; getStringExtra returns null when the extra is absent, so an intent without
     * "promoCode" clears any code held in the field.
     */
    private void getIntentData() {
        Map<String, Object> properties = new HashMap<>();
        if (getIntent().getStringExtra("from")!=null){
            properties.put("From",getIntent().getStringExtra("from"));
        }
        GlobalAnalytics.getInstance().log("VIEW_SHOPPING_CART", properties);

        initScrollToWishList = getIntent().getBooleanExtra("toWishList", false);
        promoCode = getIntent().getStringExtra("promoCode");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!MuselyHelper.needLogin(getContext())) {
            // The static adapter flag is only ever turned on here, never turned off.
            ShoppingCartAdvanceAdapter.showCallIcon = true;
        }
    }

    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        checkoutBtn = (TextView) findViewById(R.id.check_out);
        orderSummaryView = (OrderSummaryView) findViewById(R.id.order_summary_view);
        headerView = findViewById(R.id.top);
        bannerView = headerView.findViewById(R.id.banner);
        promoCodeLayout = headerView.findViewById(R.id.promo_code_layout);
        promoCodeUnfoldLayout = headerView.findViewById(R.id.promo_code_unfold_layout);
        promoCodeFoldLabel = headerView.findViewById(R.id.promo_code_fold);
        promoCodeUnfoldLabel = headerView.findViewById(R.id.promo_code_unfold);
        promoCodeEditText = headerView.findViewById(R.id.code);
        applyPromoCodeButton = headerView.findViewById(R.id.apply_promo_code);
        appliedPromoCodeLayout = headerView.findViewById(R.id.applied_promo_code_layout);
        appliedPromoCodeView = headerView.findViewById(R.id.applied_promo_code);
        cancelPromoCode = headerView.findViewById(R.id.cancel_promo_code);
        applyPromoCodeFailedDialog = new ApplyPromoCodeFailedDialog(getContext());

        mPullLoadMoreRecyclerView = findViewById(R.id.recycler);
        shoppingCartAdapter = new ShoppingCartAdvanceAdapter(getContext(), datas);
        // Moves the layout's header block into the adapter as a list header so it scrolls with the
        // rows. The parent check skips this when the header already sits inside a RecyclerView.
        if (headerView.getParent() != null && !(headerView.getParent() instanceof RecyclerView)) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
            shoppingCartAdapter.addHeaderView(headerView);
        }
        recyclerView = mPullLoadMoreRecyclerView.getRecyclerView();
        recyclerView.setAdapter(shoppingCartAdapter);
        // Pull-to-refresh stays off (onRefresh is empty); only load-more is used, and it pages the
        // wishlist.
        mPullLoadMoreRecyclerView.setPullRefreshEnable(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        });
        // Rows get a 0.5 dp vertical and 15 dp horizontal inset, painted in the page background
        // color.
        int recyclerViewSpaceV = TrusperUtils.dip2px(getContext(), 0.5f);
        int recyclerViewSpaceH = TrusperUtils.dip2px(getContext(), 15f);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(
                new Rect(recyclerViewSpaceH, recyclerViewSpaceV, recyclerViewSpaceH, recyclerViewSpaceV),
                getResources().getColor(R.color.page_background_color)) {
            @Override
            protected boolean handlePre(Rect outRect, int childAdapterPosition, RecyclerView parent) {
                // Title rows keep their horizontal inset but get no top or bottom gap.
                if (shoppingCartAdapter.getItemViewType(childAdapterPosition) == CartDataOrWishListData.TYPE_TITLE) {
                    outRect.top = 0;
                    outRect.bottom = 0;
                    return true;
                }
                return false;
            }

            @Override
            protected boolean handleHeaderItem(Rect outRect) {
                // The header row is drawn edge to edge, with no inset on any side.
                outRect.bottom = 0;
                outRect.top = 0;
                outRect.right = 0;
                outRect.left = 0;
                return true;
            }
        });

        cartEmptyLayout = findViewById(R.id.cart_empty_layout);
        startShoppingView = findViewById(R.id.start_shopping);
        sampleboxLayout = findViewById(R.id.sample_box_layout);
        sampleboxCloseButton = findViewById(R.id.sample_box_close);
        sampleBoxAddButton = findViewById(R.id.sample_box_add);
        sampleBoxImageView = findViewById(R.id.sample_box_image);
        sampleBoxNameView = findViewById(R.id.sample_box_name);
        sampleBoxDescView = findViewById(R.id.sample_box_desc);

        cartResponseHandler = new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onFinish(HttpResponseResult responseResult, Object responseData) {
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // The flag is set in onFinish rather than onSucceed, so the merge still runs when
                // the body is not a CartObject, using the previous cartDataList.
                isCartDataBack = true;
                mergeData();
            }

            @Override
            public void onSucceed(HttpResponseResult responseResult, Object responseData) {
                if (responseData instanceof CartObject) {
                    cart = (CartObject) responseData;
                    orderSummaryView.setData(cart);
                    shoppingCartAdapter.setCartObject(cart);
                    // A null list leaves the previous cart rows in place.
                    if (cart.getList() != null) {
                        cartDataList.clear();
                        cartDataList.addAll(cart.getList());
                    }
                    // Runs on every cart response, so the promo UI and the promoCode field always
                    // follow the server's latest cart.
                    updatePromoCodeLayout();
                }

            }

            @Override
            public void onFailed(HttpResponseResult responseResult, Object responseData) {
                TrusperUtils.showApiFailedDialog(getContext(), "", responseResult);
            }
        };

        wishListResponseHandler = new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onFinish(HttpResponseResult responseResult, Object responseData) {
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                isWishListDataBack = true;
                mergeData();
            }

            @Override
            public void onSucceed(HttpResponseResult responseResult, Object responseData) {
                if (responseData instanceof UserWishList) {
                    UserWishList userWishList = (UserWishList) responseData;
                    // The total is taken even when the page list is null. In that case the page
                    // counter and the has-more state are left unchanged.
                    totalWishListItemCount = userWishList.getTotalWishListItemCount();
                    List<WishListItemVO> pageOfWishList = userWishList.getList();
                    if (pageOfWishList != null) {
                        // Page 0 replaces the list and later pages append. getData and the delete
                        // path reset wishListPage to 0 so a reload starts fresh.
                        if (wishListPage == 0) {
                            wishList.clear();
                        }
                        wishList.addAll(pageOfWishList);
                        wishListPage++;
                        // With size 10 and 23 saved items, the pages come back as 10, 10 and 3,
                        // and the third one stops load-more. With exactly 20 items, a third
                        // request returning 0 items is what stops it.
                        if (pageOfWishList.size() < WISHLIST_PAGE_SIZE) {
                            mPullLoadMoreRecyclerView.setHasMore(false);
                        } else {
                            mPullLoadMoreRecyclerView.setHasMore(true);
                        }
                    }
                }
            }
        };
        // Checkout stays disabled until the first merge finds at least one cart group.
        setCheckOutButtonEnabled(false);
    }

    private void mergeData() {
        // Works as a join point: whichever response arrives second rebuilds the list and dismisses
        // the progress shown by initData or by an action.
        if (isCartDataBack && isWishListDataBack) {
            TrusperUtils.dismissProgress();
            datas.clear();
            setCheckOutButtonEnabled(cartDataList.size() > 0);
            // Counts units, not rows. For example, items with amounts 2 and 3 give 5, which is
            // also published to the shared cart-number view model.
            int cartCount = 0;
            for (CartData cartData : cartDataList) {
                ArrayList<CartItem> cartItems = cartData.getCartItems();
                if (cartItems != null) {
                    for (CartItem cartItem : cartItems) {
                        cartCount += cartItem.getAmount();
                    }
                }
            }

            SingleViewModelProviders.ofViewModel(CartNumberViewModel.class)
                    .getLiveData().setValue(cartCount);

            // Only counts above 1 get "items", so an empty cart reads "In Cart (0 item):". The
            // cart title row is added even when the cart is empty.
            cartTitle.text = String.format("In Cart (%d %s):", cartCount, cartCount > 1 ? "items" : "item");
            datas.add(cartTitle);
            for (CartData cartData : cartDataList) {
                CartDataOrWishListData item = new CartDataOrWishListData(CartDataOrWishListData.TYPE_CARTDATA);
                item.cartData = cartData;
                datas.add(item);
            }
            // Adapter position of the wishlist title. For example, with a header, the cart title
            // and two cart groups, datas.size() is 3, plus 1 for the header gives 4.
            final int scrollPosition = datas.size() + (shoppingCartAdapter.hasHeader() ? 1 : 0);

            int wishlistCount = totalWishListItemCount;
            // The saved-for-later section, title included, appears only when the server total is
            // positive, even if some pages are not loaded yet.
            if (wishlistCount > 0) {
                wishlistTitle.text = String.format("Saved for later (%d %s)", wishlistCount, totalWishListItemCount > 1 ? "items" : "item");
                datas.add(wishlistTitle);
                for (WishListItemVO wishListItemVO : wishList) {
                    CartDataOrWishListData item = new CartDataOrWishListData(CartDataOrWishListData.TYPE_WISHLIST);
                    item.wishListItemVO = wishListItemVO;
                    datas.add(item);
                }
            }

            shoppingCartAdapter.notifyDataSetChanged();
            // The flag is cleared before scrolling, so only the first merge after an intent asking
            // for the wishlist jumps there; the scroll is posted with a 500 ms delay.
            if (initScrollToWishList) {
                initScrollToWishList = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayoutManager) (recyclerView.getLayoutManager())).scrollToPositionWithOffset(scrollPosition, 0);
                    }
                }, 500);
            }
            // The empty state shows only when both the cart unit count and the saved total are 0;
            // it also hides the checkout button.
            updateCartEmptyLayout(cartCount + wishlistCount);
        }
    }

    @Override
    protected void initData() {
        titleBar.title.setText("Shopping Cart");
        tipAuthorId = getIntent().getStringExtra(Constants.INTENT_TIP_AUTHOR_ID);
        // This progress stays up until mergeData dismisses it after both first responses arrive.
        TrusperUtils.showEmptyProgress(this);
        // The banner's visibility comes from app config; its click target is set in setEvent.
        bannerView.setVisibility(AppConfigHelper.isBannerForMarketplaceCartFlagEnabled() ? View.VISIBLE : View.GONE);
    }

    private void getCartData() {
        Map<String, String> extras = new HashMap<>();
        // Optional parameters are sent only when non-empty. promoCode may come from the intent,
        // from the apply button, or from the last valid cart response.
        if (!TextUtils.isEmpty(tipAuthorId)) {
            extras.put("tipAuthorId", tipAuthorId);
        }
        if (!TextUtils.isEmpty(promoCode)) {
            extras.put("promoCode", promoCode);
        }
        CartService.getInstance().getCart(
                extras,
                cartResponseHandler);
    }

    private void getWishListData() {
        Map<String, String> extras = new HashMap<>();
        // The first page omits "page", leaving the server's default; later requests pass the count
        // of pages already received.
        if (wishListPage > 0) {
            extras.put("page", "" + wishListPage);
        }
        extras.put("size", "" + WISHLIST_PAGE_SIZE);
        WishlistService.getInstance().getWishlist(extras, wishListResponseHandler);
    }

    @Override
    protected void setEvent() {
        checkoutBtn.setOnClickListener(this);
        startShoppingView.setOnClickListener(this);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
        promoCodeFoldLabel.setOnClickListener(v -> showPromoCodeUnFoldLayout(true));
        promoCodeUnfoldLabel.setOnClickListener(v -> showPromoCodeUnFoldLayout(false));
        promoCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables apply only for non-blank input; for example, "  " leaves the button
                // disabled.
                applyPromoCodeButton.setEnabled(promoCodeEditText.getText().toString().trim().length() > 0);
            }
        });
        promoCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is consumed and only hides the keyboard. Applying a code
                // always needs the button.
                hideSoftKeyboard();
                return true;
            }
        });
        applyPromoCodeButton.setOnClickListener(v -> {
            hideSoftKeyboard();
            // The field is set before the reload so getCartData sends the typed code. Whether it
            // stays set is decided by the server's answer in updatePromoCodeLayout.
            promoCode = promoCodeEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(promoCode)) {
                codeApplyButtonPressed = true;
                TrusperUtils.showEmptyProgress(getContext());
                getData();
            }
        });
        cancelPromoCode.setOnClickListener(v -> {
            // The tag holds the server's removal warning, set in updatePromoCodeLayout. If
            // present, the user must confirm before the code is dropped.
            String alertMessage = v.getTag() instanceof String ? (String) v.getTag() : "";
            Runnable promo_code_canceled = () -> {
                appliedPromoCodeLayout.setVisibility(View.GONE);
                // Clearing the field before getData makes the reload request the cart without any
                // promo code.
                promoCode = null;
                promoCodeEditText.setText("");
                promoCodeEditText.setEnabled(true);
                TrusperUtils.showEmptyProgress(getContext());
                getData();
            };
            if (!TextUtils.isEmpty(alertMessage)) {
                TrusperUtils.getChooseDialog(
                        getContext(),
                        "",
                        alertMessage,
                        "OK",
                        "Cancel",
                        promo_code_canceled,
                        null).show();
            } else {
                promo_code_canceled.run();
            }
        });
        bannerView.setOnClickListener(v ->
                IntentManager.Product.openProductDetails(getContext(), 0, AppConfigHelper.getCartCollagenProductId(), null)
        );
    }

    /**
     * Swaps between the collapsed label and the expanded input area; exactly one of the two is
     * visible after each call.
     */
    protected void showPromoCodeUnFoldLayout(boolean show) {
        if (show) {
            promoCodeUnfoldLayout.setVisibility(View.VISIBLE);
            promoCodeFoldLabel.setVisibility(View.GONE);
        } else {
            promoCodeUnfoldLayout.setVisibility(View.GONE);
            promoCodeFoldLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.start_shopping:
                Intent intent = IntentManager.MainPage.generateMainIntent(getActivity());
                intent.putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP);
                startActivity(intent);
                break;
            case R.id.check_out:
                // Anonymous users are sent to the email prompt instead of checkout.
                if (MuselyHelper.isAnonymousUser()) {
                    startActivity(new Intent(getContext(), ProvideEmailPopupActivity.class));
                } else {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("From", "Shopping Cart");
                    // Product ids are flattened across all cart groups, one entry per cart item,
                    // and duplicates are kept.
                    if (cart != null && cart.getList() != null) {
                        List<String> productIds = new ArrayList<>();
                        for (CartData cartData : cart.getList()) {
                            if (cartData.getCartItems() != null) {
                                for (CartItem cartItem : cartData.getCartItems()) {
                                    productIds.add(cartItem.getProductId());
                                }
                            }
                        }
                        properties.put("Product IDs", productIds);
                    }
                    GlobalAnalytics.getInstance().log("PROCEED_TO_CHECKOUT", properties);
                    Intent mIntent2 = new Intent(this, CheckOutActivity.class);
                    // cart is set whenever this button is enabled, because cartDataList is filled
                    // only from a CartObject that onSucceed stored in cart.
                    mIntent2.putExtra("CartData", cart);
                    if (tipAuthorId != null) {
                        mIntent2.putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
                    }
                    if (!TextUtils.isEmpty(promoCode)) {
                        mIntent2.putExtra("promoCode", promoCode);
                    }
                    mIntent2.putExtra("from","Shopping Cart");
                    startActivity(mIntent2);
                }
                break;
        }
    }

    private void getData() {
        // Resets the wishlist to its first page and clears both flags before sending, so the merge
        // waits for the two new responses in whatever order they arrive.
        wishListPage = 0;
        isCartDataBack = false;
        isWishListDataBack = false;
        getCartData();
        getWishListData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the cart and wishlist every time the activity becomes visible, including on
        // return from checkout.
        getData();
    }

    private void setCheckOutButtonEnabled(boolean enabled) {
        checkoutBtn.setEnabled(enabled);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Receives cart units plus the saved-items total, so the empty layout appears only when both
     * are empty.
     */
    private void updateCartEmptyLayout(int totalCartCount) {
        if (totalCartCount > 0) {
            cartEmptyLayout.setVisibility(View.GONE);
            checkoutBtn.setVisibility(View.VISIBLE);
        } else {
            cartEmptyLayout.setVisibility(View.VISIBLE);
            checkoutBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQuantityChange(String cartId, String cartItemId, int quantity) {
        TrusperUtils.showEmptyProgress(getContext());
        // A quantity of 0 deletes the whole cart entry by cartId; any positive value updates the
        // single item by cartItemId. The current promoCode goes with both requests.
        if (quantity > 0) {
            // The arrival flags are not reset here, so the cart response merges at once with the
            // wishlist already held.
            CartService.getInstance().updateCart(
                cartItemId,
                quantity,
                promoCode,
                cartResponseHandler);
        } else {
            CartService.getInstance().deleteFromCart(
                cartId,
                promoCode,
                cartResponseHandler);
        }
    }

    @Override
    public void saveForLater(String cartItemId) {
        TrusperUtils.showEmptyProgress(getContext());
        // The result body is ignored; onFinish reloads both lists because an item has moved from
        // the cart to the wishlist.
        CartService.getInstance().saveForLater(
            cartItemId,
            new BasicHttpResponseHandler(mHandler) {

                @Override
                public void onSucceed(HttpResponseResult responseResult, Object responseData) {
                }

                @Override
                public void onFinish(HttpResponseResult responseResult, Object responseData) {
                    getData();
                }
            });
    }

    @Override
    public void moveToCartOrDelete(WishListItemVO item, boolean isMoveToCart) {
        // The item is removed from the local list first, and the broadcast telling listeners its
        // product is no longer saved is sent only if it was actually in the list.
        if (item == null) {
            return;
        }
        String itemId = item.getId();
        String[] itemIds = null;
        String[] skuIds = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("Product ID", item.getProductId());
        properties.put("Store ID", item.getProduct().getShopId());
        properties.put("SKU ID", item.getSkuId());
        try {
            List<String> itemIdsList = new ArrayList<>();
            List<String> skuIdsList = new ArrayList<>();
            if (wishList.remove(item)) {
                Intent intent = new Intent();
                intent.setAction("updateWishListState");
                List<String> productIds = new ArrayList<>();
                productIds.add(item.getProductId());
                intent.putExtra("products", (ArrayList) productIds);
                intent.putExtra("exist", false);
                sendBroadcast(intent);
            }
            // Builds parallel arrays of the remaining item ids and SKU ids to send with the
            // request. If anything in this block throws, both arrays stay null and are sent as
            // null.
            for (WishListItemVO wishListItemVO : wishList) {
                itemIdsList.add(wishListItemVO.getId());
                skuIdsList.add(wishListItemVO.getSkuId());
            }
            itemIds = new String[itemIdsList.size()];
            itemIds = itemIdsList.toArray(itemIds);
            skuIds = new String[skuIdsList.size()];
            skuIds = skuIdsList.toArray(skuIds);
        } catch (Exception e) {
        }

        TrusperUtils.showEmptyProgress(getContext());
        if (isMoveToCart) {
            WishlistService.getInstance().moveToCart(itemId,
                    --totalWishListItemCount,
                    itemIds,
                    skuIds,
                    new BasicHttpResponseHandler(mHandler) {

                        @Override
                        public void onSucceed(HttpResponseResult responseResult, Object responseData) {
                        }

                        @Override
                        public void onFailed(HttpResponseResult responseResult, Object responseData) {
                            MarketPlaceHttpResponseResult mpHttpResult = new MarketPlaceHttpResponseResult(responseResult);
                            // On failure, a dialog appears only when the server supplied extra
                            // info text.
                            if (!TextUtils.isEmpty(mpHttpResult.getMoreInfo())) {
                                TrusperUtils.showAlertDialog(mpHttpResult.getMoreInfo(), getContext());
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult responseResult, Object responseData) {
                            // Moving to the cart changes both lists, so both are reloaded.
                            getData();
                        }
                    });
            GlobalAnalytics.getInstance().log("MOVE_WISH_LIST_ITEM_TO_CART", properties);
        } else {
            WishlistService.getInstance().deleteFromWishList(itemId, --totalWishListItemCount, itemIds, skuIds, new BasicHttpResponseHandler(mHandler) {

                @Override
                public void onSucceed(HttpResponseResult responseResult, Object responseData) {
                }

                @Override
                public void onFinish(HttpResponseResult responseResult, Object responseData) {
                    // Deleting leaves the cart untouched, so only the wishlist reloads from page
                    // 0. isCartDataBack stays true, so the merge runs when this response arrives.
                    wishListPage = 0;
                    isWishListDataBack = false;
                    getWishListData();
                }
            });
            GlobalAnalytics.getInstance().log("DELETE_WISH_LIST_ITEM", properties);
        }
    }

    @Override
    public void onLoadMore() {
        // Only the wishlist flag is reset, and wishListPage keeps its value, so the request
        // fetches the next page and appends it.
        isWishListDataBack = false;
        getWishListData();
    }

    /**
     * The break leaves only the inner loop. The outer loop keeps scanning, but the result is
     * already true and cannot change back.
     */
    private boolean hasSampleBoxInCart() {
        boolean hasSampleBox = false;
        if (cart != null) {
            List<CartData> cartDatas = cart.getList();
            if (cartDatas != null && !cartDatas.isEmpty()) {
                for (CartData cartData : cartDatas) {
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    if (cartItems != null && !cartItems.isEmpty()) {
                        for (CartItem item : cartItems) {
                            if (item.getProduct() != null && Product.ProductType.SAMPLE_BOX
                                    .equals(item.getProduct().getProductType())) {
                                hasSampleBox = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return hasSampleBox;
    }

    @Deprecated
    private void updateSampleBoxLayout() {
        sampleboxLayout.setVisibility(View.GONE);
        if (MuselyHelper.isAnonymousUser()) {
            return;
        }
        if (cart == null || cart.isDidPurchaseSample() || hasSampleBoxInCart()) {
            return;
        }

        SampleCategory sampleBoxObj = null;
        String bannerInfo = AppConfigHelper.getSampleBoxBanner();
        if (!TextUtils.isEmpty(bannerInfo)) {
            try {
                // Banner text that fails to parse leaves sampleBoxObj null, and the method returns
                // without showing anything.
                sampleBoxObj = new SampleCategory(new JSONObject(bannerInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (sampleBoxObj == null) {
            return;
        }

        // The stored value is 0 if the banner was never dismissed, the time of the first dismissal
        // after that, or -1 after a second dismissal.
        long lastRemindTime = TaUserPreference.getInstance(getContext()).getLong("KEY_REMIND_SAMPLE_BOX_IN_CART", 0);
        if (lastRemindTime == -1) {
            return;
        }
        // After a first dismissal the banner stays hidden for 86,400,000 ms (24 hours). With the
        // stored value 0, the difference equals the current time, far more than a day, so the
        // banner shows.
        if (Math.abs(System.currentTimeMillis() - lastRemindTime) < 1000 * 60 * 60 * 24) {
            return;
        }
        if (!TextUtils.isEmpty(sampleBoxObj.name)) {
            sampleBoxNameView.setText(sampleBoxObj.name);
        }
        if (!TextUtils.isEmpty(sampleBoxObj.getDescription())) {
            sampleBoxDescView.setText(sampleBoxObj.getDescription());
        }
        if (!TextUtils.isEmpty(sampleBoxObj.img_url)) {
            TaImageLoader.load(getContext(), sampleBoxObj.img_url, sampleBoxImageView, ImageView.ScaleType.FIT_CENTER);
        }
        sampleBoxAddButton.setTag(sampleBoxObj);
        sampleBoxAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof SampleCategory) {
                    SampleCategory boxObj = (SampleCategory) v.getTag();
                    if (!TextUtils.isEmpty(boxObj.getProductId())) {
                        IntentManager.SampleBox.view(getContext(),
                                boxObj.getProductId(), boxObj.getSkuId(), "", "");
                    }
                }
            }
        });
        sampleboxCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleboxLayout.setVisibility(View.GONE);
                long cardKeyValue = TaUserPreference.getInstance(getContext()).getLong("KEY_REMIND_SAMPLE_BOX_IN_CART", 0);
                // The first close stores the current time, starting the 24-hour pause. Any later
                // close stores -1, which hides the banner for good.
                if (cardKeyValue == 0) {
                    cardKeyValue = System.currentTimeMillis();
                } else {
                    cardKeyValue = -1;
                }
                TaUserPreference.getInstance(getContext()).putLong("KEY_REMIND_SAMPLE_BOX_IN_CART", cardKeyValue);
            }
        });
        sampleboxLayout.setVisibility(View.VISIBLE);
    }

    protected void updatePromoCodeLayout() {
        // Runs after each cart response has been stored in cart.
        if (cart == null) {
            return;
        }
        if (cart.isPromoApplyValid()) {
            // A valid code is adopted from the server and locked in place. The edit text is
            // disabled until the code is cancelled.
            promoCode = cart.getPromoCode();
            appliedPromoCodeView.setText(promoCode);
            appliedPromoCodeLayout.setVisibility(View.VISIBLE);
            promoCodeEditText.setEnabled(false);
            promoCodeEditText.setHint("");
            PromoCode validPromo = cart.getFirstPromoCode();
            if (validPromo != null && validPromo.getAlertMessageWhenRemoveCode() != null) {
                cancelPromoCode.setTag(validPromo.getAlertMessageWhenRemoveCode());
            } else {
                cancelPromoCode.setTag(null);
            }
        } else {
            // Clearing the field makes later cart requests go out without the rejected code. The
            // failure dialog appears only after the user pressed apply and the server echoed a
            // code back.
            promoCode = null;
            appliedPromoCodeLayout.setVisibility(View.GONE);
            promoCodeEditText.setEnabled(true);
            promoCodeEditText.setHint("Enter code here");
            if (codeApplyButtonPressed && !TextUtils.isEmpty(cart.getPromoCode())) {
                applyPromoCodeFailedDialog.showDialog(
                    cart.getPromoApplyErrorCode(),
                    cart.getPromoCode(),
                    cart.getPromocodeDescription(),
                    cart.getPromoApplyErrorMsg()
                );
            }
        }
        // Analytics are logged only for attempts made through the apply button. On success the
        // input is emptied, since the code now shows in the applied layout.
        if (codeApplyButtonPressed) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("Promo Code", cart.getPromoCode());
            properties.put("Success", String.valueOf(cart.isPromoApplyValid()));
            GlobalAnalytics.getInstance().log("APPLY_PROMO_CODE", properties);
            if (cart.isPromoApplyValid()) {
                promoCodeEditText.setText("");
            }
        }
        codeApplyButtonPressed = false;
        if (cart.isPromoCodeEnabled()) {
            promoCodeLayout.setVisibility(View.VISIBLE);
        } else {
            promoCodeLayout.setVisibility(View.GONE);
        }
        // Hides the whole promo section when the cart has no items, whatever the enabled flag
        // says.
        if (cart.getCartItemsAmount() <= 0) {
            promoCodeLayout.setVisibility(View.GONE);
        }
    }
}
