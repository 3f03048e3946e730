/*
 * Shows a video post as a card with author, title, a thumbnail and a muted, looping square video,
 * and acts as a Toro player so a Container can start and stop it. bindData takes the first media
 * item, loads its thumbnail and stores a proxied playback URL and its Uri. initialize, or
 * initPlayer when there is no container, creates one ExoPlayerViewHelper for that Uri and starts
 * playing. Player events switch the thumbnail: buffering shows it, playing or pausing hides it,
 * and completion rewinds. release drops the helper so the next initialize builds a new one.
 */
package com.syvemex.truspertips.widget.custom.postpage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.VideoProxy;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import im.ene.toro.ToroPlayer;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public class PostVideoTipPage extends PostPageView implements ToroPlayer, ToroPlayer.EventListener {

    private TextView userNameView;
    private TextView tipTitleView;
    private TextView subtitlesView;

    private FrameLayout videoContainer;
    private PlayerView videoPlayerView;
    private TextView videoStateView;

    private ImageView videoImageView;

    /**
     * Parsed form of mediaUrl; initialize does nothing while this is null.
     */
    private Uri mediaUri;
    /**
     * Playback URL made by passing the media's large URL through VideoProxy.
     */
    private String mediaUrl;

    /**
     * Created lazily by initialize and set back to null by release; play, pause and isPlaying do
     * nothing while it is null.
     */
    protected ExoPlayerViewHelper helper;

    public PostVideoTipPage(Context context) {
        this(context, null);
    }

    public PostVideoTipPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_post_video_tip_page);
    }

    @Override
    protected void initView() {
        super.initView();
        userNameView = (TextView) findViewById(R.id.user_name);
        userNameView.setTypeface(TypefaceFactory.getNormalSemiBoldType(mContext));
        tipTitleView = (TextView) findViewById(R.id.tip_title);

        videoContainer = (FrameLayout) findViewById(R.id.video_container);

        // square video area, as wide as the screen
        int size = mContext.getResources().getDisplayMetrics().widthPixels;
        // Width and height both become the screen width in pixels, e.g. 1080 x 1080 on a
        // 1080-pixel-wide screen.
        ViewGroup.LayoutParams params1 = videoContainer.getLayoutParams();
        videoContainer.getLayoutParams().height = size;
        params1.width = size;
        videoPlayerView = (PlayerView) findViewById(R.id.video);
        // No playback controls are shown, and the video keeps the full width while its height
        // follows the aspect ratio.
        videoPlayerView.setUseController(false);
        videoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        videoStateView = (TextView) findViewById(R.id.video_state);
        videoImageView = (ImageView) findViewById(R.id.video_image);
        subtitlesView = (TextView) findViewById(R.id.subtitles);
    }

    @Override
    protected void bindData(Object o) {
        super.bindData(o);

        if (o instanceof MessageData) {
            MessageData messageData = (MessageData) o;

            tipTitleView.setText(messageData.getTitle());
            UserData userData = messageData.getUserData();
            if (userData != null) {
                userNameView.setText("By " + userData.getFullName());
            }

            MediaIdentifier item = messageData.getFirstMedia();
            if (item != null) {
                // The main URL serves as the still thumbnail, which stays visible until playback
                // hides it.
                TaImageLoader.load(mContext, item.getMainURL(), videoImageView, ImageView.ScaleType.CENTER_CROP);
                videoImageView.setVisibility(VISIBLE);
                mediaUrl = item.getLargeURL();
                mediaUrl = VideoProxy.getProxyUrl(mContext, mediaUrl);

                // An empty URL or a parse failure leaves mediaUri at its previous value.
                if (!TextUtils.isEmpty(mediaUrl)) {
                    try {
                        mediaUri = Uri.parse(mediaUrl);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Starts playback with no Container: the stored URL goes through VideoProxy again, the Uri is
     * rebuilt, and a fresh PlaybackInfo starts from the beginning. Any exception is swallowed and
     * nothing plays.
     */
    public void initPlayer() {
        if (mediaUrl != null) {
            try {
                mediaUri = Uri.parse(VideoProxy.getProxyUrl(mContext, mediaUrl));
                initialize(null, new PlaybackInfo());
            } catch (Exception e) {
            }
        }
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    @Override
    protected void onRootViewClick() {
        if (mRootView.getTag() instanceof MessageData) {
            IntentManager.Tip.view(mContext, (MessageData) mRootView.getTag(), "",
                    mContext, null);
        }
    }

    public void setVideoImageVisibility(int visibility) {
        videoImageView.setVisibility(visibility);
    }

    @Override
    public View getPlayerView() {
        return videoPlayerView;
    }

    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        // Without a helper there is no position to report, so a default PlaybackInfo is returned.
        return helper != null ? helper.getLatestPlaybackInfo() : new PlaybackInfo();
    }

    @Override
    public void initialize(Container container, PlaybackInfo playbackInfo) {
        if (mediaUri == null) return;
        // The helper is bound to the Uri current when it is built; a later Uri is used only after
        // release has cleared the helper.
        if (helper == null) {
            helper = new ExoPlayerViewHelper(this, mediaUri);
            helper.addPlayerEventListener(this);
        }

        helper.initialize(container, playbackInfo);
        // Videos start muted; setVolume acts on the player the PlayerView holds and does nothing
        // if it has none.
        setVolume(0);

        helper.play();
    }

    public void setVolume(float volume) {
        if (videoPlayerView != null) {
            Player player = videoPlayerView.getPlayer();
            if (player != null) {
                player.getAudioComponent().setVolume(volume);
            }
        }
    }

    public ExoPlayerViewHelper getHelper() {
        return helper;
    }

    @Override
    public void play() {
        if (helper != null)
            helper.play();
    }

    @Override
    public void pause() {
        if (helper != null)
            helper.pause();
    }

    @Override
    public boolean isPlaying() {
        return helper != null && helper.isPlaying();
    }

    @Override
    public void release() {
        // A second release does nothing, because the helper is cleared after the first.
        if (helper != null) {
            helper.release();
            helper = null;
        }
    }

    @Override
    public boolean wantsToPlay() {
        // Always asks the Container to play it, with order 0 among players.
        return true;
    }

    @Override
    public int getPlayerOrder() {
        return 0;
    }

    @Override
    public void onBuffering() {
        // The thumbnail covers the video while it buffers.
        setVideoImageVisibility(VISIBLE);
    }

    @Override
    public void onPaused() {
        hideVideoThumbImage();
    }

    @Override
    public void onPlaying() {
        hideVideoThumbImage();
    }

    @Override
    public void onFirstFrameRendered() {

    }

    @Override
    public void onCompleted() {
        // loop playback from the start
        Player player = videoPlayerView.getPlayer();
        if (player != null) {
            // The seek is skipped when the position is already 0; playWhenReady then restarts
            // playback in both cases.
            if (player.getCurrentPosition() > 0) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
        }
    }

    private void hideVideoThumbImage() {
        // Muting through the helper each time the thumbnail is hidden keeps the video silent once
        // it plays or pauses.
        if (helper != null) {
            helper.setVolume(0);
        }
        setVideoImageVisibility(GONE);
    }
}
