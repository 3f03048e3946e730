package com.syvemex.truspertips.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * G29: a Muse member's membership page (Manage My Membership on the membership page) shows until when it runs and
 * cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageMembershipTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void aMemberSeesTheEndDateAndCancels() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("mia@example.com"));
        // the membership page's Manage My Membership
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.CommonFragment.viewMuseMembership(from, 0, null);
        Activity membership = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        Intent manage = null;
        for (int i = 0; i < 100 && manage == null; i++) {
            settle();
            membership.findViewById(R.id.manage_my_membership).performClick();
            manage = shadowOf(membership).getNextStartedActivity();
        }
        ManagerMembershipActivity page = Robolectric.buildActivity(ManagerMembershipActivity.class, manage).setup().get();
        TextView detail = page.findViewById(R.id.detail_txt);
        for (int i = 0; i < 100 && !detail.getText().toString().startsWith("Your membership"); i++) settle();
        // The seeded membership runs for 355 more days
        String end = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() + 355L * 86400000L));
        assertEquals("Your membership will be active until " + end, detail.getText().toString());

        page.findViewById(R.id.cancel_membership).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(popup.getContentView(), "Cancel membership");
        for (int i = 0; i < 100 && !page.isFinishing(); i++) settle();
        assertTrue(page.isFinishing());
        assertEquals(Boolean.FALSE, StubServer.shared().store().user(24001).get("membershipAutoRenew"));
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
