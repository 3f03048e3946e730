/*
 * Runs the full-screen camera screen where a video tip is recorded as a list of clips, with
 * filters, flash, microphone mute and camera switching. The clip list starts from the intent extra
 * or from the shared EditVideoBundle list. Each record press toggles between starting a new file
 * through the capture helper and appending that file to the list when stopping. While recording, a
 * handler loop adds 200 ms to a counter on every tick, and setRecordingProgress turns that counter
 * into the segmented bar, the time label and the automatic stop at the cap. Every exit writes the
 * list back through EditVideoBundle's static setters. The list then goes merged to the summary
 * screen, to the trim or pick screens, or is saved as a draft.
 */
package com.syvemex.truspertips.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.helpout.PickVideoActivity;
import com.syvemex.truspertips.activity.tip.ClipVideoActivity;
import com.syvemex.truspertips.activity.tip.EditVideoTipSummaryActivity;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.gpu.filter.GPUImageBeautyFilter;
import com.syvemex.truspertips.model.FilterType;
import com.syvemex.truspertips.model.addtip.ImageSource;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TaVideoHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.CaptureVideoCallback;
import com.syvemex.truspertips.utils.helper.RecordingVideoHelper;
import com.syvemex.truspertips.utils.helper.RecordingVideoWithGPUImageHelper;
import com.syvemex.truspertips.utils.helper.SimpleCaptureVideoCallback;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.CustomFiltersLayout;
import com.syvemex.truspertips.widget.custom.SegmentsProgressBar;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * Implements the helper's stop callback so the helper can report when recording stops, which
 * starts the delayed segment and limit refresh in showLastVideoThumbnail(true).
 */
public class CaptureVideoActivity extends BasicActivity implements View.OnClickListener, SimpleCaptureVideoCallback.StopRecordingVideoCallback {
    /**
     * interval of the runnable, milliseconds
     */
    private static int UPDATE_INTERVAL = 200;
    /**
     * maximum video duration, ms
     */
    public static final int maxDuration = 300000;


    /**
     * Soft limit of 180000 ms, or three minutes. The bar marks it as a limit, the time label turns
     * red past it, and a one-time trim dialog appears once the clips exceed it. Picking more clips
     * is refused once the total reaches it, while recording itself may continue up to maxDuration.
     */
    public static final int maxVideoDuration = 180000;
    /**
     * minimum total video length, s
     */
    private static int MIN_VIDEO_TIME = 5;
    /**
     * top layout contains exit button and progress data.
     */
    private View topLayout;

    /**
     * Hidden while the filter picker is open; closeFilterLayout shows it again.
     */
    private View bottomLayout;
    private View mCloseButton;
    private ImageView mChangeCameraButton;
    private ImageView mFlashButton;
    private TextView mProgressTimeView;
    private ImageView mRecordButton;
    private View mNextView;
    /**
     * Its icon reflects the selected filter: the on icon for anything but CLEAR, the off icon for
     * CLEAR.
     */
    private ImageView filterView;
    private ImageView soundView;
    private TextView deleteView;
    private RelativeLayout toolLayout;
    /**
     * camera layer view
     */
    protected GLSurfaceView gLSurfaceView;
    /**
     * Hint shown only when the clip list is empty; in debug builds it also opens the cartoon
     * filter sliders.
     */
    private TextView pressToStartRecording;
    private CustomFiltersLayout filterLayout;
    private BottomPopupWindow saveAsDraftPopupWindow;

    /**
     * Receives cumulative end positions in milliseconds, one per clip, built by updateSegments.
     */
    private SegmentsProgressBar mProgressBar;

    /**
     * Tapping it opens the trim screen through go2ClipVideoPage.
     */
    private View progressLayout;

    /**
     * total recorded duration, ms
     */
    private int duration;


    /**
     * Clips in recording order, so the last element is the newest; delete removes from the end and
     * stopRecordingVideo appends.
     */
    private ArrayList<TrimVideoBean> videoList;

    /**
     * Requested flash state; setFlashEnabled(false) forces it to false.
     */
    private boolean isFlashOn;
    /**
     * Toggled only by record() and next(). It gates the progress counting, the double-tap camera
     * switch, the back key and navigation to the trim screen.
     */
    private boolean isRecording;
    private AudioManager audioManager;

    /**
     * Created on the main thread. It runs the progress loop, the delayed guide popup and the merge
     * completions, and onDestroy clears every pending post.
     */
    private Handler mHandler = new Handler();
    /**
     * Chosen in onCreate by API level; every camera, flash, filter and recording call goes through
     * it.
     */
    CaptureVideoCallback videoHelper;
    /**
     * Path of the clip being recorded; stopRecordingVideo appends it to videoList.
     */
    String currentVideoPath;
    /**
     * Set by any record or delete. next() and the draft branch of close() merge the clips again
     * only when it is true.
     */
    private boolean isModified;
    /**
     * Ensures the over-limit trim dialog appears at most once per activity instance.
     */
    private boolean showedRecordingExceedDurationDialog;
    /**
     * Total duration at the moment the current recording began. updateSegments draws it as the
     * last mark, and it is reset to 0 on stop.
     */
    private int lastTempSegmentWhenRecording;
    private View clipLayout;
    private ImageView clipImageView;

