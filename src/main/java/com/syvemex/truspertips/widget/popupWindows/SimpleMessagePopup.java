/*
 * Builds a message popup on BasicPopup with an icon, title, description and up to three text
 * buttons. initWidget inflates the layout into the base contentLayout, hides the base cancelView
 * in favour of cancelView2, and sets each button and cancelView2 to close the popup. The setters
 * hide any view whose text ends up empty, so unused buttons vanish. setButtonsHorizontal places
 * two visible buttons side by side.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;

public class SimpleMessagePopup extends BasicPopup {
    public SimpleMessagePopup(Context context) {
        super(context);
    }

    public SimpleMessagePopup(Context context, AttributeSet set) {
        super(context, set);
    }

    public ImageView iconView;
    public View cancelView2;
    public TextView titleView, descView, button, button2, button3;
    protected LinearLayout buttonLayout;

    @Override
    protected void initWidget() {
        super.initWidget();

        // The layout is inflated without a parent and then added to contentLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindows_simple_message, null);
        iconView = (ImageView) view.findViewById(R.id.icon);
        titleView = (TextView) view.findViewById(R.id.title);
        descView = (TextView) view.findViewById(R.id.desc);
        cancelView2 = view.findViewById(R.id.cancel2);
        button = (TextView) view.findViewById(R.id.button);
        button2 = (TextView) view.findViewById(R.id.button2);
        button3 = (TextView) view.findViewById(R.id.button3);

        contentLayout.addView(view);

        cancelView.setVisibility(View.GONE);
        cancelView2.setOnClickListener((v) -> close());

        buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
        // These default close handlers stay in place until setButton supplies a listener or
        // closeOnClick.
        button.setOnClickListener((v) -> close());
        button2.setOnClickListener((v) -> close());
        button3.setOnClickListener((v) -> close());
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
        // Visibility follows the view's text length after setText, so both null and empty input
        // hide the description.
        descView.setVisibility(descView.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setButtonText(CharSequence s) {
        // Passing no listener and false for closeOnClick leaves the existing close-on-click
        // handler untouched.
        setButton(1, s, null, false);
    }

    public void setButton2Text(CharSequence s) {
        setButton(2, s, null, false);
    }

    public void setButton3Text(CharSequence s) {
        setButton(3, s, null, false);
    }

    public void setIconView(int id) {
        iconView.setImageResource(id);
        // A resource id of 0 or less hides the icon.
        iconView.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Index 2 picks button2, 3 picks button3, and any other value picks button. With closeOnClick,
     * the listener runs first and then close(). Without it, a non-null listener replaces the
     * handler, and a null listener keeps the old one.
     */
    public void setButton(int index, CharSequence s, View.OnClickListener onClickListener, boolean closeOnClick) {
        TextView btn = button;
        if (index == 2) {
            btn = button2;
        } else if (index == 3) {
            btn = button3;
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
        } else if (index == 3) {
            return button3;
        }
        return button;
    }

    public void show(View parent, CharSequence title, CharSequence description) {
        setTitle(title);
        setDescription(description);
        show(parent);
    }

    public void setButtonsHorizontal() {
        // This only acts when buttons 1 and 2 are visible and button 3 is GONE. button2 moves to
        // index 0 so it sits on the left. Both buttons get width 0 and weight 1 to split the row
        // evenly, with a 10dp gap as button2's right margin and 20dp padding on each side of the
        // layout.
        if (button.getVisibility() == View.VISIBLE && button2.getVisibility() == View.VISIBLE && button3.getVisibility() == View.GONE) {
            int margin = TrusperUtils.dip2px(context, 10);
            buttonLayout.removeView(button2);
            buttonLayout.addView(button2, 0);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setPadding(margin * 2, 0, margin * 2, 0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button2.getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
            lp.bottomMargin = 0;
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.rightMargin = margin;
            lp = (LinearLayout.LayoutParams) button.getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
            lp.bottomMargin = 0;
            lp.rightMargin = 0;
            lp.leftMargin = 0;
            lp.topMargin = 0;
        }
    }

    /**
     * Turns a button into a plain underlined text link by removing its background.
     */
    public void setButtonUnderlineStyle(TextView button) {
        if (button != null) {
            button.setBackground(null);
            button.getPaint().setUnderlineText(true);
        }
    }

}
