/*
 * Puts the hydroquinone section's layout into its root view and sets the title from a string
 * resource with the spot name filled in.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;

/**
 * The "how hydroquinone works" section of the spot cream pages, titled with the product's name.
 */
public class HowHydroquinoneWorksViewHolder extends CustomBaseViewHolder {

    public TextView titleView;

    public HowHydroquinoneWorksViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_how_hydroquinone_works);
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setSpotName(String name) {
        // When the layout has no title view the call does nothing, even if a name is passed.
        if (titleView != null) {
            titleView.setText(getContext().getString(R.string.vhd_how_hydroquinone_works, name));
        }
    }
}
