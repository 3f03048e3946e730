/*
 * Edits the title of a tip and returns it together with the topic it came in with. done checks
 * that the trimmed title is not empty before calling onTitleDone. Subclasses override onTitleDone
 * to decide what happens next; AddTipByTitleActivity, for one, goes forward instead of back.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.utils.Constants;

/**
 * Edit Tip page: the title of the tip being written (Constants.INTENT_TIP_TITLE), in its topic
 * (Constants.INTENT_TOPIC). Done, it returns RESULT_OK with the title and the topic.
 */
public class EditTipActivity extends BasicActivity {

    protected EditText titleEdit;
    /**
     * Read from the intent in initData and passed on untouched; it is null when the starting
     * intent has none.
     */
    protected TopicModel topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_tip);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleEdit = findViewById(R.id.tip_title);
        if (title != null) {
            title.setText(R.string.tips_edit_tip_title);
        }
    }

    @Override
    protected void initData() {
        topic = (TopicModel) getIntent().getSerializableExtra(Constants.INTENT_TOPIC);
        String tipTitle = getIntent().getStringExtra(Constants.INTENT_TIP_TITLE);
        // A missing title leaves the field as the layout defines it.
        if (tipTitle != null) {
            titleEdit.setText(tipTitle);
        }
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            rightText.setOnClickListener(v -> done());
        }
    }

    private void done() {
        // The title is trimmed first, so one made only of spaces counts as empty: the toast shows
        // and the page stays open.
        String tipTitle = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tipTitle)) {
            Toast.makeText(this, R.string.please_input_tip_title, Toast.LENGTH_SHORT).show();
            return;
        }
        onTitleDone(tipTitle);
    }

    /** The title typed and not empty: goes back with it and the topic. */
    protected void onTitleDone(String tipTitle) {
        Intent data = new Intent();
        data.putExtra(Constants.INTENT_TIP_TITLE, tipTitle);
        data.putExtra(Constants.INTENT_TOPIC, topic);
        setResult(RESULT_OK, data);
        finish();
    }
}
