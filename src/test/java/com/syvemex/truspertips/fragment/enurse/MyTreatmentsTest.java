package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H35: the eNurse tab's treatment opens its prescription detail and its treatment history. */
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
        assertTrue(server.store().received("GET", "/rx/prescription/extId/9001"));
        assertTrue(server.store().received("GET", "/u/me/att"));

        // the list of the face cream's prescriptions: the two acne ones, not the dark spot cream
        IntentManager.FaceRx.viewPrescriptionHistory(detail, "face-rx", "Prescription", null);
        Activity list = next();
        assertNotNull(find(list.getWindow().getDecorView(), "Prescription status: ACTIVE"));
        assertNull(find(list.getWindow().getDecorView(), "Dark Spot Cream"));
    }
}
