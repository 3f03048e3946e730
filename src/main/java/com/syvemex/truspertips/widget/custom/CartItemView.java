/*
 * Renders one product row for a shopping cart, a saved-for-later or wish list, or the checkout
 * screen. bindData takes a CartItem or a WishListItemVO, records the product and shop, and fills
 * the views. onClick routes each button through listener interfaces. Quantity changes go through a
 * number-picker dialog to a QuantityChangeListener: the host context if it implements one,
 * otherwise a default that calls CartService and publishes the returned CartObject to an
 * activity-scoped ViewModel. Inside CheckOutActivity the row uses its own layout, watches a shared
 * "edit" flag to switch between display and edit mode, and sends quantity and delete actions
 * through the activity's authorization check first. The dialogs, adapter and listeners created in
 * initView are reused by every later bind and click.
 */
package com.syvemex.truspertips.widget.custom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ProductInfoPopupActivity;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.profile.ChannelChatActivity;
import com.syvemex.truspertips.adpater.NumberListAdapter;
import com.syvemex.truspertips.adpater.ShoppingCartAdvanceAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ChannelItemData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.CustomerSupportDetails;
import com.syvemex.truspertips.model.marketplace.DummyCartItem;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.Variation;
import com.syvemex.truspertips.model.marketplace.WishListItemVO;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.Custom2LabelsViewHolder;
import com.syvemex.truspertips.vm.CartObjectViewModel;
import com.syvemex.truspertips.vm.NeedUpdateViewModel;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.PickNumberDialog;
import com.syvemex.truspertips.widget.popupWindows.AskQuestionPopupWindow;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 运行在ShoppingCartAdvanceAdapter，用来呈现单个商品的View
 */
public class CartItemView extends BasicDataView {

    /**
     * View references looked up in initView; onClick tells buttons apart by comparing object
     * identity with these fields.
     */
    protected ImageView productImageView;
    protected TextView productNameView;
    protected TextView productSpecView;
    protected TextView productPriceView;
    protected TextView marketPriceView;
    protected TextView qtyView;
    protected View freeShippingLabel;
    protected View promoLayout;
    protected TextView promoCode;
    protected TextView promoPrice;
    protected View buttonLayout;
    protected TextView quantityButton;
    protected TextView saveForLaterButton;
    protected TextView moveToCartButton;
    protected TextView deleteButton;
    protected LinearLayout childLayout;
    protected View bottomSeparator;
    protected View callImage;
    protected TextView stockStatus;
    /**
     * Not every layout has this container, so the code null-checks it, and giftcardInfoVH stays
     * null when it is missing.
     */
    protected LinearLayout giftcardInfoLayout;
    protected ViewHolderContainerWrapper<Custom2LabelsViewHolder> giftcardInfoVH;

    /**
     * Built once in initView and reused on every rebind; setCartItemData resets the adapter's
     * range for each cart item.
     */
    protected PickNumberDialog mPickNumberDialog;
    protected NumberListAdapter mPickNumberAdapter;
    protected Product mProduct;
    protected CartItem mCartItem;
    protected DummyCartItem mDummyCartItem;
    protected WishListItemVO mWishListItemVO;
    /**
     * Starts unbounded, but setCartItemData recomputes it for each cart item and clamps it to the
     * range 1 to 10.
     */
    protected int quantityLimit = Integer.MAX_VALUE;
    /**
     * Both are set by the owning adapter and read only by the free-shipping check. That check
     * needs bindAdapter to be a ShoppingCartAdvanceAdapter and extraData to be a CartData.
     */
    protected Object extraData;
    protected Object bindAdapter;

    /**
     * Set only in bindData. The call, chat and stock-status paths read these fields, so they
     * depend on bindData having run with a non-null product.
     */
    private Product product;
    private Shop shop;
    private String giftCardProductId = "aj0ddmt2";

    /**
     * Supplies the group data that the free-shipping label in setCartItemData compares against the
     * whole cart.
     */
    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void setBindAdapter(Object bindAdapter) {
        this.bindAdapter = bindAdapter;
    }

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public CartItemView(Context context) {
        this(context, null);
    }

