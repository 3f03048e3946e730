// Stand-in for Toro (video autoplay in lists, around the ExoPlayer 2 stand-in): drives one item's player: creates the player for the item's PlayerView and Uri, resumes at the
// saved position, plays and pauses it, and turns the player's states into the item's callbacks.
package im.ene.toro.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public class ExoPlayerViewHelper {
    private final ToroPlayer player;
    private final Uri mediaUri;
    private final List<ToroPlayer.EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final PlaybackInfo playbackInfo = new PlaybackInfo();
    private SimpleExoPlayer exoPlayer;
    private float volume = 1f;
    private boolean firstFrameReported;

    private final Player.EventListener stateListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            for (ToroPlayer.EventListener listener : eventListeners) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        listener.onBuffering();
                        break;
                    case Player.STATE_READY:
                        if (playWhenReady) {
                            if (!firstFrameReported) {
                                // onFirstFrameRendered fires on the first READY state with
                                // play-when-ready set, not from ExoPlayer's rendered-first-frame
                                // callback as in Toro.
                                listener.onFirstFrameRendered();
                            }
                            listener.onPlaying();
                        } else {
                            listener.onPaused();
                        }
                        break;
                    case Player.STATE_ENDED:
                        listener.onCompleted();
                        break;
                    default:
                        break;
                }
            }
            if (playWhenReady && playbackState == Player.STATE_READY) {
                firstFrameReported = true;
            }
        }
    };

    /**
     * No check is made on the item's view here, whereas Toro's helper throws
     * IllegalArgumentException unless getPlayerView() is a non-null PlayerView; this one creates
     * no player for a null view and, for any other view, creates the player without showing it.
     */
    public ExoPlayerViewHelper(ToroPlayer player, Uri mediaUri) {
        this.player = player;
        this.mediaUri = mediaUri;
    }

    public void addPlayerEventListener(ToroPlayer.EventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    /**
     * Creates the player once, shows it in the item's PlayerView, prepares the Uri and seeks to the
     * saved position when there is one.
     */
    public void initialize(Container container, PlaybackInfo info) {
        if (info != null) {
            playbackInfo.setResumeWindow(info.getResumeWindow());
            playbackInfo.setResumePosition(info.getResumePosition());
        }
        View view = player.getPlayerView();
        if (exoPlayer == null && view != null) {
            Context context = view.getContext();
            exoPlayer = ExoPlayerFactory.newSimpleInstance(context);
            exoPlayer.setVolume(volume);
            exoPlayer.addListener(stateListener);
            if (view instanceof PlayerView) {
                ((PlayerView) view).setPlayer(exoPlayer);
            }
            if (mediaUri != null) {
                exoPlayer.prepare(new ExtractorMediaSource.Factory(
                        new DefaultDataSourceFactory(context, Util.getUserAgent(context, "Toro")))
                        .createMediaSource(mediaUri));
            }
        }
        // Only the position is restored, and the saved resume window plays no part in the seek;
        // Toro seeks to both window and position.
        if (exoPlayer != null && playbackInfo.getResumePosition() != C.TIME_UNSET) {
            exoPlayer.seekTo(playbackInfo.getResumePosition());
        }
    }

    public void play() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady()
                && (exoPlayer.getPlaybackState() == Player.STATE_READY || exoPlayer.getPlaybackState() == Player.STATE_BUFFERING);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The position to resume at: the live player's, or the last one saved.
     */
    public PlaybackInfo getLatestPlaybackInfo() {
        if (exoPlayer != null) {
            // The window is always recorded as 0 here; Toro records the player's current window
            // index.
            playbackInfo.setResumeWindow(0);
            playbackInfo.setResumePosition(exoPlayer.getCurrentPosition());
        }
        return new PlaybackInfo(playbackInfo.getResumeWindow(), playbackInfo.getResumePosition());
    }

    public void release() {
        if (exoPlayer != null) {
            getLatestPlaybackInfo();
            View view = player.getPlayerView();
            if (view instanceof PlayerView && ((PlayerView) view).getPlayer() == exoPlayer) {
                ((PlayerView) view).setPlayer(null);
            }
            exoPlayer.release();
            exoPlayer = null;
        }
        firstFrameReported = false;
    }
}
