/*
 * Configures the shared category page for hair loss treatments. It supplies the layout, the name
 * "Hair" and the ordered category codes, and retitles the grouped treatments section after the
 * base views are bound. It leaves the FAQ section as the base sets it, and its setProducts
 * override only delegates to the base.
 */
package com.syvemex.truspertips.fragment.feed5;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.TreatmentProductSection;

import java.util.List;

public class HairLossCategoryFragment extends CategoryBaseFragment {

    @Override
    protected void initView() {
        super.initView();
        treatments2VH.setTitle("Prevent Hair Loss Today");
    }

    @Override
    protected void initData() {
        // Logged before super.initData(), so the page-view event is sent before the product fetch
        // starts.
        GlobalAnalytics.getInstance().log("VIEW_HAIR_LOSS_TREATMENTS_PAGE");
        super.initData();
    }

    @Override
    protected void setProducts(List<Product> products) {
        super.setProducts(products);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_category_hair_loss;
    }

    @Override
    protected List<String> categoryCodes() {
        return TreatmentProductSection.hairLossCategoryCodes;
    }

    @Override
    protected String getCategoryName() {
        return "Hair";
    }
}
