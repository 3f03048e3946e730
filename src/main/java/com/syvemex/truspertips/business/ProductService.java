/*
 * Forwards each product call to the shared ProductApi on a freshly started Thread, so the caller
 * returns at once and ProductApi's blocking request happens off the calling thread. Map-based
 * parameters are turned into a query string by ServiceUtils.toQuery inside the worker, not at call
 * time. The static api reference the workers use is assigned only in getInstance, together with
 * the shared instance. Results and errors reach the caller only through the handler that
 * ProductApi receives.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.ProductApi;
import com.syvemex.truspertips.business.manager.Thread;

import java.util.Map;

/**
 * Product calls of the shop. ProductApi makes each request synchronously, so every call runs on a
 * worker Thread; ProductApi passes the parsed result to the caller's handler.
 */
public class ProductService {

    private static ProductService instance;
    /**
     * Static and shared by every worker; assigned once under the class lock in getInstance.
     */
    private static ProductApi api;

    public static ProductService getInstance() {
        synchronized (ProductService.class) {
            // Both static fields are filled under the same class lock on the first call.
            if (api == null) {
                api = ProductApi.getInstance();
            }
            if (instance == null) {
                instance = new ProductService();
            }
        }
        return instance;
    }

    private void run(Runnable runnable) {
        // One new Thread object per call, started at once.
        new Thread(runnable).start();
    }

    /**
     * urlParams reaches ProductApi as given, without the encoding the map-based calls get through
     * toQuery.
     */
    public void getProductList(final String urlParams, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getProductList(urlParams, handler);
            }
        });
    }

    /**
     * The products of one category; the category is one of the query parameters.
     */
    public void getProductListByCategory(String urlParams, HttpResponseHandler handler) {
        // Adds nothing of its own: the category must already be among urlParams, and the call goes
        // through getProductList.
        getProductList(urlParams, handler);
    }

    public void getProductAllPurchasedList(final Map<String, ?> params, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                // toQuery runs here on the worker, so changes the caller makes to params after
                // this call returns may still show up in the query.
                api.getProductAllPurchasedList(ServiceUtils.toQuery(params), handler);
            }
        });
    }

    public void getProductListInShop(final String shopId, final Map<String, ?> params, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getProductListInShop(shopId, ServiceUtils.toQuery(params), handler);
            }
        });
    }

    public void getProductListForContainer(final String productId, final String urlParams, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getProductListForContainer(productId, urlParams, handler);
            }
        });
    }

    public void getMultiProductList(final String productIds, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getMultiProductList(productIds, handler);
            }
        });
    }

    /**
     * Same call as above, with themeId passed on to ProductApi's overload.
     */
    public void getMultiProductList(final String productIds, final String themeId, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getMultiProductList(productIds, themeId, handler);
            }
        });
    }

    /**
     * @param promoterId the promoter (or union) id the product was opened through; may be empty
     */
    public void getProductDetail(final String productId, final String promoterId, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                // promoterId goes to ProductApi unchanged, whether empty or not.
                api.getProductDetail(productId, promoterId, handler);
            }
        });
    }

    public void searchProduct(final Map<String, ?> params, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.searchProduct(ServiceUtils.toQuery(params), handler);
            }
        });
    }

    public void getProductRelatedList(final String productId, final Map<String, ?> params, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getProductRelatedList(productId, ServiceUtils.toQuery(params), handler);
            }
        });
    }

    public void getProductFacetOnOneCategory(final String catId, final Map<String, ?> params, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getProductFacetOnOneCategory(catId, ServiceUtils.toQuery(params), handler);
            }
        });
    }

    public void getProductFacetAllCategory(final Map<String, ?> params, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getProductFacetAllCategory(ServiceUtils.toQuery(params), handler);
            }
        });
    }

    public void getProductFacetAllBrand(final Map<String, ?> params, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getProductFacetAllBrand(ServiceUtils.toQuery(params), handler);
            }
        });
    }

    public void getProductSuggestList(final String urlParams, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.getProductSuggestList(urlParams, handler);
            }
        });
    }

    /**
     * The order body postData travels unchanged to ProductApi, on its own Thread like the reads.
     */
    public void preOrder(final String postData, final HttpResponseHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                api.preOrder(postData, handler);
            }
        });
    }
}
