/*
 * Backs a ListView of shopping cart groups: each CartData row becomes a block holding one
 * CartProductItemLayout per CartItem, and these blocks are rebuilt on every getView. Quantity taps
 * and delete taps first pass through paypalAuthorizationCheck, then open either one shared
 * PickNumberDialog or a confirm dialog. A new quantity or a deletion goes to a
 * ShoppingCartOnValueClickHandler if one is set. Otherwise it goes to CheckOutActivity when buyNow
 * is true, or else to CartService with the stored HttpResponseHandler. Deletions also shrink the
 * backing list, drop groups that become empty, refresh the list and report a recomputed total
 * through OnPricesChangeListener.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ProductInfoPopupActivity;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.adpater.NumberListAdapter;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.Variation;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.PickNumberDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The list passed in is kept by reference and edited in place when an item is deleted, so the
 * caller's list shows the same removals.
 */
@Deprecated
public class ShoppingCartAdapter extends BaseAdapter {
    private RequestOptions headOptions;
    private Context context;
    private List<CartData> list;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the adapter; sendRequestDelayed is the only code that posts to it.
     */
    private Handler handler;
    private TextView numberText;

    /**
     * Both this adapter and pickNumberDialog are shared by every row; each quantity tap resets the
     * range and current value before showing the dialog, so one dialog serves all items.
     */
    private NumberListAdapter adapter;
    private PickNumberDialog pickNumberDialog;
    private OnPricesChangeListener onPricesChangeListener;
    private HttpResponseHandler responseHandler;
    /**
     * Read in two places: when a CartProductItemLayout is built, to pick which picker is visible,
     * and when a quantity or deletion is confirmed, to pick where the change is sent. Call
     * setBuyNow before rows are created for the layout choice to take effect.
     */
    private boolean buyNow;
    private ShoppingCartOnValueClickHandler shoppingCartOnValueClickHandler;
    // 记录是否删除过商品
    private boolean amountChanged = false;

    public boolean isAmountChanged() {
        return amountChanged;
    }

