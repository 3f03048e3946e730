/*
 * Follows the extension flow with the helpers inherited from AccountSteps.RxScreens: main page,
 * treatment detail, the doctor extend link, then the extension page and its Confirm. It then
 * checks that the latest dialog shows the failure text and that the server's consultOrders list
 * holds exactly one unpaid order with the expected ids.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** From the eNurse tab's treatment, the doctor's extend link, then Confirm: the consult order is taken, unpaid, and the app says it failed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class ConsultationExtensionTest extends AccountSteps.RxScreens {

    @Test
    public void extensionOrderIsTakenUnpaid() throws Exception {
        // The reset clears earlier orders, so the size check of 1 below counts only this test's
        // order.
        server.reset();
        Activity main = mainPage();
        tap(main, "Detail");
        Activity detail = next();
        View extend = detail.findViewById(R.id.doctor_extend);
        // The link becomes visible only after the detail page has loaded, so this polls up to 20
        // single settles before the assert.
        for (int i = 0; i < 20 && !extend.isShown(); i++) AccountSteps.settle(1);
        assertTrue("the extend link is not shown", extend.isShown());
        extend.performClick();
        Activity page = next();
        // the visit and the consult product are in
        TextView expires = page.findViewById(R.id.extension_expired_time);
        // Waits until the expiry text is filled, then gives four more settles for the remaining
        // fields before the card text is read.
        for (int i = 0; i < 20 && expires.getText().length() == 0; i++) AccountSteps.settle(1);
        AccountSteps.settle(4);
        // paid with the card on file
        assertEquals("Visa ending in 4242", ((TextView) page.findViewById(R.id.bank_card)).getText().toString());
        page.findViewById(R.id.confirm).performClick();
        AccountSteps.settle(3);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requires both a showing dialog and the failure text, so an older dialog that has closed
        // cannot pass.
        assertTrue("no failure shown", dialog != null && dialog.isShowing()
                && find(dialog.getWindow().getDecorView(), "Failed to extend. Please try again later.") != null);
        List<Object> orders = server.store().list("consultOrders");
        assertEquals(1, orders.size());
        Map<String, Object> order = Json.map(orders.get(0));
        assertEquals("9001", order.get("extId"));
        assertEquals("59lew4qj-a", order.get("skuId"));
        assertEquals("UNPAID", order.get("paidStatus"));
    }
}
