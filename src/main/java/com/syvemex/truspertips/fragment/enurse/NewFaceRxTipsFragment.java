/*
 * Plays a fixed series of videos with a horizontal strip of episode thumbnails, and shows a
 * collapsible list of tips loaded page by page from the tips API. initData loads the hardcoded
 * videos into ScienceOfYouthViewHolder, plays the episode chosen by the INTENT_INDEX argument with
 * sound muted, and then requests the first page of tips. Each tips response saves the sort key of
 * the page's last item, so the "see more" button continues after it, and appends one view per tip
 * below the earlier ones. Inside the holder, currentIndex records the chosen episode, and the
 * playback callbacks keep the big play icon and the thumbnail overlays in step with it. When an
 * episode completes, the next one plays, wrapping back to the first.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderForToro;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxTipVHD;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.config.HardCodeVideoData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.VideoProxy;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFaceRxTipsFragment extends BasicFragment {

    protected View scienceLayout;
    protected ScienceOfYouthViewHolder videoViewHolder;
    /**
     * Episode position to start with, read from the arguments; it stays 0 when no arguments were
     * passed.
     */
    protected int index;

    protected View faceRxTipsSection;
    protected View faceRxTipsLabelLayout;
    protected ImageView arrow;
    protected LinearLayout faceRxTipsContainerLayout;
    protected LinearLayout faceRxTipsLayout;
    protected TextView seeMoreTipsButton;
    protected TextView shopNowButton;

    /**
     * Collects every tip received so far, in page order, across all "see more" requests.
     */
    protected List<MessageData> faceRxTips = new ArrayList<>();
    /**
     * Sort key of the last tip on the most recent non-empty page, sent as "a" so the server
     * continues after it; while it is empty the first page is requested.
     */
    protected String sortKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_tips_new_layout, container, false);

        return rootView;
    }

    @Override
    protected void initView() {
        scienceLayout = findViewById(R.id.science);
        videoViewHolder = new ScienceOfYouthViewHolder(scienceLayout);

        faceRxTipsSection = findViewById(R.id.face_rx_tips_section);
        faceRxTipsLabelLayout = findViewById(R.id.face_rx_tips_label_layout);
        arrow = (ImageView) findViewById(R.id.arrow);
        faceRxTipsContainerLayout = (LinearLayout) findViewById(R.id.face_rx_tips_container);
        faceRxTipsLayout = (LinearLayout) findViewById(R.id.face_rx_tips);
        seeMoreTipsButton = (TextView) findViewById(R.id.see_more);
        shopNowButton = (TextView) findViewById(R.id.shop_now);
    }

    @Override
    protected void initData() {
        setTitle("FaceRx Tips");

        if (getArguments() != null) {
            index = getArguments().getInt(Constants.INTENT_INDEX, 0);
        }

        videoViewHolder.setData(HardCodeVideoData.getAllScienceOfYouthVideos());
        videoViewHolder.playEpisode(index);
        videoViewHolder.mute();

        // About three thumbnails fit across the screen, so later episodes need the strip scrolled.
        // It is posted because thumbnail positions are only known after layout, and the scroll
        // done inside playEpisode still sees zero offsets.
        if (index > 3) {
            videoViewHolder.itemView.post(() -> videoViewHolder.autoHorizontalScrollIfNecessary());
        }

        getFaceRxTips();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops playback when the fragment leaves the foreground; the null check covers a pause
        // before the holder was created.
        if (videoViewHolder != null)
            videoViewHolder.pause();
    }

    @Override
    protected void setEvent() {
        // A GONE container means the list is collapsed, so a tap expands it; any other state
        // collapses it, and the arrow icon flips to match.
        faceRxTipsLabelLayout.setOnClickListener(v -> showFaceRxTipsLayout(faceRxTipsContainerLayout.getVisibility() == View.GONE));
        seeMoreTipsButton.setOnClickListener(v -> getFaceRxTips());
        shopNowButton.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeedPage(getContext(), "");
        });
    }

    protected void showFaceRxTipsLayout(boolean show) {
        faceRxTipsContainerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        arrow.setImageResource(show ? R.drawable.up_arrow_black_2 : R.drawable.down_arrow_black_2);
    }

    /**
     * Builds the page request: "n" is the page size and "a" the cursor. A progress indicator stays
     * up until onFinish dismisses it.
     */
    protected void getFaceRxTips() {
        TrusperUtils.showEmptyProgress(getContext());
        Map<String, String> params = new HashMap<>();
        params.put("n", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(sortKey)) {
            params.put("a", sortKey);
        }
        TipsApiService apiService = ApiFactory.getTeapotApi(TipsApiService.class);

        apiService.getNamedTips("FaceRxTips", params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object o) {
                super.onSucceed(result, o);

                if (o instanceof List) {
                    List<MessageData> data = (List<MessageData>) o;

                    // An empty page leaves sortKey unchanged, so the next request asks from the
                    // same point.
                    if (data.size() > 0) {
                        sortKey = data.get(data.size() - 1).getSortKey();
                    }

                    // A short page means the end was reached: with a pageSize of 10, 7 results
                    // hide the button. A full page of exactly 10 keeps it visible, even if the
                    // next page turns out empty.
                    seeMoreTipsButton.setVisibility(data.size() < pageSize ? View.GONE : View.VISIBLE);

                    initFaceRxTipsLayout(data);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object o) {
                super.onFinish(result, o);

                TrusperUtils.dismissProgress();
            }
        });
    }

    protected void initFaceRxTipsLayout(List<MessageData> tips) {
        // A null or empty page adds nothing and leaves the views already shown in place.
        if (tips == null || tips.isEmpty()) return;

        faceRxTips.addAll(tips);

        for (MessageData data : tips) {
            // Each tip gets its own holder view, appended after the existing ones with a 20dp gap
            // below.
            FaceRxTipVHD.FaceRxTipViewHolder holder = new FaceRxTipVHD.FaceRxTipViewHolder(getContext(), true);
            holder.setData(data);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
            faceRxTipsLayout.addView(holder.itemView, params);
        }
    }

    /**
     * Video player holder that plays one entry of the list at a time and builds the clickable
     * thumbnail strip in setData. currentIndex starts at -1, meaning no episode chosen yet.
     */
    protected static class ScienceOfYouthViewHolder extends BasicViewHolderForToro<List<HardCodeVideoData>> {
        public ImageView thumbImageView;
        public ImageView playIcon;
        public View otherVideosLayout;
        public TextView videosLabel;
        public LinearLayout videosLayout;

        public HorizontalScrollView videosScrollView;

        protected List<VideoItemVH> itemVHs;
        protected int currentIndex = -1;

        public ScienceOfYouthViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected PlayerView findSimpleExoPlayerView(View parent) {
            return parent.findViewById(R.id.video);
        }

        @Override
        public void initView(View view) {
            playerView = (PlayerView) findViewById(R.id.video);
            thumbImageView = (ImageView) findViewById(R.id.image);
            playIcon = (ImageView) findViewById(R.id.play);
            otherVideosLayout = findViewById(R.id.other_videos_layout);
            videosLabel = (TextView) findViewById(R.id.videos_label);
            videosLayout = (LinearLayout) findViewById(R.id.videos);
            videosScrollView = (HorizontalScrollView) findViewById(R.id.videos_scroller);

            itemVHs = new ArrayList<>();

            // Tapping the video shows or hides the controller when controls are enabled, and
            // always toggles between play and pause.
            playerView.getVideoSurfaceView().setOnClickListener(v -> {
                if (playerView.getUseController())
                    setControllerVisible(!playerView.isControllerVisible());

                toggle();
            });

            setAutoHideController(true);

            playIcon.setOnClickListener(v -> toggle());
        }

        @Override
        public void setData(List<HardCodeVideoData> data) {
            super.setData(data);

            // Plays with sound, without looping, and with controls, so completion reaches
            // onCompleted and advances the series.
            if (playerView != null) {
                setAutoMute(false);
                setLoop(false);
                playerView.setUseController(true);
            }

            if (data != null && !data.isEmpty()) {
                // Rebuilds the strip from scratch, so calling this again replaces the old
                // thumbnails instead of adding to them.
                videosLabel.setText(String.format("Other videos in the series (%d videos)", data.size()));

                itemVHs.clear();
                videosLayout.removeAllViews();

                int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                int gapWidth = TrusperUtils.dip2px(getContext(), 10);
                int sideMargin = TrusperUtils.dip2px(getContext(), 40);
                // Three thumbnails share the screen width minus one side margin. With a 1080px
                // screen at density 3, sideMargin is 120px, gapWidth is 30px and itemWidth is
                // (1080-120)/3 = 320px.
                int itemWidth = (screenWidth - sideMargin) / 3;

                for (int i = 0; i < data.size(); i++) {
                    final HardCodeVideoData videoData = data.get(i);

                    VideoItemVH videoItemVH = new VideoItemVH(getContext());
                    videoItemVH.setData(videoData, i);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = gapWidth;
                    // The first item gets a 40dp left margin and the last a 40dp right margin in
                    // place of the gap. With a single item only the first branch applies, so its
                    // right margin stays the 10dp gap.
                    if (i == 0) {
                        params.leftMargin = sideMargin;
                    }
                    else if (i == data.size() - 1) {
                        params.rightMargin = sideMargin;
                    }

                    // The click uses the index stored in the item holder, so each thumbnail plays
                    // its own episode.
                    videoItemVH.itemView.setOnClickListener(v -> playEpisode(videoItemVH.getIndex()));
                    itemVHs.add(videoItemVH);

                    videosLayout.addView(videoItemVH.itemView, params);
                }
            }
        }

        protected void toggle() {
            if (isPlaying())
                pause();
            else
                play();
        }

        /**
         * Choosing the current episode again only toggles play and pause. Otherwise the new index
         * is recorded and overlays updated before the bounds check, so an out-of-range index is
         * stored but nothing plays.
         */
        public void playEpisode(int index) {
            if (currentIndex == index) {
                toggle();
                return;
            }

            currentIndex = index;

            hideEpisodePlayIcon(index);

            if (index < 0 || index >= itemVHs.size()) return;

            HardCodeVideoData videoData = itemVHs.get(index).getData();
            if (videoData == null)
                return;

            // The previous player is released before the new media URI is set. The thumbnail image
            // stays visible until onPlaying hides it.
            release();
            try {
                // Plays through a proxy URL built from the video URL; if building it throws,
                // mediaUri keeps its earlier value.
                mediaUri = Uri.parse(VideoProxy.getProxyUrl(getContext(), videoData.url));
            }
            catch (Exception e) {
            }
            TaImageLoader.load3(getContext(), videoData.image, thumbImageView, false, 0, 0, 0);
            thumbImageView.setVisibility(View.VISIBLE);

            initializeDirectly();
            play();

            autoHorizontalScrollIfNecessary();
        }

        protected void autoHorizontalScrollIfNecessary() {
            if (currentIndex < 0 || currentIndex >= itemVHs.size()) return;

            View view = itemVHs.get(currentIndex).itemView;

            // Target offset is the thumbnail's left edge minus 10dp. Scrolling happens when the
            // strip's scrollX is before that offset or past the thumbnail's right edge. For a
            // thumbnail spanning 700 to 1020 with 30px of padding, scrollX 0 scrolls to 670.
            int left = view.getLeft() - TrusperUtils.dip2px(getContext(), 10);

            if (videosScrollView.getScrollX() < left || videosScrollView.getScrollX() > view.getRight())
                videosScrollView.smoothScrollTo(left, 0);
        }

        protected void playNext(boolean next) {
            int index;

            if (next) {
                index = currentIndex + 1;
            }
            else {
                index = currentIndex - 1;
            }

            if (itemVHs.size() > 0) {
                // Wraps in both directions. With 5 items, next from 4 gives (5+5)%5 = 0, and
                // previous from 0 gives (-1+5)%5 = 4.
                index = (index + itemVHs.size()) % itemVHs.size();

                if (index < 0 || index >= itemVHs.size()) return;

                playEpisode(index);
            }
        }

        /**
         * Shows the play overlay on every thumbnail except the one at index; passing -1 shows it
         * on all of them.
         */
        protected void hideEpisodePlayIcon(int index) {
            for (int i = 0; i < itemVHs.size(); i++) {
                if (index == i) {
                    itemVHs.get(i).showPlayIcon(false);
                }
                else {
                    itemVHs.get(i).showPlayIcon(true);
                }
            }
        }

        @Override
        public void onPlaying() {
            super.onPlaying();

            // Once frames play, the poster image and big play icon go away and only the current
            // thumbnail loses its overlay.
            playIcon.setVisibility(View.GONE);
            thumbImageView.setVisibility(View.GONE);
            hideEpisodePlayIcon(currentIndex);
        }

        @Override
        public void onPaused() {
            super.onPaused();

            playIcon.setVisibility(View.VISIBLE);
            // While paused, every thumbnail shows its overlay again, including the current one.
            hideEpisodePlayIcon(-1);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();

            // Completion moves to the next episode, wrapping from the last back to the first.
            playNext(true);
        }

        protected static class VideoItemVH extends BasicViewHolder<HardCodeVideoData> {
            public View imageLayout;
            public ImageView imageView;
            public View cover;
            public ImageView playSign;
            public TextView episodeView;
            public TextView titleView;
            public TextView labelView;

            public VideoItemVH(Context context) {
                super(context, R.layout.layout_face_rx_tips_new_video_item_layout);
            }

            @Override
            public void initView(View view) {
                imageLayout = findViewById(R.id.image_layout);
                imageView = (ImageView) findViewById(R.id.image);
                cover = findViewById(R.id.cover);
                playSign = (ImageView) findViewById(R.id.play);
                episodeView = (TextView) findViewById(R.id.episode);
                titleView = (TextView) findViewById(R.id.title);
                labelView = (TextView) findViewById(R.id.label);
            }

            @Override
            public void setData(HardCodeVideoData data) {
                super.setData(data);

                if (data != null) {
                    TaImageLoader.load3(getContext(), data.image, imageView, false, 0, 0, 0);
                    episodeView.setText(data.episode);
                    titleView.setText(data.title);
                    // The label is hidden for every video, so no label text is shown.
                    labelView.setVisibility(View.GONE);
                }
            }

            public void showPlayIcon(boolean show) {
                playSign.setVisibility(show ? View.VISIBLE : View.GONE);
                cover.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            public void updateLabelColor() {
                // Chooses a background and text colour pair by the label's trimmed text, ignoring
                // case; any other text gets the fallback pair. The background is a 5dp rounded
                // rectangle.
                String label = labelView.getText().toString().trim();

                int bgColor, txtColor;
                if ("Wrinkles".equalsIgnoreCase(label)) {
                    bgColor = 0xFFFCEBEF;
                    txtColor = 0xFF8D3249;
                }
                else if ("About FaceRx".equalsIgnoreCase(label)) {
                    bgColor = 0xFFE3F0F0;
                    txtColor = 0xFF426566;
                }
                else if ("Dark Spots".equalsIgnoreCase(label)) {
                    bgColor = 0xFFE5E1F1;
                    txtColor = 0xFF8874B3;
                }
                else {
                    bgColor = 0xFFE4F0E3;
                    txtColor = 0xFF456642;
                }

                labelView.setTextColor(txtColor);

                PaintDrawable paintDrawable = new PaintDrawable(bgColor);
                paintDrawable.setCornerRadius(TrusperUtils.dip2px(getContext(), 5));
                labelView.setBackground(paintDrawable);
            }
        }
    }
}
