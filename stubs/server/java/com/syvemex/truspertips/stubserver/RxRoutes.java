package com.syvemex.truspertips.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's routes for the Rx storefront, doctor visits, skin photos, Rx checkout and prescriptions:
 * TeaDoctor visits (v/...), the TeaDoctor user (u/me...), the visit questionnaire and the basic
 * questions, visit photos (f/c/VISIT, v/i/{ids}/ass), and teashop's rx/prescription/... routes. Visits keep their
 * quests ("co" consent, "qn" questionnaire, "as" photos, "pm" payment), answers and assets; prescriptions keep their
 * status, refill date, plan and cancel reason. Nothing is ever paid: an Rx order or a dosage change is recorded and
 * answered with payment error 12000.
 */
class RxRoutes implements Routes {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private long nextVisitId = 25010;
    private long nextFileId = 25500;
    private long nextAssetId = 25700;
    private long nextAnswerId = 25800;
    private int nextPayPalToken = 1;

    @Override
    public String seed() {
        return "seed-rx.json";
    }

    // ---------------------------------------------------------------- TeaDoctor

    @Override
    public StubServer.Response teadoc(StubServer.Request req, Store store, Map<String, Object> doc) {
        long docId = Json.num(doc, "id", 0);
        if (req.is("PUT", "u", "me")) {
            Map<String, Object> ud = Json.map(Json.parseObject(req.body).get("ud"));
            if (ud.get("g") != null) doc.put("gender", Json.str(ud, "g", ""));
            if (ud.get("dob") != null) doc.put("dob", Json.str(ud, "dob", ""));
            if (ud.get("fn") != null) doc.put("firstName", Json.str(ud, "fn", ""));
            if (ud.get("ln") != null) doc.put("lastName", Json.str(ud, "ln", ""));
            doc.put("ut", System.currentTimeMillis());
            return StubServer.json(200, store.teadocUserJson(doc));
        }
        if (req.is("PUT", "u", "me", "cov")) {
            doc.put("cov", 1);
            for (Map<String, Object> visit : store.visits()) {
                if (Json.num(visit, "teadocUserId", -1) == docId) finishQuest(visit, "co");
            }
            return StubServer.noContent();
        }
        if (req.is("GET", "u", "ad")) return doctorFor(req, store);
        if (req.is("POST", "v", "bcm")) return createVisits(req, store, doc);
        if (req.is("GET", "v", "i", "*")) {
            Map<String, Object> visit = visit(store, docId, req.seg(2));
            return visit == null ? StubServer.text(404, "No such visit") : StubServer.json(200, visitJson(store, doc, visit));
        }
        if (req.is("GET", "v", "i", "*", "q", "fua")) {
            List<Map<String, Object>> visits = visits(store, docId, req.seg(2));
            if (visits.isEmpty()) return StubServer.text(404, "No such visit");
            return question(store.list("rxQuestions"), answersOf(visits.get(0)), -1);
        }
        if (req.is("POST", "v", "i", "*", "q", "i", "*", "a")) {
            List<Map<String, Object>> visits = visits(store, docId, req.seg(2));
            if (visits.isEmpty()) return StubServer.text(404, "No such visit");
            for (Map<String, Object> visit : visits) answer(visit, req.seg(5), req.body);
            StubServer.Response res = next(req, store.list("rxQuestions"), answersOf(visits.get(0)));
            if (res.status == 204) {
                for (Map<String, Object> visit : visits) finishQuest(visit, "qn");
            }
            return res;
        }
        if (req.is("GET", "v", "i", "*", "q")) {
            List<Map<String, Object>> visits = visits(store, docId, req.seg(2));
            if (visits.isEmpty()) return StubServer.text(404, "No such visit");
            return StubServer.json(200, Json.obj("list", answered(store.list("rxQuestions"), answersOf(visits.get(0)))));
        }
        if (req.is("GET", "u", "me", "q")) return StubServer.json(200, Json.obj("list", answered(store.list("rxBasicQuestions"), answersOf(doc))));
        if (req.is("GET", "u", "me", "q", "fuab")) return question(store.list("rxBasicQuestions"), answersOf(doc), -1);
        if (req.is("POST", "u", "me", "q", "i", "*", "a")) {
            answer(doc, req.seg(4), req.body);
            StubServer.Response res = next(req, store.list("rxBasicQuestions"), answersOf(doc));
            if (res.status == 204) {
                for (Map<String, Object> visit : store.visits()) {
                    if (Json.num(visit, "teadocUserId", -1) == docId) finishQuest(visit, "bq");
                }
            }
            return res;
        }
        if (req.is("POST", "f", "c", "VISIT")) {
            Map<String, Object> visit = visit(store, docId, req.query.getOrDefault("vi", ""));
            if (visit == null) return StubServer.text(404, "No such visit");
            if (!req.body.contains("filename=")) return StubServer.text(400, "No file");
            long id = nextFileId++;
            store.list("rxFiles").add(Json.obj("i", id, "visitId", Json.num(visit, "id", 0), "size", req.body.length()));
            return StubServer.json(201, Json.obj("i", id));
        }
        if (req.is("POST", "v", "i", "*", "ass") || req.is("POST", "v", "i", "*", "as")) {
            List<Map<String, Object>> visits = visits(store, docId, req.seg(2));
            if (visits.isEmpty()) return StubServer.text(404, "No such visit");
            Map<String, Object> body = Json.parseObject(req.body);
            List<Object> items = "as".equals(req.seg(3)) ? Json.list(body.containsKey("asd") ? body.get("asd") : body)
                    : Json.array(Json.map(body.get("asdl")).get("list"));
            List<Object> added = new ArrayList<>();
            for (Object o : items) {
                Map<String, Object> item = Json.map(o);
                long fileId = Json.num(Json.map(item.get("fi")), "i", -1);
                if (!fileUploaded(store, fileId)) return StubServer.text(400, "No such file " + fileId);
                long now = System.currentTimeMillis();
                Map<String, Object> asset = Json.obj("i", nextAssetId++, "fi", Json.obj("i", fileId),
                        "t", Json.str(item, "t", ""), "st", "s", "ct", now, "ut", now);
                added.add(asset);
                for (Map<String, Object> visit : visits) {
                    List<Object> assets = Json.array(visit.get("assets"));
                    assets.removeIf(a -> Json.str(Json.map(a), "t", "").equals(Json.str(asset, "t", "")));
                    assets.add(asset);
                    visit.put("assets", assets);
                }
            }
            for (Map<String, Object> visit : visits) {
                if (assetsDone(visit)) finishQuest(visit, "as");
            }
            if ("as".equals(req.seg(3))) return StubServer.json(201, added.isEmpty() ? null : added.get(0));
            return StubServer.json(201, Json.obj("list", added));
        }
        if (req.is("POST", "v", "i", "*", "sa", "d")) {
            List<Map<String, Object>> visits = visits(store, docId, req.seg(2));
            if (visits.isEmpty()) return StubServer.text(404, "No such visit");
            Map<String, Object> address = Json.parseObject(req.body);
            if (Json.str(address, "st1", "").isEmpty() || Json.str(address, "z", "").isEmpty()) return StubServer.text(400, "Incomplete address");
            if ("u".equals(req.query.get("us"))) {
                visits = new ArrayList<>();
                for (Map<String, Object> visit : store.visits()) {
                    if (Json.num(visit, "teadocUserId", -1) == docId && Json.bool(visit, "active", false)) visits.add(visit);
                }
            }
            for (Map<String, Object> visit : visits) {
                visit.put("sad", address);
                finishQuest(visit, "ad");
            }
            return StubServer.json(201, address);
        }
        if (req.is("GET", "u", "me", "tr")) return StubServer.json(200, treatmentsJson(store, doc, req.query.get("sf")));
        if (req.is("GET", "u", "me", "att")) return StubServer.json(200, activitiesJson(store, doc));
        return null;
    }

