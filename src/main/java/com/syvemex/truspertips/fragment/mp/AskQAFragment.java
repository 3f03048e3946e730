/*
 * Lets the user type a question. The submit button is enabled only while the trimmed text is
 * non-empty. Tapping it hides the keyboard, puts the trimmed text in the result with RESULT_OK and
 * finishes the host activity.
 */
package com.syvemex.truspertips.fragment.mp;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.Constants;

/**
 * Ask a Question page of a product: the user types a question and submits it; the question goes
 * back to the product page as the result's Constants.INTENT_TEXT, which posts it.
 */
public class AskQAFragment extends BasicFragment {

    private EditText questionEdit;
    private TextView submitButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ask_qa;
    }

    @Override
    protected void initView() {
        questionEdit = findViewById(R.id.question_edit);
        submitButton = findViewById(R.id.submit_question);
    }

    @Override
    protected void initData() {
        String title = getArguments() == null ? null : getArguments().getString(Constants.INTENT_TITLE_TEXT);
        // The page title changes only when an argument supplies a non-empty one; otherwise the
        // default title stays.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    protected void setEvent() {
        questionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because the text is trimmed, input of only spaces keeps the button disabled. The
                // button's state before the first edit comes from the layout, since this listener
                // runs only after a change.
                submitButton.setEnabled(s.toString().trim().length() > 0);
            }
        });
        submitButton.setOnClickListener(v -> {
            hideSoftKeyboard();
            Intent data = new Intent();
            data.putExtra(Constants.INTENT_TEXT, questionEdit.getText().toString().trim());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        });
    }
}
