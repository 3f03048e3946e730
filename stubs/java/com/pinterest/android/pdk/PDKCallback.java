// Stand-in for the Pinterest Android SDK (PDK): the answer to a PDK call.
package com.pinterest.android.pdk;

public abstract class PDKCallback {
    public void onSuccess(Object response) {
    }

    public void onFailure(PDKException exception) {
    }
}