    /** GET u/ad?sc=codes&zc=zip&s=state: the doctor who serves the state; 400 a bad zip code (when sent), 403 a state nobody serves. */
    private StubServer.Response doctorFor(StubServer.Request req, Store store) {
        if (req.query.containsKey("zc") && !req.query.get("zc").matches("\\d{5}")) return StubServer.text(400, "Invalid zip code");
        String state = req.query.getOrDefault("s", "");
        for (Object o : store.list("rxDoctors")) {
            Map<String, Object> doctor = Json.map(o);
            if (Json.array(doctor.get("states")).contains(state)) {
                String fn = Json.str(doctor, "fn", "");
                String ln = Json.str(doctor, "ln", "");
                return StubServer.json(200, Json.obj("i", Json.num(doctor, "id", 0), "fn", fn, "ln", ln,
                        "n", (fn + " " + ln).trim(), "e", Json.str(doctor, "e", ""), "doctorRole", true));
            }
        }
        return StubServer.text(403, "No doctor serves " + state + " yet");
    }

    /**
     * POST v/bcm {"vdl":{"list":[{"sd":{"c":code}}]}}: for each service code the user's open visit of that code,
     * else a new one; several visits are merged ("mi" = "id+id"). Answers {"list":[{"vd":...}]}.
     */
    private StubServer.Response createVisits(StubServer.Request req, Store store, Map<String, Object> doc) {
        long docId = Json.num(doc, "id", 0);
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Object o : Json.array(Json.map(Json.parseObject(req.body).get("vdl")).get("list"))) {
            Map<String, Object> sd = Json.map(Json.map(o).get("sd"));
            String code = Json.str(sd, "c", Json.str(sd, "ctg", ""));
            long renewOf = Json.num(Json.map(o), "rvi", 0);
            if (code.isEmpty()) continue;
            Map<String, Object> found = null;
            for (Map<String, Object> visit : store.visits()) {
                if (Json.num(visit, "teadocUserId", -1) == docId && "n".equals(Json.str(visit, "status", ""))
                        && code.equals(Json.str(Json.map(visit.get("service")), "c", "")) && Json.num(visit, "rvi", 0) == renewOf) {
                    found = visit;
                }
            }
            if (found == null) {
                if (renewOf > 0 && visit(store, docId, String.valueOf(renewOf)) == null) return StubServer.text(404, "No such visit " + renewOf);
                found = newVisit(store, doc, code);
                found.put("rvi", renewOf);
                if (renewOf > 0) Json.map(found.get("service")).put("t", Json.str(sd, "t", "RENEW"));
                // A renewal ships where the renewed visit shipped
                if (renewOf > 0 && visit(store, docId, String.valueOf(renewOf)).get("sad") != null) {
                    found.put("sad", visit(store, docId, String.valueOf(renewOf)).get("sad"));
                }
                store.visits().add(found);
            }
            picked.add(found);
        }
        if (picked.isEmpty()) return StubServer.text(400, "No service code");
        StringBuilder merged = new StringBuilder();
        for (Map<String, Object> visit : picked) {
            if (merged.length() > 0) merged.append('+');
            merged.append(Json.num(visit, "id", 0));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> visit : picked) {
            visit.put("mergedIds", picked.size() > 1 ? merged.toString() : String.valueOf(Json.num(visit, "id", 0)));
            list.add(Json.obj("vd", visitJson(store, doc, visit)));
        }
        return StubServer.json(201, Json.obj("list", list));
    }

    private Map<String, Object> newVisit(Store store, Map<String, Object> doc, String code) {
        String family = code;
        String name = code;
        String productId = "";
        for (Object o : store.rxProductsJson()) {
            Map<String, Object> product = Json.map(o);
            boolean ofProduct = code.equals(Json.str(product, "rxServiceCategory", null));
            // or of one of its skus (the hair product's "hair-solution")
            for (Object sku : Json.array(product.get("skus"))) ofProduct |= code.equals(Json.str(Json.map(sku), "rxServiceCategory", null));
            if (ofProduct) {
                family = Json.str(product, "rxServiceFamily", code);
                name = Json.str(product, "name", code);
                productId = Json.str(product, "id", "");
            }
        }
        List<Object> quests = new ArrayList<>();
        quests.add(Json.obj("tp", "co", "f", Json.num(doc, "cov", 0) > 0));
        quests.add(Json.obj("tp", "qn", "f", false));
        quests.add(Json.obj("tp", "as", "f", false, "ast", Json.list("ffi", "lfi"),
                "atids", Json.list(Json.obj("t", "ffi", "mxf", 1), Json.obj("t", "lfi", "mxf", 1))));
        quests.add(Json.obj("tp", "pm", "f", false));
        return Json.obj("id", nextVisitId++, "teadocUserId", Json.num(doc, "id", 0), "status", "n", "active", true,
                "createdDays", 0, "updatedDays", 0, "rxProductId", productId,
                "service", Json.obj("c", code, "ctg", code, "n", name, "familyCode", family), "quests", quests);
    }

    /** One visit (TeaDocVisitData) as u/me/v writes it. */
    private Map<String, Object> visitJson(Store store, Map<String, Object> doc, Map<String, Object> visit) {
        Map<String, Object> list = store.visitListJson(doc, String.valueOf(Json.num(visit, "id", 0)));
        Map<String, Object> vd = Json.map(Json.map(Json.array(list.get("list")).get(0)).get("vd"));
        vd.put("rvi", Json.num(visit, "rvi", 0));
        if (visit.get("sad") != null) vd.put("sad", visit.get("sad"));
        return vd;
    }

    private Map<String, Object> visit(Store store, long docId, String id) {
        for (Map<String, Object> visit : store.visits()) {
            if (Json.num(visit, "teadocUserId", -1) == docId && String.valueOf(Json.num(visit, "id", 0)).equals(id)) {
                return visit;
            }
        }
        return null;
    }

    /** The user's visits of "id", "id+id" or "id,id"; empty when any of them is not the user's. */
    private List<Map<String, Object>> visits(Store store, long docId, String ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids.split("[+,]")) {
            Map<String, Object> visit = visit(store, docId, id.trim());
            if (visit == null) return new ArrayList<>();
            list.add(visit);
        }
        return list;
    }

    private static void finishQuest(Map<String, Object> visit, String type) {
        for (Object o : Json.array(visit.get("quests"))) {
            Map<String, Object> quest = Json.map(o);
            if (type.equals(Json.str(quest, "tp", ""))) quest.put("f", true);
        }
    }

    /** True when the visit holds an asset of every type its photo quest asks for. */
    private static boolean assetsDone(Map<String, Object> visit) {
        for (Object o : Json.array(visit.get("quests"))) {
            Map<String, Object> quest = Json.map(o);
            if (!"as".equals(Json.str(quest, "tp", ""))) continue;
            for (Object type : Json.array(quest.get("ast"))) {
                boolean has = false;
                for (Object a : Json.array(visit.get("assets"))) {
                    if (String.valueOf(type).equals(Json.str(Json.map(a), "t", ""))) has = true;
                }
                if (!has) return false;
            }
        }
        return true;
    }

    private static boolean fileUploaded(Store store, long fileId) {
        for (Object o : store.list("rxFiles")) {
            if (Json.num(Json.map(o), "i", -1) == fileId) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- questionnaires

    /** The answers kept on a visit or a TeaDoctor user: question id (as text) to its answers (ad list). */
    private static Map<String, Object> answersOf(Map<String, Object> holder) {
        if (!(holder.get("answers") instanceof Map)) holder.put("answers", new LinkedHashMap<String, Object>());
        return Json.map(holder.get("answers"));
    }

    /**
     * Keeps the answers {"adl":{"list":[{"ci":choice,"v":value}]}} of question q; an empty body (going back, or a
     * question left unanswered) keeps what was there.
     */
    private void answer(Map<String, Object> holder, String q, String body) {
        if (body == null || body.trim().isEmpty()) return;
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Object o : Json.array(Json.map(Json.parseObject(body).get("adl")).get("list"))) {
            Map<String, Object> ad = Json.map(o);
            list.add(Json.obj("i", nextAnswerId++, "qi", Long.parseLong(q), "ci", Json.num(ad, "ci", 0),
                    "v", Json.str(ad, "v", ""), "ct", now, "ut", now));
        }
        answersOf(holder).put(q, list);
    }

    /** After an answer to question q: the previous question (?p=1), else the first unanswered one, else 204. */
    private StubServer.Response next(StubServer.Request req, List<Object> questions, Map<String, Object> answers) {
        String q = req.path.get(req.path.size() - 2);
        if ("1".equals(req.query.get("p"))) {
            for (int i = 0; i < questions.size(); i++) {
                if (q.equals(String.valueOf(Json.num(Json.map(questions.get(i)), "i", 0)))) {
                    return i == 0 ? StubServer.noContent() : question(questions, answers, i - 1);
                }
            }
        }
        return question(questions, answers, -1);
    }

    /** The answered questions with their answers (TeaDocQuestionData), in questionnaire order. */
    private static List<Object> answered(List<Object> questions, Map<String, Object> answers) {
        List<Object> list = new ArrayList<>();
        for (Object o : questions) {
            String id = String.valueOf(Json.num(Json.map(o), "i", 0));
            if (!answers.containsKey(id)) continue;
            Map<String, Object> qd = new LinkedHashMap<>(Json.map(o));
            qd.put("ad", Json.array(answers.get(id)));
            list.add(qd);
        }
        return list;
    }

    /** The question at index with its answers {"qd":{...}}, or (index -1) the first unanswered one; 204 when none. */
    private static StubServer.Response question(List<Object> questions, Map<String, Object> answers, int index) {
        for (int i = 0; i < questions.size(); i++) {
            Map<String, Object> question = Json.map(questions.get(i));
            String id = String.valueOf(Json.num(question, "i", 0));
            if (index == i || (index < 0 && !answers.containsKey(id))) {
                Map<String, Object> qd = new LinkedHashMap<>(question);
                qd.put("ad", Json.array(answers.get(id)));
                return StubServer.json(200, Json.obj("qd", qd));
            }
        }
        return StubServer.noContent();
    }

    // ---------------------------------------------------------------- treatments

    /** The user's treatments with their prescriptions {"list":[{"td":{...}}]} (TeaDocTreatmentDataList), of one family (sf) when asked. */
    private Map<String, Object> treatmentsJson(Store store, Map<String, Object> doc, String family) {
        List<Object> list = new ArrayList<>();
        int index = 0;
        for (Map<String, Object> pr : store.prescriptions()) {
            if (Json.num(pr, "userId", -1) != Json.num(doc, "userId", -2)) continue;
            Map<String, Object> product = store.product(Json.str(pr, "productId", ""));
            String name = product == null ? "" : Json.str(product, "name", "");
            String category = product == null ? "" : Json.str(product, "rxServiceCategory", "");
            if (family != null && !family.equals(product == null ? "" : Json.str(product, "rxServiceFamily", ""))) continue;
            // The visit's prescription (prdl: its fills done "fo" and formula "mdd"), with the fills left of the year it runs
            long visitId = Json.num(pr, "visitId", 0);
            Map<String, Object> visit = visit(store, Json.num(doc, "id", 0), String.valueOf(visitId));
            List<Object> prdl = Json.array(visit == null ? null : visit.get("prdl"));
            Map<String, Object> prd = new LinkedHashMap<>(prdl.isEmpty() ? Json.obj("i", visitId, "s", "s") : Json.map(prdl.get(0)));
            long interval = Json.num(pr, "refillInterval", 0);
            prd.putIfAbsent("vd", Json.obj("i", visitId));
            prd.putAll(Json.obj("pn", name, "q", 1, "rf", interval, "fo", Json.num(prd, "fo", 0),
                    "fl", Math.max(0, 365 / Math.max(1, interval) - Json.num(prd, "fo", 0))));
            list.add(Json.obj("td", Json.obj("i", index++, "n", name, "dn", name, "dpn", name, "ctg", category, "vi", visitId,
                    "prds", Json.list(Json.obj("prd", prd)))));
        }
        return Json.obj("list", list, "number", list.size());
    }

    /** The user's treatment history {"attdl":{"_":n,"tc":n,"list":[{"attd":{...}}]}}: one entry a visit. */
    private Map<String, Object> activitiesJson(Store store, Map<String, Object> doc) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> visit : store.visits()) {
            if (Json.num(visit, "teadocUserId", -1) != Json.num(doc, "id", 0)) continue;
            Map<String, Object> service = Json.map(visit.get("service"));
            long time = System.currentTimeMillis() + Json.num(visit, "updatedDays", 0) * DAY;
            list.add(Json.obj("attd", Json.obj("t", Json.str(service, "n", ""), "aud", store.teadocUserJson(doc),
                    "sd1", service, "ct", time, "ut", time)));
        }
        return Json.obj("attdl", Json.obj("_", list.size(), "tc", list.size(), "list", list));
    }

    // ---------------------------------------------------------------- teashop rx/...

    @Override
    public StubServer.Response teashop(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        if (!"rx".equals(req.seg(0))) return null;
        if (req.is("GET", "rx", "checkVisitChannel")) {
            List<String> ids = Arrays.asList(req.query.getOrDefault("extId", "").split(","));
            for (Object o : store.list("rxReferReports")) {
                Map<String, Object> report = Json.map(o);
                if (Json.num(report, "userId", -1) == userId && Json.array(report.get("extIds")).stream().anyMatch(ids::contains)) {
                    return StubServer.envelope(Json.str(report, "channel", ""));
                }
            }
            return StubServer.envelope("");
        }
        // The survey's channels: a list of {category, channels} (TrafficSourceChannel), in the seed's order
        if (req.is("GET", "rx", "referChannel", "all", "map")) return StubServer.envelope(store.list("rxReferChannels"));
        if (req.is("GET", "rx", "available", "all")) {
            // Each Rx product ships to the states its doctors serve
            List<Object> states = new ArrayList<>();
            for (Object o : store.list("rxDoctors")) {
                for (Object state : Json.array(Json.map(o).get("states"))) {
                    if (!states.contains(state)) states.add(state);
                }
            }
            List<Object> list = new ArrayList<>();
            for (Object o : store.rxProductsJson()) list.add(Json.obj("productId", Json.str(Json.map(o), "id", ""), "states", states));
            return StubServer.envelope(list);
        }
        if (req.is("POST", "rx", "reportReferChannel") || req.is("POST", "rx", "reportReferChannelWithExtId")) {
            Map<String, Object> body = Json.parseObject(req.body);
            List<Object> ids = Json.array(body.get("reportReferChannel".equals(req.seg(1)) ? "orderNos" : "extIds"));
            if (ids.isEmpty()) ids = Json.array(body.get("visitIds"));
            // reportReferChannelWithExtId sends {"ids":[{"externalId":visitId}]}
            for (Object id : Json.array(body.get("ids"))) ids.add(Json.str(Json.map(id), "externalId", ""));
            store.list("rxReferReports").add(Json.obj("userId", userId, "channel", Json.str(body, "channel", ""), "extIds", ids));
            return StubServer.envelope(true);
        }
        if (req.is("POST", "rx", "prescription", "submitMultiple") || req.is("POST", "rx", "prescription", "submit")
                || req.is("POST", "rx", "prescription", "renewMultiple")) {
            Map<String, Object> body = Json.parseObject(req.body);
            body.put("userId", userId);
            body.put("paid", false);
            store.list("rxOrderSubmissions").add(body);
            // No payment is ever made here: the order is kept, unpaid, and the payment answers that it failed.
            return StubServer.envelopeError(200, 12000, "Payment could not be completed");
        }
        if ("extUserId".equals(req.seg(2)) && req.path.size() >= 4) {
            if (!mine(store, userId, req.seg(3))) return StubServer.envelopeError(403, 403, "Not your prescriptions");
            if (req.is("GET", "rx", "prescription", "extUserId", "*")) {
                List<String> statuses = Arrays.asList(req.query.getOrDefault("status", "").split(","));
                List<Object> list = new ArrayList<>();
                // of the product (productId) and visits (externalIds) asked for
                List<String> productIds = Arrays.asList(req.query.getOrDefault("productId", "").split(","));
                List<String> externalIds = Arrays.asList(req.query.getOrDefault("externalIds", "").split(","));
                for (Object o : prescriptionsJson(store, userId)) {
                    if (req.query.containsKey("productId") && !productIds.contains(Json.str(Json.map(Json.map(o).get("product")), "id", ""))) continue;
                    if (req.query.containsKey("externalIds") && !externalIds.contains(Json.str(Json.map(o), "externalId", ""))) continue;
                    if (req.query.getOrDefault("status", "").isEmpty() || statuses.contains(Json.str(Json.map(o), "status", ""))) list.add(o);
                }
                return StubServer.envelope(list);
            }
            if (req.is("GET", "rx", "prescription", "extUserId", "*", "renewable")) {
                List<Object> list = new ArrayList<>();
                for (Object o : prescriptionsJson(store, userId)) {
                    if (Json.bool(Json.map(o), "renewable", false)) list.add(o);
                }
                return StubServer.envelope(list);
            }
            if (req.is("GET", "rx", "prescription", "extUserId", "*", "autoLoadCoin")) {
                return StubServer.envelope(Json.bool(user, "rxAutoLoadCoin", false));
            }
            if (req.is("GET", "rx", "prescription", "extUserId", "*", "orders")) {
                List<Object> list = new ArrayList<>();
                for (Object o : prescriptionsJson(store, userId)) list.addAll(ordersOf(store, Json.map(o)));
                return StubServer.envelope(Json.obj("list", filter(req, list)));
            }
            return null;
        }
        Map<String, Object> pr = null;
        if (req.path.size() >= 4 && "prescription".equals(req.seg(1)) && ("extId".equals(req.seg(2)) || "id".equals(req.seg(2)))) {
            pr = prescription(store, userId, req.seg(2), req.seg(3));
            if (pr == null) return StubServer.envelopeError(404, 404, "No such prescription");
        }
        if (pr == null) return null;
        String action = req.path.size() > 4 ? req.seg(4) : "";
        if (req.path.size() == 4 && "GET".equals(req.method)) return StubServer.envelope(prescriptionJson(store, pr));
        if (req.is("GET", "rx", "prescription", "extId", "*", "orders")) {
            List<Object> orders = filter(req, ordersOf(store, prescriptionJson(store, pr)));
            if (req.query.isEmpty()) return StubServer.envelope(Json.obj("list", orders));
            return StubServer.envelope(Json.obj("list", orders, "total", orders.size()));
        }
        if (req.is("GET", "rx", "prescription", "extId", "*", "switchables")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> other : switchables(store, pr)) list.add(prescriptionJson(store, other));
            return StubServer.envelope(list);
        }
        if (req.is("POST", "rx", "prescription", "extId", "*", "paypal", "expressCheckout")) {
            // PayPal as the prescription's payment method is an outside service: one approval (PaymentApprovalVO),
            // whose page (a stand-in web page) never authorises it
            String token = "EC-R24" + (nextPayPalToken++);
            return StubServer.envelope(Json.list(Json.obj("token", token,
                    "redirectLink", store.expand("{root}/musely/web/paypal/checkoutnow?token=" + token), "result", false)));
        }
        if (!"PUT".equals(req.method) && !"POST".equals(req.method)) return null;
        Map<String, Object> body = req.body.trim().startsWith("{") ? Json.parseObject(req.body) : new LinkedHashMap<>();
        switch (action) {
            case "cancel":
                // Auto-refill off: the prescription stays valid (INACTIVE) and can be reactivated
                if ("INACTIVE".equals(Json.str(pr, "status", ""))) return StubServer.envelopeError(400, 400, "Already cancelled");
                pr.put("status", "INACTIVE");
                pr.put("cancelReason", Json.str(body, "reason", ""));
                break;
            case "reactive":
                if (!"INACTIVE".equals(Json.str(pr, "status", ""))) return StubServer.envelopeError(400, 400, "Auto-Refill is not off");
                pr.put("status", "ACTIVE");
                break;
            case "refillDate":
            case "preferStartDate": {
                long date = date(req.query.get("date"));
                if (date < 0) return StubServer.envelopeError(400, 400, "Bad date");
                // Whole days from today's date, so the stored day (seed days count from the server's start) keeps the date.
                long day = Math.round((date - date(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))) / (double) DAY);
                if (day < Json.num(pr, "earliestRefillDays", Long.MIN_VALUE) || day > Json.num(pr, "latestRefillDays", Long.MAX_VALUE)) {
                    return StubServer.envelopeError(400, 400, "The refill date must be between the earliest and the latest refill date");
                }
                pr.put("refillDate".equals(action) ? "nextPlannedDays" : "preferStartDays", day);
                break;
            }
            case "plan":
                if (req.query.get("type") != null) pr.put("type", req.query.get("type"));
                if (req.query.get("refillInterval") != null) pr.put("refillInterval", Long.parseLong(req.query.get("refillInterval")));
                break;
            case "sku": {
                Map<String, Object> product = store.product(Json.str(pr, "productId", ""));
                String skuId = req.query.getOrDefault("skuId", "");
                boolean found = false;
                for (Object sku : Json.array(product == null ? null : product.get("skus"))) {
                    if (skuId.equals(Json.str(Json.map(sku), "id", ""))) found = true;
                }
                if (!found) return StubServer.envelopeError(400, 400, "No such option of this treatment");
                pr.put("skuId", skuId);
                break;
            }
            case "skip":
                pr.put("nextPlannedDays", Json.num(pr, "nextPlannedDays", 0) + Json.num(pr, "refillInterval", 30));
                break;
            case "switch": {
                // To another of the user's active prescriptions of the same family, refilled from the date asked for
                Map<String, Object> to = null;
                for (Map<String, Object> other : switchables(store, pr)) {
                    if (String.valueOf(Json.num(other, "visitId", 0)).equals(Json.str(body, "externalId", ""))) to = other;
                }
                long date = date(Json.str(body, "nextRefillDate", null));
                if (to == null) return StubServer.envelopeError(400, 400, "No such prescription to change to");
                if (date < 0) return StubServer.envelopeError(400, 400, "Bad date");
                to.put("nextPlannedDays", Math.round((date - date(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))) / (double) DAY));
                store.list("rxRenewals").add(Json.obj("action", action, "prescriptionId", Json.str(pr, "id", ""),
                        "toPrescriptionId", Json.str(to, "id", ""), "userId", userId));
                return StubServer.envelope(prescriptionJson(store, to));
            }
            case "renew":
            case "changeDosage": {
                if ("renew".equals(action) && !Json.bool(pr, "renewable", false)) {
                    return StubServer.envelopeError(400, 400, "This prescription can't be renewed");
                }
                Map<String, Object> request = new LinkedHashMap<>(body);
                request.put("action", action);
                request.put("prescriptionId", Json.str(pr, "id", ""));
                request.put("userId", userId);
                request.put("paid", false);
                store.list("rxRenewals").add(request);
                // A dosage change is charged, and nothing is ever paid here: it is kept unpaid and the payment fails.
                if ("changeDosage".equals(action)) return StubServer.envelopeError(200, 12000, "Payment could not be completed");
                pr.put("renewRequested", action);
                break;
            }
            default:
                return null;
        }
        return StubServer.envelope(prescriptionJson(store, pr));
    }

    /** The user's other active prescriptions of the same family as pr: those it can be switched to. */
    private static List<Map<String, Object>> switchables(Store store, Map<String, Object> pr) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> product = store.product(Json.str(pr, "productId", ""));
        String family = product == null ? "" : Json.str(product, "rxServiceFamily", "");
        for (Map<String, Object> other : store.prescriptions()) {
            Map<String, Object> otherProduct = store.product(Json.str(other, "productId", ""));
            if (other != pr && Json.num(other, "userId", -1) == Json.num(pr, "userId", -2) && "ACTIVE".equals(Json.str(other, "status", ""))
                    && otherProduct != null && family.equals(Json.str(otherProduct, "rxServiceFamily", ""))) {
                list.add(other);
            }
        }
        return list;
    }

    /** True when the path's user id is the user's own id or that of the user's TeaDoctor user. */
    private static boolean mine(Store store, long userId, String ext) {
        return String.valueOf(userId).equals(ext) || String.valueOf(store.teadocUserIdOf(userId)).equals(ext);
    }

    /** The user's prescription by its visit id (extId) or its own id (id). */
    private static Map<String, Object> prescription(Store store, long userId, String kind, String key) {
        for (Map<String, Object> pr : store.prescriptions()) {
            if (Json.num(pr, "userId", -1) != userId) continue;
            String value = "id".equals(kind) ? Json.str(pr, "id", "") : String.valueOf(Json.num(pr, "visitId", 0));
            if (value.equals(key)) return pr;
        }
        return null;
    }

    static List<Object> prescriptionsJson(Store store, long userId) {
        List<Object> list = Json.array(store.latestPrescriptionsJson(userId).get("list"));
        for (Object o : list) {
            Map<String, Object> json = Json.map(o);
            for (Map<String, Object> pr : store.prescriptions()) {
                if (Json.str(pr, "id", "").equals(Json.str(json, "id", ""))) addFields(json, pr);
            }
        }
        return list;
    }

    /** A prescription (Prescription) as the list of latest prescriptions writes it, with its plan and requests. */
    private static Map<String, Object> prescriptionJson(Store store, Map<String, Object> pr) {
        for (Object o : Json.array(store.latestPrescriptionsJson(Json.num(pr, "userId", -1)).get("list"))) {
            Map<String, Object> json = Json.map(o);
            if (Json.str(json, "id", "").equals(Json.str(pr, "id", ""))) return addFields(json, pr);
        }
        return Json.obj();
    }

    private static Map<String, Object> addFields(Map<String, Object> json, Map<String, Object> pr) {
        json.put("externalUserId", String.valueOf(Json.num(pr, "userId", 0)));
        json.put("changeableNextRefillDate", !"CLOSED".equals(Json.str(pr, "status", "")));
        json.put("reactivatable", "INACTIVE".equals(Json.str(pr, "status", "")) && "RECURRENCE".equals(Json.str(pr, "type", "")));
        json.put("hasNextRefill", "ACTIVE".equals(Json.str(pr, "status", "")));
        json.put("autoRefillable", autoRefillable(pr));
        json.put("items", Json.list(Json.obj("prescriptionId", Json.str(pr, "id", ""), "skuId", Json.str(pr, "skuId", ""),
                "quantity", 1, "product", json.get("product"), "renewSkuId", Json.str(pr, "renewSkuId", ""),
                "renewWithoutDoctorConsultSkuId", Json.str(pr, "renewWithoutDoctorConsultSkuId", ""),
                "changeDosageSkuId", Json.str(pr, "changeDosageSkuId", ""),
                "changeDosageWithoutDoctorConsultSkuId", Json.str(pr, "changeDosageWithoutDoctorConsultSkuId", ""))));
        if (pr.get("cancelReason") != null) json.put("cancelReason", Json.str(pr, "cancelReason", ""));
        return json;
    }

    /** Auto-Refill can be turned on (refills ordered) when it is off: cancelled, or a one-time treatment. */
    static boolean autoRefillable(Map<String, Object> pr) {
        return "INACTIVE".equals(Json.str(pr, "status", ""))
                || ("ACTIVE".equals(Json.str(pr, "status", "")) && "ONE_TIME".equals(Json.str(pr, "type", "")));
    }

    /** The refill orders of a prescription (OrderVO), from the seed's rxPrescriptionOrders. */
    private static List<Object> ordersOf(Store store, Map<String, Object> prescription) {
        List<Object> list = new ArrayList<>();
        for (Object o : store.list("rxPrescriptionOrders")) {
            Map<String, Object> order = Json.map(o);
            if (!Json.str(order, "prescriptionId", "").equals(Json.str(prescription, "id", null))) continue;
            long time = System.currentTimeMillis() + Json.num(order, "createdDays", 0) * DAY;
            Map<String, Object> product = Json.map(prescription.get("product"));
            Map<String, Object> item = Json.obj("id", Json.str(order, "id", "") + "-1", "orderId", Json.str(order, "id", ""),
                    "productId", Json.str(product, "id", ""), "productName", Json.str(product, "name", ""),
                    "productImg", Json.str(product, "img", ""), "skuId", Json.str(order, "skuId", ""), "amount", 1,
                    "price", Json.dbl(order, "totalFee", 0), "status", Json.str(order, "status", ""), "updatedAt", time);
            list.add(Json.obj("id", Json.str(order, "id", ""), "orderNo", Json.str(order, "orderNo", ""),
                    "prescriptionId", Json.str(order, "prescriptionId", ""), "status", Json.str(order, "status", ""),
                    "createdAt", time, "updatedAt", time, "totalFee", Json.dbl(order, "totalFee", 0),
                    "totalPrice", Json.dbl(order, "totalFee", 0), "orderItems", Json.list(item)));
        }
        return list;
    }

    /** Orders of the asked statuses ("statuses"), one page ("page" from 0, "size"; all when not asked). */
    private static List<Object> filter(StubServer.Request req, List<Object> orders) {
        List<String> statuses = Arrays.asList(req.query.getOrDefault("statuses", "").split(","));
        List<Object> list = new ArrayList<>();
        for (Object o : orders) {
            if (req.query.getOrDefault("statuses", "").isEmpty() || statuses.contains(Json.str(Json.map(o), "status", ""))) list.add(o);
        }
        int size = Integer.parseInt(req.query.getOrDefault("size", "0"));
        if (size <= 0) return list;
        int from = Math.min(list.size(), Integer.parseInt(req.query.getOrDefault("page", "0")) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** A "yyyy-MM-dd" date or milliseconds as milliseconds; -1 when it is neither. */
    private static long date(String value) {
        if (value == null) return -1;
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value).getTime();
        } catch (ParseException e) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e2) {
                return -1;
            }
        }
    }
}
