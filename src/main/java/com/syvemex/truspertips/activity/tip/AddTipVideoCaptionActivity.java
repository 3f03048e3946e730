/*
 * Plays a video and, depending on the "cover" intent extra, lets the user either pick a cover (a
 * video frame or a picked image) or add timed captions. A draggable thumb over a strip of frame
 * thumbnails seeks the player, and a background Runnable pulls the frame at the current position
 * from FFmpegMediaMetadataRetriever and hands the Bitmap to a main-thread Handler for the thumb
 * image. Captions live in annotationReader, seeded from EditVideoBundle in initView. Each caption
 * is drawn as an orange-red bar in captionTimeLayout, whose left margin and width map its start
 * time and duration onto a strip that is the screen width minus 100dp. Tapping a bar offers edit,
 * duration and delete actions, and dragging it moves its start time. On Done the result goes back
 * to EditVideoBundle as either the cover path or the caption list.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.BasicVideoPlayActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.helpout.PickPhotoActivity;
import com.syvemex.truspertips.api.netbean.TaVideoAnnotation;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.exo2.TaSubtitleHelper;
import com.syvemex.truspertips.exo2.TaVideoAnnotationReader;
import com.syvemex.truspertips.model.addtip.ImageSource;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TaVideoHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.dialog.AddCaptionDialog;
import com.syvemex.truspertips.widget.dialog.ChoiceCaptionTimeDialog;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The player, subtitleView, playState, coverImage, contentUri and subtitleHelper used here are
 * inherited from BasicVideoPlayActivity. This class answers the caption dialog's callbacks
 * (cancel, onResult, choiceTime) and is itself the touch listener for the thumb image and the "add
 * here" label.
 */
public class AddTipVideoCaptionActivity extends BasicVideoPlayActivity implements AddCaptionDialog.OnDialogDoneListener, View.OnTouchListener {

    /**
     * Opened on the video path in initData, read by CreateFrameBitmap on worker threads, and
     * released in onDestroy.
     */
    protected FFmpegMediaMetadataRetriever metadataRetriever;
    /**
     * Set from the "cover" extra in initView; selects cover-picking mode instead of caption mode
     * in the view setup, touch handling and Done action.
     */
    protected boolean chooseCover;
    private AspectRatioFrameLayout videoFrameLayout;
    private TextView rightText;
    private ImageButton close;

    private SeekBar seekBar;
    private ImageView thumbImage;
    private TextView addHereTxt;
    private ViewGroup rootView;
    /**
     * Seek bar progress in ms at which a frame was last extracted; 0 means none yet, so the next
     * progress change starts an extraction.
     */
    private int oldProgress;
    /**
     * Gap between the finger's raw X and the dragged view's left margin, captured on ACTION_DOWN
     * so ACTION_MOVE keeps the view under the finger; shared by the thumb drag and the caption bar
     * drag.
     */
    private int _xDelta;
    /**
     * A down-to-up gap under 150 ms counts as a tap rather than a drag.
     */
    private long downTime, upTime;
    /**
     * Player position in ms recorded when the thumb is released in cover mode. It starts at 0, so
     * pressing Done without dragging asks for the frame at position 0.
     */
    private long coverProgress;

    /**
     * Duration in seconds of the caption being added
     */
    private int videoAnnotationDuration = 0;
    private AddCaptionDialog addCaptionDialog;
    private TaVideoAnnotationReader annotationReader = new TaVideoAnnotationReader();
    /**
     * Ensures the bundle's existing captions are turned into bars only once, on the first state
     * change after the duration is known.
     */
    boolean isFirstAddCaption = true;
    private ViewGroup captionTimeLayout;
    private TextView coverPrompt;
    private boolean isAdding = false;
    /**
     * True while the caption dialog edits editTaVideoAnnotation instead of adding a new caption;
     * cancel and onResult reset it.
     */
    private boolean isEditVideoAnnotation;

    /**
     * Annotation whose bar was tapped last; the popup actions and the edit branches of onResult
     * and choiceTime all act on it.
     */
    private TaVideoAnnotation editTaVideoAnnotation;
    private BottomPopupWindow2 editCaptionPopupWindow;

    private View changeCustomImage;
    private TextView useCustomImage;
    private View thumbLayout;
    private LinearLayout thumbImageLayout;
    private View customImageLayout;
    private ImageView customImage;
    /**
     * True while the picked image is the cover; any thumb drag clears it, so Done falls back to
     * the chosen frame.
     */
    private boolean isCustomCoverImage;
    private String localCoverImageUrl;
    private String path;
    /**
     * Set by every add, edit, duration change and delete, and decides whether close asks for
     * discard confirmation.
     */
    private boolean captionChanged;

