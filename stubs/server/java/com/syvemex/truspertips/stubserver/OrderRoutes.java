package com.syvemex.truspertips.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in server's routes for orders, returns, subscriptions, gift cards, group buy, rewards, membership and referrals. */
class OrderRoutes implements Routes {

    private static final long DAY = 24L * 3600 * 1000;

    @Override
    public String seed() {
        return "seed-order.json";
    }

    @Override
    public StubServer.Response teashop(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        // ---- orders and returns
        if (req.is("GET", "order", "list")) {
            String status = req.query.get("status");
            int page = (int) Math.max(0, number(req.query.getOrDefault("page", "0")));
            int size = (int) Math.max(1, number(req.query.getOrDefault("size", "10")));
            List<Object> list = new ArrayList<>();
            int skip = page * size;
            for (Object o : store.list("orders")) {
                Map<String, Object> order = Json.map(o);
                if (Json.num(order, "buyerId", -1) != userId) continue;
                // the list page's filter sends a status word (all, processing, shipped, delivered, cancelled)
                String word = statusText(Json.str(order, "status", ""));
                if (status != null && !status.isEmpty() && !"all".equalsIgnoreCase(status)
                        && !status.equalsIgnoreCase(Json.str(order, "status", "")) && !status.equalsIgnoreCase(word)) continue;
                if (skip-- > 0) continue;
                if (list.size() < size) list.add(orderJson(store, order));
            }
            return StubServer.envelope(Json.obj("list", list));
        }
        if (req.is("GET", "order", "detail")) {
            Map<String, Object> order = find(store.list("orders"), req.query.getOrDefault("id", ""));
            if (order == null || Json.num(order, "buyerId", -1) != userId) return StubServer.envelopeError(404, 404, "No such order");
            return StubServer.envelope(orderJson(store, order));
        }
        if (req.is("POST", "orderRefund", "request")) {
            Map<String, String> form = new LinkedHashMap<>();
            StubServer.parseQuery(req.body, form);
            Map<String, Object> order = find(store.list("orders"), form.getOrDefault("orderId", ""));
            if (order == null || Json.num(order, "buyerId", -1) != userId) return StubServer.envelopeError(404, 404, "No such order");
            boolean cancel = "1".equals(form.get("cancel"));
            String refundId = "o24-r" + (store.list("orderRefunds").size() + 1);
            double fee = 0;
            List<Object> refundItems = new ArrayList<>();
            for (int i = 0; form.containsKey("orderRefundItems[" + i + "].orderItemId"); i++) {
                Map<String, Object> item = find(Json.array(order.get("orderItems")), form.get("orderRefundItems[" + i + "].orderItemId"));
                long amount = number(form.getOrDefault("orderRefundItems[" + i + "].amount", "0"));
                if (item == null || amount <= 0 || amount > Json.num(item, "refundableAmount", 0)) {
                    return StubServer.envelopeError(400, 12061, "This item is no longer eligible for return");
                }
                fee += amount * Json.dbl(item, "price", 0);
                item.put("refundableAmount", Json.num(item, "refundableAmount", 0) - amount);
                item.put("status", cancel ? "CANCEL_REQUESTED" : "RETURN_REQUESTED");
                item.put("updatedAt", System.currentTimeMillis());
                List<Object> refunds = new ArrayList<>(Json.array(item.get("orderRefunds")));
                refunds.add(0, Json.obj("orderRefundId", refundId, "cancel", cancel));
                item.put("orderRefunds", refunds);
                refundItems.add(Json.obj("orderItemId", Json.str(item, "id", ""), "productName", Json.str(item, "productName", ""), "amount", amount));
            }
            if (refundItems.isEmpty()) return StubServer.envelopeError(400, 400, "No items to return");
            Map<String, Object> refund = Json.obj("id", refundId, "orderId", Json.str(order, "id", ""), "buyerId", userId,
                    "buyerEmail", Json.str(user, "email", ""), "shopName", Json.str(order, "shopName", ""), "refundFee", fee,
                    "cancel", cancel, "status", "REQUESTED", "refundReason", form.getOrDefault("refundReason", ""),
                    "refundMemo", form.getOrDefault("refundMemo", ""), "itemCondition", form.get("itemCondition"),
                    "buyerReceived", "1".equals(form.get("buyerReceived")), "items", refundItems,
                    "createdAt", System.currentTimeMillis(), "updatedAt", System.currentTimeMillis());
            store.list("orderRefunds").add(refund);
            return StubServer.envelope(refund);
        }
        if (req.is("GET", "orderRefund", "*")) {
            Map<String, Object> refund = find(store.list("orderRefunds"), req.seg(1));
            if (refund == null || Json.num(refund, "buyerId", -1) != userId) return StubServer.envelopeError(404, 404, "No such return");
            return StubServer.envelope(refund);
        }

        // ---- subscriptions
        if (req.is("GET", "subscription", "list")) {
            String active = req.query.get("active");
            List<Object> list = new ArrayList<>();
            for (Object o : store.list("subscriptions")) {
                Map<String, Object> sub = Json.map(o);
                if (Json.num(sub, "userId", -1) != userId) continue;
                boolean isActive = "ACTIVE".equals(Json.str(sub, "status", ""));
                // The app asks active=1 for the active ones and active=0 for the others
                if (active != null && !active.isEmpty() && ("1".equals(active) || "true".equalsIgnoreCase(active)) != isActive) continue;
                list.add(subscriptionJson(store, user, sub));
            }
            return StubServer.envelope(Json.obj("list", list));
        }
        if (req.is("GET", "subscription", "*") || req.is("PUT", "subscription", "*")) {
            Map<String, Object> sub = subscription(store, req.seg(1));
            if (sub == null || Json.num(sub, "userId", -1) != userId) return StubServer.envelopeError(404, 404, "No such subscription");
            if ("PUT".equals(req.method)) {
                Map<String, Object> body = Json.parseObject(req.body);
                if (body.get("interval") != null) sub.put("intervalType", Json.str(body, "interval", ""));
                if (body.get("nextOrderDate") != null) sub.put("nextOrderDate", Json.num(body, "nextOrderDate", 0));
                for (Object o : Json.array(body.get("items"))) {
                    Map<String, Object> change = Json.map(o);
                    for (Object i : Json.array(sub.get("items"))) {
                        Map<String, Object> item = Json.map(i);
                        // The app names the item by the subscription's own id when it has one item
                        String id = Json.str(change, "id", "");
                        if (id.equals(Json.str(item, "id", "")) || id.equals(Json.str(sub, "id", ""))) {
                            if (change.get("quantity") != null) item.put("amount", Json.num(change, "quantity", 1));
                        }
                    }
                }
                if (body.get("paymentToken") != null) sub.put("paymentType", Json.str(body, "paymentType", ""));
            }
            return StubServer.envelope(subscriptionJson(store, user, sub));
        }
        if (req.is("PUT", "subscription", "item", "*", "cancel") || req.is("PUT", "subscription", "item", "*", "reactivate")) {
            // the app names the subscription by its own id, or by one of its items' ids
            Map<String, Object> sub = find(store.list("subscriptions"), req.seg(2));
            for (Object o : store.list("subscriptions")) {
                if (find(Json.array(Json.map(o).get("items")), req.seg(2)) != null) sub = Json.map(o);
            }
            if (sub == null || Json.num(sub, "userId", -1) != userId) return StubServer.envelopeError(404, 404, "No such subscription item");
            boolean reactivate = "reactivate".equals(req.seg(3));
            sub.put("status", reactivate ? "ACTIVE" : "INACTIVE");
            if (reactivate) {
                Map<String, Object> body = Json.parseObject(req.body);
                if (body.get("interval") != null) sub.put("intervalType", Json.str(body, "interval", ""));
                if (body.get("nextOrderDate") != null) sub.put("nextOrderDate", Json.num(body, "nextOrderDate", 0));
            }
            return StubServer.envelope(subscriptionJson(store, user, sub));
        }
        if (req.is("PUT", "subscription", "*", "skipNext")) {
            Map<String, Object> sub = subscription(store, req.seg(1));
            if (sub == null || Json.num(sub, "userId", -1) != userId) return StubServer.envelopeError(404, 404, "No such subscription");
            // The next order moves on by one interval
            long next = Json.num(subscriptionJson(store, user, sub), "estimateNextOrderDate", 0);
            String interval = Json.str(sub, "intervalType", "EVERY_MONTH");
            long days = interval.contains("WEEK") ? 7 : 30;
            java.util.regex.Matcher count = java.util.regex.Pattern.compile("_(\\d+)_").matcher(interval);
            sub.put("nextOrderDate", next + (count.find() ? Long.parseLong(count.group(1)) : 1) * days * DAY);
            return StubServer.envelope(subscriptionJson(store, user, sub));
        }
        if (req.is("GET", "subscription", "*", "orders")) {
            // SubscriptionOrders: its orders, the one not yet shipped as the current shipment, and the next order's date
            Map<String, Object> sub = subscription(store, req.seg(1));
            Map<String, Object> json = Json.obj("list", new ArrayList<Object>());
            for (Object o : store.list("orders")) {
                Map<String, Object> order = Json.map(o);
                if (Json.num(order, "buyerId", -1) == userId && sub != null && Json.str(sub, "id", "").equals(Json.str(order, "subscriptionId", ""))) {
                    Map<String, Object> vo = orderJson(store, order);
                    Json.array(json.get("list")).add(vo);
                    if (!"UNSHIPPED".equals(Json.str(order, "status", ""))) continue;
                    vo.put("estimatedShipDate", Json.num(vo, "createdAt", 0) + 2 * DAY);
                    json.put("currentShipmentOrder", vo);
                }
            }
            if (sub != null && "ACTIVE".equals(Json.str(sub, "status", ""))) {
                json.put("nextPlannedOrderDate", Json.num(subscriptionJson(store, user, sub), "estimateNextOrderDate", 0));
            }
            return StubServer.envelope(json);
        }

        // ---- gift cards
        if (req.is("GET", "giftcard", "balance")) return StubServer.envelope(Json.dbl(user, "giftCardBalance", 0));
        if (req.is("POST", "giftcard", "redeem")) {
            String code = Json.str(Json.parseObject(req.body), "code", "").trim();
            Map<String, Object> card = null;
            for (Object o : store.list("giftCardCodes")) {
                if (code.equalsIgnoreCase(Json.str(Json.map(o), "code", null))) card = Json.map(o);
            }
            // The shop tells why in moreInfo, the text the app shows
            String refused = card == null ? "This gift card code is not valid."
                    : card.get("redeemedBy") != null ? "This gift card has already been redeemed." : null;
            if (refused != null) return StubServer.json(400, Json.obj("error", "Bad Request", "errorCode", 400, "moreInfo", refused, "data", null));
            card.put("redeemedBy", userId);
            user.put("giftCardBalance", Json.dbl(user, "giftCardBalance", 0) + Json.num(card, "amount", 0));
            Map<String, Object> redeemed = Json.obj("id", "o24-gc" + (store.list("giftCardHistory").size() + 1), "userId", userId,
                    "amount", Json.num(card, "amount", 0), "createdAt", System.currentTimeMillis());
            store.list("giftCardHistory").add(0, redeemed);
            return StubServer.envelope(redeemed);
        }
        if (req.is("GET", "giftcard", "redeemed", "list")) {
            List<Object> list = new ArrayList<>();
            for (Object o : store.list("giftCardHistory")) {
                if (Json.num(Json.map(o), "userId", -1) == userId) list.add(o);
            }
            return StubServer.envelope(Json.obj("list", list));
        }
        if (req.is("GET", "product", "all", "giftpack")) {
            List<Object> list = new ArrayList<>();
            for (Object id : Json.array(store.object("giftPack").get("productIds"))) {
                Map<String, Object> product = store.product(String.valueOf(id));
                if (product != null) list.add(store.productJson(product));
            }
            return StubServer.envelope(Json.obj("list", list));
        }

        if (req.is("GET", "promotion", "giftVoucher", "*")) {
            // A gift pack code names its products and a promo code holding what is left of its amount
            for (Object o : store.list("giftVouchers")) {
                Map<String, Object> voucher = Json.map(o);
                if (!req.seg(2).equalsIgnoreCase(Json.str(voucher, "code", ""))) continue;
                List<Object> products = new ArrayList<>();
                for (Object id : Json.array(voucher.get("productIds"))) {
                    Map<String, Object> product = store.product(String.valueOf(id));
                    if (product != null) products.add(store.productJson(product));
                }
                return StubServer.envelope(Json.obj("products", products, "promoCode", Json.obj("promoCode", Json.str(voucher, "code", ""),
                        "originalBalance", Json.dbl(voucher, "amount", 0), "remainBalance", Json.dbl(voucher, "remainBalance", Json.dbl(voucher, "amount", 0)))));
            }
            return StubServer.envelopeError(400, 400, "This gift code is not valid.");
        }

        // ---- group buy
        if (req.is("GET", "groupBuy", "list")) {
            List<Object> list = new ArrayList<>();
            for (Object o : store.list("groupBuys")) {
                Map<String, Object> group = Json.map(o);
                boolean mine = Json.num(group, "creatorId", -1) == userId;
                for (Object id : Json.array(group.get("invitedIds"))) {
                    if (String.valueOf(userId).equals(String.valueOf(id))) mine = true;
                }
                for (Object m : Json.array(group.get("members"))) {
                    if (Json.num(Json.map(m), "userId", -1) == userId) mine = true;
                }
                if (mine) list.add(groupBuyJson(store, group, userId));
            }
            return StubServer.envelope(list);
        }
        if (req.is("GET", "groupBuy", "*")) {
            Map<String, Object> group = find(store.list("groupBuys"), req.seg(1));
            if (group == null) return StubServer.envelopeError(404, 404, "No such group buy");
            return StubServer.envelope(groupBuyJson(store, group, userId));
        }
        if (req.is("POST", "groupBuy") || req.is("POST", "groupBuy", "*", "join")) {
            Map<String, Object> body = Json.parseObject(req.body);
            Map<String, Object> group;
            if (req.path.size() == 1) {
                String skuId = firstSku(body);
                Map<String, Object> product = productOfSku(store, skuId);
                if (product == null) return StubServer.envelopeError(404, 404, "No such product");
                group = Json.obj("id", "o24-g" + (store.list("groupBuys").size() + 1), "creatorId", userId, "productId", Json.str(product, "id", ""),
                        "skuId", skuId, "status", "OPEN", "expireHours", 48, "createdAt", System.currentTimeMillis(), "members", new ArrayList<Object>());
                store.list("groupBuys").add(group);
            } else {
                group = find(store.list("groupBuys"), req.seg(1));
                if (group == null) return StubServer.envelopeError(404, 404, "No such group buy");
                if (!"OPEN".equals(Json.str(group, "status", ""))) return StubServer.envelopeError(400, 400, "This group buy is closed.");
            }
            for (Object m : Json.array(group.get("members"))) {
                if (Json.num(Json.map(m), "userId", -1) == userId) return StubServer.envelopeError(400, 400, "You already joined this group buy.");
            }
            group.putIfAbsent("prospects", new ArrayList<Object>());
            Json.array(group.get("prospects")).removeIf(m -> Json.num(Json.map(m), "userId", -1) == userId);
            Map<String, Object> product = store.product(Json.str(group, "productId", ""));
            double price = Json.dbl(product, "price", 0) * (1 - Json.dbl(group, "discountRate", 0.2));
            // The order of a group buy waits for its payment: nothing here is paid
            String orderId = "o24-" + (2000 + store.list("orders").size());
            Map<String, Object> item = Json.obj("id", orderId + "-1", "productId", Json.str(product, "id", ""), "skuId", Json.str(group, "skuId", ""),
                    "productName", Json.str(product, "name", ""), "price", price, "amount", 1, "refundableAmount", 0, "status", "UNPAID");
            Map<String, Object> order = Json.obj("id", orderId, "buyerId", userId, "shopId", Json.str(product, "shopId", ""),
                    "shopName", shopNameOf(store, product), "orderNo", orderId.substring(4), "status", "UNPAID", "paidStatus", "UNPAID",
                    "createdDays", 0, "groupBuyId", Json.str(group, "id", ""), "goodsFee", price, "totalFee", price, "paidFee", 0,
                    "orderItems", new ArrayList<Object>(Json.list(item)));
            store.list("orders").add(order);
            // Until the order is paid the buyer is only interested in the group buy, not one who bought
            Json.array(group.get("prospects")).add(Json.obj("userId", userId, "orderId", orderId));
            Map<String, Object> json = groupBuyJson(store, group, userId);
            json.put("viewerOrder", orderJson(store, order));
            return StubServer.json(200, Json.obj("error", "Payment declined", "errorCode", 12000,
                    "moreInfo", "The stand-in server takes no payment", "data", json));
        }

        // ---- membership
        if (req.is("GET", "membership", "transactions")) {
            // Nothing is ever paid here, so no membership payment is listed
            return StubServer.envelope(Json.obj("list", new ArrayList<Object>()));
        }
        if (req.is("POST", "membership", "purchase")) {
            // Nothing is ever paid here: the charge of the membership fails
            return StubServer.envelopeError(200, 12004, "Payment could not be completed. Please check your payment method and try again.");
        }
        if (req.is("PUT", "stripe", "customer", "billingAddress")) {
            // The sign-up's billing address (form text: name, street, city, zip, state) kept on the user's card
            Map<String, Object> customer = Json.map(store.object("stripeCustomers").get(String.valueOf(userId)));
            if (customer.isEmpty()) return StubServer.envelopeError(200, 12004, "No card on file");
            Map<String, String> address = new LinkedHashMap<>();
            StubServer.parseQuery(req.body, address);
            customer.put("billingAddress", address);
            return StubServer.envelope(customer);
        }
        if (req.is("POST", "membership", "freeTrial") || req.is("POST", "membership", "promoCode")) {
            // A trial is charged when it ends, and nothing is ever charged here; a promo code membership would be one
            // never paid for: both are refused, the user stays unpaid
            String message = "Payment could not be completed. Please check your payment method and try again.";
            return StubServer.json(200, Json.obj("error", message, "errorCode", 12004, "moreInfo", message, "data", null));
        }
        if (req.is("GET", "membership", "promoCode", "*")) {
            // The sign-up's promo check: no membership code is seeded (the seed's promo codes are the shop's order codes), so none is valid
            return StubServer.json(200, Json.obj("error", "This promo code is not valid.", "errorCode", 10010,
                    "moreInfo", "This promo code is not valid.", "data", null));
        }
        if (req.is("POST", "membership", "cancel")) {
            user.put("membershipAutoRenew", false);
            user.put("membershipCancelled", true);
            return StubServer.envelope(store.membershipJson(user));
        }

        // ---- rewards and referrals
        if (req.is("GET", "rx", "prescription", "extUserId", "*", "autoLoadCoin") || req.is("PUT", "rx", "prescription", "extUserId", "*", "autoLoadCoin")) {
            if ("PUT".equals(req.method)) user.put("autoLoadCoin", Boolean.parseBoolean(req.query.getOrDefault("autoLoad", "false")));
            return StubServer.envelope(Json.bool(user, "autoLoadCoin", false));
        }
        if (req.is("GET", "seed", "pending", "history")) {
            List<Object> list = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Object o : store.list("seedPendingHistory")) {
                Map<String, Object> entry = Json.map(o);
                if (Json.num(entry, "userId", -1) != userId) continue;
                list.add(Json.obj("amount", Json.num(entry, "amount", 0), "message", Json.str(entry, "message", ""),
                        "createdAt", now + Json.num(entry, "days", 0) * DAY, "redeemableAt", now + Json.num(entry, "redeemableDays", 30) * DAY));
            }
            // newest first, one page of "size" at the 0-based "page"
            list.sort((x, y) -> Long.compare(Json.num(Json.map(y), "createdAt", 0), Json.num(Json.map(x), "createdAt", 0)));
            return StubServer.envelope(Json.obj("list", ShopRoutes.page(req, list)));
        }
        if (req.is("GET", "payout", "history")) {
            List<Object> list = new ArrayList<>();
            for (Object o : store.list("payouts")) {
                Map<String, Object> payout = Json.map(o);
                if (Json.num(payout, "userId", -1) == userId && !"SCHEDULED".equals(Json.str(payout, "status", ""))) {
                    list.add(Json.obj("amount", Json.num(payout, "amount", 0), "updatedAt", Json.num(payout, "updatedAt", 0)));
                }
            }
            return StubServer.envelope(Json.obj("list", list));
        }
        if (req.is("GET", "payout", "scheduled")) {
            for (Object o : store.list("payouts")) {
                Map<String, Object> payout = Json.map(o);
                if (Json.num(payout, "userId", -1) == userId && "SCHEDULED".equals(Json.str(payout, "status", ""))) {
                    return StubServer.envelope(Json.obj("amount", Json.num(payout, "amount", 0), "scheduledAt", Json.num(payout, "scheduledAt", 0)));
                }
            }
            return StubServer.envelope(null);
        }
        if (req.is("POST", "seed", "cashOut")) {
            // A cash-out only schedules a PayPal payout to the linked account; nothing is paid here
            long amount = Math.round(Json.dbl(Json.parseObject(req.body), "amount", 0));
            if (!(user.get("paypalAccount") instanceof Map)) return StubServer.envelopeError(400, 400, "Please link a PayPal account first.");
            if (amount <= 0) return StubServer.envelopeError(400, 400, "Please choose an amount to transfer.");
            Map<String, Object> scheduled = null;
            for (Object o : store.list("payouts")) {
                Map<String, Object> payout = Json.map(o);
                if (Json.num(payout, "userId", -1) == userId && "SCHEDULED".equals(Json.str(payout, "status", ""))) scheduled = payout;
            }
            if (scheduled == null) {
                scheduled = Json.obj("userId", userId, "status", "SCHEDULED", "amount", 0L, "scheduledAt", System.currentTimeMillis() + 7 * DAY);
                store.list("payouts").add(scheduled);
            }
            scheduled.put("amount", Json.num(scheduled, "amount", 0) + amount);
            return StubServer.envelope(true);
        }
        if (req.is("GET", "paypal", "account")) return StubServer.envelope(user.get("paypalAccount"));
        if (req.is("POST", "paypal", "account") || req.is("PUT", "paypal", "account", "*")) {
            Map<String, Object> body = Json.parseObject(req.body);
            String email = Json.str(body, "email", "").trim();
            if (email.isEmpty() || !email.contains("@")) return StubServer.envelopeError(400, 400, "Please enter your PayPal email.");
            Map<String, Object> account = user.get("paypalAccount") instanceof Map ? Json.map(user.get("paypalAccount"))
                    : Json.obj("id", "o24-pp" + userId);
            if (req.path.size() == 3 && !req.seg(2).equals(Json.str(account, "id", ""))) return StubServer.envelopeError(404, 404, "No such PayPal account");
            account.put("email", email);
            user.put("paypalAccount", account);
            return StubServer.envelope(account);
        }
        if (req.is("GET", "promotion", "museCode", "prescription", "usage")) {
            List<Object> list = new ArrayList<>();
            for (Object o : store.list("museCodeUsages")) {
                Map<String, Object> usage = Json.map(o);
                if (Json.num(usage, "ownerId", -1) == userId) list.add(Json.obj("fullName", Json.str(usage, "fullName", ""), "usedAt", System.currentTimeMillis() + Json.num(usage, "usedDays", 0) * DAY));
            }
            return StubServer.envelope(list);
        }
        if (req.is("GET", "promotion", "vipReferral")) {
            // Only a VIP muse (a seeded quota) has referral codes of her own
            if (user.get("vipReferralQuota") == null) return StubServer.envelope(null);
            return StubServer.envelope(Json.obj("quota", Json.num(user, "vipReferralQuota", 0), "promoCodes", new ArrayList<Object>(),
                    "usages", new ArrayList<Object>(), "expiredDate", 0));
        }
        return null;
    }

    @Override
    public StubServer.Response teapot(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        if (req.is("GET", "a", "tr", "h")) {
            long before = number(req.query.getOrDefault("a", "-1"));
            int n = (int) Math.max(1, number(req.query.getOrDefault("n", "20")));
            // o=d: newest first, and "a" is the time of the last event of the page before
            boolean newestFirst = "d".equals(req.query.get("o"));
            List<Map<String, Object>> events = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Object o : store.list("rewardEvents")) {
                Map<String, Object> event = Json.map(o);
                if (Json.num(event, "userId", -1) != userId) continue;
                long time = now + Json.num(event, "days", 0) * DAY;
                if (before > 0 && (newestFirst ? time >= before : time <= before)) continue;
                events.add(Json.obj("points", Json.num(event, "points", 0), "describes", Json.str(event, "describes", ""), "eventTime", time));
            }
            events.sort((x, y) -> Long.compare(Json.num(x, "eventTime", 0), Json.num(y, "eventTime", 0)) * (newestFirst ? -1 : 1));
            return StubServer.json(200, Json.obj("red", new ArrayList<Object>(events.subList(0, Math.min(n, events.size())))));
        }
        if (req.is("GET", "a", "tr", "c")) return StubServer.json(200, store.list("prizes"));
        if (req.is("POST", "a", "tr", "r", "pk")) {
            // A perk bought with reward points; the user then holds one more of it
            Map<String, Object> perk = perk(store, req.body);
            if (perk == null) return StubServer.text(404, "No such perk");
            long points = Json.num(perk, "pointsNum", 0);
            if (Json.num(user, "rewardPoints", 0) < points) return StubServer.text(400, "Not enough points");
            user.put("rewardPoints", Json.num(user, "rewardPoints", 0) - points);
            Map<String, Object> held = new LinkedHashMap<>(Json.map(user.get("perkCounts")));
            held.put(String.valueOf(Json.num(perk, "perkId", 0)), Json.num(held, String.valueOf(Json.num(perk, "perkId", 0)), 0) + 1);
            user.put("perkCounts", held);
            store.list("rewardEvents").add(Json.obj("userId", userId, "points", -points, "days", 0, "describes", "Bought " + Json.str(perk, "perkName", "")));
            return StubServer.noContent();
        }
        if (req.is("POST", "a", "tr", "r", "*")) {
            Map<String, Object> prize = null;
            for (Object o : store.list("prizes")) {
                if (req.seg(3).equals(String.valueOf(Json.num(Json.map(o), "prizeID", -1)))) prize = Json.map(o);
            }
            if (prize == null) return StubServer.text(404, "No such prize");
            long points = Json.num(prize, "points", 0);
            if (Json.num(user, "rewardPoints", 0) < points) return StubServer.text(400, "Not enough points");
            user.put("rewardPoints", Json.num(user, "rewardPoints", 0) - points);
            user.put("giftCardBalance", Json.dbl(user, "giftCardBalance", 0) + Json.num(prize, "amount", 0));
            Map<String, Object> body = Json.parseObject(req.body);
            store.list("rewardEvents").add(Json.obj("userId", userId, "points", -points, "days", 0,
                    "describes", "Redeemed " + Json.str(prize, "title", ""), "email", Json.str(body, "e", ""), "name", Json.str(body, "n", "")));
            return StubServer.noContent();
        }
        if (req.is("POST", "a", "vt", "*", "apk")) {
            // A held perk applied to one of the user's own tips
            Map<String, Object> perk = perk(store, req.body);
            String key = perk == null ? "" : String.valueOf(Json.num(perk, "perkId", 0));
            Map<String, Object> held = new LinkedHashMap<>(Json.map(user.get("perkCounts")));
            if (perk == null || Json.num(held, key, 0) <= 0) return StubServer.text(404, "No such perk to apply");
            if (Json.num(store.tip(number(req.seg(2))), "userId", -1) != userId) return StubServer.text(403, "Not your tip");
            for (Object o : store.list("appliedPerks")) {
                if (key.equals(Json.str(Json.map(o), "perkId", "")) && req.seg(2).equals(Json.str(Json.map(o), "tipId", ""))) {
                    return StubServer.text(406, "This perk is already on the tip");
                }
            }
            held.put(key, Json.num(held, key, 0) - 1);
            user.put("perkCounts", held);
            store.list("appliedPerks").add(Json.obj("perkId", key, "tipId", req.seg(2), "userId", userId));
            return StubServer.noContent();
        }
        if (req.is("PUT", "a", "vmp", "inv", "r")) {
            String code = req.body.trim();
            for (Object o : store.list("users")) {
                Map<String, Object> owner = Json.map(o);
                if (code.equalsIgnoreCase(Json.str(owner, "museCode", null)) && Json.num(owner, "id", 0) != userId) {
                    user.put("referredBy", Json.num(owner, "id", 0));
                    return StubServer.noContent();
                }
            }
            return StubServer.text(404, "No user has this referral code");
        }
        return null;
    }

    /** The owner of a referral code, looked up before sign-up too (the invite page of a referral link). */
    @Override
    public StubServer.Response teapotOpen(StubServer.Request req, Store store) {
        if (req.is("GET", "a", "vu", "rc", "*")) {
            String code = req.seg(3);
            for (Object o : store.list("users")) {
                Map<String, Object> owner = Json.map(o);
                if (code.equalsIgnoreCase(Json.str(owner, "museCode", null))) {
                    return StubServer.json(200, Json.obj("id", Json.num(owner, "id", 0), "firstName", Json.str(owner, "firstName", ""),
                            "lastName", Json.str(owner, "lastName", ""), "referralCode", Json.str(owner, "museCode", "")));
                }
            }
            return StubServer.text(404, "No user has this referral code");
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON of the app's beans

    /** A group buy (GroupBuy) as the viewer sees it: its product, creator, members who bought and whether it is still open. */
    private Map<String, Object> groupBuyJson(Store store, Map<String, Object> group, long viewerId) {
        Map<String, Object> product = store.product(Json.str(group, "productId", ""));
        Map<String, Object> creator = store.user(Json.num(group, "creatorId", 0));
        // A seeded group buy started "createdHours" before now (negative); a new one at its "createdAt"
        long created = group.get("createdAt") != null ? Json.num(group, "createdAt", 0)
                : System.currentTimeMillis() + Json.num(group, "createdHours", 0) * 3600 * 1000;
        long expire = created + Json.num(group, "expireHours", 48) * 3600 * 1000;
        double price = Json.dbl(product, "price", 0);
        double rate = Json.dbl(group, "discountRate", 0.2);
        List<Object> boughts = new ArrayList<>();
        List<Object> prospects = new ArrayList<>();
        for (String key : new String[]{"members", "prospects"}) {
            for (Object o : Json.array(group.get(key))) {
                long memberId = Json.num(Json.map(o), "userId", 0);
                Map<String, Object> member = store.user(memberId);
                ("members".equals(key) ? boughts : prospects).add(Json.obj("currentUser", memberId == viewerId, "user", Json.obj("extUserId", memberId,
                        "name", (Json.str(member, "firstName", "") + " " + Json.str(member, "lastName", "")).trim()),
                        "sku", Json.obj("id", Json.str(group, "skuId", ""))));
            }
        }
        boolean open = "OPEN".equals(Json.str(group, "status", "")) && expire > System.currentTimeMillis();
        return Json.obj("id", Json.str(group, "id", ""), "status", Json.str(group, "status", ""),
                "statusStr", open ? "Open" : statusText(Json.str(group, "status", "")),
                "creatorName", (Json.str(creator, "firstName", "") + " " + Json.str(creator, "lastName", "")).trim(),
                "expireDate", expire, "price", price * (1 - rate), "originalPrice", price, "discountRate", rate,
                "friendsCount", boughts.size(), "onGoing", open, "accepted", Json.num(group, "creatorId", 0) == viewerId,
                "product", product == null ? null : store.productJson(product),
                "invitor", Json.obj("currentUser", Json.num(group, "creatorId", 0) == viewerId, "user", Json.obj("extUserId", Json.num(group, "creatorId", 0),
                        "name", (Json.str(creator, "firstName", "") + " " + Json.str(creator, "lastName", "")).trim())),
                "boughts", boughts, "prospects", prospects);
    }

    /** An order (OrderVO) with its items (OrderItem) and, for a subscription order, its subscription. */
    private Map<String, Object> orderJson(Store store, Map<String, Object> order) {
        Map<String, Object> json = new LinkedHashMap<>(order);
        json.remove("createdDays");
        json.remove("paidDays");
        json.remove("shippedDays");
        long now = System.currentTimeMillis();
        json.put("createdAt", now + Json.num(order, "createdDays", 0) * DAY);
        if (order.get("paidDays") != null) json.put("paidAt", now + Json.num(order, "paidDays", 0) * DAY);
        if (order.get("shippedDays") != null) json.put("shippedAt", now + Json.num(order, "shippedDays", 0) * DAY);
        json.put("buyerId", String.valueOf(Json.num(order, "buyerId", 0)));
        if (order.get("logisticsOrderNo") != null) json.put("trackingLink", store.expand("{root}/musely/web/tracking/" + Json.str(order, "id", "")));
        List<Object> items = new ArrayList<>();
        for (Object o : Json.array(order.get("orderItems"))) {
            Map<String, Object> item = new LinkedHashMap<>(Json.map(o));
            item.put("orderId", Json.str(order, "id", ""));
            item.put("productImg", store.expand("{root}/musely/web/img/product-" + Json.str(item, "productId", "") + ".png"));
            item.put("shop_name", Json.str(order, "shopName", ""));
            item.put("statusStr", statusText(Json.str(item, "status", "")));
            Map<String, Object> product = store.product(Json.str(item, "productId", ""));
            if (item.get("productViewType") == null) item.put("productViewType", product == null ? "NO_OP" : Json.str(product, "viewType", "REGULAR"));
            if (item.get("updatedAt") == null) item.put("updatedAt", json.get(order.get("shippedDays") != null ? "shippedAt" : "createdAt"));
            items.add(item);
        }
        json.put("orderItems", items);
        Map<String, Object> sub = find(store.list("subscriptions"), Json.str(order, "subscriptionId", ""));
        if (sub != null) json.put("subscription", subscriptionJson(store, store.user(Json.num(order, "buyerId", 0)), sub));
        return json;
    }

    /** The subscription that the app names by its own id, or by one of its items' ids. */
    private static Map<String, Object> subscription(Store store, String id) {
        Map<String, Object> sub = find(store.list("subscriptions"), id);
        for (Object o : store.list("subscriptions")) {
            if (sub == null && find(Json.array(Json.map(o).get("items")), id) != null) sub = Json.map(o);
        }
        return sub;
    }

    /** A subscription (Subscription) with its items and the user's address that it ships to. */
    private Map<String, Object> subscriptionJson(Store store, Map<String, Object> user, Map<String, Object> sub) {
        Map<String, Object> json = new LinkedHashMap<>(sub);
        long now = System.currentTimeMillis();
        json.remove("nextOrderDays");
        json.remove("lastOrderDays");
        json.remove("userId");
        json.remove("addressId");
        json.put("estimateNextOrderDate", sub.get("nextOrderDate") != null ? Json.num(sub, "nextOrderDate", 0)
                : now + Json.num(sub, "nextOrderDays", 30) * DAY);
        json.put("estimateNextShipDate", Json.num(json, "estimateNextOrderDate", 0) + 2 * DAY);
        json.put("lastOrderDate", now + Json.num(sub, "lastOrderDays", 0) * DAY);
        json.put("cancelEnableDate", now - DAY);
        json.put("supportedPaymentMethods", Json.list("CARD"));
        json.put("supportedPaymentTypes", Json.list("STRIPE"));
        // its newest order (orders are kept oldest first), for the page's Order history row
        for (Object o : store.list("orders")) {
            if (Json.str(sub, "id", "").equals(Json.str(Json.map(o), "subscriptionId", ""))) json.put("mostRecentOrder", Json.str(Json.map(o), "id", ""));
        }
        for (Object o : store.addressesJson(user)) {
            if (Json.str(sub, "addressId", "").equals(Json.str(Json.map(o), "id", ""))) json.put("address", o);
        }
        List<Object> items = new ArrayList<>();
        for (Object o : Json.array(sub.get("items"))) {
            Map<String, Object> item = new LinkedHashMap<>(Json.map(o));
            item.put("productImg", store.expand("{root}/musely/web/img/product-" + Json.str(item, "productId", "") + ".png"));
            items.add(item);
        }
        json.put("items", items);
        return json;
    }

    // ---------------------------------------------------------------- helpers

    /** The words the shop shows for an order or item status: "RETURN_REQUESTED" gives "Return requested". */
    private static String statusText(String status) {
        if ("UNSHIPPED".equals(status)) return "Processing";
        String text = status.replace('_', ' ').toLowerCase();
        return text.isEmpty() ? "" : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** The first sku id of an order body (items[].skuId, skuId or buyNowSkuId). */
    private static String firstSku(Map<String, Object> body) {
        for (Object o : Json.array(body.get("items"))) {
            if (Json.map(o).get("skuId") != null) return Json.str(Json.map(o), "skuId", "");
        }
        return Json.str(body, "skuId", Json.str(body, "buyNowSkuId", ""));
    }

    private static Map<String, Object> productOfSku(Store store, String skuId) {
        for (Object o : store.list("products")) {
            Map<String, Object> product = Json.map(o);
            for (Object sku : Json.array(product.get("skus"))) {
                if (skuId.equals(Json.str(Json.map(sku), "id", ""))) return product;
            }
        }
        return null;
    }

    private static String shopNameOf(Store store, Map<String, Object> product) {
        for (Object o : store.list("shops")) {
            if (Json.str(product, "shopId", "").equals(Json.str(Json.map(o), "id", ""))) return Json.str(Json.map(o), "name", "");
        }
        return "";
    }

    /** The seeded perk whose perkId is the request body, or null. */
    private static Map<String, Object> perk(Store store, String body) {
        for (Object o : store.list("perks")) {
            if (body.trim().equals(String.valueOf(Json.num(Json.map(o), "perkId", -1)))) return Json.map(o);
        }
        return null;
    }

    /** The entry of a list whose "id" is id, or null. */
    private static Map<String, Object> find(List<Object> list, String id) {
        for (Object o : list) {
            Map<String, Object> entry = Json.map(o);
            if (id != null && id.equals(String.valueOf(entry.get("id")))) return entry;
        }
        return null;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
