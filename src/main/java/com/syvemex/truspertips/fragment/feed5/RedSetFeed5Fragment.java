/*
 * Product page for a rosacea skincare set, built on the shared Feed5 product page. It supplies a
 * fallback price, the "rosacea-set" SKU, and a treatments section that switches between mask and
 * cream details. It also adds a cream-only button and a set-plus-pill button. In selection mode,
 * initData labels or hides those two buttons once. Otherwise updateStartButtons styles them from
 * cart contents and prescription status, which FeedCartProductStatus and canBuyProduct report.
 * Clicking the cream-only button shops the cream SKU. Clicking the pill button shops the pill SKU,
 * and when the rosacea family is buyable it also passes both pill and set as rxTypes.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CustomBaseViewHolder;
import com.syvemex.truspertips.vm.FeedCartProductStatus;

import java.util.ArrayList;

public class RedSetFeed5Fragment extends Feed5BaseFragment {

    protected TreatmentsSectionViewHolder treatmentsSection;

    protected View pillLayout;
    protected TextView addPillButton;
    /**
     * shopCreamOnlyButton aliases the button inside the treatments section, and shopSetButton
     * aliases the base class's startButton4; both are assigned in initView.
     */
    protected TextView shopCreamOnlyButton,
            shopSetButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_red_set_5;
    }


    @Override
    protected String getProductName() {
        return "The Red Set";
    }

    @Override
    protected int getProductPrice() {
        // A base price of zero or less, such as 0 before product data arrives, makes the page show
        // 110; any positive base price passes through unchanged.
        int productPrice = super.getProductPrice();
        if (productPrice <= 0) {
            return 110;
        }
        return productPrice;
    }

    @Override
    public String getRxType() {
        return "rosacea-set";
    }

    @Override
    protected void initView() {
        super.initView();
        // The view event is logged with the base tracking params each time the view is
        // initialised.
        GlobalAnalytics.getInstance().log("VIEW_RED_SET_PAGE", createEventTrackingParams());

        treatmentsSection = new TreatmentsSectionViewHolder(findViewById(R.id.treatments));

        shopCreamOnlyButton = treatmentsSection.shopCreamOnlyButton;
        shopSetButton = startButton4;

        pillLayout = findViewById(R.id.pill_layout);
        addPillButton = (TextView) findViewById(R.id.add_pill);
    }

    @Override
    protected void initData() {
        super.initData();

        // Outside selection mode these buttons are configured by updateStartButtons instead, so
        // initData leaves them alone.
        if (!selectionMode) {
            return;
        }

        // The cream-only button is labelled only when the cream is purchasable and not yet in the
        // cart; in every other case it is hidden.
        if (canBuyProduct("rosacea-cream") && !isSkuInCart("rosacea-cream")) {
            treatmentsSection.shopCreamOnlyButton.setText("Add The Rosacea Cream Only");
        } else {
            treatmentsSection.shopCreamOnlyButton.setVisibility(View.GONE);
        }

        // Eligibility is checked against "rosacea-rx", but the in-cart check uses "rosacea-pill",
        // so the button hides once the pill is in the cart.
        if (canBuyProduct("rosacea-rx")) {
            if (!isSkuInCart("rosacea-pill")) {
                addPillButton.setText("Add The Red Set & The Rosacea Pill");
                addPillButton.setVisibility(View.VISIBLE);
            } else {
                addPillButton.setVisibility(View.GONE);
            }
        } else {
            addPillButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEvent() {

        // Debug-only hooks: long clicks on shopButton are consumed, and the price view launches
        // the cleanser/day-cream add-on page with this page's rxType.
        if (DebugTools.shouldShowDebugTool()) {
            shopButton.setOnLongClickListener(v -> true);
            DebugTools.setViewDebug(pricePerDayView, v -> {
                Bundle bundle = new Bundle();
                bundle.putString("rxType", getRxType());
                IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                        IntentManager.CommonFragment.getAddCleanserAndDayCreamBundleFragmentPageClass(), bundle, 0);
            }, "Add On");
        }

        super.setEvent();

        treatmentsSection.shopCreamOnlyButton.setOnClickListener(v -> {
            shop("rosacea-cream", null);
        });

        addPillButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // When the rosacea family is buyable, the bundle lists both the pill and the set SKUs
            // under "rxTypes"; otherwise an empty bundle is passed.
            if (canBuyRosacea()) {
                ArrayList<String> rxTypes = new ArrayList<>();
                rxTypes.add("rosacea-pill");
                rxTypes.add("rosacea-set");
                bundle.putSerializable("rxTypes", rxTypes);
            }
            shop("rosacea-pill", bundle);
        });
    }

    @Override
    protected void scrollTo(String mFilter) {
        super.scrollTo(mFilter);

        // scrollView comes from the base class and may be absent; with no scroll container only
        // the base handling applies.
        if (scrollView == null) {
            return;
        }

        // Only the filter "pill", in any letter case, scrolls to the pill section; other filters
        // get just the base behaviour.
        if ("pill".equalsIgnoreCase(mFilter)) {
            scrollView.smoothScrollTo(0, pillLayout.getTop());
        }
    }

    @Override
    protected void shop() {
        shop("rosacea-set", null);
    }

    @Override
    protected void updateStartButtons() {

        // Selection mode keeps the labels set in initData, so neither the base nor this override
        // restyles any button.
        if (selectionMode) {
            return;
        }

        super.updateStartButtons();

        // The cart-aware styling below applies only when the in-feed cart bottom section is
        // enabled.
        if (!FaceRxCartInFeedBottomSection.enabled) {
            return;
        }

        String familyType = getFamilyType();
        // The cream-only button is shown only when the family status equals "true", ignoring case;
        // any other status, such as "bought", hides it.
        String isCompleteTreatment = FeedCartProductStatus.getStatus(familyType);
        if ("true".equalsIgnoreCase(isCompleteTreatment)) {

            FeedCartProductStatus.isProductInCart(familyType);

            boolean isRedSetInCart = FeedCartProductStatus.isSkuInCart("rosacea-set");
            boolean isCreamInCart = FeedCartProductStatus.isSkuInCart("rosacea-cream");

            // 更新Red Set按钮的状态
            if (!isRedSetInCart) {
                setButtonNormalState(shopSetButton);
            } else {
                setButtonAddedToCartState(shopSetButton);
            }

            // 更新Rosacea Cream Only按钮的状态
            if (!isCreamInCart) {
                // When the cream is not in the cart, the button is restored to an enabled
                // white-on-black style; once it is in the cart, it shows the added style and is
                // disabled.
                shopCreamOnlyButton.setText("Add The Rosacea Cream Only");
                shopCreamOnlyButton.setTextColor(Color.WHITE);
                shopCreamOnlyButton.setBackgroundResource(R.drawable.round_3_black_bg);
                shopCreamOnlyButton.setEnabled(true);
            } else {
                shopCreamOnlyButton.setText("The Rosacea Cream Only Added");
                setButtonAddedToCartState(shopCreamOnlyButton);
                shopCreamOnlyButton.setEnabled(false);
            }

            shopCreamOnlyButton.setVisibility(View.VISIBLE);
        } else {
            shopCreamOnlyButton.setVisibility(View.GONE);
        }

        // 更新 The Red Set & The Rosacea Pill 按钮的状态
        if (canBuyPill()) {
            // The label depends on eligibility. If the family is buyable, it offers set plus pill;
            // otherwise it offers the pill alone, for example to an earlier buyer with an active
            // prescription.
            boolean isPillInCart = FeedCartProductStatus.isSkuInCart("rosacea-pill");
            if (canBuyRosacea()) {
                if (!isPillInCart) {
                    addPillButton.setText("Add The Red Set & The Rosacea Pill");
                    setButtonNormalState(addPillButton);
                } else {
                    addPillButton.setText("Added The Red Set & The Rosacea Pill");
                    setButtonAddedToCartState(addPillButton);
                }
            } else {
                if (!isPillInCart) {
                    addPillButton.setText("Add The Rosacea Pill");
                    addPillButton.setTextColor(Color.WHITE);
                    addPillButton.setBackgroundResource(R.drawable.round_3_black_bg);
                    addPillButton.setEnabled(true);
                } else {
                    addPillButton.setText("The Rosacea Pill Added");
                    setButtonAddedToCartState(addPillButton);
                    addPillButton.setEnabled(false);
                }
            }
            addPillButton.setVisibility(View.VISIBLE);
        } else {
            addPillButton.setVisibility(View.GONE);
        }
    }

    /**
     * Purchasability of the page's family type, as reported by the base canBuyProduct.
     */
    protected boolean canBuyRosacea() {
        return canBuyProduct(getFamilyType());
    }

    /**
     * The pill is offered only when "rosacea-pill" is purchasable. Then either the family must be
     * buyable, or its status must be "bought" with the loaded product's latest prescription
     * "ACTIVE". For example, status "bought" with prescription "EXPIRED" returns false, and a null
     * product also returns false.
     */
    protected boolean canBuyPill() {
        // 未获得处方
        if (!canBuyProduct("rosacea-pill")) {
            return false;
        }
        // 是否已经获得了处方
        if (canBuyRosacea()) {
            return true;
        }
        // 是否已经购买了
        String isComplete = FeedCartProductStatus.getStatus(getFamilyType());
        // 看看订单里面 处方是否有效
        return "bought".equalsIgnoreCase(isComplete) && product != null
                && "ACTIVE".equalsIgnoreCase(product.getLatestPrescriptionStatus());
    }

    @Override
    protected String getEventTrackingProductName() {
        return "Red Set";
    }

    /**
     * Holds the treatments section: a mask/cream radio pair that swaps the detail layout and
     * image, plus the cream-only button.
     */
    private class TreatmentsSectionViewHolder extends CustomBaseViewHolder {

        public RadioButton radioCream, radioMask;
        public View creamLayout, maskLayout;
        public ImageView imageView;

        public TextView shopCreamOnlyButton;


        public TreatmentsSectionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView() {
            super.initView();
            radioCream = (RadioButton) findViewById(R.id.radio_rosacea_cream);
            radioMask = (RadioButton) findViewById(R.id.radio_rosacea_mask);
            imageView = (ImageView) findViewById(R.id.red_set_image);

            creamLayout = findViewById(R.id.rosacea_cream_details);
            maskLayout = findViewById(R.id.rosacea_mask_details);

            shopCreamOnlyButton = (TextView) findViewById(R.id.shop_cream_only);

            TrusperUtils.setTextViewHtml(radioMask, "<font color='#757575'>STEP 1</font><br/>The Rosacea Mask<br/><font color='#757575'>(50ml)</font>");
            TrusperUtils.setTextViewHtml(radioCream, "<font color='#757575'>STEP 2</font><br/>The Rosacea Cream<br/><font color='#757575'>(30ml)</font>");

            // Both listeners route through setCreamChecked. Its setChecked calls re-fire these
            // listeners, but CompoundButton ignores setChecked to an unchanged state, so the
            // recursion stops after one nested call.
            radioCream.setOnCheckedChangeListener((v, b) -> {
                setCreamChecked(b);
            });
            radioMask.setOnCheckedChangeListener((v, b) -> {
                setCreamChecked(!b);
            });

            // The mask, labelled step 1, is selected first.
            setCreamChecked(false);
        }

        public void setCreamChecked(boolean checked) {
            radioCream.setChecked(checked);
            radioMask.setChecked(!checked);

            creamLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            maskLayout.setVisibility(!checked ? View.VISIBLE : View.GONE);
            // The image follows the selection: the cream picture when the cream is checked, the
            // mask picture otherwise.
            imageView.setImageResource(checked ? R.drawable.red_set_cream_0 : R.drawable.red_set_mask_0);

            // Every toggle resets the cream-only button's visibility: it is hidden in selection
            // mode or when the rosacea family is not buyable, and shown otherwise.
            if (selectionMode || !canBuyRosacea()) {
                shopCreamOnlyButton.setVisibility(View.GONE);
            } else {
                shopCreamOnlyButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
