// Stand-in for Toro (video autoplay in lists, around the ExoPlayer 2 stand-in): a RecyclerView that plays the video items in view: items that are ToroPlayers are set up when they
// attach (resuming where they were), released when they detach, and when scrolling stops the
// first item (by player order) that wants to play plays while the others pause.
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.ene.toro.CacheManager;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

public class Container extends RecyclerView {
    private final List<ToroPlayer> players = new ArrayList<>();
    private final Map<Object, PlaybackInfo> playbackInfos = new HashMap<>();
    private CacheManager cacheManager;
    private final Runnable dispatchRunnable = this::dispatchManagerUpdate;

    public Container(Context context) {
        this(context, null);
    }

    public Container(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    private Object keyFor(ToroPlayer player) {
        int order = player.getPlayerOrder();
        Object key = cacheManager != null ? cacheManager.getKeyForOrder(order) : null;
        return key != null ? key : order;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            ToroPlayer player = (ToroPlayer) holder;
            if (!players.contains(player)) {
                players.add(player);
                PlaybackInfo info = playbackInfos.get(keyFor(player));
                player.initialize(this, info != null ? info : new PlaybackInfo());
            }
            scheduleDispatch();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            ToroPlayer player = (ToroPlayer) holder;
            if (players.remove(player)) {
                playbackInfos.put(keyFor(player), player.getCurrentPlaybackInfo());
                player.pause();
                player.release();
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            scheduleDispatch();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scheduleDispatch();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(dispatchRunnable);
        for (ToroPlayer player : new ArrayList<>(players)) {
            playbackInfos.put(keyFor(player), player.getCurrentPlaybackInfo());
            player.pause();
            player.release();
        }
        players.clear();
        super.onDetachedFromWindow();
    }

    private void scheduleDispatch() {
        removeCallbacks(dispatchRunnable);
        post(dispatchRunnable);
    }

    /**
     * Plays the lowest-order player that wants to play and pauses all the others.
     */
    public void dispatchManagerUpdate() {
        // There is no PlayerSelector to set, unlike Toro's Container: the lowest-order player that
        // wants to play is always the one chosen, and at most one plays at a time.
        if (getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        ToroPlayer chosen = null;
        for (ToroPlayer player : players) {
            if (player.wantsToPlay() && (chosen == null || player.getPlayerOrder() < chosen.getPlayerOrder())) {
                chosen = player;
            }
        }
        for (ToroPlayer player : players) {
            if (player != chosen && player.isPlaying()) {
                player.pause();
            }
        }
        if (chosen != null && !chosen.isPlaying()) {
            chosen.play();
        }
    }
}
