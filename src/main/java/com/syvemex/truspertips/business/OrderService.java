/*
 * Builds order, review and PayPal checkout requests as form strings or JSON and hands each to the
 * shared OrderApi from a manager Thread. The single-string overloads forward bodies that are
 * already built. getInstance sets api and instance together under the class lock.
 */
package com.syvemex.truspertips.business;

import android.text.TextUtils;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.OrderApi;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.model.marketplace.PayPalTokenBean;
import com.syvemex.truspertips.storage.TaUserPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderService {

	private static OrderService instance;
	private static OrderApi api;

	public static OrderService getInstance() {
		synchronized (OrderService.class) {
			if (api == null) {
				api = OrderApi.getInstance();
			}
			if (instance == null) {
				instance = new OrderService();
			}
		}

		return instance;
	}

	/**
	 * Starts with either the buy-now fields or one skuIds pair per SKU. It then adds address,
	 * payment type, total, optional promo, saveCC, gift card fee, Stripe token and indexed PayPal
	 * tokens, each ending in '&'. The final '&' is trimmed.
	 */
	public void placeOrderOrBuyNow(boolean isBuyNow, String buyNowSkuId, int buyNowNum, String buyNowUnionId, String buyNowInterval,
			String[] skuIds, String addressId, double totalFee, String promoCode, String cardId, String shipId,
			String stripe_token, PayPalTokenBean[] paypalTokens, double giftCardFee, final HttpResponseHandler handler) {
		final StringBuffer sb = new StringBuffer();
		if (isBuyNow) {
			sb.append("buyNowSkuId=" + buyNowSkuId);
			sb.append("&");
			sb.append("buyNowAmount=" + buyNowNum);
			sb.append("&");
			if(!TextUtils.isEmpty(buyNowUnionId)){
				sb.append("buyNowUnionId=" + buyNowUnionId);
				sb.append("&");
			}
			
			if(!TextUtils.isEmpty(buyNowInterval)){
				sb.append("interval=" + buyNowInterval);
				sb.append("&");
			}
		} else {
			// skuIds must be non-null when isBuyNow is false. The key repeats per SKU: ["a","b"]
			// gives "skuIds=a&skuIds=b&".
			for (int i = 0; i < skuIds.length; i++) {
				sb.append("skuIds=" + skuIds[i] + "&");
			}
		}

		sb.append("addressId=" + addressId);
		sb.append("&");
		// cardId is sent under the payType key.
		sb.append("payType=" + cardId);
		sb.append("&");
		// The double is converted by Java's string conversion, e.g. 12.5 becomes "12.5" and 10
		// becomes "10.0".
		sb.append("cartTotalFee=" + totalFee);
		sb.append("&");
		
		if (promoCode != null) {
			sb.append("promoCode=" + promoCode);
			sb.append("&");
		}
		
		// saveCC is 0 only when the application instance exists and its preference says not to
		// save the card; without an application instance it is 1.
		if(ChajiApplication.getInstance() != null && !TaUserPreference.getInstance(ChajiApplication.getInstance()).isSaveCard()) {
			sb.append("saveCC=" + 0 + "&");
		} else {
			sb.append("saveCC=" + 1 + "&");
		}
		
		// Any nonzero fee is sent, including a negative one; exactly 0 is omitted.
		if (giftCardFee != 0)
			sb.append("trusperGiftCardFee=" + giftCardFee + "&");

		if (!TextUtils.isEmpty(stripe_token))
			sb.append("stripeToken=" + stripe_token + "&");

		if (paypalTokens != null && paypalTokens.length > 0) {
			for (int i = 0; i < paypalTokens.length; i++) {
				// Each token contributes an indexed shopId/token pair, e.g. paypalTokens[0].shopId
				// and paypalTokens[0].token.
				sb.append("paypalTokens[" + i + "].shopId=" + paypalTokens[i].shopId + "&");
				sb.append("paypalTokens[" + i + "].token=" + paypalTokens[i].token  + "&");
			}
		}

		// saveCC always ends in '&', so the last character is '&' and is dropped: "...&saveCC=1&"
		// becomes "...&saveCC=1".
		int index = sb.length();
		if (sb.charAt(index - 1) == '&') {
			index = index - 1;
		}
		final String params = sb.substring(0, index).toString();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				api.submitOrder(params, handler);
			}
		});
		thread.start();
	}

	/**
	 * value must already be the complete form string.
	 */
	public void placeOrderOrBuyNow(String value, final HttpResponseHandler handler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				api.submitOrder(value, handler);
			}
		});
		thread.start();
	}

	/**
	 * Builds a single item[0] review. shopId is sent both per item and as the top-level sellerId.
	 * Every value except content goes out unencoded, and orderId also goes to the API as a
	 * separate argument.
	 */
	public void saveComments(String shopId, String orderId, String orderItemId, String productId, String content, int rate,
			final HttpResponseHandler handler) {

		final StringBuffer sb = new StringBuffer();
		try {
			// Only the content is URL-encoded, and a null content throws.
			sb.append("item[0].content=").append(URLEncoder.encode(content, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		sb.append("&item[0].score=").append(rate);
		sb.append("&item[0].productId=").append(productId);
		sb.append("&item[0].orderId=").append(orderId);
		sb.append("&item[0].orderItemId=").append(orderItemId);
		sb.append("&item[0].sellerId=").append(shopId);
		sb.append("&sellerId=").append(shopId);

		final String param = sb.toString();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				api.saveComments(orderId, param, handler);
			}
		});
		thread.start();
	}
	
	/**
	 * params must already be the complete body for this order.
	 */
	public void saveComments(final String orderId, final String params, final HttpResponseHandler handler){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				api.saveComments(orderId, params, handler);
			}
		});
		thread.start();
	}
	
	/**
	 * The params string is forwarded untouched; this method and the ones below only move the call
	 * onto a manager Thread.
	 */
	public void myOrder(final String params, final HttpResponseHandler handler){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				api.myOrders(params, handler);
			}
		});
		thread.start();
	}
	
	public void orderDetail(final String param, final HttpResponseHandler handler){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				api.orderDetail(param, handler);
			}
		});
		thread.start();
	}
	
	public void orderSaveComments(final String id, final String param, final HttpResponseHandler handler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				api.orderSaveComments(id, param, handler);
			}
		});
		thread.start();
	}

	public void getMyOrderStats(final String params, final HttpResponseHandler handler){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				api.getMyOrderStats(params, handler);
			}
		});
		thread.start();
		}



	/**
	 * Builds the JSON with payType fixed to PAYPAL. Buy-now fields are added only when the SKU is
	 * non-empty and the amount is positive; otherwise a skuIds array is added when the list is
	 * non-empty. Promo and a positive gift card fee are optional. Example: not buy-now with SKUs
	 * ["a"] and no promo gives {"payType":"PAYPAL","addressId":...,"skuIds":["a"]}. A null
	 * addressId leaves that key out.
	 */
	@Deprecated
	public void requestPaypalExpressCheckoutRedirectLink(final String addressId, final String[] skuIds, final boolean isBuyNow,
														 final String buyNowSkuId, final int buyNowAmount, final String promoCode,
														 double giftCardFee, final HttpResponseHandler handler) {
		final JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("payType", "PAYPAL");
			jsonParam.put("addressId", addressId);
			if (isBuyNow) {
				if (!TextUtils.isEmpty(buyNowSkuId)) {
					jsonParam.put("buyNowSkuId", buyNowSkuId);
				}
				if(buyNowAmount > 0) {
					jsonParam.put("buyNowAmount", buyNowAmount);
				}
			} else {
				if(skuIds != null && skuIds.length > 0) {
					JSONArray jsonSkuIds = new JSONArray();
					for (String skuId : skuIds) {
						jsonSkuIds.put(skuId);
					}
					jsonParam.put("skuIds", jsonSkuIds);
				}
			}
			if (!TextUtils.isEmpty(promoCode)) {
				jsonParam.put("promoCode", promoCode);
			}
			if (giftCardFee > 0) {
				jsonParam.put("trusperGiftCardFee", giftCardFee);
			}
		} catch (JSONException e) {
			// After a JSONException the partly built object is still sent.
			e.printStackTrace();
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				api.requestPaypalExpressCheckoutRedirectLinks(jsonParam.toString(), handler);
			}
		});
		t.start();
	}

	/**
	 * jsonBodyStr must already be the full JSON body.
	 */
	public void requestPaypalExpressCheckoutRedirectLink(final String jsonBodyStr, final HttpResponseHandler handler) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				api.requestPaypalExpressCheckoutRedirectLinks(jsonBodyStr, handler);
			}
		});
		t.start();
	}

}
