/*
 * Collects a group name and description and nests them into one JSON body for GroupService. Its
 * Handler reply decides the outcome: RESPONSE_SUCCESS finishes the page with RESULT_OK, and any
 * other reply shows a toast and keeps the page open. The progress shown before the request is
 * dismissed in the reply on both paths.
 */
package com.syvemex.truspertips.activity.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.business.group.GroupService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create a group: a name and a description, sent as {"gd":{"n":name,"b":description}} through
 * GroupService.addGroupPreparation. A created group closes the page with RESULT_OK, which the
 * callers (request code 1000) answer by reloading their groups.
 */
public class GroupCreateActivity extends BasicActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText descriptionEdit;
    /**
     * The page's only action is the title bar's right-hand text, not a separate button.
     */
    private TextView createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_create);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        nameEdit = findViewById(R.id.group_name);
        descriptionEdit = findViewById(R.id.group_description);
        createButton = findViewById(R.id.comment_title_right_text);
    }

    @Override
    protected void initData() {
        // The inherited title view can be absent, so it is only set when present.
        if (title != null) {
            title.setText(R.string.community_create_group);
        }
    }

    @Override
    protected void setEvent() {
        createButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String name = nameEdit.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is rejected. The description may be
        // empty and is sent as an empty string.
        if (TextUtils.isEmpty(name)) {
            TrusperUtils.showToast(getString(R.string.community_enter_group_name));
            return;
        }
        JSONObject group = new JSONObject();
        try {
            JSONObject gd = new JSONObject();
            gd.put("n", name);
            gd.put("b", descriptionEdit.getText().toString().trim());
            group.put("gd", gd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress stays up until the Handler reply below dismisses it, whether the request
        // worked or not.
        TrusperUtils.showEmptyProgress(this);
        new GroupService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TrusperUtils.dismissProgress();
                // Only RESPONSE_SUCCESS counts as created. Any other what leaves both fields
                // filled, so the user can tap again.
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    TrusperUtils.showToast(getString(R.string.community_group_not_created));
                }
            }
        }).addGroupPreparation(group.toString(), null, null, null);
    }
}
