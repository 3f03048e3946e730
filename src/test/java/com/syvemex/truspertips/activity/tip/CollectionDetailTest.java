/*
 * Drives the collections list against the shared StubServer and follows a collection into its
 * detail page and then its edit page. A token is set from the store, the list is built with a
 * title extra, and the Favorites row is clicked. The detail activity is built by hand from the
 * intent the list recorded, and the test polls it until its tip and total appear. Next, the
 * title-bar right button opens the edit page for a result. The test renames the collection there
 * and feeds the page's result back to the detail, which must then show the new name. Every wait
 * goes through waitFor and find.
 */
package com.syvemex.truspertips.activity.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CollectionsListActivity;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** "All My Collections", as the menu opens it: a collection opens on the tips the stand-in holds in it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CollectionDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void aCollectionShowsItsTips() throws Exception {
        // The token comes straight from the StubServer store for the seeded account, so no login
        // screens are walked through before the list loads.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionsListActivity.class)
                .putExtra(Constants.INTENT_TITLE_TEXT, "All My Collections");
        Activity collections = Robolectric.buildActivity(CollectionsListActivity.class, intent).setup().get();
        View favorites = waitFor(collections, "Favorites");
        assertNotNull(favorites);
        while (!favorites.isClickable()) favorites = (View) favorites.getParent();
        favorites.performClick();

        // Robolectric records started activities rather than launching them, so the intent is read
        // from the shadow and the detail page is built from it below.
        Intent next = shadowOf(collections).getNextStartedActivity();
        assertEquals(XListViewCollectionDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(XListViewCollectionDetailActivity.class, next).setup().get();
        // Ann's "Favorites" holds Ben's "Blot, then tint"
        assertNotNull(waitFor(detail, "Blot, then tint"));
        // find compares the whole text, so the total label must read exactly this string, not
        // merely contain it.
        assertNotNull(waitFor(detail, "Total:1 Tip"));

        // Renamed from its page, it shows its new name
        detail.findViewById(R.id.comment_title_right_text).performClick();
        // The edit page is started for a result, and its request intent is kept so that
        // receiveResult can match it later.
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        Activity editPage = Robolectric.buildActivity(EditCollectionActivity.class, edit.intent).setup().get();
        ((EditText) editPage.findViewById(R.id.collection_name)).setText("Night routine");
        editPage.findViewById(R.id.comment_title_right_text).performClick();
        // The loop allows up to 100 rounds of 50 ms real sleep plus 100 ms of looper time for the
        // save to come back and finish the page. It stops early once the page is finishing.
        for (int i = 0; i < 100 && !editPage.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Robolectric does not pass results between activities by itself, so the edit page's
        // result code and intent are handed to the detail page here.
        shadowOf(detail).receiveResult(edit.intent, shadowOf(editPage).getResultCode(), shadowOf(editPage).getResultIntent());
        assertNotNull(waitFor(detail, "Night routine"));
    }

    /**
     * Polls up to 200 times. Each round sleeps 50 ms so background threads can progress, advances
     * the main looper 100 ms so posted callbacks and UI updates run, and then searches the window.
     * After about 10 s of real sleep it returns null, and the caller's assertNotNull fails.
     */
    private static View waitFor(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View found = find(activity.getWindow().getDecorView(), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals text. A view that
     * is not VISIBLE prunes its whole subtree, and a null view yields null.
     */
    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
