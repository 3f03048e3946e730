/*
 * Robolectric tests for the "Apply a perk" path from a tip page and for the "Find a tip to apply"
 * list, run against a shared stub server whose store is read back to check the results. The first
 * test logs Ann in, loads app config, opens tip 1001 from a bare activity, and picks "Apply a
 * perk" from the More popup. It then buys and applies a perk and checks the store's appliedPerks
 * list and Ann's reward points. The other two tests build the find-a-tip page through findATip and
 * compare its list titles with the titles the store itself returns, so a repeated load or search
 * must not add rows twice. Asynchronous work is awaited by bounded polling loops around settle.
 */
package com.syvemex.truspertips.activity.addtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.statuslevel.FindATipToApplylActivity;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * On her own tip's page the author's More menu offers "Apply a perk": she buys a perk with
 * her coins and applies it to that tip.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyPerkFromTipTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class; both values are JVM-wide system properties, so
        // they also stay set for later test classes in the same JVM.
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void theAuthorOpensThePerksOfHerTip() throws Exception {
        // Unlike findATip, this test does not reset the shared stub server first, so it runs on
        // whatever the store currently holds.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // The app config and perks that the launcher loads at start
        MuselyHelper.fetchAppConfig();
        // Polls up to 200 times until the "tryoutEnabled" key appears in the local config store,
        // which is taken as the sign that fetchAppConfig has finished; if it never appears, the
        // loop just ends and the test carries on.
        for (int i = 0; i < 200 && AppConfigDBManager.getManager().getAppConfigForKey("tryoutEnabled") == null; i++) settle();
        // A bare activity is only a starting point: the intent IntentManager starts from it is
        // read back from its shadow instead of being launched.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Ann's own tip
        IntentManager.Tip.view(from, 1001L, "tips", from, 0, false, null);
        Intent tipIntent = shadowOf(from).getNextStartedActivity();
        // The page class is resolved from the intent's component name, so the test builds
        // whichever activity IntentManager chose, with that same intent.
        Activity tip = Robolectric.buildActivity(Class.forName(tipIntent.getComponent().getClassName()).asSubclass(Activity.class), tipIntent)
                .setup().get();
        PopupMenu menu = null;
        // Up to 100 tries; if no popup ever appears, menu stays null and the item loop below fails
        // with a NullPointerException rather than an assertion.
        for (int i = 0; i < 100 && menu == null; i++) {
            settle();
            // The menu opens once the tip is loaded
            tip.findViewById(R.id.more_button).performClick();
            menu = ShadowPopupMenu.getLatestPopupMenu();
        }
        MenuItem perk = null;
        // Items are matched by title text, not by id; if two items share the title, the last one
        // wins.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if ("Apply a perk".contentEquals(menu.getMenu().getItem(i).getTitle())) perk = menu.getMenu().getItem(i);
        }
        assertNotNull("no Apply a perk in the author's menu", perk);
        // The shadow exposes the popup's listener, so the item is clicked by calling the listener
        // directly; the resulting start is recorded on the application, not on the tip activity.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(perk);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApplyPerkItemsActivity.class.getName(), intent.getComponent().getClassName());
        // 0 is the default when the extra is missing, so a missing tip id fails here as 0.
        assertEquals(1001L, intent.getLongExtra(Constants.INTENT_TIP_ID, 0));

        // She buys a Love Potion with her coins and applies it to the tip
        Activity perks = Robolectric.buildActivity(ApplyPerkItemsActivity.class, intent).setup().get();
        View buy = null;
        for (int i = 0; i < 100 && buy == null; i++) {
            settle();
            // find compares the full text exactly, so "Buy & use" and the later "Use" cannot match
            // each other's button.
            buy = find(perks.getWindow().getDecorView(), "Buy & use");
        }
        buy.performClick();
        // Confirms the purchase in the dialog shown most recently; only after this does a "Use"
        // button appear.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_yes).performClick();
        View use = null;
        for (int i = 0; i < 100 && use == null; i++) {
            settle();
            use = find(perks.getWindow().getDecorView(), "Use");
        }
        use.performClick();
        // The apply control lives in the latest popup window opened by the "Use" click.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.apply).performClick();
        // Polls until the stub server has stored at least one applied perk, then inspects the
        // first entry.
        for (int i = 0; i < 100 && StubServer.shared().store().list("appliedPerks").isEmpty(); i++) settle();
        // The store holds the tip id as the string "1001", although the intent carried it as the
        // long 1001L.
        assertEquals("1001", ((Map<?, ?>) StubServer.shared().store().list("appliedPerks").get(0)).get("tipId"));
        // Ann is user 101 in the store; the value is read as a Number and compared as a long, so
        // both Integer and Long storage pass.
        assertEquals(150L, ((Number) StubServer.shared().store().user(101).get("rewardPoints")).longValue());
    }

    @Test
    public void findATipListsEachOfHerTipsOnce() throws Exception {
        Activity find = findATip();
        List<String> mine = new ArrayList<>();
        // The expected titles come from the store's own JSON for user 101 (mdl, then md, then each
        // item's "t"); a missing title becomes "", in store order.
        for (Object o : Json.array(Json.map(StubServer.shared().store().userTipsJson(101, "t", "p").get("mdl")).get("md"))) {
            mine.add(Json.str(Json.map(o), "t", ""));
        }
        ListView myTips = find.findViewById(R.id.lvMyPublicTips);
        for (int i = 0; i < 100 && titles(myTips).isEmpty(); i++) settle();
        // Her few tips are one short page; scrolled to its end, the list pulls up for more
        for (int i = 0; i < 3; i++) {
            // Each of the three passes selects the last row and then settles ten times, so any
            // load-more is given time to finish; if a repeated page were appended, three tips
            // would show as six and the comparison would fail.
            myTips.setSelection(myTips.getCount() - 1);
            for (int j = 0; j < 10; j++) settle();
        }
        // List.equals compares both order and count, so duplicates or reordering both fail.
        assertEquals(mine, titles(myTips));
    }

    /**
     * The KeyboardUp shadow applies only to this test method.
     */
    @Test
    @Config(shadows = ApplyPerkFromTipTest.KeyboardUp.class)
    public void findATipSearchedTwiceListsEachTipOnce() throws Exception {
        Activity find = findATip();
        find.findViewById(R.id.rbSearch).performClick();
        EditText input = find.findViewById(R.id.search_i);
        ListView found = find.findViewById(R.id.lvFindTipesSearch);
        input.setText("Spot patch");
        List<String> matching = new ArrayList<>();
        // Expected matches come from the store's tip list for the query "q" = "Spot patch", read
        // the same way as in the previous test.
        for (Object o : Json.array(Json.map(StubServer.shared().store().tipListJson(Map.of("q", "Spot patch")).get("mdl")).get("md"))) {
            matching.add(Json.str(Json.map(o), "t", ""));
        }
        // The same query sent twice
        for (int i = 0; i < 2; i++) {
            // Calling onEditorAction with IME_ACTION_SEARCH acts like pressing the keyboard's
            // search key; the second identical search must replace the results, not append to
            // them.
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            for (int j = 0; j < 20; j++) settle();
        }
        assertEquals(matching, titles(found));
    }

    /** "Find a tip to apply" as the perks page opens it for Ann's Love Potion: her own public tips, and a search. */
    private static Activity findATip() throws Exception {
        // Resets the stub server so each find-a-tip test starts from the same store.
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // Sets the "sc" and "perkName" extras that the page is started with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindATipToApplylActivity.class)
                .putExtra("sc", "tv").putExtra("perkName", "Love Potion");
        return Robolectric.buildActivity(FindATipToApplylActivity.class, intent).setup().get();
    }

    /** The soft keyboard is up, so the search field's action runs. */
    @Implements(InputMethodManager.class)
    public static class KeyboardUp extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean isActive() {
            return true;
        }
    }

    /**
     * Positions whose item is not a MessageData, such as a header or footer row, are skipped, so
     * only tip rows are counted.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MessageData) titles.add(((MessageData) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose whole text equals
     * the given string; visibility is not checked, so a hidden view can match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void settle() throws InterruptedException {
        // The real 50 ms sleep gives background threads time to move on; idleFor then advances the
        // paused main looper by 100 ms and runs the tasks that fall due.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
