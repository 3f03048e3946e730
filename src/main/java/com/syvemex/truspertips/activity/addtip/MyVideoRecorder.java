/*
 * Wraps the system video capture activity in an activity that returns a file path. onCreate
 * launches the capture once with a 60-second limit. onActivityResult turns the returned uri into a
 * path with FileUtils.getPath and ends the activity either way.
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FileUtils;

/**
 * My Video Recorder: records a video with the camera (up to 60 seconds, as the add-tip page asks
 * for) and returns RESULT_OK with its path as Constants.INTENT_VIDEO_PATH; cancelled, it returns
 * RESULT_CANCELED.
 */
public class MyVideoRecorder extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched only on first creation; after the activity is recreated, the capture already
        // running will still deliver its result, so starting another would open a second camera.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Duration limit in seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
            intent.putExtra("EXTRA_VIDEO_QUALITY", 0);
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guards against a null data intent, which can arrive when capture is cancelled.
        Uri uri = data == null ? null : data.getData();
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && uri != null) {
            Intent result = new Intent();
            result.setData(uri);
            // The uri is also set as the result's data, so callers can use either the uri or the
            // resolved path.
            result.putExtra(Constants.INTENT_VIDEO_PATH, FileUtils.getPath(this, uri));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        // The activity finishes on success, cancel and any other result code alike.
        finish();
    }
}
