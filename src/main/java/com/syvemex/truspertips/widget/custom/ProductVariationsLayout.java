/*
 * Shows one radio button per SKU of a product in a horizontal group and reports the chosen SKU to
 * the listener. Each button's id is its SKU index plus one. That is how the check listener maps a
 * checked id back into the skus array kept from the last setData.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;

/**
 * The variations (SKUs) of a product as a choice row; hidden when there is only one. A new choice
 * is reported to the SkuChangedListener.
 */
public class ProductVariationsLayout extends LinearLayout {

    public interface SkuChangedListener {
        void onSkuChanged(Sku sku);
    }

    private final RadioGroup group;
    /**
     * Kept from the last setData; the button with id i+1 belongs to skus[i].
     */
    private Sku[] skus;
    private SkuChangedListener skuChangedListener;

    public ProductVariationsLayout(Context context) {
        this(context, null);
    }

    public ProductVariationsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        addView(group);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // RadioGroup reports -1 when the check is cleared; that and any other out-of-range id
            // are ignored. Example: with three SKUs, checking the second button gives id 2 and
            // reports skus[1].
            if (skus != null && checkedId >= 1 && checkedId <= skus.length && skuChangedListener != null) {
                skuChangedListener.onSkuChanged(skus[checkedId - 1]);
            }
        });
    }

    public void setSkuChangedListener(SkuChangedListener listener) {
        this.skuChangedListener = listener;
    }

    public void setData(Product product) {
        group.removeAllViews();
        skus = product == null ? null : product.getSkus();
        // Zero or one SKU needs no choice, so the whole layout hides.
        if (skus == null || skus.length <= 1) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        for (int i = 0; i < skus.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Ids start at 1, so no button gets 0 or -1.
            button.setId(i + 1);
            String spec = skus[i].getSpec();
            // A SKU without a spec is labeled by its position, e.g. "Option 2" for the second.
            button.setText(TextUtils.isEmpty(spec) ? "Option " + (i + 1) : spec);
            group.addView(button);
        }
    }
}
