// Stand-in for Toro (video autoplay in lists, around the ExoPlayer 2 stand-in): a list item that plays video.
package im.ene.toro;

import android.view.View;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {
    View getPlayerView();

    PlaybackInfo getCurrentPlaybackInfo();

    /**
     * Sets up playback; container is null when the item is played outside a Container.
     */
    void initialize(Container container, PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    boolean wantsToPlay();

    /** Lower orders play first. */
    int getPlayerOrder();

    interface EventListener {
        void onFirstFrameRendered();

        void onBuffering();

        void onPlaying();

        void onPaused();

        void onCompleted();
    }
}
