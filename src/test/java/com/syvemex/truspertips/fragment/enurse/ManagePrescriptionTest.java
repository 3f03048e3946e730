/*
 * Walks a prescription through its Manage page under Robolectric, using the RxScreens helpers from
 * AccountSteps with the tab host shadowed. Each step taps a labelled view, takes the next started
 * activity, and checks both the screen and the stub server's store. The steps cover the rewards
 * opt-in popup, a rescheduled refill date, a cancellation with a typed reason, and reactivation
 * from a page launched by intent. The store is reset first, so every status check starts from the
 * seeded data of user 101.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.ReactivateAutoRefillFragment;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Map;

/**
 * From the eNurse tab's treatment, Manage: change the refill date, then cancel all future refills with a reason;
 * the reactivation page then lists it and turns Auto-Refill back on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class ManagePrescriptionTest extends AccountSteps.RxScreens {

    // Reads user 101's first prescription from the store's latest-prescriptions JSON each time it
    // is called, so every call reflects the requests handled so far.
    private Map<String, Object> prescription() {
        return Json.map(Json.array(server.store().latestPrescriptionsJson(101).get("list")).get(0));
    }

    @Test
    public void refillDateChangedThenCancelledWithReason() throws Exception {
        // The stub server is shared by all tests, so it is reset before any screen loads.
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
        // The test waits before reading the latest popup window, which is then taken to be the
        // opt-in popup.
        AccountSteps.settle(3);
        assertNotNull(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "The Anti-Aging Night Cream"));

        tap(manage, "Change refill date");
        Activity schedule = next();
        Calendar day = Calendar.getInstance();
        // The date is set 20 days ahead; Calendar rolls it into the next month when needed, so
        // from the 15th of a 30-day month it lands on the 5th.
        day.add(Calendar.DAY_OF_MONTH, 20);
        ((DatePicker) schedule.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(schedule, "Save");
        long planned = (Long) prescription().get("nextPlannedDate");
        // The stored date only has to fall within one day (24 × 60 × 60 × 1000 = 86,400,000 ms) of
        // the picked day, because the time of day can differ.
        assertTrue(Math.abs(planned - day.getTimeInMillis()) < 24L * 60 * 60 * 1000);

        tap(manage, "Cancel all future refills");
        Activity reasons = next();
        tap(reasons, "Other");
        tap(reasons, "Continue");
        Activity other = next();
        ((EditText) other.findViewById(R.id.edit_reason)).setText("Moving abroad");
        tap(other, "Continue");
        // Status is read back from the store, which proves the cancel reached the server; the
        // received check then pins its verb and path.
        assertEquals("INACTIVE", prescription().get("status"));
        assertTrue(server.store().received("PUT", "/rx/prescription/extId/9001/cancel"));

        // The reactivation page (as its deep link opens it) lists it with Auto-Refill off, and turns it back on
        main.startActivity(IntentManager.CommonFragment.generateFragmentIntent(main, ReactivateAutoRefillFragment.class, null));
        Activity reactivate = next();
        assertNotNull(find(reactivate.getWindow().getDecorView(), "Auto-Refill is OFF"));
        tap(reactivate, "Turn on");
        // Confirm lives in the latest popup window, not in the activity's view tree.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Confirm").performClick();
        AccountSteps.settle(3);
        assertEquals("ACTIVE", prescription().get("status"));
        // the page then tells it is done, and no longer offers to turn it on
        assertNotNull(find(reactivate.getWindow().getDecorView(), "Auto-Refill is on again. Your refills will ship on schedule."));
        // Turn on must be gone once the change is confirmed, so the same prescription cannot be
        // turned on twice from this page.
        assertNull(find(reactivate.getWindow().getDecorView(), "Turn on"));
    }
}
