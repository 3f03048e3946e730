/*
 * Opens a shop product's reviews page as the product page opens it and checks the header row
 * against the stub server's answer. A signed-in token is set first. IntentManager is then asked to
 * open the reviews for product "p1" from a bare activity, and the Intent it starts is used to
 * build the reviews activity. The header row only exists once the list has laid out, so the test
 * alternates waiting, idling the main looper and forcing a 1080x1920 layout until the count label
 * reads "(1)" or 200 rounds pass. Only then does it compare the score.
 */
package com.syvemex.truspertips.activity.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A shop product's reviews page, opened as the product page opens it, shows the score and the
 * count of the reviews page that the shop answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerReviewsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Set once, before any test in the class runs, so every request made in this JVM sees the
        // stub server's root under this property.
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void productReviewsShowTheShopsScoreAndCount() throws Exception {
        // The token belongs to the seeded account and must be set before the page is built,
        // because the page starts loading while it is being built.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Product product = new Product();
        product.setId("p1");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the id is set on the Product, and the two trailing nulls are passed as they are.
        IntentManager.Page.viewProductReviews(from, product, null, null);
        // The bare activity starts nothing on its own, so the next started Intent is the one
        // viewProductReviews produced.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CustomerReviewsActivity.class.getName(), intent.getComponent().getClassName());

        CustomerReviewsActivity page = Robolectric.buildActivity(CustomerReviewsActivity.class, intent)
                .setup().get();
        // The score and count sit in the list's header row, which shows once the list lays out.
        TextView count = null;
        // Each round gives 50 ms of real time plus 100 ms of looper time, so 200 rounds allow
        // about 30 seconds in all. The loop stops as soon as the label holds "(1)".
        for (int i = 0; i < 200 && (count == null || !"(1)".equals(count.getText().toString())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View root = page.getWindow().getDecorView();
            // The decor view is measured and laid out by hand at a fixed size so the list binds
            // its header row and findViewById can reach the label.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            count = page.findViewById(R.id.reviews_label_count);
        }
        // A null here means the header row never appeared in any round. A wrong count fails at the
        // next assertion instead.
        assertNotNull("no review header row", count);
        // The seed holds one review of p1, rated 4.
        assertEquals("(1)", count.getText().toString());
        assertEquals("4.0", ((TextView) page.findViewById(R.id.score_label)).getText().toString());
    }
}
