/*
 * Thanks the user for a first purchase and shows the reward coins from the intent. initWidget adds
 * the layout to the base popup's contentLayout and finds the views, initData writes the coin
 * count, and setEvent makes OK close the popup through close(). Each step calls the base class's
 * version first.
 */
package com.syvemex.truspertips.activity;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;

/**
 * Thanks the user for the first FaceRx purchase and tells the reward coins it earned ("coins", a long);
 * OK closes it.
 */
public class ThanksPurchasingFaceRxPopupActivity extends BasicPopupActivity {

    private TextView coinsView;
    private TextView okButton;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_thanks_purchasing_face_rx_popup,
                contentLayout, false));
        coinsView = findViewById(R.id.coins);
        okButton = findViewById(R.id.ok);
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing intent or a missing extra shows 0 coins.
        long coins = getIntent() == null ? 0 : getIntent().getLongExtra("coins", 0);
        coinsView.setText(getString(R.string.rx_thanks_coins, coins));
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        okButton.setOnClickListener(v -> close());
    }
}
