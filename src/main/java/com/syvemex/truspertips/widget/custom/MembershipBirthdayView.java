/*
 * Shows a birthday gift title. Only Muse members also get the gift note as text; others get the
 * title with null text.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.syvemex.truspertips.model.MembershipModel;

/**
 * Member birthday gift note.
 */
public class MembershipBirthdayView extends SimpleTextDataView<MembershipModel> {
    public MembershipBirthdayView(Context context) {
        super(context);
    }

    public MembershipBirthdayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindData(MembershipModel data) {
        // Null data leaves the view as it was.
        if (data == null) {
            return;
        }
        show("Birthday gift", data.isMuse() ? "A birthday gift is waiting for you in your birthday month." : null);
    }
}
