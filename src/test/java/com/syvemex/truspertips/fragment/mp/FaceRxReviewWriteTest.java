/*
 * Drives a FaceRx review from start to finish under Robolectric against StubServer. The reviews
 * page is opened through IntentManager, and its Write button is checked and clicked. The review
 * page is then run twice through write: first to create a comment, then to edit that same comment,
 * with StubServer's store read back after each pass. Finally the reviews page is reopened and its
 * helpful button is clicked, and the test waits until the store has recorded the helpful PUT
 * before reading the voted review back. Every wait loop uses settle as its pump, gives up after
 * 100 rounds, and leaves the reporting to the assertion that follows it.
 */
package com.syvemex.truspertips.fragment.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/**
 * A FaceRx review of the Rx cream: "Write A Review" shows on the product's reviews page; the review is written and
 * edited on the review page as those buttons open it, after which the button reads "Edit My Review"; another user's
 * review is voted helpful.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRxReviewWriteTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Points musely.server at StubServer's root once for the class, before any activity is
        // built.
        System.setProperty("musely.server", StubServer.shared().root());
        // Gives the http.agent system property a fixed Android-style value for any code that reads
        // it.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void reviewIsWrittenEditedAndAnotherVotedHelpful() throws Exception {
        // Ann, logged in from the launcher
        Activity from = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        // A product carrying only the id rx1, the same id that reviewsPage and the store lookups
        // use; write hands this product to the review page.
        Product product = new Product();
        product.setId("rx1");
        // Ann's prescription of the cream lets her review it: it has shipped, so the button opens the review page
        Activity before = reviewsPage(from, "Write A Review");
        // The page counts one review before Ann writes hers.
        assertEquals("(1 review)", ((TextView) findVisible(before.getWindow().getDecorView(), R.id.reviews)).getText().toString());
        findVisible(before.getWindow().getDecorView(), R.id.write_review).performClick();
        // The click should start another activity; Robolectric only queues it, so the loop polls
        // the shadow's started-activity queue, settling between tries, for up to 100 rounds (at
        // least 5 s of sleeps).
        Intent writePage = null;
        for (int i = 0; i < 100 && writePage == null; i++) {
            settle(before);
            writePage = shadowOf(before).getNextStartedActivity();
        }
        assertNotNull("the review page did not open", writePage);

        // A null myReview makes this a new review; the comment the page returns is passed back in
        // below to edit it.
        OrderItemComment written = write(from, product, null, "My skin is clearer.");
        assertNotNull(written);
        assertEquals("My skin is clearer.", Json.str(myReview(), "content", ""));

        OrderItemComment edited = write(from, product, written, "My skin is clearer after six weeks.");
        // The edit keeps the id, so the store updated the review instead of adding a second one.
        assertEquals(written.getId(), edited.getId());
        assertEquals("My skin is clearer after six weeks.", Json.str(myReview(), "content", ""));

        // her review is hers to edit
        Activity reviews = reviewsPage(from, "Edit My Review");
        // The helpful button may appear only after the reviews list loads, so it is searched for
        // again after each settle.
        View helpful = null;
        for (int i = 0; i < 100 && helpful == null; i++) {
            settle(reviews);
            helpful = findVisible(reviews.getWindow().getDecorView(), R.id.helpful);
        }
        assertNotNull("no helpful button", helpful);
        helpful.performClick();
        // Polls the store's record of received requests for the helpful PUT; if it never arrives,
        // the loop just ends and the assertions below fail.
        for (int i = 0; i < 100 && !StubServer.shared().store().received("PUT", "/review/rv1/helpful"); i++) {
            settle(reviews);
        }
        Map<String, Object> seeded = null;
        // Reads the reviews page data straight from the store (the same rx1 and 101 arguments as
        // myReview) and picks out rv1, the review that was voted on.
        for (Object o : Json.array(StubServer.shared().store().reviewsJson("rx1", 101).get("data"))) {
            if ("rv1".equals(Json.str(Json.map(o), "id", ""))) seeded = Json.map(o);
        }
        assertEquals(5, Json.num(seeded, "helpfulness", 0));
        assertTrue(Json.bool(seeded, "addedHelpfulness", false));
    }

    /** The product's reviews page, opened as the product page's reviews link opens it; its Write/Edit button reads text. */
    private static Activity reviewsPage(Activity from, String text) throws Exception {
        // The helper only queues the intent on from; the activity is built and set up from that
        // queued intent, because Robolectric does not run started activities by itself.
        IntentManager.FaceRx.viewFaceRxProductReviewsByProductId(from, "rx1", null, 0);
        Activity reviews = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View button = null;
        for (int i = 0; i < 100 && button == null; i++) {
            settle(reviews);
            button = findVisible(reviews.getWindow().getDecorView(), R.id.write_review);
        }
        assertNotNull("no Write/Edit review button", button);
        assertEquals(text, ((TextView) button).getText().toString());
        return reviews;
    }

    /** Opens the review page, rates five stars, types the text and submits; the page's result comment. */
    private static OrderItemComment write(Activity from, Product product, OrderItemComment myReview, String text) throws Exception {
        // As in reviewsPage, the helper only queues the intent, and the page is built from it
        // here.
        IntentManager.FaceRx.addEditFaceRxProductReview(from, myReview, product, null, 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        CommonFragmentActivity page = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        settle(page);
        ((RatingBar) page.findViewById(R.id.rating_star)).setRating(5);
        ((EditText) page.findViewById(R.id.review_edit)).setText(text);
        page.findViewById(R.id.submit).performClick();
        // Submitting should finish the page once the store answers; the result intent, set before
        // finishing, carries the comment under the key comment.
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            settle(page);
        }
        assertTrue("the review page did not close", page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        return (OrderItemComment) result.getSerializableExtra("comment");
    }

    private static Map<String, Object> myReview() throws Exception {
        return Json.map(StubServer.shared().store().reviewsJson("rx1", 101).get("myReview"));
    }

    private static void settle(Activity page) throws InterruptedException {
        // The sleep gives background network threads time to answer; idleFor then runs what they
        // posted to the main looper and advances its clock by 100 ms; the measure and layout pass
        // at 1080 by 1920 updates the view tree for the searches that follow.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Depth-first search for the first view with this id whose own visibility and every ancestor's
     * visibility is VISIBLE; a hidden or gone subtree is skipped whole, so a button inside a
     * hidden layout counts as not found.
     */
    private static View findVisible(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findVisible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
