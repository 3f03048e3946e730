/*
 * Lets a sku id be typed and applied as the prescription's refill product. initData reads the
 * prescription from the arguments, closes the page at once if there is none, and otherwise
 * prefills the field with its current sku id. Apply hands the trimmed id to
 * PrescriptionLogicHelper.customRefillRxProduct, and the page closes when that helper runs the
 * LoginRunnable it was given.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;

/**
 * Debug page of the refill option screen (long click on its title), with the same arguments ("visitId",
 * "prescription"): any sku id typed here becomes the prescription's refill product, after the confirm popup.
 */
public class CustomRefillFragment extends BasicFragment {

    private EditText skuIdView;
    private TextView applyButton;
    private Prescription prescription;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_custom_refill;
    }

    @Override
    protected void initView() {
        skuIdView = findViewById(R.id.sku_id);
        applyButton = findViewById(R.id.apply);
    }

    @Override
    protected void initData() {
        setTitle("Custom Refill");
        Bundle args = getArguments();
        if (args != null) {
            prescription = (Prescription) args.getSerializable("prescription");
        }
        if (prescription == null) {
            finishInstantly();
            return;
        }
        skuIdView.setText(prescription.getSkuId());
    }

    @Override
    protected void setEvent() {
        applyButton.setOnClickListener(v -> {
            String skuId = skuIdView.getText().toString().trim();
            // An empty or blank entry does nothing, so the prescription's sku id stays as it was.
            if (TextUtils.isEmpty(skuId)) {
                return;
            }
            PrescriptionLogicHelper.customRefillRxProduct(getActivity(), v, prescription, skuId, true,
                    new LoginRunnable() {
                        @Override
                        public void run() {
                            // super.run is called first, so the base runnable's work happens
                            // before the page closes.
                            super.run();
                            finishInstantly();
                        }
                    });
        });
    }
}
