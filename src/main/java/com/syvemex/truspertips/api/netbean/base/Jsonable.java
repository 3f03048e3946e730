/*
 * Declares potting, which builds a JSONObject for the implementing asset.
 */
package com.syvemex.truspertips.api.netbean.base;

import org.json.JSONObject;

/**
 * A media asset that can be written into a media identifier's JSON.
 */
public interface Jsonable {

    JSONObject potting();
}
