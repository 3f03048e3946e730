package com.syvemex.truspertips.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.NewMainActivity;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Guest upgrade (job B5): on the older main page (the debug page list's NewMainActivity) a log-out leaves a guest
 * session; the guest puts a product in the cart, checks out and gives an email (PUT s/g/e), then "Log in / Sign up"
 * asks for names and a password (PUT s/g); the next start finds the account no longer a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestUpgradeTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSteps.server();
    }

    @Test
    public void guestGivesAnEmailThenAPassword() throws Exception {
        AccountSteps.toMainPage("lea@example.com", "moss-stone-4");
        Activity main = Robolectric.buildActivity(NewMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)).setup().get();
        AccountSteps.settle(3);
        while (AccountSteps.nextIntent(0) != null) {
            // drop what the page started on its own
        }

        // Settings, My Account, Log Out: the page takes a guest session
        main.findViewById(R.id.settings_view).performClick();
        ShadowActivity.IntentForResult settingsFor = shadowOf(main).getNextStartedActivityForResult();
        Activity settings = AccountSteps.start(settingsFor.intent);
        settings.findViewById(R.id.main_setting_my_account).performClick();
        ShadowActivity.IntentForResult accountFor = shadowOf(settings).getNextStartedActivityForResult();
        Activity account = AccountSteps.start(accountFor.intent);
        account.findViewById(R.id.my_account_setting_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.common_dialog_yes).performClick();
        assertTrue("not logged out", AccountSteps.await(10, account::isFinishing));
        shadowOf(settings).callOnActivityResult(accountFor.requestCode, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        shadowOf(main).callOnActivityResult(settingsFor.requestCode, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue("no guest session", AccountSteps.await(10, () -> MuselyHelper.isGuestToken(main)));
        while (AccountSteps.nextIntent(0) != null) {
            // drop the pages the log-out started
        }

        // A product into the cart, then Check out: the guest is asked for an email
        IntentManager.Product.openProductDetails(main, 0, "f23-p2", null);
        Activity product = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(2);
        product.findViewById(R.id.add_to_cart).performClick();
        Activity cart = AccountSteps.start(AccountSteps.nextIntent(10));
        AccountSteps.settle(2);
        cart.findViewById(R.id.check_out).performClick();
        Activity provide = AccountSteps.start(AccountSteps.nextIntent(5));
        // The other ways to log in show only once "Login options" is tapped
        assertFalse(provide.findViewById(R.id.login_with_facebook).isShown());
        provide.findViewById(R.id.login_options_label).performClick();
        assertTrue(provide.findViewById(R.id.login_with_facebook).isShown());
        ((EditText) provide.findViewById(R.id.edit_email)).setText("gwen@example.com");
        provide.findViewById(R.id.btn_continue).performClick();
        assertTrue("email not given", AccountSteps.await(10, provide::isFinishing));
        Map<String, Object> guest = server.store().userByEmail("gwen@example.com");
        assertEquals(Boolean.TRUE, guest.get("guest"));

        // "Log in / Sign up" asks the guest with an email for names and a password
        main.findViewById(R.id.login_sign_up).performClick();
        Activity password = AccountSteps.start(AccountSteps.nextIntent(5));
        assertEquals(SetGuestUserPasswordPopupActivity.class, password.getClass());
        ((EditText) password.findViewById(R.id.first_name)).setText("Gwen");
        ((EditText) password.findViewById(R.id.last_name)).setText("Hale");
        ((EditText) password.findViewById(R.id.password)).setText("tide-pool-8");
        ((EditText) password.findViewById(R.id.password_confirm)).setText("tide-pool-8");
        password.findViewById(R.id.btn_continue).performClick();
        assertTrue("password not set", AccountSteps.await(10, password::isFinishing));
        assertEquals(Boolean.FALSE, guest.get("guest"));
        assertEquals("tide-pool-8", guest.get("password"));
        assertEquals("Hale", guest.get("lastName"));

        // The next start finds a full account: the guest token is dropped and no log-in is asked for
        Robolectric.buildActivity(NewMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)).setup();
        assertTrue("still a guest", AccountSteps.await(10, () -> !MuselyHelper.isGuestToken(main)));
        assertFalse(MuselyHelper.needLogin(main));
    }
}
