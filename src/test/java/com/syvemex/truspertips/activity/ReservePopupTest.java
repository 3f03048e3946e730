package com.syvemex.truspertips.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reserve popup, opened as a product page opens it, shows its own email form in the shared
 * popup frame and none of the fields of the other popups (login, sign-up, mobile).
 */
@RunWith(RobolectricTestRunner.class)
public class ReservePopupTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void reservePopupShowsOnlyItsOwnForm() throws Exception {
        final Message[] got = new Message[1];
        new LoginService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        }).login("ann@example.com", "rose-petal-1", "p", "");
        for (int i = 0; i < 300 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5000, got[0].what);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveProductPopupActivity.class)
                .putExtra(Constants.INTENT_PRODUCT_ID, "p1").putExtra(Constants.INTENT_SKU_ID, "p1-a");
        ReserveProductPopupActivity popup = Robolectric.buildActivity(ReserveProductPopupActivity.class, intent)
                .setup().get();

        EditText email = popup.findViewById(R.id.edit);
        assertEquals("ann@example.com", email.getText().toString());
        assertTrue(popup.findViewById(R.id.button).isEnabled());
        assertNull(popup.findViewById(R.id.edit_email));
        assertNull(popup.findViewById(R.id.btn_login));
        assertNull(popup.findViewById(R.id.editFirstName));
        assertNull(popup.findViewById(R.id.editMobile));
    }
}
