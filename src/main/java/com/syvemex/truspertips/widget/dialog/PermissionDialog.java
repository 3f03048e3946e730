/*
 * Shows a two-button permission explanation dialog and reports which button was pressed through
 * PermissionOnClickInterface. Title and content can be given before the dialog is created, when
 * they are stored and applied in onCreate. They can also be given afterwards, when they are
 * written straight to the views. The preset methods write only to the views, so onCreate must have
 * run first.
 */
package com.syvemex.truspertips.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvemex.truspertips.R;

public class PermissionDialog extends Dialog {
    Context context;
    Button yes_button;
    Button no_button;
    TextView tv_title;
    TextView tv_content;

    String title;
    String content;

    PermissionOnClickInterface onclickListener;

    public PermissionDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permisson);
        tv_title = findViewById(R.id.title);
        tv_content = findViewById(R.id.content);
        yes_button = findViewById(R.id.yes_button);
        no_button = findViewById(R.id.no_button);
        // The null checks keep the layout's own text when no title or content was set beforehand.
        if (title != null) {
            tv_title.setText(title);
        }
        if (content != null) {
            tv_content.setText(content);
        }

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a callback that shows
                // another dialog or requests permissions does so after this one has closed.
                PermissionDialog.this.dismiss();
                if (onclickListener != null) {
                    onclickListener.positiveListener();
                }
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog.this.dismiss();
                if (onclickListener != null) {
                    onclickListener.negativeListener();
                }
            }
        });

    }

    /**
     * Before onCreate the TextView is still null, so the value is only stored. After onCreate, the
     * view is also updated at once.
     */
    public void setContent(String content) {
        this.content = content;
        if (tv_content != null) {
            tv_content.setText(this.content);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null) {
            tv_title.setText(this.title);
        }
    }

    public void setOnclickListener(PermissionOnClickInterface onclickListener) {
        this.onclickListener = onclickListener;
    }


    /**
     * Writes the views directly and does not update the stored title or content. It throws a
     * NullPointerException if called before onCreate has looked up the views.
     */
    public void setAccountTitleAndContent() {
        tv_title.setText(R.string.permission_title);
        tv_content.setText(R.string.permission_account_content);
    }

    public void setTakeCameraTitleAndContent() {
        tv_title.setText(R.string.permission_title);
        tv_content.setText(R.string.permission_camera_content);
    }

    public void setContractTitleAndContent() {
        tv_title.setText(R.string.permission_title);
        tv_content.setText(R.string.permission_contract_content);
    }

    public void setCallTitleAndContent() {
        tv_title.setText(R.string.permission_title);
        tv_content.setText(R.string.permission_call_content);
    }

    /**
     * Has the same precondition as the preset methods. Unlike setTitle and setContent, it does not
     * store the values.
     */
    public void setTitleAndContent(String title, String content) {
        tv_title.setText(title);
        tv_content.setText(content);
    }

    /**
     * Lets callers implement only positiveListener. A press on the no button then does nothing
     * beyond dismissing.
     */
    public static abstract class PermissionOnClickListener implements PermissionOnClickInterface {
        @Override
        public void negativeListener() {
            //do nothing;
        }
    }

    public interface PermissionOnClickInterface {
        void positiveListener();

        void negativeListener();
    }

}
