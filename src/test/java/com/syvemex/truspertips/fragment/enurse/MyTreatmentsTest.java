/*
 * Covers two eNurse paths under Robolectric, with the RxScreens helpers and a shadowed tab host.
 * The first path is the prescription detail, its treatment history, and the prescription list for
 * one product line. The second is Order refills on a treatment whose status is set to inactive
 * directly in the stub store. Each test resets the shared server, then checks both the screens and
 * the store's recorded requests and objects. The second test edits the store before mainPage()
 * loads, so the screens are built from the changed data.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The eNurse tab's treatment opens its prescription detail and its treatment history; My Treatments' Order
 * refills turns a cancelled treatment back on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class MyTreatmentsTest extends AccountSteps.RxScreens {

    @Test
    public void prescriptionDetailAndHistoryShow() throws Exception {
        server.reset();
        Activity main = mainPage();
        tap(main, "Detail");
        Activity detail = next();
        assertNotNull(find(detail.getWindow().getDecorView(), "The Anti-Aging Night Cream"));
        assertNotNull(find(detail.getWindow().getDecorView(), "Active"));
        // on Auto-Refill already: nothing to turn on
        assertNull(find(detail.getWindow().getDecorView(), "Turn on"));
        // a prescription runs a year: its expiry date shows
        assertNull(find(detail.getWindow().getDecorView(), "---"));

        tap(detail, "Treatment history");
        Activity history = next();
        // the two acne prescriptions, each of its own visit, with the fills of the year done and left
        assertNotNull(find(history.getWindow().getDecorView(), "Treatment Plan(2)"));
        assertNotNull(find(history.getWindow().getDecorView(), "1 out of 12 filled"));
        // Opening the history must have fetched the prescription by its extId and the user's att
        // data.
        assertTrue(server.store().received("GET", "/rx/prescription/extId/9001"));
        assertTrue(server.store().received("GET", "/u/me/att"));

        // the list of the face cream's prescriptions: the two acne ones, not the dark spot cream
        IntentManager.FaceRx.viewPrescriptionHistory(detail, "face-rx", "Prescription", null);
        Activity list = next();
        assertNotNull(find(list.getWindow().getDecorView(), "Prescription status: ACTIVE"));
        assertNull(find(list.getWindow().getDecorView(), "Dark Spot Cream"));
    }

    @Test
    public void orderRefillsTurnsCancelledTreatmentOn() throws Exception {
        server.reset();
        // the night cream's refills cancelled (Manage's Cancel all future refills)
        Map<String, Object> prescription = null;
        // The test keeps a direct reference to the stored pr-1 map; if pr-1 were missing,
        // prescription stays null and the put below throws.
        for (Object o : server.store().list("prescriptions")) {
            if ("pr-1".equals(Json.map(o).get("id"))) prescription = Json.map(o);
        }
        // The later ACTIVE check reads this same map, so it passes only if the server updates the
        // stored object in place.
        prescription.put("status", "INACTIVE");
        Activity main = mainPage();
        main.findViewById(R.id.prescriptions).performClick();
        Activity treatments = next();
        assertNotNull(find(treatments.getWindow().getDecorView(), "Inactive"));
        tap(treatments, "Order refills");
        // Yes belongs to the confirmation dialog, so it is found through the latest dialog shown.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
        AccountSteps.settle(3);
        assertEquals("ACTIVE", prescription.get("status"));
        // its next refill date is asked for, as the Manage page asks
        Activity schedule = next();
        tap(schedule, "Save");
        assertTrue(server.store().received("PUT", "/rx/prescription/extId/9001/refillDate"));

        // The list is opened again so that it is rebuilt from the updated store.
        main.findViewById(R.id.prescriptions).performClick();
        Activity again = next();
        assertNotNull(find(again.getWindow().getDecorView(), "Active"));
        assertNull(find(again.getWindow().getDecorView(), "Order refills"));
    }
}
