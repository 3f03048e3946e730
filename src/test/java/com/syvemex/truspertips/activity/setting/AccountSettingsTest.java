/*
 * Robolectric tests of the settings pages reached from the main page's menu, using the
 * AccountSteps helpers and a stub server shared by the whole class. Each test logs a user in
 * through openSettings and works with the settings activity it returns. The tests cover saving
 * push and interest choices, changing the password, deleting the account, and logging out. Each
 * change is checked in the server's store (objects, interests, user records, received requests)
 * and, where possible, on a reopened page. Waits go through AccountSteps.settle, nextIntent and
 * await.
 */
package com.syvemex.truspertips.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.EmailLoginPopupActivity;
import com.syvemex.truspertips.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/**
 * Settings from the main page's menu: a push setting is kept and shown again, the interests picked are
 * all saved, the login info page changes the password, and deleting the account ends it and returns to the login
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Set once in startServer and shared by every test of the class.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSteps.server();
    }

    /**
     * Logs in with the given credentials, clicks the main page's settings entry, and builds the
     * activity from the intent AccountSteps.nextIntent yields.
     */
    private static Activity openSettings(String email, String password) throws Exception {
        Activity main = AccountSteps.toMainPage(email, password);
        main.findViewById(R.id.settings).performClick();
        return AccountSteps.start(AccountSteps.nextIntent(5));
    }

    @Test
    public void pushSettingIsKeptAndShownAgain() throws Exception {
        Activity settings = openSettings("ann@example.com", "rose-petal-1");
        settings.findViewById(R.id.preferences_setting_pn).performClick();
        Activity push = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(2);
        // The first section is Tip Notifications.
        find(push.getWindow().getDecorView(), "From my friends").performClick();
        // Ann's push settings are kept under her user id as the string "101"; getOrDefault gives
        // an empty map until a save arrives, so the check below never hits a null map.
        Map<String, Object> settingsOfAnn = server.store().object("pushSettings");
        // Passes once the "np.t" setting holds "fdo"; AccountSteps.await returns false if that
        // never happens.
        assertTrue(AccountSteps.await(10, () -> "fdo".equals(((Map<?, ?>) settingsOfAnn.getOrDefault("101", Map.of())).get("np.t"))));

        // The page is closed and reopened from the same settings activity, so the check marks come
        // from the saved state.
        push.finish();
        settings.findViewById(R.id.preferences_setting_pn).performClick();
        Activity again = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(2);
        TextView friends = find(again.getWindow().getDecorView(), "From my friends");
        // Index 2 of getCompoundDrawables is the right-side drawable; the chosen option has one
        // and the others return null.
        assertNotNull("the saved choice is not checked", friends.getCompoundDrawables()[2]);
        assertNull(find(again.getWindow().getDecorView(), "From Everyone").getCompoundDrawables()[2]);

        // About this Version says once that no version information is online
        settings.findViewById(R.id.about_this_version).performClick();
        Activity version = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(3);
        // isShown also needs every ancestor to be visible, so a hidden parent is enough to fail
        // the true check.
        assertFalse(version.findViewById(R.id.setting_version_on_line).isShown());
        assertTrue(version.findViewById(R.id.comment_title_version_comtent).isShown());
    }

    @Test
    public void everyPickedInterestIsSaved() throws Exception {
        Activity settings = openSettings("ann@example.com", "rose-petal-1");
        settings.findViewById(R.id.preferences_setting_topics).performClick();
        Activity interests = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(2);
        GridView grid = interests.findViewById(R.id.interest_gridview);
        // Ann's interests are sub-topics; pick Skincare and Hair, the first and the third.
        for (int position : new int[] {0, 2}) {
            // The view passed is a new one from the adapter, not the one on screen, and the id is
            // the position itself.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        find(interests.getWindow().getDecorView(), "Next").performClick();
        // Positions 0 and 2 map to interest ids 1 and 3; the list is compared with Long values in
        // that order, so Integer values or another order would fail.
        assertTrue("interests not saved: " + server.store().interestsOf(101),
                AccountSteps.await(10, () -> server.store().interestsOf(101).equals(Arrays.asList(1L, 3L))));
    }

    @Test
    public void deletedAccountIsSignedOut() throws Exception {
        Activity settings = openSettings("ben@example.com", "blue-fern-2");
        settings.findViewById(R.id.my_account_setting_delete_my_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.common_dialog_yes).performClick();

        // Waits for the next started intent, which must be the login page.
        android.content.Intent next = AccountSteps.nextIntent(10);
        assertNotNull("no login page", next);
        assertEquals(EmailLoginPopupActivity.class.getName(), next.getComponent().getClassName());
        // Deletion is checked in the store itself: the user's record is gone.
        assertNull("the account still logs in", server.store().userByEmail("ben@example.com"));
        // The store also records that the DELETE request arrived.
        assertTrue(server.store().received("DELETE", "/tp/r1/a/vmp/sd"));
    }

    @Test
    public void loginInfoChangesThePassword() throws Exception {
        Activity settings = openSettings("lea@example.com", "moss-stone-4");
        settings.findViewById(R.id.my_account_setting_login_info).performClick();
        Activity loginInfo = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(2);
        assertNotNull(find(loginInfo.getWindow().getDecorView(), "lea@example.com"));
        ((EditText) loginInfo.findViewById(R.id.login_info_password)).setText("river-clay-5");
        ((EditText) loginInfo.findViewById(R.id.login_info_password2)).setText("river-clay-5");
        // A successful save is shown by the login info page finishing, which is polled below.
        loginInfo.findViewById(R.id.login_info_save).performClick();

        assertTrue("not saved", AccountSteps.await(10, loginInfo::isFinishing));
        // The store's record for Lea must hold the new password.
        assertEquals("river-clay-5", server.store().userByEmail("lea@example.com").get("password"));
    }

    @Test
    public void loggedOutPasswordIsNotKeptForTheNextStart() throws Exception {
        Activity settings = openSettings("ann@example.com", "rose-petal-1");
        settings.findViewById(R.id.my_account_setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_yes).performClick();
        // A confirmed logout finishes the settings activity.
        assertTrue("not logged out", AccountSteps.await(10, settings::isFinishing));

        // The app started again after the logout: its login page offers the email, not the password.
        Activity login = AccountSteps.start(settings.getPackageManager().getLaunchIntentForPackage(settings.getPackageName()));
        for (int step = 0; step < 5 && !(login instanceof EmailLoginPopupActivity); step++) {
            login = AccountSteps.start(AccountSteps.nextIntent(20));
        }
        AccountSteps.settle(3);
        // The email field is filled in again, but the password field must be empty.
        assertEquals("ann@example.com", ((EditText) login.findViewById(R.id.edit_email)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
    }

    /**
     * Visibility is checked only on the matching TextView itself, not on its parents, and text is
     * trimmed before it is compared.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())
                && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
