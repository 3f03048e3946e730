/*
 * Two stateless static helpers that turn parameter maps into query strings.
 */
package com.syvemex.truspertips.business;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Small helpers shared by the services of this package.
 */
public class ServiceUtils {

    /**
     * "k1=v1&k2=v2" with URL-encoded values; null values are left out.
     */
    public static String toQuery(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        // A null or empty map gives the empty string.
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with an empty key or null value are skipped, and keys are appended
                // without encoding: {"q":"tea cup","p":null} gives q=tea+cup.
                if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(encode(String.valueOf(entry.getValue())));
            }
        }
        return sb.toString();
    }

    public static String encode(String value) {
        try {
            // A null value is encoded as the empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
