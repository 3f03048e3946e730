/*
 * Drives app start-up through the launcher activity under Robolectric with a signed-in account,
 * then checks which pages that start-up opens. Each test builds an intent, either the package's
 * launch intent with an action extra or a view link. It starts the intent through AccountSteps and
 * reads the queue of started intents with AccountSteps.nextIntent until the wanted page appears.
 * Some tests then start that page and poll its views or the stub server's request log. The stub
 * server is started once per class and each test signs in again first, so every test begins on the
 * main page.
 */
package com.syvemex.truspertips.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.activity.mp.ProductByCategoryActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.activity.tip.VerticalTipDetailActivity;
import com.syvemex.truspertips.fragment.MuselyWorks2021ContestFragment;
import com.syvemex.truspertips.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up of a signed-in user: a launch action opens its page over the main page, and a link
 * from outside the app resolves to the launcher, which opens what it names (a tip; the contest page).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchLinksTest {

    /**
     * Runs once before any test so the shared stub server is up before the first sign-in; the
     * returned server is not kept here.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AccountSteps.server();
    }

    /**
     * Runs before every test, so each test starts signed in with the main page already started;
     * intents that sign-in queued may still be waiting in the started-intent queue.
     */
    @Before
    public void signIn() throws Exception {
        AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
    }

    @Test
    public void launchActionOpensMyCreatedTips() throws Exception {
        // Takes the launcher intent that the package manager reports for this app, so start-up
        // goes through the manifest's launcher entry; if the manifest declared none this would be
        // null and the putExtra call would throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AccountSteps.start(launch.putExtra("open_app_action", "VIEW_MY_CREATED_TIP"));
        List<String> started = startedPages();
        // Order matters: the action's page must come first in the queue and the main page second,
        // with nothing else queued until nextIntent returns null.
        assertEquals(List.of(CreatedLikedSavedTipsActivity.class.getName(), ENurseRXMainActivity.class.getName()), started);
    }

    @Test
    public void linkFromOutsideOpensTheTip() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tipsapp.example/tip/1001"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves through the manifest's intent filters with no flags; a null result means no
        // activity accepts this scheme, host and path together with the BROWSABLE category.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity takes the link", target);
        assertEquals(LaunchActivity.class.getName(), target.activityInfo.name);
        // setClassName pins the intent to the activity the resolution chose, so AccountSteps.start
        // builds that one.
        AccountSteps.start(view.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name));

        Intent tip = AccountSteps.nextIntent(10);
        assertEquals(VerticalTipDetailActivity.class.getName(), tip.getComponent().getClassName());
        // The -1 default makes a missing tipId extra fail against the expected 1001 instead of
        // passing silently.
        assertEquals(1001L, tip.getLongExtra("tipId", -1));
    }

    @Test
    public void contestLinkOpensTheContestPage() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("trusper://muselyworks/contest"));
        AccountSteps.start(view.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName()));
        Intent page = AccountSteps.nextIntent(10);
        // Skips intents the launcher starts on the way, such as the main page, until one targets
        // CommonFragmentActivity; the loop also ends when nextIntent returns null, and the start
        // below then gets null.
        while (page != null && !page.getComponent().getClassName().equals(CommonFragmentActivity.class.getName())) {
            page = AccountSteps.nextIntent(3);
        }
        FragmentActivity contest = (FragmentActivity) AccountSteps.start(page);
        // Only the first fragment in the manager's list is checked, so the contest fragment must
        // be the one the page adds first.
        assertTrue(contest.getSupportFragmentManager().getFragments().get(0) instanceof MuselyWorks2021ContestFragment);
        // The 2021 contest's entries closed on its end date: the page says so over its form
        View root = contest.getWindow().getDecorView();
        // Polls through AccountSteps.await until shows finds this exact text on a fully visible
        // branch of the window's views.
        assertTrue(AccountSteps.await(5, () -> shows(root, "Contest entry submission has ended.")));
    }

    @Test
    public void productsLinkListsInItsSort() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("trusper://products?list=HOLIDAY&sort=PRICE,ASC"));
        AccountSteps.start(view.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName()));
        Intent page = AccountSteps.nextIntent(10);
        // Same skipping as the contest link, this time until the product list page's intent comes
        // up.
        while (page != null && !page.getComponent().getClassName().equals(ProductByCategoryActivity.class.getName())) {
            page = AccountSteps.nextIntent(3);
        }
        AccountSteps.start(page);
        // The list's first request already carries the link's sort
        StubServer server = AccountSteps.server();
        List<String> asked = new ArrayList<>();
        // Each poll scans every request the stub server recorded; asked keeps only the first
        // product-list request for the HOLIDAY list, and the isEmpty guard stops later matches
        // from being added. Decoding first turns an encoded comma back into a comma, so the sort
        // value can be matched as written in the link.
        assertTrue(AccountSteps.await(10, () -> {
            for (String line : server.store().requests()) {
                String decoded = URLDecoder.decode(line, StandardCharsets.UTF_8);
                if (asked.isEmpty() && decoded.contains("/product/list?") && decoded.contains("list=HOLIDAY")) asked.add(decoded);
            }
            return !asked.isEmpty();
        }));
        // The request itself is the failure message, so a failing run shows which sort was
        // actually sent.
        assertTrue(asked.get(0), asked.get(0).contains("sort=PRICE,ASC"));
    }

    /**
     * Compares the whole text exactly; the first view that is not VISIBLE returns false without
     * looking at its children, so text under a hidden parent never counts.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return true;
        // The instanceof test sits in the loop condition, so a plain view runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static List<String> startedPages() throws InterruptedException {
        List<String> pages = new ArrayList<>();
        // Waits up to 10 for the first intent, then uses 0 so only intents already queued are
        // read; the first null ends the list.
        for (Intent next = AccountSteps.nextIntent(10); next != null; next = AccountSteps.nextIntent(0)) {
            pages.add(next.getComponent().getClassName());
        }
        return pages;
    }
}
