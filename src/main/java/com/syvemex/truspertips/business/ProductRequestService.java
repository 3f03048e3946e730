package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.ProductRequestApi;
import com.syvemex.truspertips.business.manager.Thread;

/**
 * Singleton facade for brand and product requests sent on worker threads.
 */
public class ProductRequestService {

	private static ProductRequestService instance;
	private static ProductRequestApi api;

	public static ProductRequestService getInstance() {
		synchronized (ProductRequestService.class) {
			if (api == null) {
				api = ProductRequestApi.getInstance();
			}
			if (instance == null) {
				instance = new ProductRequestService();
			}
		}

		return instance;
	}

	public void requestBrand(String brandName, String productName,
			final HttpResponseHandler handler) {
		// The names are joined without URL encoding.
		final String param = "brandNameRequest=" + brandName + "&productNameRequest=" + productName;
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				api.requestBrand(param, handler);
			}
		});
		
		thread.start();
	}
	
	public void getRequestBrandSuggest(final String key,
			final HttpResponseHandler handler){
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Only spaces are escaped, as %20. Other reserved characters pass through
				// unchanged, and a null key throws on the worker thread.
				api.getRequestBrandSuggest("query=" + key.replace(" ", "%20"), handler);
			}
		});
		
		thread.start();
	}
}
