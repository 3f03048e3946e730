/*
 * Offers each feature call in two forms. One form posts the outcome to the Handler given at
 * construction via ServiceRequest.requestForHandler. The other delivers to a per-call
 * HttpResponseHandler via ServiceRequest.request. Template and share-link URLs are built by the
 * two private helpers, which fill the path placeholder and then append the query string.
 */
package com.syvemex.truspertips.business;

import android.os.Handler;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import java.util.Map;

/**
 * App feature calls: deep-link tracking reports, share templates (email and message texts) and
 * external share links. The Handler-built form posts 5000 with the response text, or 5001.
 */
public class ManageFeaturesService {

    private static ManageFeaturesService instance;

    /**
     * Target of every Handler-form call; the shared instance from getInstance is built with null,
     * and only instances made through the public constructor carry a Handler.
     */
    private Handler handler;

    public static ManageFeaturesService getInstance() {
        synchronized (ManageFeaturesService.class) {
            if (instance == null) {
                instance = new ManageFeaturesService(null);
            }
        }
        return instance;
    }

    public ManageFeaturesService(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reports tracking data such as the deep link the app was opened with.
     */
    public void reportTrackingData(String data) {
        ServiceRequest.requestForHandler("POST", SystemApi.REPORT_TRACKING_DATA, data, false, handler);
    }

    private static String templateUrl(String template, String urlParams) {
        // For template "ts" the {template} placeholder becomes ts, and urlParams is then added as
        // the query.
        return ServiceRequest.query(SystemApi.GET_TEMPLATE_DATA.replace("{template}", template), urlParams);
    }

    private static String shareLinkUrl(String link, String urlParams) {
        return ServiceRequest.query(SystemApi.GET_EXTERNAL_SHARE_LINK.replace("{link}", link), urlParams);
    }

    /**
     * @param template the template name ("ai" app invite, "cs" challenge, "gi" group invite, "ts" tip share)
     */
    public void getTemplateData(String template, String urlParams) {
        ServiceRequest.requestForHandler("GET", templateUrl(template, urlParams), null, false, handler);
    }

    /**
     * @param handler receives the template JSON text
     */
    public void getTemplateData(String template, String urlParams, HttpResponseHandler handler) {
        ServiceRequest.request("GET", templateUrl(template, urlParams), null, false, handler);
    }

    public void getExternalShareLink(String link, String urlParams) {
        ServiceRequest.requestForHandler("GET", shareLinkUrl(link, urlParams), null, false, handler);
    }

    /**
     * @param handler receives the link as text
     */
    public void getExternalShareLink(String link, Map<String, String> params, HttpResponseHandler handler) {
        // The map form encodes values through ServiceUtils.toQuery, so {"s":"a b"} becomes s=a+b,
        // whereas the String form takes urlParams as given.
        ServiceRequest.request("GET", shareLinkUrl(link, ServiceUtils.toQuery(params)), null, false, handler);
    }
}
