package com.syvemex.truspertips.business;

import android.os.Handler;
import android.os.Looper;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.base.BadgeCountData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import java.util.Map;

/**
 * The signed-in user's own profile data: collections, badge counts and invite data. Results go to
 * the handler passed in, or to the Handler or ServiceListener the service was built with.
 */
public class ViewMyProfileService {

    private static ViewMyProfileService instance;

    private Handler handler;
    private ServiceListener serviceListener;

    public static ViewMyProfileService getInstance() {
        synchronized (ViewMyProfileService.class) {
            if (instance == null) {
                instance = new ViewMyProfileService();
            }
        }
        return instance;
    }

    public ViewMyProfileService() {
    }

    public ViewMyProfileService(Handler handler) {
        this.handler = handler;
    }

    public ViewMyProfileService setServiceCallBack(ServiceListener listener) {
        this.serviceListener = listener;
        return this;
    }

    /**
     * @param handler receives a list of FolderData
     */
    public void getMyFolders(Map<String, String> params, HttpResponseHandler handler) {
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.GET_MY_FOLDERS, ServiceUtils.toQuery(params)), null,
                false, ServiceRequest.listOf(FolderData.class), handler);
    }

    /**
     * Reports the list of FolderData to the ServiceListener (5000, or 5001 on failure), on the main
     * thread, as the listener updates views.
     */
    public void getMyFolders(Map<String, String> params) {
        getMyFolders(params, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, final Object data) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (serviceListener != null) {
                        serviceListener.onDataback(ServiceRequest.MSG_SUCCESS, data);
                    }
                });
            }

            @Override
            public void onError(HttpResponseResult result, final Object data) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (serviceListener != null) {
                        serviceListener.onDataback(ServiceRequest.MSG_FAILED, data);
                    }
                });
            }
        });
    }

    /**
     * @param handler receives a BadgeCountData
     */
    public void getMyBadgeCount(HttpResponseHandler handler) {
        ServiceRequest.request("GET", SystemApi.GET_MY_BADGE_COUNT, null, false,
                ServiceRequest.objectOf(BadgeCountData.class), handler);
    }

    /**
     * Posts 5000 with the invite data JSON text to the Handler, or 5001.
     */
    public void getMyInviteData() {
        ServiceRequest.requestForHandler("GET", SystemApi.GET_MY_INVITE_DATA, null, false, handler);
    }
}
