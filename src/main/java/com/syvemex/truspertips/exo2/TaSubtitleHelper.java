/*
 * Polls the player on the main looper. start posts a runnable that calls update and posts itself
 * again every 100 ms while running is true, and stop clears the flag and removes any pending post.
 * Each update reads the position once, so the subtitle lookup, the bar and the callback all see
 * the same time. The views, the reader and the callback may each be null and are then skipped.
 */
package com.syvemex.truspertips.exo2;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.syvemex.truspertips.api.netbean.TaVideoAnnotation;

/**
 * While started, follows the player's position: shows the subtitle of the moment in the text view,
 * moves the progress bar and reports the position to the callback, ten times a second.
 */
public class TaSubtitleHelper {

    public interface ProgressCallback {
        void onProgressChanged(long currentPosition);
    }

    private static final long INTERVAL_MS = 100;

    private final SimpleExoPlayer player;
    private final TextView subtitleView;
    private final ProgressBar progressBar;
    private final TaVideoAnnotationReader reader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressCallback progressCallback;
    private long duration;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            if (running) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public TaSubtitleHelper(SimpleExoPlayer player, TextView subtitleView, ProgressBar progressBar, TaVideoAnnotationReader reader) {
        this.player = player;
        this.subtitleView = subtitleView;
        this.progressBar = progressBar;
        this.reader = reader;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        if (progressBar != null && duration > 0) {
            // The bar's max is the duration in ms cast to int, and a duration of 0 or less leaves
            // the max unchanged; the bar only moves once a positive duration has been set.
            progressBar.setMax((int) duration);
        }
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void start() {
        // Without this guard a second start would post a second chain of ticks and double the
        // update rate.
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private void update() {
        long position = getCurrentPosition();
        if (subtitleView != null && reader != null) {
            TaVideoAnnotation subtitle = reader.getSubtitle(position);
            subtitleView.setText(subtitle == null ? "" : subtitle.getText());
        }
        if (progressBar != null && duration > 0) {
            // Clamped so that a position past the end fills the bar exactly, e.g. 10500 ms of a
            // 10000 ms video sets progress to 10000.
            progressBar.setProgress((int) Math.min(position, duration));
        }
        if (progressCallback != null) {
            progressCallback.onProgressChanged(position);
        }
    }
}
