/*
 * A single-field text editor shared by several pages through subclasses. initData applies the
 * title, the button label and the optional length limit from the intent, then loads the text. The
 * TextWatcher refreshes the "n/limit" counter after every edit. done() returns the text under the
 * same key it was read from, alongside every extra the starter sent.
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.Constants;

/**
 * A text editor page. The starter passes the text (getTextKey(), by default
 * Constants.INTENT_TEXT_CONTENT), the title, the right button's label and a length limit
 * (Constants.INTENT_TEXT_NUMBER_LIMIT, 0 = none). The right button returns RESULT_OK with the
 * starter's extras and the edited text under the same key; back returns nothing.
 */
public class EditTextBasicActivity extends BasicActivity {

    protected EditText editText;
    protected TextView limitView;
    /**
     * The maximum length from the intent; 0, or any value below 1, means no limit, and the counter
     * is then hidden.
     */
    protected int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_text_basic);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setTitleUpperCase(TextView title) {
    }

    /** The extra that holds the text, both ways. */
    protected String getTextKey() {
        return Constants.INTENT_TEXT_CONTENT;
    }

    @Override
    protected void initView() {
        editText = findViewById(R.id.edit_text_basic_content);
        limitView = findViewById(R.id.edit_text_basic_limit);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String pageTitle = intent.getStringExtra(Constants.INTENT_TITLE_TEXT);
        // An empty or missing title extra leaves the title from the layout in place.
        if (title != null && !TextUtils.isEmpty(pageTitle)) {
            title.setText(pageTitle);
        }
        String rightButtonText = intent.getStringExtra(Constants.INTENT_TITLE_RIGHT_BUTTON_TEXT);
        if (rightText != null && !TextUtils.isEmpty(rightButtonText)) {
            rightText.setText(rightButtonText);
        }
        limit = intent.getIntExtra(Constants.INTENT_TEXT_NUMBER_LIMIT, 0);
        if (limit > 0) {
            // setFilters replaces any filters the layout set on this field with the single length
            // filter.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }
        String text = intent.getStringExtra(getTextKey());
        if (!TextUtils.isEmpty(text)) {
            // Incoming text longer than the limit is cut; for example, with limit 5, "abcdefg"
            // becomes "abcde". The cursor is then put at the end.
            editText.setText(limit > 0 && text.length() > limit ? text.substring(0, limit) : text);
            editText.setSelection(editText.getText().length());
        }
        // Called even when no text came in, so the counter starts as "0/limit", or stays hidden
        // when there is no limit.
        refreshLimit();
    }

    @Override
    protected void setEvent() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshLimit();
            }
        });
        if (rightText != null) {
            rightText.setOnClickListener(v -> done());
        }
    }

    private void refreshLimit() {
        // With no limit the view is hidden but still gets text such as "3/0"; only the visibility
        // marks the limit as off.
        limitView.setVisibility(limit > 0 ? View.VISIBLE : View.GONE);
        limitView.setText(editText.getText().length() + "/" + limit);
    }

    /**
     * Returns the result and closes the page; the keyboard is hidden first.
     */
    protected void done() {
        hideSoftKeyboard();
        Intent data = new Intent();
        if (getIntent().getExtras() != null) {
            // The starter's extras are copied first, so values such as the page index come back
            // without each subclass handling them.
            data.putExtras(getIntent().getExtras());
        }
        // Put after putExtras so the edited text overwrites the original text under the same key;
        // the text is trimmed, so "  hi " comes back as "hi".
        data.putExtra(getTextKey(), editText.getText().toString().trim());
        setResult(RESULT_OK, data);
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
