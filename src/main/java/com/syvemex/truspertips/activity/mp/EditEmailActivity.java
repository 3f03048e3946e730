/*
 * Edits the cart's order email. initData fills the field from TaUserPreference.getOrderEmail,
 * passing the login email as its argument. save checks the address with TrusperUtils.checkEmail
 * and then calls MPUserService.changeCartEmail. The local copy is updated only after the server
 * accepts the change.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.MPUserService;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The order email of the cart: shows the email the orders' mails go to and saves a new one
 * (MPUserService.changeCartEmail); finishes with RESULT_OK once saved, so the checkout reloads
 * its cart.
 */
public class EditEmailActivity extends BasicActivity {

    /**
     * Protected so subclasses can read or prefill the field.
     */
    protected EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_email);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        emailEdit = findViewById(R.id.edit_email_email);
    }

    @Override
    protected void initData() {
        if (title != null) {
            title.setText(R.string.edit_email_title);
        }
        emailEdit.setText(TaUserPreference.getInstance(getContext())
                .getOrderEmail(TrusperUtils.getUserInfo(getContext()).getLoginEmail()));
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.edit_email_save).setOnClickListener(v -> save());
    }

    protected void save() {
        final String email = emailEdit.getText().toString().trim();
        // An invalid address shows an alert and sends no request.
        if (!TrusperUtils.checkEmail(email)) {
            TrusperUtils.showAlertDialog(getString(R.string.email_error), getContext());
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        MPUserService.getInstance().changeCartEmail(email, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // The stored copy is replaced only after the server accepted, so the next visit
                // shows the saved address.
                TaUserPreference.getInstance(getContext()).putOrderEmail(email);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                // On failure the page stays open with the typed address, so the user can retry.
                TrusperUtils.showAlertDialog(getString(R.string.edit_email_failed), getContext());
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // onFinish dismisses the progress on success and on failure.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
