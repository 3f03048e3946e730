/*
 * Shows one prescription-refill SKU as a selectable row: name, description, image, a per-refill
 * price and a struck-through reference price. `setData` derives the shown price from the SKU's
 * recurring price minus a per-tier reward, so `setRewardTier` must be called before it.
 * `setNightCreamOnlyProduct` and `setNightCreamOnlyProductOriginalPrice` fill the same views from
 * a whole `Product` instead. `setSelectMode` and `setSelected` drive the checkbox and border, and
 * `isSelected` reads them back.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

public class RefillRxProductViewHolder extends BasicViewHolder<Sku> {
    /**
     * When false, `isSelected` reports false whatever the checkbox holds.
     */
    public boolean selectMode;
    public CheckBox checkbox;
    public TextView nameView;
    public TextView descView;
    public ImageView imageView;
    public TextView priceView;
    public TextView originalPriceView;
    /**
     * Zero-based tier index; `setData` applies `tier + 1` reward steps, so tier 0 still takes one
     * step off.
     */
    public int rewardTier;
    @Deprecated
    public double rewardFee;

    public RefillRxProductViewHolder(Context context) {
        super(context, R.layout.layout_refill_night_cream_only);
    }

    public RefillRxProductViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View parent) {
        checkbox = findViewById(R.id.check);
        // The checkbox only mirrors state, so a tap on it does not toggle it; `setSelected` is the
        // way to change it.
        checkbox.setClickable(false);
        nameView = findViewById(R.id.name);
        descView = findViewById(R.id.desc);
        imageView = findViewById(R.id.image);
        priceView = findViewById(R.id.price);
        originalPriceView = findViewById(R.id.original_price);
        // Set once here, so every later text in this view is drawn struck through.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void setData(Sku item) {
        super.setData(item);
        if (item != null) {
            nameView.setText(item.getSpec1());
            descView.setText(item.getDescription());
            TaImageLoader.load2(getContext(), item.getImage(1), imageView);
            double recurrencePrescriptionPrice = item.getRecurrencePrescriptionPrice();
            // A recurring price of zero or less means none is set, so the SKU's discounted price
            // is used as the base instead.
            if (recurrencePrescriptionPrice <= 0) {
                recurrencePrescriptionPrice = item.getDiscountedPrice();
            }
            originalPriceView.setText("$" + TrusperUtils.formatPriceToEqualInt(recurrencePrescriptionPrice));
            // For example, base 60, reward per tier 5 and `rewardTier` 1 give 60 - 5 * 2 = 50,
            // shown as "$50/refill" beside a struck "$60".
            double d = recurrencePrescriptionPrice - item.getRecurrencePrescriptionRewardPerTier() * (rewardTier + 1);
            String price = TrusperUtils.formatPriceToEqualInt(d);
            priceView.setText(String.format("$%s/refill", price));
            // With no reward, or a negative one, the shown price is not below the base, so the
            // struck price would add nothing and is hidden.
            if (d >= recurrencePrescriptionPrice) {
                originalPriceView.setVisibility(View.GONE);
            } else {
                originalPriceView.setVisibility(View.VISIBLE);
            }
            // A SKU with an amount of zero or less hides the whole row.
            setVisilibity(item.getAmount() <= 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Deprecated
    public void setRewardFee(double rewardFee) {
        this.rewardFee = rewardFee;
    }

    public void setRewardTier(int rewardTier) {
        this.rewardTier = rewardTier;
    }

    /**
     * Picks the SKU named by the configured night-cream id and falls back to `getSkuByOTC(false)`
     * when that id finds none. Unlike `setData`, it shows the raw recurring price with no tier
     * reward and leaves the struck price alone.
     */
    public void setNightCreamOnlyProduct(Product product) {
        if (product != null) {
            String skuId = AppConfigHelper.getFaceRxProductNightCreamOnlySkuId();
            Sku sku = product.getSkuBySkuId(skuId);
            if (sku == null) {
                sku = product.getSkuByOTC(false);
            }
            if (sku != null) {
                if (TextUtils.isEmpty(skuId)) {
                    sku.getId();
                }
                nameView.setText(sku.getSpec1());
                descView.setText(sku.getDescription());
                TaImageLoader.load2(getContext(), sku.getImage(1), imageView);
                priceView.setText(String.format("$%s/refill", TrusperUtils.formatPriceToEqualInt(sku.getRecurrencePrescriptionPrice())));
            }
        }
    }

    /**
     * A non-positive price is ignored, so the struck view keeps whatever text it had before.
     */
    public void setNightCreamOnlyProductOriginalPrice(double originalPrice) {
        if (originalPrice > 0) {
            originalPriceView.setText(String.format("$%s", TrusperUtils.formatPriceToEqualInt(originalPrice)));
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (selectMode) {
            checkbox.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) priceView.getLayoutParams();
            // Moves the price 35dp to the right while the checkbox is showing; the other branch
            // puts it back to 0.
            params.leftMargin = TrusperUtils.dip2px(getContext(), 35.0F);
        } else {
            checkbox.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) priceView.getLayoutParams();
            params.leftMargin = 0;
        }
    }

    public void setSelected(boolean selected) {
        checkbox.setChecked(selected);
        if (selected) {
            // The border colour marks the selection along with the checkbox.
            itemView.setBackgroundResource(R.drawable.round_3_white_bg_face_pink_stroke);
        } else {
            itemView.setBackgroundResource(R.drawable.round_3_white_bg_gray_stroke_0_5);
        }
    }

    public boolean isSelected() {
        if (selectMode) {
            return checkbox.isChecked();
        } else {
            return false;
        }
    }
}
