/*
 * Edits the notes of one add-info item of a tip and hands the item back to the caller. initData
 * reads the item from the intent, or starts a new one if none was passed. The title bar's right
 * text, when present, writes the trimmed notes into that same object and returns it with
 * RESULT_OK.
 */
package com.syvemex.truspertips.activity.addtip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.AddInfoModel;
import com.syvemex.truspertips.utils.Constants;

/**
 * Add Info page of a tip being written: the notes of the tip's "add info" item
 * (Constants.INTENT_ADD_INFO). Done returns RESULT_OK with the item, its place kept as it was.
 */
public class AddInfoActivity extends BasicActivity {

    private EditText notesEdit;
    private AddInfoModel addInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        notesEdit = findViewById(R.id.add_info_notes);
        if (title != null) {
            title.setText(R.string.shared_add_info_title);
        }
    }

    @Override
    protected void initData() {
        addInfo = (AddInfoModel) getIntent().getSerializableExtra(Constants.INTENT_ADD_INFO);
        if (addInfo == null) {
            // With no item passed, a fresh one is edited, so Done always returns a non-null item.
            addInfo = new AddInfoModel();
        }
        notesEdit.setText(addInfo.notes);
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            rightText.setOnClickListener(v -> {
                // The handler only sets the notes; the notes are trimmed, so leading and trailing
                // blank lines are dropped.
                addInfo.setNotes(notesEdit.getText().toString().trim());
                setResult(RESULT_OK, new Intent().putExtra(Constants.INTENT_ADD_INFO, addInfo));
                finish();
            });
        }
    }
}
