/*
 * Binds one cart item into a full-width row. The name comes from the attached product, or falls
 * back to the item's own product name. The picture loads only when the product has an image. The
 * price shows the discounted price when that is positive. The promo line appears only when
 * enableShowPromo was set before setData and the item carries a non-empty off value. The dosage
 * line is filled separately through setPreferredDosage, and getRxType reads the category of the
 * item last bound.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * One Rx product of a renewal or dosage-change cart: picture, name, the dosage the user asked for,
 * the price and (when enabled) the promotion applied to it.
 */
public class RxServiceProductItemViewHolder extends CustomBaseViewHolder {

    public ImageView imageView;
    public TextView nameView;
    public TextView rxDosageView;
    public TextView priceView;
    public TextView promoView;
    /**
     * The product picture shown, for callers that reuse it.
     */
    public String imgUrl;
    /**
     * Read only inside setData, so it must be set before binding; changing it afterwards does not
     * update a row that is already bound.
     */
    public boolean enableShowPromo;

    protected CartItem cartItem;
    protected String visitId;

    public RxServiceProductItemViewHolder(Context context) {
        super(context, R.layout.layout_rx_service_product_item);
    }

    @Override
    protected void initView() {
        super.initView();
        fixFullWidth();
        imageView = (ImageView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);
        rxDosageView = (TextView) findViewById(R.id.dosage);
        priceView = (TextView) findViewById(R.id.price);
        promoView = (TextView) findViewById(R.id.promo);
    }

    public void setData(CartItem item) {
        // The item is stored before the null check, so after setData(null) getRxType returns null
        // while the views keep whatever texts they last had.
        this.cartItem = item;
        super.setData(item);
        if (item == null) {
            return;
        }
        nameView.setText(item.getProduct() != null ? item.getProduct().getName() : item.getProductName());
        // Reset to null when the item has no product, so callers reading imgUrl never get the
        // picture of a previously bound item.
        imgUrl = item.getProduct() != null ? item.getProduct().getImg() : null;
        if (!TextUtils.isEmpty(imgUrl)) {
            TaImageLoader.load2(getContext(), imgUrl, imageView);
        }
        // Example: a price of 20 with a discounted price of 15 shows "$" followed by
        // formatPrice(15); a discounted price of 0 or below falls back to the price of 20.
        priceView.setText("$" + TrusperUtils.formatPrice(item.getDiscountedPrice() > 0 ? item.getDiscountedPrice() : item.getPrice()));
        CartItem.PromoInfo promo = item.getPromoInfo();
        if (enableShowPromo && promo != null && !TextUtils.isEmpty(promo.getOffValue())) {
            promoView.setText(getContext().getString(R.string.vhd_promo_off, promo.getOffValue()));
            promoView.setVisibility(View.VISIBLE);
        } else {
            promoView.setVisibility(View.GONE);
        }
    }

    public void showPriceView(boolean show) {
        priceView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public String getRxType() {
        return cartItem != null ? cartItem.getRxServiceCategory() : null;
    }

    /**
     * The visit whose requested dosage this row shows.
     */
    public void monitorPreferDosage(String visitId) {
        this.visitId = visitId;
    }

    public void setPreferredDosage(String dosage) {
        // A null or empty dosage hides the line instead of showing blank text.
        if (TextUtils.isEmpty(dosage)) {
            rxDosageView.setVisibility(View.GONE);
        } else {
            rxDosageView.setText(dosage);
            rxDosageView.setVisibility(View.VISIBLE);
        }
    }
}
