/*
 * The custom area holds a radio group of prizes and three fields. setData fills the group, and the
 * Redeem button checks the email and name before calling OnConfrimListener with the chosen prize.
 * Cancel closes through the base class. Redeem never closes the dialog itself, so it stays open
 * after a failed check and after the listener call until the caller dismisses it.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syvemex.truspertips.api.netbean.profile.PrizeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Redeem points for a prize: pick one of the prizes, give the email and name to send it to (and
 * an optional id). Redeem reports them with the chosen prize; the caller dismisses on success.
 */
public class RedeemDialog extends CommonAlertDialog {

    public interface OnConfrimListener {
        void OnConfirm(String email, String name, String identify, PrizeData prizeData);
    }

    private final RadioGroup prizeGroup;
    private final EditText emailText;
    private final EditText nameText;
    private final EditText identifyText;
    /**
     * Prizes in the order of the radio buttons; a button's id minus one is its index in this list.
     */
    private final List<PrizeData> prizes = new ArrayList<>();
    private OnConfrimListener onConfirmListener;

    public RedeemDialog(Context context) {
        super(context);
        setTitle("Redeem");
        setContent(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 0, 40, 0);
        prizeGroup = new RadioGroup(context);
        emailText = new EditText(context);
        emailText.setHint("Email");
        emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nameText = new EditText(context);
        nameText.setHint("Name");
        identifyText = new EditText(context);
        identifyText.setHint("ID (optional)");
        layout.addView(prizeGroup);
        layout.addView(emailText);
        layout.addView(nameText);
        layout.addView(identifyText);
        setCustomView(layout);
        setDialogMode(2);
        setBtnYesText("Redeem");
        super.setOnDialogButtonClickListener(button -> {
            // Cancel is left to the base class, which closes the dialog after this handler
            // returns.
            if (button != BUTTON_YES) {
                return;
            }
            String email = emailText.getText().toString().trim();
            // The email must match the platform's email pattern; on failure a toast shows and the
            // dialog stays open with the text kept.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(getContext(), "Please enter a valid email.", Toast.LENGTH_SHORT).show();
                return;
            }
            String name = nameText.getText().toString().trim();
            // A name of only spaces counts as empty after trimming.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getContext(), "Please enter your name.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (onConfirmListener != null) {
                // The id is optional and may be an empty string; the prize is null when there were
                // no prizes to check.
                onConfirmListener.OnConfirm(email, name, identifyText.getText().toString().trim(), getSelectedPrize());
            }
        });
    }

    public void setData(List<PrizeData> list) {
        // Both the list and the buttons are cleared, so a null list leaves no prize to pick.
        prizes.clear();
        prizeGroup.removeAllViews();
        if (list == null) {
            return;
        }
        prizes.addAll(list);
        for (int i = 0; i < prizes.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // Ids start at 1 so getSelectedPrize can map an id back to an index; e.g. the third
            // prize gets id 3.
            button.setId(i + 1);
            button.setText(String.format("%s (%d points)", prizes.get(i).getTitle(), prizes.get(i).getPoints()));
            prizeGroup.addView(button);
        }
        if (!prizes.isEmpty()) {
            // The first prize is checked by default, so a prize is chosen unless the list is
            // empty.
            prizeGroup.check(1);
        }
    }

    private PrizeData getSelectedPrize() {
        int id = prizeGroup.getCheckedRadioButtonId();
        // A checked id outside 1..size, including -1 when nothing is checked, gives null; e.g.
        // with three prizes, id 2 returns the second.
        return id >= 1 && id <= prizes.size() ? prizes.get(id - 1) : null;
    }

    public void setOnConfirmListener(OnConfrimListener listener) {
        this.onConfirmListener = listener;
    }
}
