/*
 * Collects a cash-out amount in a decimal field inserted into SimpleMessagePopup's layout. The
 * field is checked against the bounds set by show, and a valid value is handed to the done
 * listener through the clicked view's tag. show(parent, min, max) must be used to open the popup,
 * since it sets the range the check relies on and fills the field with max.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

/**
 * Asks how many dollars of coins to cash out, between a minimum and the available amount. Done
 * puts the amount (a Double) into the button's tag before calling the done listener; an amount
 * out of range is refused with a message.
 */
public class CashOutPopupWindow extends SimpleMessagePopup {
    private EditText amountText;
    private double min;
    private double max;
    private View.OnClickListener doneListener;

    public CashOutPopupWindow(Context context) {
        super(context);
        setTitle("Cash out");
        amountText = new EditText(context);
        amountText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountText.setHint("Amount ($)");
        // The field goes right under the description, above the buttons.
        android.view.ViewGroup descParent = (android.view.ViewGroup) descView.getParent();
        // Inserting at descView's index + 1 keeps the field between the description and the
        // buttons. This relies on descView already sitting inside a ViewGroup once the superclass
        // constructor returns.
        descParent.addView(amountText, descParent.indexOfChild(descView) + 1);
        setButton(1, "Transfer to PayPal", v -> {
            double amount;
            try {
                amount = Double.parseDouble(amountText.getText().toString().trim());
            } catch (NumberFormatException e) {
                // Empty or non-numeric input becomes -1, so it fails the range check below instead
                // of throwing.
                amount = -1;
            }
            // With min 5 and max 20.5, 4.99 and 21 are refused and 20.50 passes. The amount must
            // also be above zero even when min is 0. The popup stays open on a refusal.
            if (amount < min || amount > max || amount <= 0) {
                Toast.makeText(context, String.format(Locale.US, "Enter an amount from $%.2f to $%.2f.", min, max),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // autoboxing stores a Double, so the listener reads it back with getTag and a cast to
            // Double.
            v.setTag(amount);
            if (doneListener != null) {
                doneListener.onClick(v);
            }
        }, false);
        setButton(2, "Cancel", null, true);
        setButton3Text(null);
    }

    public void setOnDoneListener(View.OnClickListener listener) {
        this.doneListener = listener;
    }

    public void show(View parent, double min, double max) {
        this.min = min;
        this.max = max;
        setDescription(String.format(Locale.US, "You can cash out from $%.2f to $%.2f.", min, max));
        // Prefills the highest allowed amount, so 20.5 shows as 20.50; a max of 0 or less leaves
        // the field empty.
        amountText.setText(max > 0 ? String.format(Locale.US, "%.2f", max) : "");
        show(parent);
    }
}
