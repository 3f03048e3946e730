/*
 * Answers the requests of three services (teapot, teashop and teadoc) by matching each request's
 * method and path segments in turn, reading and changing the maps and lists held by the Store, and
 * returning null when no route matches. A single static counter gives the ids of new contest
 * cards, consult orders, reviews, chat items and uploaded files. Journey progress is kept under
 * "journeyProgress", keyed by journey id and then step id. Each step is placed against the number
 * of whole days since the journey's start. Seeded day offsets such as "createdDays", "ctDays" and
 * "completedDays" become times by adding that many days to the current clock on every read.
 */
package com.syvemex.truspertips.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in server's routes for doctor chat and rating, eNurse check-ups, journeys, reviews, contest and daily check-in. */
class ENurseRoutes implements Routes {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static long nextId = 26300;

    @Override
    public String seed() {
        return "seed-enurse.json";
    }

    // ---------------------------------------------------------------- teapot

    @Override
    public StubServer.Response teapot(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        // journeys: progress, enrolment, photos of a step and a step's action done
        if (req.is("GET", "a", "vj", "j", "*", "p")) {
            Map<String, Object> journey = journey(store, userId, req.seg(3));
            if (journey == null || !Json.bool(journey, "enrolled", false)) return StubServer.text(404, "Not enrolled in this journey");
            return StubServer.json(200, progressJson(store, journey));
        }
        // the user's journeys with their dashboard entry and progress (JourneyAllCompositeData); j names one journey
        if (req.is("GET", "a", "vj", "ud")) {
            List<Object> jl = new ArrayList<>();
            for (Map<String, Object> journey : store.journeysOf(userId)) {
                String j = req.query.get("j");
                if (j != null && !j.equals(String.valueOf(Json.num(journey, "id", 0)))) continue;
                Map<String, Object> m = null;
                for (Object item : Json.array(store.dashboardJson(userId).get("dashboardItemDataList"))) {
                    if (Json.num(Json.map(item), "id", 0) == Json.num(journey, "id", 0)) m = Json.map(item);
                }
                jl.add(Json.obj("m", m, "p", Json.bool(journey, "enrolled", false) ? progressJson(store, journey) : null));
            }
            return StubServer.json(200, Json.obj("jl", jl, "psu", store.periodSummaryJson(userId)));
        }
        if (req.is("POST", "a", "vj", "e")) {
            Map<String, Object> journey = journey(store, userId, req.body == null ? "" : req.body.trim());
            if (journey == null) return StubServer.text(404, "No such journey");
            journey.put("enrolled", true);
            if ("1".equals(req.query.get("rs"))) {
                journey.put("startDays", (System.currentTimeMillis() - store.journeyStart(journey) + Json.num(journey, "startDays", 0) * DAY) / DAY);
                store.object("journeyProgress").remove(String.valueOf(Json.num(journey, "id", 0)));
            }
            return StubServer.json(200, progressJson(store, journey));
        }
        if (req.is("PUT", "a", "vj", "j", "*", "s", "*", "as") || req.is("POST", "a", "vj", "j", "*", "s", "*", "ca")) {
            Map<String, Object> journey = journey(store, userId, req.seg(3));
            if (journey == null) return StubServer.text(404, "No such journey");
            Map<String, Object> step = step(store, journey, req.seg(5));
            if (step == null) return StubServer.text(404, "No such step");
            Map<String, Object> progress = stepProgress(store, journey, step);
            Map<String, Object> body = Json.parseObject(req.body);
            // an action reported done again changes nothing
            if (req.seg(6).equals("ca") && Json.array(progress.get("actions")).contains(Json.num(body, "actionId", 0))) {
                return StubServer.json(200, progressJson(store, journey));
            }
            List<Object> medias = Json.array(req.seg(6).equals("as") ? Json.map(body.get("mil")).get("mi") : body.get("mediaIdentifierList"));
            for (Object o : medias) {
                Map<String, Object> mi = new LinkedHashMap<>(Json.map(o));
                String url = store.expand("{root}/musely/web/img/asset-" + Json.num(mi, "i", 0) + ".png");
                mi.putIfAbsent("mu", url);
                mi.putIfAbsent("tu", url);
                mediasOf(progress).add(mi);
            }
            if (req.seg(6).equals("ca")) {
                List<Object> done = Json.array(progress.get("actions"));
                done.add(Json.num(body, "actionId", 0));
                progress.put("actions", done);
            }
            boolean allDone = true;
            for (Object a : Json.array(step.get("actions"))) {
                allDone &= Json.array(progress.get("actions")).contains(Json.num(Json.map(a), "id", 0));
            }
            if ((allDone || req.seg(6).equals("as")) && !progress.containsKey("completedTime")) {
                progress.put("completedTime", System.currentTimeMillis());
            }
            return StubServer.json(200, progressJson(store, journey));
        }
        // contest: an entry is a card of the deck its "ct:" tag names, one per user; a vote counts once per user and card
        if (req.is("POST", "a", "car", "c")) {
            Map<String, Object> body = Json.map(Json.parseObject(req.body).get("card"));
            String deck = "";
            List<Object> treatments = new ArrayList<>();
            for (Object tag : Json.array(body.get("ft"))) {
                if (String.valueOf(tag).startsWith("ct:")) deck = String.valueOf(tag).substring(3);
                else treatments.add(tag);
            }
            for (Map<String, Object> card : store.cards()) {
                if (deck.equals(Json.str(card, "deck", "")) && Json.num(card, "userId", -1) == userId) {
                    return StubServer.text(498, "You have already submitted.");
                }
            }
            Map<String, Object> story = Json.parseObject(Json.str(body, "t", "{}"));
            long id = nextId++;
            store.cards().add(Json.obj("id", id, "deck", deck, "userId", userId, "name", Json.str(body, "n", ""),
                    "state", Json.str(story, "state", ""), "title", Json.str(story, "title", ""), "desc", Json.str(story, "body", ""),
                    "treatments", treatments, "createdDays", 0));
            for (Object card : Json.array(store.deckJson(deck, 0).get("cardList"))) {
                if (Json.num(Json.map(card), "id", 0) == id) return StubServer.json(200, card);
            }
        }
        if (req.is("POST", "a", "car", "p", "*", "m", "i", "*")) {
            for (Map<String, Object> card : store.cards()) {
                if (!req.seg(7).equals(String.valueOf(Json.num(card, "id", 0)))) continue;
                List<Object> voters = Json.array(card.get("voters"));
                if (voters.contains(userId)) return StubServer.text(498, "Already voted for this work");
                voters.add(userId);
                card.put("voters", voters);
                return StubServer.json(200, Json.obj("firstSelection", Json.obj("number", voters.size()), "remain", 0));
            }
            return StubServer.text(404, "No such card");
        }
        // the tips of the FAQ folders (seed-enurse.json "faqFolders"); other folders are not this group's
        if (req.is("GET", "a", "vf", "f", "*", "i", "t") && store.object("faqFolders").containsKey(req.seg(3))) {
            List<Object> md = new ArrayList<>();
            for (Object tip : Json.array(store.object("faqFolders").get(req.seg(3)))) {
                md.add(store.tipDetailJson(Json.map(tip)).get("md"));
            }
            return StubServer.json(200, Json.obj("mdl", Json.obj("_", md.size(), "md", md)));
        }
        // daily check-in: a post with picks checks the user in for the day
        if (req.is("POST", "a", "vmp", "cifd")) {
            Map<String, Object> body = Json.parseObject(req.body);
            Map<String, Object> state = Json.map(store.object("dailyCheckIns").get(String.valueOf(userId)));
            if (state.isEmpty()) store.object("dailyCheckIns").put(String.valueOf(userId), state);
            long today = System.currentTimeMillis() / DAY;
            // a seeded history gives the last check-in in days from today ("lastDays")
            if (state.get("day") == null && state.get("lastDays") != null) state.put("day", today + Json.num(state, "lastDays", 0));
            boolean checkedIn = Json.num(state, "day", -1) == today;
            if (!checkedIn && !"1".equals(Json.str(body, "nop", ""))) {
                state.put("day", today);
                state.put("days", Json.num(state, "days", 0) + 1);
                state.put("votedTips", Json.str(body, "vtt", ""));
                state.put("votedProducts", Json.str(body, "vtp", ""));
                user.put("rewardPoints", Json.num(user, "rewardPoints", 0) + 10);
                checkedIn = true;
            }
            // the days missed since the last check-in of the streak, to be made up with Kiss & Makeup
            long missed = checkedIn || state.get("day") == null ? 0 : Math.max(0, today - Json.num(state, "day", today) - 1);
            Map<String, Object> answer = Json.obj("checkinState", checkedIn ? "ALREADY_CHECKED_IN" : missed > 0 ? "NO_CHECKIN_MISSED_DAYS" : "NO_CHECKIN_NO_MISSED_DAYS",
                    "cis", Json.num(state, "days", 0), "ct", Json.num(state, "days", 0), "pts", Json.num(user, "rewardPoints", 0),
                    "hcia", checkedIn || missed > 0, "hrcia", missed > 0, "dm", missed, "bonusPoints", 0, "earnedBonus", false);
            // the tips to vote for today: the public tips, the most liked first
            Map<String, String> trending = new LinkedHashMap<>();
            trending.put("k", "p");
            trending.put("n", "10");
            answer.put("trendingVotableMessage", Json.map(store.tipListJson(trending).get("mdl")).get("md"));
            return StubServer.json(200, answer);
        }
        return null;
    }

