package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** H37: the expired dark spot prescription is renewed: chosen among the renewable ones, and its checkup visit starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RxScreensBase.PlainTabHost.class, RxScreensBase.PlainTabSpec.class})
public class RenewPrescriptionTest extends RxScreensBase {

    @Test
    public void renewalChosenStartsItsCheckupVisit() throws Exception {
        server.reset();
        Activity main = mainPage();
        // As a row of the treatments list opens its prescription
        IntentManager.FaceRx.viewPrescriptionPage(main, "25002", null, "");
        Activity detail = next();
        tap(detail, "Renew");
        Activity selection = next();
        tap(selection, "Renew or Change Prescriptions (1)");
        Activity checkup = next();
        tap(checkup, "Start");
        Activity questionnaire = next();

        assertEquals("TeaDocQuestionnairesFragment", ((androidx.fragment.app.FragmentActivity) questionnaire)
                .getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName());
        Map<String, Object> doc = server.store().teadocUserOf(server.store().user(101));
        boolean renewVisit = false;
        for (Object o : Json.array(server.store().visitListJson(doc, "").get("list"))) {
            Map<String, Object> sd = Json.map(Json.map(Json.map(o).get("vd")).get("sd"));
            if ("spot-rx".equals(sd.get("c")) && "RENEW".equals(sd.get("t"))) renewVisit = true;
        }
        assertTrue(renewVisit);
        assertTrue(server.store().received("GET", "/renewable"));
    }
}
