/*
 * Makes the root view transparent when one exists, runs the base data setup, then finishes the
 * page at once.
 */
package com.syvemex.truspertips.debug;

import android.graphics.Color;

public class DebugExitFragment extends DebugToolBaseFragment {
    @Override
    protected void initData() {
        if (rootView != null) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }

        super.initData();
        finishInstantly();
    }
}
