/*
 * Opens the video tips fragment the way the app does, through IntentManager, in whatever host
 * activity that intent names, with a signed-in token set first. It then finds the page's
 * RecyclerView and pumps the main looper until the adapter holds items. Finally it checks the item
 * count against the md list that StubServer's store returns for the query vt=1.
 */
package com.syvemex.truspertips.fragment.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The video tip feed of a signed-in user asks the tip list for video tips and shows each answered video tip as a
 * card: the list's messages reach the feed as threads that carry them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTipsFeedTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void feedShowsTheListedTips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The token is set before the activity is built, so the feed's first request goes out
        // signed in.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Intent intent = IntentManager.CommonFragment.generateFragmentIntent(app,
                VideoTipsList2LaneFragment.class, null);
        // The intent's component names the host activity; loading that class by name lets the test
        // build whichever host IntentManager chose.
        Class<? extends Activity> host = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(host, intent).setup().get();

        // findList returns the first RecyclerView met in a depth-first walk, whether or not it is
        // visible.
        RecyclerView list = findList(activity.getWindow().getDecorView());
        assertNotNull("no tip list on the page", list);
        // Waits up to 200 rounds (at least 10 s of sleeps) for the first answer; the loop stops as
        // soon as any item is in the adapter.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Builds the query the feed is expected to send, vt=1, and asks the store directly; the
        // feed's item count must equal the md list's size, so an extra or dropped card fails.
        Map<String, String> query = new java.util.HashMap<>();
        query.put("vt", "1");
        Map<?, ?> answer = (Map<?, ?>) StubServer.shared().store().tipListJson(query).get("mdl");
        assertEquals(((List<?>) answer.get("md")).size(), list.getAdapter().getItemCount());
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
