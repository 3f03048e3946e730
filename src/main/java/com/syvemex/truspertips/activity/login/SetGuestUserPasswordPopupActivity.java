/*
 * Turns the current guest into a full account using first name, last name and a password typed
 * twice. initData fills in the names, shows the stored login email, and lets the "type" extra
 * choose the icon and texts for the welcome, subscription or group-buy case. One shared
 * TextWatcher keeps Continue enabled only while every field is valid. setGuestUserPassword posts
 * the registration JSON and finishes with RESULT_OK on success. Leaving through the later link or
 * Back resets MuselyHelper.loginInterceptor to null.
 */
package com.syvemex.truspertips.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGuestUserPasswordPopupActivity extends BasicPopupActivity {

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private TextView emailView;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private Button btnContinue;
    private ImageView iconView;
    private TextView titleView;
    private TextView titleView2;
    private TextView laterView;
    /**
     * The "type" extra. Null or empty means the welcome variant, which is the only one where the
     * later link can open other sign-in options.
     */
    private String type;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_set_guest_user_password_popup, null));
        // The margin here uses 60 instead of 40, so this popup is narrower than the email prompt.
        container.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 60.0F);

        firstNameEdit = (EditText) findViewById(R.id.first_name);
        lastNameEdit = (EditText) findViewById(R.id.last_name);
        emailView = (TextView) findViewById(R.id.email);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm);
        btnContinue = (Button) findViewById(R.id.btn_continue);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        titleView2 = (TextView) findViewById(R.id.title2);
        laterView = (TextView) findViewById(R.id.later);
        laterView.getPaint().setUnderlineText(true);
        laterView.setOnClickListener(this);

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.popupwindows_basic_new);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        btnContinue.setOnClickListener(this);
        // One watcher serves all four fields and checks all of them whenever any one changes. Both
        // names and the password must be non-empty after trimming, and the password must equal the
        // trimmed confirmation. "abc " against "abc" enables the button; "abc" against "abd" does
        // not.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = passwordEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(firstNameEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(lastNameEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(pwd)
                        && pwd.equals(passwordConfirmEdit.getText().toString().trim())) {
                    btnContinue.setEnabled(true);
                } else {
                    btnContinue.setEnabled(false);
                }
            }
        };
        firstNameEdit.addTextChangedListener(watcher);
        lastNameEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        passwordConfirmEdit.addTextChangedListener(watcher);

    }

    @Override
    protected void initData() {
        super.initData();
        // Starts disabled so an untouched form can't be submitted.
        btnContinue.setEnabled(false);
        UserModel userModel = TrusperUtils.getUserInfo(getContext());
        // The email comes from stored user info and is only displayed. Submission reads the stored
        // value again rather than this text.
        emailView.setText("Email: " + userModel.getLoginEmail());
        firstNameEdit.setText(userModel.getFirstName());
        lastNameEdit.setText(userModel.getLastName());
        type = getIntent().getStringExtra("type");
        // An empty type shows the welcome text and relabels the later link. "subscription" and
        // "groupBuy" are matched ignoring case, and any other value keeps the layout's default
        // texts.
        if (TextUtils.isEmpty(type)) {
            iconView.setImageResource(R.drawable.guest_set_pwd_welcome);
            titleView.setText(R.string.guest_set_password_welcome_message);
            laterView.setText("See other sign in/up options");
        } else if ("subscription".equalsIgnoreCase(type)) {
            iconView.setImageResource(R.drawable.guest_set_pwd_check);
            titleView.setText(R.string.guest_set_password_subscription_message);
            titleView2.setText(R.string.guest_set_password_subscription_desc);
        } else if ("groupBuy".equalsIgnoreCase(type)) {
            iconView.setImageResource(R.drawable.guest_set_pwd_check);
            titleView.setText(R.string.guest_set_password_buy_together);
            titleView2.setText(R.string.guest_set_password_buy_together_desc);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes itself on return once the user is no longer a guest, for example after signing in
        // elsewhere.
        if (!MuselyHelper.isGuestUser(getContext())) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnContinue) {
            setGuestUserPassword();
        } else if (v == laterView) {
            // Other sign-in options are offered only in the welcome variant, and not when "from"
            // is "loginPopup", so the login popup isn't opened on top of itself. Either way
            // close() runs and resets the interceptor.
            if (TextUtils.isEmpty(type) && !"loginPopup".equalsIgnoreCase(getIntent().getStringExtra("from"))) {
                startActivity(new Intent(getActivity(), LoginPopupActivity.class).putExtra("other", true));
            }
            close();
        }
    }

    private void setGuestUserPassword() {
        TrusperUtils.showEmptyProgress(getContext());
        // Builds
        // {"ud":{"c":{"t":"p","n":email,"d":password},"dt":"a","e":email,"fn":first,"ln":last}}
        // from trimmed field values and the stored email. If a put throws, the error is only
        // printed and the partly filled object is still sent.
        JSONObject params = new JSONObject();
        JSONObject ud = new JSONObject();
        JSONObject c = new JSONObject();
        try {
            String email = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
            c.put("t", "p");
            c.put("n", email);
            c.put("d", passwordEdit.getText().toString().trim());
            ud.put("c", c);
            ud.put("dt", "a");
            ud.put("e", email);
            ud.put("fn", firstNameEdit.getText().toString().trim());
            ud.put("ln", lastNameEdit.getText().toString().trim());
            params.put("ud", ud);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginService.getInstance().registerGuestUser(params.toString(), new BasicUIHttpResponseHandler(getContext(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(HttpResponseResult response, Object data) {
                // Shows the server's result data when there is a response, otherwise a generic
                // message. The form keeps its contents so the user can try again.
                TrusperUtils.showToast(response != null ? response.getResultData() : "Oops, something wrong.");
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    protected void close() {
        super.close();
        // Reset on both exit paths, the later link here and Back below, so neither path leaves
        // MuselyHelper.loginInterceptor set after the popup goes away.
        MuselyHelper.loginInterceptor = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MuselyHelper.loginInterceptor = null;
    }
}
