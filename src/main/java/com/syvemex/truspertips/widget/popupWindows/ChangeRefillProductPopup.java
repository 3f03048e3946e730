/*
 * Asks the user to confirm a change of refill product. The title and description are set each time
 * showConfirmDialog runs. The confirm button runs the done runnable, which is looked up at click
 * time.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.model.marketplace.Prescription;

/**
 * Confirms a change of the product a prescription refills with. The first button runs the done
 * runnable, the second goes back.
 */
public class ChangeRefillProductPopup extends SimpleMessagePopup {
    private Runnable doneRunnable;

    public ChangeRefillProductPopup(Context context) {
        super(context);
        setButton(1, "Yes, change my refill", v -> {
            if (doneRunnable != null) {
                doneRunnable.run();
            }
        }, true);
        setButton(2, "Go back", null, true);
        // A null text for the third button leaves just the confirm and go-back choices.
        setButton3Text(null);
    }

    public void setDoneRunnable(Runnable runnable) {
        this.doneRunnable = runnable;
    }

    public void showConfirmDialog(View parentView, Prescription rx) {
        setTitle("Change your refill?");
        setDescription("Your next refill will ship with the product you chose, and the price of "
                + "the refill changes with it.");
        show(parentView);
    }
}
