/*
 * Basic popup whose content is a remaining-uses line above a ReferralUsersSection from
 * MuselyReferralsFragment. Both are built in initWidget and filled later by the two setters.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.widget.TextView;

import com.syvemex.truspertips.fragment.enurse.MuselyReferralsFragment;
import com.syvemex.truspertips.model.marketplace.PromoCodeReferralUser;

import java.util.List;

/**
 * The friends who used the user's code, and how many uses remain.
 */
public class MyReferralsPopup extends BasicPopup {
    private TextView remainView;
    private MuselyReferralsFragment.ReferralUsersSection usersSection;

    public MyReferralsPopup(Context context) {
        super(context);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        remainView = new TextView(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        // The same 20 dp padding is applied on three sides, with none at the bottom, so the line
        // sits directly above the list.
        remainView.setPadding(pad, pad, pad, 0);
        usersSection = new MuselyReferralsFragment.ReferralUsersSection(context);
        if (contentLayout != null) {
            contentLayout.addView(remainView);
            contentLayout.addView(usersSection.itemView);
        }
    }

    public void setRemainCount(int remain) {
        // For example, 1 gives "1 use left", while 0 or 5 give "uses left".
        remainView.setText(String.format("%d use%s left", remain, remain == 1 ? "" : "s"));
    }

    public void setReferralUsers(List<PromoCodeReferralUser> users) {
        usersSection.setData(users);
    }
}
