/*
 * Binds an ingredients section made of tappable labels, each of which opens an explanatory popup
 * anchored to the tapped view. initView looks up the labels, underlines the ingredient names and
 * attaches one click listener per label. Some listeners show a fixed sentence through
 * TrusperUtils.showSimpleTextPopup, and the rest build a BasicPopup whose content is inflated from
 * a layout. The static howItWorks helper is shared by the hydroquinone and azelaic labels and can
 * be called from outside with any anchor view.
 */
package com.syvemex.truspertips.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.config.FaceRxMainFeedProductDetail;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.List;

public class SpotCreamIngredientsSectionViewHolder extends CustomBaseViewHolder {

    public TextView formulasView;
    public TextView hydroquinoneView;
    public TextView azelaicView;
    public TextView niacinamideView;
    public TextView kojicView;
    public TextView vitaminView;
    public TextView hydrocortisoneView;
    public TextView tretinoinView;

    protected List<FaceRxMainFeedProductDetail> products;

    public SpotCreamIngredientsSectionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();

        formulasView = findViewById(R.id.formulas);
        hydroquinoneView = findViewById(R.id.hydroquinone);
        azelaicView = findViewById(R.id.azelaic_acid);
        niacinamideView = findViewById(R.id.niacinamide);
        kojicView = findViewById(R.id.kojic);
        vitaminView = findViewById(R.id.vitamin_c);
        hydrocortisoneView = findViewById(R.id.hydrocortisone);
        tretinoinView = findViewById(R.id.tretinoin);

        // Underlining the ingredient names marks them as tappable; the formulas label is left
        // plain even though it is also clickable.
        hydroquinoneView.getPaint().setUnderlineText(true);
        azelaicView.getPaint().setUnderlineText(true);
        niacinamideView.getPaint().setUnderlineText(true);
        kojicView.getPaint().setUnderlineText(true);
        vitaminView.getPaint().setUnderlineText(true);
        hydrocortisoneView.getPaint().setUnderlineText(true);
        tretinoinView.getPaint().setUnderlineText(true);

        // The popup is built anew on every tap as an anonymous BasicPopup, so its content is
        // inflated and filled inside initWidget each time rather than being cached.
        formulasView.setOnClickListener(view -> {
            BasicPopup popup = new BasicPopup(getContext()) {
                @Override
                protected void initWidget() {
                    super.initWidget();

                    inflateContentView(R.layout.layout_spot_cream_4_formulas);

                    TextView tv1 = contentLayout.findViewById(R.id.spot_fq_free);
                    TextView tv2 = contentLayout.findViewById(R.id.spot_fq_free_details);
                    // The app configuration decides which variant is described: the title and
                    // details switch together between the HQ Free+ and HQ Free texts, so the two
                    // views never disagree.
                    if(AppConfigHelper.isDefaultHQFreePlusAvailable()) {
                        tv1.setText("HQ Free+\nNo Hydroquinone");
                        tv2.setText(R.string.spot_cream_ingredients_hq_free_plus);
                    } else {
                        tv1.setText("HQ Free\nNo Hydroquinone");
                        tv2.setText(R.string.spot_cream_ingredients_hq_free);
                    }
                }
            };
            popup.show(view);
        });

        // The label's own displayed text becomes the ingredient name in the popup title, so
        // changing the label in the layout also changes the title shown.
        hydroquinoneView.setOnClickListener(view -> {
            String details = ((TextView) view).getText().toString();
            howItWorks(view, details);
        });

        azelaicView.setOnClickListener(view -> {
            String details = ((TextView) view).getText().toString();
            howItWorks(view, details);
        });

        // These labels use fixed one-line descriptions instead of the how-it-works layout.
        niacinamideView.setOnClickListener(view -> TrusperUtils.showSimpleTextPopup(
                getContext(),
                "A skin-brightener that hydrates the skin and shrinks pores.",
                view
        ));

        kojicView.setOnClickListener(view -> TrusperUtils.showSimpleTextPopup(
                getContext(),
                "Helps lighten dark spots & encourages healthier skin.",
                view
        ));

        vitaminView.setOnClickListener(view -> TrusperUtils.showSimpleTextPopup(
                getContext(),
                "A potent antioxidant that helps tone and repair your skin.",
                view
        ));

        hydrocortisoneView.setOnClickListener(view -> TrusperUtils.showSimpleTextPopup(
                getContext(),
                "A mild corticosteroid that helps calm redness and irritation.",
                view
        ));

        tretinoinView.setOnClickListener(view -> TrusperUtils.showSimpleTextPopup(
                getContext(),
                "The only FDA approved treatment for anti-aging which speeds up skin turn over and boosts collagen production.",
                view
        ));
    }

    /**
     * Builds and shows a how-it-works popup anchored to the given view, taking its context from
     * that view. A null view returns without showing anything.
     */
    public static void howItWorks(View view, String details) {
        if (view == null) {
            return;
        }
        BasicPopup popup = new BasicPopup(view.getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();

                inflateContentView(R.layout.layout_how_spots_cream_works);

                TextView titleView = rootView.findViewById(R.id.title);

                // With empty or null details the title keeps whatever the layout defines;
                // otherwise a label reading "Azelaic Acid" produces "How Azelaic Acid Works?".
                if (!TextUtils.isEmpty(details)) {
                    titleView.setText(String.format("How %s Works?", details));
                }
            }
        };
        popup.show(view);
    }
}