    private static Map<String, Object> journey(Store store, long userId, String idOrCode) {
        for (Map<String, Object> journey : store.journeysOf(userId)) {
            if (idOrCode.equals(String.valueOf(Json.num(journey, "id", 0))) || idOrCode.equals(Json.str(journey, "eNurseCode", null))) {
                return journey;
            }
        }
        return null;
    }

    private static List<Object> steps(Store store, Map<String, Object> journey) {
        return Json.array(Json.map(store.object("journeyPlans").get(String.valueOf(Json.num(journey, "id", 0)))).get("steps"));
    }

    private static Map<String, Object> step(Store store, Map<String, Object> journey, String stepId) {
        for (Object o : steps(store, journey)) {
            if (stepId.equals(String.valueOf(Json.num(Json.map(o), "id", 0)))) return Json.map(o);
        }
        return null;
    }

    /** The stored progress of a step, created empty on first write. */
    private static Map<String, Object> stepProgress(Store store, Map<String, Object> journey, Map<String, Object> step) {
        String jid = String.valueOf(Json.num(journey, "id", 0));
        Map<String, Object> all = Json.map(store.object("journeyProgress").get(jid));
        if (all.isEmpty()) store.object("journeyProgress").put(jid, all);
        String sid = String.valueOf(Json.num(step, "id", 0));
        Map<String, Object> progress = Json.map(all.get(sid));
        if (progress.isEmpty()) all.put(sid, progress);
        return progress;
    }

