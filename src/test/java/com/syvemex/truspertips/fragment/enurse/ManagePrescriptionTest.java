/*
 * Each test resets the stub server, walks from the main page through Detail to Manage with the
 * tap(), next() and find() steps inherited from AccountSteps.RxScreens, then checks both the pages
 * and what the stub store holds or has received. The first test changes the refill date, cancels
 * refills with a typed reason and turns Auto-Refill back on from the reactivation page. The second
 * starts a PayPal payment change, closes Manage and only then delivers the approval link.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.LaunchActivity;
import com.syvemex.truspertips.fragment.ReactivateAutoRefillFragment;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.Map;

/**
 * From the eNurse tab's treatment, Manage: change the refill date, then cancel all future refills with a reason;
 * the reactivation page then lists it and turns Auto-Refill back on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class ManagePrescriptionTest extends AccountSteps.RxScreens {

    // Re-reads the store on each call, so after any step it returns the first entry of the list in
    // latestPrescriptionsJson(101) as the store now holds it.
    private Map<String, Object> prescription() {
        return Json.map(Json.array(server.store().latestPrescriptionsJson(101).get("list")).get(0));
    }

    @Test
    public void refillDateChangedThenCancelledWithReason() throws Exception {
        server.reset();
        Activity main = mainPage();
        tap(main, "Detail");
        Activity detail = next();
        tap(detail, "Manage");
        Activity manage = next();
        // it ships to its visit's address; on Auto-Refill it offers no refill order
        assertTrue(((TextView) manage.findViewById(R.id.address)).getText().toString().contains("12 Elm Street"));
        assertEquals(View.GONE, manage.findViewById(R.id.order_refills_layout).getVisibility());

        // Use rewards on refills, switched on: the opt-in popup lists the treatment
        Switch rewards = manage.findViewById(R.id.opt_switch);
        rewards.setPressed(true);
        rewards.performClick();
        AccountSteps.settle(3);
        assertNotNull(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "The Anti-Aging Night Cream"));

        tap(manage, "Change refill date");
        Activity schedule = next();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 20);
        ((DatePicker) schedule.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(schedule, "Save");
        long planned = (Long) prescription().get("nextPlannedDate");
        // The picker carries no time of day, so the stored date may differ from day's current
        // clock time by hours; the check allows anything under one day, 86,400,000 ms.
        assertTrue(Math.abs(planned - day.getTimeInMillis()) < 24L * 60 * 60 * 1000);

        tap(manage, "Cancel all future refills");
        Activity reasons = next();
        tap(reasons, "Other");
        tap(reasons, "Continue");
        Activity other = next();
        ((EditText) other.findViewById(R.id.edit_reason)).setText("Moving abroad");
        tap(other, "Continue");
        // Both the stored status and the recorded cancel request are checked, so the page must
        // have sent the PUT and the store must reflect it.
        assertEquals("INACTIVE", prescription().get("status"));
        assertTrue(server.store().received("PUT", "/rx/prescription/extId/9001/cancel"));

        // The reactivation page (as its deep link opens it) lists it with Auto-Refill off, and turns it back on
        main.startActivity(IntentManager.CommonFragment.generateFragmentIntent(main, ReactivateAutoRefillFragment.class, null));
        Activity reactivate = next();
        assertNotNull(find(reactivate.getWindow().getDecorView(), "Auto-Refill is OFF"));
        tap(reactivate, "Turn on");
        // Turn on asks for confirmation in a popup; Confirm is pressed there, and settle lets the
        // change reach the store.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Confirm").performClick();
        AccountSteps.settle(3);
        assertEquals("ACTIVE", prescription().get("status"));
        // the page then tells it is done, and no longer offers to turn it on
        assertNotNull(find(reactivate.getWindow().getDecorView(), "Auto-Refill is on again. Your refills will ship on schedule."));
        // assertNull passes only if find returned null, meaning no Turn on label is left in the
        // page.
        assertNull(find(reactivate.getWindow().getDecorView(), "Turn on"));
    }

    @Test
    public void paypalApprovedAfterManageClosedChangesNothing() throws Exception {
        server.reset();
        Activity main = mainPage();
        tap(main, "Detail");
        Activity detail = next();
        tap(detail, "Manage");
        // The Manage page is built here instead of through next(), so the test holds its
        // controller and can destroy it later.
        Intent manageIntent = AccountSteps.nextIntent(60);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(manageIntent.getComponent().getClassName()).asSubclass(Activity.class), manageIntent).setup();
        Activity manage = controller.get();
        AccountSteps.settle(3);
        // Edit payment, then PayPal in the chooser: its approval page opens
        manage.findViewById(R.id.edit_payment).performClick();
        ShadowActivity.IntentForResult chooser = null;
        // Up to ten settle rounds, draining every started-for-result intent each round and keeping
        // only the one with the change-payment request code; if none comes, chooser stays null and
        // the next line fails.
        for (int i = 0; i < 10 && chooser == null; i++) {
            AccountSteps.settle(1);
            for (ShadowActivity.IntentForResult r; (r = shadowOf(manage).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode == PrescriptionPaymentHelper.CHANGE_PAYMENT_REQUEST_CODE) chooser = r;
            }
        }
        Activity methods = AccountSteps.start(chooser.intent);
        AccountSteps.settle(2);
        methods.findViewById(R.id.paypal_option).performClick();
        // Hands the chooser's result code and intent back to Manage, as the system would when the
        // chooser page finishes.
        shadowOf(manage).receiveResult(chooser.intent, shadowOf(methods).getResultCode(), shadowOf(methods).getResultIntent());
        Intent approval = AccountSteps.nextIntent(10);
        while (approval != null && approval.getStringExtra("weburl") == null) approval = AccountSteps.nextIntent(3);
        // The token query parameter of weburl is reused below in the approval link.
        String token = Uri.parse(approval.getStringExtra("weburl")).getQueryParameter("token");

        // The user leaves the Manage page; PayPal's approval comes back later through its link
        manage.finish();
        // After finish(), Manage is driven through pause, stop and destroy, so it is fully gone
        // before the approval link arrives.
        controller.pause().stop().destroy();
        // Kept so assertSame below can tell whether any new popup appeared.
        PopupWindow popupBefore = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The approval link goes through LaunchActivity as an ACTION_VIEW intent carrying the same
        // token.
        AccountSteps.start(new Intent(Intent.ACTION_VIEW, Uri.parse("trusper://paypalapproved?token=" + token))
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName()));
        AccountSteps.settle(5);
        // the closed page neither asks which treatments to update nor changes the payment method
        assertSame(popupBefore, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // No PUT to /payment was received, so the payment method was left unchanged.
        assertFalse(server.store().received("PUT", "/payment"));
    }
}
