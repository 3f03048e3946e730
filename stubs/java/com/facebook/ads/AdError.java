// Stand-in for the Facebook Audience Network SDK: why an ad did not load.
package com.facebook.ads;

public class AdError {
    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;

    /**
     * Same code as the SDK's NO_FILL, but the message text belongs to this stub.
     */
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE,
            "No fill: Audience Network is not available here, no ad loads");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
