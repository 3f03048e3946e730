/*
 * Sends the user's address requests to the shop server. Every method builds a path with
 * ServiceRequest.teashop and hands the verb, an optional JSON body, a bean class and a flag to
 * ServiceRequest.shop, which delivers the outcome to the handler. The shared instance is created
 * lazily under a class lock and holds no state.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.marketplace.Address;

/**
 * The user's shipping addresses on the shop server; results reach the handler as Address beans.
 */
public class AddressService {

    private static AddressService instance;

    public static AddressService getInstance() {
        synchronized (AddressService.class) {
            if (instance == null) {
                instance = new AddressService();
            }
        }
        return instance;
    }

    /**
     * @param handler receives a list of Address
     */
    public void getAddressAll(HttpResponseHandler handler) {
        // The only call that passes true, matching its handler receiving a list of Address rather
        // than a single one.
        ServiceRequest.shop("GET", ServiceRequest.teashop("address/all"), null, Address.class, true, handler);
    }

    /**
     * @param handler receives the default Address, or null when none is set
     */
    public void getDefaultAddress(HttpResponseHandler handler) {
        ServiceRequest.shop("GET", ServiceRequest.teashop("address/default"), null, Address.class, false, handler);
    }

    /**
     * Adds the address, or changes it when the JSON carries its id.
     *
     * @param handler receives the saved Address
     */
    public void addEditAddress(String addressJson, HttpResponseHandler handler) {
        ServiceRequest.shop("POST", ServiceRequest.teashop("address"), addressJson, Address.class, false, handler);
    }

    public void deleteAddress(Object addressId, HttpResponseHandler handler) {
        // Delete and set-default pass null as the bean class, unlike the calls that return an
        // Address; the id enters the path through string concatenation, so 42 gives address/42.
        ServiceRequest.shop("DELETE", ServiceRequest.teashop("address/" + addressId), null, null, false, handler);
    }

    public void setDefaultAddress(Object addressId, HttpResponseHandler handler) {
        ServiceRequest.shop("PUT", ServiceRequest.teashop("address/" + addressId + "/default"), null, null, false, handler);
    }
}
