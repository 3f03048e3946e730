/*
 * Follows the renewal of an expired prescription under Robolectric with the RxScreens helpers.
 * detail opens the prescription, renewalPhotos starts the checkup visit and answers its questions,
 * and the photos are skipped to reach the payment confirmation. The renewal visit's id is found in
 * the doctor-side visit list of the stub store. That id is then matched against the last submitted
 * order's item, whose refExternalId must be 25002. The stub leaves the order unpaid, so the test
 * ends on the payment error dialog.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The expired dark spot prescription is renewed: chosen among the renewable ones, its checkup visit starts, its
 * questions are answered, and the renewal is priced and confirmed to the renewed visit's address (kept unpaid: the
 * payment failure shows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class RenewPrescriptionTest extends AccountSteps.RxScreens {

    @Test
    public void renewalChosenStartsItsCheckupVisit() throws Exception {
        server.reset();
        Activity detail = detail(mainPage(), "Dark Spot Cream");
        // expired: it can be renewed, but neither turned on nor cancelled
        assertNull(find(detail.getWindow().getDecorView(), "Turn on"));
        assertNull(find(detail.getWindow().getDecorView(), "Cancel"));
        // Renew: its checkup visit starts and its questions are answered
        Activity photos = renewalPhotos(detail);

        // The visit list is read as the doctor user linked to user 101 sees it.
        Map<String, Object> doc = server.store().teadocUserOf(server.store().user(101));
        String renewVisit = null;
        for (Object o : Json.array(server.store().visitListJson(doc, "").get("list"))) {
            Map<String, Object> vd = Json.map(Json.map(o).get("vd"));
            Map<String, Object> sd = Json.map(vd.get("sd"));
            // A visit counts as the renewal when its sd block has category spot-rx and type RENEW;
            // if several match, the last one in the list wins.
            if ("spot-rx".equals(sd.get("c")) && "RENEW".equals(sd.get("t"))) renewVisit = String.valueOf(vd.get("i"));
        }
        // A null id here means the renewal visit never reached the server.
        assertNotNull(renewVisit);
        assertTrue(server.store().received("GET", "/renewable"));

        // The payment page prices the renewal visit (the prescription's renew sku) and fills the renewed cream from today
        tap(photos, "Not ready yet");
        Activity later = next();
        tap(later, "Take photos later");
        Activity confirmation = next();
        AccountSteps.settle(6);
        assertNotNull(find(confirmation.getWindow().getDecorView(), "Doctor Visit"));
        assertNotNull(find(confirmation.getWindow().getDecorView(), "$10.00"));
        // paid with the card on file
        assertNotNull(find(confirmation.getWindow().getDecorView(), "Visa ending in 4242"));
        TextView upcoming = ((ViewGroup) confirmation.findViewById(R.id.upcoming_layout)).getChildAt(0).findViewById(R.id.name);
        // Today's date is formatted as MMM dd, yyyy in the default locale, so the label must end
        // with "Will be filled on ", that date and an asterisk.
        assertTrue(upcoming.getText().toString().endsWith("Will be filled on " + new SimpleDateFormat("MMM dd, yyyy").format(new Date()) + "*"));
        // one Confirm: the bar below the page
        assertFalse(confirmation.findViewById(R.id.confirm).isShown());
        tap(confirmation, "Confirm");
        // Submissions pile up in this store list, so the last one is the order just confirmed, and
        // its first item is checked.
        List<Object> orders = server.store().list("rxOrderSubmissions");
        // one item: the renewal visit of the renewed one
        Map<String, Object> item = Json.map(Json.array(Json.map(orders.get(orders.size() - 1)).get("items")).get(0));
        assertEquals(renewVisit, Json.str(item, "externalId", ""));
        assertEquals("25002", Json.str(item, "refExternalId", ""));
        // The latest dialog must carry the stub's payment error text.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Payment could not be completed (error 12000). Please check your payment method and try again."));
    }
}
