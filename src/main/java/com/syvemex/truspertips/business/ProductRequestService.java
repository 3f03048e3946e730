/*
 * Sends brand/product requests and brand suggestion queries as URL-encoded form strings to the
 * shared ProductRequestApi from a manager Thread. getInstance sets api and instance together.
 */
package com.syvemex.truspertips.business;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.ProductRequestApi;
import com.syvemex.truspertips.business.manager.Thread;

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
		// The names are URL encoded before they are joined.
		final String param = "brandNameRequest=" + encodeParam(brandName) + "&productNameRequest=" + encodeParam(productName);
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
				// The key is encoded inside run, whereas requestBrand encodes before starting the
				// thread.
				api.getRequestBrandSuggest("query=" + encodeParam(key), handler);
			}
		});
		
		thread.start();
	}

	/**
	 * String.valueOf turns null into the text "null", which is then encoded. UTF-8 is a charset
	 * every Java platform must support, so the checked exception is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
