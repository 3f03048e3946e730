/*
 * Sends shipment address, rate, refund-label and tracking requests as form strings to the shared
 * ShipmentApi, each from a manager Thread. getInstance sets api and instance together under the
 * class lock.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.ShipmentApi;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.HashMap;

public class ShipmentService {

	private static ShipmentService instance;
	private static ShipmentApi api;

	public static ShipmentService getInstance() {
		synchronized (ShipmentService.class) {
			if (api == null) {
				api = ShipmentApi.getInstance();
			}
			if (instance == null) {
				instance = new ShipmentService();
			}
		}
		return instance;
	}

	public void getShipmentAddress(final String orderId, final HttpResponseHandler handler) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// orderId is joined without encoding.
				api.getShipmentAddress("orderId=" + orderId, handler);
			}
		});

		thread.start();
	}

	public void getShipmentRates(HashMap<String, String> parameters, final HttpResponseHandler handler) {
		// The map is turned into a query string by TrusperUtils.generateUrlParamFromMap with a
		// null second argument, before the thread starts.
		final String param = TrusperUtils.generateUrlParamFromMap(parameters, null);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				api.getShipmentRates(param, handler);
			}
		});

		thread.start();
	}

	public void submitBuyRefund(final String orderRefundId, final String rateId, final HttpResponseHandler handler) {
		// Both ids are joined raw; a null id becomes the text "null".
		final String param = "orderRefundId=" + orderRefundId + "&rateId=" + rateId;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				api.buyRefund(param, handler);
			}
		});

		thread.start();
	}
	
	public void getShipmentInfo(final String businessId, final String businessType, final HttpResponseHandler handler) {
		// Same raw joining as submitBuyRefund: no encoding, and a null becomes "null".
		final String param = "businessId=" + businessId + "&businessType=" + businessType;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				api.getShipmentInfo(param, handler);
			}
		});

		thread.start();
	}
}
