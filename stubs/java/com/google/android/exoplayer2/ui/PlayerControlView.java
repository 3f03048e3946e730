// Stand-in for ExoPlayer 2 UI: the playback controls: a play/pause button and the position, shown and hidden on demand.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

public class PlayerControlView extends FrameLayout {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private static final long PROGRESS_UPDATE_MS = 500;

    private Player player;
    private VisibilityListener visibilityListener;
    private final TextView playPause;
    private final TextView position;
    private final Runnable updateProgress = this::updateProgress;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateProgress();
        }
    };

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x98000000);
        playPause = new TextView(context);
        playPause.setTextColor(Color.WHITE);
        playPause.setPadding(pad, pad, pad, pad);
        playPause.setOnClickListener(v -> {
            if (player != null) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        });
        position = new TextView(context);
        position.setTextColor(Color.WHITE);
        position.setPadding(pad, pad, pad, pad);
        bar.addView(playPause);
        bar.addView(position);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        updateProgress();
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        updateProgress();
    }

    public Player getPlayer() {
        return player;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void show() {
        // The controls stay shown until hide() is called here. ExoPlayer's control view hides
        // itself after a timeout, 5000 ms by default.
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            updateProgress();
        }
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            removeCallbacks(updateProgress);
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void updateProgress() {
        removeCallbacks(updateProgress);
        boolean playing = player != null && player.getPlayWhenReady();
        playPause.setText(playing ? "Pause" : "Play");
        long positionMs = player != null ? player.getCurrentPosition() : 0;
        long durationMs = player != null ? player.getDuration() : C.TIME_UNSET;
        position.setText(durationMs == C.TIME_UNSET ? format(positionMs) : format(positionMs) + " / " + format(durationMs));
        if (playing && isVisible() && isAttachedToWindow()) {
            postDelayed(updateProgress, PROGRESS_UPDATE_MS);
        }
    }

    private static String format(long ms) {
        // Seconds are truncated and hours are not split out: 3725000 ms gives 3725 s and "62:05",
        // where ExoPlayer shows "1:02:05".
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateProgress);
    }
}
