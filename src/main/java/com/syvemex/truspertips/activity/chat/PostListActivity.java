/*
 * Hosts a PostListFragment for one topic, or for all posts, under a title bar whose right button
 * starts creating a post. The intent's type, topicId and topicName are copied into a Bundle. That
 * Bundle becomes the arguments of a newly added fragment and is also passed on when adding a post.
 * When the add-post screen returns RESULT_OK for request 1000, the fragment is refreshed after a
 * short delay.
 */
package com.syvemex.truspertips.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;
import java.util.Map;

public class PostListActivity extends BasicActivity implements View.OnClickListener {


    PostListFragment fragment;
    /**
     * Built in initView and reused by the add-post click, so both see the same type, topicId and
     * topicName.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_post_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.comment_title_text);
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        right.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bigger_plus_button_black));
        back.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        // An empty or missing topicName shows "All". topicId defaults to -1 and type to 0 when the
        // intent lacks them.
        String topicName = getIntent().getStringExtra("topicName");
        if (!TextUtils.isEmpty(topicName)) {
            title.setText(topicName);
        } else {
            title.setText("All");
        }
        bundle = new Bundle();
        bundle.putInt("type", getIntent().getIntExtra("type", 0));
        bundle.putInt("topicId", getIntent().getIntExtra("topicId", -1));
        bundle.putString("topicName", topicName);
        // Called from initView; a fragment restored with saved state is reused, otherwise a fresh one is added.
        if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof PostListFragment) {
            // A reused fragment keeps the arguments it was created with; the bundle built above is
            // not applied to it.
            fragment = (PostListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        } else {
            fragment = new PostListFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.comment_title_right:
                // The Runnable is handed to MuselyHelper.loginIntercept rather than run here. When
                // run, it logs CLICK_ADD_POST_BUTTON with the topic id and opens the add-post
                // screen with request code 1000 and the same bundle.
                MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), new LoginRunnable("To create a discussion") {

                    @Override
                    public void run() {
                        Map<String, String> param = new HashMap<>();
                        param.put("From", "Topic Post Feed");
                        param.put("Visibility", "Public");
                        param.put("Topic ID", "" + getIntent().getIntExtra("topicId", -1));

                        GlobalAnalytics.getInstance().log("CLICK_ADD_POST_BUTTON", param);
                        IntentManager.Post.add(getContext(), "Topic Post Feed", getActivity(), 1000, bundle);
                    }
                }));

                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the one passed to IntentManager.Post.add, so only a successful
        // add-post result triggers a refresh. The 800 ms delay is posted through the back button's
        // view, and the null check covers a fragment that was never assigned.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            back.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragment != null)
                        fragment.onRefresh();
                }
            }, 800);
        }
    }

}
