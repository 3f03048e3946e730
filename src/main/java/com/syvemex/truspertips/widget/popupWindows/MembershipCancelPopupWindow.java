/*
 * Two-button message popup. The first button calls the CancelMembershipListener if one is set, the
 * second only closes the popup, and the third gets no text. museCancel sets the description from
 * the membership, so it should be called before showDialog.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.model.MembershipModel;

import java.util.Locale;

/**
 * Confirms cancelling a Muse membership, reminding what it has saved; "Cancel membership" calls
 * CancelMembershipListener.cancel.
 */
public class MembershipCancelPopupWindow extends SimpleMessagePopup {

    public interface CancelMembershipListener {
        void cancel();
    }

    private CancelMembershipListener cancelMembershipListener;

    public MembershipCancelPopupWindow(Context context) {
        super(context);
        setTitle("Cancel your membership?");
        setButton(1, "Cancel membership", v -> {
            if (cancelMembershipListener != null) {
                cancelMembershipListener.cancel();
            }
        }, true);
        setButton(2, "Keep my membership", null, true);
        setButton3Text(null);
    }

    public void setCancelMembershipListener(CancelMembershipListener listener) {
        this.cancelMembershipListener = listener;
    }

    /** Text for a Muse member: the savings and perks they give up. */
    public void museCancel(MembershipModel membership) {
        // A null membership, or a saved amount of 0 or less, gives the shorter text. Otherwise the
        // amount is printed with two decimals in US format, so 12.5 shows as $12.50.
        if (membership != null && membership.getSavedAmount() > 0) {
            setDescription(String.format(Locale.US,
                    "You have saved $%.2f with your membership. You will lose your member prices and perks.",
                    membership.getSavedAmount()));
        } else {
            setDescription("You will lose your member prices and perks.");
        }
    }

    public void showDialog(View parent) {
        show(parent);
    }
}
