/*
 * Shows a full-screen explainer of the skin formula with the title bar hidden. Its own back view
 * closes the screen through finishInstantly. An HTML string resource is rendered into one text
 * view. The "see other rates" link is underlined and opens a popup showing the same other-rates
 * layout that the neck treatment page uses.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

public class SkinFormulaFragment extends BasicFragment {
    protected CustomNestedScrollView scrollView;
    protected View backView;

    protected TextView skinTreatmentFasterView;

    protected TextView seeOtherRates;
    protected BasicPopup otherRatesPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_feed_3_skin_formula, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        backView = findViewById(R.id.back);
        skinTreatmentFasterView = (TextView) findViewById(R.id.skin_treatment_2x_faster);
        // Html.fromHtml lets the string resource carry markup such as bold text instead of being
        // shown as raw tags.
        skinTreatmentFasterView.setText(Html.fromHtml(getString(R.string.skin_treatment_2x_faster)));

        seeOtherRates = (TextView) findViewById(R.id.see_other_rates);
        // Underlining through the paint applies to the whole text, not to a single span.
        seeOtherRates.getPaint().setUnderlineText(true);

        otherRatesPopup = new BasicPopup(getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                LayoutInflater.from(SkinFormulaFragment.this.getContext())
                        .inflate(R.layout.layout_face_rx_feed_skin_turnover_other_rates, contentLayout);
            }
        };
        otherRatesPopup.useNewLayout();
    }

    @Override
    protected void initData() {
        // With the title bar hidden, backView is the only way back that this screen itself
        // provides.
        setTitleBarVisible(false);
    }

    @Override
    protected void setEvent() {
        backView.setOnClickListener(v -> finishInstantly());
        seeOtherRates.setOnClickListener(v -> {
            if (otherRatesPopup != null) {
                otherRatesPopup.show(v);
            }
        });
    }
}
