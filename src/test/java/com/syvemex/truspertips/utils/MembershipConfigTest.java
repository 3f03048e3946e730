/*
 * Saves three membership config values through AppConfigDBManager, replacing any stored config. It
 * then opens MembershipHelpPopupWindow over a bare activity and reads the popup's text views. The
 * fee line must show the rule's membershipFee 15 as $15, and the order-value row must show the
 * threshold 50 as $50.
 */
package com.syvemex.truspertips.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.widget.popupWindows.MembershipHelpPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The membership help popup (MembershipHelpPopupWindow, opened from ManagerMembershipActivity)
 * reads the membership fee from the server's MuseMembershipRule JSON and offers the "order over
 * $N" route when FreeMembershipOverOrderValueEnabled is on ("1", "true" or "yes").
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipConfigTest {

    @Test
    public void serverRuleSetsFeeAndOrderValueRoute() {
        Map<String, String> config = new HashMap<>();
        config.put(AppConfigHelper.Keys.MUSE_DISTRIBUTION_RULE, "{\"membershipFee\":15,\"membershipFreeTrialDays\":30}");
        // The flag is saved as Yes in mixed case, so the order-value row shows only if the popup's
        // check ignores case.
        config.put(AppConfigHelper.Keys.FREE_MEMBERSHIP_OVER_ORDER_VALUE_ENABLED, "Yes");
        config.put(AppConfigHelper.Keys.ORDER_VALUE_FOR_FREE_MEMBERSHIP, "50");
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        manager.deleteAllAppconfig();
        manager.saveAppConfig(config);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MembershipHelpPopupWindow popup = new MembershipHelpPopupWindow(activity);
        // showDialog needs an anchor, so the window's decor view is passed; getContentView is read
        // after showing.
        popup.showDialog(activity.getWindow().getDecorView());
        View root = popup.getContentView();

        assertEquals(activity.getString(R.string.we_will_credit_musely_coins_back_to_your_account, "$15"),
                ((TextView) root.findViewById(R.id.minor_title)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.purchase_free_layout).getVisibility());
        assertEquals("Place an order over $50", ((TextView) root.findViewById(R.id.purchase_money)).getText().toString());
    }
}
