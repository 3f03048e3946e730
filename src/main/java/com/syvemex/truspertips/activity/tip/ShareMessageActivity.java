/*
 * Takes the user's message from an edit box. On the right title text, it either returns the
 * message straight away or first sends it with TipsService.shareTipToFriend, depending on tipId.
 * Both paths end in done, which returns the starter's extras plus the message and an empty friend
 * list.
 */
package com.syvemex.truspertips.activity.tip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.content.Intent;
import android.widget.EditText;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.FriendModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Share Message page: the message that goes with a share to all friends ("isall"). A tip ("tipId"
 * above 0) is shared from here; otherwise the starter shares and gets the message back as
 * Constants.ACTION_COMMENT (prefilled from Constants.INTENT_TEXT). RESULT_OK once sent.
 */
public class ShareMessageActivity extends BasicActivity {

    private EditText editText;
    /**
     * -1 when the intent has none; any value of 0 or less means the page sends nothing itself.
     */
    private long tipId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_message);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        editText = findViewById(R.id.edit);
        if (title != null) {
            title.setText(R.string.shared_share_message_title);
        }
    }

    @Override
    protected void initData() {
        tipId = getIntent().getLongExtra("tipId", -1L);
        String text = getIntent().getStringExtra(Constants.INTENT_TEXT);
        if (text != null) {
            editText.setText(text);
        }
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            rightText.setOnClickListener(v -> send());
        }
    }

    private void send() {
        final String message = editText.getText().toString().trim();
        // For example, with no "tipId" extra tipId is -1, so the trimmed message is returned
        // without a request.
        if (tipId <= 0) {
            done(message);
            return;
        }
        // The request body is a JSON object with keys "b" (the message) and "v"; put with a
        // non-null key and a string value does not throw.
        JSONObject md = new JSONObject();
        try {
            md.put("b", message);
            md.put("v", "f");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrusperUtils.showEmptyProgress(getContext());
        // The handler closes the progress dialog on every reply, whether it succeeded or not.
        new TipsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TrusperUtils.dismissProgress();
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    done(message);
                } else {
                    // On failure the page stays open with the text still in the box, so sending
                    // can be tried again.
                    TrusperUtils.showAlertDialog(getString(R.string.shared_share_message_failed), getContext(), R.string.ok);
                }
            }
        }).shareTipToFriend(tipId, md.toString());
    }

    private void done(String message) {
        Intent data = new Intent();
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        data.putExtra(Constants.ACTION_COMMENT, message);
        // An empty friend list is always added, so starters that read this key get no friends
        // rather than null.
        data.putParcelableArrayListExtra(Constants.ACTION_FRIEND, new ArrayList<FriendModel>());
        setResult(RESULT_OK, data);
        finish();
    }
}
