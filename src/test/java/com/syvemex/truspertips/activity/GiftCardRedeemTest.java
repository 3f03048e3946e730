/*
 * Robolectric tests of gift cards and gift packs against StubServer, each signed in by setting a
 * token from the store directly. Every test builds pages from the intents the app starts and waits
 * in single settle turns until a view with the expected text appears or a new intent is queued.
 * The tests check what the screens show and what StubServer recorded: requests received, a user's
 * stored balance, and the order passed to the order page. The helpers at the end share the turn
 * and text search: nextStarted waits for an intent, open builds its page, and find matches text.
 */
package com.syvemex.truspertips.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.mp.OrderDetailActivity;
import com.syvemex.truspertips.activity.setting.SettingMainActivity;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Settings, Gift Card: a gift card code is redeemed; the balance shows it and the shop holds
 * the new balance. An eGift card bought from its amount page goes through checkout to the shop's unpaid answer;
 * a gift pack code opens the pack's products and takes the picked one to checkout with the gift applied.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardRedeemTest {

    /**
     * Runs before any page is built, so the app's first requests go to StubServer.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void aGiftCardCodeIsRedeemedFromSettings() throws Exception {
        // The token is set directly, so the page opens already signed in without going through the
        // login page.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingMainActivity.class)).setup().get();
        settings.findViewById(R.id.main_setting_gift_card).performClick();
        // The settings page starts the gift card page for a result, so its intent is read from the
        // activity's result queue and not from the application's.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertNotNull(intent);
        GiftCardBalanceAndActivity page = Robolectric.buildActivity(GiftCardBalanceAndActivity.class, intent).setup().get();
        TextView balance = page.findViewById(R.id.balance);
        // Up to 100 settle turns, which is 10 s of looper time, waiting until the balance text is
        // filled in.
        for (int i = 0; i < 100 && balance.getText().length() == 0; i++) settle();
        assertEquals("Gift card balance: $0.00", balance.getText().toString());

        // a bad code gets the shop's message
        ((EditText) page.findViewById(R.id.gift_card_code)).setText("NOSUCHCODE");
        page.findViewById(R.id.redeem_button).performClick();
        // Waits for an alert dialog; the text check below then confirms its message.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof CommonAlertDialog); i++) settle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This gift card code is not valid."));

        ((EditText) page.findViewById(R.id.gift_card_code)).setText("O24GIFT25CODE001");
        page.findViewById(R.id.redeem_button).performClick();
        // Waits for the text to contain "25". The checks below cover both the screen and the
        // store's record for user 101.
        for (int i = 0; i < 100 && !balance.getText().toString().contains("25"); i++) settle();
        assertEquals("Gift card balance: $25.00", balance.getText().toString());
        assertEquals(25.0, ((Number) StubServer.shared().store().user(101).get("giftCardBalance")).doubleValue(), 0.001);

        // The gift card link (trusper://redeemgc) with the used code: its page tells the shop's reason
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("trusper://redeemgc?code=O24GIFT25CODE001"));
        // setClassName sends the VIEW intent straight to LaunchActivity, which then starts the
        // page that handles the link.
        AccountSteps.start(view.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName()));
        Intent link = AccountSteps.nextIntent(10);
        while (link != null && !link.hasExtra(Constants.GIFT_CARD_CODE)) link = AccountSteps.nextIntent(3);
        assertNotNull("the link's page opens", link);
        Activity linkPage = open(link);
        linkPage.findViewById(R.id.redeem_button).performClick();
        View reason = null;
        // Polls for this exact message, so an earlier dialog that is still the latest does not
        // satisfy the check.
        for (int i = 0; i < 100 && reason == null; i++) {
            settle();
            reason = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This gift card has already been redeemed.");
        }
        assertNotNull(reason);
    }

    /** Continue on the eGift card amount page goes through the buy-now cart to checkout; Place order is answered unpaid. */
    @Test
    public void anEGiftCardIsBoughtToTheUnpaidAnswer() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // The launcher starts the Facebook SDK that checkout's analytics log to.
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        // sdkInitialize follows setApplicationId, so the SDK starts with that id.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // A bare activity serves only as the context for go2EGiftCardPage; the intent it starts is
        // read from that activity's shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Page.go2EGiftCardPage(from, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        View sku = null;
        // The amount buttons appear only after the page's request is answered, so this polls for
        // the "$50" text.
        for (int i = 0; i < 100 && sku == null; i++) {
            settle();
            sku = find(page.getWindow().getDecorView(), "$50");
        }
        assertNotNull("no $50 card", sku);
        sku.performClick();
        ((EditText) page.findViewById(R.id.recipient_email)).setText("cara@example.com");
        ((EditText) page.findViewById(R.id.recipient_name)).setText("Cara");
        ((EditText) page.findViewById(R.id.from_name)).setText("Ann");
        View continueButton = page.findViewById(R.id.continue_button);
        // With an amount and the recipient fields filled in, Continue must be enabled.
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();
        Intent checkoutIntent = null;
        // The checkout intent comes after the buy-now request is answered, so this polls the
        // application's queue.
        for (int i = 0; i < 100 && checkoutIntent == null; i++) {
            settle();
            checkoutIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // received checks StubServer's record of requests, showing that Continue posted to the
        // buy-now cart.
        assertTrue(StubServer.shared().store().received("POST", "cart/buyNow"));
        assertEquals(CheckOutActivity.class.getName(), checkoutIntent.getComponent().getClassName());

        // Place order with the saved card: the shop takes the order and answers it unpaid
        Activity checkout = Robolectric.buildActivity(CheckOutActivity.class, checkoutIntent).setup().get();
        View placeOrder = null;
        // Both Place order and the saved card's text must show, so the order is placed only once
        // the payment method has loaded.
        for (int i = 0; i < 100 && (placeOrder == null || find(checkout.getWindow().getDecorView(), "Visa ending in 4242") == null); i++) {
            settle();
            placeOrder = find(checkout.getWindow().getDecorView(), "Place order");
        }
        while (!placeOrder.isClickable()) placeOrder = (View) placeOrder.getParent();
        placeOrder.performClick();
        Intent result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            settle();
            result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(StubServer.shared().store().received("POST", "/order/submit"));
        assertEquals(OrderDetailActivity.class.getName(), result.getComponent().getClassName());
        // The defaults are the opposite of the expected values, so a missing extra fails these
        // checks.
        assertFalse(result.getBooleanExtra("succeed", true));
        assertEquals(12000, result.getIntExtra("errorCode", 0));
        // The order page gets the unpaid order that the shop answered with
        OrderVO order = (OrderVO) ((List<?>) result.getSerializableExtra(Constants.INTENT_ORDER_VO_LIST)).get(0);
        assertEquals("UNPAID", order.getPaidStatus());
        assertEquals("Trusper Store", order.getShopName());
        assertEquals("cara@example.com", order.getValidOrderItems().get(0).getRecipientEmail());
    }

    /** A gift pack code opens the pack's products; the picked one goes to checkout with the gift's code applied, and the
     *  order it covers ($0) is taken without a charge. */
    @Test
    public void aGiftPackCodeIsRedeemedForItsProducts() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // As the old main page's "Redeem a gift" opens it
        IntentManager.CommonFragment.redeemGiftPack(from, 0, null);
        // open builds the redeem page from the intent the bare activity started.
        Activity redeem = open(shadowOf(from).getNextStartedActivity());
        ((EditText) redeem.findViewById(R.id.gift_code)).setText("O24PACK50CODE01");
        redeem.findViewById(R.id.redeem_button).performClick();
        // nextStarted fails the test if redeeming the code opens nothing within 100 turns.
        Activity pack = open(nextStarted());
        assertEquals(RedeemGiftPackDetailActivity.class, pack.getClass());
        assertEquals("You received a $50.00 gift!", ((TextView) pack.findViewById(R.id.gift_text)).getText().toString());

        TextView checkoutButton = pack.findViewById(R.id.checkout);
        // Before any product is picked, the checkout button asks for a pick and is disabled.
        assertEquals("Please pick at least 1 product", checkoutButton.getText().toString());
        assertFalse(checkoutButton.isEnabled());
        View check = null;
        for (int i = 0; i < 100 && check == null; i++) {
            settle();
            // findViewById on the recycler returns the first row with a check view; rows appear
            // only after the pack's products are answered.
            check = pack.findViewById(R.id.recycler).findViewById(R.id.check);
        }
        check.performClick();
        pack.findViewById(R.id.checkout).performClick();
        Activity checkout = open(nextStarted());
        View total = null;
        // Waits until both the Total line and the applied code show on checkout.
        for (int i = 0; i < 100 && (total == null || find(checkout.getWindow().getDecorView(), "O24PACK50CODE01") == null); i++) {
            settle();
            total = find(checkout.getWindow().getDecorView(), "Total");
        }
        assertNotNull("the gift's code is not applied", find(checkout.getWindow().getDecorView(), "O24PACK50CODE01"));
        // The gift's discount line must show on checkout.
        assertNotNull(find(checkout.getWindow().getDecorView(), "-$24.50"));
        View placeOrder = find(checkout.getWindow().getDecorView(), "Place order");
        while (!placeOrder.isClickable()) placeOrder = (View) placeOrder.getParent();
        placeOrder.performClick();
        Intent result = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), result.getComponent().getClassName());
        // The default here is false, so the order must be reported as succeeded.
        assertTrue(result.getBooleanExtra("succeed", false));
        OrderVO order = (OrderVO) ((List<?>) result.getSerializableExtra(Constants.INTENT_ORDER_VO_LIST)).get(0);
        // The gift covers the whole order, so its total is zero and its status is UNSHIPPED.
        assertEquals(0.0, order.getTotalFee(), 0.001);
        assertEquals("UNSHIPPED", order.getStatus());
    }

    /**
     * Up to 100 turns, about 10 s of looper time, polling the application's started intents; fails
     * the test if none comes.
     */
    private static Intent nextStarted() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            settle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no page opened", intent);
        return intent;
    }

    /**
     * Builds the named activity through setup() and gives it one turn to start its requests.
     */
    private static Activity open(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        settle();
        return a;
    }

    /**
     * Unlike AccountSteps, this search checks no visibility, so views that are hidden or GONE can
     * also match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * One turn: 50 ms of real sleep for StubServer and worker threads, then 100 ms of main looper
     * time.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
