/*
 * Calls a Blinker with this layout every 2.5 seconds, using a self-reposting Runnable on the
 * view's message queue. Setting the blinker, changing visibility and attaching to a window all go
 * through restart. restart cancels any pending tick before posting a new one, so only one chain
 * runs. Detaching cancels the chain.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout that calls its Blinker every 2.5 seconds while it is shown (e.g. to cycle through
 * messages).
 */
public class CustomBlinkLayout extends FrameLayout {

    public interface Blinker {
        void blink(View view);
    }

    private static final long INTERVAL_MS = 2500;
    private Blinker blinker;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The tick checks these conditions again on each run. The chain stops by itself once
            // the view is hidden, detached or has no blinker.
            if (blinker != null && getVisibility() == VISIBLE && isAttachedToWindow()) {
                blinker.blink(CustomBlinkLayout.this);
                postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public CustomBlinkLayout(Context context) {
        super(context);
    }

    public CustomBlinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlinker(Blinker blinker) {
        this.blinker = blinker;
        restart();
    }

    private void restart() {
        // Removing first stops two tick chains from running at once when restart is called
        // repeatedly.
        removeCallbacks(tick);
        // Attachment is not checked here. The posted tick runs only after attachment and then
        // checks it itself.
        if (blinker != null && getVisibility() == VISIBLE) {
            postDelayed(tick, INTERVAL_MS);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        restart();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so that no tick stays queued after detachment.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
