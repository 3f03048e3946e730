/*
 * Extends SimplePopupWindow's bubble with a caption and a SupportedCreditCardsView filled by
 * setCardList. showDialog places the bubble below a parent view, with its pointer near a given x
 * position.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvemex.truspertips.widget.custom.SupportedCreditCardsView;

import java.util.List;

/**
 * Bubble next to the card field's error icon listing the card brands this order accepts.
 */
public class CreditCardPopupWindow extends SimplePopupWindow {
    private SupportedCreditCardsView cardsView;

    public CreditCardPopupWindow(Context context) {
        super(context);
        setAboveMode(false);
    }

    @Override
    protected void initWidget() {
        // The superclass builds contentTextView and containerLayout first, and the cards view is
        // added after them. setCardList needs this to have run, since cardsView is only created
        // here.
        super.initWidget();
        contentTextView.setText("We accept:");
        cardsView = new SupportedCreditCardsView(context);
        containerLayout.addView(cardsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCardList(List<String> paymentMethods) {
        cardsView.setData(paymentMethods);
    }

    /** Under parent, with the pointer at pointerX (relative to parent) and moved by xOff, yOff. */
    public void showDialog(ViewGroup parent, int xOff, int yOff, int pointerX) {
        setTriangleGravity(Gravity.LEFT);
        // The pointer offset is pointerX less 12dp, floored at 0. For example, pointerX 40 at
        // density 2 gives 40 - 24 = 16, and pointerX 10 gives 0 rather than a negative offset.
        setTriangleXOff(Math.max(0, pointerX - dp(12)));
        int[] loc = new int[2];
        parent.getLocationOnScreen(loc);
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Screen coordinates: x is the parent's left plus xOff, and y is the parent's bottom edge
        // plus yOff. A parent at (30, 400) with height 50 and offsets 0 and 8 puts the bubble at
        // (30, 458).
        showAtLocation(parent, Gravity.NO_GRAVITY, loc[0] + xOff, loc[1] + parent.getHeight() + yOff);
    }
}
