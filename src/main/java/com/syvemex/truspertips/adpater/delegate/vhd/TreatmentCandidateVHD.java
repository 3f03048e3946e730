/*
 * Builds a grid of product cards from a product list and renders each card's name, image, price
 * text, rating and add-to-cart button state. The container holder drops products that fail config
 * and category checks. It creates one TreatmentCandidateViewHolder per remaining product, sizes it
 * with equal grid weights, and hides itself when none remain. Each card picks one Sku during
 * setData, the one from getSkuByOTC(false) if present and otherwise the first sku. That sku then
 * feeds the image, price, refill interval, getRxSkuType and getSkuId. Selection can be answered by
 * an external SelectedCheckListener in place of the card's own flag.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * Acts only as an enclosing type for the two nested holders; it overrides nothing from
 * SimpleVHDelegate.
 */
public class TreatmentCandidateVHD extends SimpleVHDelegate {

    public static class TreatmentCandidateContainerViewHolder extends BasicViewHolder<List<Product>> {

        /**
         * Owns the card holders; it is cleared at init and again before each rebind so cards from
         * earlier data do not pile up.
         */
        public ViewHolderContainerWrapper<TreatmentCandidateViewHolder> container;

        public TreatmentCandidateContainerViewHolder(View itemView) {
            super(itemView);
        }

        public TreatmentCandidateContainerViewHolder(Context context) {
            super(context, R.layout.layout_treatment_candidate_container);
        }

        @Override
        public void initView(View view) {
            // The container layout must contain a view with id container that is a ViewGroup, or
            // the cast fails.
            container = new ViewHolderContainerWrapper<>((ViewGroup) findViewById(R.id.container));
            container.clear();
        }

