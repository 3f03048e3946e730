/*
 * Runs a full-screen camera screen that takes one photo through RecordingVideoHelper in photo
 * mode, optionally over a guide frame picked by intent extras. A capture is saved to photoPath,
 * turned upright when needed, and then PhotoConfirmFragment opens with request code 100. When that
 * returns OK, square mode crops the same file to 1:1 with UCrop; otherwise, or after the crop, the
 * path and step are sent back to the caller. onResume and onPause are passed on to the helper, and
 * safeToTakePicture blocks overlapping captures.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.PhotoConfirmFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.RecordingVideoHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;

@SuppressWarnings("deprecation")
public class TakePictureActivity extends BasicActivity {
    private RecordingVideoHelper videoHelper;
    private ImageView mRecordButton;
    private ImageView mFlashButton;
    private ImageView mChangeCameraButton;

    /**
     * Indexed by the "step" extra: 0, 1 and 2 pick one of the three guide frames.
     */
    private int[] maskImages = new int[]{R.drawable.mask_middle, R.drawable.mask_left, R.drawable.mask_right};
    private int step;
    private boolean square;
    private String photoPath;

    private Handler mHandler = new Handler();
    private boolean isFlashOn;
    private View cancelView;
    protected SurfaceView surfaceView;

    /**
     * Set to false once a capture is started, and set back to true by the picture callback and by
     * onResume, so repeated taps don't start overlapping captures.
     */
    private boolean safeToTakePicture = true;

    /**
     * When true the frame is hidden, overriding both the step frame and an explicit mask.
     */
    private boolean noframes = false;
    private ImageView frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_take_picture);

        super.onCreate(savedInstanceState);
        videoHelper = new RecordingVideoHelper(surfaceView, getActivity());
        videoHelper.preferFrontFacingCamera();
        videoHelper.setPhotoMode(true);
        // One fixed path per activity: each capture overwrites the same file, and that path is
        // what gets cropped and returned.
        photoPath = TrusperUtils.getPhotoFileName().getAbsolutePath();
        step = getIntent().getIntExtra("step", -1);
        square = getIntent().getBooleanExtra("square", false);
        noframes = getIntent().getBooleanExtra("noframes", false);
        int mask = getIntent().getIntExtra("mask", -1);
        // The default -1, or any value outside 0–2, shows no step frame.
        if (step >= 0 && step < maskImages.length) {
            frameView.setImageResource(maskImages[step]);
            frameView.setVisibility(View.VISIBLE);
        }

        // Applied after the step frame, so a positive mask resource replaces it.
        if (mask > 0) {
            frameView.setImageResource(mask);
            frameView.setVisibility(View.VISIBLE);
        }

        // With square and frames on, the frame gets 30 dp margins on every side.
        if (noframes)
            frameView.setVisibility(View.GONE);
        else if (square) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
            int margin = TrusperUtils.dip2px(getContext(), 30);
            relativeParams.rightMargin = margin;
            relativeParams.leftMargin = margin;
            relativeParams.bottomMargin = margin;
            relativeParams.topMargin = margin;
        }
    }

    @Override
    protected void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
        // The preview height is 4/3 of the screen width, a 3:4 portrait area: 1080 px wide gives
        // 1440 px high.
        marginLayoutParams.height = getResources().getDisplayMetrics().widthPixels * 4 / 3;

        mChangeCameraButton = (ImageView) findViewById(R.id.change_camera);
        mFlashButton = (ImageView) findViewById(R.id.flash);
        mRecordButton = (ImageView) findViewById(R.id.record_button);
        cancelView = findViewById(R.id.cancel);
        frameView = (ImageView) findViewById(R.id.frame);
    }

    @Override
    protected void setEvent() {
        cancelView.setOnClickListener(view -> finish());
        mFlashButton.setOnClickListener(view -> changeFlash(null));
        mChangeCameraButton.setOnClickListener(view -> videoHelper.changeCamera());
        mRecordButton.setOnClickListener(view -> takePhoto());

        // Double tap on the preview switches the camera
        surfaceView.setOnClickListener(new View.OnClickListener() {
            // Keeps the times of the last two taps. The second of two taps within 600 ms switches
            // the camera, and taps for the next 1100 ms are ignored. For example, taps at 1000 and
            // 1400 trigger a switch (1000 ≥ 1400 − 600), and a tap before 2500 does nothing.
            private long[] mHits = new long[2];
            private long lastTrigged;

            @Override
            public void onClick(View v) {
                if (SystemClock.uptimeMillis() - lastTrigged < 1100)
                    return;

                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 600)) {
                    lastTrigged = SystemClock.uptimeMillis();
                    doubleTapped();
                    // Clearing both times makes the next tap start a new pair instead of pairing
                    // with an old one.
                    mHits[0] = 0;
                    mHits[1] = 0;
                }
            }
        });
    }

    private void doubleTapped() {
        videoHelper.changeCamera();
    }

    /**
     * null toggles the flash; a value forces it on or off.
     */
    private void changeFlash(Boolean toFlashOn) {
        if (toFlashOn != null) {
            isFlashOn = toFlashOn;
        } else {
            isFlashOn = !isFlashOn;
        }
        updateFlashButton();
        videoHelper.setFlash(isFlashOn);
    }

    private void updateFlashButton() {
        // A disabled button always shows the disabled icon, whatever isFlashOn holds.
        if (mFlashButton.isEnabled()) {
            mFlashButton.setImageResource(isFlashOn ? R.drawable.flash_enabled : R.drawable.flash);
        } else {
            mFlashButton.setImageResource(R.drawable.flash_disabled);
        }
    }

    /**
     * Disabling also forces the flash off, so the helper isn't left with the flash on.
     */
    public void setFlashEnabled(boolean enabled) {
        mFlashButton.setEnabled(enabled);
        if (!enabled) {
            changeFlash(false);
        } else {
            updateFlashButton();
        }
    }

    private void takePhoto() {
        if (safeToTakePicture) {
            try {
                videoHelper.takePicture(new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        String tempFileName = TrusperUtils.getPhotoFileName().getAbsolutePath();
                        // The raw bytes are written to a temporary file so the photo's orientation
                        // can be read from it below.
                        File tempFile = TrusperUtils.getFile(data, tempFileName);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null) {
                            // The decoded image is saved unrotated first. If a rotation is
                            // applied, the rotated image overwrites the same path.
                            File file = TrusperUtils.getFilePathByBitmap(bitmap, photoPath, 100);
                            Bitmap rotateBitmap = null;
                            if (tempFile != null && tempFile.exists()) {
                                int degree = TrusperUtils.getPhotoOrientation(tempFileName);
                                // Only quarter turns are applied; 0 or any other value keeps the
                                // image as decoded.
                                if (degree == 90 || degree == 180 || degree == 270)
                                    rotateBitmap = rotate(bitmap, degree);
                                if (rotateBitmap != null)
                                    file = TrusperUtils.getFilePathByBitmap(rotateBitmap, photoPath, 100);
                            }

                            try {
                                if (bitmap != null)
                                    bitmap.recycle();
                                if (rotateBitmap != null)
                                    rotateBitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reset on both the success and the failure path so the shutter works
                            // again.
                            safeToTakePicture = true;
                            if (file != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("photo", photoPath);
                                // Request code 100 is the value onActivityResult checks to
                                // continue with the crop or the return.
                                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), PhotoConfirmFragment.class, bundle, 100);
                                return;
                            }
                        }

                        // Reached when the bytes can't be decoded or no file was written.
                        safeToTakePicture = true;
                        TrusperUtils.showToast("Take photo failed.");
                    }
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            safeToTakePicture = false;
        }
    }

    /**
     * Returns a new rotated bitmap with filtering and leaves the input alone; the caller recycles
     * both.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Capture is re-enabled after the helper resumes, clearing a guard left from before the
        // pause.
        videoHelper.onResume();
        safeToTakePicture = true;
    }

    @Override
    protected void onPause() {
        videoHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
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
    protected void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on; a cancelled confirm or crop leaves this screen open for
        // another shot.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Square mode crops the file in place with a 1:1 ratio. The crop result comes back
                // as UCrop.REQUEST_CROP and is returned from there.
                if (square) {
                    File file = new File(photoPath);
                    UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                            .withOptions(TrusperUtils.getUCropOptions(getContext()))
                            .withAspectRatio(1.0f, 1.0f)
                            .start(this);
                } else {
                    setResultBack(resultCode);
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                setResultBack(resultCode);
            }
        }
    }

    /**
     * Returns the photo path and the step from the intent, or -1 when no step was given, then
     * closes the screen.
     */
    protected void setResultBack(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("photo", photoPath);
        intent.putExtra("step", step);
        setResult(resultCode, intent);
        finish();
    }
}
