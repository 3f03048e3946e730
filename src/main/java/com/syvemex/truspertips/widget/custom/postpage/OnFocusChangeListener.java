/*
 * Callback carrying the view and whether it now has focus.
 */
package com.syvemex.truspertips.widget.custom.postpage;

import android.view.View;

/**
 * Told when a vote page's text field gains or loses focus.
 */
public interface OnFocusChangeListener {
    void onFocusChange(View v, boolean hasFocus);
}