    private static List<Object> mediasOf(Map<String, Object> progress) {
        if (!(progress.get("medias") instanceof List)) progress.put("medias", new ArrayList<>());
        return Json.array(progress.get("medias"));
    }

    /** JourneyProgressData: the step due now, the steps before it and the journey's plan. */
    private static Map<String, Object> progressJson(Store store, Map<String, Object> journey) {
        long start = store.journeyStart(journey);
        long now = System.currentTimeMillis();
        int currentDay = (int) Math.max(0, (now - start) / DAY);
        List<Object> stepDataList = new ArrayList<>();
        List<Object> previous = new ArrayList<>();
        Map<String, Object> current = null;
        long nextStart = 0;
        long lastCheckup = 0;
        int done = 0;
        boolean allDone = true;
        for (Object o : steps(store, journey)) {
            Map<String, Object> step = Json.map(o);
            Map<String, Object> json = stepProgressJson(store, journey, step, start);
            stepDataList.add(json.get("stepData"));
            if (Json.bool(json, "completed", false)) {
                done++;
                lastCheckup = Math.max(lastCheckup, Json.num(json, "completedTime", 0));
            } else {
                allDone = false;
            }
            if (Json.num(step, "day", 0) <= currentDay) {
                if (current != null) previous.add(current);
                current = json;
            } else if (nextStart == 0) {
                nextStart = start + Json.num(step, "day", 0) * DAY;
            }
        }
        return Json.obj("journeyId", Json.num(journey, "id", 0), "journeyRxType", Json.str(journey, "rxType", ""),
                "journeyStartTime", start, "currentDay", currentDay, "checkupDoneCount", done, "lastCheckupTime", lastCheckup,
                "journeyNextStartTime", nextStart, "journeyNextStartDuration", Math.max(0, nextStart - now),
                "firstDayCompleted", done > 0, "journeyAllCompleted", allDone,
                "journeyData", Json.obj("id", Json.num(journey, "id", 0), "enrollName", Json.str(journey, "enrollName", ""),
                        "shortText", Json.str(journey, "shortText", ""), "journeyStepDataList", stepDataList),
                "currentStepProgressData", current, "previousProgressDataList", previous);
    }

