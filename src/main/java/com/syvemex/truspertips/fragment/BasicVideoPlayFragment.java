/*
 * Hosts an ExoPlayer for one contentUri inside a fragment, with the player view supplied by a
 * subclass through getSimpleExoPlayerView. The lifecycle creates and releases the player: above
 * API 23 it lives from onStart to onStop, otherwise from onResume to onPause. releasePlayer saves
 * the position and play intent so that the next initializePlayer can restore them. Player events
 * drive the spinner, the play-state overlay and the cover image, and playOrPause keeps an optional
 * subtitle helper in step with playback. A failed or deferred prepare sets needRetrySource, so the
 * next initializePlayer loads the source again on the same player.
 */
package com.syvemex.truspertips.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.exo2.TaSubtitleHelper;
import com.syvemex.truspertips.exo2.TaVideoAnnotationReader;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * 此类已经停止维护.
 *
 */
@Deprecated
public abstract class BasicVideoPlayFragment extends BasicFragment implements Player.EventListener, AudioCapabilitiesReceiver.Listener, View.OnClickListener {
    protected TaVideoAnnotationReader videoAnnotationReader = new TaVideoAnnotationReader();
    protected PlayerView simpleExoPlayerView;
    protected TextView subtitleView;
    protected ImageView coverImage;
    protected View playState;
    protected ProgressBar progressBar;
    protected Handler mainHandler;
    protected Uri contentUri;

    /**
     * True while the source still has to be prepared, either because prepare was deferred (no URI
     * yet, or a storage permission request was started) or because the player reported an error;
     * initializePlayer clears it once prepare is issued.
     */
    protected boolean needRetrySource;
    // playWhenReady==true && playbackState == 3 表示实际开始播放。
    protected boolean shouldAutoPlay;
    /**
     * Null whenever no player exists (before the first initializePlayer and after releasePlayer),
     * so every use below checks for null first.
     */
    protected SimpleExoPlayer player;

    // For track selection.
    protected DefaultTrackSelector trackSelector;
    protected AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    protected TaSubtitleHelper subtitleHelper;
    protected SubtitleView exoSubTitleView;
    /**
     * Static, so every instance shares it; the same meter feeds both the adaptive track selection
     * and the data source factory.
     */
    protected static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    // music播放状态
    protected long playPosition = 0;
    /**
     * Position that playback rewinds to after it has ended; this class never reassigns it, so it
     * stays 0 here.
     */
    protected long playBeginning = 0;
    /**
     * Mirrors whether the last reported playback state was STATE_ENDED; resumeOrPausePlay uses it
     * to rewind before playing or pausing.
     */
    protected boolean isPlayFinished = false;


    @Override
    public View onCreateView(LayoutInflater layoutInflate, ViewGroup parentView, Bundle bundleData) {
        // Autoplay starts off; releasePlayer later overwrites this with the player's own play
        // intent, so a recreated player resumes in the state it was left in.
        shouldAutoPlay = false;
        mainHandler = new Handler();
        initViewEvent();
        return super.onCreateView(layoutInflate, parentView, bundleData);
    }

    @Override
    protected void initView() {
        // The player view is looked up only once, and a null result fails fast here rather than
        // later when setPlayer is called in initializePlayer.
        if (simpleExoPlayerView == null) {
            if ((simpleExoPlayerView = getSimpleExoPlayerView()) == null) {
                throw new UnsupportedOperationException("PlayerView was not found.");
            }
        }

        // Built-in controls are off; playback is toggled through the playState view and the
        // play/pause methods below.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();

        exoSubTitleView = simpleExoPlayerView.getSubtitleView();
        // A subtitleView that is already set is kept; otherwise the layout's subtitles_text view
        // is used.
        if (subtitleView == null)
            subtitleView = (TextView) findViewById(R.id.subtitles_text);

        // These three views may be missing from a layout, which is why every later use checks them
        // for null.
        coverImage = (ImageView) findViewById(R.id.cover_image);
        playState = findViewById(R.id.play_state);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; capability changes arrive in
        // onAudioCapabilitiesChanged.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getContext(), this);
        audioCapabilitiesReceiver.register();
    }

    @Override
    protected void setEvent() {
        // onClick is not implemented in this abstract class, so a concrete subclass has to supply
        // the click handling.
        if (playState != null)
            playState.setOnClickListener(this);
    }

