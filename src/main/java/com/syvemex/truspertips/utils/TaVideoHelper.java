/*
 * Reads video metadata and makes still frames with MediaMetadataRetriever, creating a new
 * retriever for each call and releasing it in finally even when reading fails. Read failures come
 * back as 0 or null rather than as exceptions. createVideoThumbFrames works on its own thread and
 * hands results back through the caller's list and a post runnable. The merge methods only gather
 * paths and pass them to FFmpegUtil.
 */
package com.syvemex.truspertips.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Facts about video files (duration, size) and the frames and thumbs made from them. Joining
 * clips goes through FFmpegUtil.
 */
public class TaVideoHelper {

    private static final String TAG = "TaVideoHelper";

    /** Duration in milliseconds; 0 when the file cannot be read. */
    public static int getVideoDuration(String path) {
        // Checking the file first avoids opening a retriever for a missing path. A duration that
        // is not an int, or any retriever error, is logged and gives 0.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            LogUtils.w(TAG, "getVideoDuration: " + e.getMessage());
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Unreadable clips count as 0, so the total is the sum of the readable ones; a null list gives
     * 0.
     */
    public static int getVideoListDuration(List<String> paths) {
        int total = 0;
        for (int duration : getVideoListDurationArray(paths)) {
            total += duration;
        }
        return total;
    }

    public static int[] getVideoListDurationArray(List<String> paths) {
        if (paths == null) {
            return new int[0];
        }
        int[] durations = new int[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            durations[i] = getVideoDuration(paths.get(i));
        }
        return durations;
    }

    /** Width and height as shown (rotation applied); null when the file cannot be read. */
    public static int[] getVideoResolution(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing width or height makes parseInt throw, which lands in the catch and returns
            // null.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A rotation of 90 or 270 degrees means the picture is shown turned, so width and
            // height are swapped; for example, a 1920x1080 clip with rotation 90 gives {1080,
            // 1920}.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                return new int[]{height, width};
            }
            return new int[]{width, height};
        } catch (Exception e) {
            LogUtils.w(TAG, "getVideoResolution: " + e.getMessage());
            return null;
        } finally {
            release(retriever);
        }
    }

    /** Writes the first frame of the video as its thumb; the thumb's path, or null. */
    public static String createVideoThumb(String videoPath) {
        return createVideoThumbByFrame(videoPath, 0);
    }

    /** Writes the frame at the time (ms) as an image; its path, or null. */
    public static String createVideoThumbByFrame(String videoPath, long timeMs) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, hence the multiplication. OPTION_CLOSEST_SYNC
            // picks the nearest sync frame, so the image may be slightly off the requested time.
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // Time 0 gets the video's thumb path. Other times get a frame path keyed by whole
            // seconds; for example, 2500 ms passes 2, so two times within the same second pass the
            // same arguments.
            String path = timeMs == 0 ? TrusperUtils.getVideoThumbFilePath(videoPath)
                    : TrusperUtils.getVideoFrameThumbFilePath(videoPath, (int) (timeMs / 1000));
            File file = TrusperUtils.getFilePathByBitmap(frame, path, 85);
            return file == null ? null : file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.w(TAG, "createVideoThumbByFrame: " + e.getMessage());
            return null;
        } finally {
            release(retriever);
        }
    }

    /** Whether the frames for the caption page still have to be made. */
    public static boolean needCreateThumbFrames(String videoPath) {
        return !TextUtils.isEmpty(videoPath);
    }

    /**
     * Makes count frames spread over the video, scaled to width x height when given (0 keeps the
     * size), adds their paths to the list and then runs post; on a worker thread.
     */
    public static void createVideoThumbFrames(final String videoPath, final List<String> frameList, final int count,
                                              final int width, final int height, final Runnable post) {
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // Frames are spaced evenly from the start: the duration in milliseconds times
                    // 1000 gives microseconds, split into count steps. For example, a 10000 ms
                    // video with count 5 gives 0, 2, 4, 6 and 8 seconds, so the last frame falls
                    // one step before the end.
                    long timeUs = duration * 1000 * i / Math.max(count, 1);
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null && width > 0 && height > 0) {
                        frame = Bitmap.createScaledBitmap(frame, width, height, true);
                    }
                    // A frame whose file could not be written is skipped, so fewer than count
                    // paths may be added.
                    File file = TrusperUtils.getFilePathByBitmap(frame, TrusperUtils.getTempImageFileName(i), 80);
                    if (file != null) {
                        paths.add(file.getAbsolutePath());
                    }
                }
                // Paths are added all at once, under the list's lock, after every frame is
                // written. A reader that locks the same list therefore sees either none or all of
                // this run's paths.
                synchronized (frameList) {
                    frameList.addAll(paths);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "createVideoThumbFrames: " + e.getMessage());
            } finally {
                release(retriever);
            }
            // post runs on the worker thread, even after a failure, so it must move to the main
            // thread itself before touching views.
            if (post != null) {
                post.run();
            }
        }).start();
    }

    /** Joins the clips into one video at dest; post runs afterwards. */
    public static void mergeVideos(String[] videos, String dest, boolean isAsync, Runnable post) {
        FFmpegUtil.scaleAndMergeVideos(videos, dest, isAsync, post);
    }

    /**
     * Each bean contributes getValidVideo in list order; a null list merges an empty array.
     */
    public static void mergeVideos(List<TrimVideoBean> videos, String dest, boolean isAsync, Runnable post) {
        List<String> paths = new ArrayList<>();
        if (videos != null) {
            for (TrimVideoBean video : videos) {
                paths.add(video.getValidVideo());
            }
        }
        mergeVideos(paths.toArray(new String[0]), dest, isAsync, post);
    }

    /**
     * Release errors are swallowed so they cannot replace the result or exception of the caller's
     * try block.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
