/*
 * Wraps the shop's cart endpoints. Most calls go through the typed CartApiService from ApiFactory
 * and end in BasicHttpResultResponseCallback. verifyCreditCard and getTax instead build form
 * strings and pass them to the shared CartApi from a manager Thread. The success wrappers of
 * getCart, updateCart, deleteFromCart, addToCart and getAnonymousCart first hand the result to the
 * caller's handler, then treat data as a CartObject and refresh the analytics user properties;
 * getCart also broadcasts the cart. getInstance sets both static fields, and the CartApi-based
 * calls depend on it having run.
 */
package com.syvemex.truspertips.business;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.CartApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartService {

	/**
	 * Shared instance, created lazily in getInstance under the class lock.
	 */
	private static CartService instance;
	/**
	 * Assigned only in getInstance; verifyCreditCard and getTax call it directly, so they rely on
	 * getInstance having run first.
	 */
	private static CartApi api;
	
	/**
	 * Both null checks sit inside one synchronized block, so concurrent first callers end up with
	 * a single instance and a single api reference.
	 */
	public static CartService getInstance() {
		synchronized (CartService.class) {
			if(api == null){
				api = CartApi.getInstance();
			}
			if(instance == null){
				instance = new CartService();
			}
		}
		return instance;
	}

	/**
	 * Asks ApiFactory for the service on every call; nothing is cached in this class.
	 */
	public static CartApiService getCartApiService() {
		return ApiFactory.getTeashopApi(CartApiService.class);
	}
	
	/**
	 * The item count is cart.getList().size(), which counts CartData groups rather than items,
	 * while the id arrays flatten every CartItem of every group. Example: groups holding 2 and 1
	 * items give NUM_SHOPPING_CART_ITEM = 2 and id arrays of length 3. Any exception, such as a
	 * null cart or a null list, is swallowed so analytics can never break the request that
	 * triggered it.
	 */
	private void updateCartUserProperties(CartObject cart) {
		try {
			GlobalAnalytics.getInstance().setUserProperties("NUM_SHOPPING_CART_ITEM", cart.getList().size());
			List<String> productIds = new ArrayList<>();
			List<String> skuIds = new ArrayList<>();
			Object[] list = productIds.toArray();
			for (CartData data : cart.getList()) {
				for (CartItem cartItem : data.getCartItems()) {
					productIds.add(cartItem.getId());
					skuIds.add(cartItem.getSkuId());
				}
			}
			String[] productIdStringArray = productIds.toArray(new String[productIds.size()]);
			String[] skuIdStringArray = skuIds.toArray(new String[skuIds.size()]);
			GlobalAnalytics.getInstance().setUserProperties("SHOPPING_CART_PRODUCT_IDS", productIdStringArray);
			GlobalAnalytics.getInstance().setUserProperties("SHOPPING_CART_SKU_IDS", skuIdStringArray);
			// TextUtils.isEmpty treats null as empty, so this is true only for a non-null,
			// non-empty email.
			GlobalAnalytics.getInstance().setUserProperties("HAS_ORDER_EMAIL", !TextUtils.isEmpty(cart.getCustomerOrderEmail()));
		} catch (Exception e) {
			// do not crash any application method for this
		}
	}
	
	/**
	 * A null param is replaced with an empty map, so the service always receives a map.
	 */
	public void getCart(Map param, final HttpResponseHandler handler) {
		if (param == null) {
			param = new HashMap<>();
		}
		getCartApiService().getCart(param).enqueue(new BasicHttpResultResponseCallback(new HttpResponseHandler() {
			@Override
			public void onSuccess(HttpResponseResult result, Object data) {
				if (handler != null) {
					handler.onSuccess(result, data);
				}

				// broadcast the loaded cart
				try {
					CartObject cart = (CartObject) data;
					Intent intent = new Intent();
					// Receivers must match this exact action string and read the cart from the
					// extra key "car".
					intent.setAction("OUT_OF_STOCK");
					intent.putExtra("car", cart);
					ChajiApplication.getContext().sendBroadcast(intent);
					updateCartUserProperties(cart);
				} catch (Exception e) {
					//do not crash any application method for this
				}
			}

			@Override
			public void onError(HttpResponseResult result, Object data) {
				if (handler != null) {
					handler.onError(result, data);
				}
			}
		}));
	}
	
	public void getCartCount(final HttpResponseHandler handler) {
		getCartApiService().getCartCount().enqueue(new BasicHttpResultResponseCallback(handler));
	}

	/**
	 * Forwards with a null promoCode.
	 */
	@Deprecated
	public void updateCart(String cartItemId, int quantity, final HttpResponseHandler handler) {
		updateCart(cartItemId, quantity, null, handler);
	}
	
	/**
	 * cartItemId, quantity and promoCode are forwarded unchanged, and analytics are refreshed from
	 * the returned cart.
	 */
	public void updateCart(String cartItemId, int quantity, String promoCode, final HttpResponseHandler handler) {
		getCartApiService().updateCart(cartItemId, quantity, promoCode)
				.enqueue(new BasicHttpResultResponseCallback(new HttpResponseHandler() {
					@Override
					public void onSuccess(HttpResponseResult result, Object data) {
						if (handler != null)
							handler.onSuccess(result, data);
						try {
							CartObject cart = (CartObject) data;
							updateCartUserProperties(cart);
						} catch (Exception e) {
							//do not crash any application method for this
						}
					}
					
					@Override
					public void onError(HttpResponseResult result, Object data) {
						if (handler != null)
							handler.onError(result, data);
					}
				}));
	}

	/**
	 * The delete is keyed by both the cart item id and the SKU id, and analytics are then
	 * refreshed from the returned cart.
	 */
	public void deleteFromCart(String cartItemId, String skuId, final HttpResponseHandler handler) {
		getCartApiService().deleteCart(cartItemId, skuId)
				.enqueue(new BasicHttpResultResponseCallback(new HttpResponseHandler() {
					@Override
					public void onSuccess(HttpResponseResult result, Object data) {
						if (handler != null)
							handler.onSuccess(result, data);
						try {
							CartObject cart = (CartObject) data;
							updateCartUserProperties(cart);
						} catch (Exception e) {
							//do not crash any application method for this
						}
					}

					@Override
					public void onError(HttpResponseResult result, Object data) {
						if (handler != null)
							handler.onError(result, data);
					}
				}));
	}



	/**
	 * Add to cart. It will check if it is a rx item, and if so it will contact with Rx service
	 * otherwise it will contact with Shop service
	 */
	public void addToCart(String productId,int amount, String unionId,String interval,final HttpResponseHandler handler){

		// Check if it is Rx item first
		if(MuselyHelper.isRxProduct(null, productId)){

			// The Rx purchase flow opens only when BasicActivity.latestActivity is set; if it is
			// not, nothing opens. In this branch handler is never called, and the progress dialog
			// is dismissed directly instead.
			if (BasicActivity.latestActivity != null) {
				MuselyHelper.buyRxProduct(BasicActivity.latestActivity, null, productId, true, true);
			}

			// dismiss the progress dialog
			TrusperUtils.dismissProgress();

		} else{
			// goes to shop service
			getCartApiService().addToCart(productId, amount, unionId, interval)
					.enqueue(new BasicHttpResultResponseCallback(new HttpResponseHandler() {
						// Same pattern as the other cart mutations: caller first, then analytics
						// from the returned CartObject.
						@Override
						public void onSuccess(HttpResponseResult result, Object data) {
							if (handler != null)
								handler.onSuccess(result, data);
							try {
								CartObject cart = (CartObject) data;
								updateCartUserProperties(cart);
							} catch (Exception e) {
								// do not crash any application method for this
							}
						}

						@Override
						public void onError(HttpResponseResult result, Object data) {
							if (handler != null)
								handler.onError(result, data);
						}
					}));
		}

	}
	
	/**
	 * value is sent as a raw JSON body to the guest-cart add endpoint, so it must already be valid
	 * JSON text.
	 */
	public void getAnonymousCart(String value, final HttpResponseHandler handler) {
		getCartApiService().addToGuestCart(ApiServiceHelper.createJsonBody(value))
				.enqueue(new BasicHttpResultResponseCallback(new HttpResponseHandler() {
					@Override
					public void onSuccess(HttpResponseResult result, Object data) {
						if (handler != null) {
							handler.onSuccess(result, data);
						}
						try {
							CartObject cart = (CartObject) data;
							updateCartUserProperties(cart);
						} catch (Exception e) {
							// do not crash any application method for this
						}
					}

					@Override
					public void onError(HttpResponseResult result, Object data) {
						if (handler != null) {
							handler.onError(result, data);
						}
					}
				}));
	}
	
	/**
	 * Builds {"items":[...]}. When containerSkuId is non-empty, its entry comes first with
	 * isContainer 1, followed by one entry per SKU with amount 1 that points back to the
	 * container. Example: container "C" and SKUs ["A","B"] give three items. With an empty
	 * container and null skuIds, {"items":[]} is still sent.
	 */
	public void addMultipleSkusToCart(String containerSkuId, String[]skuIds, final HttpResponseHandler handler) {
		JSONObject request = new JSONObject();
		JSONArray items = new JSONArray();
		try {
			// The array is attached before it is filled; the object keeps the array reference, so
			// later puts show up in request.
			request.put("items", items);

			if (!TextUtils.isEmpty(containerSkuId)) {
				JSONObject item = new JSONObject();
				item.put("skuId", containerSkuId);
				item.put("amount", 1);
				item.put("isContainer", 1);
				items.put(item);
			}
			if(skuIds != null && skuIds.length > 0){
				for (String skuId : skuIds) {
					JSONObject item = new JSONObject();
					item.put("skuId", skuId);
					item.put("amount", 1);
					// With a null containerSkuId, org.json's put removes the key, so child entries
					// carry no containerSkuId field.
					item.put("containerSkuId", containerSkuId);
					items.put(item);
				}
			}
		} catch (JSONException e) {
			// After a JSONException the partly built request is still sent below.
			e.printStackTrace();
		}

		getCartApiService().addMultipleCart(ApiServiceHelper.createJsonBody(request.toString()))
				.enqueue(new BasicHttpResultResponseCallback(handler));
	}
	
	/**
	 * Sends an already built JSON body.
	 * See also addMultipleSkusToCart(String, String[], HttpResponseHandler)
	 **/
	public static void addMultipleSkusToCart(String value, final HttpResponseHandler handler) {
		// Static, so it works without getInstance; value must be the complete JSON body.
		getCartApiService().addMultipleCart(ApiServiceHelper.createJsonBody(value))
				.enqueue(new BasicHttpResultResponseCallback(handler));
	}
	
	public void buyNow(Map params, HttpResponseHandler handler){
		// The HashMap copy constructor needs a non-null params. The copy is what gets sent, not
		// the caller's map.
		Map param = new HashMap(params);
		param.putAll(params);
		getCartApiService().buyNow(param).enqueue(new BasicHttpResultResponseCallback(handler));
	}

	/**
	 * Card fields are sent as a card[...] form string. Address parts are added only when non-empty
	 * and are URL-encoded.
	 */
	public void verifyCreditCard(final String number, final String exp_year, final String exp_month, final String cvc,
	                             Address address, final HttpResponseHandler handler) {
		// Each present address part is URL-encoded and prefixed with '&', so the suffix fits
		// straight after the cvc field. Example: city "San Jose" and zip "95112" give
		// "&card[address_city]=San%20Jose&card[address_zip]=95112". address itself must be
		// non-null.
		String s = "";
		if (!TextUtils.isEmpty(address.getCity())) {
			s += "&card[address_city]=" + Uri.encode(address.getCity());
		}
		if (!TextUtils.isEmpty(address.getCountry())) {
			s += "&card[address_country]=" + Uri.encode(address.getCountry());
		}
		if (!TextUtils.isEmpty(address.getStreet())) {
			s += "&card[address_line1]=" + Uri.encode(address.getStreet());
		}
		if (!TextUtils.isEmpty(address.getStreet2())) {
			s += "&card[address_line2]=" + Uri.encode(address.getStreet2());
		}
		if (!TextUtils.isEmpty(address.getState())) {
			s += "&card[address_state]=" + Uri.encode(address.getState());
		}
		if (!TextUtils.isEmpty(address.getZipcode())) {
			s += "&card[address_zip]=" + Uri.encode(address.getZipcode());
		}
		if (!TextUtils.isEmpty(address.getFullName())) {
			s += "&card[name]=" + Uri.encode(address.getFullName());
		}
		final String finalAddressParamString = s;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Number, expiry and cvc are joined as given, without encoding; only the address
				// suffix is encoded.
				api.verifyCreditCard(
						"card[number]=" + number + "&card[exp_year]=" + exp_year + "&card[exp_month]=" + exp_month
								+ "&card[cvc]=" + cvc + finalAddressParamString, handler);
			}
		});
		thread.start();
	}

	/**
	 * @param promoCode will be null if not applied giftcode
	 */
	public void getTax(final String addressId, final String promoCode, final HttpResponseHandler handler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A null promoCode becomes an empty value, so the key is always present, e.g.
				// "addressId=12&promoCode=". addressId is not encoded.
				api.getTax("addressId=" + addressId + "&promoCode=" + (promoCode == null ? "" : promoCode), handler);
			}
		});
		thread.start();
	}
	
	/**
	 * Passes handler straight through, so no analytics refresh follows.
	 */
	public void saveForLater(String cartItemId, final HttpResponseHandler handler) {
		getCartApiService().saveForLater(cartItemId)
				.enqueue(new BasicHttpResultResponseCallback(handler));
	}
}
