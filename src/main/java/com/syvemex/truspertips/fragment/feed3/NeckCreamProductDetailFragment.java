/*
 * Shows a product detail page with two underlined ingredient entries and a link to how the product
 * works. Both ingredient rows share one popup: each click sets the popup text from its own HTML
 * string resource and shows it anchored to the clicked row. The how-it-works link opens
 * SpotFormulaFragment with the neck flag set to true.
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
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.popupWindows.SingleMessagePopup;

public class NeckCreamProductDetailFragment extends BasicFragment {

    protected CustomNestedScrollView scrollView;
    protected TextView ingredientView1;
    protected TextView ingredientView2;

    /**
     * One popup instance serves both ingredient rows; its text is replaced before every show, so
     * the last clicked row decides what it displays.
     */
    private SingleMessagePopup ingredientsPopup;

    protected TextView howWorksView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_feed_3_neck_product, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        ingredientView1 = (TextView) findViewById(R.id.ingredients_1);
        ingredientView2 = (TextView) findViewById(R.id.ingredients_2);
        // Underlining is set on each view's Paint, so the whole text draws underlined without any
        // span in the text itself.
        ingredientView1.getPaint().setUnderlineText(true);
        ingredientView2.getPaint().setUnderlineText(true);

        ingredientsPopup = new SingleMessagePopup(getContext());

        howWorksView = (TextView) findViewById(R.id.how_works);
    }

    @Override
    protected void initData() {
        setTitle("Product Details");
    }

    @Override
    protected void setEvent() {
        // The click target is the parent of each ingredient text, so the whole row responds and
        // not only the text; the cast expects that parent to be a ViewGroup.
        ViewGroup ingredientButton = (ViewGroup) ingredientView1.getParent();
        ingredientButton.setOnClickListener(view -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.neck_cream_ingredients_neck)));
            ingredientsPopup.show(view);
        });
        ViewGroup ingredientButton2 = (ViewGroup) ingredientView2.getParent();
        ingredientButton2.setOnClickListener(view -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.neck_cream_ingredients_chest)));
            ingredientsPopup.show(view);
        });

        howWorksView.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("neck", true);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotFormulaFragment.class, bundle, 0);
        });
    }
}