        @Override
        public void setData(List<Product> data) {
            super.setData(data);
            // A null list leaves the previous cards and visibility untouched.
            if (data != null) {
                container.clear();

                for (Product product : data) {
                    // Checks run in order and the first failing one skips the product; a family
                    // code missing from the buyable set excludes it before any other check.
                    if (!FaceRxProductConfig.getBuyableFamilyCodes().contains(product.getRxServiceFamily())) {
                        continue;
                    }

                    if (MuselyHelper.isRosaceaPillType(product.getRxType())) {
                        // A null status also hides these products, since equalsIgnoreCase returns
                        // false for null.
                        if (!"ACTIVE".equalsIgnoreCase(FaceRxProductConfig.getLatestRosaceaPrescriptionStatus())) {
                            continue;
                        }
                    }

                    if (Constants.RX_CODES_HIDE.contains(product.getRxServiceCategory())) {
                        continue;
                    }

                    // Matching either hide list is enough to skip the product, so both lists are
                    // tested against the same service category.
                    if (Constants.RX_CODES_HIDE_ENTRANCE.contains(product.getRxServiceCategory())) {
                        continue;
                    }

                    // A fresh card holder is inflated per product on every bind; none are reused.
                    TreatmentCandidateViewHolder itemViewHolder = new TreatmentCandidateViewHolder(getContext());
                    itemViewHolder.setData(product);

                    // Weight 1 on both specs plus width 0 makes all column width come from the
                    // weights, so cards share it equally, e.g. each card gets half the width in a
                    // two-column grid.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                            GridLayout.spec(GridLayout.UNDEFINED,1f),
                            GridLayout.spec(GridLayout.UNDEFINED,1f));
                    params.width = 0;
                    itemViewHolder.itemView.setLayoutParams(params);
                    container.add(itemViewHolder);
                }

                // An empty list, or one where every product was filtered out, hides the whole
                // section.
                setVisilibity(container.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
    }



    public static class TreatmentCandidateViewHolder extends BasicViewHolder<Product> {

        public TextView productNameView;
        public TextView productPriceView;
        public ImageView productImageView;
        public RatingBar ratingBar;
        public TextView productReviewView;
        public TextView button;
        public View ratingLayout;
        /**
         * The sku chosen in setData; stays null until data with a sku is bound, and getRxSkuType
         * and getSkuId then return an empty string.
         */
        public Sku sku;
        /**
         * When set, this listener decides isSelected and the selected flag is ignored.
         */
        public SelectedCheckListener selectedCheckListener;
        public boolean selected;

        public TreatmentCandidateViewHolder(View itemView) {
            super(itemView);
        }

        public TreatmentCandidateViewHolder(Context context) {
            super(context, R.layout.layout_treatment_candidate_product_item);
        }

        @Override
        public void initView(View view) {
            productNameView = (TextView) findViewById(R.id.product_name);
            productNameView.getPaint().setUnderlineText(true);
            productPriceView = (TextView) findViewById(R.id.product_price);
            productImageView = (ImageView) findViewById(R.id.product_image);
            ratingLayout = findViewById(R.id.rating_layout);
            ratingBar = (RatingBar) findViewById(R.id.rating_star);
            productReviewView = (TextView) findViewById(R.id.product_reviews);
            button = (TextView) findViewById(R.id.button);
        }

        @Override
        public void setData(Product data) {
            super.setData(data);
            if (data != null) {
                productNameView.setText(data.getName());

                String imgUrl;
                double discountedPrice;
                int interval = 0;
                double otcPrice = 0;
                // Product-level image and price are defaults that the chosen sku may override
                // below.
                imgUrl = data.getImg();
                discountedPrice = data.getPrice();

                sku = data.getFirstSkus();
                // A sku from getSkuByOTC(false) wins over the first sku when both exist.
                Sku otcSku = data.getSkuByOTC(false);
                if (otcSku != null) {
                    sku = otcSku;
                }
                if (sku != null) {
                    imgUrl = sku.getImg();
                    // Price precedence is recurrence price, then discounted price, then product
                    // price, each used only if positive. Example: product 50, discounted 40,
                    // recurrence 35 gives 35; with recurrence 0 it gives 40.
                    if (sku.getDiscountedPrice() > 0) {
                        discountedPrice = sku.getDiscountedPrice();
                    }
                    if (sku.getRecurrencePrescriptionPrice() > 0) {
                        discountedPrice = sku.getRecurrencePrescriptionPrice();
                    }
                    PrescriptionInfo prescriptionInfo = sku.getRecurrencePrescriptionInfo();
                    if (prescriptionInfo != null) {
                        interval = prescriptionInfo.getRefillInterval();
                    }
                    // Stays 0 when there is no sku, which routes the spot-peel branch to the
                    // interval pricing.
                    otcPrice = sku.getOneTimePrescriptionPrice();
                }
                // An empty sku image falls back to the product image.
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = data.getImg();
                }
                TaImageLoader.load3(getContext(), imgUrl, productImageView);
                // Only for spot-peel types with the one-time preference on, a positive one-time
                // price is shown per treatment; otherwise the same text as the general branch is
                // used.
                if (AppConfigHelper.preferOneTimeForSpotPeel() && MuselyHelper.isSpotPeelType(getRxProductFamilyType())) {
                    if (otcPrice > 0) {
                        productPriceView.setText(String.format("$%s/1 treatment", TrusperUtils.formatPriceToEqualInt(otcPrice)));
                    } else {
                        if (interval > 0) {
                            productPriceView.setText(String.format("$%s/%d months", TrusperUtils.formatPriceToEqualInt(discountedPrice), interval));
                        } else {
                            productPriceView.setText(String.format("$%s", TrusperUtils.formatPriceToEqualInt(discountedPrice)));
                        }
                    }
                } else {
                    // With a positive interval, a price of 35 and an interval of 3 render as "$",
                    // the formatted 35, then "/3 months"; with no interval only the price is
                    // shown.
                    if (interval > 0) {
                        productPriceView.setText(String.format("$%s/%d months", TrusperUtils.formatPriceToEqualInt(discountedPrice), interval));
                    } else {
                        productPriceView.setText(String.format("$%s", TrusperUtils.formatPriceToEqualInt(discountedPrice)));
                    }
                }


                // Both a positive rating and a positive review count are required; INVISIBLE
                // rather than GONE keeps the row's space so the card height does not change.
                if (data.getRating() > 0 && data.getReviewsCount() > 0) {
                    ratingBar.setRating((float) data.getRating());
                    productReviewView.setText(String.format("(%s)", TrusperUtils.formatNumber(data.getReviewsCount())));
                    ratingLayout.setVisibility(View.VISIBLE);
                } else {
                    ratingLayout.setVisibility(View.INVISIBLE);
                }

            }
        }

        /**
         * Returns an empty string before data is bound; setData uses it for the spot-peel check.
         */
        public String getRxProductFamilyType() {
            if (mData != null) {
                return mData.getRxType();
            }
            return "";
        }

        public String getRxSkuType() {
            if(sku!=null){
                return sku.getRxServiceCategory();
            }
            return "";
        }
        public String getSkuId() {
            if(sku!=null){
                return sku.getId();
            }
            return "";
        }

        /**
         * Unlike setData, this asks getSkuByOTC(true) and takes that sku only if its amount is
         * positive; otherwise it falls back to the sku chosen in setData, so the two ids can
         * differ.
         */
        public String getPreferSkuId() {
            if (mData != null) {
                Sku otcSku = mData.getSkuByOTC(true);
                if (otcSku != null && otcSku.getAmount() > 0) {
                    return otcSku.getId();
                }
            }
            return getSkuId();
        }

        /**
         * Updates the flag and the button's text and background; it does not notify or consult the
         * listener.
         */
        public void setButtonSelected(boolean select) {
            selected = select;
            if (select) {
                button.setText("Selected √");
                button.setBackgroundResource(R.drawable.round_3_face_pink_bg);
            } else {
                button.setText("+ Add to Cart");
                button.setBackgroundResource(R.drawable.round_3_black_bg);
            }
        }

        public boolean isSelected() {
            if (selectedCheckListener != null) {
                return selectedCheckListener.isSelected(this);
            }
            return selected;
        }

        public void setSelectedCheckListener(SelectedCheckListener listener) {
            selectedCheckListener = listener;
        }

        /**
         * Lets the owner keep selection state outside the card, so isSelected reflects it.
         */
        public static interface SelectedCheckListener {
            public boolean isSelected(TreatmentCandidateViewHolder viewHolder);
        }
    }
}
