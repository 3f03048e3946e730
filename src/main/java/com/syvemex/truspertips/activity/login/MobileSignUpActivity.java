/*
 * Asks for a 10-digit mobile number, confirms it in a dialog formatted as +1(AAA)EEE-LLLL, and
 * opens MobileVerificationCodeActivity with "1" prepended, waiting for its result under request
 * code 1. popupMode comes from the "popup" extra, defaulting to the inverse of
 * AppConfigHelper.needLoginBeforeMainPage. It is assigned before super.onCreate and passed on to
 * the verification screen. An info icon toggles a SimplePopupWindow hint, which finish dismisses.
 * After a successful verification, new users go on to WhoReferredYouActivity and this screen
 * closes.
 */
package com.syvemex.truspertips.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.WhoReferredYouActivity;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

public class MobileSignUpActivity extends BasicPopupActivity implements View.OnClickListener {

    EditText editMobile;
    Button btnContinue;
    int popupHeight;
    int popupWidth;
    ImageView imgInfo;
    LinearLayout layoutBack;
    SimplePopupWindow popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it already holds its final value during whatever
        // setup the base onCreate performs.
        popupMode = getIntent().getBooleanExtra("popup",!AppConfigHelper.needLoginBeforeMainPage());

        setContentView(R.layout.activity_mobile_signup);
        super.onCreate(savedInstanceState);
        popupHeight = TrusperUtils.dip2px(getContext(),92);
        // The hint popup is 180dp wide and opens below its anchor, because above mode is turned
        // off.
        popupWidth = TrusperUtils.dip2px(getContext(),180);
        popup = new SimplePopupWindow(getContext());
        popup.setPopupWidth(popupWidth);
        popup.setAboveMode(false);

        int padding = TrusperUtils.dip2px(getContext(),5);
        TextView content = new TextView(getContext());
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        content.setPadding(padding,padding,padding,padding);
        content.setBackgroundColor(Color.WHITE);
        content.setTextColor(getResources().getColor(R.color.txt_dark_gray));
        // Html.fromHtml renders the <b> part in bold, and the same Spanned becomes the popup's
        // content text.
        Spanned text = Html.fromHtml("We need your mobile number to <b>verify your account,</b> but don't worry,we won't spam you:)");
        content.setText(text);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        popup.setContentText(text);
        popup.getContentTextView().setGravity(Gravity.LEFT|Gravity.CENTER);
        popup.setMarginOffset(TrusperUtils.dip2px(getContext(),40));
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.popupwindows_basic_new);
    }

    @Override
    protected void initContentView(LinearLayout linearLayout) {
        linearLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_mobile_signup_popup,null));
        // The popup width is the screen width minus 60dp. For example, if 60dp converts to 180px
        // on a 1080px-wide screen, the popup is 900px wide.
        container.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 60);
    }


    @Override
    protected void initView() {
        super.initView();

        editMobile = (EditText) findViewById(R.id.editMobile);
        // Number-only input keeps the text to digits, which the 3-3-4 split in onClick relies on.
        editMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        imgInfo = (ImageView) findViewById(R.id.imgInfo);
        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);


        editMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkContentEmpty();
            }
        });

        checkContentEmpty();
    }

    private void checkContentEmpty() {
        // Only exactly 10 characters enable Continue; 9 or 11 both disable it.
        if (editMobile.getText().toString().length() != 10) {
            btnContinue.setBackgroundResource(R.drawable.rounded_rectangle_unusable);
            btnContinue.setTextColor(getResources().getColor(R.color.txt_unusable));
            btnContinue.setEnabled(false);
        } else {
            btnContinue.setBackgroundResource(R.drawable.rounded_rectangle_login);
            btnContinue.setTextColor(getResources().getColor(R.color.txt_white));
            btnContinue.setEnabled(true);
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        btnContinue.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In popup mode the container is shown on resume and hidden on pause, so it is not visible
        // behind the verification screen.
        if (popupMode) {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (popupMode) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btnContinue:
                if (popup!=null && popup.isShowing()) {
                    popup.dismiss();
                }

                String prefix = "1";
                final String number = editMobile.getText().toString();
                // Length is checked again before splitting, so the substring calls stay within
                // bounds.
                if (!TextUtils.isEmpty(number) && number.length() == 10) {
                    // Splits into 3, 3 and 4 digits: "4155550123" becomes "+1(415)555-0123" in the
                    // dialog text.
                    String AreaCode = number.substring(0,3);
                    String ExchangeCode = number.substring(3,6);
                    String LineNumber = number.substring(6,10);


                    final CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                    dialog.setDisplayTitle(false);
                    dialog.setContent("We will send a verification code via SMS to this number:\n+1("+AreaCode+")"+ExchangeCode+"-"+LineNumber);
                    dialog.setDialogMode(2);
                    dialog.setBtnYesText("Confirm");
                    dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClickListener(int buttonFlag) {
                            switch (buttonFlag){
                                case CommonAlertDialog.BUTTON_YES:
                                    Intent intent = new Intent(getContext(),MobileVerificationCodeActivity.class);
                                    intent.putExtra("popup",popupMode);
                                    // Reads the field again at confirm time and prepends "1",
                                    // giving for example "14155550123".
                                    intent.putExtra(Constants.INTENT_MOBILE_NUMBER,prefix + editMobile.getText().toString());
                                    // Request code 1 is what onActivityResult checks for.
                                    startActivityForResult(intent,1);
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.layoutBack:
                finish();
                break;
            case R.id.imgInfo:
                // The info icon alternates between showing the hint anchored to itself and
                // dismissing it.
                if (popup.isShowing()) {
                    popup.dismiss();
                }else {
                    popup.showPopupAtLocation(v);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            // isNew defaults to true, so a result without the extra still goes to
            // WhoReferredYouActivity. This screen finishes either way after a successful
            // verification.
            if (data.getBooleanExtra("isNew",true)) {
                Intent intent = new Intent(getContext(),WhoReferredYouActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void finish() {
        // Dismisses the hint before finishing, so its window does not outlive the activity.
        if (popup!=null && popup.isShowing()) {
            popup.dismiss();
        }
        super.finish();
    }

    @Override
    protected Activity getActivity() {
        return MobileSignUpActivity.this;
    }

    @Override
    protected Context getContext() {
        return MobileSignUpActivity.this;
    }
}
