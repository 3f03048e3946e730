/*
 * Builds a product detail screen: a horizontally paged set of fragments with a row of tab
 * indicators, a top bar of actions, and a bottom bar that switches between buy, pre-order,
 * wait-list and "can't buy" states. initData reads the product from the arguments and ids from the
 * host activity's intent, then initProduct builds the pages and indicators in matching order and
 * sets the purchase bar from the product. An editorial tip page can be inserted later, before the
 * Details page, when a network call returns. ProductDetailCoverFragment drives later changes
 * through the listener methods at the bottom (SKU choice, stock, cart count, gift cart,
 * subscription).
 */
package com.syvemex.truspertips.fragment.mp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ReserveProductPopupActivity;
import com.syvemex.truspertips.activity.WaitListPopupActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.profile.ChannelChatActivity;
import com.syvemex.truspertips.activity.share.ProductShareActivity;
import com.syvemex.truspertips.adpater.NavigationAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ChannelItemData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.WishlistService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.marketplace.CustomerSupportDetails;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductSpecialAssets;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.custom.IndicatorView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.AskQuestionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupWishList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for both its own buttons and the cover fragment, so SKU and stock changes
 * made on the cover page reach the bottom bar through refreshSku, updateChooseSku and related
 * callbacks.
 */
@Deprecated
public class SlideProductDetailFragment extends BasicFragment implements View.OnClickListener, ProductDetailCoverFragment.UpdateBottomButtonGroupListener {

    /**
     * Also used as an anchor: getEditorialTip finds the page with this label to insert the tip
     * page before it.
     */
    private static final String INDICATOR_LABEL_COVER = "Cover";
    private static final String INDICATOR_LABEL_RELATED = "Related";
    private static final String INDICATOR_LABEL_DETAILS = "Details";

    private ViewPager viewPagerLayout;
    private LinearLayout indicatorLayout;
    private View topRightLayout;
    private ImageView saveProduct;
    private ImageView shareProduct;
    private ImageView chatWithSeller;
    private ImageView shoppingCart;
    private TextView addToCartView;
    private TextView buyNowView;
    private TextView canNotBuyReasonView;
    private View preOrderLayout;
    private View reserverNowButton;
    private View waitListLayout;
    private View notifyMeButton;
    private View backButton;
    private BadgeView badgeView;
    private PopupWishList popupWishList;
    private AskQuestionPopupWindow askQuestionPopupWindow;
    private View subscribeNowLayout;
    private View subscribeNowButton;

    /**
     * First page; needed by addToWishlist and onClick for readiness checks, analytics maps, buying
     * and adding to cart.
     */
    private ProductDetailCoverFragment coverFragment;
    /**
     * Set only from the fragment arguments; while it is null, initData builds no pages and onClick
     * ignores every click.
     */
    private Product product;
    /**
     * Taken from the product at load time; when it is null or has no support number, the contact
     * button goes straight to channel chat.
     */
    private Shop shop;
    /**
     * The SKU currently chosen on the cover page, pushed in through updateChooseSku; stays null
     * until the cover fragment reports one.
     */
    private Sku chooseSku;

    private ProductService service;
    private CartService cartService;
    /**
     * Response handlers for cart count, wishlist and tips are given this handler, and the cart
     * badge update and the wishlist popup's timed dismiss are posted to it.
     */
    private MyHandler handler = new MyHandler(getActivity());

    private View bottomBuyLayout;
    private Intent intentData;
    private String productId;
    private String promoterId;
    private String skuId;
    private String tipAuthorId;
    /**
     * Read from a ProductDetailsActivity host; when true the Related page and its indicator are
     * left out and the top-right action group is hidden.
     */
    private boolean shouldHideSome;

    /**
     * Page order for the pager: each pair is an indicator label and its page. Index i here must
     * match child i of indicatorLayout, since page selection and indicator clicks both go by
     * position.
     */
    private List<Pair<String, Fragment>> fragments = new ArrayList<>();

    private View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as a field because initView and later callbacks look up views through it instead of
        // the view passed to onViewCreated.
        parentView = inflater.inflate(R.layout.activity_product_details2, container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewEvent();
        // The badge it updates is built in initView, so this call follows view setup.
        getCartCount();
    }

