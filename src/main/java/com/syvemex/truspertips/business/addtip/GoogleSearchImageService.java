/*
 * Runs the image search off the calling thread. params become a query on GOOGLE_SEARCH_IMAGE, the
 * call goes through ServiceRequest.execute, and listOf parses the array found in the body into
 * GoogleSearchImage beans. The list is kept in a public field and also sent as the message obj.
 */
package com.syvemex.truspertips.business.addtip;

import android.os.Handler;
import android.os.Message;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.addtip.GoogleSearchImage;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ServiceUtils;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.manager.Thread;

import java.util.List;
import java.util.Map;

/**
 * Image search for the add-tip screens. The results land in googleSearchImageList before 5000 is
 * posted to the Handler; a failure posts 5001.
 */
public class GoogleSearchImageService {

    private Handler handler;

    /**
     * Set on the worker thread before the message is sent. An HTTP failure leaves the previous
     * value in place; only a parse failure sets it to null.
     */
    public List<GoogleSearchImage> googleSearchImageList;

    public GoogleSearchImageService(Handler handler) {
        this.handler = handler;
    }

    /**
     * @param params q (the query), num, start
     */
    @SuppressWarnings("unchecked")
    public void getGoogleSearchImageList(final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ServiceRequest.query(SystemApi.GOOGLE_SEARCH_IMAGE, ServiceUtils.toQuery(params));
                // false selects the app-server helper rather than the teashop one. execute turns
                // exceptions into a 5001 result instead of throwing.
                HttpResponseResult result = ServiceRequest.execute("GET", url, null, false);
                int what = ServiceRequest.MSG_FAILED;
                if (ServiceRequest.isSuccess(result)) {
                    try {
                        // The unchecked cast holds because listOf's parser always returns a List.
                        googleSearchImageList = (List<GoogleSearchImage>) ServiceRequest.listOf(GoogleSearchImage.class).parse(result);
                        what = ServiceRequest.MSG_SUCCESS;
                    } catch (Exception e) {
                        googleSearchImageList = null;
                    }
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage(what);
                    // After an HTTP failure, obj is whatever list the field still holds from an
                    // earlier search.
                    msg.obj = googleSearchImageList;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
