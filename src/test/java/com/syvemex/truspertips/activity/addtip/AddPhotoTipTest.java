/*
 * Robolectric tests that drive the tip editor end to end against a shared stub server and check
 * what the server stored. Each test signs in, then walks the screens by clicking views found by
 * their exact text. Activities are built by hand: child() builds the activity the previous screen
 * started for a result and records that start in started, and back() returns the child's result to
 * its parent using that record. Uploads run by building UploadIntentService from its started
 * intent, and the published tip is then polled from the server's store. The Photos provider
 * answers media queries with a single row pointing at a file each test creates.
 */
package com.syvemex.truspertips.activity.addtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.api.manage.tip.TipsManageApi;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

/**
 * A photo tip from the add-tip sheet: a picked picture and a text page (chosen in the picker's drop-down), a
 * title and a topic, previewed and published; it is then among "Tips I Created". A video tip likewise: a video of
 * the camera roll, previewed and published with its video uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AddPhotoTipTest {

    /** The device's library: one picture, and one video. */
    public static class Photos extends ContentProvider {
        /**
         * Static so a test can set them before the app queries the provider; path serves image
         * queries and video serves video queries.
         */
        static String path;
        static String video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "date_modified", "duration", "width", "height", "orientation"});
            boolean videos = uri.getPath().contains("video");
            // An image URI always yields one row; a video URI yields one only once video is set.
            // Width 96, height 160 and duration 6000 ms match the clip the video test generates.
            if (!videos || video != null) cursor.addRow(new Object[]{1L, videos ? video : path, 1700000000L, 6000L, 96, 160, 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Returns the same type for every URI, including video URIs.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Only the most recent start: each child() overwrites it, so a test that opens a grandchild
     * must save and restore it before returning to the grandparent.
     */
    private ShadowActivity.IntentForResult started;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set once before any test so the app's requests go to the stub server.
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void publishAPhotoTip() throws Exception {
        StubServer server = signIn();
        File png = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "face.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The decoded bytes are written as face.png in the external cache, and their path is
            // given to Photos for image queries.
            out.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        }
        Photos.path = png.getAbsolutePath();

        // The add-tip sheet's "Photo Tip"
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // With false the editor is started directly with a plain start, so it is taken with
        // getNextStartedActivity; the video test passes true and gets a tutorial screen first.
        IntentManager.Tip.add(from, false);
        Activity add = Robolectric.buildActivity(AddEditTipActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();

        // A picture: the add tile, the picture, Next, then Done on the tagging page
        lastItem(add).performClick();
        Activity pick = child(add);
        // The last cell of the picker's list is the library's single item.
        lastItem(pick).performClick();
        click(pick, "Next");
        back(add, pick);
        Activity tag = child(add);
        click(tag, "Done");
        back(add, tag);

        // A text page: the add tile, then "Text" in the picker's drop-down
        lastItem(add).performClick();
        pick = child(add);
        click(pick, "Camera roll");
        // The drop-down is a PopupWindow outside the activity's view tree, so it is read from a
        // private field and searched through its content view.
        click(((PopupWindow) field(pick, "tipTypePopUpWindows")).getContentView(), "Text");
        back(add, pick);
        Activity text = child(add);
        ((EditText) text.findViewById(R.id.edit_text_basic_content)).setText("Rinse with cool water, then pat dry.");
        click(text, "Done");
        back(add, text);
        // The text page's cell shows its text once: as its note, without a picture page's caption
        View note = find(add.getWindow().getDecorView(), "Rinse with cool water, then pat dry.");
        assertNotNull(note);
        while (!(note.getParent() instanceof RecyclerView)) note = (View) note.getParent();
        assertFalse(note.findViewById(R.id.caption).isShown());

        // A title; Preview asks for a topic first
        ((EditText) add.findViewById(R.id.edit_title)).setText("Cool rinse for calm skin");
        // The first Preview only opens the topic page; chooseHair returns to the editor, and the
        // second Preview opens the preview.
        add.findViewById(R.id.preview).performClick();
        chooseHair(add);

        // Preview, Publish, and Publish on the share page
        add.findViewById(R.id.preview).performClick();
        Activity preview = child(add);
        // A preview has no Pick, like, share or more of a published tip
        assertFalse(preview.findViewById(R.id.pick_btn).isShown());
        assertFalse(preview.findViewById(R.id.like_button).isShown());
        // Saved because child(preview) will overwrite started, and back(add, preview) needs the
        // editor's original start of the preview.
        ShadowActivity.IntentForResult previewStart = started;
        preview.findViewById(R.id.comment_title_right_text).performClick();
        Activity share = child(preview);
        click(share, "Publish");
        back(preview, share);
        started = previewStart;
        back(add, preview);

        // The upload service publishes the tip
        Map<String, Object> tip = published(server, "Cool rinse for calm skin");
        assertEquals(101L, Json.num(tip, "userId", 0));
        assertEquals(3L, Json.num(tip, "topicId", 0));
        // The media value must contain an uploaded asset path, not the local file.
        assertTrue("no uploaded picture on " + tip, String.valueOf(tip.get("media")).contains("/asset-"));

        // The menu's "Tips I created"
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), CreatedLikedSavedTipsActivity.class)
                .putExtra("type", "Created").putExtra("title", "Tips I Created");
        Activity created = Robolectric.buildActivity(CreatedLikedSavedTipsActivity.class, mine).setup().get();
        View found = null;
        // Polls the created list for up to 200 settle rounds, each at least 50 ms of real sleep,
        // until the new title appears.
        for (int i = 0; i < 200 && found == null; i++) {
            settle();
            found = find(created.getWindow().getDecorView(), "Cool rinse for calm skin");
        }
        assertNotNull("not among Tips I Created", found);
    }

    @Test
    public void publishAVideoTip() throws Exception {
        StubServer server = signIn();
        // A 6 s video of the library (where the app reads it without a copy)
        File mp4 = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "rinse.mp4");
        // Generates a real 6 s, 96x160 clip through an external ffmpeg process; the test fails
        // unless the process exits with 0.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=6:size=96x160:rate=5", mp4.getAbsolutePath()).inheritIO().start().waitFor());
        // Robolectric's retriever reads no files: it is told the video's length
        ShadowMediaMetadataRetriever.addMetadata(mp4.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        Photos.video = mp4.getAbsolutePath();

        // The add-tip sheet's "Video Tip": the tutorial's Get started opens the editor, and it the camera
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Tip.add(from, true);
        Activity tutorial = child(from);
        click(tutorial, "Get started");
        Activity add = child(tutorial);
        // The editor starts the camera as soon as it opens, so the camera is the editor's child.
        Activity camera = child(add);

        // The camera roll's video, Next, the camera's Next, and Finish (Confirm) on the video's page
        camera.findViewById(R.id.clip_layout).performClick();
        Activity pick = child(camera);
        lastItem(pick).performClick();
        // The button's text carries the count of selected items.
        click(pick, "Next(1)");
        camera = child(pick);
        camera.findViewById(R.id.next_view).performClick();
        Activity summary = child(camera);
        summary.findViewById(R.id.finish_edit).performClick();
        // The confirm dialog is a popup window, found as the latest one the application shadow
        // recorded.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Confirm");

        // A title and a topic, the preview, then Publish and Publish on the share page
        ((EditText) add.findViewById(R.id.edit_title)).setText("Evening rinse in a minute");
        add.findViewById(R.id.topic_layout).performClick();
        chooseHair(add);
        add.findViewById(R.id.play).performClick();
        assertNotNull("no preview", find(child(add).getWindow().getDecorView(), "Evening rinse in a minute"));
        add.findViewById(R.id.publish).performClick();
        Activity share = child(add);
        click(share, "Publish");
        back(add, share);

        // The published tip's page is the uploaded video: a video asset
        String media = Json.write(published(server, "Evening rinse in a minute").get("media"));
        // The media is written back to JSON, then must show the video marker and a video asset
        // path.
        assertTrue("no uploaded video on " + media, media.contains("\"lc\":\"v\"") && media.contains("/video/asset-"));
    }

    @Test
    public void anEditOfATipDeletedMeanwhileFails() throws Exception {
        signIn();
        // Ann's "Bath-time playlist": More > Edit; the tip is then deleted on another device
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Tip.view(from, 21004L, "tips", from, 0, false, null);
        Activity tip = child(from);
        // Waits until the tip page has loaded far enough to show its More button.
        for (int i = 0; i < 200 && find(tip.getWindow().getDecorView(), "More") == null; i++) settle();
        tip.findViewById(R.id.more_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            // The popup's click listener is invoked directly with the Edit item; any other item is
            // skipped.
            if ("Edit".contentEquals(item.getTitle())) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        // The editor's intent is taken from the application's shadow rather than from the tip
        // activity's.
        Activity add = Robolectric.buildActivity(AddEditTipActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Deleted after the editor has opened, with a null callback, so the later publish targets
        // a tip that no longer exists.
        TipsManageApi.getManager().deleteTip(21004L, null);

        // Preview, Publish, and Publish on the share page: the upload tells of a failure
        add.findViewById(R.id.preview).performClick();
        Activity preview = child(add);
        ShadowActivity.IntentForResult previewStart = started;
        preview.findViewById(R.id.comment_title_right_text).performClick();
        Activity share = child(preview);
        click(share, "Publish");
        back(preview, share);
        started = previewStart;
        back(add, preview);
        Intent service;
        // Started services are drained until the upload service appears; a null ends the loop, and
        // the assertion below then fails.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !UploadIntentService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull("no upload started", service);
        // onStartCommand is called directly with flags 0 and start id 1, so the upload runs in the
        // test.
        Robolectric.buildIntentService(UploadIntentService.class, service).create().get().onStartCommand(service, 0, 1);
        // Polls up to 100 settle rounds for any toast before checking its text.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) settle();
        assertEquals("Publish tip failed", ShadowToast.getTextOfLatestToast());
    }

    /** Ann signed in, the app's config loaded, the camera and storage allowed, the device's library served. */
    private static StubServer signIn() throws Exception {
        StubServer server = StubServer.shared();
        // Registered under the "media" authority, so the app's media-store queries reach Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MuselyHelper.setToken(server.store().tokenFor("ann@example.com"));
        MuselyHelper.fetchAppConfig();
        // Polls until the config store holds the tryoutEnabled key, as a sign that the config
        // fetch has finished.
        for (int i = 0; i < 200 && AppConfigDBManager.getManager().getAppConfigForKey("tryoutEnabled") == null; i++) settle();
        return server;
    }

    /** The topic page the editor opened: Hair, back to the editor. */
    private void chooseHair(Activity add) throws Exception {
        Activity topic = child(add);
        // Only the rows the ListView currently has as children are checked, so the topic must be
        // laid out on screen to be clicked.
        ListView topics = (ListView) field(topic, "lvChooseTopic");
        for (int i = 0; i < topics.getChildCount(); i++) {
            // Clicks the matching row with its child index used as both position and id.
            if (find(topics.getChildAt(i), "Hair") != null) topics.performItemClick(topics.getChildAt(i), i, i);
        }
        back(add, topic);
    }

    /** Runs the upload the editor started; the tip it published under this title. */
    private static Map<String, Object> published(StubServer server, String title) throws Exception {
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !UploadIntentService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull("no upload started", service);
        Robolectric.buildIntentService(UploadIntentService.class, service).create().get().onStartCommand(service, 0, 1);
        // Up to 100 rounds, each checking ids 21100 to 21109 for a tip with this title and then
        // settling; if none matches, the test fails.
        for (int i = 0; i < 100; i++) {
            for (long id = 21100; id < 21110; id++) {
                Map<String, Object> tip = server.store().tip(id);
                if (tip != null && title.equals(tip.get("title"))) return tip;
            }
            settle();
        }
        throw new AssertionError("no tip published as " + title);
    }

    private Activity child(Activity from) throws Exception {
        // Settles first so pending starts are recorded, then consumes the next start-for-result,
        // so no start is built twice.
        for (int i = 0; i < 20; i++) settle();
        started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + from, started);
        // The activity class is loaded by name from the intent's component.
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, started.intent).setup().get();
        for (int i = 0; i < 20; i++) settle();
        return activity;
    }

    private void back(Activity to, Activity from) throws Exception {
        // Hands the child's result code and data to the parent as the answer to the start recorded
        // in started.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        for (int i = 0; i < 20; i++) settle();
    }

    private static View lastItem(Activity activity) {
        RecyclerView list = list(activity.getWindow().getDecorView());
        // The last child of the first RecyclerView found depth-first, which is the last cell
        // currently laid out.
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static void click(Activity activity, String text) throws InterruptedException {
        click(activity.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        for (int i = 0; i < 10; i++) settle();
    }

    private static void settle() throws InterruptedException {
        // Real sleep gives background work such as requests to the stub server time to run;
        // idleFor then runs main-looper tasks due within 100 ms.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up the class chain, because the field may be declared in a superclass.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so an invisible view with the same text never matches, and
        // only exact text counts.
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

    private static RecyclerView list(View view) {
        // Returns the first RecyclerView in a depth-first walk, or null if the tree has none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