    /**
     * Only the Product travels in these arguments; the product, promoter, SKU and tip-author ids
     * are read from the host activity's intent in initData.
     */
    public static SlideProductDetailFragment newInstance(Bundle bundle) {
        SlideProductDetailFragment fragment = new SlideProductDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        // Every view initData and initProduct touch is looked up here, so this must run before
        // them.
        viewPagerLayout = (ViewPager) parentView.findViewById(R.id.view_pager);
        saveProduct = (ImageView) parentView.findViewById(R.id.save_product);
        shareProduct = (ImageView) parentView.findViewById(R.id.share_product);
        chatWithSeller = (ImageView) parentView.findViewById(R.id.contact_merchant);
        shoppingCart = (ImageView) parentView.findViewById(R.id.shopping_cart);
        addToCartView = (TextView) parentView.findViewById(R.id.add_to_cart);
        buyNowView = (TextView) parentView.findViewById(R.id.buy_now);
        canNotBuyReasonView = (TextView) parentView.findViewById(R.id.can_not_buy_reason);
        preOrderLayout = parentView.findViewById(R.id.pre_order_layout);
        reserverNowButton = parentView.findViewById(R.id.reserve_now);
        waitListLayout = parentView.findViewById(R.id.wait_list_layout);
        notifyMeButton = parentView.findViewById(R.id.notify_me);
        backButton = parentView.findViewById(R.id.back_button);
        bottomBuyLayout = parentView.findViewById(R.id.bottom_buy_layout);
        subscribeNowLayout = parentView.findViewById(R.id.subscribe_now_layout);
        subscribeNowButton = parentView.findViewById(R.id.subscribe_now_button);

        indicatorLayout = (LinearLayout) parentView.findViewById(R.id.indicator_layout);
        topRightLayout = parentView.findViewById(R.id.right_layout);

        // A small dot attached to the cart icon; setHideOnNull hides it when no text is set, and
        // afterAddToCart and getCartCount show or hide it by count.
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(shoppingCart);//设置ImageView或者TextView等
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setHideOnNull(true);
        // 8 dp turned into pixels so the dot keeps the same physical size on any screen density.
        int size = TrusperUtils.dip2px(getContext(), 8);
        badgeView.setWidth(size);
        badgeView.setHeight(size);
        badgeView.setPadding(0, 0, 0, 0);
        badgeView.setBadgeMargin(0, 0, 0, 0);

        popupWishList = new PopupWishList(getContext());
        askQuestionPopupWindow = new AskQuestionPopupWindow(getContext());
    }

    @Override
    protected void initData() {
        // Only a ProductDetailsActivity host supplies the comment title binding and the hide flag;
        // any other host leaves shouldHideSome false.
        if (getActivity() instanceof ProductDetailsActivity) {
            ((ProductDetailsActivity) getActivity()).bindPickProductView((TextView) parentView.findViewById(R.id.comment_title));
            shouldHideSome = ((ProductDetailsActivity) getActivity()).isShouldHideSome();

        }
        intentData = getActivity().getIntent();

        productId = intentData.getStringExtra(Constants.INTENT_PRODUCT_ID);
        promoterId = intentData.getStringExtra(Constants.INTENT_PROMOTER_ID);
        skuId = intentData.getStringExtra(Constants.INTENT_SKU_ID);

        tipAuthorId = intentData.getStringExtra(Constants.INTENT_TIP_AUTHOR_ID);

        service = ProductService.getInstance();
        cartService = CartService.getInstance();

        // Pages and the tip request depend on this object; without it the screen stays empty and
        // clicks are ignored.
        product = (Product) getArguments().getSerializable(Constants.INTENT_PRODUCT);
        if (product != null) {
            if (product.getShop() != null) {
                shop = product.getShop();
            }
            initProduct(product);
            getEditorialTip();
        }
    }

    @Override
    protected void setEvent() {
        saveProduct.setOnClickListener(this);
        shareProduct.setOnClickListener(this);
        chatWithSeller.setOnClickListener(this);
        shoppingCart.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addToCartView.setOnClickListener(this);
        buyNowView.setOnClickListener(this);
        reserverNowButton.setOnClickListener(this);
        notifyMeButton.setOnClickListener(this);
        subscribeNowButton.setOnClickListener(this);
        viewPagerLayout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    View v = indicatorLayout.getChildAt(i);
                    if (v instanceof IndicatorView) {
                        ((IndicatorView) v).updateState(i == position);
                    }
                }

