/*
 * Rx variant of the checkout screen that reuses CheckOutActivity and changes its layout and
 * labels. After the base views exist, it shows a new back control and the first Rx section, moves
 * the checkout button bar into the second bottom layout and hides the top bar. On each progress
 * update it swaps the bottom buttons, header height and title for the current step, and in debug
 * builds a long press on back reopens the standard checkout.
 */
package com.syvemex.truspertips.activity.mp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.TrusperUtils;

public class FaceRxCheckOutActivity extends CheckOutActivity {
    private TextView bottomNextBtn;
    private LinearLayout checkoutBottomButtonLayout;
    @Deprecated
    private LinearLayout bottomButtonLayout;
    private LinearLayout checkoutTopButtonLayout;
    private LinearLayout checkoutBottomButtonLayout2;
    private View newBack;

    @Override
    protected void initView() {
        super.initView();
        newBack = findViewById(R.id.back_new);
        newBack.setVisibility(View.VISIBLE);
        // Clicks on the new back view are routed through TrusperUtils.delegateClick to the title
        // bar's back control.
        TrusperUtils.delegateClick(newBack, titleBar.back);
        View faceRxSection1 = findViewById(R.id.face_rx_section1);
        faceRxSection1.setVisibility(View.VISIBLE);
        checkoutTopButtonLayout = (LinearLayout) findViewById(R.id.top_button_layout);
        checkoutTopButtonLayout.setVisibility(View.VISIBLE);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_button_layout);
        checkoutBottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_button_checkout);
        bottomNextBtn = (TextView) findViewById(R.id.bottom_next);
        checkoutBottomButtonLayout2 = (LinearLayout) findViewById(R.id.bottom_button_layout_2);
        ViewGroup parent = (ViewGroup) checkoutBottomButtonLayout.getParent();
        // A view that already has a parent cannot be added to another, so it is removed first; the
        // check keeps a repeat call from moving it twice, and index 0 places it first.
        if (parent != checkoutBottomButtonLayout2) {
            parent.removeView(checkoutBottomButtonLayout);
            checkoutBottomButtonLayout2.addView(checkoutBottomButtonLayout, 0);
        }
        checkoutTopButtonLayout.setVisibility(View.VISIBLE);
        checkOutStateView.fitForFaceRx();
        findViewById(R.id.top_bar).setVisibility(View.GONE);
    }

    public TextView getBottomNextButton() {
        return bottomNextBtn;
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        if (DebugTools.shouldShowDebugTool()) {
            // Reopens the plain checkout with this screen's extras and closes this one.
            newBack.setOnLongClickListener(v -> {
                startActivity(new Intent(getContext(), CheckOutActivity.class).putExtras(getIntent()));
                finish();
                return true;
            });
        }
    }

    @Override
    protected void updateCheckOutStateProgress() {
        super.updateCheckOutStateProgress();
        // At step 1 or beyond the review layout with a 48dp header is shown; below that an 80dp
        // header, titled shipping at 0 or less and payment methods otherwise.
        if (stateProgress >= 1) {
            bottomNextBtn.setVisibility(View.GONE);
            checkoutBottomButtonLayout.setVisibility(View.VISIBLE);
            bottomButtonLayout.setVisibility(View.GONE);
            titleBar.title.setText("Review Order");
            stickyHeader.setMinimumHeight(TrusperUtils.dip2px(getContext(), 48));

        } else {
            stickyHeader.setMinimumHeight(TrusperUtils.dip2px(getContext(), 80));
            checkoutBottomButtonLayout.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.VISIBLE);
            if (stateProgress <= 0) {
                titleBar.title.setText("Shipping Address");
            } else {
                titleBar.title.setText(R.string.payment_methods);
            }
        }
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Set after the base call so these labels override the base ones.
        placeOrderBtn.setText("Place Order");
        topPlaceOrderBtn.setText("Place Order");
    }
}
