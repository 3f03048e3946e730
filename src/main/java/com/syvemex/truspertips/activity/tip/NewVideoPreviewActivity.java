/*
 * Lets the user mark up to four 3-second clips in a video and hands their start times to an upload
 * service. The first time the player reports a duration, the activity sizes a scrollable strip of
 * frame thumbnails and a draggable window, progressBarThumb, whose left margin maps linearly to a
 * playback time. Adding a clip stores that time as the tag of a new item in clipsLayout. One
 * Handler, created with the activity, ties the parts together: message 17 pauses after each
 * 3-second playback and drives loop play, 18 fills the thumbnail strip, and 19 puts a generated
 * frame into a clip item.
 */
package com.syvemex.truspertips.activity.tip;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.BasicVideoPlayActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FFmpegUtil;
import com.syvemex.truspertips.utils.TaVideoHelper;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow2;

import java.util.ArrayList;
import java.util.List;

public class NewVideoPreviewActivity extends BasicVideoPlayActivity implements View.OnTouchListener {

    /**
     * Path of the video being previewed, taken from the launching intent; also the source file for
     * every frame extraction.
     */
    private String videoPath;

    private HorizontalScrollView scrollView;
    private FrameLayout progressBar;
    private View progressBarThumb;
    private View close;
    private View done;
    private View addClip;
    private View guide;
    private View videoFrame;
    private TextView label;
    private BottomPopupWindow2 replaceClipPopup;
    private LinearLayout thumbnailLayout;
    private LinearLayout clipsLayout;

    private ImageView loopPlayImage;
    private TextView loopPlayStatus;
    /**
     * Index in clipsLayout of the clip now playing in loop mode; message 17 advances it.
     */
    private int loopPlayPosition;
    private boolean isLoopPlay;
    private ObjectAnimator playingAnimator;

    /**
     * Frame image paths filled by TaVideoHelper; addThumbnail turns each entry into one strip
     * image.
     */
    private List<String> frameList = new ArrayList<>();
    /**
     * Pixel width of the whole thumbnail strip; time-to-margin conversions divide or multiply by
     * it, so it must be set by createThumbnailLayout before any clip is created or played.
     */
    private float progressMaxWidth;
    /**
     * Starts at 60 dp in pixels; createThumbnailLayout may raise it, and it then becomes the pixel
     * width of the 3-second window.
     */
    private int minThumbWidth;
    private int imageWidth;