    /**
     * The layout depends on the host. Inside CheckOutActivity the row uses the checkout layout,
     * which has the gift card area and the edit-mode button layout that other code null-checks.
     */
    public CartItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof CheckOutActivity) {
            setRootView(R.layout.layout_cart_item_new);
        } else {
            setRootView(R.layout.layout_cart_item);
        }
    }

    @Override
    protected void initView() {
        // The views are cast by id from whichever layout the constructor chose. The unconditional
        // click wiring below assumes every layout has these ids.
        productImageView = (ImageView) findViewById(R.id.product_image);
        productNameView = (TextView) findViewById(R.id.product_name);
        productSpecView = (TextView) findViewById(R.id.product_spec);
        productPriceView = (TextView) findViewById(R.id.product_price);
        marketPriceView = (TextView) findViewById(R.id.market_price);
        // Turning on the strike-through paint flag shows the market price as a crossed-out
        // original price.
        marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        freeShippingLabel = findViewById(R.id.free_shipping_label);
        promoLayout = findViewById(R.id.promo_code_layout);
        promoCode = (TextView) findViewById(R.id.promo_code);
        promoPrice = (TextView) findViewById(R.id.promo_price);
        buttonLayout = findViewById(R.id.button_layout);
        quantityButton = (TextView) findViewById(R.id.quantity);
        saveForLaterButton = (TextView) findViewById(R.id.save_for_later);
        moveToCartButton = (TextView) findViewById(R.id.move_to_cart);
        deleteButton = (TextView) findViewById(R.id.delete);
        childLayout = (LinearLayout) findViewById(R.id.child_layout);
        bottomSeparator = findViewById(R.id.bottom_separator);
        callImage = findViewById(R.id.call_image);
        stockStatus = (TextView) findViewById(R.id.stock_status);
        qtyView = (TextView) findViewById(R.id.qty);
        giftcardInfoLayout = (LinearLayout) findViewById(R.id.giftcard_info_layout);
        if (giftcardInfoLayout != null) {
            giftcardInfoVH = new ViewHolderContainerWrapper<>(giftcardInfoLayout);
        }

        // One listener serves the row and all of its buttons. onClick branches on which view was
        // clicked.
        mRootView.setOnClickListener(this);
        quantityButton.setOnClickListener(this);
        saveForLaterButton.setOnClickListener(this);
        moveToCartButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        callImage.setOnClickListener(this);

        // The popup, dialog and adapter are created here, so every later show reuses the same
        // instances.
        askQuestionPopupWindow = new AskQuestionPopupWindow(mContext);
        mPickNumberDialog = new PickNumberDialog(mContext);
        mPickNumberAdapter = new NumberListAdapter(mContext);
        ListView listView = mPickNumberDialog.getListView();
        listView.setAdapter(mPickNumberAdapter);
        // The picked list entry is a numeric string. The listener is notified only when it differs
        // from the button's current text, and the dialog closes either way. For example, with "2"
        // on the button, picking "2" sends nothing; picking "4" sends 4 and updates the button.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = (String) parent.getItemAtPosition(position);
                int newNumber = Integer.parseInt(str);
                if (!quantityButton.getText().toString().equals(String.valueOf(newNumber))) {
                    // A real cart item takes precedence over a dummy item. For a dummy item, its
                    // product id goes where the cart id would.
                    if (mCartItem != null) {
                        String skuId = mCartItem.getSkuId();
                        if (mQuantityChangeListener != null) {
                            mQuantityChangeListener.onQuantityChange(mCartItem.getId(), skuId, newNumber);
                        }
                        quantityButton.setText(String.valueOf(newNumber));
                    } else if (mDummyCartItem != null) {
                        if (mQuantityChangeListener != null) {
                            mQuantityChangeListener.onQuantityChange(mDummyCartItem.productId, mDummyCartItem.skuId, newNumber);
                        }
                        quantityButton.setText(String.valueOf(newNumber));
                    }
                }
                mPickNumberDialog.dismiss();
            }
        });

        // A host activity that implements the interface receives every quantity change. Otherwise
        // a self-contained default talks to CartService directly.
        if (mContext instanceof QuantityChangeListener) {
            mQuantityChangeListener = (QuantityChangeListener) mContext;
        } else {
            mQuantityChangeListener = new QuantityChangeListener() {
                // Created lazily on the first change and reused afterwards, so every update or
                // delete from this row shares one handler.
                BasicHttpResponseHandler cartResponseHandler;

                @Override
                public void onQuantityChange(String cartId, String skuId, int newQuantity) {
                    if (cartResponseHandler == null) {
                        cartResponseHandler = new BasicUIHttpResponseHandler(getActivity(), getHandler()) {

                            @Override
                            public void onSucceed(HttpResponseResult result, Object cartObject) {
                                // Only a CartObject result is published, and only when the row
                                // sits in a FragmentActivity. Because the ViewModel is scoped to
                                // the activity, every observer on that screen receives the
                                // refreshed cart.
                                if ((cartObject instanceof CartObject) && CartItemView.this.getContext() instanceof FragmentActivity) {
                                    FragmentActivity activity = (FragmentActivity) CartItemView.this.getContext();
                                    ViewModelProviders.of(activity).get(CartObjectViewModel.class).getLiveData().setValue((CartObject) cartObject);
                                }
                            }
                        };
                    }
                    // A positive quantity updates the line by sku id. Zero or less deletes the
                    // line by cart id, which is how the delete button's -1 removes an item.
                    if (newQuantity > 0) {
                        CartService.getInstance().updateCart(skuId, newQuantity, "", cartResponseHandler);
                    } else {
                        CartService.getInstance().deleteFromCart(cartId, "", cartResponseHandler);
                    }
                }
            };
        }

        if (mContext instanceof SaveForLaterListener) {
            saveForLaterListener = (SaveForLaterListener) mContext;
        } else {
            // Default save-for-later behaviour. A progress indicator stays up until onFinish,
            // which runs after the request completes.
            saveForLaterListener = new SaveForLaterListener() {
                @Override
                public void saveForLater(String id) {
                    TrusperUtils.showEmptyProgress(getContext());
                    CartService.getInstance().saveForLater(id, new BasicHttpResponseHandler(getHandler()) {
                        @Override
                        public void onFinish(HttpResponseResult result, Object responseResult) {
                            TrusperUtils.dismissProgress();

                            // Setting the activity-scoped NeedUpdateViewModel to true tells the
                            // screen to reload. It happens in onFinish, so it fires whatever the
                            // request's outcome.
                            if (CartItemView.this.getActivity() instanceof FragmentActivity) {
                                FragmentActivity activity = (FragmentActivity) CartItemView.this.getActivity();
                                ViewModelProviders.of(activity).get(NeedUpdateViewModel.class).getLiveData().setValue(true);
                            }
                        }

                        @Override
                        public void onSucceed(HttpResponseResult result, Object responseResult) {

                        }
                    });
                }
            };
        }

        // These two listeners have no defaults. When the host implements neither, move-to-cart and
        // wish-list delete do nothing.
        if (mContext instanceof SaveLaterListener) {
            mSaveLaterListener = (SaveLaterListener) mContext;
        }

        if (mContext instanceof MoveToCartListener) {
            moveToCartListener = (MoveToCartListener) mContext;
        }

        // In checkout, the row observes the NeedUpdateViewModel stored under the key "edit". Each
        // value is saved in the shared static flag before the row is refreshed. Gift card info is
        // applied after edit mode so that its hiding of price and quantity wins.
        if (mContext instanceof CheckOutActivity) {
            final CheckOutActivity activity = (CheckOutActivity) mContext;
            ViewModelProviders.of(activity).get("edit", NeedUpdateViewModel.class).getLiveData().observe(activity, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean editMode) {
                    editModeInCheckout = editMode;
                    updateEditMode();
                    updateGiftcardInfo();
                }
            });
        }
    }

    /**
     * Static, so it is shared by all rows; rows bound later read the last emitted value through
     * updateEditMode. Null means nothing has been emitted yet, and updateEditMode then leaves
     * visibility untouched.
     */
    public static Boolean editModeInCheckout;

    @Override
    protected void bindData(Object obj) {
        if (obj instanceof CartItem) {
            CartItem item = (CartItem) obj;
            Product product = item.getProduct();
            this.product = product;
            mProduct = product;
            shop = product.getShop();
            setCartItemData(item);
        } else if (obj instanceof WishListItemVO) {
            WishListItemVO item = (WishListItemVO) obj;
            Product product = item.getProduct();
            this.product = product;
            mProduct = product;
            shop = product.getShop();
            setWishListData(item);
        }
    }

    /**
     * Fills the row for a cart line: name, price, variation text, image, quantity range, promo,
     * free-shipping label, bundled children and button visibility. Checkout-specific adjustments
     * are applied last.
     */
    public void setCartItemData(final CartItem item) {
        moveToCartButton.setVisibility(GONE);
        this.mCartItem = item;

        // The gift card area is hidden on every bind; updateGiftcardInfo shows it again only for
        // virtual products in checkout.
        if (giftcardInfoLayout != null) {
            giftcardInfoLayout.setVisibility(GONE);
        }

        if (mCartItem != null) {
            mProduct = mCartItem.getProduct();

            productNameView.setText(mCartItem.getProduct().getName());

            marketPriceView.setVisibility(GONE);
            // A positive price is formatted with two decimals (12.5 becomes "$12.50"); zero or a
            // negative price shows the free label instead.
            if (mCartItem.getFinalPrice() > 0.0) {
                productPriceView.setText(String.format("$%.2f", mCartItem.getFinalPrice()));
            } else {
                productPriceView.setText(R.string.free_caps);
            }

            setProductSpec(mCartItem.getSkuVariations());

            // The sku image is used only when it is a valid URL; otherwise the product image is
            // used.
            pickedSku = mCartItem.getSku();
            String picUrl = null;
            if (pickedSku != null && URLUtil.isValidUrl(pickedSku.getImg())) {
                picUrl = pickedSku.getImg();
            } else {
                picUrl = mProduct.getImg();
            }
            TaImageLoader.load(getContext(), picUrl, productImageView, ImageView.ScaleType.FIT_CENTER);

            String skuId = mCartItem.getSkuId();

            quantityButton.setText(String.valueOf(mCartItem.getAmount()));
            // When the cart line carries no Sku object, it is looked up by id among the product's
            // skus. pickedSku is also read later by setProduct and outOfStock.
            if (pickedSku == null && mProduct.getSkus() != null) {
                for (Sku sku : mProduct.getSkus()) {
                    if (skuId.equals(sku.getId())) {
                        pickedSku = sku;
                        break;
                    }
                }
            }

            // Each rule overrides the previous one: product stock, then sku stock, then a positive
            // cart limit. The result is clamped to 1–10. Examples: stock 25 with cart limit 3
            // gives 3; stock 25 with no limit gives 10; sku stock 0 gives 1, so the picker still
            // offers a single choice.
            quantityLimit = product.getAmount();
            if (pickedSku != null) {
                quantityLimit = pickedSku.getAmount();
            }
            Product.Constraints constraints = mCartItem.getProduct().getConstraints();
            if (constraints != null && constraints.getCartLimit() > 0) {
                quantityLimit = constraints.getCartLimit();
            }
            quantityLimit = Math.max(1, quantityLimit);
            quantityLimit = Math.min(10, quantityLimit);

            mPickNumberAdapter.setMinValue(1);
            mPickNumberAdapter.setMaxValue(quantityLimit);

            // The promo row appears only when a promo code object exists. Its discount is shown as
            // a negative amount, such as "-$5.00" if formatPrice yields two decimals.
            if (mCartItem.getPromoInfo() != null && mCartItem.getPromoInfo().getPromoCode() != null) {
                promoLayout.setVisibility(VISIBLE);
                promoCode.setText(mCartItem.getPromoInfo().getPromoCode().getPromoCode());
                promoPrice.setText("-$" + TrusperUtils.formatPrice(mCartItem.getPromoInfo().getOffValue()));
            } else {
                promoLayout.setVisibility(GONE);
            }

            freeShippingLabel.setVisibility(GONE);
            // The label appears only for a sample-box product whose group has no shipping fee
            // while the cart as a whole does.
            if (bindAdapter instanceof ShoppingCartAdvanceAdapter && extraData instanceof CartData) {
                ShoppingCartAdvanceAdapter adapter = (ShoppingCartAdvanceAdapter) bindAdapter;
                if (adapter.getCartObject() != null && adapter.getCartObject().getShippingFee() > 0 &&
                        ((CartData) extraData).getShippingFee() == 0 &&
                        Product.ProductType.SAMPLE_BOX.equals(mCartItem.getProduct().getProductType())) {
                    freeShippingLabel.setVisibility(VISIBLE);
                }
            }

            bottomSeparator.setVisibility(GONE);

            // Old child rows are cleared only when there are new children to show; otherwise the
            // container is just hidden. Each bundled child gets its own row that opens a product
            // popup when tapped.
            final List<CartItem> childItems = mCartItem.getContainingItems();
            if (childItems != null && childItems.size() > 0) {
                childLayout.removeAllViews();

                bottomSeparator.setVisibility(VISIBLE);

                for (final CartItem child : childItems) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_cart_product_child, null);
                    ImageView productImage = (ImageView) view.findViewById(R.id.product_image);
                    TextView productName = (TextView) view.findViewById(R.id.product_name);
                    productName.setText(child.getProduct().getName());
                    String picUrl2 = child.getProduct().getImg();
                    // As with the parent, a child's sku image replaces the product image only when
                    // it is a valid URL.
                    if (child.getSku() != null && URLUtil.isValidUrl(child.getSku().getImg())) {
                        picUrl2 = child.getSku().getImg();
                    }
                    TaImageLoader.load(mContext, picUrl2, productImage, ImageView.ScaleType.FIT_CENTER);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ProductInfoPopupActivity.class);
                            intent.putExtra(Constants.INTENT_PRODUCT, child.getProduct());
                            mContext.startActivity(intent);
                        }
                    });
                    childLayout.addView(view);
                    childLayout.setVisibility(VISIBLE);
                }
            } else {
                childLayout.setVisibility(GONE);
            }
            // Read-only quantity text, for example "Quantity: 3". In checkout it is hidden in edit
            // mode.
            qtyView.setText(String.format("Quantity: %d", mCartItem.getAmount()));
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift between items.
            quantityButton.setVisibility(mCartItem.isQuantityAdjustable() ? VISIBLE : INVISIBLE);
            saveForLaterButton.setVisibility(mCartItem.isSaveForLaterEnabled() ? VISIBLE : INVISIBLE);

            // Checkout never offers save-for-later. Delete is hidden when the activity is in
            // buy-now mode. The current edit mode and gift card details are then applied to the
            // new data.
            if (mContext instanceof CheckOutActivity) {
                saveForLaterButton.setVisibility(View.GONE);
                CheckOutActivity activity = (CheckOutActivity) mContext;
                if (activity.buyNow) {
                    deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                updateEditMode();
                updateGiftcardInfo();
            }
        }
        // Runs even when the cart item is null: anonymous users never see the call icon or
        // save-for-later.
        if(MuselyHelper.isAnonymousUser()){
            callImage.setVisibility(GONE);
            saveForLaterButton.setVisibility(GONE);
        }
    }

    /**
     * Applies only to virtual products in checkout when the gift card container exists. With gift
     * data present, it hides the variation text, quantity and price, gives the name a fixed 70dp
     * height centred vertically, and rebuilds the label rows. The container is made visible even
     * when the activity returns no JSON.
     */
    protected void updateGiftcardInfo() {
        if (mProduct == null || !Product.ProductType.isVirtualProduct(mProduct.getProductType())
                || giftcardInfoLayout == null || !(mContext instanceof CheckOutActivity)) {
            return;
        }
        JSONObject giftExtraJSON = ((CheckOutActivity) mContext).getGiftExtraJSON();
        if (giftExtraJSON != null) {
            if (giftcardInfoVH != null) {
                productSpecView.setVisibility(GONE);
                qtyView.setVisibility(GONE);
                productPriceView.setVisibility(GONE);

                productNameView.setGravity(Gravity.CENTER_VERTICAL);
                productNameView.getLayoutParams().height = TrusperUtils.dip2px(getContext(), 70.0f);

                giftcardInfoVH.clear();
                // Missing keys fall back to 0 or an empty string. The amount row is skipped unless
                // the amount is positive, and "To" puts the name and email on separate lines.
                double amount = giftExtraJSON.optDouble("amount", 0.0);
                String recipientName = giftExtraJSON.optString("recipientName", "");
                String recipientEmail = giftExtraJSON.optString("recipientEmail", "");
                String senderName = giftExtraJSON.optString("senderName", "");
                String message = giftExtraJSON.optString("message", "");
                if (amount > 0) {
                    addGiftCardInfoItem("Amount", "$" + TrusperUtils.formatPrice3(amount));
                }
                addGiftCardInfoItem("To", String.format("%s\n%s", recipientName, recipientEmail));
                addGiftCardInfoItem("From", senderName);
                addGiftCardInfoItem("Message", message);
            }
        }
        giftcardInfoLayout.setVisibility(VISIBLE);
    }

    /**
     * Each row spans the full width, wraps its height and has a 10dp bottom margin. It relies on
     * giftcardInfoVH being non-null, which its only caller checks.
     */
    protected void addGiftCardInfoItem(String l, String v) {
        Custom2LabelsViewHolder vh = new Custom2LabelsViewHolder(getContext());
        vh.setLabelAndValue(l, v);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = TrusperUtils.dip2px(getContext(), 10.0f);
        vh.itemView.setLayoutParams(params);
        giftcardInfoVH.add(vh);
    }

    /**
     * Wish-list rows offer only move-to-cart and delete. Price, image and variations are filled
     * from the product through setProduct.
     */
    public void setWishListData(WishListItemVO item) {
        quantityButton.setVisibility(GONE);
        saveForLaterButton.setVisibility(GONE);
        moveToCartButton.setVisibility(VISIBLE);
        deleteButton.setVisibility(VISIBLE);

        this.mWishListItemVO = item;

        if (mWishListItemVO != null) {
            this.mProduct = mWishListItemVO.getProduct();
            setProduct(mProduct);
        }
    }

    /**
     * A no-op unless the layout has the button area, the row is in checkout, and an edit value has
     * been emitted. Edit mode swaps price and quantity for the action buttons; display mode does
     * the reverse.
     */
    public void updateEditMode() {
        if (buttonLayout == null)
            return;
        if (mContext instanceof CheckOutActivity) {
            if (editModeInCheckout != null) {
                if (editModeInCheckout) {
                    productPriceView.setVisibility(View.GONE);
                    qtyView.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    productPriceView.setVisibility(View.VISIBLE);
                    qtyView.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The sku is pickedSku, or else the product's selected sku. When one exists, its discounted
     * price, its image (if a valid URL) and its variations override the product-level values.
     */
    private void setProduct(Product product) {
        if (product != null) {
            productNameView.setText(product.getName());
            Sku sku = pickedSku;
            if (sku == null) {
                sku = product.getSelectedSku();
            }
            double price = product.getDiscountedPrice();
            String img = product.getImg();

            // Reset before the sku check, so a product with no sku leaves the variation view blank
            // and invisible.
            productSpecView.setVisibility(View.INVISIBLE);
            productSpecView.setText("");

            if (sku != null) {
                price = sku.getDiscountedPrice();
                if (URLUtil.isValidUrl(sku.getImg())) {
                    img = sku.getImg();
                }

                setProductSpec(sku.getVariations());
            }

            // The market price stays hidden on both branches; only the current price is shown.
            marketPriceView.setVisibility(GONE);
            if (price > 0.0) {
                productPriceView.setText("$" + TrusperUtils.formatPrice(price));
            } else {
                productPriceView.setText(R.string.free_caps);
                marketPriceView.setVisibility(GONE);
            }

            TaImageLoader.load(getContext(), img, productImageView, ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Builds one "label: value" line per variation and drops the final newline. For example,
     * Color=Red and Size=M give "Color: Red\nSize: M". A null or empty list leaves the view blank
     * and invisible.
     */
    private void setProductSpec(List<Variation> variations) {
        productSpecView.setVisibility(View.INVISIBLE);
        productSpecView.setText("");

        if (variations != null && !variations.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Variation variation : variations) {
                sb.append(String.format("%s: %s\n", variation.getVariationLabel(),
                        variation.getVariationValue()));
            }
            if (sb.length() > 0) {
                productSpecView.setText(sb.subSequence(0, sb.length() - 1));
                productSpecView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Row tap: gift cards stop here. Other products open details (or a sample box) with
        // tracking extras naming the product, the containing sku when this is a cart line, and the
        // "Cart" origin.
        if (v == mRootView) {
            if (mProduct != null) {
                if (mProduct.isGiftCardType()) {
                    // Gift card items do not open the product details
                    return;
                }
                Bundle gaExtraData = new Bundle();
                gaExtraData.putString(Constants.INTENT_PRODUCT_ID, mProduct.getId());
                if (mCartItem != null) {
                    gaExtraData.putString("containerSKuId", mCartItem.getSkuId());
                }
                gaExtraData.putString("from", "Cart");
                IntentManager.Product.openProductDetailsOrSampleBox(mContext, 0, mProduct, gaExtraData);
            }
        } else if (v == quantityButton) {
            // After the authorization check, the current button text is parsed (default 1 if it is
            // not a number) so the picker opens scrolled to the current quantity.
            paypalAuthorizationCheck(new Runnable() {
                @Override
                public void run() {
                    int currentValue = 1;
                    try {
                        currentValue = Integer.parseInt(quantityButton.getText().toString());
                    } catch (NumberFormatException e) {
                    }
                    mPickNumberAdapter.setCurrentValue(currentValue);
                    mPickNumberAdapter.notifyDataSetChanged();
                    mPickNumberDialog.show(mPickNumberAdapter.getCurrentIndex(), quantityButton);
                }
            });
        } else if (v == deleteButton) {
            // The product's flag in the OUT_OF_STOCK_DATA preferences is set to false at the
            // moment of the tap, before and regardless of the confirmation below. commit writes
            // synchronously.
            if (mCartItem != null) {
                String SP_FILE = "OUT_OF_STOCK_DATA";
                SharedPreferences sp = getContext().getSharedPreferences(SP_FILE,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(mCartItem.getProductId(), false);
                editor.commit();
            }

            // Authorization, then confirmation, then the first matching action: a cart line is
            // removed by sending -1; a wish item goes to SaveLaterListener, or else
            // MoveToCartListener, with false meaning delete; a dummy item also sends -1.
            paypalAuthorizationCheck(new Runnable() {
                @Override
                public void run() {
                    showDeleteConfirmDialog(new Runnable() {
                        @Override
                        public void run() {
                            if (mCartItem != null && mQuantityChangeListener != null) {
                                mQuantityChangeListener.onQuantityChange(mCartItem.getId(), mCartItem.getSkuId(), -1);
                            } else if (mWishListItemVO != null && mSaveLaterListener != null) {
                                mSaveLaterListener.moveToCartOrDelete(mWishListItemVO, false);
                            } else if (mWishListItemVO != null && moveToCartListener != null) {
                                moveToCartListener.moveToCartOrDelete(mWishListItemVO, false);
                            } else if (mDummyCartItem != null && mQuantityChangeListener != null) {
                                mQuantityChangeListener.onQuantityChange(mDummyCartItem.productId, mDummyCartItem.skuId, -1);
                            }
                        }
                    });
                }
            });
        } else if (v == saveForLaterButton) {
            // The deprecated SaveLaterListener wins when the host implements it. Otherwise the
            // listener from initView handles the request; it is always set, either from the host
            // or as the default. The product's out-of-stock flag is then cleared the same way as
            // on delete.
            if (mCartItem != null) {
                if (mSaveLaterListener != null) {
                    mSaveLaterListener.saveForLater(mCartItem.getId());
                } else if (saveForLaterListener != null) {
                    saveForLaterListener.saveForLater(mCartItem.getId());
                }
                String SP_FILE = "OUT_OF_STOCK_DATA";
                SharedPreferences sp = getContext().getSharedPreferences(SP_FILE,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(mCartItem.getProductId(), false);
                editor.commit();
            }
        } else if (v == moveToCartButton) {
            // true asks the listener to move the wish item into the cart; nothing happens if the
            // host implements neither interface.
            if (mSaveLaterListener != null) {
                mSaveLaterListener.moveToCartOrDelete(mWishListItemVO, true);
            } else if (moveToCartListener != null) {
                moveToCartListener.moveToCartOrDelete(mWishListItemVO, true);
            }

        } else if (v == callImage) {

            // The login intercept returns true when it has handled an anonymous user, which ends
            // the click. Without a support number, the click goes straight to chat; otherwise a
            // popup offers chat or a call.
            if (MuselyHelper.loginIntercept(getContext(), v, "To contact this brand")) {
                return;
            }
            if (TextUtils.isEmpty(shop.getBrandSupportNumber())) {
                goChannelChatActivity();
                return;
            }

            CustomerSupportDetails customerSupportDetails = product.getShop().getCustomerSupportDetails();
            askQuestionPopupWindow.setContent(customerSupportDetails);
            askQuestionPopupWindow.showDialog(v, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    askQuestionPopupWindow.dismiss();
                    goChannelChatActivity();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calling works only during the shop's business hours. The call first passes
                    // PermissionCheckUtils, then a CALL_PHONE runtime request, then a confirmation
                    // dialog, and finally places an ACTION_CALL intent to a "tel:" URI.
                    if (!shop.getCustomerSupportDetails().isInBusinessHour()) {
                        return;
                    }
                    askQuestionPopupWindow.dismiss();
                    PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(mContext);
                    permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            PermissionManager.doWithPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE}, new PermissionManager.SimpleCallback() {

                                @Override
                                public void onPermissionGranted() {
                                    final CommonAlertDialog dialog = new CommonAlertDialog(CartItemView.this.getContext());
                                    dialog.setContent("Call " + shop.getBrandSupportNumber());
                                    dialog.setDialogMode(2);
                                    dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                        @Override
                                        public void onDialogButtonClickListener(int mode) {
                                            if (mode == CommonAlertDialog.BUTTON_YES) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop.getBrandSupportNumber()));
                                                    mContext.startActivity(intent);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }

                    });
                    permissionCheckUtils.checkPermission(PermissionCheckUtils.CALL_PHONE);
                }
            });

        }
    }

    /**
     * The promoter's shop takes precedence over the owning shop, and the chat partner is the
     * promoter's external user id when present, otherwise the owner's. No chat opens if neither
     * shop exists.
     */
    private void goChannelChatActivity() {
        Shop curShop;
        if (product.getPromoterShop() != null) {
            curShop = product.getPromoterShop();
        } else {
            curShop = product.getShop();
        }
        if (curShop != null) {
            Intent chatIntent = new Intent(mContext, ChannelChatActivity.class);
            chatIntent.putExtra(Constants.INTENT_TITLE_TEXT, curShop.getName());
            chatIntent.putExtra(Constants.INTENT_USER_ID, TextUtils.isEmpty(product.getPromoterExtUserId()) ? product.getOwnerExtUserId() : product.getPromoterExtUserId());
            chatIntent.putExtra(Constants.TYPE, "s");
            chatIntent.putExtra(Constants.INTENT_PRODUCT, generatedAttachedProduct());
            mContext.startActivity(chatIntent);
        }
    }

    /**
     * Builds the product card attached to a chat. It uses the first sku's id (or "" when there are
     * none), the original promoter id from getFirstSkus when non-empty, and the first sku's image
     * only if it is a valid URL, falling back to the product image.
     */
    private Serializable generatedAttachedProduct() {
        ChannelItemData.ProductInChannel productInChannel = new ChannelItemData.ProductInChannel();
        productInChannel.productId = product.getId();
        Sku sku = null;
        Sku[] skus = product.getSkus();
        if (skus != null && skus.length > 0) {
            sku = skus[0] == null ? null : skus[0];
        }
        productInChannel.productSkuId = sku == null ? "" : sku.getSkuId();

        Sku firstSku = product.getFirstSkus();

        if (firstSku != null) {
            String originalPromoterId = firstSku.getOriginalPromoterId();
            if (!TextUtils.isEmpty(originalPromoterId)) {
                productInChannel.unionId = originalPromoterId;
            }
        }

        String url = sku == null ? "" : sku.getImg();
        productInChannel.productImageUrl = URLUtil.isValidUrl(url) ? url : product.getImg();
        productInChannel.productName = product.getName();
        return productInChannel;
    }

    /**
     * Yes dismisses the dialog and then runs the callback; cancel only dismisses. Any other button
     * mode leaves the dialog open.
     */
    private void showDeleteConfirmDialog(final Runnable yesRunnable) {
        final CommonAlertDialog dlg = new CommonAlertDialog(mContext);
        dlg.setDisplayTitle(false);
        dlg.setContent(mContext.getString(R.string.sure_to_delete));
        dlg.setDialogMode(2);
        dlg.setBtnYesText(mContext.getString(R.string.confirm));
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int mode) {
                if (mode == CommonAlertDialog.BUTTON_YES) {
                    dlg.dismiss();
                    if (yesRunnable != null) {
                        yesRunnable.run();
                    }
                } else if (mode == CommonAlertDialog.BUTTON_CANCEL) {
                    dlg.dismiss();
                }
            }
        });
        dlg.show();
    }

    /**
     * In checkout, the runnable is handed to the activity, which decides whether and when it runs.
     * Elsewhere it runs at once.
     */
    private void paypalAuthorizationCheck(final Runnable yesRunnable) {
        if (mContext instanceof CheckOutActivity) {
            ((CheckOutActivity) mContext).checkNeedPaypalAuthorizationAgain(yesRunnable);
        } else if (yesRunnable != null) {
            yesRunnable.run();
        }
    }

    /**
     * isMoveToCart false means delete; the delete confirmation and the move-to-cart button both
     * use this single method.
     */
    public interface MoveToCartListener {
        void moveToCartOrDelete(WishListItemVO item, boolean isMoveToCart);
    }

    /**
     * Still checked before SaveForLaterListener and MoveToCartListener whenever the host
     * implements it.
     */
    @Deprecated
    public interface SaveLaterListener {
        @Deprecated
        void moveToCartOrDelete(WishListItemVO wishListItemVO, boolean isMove);

        void saveForLater(String cartId);

    }

    /**
     * The default implementation in initView saves the item through CartService and then signals a
     * reload.
     */
    public interface SaveForLaterListener {
        void saveForLater(String cartId);
    }

    /**
     * Shows the call icon only outside checkout; in checkout this method leaves it unchanged.
     */
    public void setShowCallIcon() {
        if (!(mContext instanceof CheckOutActivity)) {
            callImage.setVisibility(VISIBLE);
        }
    }
    /**
     * The default implementation treats a quantity of zero or less as removal; the delete path
     * sends -1.
     */
    public interface QuantityChangeListener {
        void onQuantityChange(String cartId, String skuId, int newQuantity);
    }

    private AskQuestionPopupWindow askQuestionPopupWindow;

    private MoveToCartListener moveToCartListener;
    private SaveForLaterListener saveForLaterListener;
    private SaveLaterListener mSaveLaterListener;
    private QuantityChangeListener mQuantityChangeListener;
    /**
     * Chosen in setCartItemData from the cart line or the product's sku list, and read by
     * setProduct and outOfStock.
     */
    private Sku pickedSku;

    /**
     * Product stock below 1 shows either "new version available" or "temporarily out of stock".
     * Otherwise the lowest sku stock, or the picked sku's stock, between 1 and the configured
     * threshold shows "Only N left". For example, threshold 5 and picked sku 3 gives "Only 3
     * left"; in every other case the label is hidden.
     */
    public void outOfStock() {
        int stock = product.getAmount();
        int skuLowest = product.getLowestStockSKuAmount();
        if (pickedSku != null) {
            skuLowest = pickedSku.getAmount();
        }
        int productLowOnStockNum = AppConfigHelper.getProductLowOnStockNum();

        if (stock < 1) {
            stockStatus
                    .setText(product.isHasNewerVersion() ? R.string.new_version_available : R.string.temporarily_out_of_stock);
            stockStatus.setVisibility(View.VISIBLE);
        } else if (skuLowest <= productLowOnStockNum && skuLowest > 0) {
            stockStatus.setText("Only " + skuLowest + " left");
            stockStatus.setVisibility(View.VISIBLE);
        } else {
            stockStatus.setVisibility(View.GONE);
        }
    }
}
