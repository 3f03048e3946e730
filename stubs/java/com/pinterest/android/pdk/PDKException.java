// Stand-in for the Pinterest Android SDK (PDK): the error its calls report.
package com.pinterest.android.pdk;

public class PDKException extends Exception {
    public PDKException(String message) {
        super(message);
    }

}
