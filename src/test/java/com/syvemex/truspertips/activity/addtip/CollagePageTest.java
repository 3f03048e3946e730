/*
 * Builds a two-photo collage page through the real add-tip screens and checks that the editor gets
 * back a single image page. A fake media provider serves two image files written by the test. Each
 * screen is built by hand from the start request its parent recorded. child() stores that request
 * in the shared field started, and back() replays the result under it, so every nested hop must
 * save and restore started before it returns upward. The tall screen qualifier lets the lists lay
 * out every row, so getChildAt can reach the tiles.
 */
package com.syvemex.truspertips.activity.addtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

/**
 * A collage page of a new tip: the photo picker's collage tile, a 2-photo layout, two photos of the camera
 * roll, then the tagging page; the tip editor gets one image page, the collage of both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CollagePageTest {

    /** The device's photo library: two pictures. */
    public static class Photos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test must fill it before
         * registering the provider.
         */
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "date_modified"});
            // One row per path with ids from 1, and date_modified drops by one per row, so
            // paths[0] is the newest (for two rows: ids 1 and 2, dates N and N-1).
            for (int i = 0; i < paths.length; i++) cursor.addRow(new Object[]{i + 1L, paths[i], 1700000000L - i});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG, whatever it names.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert gives no URI, and delete and update touch 0 rows.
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
     * The start request of the last activity opened by child(); back() uses it to route a result
     * to the right request code.
     */
    private ShadowActivity.IntentForResult started;

    @Test
    public void collageOfTwoPhotos() throws Exception {
        Photos.paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File png = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "face" + i + ".png");
            // Creates the external cache directory before the first write, since the stream would
            // fail without it.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // Writes the decoded bytes as the picture file; both files get the same contents.
                out.write(Base64.getDecoder().decode(
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
            }
            Photos.paths[i] = png.getAbsolutePath();
        }
        // Registers the fake under the "media" authority, the one MediaStore URIs use, so the
        // picker's gallery query reaches it.
        Robolectric.setupContentProvider(Photos.class, "media");
        // Granted ahead of time so the picker and camera screens never stop to ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The add-tip sheet's "Photo Tip", its add tile, then the picker's collage tile
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Tip.add(from, false);
        Activity add = Robolectric.buildActivity(AddEditTipActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        // Empties the editor's queue of for-result starts made during its own setup, so the next
        // child(add) sees only the start caused by the add tile.
        while (shadowOf(add).getNextStartedActivityForResult() != null) {
            // the editor itself
        }
        // The add tile is the last laid-out child of the editor's page list.
        lastItem(add).performClick();
        Activity pick = child(add);
        // Kept because child(pick) replaces started; it is restored before the result goes back to
        // the editor.
        ShadowActivity.IntentForResult pickStart = started;
        // The picker list's second child is its collage tile.
        list(pick.getWindow().getDecorView()).getChildAt(1).performClick();
        Activity layouts = child(pick);
        ShadowActivity.IntentForResult layoutsStart = started;

        // "2 photos", both pictures, Next
        android.widget.ListView layoutList = layouts.findViewById(com.syvemex.truspertips.R.id.collage_layouts);
        // Confirms that row 0 is the "2 photos" layout before clicking it by position.
        assertNotNull(find(layoutList.getChildAt(0), "2 photos"));
        layoutList.performItemClick(layoutList.getChildAt(0), 0, 0);
        Activity photos = child(layouts);
        RecyclerView grid = list(photos.getWindow().getDecorView());
        for (int i = 1; i <= 2; i++) {
            // Children 1 and 2 of the photo grid are clicked, with ten settles after each so the
            // selection takes effect before the next click.
            grid.getChildAt(i).performClick();
            for (int j = 0; j < 10; j++) settle();
        }
        click(photos, "Next");
        // Next finishes the photo screen asynchronously; waits up to 100 rounds for isFinishing().
        for (int i = 0; i < 100 && !photos.isFinishing(); i++) settle();
        // Results go back one hop at a time: photos to layouts, layouts to picker, picker to
        // editor, with started reset to each hop's own request first.
        back(layouts, photos);
        started = layoutsStart;
        back(pick, layouts);
        started = pickStart;
        back(add, pick);

        // The collage goes on to the tagging page, whose result comes back to the editor (forwarded)
        Activity collage = child(add);
        ShadowActivity.IntentForResult collageStart = started;
        android.content.Intent tagIntent = null;
        // The collage opens the tagging page with a plain start, not a for-result one, so it is
        // polled from getNextStartedActivity.
        for (int i = 0; i < 200 && tagIntent == null; i++) {
            settle();
            tagIntent = shadowOf(collage).getNextStartedActivity();
        }
        assertNotNull("no tagging page", tagIntent);
        Activity tag = Robolectric.buildActivity(EditPhotoTagProductsActivity.class, tagIntent).setup().get();
        for (int i = 0; i < 20; i++) settle();
        click(tag, "Done");
        // The tagging page's result is delivered to the editor under the collage's request, which
        // is how the forwarded result arrives.
        started = collageStart;
        back(add, tag);

        List<MediaIdentifier> pages = (List<MediaIdentifier>) field(add, "mMediaIdentifierList");
        // The editor should now hold exactly the collage as its first page, followed by the add
        // tile, and the collage file must exist on disk.
        assertEquals(TipPageType.TYPE_IMAGE, pages.get(0).pageType);
        assertEquals(TipPageType.TYPE_ADD, pages.get(1).pageType);
        assertTrue("no collage picture", new File(pages.get(0).imgContent).exists());
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the runtime class, not
     * its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Activity child(Activity from) throws Exception {
        // Settles first so that starts posted to the looper have happened before the queue is
        // read; after 20 rounds with nothing started, the assert fails.
        for (int i = 0; i < 20; i++) settle();
        started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + from, started);
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, started.intent).setup().get();
        for (int i = 0; i < 20; i++) settle();
        return activity;
    }

    private void back(Activity to, Activity from) throws Exception {
        // receiveResult matches started.intent to its request code and calls the parent's
        // onActivityResult with the child's code and data.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        for (int i = 0; i < 20; i++) settle();
    }

    private static View lastItem(Activity activity) {
        RecyclerView list = list(activity.getWindow().getDecorView());
        // Only rows the RecyclerView has laid out count as children, so this is the last visible
        // row.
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
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden screens
        // with the same label cannot match.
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
        // Returns the first RecyclerView in depth-first order, or null if the tree has none.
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
