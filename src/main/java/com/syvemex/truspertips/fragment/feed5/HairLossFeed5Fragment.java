/*
 * Shows the hair-loss product feed page. On top of the base feed it adds a second item,
 * "hair-pill", with its own rating line, reviews link and shop button. initView binds the pill
 * views. initData fetches the pill's details and reviews asynchronously and, in selection mode,
 * sets the pill button once. setEvent observes the cart status of the pill's family, so
 * updateStartButtons refreshes the pill button whenever that status changes. The main shop action
 * buys "hair-solution", while pillButton buys "hair-pill".
 */
package com.syvemex.truspertips.fragment.feed5;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CustomBaseViewHolder;
import com.syvemex.truspertips.vh.RxRatingReviewLineViewHolder;
import com.syvemex.truspertips.vm.FeedCartProductStatus;

import java.util.Arrays;

public class HairLossFeed5Fragment extends Feed5BaseFragment {
    protected TextView seePillReviewsButton;
    protected View pillLayout;
    protected TreatmentsSectionViewHolder treatmentsSection;
    protected RxRatingReviewLineViewHolder pillRatingVH;
    /**
     * Null until the details request in initData succeeds, so a reviews click that comes before
     * that passes a null product together with pillProductId.
     */
    protected Product pillProduct;
    protected String pillProductId;
    protected TextView pillButton;

    @Override
    protected int getProductPrice() {
        int price = super.getProductPrice();
        // Falls back to 70 when the base price is zero or negative: a base of 0 gives 70, and a
        // base of 85 gives 85.
        return price <= 0 ? 70 : price;
    }

    @Override
    protected void initView() {
        super.initView();

        GlobalAnalytics.getInstance().log("VIEW_HAIR_LOSS_PAGE", createEventTrackingParams());
        pillLayout = findViewById(R.id.pill_layout);
        // The rating holder and the reviews link are looked up inside pillLayout, not the root, so
        // they belong to the pill section.
        pillRatingVH = new RxRatingReviewLineViewHolder(pillLayout.findViewById(R.id.pill_score_layout));
        seePillReviewsButton = pillLayout.findViewById(R.id.pill_see_reviews);
        seePillReviewsButton.getPaint().setUnderlineText(true);

        pillButton = pillLayout.findViewById(R.id.shop_pill);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_hair_loss_set_5;
    }

    protected String getPillProductId() {
        // The config lookup runs lazily. The result is cached only when it is non-empty, so an
        // empty config result is looked up again on every call.
        if (TextUtils.isEmpty(pillProductId)) {
            pillProductId = FaceRxProductConfig.getProductIdByCode("hair-pill");
        }
        return pillProductId;
    }

    protected String getHairPillFamilyType() {
        return MuselyHelper.getFamilyCode("hair-pill");
    }

