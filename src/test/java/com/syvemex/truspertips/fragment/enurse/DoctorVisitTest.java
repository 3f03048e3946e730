/*
 * Starts the zip code page of the purchase flow with product and sku ids in the bundle, fills in
 * zip and state, and steps through the doctor and visit pages with Next. It then hands the
 * questionnaire page to answerVisitQuestions. Afterwards it finds the created visit in the
 * server's visit list for user 101. It checks that visit's "st" value, that every question of type
 * "qn" carries a true "f", and that the answers were posted.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A doctor visit for the rosacea cream: shipping state, the doctor, a new visit and its questionnaire answered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class DoctorVisitTest extends AccountSteps.RxScreens {

    @Test
    public void visitCreatedAndQuestionsAnswered() throws Exception {
        // The reset leaves only seeded visits, so the match below is the visit this flow created.
        server.reset();
        Activity main = mainPage();
        // As a product feed's Buy does in questionnaire-first mode
        Bundle args = new Bundle();
        args.putString(Constants.INTENT_PRODUCT_ID, "r25-rosacea");
        args.putString(Constants.INTENT_SKU_ID, "r25-rosacea-a");
        IntentManager.CommonFragment.launchFragmentIntent(main, FaceRxPurchaseZipCodeFragment.class, args, 0);
        Activity zip = next();
        ((EditText) zip.findViewById(R.id.zip_code)).setText("12207");
        ((EditText) zip.findViewById(R.id.state)).setText("NY");
        tap(zip, "Next");
        Activity doctor = next();
        tap(doctor, "Next");
        Activity visit = next();
        tap(visit, "Next");
        answerVisitQuestions(next());

        Map<String, Object> doc = server.store().teadocUserOf(server.store().user(101));
        Map<String, Object> created = null;
        // Scans the whole list and keeps the last match. If nothing matches, created stays null
        // and the next line fails with a NullPointerException.
        for (Object o : Json.array(server.store().visitListJson(doc, "").get("list"))) {
            Map<String, Object> vd = Json.map(Json.map(o).get("vd"));
            // a visit for the cream-only option of the rosacea treatment
            if ("rosacea-cream".equals(Json.map(vd.get("sd")).get("c")) && "rosacea-rx".equals(Json.map(vd.get("sd")).get("familyCode"))) created = vd;
        }
        assertEquals("n", created.get("st"));
        for (Object quest : Json.array(created.get("qtd"))) {
            // Only entries whose "tp" is "qn" are checked, and the others are skipped.
            if ("qn".equals(Json.map(quest).get("tp"))) assertEquals(true, Json.map(quest).get("f"));
        }
        assertTrue(server.store().received("POST", "/q/i/25103/a"));
    }
}
