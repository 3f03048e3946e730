/*
 * Feed card that offers the day-cream and cleanser bundle. `initView` writes a fixed sentence in
 * which both product names are underlined links, and each link opens its own static details popup.
 * `setProductType` shows the card only for skin or spot Rx types. It also reads that type's OTC
 * SKU config to decide whether to show a promo-code flag and a discount line.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.popupWindows.StaticLayoutPopup;

public class RxFeedAddDayCreamAndCleanserBundleViewHolder extends CustomBaseViewHolder {
    public TextView includesView;
    public TextView discountView;
    /**
     * Both popups are created in `initView` before the spans that use them, so the null checks in
     * the click handlers only matter if something clears these fields later.
     */
    protected DayCreamDetailsPopup dayCreamDetailsPopup;
    protected CleanserDetailsPopup cleanserDetailsPopup;
    public TextView limitedTimeFlag;

    public RxFeedAddDayCreamAndCleanserBundleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        includesView = findViewById(R.id.includes);
        discountView = findViewById(R.id.discount);
        dayCreamDetailsPopup = new DayCreamDetailsPopup(getContext());
        cleanserDetailsPopup = new CleanserDetailsPopup(getContext());
        limitedTimeFlag = findViewById(R.id.limited_time_flag);
        // The literals passed to `highlightText` must match the substrings of this text exactly,
        // or the link would not land on the product name.
        String text = String.format("Includes %s and %s.", "The Day Cream", "The Cleanser");
        SpannableString spa = new SpannableString(text);
        // Each `highlightText` call takes the span returned by the previous one, so both links end
        // up on a single `SpannableString`.
        spa = TrusperUtils.highlightText(spa, text, "The Day Cream", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dayCreamDetailsPopup != null) {
                    dayCreamDetailsPopup.show(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                // Overrides the default link colour and keeps the underline, so the names still
                // look tappable.
                ds.setColor(Colors.BLACK_22);

                ds.setUnderlineText(true);

            }
        });
        spa = TrusperUtils.highlightText(spa, text, "The Cleanser", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (cleanserDetailsPopup != null) {
                    cleanserDetailsPopup.show(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                ds.setColor(Colors.BLACK_22);

                ds.setUnderlineText(true);

            }
        });
        includesView.setText(spa);
        // Without `LinkMovementMethod`, taps on the `TextView` would never reach the
        // `ClickableSpan` handlers.
        includesView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setProductType(String productType) {
        if (MuselyHelper.isSkinRxType(productType) || MuselyHelper.isSpotRxType(productType)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        // Starts hidden so that a recycled card keeps no flag from an earlier product type.
        limitedTimeFlag.setVisibility(View.GONE);
        String promoCode = "";
        // Used when there is no config or its percent is zero or less; a positive configured
        // percent replaces it.
        int discountPercent = 10;
        FaceRxProductConfig config = FaceRxProductConfig.getRxProductConfigByCode(productType);
        boolean showDiscount = false;
        if (config != null && config.skuOtc != null) {
            if (config.skuOtc.getDiscountPercent() > 0) {
                discountPercent = config.skuOtc.getDiscountPercent();
            }
            promoCode = config.skuOtc.promoCode;
            showDiscount = config.skuOtc.showDiscount;
        }
        // Both conditions are needed. For example, `showDiscount` true with a percent of 15 and
        // code "ABC" shows "15% OFF CODE: ABC", and the discount line names 15%. An empty code
        // hides both views even when `showDiscount` is true.
        if (showDiscount && !TextUtils.isEmpty(promoCode)) {
            // `%%` prints a literal percent sign after the number.
            limitedTimeFlag.setText(String.format("%d%% OFF CODE: %s", discountPercent, promoCode));
            discountView.setText(String.format("Limited Time: Get %d%% off The Cleanser and Day Cream Bundle on your first order of this treatment.", discountPercent));
            limitedTimeFlag.setVisibility(View.VISIBLE);
            discountView.setVisibility(View.VISIBLE);
        } else {
            limitedTimeFlag.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
        }
    }

    public static class DayCreamDetailsPopup extends StaticLayoutPopup {

        public DayCreamDetailsPopup(Context context) {
            super(context, R.layout.popup_day_cream_details_layout);
        }
    }

    public static class CleanserDetailsPopup extends StaticLayoutPopup {
        public CleanserDetailsPopup(Context context) {
            super(context, R.layout.popup_cleanser_details_layout);
        }

    }
}