                for (int i = 0; i < fragments.size(); i++) {
                    Fragment f = fragments.get(i).second;
                    if (f instanceof ProductDetailVideoFragment) {
                        if (i == position) {
                            ((ProductDetailVideoFragment) f).play();
                        } else {
                            ((ProductDetailVideoFragment) f).stop();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * One shared bundle feeds the cover, details and related pages, so all three see the same ids
     * and hide flag. Special-asset pages each get their own bundle with just their asset and, if
     * present, the tip id list.
     */
    private void initProduct(Product product) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.INTENT_PRODUCT, product);
        bundle.putString(Constants.INTENT_SKU_ID, skuId);
        bundle.putString(Constants.INTENT_PRODUCT_ID, product.getId());
        bundle.putString(Constants.INTENT_PROMOTER_ID, promoterId);
        bundle.putString(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
        bundle.putBoolean("hideSome", shouldHideSome);


        coverFragment = ProductDetailCoverFragment.newInstance(bundle);
        coverFragment.setUpdateBottomButtonGroupListener(this);
        fragments.add(new Pair<>(INDICATOR_LABEL_COVER, (Fragment) coverFragment));

        ProductDetailsFragment detailsFragment = ProductDetailsFragment.newInstance(bundle);
        List<ProductSpecialAssets> specialAssetsList = product.getSpecialAssetsList();
        if (specialAssetsList != null && specialAssetsList.size() > 0) {
            long[] productSpecialTipIds = product.getProductSpecialTipIds();
            for (ProductSpecialAssets productSpecialAssets : specialAssetsList) {
                Bundle aBundle = new Bundle();
                aBundle.putSerializable(Constants.INTENT_DATA, productSpecialAssets);
                if (productSpecialTipIds != null) {
                    aBundle.putLongArray("tipIdList", productSpecialTipIds);
                }
                ProductDetailVideoFragment videoFragment = ProductDetailVideoFragment.newInstance(aBundle);
                fragments.add(new Pair<>(productSpecialAssets.getLabel(), (Fragment) videoFragment));
            }
        }
        // Example with two special assets and shouldHideSome false: Cover 0, asset A 1, asset B 2,
        // Details 3, Related 4.
        fragments.add(new Pair<>(INDICATOR_LABEL_DETAILS, (Fragment) detailsFragment));
        if (!shouldHideSome) {
            RelatedProductFragment relatedFragment = RelatedProductFragment.newInstance(bundle);
            fragments.add(new Pair<>(INDICATOR_LABEL_RELATED, (Fragment) relatedFragment));
        }

        NavigationAdapter navigationAdapter = new NavigationAdapter(getContext(), getChildFragmentManager(), fragments);
        // Side padding in pixels with clipping off lets the neighbouring pages show at the left
        // and right edges; the page margin puts a gap between them.
        viewPagerLayout.setClipToPadding(false);
        viewPagerLayout.setPadding(130, 0, 130, 0);
        viewPagerLayout.setPageMargin(40);

        viewPagerLayout.setAdapter(navigationAdapter);
        // Keeps every page built so far alive off screen, so video and detail pages are not torn
        // down when swiped away.
        viewPagerLayout.setOffscreenPageLimit(fragments.size());


        setWishListButtonState(product.isInWishList());

        // Indicators are added in the same order as the pages above, which keeps index-based
        // matching right.
        addIndicatorView(null, INDICATOR_LABEL_COVER, true, -1);
        if (specialAssetsList != null && specialAssetsList.size() > 0) {
            for (ProductSpecialAssets productSpecialAssets : specialAssetsList) {
                addIndicatorView(productSpecialAssets, null, false, -1);
            }
        }
        addIndicatorView(null, INDICATOR_LABEL_DETAILS, false, -1);

        if (!shouldHideSome) {
            addIndicatorView(null, INDICATOR_LABEL_RELATED, false, -1);
        }


        // Purchase bar rules: pre-order shows the pre-order bar; unavailable with stock at or
        // below zero shows the wait list; unavailable with stock shows the "temporarily out of
        // stock" text; otherwise the buy bar shows. Example: unavailable, no pre-order, amount 3
        // gives the reason text only.
        canNotBuyReasonView.setVisibility(View.GONE);
        if (!product.isAvailableForPurchase() || product.isPreOrderEnabled()) {
            bottomBuyLayout.setVisibility(View.GONE);
            subscribeNowLayout.setVisibility(View.GONE);
            canNotBuyReasonView.setText(R.string.temporarily_out_of_stock);
            if (product.isPreOrderEnabled()) {
                preOrderLayout.setVisibility(View.VISIBLE);
                waitListLayout.setVisibility(View.GONE);
            } else {
                if (product.getAmount() <= 0) {
                    waitListLayout.setVisibility(View.VISIBLE);
                    preOrderLayout.setVisibility(View.GONE);
                } else {
                    canNotBuyReasonView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            preOrderLayout.setVisibility(View.GONE);
            waitListLayout.setVisibility(View.GONE);
            bottomBuyLayout.setVisibility(View.VISIBLE);
        }

        if (shouldHideSome) {
            topRightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for a tip on this product and, if any come back, turns the first one into an extra page
     * placed just before Details.
     */
    private void getEditorialTip() {
        TipsService.getInstance().getInformationalTip(productId, new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<MessageData> tipDataList = (List<MessageData>) data;
                    if (tipDataList != null && tipDataList.size() > 0) {
                        MessageData tipData = tipDataList.get(0);
                        // Starts at the end so the tip page is appended when no Details page
                        // exists.
                        int insertIndex = fragments.size();
                        for (int i = 0; i < fragments.size(); i++) {
                            if (INDICATOR_LABEL_DETAILS.equals(fragments.get(i).first)) {
                                insertIndex = i;
                                break;
                            }
                        }
                        String label = AppConfigHelper.getVideoProductDetailTipPageLabelName();
                        Bundle aBundle = new Bundle();
                        aBundle.putSerializable(Constants.INTENT_TIP, tipData);
                        ProductDetailEditorialTipFragment videoFragment = ProductDetailEditorialTipFragment.newInstance(aBundle);
                        // Example: pages Cover, A, B, Details, Related give insertIndex 3, so the
                        // tip becomes page 3 and Details moves to 4; the indicator goes in at the
                        // same index to keep both lists aligned.
                        fragments.add(insertIndex, new Pair<>(label, (Fragment) videoFragment));
                        addIndicatorView(null, label, false, insertIndex);
                        // Setting the same adapter again makes the pager rebuild its pages so the
                        // inserted one shows up.
                        viewPagerLayout.setAdapter(viewPagerLayout.getAdapter());
                    }
                }
            }
        });
    }

    /**
     * Label-only tabs get a blank asset carrying just the label. An index of -1 appends, as
     * ViewGroup.addView does for a negative index.
     */
    private void addIndicatorView(ProductSpecialAssets productSpecialAssets, String label, boolean selected, int index) {
        if (productSpecialAssets == null) {
            productSpecialAssets = new ProductSpecialAssets();
        }
        if (!TextUtils.isEmpty(label)) {
            productSpecialAssets.setLabel(label);
        }
        IndicatorView v = new IndicatorView(getContext());
        v.setData(productSpecialAssets);
        v.updateState(selected);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time, so tabs inserted later still map to the
                // right page.
                int index = indicatorLayout.indexOfChild(v);
                viewPagerLayout.setCurrentItem(index);
            }
        });
        indicatorLayout.addView(v, index);
    }

