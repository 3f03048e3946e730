/*
 * Formula list on SimpleMessagePopup. setPrescriptions turns each prescription's getMdd medication
 * into its getN text, plus a getIgd line when present, and puts the result in the description. The
 * static showPopup builds, fills and shows one popup from the anchor's context in a single call.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.syvemex.truspertips.model.teadoc.TeaDocMedicationData;
import com.syvemex.truspertips.model.teadoc.TeaDocPrescriptionData;

import java.util.List;

/**
 * Lists the formulas of a visit's valid prescriptions: each medication's name and ingredients.
 */
public class PrescriptionFormulasPopup extends SimpleMessagePopup {

    public PrescriptionFormulasPopup(Context context) {
        super(context);
        setTitle("Your formulas");
        setButtonText("OK");
        setButton2Text(null);
        setButton3Text(null);
    }

    public void setPrescriptions(List<TeaDocPrescriptionData> prescriptions) {
        StringBuilder sb = new StringBuilder();
        if (prescriptions != null) {
            for (TeaDocPrescriptionData rx : prescriptions) {
                // Null prescriptions and prescriptions without a medication are skipped and leave
                // no gap.
                TeaDocMedicationData medication = rx == null ? null : rx.getMdd();
                if (medication == null) {
                    continue;
                }
                // Medications are separated by a blank line, never before the first one.
                if (sb.length() > 0) {
                    sb.append("\n\n");
                }
                sb.append(medication.getN());
                // An empty or missing getIgd adds no line.
                if (!TextUtils.isEmpty(medication.getIgd())) {
                    sb.append('\n').append(medication.getIgd());
                }
            }
        }
        // A null list, an empty list, or a list whose entries were all skipped leaves sb empty, so
        // the fallback text is shown instead.
        setDescription(sb.length() > 0 ? sb : "No formulas yet.");
    }

    public static void showPopup(View anchor, List<TeaDocPrescriptionData> prescriptions) {
        PrescriptionFormulasPopup popup = new PrescriptionFormulasPopup(anchor.getContext());
        popup.setPrescriptions(prescriptions);
        popup.show(anchor);
    }
}
