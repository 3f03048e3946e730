/*
 * Opens the reminders page with the face-rx type and an eNurse origin, adds a night reminder
 * through the time picker, and checks that the reminder is stored, listed and scheduled with
 * AlarmManager at its next valid time. The test then fires the alarm's PendingIntent, checks that
 * the popup activity shows the night cream text and that a new alarm is scheduled, and finally
 * opens the reminders page with no arguments to count how often the time is listed. Robolectric's
 * shadows stand in for the alarm service, dialogs and started activities, and the looper is idled
 * by hand after each step.
 */
package com.syvemex.truspertips.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.AlarmPopupActivity;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The eNurse reminders page as the journey list opens it: "+ Add a reminder" with a picked time stores the night
 * cream reminder and sets its alarm; the alarm shows the reminder popup and the next alarm is set.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void addedReminderRingsAndTheNextIsSet() throws Exception {
        // The stub store's token for this user makes the page's requests act as that account.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        // The type and origin make this the eNurse face-rx reminders page; without them the page
        // opens as the all-treatments list used at the end.
        bundle.putString(Constants.TYPE, "face-rx");
        bundle.putString("from", "eNurse");
        IntentManager.CommonFragment.launchFragmentIntent(from, RemindersFragment.class, bundle, 0);
        Activity page = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // 500 ms of fake looper time lets the page's posted work run before the add button is
        // searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        find(page.getWindow().getDecorView(), "+ Add a reminder").performClick();
        // The add button shows a TimePickerDialog, and the latest shown dialog is that picker.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes 24-hour values, so 21:30 is listed as 9:30 PM.
        picker.updateTime(21, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button runs the work the picker's callback posted before the
        // list and the preferences are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the time is not listed", find(page.getWindow().getDecorView(), "9:30 PM"));
        // The added reminder must land in the night list of stored cream reminders, exactly once.
        List<Reminder> night = TaPersistentPreferences.getInstance(page).getCreamReminders(TaPersistentPreferences.REMINDER_NIGHT);
        assertEquals(1, night.size());
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull("no alarm set", alarm);
        // The alarm must fire at the stored reminder's next valid time, so the scheduled alarm and
        // the stored reminder stay in step.
        assertEquals(night.get(0).getNextValidTimeInMillis(), alarm.getTriggerAtMs());

        // the alarm rings
        shadowOf(alarmManager).getScheduledAlarms().clear();
        // The scheduled list is cleared before the PendingIntent is sent, so the next-alarm check
        // below can only pass if ringing set a new alarm.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no reminder popup", popup);
        assertEquals(AlarmPopupActivity.class.getName(), popup.getComponent().getClassName());
        // The popup is built from the started intent so its text can be checked against the night
        // cream reminder string.
        Activity shown = Robolectric.buildActivity(AlarmPopupActivity.class, popup).setup().get();
        assertEquals(shown.getString(R.string.night_cream_reminder_desc),
                ((TextView) shown.findViewById(R.id.alarm_content)).getText().toString());
        assertNotNull("no next alarm", shadowOf(alarmManager).getNextScheduledAlarm());

        // Settings' reminders page lists each treatment's own times: the body cream has none
        IntentManager.CommonFragment.launchFragmentIntent(from, RemindersFragment.class, null, 0);
        // With no arguments the page lists every treatment's times; the night time must appear
        // once, because the body cream has no reminders of its own.
        Activity all = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(1, count(all.getWindow().getDecorView(), "9:30 PM"));
    }

    /**
     * Counts every TextView in the tree whose trimmed text equals the string, hidden views
     * included, by adding each child's count to this view's own 0 or 1.
     */
    private static int count(View view, String text) {
        int n = view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        return n;
    }

    /**
     * Unlike the group buy test's search, this one does not check visibility, so it can return a
     * hidden TextView; String.valueOf turns a null text into "null" instead of throwing.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
