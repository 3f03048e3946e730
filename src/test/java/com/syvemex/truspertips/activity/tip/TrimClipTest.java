/*
 * Uses the host's ffmpeg to make a real 4-second test video and tells Robolectric's metadata
 * retriever its length. It then opens the trim activity on that video through a TrimVideoBean
 * extra. The start and end seek bars are set in milliseconds, the title-bar right button starts
 * the trim, and the test polls until the page is finishing. The output path from the result bean
 * is measured with ffprobe, and it must last 2 s within a quarter second. Both tools must be on
 * the machine's path.
 */
package com.syvemex.truspertips.activity.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.SeekBar;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * A clip of a 4-second video trimmed to 1 s - 3 s on the trim page (as the clip page opens it): the video
 * engine (the machine's ffmpeg) writes the 2 seconds chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimClipTest {

    @Test
    public void trimAClip() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // lavfi's testsrc synthesises a 160x120 pattern at 10 frames per second lasting 4 s. The
        // -y flag overwrites a file left by an earlier run, and -nostdin stops ffmpeg reading the
        // test's input. A non-zero exit fails here, before any activity is built.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=duration=4:size=160x120:rate=10", video.getAbsolutePath()).inheritIO().start().waitFor());
        // Robolectric's retriever reads no files: it is told the clip's length
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        TrimVideoBean clip = new TrimVideoBean(video.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimTipVideoActivity.class)
                .putExtra("trimVideo", clip).putExtra("position", 0);
        Activity trim = Robolectric.buildActivity(TrimTipVideoActivity.class, intent).setup().get();
        ((SeekBar) trim.findViewById(R.id.trim_start)).setProgress(1000);
        ((SeekBar) trim.findViewById(R.id.trim_end)).setProgress(3000);
        // The result is only read once the page is finishing or 200 rounds (about 10 s of real
        // sleep) have passed.
        trim.findViewById(R.id.comment_title_right_text).performClick();
        for (int i = 0; i < 200 && !trim.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // The result comes back as RESULT_OK with the bean under the same trimVideo key, and
        // trimmedVideo holds the output file's path.
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        String trimmed = ((TrimVideoBean) shadowOf(trim).getResultIntent().getSerializableExtra("trimVideo")).trimmedVideo;
        double seconds = duration(trimmed);
        // Bars at 1000 and 3000 ms give 2.0 s. The 0.25 s slack is wider than two frames at 10 fps
        // (0.1 s apart), so a cut landing on a nearby frame still passes.
        assertTrue("the trimmed clip lasts 2 s, not " + seconds, Math.abs(seconds - 2.0) < 0.25);
    }

    /**
     * ffprobe prints only the container duration in seconds, with no section wrappers or key, so
     * the trimmed output parses straight to a double. The output stream is read in full before
     * waitFor, so a full pipe cannot stall the process. A non-zero exit fails with the path in the
     * message.
     */
    private static double duration(String path) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", path).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals("ffprobe reads " + path, 0, probe.waitFor());
        return Double.parseDouble(out);
    }
}
