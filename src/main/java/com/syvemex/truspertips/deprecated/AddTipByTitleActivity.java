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
 * Add Tip By Title page: the first step of a new tip in a topic (Constants.INTENT_TOPIC): its title.
 * Next opens the page editor (AddTipBy3pageActivity) with the topic and the title.
 */
public class AddTipByTitleActivity extends BasicActivity {

    private EditText titleEdit;
    private TopicModel topic;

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
        if (rightText != null) {
            rightText.setText(R.string.next);
        }
    }

    @Override
    protected void initData() {
        topic = (TopicModel) getIntent().getSerializableExtra(Constants.INTENT_TOPIC);
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            rightText.setOnClickListener(v -> next());
        }
    }

    private void next() {
        String tipTitle = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tipTitle)) {
            Toast.makeText(this, R.string.please_input_tip_title, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), AddTipBy3pageActivity.class);
        intent.putExtra(Constants.INTENT_TOPIC, topic);
        intent.putExtra(Constants.INTENT_TIP_TITLE, tipTitle);
        startActivity(intent);
        finish();
    }
}
