/*
 * Done trims the typed email and checks it with TrusperUtils.checkEmail. An invalid address shows
 * an alert and leaves the page open; a valid one is returned to the caller.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The recipient's email of an eGift sent by email: the buyer types it and the page finishes with
 * RESULT_OK and the "email" extra.
 */
public class ChangeEmailPopupActivity extends BasicActivity {

    protected EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_email_popup);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        emailEdit = findViewById(R.id.change_email_email);
    }

    @Override
    protected void initData() {
        // title is null when the layout has no common title bar.
        if (title != null) {
            title.setText(R.string.change_email_title);
        }
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.change_email_done).setOnClickListener(v -> {
            // Trimmed before checking, so leading and trailing spaces neither fail the check nor
            // reach the caller.
            String email = emailEdit.getText().toString().trim();
            if (!TrusperUtils.checkEmail(email)) {
                TrusperUtils.showAlertDialog(getString(R.string.email_error), getContext());
                return;
            }
            // Leaving without Done returns the default RESULT_CANCELED and no "email" extra.
            setResult(Activity.RESULT_OK, new Intent().putExtra("email", email));
            finish();
        });
    }
}