    @Override
    protected void onCreate(Bundle instance) {
        // The content view is set before super.onCreate, so any view lookup done by the base
        // class's onCreate finds these views.
        setContentView(R.layout.activity_add_tip_video_caption);
        super.onCreate(instance);
    }

    @Override
    protected PlayerView getSimpleExoPlayerView() {
        simpleExoPlayerView = findViewById(R.id.player_view);
        subtitleView = findViewById(R.id.subtitles_text);
        // Captions are not edited in cover mode, so their overlay is hidden.
        if (chooseCover) {
            subtitleView.setVisibility(View.GONE);
        }
        return simpleExoPlayerView;
    }

    @Override
    protected void initSubTitle() {

        super.initSubTitle();
        // Created once and wired to the same annotationReader that the caption edits change, so
        // later initSubTitle calls reuse it.
        if (subtitleHelper == null) {
            subtitleHelper = new TaSubtitleHelper(player, subtitleView, seekBar, annotationReader);
            subtitleHelper.start();
        }

    }

    @Override
    protected void initView() {
        chooseCover = getIntent().getBooleanExtra("cover", false);
        TextView title = findViewById(R.id.title_text);
        rightText = findViewById(R.id.title_right_text);

        close = findViewById(R.id.close);
        close.setImageResource(R.drawable.close_icon);

        videoFrameLayout = findViewById(R.id.video_frame);
        playState = findViewById(R.id.play_state);

        thumbImage = findViewById(R.id.thumb_image);
        customImage = findViewById(R.id.custom_image);
        coverImage = findViewById(R.id.cover_image);
        seekBar = findViewById(R.id.seek_bar);

        rootView = findViewById(R.id.root_view);
        addHereTxt = findViewById(R.id.add_here_txt);
        coverPrompt = findViewById(R.id.cover_prompt);
        useCustomImage = findViewById(R.id.use_custom_image);
        thumbLayout = findViewById(R.id.thumb_layout);
        customImageLayout = findViewById(R.id.custom_image_layout);
        changeCustomImage = findViewById(R.id.change_custom_image);
        thumbImageLayout = findViewById(R.id.thumbnail_layout);
        captionTimeLayout = findViewById(R.id.caption_time_layout);
        playState.setVisibility(View.VISIBLE);
        // Cover mode turns off caption adding, hides the caption bar row and the "add here" label,
        // and offers the custom image option instead.
        if (chooseCover) {
            GlobalAnalytics.getInstance().log("EDIT_VIDEO_TIP_ADD_COVER");
            isCanAddCaption = false;
            title.setText(R.string.cover_image);
            rightText.setText(R.string.done);
            captionTimeLayout.setVisibility(View.GONE);
            SpannableString coverPromptString = TrusperUtils.highlightText(null, getString(R.string.select_a_cover_image_from_video), "cover page", getResources().getColor(R.color.real_black), TypefaceFactory.getNormalSemiBoldType(getContext()));
            coverPrompt.setText(coverPromptString);

            addHereTxt.setVisibility(View.GONE);
            useCustomImage.setVisibility(View.VISIBLE);
        } else {
            GlobalAnalytics.getInstance().log("EDIT_VIDEO_TIP_ADD_CAPTION");
            isCanAddCaption = true;
            title.setText(R.string.add_captions);

            String coverPromptStr = getString(R.string.select_a_frame_to_add_captions);
            SpannableString coverPromptString = TrusperUtils.highlightText(null, coverPromptStr, "Select", getResources().getColor(R.color.real_black), TypefaceFactory.getNormalSemiBoldType(getContext()));
            coverPromptString = TrusperUtils.highlightText(coverPromptString, coverPromptStr, "tap", getResources().getColor(R.color.real_black), TypefaceFactory.getNormalSemiBoldType(getContext()));

            coverPrompt.setText(coverPromptString);

            captionTimeLayout.setVisibility(View.VISIBLE);

            addHereTxt.setVisibility(View.VISIBLE);
            // Caption mode adds a 2dp top margin above the thumb.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbLayout.getLayoutParams();
            layoutParams.topMargin = TrusperUtils.dip2px(getContext(), 2);
            thumbLayout.setLayoutParams(layoutParams);
        }

        List<TaVideoAnnotation> subtitles = EditVideoBundle.getSubtitles();
        // Bundle captions replace the reader's contents and are sorted only when the list is
        // non-empty; otherwise the reader keeps what it already holds.
        if (subtitles != null && subtitles.size() > 0) {
            annotationReader.clear();
            annotationReader.addAll(subtitles);
            annotationReader.sort();
        }

        // Called last, after every view and the reader are set up.
        super.initView();
    }

