/*
 * Fills the base popup's content area with a title, a description and three actions for a
 * first-time prompt. The cancel link and both buttons close the popup. The purchased button first
 * runs the Runnable passed to show(View, Runnable), and the buy button opens a product feed
 * through a helper. Each show also records in user preferences that the prompt has been seen.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.MuselyHelper;

public class FirstENursePopupWindow extends BasicPopup {
    public TextView titleView;
    public TextView descView;
    private View cancelView2;
    public TextView purchasedButton;
    public TextView buyFaceRxButton;
    protected Runnable runnable;

    public FirstENursePopupWindow(Context context) {
        super(context);
    }

    public FirstENursePopupWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        View childView = LayoutInflater.from(context).inflate(R.layout.popupwindows_first_e_nurse, null);
        titleView = (TextView) childView.findViewById(R.id.title);
        descView = (TextView) childView.findViewById(R.id.desc);
        cancelView2 = childView.findViewById(R.id.cancel2);
        purchasedButton = (TextView) childView.findViewById(R.id.purchased);
        buyFaceRxButton = (TextView) childView.findViewById(R.id.buy_face_rx);
        this.contentLayout.addView(childView);
        // The base cancel view is hidden, so this layout's own cancel link is the only cancel
        // control shown.
        cancelView.setVisibility(View.GONE);
        cancelView2.setOnClickListener(v -> close());
        purchasedButton.setOnClickListener(v -> {
            if (runnable != null) {
                runnable.run();
            }
            close();
        });
        buyFaceRxButton.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeed(context, null, null);
            close();
        });
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setDescription(CharSequence desc) {
        descView.setText(desc);
    }

    /**
     * Stores the callback before showing; the one-argument show keeps whatever callback was stored
     * last.
     */
    public void show(View parentView, Runnable runnable) {
        this.runnable = runnable;
        show(parentView);
    }

    @Override
    public void show(View parentView) {
        // The seen flag is written after the base show, on every call and not only the first.
        super.show(parentView);
        TaUserPreference.getInstance(context).markNotFirstTime("KEY_NEW_TO_ENURSE");
    }
}
