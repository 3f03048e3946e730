// Stand-in for AndroidVideoCache: a pass-through proxy; the proxy URL is the original URL and nothing
// is cached.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    /**
     * Returns the URL unchanged and caches nothing; the library returns a local proxy URL and
     * caches what it streams.
     */
    public String getProxyUrl(String url) {
        return url;
    }
}
