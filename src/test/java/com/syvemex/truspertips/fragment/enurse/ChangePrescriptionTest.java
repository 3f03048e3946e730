/*
 * Walks a seeded account through the prescription screens with the helpers inherited from
 * AccountSteps.RxScreens. The path runs from the main page to detail, manage and change dosage,
 * then through a visit to the payment page. There it checks the price rows, confirms, and reads
 * what the server stored under rxRenewals together with the latest error dialog. Back on the
 * change page it makes a switch, checks the second stored renewal, and opens the refill history.
 * Popup choices are not in any activity's view tree, so tapInPopup reaches them through the
 * application shadow's latest popup window.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * From Manage's Change dosage: a dosage change request through its open visit to the payment, which the
 * stand-in never pays, then a switch to the other active acne prescription (free), whose refill history shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class ChangePrescriptionTest extends AccountSteps.RxScreens {

    // Finds the text inside the latest popup's content, climbs to the first clickable ancestor
    // while the parent is still a View, clicks it and settles. A popup holding that text must be
    // showing, because a null from find would fail on the first isClickable call.
    private static void tapInPopup(String text) throws InterruptedException {
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View view = find(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AccountSteps.settle(4);
    }

    @Test
    public void dosageChangeKeptUnpaidAndSwitchMade() throws Exception {
        // The reset makes index 0 and index 1 of rxRenewals below the renewals that this test
        // itself creates.
        server.reset();
        Activity main = mainPage();
        tap(main, "Detail");
        Activity detail = next();
        tap(detail, "Manage");
        Activity manage = next();
        tap(manage, "Change dosage");
        Activity change = next();

        tap(change, "Request a Prescription Change");
        Activity howItWorks = next();
        howItWorks.findViewById(R.id.bottom_button).performClick();
        // The visit's consultation period runs: its doctor page comes first
        Activity doctor = next();
        doctor.findViewById(R.id.bottom_button).performClick();
        Activity options = next();
        tap(options, "Start");
        Activity payment = next();
        // The payment page asks for the first refill date of the new prescription
        Activity date = next();
        tap(date, "Next");
        // The payment page started the date page for a result, and the shadow does not deliver
        // that result by itself. The date page's result code and intent are handed back to the
        // payment page, then the looper settles so the page can update.
        ShadowActivity.IntentForResult dateRequest = shadowOf(payment).getNextStartedActivityForResult();
        shadowOf(payment).receiveResult(dateRequest.intent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
        AccountSteps.settle(4);
        // the dosage change visit is priced from the prescription's change-dosage sku
        assertNotNull(find(payment.getWindow().getDecorView(), "Doctor visit fee"));
        assertNotNull(find(payment.getWindow().getDecorView(), "$10.00"));
        assertNotNull(find(payment.getWindow().getDecorView(), "Visa ending in 4242"));
        // the fee and total come before Confirm
        assertTrue(payment.findViewById(R.id.confirm).getTop() > payment.findViewById(R.id.rx_service_cart).getTop());
        tap(payment, "Confirm");
        // The first Confirm opens a popup, and its own Confirm is a separate view reached through
        // tapInPopup.
        tapInPopup("Confirm");

        // Entry 0 is the dosage change request stored since the reset. The asserts show it was
        // stored with paid false, while the app shows the payment error dialog.
        Map<String, Object> request = Json.map(server.store().list("rxRenewals").get(0));
        assertEquals("changeDosage", request.get("action"));
        assertEquals("25006", String.valueOf(request.get("externalId")));
        assertEquals(false, request.get("paid"));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Payment could not be completed (error 12000). Please check your payment method and try again."));

        // Back on the change page: a switch to the other active acne prescription, which is free
        tap(change, "Change");
        tapInPopup("Submit");
        Activity prescription = next();
        assertNotNull(find(prescription.getWindow().getDecorView(), "Gentle: Tretinoin 0.025%"));
        assertNotNull(find(prescription.getWindow().getDecorView(), "1 out of 12 filled"));
        // Entry 1 is the switch, stored after the unpaid change request.
        Map<String, Object> switched = Json.map(server.store().list("rxRenewals").get(1));
        assertEquals("switch", switched.get("action"));
        assertEquals("r25-pr3", switched.get("toPrescriptionId"));

        // Its formula's refill history lists its refill order
        tap(prescription, "Refill history");
        Activity history = next();
        assertNotNull(find(history.getWindow().getDecorView(), "Price: $39.00"));
    }
}
