package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionPaymentV3Fragment;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * H37: the expired dark spot prescription is renewed: chosen among the renewable ones, its checkup visit starts, and
 * the renewal is confirmed to the renewed visit's address (kept unpaid: the payment failure shows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class RenewPrescriptionTest extends AccountSteps.RxScreens {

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
        String renewVisit = null;
        for (Object o : Json.array(server.store().visitListJson(doc, "").get("list"))) {
            Map<String, Object> vd = Json.map(Json.map(o).get("vd"));
            Map<String, Object> sd = Json.map(vd.get("sd"));
            if ("spot-rx".equals(sd.get("c")) && "RENEW".equals(sd.get("t"))) renewVisit = String.valueOf(vd.get("i"));
        }
        assertNotNull(renewVisit);
        assertTrue(server.store().received("GET", "/renewable"));

        // As the photos page's next step opens it: the renewal ships to the renewed visit's address and is confirmed
        Bundle payment = new Bundle();
        payment.putString("visitId", renewVisit);
        payment.putString("oldVisitId", "25002");
        IntentManager.CommonFragment.launchFragmentIntent(main, RenewPrescriptionPaymentV3Fragment.class, payment, 0);
        Activity confirmation = next();
        settle(3000);
        tap(confirmation, "Confirm");
        List<Object> orders = server.store().list("rxOrderSubmissions");
        assertEquals(renewVisit, Json.str(Json.map(orders.get(orders.size() - 1)), "externalId", ""));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Payment could not be completed (error 12000). Please check your payment method and try again."));
    }
}
