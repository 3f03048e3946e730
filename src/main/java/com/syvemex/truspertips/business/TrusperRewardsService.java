/*
 * Fetches one perk by id and posts the outcome to the Handler given at construction, through
 * ServiceRequest.requestForHandler.
 */
package com.syvemex.truspertips.business;

import android.os.Handler;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.business.manager.ServiceRequest;

/**
 * Reward perks; posts 5000 with the response text ({"pkd":{...}}), or 5001, to the Handler.
 */
public class TrusperRewardsService {

    private Handler handler;

    public TrusperRewardsService(Handler handler) {
        this.handler = handler;
    }

    public void getPerk(Object perkId) {
        // A null perkId fills {id} with the text null.
        ServiceRequest.requestForHandler("GET", SystemApi.GET_PERK.replace("{id}", String.valueOf(perkId)), null, false, handler);
    }
}
