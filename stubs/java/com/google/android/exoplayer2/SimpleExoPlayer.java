// Stand-in for ExoPlayer 2's SimpleExoPlayer: a player that decodes no video but keeps a player's state
// so its callers run: play-when-ready, a position that advances with the clock while playing, seeks,
// repeat mode, volume, and listener callbacks (prepare goes BUFFERING then READY; a known duration
// ends in ENDED, or wraps when repeating). The duration is read from the file's metadata for local
// files, else it stays C.TIME_UNSET.
package com.google.android.exoplayer2;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player, Player.AudioComponent {
    private final Context context;
    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endRunnable = this::onReachedEnd;

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private long durationMs = C.TIME_UNSET;
    private long positionAtAnchorMs;
    private long anchorRealtimeMs;
    private boolean released;
    private int prepareCount;

    protected SimpleExoPlayer(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
    }

    @Override
    public AudioComponent getAudioComponent() {
        return this;
    }

    @Override
    public void addListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * Takes the source: BUFFERING at once, READY on the next loop pass.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is ignored here. ExoPlayer uses it to decide whether the timeline, manifest
        // and tracks are reset.
        if (released) {
            return;
        }
        anchor();
        this.mediaSource = mediaSource;
        if (resetPosition) {
            positionAtAnchorMs = 0;
        }
        durationMs = readDuration(mediaSource);
        final int prepareId = ++prepareCount;
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        handler.post(() -> {
            if (released || prepareId != prepareCount || playbackState != STATE_BUFFERING) {
                return;
            }
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(false);
            }
            anchor();
            // No onTracksChanged follows here, since no tracks are read. ExoPlayer reports the
            // tracks once the source is prepared.
            setState(STATE_READY);
        });
    }

    private long readDuration(MediaSource source) {
        Uri uri = source instanceof ExtractorMediaSource ? ((ExtractorMediaSource) source).getUri() : null;
        if (uri == null || context == null) {
            return C.TIME_UNSET;
        }
        String scheme = uri.getScheme();
        // Sources with any other scheme, such as http, keep C.TIME_UNSET here for good. ExoPlayer
        // takes the duration from the loaded media.
        if (scheme != null && !ContentResolver.SCHEME_FILE.equals(scheme) && !ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return C.TIME_UNSET;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : C.TIME_UNSET;
        } catch (RuntimeException e) {
            return C.TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        anchor();
        this.playWhenReady = playWhenReady;
        notifyStateChanged();
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        anchor();
        this.repeatMode = repeatMode;
        scheduleEnd();
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        anchor();
        long position = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        positionAtAnchorMs = position;
        if (playbackState == STATE_ENDED && (durationMs == C.TIME_UNSET || position < durationMs)) {
            setState(STATE_READY);
        }
        scheduleEnd();
    }

    public void release() {
        anchor();
        released = true;
        prepareCount++;
        handler.removeCallbacks(endRunnable);
        playbackState = STATE_IDLE;
        listeners.clear();
        mediaSource = null;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionAtAnchorMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - anchorRealtimeMs;
        }
        if (durationMs != C.TIME_UNSET && durationMs > 0) {
            if (repeatMode != REPEAT_MODE_OFF) {
                position %= durationMs;
            } else {
                position = Math.min(position, durationMs);
            }
        }
        return position;
    }

    @Override
    public void setVolume(float audioVolume) {
        // The volume is only stored, since no audio plays. ExoPlayer applies it to the audio
        // output.
        volume = Math.max(0f, audioVolume);
    }

    public float getVolume() {
        return volume;
    }

    private boolean isAdvancing() {
        return playWhenReady && playbackState == STATE_READY && !released;
    }

    /** Fixes the current position as the new starting point of the clock. */
    private void anchor() {
        positionAtAnchorMs = getCurrentPosition();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
        scheduleEnd();
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (isAdvancing() && durationMs != C.TIME_UNSET && repeatMode == REPEAT_MODE_OFF) {
            handler.postDelayed(endRunnable, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void onReachedEnd() {
        if (!isAdvancing() || durationMs == C.TIME_UNSET) {
            return;
        }
        anchor();
        positionAtAnchorMs = durationMs;
        setState(STATE_ENDED);
    }
}
