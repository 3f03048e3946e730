/*
 * Configures the shared category page for anti-aging treatments. It supplies the layout, the
 * display name and the ordered category codes that the base class uses to pick and order products.
 * After the base views are bound, it retitles the grouped treatments section and switches the FAQ
 * section to its anti-aging content.
 */
package com.syvemex.truspertips.fragment.feed5;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.TreatmentProductSection;

import java.util.List;

public class AntiAgingCategoryFragment extends CategoryBaseFragment {

    @Override
    protected void initView() {
        // Must run first, because treatments2VH and questionsSection are only created in the base
        // initView; calling setTitle earlier would hit null fields.
        super.initView();
        treatments2VH.setTitle("Start Aging Youthfully\nToday");
        questionsSection.fitForAntiAging();
    }

    @Override
    protected void initData() {
        GlobalAnalytics.getInstance().log("VIEW_ANTI_AGING_TREATMENTS_PAGE");
        super.initData();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_category_anti_aging;
    }

    @Override
    protected List<String> categoryCodes() {
        return TreatmentProductSection.antiAgingCategoryCodes;
    }

    @Override
    protected String getCategoryName() {
        return "Anti Aging";
    }
}
