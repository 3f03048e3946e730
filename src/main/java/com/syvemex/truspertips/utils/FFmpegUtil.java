/*
 * Builds ffmpeg command lines for trimming, cutting, splitting, merging, scaling, speed changes,
 * thumbnails, GIFs and audio replacement, and runs them through RawCommand, Commands and VideoKit.
 * Most public methods assemble a command and may attach a post-runnable for follow-up work, such
 * as merging intermediate clips and then deleting them. They then hand the command to execute,
 * which runs it on a new thread or on the calling thread. executeSync fixes the order: the
 * command, then a RawCommand's postExecute, then the caller's post runnable, so chained steps
 * finish before the caller is notified. getMaxResolution and the TaVideoHelper probes supply
 * target sizes to the scaling and merging paths, and a shared bitrate field sets -b:v on many
 * re-encodes.
 */
package com.syvemex.truspertips.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.utils.ffm.Command;
import com.syvemex.truspertips.utils.ffm.Commands;
import com.syvemex.truspertips.utils.ffm.RawCommand;
import com.syvemex.truspertips.utils.ffm.VideoKit;
import com.syvemex.truspertips.utils.ffm.VideoProcessingResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegUtil {
    private static final String TAG = "FFmpegUtil";
    /**
     * Bitrate passed as -b:v by the builders that use addParam; trimVideo and cutVideo write the
     * same value literally into their format strings, so changing this field does not affect them.
     */
    private static String videoBitrate = "1500k";

    /**
     * Private so the class is used only through its static methods.
     */
    private FFmpegUtil() {
    }

    /**
     * Seeks to startMs and keeps endMs minus startMs, both converted to seconds; for example
     * startMs 1500 and endMs 4000 give -ss 1.500 and -t 2.500, with -ss placed before -i so it is
     * an input seek.
     */
    public static void trimVideo(String src, String dest, long startMs, long endMs, boolean isAsync, Runnable post){
        String format = "-y -ss %.3f -i %s -t %.3f -b:v 1500k %s";
        String cmd = String.format(format, startMs / 1000.0, src, (endMs - startMs) / 1000.0, dest);
        VideoKit videoKit = new VideoKit();
        RawCommand command = videoKit.createRawCommand(cmd);
        execute(command, isAsync, post);
    }

    /**
     * Which part is kept depends on which bound is negative: a negative start keeps everything
     * from end onward, and a negative end keeps the first start seconds. Otherwise the span
     * between start and end is dropped by writing the parts before and after it as separate clips
     * and concatenating them.
     */
    public static void cutVideo(String src, String dest, double start, double end, boolean isAsync, Runnable post) {
        RawCommand command = RawCommand.create();
        if (start < 0) {
            command.setParams(String.format("-y -i %s -ss %.3f -b:v 1500k %s", src, end, dest));
        } else if (end < 0) {
            command.setParams(String.format("-y -i %s -t %.3f -b:v 1500k %s", src, start, dest));
        } else {
            // The intermediate clips are named a.mp4 and b.mp4 in the source's folder, so they
            // replace any files with those names there and are deleted once merged.
            File dir = new File(src).getParentFile();
            String clipA = new File(dir, "a.mp4").getAbsolutePath();
            String clipB = new File(dir, "b.mp4").getAbsolutePath();
            String[] srcArr = new String[]{clipA, clipB};
            // A single ffmpeg run writes both outputs: the first keeps 0 to start, and the second
            // begins at end; for start 2 and end 5, the span from 2 to 5 seconds is dropped.
            command.setParams(String.format("-y -i %s -t %.3f -b:v 1500k %s -ss %.3f -b:v 1500k %s", src, start, clipA, end, clipB))
                    .setPostRunnable(() -> {
                        FFmpegUtil.mergeVideosWithSameCodec(srcArr, dest, false, null);
                        delete(srcArr);
                    });
        }
        execute(command, isAsync, post);
    }

    /**
     * 从视频中截取多个片段，并将片段合并成一个视频
     *
     * @param ranges 0: start，1: duration
     */
    public static void cutVideoClips(String src, String dest, double[][] ranges, boolean isAsync, Runnable post) {
        // A negative start or duration marks a range to skip. The ranges come from one input, so
        // every clip is cut from the same source timeline.
        RawCommand command = RawCommand.create()
                .addParam("-y")
                .addParam("-i", src);
        // The extension is used to derive intermediate names beside the source; with ext mp4 and
        // range index 2, /v/in.mp4 becomes /v/in_clip2.mp4.
        String ext = TrusperUtils.getFileExtension(src);
        if (ranges != null && ranges.length > 0) {
            // A single range is written straight to dest, with no intermediate files and no merge.
            if (ranges.length == 1) {
                command.addParam("-ss", String.format("%.3f", ranges[0][0]))
                        .addParam("-t", String.format("%.3f", ranges[0][1]))
                        .addParam("-b:v", videoBitrate)
                        .addParam(dest);
            } else {
                ArrayList<String> dests = new ArrayList<>();
                for (int i = 0; i < ranges.length; i++) {
                    // Ranges with a negative start or duration are skipped, so their index is
                    // absent from the clip names and from the merge list.
                    if (ranges[i][0] < 0 || ranges[i][1] < 0) {
                        continue;
                    }
                    String d = src.replace("." + ext, "_clip" + i + ".mp4");
                    // Each range adds its own -ss, -t and output after the single input, so one
                    // ffmpeg run decodes the source once and writes every clip.
                    command.addParam("-ss", String.format("%.3f", ranges[i][0]))
                            .addParam("-t", String.format("%.3f", ranges[i][1]))
                            .addParam("-b:v", videoBitrate)
                            .addParam(d);
                    dests.add(d);
                }
                String[] srcArr = dests.toArray(new String[0]);
                // After all clips are written, they are joined in range order by the stream-copy
                // concat and then removed; stream copy suits clips produced by the same command
                // with identical settings.
                command.setPostRunnable(() -> {
                    FFmpegUtil.mergeVideosWithSameCodec(srcArr, dest, false, null);
                    delete(srcArr);
                });
            }
        }
        execute(command, isAsync, post);
    }

    /**
     * Writes each range of src to the dest at the same index in one ffmpeg run. Nothing runs, and
     * post is never called, unless ranges and dests each have more than one entry. dests needs at
     * least as many entries as ranges and must be mutable, because the post-runnable shrinks it.
     */
    public static void splitClips(String src, List<String> dests, double[][] ranges, boolean isAsync, Runnable post) {
        RawCommand command = RawCommand.create()
                .addParam("-y")
                .addParam("-i", src);
        if (ranges != null && ranges.length > 1 && dests != null && dests.size() > 1) {
            for (int i = 0; i < ranges.length; i++) {
                if (ranges[i][0] < 0 || ranges[i][1] < 0) {
                    continue;
                }
                // dests is indexed in step with ranges, so a skipped range leaves its dest path
                // unwritten.
                String d = dests.get(i);
                command.addParam("-ss", String.format("%.3f", ranges[i][0]))
                        .addParam("-t", String.format("%.3f", ranges[i][1]))
                        .addParam("-b:v", videoBitrate)
                        .addParam(d);
            }
            // Entries whose file was not produced are removed, walking from the end so that
            // removals don't shift indexes still to be checked; afterwards dests lists only the
            // clips that exist.
            command.setPostRunnable(() -> {
                for (int j = dests.size() - 1; j >= 0; j--) {
                    if (!new File(dests.get(j)).exists()) {
                        dests.remove(j);
                    }
                }
            });
            execute(command, isAsync, post);
        }
    }

    /**
     * Turns consecutive durations into start/duration pairs, each start being the previous start
     * plus its duration; durations 3, 5, 2 give ranges (0,3), (3,5), (8,2). A null array does
     * nothing.
     */
    public static void splitClips(String src, List<String> dests, double[] cutDurations, boolean isAsync, Runnable post) {
        if (cutDurations != null) {
            double[][] ranges = new double[cutDurations.length][2];
            for (int ix = 0; ix < cutDurations.length; ix++) {
                if (ix <= 0) {
                    ranges[ix][0] = 0;
                } else {
                    ranges[ix][0] = ranges[ix - 1][0] + ranges[ix - 1][1];
                }
                ranges[ix][1] = cutDurations[ix];
            }
            splitClips(src, dests, ranges, isAsync, post);
        }
    }

    /**
     * Writes the concat-demuxer list as one line of the form file 'path' per input, in order, into
     * input.txt under VIDEO_FILE_PATH_NEW, overwriting any earlier list. It returns null only for
     * a null or empty array; a write failure is printed and the path is still returned.
     */
    private static String makeInputFile(String[] src) {
        if (src == null || src.length == 0) {
            return null;
        }
        File dir = new File(Constants.VIDEO_FILE_PATH_NEW);
        dir.mkdirs();
        File file = new File(dir.getAbsoluteFile(), "input.txt");
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            for (String sc : src) {
                bw.write(String.format("file '%s'", sc));
                bw.newLine();
            }
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Uses the concat demuxer with -codec copy, so nothing is re-encoded and the inputs need
     * matching codecs and parameters; -safe 0 lets the list hold absolute paths. When the list
     * cannot be built, nothing runs and post is not called.
     */
    public static void mergeVideosWithSameCodec(String[] src, String dest, boolean isAsync, Runnable post) {
        String inputFileTxt = makeInputFile(src);
        if (inputFileTxt != null) {
            String cmd = String.format("-y -f concat -safe 0 -i %s -codec copy %s", inputFileTxt, dest);
            VideoKit videoKit = new VideoKit();
            RawCommand command = videoKit.createRawCommand(cmd);
            execute(command, isAsync, post);
        } else {
            LogUtils.d(TAG, "mergeVideo: input file wrong.");
        }
    }

    /**
     * Delegates to the stream-copy merge with the same arguments.
     */
    public static void autoMergeVideos(String[] src, String dest, boolean isAsync, Runnable post) {
        mergeVideosWithSameCodec(src, dest, isAsync, post);
    }

    /**
     * Brings every clip whose probed size differs from the target, or cannot be probed, to one
     * size with its own scale command, then merges with the re-encoding filter concat. srcArr is
     * changed in place: an entry is replaced by its scaled file only when that file exists and is
     * non-empty, so a failed scale falls back to the original clip.
     */
    public static void scaleAndMergeVideos(String[] srcArr, String dest, boolean isAsync, Runnable post) {
        int[] resolution = getMaxResolution(srcArr);
        int widthOld = ChajiApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        LogUtils.d(TAG, String.format("scaleAndMergeVideos: maxResolution=%dx%d, screenWidth=%d", resolution[0], resolution[1], widthOld));
        // When no usable target size is found, or every clip already matches it, the clips go
        // straight to mergeVideos below.
        if (resolution != null && resolution.length == 2
                && Math.min(resolution[0], resolution[1]) > 0) {
            Commands scaleCmds = Commands.create();
            String[] src = new String[srcArr.length];

            for (int i = 0; i < srcArr.length; i++) {
                int[] videoSize = TaVideoHelper.getVideoResolution(srcArr[i]);
                if (videoSize == null || (videoSize[0] != resolution[0] || videoSize[1] != resolution[1])) {
                    LogUtils.d(TAG, String.format("src[%d]=%s, %sx%s", i, srcArr[i],
                            videoSize == null ? null : videoSize[0], videoSize == null ? null : videoSize[1]));
                    int w = resolution[0];
                    // The target width is capped by the screen width, and scaleVideoCmd pads to the
                    // given size while keeping aspect.
                    if (widthOld > 0 && w > widthOld) {
                        w = widthOld;
                    }
                    String scaleFile = TrusperUtils.getScaleVideoFilePath(srcArr[i], resolution[0], resolution[1]);
                    src[i] = scaleFile;
                    RawCommand command = scaleVideoCmd(srcArr[i], scaleFile, w, resolution[1]);
                    final int index = i;
                    command.setPostRunnable(() -> {
                        File f = new File(scaleFile);
                        if (f.exists() && f.length() > 0) {
                            srcArr[index] = scaleFile;
                        }
                    });
                    scaleCmds.addCmds(command);
                }
            }
            // The merge starts from the scale batch's post runnable with isAsync false, since it
            // is already on the executing thread and must follow the scaling; the early return
            // keeps the fallback merge below from also running.
            if (scaleCmds.getCommandsCount() > 0) {
                execute(scaleCmds, isAsync, new Runnable() {
                    @Override
                    public void run() {
                        mergeVideos(srcArr, dest, false, post);
                    }
                });
                return;
            }
        }
        mergeVideos(srcArr, dest, isAsync, post);
    }

    /**
     * 智能合并视频：
     * 1. 如果视频分辨率相同，直接合并
     * 2. 如果视频分辨率不同，最大适应屏幕宽度缩放
     */
    public static void scaleAndMergeVideos2(String[] srcArr, String dest, boolean isAsync, Runnable post) {
        // Each dimension is capped separately at the screen's: a 1080x1920 target on a 720x1280
        // screen gives 720x1280, and mergeVideos then scales and pads only the clips that are not
        // already exactly that size.
        int[] resolution = getMaxResolution(srcArr);
        DisplayMetrics metrics = ChajiApplication.getInstance().getResources().getDisplayMetrics();
        int widthOld = metrics.widthPixels;
        int heightOld = metrics.heightPixels;
        int w = Math.min(resolution[0], widthOld);
        int h = Math.min(resolution[1], heightOld);
        LogUtils.d(TAG, String.format("scaleAndMergeVideos: maxResolution=%dx%d, screen=%dx%d, -> %dx%d",
                resolution[0], resolution[1], widthOld, heightOld, w, h));
        // Do merge with scale
        mergeVideos(srcArr, dest, isAsync, post, w, h);
    }

    /**
     * ffmpeg -i 1.mp4 -i 2.mp4 -filter_complex "[0:v] [0:a] [1:v] [1:a] concat=n=2:v=1:a=1 [v] [a]" -map "[v]" -map "[a]" output.mp4
     */
    @Deprecated
    public static void mergeVideos(String[] srcArr, String dest, boolean isAsync, Runnable post) {
        // Builds a re-encoding filter concat; for two inputs the graph is [0:v] [0:a] [1:v] [1:a]
        // concat=n=2:v=1:a=1 [v] [a]. Every input must carry both a video and an audio stream, and
        // concat needs the video segments to share one size, which nothing here enforces.
        StringBuffer sb = new StringBuffer();
        RawCommand command = RawCommand.create();
        command.addParam("-y");
        for (int i = 0; i < srcArr.length; i++) {
            command.addParam("-i", srcArr[i]);
            sb.append(String.format("[%d:v] [%d:a] ", i, i));
            LogUtils.d(TAG, "merge " + i + ":" + Arrays.toString(TaVideoHelper.getVideoResolution(srcArr[i])));
        }
        sb.append("concat=n=").append(srcArr.length).append(":v=1:a=1 [v] [a]");
        command.addParam("-filter_complex", sb.toString())
                .addParam("-map", "[v]")
                .addParam("-map", "[a]")
                .addParam("-b:v", videoBitrate)
                .addParam(dest);
        execute(command, isAsync, post);
    }

    /**
     * Each clip whose probed size differs from w x h, or cannot be probed, first passes through a
     * scale-and-pad chain labelled [Nv], which the concat then reads in place of [N:v]. With w 720
     * and h 1280, a 1080x1080 clip is scaled to 720x720 and padded by 280 pixels above and below.
     * setsar=1 gives every segment square pixels, and scaling is skipped entirely when w or h is
     * not positive.
     */
    public static void mergeVideos(String[] srcArr, String dest, boolean isAsync, Runnable post, int w, int h) {
        StringBuffer sb = new StringBuffer();
        RawCommand command = RawCommand.create();
        command.addParam("-y");
        String vf = "";
        for (int i = 0; i < srcArr.length; i++) {
            int[] rs = TaVideoHelper.getVideoResolution(srcArr[i]);
            boolean needScale = rs == null || rs.length != 2 || rs[0] != w || rs[1] != h;
            LogUtils.d(TAG, "merge " + i + ":" + Arrays.toString(rs) + ", needScale: " + needScale);
            command.addParam("-i", srcArr[i]);
            if (w > 0 && h > 0 && needScale) {
                // -vf scale=720:1280:force_original_aspect_ratio=decrease,pad=720:1280:(ow-iw)/2:(oh-ih)/2,setsar=1
                vf += String.format("[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1[%dv];", i, w, h, w, h, i);
                sb.append(String.format("[%dv] [%d:a] ", i, i));
            } else {
                sb.append(String.format("[%d:v] [%d:a] ", i, i));
            }
        }
        sb.append("concat=n=").append(srcArr.length).append(":v=1:a=1 [v] [a]");
        // -vsync 2 passes frames through with their timestamps, dropping duplicates instead of
        // filling to a constant rate, while the superfast preset trades file size for encoding
        // speed.
        command.addParam("-preset", "superfast")
                .addParam("-filter_complex", vf + " " + sb.toString())
                .addParam("-vsync", "2")
                .addParam("-map", "[v]")
                .addParam("-map", "[a]")
                .addParam("-b:v", videoBitrate)
                .addParam(dest);
        execute(command, isAsync, post);
    }

    /**
     * Re-encodes synchronously, scaling only videos wider than 1080 pixels down to width 1080;
     * scale height -2 keeps the aspect ratio and rounds the height to an even number. A video of
     * unknown size, or one at most 1080 wide, is re-encoded at its own size with the shared
     * bitrate, and the input and output byte sizes are logged afterwards.
     */
    public static void compressVideo(String src, String dest) {

        Commands commands = Commands.create();
        int[] rs = TaVideoHelper.getVideoResolution(src);
        int w = 0;
        String scale = "";
        if (rs != null && rs[0] > 1080) {
            w = 1080;
            scale = String.format("scale=%d:-2", w);
        }

        RawCommand command = RawCommand.create()
                .addParam("-y");
        command.addParam("-i", src)
                .addParam("-preset", "ultrafast");
        if (!TextUtils.isEmpty(scale)) {
            command.addParam("-vf", scale);
        }
        command.addParam("-b:v", videoBitrate)
                .addParam(dest);
        commands.addCmds(command);
        execute(commands, false, () -> {
            LogUtils.d(TAG, String.format("compressVideo:  %s(%d) -> %s(%d)", src, new File(src).length(), dest, new File(dest).length()));
        });
    }

    /**
     * Picks a common target size: the widest clip's width, and the tallest height any clip would
     * reach when scaled to that width. For 720x1280 and 1080x1080 clips, that gives width 1080 and
     * height max(1920, 1080) = 1920. Clips that cannot be probed are ignored, and a zero width or
     * height falls back to the screen's.
     */
    public static int[] getMaxResolution(String[] srcArr) {
        int[][] videoResolution = new int[srcArr.length][2];
        for (int i = 0; i < srcArr.length; i++) {
            videoResolution[i] = TaVideoHelper.getVideoResolution(srcArr[i]);
            LogUtils.d(TAG, "video " + i + ":" + Arrays.toString(videoResolution[i]));
        }
        int resolutionW = 0;
        for (int i = 0; i < videoResolution.length; i++) {
            if (videoResolution[i] != null) {
                resolutionW = Math.max(resolutionW, videoResolution[i][0]);
            }
        }
        int resolutionH = 0;
        if (resolutionW > 0) {
            for (int i = 0; i < videoResolution.length; i++) {
                if (videoResolution[i] != null && videoResolution[i][0] > 0) {
                    resolutionH = Math.max(resolutionH, (int) (videoResolution[i][1] * resolutionW * 1f / (videoResolution[i][0])));
                }
            }
        }
        LogUtils.d(TAG, "getMaxResolution: max(" + resolutionW + ", " + resolutionH + ")");
        DisplayMetrics metrics = ChajiApplication.getInstance().getResources().getDisplayMetrics();
        int widthOld = metrics.widthPixels;
        int heightOld = metrics.heightPixels;
        LogUtils.d(TAG, "getMaxResolution: screen(" + widthOld + ", " + heightOld + ")");
        int w = resolutionW;
        int h = resolutionH;
        if (w <= 0) {
            w = widthOld;
        }
        if (h <= 0) {
            h = heightOld;
        }
        boolean adapt = false;
        // A size within the screen is returned as is, without even-rounding.
        if (w > widthOld || h > heightOld) {
            adapt = true;
        }

        if (!adapt) {
            return new int[]{w, h};
        }
        // 超出屏幕时，按视频宽高比与屏幕宽高比的差异调整一边
        float ws = widthOld * 1f / (heightOld);
        float wr = w * 1f / h;
        float ratio = wr / ws - 1;
        if (Math.abs(ratio) > 0.01) {
            if (ratio > 0) {
                w = widthOld;
                h = (int) (widthOld / wr);
            } else {
                h = heightOld;
                w = (int) (heightOld * wr);
            }
        }
        // Odd sides are rounded up, because 4:2:0 video needs an even width and height.
        if (w % 2 != 0) {
            w += 1;
        }
        if (h % 2 != 0) {
            h += 1;
        }
        LogUtils.d(TAG, "getMaxResolution: adjust(" + w + ", " + h + ")");
        return new int[]{w, h};
    }

    /**
     * Returns an unexecuted command that fits the clip inside w x h without distortion and pads
     * it, centred, to exactly w x h.
     */
    public static RawCommand scaleVideoCmd(String src, String dest, int w, int h) {
        String vf = String.format("scale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2", w, h, w, h);
        // Square pixels are set so every scaled clip shares one sample aspect for concat.
        vf += ",setsar=1";
        RawCommand command = RawCommand.create()
                .addParam("-y");

        command.addParam("-i", src)
                .addParam("-vf", vf)
                .addParam("-b:v", videoBitrate)
                .addParam(dest);
        return command;
    }

    /**
     * Grabs one frame synchronously at startTimeMs, scaled only when both w and h are positive;
     * with -ss after -i, ffmpeg decodes up to that time instead of seeking the input. 2500 ms
     * becomes -ss 2.500000. An empty dest is replaced by a path derived from src and the
     * whole-second start time, and the path is returned whether or not extraction succeeded.
     */
    public static String createVideoThumb(String src, long startTimeMs, String dest, int w, int h) {
        if (TextUtils.isEmpty(dest)) {
            dest = TrusperUtils.getVideoFrameThumbFilePath(src, (int) (startTimeMs / 1000));
        }
        String vf = "";
        if (w > 0 && h > 0) {
            vf   = String.format("-vf scale=%d:%d", w, h);
        }
        String cmd = String.format("-i %s -ss %f -vframes 1 %s %s", src, (float) startTimeMs / 1000, vf, dest);
        RawCommand.create().setParams(cmd).execute();
        return dest;
    }

    public static String createVideoThumb(String src, long startTimeMs, String dest) {
        return createVideoThumb(src, startTimeMs, dest, 0, 0);
    }

    /**
     * Returns a command that writes one frame every six seconds as numbered JPEGs beside src, such
     * as /v/in_01.jpg and /v/in_02.jpg for ext mp4. The image muxer numbers from 1 by default, so
     * the frame at time 0 is produced beforehand, synchronously, as the _00 file.
     */
    public static RawCommand createVideoThumbCmd(String src, List<String> dests, int w, int h) {
        String ext = TrusperUtils.getFileExtension(src);
        String src2 = src.replace("." + ext, "_%02d.jpg");
        StringBuffer sb = new StringBuffer();
        sb.append("fps=1/6");
        if (w > 0 && h > 0) {
            sb.append(",scale=").append(w).append(":").append(h);
        }
        createVideoThumb(src, 0, src2.replace("%02d", "00"), w, h);
        return RawCommand.create()
                .addParam("-y")
                .addParam("-i", src)
                .addParam("-vf", sb.toString())
                .addParam(src2)
                .setPostRunnable(() -> {
                    // Collects the existing numbered files, from 00 up to at most 99, into dests
                    // in order, and stops after the third missing index, so a few gaps are
                    // tolerated; nothing is collected when dests is null.
                    int countError = 0;
                    if (dests != null) {
                        for (int index = 0; index < 100; index++) {
                            String p = String.format(src2, index);
                            File f = new File(p);
                            if (f.exists()) {
                                dests.add(p);
                            } else {
                                countError++;
                                if (countError > 2) {
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns an already existing merged thumbnail without running ffmpeg, and returns null for a
     * non-positive duration. Otherwise width, tile count and height default from the duration and
     * the screen; every 100th frame is selected, scaled to w/count by h, and count frames are
     * tiled in one row, so w 600 and count 10 give 60-pixel tiles. The backslash escapes the comma
     * inside mod so the filter parser does not split there.
     */
    @Deprecated
    public static String getVideoMergedThumb(String src, int count, int w, int h) {
        File d = new File(TrusperUtils.getVideoThumbMergedFilePath(src));
        if (d.exists()) {
            return d.getAbsolutePath();
        }
        int duration = TaVideoHelper.getVideoDuration(src);
        if (duration <= 0) {
            return null;
        }
        if (w <= 0) {
            w = TrusperUtils.dip2px(ChajiApplication.getInstance(), TrusperUtils.getViewWidthDpByVideoDuration(duration));
        }
        if (count <= 0) {
            count = TrusperUtils.getVideoThumbsCountByDuration(duration);
        }
        if (h <= 0) {
            h = ChajiApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        }
        String vf = String.format(
                "select=not(mod(n\\, 100)),scale=%d:%d,tile=%dx1",
                w / count, h, count);
        RawCommand.create().addParam("-y")
                .addParam("-ss", "0")
                .addParam("-i", src)
                .addParam("-vf")
                .addParam(vf)
                .addParam(d.getAbsolutePath())
                .execute();
        return d.getAbsolutePath();

    }

    /**
     * Returns an unexecuted hstack command that joins the images left to right into dest, which
     * needs them all to share one height; its post-runnable deletes the source images. It returns
     * null for a null or empty array.
     */
    public static RawCommand createMergeThumbsHorizontal(String[] imgPath, String dest) {
        if (imgPath != null && imgPath.length > 0) {
            RawCommand command = RawCommand.create();
            command.addParam("-y");
            for (int i = 0; i < imgPath.length; i++) {
                command.addParam("-i", imgPath[i]);
            }
            command.addParam("-filter_complex", "hstack=inputs=" + imgPath.length)
                    .addParam(dest)
                    .setPostRunnable(() -> FFmpegUtil.delete(imgPath));
            return command;
        }

        return null;
    }

    /**
     * Runs the thumbnail command and its post-runnable directly, filling thumbs with the frame
     * files, then stacks them horizontally into dest and deletes them. thumbs must be non-null and
     * mutable, and any entries it already holds are stacked too.
     */
    public static String getVideoMergedThumb(String src, List<String> thumbs, int w, int h) {
        String dest = TrusperUtils.getVideoThumbMergedFilePath(src);
        RawCommand thumbCmd = FFmpegUtil.createVideoThumbCmd(src, thumbs, w, h);
        thumbCmd.execute();
        thumbCmd.postExecute();

        RawCommand mergeCmd = FFmpegUtil.createMergeThumbsHorizontal(thumbs.toArray(new String[0]), dest);
        mergeCmd.execute();
        mergeCmd.postExecute();

        return dest;
    }

    /**
     * Samples one frame per second at width 320 with proportional height (-1); ffmpeg picks the
     * output format from the dest extension.
     */
    public static void createVideoGif(String src, String dest, boolean isAsync, Runnable post) {
        String filter = "fps=1,scale=320:-1";
        RawCommand command = RawCommand.create();
        command.addParam("-y")
                .addParam("-i", src)
                .addParam("-vf", filter)
                .addParam(dest);
        execute(command, isAsync, post);
    }

    /**
     * ffmpeg -i video.mp4 -filter_complex "[0:v]setpts=PTS/2[v];[0:a]atempo=2.0,atempo=1.2[a]" -map "[v]" -map "[a]" output.mp4
     */
    public static void speedUpVideo(String src, String dest, double speedRate, boolean isAsync, Runnable post) {
        // The rate is clamped to 0.5..8. Video timestamps are multiplied by 1/rate, and audio uses
        // atempo, kept at 2 or below per stage by chaining. For rate 5, setpts gets 0.200 and the
        // chain is atempo=2.0, atempo=2.000, atempo=1.250, whose product is 5. Rates at or below
        // 2, including those down to 0.5, use a single atempo.
        if (speedRate < 0.5) {
            speedRate = 0.5;
        } else if (speedRate > 8) {
            speedRate = 8;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("[0:v]setpts=%.3f*PTS[v];", 1 / speedRate));
        if (speedRate <= 2) {
            sb.append(String.format("[0:a]atempo=%.3f[a]", speedRate));
        } else {
            sb.append("[0:a]");
            sb.append("atempo=2.0");
            speedRate /= 2;
            while (speedRate >= 2) {
                sb.append(String.format(",atempo=%.3f", 2.0f));
                speedRate /= 2;
            }
            sb.append(String.format(",atempo=%.3f", speedRate));
            sb.append("[a]");
        }
        RawCommand command = RawCommand.create()
                .addParam("-y")
                .addParam("-i", src)
                .addParam("-filter_complex", sb.toString())
                .addParam("-map", "[v]")
                .addParam("-map", "[a]")
                .addParam("-b:v", videoBitrate)
                .addParam(dest);
        execute(command, isAsync, post);

    }

    /**
     * Replaces the audio of videoPath on a new thread and reports through handler. The music is
     * cut to the video's whole-second duration with stream copy, optionally mixed with
     * backgroundPath, converted to MP2, then muxed with the video into dest. The message is always
     * sent with what set to VIDEO_ADD_MUSIC, and obj holds the last result assigned to cmd2mp3,
     * which stays null if MediaPlayer fails before the first command.
     */
    public static void addBackgroundMusic(final String videoPath, String dest, final String musicPath, final String backgroundPath, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                MediaPlayer mediaPlayer = new MediaPlayer();
                VideoProcessingResult cmd2mp3 = null;
                VideoProcessingResult cmdCompose = null;
                try {
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepare();
                    // The duration in whole seconds is written as H:M:S without zero padding; 3725
                    // s gives 1:2:5.
                    int totalSecond = mediaPlayer.getDuration() / 1000;
                    String hour = (totalSecond / 3600) + ":";
                    String minute = (totalSecond / 60 % 60) + ":";
                    String second = (totalSecond % 60) + "";
                    String lastMusicPath = TrusperUtils.getVideoBackgroundFilePath();
                    cmd2mp3 = RawCommand.create()
                            .addParam("-i", musicPath)
                            .addParam("-ss").addParam("00:00:00")
                            .addParam("-to", hour + minute + second)
                            .addParam("-codec:a").addParam("copy")
                            .addParam(lastMusicPath)
                            .execute();
                    if (cmd2mp3.isSuccessful()) {
                        String mixedMusicPath = TrusperUtils.getVideoBackgroundFilePath();
                        if (!TextUtils.isEmpty(lastMusicPath) && !TextUtils.isEmpty(backgroundPath)) {
                            // amix ends with its first input, the trimmed music, and ramps volume
                            // over 3 seconds when an input stops.
                            cmdCompose = RawCommand.create()
                                    .addParam("-i", lastMusicPath)
                                    .addParam("-i", backgroundPath)
                                    .addParam("-filter_complex")
                                    .addParam("amix=inputs=2:duration=first:dropout_transition=3")
                                    .addParam(mixedMusicPath)
                                    .execute();
                            // The mix result replaces the trim result reported to the handler, and
                            // the mixed file becomes the source for the MP2 step.
                            cmd2mp3 = cmdCompose;
                            lastMusicPath = mixedMusicPath;
                        }
                        String MusicPath = TrusperUtils.getTempMusicFilePath();
                        VideoProcessingResult cmd = RawCommand.create()
                                .addParam("-i", lastMusicPath)
                                .addParam("-f").addParam("mp2")
                                .addParam(MusicPath)
                                .execute();
                        // The final mux runs only when the optional mix and the MP2 conversion
                        // both succeeded; otherwise the handler receives the earlier result.
                        if ((cmdCompose == null || cmdCompose.isSuccessful()) && cmd.isSuccessful()) {
                            cmd2mp3 = RawCommand.create()
                                    .addParam("-i", videoPath)
                                    .addParam("-i", MusicPath)
                                    .addParam("-b:v", videoBitrate)
                                    .addParam(dest)
                                    .execute();
                        }
                    }
                } catch (IOException e) {
                } finally {
                    // Released in finally, so the player is freed even when preparing throws.
                    mediaPlayer.release();
                }

                Message message = handler.obtainMessage();
                message.obj = cmd2mp3;
                message.what = Constants.VIDEO_ADD_MUSIC;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Copies the video stream without audio (-an) into VIDEO_FILE_PATH_NEW as name_no.mp4, so
     * clip.mp4 becomes clip_no.mp4, and reuses an existing file instead of running again. The file
     * name must contain a dot, otherwise substring throws.
     */
    public static String getNoBackgroundVideo(final String path) {
        String fn = new File(path).getName();
        String newPath = Constants.VIDEO_FILE_PATH_NEW + fn.substring(0, fn.lastIndexOf(".")) + "_no.mp4";
        if (!new File(newPath).exists()) {
            RawCommand.create().addParam("-i", path)
                    .addParam("-codec:v").addParam("copy")
                    .addParam("-an").addParam(newPath).execute();
        }
        return newPath;
    }

    /**
     * Extracts the audio track as WAV, with -vn dropping video, to a generated path that is
     * returned without checking the result.
     */
    public static String getNoVideoBackground(String videoPath) {
        String lastMusicPath = TrusperUtils.getVideoBackgroundFilePath();
        RawCommand.create().addParam("-i", videoPath)
                .addParam("-f").addParam("wav")
                .addParam("-vn")
                .addParam(lastMusicPath)
                .execute();
        return lastMusicPath;

    }

    /**
     * Writes the audio at a tenth of its amplitude as WAV; if ffmpeg fails, the input file is
     * copied to resultPath instead.
     */
    public static void changeMusicVolume(String videoPath, String resultPath) {
        VideoProcessingResult result = RawCommand.create()
                .addParam("-i", videoPath)
                .addParam("-af").addParam("volume=0.1")
                .addParam("-f", "wav")
                .addParam(resultPath)
                .execute();
        if (!result.isSuccessful()) {
            TrusperUtils.fileCopy(videoPath, resultPath);
        }
    }

    /**
     * The async branch starts a new thread for each call, so post then runs on that thread, not on
     * the caller's.
     */
    public static void execute(Command command, boolean isAsync, Runnable post) {
        if (isAsync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    executeSync(command, post);
                }
            }).start();
        } else {
            executeSync(command, post);
        }
    }

    /**
     * Order matters here: the command runs first, then a RawCommand's postExecute, then post, so
     * chained merges and deletions finish before the caller is told. postExecute is called here
     * only for RawCommand, not for other Command types such as Commands.
     */
    public static void executeSync(Command command, Runnable post) {
        command.execute();
        if (command instanceof RawCommand) {
            ((RawCommand) command).postExecute();
        }
        if (post != null) {
            post.run();
        }
    }

    /**
     * Null or empty entries are skipped, and a delete that fails or throws is ignored, leaving
     * that file in place.
     */
    public static void delete(String[] files) {
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                try {
                    if (!TextUtils.isEmpty(files[i])) {
                        new File(files[i]).delete();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
