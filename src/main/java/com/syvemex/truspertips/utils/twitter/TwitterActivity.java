/*
 * Builds its layout in code: a text box, a counter of characters left, and Cancel and Tweet
 * buttons. initView fills the box from the intent. setEvent keeps the counter and the Tweet button
 * in step with each edit and wires both buttons. Tweet opens the web intent URL with the trimmed,
 * encoded text and then finishes.
 */
package com.syvemex.truspertips.utils.twitter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The tweet page: the text of Intent.EXTRA_TEXT to edit, then "Tweet" hands it to Twitter's web
 * composer and finishes with RESULT_OK; "Cancel" or back finishes with RESULT_CANCELED.
 */
public class TwitterActivity extends BasicActivity {

    public static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";
    public static final int MAX_LENGTH = 280;

    private EditText tweetView;
    private TextView countView;
    private Button tweetButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Building the layout before super.onCreate means tweetView, countView and the buttons are
        // already set while super.onCreate runs.
        setContentView(buildLayout());
        super.onCreate(savedInstanceState);
    }

    private LinearLayout buildLayout() {
        // 16 dp, converted to pixels for the screen's density, pads all four sides.
        int padding = TrusperUtils.dip2px(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        tweetView = new EditText(this);
        tweetView.setGravity(Gravity.TOP);
        tweetView.setMinLines(4);
        countView = new TextView(this);
        countView.setGravity(Gravity.END);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        tweetButton = new Button(this);
        tweetButton.setText("Tweet");
        buttons.addView(cancelButton);
        buttons.addView(tweetButton);
        layout.addView(tweetView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(countView);
        layout.addView(buttons);
        return layout;
    }

    @Override
    protected void initView() {
        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // A missing extra starts with an empty box, which leaves Tweet disabled.
        tweetView.setText(text == null ? "" : text);
        updateCount();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
        tweetView.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                updateCount();
            }
        });
        tweetButton.setOnClickListener(v -> tweet());
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void updateCount() {
        // Counts the raw text before the trim done in tweet: 290 characters show -10 and disable
        // Tweet, as does an empty box.
        int left = MAX_LENGTH - tweetView.length();
        countView.setText(String.valueOf(left));
        tweetButton.setEnabled(left >= 0 && tweetView.length() > 0);
    }

    private void tweet() {
        // Because of the trim, text of only spaces passes the counter check but is ignored here,
        // and the page stays open.
        String text = tweetView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Uri.encode escapes spaces, ampersands and other reserved characters so the whole text
        // stays one query value: "a b&c" becomes "a%20b%26c".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_URL + Uri.encode(text)));
        try {
            // RESULT_OK means only that the composer was opened, not that anything was posted.
            // With no app to open the URL the result is RESULT_CANCELED, and the page finishes in
            // both cases.
            startActivity(intent);
            setResult(RESULT_OK);
        } catch (ActivityNotFoundException e) {
            TrusperUtils.showToast("No app can open Twitter.");
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
