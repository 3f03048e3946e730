package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.MuselyWorksVHD;
import com.syvemex.truspertips.stubserver.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * From the Shop tab's Rx storefront the Neck Cream is added to the cart, checked out for its open visit
 * (questionnaire and photos done), the survey over the checkout answered, and the order placed: it is kept unpaid
 * and the payment failure shows. The acne cream is added with its cleanser and day cream bundle.
 * The storefront's #MuselyWorks strip shows each contest entry's picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class RxCartCheckoutTest extends AccountSteps.RxScreens {

    @Test
    public void addedToCartAndOrderSubmittedUnpaid() throws Exception {
        server.reset();
        Activity main = mainPage();
        tap(main, "Shop");
        tap(main, "The Neck Cream");
        Activity product = next();
        tap(product, "Add to Cart");
        assertNotNull(find(product.getWindow().getDecorView(), "1 treatment selected"));
        assertTrue(server.store().received("POST", "/cart/items"));

        tap(product, "Checkout");
        Activity cart = next();
        tap(cart, "Start");
        Activity checkout = next();
        // The survey over it lists the channel categories; a tapped category opens its channels, the one picked is reported
        Activity survey = next();
        tap(survey, "Social media");
        tap(survey, "Instagram");
        ((FaceRxTrafficSourceSurveyV3Fragment) ((FragmentActivity) survey).getSupportFragmentManager().getFragments().get(0)).nextButton.performClick();
        AccountSteps.settle(3);
        assertEquals("Instagram", Json.map(server.store().list("rxReferReports").get(0)).get("channel"));
        // kept for the visit, so the visit's channel is known
        assertTrue(Json.array(Json.map(server.store().list("rxReferReports").get(0)).get("extIds")).contains("25004"));
        AccountSteps.settle(6);
        // the price rows carry their labels
        assertNotNull(find(checkout.getWindow().getDecorView(), "One-time doctor visit"));
        assertNotNull(find(checkout.getWindow().getDecorView(), "Subtotal"));
        tap(checkout, "Place Order");

        List<Object> orders = server.store().list("rxOrderSubmissions");
        assertEquals(1, orders.size());
        Map<String, Object> item = Json.map(Json.array(Json.map(orders.get(0)).get("items")).get(0));
        assertEquals("r25-neck-a", item.get("skuId"));
        assertEquals("25004", String.valueOf(item.get("externalId")));
        assertEquals(false, Json.map(orders.get(0)).get("paid"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), "Payment could not be completed (error 12000). Please check your payment method and try again."));

        // The acne cream's Add to Cart first offers its cleanser and day cream bundle, which goes to the cart
        tap(main, "The Anti-Aging Night Cream");
        Activity acne = next();
        tap(acne, "Add to Cart");
        Activity picker = next();
        tap(picker, "Add & Continue");
        shadowOf(acne).receiveResult(shadowOf(acne).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AccountSteps.settle(4);
        assertNotNull(find(acne.getWindow().getDecorView(), "$89"));

        // The Red Set's Add to Cart offers the cream alone as well as the set it preselects
        tap(main, "Rosacea Cream");
        Activity redSet = next();
        tap(redSet, "Add to Cart");
        Activity options = next();
        assertNotNull(find(options.getWindow().getDecorView(), "The Rosacea Cream"));
        assertNotNull(find(options.getWindow().getDecorView(), "$45"));
        assertNotNull(find(options.getWindow().getDecorView(), "The Red Set"));
    }

    @Test
    public void worksStripShowsEachEntrysPicture() throws Exception {
        server.reset();
        Activity main = mainPage();
        tap(main, "Shop");
        // The storefront's #MuselyWorks strip shows each contest entry with its picture
        View name = null;
        for (int i = 0; i < 20 && name == null; i++) {
            AccountSteps.settle(1);
            name = find(main.getWindow().getDecorView(), "Ann L.");
        }
        assertNotNull(name);
        View card = name;
        while (card.findViewById(R.id.media_layout) == null) card = (View) card.getParent();
        ImageView picture = card.findViewById(R.id.image);
        assertNotNull(picture);
        assertTrue(picture.getTag() instanceof MuselyWorksVHD.MuselyWorksMediaPage);
        assertEquals(server.root() + "/musely/web/img/card-802.png",
                ((MuselyWorksVHD.MuselyWorksMediaPage) picture.getTag()).getData().getMainURL());
    }

    @Test
    public void removedTreatmentLeavesTheCart() throws Exception {
        server.reset();
        Activity main = mainPage();
        tap(main, "Shop");
        tap(main, "The Neck Cream");
        Activity product = next();
        tap(product, "Add to Cart");
        tap(product, "Checkout");
        Activity cart = next();
        tap(cart, "Remove");
        assertNotNull(find(cart.getWindow().getDecorView(), "Your cart is empty"));
        cart.onBackPressed();
        AccountSteps.settle(2);
        // the product page's cart bar no longer holds the removed cream, so its Checkout cannot bring it back
        assertNull(find(product.getWindow().getDecorView(), "1 treatment selected"));
        assertNull(find(product.getWindow().getDecorView(), "Checkout"));
    }
}
