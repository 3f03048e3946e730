/*
 * Dosage confirmation on SimpleMessagePopup. setDosageChange and setDate store their values and
 * call refreshText, which rebuilds the whole description from whatever is set so far. initWidget
 * reapplies the title, buttons and text, so a rebuilt layout shows the same state. The second
 * button is Cancel, and the first is left for the caller.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Confirms a dosage change before payment: old and new dosage and the date it starts. The caller
 * sets button's click.
 */
public class PrescriptionChangeConfirmPopup extends SimpleMessagePopup {
    public ImageView imageView;
    private String oldDosage;
    private String newDosage;
    private String date;

    public PrescriptionChangeConfirmPopup(Context context) {
        super(context);
    }

    /** Runs again when a caller switches to the new layout (useNewLayout), so the texts hold there too. */
    @Override
    protected void initWidget() {
        super.initWidget();
        // Exposes the parent's iconView so callers can set the icon.
        imageView = iconView;
        setTitle("Confirm your change");
        setButtonText("Confirm");
        setButton(2, "Cancel", null, true);
        setButton3Text(null);
        refreshText();
    }

    public void setDosageChange(String oldDosage, String newDosage) {
        this.oldDosage = oldDosage;
        this.newDosage = newDosage;
        refreshText();
    }

    public void setDate(String date) {
        this.date = date;
        refreshText();
    }

    /**
     * Lines appear only for values that are set. Old "10 mg", new "20 mg" and date "Monday" give
     * "Dosage: 10 mg → 20 mg" and then "Starts: Monday". With no old dosage the first line reads
     * "New dosage: 20 mg". With nothing set the description is empty.
     */
    private void refreshText() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(newDosage)) {
            sb.append(TextUtils.isEmpty(oldDosage) ? "New dosage: " + newDosage
                    : String.format("Dosage: %s → %s", oldDosage, newDosage));
        }
        if (!TextUtils.isEmpty(date)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append("Starts: ").append(date);
        }
        setDescription(sb);
    }
}
