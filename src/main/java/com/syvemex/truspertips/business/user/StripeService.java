/*
 * Forwards billing calls to StripeApi, each inside a Runnable started through the project's Thread
 * class, with results reported only through the HttpResponseHandler passed in.
 */
package com.syvemex.truspertips.business.user;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.StripeApi;
import com.syvemex.truspertips.business.manager.Thread;

public class StripeService {
	private static StripeService instance;
	private static StripeApi api;
	
	/**
	 * Fills the static api and the instance on first use under the class lock; because api is
	 * static, every caller shares one StripeApi.
	 */
	public static StripeService getInstance()
    {
        synchronized (StripeService.class)
        {
        	if(api == null){
        		api = StripeApi.getInstance();
        	}
            if (instance == null)
            {
            	instance = new StripeService();
            }
        }
        return instance;
    }
	
	public void getRetrieve(final HttpResponseHandler handler){
        new Thread(new Runnable()
        {
            public void run()
            {
                api.getRetrieve(handler);
            }
        }).start();
	}
	
	public void updateBillingAddress(final String jsonPart, final HttpResponseHandler handler){
		new Thread(new Runnable()
        {
            public void run()
            {
            	api.updateBillingAddress(jsonPart, handler);
            }
        }).start();
	}
	
	public void updateCreditCard(final String token, final HttpResponseHandler handler){
		new Thread(new Runnable()
        {
            public void run()
            {
                // The token is sent as a form field, so "tok" becomes "token=tok"; saveCreditCard
                // builds the same body.
                api.updateCreditCard("token=" + token, handler);
            }
        }).start();
	}
	
	public void saveCreditCard(final String token, final HttpResponseHandler handler){
		new Thread(new Runnable()
        {
            public void run()
            {
                api.saveCreditCard("token=" + token, handler);
            }
        }).start();
	}
}
