/*
 * Drives the journey history and check-up flow under Robolectric without the RxScreens base, so it
 * sets the stub server properties itself and uses private helpers to lay out, find and click
 * views. It signs in through AccountSteps and opens the history. It then starts the due check-up
 * from the intent the history sends and picks three photos from the library. Next it waits until
 * step 26002 of journey 7 holds three medias in the stub store's journeyProgress. Finally it
 * reopens the history and checks the photos drawn there and the compare page. Sizes are read only
 * after layOut has given the window a fixed size.
 */
package com.syvemex.truspertips.fragment.enurse2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/**
 * The eNurse tab's "Journey history" of the seeded journey 7: one page per step (Day 1 done with its photo, Day 15
 * due), and "Start Day 15 Check-Up" opens the check-up at that step, whose three photos are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyHistoryCheckUpTest {

    /**
     * Both properties must be set before the first activity starts, so its server calls go to the
     * stub.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void checkUpPhotosAreUploaded() throws Exception {
        StubServer server = StubServer.shared();
        server.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Signs in with the seeded account and returns the main page, which every later step
        // starts from.
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        tap(main, "Journey history");
        // The history activity is built from the next intent the main page recorded.
        Activity history = AccountSteps.start(AccountSteps.nextIntent(5));
        tap(history, "Start Day 15 Check-Up");
        // The tap must have fetched journey 7's progress from the server.
        assertTrue(server.store().received("GET", "vj/j/7/p"));
        // Day 1's photo fills its 150dp tile
        View dayOne = ((ViewGroup) history.findViewById(R.id.images)).getChildAt(0).findViewById(R.id.image);
        // Only lower bounds of 150 wide and 100 high are checked, after the tap's layOut has sized
        // the window to 1080 by 1920.
        assertTrue(dayOne.getWidth() >= 150 && dayOne.getHeight() >= 100);
        // The check-up opens at the due step (26002), after Day 1 done with its photo
        Intent checkUp = AccountSteps.nextIntent(5);
        assertEquals(ENurseStartJourneyActivity.class.getName(), checkUp.getComponent().getClassName());
        JourneyProgressData progress = (JourneyProgressData) checkUp.getSerializableExtra(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA);
        assertEquals(26002, progress.getCurrentStepProgressData().getStepId());
        // One finished check-up, whose first earlier step holds one photo, matches Day 1.
        assertEquals(1, progress.getCheckupDoneCount());
        assertEquals(1, progress.getPreviousProgressDataList().get(0).getAllPhotos().size());
        Activity page = AccountSteps.start(checkUp);
        AccountSteps.settle(2);
        // Front, left and right: the open section's camera tile (a section folds with its photo), its photo chosen from
        // the library (the crop page that follows writes over the copy taken)
        for (int i = 0; i < 3; i++) {
            List<View> cameras = new ArrayList<>();
            cameras(page.getWindow().getDecorView(), cameras);
            click(cameras.get(0));
            AccountSteps.settle(1);
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            click(find(menu.getContentView(), "Choose from library"));
            ShadowActivity.IntentForResult pick;
            // Other results are skipped until the library pick; a null pick throws when
            // pick.intent is read.
            while ((pick = shadowOf(page).getNextStartedActivityForResult()) != null
                    && !Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            }
            File photo = new File(page.getCacheDir(), "check-up" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The PNG's file URI is returned as the pick's data with RESULT_OK.
            shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            AccountSteps.settle(1);
        }
        // the right side's photo shows at the size of its Add photo tile
        layOut(page);
        List<View> tiles = new ArrayList<>();
        cameras(page.getWindow().getDecorView(), tiles);
        // The image is found through the tile's parent, so it is the photo next to the first
        // visible tile.
        assertEquals(tiles.get(0).getHeight(), ((View) tiles.get(0).getParent()).findViewById(R.id.image).getHeight());
        tap(page, "Next");
        // The Day 15 step (26002) holds the three photos
        assertTrue(AccountSteps.await(10, () -> Json.array(Json.map(Json.map(server.store().object("journeyProgress")
                .get("7")).get("26002")).get("medias")).size() == 3));

        // With two check-ups' photos the history offers the compare page: a collage as high as a photo side, Share and
        // Save off until two photos are picked
        tap(main, "Journey history");
        Activity again = AccountSteps.start(AccountSteps.nextIntent(5));
        View create = null;
        // Up to 100 settle passes wait for create_photo to exist and be visible; the loop stops as
        // soon as it is visible.
        for (int i = 0; i < 100 && (create == null || create.getVisibility() != View.VISIBLE); i++) {
            settle(again);
            create = again.findViewById(R.id.create_photo);
        }
        // Day 15 shows the three photos sent, each filling its 150dp tile (the placeholder is 24px)
        ViewGroup photos = again.findViewById(R.id.images);
        // Each poll lays the page out first, so the check sees the drawables bound so far.
        assertTrue(AccountSteps.await(10, () -> {
            layOut(again);
            return photos.getChildCount() == 3 && IntStream.range(0, 3).allMatch(i -> ((ImageView) photos.getChildAt(i)
                    .findViewById(R.id.image)).getDrawable().getIntrinsicWidth() >= 150);
        }));
        click(create);
        Activity compare = AccountSteps.start(AccountSteps.nextIntent(5));
        settle(compare);
        View collage = compare.findViewById(R.id.collage);
        // The collage must be half as high as it is wide; for example, a collage 1080 wide must be
        // 540 high.
        assertEquals(collage.getWidth() / 2, collage.getHeight());
        // No photos are picked yet, so Share and Save both start disabled.
        assertEquals(false, compare.findViewById(R.id.share).isEnabled());
        assertEquals(false, compare.findViewById(R.id.save).isEnabled());
    }

    /** Taps the view with this text (or its clickable parent) once the page shows it. */
    private static void tap(Activity page, String text) throws InterruptedException {
        // A one-element array lets the lambda hand back the view it found, because locals captured
        // by a lambda must be effectively final.
        View[] view = new View[1];
        // Each poll lays the page out and searches again; if every poll fails, the message names
        // the text that never showed.
        assertTrue("not shown: " + text, AccountSteps.await(10, () -> {
            layOut(page);
            return (view[0] = find(page.getWindow().getDecorView(), text)) != null;
        }));
        click(view[0]);
        AccountSteps.settle(1);
    }

    /**
     * Collects visible camera-id views depth first, skipping every subtree under a view that is
     * not visible.
     */
    private static void cameras(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == R.id.camera) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cameras(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static void settle(Activity page) throws InterruptedException {
        // Sleeps 50 ms of real time for background threads, runs 100 ms of main-looper tasks, then
        // lays out again so views show the results.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        layOut(page);
    }

    private static void layOut(Activity page) {
        View root = page.getWindow().getDecorView();
        // Measures the decor view at exactly 1080 by 1920 px and lays it out there, so width and
        // height checks read real sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View find(View view, String text) {
        // Depth-first search for a TextView whose trimmed text equals text exactly; unlike
        // cameras, only the TextView's own visibility counts, not its parents'.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Returns null when no visible match is found, which callers such as tap treat as not
        // shown yet.
        return null;
    }
}
