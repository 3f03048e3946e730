/*
 * Shows a fixed message that no doctor serves the user's state, with the state name taken from the
 * "state" argument, and closes the page when Back is tapped.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.text.TextUtils;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;

/**
 * Tells the user that no doctor serves their state ("state") yet; Back returns to the address step.
 */
public class FaceRxPurchaseZipCodeNotSupportFragment extends BasicFragment {

    private TextView messageView;
    private TextView backButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_purchase_zip_code_not_support;
    }

    @Override
    protected void initView() {
        messageView = findViewById(R.id.message);
        backButton = findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        setTitle("Shipping");
        // A missing argument bundle and a missing key both leave state null, and the next line
        // turns that into the words "your state".
        String state = getArguments() == null ? null : getArguments().getString("state");
        messageView.setText(getString(R.string.rx_state_not_supported, TextUtils.isEmpty(state) ? "your state" : state));
    }

    @Override
    protected void setEvent() {
        backButton.setOnClickListener(v -> finishInstantly());
    }
}