    private static Map<String, Object> stepProgressJson(Store store, Map<String, Object> journey, Map<String, Object> step, long start) {
        long jid = Json.num(journey, "id", 0);
        long sid = Json.num(step, "id", 0);
        Map<String, Object> progress = Json.map(Json.map(store.object("journeyProgress").get(String.valueOf(jid))).get(String.valueOf(sid)));
        long completedTime = progress.containsKey("completedDays") ? System.currentTimeMillis() + Json.num(progress, "completedDays", 0) * DAY
                : Json.num(progress, "completedTime", 0);
        List<Object> actions = new ArrayList<>();
        long nextActionId = 0;
        for (Object a : Json.array(step.get("actions"))) {
            Map<String, Object> action = new LinkedHashMap<>(Json.map(a));
            action.put("journeyId", jid);
            action.put("stepId", sid);
            actions.add(action);
            if (nextActionId == 0 && !Json.array(progress.get("actions")).contains(Json.num(action, "id", 0))) {
                nextActionId = Json.num(action, "id", 0);
            }
        }
        List<Object> medias = new ArrayList<>();
        for (Object m : Json.array(progress.get("medias"))) {
            Map<String, Object> mi = new LinkedHashMap<>(Json.map(m));
            mi.put("mu", store.expand(Json.str(mi, "mu", "")));
            mi.put("tu", store.expand(Json.str(mi, "tu", "")));
            medias.add(mi);
        }
        long stepStart = start + Json.num(step, "day", 0) * DAY;
        Map<String, Object> stepData = Json.obj("id", sid, "dayStr", Json.str(step, "dayStr", ""), "s1", Json.str(step, "s1", ""),
                "shortText", Json.str(step, "shortText", ""), "longText", Json.str(step, "longText", ""),
                "description", Json.str(step, "longText", ""), "durationUnit", "DAY", "lastStep", Json.bool(step, "lastStep", false),
                "actionDataList", actions);
        Map<String, Object> completedPhoto = Json.obj("actionId", actions.isEmpty() ? 0 : Json.num(Json.map(actions.get(0)), "id", 0),
                "time", completedTime, "mediaIdentifierList", medias);
        return Json.obj("stepId", sid, "day", Json.num(step, "day", 0), "dayStr", Json.str(step, "dayStr", ""),
                "stepStartTime", stepStart, "stepStartTimeStr", stepStart, "stepData", stepData,
                "completed", completedTime > 0, "checkupCompleted", completedTime > 0, "completedTime", completedTime,
                "nextActionId", nextActionId, "medias", medias, "allPhotos", medias,
                "completedPhotoActionData", completedPhoto, "completedActionDataList", completedTime > 0 ? Json.list(completedPhoto) : new ArrayList<>());
    }

    // ---------------------------------------------------------------- teashop

