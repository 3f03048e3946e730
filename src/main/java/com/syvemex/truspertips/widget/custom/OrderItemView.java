/*
 * Renders one order line item into the item_order_detail layout and routes taps on it to other
 * screens. bindData fills the title, the variation spec text, quantity, price and seller line,
 * plus one child row per contained item, and tags the product area, the image area and each child
 * row with an OrderItem. onClick reads that tag back. A tap on the image area opens the share
 * screen, and a tap on any other tagged view picks a destination from the item's view type and
 * product type. showShareSign switches the share sign and the image area's clickability together,
 * so the image area is only tappable while the sign shows.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.OrderDetailActivity;
import com.syvemex.truspertips.activity.share.ProductShareActivity;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.Product.ProductType;
import com.syvemex.truspertips.model.marketplace.Product.ViewType;
import com.syvemex.truspertips.model.marketplace.Variation;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

public class OrderItemView extends BasicDataView<OrderItem> {

    /**
     * Tracking views are public so callers can fill them; bindData never touches them.
     */
    public TextView carrier;

    public TextView trackingNum;

    public View trackingLayout;
    private TextView title;
    private ImageView productImage;
    private TextView price;
    private TextView qty;
    private View imageLayout;
    private View subDivider;
    private View shareSign;
    private View divider;
    private TextView productSpecView;
    private TextView seller;
    private View productLayout;
    private TextView fulfilled;
    private LinearLayout childLayout;

    public OrderItemView(Context context) {
        super(context, R.layout.item_order_detail);
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.item_order_detail);
    }

    @Override
    protected void initView() {

        divider = findViewById(R.id.divider);
        productImage = (ImageView) findViewById(R.id.product_img);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.fee);
        qty = (TextView) findViewById(R.id.qty);

        seller = (TextView) findViewById(R.id.seller);
        fulfilled = (TextView) findViewById(R.id.fulfilled);
        productLayout = findViewById(R.id.product_item_layout);
        childLayout = (LinearLayout) findViewById(R.id.child_layout);

        subDivider = findViewById(R.id.sub_divider);
        productSpecView = (TextView) findViewById(R.id.product_spec);
        // Both the product area and each child row use this view as listener, so onClick tells
        // them apart only by which view was tapped and by its tag.
        productLayout.setOnClickListener(this);

        imageLayout = findViewById(R.id.img_layout);
        shareSign = findViewById(R.id.share_sign);
        imageLayout.setOnClickListener(this);
        // The image area starts non-clickable even though it has a listener; only
        // showShareSign(true) makes a tap there reach onClick.
        imageLayout.setClickable(false);


        trackingLayout = findViewById(R.id.tracking_layout);
        carrier = (TextView) findViewById(R.id.carrier);
        trackingNum = (TextView) findViewById(R.id.tracking);
    }

    @Override
    protected void bindData(OrderItem data) {
        if (data != null) {

            String giftCardId = AppConfigHelper.getMuselyGiftCardId();
            // The share sign is offered only when hosted by OrderDetailActivity, and is then
            // hidden again for the configured gift-card product id; a null product id skips that
            // check and keeps the sign.
            showShareSign(mContext instanceof OrderDetailActivity);
            if (data.getProductId() != null && data.getProductId().equals(giftCardId)) {
                showShareSign(false);
            }

            boolean isPrescription = ProductType.PRESCRIPTION.equals(data.getProductType());
            boolean isRxService = ProductType.RX_SERVICE.equals(data.getProductType());
            boolean isRxConsult = ProductType.RX_CONSULT.equals(data.getProductType());
            boolean isGiftCard = ProductType.GIFTCARD.equals(data.getProductType());

            // Prescription, Rx service, Rx consult and gift card items never get the share sign,
            // whatever the host or product id.
            if (isPrescription || isRxService || isGiftCard || isRxConsult) {
                showShareSign(false);
            }

            // The tag is how onClick recovers the item; views without an OrderItem tag are ignored
            // there.
            productLayout.setTag(data);
            TaImageLoader.load2(productImage.getContext(), data.getValidProductImageUrl(), productImage, TaImageLoader.getSearchTipOption());
            title.setText(data.getProductName());

            // The spec view stays hidden unless at least one line is built below.
            productSpecView.setVisibility(View.GONE);
            List<Variation> variations = data.getSkuVariations();
            if (variations != null && !variations.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // Each variation becomes one "label: value" line ending in a newline, and the last
                // newline is cut off when the text is set.
                String template = "%s: %s\n";
                for (Variation variation : variations) {
                    boolean append = true;
                    // For prescriptions a non-empty "Type" value replaces the product title
                    // instead of adding a spec line. For example, Type=Cream and Size=30ml gives
                    // the title "Cream" and the spec "Size: 30ml". An empty Type value falls
                    // through and is listed as usual.
                    if (isPrescription) {
                        if ("Type".equalsIgnoreCase(variation.getVariationLabel())) {
                            String value = variation.getVariationValue();
                            if (!TextUtils.isEmpty(value)) {
                                title.setText(value);
                                append = false;
                            }
                        }
                    } else if (isGiftCard && "Amount".equalsIgnoreCase(variation.getVariationLabel())) {
                        String value = data.getExtraStr("amount");
                        if (!TextUtils.isEmpty(value)) {
                            sb.append(String.format(template, variation.getVariationLabel(), "$" + value));
                            append = false;
                        }
                    }
                    if (append) {
                        sb.append(String.format(template, variation.getVariationLabel(), variation.getVariationValue()));
                    }
                }
                // The builder can be empty, for example for a prescription whose only variation is
                // a non-empty Type, and then the spec view stays hidden.
                if (sb.length() > 0) {
                    productSpecView.setText(sb.subSequence(0, sb.length() - 1));
                    productSpecView.setVisibility(View.VISIBLE);
                }
            }
            qty.setText("Quantity: " + data.getAmount());

            // A price of zero or less shows the free string. Prescriptions then hide the price row
            // whatever it says.
            if (data.getPrice() > 0) {
                price.setText(String.format("Price: $%.2f", data.getPrice()));
            } else {
                price.setText(R.string.free_caps);
            }
            if (isPrescription) {
                price.setVisibility(View.GONE);
            } else {
                price.setVisibility(View.VISIBLE);
            }

            // The shop name goes to the fulfilled view. When it is missing, the view is made
            // INVISIBLE rather than GONE, so it keeps its space in the layout.
            String shopName = data.shop_name;
            if (!TextUtils.isEmpty(shopName)) {
                fulfilled.setText("Sold by: " + shopName);
                fulfilled.setVisibility(View.VISIBLE);
            } else {
                fulfilled.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(data.getPromoterShopName())) {
                seller.setText(String.format("Sold by: %s", data.getPromoterShopName()));
                seller.setVisibility(View.GONE);
            } else {
                seller.setVisibility(View.GONE);
            }

            List<OrderItem> items = data.getContainingItems();
            if (items != null && items.size() > 0) {
                // The child rows are cleared on every bind so that rebinding does not stack old
                // rows. The sub divider is then placed first, above the new rows.
                childLayout.removeAllViews();
                childLayout.addView(subDivider);
                for (OrderItem item : items) {
                    // The row is inflated with no parent, so its layout params are supplied when
                    // it is added below.
                    View child = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_child, null);
                    ImageView productImage = (ImageView) child.findViewById(R.id.product_image);
                    TextView productName = (TextView) child.findViewById(R.id.product_name);
                    productName.setText(item.getProductName());
                    TaImageLoader.load(mContext, item.getValidProductImageUrl(), productImage, ImageView.ScaleType.FIT_CENTER);
                    // Each child row carries its own contained item as tag, so a tap opens that
                    // item rather than the parent.
                    child.setOnClickListener(this);
                    child.setTag(item);
                    childLayout.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                childLayout.setVisibility(View.VISIBLE);
            } else {
                childLayout.setVisibility(View.GONE);
            }

            // Tagging the image area lets the share intent in onClick carry this item's ids, name,
            // image and shop.
            imageLayout.setTag(data);
        }

    }

    /**
     * Shows or removes the divider at the top of the row; bindData leaves it as it is.
     */
    public void setTopDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof OrderItem) {
            OrderItem item = (OrderItem) v.getTag();
            // The share screen receives the product id, SKU id, name, image and shop name of the
            // tagged item.
            if (v == imageLayout) {
                Intent intent = new Intent(mContext, ProductShareActivity.class);
                intent.putExtra(Constants.INTENT_PRODUCT_ID, item.getProductId());
                intent.putExtra(Constants.INTENT_SKU_ID, item.getSkuId());
                intent.putExtra("productName", item.getProductName());
                intent.putExtra("productImage", item.getProductImg());
                intent.putExtra("shopName", item.shop_name);
                mContext.startActivity(intent);
            } else {
                ViewType viewType = item.getProductViewType();
                ProductType productType = item.getProductType();
                // Virtual items do nothing on tap, whatever their view type.
                if (item.isVirtualItem()) {
                    return;
                }
                // The branches are tried in order: CONTAINER opens the sample box,
                // non-prescription NO_OP opens details by the original product id, and REGULAR
                // opens details with the order item id and SKU. Only prescriptions that match none
                // of these reach the Rx feed branch.
                if (ViewType.CONTAINER.equals(viewType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.INTENT_PRODUCT_ID, item.getProductId());
                    bundle.putString("containerSKuId", item.getSkuId());
                    // Navigation goes ahead only when the product id is non-empty; otherwise an
                    // alert is shown instead.
                    if (checkProductAvailable(item.getProductId())) {
                        IntentManager.SampleBox.view(mContext, 0, "", bundle);
                    }
                } else if (ViewType.NO_OP.equals(viewType) && !ProductType.PRESCRIPTION.equals(productType)) {
                    String productId = item.getOriginalProductId();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("from", "Order");
                    if (checkProductAvailable(productId)) {
                        IntentManager.Product.openProductDetails(getContext(), 0, productId, mBundle);
                    }
                } else if (ViewType.REGULAR.equals(viewType)) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("from", "Order");
                    mBundle.putString("fromId", item.getId());
                    mBundle.putString(Constants.INTENT_PRODUCT_ID, item.getProductId());
                    mBundle.putString(Constants.INTENT_SKU_ID, item.getSkuId());
                    if (checkProductAvailable(item.getProductId())) {
                        IntentManager.Product.openProductDetails(getContext(), 0, item.getProductId(), mBundle);
                    }
                } else if (ProductType.PRESCRIPTION.equals(productType)) {
                    String rxtype = MuselyHelper.getRxTypeByProduct(item.getProductId(), item.getSkuId());
                    MuselyHelper.openRxProductFeedPage(mContext, rxtype);
                }
            }
        }
    }

    /**
     * Returns true for any non-empty id. For a null or empty id it shows a "does not exist" alert
     * and returns false, so callers skip navigation.
     */
    private boolean checkProductAvailable(String productId) {
        if (TextUtils.isEmpty(productId)) {
            TrusperUtils.showAlertDialog("This product does not exist anymore.", getContext());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keeps the share sign's visibility and the image area's clickability in step, so image taps
     * reach onClick only while the sign is shown.
     */
    public void showShareSign(boolean show) {
        if (show) {
            shareSign.setVisibility(View.VISIBLE);
            imageLayout.setClickable(true);
        } else {
            shareSign.setVisibility(View.GONE);
            imageLayout.setClickable(false);
        }
    }

}
