/*
 * The constructor inflates one layout, finds the title, message, custom area and four buttons,
 * sends every button's click to onClick and applies the default mode. This lets the dialog be
 * configured with setters before it is shown. Subclasses set text, mode and custom view in their
 * own constructors and usually install their button handler with
 * super.setOnDialogButtonClickListener. onClick turns the clicked view into a button number, hands
 * it to that handler and then closes the dialog for Cancel and OK.
 */
package com.syvemex.truspertips.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * The app's alert dialog: a title, a message and buttons by mode. Mode 1 shows one OK button
 * (reported as 0); mode 2 shows Cancel (1) and Yes (2); mode 3 and 4 add an option button (3)
 * above OK (mode 4) or above Cancel/Yes (mode 3). Each click is reported to the
 * OnDialogButtonClickListener with that number; without a listener the click dismisses.
 */
public class CommonAlertDialog extends Dialog implements View.OnClickListener {
    public static final int BUTTON_OK = 0;
    public static final int BUTTON_CANCEL = 1;
    public static final int BUTTON_YES = 2;
    public static final int BUTTON_OPTION = 3;

    public interface OnDialogButtonClickListener {
        void onDialogButtonClickListener(int button);
    }

    protected View rootView;
    protected TextView tvTitle;
    protected TextView tvContent;
    protected FrameLayout customLayout;
    protected TextView btnCancel, btnYes, btnOK, btnOption;
    /**
     * Mode 1 is the default; updateButtons reads this field whenever the mode changes.
     */
    protected int dialogMode = 1;
    protected OnDialogButtonClickListener onDialogButtonClickListener;

    public CommonAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent because setContentView below attaches it to the dialog window.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_common_alert_dialog, null);
        tvTitle = rootView.findViewById(R.id.common_dialog_title);
        tvContent = rootView.findViewById(R.id.common_dialog_content);
        customLayout = rootView.findViewById(R.id.common_dialog_custom);
        btnCancel = rootView.findViewById(R.id.common_dialog_cancel);
        btnYes = rootView.findViewById(R.id.common_dialog_yes);
        btnOK = rootView.findViewById(R.id.common_dialog_ok);
        btnOption = rootView.findViewById(R.id.common_dialog_option);
        btnCancel.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnOption.setOnClickListener(this);
        setContentView(rootView);
        // Applies the default mode, so only OK shows for a dialog that never calls setDialogMode.
        updateButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once, the first time the dialog is shown, so initView sees every setter
        // called in the constructor.
        initView();
    }

    /** Hook for subclasses to style the views before the dialog first shows. */
    protected void initView() {
    }

    /**
     * Overrides Dialog's setTitle to fill the layout's own title view; an empty or null title
     * hides that view instead of leaving a blank row.
     */
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Changes only the visibility; the text set earlier stays.
     */
    public void setDisplayTitle(boolean display) {
        tvTitle.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisibility(int visibility) {
        tvTitle.setVisibility(visibility);
    }

    /**
     * Empty or null content hides the message, which is how dialogs that show only a custom view
     * drop it.
     */
    public void setContent(CharSequence content) {
        tvContent.setText(content);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public TextView getContentView() {
        return tvContent;
    }

    /** Puts a view of the caller's under the message. */
    public void setCustomView(View view) {
        // Replaces any view added before, so one dialog holds at most one custom view.
        customLayout.removeAllViews();
        customLayout.addView(view);
        customLayout.setVisibility(View.VISIBLE);
    }

    public void setDialogMode(int mode) {
        this.dialogMode = mode;
        updateButtons();
    }

    /**
     * Modes 2 and 3 show Cancel and Yes in place of OK, and modes 3 and 4 add the option button.
     * Any other value, such as 1 or 5, shows OK alone.
     */
    protected void updateButtons() {
        boolean twoButtons = dialogMode == 2 || dialogMode == 3;
        btnCancel.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        btnYes.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        btnOK.setVisibility(twoButtons ? View.GONE : View.VISIBLE);
        btnOption.setVisibility(dialogMode == 3 || dialogMode == 4 ? View.VISIBLE : View.GONE);
    }

    public void setBtnYesText(CharSequence text) {
        btnYes.setText(text);
    }

    public void setBtnCancelText(CharSequence text) {
        btnCancel.setText(text);
    }

    public void setBtnOKText(CharSequence text) {
        btnOK.setText(text);
    }

    public void setBtnOptionText(CharSequence text) {
        btnOption.setText(text);
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        this.onDialogButtonClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any view other than Cancel, Yes or the option, including OK, is reported as BUTTON_OK.
        int button;
        if (v == btnCancel) {
            button = BUTTON_CANCEL;
        } else if (v == btnYes) {
            button = BUTTON_YES;
        } else if (v == btnOption) {
            button = BUTTON_OPTION;
        } else {
            button = BUTTON_OK;
        }
        // With a handler installed, the handler decides what Yes and the option do; the dialog
        // stays up after them unless the handler dismisses it.
        if (onDialogButtonClickListener != null) {
            onDialogButtonClickListener.onDialogButtonClickListener(button);
        } else {
            dismiss();
        }
        // Cancel and OK always close; Yes and the option close unless the listener reopened it.
        if (button == BUTTON_CANCEL || button == BUTTON_OK) {
            // The isShowing check skips a second dismiss when the handler or the branch above has
            // already closed the dialog.
            if (isShowing()) {
                dismiss();
            }
        }
    }
}
