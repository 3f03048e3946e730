/*
 * Offers three actions from one dialog: rating the app in the store, sending feedback, and opening
 * SetttingVersionActivity. The rating and feedback buttons each open a second CommonAlertDialog in
 * mode 2 with a "Later" cancel button. Its button callback stores a boolean through
 * TrusperUtils.setShowMainDialog and then dismisses this dialog. Only "Later" on the rating prompt
 * stores true; every other answer stores false. The context field is set by every constructor and
 * is used to start activities.
 */
package com.syvemex.truspertips.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.setting.SetttingVersionActivity;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * 我的评价Dialog
 */

public class MyMainDialog extends Dialog {

    private Button btnYes;
    private TextView feedBack;
    private TextView checkOut;

    /**
     * Only this constructor makes the dialog non-cancelable by back press or outside touch, so it
     * closes only through its own dismiss paths. The other two constructors keep whatever the
     * superclass and their arguments give.
     */
    public MyMainDialog(Context context) {
        super(context, R.style.CustomDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.context = context;

    }

    public MyMainDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        this.context = context;
    }

    public MyMainDialog(Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
    }

    /**
     * Declared after the constructors but assigned in each of them. getContext() is used for
     * resources and the nested prompts, while this field is used to start activities and build the
     * store link.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_my_main);
        initView();
        initData();
        setEvent();
    }

    private void initView() {
        btnYes = findViewById(R.id.btnYes);
        feedBack = findViewById(R.id.feed_back);
        checkOut = findViewById(R.id.check_out);
    }

    private void setEvent() {
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new nested prompt is built on each click, so repeated taps create fresh
                // prompts, each with its own listener.
                CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                dialog.setContent(getContext().getResources().getString(R.string.setting__would_you_like_to_review_musely_on_google_play));
                dialog.setDialogMode(2);
                dialog.setBtnCancelText("Later");
                dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClickListener(int buttonType) {
                        switch (buttonType) {
                            case CommonAlertDialog.BUTTON_CANCEL:
                                // Choosing Later on the rating prompt records true, unlike every
                                // other choice in this dialog.
                                TrusperUtils.setShowMainDialog(getContext(), true);
                                dismiss();
                                break;
                            case CommonAlertDialog.BUTTON_YES:
                                TrusperUtils.setShowMainDialog(getContext(), false);


                                Intent intent = new Intent();
                                // Builds a VIEW intent to the store details page for this app's
                                // own package name, read from the context at click time, so the
                                // link follows whatever package the app is installed as.
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                                intent.setData(content_url);
                                context.startActivity(intent);
                                dismiss();
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });

        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                dialog.setContent("Would you like to give us any feedback?");
                dialog.setDialogMode(2);
                dialog.setBtnCancelText("Later");
                dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClickListener(int buttonType) {
                        switch (buttonType) {
                            case CommonAlertDialog.BUTTON_CANCEL:

                                // Dismissing the feedback prompt with Later still records false,
                                // so it is treated the same as answering it.
                                TrusperUtils.setShowMainDialog(getContext(), false);

                                dismiss();
                                break;
                            case CommonAlertDialog.BUTTON_YES:
                                TrusperUtils.setShowMainDialog(getContext(), false);

                                // Contact handling is left to TrusperUtils; this dialog only
                                // records the flag and closes.
                                TrusperUtils.contactMusely(getContext());
                                dismiss();
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });


        checkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen without dismissing, so this dialog is still showing when the
                // user returns.
                Intent intent = new Intent(context, SetttingVersionActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void initData() {

    }


}
