/*
 * Carries one HTTP call's result as plain fields. resultCode and resultData are public, so
 * subclasses and callers read them directly, as isSuccessRequest in the subclass does.
 */
package com.syvemex.truspertips.api.result;

import java.io.Serializable;

/**
 * The outcome of one HTTP call: the status code and the raw body, plus an optional message to
 * show the user. T names the payload type where a caller wants to say it; nothing here uses it.
 */
public class HttpResponseResult<T> implements Serializable {
    /**
     * Stays 0 until it is set; the subclass reads 0 as an unknown status.
     */
    public int resultCode;
    public String resultData;
    private String resultMessage;

    public HttpResponseResult() {
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    @Override
    public String toString() {
        // Leaves the message out, so logs show only the status code and the raw body.
        return "HttpResponseResult{resultCode=" + resultCode + ", resultData=" + resultData + "}";
    }
}
