/*
 * Deprecated feed card that advertises one Rx treatment. `setRxType` sorts the type string through
 * `MuselyHelper` predicates into one `fitFor*` method, which fills fixed texts and an image and
 * wires the button to open that product's feed page. Each `fitFor*` method then loads the type's
 * rating config. The `v2` flag, tied to `includeRating` in the constructor, picks the layout,
 * replaces the button label with "Shop Now" and may add a coloured rounded background behind the
 * image. The `rxType` field holds the canonical type string that the fit methods and
 * `setRatingByType` share.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.HashMap;

@Deprecated
public class RxFeedProductTreatmentViewHolder extends CustomBaseViewHolder {
    @Deprecated
    public static HashMap<String, Integer> rxBgColors = new HashMap<String, Integer>() {
        {
            put("face-rx", 0xfffcebef);
            put("spot-rx", 0xff93c9b9);
            put("neck-rx", 0xffe5e1f1);
            put("spot-peel", 0xffe3f0f0);
            put("private-cream", 0xfffff4d8);
        }
    };
    public View imageBgView;
    public ImageView imageView;
    public TextView productNameView;
    public TextView featureView;
    public TextView button;
    public View scoreLayout;
    public TextView scoreLabel;
    public RatingBar ratingBar;
    public TextView reviewsLabel;
    @Deprecated
    public TextView nameHintsView;
    /**
     * Overwritten by each `fitFor*` method with its own canonical string; it is set to "" when
     * `setRxType` sees an unknown type.
     */
    protected String rxType;


    public RxFeedProductTreatmentViewHolder(View itemView) {
        super(itemView);
    }

    public RxFeedProductTreatmentViewHolder(Context context, String rxType, boolean includeRating) {
        // The same flag picks the layout and later acts as `v2` in `setRxType`, so the rating
        // layout always gets the v2 styling.
        super(context, includeRating ? R.layout.layout_product_treatment_v2 : R.layout.layout_product_treatment_in_feed);
        setRxType(rxType, includeRating);
    }

    @Override
    protected void initView() {
        super.initView();
        imageBgView = findViewById(R.id.image_bg);
        imageView = findViewById(R.id.image);
        productNameView = findViewById(R.id.product_name);
        featureView = findViewById(R.id.feature);
        button = findViewById(R.id.button);
        scoreLayout = findViewById(R.id.score_layout);
        scoreLabel = findViewById(R.id.score_label);
        ratingBar = findViewById(R.id.rating_star);
        reviewsLabel = findViewById(R.id.reviews_label_count);
        nameHintsView = findViewById(R.id.name_hints);
    }

    public void fitForSkin() {
        // The skin variant keeps the layout's own product name, since only this method leaves
        // `productNameView` alone.
        rxType = "face-rx";
        button.setText("Shop Anti-Aging");
        imageView.setImageResource(R.drawable.night_cream);
        featureView.setText("·Wrinkles  ·Texture  ·Fine lines\n·Dull Skin  ·Pore Size  ·Droopy Eyelids");
        button.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeedPage(getContext(), "face-rx");
        });
        setRatingByType(rxType);
    }

    public void fitForSpot() {
        rxType = "spot-rx";
        button.setText("Shop Spot");
        imageView.setImageResource(R.drawable.spot_cream_product);
        productNameView.setText("The Spot Cream");
        featureView.setText("·Melasma  ·Sun/Age Spots  ·Acne Scars");
        button.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeedPage(getContext(), "spot-rx");
        });
        setRatingByType(rxType);
    }

    public void fitForNeck() {
        rxType = "neck-rx";
        button.setText("Shop Neck");
        imageView.setImageResource(R.drawable.neck_cream_product);
        productNameView.setText("The Neck Cream");
        featureView.setText("·Crepey Skin ·Dark Spots on Chest");
        button.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeedPage(getContext(), "neck-rx");
        });
        setRatingByType(rxType);
    }

    public void fitForSpotPeel() {
        rxType = "spot-peel";
        button.setText("Shop Peel");
        imageView.setImageResource(R.drawable.spot_peel_product);
        productNameView.setText("The Spot Peel");
        featureView.setText("·Melasma  ·Sun/Age Spots  ·Acne Scars");
        button.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeedPage(getContext(), "spot-peel");
        });
        setRatingByType(rxType);
    }

    public void fitForPrivateCream() {
        rxType = "private-cream";
        button.setText("Shop Private");
        imageView.setImageResource(R.drawable.private_cream_product);
        productNameView.setText("The Private Cream");
        featureView.setText("·Genitals ·Anus ·Groin ·Underarms");
        button.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeedPage(getContext(), "private-cream");
        });
        setRatingByType(rxType);
    }

    public void fitForRosacea() {
        rxType = "rosacea-rx";
        button.setText("Shop Red Set");
        imageView.setImageResource(R.drawable.red_set_product);
        productNameView.setText("The Red Set");
        featureView.setText("·rosacea ·acne-like bumps ·redness");
        button.setOnClickListener(v -> {
            // This lambda reads the `rxType` field when it is clicked, not the value it had when
            // it was set up.
            MuselyHelper.openRxProductFeedPage(getContext(), rxType);
        });
        setRatingByType(rxType);
    }

    public void fitForHair() {
        rxType = "hair-rx";
        button.setText("Shop Hair Solution");
        imageView.setImageResource(R.drawable.hair_solution_product);
        productNameView.setText("The Hair Solution");
        featureView.setText("·hair loss ·hair regrowth ·thinning hair");
        button.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeedPage(getContext(), rxType);
        });
        setRatingByType(rxType);
    }

    public void setItemWidth(int itemWidth) {
        // Widths of zero or less are ignored and the current layout params are kept.
        if (itemWidth > 0) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (params == null) {
                // A root with no params yet gets full-width, wrap-content `LinearLayout` params so
                // that the width below has something to be set on.
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.width = itemWidth;
            rootView.setLayoutParams(params);
        }
    }

    public void fitForSkin2() {
        fitForSkin();
        // Runs after the base fit, so its "Shop Now" replaces the type-specific label.
        button.setText("Shop Now");
    }

    public void fitForSpot2() {
        fitForSpot();
        button.setText("Shop Now");
    }

    public void fitForNeck2() {
        fitForNeck();
        button.setText("Shop Now");
    }

    public void fitForSpotPeel2() {
        fitForSpotPeel();
        button.setText("Shop Now");
    }

    public void fitForPrivateCream2() {
        fitForPrivateCream();
        button.setText("Shop Now");
    }

    /**
     * The parameter is stored first, but any matched `fitFor*` method replaces it with its
     * canonical string. An unmatched type clears it to "" and leaves the views as they were.
     */
    public void setRxType(String rxType, boolean v2) {
        this.rxType = rxType;
        if (MuselyHelper.isFaceRxType(rxType)) {
            if (v2) {
                fitForSkin2();
            } else {
                fitForSkin();
            }
        } else if (MuselyHelper.isSpotRxType(rxType)) {
            if (v2) {
                fitForSpot2();
            } else {
                fitForSpot();
            }
        } else if (MuselyHelper.isNeckRxType(rxType)) {
            if (v2) {
                fitForNeck2();
            } else {
                fitForNeck();
            }
        } else if (MuselyHelper.isSpotPeelType(rxType)) {
            if (v2) {
                fitForSpotPeel2();
            } else {
                fitForSpotPeel();
            }
        } else if (MuselyHelper.isPrivateCreamType(rxType)) {
            if (v2) {
                fitForPrivateCream2();
            } else {
                fitForPrivateCream();
            }
        } else if (MuselyHelper.isRosaceaType(rxType)) {
            // The rosacea and hair types have no v2 variant; the v2 block below still sets their
            // label to "Shop Now".
            fitForRosacea();
        } else if (MuselyHelper.isHairLossType(rxType)) {
            fitForHair();
        } else {
            this.rxType = "";
        }

        if (v2) {
            button.setText("Shop Now");
            // The colour is looked up with the argument as given, not the canonical field, so only
            // an argument that exactly matches a map key gets a background.
            Integer bgColor = rxBgColors.get(rxType);
            if (bgColor != null) {
                PaintDrawable drawable = new PaintDrawable(bgColor);
                // The corner radius is turned from dp to pixels so that the rounding looks the
                // same on every screen density.
                drawable.setCornerRadius(TrusperUtils.dip2px(getContext(), 10.0f));
                imageBgView.setBackground(drawable);
            }
        }
    }

    public String getRxType() {
        return rxType;
    }

    public void setRating(double rating, int reviewsCount) {
        // A missing or zero rating is shown as a full 5.0 rather than as an empty bar.
        if (rating <= 0) {
            rating = 5.0;
        }
        scoreLabel.setText(String.format("%.1f", rating));
        ratingBar.setRating((float) rating);
        if (reviewsCount > 0) {
            // No count hides the review text by clearing it, rather than showing "(0)".
            reviewsLabel.setText(String.format("(%s)", TrusperUtils.formatNumber(reviewsCount)));
        } else {
            reviewsLabel.setText("");
        }
    }

    public void setRating(Comments config) {
        // A null source leaves the score layout with whatever visibility it had; only a non-null
        // one makes it visible.
        if (config != null) {
            setRating(config.getScore(), config.getCount());
            scoreLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setRating(Product product) {
        if (product != null) {
            setRating(product.getRating(), product.getReviewsCount());
            scoreLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setRating(FaceRxProductConfig config) {
        if (config != null) {
            setRating(config.getRating(), config.getReviewsCount());
            scoreLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setRatingByType(String rxType) {
        // An empty argument falls back to the type already stored on the card; an unknown type
        // gives a null config, so the rating views stay as they were.
        FaceRxProductConfig config = FaceRxProductConfig.getRxProductConfigByCode(TextUtils.isEmpty(rxType) ? this.rxType : rxType);
        setRating(config);
    }
}
