/*
 * Plays a tutorial video full screen on top of the shared player base class, looping it and
 * keeping the user there until they tap get started. The video address comes from the intent or,
 * if absent, from app config. initView, initData and setEvent extend the base class's own steps,
 * and onClick handles the get-started and sound buttons.
 */
package com.syvemex.truspertips.activity.tip;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.BasicVideoPlayActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

public class VideoTutorialActivity extends BasicVideoPlayActivity {
    View getStarted;
    ImageView soundState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_tutorial);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        getStarted=findViewById(R.id.get_started);
        soundState=(ImageView)findViewById(R.id.sound_state);

    }

    @Override
    protected void initData() {
        super.initData();
        // An empty intent URL falls back to the configured tutorial URL; if both are empty,
        // contentUri is left as it was.
        String url=getIntent().getStringExtra(Constants.INTENT_WEB_URL);
        if (TextUtils.isEmpty(url)){
            url=AppConfigHelper.getVtipVideoTutorialUrl();
        }
        if (!TextUtils.isEmpty(url)){
            // A parse failure is dropped silently, leaving contentUri unchanged.
            try {
                contentUri = Uri.parse(url);
            }catch (Exception e){}

        }
        shouldAutoPlay=true;
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        getStarted.setOnClickListener(this);
        soundState.setOnClickListener(this);

    }

    @Override
    protected PlayerView getSimpleExoPlayerView() {
         simpleExoPlayerView = (PlayerView) findViewById(R.id.player_view);
        return simpleExoPlayerView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.get_started:
                // Hands off to the tip add screen, then closes the tutorial so it does not stay in
                // the back stack.
                IntentManager.Tip.add(getContext(),true);
                finish();
                break;
            case R.id.sound_state:
                if (player!=null){
                    // A volume of exactly 0 counts as muted; the icon is switched to show the
                    // state just set.
                    if(player.getVolume()==0){
                        soundState.setImageResource(R.drawable.sound_on);
                        player.setVolume(20f);
                    }else {
                        soundState.setImageResource(R.drawable.sound_off);
                        player.setVolume(0f);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
       // Reaching the end seeks back to the start and resumes, so the tutorial loops until the
       // user leaves via get started.
       isPlayFinished=playbackState== Player.STATE_ENDED;
       if (player!=null){
           if (isPlayFinished){
               player.seekTo(0);
               resumePlay();
           }
       }
    }

    @Override
    public void onBackPressed() {
        //keep users from leaving the video tutorial with the hardware back button
    }
}