    @Override
    public void cancel() {
        // Dismissing the dialog leaves all annotations untouched and only clears the add and edit
        // flags.
        isEditVideoAnnotation = false;
        isAdding = false;
    }

    @Override
    public void onResult(TextView textView, String text) {
        // Empty text is handled like cancel: nothing is added or changed.
        if (TextUtils.isEmpty(text)) {
            isEditVideoAnnotation = false;
            isAdding = false;
            return;
        }
        captionChanged = true;
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_VIDEO_CAPTION");
        long startTime;
        if (!isEditVideoAnnotation) {

            // A new caption starts at the current position truncated to whole seconds, and its
            // reference is "start,duration" in seconds. For example, position 12,700 ms with a
            // duration of 3 gives "12,3".
            startTime = player.getCurrentPosition() / 1000;
            TaVideoAnnotation taVideoAnnotation = new TaVideoAnnotation(text, startTime + "," + videoAnnotationDuration);
            annotationReader.add(taVideoAnnotation);
            annotationReader.sort();

            long duration = player.getDuration();
            // Width and margin scale the caption onto a strip of width S. With a 60,000 ms video,
            // a 3 s caption and S = 800 px, v = 3/60 = 0.05, so the width is 40 px; at position
            // 12,700 ms the margin is 800 × 0.2117 ≈ 169 px.
            float v = (float) videoAnnotationDuration / (duration / 1000);
            float stripWidth = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 100);
            int width = (int) (v * stripWidth);
            int margin = (int) (stripWidth * (player.getCurrentPosition() / (float) player.getDuration()));
            // Very short captions still get a bar at least 20dp wide, so it stays tappable.
            if (width < TrusperUtils.dip2px(getContext(), 20)) {
                width = TrusperUtils.dip2px(getContext(), 20);
            }

            // Bars are 25dp tall. Each is tagged with its annotation, so CaptionTimeDrag can find
            // the annotation from the view it receives.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, TrusperUtils.dip2px(getContext(), 25));

            final BasicTextView timeRangeTextView = new BasicTextView(getContext());
            timeRangeTextView.setText(videoAnnotationDuration + "s");
            timeRangeTextView.setGravity(Gravity.CENTER);
            timeRangeTextView.setBackgroundResource(R.color.orange_red);
            timeRangeTextView.setTextColor(getResources().getColor(R.color.txt_white));
            layoutParams.leftMargin = margin;

            timeRangeTextView.setLayoutParams(layoutParams);
            timeRangeTextView.setOnTouchListener(new CaptionTimeDrag());
            timeRangeTextView.setTag(taVideoAnnotation);
            captionTimeLayout.addView(timeRangeTextView);
        } else {

            // In edit mode the existing bar, reached through the view stored on the annotation, is
            // resized and relabelled in place instead of a new one being created.
            videoAnnotationDuration = (int) editTaVideoAnnotation.getDuration();
            editTaVideoAnnotation.setText(text);

            long duration = player.getDuration();
            float v = (float) videoAnnotationDuration / duration;

            int width = (int) ((getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 100)) * v);
            BasicTextView timeRangeTextView = (BasicTextView) editTaVideoAnnotation.getView();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeRangeTextView.getLayoutParams();
            timeRangeTextView.setText(videoAnnotationDuration / 1000 + "s");
            layoutParams.width = width;
            timeRangeTextView.setLayoutParams(layoutParams);
            captionTimeLayout.invalidate();
            // The reference is rebuilt from the millisecond start and duration as fractional
            // seconds; a start of 12,000 ms and a duration of 3,000 ms give "12.0,3.0".
            editTaVideoAnnotation.setTimeReference(editTaVideoAnnotation.getStartTime() / 1000f + "," + editTaVideoAnnotation.getDuration() / 1000f);
        }
        // Both flags are cleared so the next dialog opens in add mode.
        isEditVideoAnnotation = false;
        isAdding = false;
    }

    @Override
    public void choiceTime() {
        ChoiceCaptionTimeDialog captionTimeDialog = new ChoiceCaptionTimeDialog(getContext());
        // The maximum duration offered is the whole seconds left between the caption's start and
        // the end of the video. When editing, the start is the reference's first field: for a
        // 60,000 ms video and "12.0,3.0" that is (60000 − 12000)/1000 = 48. When adding, the
        // current position is used: 60,000 − 12,700 ms gives 47.
        if (isEditVideoAnnotation) {
            String timeReference = editTaVideoAnnotation.getTimeReference();
            String[] split = timeReference.split(",");

            captionTimeDialog.setMax((int) ((player.getDuration() - (Float.parseFloat(split[0]) * 1000)) / 1000));
        } else {
            captionTimeDialog.setMax((int) ((player.getDuration() - player.getCurrentPosition()) / 1000));
        }
        captionTimeDialog.setPositiveOnClickListener(new ChoiceCaptionTimeDialog.PositiveOnClickListener() {
            @Override
            public void onPositiveClick(int progress) {

                // Add mode keeps the choice in seconds in videoAnnotationDuration, while edit mode
                // stores it on the annotation in milliseconds; both modes update the dialog's
                // displayed time.
                if (!isEditVideoAnnotation) {
                    videoAnnotationDuration = progress;
                } else {
                    editTaVideoAnnotation.setDuration(progress * 1000);
                }
                addCaptionDialog.setCaptionTime(progress);
            }
        });
        captionTimeDialog.show();
    }


    @Override
    protected void initData() {

        // The same path feeds the player's content URI and the frame retriever.
        path = getIntent().getStringExtra(Constants.INTENT_VIDEO_PATH);
        ArrayList<String> frameList = (ArrayList<String>) getIntent().getSerializableExtra("frameList");
        contentUri = Uri.parse(path);

        metadataRetriever = new FFmpegMediaMetadataRetriever();
        metadataRetriever.setDataSource(path);

        metadataRetriever.extractMetadata("album");

        metadataRetriever.extractMetadata("artist");

        // Without a frameList extra, up to 8 pre-generated thumbnail files for the bundle's video
        // path are collected, and missing indices are skipped.
        if (frameList == null || frameList.size() == 0) {
            frameList = new ArrayList<>();
            int imageCount = 8;
            for (int i = 0; i < imageCount; i++) {
                String framePhotoPath = TrusperUtils.getVideoFrameThumbFilePath(EditVideoBundle.getVideoPath(), i);
                if (new File(framePhotoPath).exists()) {
                    frameList.add(framePhotoPath);
                }
            }
        }
        if (frameList.size() > 0) {

            // The frames share the strip width equally; S = 800 px with 8 frames gives 100 px
            // each, and integer division can leave a few pixels unused.
            int screenWidth = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 100);
            int frameImageWidth = screenWidth / frameList.size();
            for (int i = 0; i < frameList.size(); i++) {
                ImageView imageView = generateImageView(frameList.get(i), frameImageWidth);
                thumbImageLayout.addView(imageView);
            }

        }

        // The popup's button texts follow the order of the three listeners CaptionTimeDrag passes
        // to showDialog: edit text, set duration, delete.
        addCaptionDialog = new AddCaptionDialog(getContext());
        editCaptionPopupWindow = new BottomPopupWindow2(getContext());
        editCaptionPopupWindow.setTitleVisibility(View.GONE);
        editCaptionPopupWindow.setButtonText1(getString(R.string.edit_caption));
        editCaptionPopupWindow.setButtonText2(getString(R.string.set_caption_duration));
        editCaptionPopupWindow.setButtonText3(getString(R.string.delete_caption));
        editCaptionPopupWindow.setButton4Visibility(View.GONE);

        // One Runnable instance is reused by every frame-extraction thread.
        createFrameBitmap = new CreateFrameBitmap();
    }

    private ImageView generateImageView(String framePath, int width) {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
        TaImageLoader.load(getApplicationContext(), "file://" + framePath, imageView, ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Handles a caption bar's gestures: a release within 150 ms of the press opens the edit popup,
     * and a move slides the bar and recomputes the caption's start time.
     */
    class CaptionTimeDrag implements View.OnTouchListener {
        @Override
        public boolean onTouch(View captionView, MotionEvent event) {
            final int X = (int) event.getRawX();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) captionView.getLayoutParams();
                    _xDelta = X - lParams.leftMargin;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:

                    upTime = System.currentTimeMillis();
                    if (upTime - downTime < 150) {

                        // The annotation is taken from the bar's tag and given a reference to the
                        // bar, so later edits can resize and relabel it.
                        editTaVideoAnnotation = (TaVideoAnnotation) captionView.getTag();
                        editTaVideoAnnotation.setView(captionView);
                        editCaptionPopupWindow.showDialog(captionView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editCaptionPopupWindow.dismiss();
                                // The dialog is prefilled with the caption's seconds and text. The
                                // edit flag is set here so the dialog's onResult takes the edit
                                // branch.
                                addCaptionDialog.setCaptionTime((int) editTaVideoAnnotation.getDuration() / 1000);
                                String text = editTaVideoAnnotation.getText();
                                addCaptionDialog.setCaptionText(text);
                                addCaptionDialog.show();
                                isEditVideoAnnotation = true;
                                captionChanged = true;
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editCaptionPopupWindow.dismiss();
                                ChoiceCaptionTimeDialog captionTimeDialog = new ChoiceCaptionTimeDialog(getContext());

                                String timeReference = editTaVideoAnnotation.getTimeReference();
                                String[] split = timeReference.split(",");
                                // The maximum is the video's whole seconds minus the caption start
                                // in seconds; a 60,000 ms video and "12.0,3.0" give 60 − 12 = 48.
                                captionTimeDialog.setMax((int) ((player.getDuration()) / 1000 - Float.parseFloat(split[0])));

                                captionTimeDialog.setPositiveOnClickListener(new ChoiceCaptionTimeDialog.PositiveOnClickListener() {
                                    @Override
                                    public void onPositiveClick(int progress) {

                                        // The bar width is proportional to the chosen seconds over
                                        // the video's seconds; 5 s of 60 s on an 800 px strip
                                        // gives 66 px.
                                        float number = (float) progress / (player.getDuration() / 1000);
                                        int width = (int) ((getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 100)) * number);
                                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) captionView.getLayoutParams();
                                        lParams.width = width;
                                        BasicTextView timeRangeTextView = (BasicTextView) editTaVideoAnnotation.getView();
                                        timeRangeTextView.setLayoutParams(lParams);
                                        timeRangeTextView.setText(progress + "s");

                                        captionTimeLayout.invalidate();
                                        editTaVideoAnnotation.setDuration(progress * 1000);
                                        captionChanged = true;
                                    }
                                });
                                captionTimeDialog.show();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Deletion removes the bar from the row and the annotation both
                                // from the list getSubtitles returns and through
                                // annotationReader.remove.
                                captionTimeLayout.removeView(captionView);
                                editCaptionPopupWindow.dismiss();
                                annotationReader.getSubtitles().remove(editTaVideoAnnotation);
                                annotationReader.remove(editTaVideoAnnotation);
                                captionTimeLayout.invalidate();
                                captionChanged = true;
                            }
                        }, null);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The left margin is clamped at 0. If the bar's right edge would pass the
                    // strip's end, it is snapped so the bar ends exactly at S.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) captionView.getLayoutParams();
                    int moveX = X - _xDelta;
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    if (moveX < 0) {
                        layoutParams.leftMargin = 0;
                    } else if (moveX + layoutParams.width + TrusperUtils.dip2px(getContext(), 50) > screenWidth - TrusperUtils.dip2px(getContext(), 50)) {
                        layoutParams.leftMargin = screenWidth - TrusperUtils.dip2px(getContext(), 100) - layoutParams.width;
                    } else {
                        layoutParams.leftMargin = moveX;
                    }
                    TaVideoAnnotation tag = (TaVideoAnnotation) captionView.getTag();

                    // The start time is the margin's fraction of S times the duration. On an 800
                    // px strip, a margin of 200 px in a 60,000 ms video gives 15,000 ms, and with
                    // a 3,000 ms duration the reference becomes "15.0,3.0".
                    float number = (float) layoutParams.leftMargin / (screenWidth - TrusperUtils.dip2px(getContext(), 100));
                    tag.setStartTime(player.getDuration() * number);
                    tag.setTimeReference(tag.getStartTime() / 1000f + "," + tag.getDuration() / 1000f);
                    captionView.setLayoutParams(layoutParams);
                    break;
                default:
                    break;
            }
            captionTimeLayout.invalidate();
            // Consuming every event keeps the whole gesture sequence coming to this bar.
            return true;
        }
    }

    /**
     * Progress is in milliseconds, because onPlayerStateChanged sets the seek bar's max to the
     * duration.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (player != null) {
                long duration = player.getDuration();
                if (duration > 0) {
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) thumbLayout.getLayoutParams();

                    // Centres the thumb over the matching point of the strip, which starts 50dp
                    // from the left. For 30,000 of 60,000 ms on an 800 px strip the left margin is
                    // 400 px + 50dp − half the thumb width.
                    lParams.leftMargin = (int) ((screenWidth - TrusperUtils.dip2px(getContext(), 100)) * (progress / (float) duration)) + TrusperUtils.dip2px(getContext(), 50) - lParams.width / 2;
                    thumbLayout.setLayoutParams(lParams);
                    rootView.invalidate();
                }
            }

            if (player != null) {
                // Seeks on every progress change, whatever its source.
                player.seekTo(progress);
                // At the very end no time is left for a caption, so tapping the thumb is disabled
                // and the label is greyed.
                if (player.getDuration() == player.getCurrentPosition()) {
                    thumbLayout.setClickable(false);
                    addHereTxt.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    thumbLayout.setClickable(true);
                    addHereTxt.setTextColor(getResources().getColor(R.color.txt_black));
                }
            }

            // Frame extraction is throttled: the first change starts one, and after that only a
            // move more than 2000 ms past the last extraction point does. From 5,000 ms the next
            // starts at 7,001 ms or later, and backward moves start none.
            if (oldProgress == 0) {
                oldProgress = progress;
                new Thread(createFrameBitmap).start();
            }
            if (progress - oldProgress > 2000) {
                new Thread(createFrameBitmap).start();
                oldProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                pausePlay();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // One last extraction on release shows the frame where the user stopped.
            new Thread(createFrameBitmap).start();
        }
    }

    /**
     * Runs on a fresh Thread. The retriever takes microseconds, so the millisecond position is
     * multiplied by 1000, and OPTION_CLOSEST asks for the frame nearest that time rather than the
     * nearest key frame.
     */
    class CreateFrameBitmap implements Runnable {

        @Override
        public void run() {
            if (player != null) {

                Bitmap bitmap = metadataRetriever.getFrameAtTime(player.getCurrentPosition() * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                Message message = handler.obtainMessage();
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        }
    }

    private CreateFrameBitmap createFrameBitmap;
    /**
     * Created during activity construction on the main thread, so messages from the extraction
     * threads are handled there, where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            thumbImage.setImageBitmap(bitmap);
        }
    };


    @Override
    protected void setEvent() {

        // Play controls, the cover image options and the close and Done buttons go through
        // onClick, while the thumb image and the "add here" label also get this activity's onTouch
        // drag handling.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        close.setOnClickListener(this);
        rightText.setOnClickListener(this);
        playState.setOnClickListener(this);
        simpleExoPlayerView.setOnClickListener(this);
        TrusperUtils.delegateClick(simpleExoPlayerView.getVideoSurfaceView(), simpleExoPlayerView);
        thumbImage.setOnClickListener(this);
        thumbImage.setOnTouchListener(this);
        addHereTxt.setOnTouchListener(this);

        customImage.setOnClickListener(this);
        useCustomImage.setOnClickListener(this);
        changeCustomImage.setOnClickListener(this);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);

        // The max is reset to the duration in ms whenever playback is requested, which keeps seek
        // bar progress equal to player position.
        if (playWhenReady) {
            long duration = player.getDuration();
            seekBar.setMax((int) duration);
        }
        switch (playbackState) {
            // At the end the thumb returns to 5dp and playback rewinds to 0 and pauses.
            // oldProgress is reset so the next change extracts a frame again.
            case Player.STATE_ENDED:
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbLayout.getLayoutParams();
                layoutParams.leftMargin = TrusperUtils.dip2px(getContext(), 5);
                thumbLayout.setLayoutParams(layoutParams);
                rootView.invalidate();
                player.seekTo(0);
                pausePlay();
                oldProgress = 0;
                coverImage.setVisibility(View.GONE);
                break;
        }
        // The bundle's captions are drawn once, only after the duration is positive, because bar
        // widths and margins depend on it.
        if (EditVideoBundle.getSubtitles() != null && EditVideoBundle.getSubtitles().size() > 0 && isFirstAddCaption && player.getDuration() > 0) {

            captionTimeLayout.removeAllViews();
            isFirstAddCaption = false;
            for (int i = 0; i < EditVideoBundle.getSubtitles().size(); i++) {
                TaVideoAnnotation taVideoAnnotation = EditVideoBundle.getSubtitles().get(i);

                long duration = player.getDuration();
                // The width uses milliseconds over whole seconds; a 3,000 ms caption in a 60,000
                // ms video on an 800 px strip is 40 px wide before the 20dp minimum.
                float v = taVideoAnnotation.getDuration() / 1000f / (duration / 1000);
                float stripWidth = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 100);
                int width = (int) (v * stripWidth);
                int margin = (int) (stripWidth * (taVideoAnnotation.getStartTime() / player.getDuration()));
                if (width < TrusperUtils.dip2px(getContext(), 20)) {
                    width = TrusperUtils.dip2px(getContext(), 20);
                }

                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(width, TrusperUtils.dip2px(getContext(), 25));

                final BasicTextView timeRangeTextView = new BasicTextView(getContext());
                timeRangeTextView.setText(((int) (taVideoAnnotation.getDuration() / 1000f)) + "s");
                timeRangeTextView.setGravity(Gravity.CENTER);
                timeRangeTextView.setBackgroundResource(R.color.orange_red);
                timeRangeTextView.setTextColor(getResources().getColor(R.color.txt_white));
                layoutParams3.leftMargin = margin;

                timeRangeTextView.setLayoutParams(layoutParams3);
                timeRangeTextView.setOnTouchListener(new CaptionTimeDrag());
                timeRangeTextView.setTag(taVideoAnnotation);
                captionTimeLayout.addView(timeRangeTextView);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_here_txt:
            case R.id.thumb_image:
                thumbImageClickEvent();
                break;
            case R.id.change_custom_image:
            case R.id.use_custom_image:
                // Opens the photo picker for a single cover image; the chosen path comes back
                // through onActivityResult.
                Intent intent = new Intent(getContext(), PickPhotoActivity.class);
                intent.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.IMAGE_FROM_CAMERA);
                intent.putExtra("coverImage", true);
                intent.putExtra("size", 1);
                startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
                break;
            case R.id.close:
                // Confirmation is asked in cover mode or after any caption change; otherwise the
                // screen simply closes.
                if (chooseCover || captionChanged) {
                    TrusperUtils.discardVideoConfirmDialog(getActivity());
                } else {
                    finish();
                }
                break;
            case R.id.custom_image:
                setCustomImage();
                break;
            case R.id.play_state:
                if (player != null) {
                    resumePlay();
                }
                break;
            case R.id.player_view:
                if (player != null) {
                    if (player.getPlayWhenReady()) {
                        pausePlay();
                    } else {
                        resumePlay();
                    }
                }
                break;
            case R.id.title_right_text:
                // In cover mode a picked custom image wins. Otherwise the frame at coverProgress
                // is extracted on this thread while a progress indicator shows, and an empty
                // result leaves the bundle's cover unchanged. In caption mode the reader's list is
                // written back. Both modes finish with RESULT_OK.
                if (chooseCover) {

                    if (isCustomCoverImage && !TextUtils.isEmpty(localCoverImageUrl)) {
                        EditVideoBundle.setCoverImagePath(localCoverImageUrl);
                    } else {
                        if (coverProgress >= 0) {
                            TrusperUtils.showEmptyProgress(getContext());
                            String frame = TaVideoHelper.createVideoThumbByFrame(path, coverProgress);
                            if (!TextUtils.isEmpty(frame)) {
                                EditVideoBundle.setCoverImagePath(frame);

                            }
                            TrusperUtils.dismissProgress();
                        }
                    }

                } else {
                    EditVideoBundle.setSubtitles(annotationReader.getSubtitles());
                }
                setResult(RESULT_OK);
                finish();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.PHOTO_PICKED_WITH_DATA && data != null) {
                // The picked image's path arrives in the "imageUrl" extra and is applied at once.
                localCoverImageUrl = data.getStringExtra("imageUrl");
                setCustomImage();
            }
        }
    }

    /**
     * Only acts once an image has been picked. It shows the image both as the preview overlay and
     * in the custom tile, highlights the tile and marks the cover as custom.
     */
    private void setCustomImage() {
        if (localCoverImageUrl != null) {
            coverImage.setVisibility(View.VISIBLE);
            useCustomImage.setVisibility(View.GONE);
            customImageLayout.setVisibility(View.VISIBLE);
            customImageLayout.setBackgroundResource(R.drawable.round_coral_frame_bg);
            TaImageLoader.load(getContext(), "file://" + localCoverImageUrl, coverImage, ImageView.ScaleType.CENTER_CROP);
            TaImageLoader.load(getContext(), "file://" + localCoverImageUrl, customImage, ImageView.ScaleType.CENTER_CROP);
            isCustomCoverImage = true;
        }
    }

    /**
     * Works only in caption mode. The default caption length is the whole seconds remaining,
     * capped at 3: at 58,400 of 60,000 ms it is 1, and at 12,000 ms it is 3.
     */
    private void thumbImageClickEvent() {
        if (isCanAddCaption && player != null) {
            if (videoAnnotationDuration == 0) {
                videoAnnotationDuration = (int) (player.getDuration() / 1000);
            }
            pausePlay();

            videoAnnotationDuration = (int) ((player.getDuration() - player.getCurrentPosition()) / 1000);
            if (videoAnnotationDuration > 3) {
                videoAnnotationDuration = 3;
            }
            isAdding = true;
            addCaptionDialog.setCaptionTime(videoAnnotationDuration);
            addCaptionDialog.setOnDialogDoneListener(this);
            addCaptionDialog.show();

        }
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
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(createFrameBitmap);
        // Frees the retriever's native resources.
        if (metadataRetriever != null) {
            metadataRetriever.release();
        }
    }

    /**
     * True only in caption mode, as set in initView.
     */
    private boolean isCanAddCaption;
    /**
     * Cleared while the thumb is dragged within one second of its right limit, so a tap there does
     * not open the caption dialog.
     */
    private boolean isCanOverAddCaption = true;

    /**
     * Drags the thumb along the strip and seeks to match, treats short presses as taps, and on
     * release records the cover position and refreshes the frame.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int X = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // In cover mode touching the thumb pauses playback and shows the play button.
                if (chooseCover) {
                    player.setPlayWhenReady(false);
                    playState.setVisibility(View.VISIBLE);
                }
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) thumbLayout.getLayoutParams();
                _xDelta = X - lParams.leftMargin;
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // A release within 150 ms that is not near the end opens the add-caption dialog.
                // Otherwise it ends a drag: cover mode records the position as the cover, and a
                // fresh frame is extracted.
                if (upTime - downTime < 150 && isCanOverAddCaption) {
                    thumbImageClickEvent();
                } else {
                    if (!isCanAddCaption) {
                        coverProgress = player.getCurrentPosition();
                        GlobalAnalytics.getInstance().log("ADD_TIP_SET_VIDEO_COVER");
                    }
                    oldProgress = 0;
                    new Thread(createFrameBitmap).start();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbLayout.getLayoutParams();
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // The thumb's right limit keeps its right edge 5dp inside the screen.
                int right = screenWidth - TrusperUtils.dip2px(getContext(), 5) - layoutParams.width;

                // width of one second of video on the thumbnail strip
                int milliSecondWidth = (int) ((screenWidth - TrusperUtils.dip2px(getContext(), 100)) / (player.getDuration() / 1000f));
                // On an 800 px strip a 60 s video gives 13 px per second, so the last 13 px before
                // the right limit block adding.
                if ((X - _xDelta) > (right - milliSecondWidth)) {
                    isCanOverAddCaption = false;
                    addHereTxt.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    isCanOverAddCaption = true;
                    addHereTxt.setTextColor(getResources().getColor(R.color.txt_black));
                }

                if (X - _xDelta > right) {
                    layoutParams.leftMargin = right;
                    layoutParams.rightMargin = 0;

                } else if (X - _xDelta < TrusperUtils.dip2px(getContext(), 5)) {
                    layoutParams.leftMargin = TrusperUtils.dip2px(getContext(), 5);
                    layoutParams.rightMargin = 0;

                } else {
                    layoutParams.leftMargin = X - _xDelta;

                    layoutParams.rightMargin = 0;

                    // Maps the thumb's left edge, less 10dp, onto the strip and seeks there. At
                    // density 1 with a 900 px screen (S = 800), a left edge of 410 gives (410 −
                    // 10)/800 = 0.5, a seek to 30,000 of 60,000 ms.
                    float ratio = (X - _xDelta - TrusperUtils.dip2px(getContext(), 10)) / (float) (screenWidth - TrusperUtils.dip2px(getContext(), 100));
                    int duration = (int) (player.getDuration() * ratio);

                    if (player != null) {
                        player.seekTo(duration);
                    }
                }
                thumbLayout.setLayoutParams(layoutParams);
                // Any drag hides the custom cover preview and clears isCustomCoverImage; tapping
                // the custom tile makes that image the cover again.
                coverImage.setVisibility(View.GONE);
                customImageLayout.setBackgroundResource(R.drawable.round_frame_white);
                isCustomCoverImage = false;
                break;
            default:
                break;
        }
        rootView.invalidate();
        // Every event is consumed, so the thumb receives the whole gesture.
        return true;
    }

}
