/*
 * Makes the settings screen's two server calls. Logout is a DELETE reported through
 * ServiceRequest.requestForHandler. The version lookup runs on the package's daemon Thread with
 * the blocking ServiceRequest.execute; the answer is parsed into the public aboutVersion field and
 * sent to the same Handler.
 */
package com.syvemex.truspertips.business.profile;

import android.os.Handler;
import android.os.Message;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.profile.AboutVersion;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.manager.Thread;

import org.json.JSONObject;

/**
 * Account-level calls of the settings: logging out of the session and the store's version info.
 * Posts 5000 or 5001 to the Handler.
 */
public class UserConfigService {

    /**
     * When this is null, getGooglePlayVersion still fills aboutVersion but sends no message.
     */
    private Handler handler;

    /**
     * The version info read by getGooglePlayVersion.
     */
    public AboutVersion aboutVersion;

    public UserConfigService(Handler handler) {
        this.handler = handler;
    }

    /**
     * Ends the current session on the server.
     */
    public void loginOut() {
        ServiceRequest.requestForHandler("DELETE", SystemApi.TRUSPER_LOGOUT, null, false, handler);
    }

    /**
     * Reads the store's version info of the package into aboutVersion; 5000 when found, 5001
     * otherwise.
     */
    public void getGooglePlayVersion(final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult result = ServiceRequest.execute("GET",
                        SystemApi.GET_GOOGLE_PLAY_ABOUT_VERSION_INFO + packageName, null, false);
                int what = ServiceRequest.MSG_FAILED;
                if (ServiceRequest.isSuccess(result)) {
                    try {
                        // A parse error clears aboutVersion and leaves MSG_FAILED. A failed
                        // request leaves any earlier aboutVersion in place, and that value is
                        // still sent as msg.obj.
                        aboutVersion = new AboutVersion(new JSONObject(result.getResultData()));
                        what = ServiceRequest.MSG_SUCCESS;
                    } catch (Exception e) {
                        aboutVersion = null;
                    }
                }
                if (handler != null) {
                    // The message is handled on the Handler's looper, not on this worker thread.
                    Message msg = handler.obtainMessage(what);
                    msg.obj = aboutVersion;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
