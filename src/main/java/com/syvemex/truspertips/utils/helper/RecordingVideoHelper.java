/*
 * Drives the old Camera API for preview, photos and MediaRecorder clips. For a plain SurfaceView,
 * the camera opens only while the holder's surface exists and is released when the surface goes.
 * For a GLSurfaceView or no view, the preview goes to an off-screen SurfaceTexture. Recording
 * unlocks the camera to a new MediaRecorder and locks it back when the recorder is released.
 * onPause stops any clip silently and frees the camera, and onResume opens it again.
 */
package com.syvemex.truspertips.utils.helper;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvemex.truspertips.utils.LogUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Records clips (or takes photos) with the camera and MediaRecorder, no filters. A plain
 * SurfaceView shows the preview; a GL view gets a plain renderer and the preview goes to an
 * off-screen texture.
 */
public class RecordingVideoHelper extends SimpleCaptureVideoCallback {

    private static final String TAG = "RecordingVideoHelper";

    protected final SurfaceView surfaceView;
    protected final Context context;
    protected Camera camera;
    protected int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    protected MediaRecorder mediaRecorder;
    private SurfaceTexture previewTexture;
    protected boolean photoMode;
    /**
     * Set by the holder callbacks; openCamera refuses to start a plain-view preview while it is
     * false.
     */
    private boolean surfaceReady;

    public RecordingVideoHelper(SurfaceView surfaceView, Context context) {
        this.surfaceView = surfaceView;
        this.context = context;
        setUpSurface();
    }

    public void preferFrontFacingCamera() {
        // Front is chosen only when the device reports more than one camera, so a single-camera
        // device keeps the back id.
        if (Camera.getNumberOfCameras() > 1) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    /** Photo mode: the camera takes pictures and records nothing. */
    public void setPhotoMode(boolean photoMode) {
        this.photoMode = photoMode;
    }

    public void takePicture(Camera.PictureCallback callback) {
        if (camera == null) {
            openCamera();
        }
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    protected void setUpSurface() {
        if (surfaceView instanceof GLSurfaceView) {
            GLSurfaceView glSurfaceView = (GLSurfaceView) surfaceView;
            // The GL view uses ES 2 with a renderer that only clears each frame to opaque black;
            // the camera preview goes to the off-screen texture, not to this view.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    GLES20.glViewport(0, 0, width, height);
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    GLES20.glClearColor(0f, 0f, 0f, 1f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                }
            });
        } else if (surfaceView != null) {
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceReady = true;
                    openCamera();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surfaceReady = false;
                    releaseCamera();
                }
            });
        }
    }

    @Override
    public boolean isSupportFilter() {
        return false;
    }

    protected void openCamera() {
        // Any previous camera and texture are released first, so switching or reopening never
        // holds two cameras.
        releaseCamera();
        try {
            camera = Camera.open(cameraId);
            if (surfaceView != null && !(surfaceView instanceof GLSurfaceView)) {
                // Opening before surfaceCreated leaves no display to preview on, so the camera is
                // released again and stays null until surfaceCreated reopens it.
                if (!surfaceReady) {
                    camera.release();
                    camera = null;
                    return;
                }
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceView.getHolder());
            } else {
                // An off-screen texture receives the preview when there is no plain SurfaceView to
                // show it.
                previewTexture = new SurfaceTexture(10);
                camera.setPreviewTexture(previewTexture);
            }
            applyFlash();
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.w(TAG, "openCamera: " + e.getMessage());
            camera = null;
        }
    }

    protected void releaseCamera() {
        if (camera != null) {
            try {
                // Errors from stop or release are only logged; the field and the texture are
                // cleared regardless, so the next open starts fresh.
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                LogUtils.w(TAG, "releaseCamera: " + e.getMessage());
            }
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Devices without flash report null modes and are left untouched. TORCH keeps the
            // light on for the whole clip instead of firing once.
            if (parameters.getSupportedFlashModes() != null) {
                parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "flash: " + e.getMessage());
        }
    }

    @Override
    public void setFlash(boolean on) {
        // The flag is stored first so that a later openCamera applies it too, even when no camera
        // is open now.
        super.setFlash(on);
        applyFlash();
    }

    @Override
    public void changeCamera() {
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    @Override
    public void reopenCamera() {
        openCamera();
    }

    @Override
    public void startRecordingVideo() {
        if (camera == null) {
            openCamera();
        }
        // Nothing is recorded without a camera or an output path, or in photo mode.
        if (camera == null || videoPath == null || photoMode) {
            return;
        }
        try {
            // This follows MediaRecorder's required sequence: unlock the camera for it, set the
            // sources before the profile, set the output and orientation hint before prepare, then
            // start.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            LogUtils.w(TAG, "startRecordingVideo: " + e.getMessage());
            // A failure at any step releases the recorder and locks the camera back to this
            // process.
            releaseRecorder();
        }
    }

    @Override
    public void stopRecordingVideo(boolean notify) {
        if (mediaRecorder != null) {
            try {
                // stop throws when no valid data was recorded, such as right after start; the
                // error is logged and the recorder is still released.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                LogUtils.w(TAG, "stopRecordingVideo: " + e.getMessage());
            }
            releaseRecorder();
        }
        // The page is notified whether or not a recorder was running.
        if (notify) {
            notifyStopped();
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset before release returns the recorder to idle, and the camera is then relocked
            // so the preview can carry on.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        openCamera();
    }

    @Override
    public void onPause() {
        // Stopping without notify keeps a pause from looking like a finished clip to the page.
        stopRecordingVideo(false);
        releaseCamera();
    }
}