    protected abstract PlayerView getSimpleExoPlayerView();

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 a fragment can stay visible while paused in multi-window mode, so on those
        // versions the player lives from onStart to onStop.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below the player is created here; the null check also creates one on any
        // version if none exists yet.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Play intent is dropped on every pause; because this runs before releasePlayer, on
            // API 23 and below the saved shouldAutoPlay is false, so playback does not restart on
            // resume.
            player.setPlayWhenReady(false);
        }
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////// 播音频

    /**
     * @param isOrNot: 是 true:播放； 否 false：暂停播放。
     *
     */
    protected void playOrPause(Boolean isOrNot) {
        if (player == null) {
            return;
        }

        // Null means toggle: the method calls itself with the opposite of the current play intent,
        // so a playing player is paused and a paused one resumes.
        if (isOrNot == null) {
            playOrPause(!player.getPlayWhenReady());
            return;
        }

        if (isOrNot) {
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


    /**
     * Sets the play intent to the argument; if playback had ended, it also seeks back to
     * playBeginning and shows the cover again, whether it is playing or pausing.
     */
    protected void resumeOrPausePlay(boolean end) {
        if (player != null) {
            player.setPlayWhenReady(end);

            if (isPlayFinished) {
                player.seekTo(playBeginning);
                if (coverImage != null)
                    coverImage.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void pausePlay() {
        resumeOrPausePlay(false);

        // The play-state overlay shows while paused and hides in resumePlay.
        if (playState != null)
            playState.setVisibility(View.VISIBLE);
    }

    protected void resumePlay() {
        resumeOrPausePlay(true);

        // The cover is hidden only when a playState view exists, so without one the cover keeps
        // whatever visibility resumeOrPausePlay gave it.
        if (playState != null) {
            playState.setVisibility(View.GONE);
            if (coverImage != null)
                coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart: above API 23 the player is released here instead of in onPause.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }


    @Override
    public void onDestroy() {
        // The receiver is null if initData never ran.
        if (audioCapabilitiesReceiver != null)
            audioCapabilitiesReceiver.unregister();

        super.onDestroy();
    }

    protected void initializePlayer() {
        // An existing player is reused, and it only gets a new source when an earlier error or an
        // unfinished prepare has set needRetrySource.
        boolean needNewPlayer = (player == null);

        // A new player gets adaptive track selection and is seeked to the saved position before
        // any source is prepared; prepare below keeps that position.
        if (needNewPlayer) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // No DRM session manager is passed, and extension renderers are preferred over
            // platform ones when both are available.
            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            player.addListener(this);
            // Needs simpleExoPlayerView, so initView must have run before the player is first
            // created.
            simpleExoPlayerView.setPlayer(player);

            player.seekTo(playPosition);
        }

        if (needNewPlayer || needRetrySource) {
            // The source is marked as pending first, so if contentUri is null or a permission
            // request starts, the flag stays true and a later call tries again.
            needRetrySource = true;
            if (contentUri != null)
                if (!Util.maybeRequestReadExternalStoragePermission(this.getActivity(), contentUri)) {
                    // The permission check returns true when it has just asked for read-storage
                    // permission for a local URI, and in that case prepare is skipped.
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getActivity(), "chaji"), BANDWIDTH_METER);
                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource videoSource = new ExtractorMediaSource(contentUri, dataSourceFactory, extractorsFactory, null, null);
                    // Both flags are false, so the position set by the earlier seek, or the
                    // existing player's current position, is kept instead of starting from zero.
                    player.prepare(videoSource, false, false);

                    initSubTitle();
                    needRetrySource = false;
                    // Applies the saved play intent: false on first start, and whatever
                    // releasePlayer recorded after a release.
                    player.setPlayWhenReady(shouldAutoPlay);
                }
        }
    }

    /**
     * Hook that runs after each prepare; the base version only stops the current subtitle helper.
     */
    protected void initSubTitle() {
        if (subtitleHelper != null)
            subtitleHelper.stop();
    }

    /**
     * Position and play intent must be read before release, because the player cannot be used
     * afterwards; the subtitle helper is dropped, so later subtitle calls are skipped until it is
     * set again.
     */
    protected void releasePlayer() {
        if (player != null) {

            if (subtitleHelper != null) {
                subtitleHelper.stop();
                subtitleHelper = null;
            }

            playPosition = player.getCurrentPosition();
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            // The track selector belonged to the released player; a new one is built with the next
            // player.
            trackSelector = null;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner is hidden first and shown again only while buffering with play intent on.
        isPlayFinished = playbackState == Player.STATE_ENDED;

        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (playWhenReady) {
            if (playbackState == Player.STATE_READY) {

                // Duration is read only once the player is ready with play intent on, and is
                // passed to the subtitle helper.
                final long duration = player.getDuration();
                if (subtitleHelper != null)
                    subtitleHelper.setDuration(duration);

            } else if (playbackState == Player.STATE_BUFFERING) {
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
            }
        }


        // On end, pausing goes through resumeOrPausePlay, which rewinds to playBeginning, shows
        // the cover and shows the play-state overlay, so a later play starts over.
        if (isPlayFinished) {
            pausePlay();
        }
    }

    /**
     * Only decoder initialization failures from a renderer produce a message; every other error is
     * silent but still marks the source for a retry.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null decoderName means no decoder could be chosen: either the decoder query
                // failed, a secure decoder was required, or none exists for the MIME type. A
                // non-null name means a decoder was found but could not be created.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            TrusperUtils.showToast(errorString);
        }
        // The next initializePlayer, for example on the next start or resume, prepares the source
        // again on the same player.
        needRetrySource = true;
    }

    // AudioCapabilitiesReceiver.Listener methods
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Changes are ignored when there is no player; otherwise the player is fully recreated,
        // and the position and play intent carry over through releasePlayer.
        if (player == null) {
            return;
        }
        releasePlayer();
        initializePlayer();
    }

}
