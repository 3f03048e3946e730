/*
 * Answers the shop requests (browse, search, shops, brand requests, product page, questions, cart,
 * wish list, PayPal approval, order submit and order reviews) out of an in-memory Store and the
 * caller's user map, and returns null when no branch matches. Follows, wish list changes,
 * saved-for-later and added cart items change the user map in place. Buy-now carts, the PayPal
 * approval and order submit instead price a shallow copy of that map given a fresh "cart" list, so
 * the user's own cart is left untouched. Submitted orders, questions, brand requests, pre-orders
 * and subscriptions are appended to the Store's named lists. The comment and PayPal token counters
 * live on the instance and are not reset between requests.
 */
package com.syvemex.truspertips.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in server's routes for shop browse, search, product page, cart, wish list and checkout. */
class ShopRoutes implements Routes {

    @Override
    public String seed() {
        return "seed-shop.json";
    }

    @Override
    public StubServer.Response teashop(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        String promoCode = req.query.get("promoCode");
        // browse and search
        if (req.is("GET", "product", "list") || req.is("GET", "product", "newArrival")) {
            return StubServer.envelope(Json.obj("list", page(req, products(req, store, req.is("GET", "product", "newArrival")))));
        }
        if (req.is("GET", "product", "shop", "*", "list")) {
            // a shop's products, the ones its countAllAvailableProduct counts, filtered and a page at a time
            req.query.put("shopId", req.seg(2));
            return StubServer.envelope(Json.obj("list", page(req, products(req, store, false))));
        }
        if (req.is("GET", "product", "facet", "search") || req.is("GET", "product", "facet", "category", "all")) {
            return StubServer.envelope(Json.obj("productList", page(req, products(req, store, false)),
                    "facetList", new ArrayList<Object>()));
        }
        if (req.is("GET", "product", "suggest") || req.is("GET", "shop", "suggest")) {
            List<Object> list = new ArrayList<>();
            String keyword = keyword(req);
            List<Map<String, Object>> all = req.seg(0).equals("shop") ? store.shops() : store.shopProducts();
            for (Map<String, Object> item : all) {
                if (!keyword.isEmpty() && Json.str(item, "name", "").toLowerCase().contains(keyword)) {
                    list.add(req.seg(0).equals("shop") ? store.shopJson(item) : Json.obj("text", Json.str(item, "name", "")));
                }
            }
            return StubServer.envelope(Json.obj("list", list));
        }
        if (req.is("GET", "shop", "facet", "search")) {
            List<Object> list = new ArrayList<>();
            String keyword = keyword(req);
            for (Map<String, Object> shop : store.shops()) {
                if (!Json.bool(shop, "visible", true)) continue;
                if (!keyword.isEmpty() && !Json.str(shop, "name", "").toLowerCase().contains(keyword)) continue;
                list.add(shopJson(store, shop, user));
            }
            return StubServer.envelope(Json.obj("results", page(req, list), "facets", new ArrayList<Object>()));
        }
        if (req.is("GET", "shop", "*") && shop(store, req.seg(1)) != null) {
            return StubServer.envelope(shopJson(store, shop(store, req.seg(1)), user));
        }
        if ((req.is("POST", "shop", "*", "follow") || req.is("DELETE", "shop", "*", "follow")) && shop(store, req.seg(1)) != null) {
            List<Object> followed = Json.array(user.get("followedShops"));
            user.put("followedShops", followed);
            followed.remove(req.seg(1));
            if ("POST".equals(req.method)) followed.add(req.seg(1));
            return StubServer.envelope(shopJson(store, shop(store, req.seg(1)), user));
        }
        // brand requests (RequestBrandsActivity): the shop's brand names that start with or hold the query; a request is kept
        if (req.is("GET", "productRequest", "brand", "suggest")) {
            List<Object> list = new ArrayList<>();
            String query = keyword(req);
            for (Map<String, Object> shop : store.shops()) {
                if (!query.isEmpty() && Json.bool(shop, "brand", false) && Json.str(shop, "name", "").toLowerCase().contains(query)) {
                    list.add(Json.str(shop, "name", ""));
                }
            }
            return StubServer.envelope(Json.obj("list", list));
        }
        if (req.is("POST", "productRequest", "brand")) {
            Map<String, String> form = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : form(req.body).entrySet()) form.put(e.getKey(), e.getValue().get(0));
            String brand = form.getOrDefault("brandNameRequest", "").trim();
            if (brand.isEmpty()) return StubServer.envelopeError(400, 400, "No brand name");
            store.list("brandRequests").add(Json.obj("userId", userId, "brandName", brand,
                    "productName", form.getOrDefault("productNameRequest", "").trim()));
            return StubServer.envelope(null);
        }
        // product page
        if (req.is("GET", "product", "*", "oftenBought") || req.is("GET", "product", "*", "related")) {
            Map<String, Object> product = store.product(req.seg(1));
            if (product == null) return StubServer.envelopeError(404, 404, "No such product");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> other : store.shopProducts()) {
                if (other != product && !Json.str(other, "productType", "").startsWith("SAMPLE")
                        && Json.str(other, "shopId", "").equals(Json.str(product, "shopId", null))) {
                    list.add(store.productJson(other));
                }
            }
            return StubServer.envelope(Json.obj("list", list));
        }
        if (req.is("GET", "product", "*", "container", "list")) {
            Map<String, Object> product = store.product(req.seg(1));
            if (product == null) return StubServer.envelopeError(404, 404, "No such product");
            List<Object> list = new ArrayList<>();
            for (Object id : Json.array(product.get("containedProductIds"))) {
                Map<String, Object> inside = store.product(String.valueOf(id));
                if (inside != null) list.add(store.productJson(inside));
            }
            return StubServer.envelope(Json.obj("containerProduct", store.productJson(product), "list", list));
        }
        if (req.is("POST", "product", "preOrder")) {
            Map<String, Object> body = Json.parseObject(req.body);
            Map<String, Object> product = store.product(Json.str(body, "productId", ""));
            if (product == null || !Json.bool(product, "preOrderEnabled", false)) {
                return StubServer.envelopeError(400, 400, "This product takes no reservations");
            }
            store.list("preOrders").add(Json.obj("userId", userId, "productId", Json.str(product, "id", ""),
                    "skuId", Json.str(body, "skuId", "")));
            return StubServer.envelope(null);
        }
        if (req.is("GET", "qa", "product", "*")) {
            return StubServer.envelope(Json.obj("list", questionsOf(store, req.seg(2))));
        }
        if (req.is("POST", "qa", "product", "*", "question")) {
            String text = Json.str(Json.parseObject(req.body), "question", "").trim();
            if (store.product(req.seg(2)) == null || text.isEmpty()) return StubServer.envelopeError(400, 400, "No question");
            store.list("questions").add(Json.obj("id", "f23-q" + store.list("questions").size(), "productId", req.seg(2),
                    "ownerId", userId, "ownerName", Json.str(user, "firstName", ""), "questionText", text,
                    "askedAt", System.currentTimeMillis()));
            return StubServer.envelope(Json.obj("list", questionsOf(store, req.seg(2))));
        }
        // cart
        if (req.is("POST", "cart", "items") && Json.parseObject(req.body).containsKey("items")) {
            // {"items":[{skuId, amount}...]}: added to the user's own cart (a sample box sends its box and samples)
            for (Object o : Json.array(Json.parseObject(req.body).get("items"))) {
                Map<String, Object> item = Json.map(o);
                if (!store.addToCart(user, Json.str(item, "skuId", ""), (int) Json.num(item, "amount", 1))) {
                    return StubServer.envelopeError(404, 404, "No such product");
                }
            }
            return StubServer.envelope(store.cartJson(user, promoCode));
        }
        if (req.is("POST", "cart", "items") || req.is("POST", "cart", "buyNow")) {
            // A one-off cart of the given skus; the user's own cart is left as it is.
            List<Object> lines = new ArrayList<>();
            if (req.is("POST", "cart", "items")) {
                Map<String, Object> body = Json.parseObject(req.body);
                promoCode = Json.str(body, "promoCode", promoCode);
                for (Object o : Json.array(body.get("buyNowSkus"))) {
                    Map<String, Object> sku = Json.map(o);
                    lines.add(Json.obj("skuId", Json.str(sku, "skuId", ""), "quantity", Json.num(sku, "amount", 1)));
                    // An Rx line (one that names the prescription it renews) fills from the date asked, else from today
                    if (sku.get("preferStartDate") != null || sku.get("refPrescriptionExtId") != null) {
                        Json.map(lines.get(lines.size() - 1)).put("preferStartDate", Json.num(sku, "preferStartDate", System.currentTimeMillis()));
                    }
                }
            } else {
                lines.add(Json.obj("skuId", req.query.getOrDefault("skuId", ""),
                        "quantity", Long.parseLong(req.query.getOrDefault("amount", "1"))));
            }
            Map<String, Object> oneOff = new LinkedHashMap<>(user);
            oneOff.put("cart", new ArrayList<Object>());
            for (Object o : lines) {
                Map<String, Object> line = Json.map(o);
                if (!store.addToCart(oneOff, Json.str(line, "skuId", ""), (int) Json.num(line, "quantity", 1))) {
                    return StubServer.envelopeError(404, 404, "No such product");
                }
                if (line.get("preferStartDate") != null) {
                    List<Object> cart = Json.array(oneOff.get("cart"));
                    Json.map(cart.get(cart.size() - 1)).put("preferStartDate", line.get("preferStartDate"));
                }
            }
            subscribe(oneOff, req.query.get("interval"), req.query.get("subscriptionType"));
            if ("1".equals(req.query.get("groupBuy"))) {
                // A group buy is bought at the group's price: its discount (a new group's too: 20%) off the price
                double rate = 0.2;
                for (Object o : store.list("groupBuys")) {
                    if (Json.str(Json.map(o), "id", "").equals(req.query.get("groupBuyId"))) rate = Json.dbl(Json.map(o), "discountRate", 0.2);
                }
                for (Object o : Json.array(oneOff.get("cart"))) Json.map(o).put("discountRate", rate);
            }
            return StubServer.envelope(store.cartJson(oneOff, promoCode));
        }
        if (req.is("PUT", "cart", "item", "*", "saveForLater")) {
            Map<String, Object> line = line(Json.array(user.get("cart")), req.seg(2));
            if (line == null) return StubServer.envelopeError(404, 404, "No such cart item");
            Json.array(user.get("cart")).remove(line);
            addToWishlist(user, Json.str(line, "skuId", ""));
            return StubServer.envelope(store.cartJson(user, promoCode));
        }
        // wish list
        if (req.is("POST", "wishlist")) {
            String skuId = Json.str(Json.parseObject(req.body), "skuId", "");
            if (productOfSku(store, skuId) == null) return StubServer.envelopeError(404, 404, "No such product");
            addToWishlist(user, skuId);
            return StubServer.envelope(store.wishlistJson(user));
        }
        if (req.is("DELETE", "wishlist", "*") || req.is("POST", "wishlist", "*", "moveToCart")) {
            List<Object> wishlist = Json.array(user.get("wishlist"));
            Map<String, Object> line = line(wishlist, req.seg(1));
            if (line == null) return StubServer.envelopeError(404, 404, "No such wish list item");
            wishlist.remove(line);
            if ("POST".equals(req.method)) store.addToCart(user, Json.str(line, "skuId", ""), 1);
            return StubServer.envelope(store.wishlistJson(user));
        }
        if (req.is("POST", "wishlist", "moveAllToCart")) {
            List<Object> wishlist = Json.array(user.get("wishlist"));
            for (Object o : wishlist) store.addToCart(user, Json.str(Json.map(o), "skuId", ""), 1);
            wishlist.clear();
            return StubServer.envelope(store.cartJson(user));
        }
        // payment and order
        if (req.is("GET", "stripe", "customer")) {
            Object card = store.object("stripeCustomers").get(String.valueOf(userId));
            return StubServer.envelope(card);
        }
        if (req.is("POST", "order", "paypal", "expressCheckout")) {
            // PayPal is an outside service: one approval (PaymentApprovalVO) per shop of the order, whose page
            // (a stand-in web page) never authorises it
            Map<String, Object> body = Json.parseObject(req.body);
            if (Json.str(body, "addressId", "").isEmpty()) return StubServer.envelopeError(400, 400, "No shipping address");
            Map<String, Object> cart = new LinkedHashMap<>(user);
            cart.put("cart", new ArrayList<Object>());
            for (Object o : Json.array(body.get("buyNowSkus"))) {
                store.addToCart(cart, Json.str(Json.map(o), "skuId", ""), (int) Json.num(Json.map(o), "amount", 1));
            }
            for (Object o : Json.array(body.get("skuIds"))) {
                Map<String, Object> line = line(Json.array(user.get("cart")), String.valueOf(o));
                if (line != null) store.addToCart(cart, String.valueOf(o), (int) Json.num(line, "quantity", 1));
            }
            if (Json.array(cart.get("cart")).isEmpty()) return StubServer.envelopeError(400, 400, "Nothing to order");
            List<Object> approvals = new ArrayList<>();
            for (Object o : Json.array(store.cartJson(cart).get("list"))) {
                String token = "EC-F23" + (nextPayPalToken++);
                approvals.add(Json.obj("shopId", Json.str(Json.map(Json.map(o).get("shop")), "id", ""), "token", token,
                        "redirectLink", store.expand("{root}/musely/web/paypal/checkoutnow?token=" + token), "result", false));
            }
            return StubServer.envelope(Json.obj("list", approvals));
        }
        if (req.is("POST", "order", "submit")) {
            return submit(req, store, userId, user);
        }
        // the buyer's seller review of an order (StoreReviewActivity); "id" names the review it replaces
        if (req.is("POST", "order", "*", "comments")) {
            Map<String, Object> order = null;
            for (Object o : store.list("orders")) {
                if (req.seg(1).equals(Json.str(Json.map(o), "id", "")) && Json.num(Json.map(o), "buyerId", -1) == userId) order = Json.map(o);
            }
            if (order == null) return StubServer.envelopeError(404, 404, "No such order");
            Map<String, Object> body = Json.parseObject(req.body);
            List<Object> comments = Json.array(order.get("orderComments"));
            order.put("orderComments", comments);
            String id = Json.str(body, "id", "");
            comments.removeIf(c -> !id.isEmpty() && id.equals(Json.str(Json.map(c), "id", "")));
            Map<String, Object> comment = Json.obj("id", id.isEmpty() ? "f23b-c" + (nextCommentId++) : id,
                    "orderItemId", Json.str(body, "orderItemId", ""), "buyerNick", Json.str(user, "firstName", ""),
                    "content", Json.str(body, "content", ""), "score", Json.num(body, "score", 0), "createdAt", System.currentTimeMillis());
            comments.add(0, comment);
            return StubServer.envelope(comment);
        }
        return null;
    }

    private int nextCommentId = 1;
    private int nextPayPalToken = 1;

    /** The products of a list or search: keyword, categoryIds/categoryId, shopId, rating and price filters; newest first or by price when asked. */
    private static List<Object> products(StubServer.Request req, Store store, boolean newest) {
        String keyword = keyword(req);
        String shopId = req.query.get("shopId");
        String categories = withChildren(store, req.query.getOrDefault("categoryIds", req.query.getOrDefault("CategoryIds", req.query.getOrDefault("categoryId", req.query.get("catId")))));
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> product : store.shopProducts()) {
            if (!keyword.isEmpty() && !(Json.str(product, "name", "") + " " + Json.str(product, "description", ""))
                    .toLowerCase().contains(keyword)) continue;
            if (shopId != null && !shopId.isEmpty() && !shopId.equals(Json.str(product, "shopId", ""))) continue;
            if (categories != null && !categories.isEmpty()
                    && !("," + categories + ",").contains("," + Json.num(product, "categoryId", -1) + ",")) continue;
            // the sort and filter bar (FilterSortProductView): ratingFrom, priceFrom/priceTo
            if (req.query.get("ratingFrom") != null && Json.dbl(product, "rating", 0) < Double.parseDouble(req.query.get("ratingFrom"))) continue;
            if (req.query.get("priceFrom") != null && req.query.get("priceTo") != null
                    && (Json.dbl(product, "price", 0) < Double.parseDouble(req.query.get("priceFrom"))
                    || Json.dbl(product, "price", 0) > Double.parseDouble(req.query.get("priceTo")))) continue;
            picked.add(product);
        }
        String sort = req.query.getOrDefault("sort", "");
        if (newest || sort.equals("RECENTLY,DESC")) picked.sort((a, b) -> Long.compare(Json.num(b, "createdDays", 0), Json.num(a, "createdDays", 0)));
        if (sort.equals("priceAsc") || sort.equals("PRICE,ASC")) picked.sort((a, b) -> Double.compare(Json.dbl(a, "price", 0), Json.dbl(b, "price", 0)));
        if (sort.equals("priceDesc") || sort.equals("PRICE,DESC")) picked.sort((a, b) -> Double.compare(Json.dbl(b, "price", 0), Json.dbl(a, "price", 0)));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> product : picked) list.add(store.productJson(product));
        return list;
    }

    /** Category ids (comma separated) with the ids of their sub-categories: a category holds its children's products. */
    private static String withChildren(Store store, String ids) {
        if (ids == null || ids.isEmpty()) return ids;
        StringBuilder all = new StringBuilder(ids.replace(" ", ""));
        for (Object o : Json.array(store.categoriesJson().get("list"))) {
            if (!("," + all + ",").contains("," + Json.num(Json.map(o), "id", -1) + ",")) continue;
            for (Object child : Json.array(Json.map(o).get("children"))) all.append(',').append(Json.num(Json.map(child), "id", -1));
        }
        return all.toString();
    }

    private static String keyword(StubServer.Request req) {
        return req.query.getOrDefault("keyword", req.query.getOrDefault("query", "")).trim().toLowerCase();
    }

    /** One page (page from 0, size 20 by default). */
    static List<Object> page(StubServer.Request req, List<Object> list) {
        int size = Integer.parseInt(req.query.getOrDefault("size", "20"));
        int from = Math.min(list.size(), Integer.parseInt(req.query.getOrDefault("page", "0")) * Math.max(size, 1));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(size, 1))));
    }

    private static Map<String, Object> shop(Store store, String id) {
        for (Map<String, Object> shop : store.shops()) {
            if (id.equals(Json.str(shop, "id", null))) return shop;
        }
        return null;
    }

    /** A shop with this user's follow state and its follower count. */
    private static Map<String, Object> shopJson(Store store, Map<String, Object> shop, Map<String, Object> user) {
        Map<String, Object> json = store.shopJson(shop);
        String id = Json.str(shop, "id", "");
        json.put("followed", Json.array(user.get("followedShops")).contains(id));
        json.put("followerCount", Json.num(shop, "followerCount", 0) + (Json.array(user.get("followedShops")).contains(id) ? 1 : 0));
        return json;
    }

    private static Map<String, Object> productOfSku(Store store, String skuId) {
        for (Map<String, Object> product : store.shopProducts()) {
            for (Object sku : Json.array(product.get("skus"))) {
                if (skuId.equals(Json.str(Json.map(sku), "id", null))) return product;
            }
        }
        return null;
    }

    /** The line of a cart or wish list by its id ("ci-" + sku id) or sku id. */
    private static Map<String, Object> line(List<Object> lines, String id) {
        for (Object o : lines) {
            String skuId = Json.str(Json.map(o), "skuId", "");
            if (id.equals(skuId) || id.equals("ci-" + skuId)) return Json.map(o);
        }
        return null;
    }

    private static void addToWishlist(Map<String, Object> user, String skuId) {
        List<Object> wishlist = Json.array(user.get("wishlist"));
        user.put("wishlist", wishlist);
        if (line(wishlist, skuId) == null) wishlist.add(Json.obj("skuId", skuId));
    }

    private static List<Object> questionsOf(Store store, String productId) {
        List<Object> list = new ArrayList<>();
        for (Object o : store.list("questions")) {
            if (productId.equals(Json.str(Json.map(o), "productId", null))) list.add(o);
        }
        return list;
    }

    /**
     * Order submit (form params skuIds=..., addressId, payType, promoCode, buyNowSkuId/buyNowAmount/buyNowExtra, buyNowSkus[i].skuId/.amount):
     * the order is taken, one per shop, and never paid: the answer is error 12000 with the unpaid orders, each with
     * its payment error (12004, try again). The promo code (a gift pack's amount among them) comes off the orders in
     * turn; when it covers them all (a $0 total) they are taken without a charge, listed in My Orders, and the code's
     * amount is used up by as much.
     */
    private static StubServer.Response submit(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        Map<String, List<String>> form = form(req.body);
        String addressId = first(form, "addressId");
        if (addressId.isEmpty()) return StubServer.envelopeError(400, 400, "No shipping address");
        Map<String, Object> cart = new LinkedHashMap<>(user);
        cart.put("cart", new ArrayList<Object>());
        if (!first(form, "buyNowSkuId").isEmpty()) {
            store.addToCart(cart, first(form, "buyNowSkuId"), Integer.parseInt(first(form, "buyNowAmount").isEmpty() ? "1" : first(form, "buyNowAmount")));
        }
        for (int i = 0; !first(form, "buyNowSkus[" + i + "].skuId").isEmpty(); i++) {
            String amount = first(form, "buyNowSkus[" + i + "].amount");
            store.addToCart(cart, first(form, "buyNowSkus[" + i + "].skuId"), Integer.parseInt(amount.isEmpty() ? "1" : amount));
        }
        for (String skuId : form.getOrDefault("skuIds", new ArrayList<>())) {
            Map<String, Object> line = line(Json.array(user.get("cart")), skuId);
            if (line != null) store.addToCart(cart, skuId, (int) Json.num(line, "quantity", 1));
        }
        if (Json.array(cart.get("cart")).isEmpty()) return StubServer.envelopeError(400, 400, "Nothing to order");
        subscribe(cart, first(form, "interval"), first(form, "subscriptionType"));
        Map<String, Object> priced = store.cartJson(cart, first(form, "promoCode"));
        double discount = Json.dbl(priced, "discountFee", 0);
        boolean free = Json.dbl(priced, "totalPrice", 0) <= 0;
        List<Object> orders = new ArrayList<>();
        for (Object o : Json.array(priced.get("list"))) {
            Map<String, Object> group = Json.map(o);
            Map<String, Object> shop = Json.map(group.get("shop"));
            List<Object> items = new ArrayList<>();
            for (Object i : Json.array(group.get("cartItems"))) {
                Map<String, Object> item = Json.map(i);
                Map<String, Object> line = Json.obj("skuId", item.get("skuId"), "productId", item.get("productId"),
                        "productName", item.get("productName"), "amount", item.get("amount"), "price", item.get("price"),
                        "productType", Json.str(Json.map(item.get("product")), "productType", "REGULAR"));
                // a gift bought now keeps its extra (gift pack gp*, gift card gc* or FaceRx keys) and answers its recipient
                Map<String, Object> gift = Json.parseObject(first(form, "buyNowExtra"));
                if (!gift.isEmpty()) {
                    line.put("extra", gift);
                    line.put("recipientEmail", Json.str(gift, "gpRecipientEmail", Json.str(gift, "gcRecipientEmail", Json.str(gift, "recipientEmail", null))));
                }
                items.add(line);
            }
            String orderNo = "f23-" + (10000 + store.list("shopOrders").size());
            double off = Math.min(discount, Json.dbl(group, "totalFee", 0));
            discount -= off;
            Map<String, Object> order = Json.obj("id", orderNo, "orderNo", orderNo, "buyerId", String.valueOf(userId),
                    "shopId", Json.str(shop, "id", ""), "shopName", Json.str(shop, "name", ""), "status", free ? "UNSHIPPED" : "UNPAID",
                    "paidStatus", free ? "NO_CHARGE" : "UNPAID", "payType", first(form, "payType"), "addressId", addressId,
                    "goodsFee", group.get("goodsFee"), "discountFee", off, "totalFee", Json.dbl(group, "totalFee", 0) - off,
                    "taxFee", 0.0, "logisticsFee", 0.0, "handlingFee", 0.0, "createdAt", System.currentTimeMillis(), "orderItems", items);
            if (!free) order.put("errorCode", 12004);
            if (!first(form, "interval").isEmpty()) subscription(store, userId, order, group, first(form, "interval"), first(form, "subscriptionType"));
            store.list("shopOrders").add(order);
            orders.add(order);
            if (free) {
                Map<String, Object> kept = new LinkedHashMap<>(order);
                kept.put("buyerId", userId);
                kept.put("paidFee", 0.0);
                List<Object> keptItems = new ArrayList<>();
                for (Object i : items) {
                    Map<String, Object> item = new LinkedHashMap<>(Json.map(i));
                    item.putAll(Json.obj("id", orderNo + "-" + (keptItems.size() + 1), "status", "UNSHIPPED",
                            "refundableAmount", item.get("amount"), "cancelable", true));
                    keptItems.add(item);
                }
                kept.put("orderItems", keptItems);
                store.list("orders").add(0, kept);
            }
        }
        if (free) {
            // the code's amount is used up by what the orders took
            double used = Json.dbl(priced, "discountFee", 0);
            for (Object o : store.list("promoCodes")) {
                Map<String, Object> promo = Json.map(o);
                if (first(form, "promoCode").equalsIgnoreCase(Json.str(promo, "code", "")) && promo.get("amountOff") != null) {
                    promo.put("amountOff", Json.dbl(promo, "amountOff", 0) - used);
                }
            }
            for (Object o : store.list("giftVouchers")) {
                Map<String, Object> voucher = Json.map(o);
                if (first(form, "promoCode").equalsIgnoreCase(Json.str(voucher, "code", ""))) {
                    voucher.put("remainBalance", Json.dbl(voucher, "remainBalance", Json.dbl(voucher, "amount", 0)) - used);
                }
            }
            return StubServer.envelope(orders);
        }
        return StubServer.json(200, Json.obj("error", "Payment declined", "errorCode", 12000,
                "moreInfo", "The stand-in server takes no payment", "data", orders));
    }

    /** Makes each line of a one-off cart a subscribe-and-save line when the app asks an interval (a type with it). */
    private static void subscribe(Map<String, Object> cart, String interval, String type) {
        if (interval == null || interval.isEmpty()) return;
        for (Object o : Json.array(cart.get("cart"))) Json.map(o).putAll(Json.obj("interval", interval, "subscriptionType", type));
    }

    /**
     * The subscription that a subscribe-and-save order starts, named on the order (subscriptionId): active when its
     * first order is taken (a $0 one), else inactive, as that order stays unpaid.
     */
    private static void subscription(Store store, long userId, Map<String, Object> order, Map<String, Object> group, String interval, String type) {
        String id = Json.str(order, "id", "") + "-s";
        List<Object> items = new ArrayList<>();
        for (Object o : Json.array(group.get("cartItems"))) {
            Map<String, Object> item = Json.map(o);
            items.add(Json.obj("id", id + "-" + (items.size() + 1), "productId", item.get("productId"), "skuId", item.get("skuId"),
                    "productName", item.get("productName"), "shopId", order.get("shopId"), "shopName", order.get("shopName"),
                    "price", item.get("price"), "amount", item.get("amount"), "subscribeInfoList", Json.map(item.get("sku")).get("subscribeInfo")));
        }
        store.list("subscriptions").add(Json.obj("id", id, "userId", userId, "status", "UNPAID".equals(order.get("status")) ? "INACTIVE" : "ACTIVE",
                "type", type, "intervalType", interval, "lastOrderId", order.get("id"), "lastOrderStatus", order.get("status"),
                "itemSubTotal", order.get("goodsFee"), "shippingFee", 0.0, "taxFee", 0.0, "discountFee", order.get("discountFee"),
                "totalFee", order.get("totalFee"), "addressId", order.get("addressId"), "items", items));
        order.put("subscriptionId", id);
    }

    /** A form body's values by name. */
    private static Map<String, List<String>> form(String body) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
            form.computeIfAbsent(java.net.URLDecoder.decode(pair.substring(0, eq), java.nio.charset.StandardCharsets.UTF_8), k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }
}