    public void setResponseHandler(HttpResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void setBuyNow(boolean buyNow) {
        this.buyNow = buyNow;
    }

    public void setOnValueClickHandler(ShoppingCartOnValueClickHandler shoppingCartOnValueClickHandler) {
        this.shoppingCartOnValueClickHandler = shoppingCartOnValueClickHandler;
    }

    /**
     * Leaves list null, so getCount reports 0 until setData supplies a list.
     */
    public ShoppingCartAdapter(Context context) {
        headOptions = TaImageLoader.getHeaderOptions();
        handler = new Handler();
        this.context = context;
        init();
    }

    /**
     * Builds the quantity dialog once and wires its item click to push the picked number back to
     * the row that opened it.
     */
    private void init() {
        pickNumberDialog = new PickNumberDialog(context);
        adapter = new NumberListAdapter(context);
        ListView listView = pickNumberDialog.getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String centent = (String) parent.getItemAtPosition(position);
                // Dialog entries are numeric strings; an entry that is not numeric would throw
                // NumberFormatException here.
                int value = Integer.parseInt(centent);
                if (pickNumberDialog.getShowedFromView() instanceof TextView) {
                    TextView showedFromView = (TextView) pickNumberDialog.getShowedFromView();
                    // Picking the number already shown sends nothing and only closes the dialog.
                    if (!showedFromView.getText().toString().equals(String.valueOf(value))) {
                        // The sku id is stored as a tag on the picker's parent by initData, which
                        // is how one shared dialog knows which item it is editing.
                        String skuId = (String) ((ViewGroup) showedFromView.getParent()).getTag();
                        if (!TextUtils.isEmpty(skuId)) {
                            // Routing order: an external handler wins, then buyNow mode goes to
                            // CheckOutActivity, and only plain cart mode calls CartService.
                            if (shoppingCartOnValueClickHandler != null) {
                                shoppingCartOnValueClickHandler.onClick(skuId, value);
                            } else {
                                if (buyNow) {
                                    if (context instanceof CheckOutActivity) {
                                        ((CheckOutActivity) context).getCartData(skuId, value, false);
                                    }
                                } else {
                                    CartService.getInstance().updateCart(skuId, value, responseHandler);
                                }
                            }
                        }
                        // The shown number changes right away, before any reply arrives, and it
                        // changes even when no sku id was found or buyNow was set without a
                        // CheckOutActivity context.
                        showedFromView.setText(String.valueOf(value));
                    }
                }
                // The dialog closes on every pick, including picks that changed nothing.
                pickNumberDialog.dismiss();
            }
        });
    }

    /**
     * Shared by the normal picker and the buy-now picker of every row; the tapped TextView carries
     * its own range and current value.
     */
    private View.OnClickListener quantityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            paypalAuthorizationCheck(new Runnable() {
                @Override
                public void run() {
                    if (view instanceof TextView) {
                        // The tag is a Pair of (min, max) set by initData. For example, stock 5
                        // gives a range of 1..5, and a cart limit of 3 then narrows it to 1..3.
                        if (((TextView) view).getTag() instanceof Pair) {
                            Pair<Integer, Integer> limit = (Pair<Integer, Integer>) ((TextView) (view)).getTag();
                            adapter.setMinValue(limit.first);
                            adapter.setMaxValue(limit.second);
                        } else {
                            // A picker with no Pair tag is given an open upper bound.
                            adapter.setMinValue(1);
                            adapter.setMaxValue(Integer.MAX_VALUE);
                        }
                        // Falls back to 1 when the shown text is not a whole number.
                        int number = 1;
                        try {
                            number = Integer.parseInt(((TextView) view).getText().toString());
                        } catch (Exception e) {
                        }
                        adapter.setCurrentValue(number);
                        adapter.notifyDataSetChanged();
                        // Passes the tapped view so the item click handler can read its text and
                        // parent tag later.
                        pickNumberDialog.show(adapter.getCurrentIndex(), view);
                    }
                }
            });
        }
    };

    /**
     * Inside CheckOutActivity the activity decides whether and when doNext runs. In any other
     * context doNext runs at once, and a null doNext is skipped.
     */
    private void paypalAuthorizationCheck(Runnable doNext) {
        if (context instanceof CheckOutActivity) {
            ((CheckOutActivity) context).checkNeedPaypalAuthorizationAgain(doNext);
        } else {
            // 不需要检查
            if (doNext != null) {
                doNext.run();
            }
        }
    }

    /**
     * Same setup as the one-argument constructor, but it starts with the given list.
     */
    public ShoppingCartAdapter(Context context, List<CartData> list) {
        headOptions = TaImageLoader.getHeaderOptions();
        handler = new Handler();
        this.context = context;
        this.list = list;
        init();
    }

    /**
     * Replaces the backing reference, not its contents, then redraws.
     */
    public void setData(List<CartData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<CartData> getData() {
        return this.list;
    }

    public OnPricesChangeListener getOnPricesChangeListener() {
        return onPricesChangeListener;
    }

    public void setOnPricesChangeListener(
            OnPricesChangeListener onPricesChangeListener) {
        this.onPricesChangeListener = onPricesChangeListener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null, but an out-of-range position still throws from List.get.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when an earlier group is deleted.
        return position;
    }

    /**
     * Caches the views of a recycled row so getView can skip repeated findViewById calls.
     */
    class ViewHolder {
        LinearLayout sellerLayout;
        TextView sellerName;
        ImageView sellerImage;

        LinearLayout productsLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root layout params in the XML are not applied to
            // the row.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_shopping_cart, null);

            viewHolder.sellerLayout = (LinearLayout) convertView
                    .findViewById(R.id.seller_layout);
            viewHolder.sellerName = (TextView) convertView
                    .findViewById(R.id.seller_name);
            viewHolder.sellerImage = (ImageView) convertView
                    .findViewById(R.id.seller_image);
            viewHolder.productsLayout = (LinearLayout) convertView
                    .findViewById(R.id.products_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CartData data = list.get(position);

        data.getShop();

        // A recycled row still holds the item views of its previous group, so they are cleared
        // before new ones are added.
        viewHolder.productsLayout.removeAllViews();
        final ArrayList<CartItem> cartItems = data.getCartItems();
        if (cartItems.size() > 0) {
            for (CartItem item : cartItems) {
                // A new item layout is created for each cart item on every getView; item views are
                // never reused.
                CartProductItemLayout itemLayout = new CartProductItemLayout(
                        context);
                // 订单运费
                itemLayout.orderShippingFee = data.getShippingFee();
                itemLayout.setData(item);
                // The group position, not the item position; the delete listener uses it to find
                // the owning CartData.
                itemLayout.setPosition(position);
                itemLayout.setOnDeleteItemListener(onDeleteItemListener);
                // Reference comparison with the last element hides the separator under the group's
                // final item only.
                if (cartItems.get(cartItems.size() - 1) == item) {
                    itemLayout.setBottomSeparatorVisible(View.INVISIBLE);
                }
                viewHolder.productsLayout.addView(itemLayout);
            }
        }
        return convertView;
    }

    /**
     * Inner, non-static class, so each row reads the adapter's buyNow, context, handlers,
     * cartShippingFee and quantityClickListener at the moment it uses them.
     */
    public class CartProductItemLayout extends LinearLayout {
        private ImageView productImageView;
        private TextView productNameView;
        private TextView productSpecView;
        private TextView productPriceView;
        private TextView marketPriceView;
        private ImageView deleteView;
        private View promoLayout;
        private TextView promoCode;
        private TextView promoPrice;
        private TextView numberPicker;
        private TextView buyNowNumberPicker;
        private View bottomSeparator;
        private int position;
        private LinearLayout childLayout;
        private View freeShippingLabel;

        private Context mContext;
        private CartItem data;

        private View buyNowNumberPickerLayout;
        private View normalNumberPickerLayout;

        private RequestOptions imageOptions;
        private CartService cartService;

        private OnDeleteItemListener onDeleteItemListener;

        /**
         * -1 means not set; getView copies the group's shipping fee here.
         */
        public double orderShippingFee = -1;

        /**
         * Runs from the constructor, before any CartItem is attached, so listeners check data for
         * null and the picker layout follows whatever buyNow is at construction time.
         */
        private void initView() {
            this.imageOptions = TaImageLoader.getEmptyOption();
            cartService = CartService.getInstance();
            View productView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_shopping_cart_product, null);
            this.addView(productView);
            bottomSeparator = productView.findViewById(R.id.bottom_separator);
            productImageView = (ImageView) productView
                    .findViewById(R.id.product_image);
            deleteView = (ImageView) productView.findViewById(R.id.delete);
            productNameView = (TextView) productView
                    .findViewById(R.id.product_name);
            productSpecView = (TextView) productView
                    .findViewById(R.id.product_spec);
            productPriceView = (TextView) productView
                    .findViewById(R.id.product_price);
            marketPriceView = (TextView) productView
                    .findViewById(R.id.market_price);
            // 市场价格加删除线
            marketPriceView.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            numberPicker = (TextView) productView
                    .findViewById(R.id.number_text);
            buyNowNumberPicker = (TextView) productView
                    .findViewById(R.id.buy_now_number_text);
            promoLayout = productView.findViewById(R.id.promo_code_layout);
            promoCode = (TextView) productView.findViewById(R.id.promo_code);
            promoPrice = (TextView) productView.findViewById(R.id.promo_price);
            normalNumberPickerLayout = productView.findViewById(R.id.number_picker);
            buyNowNumberPickerLayout = productView.findViewById(R.id.buy_now_number_picker);
            if (buyNow) {
                buyNowNumberPickerLayout.setVisibility(VISIBLE);
                // INVISIBLE, not GONE, so the normal picker still takes up its space in buy-now
                // mode.
                normalNumberPickerLayout.setVisibility(INVISIBLE);
            } else {
                buyNowNumberPickerLayout.setVisibility(GONE);
                normalNumberPickerLayout.setVisibility(VISIBLE);
            }

            childLayout = (LinearLayout) productView
                    .findViewById(R.id.child_layout);
            freeShippingLabel = productView.findViewById(R.id.free_shipping_label);
            // Delete goes through the PayPal check, then a yes/cancel dialog. Only a yes removes
            // the row locally and then tells the handler, CheckOutActivity or CartService.
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    paypalAuthorizationCheck(new Runnable() {
                        @Override
                        public void run() {
                            final CommonAlertDialog dlg = new CommonAlertDialog(context);
                            dlg.setDisplayTitle(false);
                            dlg.setContent(context.getString(R.string.sure_to_delete));
                            dlg.setDialogMode(2);
                            dlg.setBtnYesText(context.getString(R.string.confirm));
                            dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClickListener(int index) {
                                    if (index == CommonAlertDialog.BUTTON_YES) {
                                        dlg.dismiss();
                                        // The remote delete sits inside this check, so without a
                                        // delete listener nothing is sent; getView always sets
                                        // one.
                                        if (onDeleteItemListener != null) {
                                            // Local removal happens first and does not wait for
                                            // the server reply, so the row disappears even if a
                                            // later request fails.
                                            onDeleteItemListener.onDelete(position, CartProductItemLayout.this);
                                            if (data != null) {
                                                if (shoppingCartOnValueClickHandler != null) {
                                                    // A value of -1 tells the external handler that the
                                                    // item was deleted rather than given a new quantity.
                                                    shoppingCartOnValueClickHandler.onClick(data.getId(), -1);
                                                } else {
                                                    if (buyNow) {
                                                        if (context instanceof CheckOutActivity) {
                                                            ((CheckOutActivity) context).clearCartData();
                                                        }
                                                    } else {
                                                        cartService.deleteFromCart(data.getId(), "", responseHandler);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (index == CommonAlertDialog.BUTTON_CANCEL) {
                                        dlg.dismiss();
                                    }
                                }
                            });
                            dlg.show();
                        }
                    });
                }
            });
            // Tapping the row opens the product page with the product id, the cart sku id and a
            // "Cart" source marker.
            productView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive before setData has attached an item are ignored.
                    if (data == null)
                        return;
                    Product product = data.getProduct();
                    Bundle extras = new Bundle();
                    extras.putString(Constants.INTENT_PRODUCT_ID, product.getId());
                    extras.putString("containerSKuId", data.getSkuId());
                    extras.putString("from", "Cart");
                    IntentManager.Product.openProductDetailsOrSampleBox(mContext, 0, product, extras);
                }
            });
            numberPicker.setOnClickListener(quantityClickListener);
            buyNowNumberPicker.setOnClickListener(quantityClickListener);
        }

        public CartProductItemLayout(Context context) {
            this(context, null);
        }

        public CartProductItemLayout(Context context, AttributeSet atts) {
            this(context, atts, 0);
        }

        /**
         * Every constructor ends here, so initView always runs before a layout is returned.
         */
        public CartProductItemLayout(Context context, AttributeSet atts,
                                     int defStyle) {
            super(context, atts, defStyle);
            this.mContext = context;
            initView();
        }

        /**
         * Fills every view from data; setData calls it, so each new CartItem redraws the whole
         * row.
         */
        private void initData() {
            if (data != null) {
                productNameView.setText(data.getProduct().getName());
                // Two decimals with a dollar sign, e.g. 12.5 becomes "$12.50".
                productPriceView.setText(String.format("$%.2f",
                        data.getFinalPrice()));
                // The struck-through market price shows only when the final price is strictly
                // lower, e.g. final 8.00 and market 10.00 shows "$10.00". Equal prices hide it.
                if (Double.compare(data.getFinalPrice(), data.getMarketPrice()) < 0) {
                    marketPriceView.setText(String.format("$%.2f", data.getMarketPrice()));
                    marketPriceView.setVisibility(View.VISIBLE);
                } else {
                    marketPriceView.setVisibility(View.GONE);
                }

                // Hidden by default; it becomes visible only if at least one variation line is
                // built.
                productSpecView.setVisibility(View.INVISIBLE);
                List<Variation> variations = data.getSkuVariations();
                if (variations != null && !variations.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (Variation variation : variations) {
                        // Each variation adds a "Label: Value" line that ends in a newline.
                        builder.append(String.format("%s: %s\n", variation.getVariationLabel(), variation.getVariationValue()));
                    }
                    if (builder.length() > 0) {
                        // Drops the trailing newline, so two variations show as "Color: Red\nSize:
                        // M".
                        productSpecView.setText(builder.subSequence(0, builder.length() - 1));
                        productSpecView.setVisibility(View.VISIBLE);
                    }
                }

                String imageUrl;
                // Prefers the sku's own image when it is a valid URL, otherwise uses the product
                // image.
                if (data.getSku() != null && URLUtil.isValidUrl(data.getSku().getImg())) {
                    imageUrl = data.getSku().getImg();
                } else {
                    imageUrl = data.getProduct().getImg();
                }
                TaImageLoader.load2(context, imageUrl, productImageView, imageOptions);

                // Tags both pickers' parents with the sku id so the dialog's item click can send
                // the change for this item.
                String skuId = data.getSkuId();
                ((ViewGroup) numberPicker.getParent()).setTag(skuId);
                ((ViewGroup) buyNowNumberPicker.getParent()).setTag(skuId);
                // With a sku attached, the range is 1 up to the sku amount, and the shown number
                // is the cart amount.
                if (data.getSku() != null) {
                    Sku sku = data.getSku();
                    numberPicker.setTag(new Pair<Integer, Integer>(1, sku.getAmount()));
                    numberPicker.setText(String.valueOf(data.getAmount()));
                    buyNowNumberPicker.setTag(new Pair<Integer, Integer>(1, sku.getAmount()));
                    buyNowNumberPicker.setText(String.valueOf(data.getAmount()));
                } else if (data.getProduct().getSkus() != null) {
                    // Without an attached sku, the product's sku list is searched by id. If
                    // nothing matches, the pickers get no Pair tag and a tap uses 1 to
                    // Integer.MAX_VALUE.
                    for (Sku sku : data.getProduct().getSkus()) {
                        if (skuId.equals(sku.getId())) {
                            numberPicker.setTag(new Pair<Integer, Integer>(1, sku.getAmount()));
                            numberPicker.setText(String.valueOf(data.getAmount()));
                            buyNowNumberPicker.setTag(new Pair<Integer, Integer>(1, sku.getAmount()));
                            buyNowNumberPicker.setText(String.valueOf(data.getAmount()));
                            break;
                        }
                    }
                }
                // 如果product.constraints.cartLimit（>0）被赋值才生效
                Product.Constraints constraints = data.getProduct().getConstraints();
                //如果有购物车限制
                if (constraints != null && constraints.getCartLimit() > 0) {
                    // The cart limit replaces the stock-based maximum whether it is higher or
                    // lower; e.g. stock 10 and limit 2 gives 1..2, and stock 1 and limit 3 gives
                    // 1..3.
                    numberPicker.setTag(new Pair<Integer, Integer>(1, constraints.getCartLimit()));
                    buyNowNumberPicker.setTag(new Pair<Integer, Integer>(1, constraints.getCartLimit()));
                }

                // Promo row shows the code and its discount as "-$" plus the formatted off value,
                // and is hidden when there is no promo code.
                if (data.getPromoInfo() != null && data.getPromoInfo().getPromoCode() != null) {
                    promoLayout.setVisibility(View.VISIBLE);
                    promoCode.setText(data.getPromoInfo().getPromoCode().getPromoCode());
                    promoPrice.setText("-$" + TrusperUtils.formatPrice(data.getPromoInfo().getOffValue()));
                } else {
                    promoLayout.setVisibility(View.GONE);
                }
                //免邮标签
                freeShippingLabel.setVisibility(View.GONE);
                // The label shows only when the cart has a positive shipping fee, this order's fee
                // is exactly 0, and the product is a sample box. The -1 defaults of both fees keep
                // it hidden.
                if (cartShippingFee > 0 && orderShippingFee == 0 && Product.ProductType.SAMPLE_BOX.equals(data.getProduct().getProductType())) {
                    freeShippingLabel.setVisibility(View.VISIBLE);
                }

                // Contained items, such as the contents of a bundle, each get a small child row;
                // tapping one opens ProductInfoPopupActivity with that product.
                List<CartItem> containingItems = data.getContainingItems();
                if (containingItems != null && containingItems.size() > 0) {
                    // Existing child rows are removed first so calling setData again does not
                    // duplicate them.
                    childLayout.removeAllViews();
                    for (final CartItem containingItem : containingItems) {
                        View productView = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_cart_product_child, null);
                        ImageView productImage = (ImageView) productView
                                .findViewById(R.id.product_image);
                        TextView productName = (TextView) productView
                                .findViewById(R.id.product_name);
                        productName.setText(containingItem.getProduct().getName());
                        TaImageLoader.load(mContext, containingItem.getProduct().getImg(),
                                productImage, ImageView.ScaleType.FIT_CENTER);
                        productView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent infoIntent = new Intent(
                                        mContext,
                                        ProductInfoPopupActivity.class);
                                infoIntent.putExtra(Constants.INTENT_PRODUCT,
                                        containingItem.getProduct());
                                mContext.startActivity(infoIntent);
                            }
                        });
                        childLayout.addView(productView);
                        childLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    childLayout.setVisibility(View.GONE);
                }
            }
        }

        public void setBottomSeparatorVisible(int visibility) {
            bottomSeparator.setVisibility(visibility);
        }

        public CartItem getData() {
            return data;
        }

        public void setData(CartItem data) {
            this.data = data;
            initData();
        }

        public OnDeleteItemListener getOnDeleteItemListener() {
            return onDeleteItemListener;
        }

        public void setOnDeleteItemListener(
                OnDeleteItemListener onDeleteItemListener) {
            this.onDeleteItemListener = onDeleteItemListener;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Receives the cart total computed by valueChange.
     */
    public interface OnPricesChangeListener {
        void onChange(double prices);
    }

    /**
     * The view must be a CartProductItemLayout, because the adapter reads the deleted CartItem
     * from it.
     */
    public interface OnDeleteItemListener {
        void onDelete(int position, View view);
    }

    /**
     * value is the new quantity, or -1 when the item was deleted.
     */
    public interface ShoppingCartOnValueClickHandler {
        void onClick(String skuId, int value);
    }

    /**
     * Sums amount times final price over all items in all groups, e.g. 2 × 3.50 + 1 × 5.00 =
     * 12.00. It does nothing when the list is null, and the total is computed but not reported
     * when no listener is set.
     */
    public void valueChange() {
        if (list != null) {
            double total = 0;
            for (CartData data : list) {
                for (CartItem item : data.getCartItems()) {
                    total += item.getAmount() * item.getFinalPrice();
                }
            }
            if (onPricesChangeListener != null) {
                onPricesChangeListener.onChange(total);
            }
        }
    }

    /**
     * Public so outside code can reuse the same removal logic; rows reach it through
     * setOnDeleteItemListener in getView.
     */
    public OnDeleteItemListener onDeleteItemListener = new OnDeleteItemListener() {
        @Override
        public void onDelete(int position, View view) {
            // Out-of-range positions and other view types are ignored, so the list and the total
            // stay unchanged.
            if (position >= 0 & position < getCount()
                    && view instanceof CartProductItemLayout) {
                // Stays true from the first deletion onward; nothing resets it.
                amountChanged = true;
                CartData data = (CartData) getItem(position);
                // Removes by equality with the row's CartItem, so only the first matching item in
                // the group is removed.
                data.getCartItems().remove(((CartProductItemLayout) view).getData());
                // An emptied group is dropped so no empty seller block remains; later groups shift
                // up, and their rows are rebuilt with new positions by the refresh below.
                if (data.getCartItems().size() == 0) {
                    if (list != null) {
                        list.remove(data);
                    }
                }
                notifyDataSetChanged();
                // The total is recomputed after the list change, so it excludes the deleted item.
                valueChange();
            }
        }
    };

    /**
     * -1 means not set; initData reads it when each row is built, so set it before the rows are
     * (re)created.
     */
    public double cartShippingFee = -1;

    /**
     * Sku ids of every item in list order, with duplicates and null ids kept; an empty array when
     * there is no list.
     */
    public String[] getOrderIds() {
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (CartData data : list) {
                for (CartItem item : data.getCartItems()) {
                    result.add(item.getSkuId());
                }
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Distinct, non-empty product ids; the order is not specified because they come from a
     * HashSet.
     */
    public String[] getProductIds() {
        Set<String> result = new HashSet<>();
        if (list != null) {
            for (CartData data : list) {
                for (CartItem item : data.getCartItems()) {
                    if (!TextUtils.isEmpty(item.getProductId())) {
                        result.add(item.getProductId());
                    }
                }
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Distinct, non-empty union ids, collected and returned the same way as the product ids.
     */
    public String[] getPromoterIds() {
        Set<String> result = new HashSet<>();
        if (list != null) {
            for (CartData data : list) {
                for (CartItem item : data.getCartItems()) {
                    if (!TextUtils.isEmpty(item.getUnionId())) {
                        result.add(item.getUnionId());
                    }
                }
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Debounces by token: any pending message whose obj is the same token object is cancelled
     * before the new runnable is queued. Two calls with one token inside the delay therefore run
     * only the second runnable.
     */
    private void sendRequestDelayed(Runnable runnable, String token, long delay) {
        handler.removeCallbacksAndMessages(token);
        Message message = Message.obtain(handler, runnable);
        message.obj = token;
        handler.sendMessageDelayed(message, delay);
    }
}
