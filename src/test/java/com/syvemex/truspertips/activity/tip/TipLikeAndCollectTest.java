/*
 * Robolectric tests that drive the tip page against the shared stub server: liking a tip and
 * adding it to a collection, posting a comment, paging through collections, and keeping a tip
 * preview's info across a rotation. Each test opens pages from the intents the app starts, then
 * polls with bounded loops of settle until the UI or the stub store shows the expected state. The
 * server's store is shared across tests, and only some of the tests reset it first. Small helpers
 * find views by their exact visible text, climb to a clickable parent, read private fields by
 * reflection, and fake the soft keyboard by shrinking the display.
 */
package com.syvemex.truspertips.activity.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.business.ViewFolderService;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.MessageInfo;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.pulltorefresh.PullToRefreshGridView;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * On a tip's page the first like is a like (the tip's like state and count come from the stand-in) and puts the
 * tip among "Tips I Liked", the like's "+ Add to a collection" puts the tip into the chosen collection, and a
 * comment reaches the tip (the comment bar shows with the keyboard, and the field empties once it is sent). A tip's
 * info page keeps its description and contact, and its media page its caption, when the screen rotates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class TipLikeAndCollectTest {

    // Runs once, before any test starts an activity, so every page built afterwards sees the stub
    // server's root under musely.server and the fixed http.agent value.
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void likeThenAddToACollection() throws Exception {
        // The store is not reset here, so the loop below waits for the button to show the stored
        // count of 12 before clicking.
        StubServer server = StubServer.shared();
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        tap(main.getWindow().getDecorView(), "Tips");
        // Ben's expert tip, liked 12 times, not by Ann
        assertTrue(AccountSteps.await(10, () -> tap(main.getWindow().getDecorView(), "Spot patch overnight")));
        Activity tip = open(AccountSteps.nextIntent(5));
        TextView like = tip.findViewById(R.id.like_button);
        // Up to 200 settles, each a 50 ms sleep plus 100 ms of main-looper time; if the count
        // never reaches 12 the loop just ends, and the assertions after the click fail instead.
        for (int i = 0; i < 200 && !"12".equals(String.valueOf(like.getText())); i++) settle();

        like.performClick();
        for (int i = 0; i < 40; i++) settle();
        // One click moves the count from 12 to 13, on the button and in the stored tip 21001, and
        // adds 21001 to user 101's likedTips.
        assertEquals("13", String.valueOf(like.getText()));
        assertEquals(13L, Json.num(server.store().tip(21001), "likes", 0));
        assertTrue(Json.array(server.store().user(101).get("likedTips")).contains(21001L));
        // The drawer's More, Tips, "Tips I Liked" holds it
        for (int item : new int[]{R.id.more, R.id.tips, R.id.tips_i_liked}) main.findViewById(item).performClick();
        Activity likedPage = open(AccountSteps.nextIntent(5));
        View likedTip = null;
        for (int i = 0; i < 200 && likedTip == null; i++) {
            settle();
            likedTip = find(likedPage.getWindow().getDecorView(), "Spot patch overnight");
        }
        assertNotNull(likedTip);

        // The like popup is not searched through the window tree: the activity's private
        // mTipLikeLogicHelper and its likeAndCollectionPopupWindow are read by reflection, and the
        // row is found in the popup's content view.
        View add = find(((android.widget.PopupWindow) field(field(tip, "mTipLikeLogicHelper"),
                "likeAndCollectionPopupWindow")).getContentView(), "+ Add to a collection");
        assertNotNull(add);
        add.performClick();
        // The add row starts the choose page from the tip activity, so the intent is taken from
        // that activity's shadow and not from the application's.
        Activity choose = open(shadowOf(tip).getNextStartedActivity());
        AdapterView<?> grid = ((PullToRefreshGridView) field(choose, "gridView")).getRefreshableView();
        View favorites = null;
        for (int i = 0; i < 200 && favorites == null; i++) {
            settle();
            favorites = find(grid, "Favorites");
        }
        assertNotNull(favorites);
        while (favorites.getParent() != grid) favorites = (View) favorites.getParent();
        grid.performItemClick(favorites, grid.getPositionForView(favorites), 0);
        // Waits up to 100 settles for the choose page to finish, which is expected after a
        // collection is picked.
        for (int i = 0; i < 100 && !choose.isFinishing(); i++) settle();
        // The stored folders are a map under fdl whose fd array lists user 101's collections; the
        // first entry's nt must read 2 after the add.
        Map<?, ?> folder = (Map<?, ?>) Json.array(Json.map(server.store().foldersJson(101).get("fdl")).get("fd")).get(0);
        assertEquals(2L, ((Number) folder.get("nt")).longValue());
    }

    @Test
    public void commentIsPostedToTheTip() throws Exception {
        StubServer server = StubServer.shared();
        // Reset first, so changes from the like test do not reach this one.
        server.reset();
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        tap(main.getWindow().getDecorView(), "Tips");
        // Ben's expert tip from the Tips tab
        // The tab's topic strip shows each topic once
        assertTrue(AccountSteps.await(10, () -> count(main.getWindow().getDecorView(), "Makeup") > 0));
        // count skips any view that is not VISIBLE, together with its children, so exactly one
        // shown Makeup label is required, not one per hidden copy.
        assertEquals(1, count(main.getWindow().getDecorView(), "Makeup"));
        assertTrue(AccountSteps.await(10, () -> tap(main.getWindow().getDecorView(), "Spot patch overnight")));
        Activity tip = open(AccountSteps.nextIntent(5));
        // The comment field is found by its tag, not by an id.
        EditText input = tip.getWindow().getDecorView().findViewWithTag("CommentInputView");
        View bar = tip.findViewById(R.id.tool_bar);
        input.requestFocus();
        input.setText("Does it work on cysts?");
        // keyboard(tip, 600) makes the display 600 px shorter than the decor view, which the page
        // is expected to treat as an open keyboard.
        keyboard(tip, 600);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tip.findViewById(R.id.send_icon).performClick();
        // One settle lets the send click's posted work run before the field is checked.
        settle();
        // The sent comment leaves the field, and the bar comes back with the keyboard's next opening
        assertEquals("", input.getText().toString());
        // Closing (0) and reopening (600) checks that the bar shows again on the second opening
        // and not only the first.
        keyboard(tip, 0);
        keyboard(tip, 600);
        assertEquals(View.VISIBLE, bar.getVisibility());

        Intent upload = null;
        // Started services queue on the application's shadow; the loop takes them one at a time
        // until one targets UploadIntentService, for up to 100 settles.
        for (int i = 0; i < 100 && (upload == null || upload.getComponent() == null
                || !upload.getComponent().getClassName().equals(UploadIntentService.class.getName())); i++) {
            settle();
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("no upload started", upload);
        // Robolectric does not run a started service by itself, so the test builds it and delivers
        // the queued intent through startCommand.
        Robolectric.buildIntentService(UploadIntentService.class, upload).create().startCommand(0, 1);
        assertTrue(AccountSteps.await(10, () -> String.valueOf(server.store().tip(21001).get("comments"))
                .contains("Does it work on cysts?")));
    }

    @Test
    public void moreCollectionsToAddToShowEachOnce() throws Exception {
        StubServer server = StubServer.shared();
        server.reset();
        // Mia has 21 collections, one more than a page
        MuselyHelper.setToken(server.store().tokenFor("mia@example.com"));
        // Each createFolder call returns before the stub stores the folder, so the loop below
        // polls the store.
        for (int i = 1; i <= 21; i++) ViewFolderService.getInstance().createFolder("Shelf " + i, "", new BasicHttpResponseHandler());
        List<String> made = new ArrayList<>();
        // Rebuilds the list of names from user 24001's stored folders on each round until 21 are
        // there; its order is the one the grid must show.
        for (int i = 0; i < 100 && made.size() < 21; i++) {
            settle();
            made.clear();
            for (Object o : Json.array(Json.map(server.store().foldersJson(24001).get("fdl")).get("fd"))) made.add(Json.str(Json.map(o), "n", ""));
        }
        assertEquals(21, made.size());

        // "+ Add to a collection" on a tip, scrolled down to the end a few times
        Activity choose = open(new Intent(RuntimeEnvironment.getApplication(), ChooseCollectionActivity.class)
                .putExtra(Constants.INTENT_TIP_ID, 21001L));
        AdapterView<?> grid = ((PullToRefreshGridView) field(choose, "gridView")).getRefreshableView();
        // Waits for the first page of the grid to load.
        for (int i = 0; i < 100 && grid.getCount() == 0; i++) settle();
        // Four rounds of selecting the last item and settling 10 times; with 21 collections at
        // least one further page has to load, and the spare rounds would show a page loaded twice.
        for (int i = 0; i < 4; i++) {
            grid.setSelection(grid.getCount() - 1);
            for (int j = 0; j < 10; j++) settle();
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) shown.add(((FolderData) grid.getItemAtPosition(i)).name);
        // List equality checks every name once and in the stored order, so a repeated or missing
        // collection fails.
        assertEquals(made, shown);
    }

    @Test
    public void tipInfoPageKeepsItsInfoWhenTheScreenRotates() throws Exception {
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        // A new tip's preview, as the add-tip page opens it, with a description and a phone on its info page
        MessageData message = new MessageData();
        message.setUserData(TrusperUtils.getUserInfo(main));
        message.setmInfo(new MessageInfo(new JSONObject("{\"infoStr\":\"Patch at night\",\"phone\":\"555-0101\"}")));
        message.setMediaIdentifierList(new ArrayList<>(List.of(new MediaIdentifier(new JSONObject("{\"c\":\"Cleanse first\"}")))));
        Intent intent = new Intent(main, TipsDetailActivity.class).putExtra("message", message).putExtra("type", 1)
                .putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_ADD);
        // The controller is kept so that the same page can be recreated below.
        ActivityController<TipsDetailActivity> preview = Robolectric.buildActivity(TipsDetailActivity.class, intent).setup();
        for (int i = 0; i < 20; i++) settle();
        assertNotNull(find(preview.get().getWindow().getDecorView(), "Patch at night"));
        // A rotation makes the page and its fragments again from saved state
        preview.recreate();
        for (int i = 0; i < 20; i++) settle();
        // After recreate, preview.get() is the new instance, so all three texts must come back
        // from saved state.
        assertNotNull(find(preview.get().getWindow().getDecorView(), "Patch at night"));
        assertNotNull(find(preview.get().getWindow().getDecorView(), "555-0101"));
        assertNotNull(find(preview.get().getWindow().getDecorView(), "Cleanse first"));
    }

    /** The soft keyboard taking height px off the bottom of the window's visible frame (the display). */
    private static void keyboard(Activity activity, int height) {
        // Sets the default display's height to the decor view's height minus the keyboard height;
        // 0 restores the full height.
        View root = activity.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() - height);
        // Fires the global-layout listeners at once, so a listener that compares the two heights
        // runs without waiting for a layout pass.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private static Activity open(Intent intent) throws Exception {
        // Fails with a plain assertion when no page was started.
        assertNotNull(intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so its views are laid out
        // before the test uses them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void settle() throws InterruptedException {
        // The real sleep lets work on other threads finish; idleFor then moves the paused main
        // looper on by 100 ms and runs what has come due.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so a private field declared in
        // a parent is found; the first class that declares the name wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    private static boolean tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // False when no view matches, the view is not shown, or performClick handles nothing;
        // await relies on this to retry.
        return view != null && view.isShown() && view.performClick();
    }

    private static int count(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree from the count.
        if (view.getVisibility() != View.VISIBLE) return 0;
        // The text must match exactly, untrimmed, as String.valueOf of getText.
        int n = view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Depth-first: the first visible TextView with exactly this text is returned, and null
        // when none matches.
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
