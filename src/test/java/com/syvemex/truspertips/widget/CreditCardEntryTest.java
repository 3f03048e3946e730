/*
 * Drives the app from a bare activity through cart, checkout and the payment method page against
 * the shared stub server, then fills the card form as a keyboard would and presses use_card. Each
 * test first resets the server and signs in a user by token. It then moves page to page by
 * starting the next recorded intent and polling each page with shown until the expected text
 * appears. After the click, the latest dialog must be the common alert reading "Invalid Credit
 * Card".
 */
package com.syvemex.truspertips.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.widget.custom.CustomCreditCardLayout;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The checkout's card form (a new card on the payment method page): the number is grouped as typed, and a card
 * that fails its checks (here the Luhn sum) is refused with "Invalid Credit Card" before anything goes to Stripe.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardEntryTest {

    /**
     * Both tests reset StubServer.shared() at their start, so the order in which JUnit runs them
     * does not matter.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AccountSteps.server();
    }

    @Test
    public void cardFailingItsChecksIsRefused() throws Exception {
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // The launcher starts the Facebook SDK that checkout's analytics log to.
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records started activities instead of launching them, so each page is built
        // by AccountSteps.start from the next recorded intent.
        IntentManager.Page.openShoppingCart(from, null, 0, from, "Home Page");
        Activity cart = AccountSteps.start(AccountSteps.nextIntent(5));
        // The cart loads through the server, so the test polls until the exact trimmed text
        // appears or await gives up, and fails on false.
        assertTrue(AccountSteps.await(10, () -> shown(cart, "In Cart (3 items):")));
        cart.findViewById(R.id.check_out).performClick();
        Activity checkout = AccountSteps.start(AccountSteps.nextIntent(5));
        // The saved card's text shows checkout has finished loading before its payment method row
        // is clicked.
        assertTrue(AccountSteps.await(10, () -> shown(checkout, "Visa ending in 4242")));
        checkout.findViewById(R.id.payment_method_layout).performClick();
        Activity payment = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(1);

        CustomCreditCardLayout form = payment.findViewById(R.id.credit_card_layout);
        // Typed one digit at a time so the form's grouping runs on each keystroke: 16 digits come
        // out as four groups of four with single spaces, 19 characters in all.
        type(form.creditCardText, "4242424242424241");
        assertEquals("4242 4242 4242 4241", form.creditCardText.getText().toString());
        // Month 08 of next year as two zero-padded digits, so a year ending in 08 gives "0809"; a
        // future date leaves the number as the only thing to refuse.
        type(form.expDateText, String.format("08%02d", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100));
        type(form.securityCodeText, "123");
        payment.findViewById(R.id.use_card).performClick();
        AccountSteps.settle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the app's alert and still on screen, not merely created.
        assertTrue(dialog instanceof CommonAlertDialog && dialog.isShowing());
        assertEquals("Invalid Credit Card", ((TextView) dialog.findViewById(R.id.common_dialog_content)).getText().toString());
        // The page not finishing shows the refusal keeps the user on the form rather than
        // returning to checkout.
        assertFalse(payment.isFinishing());
    }

    @Test
    public void aCodeOfTheFormerBrandsLengthIsRefusedOnceTheNumberChangesBrand() throws Exception {
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Page.openShoppingCart(from, null, 0, from, "Home Page");
        Activity cart = AccountSteps.start(AccountSteps.nextIntent(5));
        assertTrue(AccountSteps.await(10, () -> shown(cart, "In Cart (3 items):")));
        cart.findViewById(R.id.check_out).performClick();
        Activity checkout = AccountSteps.start(AccountSteps.nextIntent(5));
        assertTrue(AccountSteps.await(10, () -> shown(checkout, "Visa ending in 4242")));
        checkout.findViewById(R.id.payment_method_layout).performClick();
        Activity payment = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(1);

        // An American Express card with its four-digit code, then the number retyped as a Visa (three-digit code)
        CustomCreditCardLayout form = payment.findViewById(R.id.credit_card_layout);
        type(form.creditCardText, "378282246310005");
        type(form.expDateText, String.format("08%02d", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100));
        type(form.securityCodeText, "1234");
        // setText clears the number in one change; only the new digits are typed, so the code
        // field keeps its four digits while the brand changes.
        form.creditCardText.setText("");
        // This number passes the Luhn check, so the refusal that follows can only come from the
        // code's length.
        type(form.creditCardText, "4242424242424242");
        payment.findViewById(R.id.use_card).performClick();
        AccountSteps.settle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonAlertDialog && dialog.isShowing());
        // Same message as for a bad number; a wrong-length code gets no text of its own.
        assertEquals("Invalid Credit Card", ((TextView) dialog.findViewById(R.id.common_dialog_content)).getText().toString());
    }

    /** Types like a keyboard: one character at a time. */
    private static void type(EditText field, String text) {
        // Each append reaches the field's text watchers as a separate edit, as a key press would;
        // a single setText would give them the whole string in one change.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static boolean shown(Activity page, String text) {
        View root = page.getWindow().getDecorView();
        // Width exactly 1080 and height at most 6000, then a layout at the measured height, give
        // the page's views their bounds before the tree is searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return find(root, text);
    }

    private static boolean find(View view, String text) {
        // An invisible or gone view ends the search of its whole subtree, so text in a hidden
        // section never counts as shown.
        if (view.getVisibility() != View.VISIBLE) return false;
        // EditText and Button extend TextView, so they match too; the trimmed text must equal the
        // target exactly, not just contain it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first; the first match anywhere stops the walk.
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
