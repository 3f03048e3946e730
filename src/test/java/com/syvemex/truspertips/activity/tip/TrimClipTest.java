package com.syvemex.truspertips.activity.tip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.SeekBar;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;
import com.syvemex.truspertips.utils.ffm.VideoKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * A clip of an 8-second video trimmed to 2 s - 5 s on the trim page (as the clip page opens it): the video
 * engine is asked for the 3 seconds from second 2.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimClipTest {

    @Test
    public void trimAClip() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        video.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        final String[][] run = new String[1][];
        VideoKit.engine = args -> {
            run[0] = args;
            return 0;
        };

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimTipVideoActivity.class)
                .putExtra("trimVideo", new TrimVideoBean(video.getAbsolutePath())).putExtra("position", 0);
        Activity trim = Robolectric.buildActivity(TrimTipVideoActivity.class, intent).setup().get();
        ((SeekBar) trim.findViewById(R.id.trim_start)).setProgress(2000);
        ((SeekBar) trim.findViewById(R.id.trim_end)).setProgress(5000);
        trim.findViewById(R.id.comment_title_right_text).performClick();
        for (int i = 0; i < 100 && !trim.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        List<String> args = Arrays.asList(run[0]);
        assertEquals("2.000", args.get(args.indexOf("-ss") + 1));
        assertEquals("3.000", args.get(args.indexOf("-t") + 1));
        assertEquals(args.indexOf("-ss") + 2, args.indexOf("-i"));
    }
}
