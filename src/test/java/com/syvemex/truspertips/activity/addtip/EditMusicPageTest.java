/*
 * Edits the music page of tip 21004 through the real screens and checks what the stub server
 * stores after publishing. The test opens the tip, picks More > Edit, deletes one of two songs and
 * changes the page text, then goes through preview and share to publish. The upload service is
 * found among the started services and run by hand. Screens are built from their recorded start
 * intents. child() and back() share the started field, so nested hops save and restore it as
 * CollagePageTest does.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The music page of Ann's tip, edited from the tip page's More > Edit: one song taken off and the page's
 * text changed on the music page (EditMMBActivity), then the tip published; the stored tip keeps the other song and its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EditMusicPageTest {

    /**
     * The start request of the last screen opened by child(), used by back() to deliver that
     * screen's result.
     */
    private ShadowActivity.IntentForResult started;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void takeASongOffTheMusicPage() throws Exception {
        StubServer server = StubServer.shared();
        MuselyHelper.setToken(server.store().tokenFor("ann@example.com"));
        MuselyHelper.fetchAppConfig();
        for (int i = 0; i < 200 && AppConfigDBManager.getManager().getAppConfigForKey("tryoutEnabled") == null; i++) settle();

        // Ann's "Bath-time playlist": More > Edit
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Tip.view(from, 21004L, "tips", from, 0, false, null);
        Activity tip = open(shadowOf(from).getNextStartedActivity(), from);
        // The tip page shows a "More" label only once it has loaded; this polls for it before
        // using the button.
        for (int i = 0; i < 200 && find(tip.getWindow().getDecorView(), "More") == null; i++) settle();
        tip.findViewById(R.id.more_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem edit = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if ("Edit".contentEquals(menu.getMenu().getItem(i).getTitle())) edit = menu.getMenu().getItem(i);
        }
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(edit);
        // The editor is started by the menu handler, so its intent is read from the application's
        // shadow.
        Activity editor = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), tip);

        // The music page: the first song off, the page's text changed, Done
        click(editor, "2 songs");
        Activity music = child(editor);
        ListView songs = music.findViewById(R.id.mmb_list);
        assertEquals(2, songs.getAdapter().getCount());
        // Deletes the song in row 0, leaving the other one for the server check below.
        songs.getChildAt(0).findViewById(R.id.imgDel).performClick();
        ((EditText) music.findViewById(R.id.mmb_text)).setText("One song for a long soak.");
        click(music, "Done");
        back(editor, music);
        // After the result comes back, the same tile should read "1 song".
        assertNotNull("no 1 song page", find(editor.getWindow().getDecorView(), "1 song"));

        // Publish: Preview (the tip keeps its topic), Publish and Publish on the share page
        editor.findViewById(R.id.preview).performClick();
        Activity preview = child(editor);
        // Kept because child(preview) replaces started; back(editor, preview) needs the preview's
        // own request.
        ShadowActivity.IntentForResult previewStart = started;
        // The preview's title-bar right action opens the share page.
        preview.findViewById(R.id.comment_title_right_text).performClick();
        Activity share = child(preview);
        click(share, "Publish");
        back(preview, share);
        started = previewStart;
        back(editor, preview);
        Intent service;
        // Pulls started services in order until it reaches UploadIntentService or the queue runs
        // out and gives null.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && (service.getComponent() == null
                || !UploadIntentService.class.getName().equals(service.getComponent().getClassName())));
        assertNotNull("no upload started", service);
        // Robolectric does not run started services by itself, so the service is built and handed
        // the intent directly.
        Robolectric.buildIntentService(UploadIntentService.class, service).create().get().onStartCommand(service, 0, 1);

        Map<String, Object> page = null;
        // Polls until the first media entry's "c" holds the new text, giving the upload up to 100
        // rounds.
        for (int i = 0; i < 100 && (page == null || !"One song for a long soak.".equals(page.get("c"))); i++) {
            settle();
            page = Json.map(Json.array(server.store().tip(21004).get("media")).get(0));
        }
        assertEquals("One song for a long soak.", page.get("c"));
        // Exactly one "cm" entry is left, with "i" equal to 21043, the song that was not deleted.
        List<Object> items = Json.array(page.get("cm"));
        assertEquals(1, items.size());
        assertEquals(21043L, Json.num(Json.map(items.get(0)), "i", 0));
        // Changing the page text must leave the tip's own text as it was.
        assertEquals("Songs for a long soak.", server.store().tip(21004).get("text"));
    }

    private Activity open(Intent intent, Activity from) throws Exception {
        assertNotNull("nothing started from " + from, intent);
        // Empties from's queue of for-result starts, so the next child(from) sees only starts made
        // after this screen opens.
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // the pages started before this one
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        for (int i = 0; i < 20; i++) settle();
        return activity;
    }

    private Activity child(Activity from) throws Exception {
        for (int i = 0; i < 20; i++) settle();
        // Stores the request before open() so that back() can route the result of this screen.
        started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + from, started);
        return open(started.intent, from);
    }

    private void back(Activity to, Activity from) throws Exception {
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        for (int i = 0; i < 20; i++) settle();
    }

    private static void click(Activity activity, String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        for (int i = 0; i < 10; i++) settle();
    }

    private static void settle() throws InterruptedException {
        // The real sleep lets background threads run; idleFor then runs main-looper tasks that
        // fall due within 100 ms of virtual time.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View find(View view, String text) {
        // Hidden views and their subtrees are skipped, and a null child ends that branch.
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
