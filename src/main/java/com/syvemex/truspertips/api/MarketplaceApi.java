/*
 * Holds endpoint strings as static constants, each joining the trimmed host with a fixed path.
 * Static fields initialise in declaration order, so host must stay above the constants; moved
 * below them, every constant would read host as null and begin with "null". The values are fixed
 * when the class loads, so a later change of server address does not reach them.
 */
package com.syvemex.truspertips.api;

import com.syvemex.truspertips.utils.BuildEnvironmentManager;

/**
 * Teashop (marketplace) endpoint URLs of the older request path, built once at class load from
 * the teashop server address. "{name}" parts are placeholders the callers replace.
 */
public class MarketplaceApi {

    /**
     * The teashop session id (KDSESSID cookie); cleared whenever the session token changes.
     */
    public static String KDSESSID = "";

    /**
     * The teashop address without its trailing slash, so the paths below join with one "/".
     */
    private static String host = trimSlash(BuildEnvironmentManager.getInstance().getTeashopServerAddress());

    /**
     * Strips every trailing slash, not just one. An address ending in two slashes loses both, so
     * PRODUCT_ALL still gets a single slash before "product". A null address becomes the empty
     * string, which leaves each constant as a bare path such as /product/all.
     */
    private static String trimSlash(String url) {
        if (url == null) return "";
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    //product
    public static final String PRODUCT_ALL = host + "/product/all";
    public static final String PRODUCT_LIST = host + "/product/list";
    public static final String PRODUCT_ALL_PURCHASED = host + "/product/all/purchased";
    public static final String PRODUCT_ALL_FEATURED = host + "/product/all/featured";
    /**
     * Callers replace {shopId} with the shop id; for example, shop 12 gives host plus
     * "/product/shop/12/list".
     */
    public static final String PRODUCT_LIST_IN_SHOP = host + "/product/shop/{shopId}/list";
    public static final String PRODUCT_LIST_FOR_CONTAINER = host + "/product/{productId}/container/list";
    /**
     * {productIds} is a single path segment that holds several ids; how they are joined is left to
     * the caller.
     */
    public static final String PRODUCT_MULTI_LIST = host + "/product/multi/{productIds}";
    /**
     * Shares the /product/ prefix with fixed paths such as /product/all and /product/list, so the
     * id must be substituted before use, or the literal braces are sent in the path.
     */
    public static final String PRODUCT_DETAIL = host + "/product/{productId}";
    public static final String PRODUCT_PURCHASED_LIST = host + "/product/purchased/list";
    public static final String PRODUCT_SEARCH = host + "/product/search";
    public static final String PRODUCT_MY_SHOP_SELLABLE = host + "/product/myShop/sellable";
    public static final String PRODUCT_CATETORY_LIST = host + "/product/category/list";
    public static final String PRODUCT_RELATED_LIST = host + "/product/{productId}/related";
    public static final String PRODUCT_SHARE_URL = host + "/product/{productId}/share/url";
    public static final String PRODUCT_SHARE_EMAIL = host + "/product/{productId}/share/email";
    public static final String PRODUCT_SHARE_TO_FRIENDS = host + "/product/{productId}/share/friends";
    public static final String PRODUCT_PROMOTED = host + "/product/promoted";
    public static final String PRODUCT_LIST_FACET = host + "/product/facet/list";
    /**
     * Differs from PRODUCT_FACET_ALL_CATEGORY only by the placeholder; substituting "all" for
     * {catId} gives exactly that string.
     */
    public static final String PRODUCT_FACET_ON_ONE_CATEGORY = host + "/product/facet/category/{catId}";
    public static final String PRODUCT_FACET_ALL_CATEGORY = host + "/product/facet/category/all";
    public static final String PRODUCT_FACET_ON_ALL_BRAND = host + "/product/facet/brand/all";
    public static final String PRODUCT_PRE_ORDER = host + "/product/preOrder";
    public static final String PRODUCT_SUBSCRIBE = host + "/product/subscribe";
    public static final String PRODUCT_SUGGEST = host + "/product/suggest";
    public static final String DOMAIN_CATEGORY = host + "/domain/category";
    //cart
    public static final String CART_VERIFY_CREDIT_CARD = host + "/cart/verifyCreditCard";
    public static final String CART_TAX = host + "/cart/tax";

    //order
    public static final String ORDER_SUBMIT = host + "/order/submit";
    public static final String ORDER_LIST = host + "/order/list";
    public static final String ORDER_DETAIL = host + "/order/detail";
    /**
     * {orderId} addresses a whole order, while ORDER_ITEM_SAVE_COMMENTS below uses {id} for a
     * single order item.
     */
    public static final String ORDER_SAVE_COMMENTS = host + "/order/{orderId}/comments";
    public static final String ORDER_ITEM_SAVE_COMMENTS = host + "/order/item/{id}/comments";
    public static final String ORDER_MY_STATS = host + "/order/my/stats";
    public static final String ORDER_PAYPAL_EXPRESS_CHECKOUT = host + "/order/paypal/expressCheckout";

    //order refund
    public static final String ORDER_REFUND_REQUEST = host + "/orderRefund/request";
    /**
     * The caller fills in {orderRefundId} with the refund's id.
     */
    public static final String ORDER_REFUND_DETAIL = host + "/orderRefund/{orderRefundId}";

    //product request
    public static final String PRODUCT_REQUEST_BRAND = host + "/productRequest/brand";
    public static final String PRODUCT_REQUEST_BRAND_SUGGEST = host + "/productRequest/brand/suggest";

    //shipment
    public static final String SHIPMENT_ADDRESS = host + "/shipment/address";
    public static final String SHIPMENT_RATES = host + "/shipment/rates";
    public static final String SHIPMENT_BUY_REFUND = host + "/shipment/buyRefund";
    public static final String SHIPMENT_INFO = host + "/shipment/info";

    //shop
    public static final String SHOP_MY = host + "/shop/my";
    /**
     * Shares the /shop/ prefix with fixed paths such as /shop/my and /shop/list; a shop id must
     * replace {shopId} before the request is made.
     */
    public static final String SHOP_DETAIL = host + "/shop/{shopId}";
    public static final String SHOP_OTHER = host + "/shop/other";
    public static final String SHOP_LIST = host + "/shop/list";
    public static final String SHOP_SEARCH = host + "/shop/search";
    /**
     * The three shop share paths use the same {shopId} placeholder, matching the product share
     * paths keyed by {productId}.
     */
    public static final String SHOP_SHARE_URL = host + "/shop/{shopId}/share/url";
    public static final String SHOP_SHARE_EMAIL = host + "/shop/{shopId}/share/email";
    public static final String SHOP_SHARE_TO_FRIENDS = host + "/shop/{shopId}/share/friends";
    public static final String SHOP_FACET = host + "/shop/facet";
    public static final String SHOP_LIST_BY_CATEGORY = host + "/shop/list/category";
    public static final String SHOP_UPLOAD_IMAGES = host + "/shop/images";
    public static final String SHOP_SUGGEST = host + "/shop/suggest";
    public static final String SHOP_TOP_BRANDS = host + "/shop/topBrands";

    //stripe
    public static final String STRIPE_RETRIEVE = host + "/stripe/customer";
    /**
     * All card and billing-address paths extend /stripe/customer, the path STRIPE_RETRIEVE uses on
     * its own.
     */
    public static final String STRIPE_BILLING_ADDRESS = host + "/stripe/customer/billingAddress";
    public static final String STRIPE_UPDATE_CARD = host + "/stripe/customer/card";
    public static final String STRIPE_SAVE_CARD = host + "/stripe/customer/card/save";

    //subscription
    public static final String SUBSCRIPTION_LIST = host + "/subscription/list";
    public static final String SUBSCRIPTION_DETAIL = host + "/subscription/{subscriptionId}";
    /**
     * Cancel and reactivate act on one subscription item through {subscriptionItemId}, while
     * skipNext and the order list use the parent {subscriptionId}.
     */
    public static final String SUBSCRIPTION_ITEM_CANCEL = host + "/subscription/item/{subscriptionItemId}/cancel";
    public static final String SUBSCRIPTION_ITEM_REACTIVATE = host + "/subscription/item/{subscriptionItemId}/reactivate";
    public static final String SUBSCRIPTION_SKIP_NEXT = host + "/subscription/{subscriptionId}/skipNext";
    public static final String SUBSCRIPTION_ORDERS = host + "/subscription/{subscriptionId}/orders";
}
