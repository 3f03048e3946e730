/*
 * Presents the spot cream details: four underlined ingredient rows, each opening a shared popup
 * with an HTML-formatted description, plus a link to the formula page. initView builds the views
 * and the single popup, and it picks the third row's title from the HQ-free-plus config flag.
 * setEvent attaches the click handlers, so it needs initView to have run first. The same flag is
 * read again at click time to choose the matching popup text.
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
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.popupWindows.SingleMessagePopup;

public class SpotCreamProductDetailFragment extends BasicFragment {

    protected CustomNestedScrollView scrollView;

    protected TextView ingredentView1;
    protected TextView ingredentView2;
    protected TextView ingredentView3;
    protected TextView ingredentView4;
    protected TextView howWorksView;

    /**
     * One popup instance serves all four rows. Each click overwrites its text before showing it,
     * so it only ever holds the description of the row tapped last.
     */
    private SingleMessagePopup ingredientsPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_feed_3_spot_product, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        ingredentView1 = (TextView) findViewById(R.id.ingredients_1);
        ingredentView2 = (TextView) findViewById(R.id.ingredients_2);
        ingredentView3 = (TextView) findViewById(R.id.ingredients_3);
        ingredentView4 = (TextView) findViewById(R.id.ingredients_4);
        // Underlining is set on each label's text paint, marking the rows as tappable without
        // changing the string resources.
        ingredentView1.getPaint().setUnderlineText(true);
        ingredentView2.getPaint().setUnderlineText(true);
        ingredentView3.getPaint().setUnderlineText(true);
        ingredentView4.getPaint().setUnderlineText(true);

        ingredientsPopup = new SingleMessagePopup(getContext());

        TextView hqFreeView = (TextView) findViewById(R.id.ingredients_3_title);
        // Decided once when the view is built; the click handler for this row reads the flag again
        // on its own.
        hqFreeView.setText(AppConfigHelper.isDefaultHQFreePlusAvailable() ? R.string.hq_free_plus : R.string.hq_free);

        howWorksView = (TextView) findViewById(R.id.how_works);
    }

    @Override
    protected void initData() {
        setTitle("Product Details");
    }

    /**
     * Each listener goes on the label's parent ViewGroup, so the whole row responds to taps, not
     * just the text. Html.fromHtml turns the markup in each string resource into styled text.
     */
    @Override
    protected void setEvent() {
        ((ViewGroup) ingredentView1.getParent()).setOnClickListener(v -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.spot_cream_ingredients_erase)));
            ingredientsPopup.show(v);
        });

        ((ViewGroup) ingredentView2.getParent()).setOnClickListener(v -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.spot_cream_ingredients_nurture)));
            ingredientsPopup.show(v);
        });

        ((ViewGroup) ingredentView3.getParent()).setOnClickListener(v -> {
            // Resolved per click rather than cached. It matches the title chosen in initView as
            // long as the flag has not changed between the two reads.
            int strRes = AppConfigHelper.isDefaultHQFreePlusAvailable() ?
                    R.string.spot_cream_ingredients_hq_free_plus : R.string.spot_cream_ingredients_hq_free;
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(strRes)));
            ingredientsPopup.show(v);
        });

        ((ViewGroup) ingredentView4.getParent()).setOnClickListener(v -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.spot_cream_ingredients_melasma)));
            ingredientsPopup.show(v);
        });

        // No arguments are passed, so SpotFormulaFragment keeps its default spot content rather
        // than the neck variant.
        howWorksView.setOnClickListener(v -> IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotFormulaFragment.class, null, 0));
    }
}
