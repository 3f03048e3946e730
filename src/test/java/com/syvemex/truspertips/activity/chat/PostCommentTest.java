/*
 * Drives a post page end to end under Robolectric. Each test logs in through LoginService against
 * the shared stub server, opens PostDetailActivity for post 7001, and finds the comment row in the
 * page's recycler. It fakes the soft keyboard by resizing the display, then types into the row and
 * presses Send. The sent comment is then checked twice: as the UploadIntentService Intent the page
 * started, whose localid keys a stored JSON row, and, in the first test, as a POST line in the
 * server's request log after the service has run by hand. Every wait pumps the paused main looper,
 * because replies and view updates are posted to it.
 */
package com.syvemex.truspertips.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.db.manager.TempCommontDBManager;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.widget.CommentInputView;
import com.syvemex.truspertips.widget.CommentToolbar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * A comment typed on a post page and sent: the keyboard shows the page's toolbar, the typed text
 * reaches it through the comment input's own watcher, Send stores it for the upload service, and the service posts it to
 * the post's reply path.
 */
@RunWith(RobolectricTestRunner.class)
public class PostCommentTest {

    /**
     * Shared by both tests and set once, before any test runs, in startServer.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        // Both properties are set for the whole JVM before any activity in this class is built.
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    /**
     * Each of seconds*10 rounds sleeps 50 ms of real time for worker threads, then advances the
     * main looper by 100 ms of simulated time, running the tasks that fall due. For example,
     * settle(3) is 30 rounds: about 1.5 s real and 3 s of looper time.
     */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void typedCommentIsSentToThePost() throws Exception {
        server.reset();
        // A one-element array lets the anonymous Handler pass the reply out of its callback, since
        // a captured local must be effectively final.
        final Message[] got = new Message[1];
        new LoginService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The reply is copied because the looper recycles the original message once
                // handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        }).login("ann@example.com", "rose-petal-1", "p", "");
        // Polls up to 300 times, about 15 s, pumping the main looper each round until the login
        // reply has been handled. If no reply comes, got[0] is still null when it is read below.
        for (int i = 0; i < 300 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test goes on only if the reply's what is 5000.
        assertEquals(5000, got[0].what);

        // As the social feed opens a post.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra(Constants.HELPOUTID, 7001L);
        // setup() runs the page through create, start, resume and visible, so its window exists
        // and can be laid out before settle lets the post load.
        PostDetailActivity page = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        settle(3);

        // the comment row under the post: its keyboard shows the page's toolbar
        CommentInputView input = commentRow(page.findViewById(R.id.recycler));
        EditText field = input.getInputEditText();
        field.requestFocus();
        // With focus already on the field, the simulated keyboard open is what the next assertion
        // expects to make the page's toolbar visible.
        keyboard(page.getWindow().getDecorView(), true);
        CommentToolbar toolBar = page.findViewById(R.id.tool_bar);
        assertEquals(View.VISIBLE, toolBar.getVisibility());
        field.setText("Which night cream do you use?");
        // The toolbar's message matches the field with no extra call, so the typed text reaches it
        // through a listener on the field.
        assertEquals("Which night cream do you use?", toolBar.getMessage());

        page.findViewById(R.id.send_icon).performClick();
        settle(1);
        Intent upload;
        // Drains the started-service queue. It skips Intents with no component or with another
        // class, and stops at the first UploadIntentService start or at the end of the queue,
        // where upload is null.
        do {
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (upload != null && (upload.getComponent() == null
                || !UploadIntentService.class.getName().equals(upload.getComponent().getClassName())));
        assertNotNull("no upload started", upload);
        assertEquals(7001L, upload.getLongExtra("helpOutId", 0));
        // The upload Intent carries only the local row id. The comment body is read back from the
        // temp comment store under that id, with 0 as the second argument.
        String stored = TempCommontDBManager.getManager().getTempCommont(upload.getLongExtra("localid", 0), 0).getJson();
        // The stored JSON must hold the text under key "b" exactly as typed. On failure, the whole
        // JSON is printed as the message.
        assertTrue(stored, stored.contains("\"b\":\"Which night cream do you use?\""));

        // Robolectric records startService calls but does not run them, so the service is created
        // and given the captured Intent here, with flags 0 and start id 1.
        Robolectric.buildIntentService(UploadIntentService.class, upload).create().startCommand(0, 1);
        settle(3);
        // Each log line is a method and a path, and 7001 is the post id at the end of the reply
        // path.
        assertTrue(server.store().requests().contains("POST /musely/teapot/tp/r1/a/vtr/t/7001"));
        // The send hid the toolbar; the next tap on the comment row shows it again
        assertEquals(View.GONE, toolBar.getVisibility());
        // The close-then-open pair gives a full-height layout before the half-height one, so the
        // reopen is a fresh change in height.
        keyboard(page.getWindow().getDecorView(), false);
        commentRow(page.findViewById(R.id.recycler)).getInputEditText().requestFocus();
        keyboard(page.getWindow().getDecorView(), true);
        assertEquals(View.VISIBLE, toolBar.getVisibility());
    }

    /** The camera is opened from the toolbar and cancelled: the comment goes out without a photo. */
    @Test
    public void cancelledCameraSendsNoPhoto() throws Exception {
        server.reset();
        final Message[] got = new Message[1];
        new LoginService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        }).login("ann@example.com", "rose-petal-1", "p", "");
        for (int i = 0; i < 300 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra(Constants.HELPOUTID, 7001L);
        PostDetailActivity page = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        settle(3);
        EditText field = commentRow(page.findViewById(R.id.recycler)).getInputEditText();
        field.requestFocus();
        keyboard(page.getWindow().getDecorView(), true);

        // Both permissions are granted first, so that the camera click below is expected to start
        // the capture Intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the app's external files sit inside external storage (the FileProvider root)
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getExternalFilesDir(null).toPath());
        page.findViewById(R.id.camera_icon).performClick();
        // The camera is started for a result. Its Intent is read from the activity's shadow and
        // answered with RESULT_CANCELED and no data, as when a user backs out.
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(page).receiveResult(camera, Activity.RESULT_CANCELED, null);
        field.setText("No photo this time");
        page.findViewById(R.id.send_icon).performClick();
        Intent upload = null;
        // Up to 20 one-second settles. Each round drains every started service and keeps any
        // UploadIntentService start, ignoring other services started in the meantime.
        for (int i = 0; i < 20 && upload == null; i++) {
            settle(1);
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (s.getComponent() != null && UploadIntentService.class.getName().equals(s.getComponent().getClassName())) {
                    upload = s;
                }
            }
        }
        assertNotNull("no upload started", upload);
        String stored = TempCommontDBManager.getManager().getTempCommont(upload.getLongExtra("localid", 0), 0).getJson();
        assertTrue(stored, stored.contains("\"b\":\"No photo this time\""));
        // The stored JSON has no "m" key at all after the cancelled capture.
        assertFalse(stored, stored.contains("\"m\""));
    }

    /** The soft keyboard opens or closes: the window's visible frame is half its height, or all of it. */
    private static void keyboard(View root, boolean open) {
        // Sets the default display height: half the root's current height when open, all of it
        // when closed. For example, a 1920 px root gives 960 open and 1920 closed. The root must
        // already be laid out, or getHeight() returns 0.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(open ? root.getHeight() / 2 : root.getHeight());
        // Calls the global layout listeners at once, without waiting for a layout pass.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Depth-first search in child order that returns the first CommentInputView at or below view.
     * It returns null if there is none, and a null view also gives null.
     */
    private static CommentInputView commentRow(View view) {
        if (view instanceof CommentInputView) return (CommentInputView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CommentInputView found = commentRow(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
