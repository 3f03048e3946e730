/*
 * Shows progress toward a free membership, as counts of followers, popular tips and sales against
 * their minimums. It renders as a title and three lines of text through SimpleTextDataView's show.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.syvemex.truspertips.model.MembershipModel;

/**
 * What is left to earn a free membership: followers, popular tips and sales.
 */
public class FreeMembershipTaskView extends SimpleTextDataView<MembershipModel> {
    public FreeMembershipTaskView(Context context) {
        super(context);
    }

    public FreeMembershipTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindData(MembershipModel data) {
        // Null data leaves whatever was shown before.
        if (data == null) {
            return;
        }
        // Locale.US keeps the digits ASCII. For example, 3 of 10 followers, 1 of 5 popular tips
        // and 0 of 2 sales give "Followers 3/10", "Popular tips 1/5" and "Sales 0/2" on separate
        // lines.
        show("Earn a free membership", String.format(java.util.Locale.US, "Followers %d/%d\nPopular tips %d/%d\nSales %d/%d", data.getNumFollowers(), data.getMinFollowers(), data.getNumPopularTips(), data.getMinPopularTips(), data.getNumSales(), data.getMinSales()));
    }
}
