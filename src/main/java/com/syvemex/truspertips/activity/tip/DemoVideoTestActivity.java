/*
 * Points the base video player at a URL taken from the intent, falling back to the configured
 * tutorial URL, and turns on auto-play. Taps on the player view reach onClick, which toggles
 * playback.
 */
package com.syvemex.truspertips.activity.tip;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.BasicVideoPlayActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;

/**
 * Demo Video Test page (debug pages): plays the video of Constants.INTENT_WEB_URL, else the configured
 * video tip tutorial, in the app's player; a tap on the player plays or pauses it.
 */
public class DemoVideoTestActivity extends BasicVideoPlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_demo_video_test);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        String url = getIntent().getStringExtra(Constants.INTENT_WEB_URL);
        // An absent or empty extra falls back to the tutorial URL.
        if (TextUtils.isEmpty(url)) {
            url = AppConfigHelper.getVtipVideoTutorialUrl();
        }
        // If both URLs are empty, contentUri is left as the base class set it.
        if (!TextUtils.isEmpty(url)) {
            contentUri = Uri.parse(url);
        }
        shouldAutoPlay = true;
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        // The activity itself is the listener, so taps go to onClick below.
        simpleExoPlayerView.setOnClickListener(this);
    }

    @Override
    protected PlayerView getSimpleExoPlayerView() {
        // The view is looked up here and also stored in the field that setEvent uses.
        simpleExoPlayerView = (PlayerView) findViewById(R.id.player_view);
        return simpleExoPlayerView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.player_view) {
            // Only taps on the player view act, and the argument passed is null.
            playOrPause(null);
        }
    }
}
