/*
 * Edits a list of video clips before they are merged into one video. initData loads the clips from
 * EditVideoBundle into datas, and a background thread renders one thumbnail strip per clip; the
 * main-thread handler then fills NeedleSeekBar with one child view per clip, sized by duration.
 * Clips play one at a time through the inherited player: STATE_ENDED advances to the next clip,
 * and progressRunnable moves the needle every 500 ms. Tapping a clip opens a trim/speed/remove
 * menu, and dragging reorders clips. Done merges the clips (or reuses the existing path) and
 * writes the result back to EditVideoBundle. The code relies on each index in datas matching the
 * same child index in seekBar.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.syvemex.truspertips.BasicVideoPlayActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CaptureVideoActivity;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FileUtils;
import com.syvemex.truspertips.utils.TaVideoHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.NeedleSeekBar;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ClipVideoActivity extends BasicVideoPlayActivity {

    /**
     * One entry per clip, each wrapping a TrimVideoBean. The list order is both the playback order
     * and the merge order, and its indices are used directly as seekBar child indices by
     * progressRunnable, the clip menu and onActivityResult.
     */
    private List<MediaIdentifier> datas = new ArrayList<>();

    private NeedleSeekBar seekBar;

    private AspectRatioFrameLayout videoFrameLayout;

    private HorizontalScrollView horizontalScrollView;

    /**
     * Index into datas of the clip loaded in the player. It is changed only through
     * setCurrentPosition, by the removal step-back, or by playNext's increment and wrap to 0.
     */
    private int currentPosition = 0;

    /**
     * Set by removing, reordering, trimming or changing the speed of a clip. It forces a new merge
     * on Done and a discard prompt on back; done() clears it.
     */
    private boolean isModify = false;

    /**
     * Comes from the INTENT_VIDEO_PATH extra or from EditVideoBundle. When it is empty, Done
     * merges even if nothing was modified.
     */
    private String mergeVideoPath = null;

    /**
     * Read from the "from" extra and defaults to DEFAULT_FROM_SUMMARY_PAGE. When it equals
     * FROM_RECORDING_PAGE, Done returns to the capture screen without merging, and back relaunches
     * that screen.
     */
    private int fromPage;

    public static final int FRAME_IMAGE = -1;

    public static final int FROM_RECORDING_PAGE = -1;

    public static final int DEFAULT_FROM_SUMMARY_PAGE = 0;

    private boolean isExchange;

    /**
     * Screen width in pixels minus 100. It is recomputed when a needle drag ends.
     */
    private int scrollWidth;

    private BottomMenuBasicPopupWindow bottomPopup;

    /**
     * Repeating ticker on mHandler. It posts itself again first, so it keeps ticking even when one
     * of the early returns below is taken. It leaves the needle alone while the user drags it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, 500);
            if (seekBar.isDragging()) {
                return;
            }
            if (player != null && player.getCurrentPosition() > 0 && player.getDuration() > 0) {
                // Example: a child at left 300 and width 200, with the player at 2500 of 5000 ms,
                // puts the needle at x = 300 + 200 * 2500 / 5000 = 400.
                View child = seekBar.getChildAt(currentPosition);
                if (child != null) {
                    // 子view的宽度占比具体是由 播放时间点/总时间 来决定
                    int left = child.getLeft() + (int) (child.getWidth() * player.getCurrentPosition() / player.getDuration());
                    seekBar.setProgressByPosition(left);
                    int margin = left - horizontalScrollView.getScrollX();
                    int hsvWidth = horizontalScrollView.getWidth();
                    // Once the visible window already reaches past the end of the strip, the view
                    // does not scroll any further.
                    if (horizontalScrollView.getScrollX() + hsvWidth > seekBar.getWidth()) {
                        return;
                    }
                    // scroll along once the visible needle gets close to the right edge
                    if (margin > 0 && margin < hsvWidth && margin + 50 >= hsvWidth) {
                        // Example: width 1000, scrollX 0 and needle at 960 give margin 960; 960 +
                        // 50 ≥ 1000, so the view scrolls to 910 and the needle ends up 50 px from
                        // the left edge.
                        horizontalScrollView.smoothScrollTo(left - 50, 0);
                    }

                }

            }
        }
    };
    /**
     * Clip list read from EditVideoBundle in initData; datas is rebuilt from it.
     */
    private ArrayList<TrimVideoBean> videoList;

    /**
     * Handles a tap on a clip view. The 1-based clip number goes into three menu labels, and the
     * popup's click handler picks its action by matching the clicked text against those same
     * strings.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = seekBar.indexOfChild(v);

            // The tag is set to the clip's TrimVideoBean in setupBottomLayout and
            // onActivityResult. When it is missing, the trim and speed entries do nothing.
            final TrimVideoBean trimVideoBean = (v.getTag() instanceof TrimVideoBean) ? (TrimVideoBean) v.getTag() : null;

            final String[] menus = new String[]{
                    String.format("Trim clip %d", position + 1),
                    String.format("Change speed for clip %d", position + 1),
                    String.format("Remove clip %d", position + 1)
            };
            bottomPopup.setMenuItems(menus);
            bottomPopup.setMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPopup.dismiss();
                    String text;
                    // Only menu rows that are TextViews carry a label to match, so any other
                    // clicked view is ignored.
                    if (v instanceof TextView) {
                        text = ((TextView) v).getText().toString();
                    } else {
                        return;
                    }
                    // Trim and speed both use request code 2000 and pass "position", which the
                    // result must return so onActivityResult knows which clip to replace.
                    if (text.equals(menus[0])) {
                        if (trimVideoBean != null) {
                            Intent intent = new Intent(getContext(), TrimTipVideoActivity.class);
                            intent.putExtra("trimVideo", trimVideoBean);
                            intent.putExtra("position", position);
                            startActivityForResult(intent, 2000);
                        }
                    } else if (text.equals(menus[1])) {
                        if (trimVideoBean != null) {
                            Intent intent = new Intent(getContext(), SpeedUpTipVideoActivity.class);
                            intent.putExtra("trimVideo", trimVideoBean);
                            intent.putExtra("position", position);
                            startActivityForResult(intent, 2000);
                        }
                    } else if (text.equals(menus[2])) {
                        // The confirm text warns separately when the clip being removed is the
                        // only one left.
                        TrusperUtils.getChooseDialog(getContext(), null, getString(datas.size() == 1 ?
                                        R.string.deleting_the_last_clip_will_go_back_to_record_screen :
                                        R.string.are_you_sure_you_want_to_remove_this_clip),
                                null,
                                null,
                                null, new Runnable() {
                            @Override
                            public void run() {
                                // Guards against the list having been emptied between showing the
                                // dialog and confirming it.
                                if (datas.size() == 0) {
                                    return;
                                }
                                // Removing the only clip clears the shared bundle and leaves for
                                // the capture screen instead of showing an empty editor.
                                if (datas.size() == 1) {
                                    datas.remove(position);
                                    EditVideoBundle.clear();
                                    startActivity(new Intent(getContext(), CaptureVideoActivity.class));
                                    finish();
                                    return;
                                }
                                // The view and the data entry are removed at the same index so the
                                // two lists stay aligned.
                                seekBar.removeViewAt(position);
                                datas.remove(position);
                                // Step back one when a clip before the current one was removed, or
                                // when the current index now lies past the end of the list.
                                if (position < currentPosition || currentPosition >= datas.size()) {
                                    // Examples: with current 2 and clip 0 removed, current becomes
                                    // 1; with 3 clips, current 2 and clip 2 removed, the size
                                    // drops to 2, so 2 ≥ 2 and current becomes 1.
                                    currentPosition -= 1;
                                }
                                // cut to next view
                                if (player != null) {
                                    // cutPlayer always starts playback, so the earlier play state
                                    // is saved here and playback is paused again afterwards if it
                                    // was paused before.
                                    boolean shouldPlay = player.getPlayWhenReady();
                                    // The player is switched after the clip is removed from
                                    // datas, so the index refers to the updated list.
                                    setCurrentPosition(currentPosition);
                                    releasePlayer();
                                    cutPlayer(currentPosition);
                                    if (!shouldPlay) {
                                        pausePlay();
                                    }
                                }
                                // Renumbers the remaining clips so their labels stay consecutive
                                // from 1.
                                updateClipLabels();
                                isModify = true;
                            }
                        }).show();
                    }
                }
            });
            bottomPopup.setAnimStyleBottom();
            bottomPopup.showDialog(v);
        }
    };

    /**
     * Thumbnail strips are built on a separate thread. The progress dialog shown here is dismissed
     * by setupBottomLayout once the clip views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GlobalAnalytics.getInstance().log("EDIT_VIDEO_TIP_EDIT_CLIPS");
        setContentView(R.layout.activity_clip_video);
        super.onCreate(savedInstanceState);
        new Thread(new GenerateBackgroundBitmapRunnable()).start();
        TrusperUtils.showEmptyProgress(getContext());
    }




    /**
     * For each clip, this computes the strip width in pixels from the clip's duration and a
     * thumbnail count, then renders one merged thumbnail image. The variable videoWidth is reused
     * for the 90 dp value passed as the last argument. Paths are appended in clip order, so path i
     * belongs to datas index i. Message 17 then hands control back to the main thread.
     */
    class GenerateBackgroundBitmapRunnable implements Runnable {

        @Override
        public void run() {
            if (datas == null || datas.size() <= 0) {
                return;
            }
            for (int i = 0; i < datas.size(); i++) {
                TrimVideoBean trimVideo = datas.get(i).trimVideo;

                String mediaPath = trimVideo.getValidVideo();
                int duration = TaVideoHelper.getVideoDuration(mediaPath);
                int videoWidth = TrusperUtils.getViewWidthDpByVideoDuration(duration);
                int viewWidthPx = TrusperUtils.dip2px(getContext(),videoWidth);
                int thumbsCount = TrusperUtils.getVideoThumbsCountByDuration(duration);

                videoWidth = TrusperUtils.dip2px(getContext(),90);
                String path = TrusperUtils.getVideoMergedThumb(mediaPath, thumbsCount, viewWidthPx, videoWidth);
                videoMergedThumbImageList.add(path);
            }
            mHandler.sendEmptyMessage(17);
        }
    }

    /**
     * Filled by the background thread and read by setupBottomLayout through reals.get(i), which
     * expects one path per clip.
     */
    private List<String> videoMergedThumbImageList = new ArrayList<String>();
    /**
     * Handler created with the activity and bound to its thread's Looper. It receives message 17
     * from the thumbnail thread and also schedules progressRunnable.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    setupBottomLayout(videoMergedThumbImageList);
                    break;
            }
        }
    };


    /**
     * Sets up the title bar, the play/pause overlay and the clip-menu popup. playState and
     * videoFrameLayout are assigned before super.initView runs.
     */
    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        titleBar.titleBar.setBackgroundResource(R.drawable.video_detail_header_bg);
        titleBar.title.setText(R.string.clips);
        titleBar.back.setImageResource(R.drawable.close_icon);
        titleBar.rightText.setText(R.string.done);
        titleBar.rightText.setTextColor(getResources().getColor(R.color.black));
        titleBar.rightText.setBackgroundColor(Color.WHITE);
        titleBar.rightText.setVisibility(View.VISIBLE);
        playState = findViewById(R.id.play_state);
        videoFrameLayout = findViewById(R.id.video_frame);
        super.initView();
        seekBar = findViewById(R.id.seek_bar);
        horizontalScrollView = findViewById(R.id.bottom_layout);
        String hintString = getString(R.string.hold_drag_to_rearrange_clips);

        // The second highlightText call is passed the result of the first, so both phrases end up
        // highlighted in one spannable.
        SpannableString text = TrusperUtils.highlightText(null, hintString, "edit", getResources().getColor(R.color.real_black),
                TypefaceFactory.getNormalSemiBoldType(getContext()));


        text = TrusperUtils.highlightText(text, hintString, "rearrange order", getResources().getColor(R.color.real_black),
                TypefaceFactory.getNormalSemiBoldType(getContext()));
        ((TextView) findViewById(R.id.title_hold)).setText(text);

        bottomPopup = new BottomMenuBasicPopupWindow(getContext());
        bottomPopup.setTitleVisible(false);
        bottomPopup.setButtonTextColor(0xFF0082FA);
    }

    /**
     * Gives the base class its player view and stores it in simpleExoPlayerView, which setEvent
     * uses later.
     */
    @Override
    protected PlayerView getSimpleExoPlayerView() {
        simpleExoPlayerView = findViewById(R.id.player_view);
        return simpleExoPlayerView;
    }

    /**
     * Builds datas from the bundle and points contentUri at the current clip before super.initData
     * runs. After that, updateDurations sets the seek bar range.
     */
    @Override
    protected void initData() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollWidth = dm.widthPixels - 100;
        fromPage = getIntent().getIntExtra("from", DEFAULT_FROM_SUMMARY_PAGE);
        videoList = EditVideoBundle.getVideoList();
        datas.clear();
        if (videoList != null) {
            for (TrimVideoBean trimVideoBean : videoList) {
                MediaIdentifier mediaIdentifier = new MediaIdentifier();
                mediaIdentifier.trimVideo = trimVideoBean;
                datas.add(mediaIdentifier);
            }
        }
        // On an empty list or an out-of-range index, contentUri is left unchanged.
        if (currentPosition >= 0 && currentPosition < datas.size()) {
            try {
                contentUri = Uri.parse(datas.get(currentPosition).trimVideo.getValidVideo());
            } catch (Exception e) {
                // keep the current source
            }
        }
        mergeVideoPath = getIntent().getStringExtra(Constants.INTENT_VIDEO_PATH);
        if (TextUtils.isEmpty(mergeVideoPath)) {
            mergeVideoPath = EditVideoBundle.getVideoPath();
        }
        super.initData();
        updateDurations();
    }

    /**
     * Rebuilds the seek bar with one child view per clip, tagged with its TrimVideoBean. Each
     * child's width in dp comes from the clip's duration, and each has a 20 px right margin.
     */
    private void setupBottomLayout(List<String> reals) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        seekBar.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            TrimVideoBean trimVideo = datas.get(i).trimVideo;

            View childView = LayoutInflater.from(getContext()).inflate(R.layout.item_clip_video_view, null);
            childView.setTag(trimVideo);
            TextView textView = childView.findViewById(R.id.text);
            ImageView imageView = childView.findViewById(R.id.image);
            textView.setText("Clip " + (i + 1));
            
            int duration = TaVideoHelper.getVideoDuration(trimVideo.getValidVideo());
            int videoWidth = TrusperUtils.getViewWidthDpByVideoDuration(duration);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(TrusperUtils.dip2px(getContext(), videoWidth), LinearLayout.LayoutParams.MATCH_PARENT);
            lp.rightMargin = 20;
            // Glide refuses to start a load for a destroyed activity, so the loop stops if the
            // activity is finishing or destroyed; isDestroyed only exists on API 17 and later.
            if (getActivity()==null || getActivity().isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (getActivity().isDestroyed()) {
                    return;
                }
            }
            // Skipping the memory cache makes each load read the thumbnail file as it is on disk
            // at that moment.
            Glide
                    .with(getActivity())
                    .load(reals.get(i))
                    .skipMemoryCache(true)
                    .into(imageView);
            seekBar.addView(childView, lp);
        }
        TrusperUtils.dismissProgress();
    }

    /**
     * Refreshes each clip's duration and sets the seek bar maximum to the sum of their valid
     * durations. An empty list gives a maximum of 0.
     */
    private void updateDurations() {
        int maxProgress = 0;
        if (datas != null && datas.size() > 0) {
            for (MediaIdentifier mediaIdentifier : datas) {
                TrimVideoBean trimVideo = mediaIdentifier.trimVideo;
                trimVideo.updateDuration();
                maxProgress += trimVideo.getValidVideoDuration();
            }
        }
        seekBar.setMax(maxProgress);
    }

    /**
     * Makes each child visible and relabels it as "Clip n", numbered from 1 in current child
     * order.
     */
    private void updateClipLabels() {
        int count = seekBar.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = seekBar.getChildAt(i);
            child.setVisibility(View.VISIBLE);
            TextView textView = child.findViewById(R.id.text);
            if (null != textView) {
                textView.setText("Clip " + (i + 1));
            }
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        titleBar.back.setOnClickListener(this);
        titleBar.rightText.setOnClickListener(this);
        playState.setOnClickListener(this);
        simpleExoPlayerView.setOnClickListener(this);

        TrusperUtils.delegateClick(simpleExoPlayerView.getVideoSurfaceView(), simpleExoPlayerView);
        seekBar.setOnItemClickListener(onItemClickListener);
        // Moves the dragged clip in datas to match the new order. Example: with clips A, B, C
        // dragged from 0 to 2, removing A leaves size 2; since 2 ≥ 2, A is appended, giving B, C,
        // A. The player then restarts on the moved clip at its new index.
        seekBar.setOnItemDragChangedListener(new NeedleSeekBar.OnDragChangedListener() {
            @Override
            public void onDragChanged(View dragView, int fromPosition, int toPosition) {
                MediaIdentifier mediaIdentifier = datas.get(fromPosition);
                datas.remove(mediaIdentifier);
                if (toPosition >= datas.size()) {
                    datas.add(mediaIdentifier);
                } else {
                    datas.add(toPosition, mediaIdentifier);
                }
                isModify = true;

                updateClipLabels();
                isPlayFinished = false;
                isExchange = true;
                releasePlayer();
                cutPlayer(toPosition);
                setCurrentPosition(toPosition);
                startProgressRunnable();
            }
        });
        seekBar.setOnProgressChangeListener(new NeedleSeekBar.OnProgressChangeListener() {
            // Play state remembered when a drag starts and restored when it ends.
            boolean shouldPlay;

            @Override
            public void onProgressChanged(NeedleSeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user cause a seek.
                if (fromUser) {
                    int position = ClipVideoActivity.this.seekBar.getCurrentChildIndex();
                    if (position < seekBar.getChildCount()) {
                        View child = seekBar.getChildAt(position);
                        if (child == null) {
                            return;
                        }
                        // Maps the needle to a time inside its clip. Example: a pointer 50 px into
                        // a 200 px child of an 8000 ms clip seeks to 2000 ms. Moving into another
                        // clip first reloads the player on that clip.
                        int localPosition = (int) seekBar.getPointerPosition() - child.getLeft();
                        if (currentPosition != position) {
                            setCurrentPosition(position);
                            releasePlayer();
                            cutPlayer(currentPosition);
                        }
                        if (player != null) {
                            player.setPlayWhenReady(false);
                            // The duration is checked because it is not positive until the player
                            // knows the length of the source.
                            if (player.getDuration() > 0) {
                                long seekPosition = localPosition * player.getDuration() / child.getWidth();
                                player.seekTo(seekPosition);
                            }
                        }
                    }
                }
            }

            @Override
            public void onTrackingStart() {
                if (player != null) {
                    shouldPlay = player.getPlayWhenReady();
                    player.setPlayWhenReady(false);
                }
            }

            @Override
            public void onTrackingStop() {
                if (player != null) {
                    player.setPlayWhenReady(shouldPlay);
                }
                DisplayMetrics dm = getResources().getDisplayMetrics();
                scrollWidth = dm.widthPixels - 100;
            }
        });
    }

    /**
     * STATE_ENDED can be reported more than once. This flag makes only the first report advance to
     * the next clip, and any other state resets it.
     */
    boolean isPlayingNext;

    /**
     * Shows the play overlay whenever playback is not requested, and advances through the clip
     * list when a clip ends.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady == false) {
            playState.setVisibility(View.VISIBLE);
        } else {
            playState.setVisibility(View.GONE);
        }
        if (playbackState == Player.STATE_ENDED) {
            // move on to the next clip
            if (!isPlayingNext) {
                isPlayingNext = true;
                playNext();
            }
        } else {
            isPlayingNext = false;
        }
    }

    /**
     * Moving past the last clip wraps to index 0, marks playback finished and pauses. The play
     * overlay's restart branch then starts again from clip 0. Otherwise the next clip is loaded.
     */
    private void playNext() {
        currentPosition++;
        if (currentPosition >= datas.size()) {
            currentPosition = 0;
            isPlayFinished = true;
            pausePlay();
        } else {
            isPlayFinished = false;
            releasePlayer();
            cutPlayer(currentPosition);
        }
        setCurrentPosition(currentPosition);

    }

    @Override
    protected void releasePlayer() {
        super.releasePlayer();
        playPosition = 0;
    }

    /**
     * Indices outside datas are ignored and the current source is kept.
     */
    private void cutPlayer(int position) {
        if (position >= 0 && position < datas.size()) {
            cutPlayer(datas.get(position).trimVideo.getValidVideo());
        }
    }

    /**
     * If the path cannot be parsed, the previous contentUri is kept. Every switch starts playback,
     * so callers that need a paused state call pausePlay afterwards.
     */
    private void cutPlayer(String videoUriStr) {
        try {
            contentUri = Uri.parse(videoUriStr);
        } catch (Exception e) {
            // keep the current source
        }
        needRetrySource = true;
        initializePlayer();
        player.setPlayWhenReady(true);
    }

    /**
     * Routes clicks on the title bar, the play overlay and the player view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                onBackPressed();
                break;
            case R.id.comment_title_right_text:
                if(fromPage == FROM_RECORDING_PAGE) {
                    goCaptureVideo();
                    break;
                }
                // With a single clip, its file is used directly as the result. Otherwise the local
                // clips are merged into a new file, and the progress dialog stays up until the
                // merge callback runs.
                if (isModify || TextUtils.isEmpty(mergeVideoPath)) {
                    pausePlay();
                    if (datas.size() == 1) {
                        mergeVideoPath = datas.get(0).trimVideo.getValidVideo();
                        done();
                        break;
                    }
                    TrusperUtils.showEmptyProgress(getContext());
                    try {
                        List<Movie> movies = new ArrayList<>();
                        List<String> clips = new ArrayList<>();
                        for (MediaIdentifier mediaIdentifier : datas) {
                            String videoPath = mediaIdentifier.trimVideo.getValidVideo();

                            // Clips whose path is not local are left out of the merge.
                            if (FileUtils.isLocal(videoPath)) {
                                // MovieCreator.build parses each file. A failure throws into the
                                // catch below, which only dismisses the progress dialog, so the
                                // screen stays open.
                                movies.add(MovieCreator.build(videoPath));
                                clips.add(videoPath);
                            }
                        }
                        mergeVideoPath = TrusperUtils.getVideoFileNameTime().getAbsolutePath();
                        TaVideoHelper.mergeVideos(clips.toArray(new String[0]), mergeVideoPath, true, new Runnable() {
                            @Override
                            public void run() {
                                TrusperUtils.dismissProgress();
                                // done() is posted to mainHandler so that the result is stored and
                                // the activity finished on that handler's thread.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        done();
                                    }
                                });

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        TrusperUtils.dismissProgress();
                    }
                } else {
                    done();
                }
                break;
            case R.id.play_state:
                if (player != null) {
                    playState.setVisibility(View.GONE);
                    // After the last clip has ended, playback restarts from clip 0 with the needle
                    // and the scroll reset to the start. Otherwise it resumes the current clip.
                    if (isPlayFinished) {
                        // restart
                        isPlayFinished = false;
                        releasePlayer();
                        setCurrentPosition(0);
                        cutPlayer(currentPosition);
                        seekBar.setProgress(0);
                        horizontalScrollView.smoothScrollTo(0, 0);
                        startProgressRunnable();
                    } else {
                        setCurrentPosition(currentPosition);
                        resumePlay();
                    }
                }
                break;
            // Tapping the video toggles between play and pause.
            case R.id.player_view:
                if (player != null) {
                    if (player.getPlayWhenReady()) {
                        pausePlay();
                    } else {
                        resumePlay();
                        setCurrentPosition(currentPosition);
                    }
                }
                break;
        }
    }







    /**
     * Out-of-range indices are ignored, so a stale index leaves currentPosition unchanged.
     */
    private void setCurrentPosition(int position) {
        if (position >= 0 && position < datas.size()) {
            currentPosition = position;
        }
    }

    /**
     * Handles results from trim and speed (request code 2000). The clip at the returned position
     * is replaced, its view is retagged and resized, and its thumbnail is regenerated using the
     * image view's current height. The total duration is then recomputed. A missing bean or an
     * out-of-range position is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2000) {
                if (data != null) {

                    int position = data.getIntExtra("position", -1);
                    TrimVideoBean trimVideoBean = (TrimVideoBean) data.getSerializableExtra("trimVideo");

                    if (position >= 0 && position < datas.size() && trimVideoBean != null) {
                        isModify = true;
                        MediaIdentifier mediaIdentifier = new MediaIdentifier();
                        mediaIdentifier.trimVideo = trimVideoBean;
                        datas.set(position, mediaIdentifier);

                        View view = seekBar.getChildAt(position);
                        view.setTag(trimVideoBean);
                        int duration = TaVideoHelper.getVideoDuration(trimVideoBean.getValidVideo());
                        int videoWidth = TrusperUtils.getViewWidthDpByVideoDuration(duration);
                        view.getLayoutParams().width = TrusperUtils.dip2px(getContext(), videoWidth);

                        ImageView imageView = view.findViewById(R.id.image);
                        String path = TrusperUtils.getVideoMergedThumb(trimVideoBean.getValidVideo(), 0, 0, imageView.getHeight());
                        Glide.with(getContext()).load(path).skipMemoryCache(true).into(imageView);
                        updateDurations();
                        // Reloads the player only if the edited clip is the one loaded now.
                        if (currentPosition == position) {
                            setCurrentPosition(currentPosition);
                            releasePlayer();
                            cutPlayer(currentPosition);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the current clip order back to the bundle and opens the capture screen with the
     * "modified" flag, without merging.
     */
    private void goCaptureVideo() {
        ArrayList<TrimVideoBean> trimVideoBeans = new ArrayList<>();
        for (MediaIdentifier mediaIdentifier : datas) {
            trimVideoBeans.add(mediaIdentifier.trimVideo);
        }
        EditVideoBundle.setVideoList(trimVideoBeans);

        Intent target = new Intent(getContext(), CaptureVideoActivity.class);
        target.putExtra("modified", isModify);
        startActivity(target);
        finish();
    }

    /**
     * Stores the merged path and the current clip list in the bundle, marks the bundle as not
     * modified, returns RESULT_OK and finishes.
     */
    private void done() {
        isModify = false;
        EditVideoBundle.setVideoPath(mergeVideoPath);
        EditVideoBundle.setModified(false);
        ArrayList<TrimVideoBean> trimVideoBeans = new ArrayList<>();
        for (MediaIdentifier mediaIdentifier : datas) {
            trimVideoBeans.add(mediaIdentifier.trimVideo);
        }
        EditVideoBundle.setVideoList(trimVideoBeans);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * With unsaved changes, the user must confirm. Confirming finishes without writing datas back
     * to the bundle. The capture screen is relaunched when this editor was opened from recording.
     */
    @Override
    public void onBackPressed() {
        if (isModify) {
            TrusperUtils.getChooseDialog(getContext(), null, "Are you sure you want to discard any changes you made and go back?", "No", "Yes", null, new Runnable() {
                @Override
                public void run() {
                    if(fromPage == FROM_RECORDING_PAGE) {
                        Intent target = new Intent(getContext(), CaptureVideoActivity.class);
                        startActivity(target);
                    }
                    finish();
                }
            }).show();
        } else {
            if(fromPage == FROM_RECORDING_PAGE) {
                Intent target = new Intent(getContext(), CaptureVideoActivity.class);
                startActivity(target);
            }
            super.onBackPressed();
        }
    }

    private void stopProgressRunnable() {
        mHandler.removeCallbacks(progressRunnable);
    }

    /**
     * Pending posts are removed first because the runnable reposts itself; posting it twice would
     * run two chains and halve the interval.
     */
    private void startProgressRunnable() {
        mHandler.removeCallbacks(progressRunnable);
        mHandler.post(progressRunnable);
    }

    @Override
    protected void resumeOrPausePlay(boolean doPlay) {
        super.resumeOrPausePlay(doPlay);
        if (doPlay) {
            startProgressRunnable();
        } else {
            stopProgressRunnable();
        }
    }

    /**
     * The ticker runs while the activity is started and is stopped in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        startProgressRunnable();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopProgressRunnable();
    }

    /**
     * Clears the ticker and any pending message 17 so neither touches views after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
