/*
 * Rosacea category listing page on top of the shared category page. It supplies the layout, the
 * rosacea category codes, the name and the section title. It logs a page view before the base
 * class loads data.
 */
package com.syvemex.truspertips.fragment.feed5;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.TreatmentProductSection;

import java.util.List;

public class RosaceaCategoryFragment extends CategoryBaseFragment {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_category_rosacea;
    }

    @Override
    protected List<String> categoryCodes() {
        return TreatmentProductSection.rosaceaCategoryCodes;
    }

    @Override
    protected String getCategoryName() {
        return "Rosacea";
    }

    @Override
    protected void initView() {
        super.initView();
        treatments2VH.setTitle("Start Relieving Rosacea Today");
    }

    @Override
    protected void initData() {
        // The event is logged before super.initData starts the base class's data loading.
        GlobalAnalytics.getInstance().log("VIEW_ROSACEA_TREATMENTS_PAGE");
        super.initData();
    }

    /**
     * This override only delegates, so products are handled exactly as in the base class.
     */
    @Override
    protected void setProducts(List<Product> products) {
        super.setProducts(products);
    }
}
