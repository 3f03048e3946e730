/*
 * Turns a pasted YouTube link into a video result for a tip page. done() extracts the video id
 * with videoId(); if none is found it shows an alert and the page stays open. Otherwise it builds
 * a JSONObject with the id and the default, medium and high thumbnail addresses derived from that
 * id. It returns a YoutubeSearchVideo made from that JSON, along with a watch address built from
 * the id.
 */
package com.syvemex.truspertips.activity.addtip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.addtip.YoutubeSearchVideo;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YouTube page: the link of a YouTube video for a tip page. Done, it returns RESULT_OK with the video
 * as Constants.INTENT_YOUTUBE and its watch address as Constants.INTENT_VIDEO_PATH.
 */
public class YouTubeActivity extends BasicActivity {

    private EditText linkEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_youtube);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        linkEdit = findViewById(R.id.youtube_link);
        if (title != null) {
            title.setText(R.string.tips_youtube_title);
        }
    }

    /**
     * Nothing is preloaded; the link field starts empty.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            rightText.setOnClickListener(v -> done());
        }
    }

    private void done() {
        String videoId = videoId(linkEdit.getText().toString().trim());
        // An empty field, or a link whose id could not be found, shows an alert and keeps the page
        // open.
        if (TextUtils.isEmpty(videoId)) {
            TrusperUtils.showAlertDialog(getString(R.string.tips_youtube_no_video), getContext(), R.string.ok);
            return;
        }
        // The thumbnail addresses are built from the id alone; no request is made to check that
        // the video exists.
        JSONObject json = new JSONObject();
        try {
            json.put("id_videoId", videoId);
            json.put("thumbnails_default_url", "https://i.ytimg.com/vi/" + videoId + "/default.jpg");
            json.put("thumbnails_medium_url", "https://i.ytimg.com/vi/" + videoId + "/mqdefault.jpg");
            json.put("thumbnails_high_url", "https://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent data = new Intent();
        data.putExtra(Constants.INTENT_YOUTUBE, new YoutubeSearchVideo(json));
        data.putExtra(Constants.INTENT_VIDEO_PATH, "https://www.youtube.com/watch?v=" + videoId);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The video id of a YouTube link (youtube.com/watch?v=, youtu.be/, /embed/, /shorts/) or of a bare id. */
    private static String videoId(String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        // Text without a slash is taken as a bare id as it stands, for example "abc123".
        if (!link.contains("/")) {
            return link;
        }
        Uri uri = Uri.parse(link.contains("://") ? link : "https://" + link);
        // A "v" query parameter wins; for example, "youtube.com/watch?v=abc123&t=5" gives
        // "abc123".
        String v = uri.getQueryParameter("v");
        if (!TextUtils.isEmpty(v)) {
            return v;
        }
        // With no "v" parameter, the last path segment is the id, as in "/embed/abc123" or
        // "/shorts/abc123".
        return uri.getLastPathSegment();
    }
}
