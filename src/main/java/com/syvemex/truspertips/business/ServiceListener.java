/*
 * Single callback method taking a status code and a result object.
 */
package com.syvemex.truspertips.business;

/**
 * Callback of the services built without a handler: code 5000 with the result, 5001 on failure.
 */
public interface ServiceListener {

    void onDataback(int code, Object obj);
}
