/*
 * Keeps the state of one video edit session in a single shared instance reached through static
 * accessors. That state covers the video and cover paths, the TrimVideoBean clips, subtitles,
 * products, draft and modified flags, a MediaIdentifier, a music name and a mute flag. Each static
 * accessor first calls checkInCaseNull, which creates the instance on demand, so callers never
 * construct it themselves. clear() resets and drops the instance, and the next accessor call
 * starts from a fresh one.
 */
package com.syvemex.truspertips.api.netbean.base;

import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.TaVideoAnnotation;
import com.syvemex.truspertips.model.marketplace.Product;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditVideoBundle {
    public static boolean normalMode = false;
    /**
     * Read directly, this may be null; the static accessors avoid that by calling checkInCaseNull
     * first.
     */
    public static EditVideoBundle instance;
    public String videoPath;
    public String coverImagePath;
    public boolean isModified;

    public ArrayList<TrimVideoBean> videoList = new ArrayList<TrimVideoBean>();
    public List<TaVideoAnnotation> subtitles;
    public ArrayList<Product> productList;

    /**
     * Has three states: null means no choice has been recorded yet, which is distinct from false.
     */
    public Boolean isSaveDraft = null;
    public MediaIdentifier youtubeMedia;
    public String musicName;
    public boolean isMuteAudio;

    /**
     * Empties videoList in place rather than replacing it, so the same list object is kept. The
     * static normalMode flag is not touched.
     */
    public void reset() {
        videoPath = null;
        videoList.clear();

        subtitles = null;
        productList = null;

        isSaveDraft = null;
        coverImagePath = null;
        isModified = false;
        youtubeMedia = null;
        musicName = null;
        isMuteAudio = false;
    }

    public static String getVideoPath() {
        checkInCaseNull();
        return instance.videoPath;
    }

    public static void setVideoPath(String videoPath) {
        checkInCaseNull();
        instance.videoPath = videoPath;
    }

    public static String getCoverImagePath() {
        checkInCaseNull();
        return instance.coverImagePath;
    }

    public static void setCoverImagePath(String coverImagePath) {
        checkInCaseNull();
        instance.coverImagePath = coverImagePath;
    }

    public static ArrayList<TrimVideoBean> getVideoList() {
        checkInCaseNull();
        // Returns a copy, so adding or removing clips in the result does not change the session
        // list, though the TrimVideoBean objects themselves are shared.
        return new ArrayList<TrimVideoBean>(instance.videoList);
    }

    public static void setVideoList(ArrayList<TrimVideoBean> videoList) {
        checkInCaseNull();
        // Replaces the contents of the existing list by copying elements in. A null or empty
        // argument leaves the list empty, never null.
        instance.videoList.clear();
        if (videoList != null && videoList.size() > 0) {
            instance.videoList.addAll(videoList);
        }
    }

    /**
     * In case when video path/some other data point to file but we lost videoList.
     */
    public static void updateVideoListInCase() {
        checkInCaseNull();
        // Adds one clip built from videoPath only when the path is non-empty, the file exists and
        // no clips are held. For example, an existing file with an empty list yields a one-element
        // list, while a non-empty list is left as it is.
        if (!TextUtils.isEmpty(instance.videoPath)) {
            File videoFile = new File(instance.videoPath);
            if (videoFile.exists()) {
                if (instance.videoList.isEmpty()) {
                    instance.videoList.add(new TrimVideoBean(instance.videoPath));
                }
            }
        }
    }

    public static List<TaVideoAnnotation> getSubtitles() {
        checkInCaseNull();
        // Subtitles, like the product list, are stored and returned by reference rather than
        // copied, so a caller's changes are seen by later readers.
        return instance.subtitles;
    }

    public static void setSubtitles(List<TaVideoAnnotation> subtitles) {
        checkInCaseNull();
        instance.subtitles = subtitles;
    }

    public static ArrayList<Product> getProductList() {
        checkInCaseNull();
        return instance.productList;
    }

    public static void setProductList(ArrayList<Product> productList) {
        checkInCaseNull();
        instance.productList = productList;
    }

    public static Boolean getSaveDraft() {
        checkInCaseNull();
        return instance.isSaveDraft;
    }

    public static void setSaveDraft(Boolean saveDraft) {
        checkInCaseNull();
        instance.isSaveDraft = saveDraft;
    }

    public static void setModified(boolean modified) {
        checkInCaseNull();
        instance.isModified = modified;
    }

    public static boolean isModified() {
        checkInCaseNull();
        return instance.isModified;
    }

    public static void setYoutubeMedia(MediaIdentifier youtubeMedia) {
        checkInCaseNull();
        instance.youtubeMedia = youtubeMedia;
    }

    public static MediaIdentifier getYoutubeMedia() {
        checkInCaseNull();
        return instance.youtubeMedia;
    }

    public static void setMusicName(String musicName){
        checkInCaseNull();
        instance.musicName = musicName;
    }

    public static String getMusicName(){
        checkInCaseNull();
        return instance.musicName;
    }

    public static void setIsMuteAudio(boolean isMuteAudio) {
        checkInCaseNull();
        instance.isMuteAudio = isMuteAudio;
    }

    public static boolean getIsMuteAudio() {
        checkInCaseNull();
        return instance.isMuteAudio;
    }

    public static void checkInCaseNull() {
        if (instance == null) {
            instance = new EditVideoBundle();
        }
    }

    /**
     * Resetting before dropping the reference also empties the data for any code still holding the
     * old instance.
     */
    public static void clear() {
        if(instance != null) {
            instance.reset();
            instance = null;
        }
    }
}