    private ImageView videoGuide;
    private SimplePopupWindow videoGuidePopupWindow;
    /**
     * Preferences file holding the VIDEO_TUTORIAL_GUIDE flag, which is set once the tutorial
     * button is tapped.
     */
    private SharedPreferences sharedPreferences;
    /**
     * The guide button is shown only when this id is positive.
     */
    private long guideVideoTipID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the title and fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GlobalAnalytics.getInstance().log("RECORD_VIDEO_TIP");
        setContentView(R.layout.activity_capture_video);

        // When the extra is absent, the bundle's clips go into a fresh ArrayList. Adding and
        // removing here then leaves the bundle's list object alone until a setter writes this one
        // back.
        videoList = (ArrayList<TrimVideoBean>) getIntent().getSerializableExtra(
                "videoList");
        if(videoList == null){
            videoList = new ArrayList<>();
            if(EditVideoBundle.getVideoList() != null){
                videoList.addAll(EditVideoBundle.getVideoList());
            }
        }
        // An explicit extra wins; otherwise the bundle's modified flag carries over.
        isModified = getIntent().getBooleanExtra("modified", EditVideoBundle.isModified());


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        gLSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        // Asks GLSurfaceView to keep its EGL context across onPause, so the preview need not
        // rebuild GL state on every resume.
        gLSurfaceView.setPreserveEGLContextOnPause(true);
        toolLayout = (RelativeLayout)findViewById(R.id.tools_layout);
        // The tool views are inflated into toolLayout before super.onCreate. filterLayout and
        // filterView, used just below, must already be assigned by initView when these lines run.
        changeLayout();
        super.onCreate(savedInstanceState);
        // API 18 and up get the GPUImage helper with filters, starting on ALBA with the on icon.
        // Older devices get the plain helper, and the filter button stays hidden if the helper
        // reports no filter support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            videoHelper = new RecordingVideoWithGPUImageHelper(gLSurfaceView, getActivity());
            filterLayout.setFilter(FilterType.ALBA);
            filterView.setImageResource(R.drawable.filter_switch_icon_on);
        } else {
            videoHelper = new RecordingVideoHelper(gLSurfaceView, this);
        }
        filterView.setVisibility(videoHelper.isSupportFilter() ? View.VISIBLE : View.GONE);

        // Only SimpleCaptureVideoCallback helpers are registered for the stop callback here.
        if (videoHelper instanceof SimpleCaptureVideoCallback) {
            ((SimpleCaptureVideoCallback) videoHelper).setStopRecordingVideoCallback(this);
        }
    }

    /**
     * Empties toolLayout and inflates the portrait or landscape tool set. Any other orientation
     * value leaves it empty. The log turns the Surface rotation constant into degrees, for example
     * ROTATION_90 gives 90.
     */
    protected void changeLayout(){
        toolLayout.removeAllViews();
        int screenOrientation = getResources().getConfiguration().orientation;

        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT){
            LayoutInflater.from(getContext()).inflate(R.layout.layout_capture_video_tools_portrait,
                    toolLayout,true);
        }else if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
            LayoutInflater.from(getContext()).inflate(R.layout.layout_capture_video_tools_landscape,
                    toolLayout,true);
        }
        LogUtils.d("changeLayout", (screenOrientation == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape") + " - " + getWindowManager().getDefaultDisplay().getRotation() * 90);
    }

    /**
     * Rebuilds the tools after a rotation. The selected filter is read before changeLayout
     * replaces the views and applied again afterwards, so the choice and its icon survive. The
     * camera is then reopened for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FilterType type = filterLayout.getSelectedFilter();
        changeLayout();
        initViewEvent();
        updateViewBasedOnRecording();
        filterLayout.setFilter(type);
        filterView.setImageResource(filterLayout.getSelectedFilter() != FilterType.CLEAR ? R.drawable.filter_switch_icon_on :
                R.drawable.filter_switch_icon_off);
        videoHelper.reopenCamera();
    }

    /**
     * Searches toolLayout first, so ids inside the current orientation's tool set resolve there
     * before the rest of the window is searched.
     */
    @Override
    public View findViewById(int id) {
        if (toolLayout != null){
            View view = toolLayout.findViewById(id);
            if (view != null){
                return view;
            }
        }
        return super.findViewById(id);
    }

    /**
     * Binds every view reference through the overridden findViewById, so it has to run again after
     * changeLayout swaps the tool set.
     */
    @Override
    protected void initView() {
        topLayout = findViewById(R.id.top_layout);
        mCloseButton = findViewById(R.id.close);
        mChangeCameraButton = (ImageView) findViewById(R.id.change_camera);
        mFlashButton = (ImageView) findViewById(R.id.flash);
        mProgressTimeView = (TextView) findViewById(R.id.progress_text);
        mProgressBar = (SegmentsProgressBar) findViewById(R.id.progress_bar);
        progressLayout = findViewById(R.id.progress_layout);
        mRecordButton = (ImageView) findViewById(R.id.record_button);
        mNextView = findViewById(R.id.next_view);
        filterView = (ImageView) findViewById(R.id.filter);
        soundView = (ImageView) findViewById(R.id.sound_state);
        deleteView = (TextView) findViewById(R.id.delete);
        pressToStartRecording = (TextView) findViewById(R.id.press_to_start_recording);
        bottomLayout = findViewById(R.id.bottom_layout);
        filterLayout = (CustomFiltersLayout) findViewById(R.id.filter_layout);
        clipLayout = findViewById(R.id.clip_layout);
        clipImageView = (ImageView) findViewById(R.id.clip_image);
        videoGuide = (ImageView) findViewById(R.id.video_guide);

        saveAsDraftPopupWindow = new BottomPopupWindow(getContext());
        saveAsDraftPopupWindow.setTitleText("Save this tip as a draft?");
        saveAsDraftPopupWindow.setButtonText1("Yes");
        saveAsDraftPopupWindow.setButtonText2("No");

    }

    /**
     * Estimates recording time by adding 200 ms per tick instead of reading file lengths; for
     * example, 15 ticks while recording add 3000 ms. It reposts itself every time, even when not
     * recording, so only removeCallbacks stops it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                duration += UPDATE_INTERVAL;
                setRecordingProgress(duration, maxDuration);
            }
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    @Override
    protected void initData() {
        // Starts the counter from the real file durations of existing clips so the bar resumes
        // where earlier sessions stopped.
        duration = getCurrentDuration();
        setRecordingProgress(duration, maxDuration);

        showLastVideoThumbnail();

        updateMuteButton();

        // The callback receives the Uri of the newest non-empty local video as obj and shows it on
        // the upload button. Any other obj shows the placeholder image.
        checkLocalVideos(new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                if(obj instanceof Uri){
                    TaImageLoader.loadImageUri(getContext(), (Uri) obj, clipImageView);
                }else{
                    clipImageView.setImageResource(R.drawable.no_image_placeholder);
                }
            }
        });

        sharedPreferences = getSharedPreferences("first_click_tab", Context.MODE_PRIVATE);

        guideVideoTipID = AppConfigHelper.getGuideVideoTipID();

        // A positive guide id shows the tutorial button. The stored flag picks the watched icon;
        // otherwise the available icon is shown and the popup is scheduled.
        if(guideVideoTipID > 0){
            videoGuide.setVisibility(View.VISIBLE);
            if(sharedPreferences.getBoolean("VIDEO_TUTORIAL_GUIDE", false)){
                videoGuide.setImageResource(R.drawable.light_bulk_icon_watched);
            }else {
                videoGuide.setImageResource(R.drawable.light_bulk_icon_available);
                showVideoGuidePopup();
            }
        }else {
            videoGuide.setVisibility(View.GONE);
        }

    }

    /**
     * One instance is kept so that the CARTOON choice and the debug sliders act on the same filter
     * object.
     */
    private GPUImageSmoothToonFilter toonFilter;
    @Override
    protected void setEvent() {
        // Debug-only popup with three sliders that tune the cartoon filter live.
        if(DebugTools.shouldShowDebugTool()){
            if(pressToStartRecording != null){
                BasicPopup popup = new BasicPopup(getContext()) {

                    SeekBar bar1,bar2,bar3;
                    TextView textView;
                    @Override
                    protected void initWidget() {
                        setPopupGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        textView = new TextView(CaptureVideoActivity.this.getContext());
                        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                textView.setText(String.format("Gaussian blur: %d\nEdge detection threshold: %d\ncolor level: %d",
                                        bar1.getProgress(), bar2.getProgress(), bar3.getProgress()));
                                if(toonFilter != null){
                                    toonFilter.setBlurSize(bar1.getProgress());
                                    // The threshold slider maps 0–100 onto 0.0–1.0; its start
                                    // value of 20 gives 0.2. Blur size and quantization levels
                                    // take the raw slider values.
                                    toonFilter.setThreshold(bar2.getProgress() / 100.0f);
                                    toonFilter.setQuantizationLevels(bar3.getProgress());
                                }
                            }
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        };
                        bar1 = new SeekBar(CaptureVideoActivity.this.getContext());
                        bar1.setMax(100);
                        bar1.setProgress(2);
                        bar1.setOnSeekBarChangeListener(onSeekBarChangeListener);
                        bar2 = new SeekBar(CaptureVideoActivity.this.getContext());
                        bar2.setMax(100);
                        bar2.setProgress(20);
                        bar2.setOnSeekBarChangeListener(onSeekBarChangeListener);
                        bar3 = new SeekBar(CaptureVideoActivity.this.getContext());
                        bar3.setMax(100);
                        bar3.setProgress(10);
                        bar3.setOnSeekBarChangeListener(onSeekBarChangeListener);

                        textView.setText(String.format("Gaussian blur: %d\nEdge detection threshold: %d\nColor level: %d",
                                bar1.getProgress(), bar2.getProgress(), bar3.getProgress()));
                        contentLayout.addView(textView);
                        contentLayout.addView(bar1);
                        contentLayout.addView(bar2);
                        contentLayout.addView(bar3);
                    }
                };

                // The popup opens only after CARTOON has been chosen at least once, because
                // toonFilter is created lazily there.
                DebugTools.setViewDebug(pressToStartRecording, v->{
                    if(popup != null && toonFilter != null){
                        popup.show(pressToStartRecording);
                    }
                }, "Cartoon filter Control");
            }
        }


        mCloseButton.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mChangeCameraButton.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        soundView.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        clipLayout.setOnClickListener(this);

        // Waits for the first layout pass that gives the bar a real width, stores it and then
        // unregisters. Existing clips are redrawn so the time label can be placed by that width.
        mProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (progressBarWidth <= 0) {
                    progressBarWidth = mProgressBar.getWidth();
                }
                if (progressBarWidth > 0) {
                    mProgressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (duration > 0) {
                        setRecordingProgress(duration, maxDuration);
                    }
                }
            }
        });

        filterLayout.setCloseListener(new CustomFiltersLayout.CloseListener() {
            @Override
            public void onClose() {
                closeFilterLayout();
            }
        });

        filterLayout.setFilterChangeListener(new CustomFiltersLayout.FilterChangeListener() {
            @Override
            public void onFilterChange(FilterType filterType) {
                // Filters apply only with the GPUImage helper. Each choice builds a new filter
                // except CARTOON, which reuses toonFilter, and CLEAR passes null.
                if (filterType != null && videoHelper instanceof RecordingVideoWithGPUImageHelper) {
                    RecordingVideoWithGPUImageHelper helper = (RecordingVideoWithGPUImageHelper) videoHelper;
                    switch (filterType) {
                        case CLEAR:
                            helper.switchFilterTo(null);
                            break;
                        case ALBA:
                            helper.switchFilterTo(new GPUImageBeautyFilter());
                            break;
                        case IRIS:
                            helper.switchFilterTo(new GPUImageBeautyFilter(0.5f, 0.5f, 0.5f));
                            break;
                        case MILA:
                            GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();

                            // MILA builds its tone curve from a curve file bundled as a raw
                            // resource.
                            InputStream is = getContext().getResources().openRawResource(R.raw.tone_cuver_sample);
                            toneCurveFilter.setFromCurveFileInputStream(is);
                            helper.switchFilterTo(toneCurveFilter);
                            break;
                        case AURORA:
                            // AURORA chains a grayscale filter and a brightness filter in a single
                            // group.
                            GPUImageFilterGroup fixedGroup = new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(
                                    new GPUImageGrayscaleFilter(),
                                    new GPUImageBrightnessFilter()));
                            helper.switchFilterTo(fixedGroup);
                            break;

                        case CARTOON:
                            if(toonFilter == null){
                                toonFilter = new GPUImageSmoothToonFilter();
                            }
                            helper.switchFilterTo(toonFilter);
                            break;
                    }
                }
            }
        });

        // Taps on the preview close the filter picker if it is open; otherwise two taps within 600
        // ms count as a double tap.
        gLSurfaceView.setOnClickListener(new View.OnClickListener() {
            private long[] mHits = new long[2];
            private long lastTrigged;

            @Override
            public void onClick(View v) {
                if (filterLayout.isShown()) {
                    closeFilterLayout();
                } else {
                    // After a double tap fires, taps are ignored for 1100 ms so a quick triple tap
                    // does not switch twice.
                    if (SystemClock.uptimeMillis() - lastTrigged < 1100) {
                        return;
                    }
                    // Shifts the two-slot history and stores this tap. Taps at 1000 ms and 1400 ms
                    // leave mHits as {1000, 1400}, and 1000 ≥ 1400 − 600 fires the double tap.
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    if (mHits[0] >= SystemClock.uptimeMillis() - 600) {
                        lastTrigged = SystemClock.uptimeMillis();
                        doubleTapped();
                        // Clearing both slots makes the next tap start a fresh pair.
                        mHits[1] = 0;
                        mHits[0] = 0;
                    }
                }
            }
        });

        videoGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the tutorial as watched before opening it, so the next visit shows the
                // watched icon and skips the popup.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("VIDEO_TUTORIAL_GUIDE", true);
                editor.commit();
                IntentManager.Tip.view(getContext(), guideVideoTipID, "", getActivity(), null,
                        true, null);
            }
        });

    }

    /**
     * Shows the guide popup 2000 ms later. If setRecordingProgress or onDestroy clears every
     * handler message before then, the popup never appears.
     */
    private void showVideoGuidePopup(){
        videoGuidePopupWindow = new SimplePopupWindow(getContext());
        videoGuidePopupWindow.setAboveMode(false);
        videoGuidePopupWindow.setNotOutSideDismiss();
        videoGuidePopupWindow.setContentText("Want to make a great video?\n Watch the tutorial now!");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoGuidePopupWindow.showPopupAtLocation(videoGuide);
            }
        }, 2000);
    }

    private int progressBarWidth = 0;

    /**
     * Camera switching by double tap is ignored during recording. The switch button needs no such
     * check because it is made invisible while recording.
     */
    private void doubleTapped() {
        if (!isRecording) {
            videoHelper.changeCamera();
        }
    }

    /**
     * Restores the bottom bar and sets the filter icon from the final selection: off for CLEAR, on
     * for anything else.
     */
    private void closeFilterLayout() {
        filterLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        filterView.setImageResource(filterLayout.getSelectedFilter() != FilterType.CLEAR ? R.drawable.filter_switch_icon_on :
                R.drawable.filter_switch_icon_off);
    }

    /**
     * Dispatches every button registered in setEvent by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                close();
                break;
            case R.id.flash:
                changeFlash(null);
                break;
            case R.id.change_camera:
                GlobalAnalytics.getInstance().log("RECORD_VIDEO_TIP_SWITCH_CAMERA");
                videoHelper.changeCamera();
                break;
            case R.id.record_button:
                record();
                break;
            case R.id.next_view:
                next();
                break;
            case R.id.filter:
                showFilterLayout();
                break;
            case R.id.sound_state:
                toggleMuteMicrophone();
                break;
            case R.id.delete:
                delete();
                break;
            case R.id.progress_layout:
                go2ClipVideoPage();
            break;
            case R.id.clip_layout:
                uploadClips();
                break;
        }
    }

    /**
     * Sums the durations of each clip's valid video through TaVideoHelper. A total within 999 ms
     * of the 300000 ms cap snaps to the cap, for example 299200 becomes 300000 because 299200 +
     * 999 ≥ 300000, while 298000 stays as it is. An empty or null list gives 0.
     */
    public int getCurrentDuration() {
        if (videoList == null || videoList.isEmpty()) {
            return 0;
        } else {
            List<String> vFiles = new ArrayList<>();
            for (TrimVideoBean v : videoList) {
                vFiles.add(v.getValidVideo());
            }

            int videoDuration = TaVideoHelper.getVideoListDuration(vFiles);

            int tolerance = 1000;
            if (videoDuration + tolerance - 1 >= maxDuration) {
                videoDuration = maxDuration;
            }
            return videoDuration;
        }
    }

    /**
     * Returns per-clip durations in list order. It iterates videoList directly, which onCreate
     * always sets to a non-null list.
     */
    public int[] getCurrentDurationArray() {
        List<String> vFiles = new ArrayList<>();
        for (TrimVideoBean v : videoList) {
            vFiles.add(v.getValidVideo());
        }

        return TaVideoHelper.getVideoListDurationArray(vFiles);
    }

    /**
     * With no clips it just exits. In normal mode it exits without a draft. Otherwise it asks
     * whether to save a draft, and the yes branch sets the bundle's video path before exiting.
     */
    private void close() {
        if(videoList != null && videoList.size() > 0){

            if(EditVideoBundle.normalMode){
                exitWithSave(false);
            }else {
                saveAsDraftPopupWindow.showDialog(mCloseButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAsDraftPopupWindow.dismiss();
                        // A modified list of two or more clips is merged into a new timestamped
                        // file first. The merge completion is posted to mHandler so exitWithSave
                        // and finish run on the main thread.
                        if(isModified && videoList.size() > 1){
                            TrusperUtils.showEmptyProgress(getContext());
                            String videoPath = TrusperUtils.getVideoFileNameTime().getAbsolutePath();
                            EditVideoBundle.setVideoPath(videoPath);
                            TaVideoHelper.mergeVideos(videoList, videoPath, true, new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitWithSave(true);
                                        }
                                    });
                                }
                            });
                        }else {
                            // With one clip, or an unmodified list, the first clip's valid video
                            // serves as the draft path without merging.
                            if(videoList.size() > 0){
                                EditVideoBundle.setVideoPath(videoList.get(0).getValidVideo());
                            }
                            exitWithSave(true);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAsDraftPopupWindow.dismiss();
                        exitWithSave(false);
                    }
                });
            }

        }else {
            exitWithSave(false);
        }
    }
    /**
     * Dismisses any progress dialog and hands the list and draft choice to EditVideoBundle. It
     * clears the modified flag before finishing.
     */
    private void exitWithSave(boolean saveDraft){
        TrusperUtils.dismissProgress();
        EditVideoBundle.setVideoList(videoList);
        EditVideoBundle.setSaveDraft(saveDraft);
        EditVideoBundle.setModified(false);
        finish();
    }

    /**
     * A null argument toggles the flash; a non-null value forces that state. The icon, the helper
     * and the analytics event all follow the resulting value.
     */
    private void changeFlash(Boolean on) {
        if(on != null){
            isFlashOn = on;
        }else {
            isFlashOn = !isFlashOn;
        }
        updateFlashButton();
        videoHelper.setFlash(isFlashOn);
        if (isFlashOn) {
            GlobalAnalytics.getInstance().log("RECORD_VIDEO_TIP_FLASH_ON");
        } else {
            GlobalAnalytics.getInstance().log("RECORD_VIDEO_TIP_FLASH_OFF");
        }
    }

    /**
     * A disabled button always shows the disabled icon, whatever isFlashOn holds.
     */
    private void updateFlashButton() {
        if (mFlashButton.isEnabled()) {
            mFlashButton.setImageResource(isFlashOn ? R.drawable.flash_enabled : R.drawable.flash);
        } else {
            mFlashButton.setImageResource(R.drawable.flash_disabled);
        }
    }

    /**
     * Disabling the button also turns the flash off through changeFlash(false), so the helper
     * never keeps a torch it can't switch off.
     */
    public void setFlashEnabled(boolean enabled) {
        mFlashButton.setEnabled(enabled);
        if (!enabled) {
            changeFlash(false);
        } else {
            updateFlashButton();
        }
    }

    /**
     * Each call flips recording on or off, marks the clips modified and clears any YouTube media
     * in the bundle.
     */
    private void record() {
        isModified = true;
        isRecording = !isRecording;
        EditVideoBundle.setYoutubeMedia(null);
        if (isRecording) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int currentOrientaiton = getResources().getConfiguration().orientation;
            // lock the current orientation while recording
            if (currentOrientaiton == Configuration.ORIENTATION_LANDSCAPE) {
                // ROTATION_180 and ROTATION_270 are the only values above ROTATION_90, and they
                // lock the reverse variant. That keeps the device's current physical orientation
                // during the recording.
                if (rotation > Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                if (rotation > Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            // The view update runs after the start or stop, so the button icon matches the new
            // isRecording value.
            startRecordingVideo();
        } else {
            stopRecordingVideo();
        }
        updateViewBasedOnRecording();
    }

    /**
     * While recording, the filter and camera buttons become invisible and the top bar, next button
     * and clip button are removed. When stopped they return, with next shown only if at least one
     * clip exists.
     */
    private void updateViewBasedOnRecording() {
        mRecordButton.setImageResource(isRecording ? R.drawable.record_pressed : R.drawable.record_not_pressed);
        if (isRecording) {
            filterView.setVisibility(View.INVISIBLE);
            mChangeCameraButton.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.GONE);
            mNextView.setVisibility(View.GONE);
            clipLayout.setVisibility(View.GONE);
        } else {
            if(videoHelper.isSupportFilter()){
                filterView.setVisibility(View.VISIBLE);
            }
            topLayout.setVisibility(View.VISIBLE);
            mNextView.setVisibility(videoList != null && videoList.size() > 0 ? View.VISIBLE : View.GONE);
            mChangeCameraButton.setVisibility(View.VISIBLE);
            clipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the GPUImage helper opens the picker. When no filter is applied, CLEAR is highlighted
     * so the picker matches the preview.
     */
    private void showFilterLayout() {
        if (videoHelper instanceof RecordingVideoWithGPUImageHelper) {
            GlobalAnalytics.getInstance().log("RECORD_VIDEO_TIP_SWITCH_FILTER");
            RecordingVideoWithGPUImageHelper helper = (RecordingVideoWithGPUImageHelper) videoHelper;
            boolean filterApplied = helper.isFilterApplied();
            bottomLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.VISIBLE);
            if (!filterApplied) {
                filterLayout.setFilter(FilterType.CLEAR);
            }
        }
    }

    /**
     * Flips the AudioManager microphone mute. The icon and the analytics event then read the mute
     * state back rather than assuming it.
     */
    private void toggleMuteMicrophone() {
        audioManager.setMicrophoneMute(!audioManager.isMicrophoneMute());
        updateMuteButton();
        if (audioManager.isMicrophoneMute()) {
            GlobalAnalytics.getInstance().log("RECORD_VIDEO_TIP_SOUND_OFF");
        } else {
            GlobalAnalytics.getInstance().log("RECORD_VIDEO_TIP_SOUND_ON");
        }
    }

    private void updateMuteButton() {
        boolean isMuted = audioManager.isMicrophoneMute();
        soundView.setImageResource(isMuted ? R.drawable.sound_off_recording : R.drawable.sound_on_recording);
    }

    /**
     * Removes any running progress loop before posting a new one, so two loops never add 200 ms
     * each per tick. Each clip is written to a new timestamped file.
     */
    private void startRecordingVideo() {
        GlobalAnalytics.getInstance().log("ADD_TIP_START_RECORD_VIDEO");
        mHandler.removeCallbacks(progressRunnable);
        currentVideoPath = TrusperUtils.getVideoFileNameTime().getAbsolutePath();

        videoHelper.setVideoPath(currentVideoPath);
        videoHelper.startRecordingVideo();

        deleteView.setVisibility(View.GONE);
        pressToStartRecording.setVisibility(View.GONE);
        mHandler.postDelayed(progressRunnable, UPDATE_INTERVAL);
        // Records the total at the start of this clip, so updateSegments can draw the boundary
        // before the new clip's file exists in the list.
        lastTempSegmentWhenRecording = duration;
        updateSegments();
    }

    /**
     * The clip path is appended before the helper stops, so the list already contains it when the
     * stop callback runs. Orientation is unlocked afterwards.
     */
    private void stopRecordingVideo() {
        lastTempSegmentWhenRecording = 0;
        GlobalAnalytics.getInstance().log("ADD_TIP_PAUSE_RECORD_VIDEO");
        videoList.add(new TrimVideoBean(currentVideoPath));

        videoHelper.stopRecordingVideo(true);

        mHandler.removeCallbacks(progressRunnable);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Posts to the UI thread because the helper may call back from another thread.
     */
    @Override
    public void onStopRecordingVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLastVideoThumbnail(true);
            }
        });
    }

    private void showLastVideoThumbnail() {
        showLastVideoThumbnail(false);
    }

    /**
     * After a fresh stop, the refresh waits 800 ms before reading clip durations. Other callers
     * update the segments at once. With no clips it shows the start hint and clears the bar.
     */
    private void showLastVideoThumbnail(boolean lastStopRecording) {
        if (videoList != null && videoList.size() > 0) {
            mNextView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setText("< Delete previous clip");
            if(!lastStopRecording) {
                updateSegments();
            }else {
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSegments();
                        int d = getCurrentDuration();
                        // The counter is only raised to the file-based total, never lowered. A
                        // real file longer than the 200 ms tick estimate corrects the bar.
                        if (duration < d) {
                            duration = d;
                        }
                        if(!showedRecordingExceedDurationDialog){
                            // The trim dialog appears once, when the real total exceeds 180000 ms
                            // and the activity is not finishing. Trim now opens the clip page.
                            if(d > maxVideoDuration){
                                showedRecordingExceedDurationDialog = true;
                                if(getActivity() != null && !getActivity().isFinishing()){
                                    TrusperUtils.getChooseDialog(getActivity(),
                                            null,
                                            getString(R.string.final_video_length_should_be_no_longer_than),
                                            "Trim now","Do it later",
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    go2ClipVideoPage();
                                                }
                                            },
                                            null).show();
                                }

                            }
                        }
                    }
                }, 800);

            }
        } else {
            mNextView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            pressToStartRecording.setVisibility(View.VISIBLE);
            mProgressBar.setSegmentProgresses(null);
        }
    }

    /**
     * Builds cumulative end positions from per-clip durations, skipping the last clip and any clip
     * with zero duration. Durations {2000, 3000, 4000} give {2000, 5000, 0}. With
     * lastTempSegmentWhenRecording at 9000 the last slot becomes 9000, giving {2000, 5000, 9000}.
     */
    private void updateSegments(){
        int[] arr = getCurrentDurationArray();
        int[] newArr = new int[arr.length];
        int totalDuration = 0;
        for (int i=0;i<arr.length-1;i++){
            if(arr[i] > 0){
                totalDuration = totalDuration + arr[i];
                newArr[i] = totalDuration;
            }
        }
        if(arr.length >= 1 && lastTempSegmentWhenRecording > 0){
            newArr[arr.length - 1] = lastTempSegmentWhenRecording;
        }
        mProgressBar.setSegmentProgresses(newArr);
    }

    /**
     * set the progress count
     *
     * @param progress
     * @param max
     */
    private void setRecordingProgress(int progress, int max) {
        // Reaching the 300000 ms cap disables the record button and clamps the shown value to the
        // cap.
        if(progress >= max){
            mRecordButton.setEnabled(false);
            progress = max;
    }else {
            mRecordButton.setEnabled(true);
        }
        mProgressBar.setMax(max);
        mProgressBar.setMaxLimit(maxVideoDuration);
        mProgressBar.setProgress(progress);
        // Past 180000 ms the elapsed part of the label is wrapped in red font HTML; the limit part
        // after the bar stays plain.
        if(progress > maxVideoDuration){
            mProgressTimeView.setText(Html.fromHtml(String.format("<font color='#ff0000'>%s</font>|%s",
                    TrusperUtils.getTimeFromInt(progress), TrusperUtils.getTimeFromInt(maxVideoDuration))));
        }else{

        mProgressTimeView.setText(String.format("%s|%s",
                TrusperUtils.getTimeFromInt(progress), TrusperUtils.getTimeFromInt(maxVideoDuration)));
        }

        if(progressBarWidth > 0){
            // The label follows the bar's fill. For width 1000 and progress 150000 of 300000, the
            // left margin is 500. If 950 plus a 120-px label would overflow, the margin is clamped
            // to 880.
            int l = (int) (progressBarWidth * progress * 1.0f / max);
            if(l + mProgressTimeView.getWidth() > progressBarWidth){
                l = progressBarWidth - mProgressTimeView.getWidth();
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mProgressTimeView.getLayoutParams();
            layoutParams.leftMargin = l;
            mProgressTimeView.setLayoutParams(layoutParams);
        }

        // Reaching the cap while recording stops the clip through record(). It then clears every
        // handler post, including the progress loop and any pending guide popup.
        if (progress >= max && isRecording){
            record();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        // The surface resumes before the helper, and onPause pauses them in the same order before
        // super.onPause.
        super.onResume();
        gLSurfaceView.onResume();
        videoHelper.onResume();
    }

    @Override
    protected void onPause() {
        gLSurfaceView.onPause();
        videoHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // An active recording is stopped through record() when the activity stops, so the clip is
        // appended rather than lost with the running loop.
        if (isRecording) {
            record();
        }
        if (videoGuidePopupWindow != null) {
            videoGuidePopupWindow.dismiss();
        }
        mHandler.removeCallbacks(progressRunnable);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending post on mHandler so no delayed runnable touches the destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addClip(String videoPath) {
        videoList.add(new TrimVideoBean(videoPath));
        showLastVideoThumbnail();
        duration = getCurrentDuration();
        setRecordingProgress(duration, maxDuration);
    }

    /**
     * Refuses totals under MIN_VIDEO_TIME seconds, which is 5000 ms.
     */
    private void next() {
        if (duration < MIN_VIDEO_TIME * 1000) {
            TrusperUtils.showAlertDialog(getContext(), null, getString(R.string.make_sure_video_longer_than, MIN_VIDEO_TIME), "Okay", null);
        } else {
            // A clip still recording is stopped through the helper with false, without being
            // appended to the list, and the progress loop is removed.
            if (isRecording) {
                videoHelper.stopRecordingVideo(false);
                mHandler.removeCallbacks(progressRunnable);
                isRecording = !isRecording;
                mRecordButton.setImageResource(isRecording ? R.drawable.record_pause : R.drawable.record);
            }
            GlobalAnalytics.getInstance().log("ADD_TIP_FINISH_RECORD_VIDEO");
            TrusperUtils.showEmptyProgress(getContext());

            // Thumbnails are started on a background thread before merging or navigating.
            makeNecessaryThumbsForVideo();
            if (isModified) {
                isModified = false;
                // A modified list of two or more clips is merged into a new file. The summary page
                // opens only if that file exists afterwards; otherwise the progress dialog is
                // dismissed and the screen stays.
                if (videoList.size() > 1) {
                    final String videoPath = TrusperUtils.getVideoFileNameTime().getAbsolutePath();
                    EditVideoBundle.setVideoPath(videoPath);
                    TaVideoHelper.mergeVideos(videoList, videoPath, true, new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TrusperUtils.dismissProgress();
                                    if (new File(videoPath).exists()) {
                                        go2EditVideoSummaryPage();
                                    }
                                }
                            });
                        }
                    });
                    return;
                }
            }
            // A single clip uses its valid video path directly as the bundle's video path.
            if(videoList.size() == 1){
                EditVideoBundle.setVideoPath(videoList.get(0).getValidVideo());
            }
            TrusperUtils.dismissProgress();
            go2EditVideoSummaryPage();
        }
    }

    /**
     * Creates thumbnails for both the original and trimmed file of every clip on a new thread, so
     * the UI thread is not blocked.
     */
    private void makeNecessaryThumbsForVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (videoList != null && videoList.size() > 0) {
                    for (TrimVideoBean item : videoList) {
                        TaVideoHelper.createVideoThumb(item.video);
                        TaVideoHelper.createVideoThumb(item.trimmedVideo);
                    }
                }
            }
        }).start();
    }

    /**
     * Forwards every extra of the incoming intent together with the clip list, and also stores the
     * list in the bundle before finishing.
     */
    private void go2EditVideoSummaryPage() {
        Intent intent = new Intent(getActivity(), EditVideoTipSummaryActivity.class);
        Intent caIntent = getIntent();
        if (caIntent != null && caIntent.getExtras() != null) {
            intent.putExtras(caIntent.getExtras());
        }
        intent.putExtra("videoList", videoList);
        EditVideoBundle.setVideoList(videoList);
        EditVideoBundle.setModified(false);
        startActivity(intent);
        finish();
    }

    /**
     * Does nothing while recording or with no clips. Otherwise it stores the list and modified
     * flag in the bundle and replaces this screen with the trim page, passing from = -1.
     */
    private void go2ClipVideoPage() {
        if(!isRecording && videoList.size() > 0){
            EditVideoBundle.setVideoList(videoList);
            EditVideoBundle.setModified(isModified);
            Intent intent = new Intent();
            intent.setClass(getContext(), ClipVideoActivity.class);
            intent.putExtra("from", -1);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks for confirmation first. The removal runnable checks the list again because it runs
     * later, then drops the newest clip, updates the bundle and recomputes the duration and
     * segments from the files left.
     */
    private void delete() {
        GlobalAnalytics.getInstance().log("RECORD_VIDEO_TIP_DELETE_CLIP");
        if (videoList != null && videoList.size() > 0) {

            TrusperUtils.getChooseDialog(getContext(), null, "Are you sure you want to remove this clip?", "Cancel", "Yes", null, new Runnable() {
                @Override
                public void run() {
                    if (videoList != null && videoList.size() > 0) {
                        isModified = true;
                        TrimVideoBean removedBean = videoList.remove(videoList.size()-1);
                        EditVideoBundle.setVideoList(videoList);
                        duration = getCurrentDuration();
                        setRecordingProgress(duration, maxDuration);
                        showLastVideoThumbnail();
                    }
                }
            }).show();
        }
    }
    /**
     * Passes the time left under the 180000 ms limit to the picker. A total of 150000 ms passes
     * 30000, and a total at or past the limit shows a toast instead.
     */
    private void uploadClips(){
        long durationLimit = maxVideoDuration - duration;
        if(durationLimit > 0){
            EditVideoBundle.setVideoList(videoList);
            Intent intent = new Intent(getActivity(), PickVideoActivity.class);
            intent.putExtra("hasVideo", videoList.size() > 0);
            intent.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.IMAGE_FROM_CAMERA);
            intent.putExtra("INTENT_DURATION_LIMIT", durationLimit);
            intent.putExtra("capture", true);
            startActivity(intent);
            finish();
        }else {
            TrusperUtils.showToast("The total video length exceeds the limit");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording, so a clip can't be abandoned mid-capture.
        if (!isRecording) {
            close();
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

    /**
     * After the photo access check, it asks for camera and storage permission, then searches the
     * MediaStore videos for a thumbnail source.
     */
    private void checkLocalVideos(LoginRunnable loginRunnable){
        PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getActivity());
        permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(getActivity(),
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        new PermissionManager.SimpleCallback() {
                            @Override
                            public void onPermissionGranted() {

                                // find the most recently modified local video
                                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                Cursor videoCursor = getActivity().getContentResolver()
                                        .query(videoUri, null, null,null,
                                                MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                                    File galleryDirectory = new File(Constants.FILE_DIR);
                                    while (videoCursor.moveToNext()) {

                                        int index = videoCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                        String videoPath = videoCursor.getString(index);

                                        long videoId = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                                        Uri uri = ContentUris.withAppendedId(videoUri, videoId);

                                        // Rows without a path, with a missing file or with a
                                        // zero-length file are skipped.
                                        if(videoPath == null){
                                            continue;
                                        }
                                        File videoFile = new File(videoPath);

                                        if(!videoFile.exists()){
                                            continue;
                                        }

                                        if (videoFile.length() == 0) {
                                            continue;
                                        }

                                        // Stores the content Uri and file path of the first file
                                        // that qualifies, then stops scanning.
                                        if (loginRunnable != null) {
                                            loginRunnable.setObj(uri);
                                            loginRunnable.obj1 = videoPath;
                                            break;
                                        }
                                    }
                                videoCursor.close();
                                // The runnable runs whether or not a video was found. When no row
                                // qualifies, setObj is not called here, and the callback falls
                                // back to the placeholder unless obj is a Uri.
                                if(loginRunnable != null){
                                    loginRunnable.run();
                                }
                            }
                        });
            }
        });
        permissionCheckUtils.checkPermission(PermissionCheckUtils.ACCESS_PHOTOS_PERMISSION);
    }
}
