package com.syvemex.truspertips.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The stand-in server's routes for the shop product page's extra pages: the product's editorial tip. */
class ProductRoutes implements Routes {

    @Override
    public String seed() {
        return "seed-product.json";
    }

    @Override
    public StubServer.Response teapot(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        // the tips tagged as a product's editorial (informational) tips: tp/r1/a/mt/tg/pim:<product id>/t
        if (req.is("GET", "a", "mt", "tg", "*", "t") && req.seg(3).startsWith("pim:")) {
            Map<String, Object> product = store.product(req.seg(3).substring(4));
            List<String> ids = new ArrayList<>();
            for (Object id : Json.array(product == null ? null : product.get("editorialTipIds"))) {
                ids.add(String.valueOf(Json.num(Json.obj("v", id), "v", 0)));
            }
            return StubServer.json(200, store.tipsByIdsJson(String.join(",", ids)));
        }
        return null;
    }
}
