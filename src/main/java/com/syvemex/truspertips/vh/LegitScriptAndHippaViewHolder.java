/*
 * Puts the certification note layout into the root view through
 * BasicSectionViewHolder.fillIfEmpty; nothing is bound or changed after that.
 */
package com.syvemex.truspertips.vh;

import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;

/**
 * The note under the visit forms that the service is LegitScript certified and keeps the user's
 * health data private (HIPAA).
 */
public class LegitScriptAndHippaViewHolder extends CustomBaseViewHolder {

    public LegitScriptAndHippaViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_legit_script_and_hippa);
    }
}
