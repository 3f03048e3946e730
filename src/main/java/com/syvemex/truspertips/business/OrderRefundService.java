/*
 * Builds form-encoded refund requests and refund-detail lookups and hands each to the shared
 * OrderRefundApi from a manager Thread. getInstance sets api and instance together under the class
 * lock.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.OrderRefundApi;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.model.marketplace.RefundItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrderRefundService {

	private static OrderRefundService instance;
	private static OrderRefundApi api;
	
	public static OrderRefundService getInstance() {
		synchronized (OrderRefundService.class) {
			if(api == null){
				api = OrderRefundApi.getInstance();
			}
			if(instance == null){
				instance = new OrderRefundService();
			}
		}
		return instance;
	}
	
	/**
	 * refundReason and refundMemo are URL-encoded, and URLEncoder throws on null. returnAddressId
	 * goes out under the itemCondition key, and only when cancel is 0 and the id is non-null.
	 * Items are indexed: two items give orderRefundItems[0].orderItemId,
	 * orderRefundItems[0].amount, then the same pair for index 1.
	 */
	public void request(String orderId, int buyerReceived, int cancel, 
			String refundReason, String refundMemo, String returnAddressId,
			RefundItem[] items, final HttpResponseHandler handler) {
		
		final StringBuffer sb = new StringBuffer();
		sb.append("orderId=").append(orderId).append("&buyerReceived=")
		.append(buyerReceived).append("&cancel=").append(cancel);
		try {
			sb.append("&refundReason=").append(URLEncoder.encode(refundReason, "UTF-8"));
			sb.append("&refundMemo=").append(URLEncoder.encode(refundMemo, "UTF-8"));
			if(cancel==0 && returnAddressId!=null) {
                sb.append("&itemCondition=").append(URLEncoder.encode(returnAddressId, "UTF-8"));
            }
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure the string keeps only what was appended before it and is
			// still sent.
			e.printStackTrace();
		}
		
		if(items!=null){
			
			for (int i = 0; i < items.length; i++) {
				sb.append("&orderRefundItems[").append(i).append("].orderItemId=").append(items[i].orderItemId);
				sb.append("&orderRefundItems[").append(i).append("].amount=").append(items[i].amount);
			}
		}
		final String param = sb.toString();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				api.request(param, handler);
			}
		});
		thread.start();
	}
	
	public void getOrderRefundDetail(final String orderRefundId, final HttpResponseHandler handler){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// orderRefundId is passed through unchanged.
				api.getOrderRefundDetail(orderRefundId, handler);
			}
		});
		thread.start();
	}

}
