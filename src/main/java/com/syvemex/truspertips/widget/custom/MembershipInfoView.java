/*
 * Shows the member level and, when an expiry is known, whether the membership renews or ends on
 * that date. Click listeners set on this view are routed to its nested manage control.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.MembershipModel;

/**
 * Membership status: member or not, and until when.
 */
public class MembershipInfoView extends SimpleTextDataView<MembershipModel> {
    public MembershipInfoView(Context context) {
        super(context);
    }

    public MembershipInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The click listener goes to the manage control that the layout nests in this view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The manage control is found among this view's children, so a listener reaches only that
        // control, not the whole view.
        findViewById(R.id.manage_my_membership).setOnClickListener(l);
    }

    @Override
    protected void bindData(MembershipModel data) {
        if (data == null) {
            return;
        }
        // getExpireAt is read as epoch milliseconds; 0 or less shows no date line. Otherwise the
        // text is "Renews " or "Ends " followed by the date in "MMM dd, yyyy" form.
        show(data.isMuse() ? "Muse member" : "Member", data.getExpireAt() > 0 ? (data.isAutoRenew() ? "Renews " : "Ends ") + new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(new java.util.Date(data.getExpireAt())) : null);
    }
}