    private void getCartCount() {
        cartService.getCartCount(new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Non-integer or missing data leaves the badge as it is.
                if (data == null || !(data instanceof Integer)) {
                    return;
                }
                final int count = (int) data;
                // Badge changes go through the handler; a count of 0 or less hides the badge.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count >= 1) {
                            badgeView.setText(String.valueOf(count));
                            badgeView.setVisibility(View.VISIBLE);
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private void addToWishlist() {
        // Needs the cover page to report the product ready and a chosen SKU; otherwise nothing is
        // sent or logged.
        if (!coverFragment.isProductReady(null) || chooseSku == null) {
            return;
        }
        // A product already on the wishlist opens the cart screen instead of adding again.
        if (product != null && product.isInWishList()) {
            goToShoppingCart();
            return;
        }

        WishlistService.getInstance().addToWishlist(
                chooseSku.getId(), promoterId, new BasicHttpResponseHandler(handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        setWishListButtonState(true);
                        // The popup is anchored to the back button and closed after 5000 ms if
                        // still showing.
                        popupWishList.showDialog(parentView.findViewById(R.id.back_button));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (popupWishList.isShowing()) {
                                    popupWishList.dismiss();
                                }
                            }
                        }, 5000);
                    }

                    // Overridden with an empty body, so the base class's finish handling does not
                    // run for this request.
                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                    }
                });

        // Logged right after the request is sent, whether or not it later succeeds.
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("Product ID", productId);
        logMap.put("Store ID", product.getShopId());
        logMap.put("SKU ID", chooseSku.getId());
        logMap.put("Promoter ID", promoterId);
        GlobalAnalytics.getInstance().log("CLICK_ADD_TO_WISH_LIST", logMap);

    }

    private void setWishListButtonState(boolean wished) {
        if (wished) {
            saveProduct.setImageResource(R.drawable.like_collection_selected);
        } else {
            saveProduct.setImageResource(R.drawable.save_product_icon);
        }

        // Mirrors the state into the product so later isInWishList checks in onClick and
        // addToWishlist see it.
        if (product != null) {
            product.setInWishList(wished);
        }
    }

    private void goToShoppingCart() {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
        bundle.putBoolean("toWishList", true);
        IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Product Detail");
    }

    @Override
    public void onClick(View v) {
        // Guards every button below; with no product loaded, clicks do nothing.
        if (product == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_button:
                getActivity().finish();
                break;
            case R.id.buy_now:
                GlobalAnalytics.getInstance().log("CLICK_BUY_NOW", coverFragment.getLogMap(v.getId()));
                coverFragment.buyNow();
                break;
            case R.id.subscribe_now_button:
                GlobalAnalytics.getInstance().log("SUBSCRIBE_NOW_CLICKED", coverFragment.getLogMap(v.getId()));
                coverFragment.buyNow(true);
                break;
            case R.id.add_to_cart:
                GlobalAnalytics.getInstance().log("CLICK_ADD_TO_CART", coverFragment.getLogMap(v.getId()));
                // At or below the configured low-stock count, a true flag keyed by product id is
                // written to this preference file before adding to cart. Example: threshold 5 and
                // amount 3 writes the flag; amount 6 writes nothing. commit writes synchronously.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("OUT_OF_STOCK_DATA", Context.MODE_PRIVATE).edit();
                int lowOnStockNum = AppConfigHelper.getProductLowOnStockNum();
                if (product.getAmount() <= lowOnStockNum) {
                    editor.putBoolean(product.getId(), true);
                    editor.commit();
                }
                coverFragment.addToCart(true);
                break;
            case R.id.save_product:
                // Anonymous users are stopped here; the helper gets the view and a prompt text.
                if (MuselyHelper.isAnonymousUser(getContext(), v, "To like this product")) {
                    break;
                }
                if (product != null && product.isInWishList()) {
                    goToShoppingCart();
                    break;
                }
                addToWishlist();
                break;
            case R.id.contact_merchant:
                if (MuselyHelper.loginIntercept(getContext(), v, "To contact this brand")) {
                    break;
                }
                chatWithSeller();
                break;
            case R.id.share_product:
                if (product != null) {
                    Intent intent = new Intent(getContext(), ProductShareActivity.class);
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, productId);
                    intent.putExtra(Constants.INTENT_PRODUCT, product);
                    intent.putExtra(Constants.INTENT_PROMOTER_ID, promoterId);
                    if (chooseSku != null) {
                        intent.putExtra(Constants.INTENT_SKU_ID, chooseSku.getId());
                    }
                    startActivity(intent);
                }
                break;
            case R.id.shopping_cart:
                goToShoppingCart();
                break;
            case R.id.reserve_now:
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    break;
                }
                // This local is declared in this case and, sharing the switch block's scope, is
                // reused by notify_me; it shadows the field, which is why the field is read as
                // this.skuId. The SKU is the intent's, replaced by the chosen SKU, then by the
                // first SKU if still empty.
                String skuId = this.skuId;
                if (chooseSku != null) {
                    skuId = chooseSku.getId();
                }
                if (TextUtils.isEmpty(skuId) && product != null && product.getFirstSkus() != null) {
                    skuId = product.getFirstSkus().getId();
                }

                startActivity(new Intent(getContext(), ReserveProductPopupActivity.class)
                        .putExtra(Constants.INTENT_PRODUCT_ID, productId)
                        .putExtra(Constants.INTENT_SKU_ID, skuId));
                break;
            case R.id.notify_me:
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    break;
                }
                skuId = this.skuId;
                if (chooseSku != null) {
                    skuId = chooseSku.getId();
                }
                if (TextUtils.isEmpty(skuId) && product != null && product.getFirstSkus() != null) {
                    skuId = product.getFirstSkus().getId();
                }

                startActivity(new Intent(getContext(), WaitListPopupActivity.class)
                        .putExtra(Constants.INTENT_PRODUCT_ID, productId)
                        .putExtra(Constants.INTENT_SKU_ID, skuId));

                break;
            case R.id.view_your_wish_list:
                // Closes the wishlist popup before opening the cart so it is not left over the
                // next screen.
                if (popupWishList.isShowing()) {
                    popupWishList.dismiss();
                }
                goToShoppingCart();
                break;
        }
    }

    /**
     * With a support number, a popup offers chat or a phone call; the call path runs only during
     * the shop's business hours, then the app permission check, then the runtime CALL_PHONE
     * permission, then a confirm dialog before dialing.
     */
    private void chatWithSeller() {
        if (product != null) {
            if (shop == null || TextUtils.isEmpty(shop.getBrandSupportNumber())) {
                goChannelChatActivity();
            } else {
                CustomerSupportDetails customerSupportDetails = product.getShop().getCustomerSupportDetails();
                askQuestionPopupWindow.setContent(customerSupportDetails);
                askQuestionPopupWindow.showDialog(backButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askQuestionPopupWindow.dismiss();
                        goChannelChatActivity();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!shop.getCustomerSupportDetails().isInBusinessHour()) {
                            return;
                        }
                        askQuestionPopupWindow.dismiss();
                        PermissionCheckUtils permissionCheck = new PermissionCheckUtils(getContext());
                        permissionCheck.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                PermissionManager.doWithPermissions(getContext(), new String[]{Manifest.permission.CALL_PHONE},
                                        new PermissionManager.SimpleCallback() {
                                            @Override
                                            public void onPermissionGranted() {
                                                final CommonAlertDialog callDialog = new CommonAlertDialog(getContext());
                                                callDialog.setContent(
                                                        "Call " + shop.getBrandSupportNumber());
                                                callDialog.setDialogMode(2);
                                                callDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                                    @Override
                                                    public void onDialogButtonClickListener(int msgId) {
                                                        if (msgId == CommonAlertDialog.BUTTON_YES) {
                                                            try {
                                                                // ACTION_CALL dials straight away, which is why it
                                                                // sits behind the permission request and the confirm
                                                                // dialog.
                                                                Intent intent = new Intent(Intent.ACTION_CALL,
                                                                        Uri.parse("tel:" + shop.getBrandSupportNumber()));
                                                                startActivity(intent);
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                });
                                                callDialog.show();
                                            }
                                        });
                            }
                        });
                        permissionCheck.checkPermission(PermissionCheckUtils.CALL_PHONE);
                    }
                });
            }
        }
    }

    private void goChannelChatActivity() {
        // Uses the product's shop rather than the field; with no shop, nothing opens.
        Shop shop = product.getShop();
        if (shop != null) {
            Intent intent = new Intent(getContext(), ChannelChatActivity.class);
            intent.putExtra(Constants.INTENT_TITLE_TEXT, shop.getName());
            intent.putExtra(Constants.INTENT_USER_ID, product.getOwnerExtUserId());
            intent.putExtra(Constants.TYPE, "s");
            intent.putExtra(Constants.INTENT_PRODUCT, generatedAttachedProduct());
            startActivity(intent);
        }
    }

    /**
     * Builds the product card sent into chat. The SKU id is blank when none is chosen, and if the
     * chosen SKU's image is not a valid URL the product's own image is sent instead.
     */
    private Serializable generatedAttachedProduct() {
        ChannelItemData.ProductInChannel productInChannel = new ChannelItemData.ProductInChannel();
        productInChannel.productId = product.getId();
        productInChannel.productSkuId = (chooseSku == null) ? "" : chooseSku.getSkuId();
        productInChannel.unionId = promoterId;
        String url = (chooseSku == null) ? "" : chooseSku.getImg();
        if (!URLUtil.isValidUrl(url)) {
            url = product.getImg();
        }
        productInChannel.productImageUrl = url;
        productInChannel.productName = product.getName();
        return productInChannel;
    }

    @Override
    public void refreshSku(Sku sku) {
        canNotBuyReasonView.setVisibility(View.GONE);
        if (!product.isPreOrderEnabled()) {
            preOrderLayout.setVisibility(View.GONE);
            if (sku.getAmount() <= 0) {
                waitListLayout.setVisibility(View.VISIBLE);
                bottomBuyLayout.setVisibility(View.GONE);
            } else {
                waitListLayout.setVisibility(View.GONE);
                bottomBuyLayout.setVisibility(View.VISIBLE);
            }
        }

        if (!coverFragment.isNotAvailablePrefered && !sku.isAvailableForPurchase()) {
            preOrderLayout.setVisibility(View.GONE);
            waitListLayout.setVisibility(View.GONE);
            bottomBuyLayout.setVisibility(View.GONE);

            String notAvailableMessage = null;
            // Each known reason code maps to its own message; any other code gets a generic text.
            String reasonCode = sku.getUnavailableReason();
            if ("14002".equals(reasonCode)) {
                notAvailableMessage = getString(R.string.product_can_not_buy_reason_14002);
            } else if ("14003".equals(reasonCode)) {
                notAvailableMessage = "You've already purchased this product\n(This is a 1 time promotion)";
                String highLight = "(This is a 1 time promotion)";
                // This code gets styled text with the second line grayed and sized 12 dp; the
                // message is nulled so the plain setText below does not overwrite it.
                CharSequence spanText = TrusperUtils.highlightText(null, notAvailableMessage, highLight,
                        getResources().getColor(R.color.gray), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR), TrusperUtils.dip2px(getContext(), 12));
                canNotBuyReasonView.setText(spanText);
                notAvailableMessage = null;
            } else if ("13000".equals(reasonCode)) {
                notAvailableMessage = getString(R.string.product_can_not_buy_reason_13000);
            } else if ("14001".equals(reasonCode)) {
                notAvailableMessage = getString(R.string.product_can_not_buy_reason_14001);
            } else if ("14015".equals(reasonCode)) {
                notAvailableMessage = getString(R.string.product_can_not_buy_reason_14015);
            } else {
                notAvailableMessage = "Not available to buy";
            }
            if (notAvailableMessage != null) {
                canNotBuyReasonView.setText(notAvailableMessage);
            }
            canNotBuyReasonView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateBuyLayout(boolean visible) {
        if (visible) {
            addToCartView.setEnabled(true);
            buyNowView.setEnabled(true);
        } else {
            addToCartView.setEnabled(false);
            buyNowView.setEnabled(false);
        }
    }

    @Override
    public void afterAddToCart(int itemCount) {
        if (itemCount >= 1) {
            badgeView.setText(String.valueOf(itemCount));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
        // Clicking the cart icon in code routes through onClick, so a successful add ends by
        // opening the cart screen.
        shoppingCart.callOnClick();
    }

    @Override
    public void updateChooseSku(Sku sku) {
        chooseSku = sku;
    }

    @Override
    public void giftCartPageUpdate(boolean isInGiftCart) {
        if (isInGiftCart) {
            addToCartView.setVisibility(View.GONE);
        } else {
            Resources resources = getResources();
            //新建statelist
            StateListDrawable stateListDrawable = new StateListDrawable();

            // Enabled is added first because a state list uses the first entry that matches; the
            // disabled entry then covers the rest.
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
                    resources.getDrawable(R.drawable.round_3_musely_green_bg));

            Drawable normal = resources.getDrawable(R.drawable.round_mid_gray_bg);

            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, normal);
            //按钮关联statelist
            addToCartView.setBackgroundDrawable(stateListDrawable);
            addToCartView.setEnabled(false);
        }
    }

    @Override
    public void updateSubscription(boolean isCanBeSubscribed) {
        if (isCanBeSubscribed) {
            subscribeNowLayout.setVisibility(View.VISIBLE);
        } else {
            subscribeNowLayout.setVisibility(View.GONE);
        }
    }
}
