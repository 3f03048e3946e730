package com.syvemex.truspertips.utils;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer of the app, for the music of a tip: pages pause, resume and stop it.
 */
public class MediaPlayerHelper {

    private static MediaPlayer mediaPlayer;

    /** Plays the audio at the address (a path or url), looping, replacing what played before. */
    public static void play(String url) {
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.w("MediaPlayerHelper", "play: " + e.getMessage());
            stop();
        }
    }

    public static void start() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                LogUtils.w("MediaPlayerHelper", "start: " + e.getMessage());
            }
        }
    }

    public static void pause() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                LogUtils.w("MediaPlayerHelper", "pause: " + e.getMessage());
            }
        }
    }

    public static void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtils.w("MediaPlayerHelper", "stop: " + e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
