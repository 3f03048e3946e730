/*
 * Video holder that meets toro's ToroPlayer contract using an ExoPlayer PlayerView supplied by the
 * subclass. Playback runs through an ExoPlayerViewHelper that initialize creates lazily and
 * release discards; initialize does nothing until mediaUri is set, and swaps that URI for a
 * VideoProxy address when one differs. Outside a toro Container the holder drives itself: binding
 * data starts playback at once. Scroll-idle notices and stop events from an enclosing
 * CustomNestedScrollView call autoPlay, which plays when at least 75% of the video surface is
 * visible and pauses otherwise. Attaching the player view to a window starts scroll-view
 * monitoring; detaching releases the helper and removes that listener.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.VideoProxy;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.Objects;

public abstract class BasicViewHolderForToro<T> extends BasicViewHolder<T>
        implements ToroPlayer, ToroPlayer.EventListener, PlayerControlView.VisibilityListener {

    protected ExoPlayerViewHelper helper;
    protected Uri mediaUri;
    protected PlayerView playerView;
    /**
     * Looping, auto-play and auto-mute are all on by default.
     */
    protected boolean loop = true;
    protected boolean autoPlay = true;
    protected boolean autoMute = true;
    protected boolean autoHideController;
    /**
     * Non-null while a controller hide is pending, which keeps a second one from being scheduled.
     */
    protected Runnable autoHideControllerRunnable;
    /**
     * Kept so that stopMonitoringScrollView removes only the listener this holder installed.
     */
    private CustomNestedScrollView monitoredScrollView;
    private CustomNestedScrollView.OnScrollChangedListener scrollStopListener;

    public BasicViewHolderForToro(Context context, @LayoutRes int layoutRes) {
        this(LayoutInflater.from(context).inflate(layoutRes, null));
    }

    public BasicViewHolderForToro(View view) {
        super(view);
        // Runs after initView; a null result makes requireNonNull throw a NullPointerException
        // with the given message.
        PlayerView exoPlayerView = findSimpleExoPlayerView(view);
        this.playerView = exoPlayerView;
        Objects.requireNonNull(exoPlayerView, "A valid ExoPlayerView is required.");

        // The controller is off by default, which also turns off auto-hide until a subclass
        // enables it.
        playerView.setUseController(false);
        playerView.setControllerVisibilityListener(this);

        playerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                monitorScrollViewStateInParent();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                release();
                stopMonitoringScrollView();
            }
        });
    }

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        // Before any helper exists, a fresh PlaybackInfo is returned.
        return helper != null ? helper.getLatestPlaybackInfo() : new PlaybackInfo();
    }

    @Override
    public void initialize(Container container, PlaybackInfo playbackInfo) {
        // Without a media URI there is nothing to play, so no helper is built.
        if (mediaUri == null) {
            return;
        }
        mediaUri = getLocalCachedMediaUri();
        // An existing helper is reused, and loop and mute are applied again on each initialize.
        if (helper == null) {
            helper = new ExoPlayerViewHelper(this, mediaUri);
            helper.addPlayerEventListener(this);
        }
        helper.initialize(container, playbackInfo);
        setLoop(loop);
        mute();
    }

    @Override
    public void play() {
        if (helper != null) helper.play();
        // When autoMute is on, the volume is forced to zero again after each play.
        mute();
    }

    @Override
    public void pause() {
        if (helper != null) helper.pause();
    }

    @Override
    public boolean isPlaying() {
        return helper != null && helper.isPlaying();
    }

    @Override
    public void release() {
        if (helper != null) {
            helper.release();
            // Cleared so that the next initialize builds a new helper.
            helper = null;
        }
    }

    @Override
    public boolean wantsToPlay() {
        // A visible fraction of 0.8 plays and 0.5 does not; with autoPlay off this is always
        // false.
        return autoPlay ? visibleAreaOffset() >= 0.75 : false;
    }

    @Override
    public int getPlayerOrder() {
        // toro orders players by adapter position.
        return getAdapterPosition();
    }

    @Override
    public void setData(T data, int index) {
        super.setData(data, index);
        // After binding, playback starts directly unless a Container hosts the item.
        initializeIfNecessary();
    }

    protected Uri getLocalCachedMediaUri() {
        if (mediaUri != null) {
            String url = mediaUri.toString();

            String proxyUrl = VideoProxy.getProxyUrl(mContext, url);
            // The proxy URL is used only when it differs from the original string, so the local
            // cached address is returned when one exists.
            if (!TextUtils.isEmpty(proxyUrl) && !proxyUrl.equals(url)) {
                try {
                    return Uri.parse(proxyUrl);
                } catch (Exception e) {

                }
            }
        }
        return mediaUri;
    }

    public void initializeDirectly() {
        if (!autoPlay) return;

        // A null container is passed, because this path runs without toro; playback starts right
        // away.
        initialize(null, new PlaybackInfo());
        if (helper != null) {
            helper.play();
            mute();
            setLoop(loop);
        }
    }


    public void initializeIfNecessary() {
        if (playerView != null  && helper == null) {

            // Only an item attached to a non-Container parent starts on its own; items under a
            // Container wait for it.
            ViewParent parent = itemView.getParent();
            if (parent != null && !(parent instanceof Container)) {
                initializeDirectly();
            }
        }
    }

    public void setLoop(boolean loop) {
        // The flag is stored even without a player, so a later initialize applies it.
        this.loop = loop;
        Player player = getPlayer();
        if (player != null) {
            player.setRepeatMode(loop ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        }
    }

    /**
     *
     * @return value between 0.00 and 1.00
     */
    public float visibleAreaOffset() {
        // Returns the visible surface area over the smaller of the surface and player sizes: a
        // 1080x608 surface in a 1080x700 player with 1080x456 visible gives 492480 / 656640 =
        // 0.75, just enough to play.
        if (itemView.getParent() == null || getPlayerView() == null) {
            return 0f;
        }

        PlayerView playerView = (PlayerView)getPlayerView();

        //check playerView itself is visible
        View surfaceView = playerView.getVideoSurfaceView();
        int videoSurfaceWidth = surfaceView.getWidth();
        int videoSurfaceHeight = surfaceView.getHeight();
        if (playerView.getWidth() == 0 || playerView.getHeight() == 0 || videoSurfaceWidth == 0 || videoSurfaceHeight == 0) {
            return 0f;
        }
        Rect rect = new Rect();
        surfaceView.getLocalVisibleRect(rect);
        // A negative top or bottom is treated as fully hidden.
        if (rect.top < 0 || rect.bottom < 0) {
            return 0f;
        }

        Rect range = new Rect(0, 0, Math.min(videoSurfaceWidth, playerView.getWidth()), Math.min(videoSurfaceHeight, playerView.getHeight()));

        float offset = rect.width() * rect.height() * 1.0f / (range.width() * range.height());
        LogUtils.d(TAG, String.format("visibleAreaOffset-%d: %s / %s = %f", mIndex, rect.toString(), range.toString(), offset));
        return offset;
    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPlaying() {
        // Each playing event may schedule the controller's auto-hide.
        checkPlayingAndControllerVisibility();
    }

    @Override
    public void onCompleted() {
    }

    public void setAutoHideController(boolean autoHide) {
        this.autoHideController = autoHide;
    }

    protected void checkPlayingAndControllerVisibility() {
        if (playerView == null) {
            return;
        }

        if (!playerView.getUseController() || !autoHideController) {
            return;
        }

        // Hides the controller after 2000 ms, only while it shows and video plays; the runnable
        // clears itself so a later event can schedule again.
        if (playerView.isControllerVisible() && isPlaying()) {
            if (autoHideControllerRunnable == null) {
                autoHideControllerRunnable = () -> {
                    setControllerVisible(false);
                    autoHideControllerRunnable = null;
                };
                playerView.postDelayed(autoHideControllerRunnable, 2000);
            }
        }
    }

    @Override
    public void onFirstFrameRendered() {

    }

    @Override
    public void onVisibilityChange(int visibility) {
        // PlayerControlView calls this when the controller shows or hides; showing it during
        // playback starts the hide timer.
        checkPlayingAndControllerVisibility();
    }

    protected void replay() {
        Player player = getPlayer();
        if (player != null) {
            // Seeks only when past the start, then resumes.
            if (player.getCurrentPosition() > 0) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
        }
    }

    protected abstract PlayerView findSimpleExoPlayerView(View view);

    protected Player getPlayer() {
        // Null when the PlayerView has no player set.
        if (playerView != null) {
            return playerView.getPlayer();
        }
        return null;
    }

    public long getCurrentPosition() {
        Player player = getPlayer();
        if (player != null) {
            return player.getCurrentPosition();
        }
        // -1 signals that there is no player.
        return -1;
    }

    public void mute() {
        // With autoMute off, the volume is left as it is.
        if (autoMute)
            setVolume(0);
    }

    public void setVolume(float volume) {
        Player player = getPlayer();
        if (player != null) {
            player.getAudioComponent().setVolume(volume);
        }
    }

    public void autoPlay() {
        // Builds the helper if needed before playing; a hidden item is paused instead.
        if (wantsToPlay()) {
            initializeIfNecessary();
            play();
        } else {
            pause();
        }
    }

    public void setControllerVisible(boolean visible) {
        if (playerView == null) {
            return;
        }

        if (visible) {
            playerView.showController();
        } else {
            playerView.hideController();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAutoMute(boolean autoMute) {
        this.autoMute = autoMute;
    }

    @Override
    public void notifyScrollStateChanged(ViewGroup parent, int scrollState) {
        // Play or pause is decided once scrolling stops, before children are told.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            autoPlay();
        }
        super.notifyScrollStateChanged(parent, scrollState);
    }

    private void stopMonitoringScrollView() {
        // Clears the listener only if it is still this holder's, so one installed by another
        // holder stays.
        if (monitoredScrollView != null && monitoredScrollView.getOnScrollChangedListener() == scrollStopListener) {
            monitoredScrollView.setOnScrollChangedListener(null);
        }
        monitoredScrollView = null;
        scrollStopListener = null;
    }

    // Walks up the view tree and attaches an auto-play listener to the first CustomNestedScrollView without one
    public void monitorScrollViewStateInParent() {
        // The search starts at itemView and takes the first CustomNestedScrollView with no
        // listener; views already claimed are passed over, so in one scroll view only the first
        // holder to attach gets its stop events.
        View parent = itemView;
        while (parent != null) {
            if (parent instanceof ScrollView) {
                int sdkInt = Build.VERSION.SDK_INT;
            } else if (parent instanceof CustomNestedScrollView) {
                CustomNestedScrollView nestedScrollView = (CustomNestedScrollView)parent;
                if (nestedScrollView.getOnScrollChangedListener() == null) {
                    CustomNestedScrollView.OnScrollChangedListener listener = new CustomNestedScrollView.OnScrollChangedListener() {
                        @Override
                        public void onScrollStopped(CustomNestedScrollView view) {
                            autoPlay();
                        }

                        @Override
                        public void onScrollChanged(CustomNestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                        }
                    };
                    nestedScrollView.setOnScrollChangedListener(listener);
                    monitoredScrollView = nestedScrollView;
                    scrollStopListener = listener;
                    return;
                }
            }
            ViewParent nextParent = parent.getParent();

            // The walk ends when the parent is no longer a View, at the top of the tree.
            parent = nextParent instanceof View ? (View) nextParent : null;
        }
    }
}
