/*
 * Fills the popup frame that BasicPopupActivity supplies with the Muse-sharing content, and
 * finishes with RESULT_OK when the continue button is tapped.
 */
package com.syvemex.truspertips.activity.share;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;

/**
 * Shown once before a product is shared: sharing as a Muse earns rewards. "Continue" returns
 * RESULT_OK and the share goes on; closing returns RESULT_CANCELED and the share grid stays.
 * ("shareToInstagram" tells which network the share is for.)
 */
public class ShareProductAsMusePopupActivity extends BasicPopupActivity {

    @Override
    protected void initContentView(LinearLayout contentLayout) {
        // The view is inflated with attachToRoot false so it can be kept in contentView and then
        // added explicitly on the next line.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_share_product_as_muse_popup, contentLayout, false);
        contentLayout.addView(contentView);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        // super.setEvent runs first so the base popup's wiring stays in place; setResult comes
        // before finish so the starter receives RESULT_OK.
        findViewById(R.id.share_as_muse_continue).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
