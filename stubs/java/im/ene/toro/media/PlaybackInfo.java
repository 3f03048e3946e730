// Stand-in for Toro (video autoplay in lists, around the ExoPlayer 2 stand-in): where a player was, to resume it there.
package im.ene.toro.media;

import com.google.android.exoplayer2.C;

/**
 * Unlike Toro's PlaybackInfo, this one is not Parcelable, so it cannot be put into a Bundle or an
 * Intent.
 */
public class PlaybackInfo {
    public static final int INDEX_UNSET = -1;
    public static final long TIME_UNSET = C.TIME_UNSET;

    private int resumeWindow;
    private long resumePosition;

    public PlaybackInfo() {
        this(INDEX_UNSET, TIME_UNSET);
    }

    public PlaybackInfo(int resumeWindow, long resumePosition) {
        this.resumeWindow = resumeWindow;
        this.resumePosition = resumePosition;
    }

    public int getResumeWindow() {
        return resumeWindow;
    }

    public void setResumeWindow(int resumeWindow) {
        this.resumeWindow = resumeWindow;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void reset() {
        resumeWindow = INDEX_UNSET;
        resumePosition = TIME_UNSET;
    }

    @Override
    public String toString() {
        return "PlaybackInfo{window=" + resumeWindow + ", position=" + resumePosition + "}";
    }
}