    @Override
    protected void initData() {
        super.initData();

        // Both requests are sent with the config-derived id, because neither waits for the other
        // to finish.
        getProductDetails(getPillProductId(), new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                if (obj instanceof Product) {
                    pillProduct = (Product) obj;
                    // Replaces the config id with the id the server returned. Later reads of
                    // getPillProductId() then skip the config lookup.
                    pillProductId = pillProduct.getId();
                    // Feeds the pill into FeedCartProductStatus, the same store that
                    // updateStartButtons reads and whose monitor setEvent observes.
                    FeedCartProductStatus.updateProductsStatus(Arrays.asList(pillProduct));
                }
            }
        });

        getReviews(getPillProductId(), new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                if ((obj instanceof Comments)) {
                    Comments comments = (Comments) obj;
                    pillRatingVH.setRating(comments);
                    // The reviews link copies the rating line's visibility, so it is hidden
                    // whenever the rating holder hides itself.
                    seePillReviewsButton.setVisibility(pillRatingVH.getVisibility());
                    seePillReviewsButton.setOnClickListener(v ->
                            go2AllReviewsPage(pillProduct, pillProductId)
                    );
                }
            }
        });

        // In selection mode the pill button is set only here. updateStartButtons returns early in
        // that mode, so this label or the GONE state is final.
        if (selectionMode) {
            if (canBuyProduct("hair-pill")
                    && !productInCart("hair-pill")
            ) {
                pillButton.setText("Add The Hair Pill");
            } else {
                pillButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            // Swallow long clicks on the shop button in debug mode
            shopButton.setOnLongClickListener((v)-> {
                return true;
            });

            // The debug action is empty and only registers the "Add On" label on the price view.
            DebugTools.setViewDebug(pricePerDayView, v -> {
            }, "Add On");
        }

        // The debug hooks above are installed before the base class wires its own events.
        super.setEvent();

        // Bound to the fragment's lifecycle. The emitted family code is ignored, and every
        // emission reruns the whole updateStartButtons.
        FeedCartProductStatus.getMonitor(getHairPillFamilyType()).observe(getFragment(), familyCode -> updateStartButtons());
        pillButton.setOnClickListener(v -> {
            shop("hair-pill", null);
        });
    }

    @Override
    protected void updateStartButtons() {
        super.updateStartButtons();
        if (selectionMode)
            return;

        String familyCode = getHairPillFamilyType();
        // "true" (any case) means the pill can be bought, and the button then shows either an
        // enabled add state or a disabled added state depending on the cart. "bought" shows "View
        // My Treatment". Any other value, including null, leaves the button as it was.
        String isBuy = FeedCartProductStatus.getStatus(familyCode);
        if ("true".equalsIgnoreCase(isBuy)) {
            if (!FeedCartProductStatus.isProductInCart(familyCode)) {
                pillButton.setText("Add The Hair Pill");
                pillButton.setTextColor(Color.BLACK);
                pillButton.setBackgroundResource(R.drawable.round_3_black_line_border);
                pillButton.setEnabled(true);
            } else {
                pillButton.setText("Added The Hair Pill");
                setButtonAddedToCartState(pillButton);
                pillButton.setEnabled(false);
            }
        } else if ("bought".equals(isBuy)) {
            // The click listener from setEvent is unchanged, so in this state a tap still calls
            // shop("hair-pill", null).
            pillButton.setText("View My Treatment");
            pillButton.setTextColor(Color.BLACK);
            pillButton.setBackgroundResource(R.drawable.round_3_black_line_border);
            pillButton.setEnabled(true);
        }
    }

    @Override
    protected void scrollTo(String where) {
        super.scrollTo(where);
        // The base scroll runs first, and only the "pill" target is handled here, ignoring case.
        if (scrollView == null)
            return;
        if ("pill".equalsIgnoreCase(where)) {
            scrollView.smoothScrollTo(0, pillLayout.getTop());
        }
    }

    @Override
    protected String getEventTrackingProductName() {
        return "Hair Loss";
    }

    @Override
    protected String getProductName() {
        return "The Hair Solution";
    }

    @Override
    public String getRxType() {
        return "hair-solution";
    }

    @Override
    protected void shop() {
        shop("hair-solution", null);
    }

    @Deprecated
    private class TreatmentsSectionViewHolder extends CustomBaseViewHolder {
        public RadioButton radioSolution;
        public RadioButton radioPill;
        public ImageView imageView;
        public View solutionLayout;
        public View pillLayout;
        public TextView shopSolutionButton;
        public TextView shopPillButton;

        public TreatmentsSectionViewHolder(View view) {
            super(view);
        }

        @Override
        protected void initView() {
            super.initView();

            radioSolution = findViewById(R.id.radio_hair_solution);
            radioPill = findViewById(R.id.radio_hair_pill);
            imageView = findViewById(R.id.set_image);
            solutionLayout = findViewById(R.id.hair_solution_details);
            pillLayout = findViewById(R.id.hair_pill_details);

            shopSolutionButton = findViewById(R.id.shop_solution_only);
            shopPillButton = findViewById(R.id.shop_pill_only);

            TrusperUtils.setTextViewHtml(radioSolution, "The Hair Solution\n<small>(60ml)</small>");
            TrusperUtils.setTextViewHtml(radioPill, "The Hair Pill\n<small>(60 tablets)</small>");

            // setSolutionChecked sets both radios, which re-enters these listeners. CompoundButton
            // only notifies when the state actually changes, so the second pass stops the loop.
            radioSolution.setOnCheckedChangeListener((b, checked) -> {
                setSolutionChecked(checked);
            });

            radioPill.setOnCheckedChangeListener((b, checked) -> {
                setSolutionChecked(!checked);
            });

            // Starts with the solution chosen.
            setSolutionChecked(true);
        }

        public void setSolutionChecked(boolean checked) {
            radioSolution.setChecked(checked);
            radioPill.setChecked(!checked);
            solutionLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            pillLayout.setVisibility(checked ? View.GONE : View.VISIBLE);

            imageView.setImageResource(checked ? R.drawable.hair_solution_0 : R.drawable.hair_pill_0);

            // Both shop buttons are hidden first. Only the button for the checked choice is shown
            // again, and only outside the enclosing fragment's selection mode.
            shopSolutionButton.setVisibility(View.GONE);
            shopPillButton.setVisibility(View.GONE);
            if (!selectionMode) {
                if (checked) {
                    shopSolutionButton.setVisibility(View.VISIBLE);
                } else {
                    shopPillButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
