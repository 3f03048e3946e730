package com.syvemex.truspertips.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.StartMemberShipActivity;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.creditcard.CustomCreditCard;
import com.syvemex.truspertips.widget.custom.CustomCreditCardLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Muse membership sign-up (StartMemberShipActivity, job G) over the card widgets: the start button
 * is enabled only while the card form holds a valid card, i.e. CreditCardText (brand, length,
 * Luhn), ExpDateText (month not passed) and SecurityCodeText (the brand's code length). A stored
 * card bound to CustomCreditCardLayout stays masked until the user types over it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardEntryTest {

    private StartMemberShipActivity activity;
    private CustomCreditCard form;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Before
    public void setUp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartMemberShipActivity.class);
        intent.putExtra("MembershipData", new MembershipModel(new JSONObject("{\"status\":\"NEW_NORMAL_USER\"}")));
        activity = Robolectric.buildActivity(StartMemberShipActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        form = activity.findViewById(R.id.credit_card_form);
        type(R.id.name, "Ann Rose");
        type(R.id.street_address, "1 Petal Way");
        type(R.id.city, "Springfield");
        type(R.id.zip_code, "12345");
        type(R.id.state_province, "CA");
        ((RadioButton) activity.findViewById(R.id.rb_card)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
    }

    private void type(int id, String text) {
        type((EditText) activity.findViewById(id), text);
    }

    /** Types like a keyboard: one character at a time. */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static String nextYearYY() {
        return String.format("%02d", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);
    }

    private boolean startEnabled() {
        return activity.findViewById(R.id.start_my_muse_free_trail).isEnabled();
    }

    @Test
    public void validCardEnablesStartAndIsGrouped() {
        assertFalse(startEnabled());
        type(form.getCreditCardText(), "4242424242424242");
        assertEquals("4242 4242 4242 4242", form.getCreditCardText().getText().toString());
        assertEquals(CardType.VISA, form.getCardType());
        type(form.getExpDateText(), "08" + nextYearYY());
        assertEquals("08/" + nextYearYY(), form.getExpDateText().getText().toString());
        type(form.getSecurityCodeText(), "123");

        assertTrue(startEnabled());
        assertEquals("4242424242424242", form.getCreditCard().getCardNumber());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, form.getCreditCard().getExpYearInt());
    }

    @Test
    public void badChecksumExpiredMonthAndShortAmexCodeKeepStartDisabled() {
        type(form.getCreditCardText(), "4242424242424241");
        type(form.getExpDateText(), "08" + nextYearYY());
        type(form.getSecurityCodeText(), "123");
        assertFalse("Luhn check fails", form.getCreditCardText().isValid());
        assertFalse(startEnabled());

        form.getCreditCardText().setText("");
        type(form.getCreditCardText(), "378282246310005");
        assertEquals("3782 822463 10005", form.getCreditCardText().getText().toString());
        form.getSecurityCodeText().setText("");
        type(form.getSecurityCodeText(), "123");
        assertFalse("American Express needs a four-digit code", startEnabled());
        type(form.getSecurityCodeText(), "4");
        assertTrue(startEnabled());

        form.getExpDateText().setText("");
        type(form.getExpDateText(), "0120");
        assertEquals("01/20", form.getExpDateText().getText().toString());
        assertFalse("expired month", form.getExpDateText().isValid());
        assertFalse(startEnabled());
    }

    @Test
    public void storedCardStaysMaskedUntilTypedOver() throws Exception {
        CustomCreditCardLayout layout = new CustomCreditCardLayout(activity);
        layout.setData(new Card(new JSONObject("{\"id\":\"card_1\",\"brand\":\"Visa\",\"last4\":\"4242\","
                + "\"expMonth\":3,\"expYear\":2030}")));
        assertEquals("**** **** **** 4242", layout.creditCardText.getText().toString());
        assertEquals("03/30", layout.expDateText.getText().toString());
        assertEquals("***", layout.securityCodeText.getText().toString());
        assertTrue(layout.creditCardText.isValid());

        // The form's own watcher is still attached: typing clears the masked placeholders.
        layout.creditCardText.append("1");
        assertEquals("", layout.securityCodeText.getText().toString());
    }
}
