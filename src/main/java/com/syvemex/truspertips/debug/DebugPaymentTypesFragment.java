/*
 * Debug page that overrides which payment methods checkout offers. It builds one check box per
 * name in TYPES and ticks those already stored in DebugPrefs. Save writes the ticked names back
 * and closes the page.
 */
package com.syvemex.truspertips.debug;

import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Overrides the payment methods the checkout offers (kept in DebugPrefs); none checked means the
 * server's list is used.
 */
public class DebugPaymentTypesFragment extends DebugToolBaseFragment {

    private static final List<String> TYPES = Arrays.asList("STRIPE", "PAYPAL", "ANDROID_PAY", "BRAINTREE", "HEALNOW");

    private final List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    protected void createButtons() {
        List<String> current = DebugPrefs.getInstance(getContext()).getSupportedPaymentTypes();
        // Clearing first stops the list from holding stale boxes if the buttons are built again.
        checkBoxes.clear();
        // The names serve as both text and tag, so each box's tag is the exact string stored in
        // the preferences.
        checkBoxes.addAll(DebugTools.createGroupTextViews(buttonLayout, () -> new CheckBox(getContext()), TYPES, TYPES));
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(current.contains(String.valueOf(checkBox.getTag())));
        }
        createButton("Save", view -> {
            List<String> types = new ArrayList<>();
            for (CheckBox checkBox : checkBoxes) {
                if (checkBox.isChecked()) {
                    types.add(String.valueOf(checkBox.getTag()));
                }
            }
            // Nothing ticked stores null instead of an empty list, so the server's list is used
            // again.
            DebugPrefs.getInstance(getContext()).setSupportedPaymentTypes(types.isEmpty() ? null : types);
            finishInstantly();
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("Payment methods");
    }
}
