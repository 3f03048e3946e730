/*
 * A callback for one activity result, keyed by request code.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Intent;

/**
 * Receives one activity result; pages register it for a request code before starting the
 * activity.
 */
public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
