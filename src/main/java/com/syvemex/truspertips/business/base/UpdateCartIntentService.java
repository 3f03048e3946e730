package com.syvemex.truspertips.business.base;

import android.app.IntentService;
import android.content.Intent;

@Deprecated
public class UpdateCartIntentService extends IntentService {

    /**
     * Passes the worker thread name to the IntentService superclass.
     */
    public UpdateCartIntentService() {
        this("UpdateCartIntentService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public UpdateCartIntentService(String name) {
        super(name);
    }

    /**
     * Does nothing with the intent; any intent sent here is dropped.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
