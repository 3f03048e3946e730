/*
 * Shows a fixed layout whose only wired control closes it. onCreate inflates
 * dialog_verifi_setting, looks up the close view and wires it to dismiss. The one-argument
 * constructor applies the CustomDialog style, while the others take the theme or cancel settings
 * from the caller. No data is passed in, so all text comes from the layout.
 */
package com.syvemex.truspertips.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * 发送验证邮件弹窗
 */

public class SendVerificationDialog extends Dialog {


    private TextView close;

    public SendVerificationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SendVerificationDialog(Context context) {
        super(context, R.style.CustomDialog);

    }

    public SendVerificationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verifi_setting);

        // initView must run before setEvent, because the click listener is attached to the view
        // that initView looks up.
        initView();
        initData();

        setEvent();


    }

    private void initView() {
        close = findViewById(R.id.dialog_close);
    }


    private void setEvent() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public void show() {
        super.show();

    }

    private void initData() {

    }


}
