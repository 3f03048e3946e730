/*
 * Base activity that plays one media Uri with ExoPlayer, with the built-in controller hidden so
 * subclasses drive play and pause through playOrPause. initializePlayer creates the player and
 * releasePlayer frees it at lifecycle points that depend on the API level: on start and stop above
 * 23, on resume and pause at 23 or below, and resume also rebuilds a missing player. releasePlayer
 * saves the position and play-when-ready state, which initializePlayer restores. needRetrySource
 * records that the source still has to be prepared, whether after an error, with contentUri unset,
 * or while a storage permission request is pending. Subclasses supply the PlayerView and
 * contentUri, and optionally a subtitle helper, cover image and play-state view.
 */
package com.syvemex.truspertips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.syvemex.truspertips.exo2.TaSubtitleHelper;
import com.syvemex.truspertips.exo2.TaVideoAnnotationReader;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

public abstract class BasicVideoPlayActivity extends BasicActivity implements Player.EventListener, AudioCapabilitiesReceiver.Listener, View.OnClickListener {

    protected SimpleExoPlayer player;
    protected TaVideoAnnotationReader annotationReader = new TaVideoAnnotationReader();
    /**
     * Positions in milliseconds: playPosition is restored when a player is created, and
     * playBeginning is where finished playback rewinds to on the next play or pause call.
     */
    protected long playPosition = 0, playBeginning = 0;
    protected boolean isPlayFinished = false;
    protected PlayerView simpleExoPlayerView;
    protected SubtitleView exoSubTitleView;
    protected DefaultTrackSelector trackSelector;
    protected boolean shouldAutoPlay;
    protected Handler mainHandler;
    protected static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    protected AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Set whenever the source still has to be prepared; cleared only after a successful prepare.
     */
    protected boolean needRetrySource;
    protected Uri contentUri;
    protected ImageView coverImage;
    protected TitleBarViewHolder titleBar;
    protected TaSubtitleHelper subtitleHelper;
    protected TextView subtitleView;
    protected View playState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts false so the first prepared source waits for an explicit play instead of starting
        // by itself.
        shouldAutoPlay = false;
        mainHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        if (simpleExoPlayerView == null) {
            simpleExoPlayerView = getSimpleExoPlayerView();
            // A PlayerView is required, since every later player call goes through it.
            if (simpleExoPlayerView == null)
                throw new UnsupportedOperationException("PlayerView was not found.");
        }
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();

        exoSubTitleView = simpleExoPlayerView.getSubtitleView();

