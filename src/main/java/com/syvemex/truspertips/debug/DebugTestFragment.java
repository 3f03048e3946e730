/*
 * Shows three example layouts stacked in the base fragment's scrolling buttonLayout, inflated
 * after super.initView has created it; initData only keeps the base title setup.
 */
package com.syvemex.truspertips.debug;

import android.view.LayoutInflater;

import com.syvemex.truspertips.R;

public class DebugTestFragment extends DebugToolBaseFragment {

    @Override
    protected void initView() {
        super.initView();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_example_test, buttonLayout);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_example_test2, buttonLayout);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_example_test3, buttonLayout);
    }

    @Override
    protected void initData() {
        super.initData();

    }
}
