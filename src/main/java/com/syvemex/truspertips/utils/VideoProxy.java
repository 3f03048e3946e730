package com.syvemex.truspertips.utils;

import android.content.Context;
import android.webkit.URLUtil;

import com.danikula.videocache.HttpProxyCacheServer;
import com.syvemex.truspertips.ChajiApplication;

/**
 * Holds one shared caching proxy server for the process; callers never construct it.
 */
public class VideoProxy {


     private static HttpProxyCacheServer sharedProxy;

     private VideoProxy() {
     }

     public static HttpProxyCacheServer getProxy(Context context) {
            // Lazily created on first call without locking, so only the first context passed is
            // used.
            return sharedProxy == null ? (sharedProxy = newProxy(context)) : sharedProxy;
     }

     private static HttpProxyCacheServer newProxy(Context context) {
            return new HttpProxyCacheServer(context == null ? ChajiApplication.getInstance() : context);
     }

     /**
     * Use the caching proxy url for network urls that are not already local.
     * Falls back to the application context when context is null.
     *
     * @param context Context
     * @param rawUrl Original url
     * @return the proxy url, or the original url if it is not proxied or the proxy fails
     */
    public static String getProxyUrl(Context context,String rawUrl) {
        // Loopback urls are skipped so an already proxied url is not proxied again.
        if( URLUtil.isNetworkUrl(rawUrl) &&
                ! rawUrl.startsWith("http://127.0.0.1") ){
            String proxyUrl = rawUrl;
            try {
                // On any failure the original url is returned unchanged.
                proxyUrl = VideoProxy.getProxy(context).getProxyUrl(rawUrl);
            } catch (Exception e) {
                // keep the original url
            }
            LogUtils.d("VideoProxy", "Use proxy url " +proxyUrl + " instead of original url " + rawUrl);
            return  proxyUrl;
        }
        return rawUrl;
    }
}
