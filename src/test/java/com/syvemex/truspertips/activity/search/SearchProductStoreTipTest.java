/*
 * Opens the search activity with a session token and runs three keyword searches by firing the
 * keyboard's search action. After each search it polls until the expected texts appear across the
 * tabs. shown forces a measure and layout of the whole window at 1080 by 6000 px before searching
 * it, so the pager's pages and the lists' rows exist as views. find skips hidden subtrees, so "not
 * shown" really means not visible. The last search finds a group in the SearchGroupFragment's view
 * and opens its GroupProfileActivity from the row's click.
 */
package com.syvemex.truspertips.activity.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.fragment.SearchGroupFragment;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The search page from the top bar: a keyword searched finds the shop's products, stores, tips and groups that match
 * it; a tab shows its popular ones under their header only while nothing matches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchProductStoreTipTest {

    /**
     * Points the app at the shared server before any activity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void keywordFindsMatchingProductsAndStores() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        SearchProductStoreTipActivity page = Robolectric.buildActivity(SearchProductStoreTipActivity.class).setup().get();
        // The tabs' pages are made once the pager lays out.
        for (int i = 0; i < 20; i++) {
            shown(page, "");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        EditText searchEdit = page.findViewById(R.id.search_edit);
        searchEdit.setText("trusper");
        // Sends IME_ACTION_SEARCH to the field, as the keyboard's search key would, and that
        // starts the search.
        searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(page, "Skincare picked by Trusper");
        // Checked as soon as the first match appears: a store that does not match the keyword must
        // not be listed.
        assertFalse(shown(page, "Glow Lab"));
        // No product matches: the products tab shows the popular ones.
        waitFor(page, "Rose Toner");
        waitFor(page, "Here are some popular tips");

        searchEdit.setText("serum");
        searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(page, "Vitamin C Serum");
        // Rose Toner was a popular product in the previous search; it is gone once a product
        // matches.
        assertFalse(shown(page, "Rose Toner"));
        // A tip found takes the popular ones' header away.
        waitFor(page, "Serum before moisturiser");
        assertFalse(shown(page, "Here are some popular tips"));

        // the Groups tab has no filter; a group found opens its page with its one member
        searchEdit.setText("makeup");
        searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(page, "Makeup Lovers");
        View groups = null;
        // If there are several SearchGroupFragment instances, the view of the last one in the
        // manager's list is used.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchGroupFragment) groups = fragment.getView();
        }
        assertNull(find(groups, "Filter"));
        View group = find(groups, "Makeup Lovers");
        while (!group.isClickable()) group = (View) group.getParent();
        group.performClick();
        // The group page is started without a request for a result, so the plain started-activity
        // queue holds its intent.
        Intent next = shadowOf(page).getNextStartedActivity();
        Activity groupPage = Robolectric.buildActivity(GroupProfileActivity.class, next).setup().get();
        waitFor(groupPage, "1 member");
    }

    /**
     * Polls up to 100 rounds of a 50 ms sleep and a 100 ms looper idle, then asserts, naming the
     * text that never showed.
     */
    private static void waitFor(Activity page, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !shown(page, text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("not shown: " + text, shown(page, text));
    }

    /**
     * Lays out the window at exactly 1080 by 6000 px, so list views create rows far below a phone
     * screen's height before the search.
     */
    private static boolean shown(Activity page, String text) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return find(root, text) != null;
    }

    /**
     * Returns null for any view that is not VISIBLE and never descends into it. A label inside a
     * hidden parent therefore counts as not shown.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
