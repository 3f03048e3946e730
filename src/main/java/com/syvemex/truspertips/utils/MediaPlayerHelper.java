/*
 * Controls one static MediaPlayer shared by all pages. start resumes the player only when it is
 * not playing, and pause acts only when it is playing. stop stops and releases the player and
 * clears the field, after which start and pause do nothing.
 */
package com.syvemex.truspertips.utils;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer of the app, for the music of a tip: pages pause, resume and stop it.
 */
public class MediaPlayerHelper {

    private static MediaPlayer mediaPlayer;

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
                // stop can throw in some player states. The release below still runs, so the
                // player is freed either way.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtils.w("MediaPlayerHelper", "stop: " + e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
