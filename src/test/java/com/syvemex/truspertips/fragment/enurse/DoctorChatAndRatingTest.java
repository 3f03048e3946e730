/*
 * Drives the doctor chat and the rate-doctor page in Robolectric. Each page is opened by an
 * IntentManager call from a bare host activity, and the CommonFragmentActivity that call started
 * is then built by hand. Each step polls settle, up to 100 rounds, until the expected text, view
 * or server request shows up. A page is then reopened to prove the stub server kept what was sent.
 * Both sessions are set before any page opens, and the chat is reopened from the same bundle for
 * the read-back and the picture step.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.TeaDoctorFeedbackFragment;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The doctor chat of the seeded visit, opened as the prescription page opens it: the doctor's messages show, a
 * message sent is stored and read back, and so is a picture sent. The "Rate Your Doctor" page, opened as the rate-doctor link opens it,
 * sends four stars.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorChatAndRatingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void messageIsSentAndReadBackAndTheDoctorIsRated() throws Exception {
        // the sessions that the login leaves: teapot and TeaDoctor (Ann is TeaDoctor user 501)
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // The second session is created on the stub server for user 501 and stored before the chat
        // page is built.
        TaUserPreference.getInstance(RuntimeEnvironment.getApplication()).setTeaDoctorToken(StubServer.shared().store().newTeadocSession(501));
        // A bare Activity serves as both context and caller, so the intent it starts can be read
        // from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("visitId", "9001");
        bundle.putBoolean("chat", true);
        IntentManager.Page.chatWithDoctorDetail(from, bundle, 0, from, "Prescription");
        Activity chat = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View send = null;
        // Loops until the send button exists and the doctor's seeded message is shown, at most 100
        // rounds. send is kept for the click below.
        for (int i = 0; i < 100 && (send == null || find(chat.getWindow().getDecorView(), "How is your skin after two weeks?") == null); i++) {
            settle(chat);
            send = chat.findViewById(R.id.send);
        }
        assertNotNull("the doctor's message is not shown", find(chat.getWindow().getDecorView(), "How is your skin after two weeks?"));

        ((EditText) chat.findViewById(R.id.input_edit)).setText("Much better, thank you!");
        send.performClick();
        for (int i = 0; i < 100 && find(chat.getWindow().getDecorView(), "Much better, thank you!") == null; i++) {
            settle(chat);
        }
        assertNotNull("the sent message is not shown", find(chat.getWindow().getDecorView(), "Much better, thank you!"));
        // The POST check ties the message on screen to a request the server received, not only to
        // a local echo.
        assertTrue(StubServer.shared().store().received("POST", "/chn/i/26101/ci"));
        // read back: the chat opened again shows it from the stand-in
        IntentManager.Page.chatWithDoctorDetail(from, bundle, 0, from, "Prescription");
        // This is a fresh activity, so the message can only show here if the server kept it.
        Activity again = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && find(again.getWindow().getDecorView(), "Much better, thank you!") == null; i++) {
            settle(again);
        }
        assertNotNull("the sent message is not read back", find(again.getWindow().getDecorView(), "Much better, thank you!"));

        // a picture (40x30) chosen and sent: its row shows it, read from the stand-in
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The attach click starts an activity for a result, and that request is answered by hand
        // below.
        again.findViewById(R.id.attach).performClick();
        settle(again);
        // A real 40x30 PNG is written to the cache dir so the chosen path points to a file that
        // can be decoded.
        File photo = new File(again.getCacheDir(), "chat.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoModel picked = new PhotoModel();
        picked.setlPath(photo.getPath());
        // The picker never runs. Its request is answered with RESULT_OK and a PhotoModel under
        // "image" that holds the file's path.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("image", picked));
        again.findViewById(R.id.send).performClick();
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            settle(again);
            View row = findById(again.findViewById(R.id.recycler), R.id.attached_image);
            // width*3 == height*4 holds only for a 4:3 bitmap. For example, 40*3 = 120 = 30*4,
            // while a square one gives 100*3 = 300 against 100*4 = 400, so a square placeholder
            // cannot pass.
            Drawable picture = row == null ? null : ((ImageView) row).getDrawable();
            // the 40x30 photo, not the square placeholder
            shown = picture instanceof BitmapDrawable
                    && ((BitmapDrawable) picture).getBitmap().getWidth() * 3 == ((BitmapDrawable) picture).getBitmap().getHeight() * 4;
        }
        assertTrue("the sent picture is not shown", shown);
        View sent = findById(again.findViewById(R.id.recycler), R.id.attached_image);
        // The image view itself is square and at least 160 px on a side, even though its bitmap is
        // 4:3, under settle's 1080x1920 layout.
        assertTrue(sent.getHeight() >= 160 && sent.getWidth() == sent.getHeight());

        Bundle rate = new Bundle();
        rate.putInt("doctorId", 26501);
        rate.putString("from", "deeplink");
        IntentManager.CommonFragment.launchFragmentIntent(from, TeaDoctorFeedbackFragment.class, rate, 0);
        Activity page = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RatingBar stars = null;
        for (int i = 0; i < 100 && stars == null; i++) {
            settle(page);
            stars = findRating(page.getWindow().getDecorView());
        }
        assertNotNull("no rating question", stars);
        // no stars yet: nothing to submit
        assertFalse(page.findViewById(R.id.submit).isEnabled());
        stars.setRating(4);
        page.findViewById(R.id.submit).performClick();
        // Waits for the feedback POST rather than for any screen change. The loop never asserts,
        // so if nothing was sent, the read-back below fails instead.
        for (int i = 0; i < 100 && !StubServer.shared().store().received("POST", "/fb/i/26201"); i++) {
            settle(page);
        }
        // read back: the page opened again shows the four stars the stand-in kept
        IntentManager.CommonFragment.launchFragmentIntent(from, TeaDoctorFeedbackFragment.class, rate, 0);
        Activity rated = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RatingBar kept = null;
        // The RatingBar can appear before the kept rating loads, so polling goes on while it still
        // reads 0.
        for (int i = 0; i < 100 && (kept == null || kept.getRating() == 0); i++) {
            settle(rated);
            kept = findRating(rated.getWindow().getDecorView());
        }
        assertNotNull(kept);
        // A delta of 0 demands exactly four stars.
        assertEquals(4.0f, kept.getRating(), 0.0f);
    }

    private static void settle(Activity page) throws InterruptedException {
        // The sleep lets background threads finish. The looper is then idled and the tree laid out
        // at 1080x1920 so that lists have rows with sizes.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View find(View view, String text) {
        // Matches a substring and skips EditText, so the text typed into the input box cannot pass
        // for the sent message.
        if (view instanceof TextView && !(view instanceof EditText) && String.valueOf(((TextView) view).getText()).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findById(View view, int id) {
        // Hidden views are skipped, so an invisible row with the same id does not count. The first
        // visible match depth-first wins.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findById(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static RatingBar findRating(View view) {
        // Returns the first RatingBar met depth-first, or null, which the callers keep polling on.
        if (view instanceof RatingBar) {
            return (RatingBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RatingBar found = findRating(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
