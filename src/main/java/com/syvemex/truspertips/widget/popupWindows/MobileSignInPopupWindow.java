/*
 * Shows a centred popup that asks for a mobile number and keeps the continue button disabled until
 * exactly ten characters are entered. A text watcher re-runs the check after each edit, and
 * initView runs it once so the button starts disabled. showDialog sizes the window, fades it in
 * over a dimmed background, and dismisses on a touch released above or below the content; the
 * dismiss icon also closes it. Nothing here attaches a click listener to the continue button or
 * reads the entered number.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syvemex.truspertips.R;

public class MobileSignInPopupWindow extends PopupWindow {

    private View mMenuView;
    private LinearLayout popLayout;
    private EditText editMobile;
    /**
     * Held as a plain View, since only its background and enabled state are changed here.
     */
    private View btnContinue;


    public MobileSignInPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public MobileSignInPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mMenuView = inflater.inflate(R.layout.layout_mobile_sign_in, null);
        popLayout = (LinearLayout) mMenuView.findViewById(R.id.popLayout);
        editMobile = (EditText) mMenuView.findViewById(R.id.editMobile);
        btnContinue = mMenuView.findViewById(R.id.continue_button);

        // A number input type brings up a numeric keyboard but does not limit length, so the count
        // check below is still needed.
        editMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including pasted or deleted text, so the button state
                // always matches the current length.
                checkContentEmpty();
            }
        });

        // Covers the empty field: length 0 is not 10, so the button starts disabled and styled as
        // unusable.
        checkContentEmpty();

        mMenuView.findViewById(R.id.dismiss_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    // Enables the continue button only for a 10-digit number
    private void checkContentEmpty() {
        // Counts characters, so 9 or 11 digits both disable the button and only exactly 10 enables
        // it.
        if (editMobile.getText().toString().length() != 10) {
            btnContinue.setBackgroundResource(R.drawable.rounded_rectangle_unusable);
            btnContinue.setEnabled(false);
        } else {
            btnContinue.setBackgroundResource(R.drawable.rounded_rectangle_login);
            btnContinue.setEnabled(true);
        }
    }

    public void showDialog(View view) {
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimFade);
        this.setBackgroundDrawable(new ColorDrawable(mMenuView.getContext().getResources().getColor(R.color.half_transparent_black)));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // popLayout's top and bottom within its parent are compared with y relative to
                // mMenuView; a release outside that vertical range dismisses the popup.
                int height = popLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > popLayout.getBottom()) {
                        dismiss();
                    }
                }
                // Returning true for every action keeps the gesture delivered here through
                // ACTION_UP.
                return true;
            }
        });
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

}