    private final int MESSAGE_NUMBER = 17;//message number
    private final int VIDEO_CLIP_TIME = 3 * 1000;//clip time
    /**
     * Clip cap, lowered for short videos in createThumbnailLayout; it is never raised, so it stays
     * between 1 and 4.
     */
    private int MAX_VIDEO_CLIP_NUM = 4;
    /**
     * Keeps the thumbnail strip from being built more than once, since player state changes
     * repeat.
     */
    private boolean thumbnailLoaded;
    /**
     * Set once a clip is added or replaced; back() then asks before discarding.
     */
    private boolean isModify;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_video_preview);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected PlayerView getSimpleExoPlayerView() {
        simpleExoPlayerView = findViewById(R.id.player_view);
        subtitleView = findViewById(R.id.subtitles_text);
        subtitleView.setVisibility(View.GONE);
        return simpleExoPlayerView;
    }

    @Override
    protected void initView() {
        super.initView();
        playState = findViewById(R.id.play_state);
        progressBarThumb = findViewById(R.id.progressBar_thumb);
        guide = findViewById(R.id.guide);
        addClip = findViewById(R.id.add_clip);
        close = findViewById(R.id.close);
        done = findViewById(R.id.done);
        videoFrame = findViewById(R.id.video_frame);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);
        thumbnailLayout = findViewById(R.id.thumbnail_layout);
        clipsLayout = findViewById(R.id.clips_layout);
        loopPlayImage = findViewById(R.id.loop_play_image);
        label = findViewById(R.id.label);
        loopPlayStatus = findViewById(R.id.loop_play_status);

        playState.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            videoPath = getIntent().getStringExtra(Constants.INTENT_VIDEO_PATH);
            // A failure here is swallowed, so a missing or bad extra leaves contentUri unassigned
            // here without stopping the activity.
            contentUri = Uri.parse(videoPath);
        } catch (Exception e) {
        }
        minThumbWidth = TrusperUtils.dip2px(getContext(), 60);
        imageWidth = TrusperUtils.dip2px(getContext(), 40);
    }

    @Override
    protected void initViewEvent() {
        super.initViewEvent();
        close.setOnClickListener(this);
        done.setOnClickListener(this);
        videoFrame.setOnClickListener(this);
        playState.setOnClickListener(this);
        addClip.setOnClickListener(this);
        loopPlayImage.setOnClickListener(this);
        progressBarThumb.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close:
                back();
                break;
            case R.id.video_frame:
                // Tapping the video toggles playback; resuming also schedules message 17, which
                // pauses again after 3 seconds.
                if (playState.getVisibility() != View.VISIBLE) {
                    player.setPlayWhenReady(false);
                    playState.setVisibility(View.VISIBLE);
                    handler.removeMessages(MESSAGE_NUMBER);
                } else {
                    player.setPlayWhenReady(true);
                    playState.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(MESSAGE_NUMBER, VIDEO_CLIP_TIME);
                }
                break;
            case R.id.play_state:
                playOrPause(true);
                // Drops any pending stop so the new 3-second timer starts from this tap.
                handler.removeMessages(MESSAGE_NUMBER);
                handler.sendEmptyMessageDelayed(MESSAGE_NUMBER, VIDEO_CLIP_TIME);
                break;
            case R.id.done:
                // Clip start times in milliseconds, in on-screen order, read from each clip view's
                // tag.
                List<Long> clips = new ArrayList<>();
                for (int i = 0; i < clipsLayout.getChildCount(); i++) {
                    clips.add((Long) clipsLayout.getChildAt(i).getTag());
                }
                if (clips.size() == 0) {
                    showMustAddClipPopup();
                    return;
                }
                Intent intent = new Intent(getActivity(), UploadIntentService.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    // Every extra the activity was started with is forwarded, so the service gets
                    // the same context plus the clip list.
                    intent.putExtras(getIntent().getExtras());
                }
                intent.putExtra("taskName", TaskType.UPLOAD_PREVIEW_VIDEO_FOR_VTIP);
                intent.putExtra("clips", (ArrayList) clips);
                startService(intent);
                finish();
                break;
            case R.id.add_clip:
                isModify = true;
                // At the cap the user must choose a clip to replace, because the replace popup
                // only offers buttons up to MAX_VIDEO_CLIP_NUM.
                if (clipsLayout.getChildCount() == MAX_VIDEO_CLIP_NUM) {
                    //show clip replace dialog
                    showReplacePopup();
                } else {
                    createClip(null);
                }
                break;
            case R.id.loop_play_image:
                // Loop play only toggles while at least one clip exists; with none, the tap does
                // nothing.
                if (clipsLayout.getChildCount() > 0) {
                    isLoopPlay = !isLoopPlay;
                    if (isLoopPlay) {
                        //开始轮播
                        loopPlayImage.setImageResource(R.drawable.pause_in_video_detail);
                        loopPlayStatus.setText("Pause");
                        loopPlayPosition = 0;
                        if (clipsLayout.getChildCount() > 0)
                            playVideoClip(0);
                    } else {
                        //停止
                        loopPlayImage.setImageResource(R.drawable.play_in_video_detail);
                        loopPlayStatus.setText("Play");
                        playOrPause(false);
                        // Cancels the pending 3-second message so the loop cannot advance after it
                        // is stopped.
                        handler.removeMessages(MESSAGE_NUMBER);
                    }
                }
                break;
        }
    }

    private void showMustAddClipPopup() {
        TrusperUtils.getChooseDialog(getContext(), null, "Please add at least 1 clip", "No", "Yes", null, null).show();
    }

    private void showReplacePopup() {
        // Button N removes the clip at index N-1 and creates a new one at that same index from the
        // window's current position. The popup shows only as many buttons as the cap, and it opens
        // only when the count equals the cap, so the index is always in range.
        replaceClipPopup.showDialog(close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialogButton1:
                        clipsLayout.removeViewAt(0);
                        createClip(0);
                        break;
                    case R.id.dialogButton2:
                        clipsLayout.removeViewAt(1);
                        createClip(1);
                        break;
                    case R.id.dialogButton3:
                        clipsLayout.removeViewAt(2);
                        createClip(2);
                        break;
                    case R.id.dialogButton4:
                        clipsLayout.removeViewAt(3);
                        createClip(3);
                        break;
                }
                replaceClipPopup.dismiss();
            }
        });
    }

    private void playVideoClip(int position) {
        View clipView = clipsLayout.getChildAt(position);
        // Out-of-range positions are ignored, so a loop index left stale by a delete does nothing.
        if (clipView == null) {
            return;
        }
        //添加闪烁状态
        for (int i = 0; i < clipsLayout.getChildCount(); i++) {
            View view = clipsLayout.getChildAt(i).findViewById(R.id.playing);
            if (i == position) {
                view.setVisibility(View.VISIBLE);
                // Only one blink animation runs at a time; the previous one is cancelled before
                // the new clip's indicator starts fading between alpha 0 and 1 every 500 ms.
                if (playingAnimator != null) {
                    playingAnimator.cancel();
                }
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.f, 1.0f);
                animator.setDuration(500);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.start();
                playingAnimator = animator;
            } else {
                view.setVisibility(View.GONE);
            }
        }
        // Maps the clip's start time back to a margin, then offsets it by 10 dp. For example, a
        // start of 6000 ms in a 30000 ms video with a 1000 px strip gives 200 px plus 10 dp.
        long left = (long) clipView.getTag();
        //定位progress位置
        int leftMargin = (int) ((float) left / player.getDuration() * progressMaxWidth + TrusperUtils.dip2px(getContext(), 10));
        scrollView.smoothScrollTo(leftMargin, 0);
        FrameLayout.LayoutParams proParams = (FrameLayout.LayoutParams) progressBarThumb.getLayoutParams();
        proParams.leftMargin = leftMargin;
        progressBarThumb.setLayoutParams(proParams);
        player.seekTo(left);
        // The same 3-second message that ends a manual play also moves loop play to the next clip.
        playOrPause(true);
        handler.sendEmptyMessageDelayed(MESSAGE_NUMBER, VIDEO_CLIP_TIME);
    }

    private void createClip(Integer position) {
        player.setPlayWhenReady(false);
        playState.setVisibility(View.VISIBLE);
        TrusperUtils.showEmptyProgress(getContext());
        FrameLayout.LayoutParams proParams = (FrameLayout.LayoutParams) progressBarThumb.getLayoutParams();
        //progressBar位置
        long left = (long) ((proParams.leftMargin / progressMaxWidth) * player.getDuration());
        //添加缩略图
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_clip_video_list, null);
        view.setTag(left);
        View root = view.findViewById(R.id.parent_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
        params.width = TrusperUtils.dip2px(getContext(), 80);
        root.setLayoutParams(params);
        TextView trimVideo = view.findViewById(R.id.trim_video);
        ImageView delete = view.findViewById(R.id.delete);
        // With a position, the new item is inserted at that index (replace); without one, it is
        // appended and numbered after the existing clips.
        if (position != null) {
            //替换
            delete.setTag(position);
            trimVideo.setText("Clip " + (position + 1));
            clipsLayout.addView(view, position);
            // Frame extraction runs on a new thread; its result comes back through message 19
            // keyed by this index.
            new Thread(new CreateThumbnailRunnable(position, left)).start();
        } else {
            int count = clipsLayout.getChildCount();
            delete.setTag(count);
            clipsLayout.addView(view);
            trimVideo.setText("Clip " + (count + 1));
            new Thread(new CreateThumbnailRunnable(count, left)).start();
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the item's current index. After a removal, all remaining items are
                // renumbered so their tags and "Clip N" labels stay in step with their positions.
                int index = (int) v.getTag();
                if (index < clipsLayout.getChildCount()) {
                    clipsLayout.removeViewAt(index);
                    for (int i = 0; i < clipsLayout.getChildCount(); i++) {
                        View childView = clipsLayout.getChildAt(i);
                        TextView trimVideo = childView.findViewById(R.id.trim_video);
                        ImageView delete = childView.findViewById(R.id.delete);
                        delete.setTag(i);
                        trimVideo.setText("Clip " + (i + 1));
                    }
                }
            }
        });
        // Dismissed right after the views are added; the thumbnail thread may still be running.
        TrusperUtils.dismissProgress();
    }

    /**
     * Worker that writes one frame at startTime to a new photo file, sized imageWidth by 80 dp,
     * then posts message 19 with the target index and file path so the image is loaded on the
     * handler's thread. The handler only checks that the index is still in range, not that the
     * item is unchanged.
     */
    private class CreateThumbnailRunnable implements Runnable {
        private int pos;
        private long startTime;

        CreateThumbnailRunnable(int pos, long startTime) {
            this.pos = pos;
            this.startTime = startTime;
        }

        @Override
        public void run() {
            String path = TrusperUtils.getPhotoFileName().getAbsolutePath();
            FFmpegUtil.createVideoThumb(videoPath, startTime, path, imageWidth, TrusperUtils.dip2px(getContext(), 80));
            Message message = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("POSITION", pos);
            data.putString("PATH", path);
            message.setData(data);
            message.what = 19;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady,
                                     final int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);
        // ExoPlayer reports an unknown duration as a negative value, so the strip is built on the
        // first state change with a positive duration, then the flag blocks repeats.
        if (player.getDuration() > 0 && !thumbnailLoaded) {
            createThumbnailLayout();
            thumbnailLoaded = true;
        }
    }

    private void createThumbnailLayout() {
        // Whole seconds (integer division), and rate is how many 3-second windows fit in them.
        long duration = player.getDuration() / 1000;
        float rate = duration / (VIDEO_CLIP_TIME / 1000f);
        // One clip per started 10 seconds, capped at the initial 4. For example, 5 s gives 1, 25 s
        // gives 3, and 30 s or more keeps 4.
        int videoNum = (int) (duration / 10 + 1);
        if (videoNum < MAX_VIDEO_CLIP_NUM) {
            MAX_VIDEO_CLIP_NUM = videoNum;
        }
        // The popup and label depend on the cap, so they are built only after it is adjusted.
        createPopup();

        int screenWidth = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 40);
        // This is the pixel width of 3 s if the whole video fits the screen, computed from the
        // duration in ms.
        long width = screenWidth * VIDEO_CLIP_TIME / player.getDuration();
        // If a 3-second share of the screen is wider than the minimum, the strip fits the screen
        // and the window takes that share. Otherwise each 3 seconds gets minThumbWidth pixels and
        // the strip scrolls. For example, with a 1000 px screen and 180 px minimum, 15 s gives a
        // 200 px window on a 1000 px strip, and 60 s gives a 180 px window on a 3600 px strip.
        if (minThumbWidth < width) {
            progressMaxWidth = screenWidth;
            minThumbWidth = (int) width;
        } else {
            progressMaxWidth = minThumbWidth * rate;
        }

        FrameLayout.LayoutParams proParams = (FrameLayout.LayoutParams) progressBarThumb.getLayoutParams();
        proParams.width = minThumbWidth;
        progressBarThumb.setLayoutParams(proParams);

        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) thumbnailLayout.getLayoutParams();
        params3.width = (int) progressMaxWidth;
        thumbnailLayout.setLayoutParams(params3);
        // Enough frames to cover the strip, rounded up. For example, 3600 px of 120 px images
        // needs 30 frames.
        int count = (int) Math.ceil(progressMaxWidth / imageWidth);
        TrusperUtils.showEmptyProgress(getContext());
        TaVideoHelper.createVideoThumbFrames(videoPath, frameList, count, imageWidth, TrusperUtils.dip2px(getContext(), 80), new Runnable() {
            @Override
            public void run() {
                // Posting message 18 makes addThumbnail run on the handler's thread, whatever
                // thread invokes this callback.
                handler.sendEmptyMessage(18);
            }
        });
    }

    private void addThumbnail() {
        for (int i = 0; i < frameList.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            TaImageLoader.load(getContext(), frameList.get(i), imageView);
            // imageWidth is already in pixels
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth,
                    TrusperUtils.dip2px(getContext(), 80));
            imageView.setLayoutParams(params);
            thumbnailLayout.addView(imageView);
        }
        // Closes the progress dialog opened in createThumbnailLayout.
        TrusperUtils.dismissProgress();
    }


    private void createPopup() {
        label.setText(getString(R.string.summarize_the_video_using_short_clips, "" + MAX_VIDEO_CLIP_NUM));
        replaceClipPopup = new BottomPopupWindow2(getContext());
        replaceClipPopup.setTitleText("Which clip would you like to replace?");
        replaceClipPopup.setButtonText1("Clip 1");
        // The cap is always 1 to 4 here, so exactly one branch runs; it labels the first N buttons
        // and hides the rest.
        if (MAX_VIDEO_CLIP_NUM == 1) {
            replaceClipPopup.setButton2Visibility(View.GONE);
            replaceClipPopup.setButton3Visibility(View.GONE);
            replaceClipPopup.setButton4Visibility(View.GONE);
        } else if (MAX_VIDEO_CLIP_NUM == 2) {
            replaceClipPopup.setButtonText2("Clip 2");
            replaceClipPopup.setButton3Visibility(View.GONE);
            replaceClipPopup.setButton4Visibility(View.GONE);
        } else if (MAX_VIDEO_CLIP_NUM == 3) {
            replaceClipPopup.setButtonText2("Clip 2");
            replaceClipPopup.setButtonText3("Clip 3");
            replaceClipPopup.setButton4Visibility(View.GONE);
        } else if (MAX_VIDEO_CLIP_NUM == 4) {
            replaceClipPopup.setButtonText2("Clip 2");
            replaceClipPopup.setButtonText3("Clip 3");
            replaceClipPopup.setButtonText4("Clip 4");
        }
    }

    /**
     * Distance between the finger's raw x and the window's left margin at touch-down, so the
     * window moves without jumping to the finger.
     */
    private int _xDelta;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int x = (int) event.getRawX();
        // Largest left margin that keeps the whole window inside the strip.
        int maxMargin = (int) (progressMaxWidth - minThumbWidth);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            // While the finger is down, the scroll view may not take over the gesture, so dragging
            // moves the window instead of scrolling the strip.
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                _xDelta = x - lParams.leftMargin;
                playOrPause(false);
                break;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                //移动范围
                if (x - _xDelta <= maxMargin && x - _xDelta >= 0) {
                    layoutParams.leftMargin = x - _xDelta;
                }
                layoutParams.rightMargin = 0;
                view.setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // Releasing resumes playback and restarts the 3-second stop timer.
                playOrPause(true);
                handler.removeMessages(MESSAGE_NUMBER);
                handler.sendEmptyMessageDelayed(MESSAGE_NUMBER, VIDEO_CLIP_TIME);
                break;
            default:
                break;
        }
        progressBar.invalidate();
        // Consumes every event of the gesture so the thumb keeps receiving move and up events.
        return true;
    }

    private void back() {
        if (isModify) {
            // The dialog's confirm action finishes the activity; declining leaves it open.
            TrusperUtils.getChooseDialog(getContext(), null, "Are you sure you want to discard any changes you made and go back?", "No", "Yes", null, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending 3-second stop and any queued thumbnail messages so none of them
        // touch views after destruction; the blink animator repeats forever, so it is cancelled
        // too.
        handler.removeCallbacksAndMessages(null);
        if (playingAnimator != null) {
            playingAnimator.cancel();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_NUMBER:
                    playOrPause(false);
                    // Advances even when not looping. In loop mode, with 3 clips, playback goes 0,
                    // 1, 2 and then wraps to 0.
                    loopPlayPosition++;
                    if (isLoopPlay) {
                        if (loopPlayPosition < clipsLayout.getChildCount()) {
                            playVideoClip(loopPlayPosition);
                        } else {
                            loopPlayPosition = 0;
                            playVideoClip(0);
                        }
                    }
                    break;
                case 18:
                    addThumbnail();
                    break;
                case 19:
                    Bundle data = msg.getData();
                    int position = data.getInt("POSITION");
                    String path = data.getString("PATH");
                    // The clip may have been deleted while its frame was being made; out-of-range
                    // results are dropped.
                    if (position < clipsLayout.getChildCount()) {
                        ImageView imageView = (ImageView) clipsLayout.getChildAt(position).findViewById(R.id.thumbnail);
                        TaImageLoader.load(getContext(), "file://" + path, imageView);
                    }
                    break;
            }
        }
    };
}