    @Override
    public StubServer.Response teashop(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        // the items the user bought (the prescriptions' products), each with the user's review; reviewed=0 keeps the unreviewed
        if (req.is("GET", "review", "orderItem", "list")) {
            List<Object> rows = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Object o : Json.array(store.latestPrescriptionsJson(userId).get("list"))) {
                Map<String, Object> product = Json.map(Json.map(o).get("product"));
                String productId = Json.str(product, "id", "");
                if (productId.isEmpty() || seen.contains(productId)) continue;
                seen.add(productId);
                Object myReview = store.reviewsJson(productId, userId).get("myReview");
                if ("0".equals(req.query.get("reviewed")) && myReview != null) continue;
                rows.add(Json.obj("id", Json.str(Json.map(o), "id", ""), "productId", productId, "productName", Json.str(product, "name", ""),
                        "productImg", Json.str(product, "img", ""), "myReview", myReview));
            }
            int size = (int) Math.max(1, Json.num(Json.obj("n", req.query.getOrDefault("size", "20")), "n", 20));
            return StubServer.envelope(Json.obj("list", rows.subList(0, Math.min(size, rows.size()))));
        }
        // extending the doctor consultation of a visit: an order of the consult sku, kept unpaid; the payment answers that it failed
        if (req.is("POST", "rx", "prescription", "extId", "*", "consultExtend")) {
            Map<String, Object> body = Json.parseObject(req.body);
            String skuId = Json.str(body, "skuId", "");
            if (skuId.isEmpty()) return StubServer.envelopeError(400, 400, "skuId is required");
            long now = System.currentTimeMillis();
            String orderNo = "o26-" + (nextId++);
            Map<String, Object> order = Json.obj("id", orderNo, "orderNo", orderNo, "buyerId", String.valueOf(userId),
                    "type", "CONSULT", "status", "UNPAID", "paidStatus", "UNPAID", "createdAt", now, "updatedAt", now,
                    "extId", req.seg(3), "skuId", skuId, "promoCode", Json.str(body, "promoCode", ""));
            store.list("consultOrders").add(order);
            return StubServer.json(200, Json.obj("error", "Payment declined", "errorCode", 12000,
                    "moreInfo", "The stand-in server takes no payment", "data", Json.list(order)));
        }
        if (req.is("GET", "review", "product", "*", "images")) {
            List<Object> images = new ArrayList<>();
            for (Map<String, Object> review : store.reviews()) {
                if (!req.seg(2).equals(Json.str(review, "productId", ""))) continue;
                images.addAll(Json.array(review.get("imageList")));
            }
            return StubServer.envelope(Json.obj("productId", req.seg(2), "imageList", images));
        }
        if (req.is("POST", "review", "product", "*")) {
            if (store.product(req.seg(2)) == null) return StubServer.envelopeError(404, 404, "No such product");
            Map<String, Object> review = new LinkedHashMap<>();
            review.put("id", "rv26-" + (nextId++));
            review.put("productId", req.seg(2));
            review.put("userId", userId);
            review.put("helpfulness", 0);
            review.put("createdDays", 0);
            writeReview(review, Json.parseObject(req.body));
            store.reviews().add(review);
            return StubServer.envelope(reviewJson(store, review, userId));
        }
        if (req.is("PUT", "review", "*") || req.is("DELETE", "review", "*") || req.is("PUT", "review", "*", "helpful")) {
            Map<String, Object> review = null;
            for (Map<String, Object> r : store.reviews()) {
                if (req.seg(1).equals(Json.str(r, "id", ""))) review = r;
            }
            if (review == null) return StubServer.envelopeError(404, 404, "No such review");
            if (req.path.size() == 3) {
                List<Object> voters = Json.array(review.get("helpfulVoters"));
                if (!voters.contains(userId)) {
                    voters.add(userId);
                    review.put("helpfulVoters", voters);
                    review.put("helpfulness", Json.num(review, "helpfulness", 0) + 1);
                }
                return StubServer.envelope(reviewJson(store, review, userId));
            }
            if (Json.num(review, "userId", -1) != userId) return StubServer.envelopeError(403, 403, "Not your review");
            if ("DELETE".equals(req.method)) {
                store.reviews().remove(review);
                return StubServer.envelope(null);
            }
            writeReview(review, Json.parseObject(req.body));
            return StubServer.envelope(reviewJson(store, review, userId));
        }
        return null;
    }

    private static void writeReview(Map<String, Object> review, Map<String, Object> body) {
        review.put("rating", Math.round(Json.dbl(body, "score", Json.num(review, "rating", 5))));
        review.put("text", Json.str(body, "content", ""));
        List<Object> images = new ArrayList<>();
        for (Object url : Json.array(body.get("imageList"))) {
            images.add(Json.obj("image", String.valueOf(url), "reviewId", Json.str(review, "id", "")));
        }
        review.put("imageList", images);
    }

    private static Map<String, Object> reviewJson(Store store, Map<String, Object> review, long viewerId) {
        Map<String, Object> author = Json.map(store.user(Json.num(review, "userId", -1)));
        return Json.obj("id", Json.str(review, "id", ""), "productId", Json.str(review, "productId", ""),
                "buyerNick", Json.str(author, "firstName", ""), "content", Json.str(review, "text", ""),
                "rating", Json.num(review, "rating", 0), "helpfulness", Json.num(review, "helpfulness", 0),
                "createdAt", System.currentTimeMillis() + Json.num(review, "createdDays", 0) * DAY, "updatedAt", System.currentTimeMillis(),
                "verified", true, "voted", false, "imageList", Json.array(review.get("imageList")),
                "addedHelpfulness", Json.array(review.get("helpfulVoters")).contains(viewerId));
    }

    // ---------------------------------------------------------------- TeaDoctor

    @Override
    public StubServer.Response teadoc(StubServer.Request req, Store store, Map<String, Object> doc) {
        long me = Json.num(doc, "id", 0);
        if (req.is("GET", "u", "me", "chn", "f", "ci") || req.is("GET", "chn", "i", "*", "ci")) {
            Map<String, Object> channel = req.path.size() == 5 ? firstChannel(store, me, req.query.get("vi")) : channel(store, me, req.seg(2));
            if (channel == null) return StubServer.json(200, Json.obj("chnidl", Json.obj("_", 0, "ci", 0, "cui", me, "list", new ArrayList<>())));
            List<Object> items = Json.array(channel.get("items"));
            int n = (int) Math.max(1, Long.parseLong(req.query.getOrDefault("n", "10")));
            int pg = (int) Math.max(0, Long.parseLong(req.query.getOrDefault("pg", "0")));
            List<Object> page = new ArrayList<>();
            // page 0 is the newest n items
            int to = Math.max(0, items.size() - pg * n);
            for (Object o : items.subList(Math.max(0, to - n), to)) page.add(itemJson(store, channel, me, Json.map(o)));
            return StubServer.json(200, Json.obj("chnidl", Json.obj("_", items.size(), "ci", Json.num(channel, "id", 0), "cui", me, "list", page)));
        }
        if (req.is("POST", "chn", "i", "*", "ci")) {
            Map<String, Object> channel = channel(store, me, req.seg(2));
            if (channel == null) return StubServer.text(404, "No such channel");
            Map<String, Object> chnid = Json.map(Json.parseObject(req.body).get("chnid"));
            Map<String, Object> item = Json.obj("i", nextId++, "from", "me", "c", Json.str(chnid, "c", ""), "e", Json.str(chnid, "e", ""),
                    "ct", System.currentTimeMillis());
            List<Object> items = Json.array(channel.get("items"));
            items.add(item);
            channel.put("items", items);
            return StubServer.json(200, Json.obj("chnid", itemJson(store, channel, me, item)));
        }
        // a picture sent to the doctor chat: kept (the file part of the upload), then read by its id
        if (req.is("POST", "f", "c", "CHANNEL")) {
            if (channel(store, me, req.query.getOrDefault("vi", "")) == null) return StubServer.text(404, "No such channel");
            String body = new String(req.bytes, StandardCharsets.ISO_8859_1);
            String type = String.valueOf(req.header("Content-Type"));
            int head = body.indexOf("filename=");
            int start = head < 0 ? -1 : body.indexOf("\r\n\r\n", head);
            int end = start < 0 || !type.contains("boundary=") ? -1 : body.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
            if (end < 0) return StubServer.text(400, "No file");
            Matcher partType = Pattern.compile("(?i)Content-Type: *([^\r\n]+)").matcher(body.substring(head, start));
            long id = nextId++;
            store.list("teadocFiles").add(Json.obj("i", id, "teadocUserId", me, "type", partType.find() ? partType.group(1) : "application/octet-stream",
                    "data", Base64.getEncoder().encodeToString(body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1))));
            return StubServer.json(200, Json.obj("i", id));
        }
        if (req.is("GET", "f", "*")) {
            for (Object o : store.list("teadocFiles")) {
                Map<String, Object> file = Json.map(o);
                if (Json.num(file, "teadocUserId", -1) == me && req.seg(1).equals(String.valueOf(Json.num(file, "i", 0)))) {
                    return new StubServer.Response(200, Json.str(file, "type", ""), Base64.getDecoder().decode(Json.str(file, "data", "")));
                }
            }
            return StubServer.text(404, "No such file");
        }
        if (req.is("GET", "u", "me", "fb", "tui", "*", "f")) {
            for (Object o : store.list("teadocFeedback")) {
                Map<String, Object> fb = Json.map(o);
                if (Json.num(fb, "teadocUserId", -1) == me && req.seg(4).equals(String.valueOf(Json.num(fb, "doctorId", 0)))) {
                    return StubServer.json(200, Json.obj("fd", feedbackJson(store, fb, me)));
                }
            }
            return StubServer.text(200, "");
        }
        if (req.is("POST", "fb", "i", "*") || req.is("POST", "fb", "i", "*", "ci", "i", "*")) {
            for (Object o : store.list("teadocFeedback")) {
                Map<String, Object> fb = Json.map(o);
                if (Json.num(fb, "teadocUserId", -1) != me || !req.seg(2).equals(String.valueOf(Json.num(fb, "i", 0)))) continue;
                Map<String, Object> answer = Json.map(Json.parseObject(req.body).get("fd"));
                double score = 0;
                for (Object q : Json.array(answer.get("fqdl"))) {
                    Map<String, Object> qa = Json.map(q);
                    for (Object fq : Json.array(fb.get("fqdl"))) {
                        Map<String, Object> question = Json.map(fq);
                        if (Json.num(question, "i", 0) != Json.num(qa, "i", -1)) continue;
                        question.put("fadl", Json.array(qa.get("fadl")));
                        if ("s".equals(Json.str(question, "tp", "")) && !Json.array(qa.get("fadl")).isEmpty()) {
                            // the score is the number of stars: the place of the chosen answer among the choices
                            long chosen = Json.num(Json.map(Json.array(qa.get("fadl")).get(0)), "ci", 0);
                            List<Object> choices = Json.array(question.get("fcdl"));
                            for (int c = 0; c < choices.size(); c++) {
                                if (Json.num(Json.map(choices.get(c)), "i", -1) == chosen) score = c + 1;
                            }
                        }
                    }
                }
                fb.put("s", score);
                fb.put("a", true);
                fb.put("st", System.currentTimeMillis());
                if (req.path.size() == 6) fb.put("channelItemId", Long.parseLong(req.seg(5)));
                return StubServer.json(200, Json.obj("fd", feedbackJson(store, fb, me)));
            }
            return StubServer.text(404, "No such feedback");
        }
        return null;
    }

    private static Map<String, Object> channel(Store store, long me, String id) {
        for (Object o : store.list("teadocChannels")) {
            Map<String, Object> channel = Json.map(o);
            if (Json.num(channel, "teadocUserId", -1) == me
                    && (id.equals(String.valueOf(Json.num(channel, "id", 0))) || id.equals(Json.str(channel, "visitId", "")))) {
                return channel;
            }
        }
        return null;
    }

    private static Map<String, Object> firstChannel(Store store, long me, String visitId) {
        for (Object o : store.list("teadocChannels")) {
            Map<String, Object> channel = Json.map(o);
            if (Json.num(channel, "teadocUserId", -1) == me && (visitId == null || visitId.equals(Json.str(channel, "visitId", "")))) {
                return channel;
            }
        }
        return null;
    }

    private static Map<String, Object> itemJson(Store store, Map<String, Object> channel, long me, Map<String, Object> item) {
        Map<String, Object> author = "doctor".equals(Json.str(item, "from", "")) ? Json.map(channel.get("doctor"))
                : Json.obj("i", me, "fn", "Ann", "r", "PATIENT");
        long ct = item.containsKey("ctDays") ? System.currentTimeMillis() + Json.num(item, "ctDays", 0) * DAY : Json.num(item, "ct", 0);
        return Json.obj("i", Json.num(item, "i", 0), "ci", Json.num(channel, "id", 0), "c", Json.str(item, "c", ""),
                "e", Json.str(item, "e", ""), "ct", ct, "oud", author);
    }

    private static Map<String, Object> feedbackJson(Store store, Map<String, Object> fb, long me) {
        Map<String, Object> doctor = Json.obj("i", Json.num(fb, "doctorId", 0));
        for (Object o : store.list("teadocChannels")) {
            Map<String, Object> d = Json.map(Json.map(o).get("doctor"));
            if (Json.num(d, "i", -1) == Json.num(fb, "doctorId", 0)) doctor = d;
        }
        return Json.obj("i", Json.num(fb, "i", 0), "a", Json.bool(fb, "a", false), "s", Json.dbl(fb, "s", 0),
                "ud", Json.obj("i", me), "tud", doctor, "ct", Json.num(fb, "st", 0), "ut", Json.num(fb, "st", 0),
                "st", Json.num(fb, "st", 0), "fqdl", Json.array(fb.get("fqdl")));
    }
}
