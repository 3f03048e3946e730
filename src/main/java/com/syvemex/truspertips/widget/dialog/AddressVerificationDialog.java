/*
 * Fills a custom view under the fixed message with the suggested address first, then a "You
 * entered:" label and the entered address, both formatted from the Address given to setData. The
 * button handler closes the dialog itself only when no listener is set; with a listener it only
 * forwards the choice, and the listener must dismiss.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.model.marketplace.Address;

/**
 * Shows the address the user entered next to the one the address check suggests. "Use
 * suggested" reports useSuggestedAddress, "Keep mine" reports cancel; the listener dismisses.
 */
public class AddressVerificationDialog extends CommonAlertDialog {

    public interface OnDialogDoneListener {
        void useSuggestedAddress();

        void cancel();
    }

    private Address address;
    private OnDialogDoneListener onDialogDoneListener;
    private final TextView enteredView;
    private final TextView suggestedView;

    public AddressVerificationDialog(Context context) {
        super(context);
        setTitle("Verify your address");
        setContent("We couldn't verify the address you entered. Did you mean:");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 0, 40, 20);
        suggestedView = new TextView(context);
        enteredView = new TextView(context);
        TextView enteredLabel = new TextView(context);
        enteredLabel.setText("You entered:");
        enteredLabel.setPadding(0, 20, 0, 0);
        // Order on screen: suggestion, label, entered address.
        layout.addView(suggestedView);
        layout.addView(enteredLabel);
        layout.addView(enteredView);
        setCustomView(layout);
        setDialogMode(2);
        setBtnYesText("Use suggested");
        setBtnCancelText("Keep mine");
        // Any button other than BUTTON_YES counts as keeping the entered address.
        super.setOnDialogButtonClickListener(button -> {
            if (onDialogDoneListener == null) {
                dismiss();
            } else if (button == BUTTON_YES) {
                onDialogDoneListener.useSuggestedAddress();
            } else {
                onDialogDoneListener.cancel();
            }
        });
    }

    public void setOnDialogDoneListener(OnDialogDoneListener listener) {
        this.onDialogDoneListener = listener;
    }

    /**
     * The two text views are filled only here; a null address leaves both empty.
     */
    public void setData(Address address) {
        this.address = address;
        enteredView.setText(getEnteredAddressText());
        suggestedView.setText(getSuggestedAddressText());
    }

    public Address getAddress() {
        return address;
    }

    public String getEnteredAddressText() {
        return format(address);
    }

    public String getSuggestedAddressText() {
        // The suggestion comes from the entered address's getSuggestedAddress; no address or no
        // suggestion gives an empty string.
        return address == null ? "" : format(address.getSuggestedAddress());
    }

    private static String format(Address a) {
        if (a == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        append(sb, a.getStreet(), "\n");
        append(sb, a.getStreet2(), "\n");
        append(sb, a.getCity(), ", ");
        append(sb, a.getState(), " ");
        append(sb, a.getZipcode(), "");
        // Parts are joined with their separators and empty ones skipped: street S, city C, state
        // ST and zip Z give S, a line break, then C, ST Z. trim drops a trailing line break or
        // space, so a street alone gives just S.
        return sb.toString().trim();
    }

    private static void append(StringBuilder sb, String part, String sep) {
        // Null and empty parts add neither text nor separator.
        if (!TextUtils.isEmpty(part)) {
            sb.append(part).append(sep);
        }
    }
}
