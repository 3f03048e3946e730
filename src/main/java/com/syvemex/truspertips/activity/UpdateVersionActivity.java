/*
 * Asks the user to update the app, showing the message passed in the intent. The update button
 * builds a store intent for this package and goes on only when TrusperUtils.resolveIntent accepts
 * it. It then records the update, opens the store and closes the page. "Later" only closes the
 * page.
 */
package com.syvemex.truspertips.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Asks to update the app: shows the text its starter passed (Constants.INTENT_TITLE_TEXT);
 * "Update" opens the app's store page, "Later" closes the page.
 */
public class UpdateVersionActivity extends BasicActivity {

    protected TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_version);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        messageView = findViewById(R.id.update_version_message);
    }

    @Override
    protected void initData() {
        messageView.setText(getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT));
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.update_version_update).setOnClickListener(v -> {
            // getPackageName makes the link point at this app, whatever package it is built as.
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            // When resolveIntent rejects the intent, the page stays open. The no-store string is
            // handed to resolveIntent for that case.
            if (TrusperUtils.resolveIntent(getContext(), market, getString(R.string.update_version_no_store))) {
                TrusperUtils.updateLatestVersion(getContext());
                startActivity(market);
                finish();
            }
        });
        findViewById(R.id.update_version_later).setOnClickListener(v -> finish());
    }
}
