/*
 * Two-button message popup built with BasicPopup(context, true) and inflateContentView; button2
 * starts as an underlined link. Unlike SimpleMessagePopup, the text-only setters here make buttons
 * close on click, replacing any earlier listener. dismiss runs an optional Runnable after the base
 * dismissal.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;

public class SimpleMessagePopup2 extends BasicPopup {
    public ImageView iconView;
    public TextView titleView, descView, button, button2;
    public LinearLayout buttonLayout;

    public SimpleMessagePopup2(Context context) {
        super(context, true);
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        inflateContentView(R.layout.popupwindows_simple_message_2);

        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);

        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        button = (TextView) findViewById(R.id.button);
        button2 = (TextView) findViewById(R.id.button2);

        // button2 starts underlined; setButtonBackgroundStyle clears this when a background is
        // applied.
        button2.getPaint().setUnderlineText(true);

        button.setOnClickListener((v) -> close());
        button2.setOnClickListener((v) -> close());
    }

    public void setTitle(CharSequence s) {
        titleView.setText(s);
        if (TextUtils.isEmpty(s)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setDescription(CharSequence s) {
        descView.setText(s);
        descView.setVisibility(descView.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setDescriptionLeftGravity() {
        descView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void setButtonText(CharSequence s) {
        // closeOnClick is true, so whatever listener was set before is replaced by one that only
        // closes.
        setButton(1, s, null, true);
    }

    public void setButton2Text(CharSequence s) {
        setButton(2, s, null, true);
    }

    public void setIconView(int id) {
        iconView.setImageResource(id);
        iconView.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Resizes the icon by editing its current layout params in place; size is used as given, with
     * no dp conversion.
     */
    public void setIconViewSize(int size) {
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        lp.height = size;
        lp.width = size;
    }

    /**
     * Any index other than 2 targets the first button. Empty or null text hides the chosen button.
     */
    public void setButton(int index, CharSequence s, View.OnClickListener onClickListener, boolean closeOnClick) {
        TextView btn = button;
        if (index == 2) {
            btn = button2;
        }
        btn.setText(s);
        btn.setVisibility(btn.length() > 0 ? View.VISIBLE : View.GONE);
        if (closeOnClick) {
            btn.setOnClickListener((v) -> {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                close();
            });
        } else if (onClickListener != null) {
            btn.setOnClickListener(onClickListener);
        }
    }

    public TextView getButton(int index) {
        if (index == 2) {
            return button2;
        }
        return button;
    }

    public void show(View parent, CharSequence title, CharSequence description) {
        setTitle(title);
        setDescription(description);
        show(parent);
    }

    /**
     * cancel2View comes from BasicPopup and may be null, hence the check. Hiding goes through
     * hideCancelView instead.
     */
    public void setCancelViewVisible(boolean visible) {
        if (visible) {
            if (cancel2View != null)
                cancel2View.setVisibility(View.VISIBLE);
        } else {
            hideCancelView();
        }
    }

    public void setButton2Style() {
        setButtonBackgroundStyle(button2, false);
    }

    /**
     * solidColor picks the filled pink background; false picks the white background with a pink
     * stroke.
     */
    public void setButtonBackgroundStyle(TextView btn, boolean solidColor) {
        if (btn != null) {
            btn.getPaint().setUnderlineText(false);
            btn.setBackgroundResource(solidColor ? R.drawable.round_3_face_pink_bg : R.drawable.round_3_white_bg_face_pink_stroke);
        }
    }

    public void setButtonUnderlineStyle(TextView button) {
        if (button != null) {
            button.setBackground(null);
            button.getPaint().setUnderlineText(true);
        }
    }

    private Runnable dismissRunnable;

    public void setDismissRunnable(Runnable r) {
        dismissRunnable = r;
    }

    @Override
    public void dismiss() {
        // The runnable runs after the base dismissal on every call to this method.
        super.dismiss();
        if (dismissRunnable != null) {
            dismissRunnable.run();
        }
    }
}
