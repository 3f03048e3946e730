/*
 * Turns the ingredient labels of a neck-cream section into tappable explainers. initView
 * underlines four ingredient names and gives each a popup, and the formulas label gets one too.
 * Formulas and tretinoin open static layouts, niacinamide and hyaluronic acid open one-line text
 * popups, and hydroquinone opens the shared howItWorks popup. howItWorks is static and needs only
 * an anchor view and a name, so it works without a holder instance.
 */
package com.syvemex.truspertips.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.config.FaceRxMainFeedProductDetail;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.List;

public class NeckCreamIngredientsSectionViewHolder extends CustomBaseViewHolder {

    protected List<FaceRxMainFeedProductDetail> products;

    public TextView formulasView;
    public TextView hydroquinoneView;
    public TextView tretinoinView;
    public TextView niacinamideView;
    public TextView hyaluronicView;

    public NeckCreamIngredientsSectionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        formulasView = (TextView) findViewById(R.id.formulas);
        tretinoinView = (TextView) findViewById(R.id.tretinoin);
        hydroquinoneView = (TextView) findViewById(R.id.hydroquinone);
        niacinamideView = (TextView) findViewById(R.id.niacinamide);
        hyaluronicView = (TextView) findViewById(R.id.hyaluronic_acid);

        // Underlining through each label's paint marks the four ingredient names; the formulas
        // label keeps the style it has in the layout.
        tretinoinView.getPaint().setUnderlineText(true);
        niacinamideView.getPaint().setUnderlineText(true);
        hyaluronicView.getPaint().setUnderlineText(true);
        hydroquinoneView.getPaint().setUnderlineText(true);

        formulasView.setOnClickListener(v -> TrusperUtils.showStaticPopup(v, R.layout.layout_neck_cream_2_formulas));
        // The popup title comes from the label's current text, so renaming the label in the layout
        // also renames the popup title.
        hydroquinoneView.setOnClickListener(v -> howItWorks(v, ((TextView) v).getText().toString()));
        tretinoinView.setOnClickListener(v -> TrusperUtils.showStaticPopup(v, R.layout.layout_how_tretinoin_works));
        niacinamideView.setOnClickListener(v -> TrusperUtils.showSimpleTextPopup(getContext(), "A skin-brightener that hydrates the skin and shrinks pores.", v));
        hyaluronicView.setOnClickListener(v -> TrusperUtils.showSimpleTextPopup(getContext(), "Hydrates the skin and encourages skin cell renewal.", v));
    }

    /**
     * Builds a new anonymous BasicPopup on each call. A null anchor returns early because the view
     * supplies both the popup's context and the anchor passed to show.
     */
    public static void howItWorks(View v, String ingredientName) {
        if (v == null) {
            return;
        }
        new BasicPopup(v.getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                inflateContentView(R.layout.layout_how_neck_cream_works);
                TextView titleTV = (TextView) rootView.findViewById(R.id.title);
                // A null or empty name keeps the title from the layout. Otherwise a name such as
                // Hydroquinone gives the title How Hydroquinone Works.
                if (!TextUtils.isEmpty(ingredientName)) {
                    titleTV.setText(String.format("How %s Works", ingredientName));
                }
            }
        }.show(v);
    }

}
