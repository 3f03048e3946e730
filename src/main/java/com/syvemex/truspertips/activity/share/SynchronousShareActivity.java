/*
 * Lets the user tick the Facebook, Twitter and Pinterest boxes, and on publish turns the ticked
 * boxes into a list of ShareToType enum names that goes back to the starter. initView looks up the
 * views, and only setEvent adds behaviour, because initData has nothing to load.
 */
package com.syvemex.truspertips.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.ShareToType;

import java.util.ArrayList;

/**
 * Before a tip is published: the networks to share it to at the same time. "Publish" returns
 * RESULT_OK with "shares", the chosen networks (ShareToType names); back returns nothing.
 */
public class SynchronousShareActivity extends BasicActivity {

    private CheckBox facebookBox;
    private CheckBox twitterBox;
    private CheckBox pinterestBox;
    private Button publishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, as the other pages here also do, so it is in
        // place before the base class continues its setup.
        setContentView(R.layout.activity_synchronous_share);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        facebookBox = findViewById(R.id.synchronous_share_facebook);
        twitterBox = findViewById(R.id.synchronous_share_twitter);
        pinterestBox = findViewById(R.id.synchronous_share_pinterest);
        publishButton = findViewById(R.id.synchronous_share_publish);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
        publishButton.setOnClickListener(v -> {
            // Names are added in a fixed order: Facebook, Twitter, Pinterest. With only Twitter
            // and Pinterest ticked the list is [SHARE_TO_TWITTER, SHARE_TO_PINTEREST]. With none
            // ticked the list is empty but is still returned with RESULT_OK.
            ArrayList<String> shares = new ArrayList<>();
            if (facebookBox.isChecked()) {
                shares.add(ShareToType.SHARE_TO_FB.name());
            }
            if (twitterBox.isChecked()) {
                shares.add(ShareToType.SHARE_TO_TWITTER.name());
            }
            if (pinterestBox.isChecked()) {
                shares.add(ShareToType.SHARE_TO_PINTEREST.name());
            }
            setResult(RESULT_OK, new Intent().putExtra("shares", shares));
            finish();
        });
    }

    /**
     * The base class obtains the activity and the context through these two methods, and this page
     * is both.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
