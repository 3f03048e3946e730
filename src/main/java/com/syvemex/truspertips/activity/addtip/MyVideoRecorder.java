package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * My Video Recorder page. Shows what its starter passed.
 */
public class MyVideoRecorder extends SimplePageActivity {
}