        if (subtitleView == null) {
            // Looked up by id only when a subclass has not already assigned it.
            subtitleView = findViewById(R.id.subtitles_text);
        }
    }

    @Override
    protected void initData() {
        // Registers this activity for audio capability changes; onDestroy unregisters it.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getContext(), this);
        audioCapabilitiesReceiver.register();

    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The order matters: releasePlayer stores the old play state, and it is then overwritten
        // so the new intent's media starts at 0 and plays. contentUri is not changed here, so
        // subclasses must update it before the player is initialized again.
        releasePlayer();
        playPosition = 0;
        shouldAutoPlay = true;
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also covers higher API levels when the player was released while the activity stayed
        // started, for example by onNewIntent.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Playback stops on every API level, but above 23 the player is kept until onStop.
            player.setPlayWhenReady(false);
        }
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    protected void playOrPause(Boolean playOrPause) {
        if (player == null) return;
        // Null toggles: if the player is set to play, this becomes playOrPause(false), which
        // pauses and stops subtitles.
        if (playOrPause == null) {
            playOrPause(!player.getPlayWhenReady());
        } else if (playOrPause) {
            resumePlay();
            if (subtitleHelper != null) {
                subtitleHelper.start();
            }
        } else {
            pausePlay();
            if (subtitleHelper != null) {
                subtitleHelper.stop();
            }
        }
    }

    protected void resumeOrPausePlay(boolean resumeOrPause) {
        if (player != null) {
            player.setPlayWhenReady(resumeOrPause);
            // After playback ends, both play and pause seek back to playBeginning and show the
            // cover, so the next play restarts from that point.
            if (isPlayFinished) {
                player.seekTo(playBeginning);
                if (coverImage != null) {
                    coverImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void pausePlay() {
        resumeOrPausePlay(false);
        if (playState != null) {
            playState.setVisibility(View.VISIBLE);
        }
    }

    protected void resumePlay() {
        resumeOrPausePlay(true);
        if (playState != null) {
            playState.setVisibility(View.GONE);
            // The cover is hidden only when a play-state view exists.
            if (coverImage != null) {
                coverImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        if (audioCapabilitiesReceiver != null) {
            audioCapabilitiesReceiver.unregister();
        }
        super.onDestroy();
    }

    protected void initializePlayer() {
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            player = ExoPlayerFactory.newSimpleInstance(this);
            player.addListener(this);
            simpleExoPlayerView.setPlayer(player);
            // The seek comes before prepare, so a saved position from releasePlayer carries over
            // to the new player.
            player.seekTo(playPosition);
        }
        if (needNewPlayer || needRetrySource) {
            // Set before the checks so that a null contentUri or a pending permission request
            // leaves a retry for the next call.
            needRetrySource = true;
            if (contentUri != null && !Util.maybeRequestReadExternalStoragePermission(this, contentUri)) {
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getActivity(), "chaji"), BANDWIDTH_METER);
                ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
                // The position is reset only when the saved position is 0, so a nonzero position
                // from the earlier seek is kept.
                player.prepare(mediaSource, playPosition == 0, false);
                initSubTitle();
                needRetrySource = false;
                // The play-when-ready state saved before release, or set by onNewIntent, is
                // applied only once a source is prepared.
                player.setPlayWhenReady(shouldAutoPlay);
            }
        }
    }

    protected void initSubTitle() {
        // Runs after every prepare; the base version only stops an existing helper, and subclasses
        // extend it to create and start subtitles.
        if (subtitleHelper != null) {
            subtitleHelper.stop();
        }
    }

    protected void releasePlayer() {
        if (player != null) {
            if (subtitleHelper != null) {
                subtitleHelper.stop();
                // The helper is dropped with the player, so initSubTitle has to create a new one
                // after the next prepare.
                subtitleHelper = null;
            }

            playPosition = player.getCurrentPosition();
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // True only while the latest state is ENDED.
        isPlayFinished = playbackState == Player.STATE_ENDED;
        if (playWhenReady && playbackState == Player.STATE_READY) {
            // The duration is known once the player is ready, so subtitles get it at that point.
            long length = player.getDuration();
            if (subtitleHelper != null) {
                subtitleHelper.setDuration(length);
            }
        }
        if (isPlayFinished) {
            // Calls pausePlay, which rewinds to playBeginning and shows the cover and the
            // play-state view.
            pausePlay();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // A message is built only for renderer errors caused by decoder initialization; any other
        // error shows no toast.
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            TrusperUtils.showToast(errorString);
        }
        // Every error sets this, so the next initializePlayer prepares the source again even if
        // the player still exists.
        needRetrySource = true;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (player == null) {
            return;
        }
        // Rebuilt only if a player exists; releasePlayer saves position and play state, so
        // playback resumes where it was.
        releasePlayer();
        initializePlayer();
    }

    protected abstract PlayerView getSimpleExoPlayerView();

    public Intent copyOldIntentExtras(Intent intent) {
        // Extras of the current intent are copied onto the given or new intent, and for any key
        // present in both, the old intent's value replaces the given one.
        if (intent == null) intent = new Intent();
        Intent oldIntent = getIntent();
        if (oldIntent != null && oldIntent.getExtras() != null) {
            intent.putExtras(oldIntent.getExtras());
        }
        return intent;
    }
}
