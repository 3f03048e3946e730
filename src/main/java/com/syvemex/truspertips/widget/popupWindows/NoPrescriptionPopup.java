/*
 * Two-button message popup whose description refreshText rebuilds from rxType and type each time
 * either one changes. The first button calls MuselyHelper.openRxProductFeed, and the second only
 * closes the popup.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

import com.syvemex.truspertips.utils.MuselyHelper;

/**
 * Says that the user has no prescription yet for a treatment (or of a kind: type 1 refills,
 * type 2 dosage changes) and offers to start a doctor visit.
 */
public class NoPrescriptionPopup extends SimpleMessagePopup {
    public static final int TYPE_REFILL = 1;
    public static final int TYPE_DOSAGE = 2;

    private String rxType;
    private int type;

    public NoPrescriptionPopup(Context context) {
        super(context);
        setTitle("No prescription yet");
        setButton(1, "Start a doctor visit", v -> MuselyHelper.openRxProductFeed(context, null, null), true);
        setButton(2, "Not now", null, true);
        setButton3Text(null);
        refreshText();
    }

    public void setRxType(String rxType) {
        this.rxType = rxType;
        refreshText();
    }

    public void setType(int type) {
        this.type = type;
        refreshText();
    }

    private void refreshText() {
        // Type 1 reads "refill", type 2 reads "change the dosage of", and any other value,
        // including the default 0, reads "manage". A null rxType reads "a treatment", so type 1
        // with no rxType ends in "for a treatment to refill it."
        String what = type == TYPE_REFILL ? "refill" : type == TYPE_DOSAGE ? "change the dosage of" : "manage";
        String name = rxType == null ? "a treatment" : MuselyHelper.getENurseRxTypeTitle(context, rxType);
        setDescription(String.format("You need an active prescription for %s to %s it.", name, what));
    }
}
