package com.syvemex.truspertips.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory state of the stand-in server, seeded from seed.json: users and their sessions,
 * topics, tips with comments, named tip lists, collections, groups and their discussion posts, chat
 * channels, themes, shops, shop categories, products with reviews, Rx products, card decks, each
 * user's cart, wish list, addresses, friends and follows, TeaDoctor users and visits, journeys,
 * and what the app reported (app usage, tracking data, push tokens, Klaviyo events). It also
 * writes its records in the shapes the app reads (teapot short keys, teashop and TeaDoctor beans).
 * Every method is synchronized: the server answers on several threads.
 */
public class Store {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final long startTime = System.currentTimeMillis();
    private String root = "";

    private final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    /** teapot session token to user id */
    private final Map<String, Long> sessions = new LinkedHashMap<>();
    /** teashop session id (KDSESSID) to user id */
    private final Map<String, Long> shopSessions = new LinkedHashMap<>();
    /** TeaDoctor token to TeaDoctor user id */
    private final Map<String, Long> teadocSessions = new LinkedHashMap<>();

    private final List<Map<String, Object>> topics = new ArrayList<>();
    private final List<Map<String, Object>> habitTags = new ArrayList<>();
    private final Map<String, Object> interests = new LinkedHashMap<>();
    private final List<Map<String, Object>> tips = new ArrayList<>();
    private final List<Map<String, Object>> groups = new ArrayList<>();
    private final List<Map<String, Object>> posts = new ArrayList<>();
    private final List<Map<String, Object>> shops = new ArrayList<>();
    private final List<Map<String, Object>> products = new ArrayList<>();
    private final List<Map<String, Object>> rxProducts = new ArrayList<>();
    private final Map<Long, Map<String, Object>> teadocUsers = new LinkedHashMap<>();
    private final List<Map<String, Object>> visits = new ArrayList<>();
    private final List<Map<String, Object>> journeys = new ArrayList<>();
    private final List<Map<String, Object>> prescriptions = new ArrayList<>();
    private final List<Map<String, Object>> categories = new ArrayList<>();
    private final List<Map<String, Object>> cards = new ArrayList<>();
    private final List<Map<String, Object>> folders = new ArrayList<>();
    private final List<Map<String, Object>> themes = new ArrayList<>();
    private final List<Map<String, Object>> channels = new ArrayList<>();
    private final List<Map<String, Object>> reviews = new ArrayList<>();
    /** named tip lists (name to tip ids), such as "MuseFeedTips" */
    private final Map<String, Object> namedTips = new LinkedHashMap<>();
    /** user id (as text) to that user's notations (key to value) */
    private final Map<String, Object> notations = new LinkedHashMap<>();
    private final Map<String, Object> appConfig = new LinkedHashMap<>();

    private final List<Map<String, Object>> appUsageReports = new ArrayList<>();
    private final List<Map<String, Object>> trackingReports = new ArrayList<>();
    private final List<Map<String, Object>> pushTokens = new ArrayList<>();
    private final List<String> klaviyoEvents = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    private long nextUserId = 1000;
    private long nextTeadocUserId = 5000;
    private long nextCommentId = 9000;

    /** The seed as read; route groups in files of their own keep their lists and objects here. */
    private final Map<String, Object> seed;

    public Store(String seedJson) {
        seed = Json.parseObject(seedJson);
        for (Object o : Json.array(seed.get("users"))) {
            Map<String, Object> user = Json.map(o);
            long id = Json.num(user, "id", 0);
            users.put(id, user);
            nextUserId = Math.max(nextUserId, id + 1);
            String token = Json.str(user, "token", null);
            if (token != null) {
                sessions.put(token, id);
            }
        }
        for (Object o : Json.array(seed.get("topics"))) topics.add(Json.map(o));
        for (Object o : Json.array(seed.get("habitTags"))) habitTags.add(Json.map(o));
        interests.putAll(Json.map(seed.get("interests")));
        for (Object o : Json.array(seed.get("tips"))) tips.add(Json.map(o));
        for (Object o : Json.array(seed.get("groups"))) groups.add(Json.map(o));
        for (Object o : Json.array(seed.get("posts"))) posts.add(Json.map(o));
        for (Object o : Json.array(seed.get("shops"))) shops.add(Json.map(o));
        for (Object o : Json.array(seed.get("products"))) products.add(Json.map(o));
        for (Object o : Json.array(seed.get("rxProducts"))) rxProducts.add(Json.map(o));
        Map<String, Object> teadoc = Json.map(seed.get("teadoc"));
        for (Object o : Json.array(teadoc.get("users"))) {
            Map<String, Object> user = Json.map(o);
            long id = Json.num(user, "id", 0);
            user.putIfAbsent("ut", System.currentTimeMillis());
            teadocUsers.put(id, user);
            nextTeadocUserId = Math.max(nextTeadocUserId, id + 1);
        }
        for (Object o : Json.array(teadoc.get("visits"))) visits.add(Json.map(o));
        for (Object o : Json.array(seed.get("journeys"))) journeys.add(Json.map(o));
        for (Object o : Json.array(seed.get("prescriptions"))) prescriptions.add(Json.map(o));
        for (Object o : Json.array(seed.get("categories"))) categories.add(Json.map(o));
        for (Object o : Json.array(seed.get("cards"))) cards.add(Json.map(o));
        for (Object o : Json.array(seed.get("folders"))) folders.add(Json.map(o));
        for (Object o : Json.array(seed.get("themes"))) themes.add(Json.map(o));
        for (Object o : Json.array(seed.get("channels"))) channels.add(Json.map(o));
        for (Object o : Json.array(seed.get("reviews"))) reviews.add(Json.map(o));
        namedTips.putAll(Json.map(seed.get("namedTips")));
        for (Map.Entry<String, Object> entry : Json.map(seed.get("notations")).entrySet()) {
            notations.put(entry.getKey(), new LinkedHashMap<>(Json.map(entry.getValue())));
        }
        appConfig.putAll(Json.map(seed.get("appConfig")));
    }

    /** A route group's list under the seed's top-level key, created empty when the seed has none. */
    @SuppressWarnings("unchecked")
    public synchronized List<Object> list(String key) {
        if (!(seed.get(key) instanceof List)) seed.put(key, new ArrayList<>());
        return (List<Object>) seed.get(key);
    }

    /** A route group's object under the seed's top-level key, created empty when the seed has none. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> object(String key) {
        if (!(seed.get(key) instanceof Map)) seed.put(key, new LinkedHashMap<>());
        return (Map<String, Object>) seed.get(key);
    }

    /** The journeys of a user (the seed's "journeys" entries), for the eNurse routes. */
    synchronized List<Map<String, Object>> journeysOf(long userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> journey : journeys) {
            if (Json.num(journey, "userId", -1) == userId) list.add(journey);
        }
        return list;
    }

    /** A journey's start time: startDays from the server's start. */
    synchronized long journeyStart(Map<String, Object> journey) {
        return days(journey, "startDays");
    }

    /** The deck cards, for the contest entries and votes. */
    synchronized List<Map<String, Object>> cards() {
        return cards;
    }

    /** The product reviews, for the review writes. */
    synchronized List<Map<String, Object>> reviews() {
        return reviews;
    }

    synchronized void setRoot(String root) {
        this.root = root;
    }

    /** A seed string with "{root}" put in place. */
    synchronized String expand(String s) {
        return s == null ? null : s.replace("{root}", root);
    }

    private long days(Map<String, Object> map, String key) {
        return startTime + Json.num(map, key, 0) * DAY;
    }

    static String newToken(String prefix) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- groups and posts

    /** The groups, discussion posts and users as held (for route groups). */
    List<Map<String, Object>> groups() {
        return groups;
    }

    List<Map<String, Object>> posts() {
        return posts;
    }

    java.util.Collection<Map<String, Object>> users() {
        return users.values();
    }

    /** A group in teapot's short keys (GroupData); "mb" says whether the user is a member. */
    Map<String, Object> groupJson(Map<String, Object> group, long userId) {
        long id = Json.num(group, "id", 0);
        boolean member = false;
        for (Object m : Json.array(group.get("members"))) {
            if (m instanceof Number && ((Number) m).longValue() == userId) member = true;
        }
        int chats = 0;
        for (Map<String, Object> post : posts) {
            if (Json.num(post, "groupId", -1) == id) chats++;
        }
        return Json.obj("i", id, "n", Json.str(group, "name", ""), "b", Json.str(group, "body", ""),
                "ct", days(group, "createdDays"), "nm", Json.array(group.get("members")).size(), "nc", chats,
                "mb", member, "mp", Json.array(group.get("pending")).contains(userId), "pp", media(id, root + "/musely/web/img/group-" + id + ".png"));
    }

    /** Group lists {"gdl":{"_":n,"gd":[...]}}: all groups, or only the user's (mine). */
    public synchronized Map<String, Object> groupListJson(long userId, boolean mine) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> group : groups) {
            Map<String, Object> json = groupJson(group, userId);
            if (!mine || Boolean.TRUE.equals(json.get("mb"))) list.add(json);
        }
        return Json.obj("gdl", Json.obj("_", list.size(), "gd", list));
    }

    /**
     * Discussion threads {"threadDataList":[{"messageData":{...}}]} (ThreadDataList), newest first;
     * gid picks one group's threads, none gives the social feed of all groups.
     */
    public synchronized Map<String, Object> threadListJson(String gid) {
        return threadListJson(gid, null);
    }

    /** The threads of a group (gid) and/or a topic (ti), or all. */
    public synchronized Map<String, Object> threadListJson(String gid, String topicId) {
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> post : posts) {
            if ((gid == null || gid.equals(String.valueOf(Json.num(post, "groupId", -1))))
                    && (topicId == null || topicId.equals(String.valueOf(Json.num(post, "topicId", -1))))) picked.add(post);
        }
        picked.sort((a, b) -> Long.compare(Json.num(b, "createdDays", 0), Json.num(a, "createdDays", 0)));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> post : picked) {
            list.add(Json.obj("messageData", postJson(post)));
        }
        return Json.obj("threadDataList", list);
    }

    /** A discussion post in teapot's short keys (MessageData). */
    private Map<String, Object> postJson(Map<String, Object> post) {
        Map<String, Object> author = user(Json.num(post, "userId", 0));
        Map<String, Object> md = Json.obj("i", Json.num(post, "id", 0), "g", Json.num(post, "groupId", 0),
                "t", Json.str(post, "title", ""), "b", Json.str(post, "text", ""), "mt", "TR",
                "ct", days(post, "createdDays"), "ut", days(post, "createdDays"),
                "nl", Json.num(post, "likes", 0), "nr", Json.array(post.get("replies")).size());
        if (author != null) md.put("o", userJson(author));
        if (post.get("m") != null) md.put("m", post.get("m"));
        if (post.get("topicId") != null) md.put("ti", post.get("topicId"));
        return md;
    }

    public synchronized Map<String, Object> post(long id) {
        for (Map<String, Object> post : posts) {
            if (Json.num(post, "id", -1) == id) return post;
        }
        return null;
    }

    /**
     * One post with its replies (ThreadData) {"messageData":{...},"messageDataList":[...]}, oldest
     * reply first; empty replies for the page after a sort key.
     */
    public synchronized Map<String, Object> threadJson(Map<String, Object> post, boolean nextPage) {
        List<Object> replies = new ArrayList<>();
        for (Object o : nextPage ? new ArrayList<>() : Json.array(post.get("replies"))) {
            Map<String, Object> reply = Json.map(o);
            long id = Json.num(reply, "id", 0);
            Map<String, Object> md = Json.obj("i", id, "b", Json.str(reply, "text", ""), "mt", "TR",
                    "ct", days(reply, "createdDays"), "ut", days(reply, "createdDays"), "sk", "r" + id);
            Map<String, Object> author = user(Json.num(reply, "userId", 0));
            if (author != null) md.put("o", userJson(author));
            replies.add(md);
        }
        return Json.obj("messageData", postJson(post), "messageDataList", replies);
    }

    /**
     * Tip lists {"mdl":{"_":n,"md":[...]}} (MessageData), newest first. fti names topics (comma
     * separated); a topic takes in its subtopics' tips. k picks the kind: "ex" the experts' tips, "ho",
     * "p", "rp" and "co" the most liked first, others the newest first; n caps the count; vt=1 or vo=1
     * only video tips, vt=0 no video tips; fv the visibility ("p" public, "o" the viewer's drafts; the
     * drafts are left out otherwise); fpri=mp:<product id> the tips that name the product; q words of
     * the title or text; s the 0-based page of n (a tip search). A request for the page after a sort key
     * ("a") gets an empty list.
     */
    public synchronized Map<String, Object> tipListJson(Map<String, String> query) {
        String topicIds = query.get("fti");
        String after = query.get("a");
        List<Long> wanted = new ArrayList<>();
        if (topicIds != null && !topicIds.trim().isEmpty()) {
            for (String part : topicIds.split(",")) {
                try {
                    long id = Long.parseLong(part.trim());
                    if (id > 0) wanted.add(id);
                } catch (NumberFormatException e) {
                    // not a topic id
                }
            }
        }
        List<Map<String, Object>> picked = new ArrayList<>();
        if (after == null || after.isEmpty()) {
            for (Map<String, Object> tip : tips) {
                long topic = Json.num(tip, "topicId", 0);
                if ((wanted.isEmpty() || wanted.contains(topic) || wanted.contains(parentTopicOf(topic)))
                        && tipMatches(tip, query)) picked.add(tip);
            }
        }
        Map<String, Object> json = tipsJson(picked);
        List<Object> list = Json.array(Json.map(json.get("mdl")).get("md"));
        if (Arrays.asList("ho", "p", "rp", "co").contains(query.get("k"))) {
            list.sort((a, b) -> Long.compare(Json.num(Json.map(b), "nl", 0), Json.num(Json.map(a), "nl", 0)));
        }
        long n = Json.num(new LinkedHashMap<>(query), "n", -1);
        if (n >= 0) list.subList(0, (int) Math.min(list.size(), Math.max(0, Json.num(new LinkedHashMap<>(query), "s", 0)) * n)).clear();
        while (n >= 0 && list.size() > n) list.remove(list.size() - 1);
        Json.map(json.get("mdl")).put("_", list.size());
        return json;
    }

    /** Whether a tip passes a tip list's filters k=ex, fsp=F (featured), vt, vo, fv, fpri, fshi (a product of the shop) and q (see tipListJson). */
    private boolean tipMatches(Map<String, Object> tip, Map<String, String> query) {
        boolean video = Json.bool(tip, "video", false);
        String visibility = Json.str(tip, "visibility", "p");
        String fv = query.get("fv");
        if ("ex".equals(query.get("k")) && !Json.bool(tip, "expert", false)) return false;
        if ("F".equals(query.get("fsp")) && !Json.bool(tip, "featured", false)) return false;
        if (("1".equals(query.get("vt")) || "1".equals(query.get("vo"))) && !video) return false;
        if ("0".equals(query.get("vt")) && video) return false;
        if (fv == null ? "o".equals(visibility) : !fv.equals(visibility)) return false;
        if ("o".equals(visibility) && Json.num(tip, "userId", -1) != viewer()) return false;
        String product = query.getOrDefault("fpri", "").startsWith("mp:") ? query.get("fpri").substring(3) : null;
        if (product != null && !Json.array(tip.get("products")).contains(product)) return false;
        String shop = query.getOrDefault("fshi", "").startsWith("mp:") ? query.get("fshi").substring(3) : null;
        if (shop != null && Json.array(tip.get("products")).stream().noneMatch(id -> product(String.valueOf(id)) != null
                && shop.equals(Json.str(product(String.valueOf(id)), "shopId", "")))) return false;
        String q = query.getOrDefault("q", "").trim().toLowerCase();
        for (String word : q.isEmpty() ? new String[0] : q.split("\\s+")) {
            if (!(Json.str(tip, "title", "") + " " + Json.str(tip, "text", "")).toLowerCase().contains(word)) return false;
        }
        return true;
    }

    /** The user a teapot request is answered for (a tip's like state "fs", "de"), -1 when none. */
    private final ThreadLocal<Long> viewer = new ThreadLocal<>();

    void setViewer(Long userId) {
        viewer.set(userId);
    }

    long viewer() {
        Long id = viewer.get();
        return id == null ? -1 : id;
    }

    /** This user's like state of a tip: the state last put (PUT tp/r1/a/vt/{id}/fs), else "l" for a liked tip, else "u". */
    synchronized String favorState(long userId, long tipId) {
        Map<String, Object> user = user(userId);
        if (user == null) return "u";
        Object state = Json.map(user.get("tipStates")).get(String.valueOf(tipId));
        if (state != null) return String.valueOf(state);
        for (Object id : Json.array(user.get("likedTips"))) {
            if (asLong(id) == tipId) return "l";
        }
        return "u";
    }

    /** Puts this user's like state of a tip: "l", "ls" or "s" like it, "u" unlikes it; the like count follows. */
    synchronized void setFavorState(long userId, Map<String, Object> tip, String state) {
        Map<String, Object> user = user(userId);
        long tipId = Json.num(tip, "id", 0);
        boolean was = Arrays.asList("l", "ls", "s").contains(favorState(userId, tipId));
        boolean now = Arrays.asList("l", "ls", "s").contains(state) || (was && "d".equals(state));
        Map<String, Object> states = Json.map(user.get("tipStates"));
        states.put(String.valueOf(tipId), "d".equals(state) ? (was ? "l" : "u") : state);
        user.put("tipStates", states);
        List<Object> liked = Json.array(user.get("likedTips"));
        liked.removeIf(id -> asLong(id) == tipId);
        if (now) liked.add(0, tipId);
        user.put("likedTips", liked);
        if (was != now) tip.put("likes", Math.max(0, Json.num(tip, "likes", 0) + (now ? 1 : -1)));
    }

    /** One tip in teapot's short keys (MessageData); b is the body object MessageData reads the text from (infoStr). */
    private Map<String, Object> tipJson(Map<String, Object> tip) {
        long id = Json.num(tip, "id", 0);
        Map<String, Object> md = Json.obj("i", id, "t", Json.str(tip, "title", ""), "b", Json.write(Json.obj("infoStr", Json.str(tip, "text", ""))),
                "ti", Json.num(tip, "topicId", 0), "ct", days(tip, "createdDays"), "ut", days(tip, "createdDays"),
                "nl", Json.num(tip, "likes", 0), "nr", Json.array(tip.get("comments")).size(), "sk", "sk" + id,
                "tti", id);
        Map<String, Object> author = user(Json.num(tip, "userId", 0));
        if (author != null) md.put("o", otherUserJson(viewer(), author));
        // the topic row's name "c" and the leaf topic "rti" (the topic the tip was filed under)
        md.put("c", topicName(Json.num(tip, "topicId", 0)));
        md.put("rti", Json.num(tip, "topicId", 0));
        md.put("v", Json.str(tip, "visibility", "p"));
        md.put("fs", favorState(viewer(), id));
        md.put("nf", Json.num(tip, "likes", 0));
        md.put("nsh", Json.num(tip, "shares", 0));
        md.put("vt", Json.bool(tip, "video", false) ? 1 : 0);
        md.put("de", Json.num(tip, "userId", 0) == viewer() ? 1 : 0);
        if (tip.get("media") instanceof List) {
            md.put("m", Json.parse(expand(Json.write(tip.get("media")))));
        } else if (Json.bool(tip, "video", false)) {
            // the video in "lu" (the editor and the tip page read it), its cover image in "mu"
            md.put("m", Json.list(Json.obj("i", id, "lc", "v", "lt", "v", "lu", root + "/musely/web/video/tip-" + id + ".mp4",
                    "mu", root + "/musely/web/img/tip-" + id + ".png",
                    "tu", root + "/musely/web/img/tip-" + id + ".png", "mw", 720, "mh", 1280, "tw", 64, "th", 64)));
        }
        return md;
    }

    /** A tip's comments {"td":{"_":n,"d":[...]}} (MessageData), newest first; tti is the tip's own id. */
    public synchronized Map<String, Object> tipCommentsJson(Map<String, Object> tip) {
        List<Object> list = new ArrayList<>();
        for (Object o : Json.array(tip.get("comments"))) {
            Map<String, Object> comment = Json.map(o);
            long id = Json.num(comment, "id", 0);
            Map<String, Object> md = Json.obj("i", id, "b", Json.str(comment, "text", ""),
                    "ct", days(comment, "createdDays"), "ut", days(comment, "createdDays"), "sk", "c" + id);
            Map<String, Object> votes = Json.map(comment.get("votes"));
            md.put("vs", Json.str(votes, String.valueOf(viewer()), "n"));
            md.put("nl", votes.values().stream().filter("l"::equals).count());
            Map<String, Object> author = user(Json.num(comment, "userId", 0));
            if (author != null) md.put("o", userJson(author));
            list.add(0, md);
        }
        return Json.obj("td", Json.obj("_", list.size(), "d", list));
    }

    /** Adds the user's comment {"md":{"b":text,...}} to the tip; returns the new comment id. */
    public synchronized long addTipComment(Map<String, Object> tip, long userId, Map<String, Object> body) {
        List<Object> comments = Json.array(tip.get("comments"));
        tip.put("comments", comments);
        long id = nextCommentId++;
        comments.add(Json.obj("id", id, "userId", userId, "text", Json.str(Json.map(body.get("md")), "b", ""),
                "createdDays", 0));
        return id;
    }

    /** Tips related to a tip {"mdl":{...}}: the other tips, those under the same top topic first. */
    public synchronized Map<String, Object> relatedTipsJson(Map<String, Object> tip) {
        long top = topTopicOf(Json.num(tip, "topicId", 0));
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> other : tips) {
            if (other != tip && !"o".equals(Json.str(other, "visibility", "p"))) picked.add(other);
        }
        Map<String, Object> json = tipsJson(picked);
        Json.array(Json.map(json.get("mdl")).get("md")).sort((a, b) -> Boolean.compare(
                topTopicOf(Json.num(Json.map(b), "ti", 0)) == top, topTopicOf(Json.num(Json.map(a), "ti", 0)) == top));
        return json;
    }

    private long topTopicOf(long topicId) {
        long parent = parentTopicOf(topicId);
        return parent > 0 ? parent : topicId;
    }

    /** A tip list {"mdl":{"_":n,"md":[...]}} of these tips, newest first. */
    private Map<String, Object> tipsJson(List<Map<String, Object>> picked) {
        picked.sort((a, b) -> Long.compare(Json.num(b, "createdDays", 0), Json.num(a, "createdDays", 0)));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> tip : picked) {
            list.add(tipJson(tip));
        }
        return Json.obj("mdl", Json.obj("_", list.size(), "md", list));
    }

    private String topicName(long topicId) {
        for (Map<String, Object> topic : topics) {
            if (Json.num(topic, "id", -1) == topicId) return Json.str(topic, "name", "");
            for (Object child : Json.array(topic.get("children"))) {
                if (Json.num(Json.map(child), "id", -1) == topicId) return Json.str(Json.map(child), "name", "");
            }
        }
        return "";
    }

    private long parentTopicOf(long topicId) {
        for (Map<String, Object> topic : topics) {
            for (Object child : Json.array(topic.get("children"))) {
                if (Json.num(Json.map(child), "id", -1) == topicId) return Json.num(topic, "id", 0);
            }
        }
        return 0;
    }

    /** Recommended muses {"udl":{"_":n,"ud":[...]}}: the other signed-up users. */
    public synchronized Map<String, Object> recommendedMusesJson(long userId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> user : users.values()) {
            if (Json.num(user, "id", 0) != userId && hasPassword(user) && Json.bool(user, "verified", true)) {
                list.add(userJson(user));
            }
        }
        return Json.obj("udl", Json.obj("_", list.size(), "ud", list));
    }

    // ---------------------------------------------------------------- tips, folders, friends, themes, channels

    public synchronized Map<String, Object> tip(long id) {
        for (Map<String, Object> tip : tips) {
            if (Json.num(tip, "id", -1) == id) return tip;
        }
        return null;
    }

    /** The tips of one user. */
    synchronized List<Map<String, Object>> tipsBy(long userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> tip : tips) if (Json.num(tip, "userId", -1) == userId) list.add(tip);
        return list;
    }

    /** A tip comment by its id, or null. */
    synchronized Map<String, Object> tipComment(long commentId) {
        for (Map<String, Object> tip : tips) {
            for (Object o : Json.array(tip.get("comments"))) {
                if (Json.num(Json.map(o), "id", -1) == commentId) return Json.map(o);
            }
        }
        return null;
    }

    /** Adds a tip (a new tip's map, its "id" given here) and returns it. */
    synchronized Map<String, Object> addTip(Map<String, Object> tip) {
        // the first free id from 21100 (the seeded tips the Upkeep page names sit far above)
        long id = 21100;
        while (tip(id) != null) id++;
        tip.put("id", id);
        tips.add(tip);
        return tip;
    }

    synchronized boolean removeTip(Map<String, Object> tip) {
        for (Map<String, Object> folder : folders) Json.array(folder.get("tips")).removeIf(id -> asLong(id) == Json.num(tip, "id", 0));
        return tips.remove(tip);
    }

    synchronized Map<String, Object> addFolder(Map<String, Object> folder) {
        long id = 21500;
        for (Map<String, Object> f : folders) id = Math.max(id, Json.num(f, "id", 0) + 1);
        folder.put("id", id);
        folders.add(folder);
        return folder;
    }

    synchronized Map<String, Object> folder(long id) {
        for (Map<String, Object> folder : folders) {
            if (Json.num(folder, "id", -1) == id) return folder;
        }
        return null;
    }

    /** The tips of a collection {"mdl":{...}}, in the order they were added. */
    synchronized Map<String, Object> folderTipsJson(Map<String, Object> folder) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> tip : tipsOf(Json.array(folder.get("tips")))) list.add(tipJson(tip));
        return Json.obj("mdl", Json.obj("_", list.size(), "md", list));
    }

    /** One tip's detail {"md":{...}}. */
    public synchronized Map<String, Object> tipDetailJson(Map<String, Object> tip) {
        return Json.obj("md", tipJson(tip));
    }

    /** A number or numeric text as a long; -1 otherwise. */
    private static long asLong(Object value) {
        return Json.num(Json.obj("v", value), "v", -1);
    }

    private List<Map<String, Object>> tipsOf(List<Object> ids) {
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> tip = tip(asLong(id));
            if (tip != null) picked.add(tip);
        }
        return picked;
    }

    /** A named tip list (such as "MuseFeedTips" or "FaceRxTips"); an unknown name is an empty list. */
    public synchronized Map<String, Object> namedTipsJson(String name) {
        return tipsJson(tipsOf(Json.array(namedTips.get(name))));
    }

    /** The tips of the ids ("1001,1002"). */
    public synchronized Map<String, Object> tipsByIdsJson(String ids) {
        return tipsJson(tipsOf(new ArrayList<Object>(Arrays.asList(ids.split(",")))));
    }

    /**
     * A user's tips: kind "t" those made (of visibility fv when given: "p" published, "o" drafts), "lt"
     * and "fvt" (the favored tips, Tips I Liked) those liked.
     */
    public synchronized Map<String, Object> userTipsJson(long userId, String kind, String fv) {
        List<Map<String, Object>> picked = new ArrayList<>();
        if ("t".equals(kind)) {
            for (Map<String, Object> tip : tips) {
                if (Json.num(tip, "userId", -1) == userId
                        && (fv == null || fv.equals(Json.str(tip, "visibility", "p")))) picked.add(tip);
            }
        } else {
            picked = tipsOf(Json.array(Json.map(user(userId)).get("likedTips")));
        }
        return tipsJson(picked);
    }

    /** A user's collections {"fdl":{"_":n,"fd":[...]}} (FolderData). */
    public synchronized Map<String, Object> foldersJson(long userId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> folder : folders) {
            if (Json.num(folder, "userId", -1) != userId) continue;
            long id = Json.num(folder, "id", 0);
            list.add(Json.obj("i", id, "n", Json.str(folder, "name", ""), "d", Json.str(folder, "description", ""),
                    "o", userId, "nt", Json.array(folder.get("tips")).size(), "nu", 1, "ns", Json.num(folder, "shares", 0), "v", "pu",
                    "ct", days(folder, "createdDays"), "sk", "f" + id,
                    "p", media(id, root + "/musely/web/img/folder-" + id + ".png")));
        }
        return Json.obj("fdl", Json.obj("_", list.size(), "fd", list));
    }

    /** A user's friends {"udl":{"_":n,"ud":[...]}}. */
    public synchronized Map<String, Object> friendsJson(long userId) {
        List<Object> list = new ArrayList<>();
        for (Object id : Json.array(Json.map(user(userId)).get("friendIds"))) {
            Map<String, Object> friend = user(asLong(id));
            if (friend != null) list.add(userJson(friend));
        }
        return Json.obj("udl", Json.obj("_", list.size(), "ud", list));
    }

    /** The user's interest topic ids, as saved by PUT tp/r1/a/mi/ei. */
    /** Whom a user follows, or (followers) who follows the user, {"udl":{"_":n,"ud":[...]}}. */
    public synchronized Map<String, Object> followsJson(long userId, boolean followers) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> other : users.values()) {
            long id = Json.num(other, "id", 0);
            boolean match = followers ? Json.array(other.get("followIds")).contains(userId)
                    : Json.array(Json.map(user(userId)).get("followIds")).contains(id);
            if (match) list.add(userJson(other));
        }
        return Json.obj("udl", Json.obj("_", list.size(), "ud", list));
    }

    public synchronized List<Object> interestsOf(long userId) {
        return Json.array(interests.get(String.valueOf(userId)));
    }

    public synchronized void setInterests(long userId, List<Object> topicIds) {
        interests.put(String.valueOf(userId), new ArrayList<>(topicIds));
    }

    /** Today's public tip quota {"tqd":{...}} (TipQuotaData): the user's daily limit less the tips made today. */
    public synchronized Map<String, Object> tipQuotaJson(Map<String, Object> user) {
        long limit = Json.num(user, "publicTipQuota", 3);
        long used = 0;
        for (Map<String, Object> tip : tips) {
            if (Json.num(tip, "userId", -1) == Json.num(user, "id", 0) && Json.num(tip, "createdDays", -1) >= 0) used++;
        }
        return Json.obj("tqd", Json.obj("ptq", Math.max(0, limit - used), "publicTipQuotaLimit", String.valueOf(limit)));
    }

    /** The reward status (RewardStatusData) of the user's 90-day status period, with the perks she holds ("perkCounts"). */
    public synchronized Map<String, Object> rewardStatusJson(Map<String, Object> user) {
        long elapsed = Json.num(user, "statusDays", 30);
        List<Object> perks = new ArrayList<>();
        for (Map.Entry<String, Object> held : Json.map(user.get("perkCounts")).entrySet()) {
            perks.add(Json.obj("perkDataID", Long.parseLong(held.getKey()), "availableNum", held.getValue()));
        }
        return Json.obj("rewardPointsNum", Json.num(user, "rewardPoints", 0), "rewardLevelId", Json.num(user, "rewardLevel", 0),
                "nextLevelPointsNum", Json.num(user, "rewardPoints", 0), "totalDayNum", elapsed,
                "remainingDaysNum", Math.max(0, 90 - elapsed), "perkSummaryList", perks);
    }

    /** The shop themes {"themeDataList":[...]} (ThemeData); only the editor's picks when picks is true. */
    public synchronized Map<String, Object> themesJson(boolean picks) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> theme : themes) {
            if (!picks || Json.bool(theme, "editorPick", false)) list.add(themeJson(theme));
        }
        return Json.obj("themeDataList", list);
    }

    public synchronized Map<String, Object> theme(long id) {
        for (Map<String, Object> theme : themes) {
            if (Json.num(theme, "id", -1) == id) return theme;
        }
        return null;
    }

    public synchronized Map<String, Object> themeJson(Map<String, Object> theme) {
        long id = Json.num(theme, "id", 0);
        Map<String, Object> json = Json.obj("id", id, "title", Json.str(theme, "title", ""),
                "subTitle", Json.str(theme, "subTitle", ""), "description", Json.str(theme, "description", ""),
                "conlusion", Json.str(theme, "conclusion", ""), "productIds", Json.array(theme.get("productIds")),
                "p", media(id, root + "/musely/web/img/theme-" + id + ".png"));
        Map<String, Object> owner = user(Json.num(theme, "ownerId", -1));
        if (owner != null) json.put("owner", userJson(owner));
        return json;
    }

    /**
     * The user's chat channels {"channelDataList":[...]} (ChannelData), newest first, each with its
     * newest message first and the user's unread count.
     */
    public synchronized Map<String, Object> channelsJson(long userId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> channel : channels) {
            List<Object> people = Json.array(channel.get("participants"));
            if (!people.contains(userId)) continue;
            long id = Json.num(channel, "id", 0);
            List<Object> participants = new ArrayList<>();
            for (Object p : people) {
                Map<String, Object> u = user(((Number) p).longValue());
                if (u != null) participants.add(userJson(u));
            }
            List<Object> items = channelItemsJson(channel, null, null);
            long updated = items.isEmpty() ? 0 : Json.num(Json.map(items.get(0)), "createdTime", 0);
            list.add(Json.obj("id", id, "numUnread", Json.num(Json.map(channel.get("unread")), String.valueOf(userId), 0),
                    "participantsList", participants, "channelItemDataList", items, "updateTime", updated));
        }
        list.sort((a, b) -> Long.compare(Json.num(Json.map(b), "updateTime", 0), Json.num(Json.map(a), "updateTime", 0)));
        return Json.obj("channelDataList", list);
    }

    /** The user's channel of this id, or null. */
    public synchronized Map<String, Object> channel(long id, long userId) {
        for (Map<String, Object> channel : channels) {
            if (Json.num(channel, "id", -1) == id && Json.array(channel.get("participants")).contains(userId)) return channel;
        }
        return null;
    }

    /**
     * A channel's items (ChannelItemData): newest first, or, after the sort key "after", the newer
     * ones oldest first; before the sort key "before", the older ones newest first.
     */
    public synchronized List<Object> channelItemsJson(Map<String, Object> channel, String after, String before) {
        List<Object> list = new ArrayList<>();
        long afterId = after == null ? -1 : asLong(after.replace("ci", ""));
        long beforeId = before == null ? Long.MAX_VALUE : asLong(before.replace("ci", ""));
        for (Object o : Json.array(channel.get("items"))) {
            Map<String, Object> item = Json.map(o);
            long itemId = Json.num(item, "id", 0);
            if (itemId <= afterId || itemId >= beforeId) continue;
            Map<String, Object> json = Json.obj("id", itemId, "channelId", String.valueOf(Json.num(channel, "id", 0)),
                    "type", Json.str(item, "type", "c"), "payload", Json.str(item, "payload", ""),
                    "ownerId", Json.num(item, "ownerId", 0), "createdTime", days(item, "createdDays"), "sortKey", "ci" + itemId);
            if (after == null) list.add(0, json); else list.add(json);
        }
        return list;
    }

    /** Adds the user's item {"chnid":{"t":type,"pl":payload}} to the channel; returns it as ChannelItemData. */
    public synchronized Object addChannelItem(Map<String, Object> channel, long userId, Map<String, Object> body) {
        Map<String, Object> in = Json.map(body.get("chnid"));
        List<Object> items = Json.array(channel.get("items"));
        long id = 1;
        for (Object o : items) id = Math.max(id, Json.num(Json.map(o), "id", 0) + 1);
        items.add(Json.obj("id", id, "ownerId", userId, "type", Json.str(in, "t", "c"), "payload", Json.str(in, "pl", ""),
                "createdDays", 0));
        channel.put("items", items);
        return channelItemsJson(channel, "ci" + (id - 1), null).get(0);
    }

    // ---------------------------------------------------------------- request log

    synchronized void logRequest(String line) {
        requests.add(line);
    }

    /** Every request the server got, as "METHOD /path?query", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** True when a request line starts with the method and contains the path part. */
    public synchronized boolean received(String method, String pathPart) {
        for (String line : requests) {
            if (line.startsWith(method + " ") && line.contains(pathPart)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- users and sessions

    public synchronized Map<String, Object> user(long id) {
        return users.get(id);
    }

    public synchronized Map<String, Object> userByEmail(String email) {
        if (email == null) return null;
        for (Map<String, Object> user : users.values()) {
            if (email.trim().equalsIgnoreCase(Json.str(user, "email", "")) && !Json.bool(user, "deleted", false)) {
                return user;
            }
        }
        return null;
    }

    /** The user of a teapot token, or null. */
    public synchronized Long userIdForToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized String newSession(long userId) {
        String token = newToken("tp-");
        sessions.put(token, userId);
        return token;
    }

    public synchronized boolean endSession(String token) {
        return token != null && sessions.remove(token) != null;
    }

    /** A new user (a sign-up) with the next free id; the fields are the seed's user fields. */
    synchronized Map<String, Object> addUser(Map<String, Object> fields) {
        long id = nextUserId++;
        Map<String, Object> user = new LinkedHashMap<>(fields);
        user.put("id", id);
        user.put("createdTime", System.currentTimeMillis());
        users.put(id, user);
        return user;
    }

    /** Ends every teapot and shop session of the user (a deleted account). */
    synchronized void endSessionsOf(long userId) {
        sessions.values().removeIf(id -> id == userId);
        shopSessions.values().removeIf(id -> id == userId);
    }

    /** A token of the seeded user with this email (its seed token, else a new one). */
    public synchronized String tokenFor(String email) {
        Map<String, Object> user = userByEmail(email);
        if (user == null) return null;
        long id = Json.num(user, "id", 0);
        for (Map.Entry<String, Long> entry : sessions.entrySet()) {
            if (entry.getValue() == id) return entry.getKey();
        }
        return newSession(id);
    }

    /** The guest user of the device id, created on first use. */
    public synchronized Map<String, Object> guestForDevice(String deviceId) {
        if (deviceId != null && !deviceId.isEmpty()) {
            for (Map<String, Object> user : users.values()) {
                if (Json.bool(user, "guest", false) && deviceId.equals(user.get("deviceId"))) {
                    return user;
                }
            }
        }
        long id = nextUserId++;
        Map<String, Object> guest = Json.obj("id", id, "guest", true, "deviceId", deviceId,
                "firstName", "", "lastName", "", "verified", true, "createdTime", System.currentTimeMillis());
        users.put(id, guest);
        return guest;
    }

    public synchronized String newShopSession(long userId) {
        String sid = newToken("ks-");
        shopSessions.put(sid, userId);
        return sid;
    }

    public synchronized Long userIdForShopSession(String sid) {
        return sid == null ? null : shopSessions.get(sid);
    }

    // ---------------------------------------------------------------- teapot shapes

    private String fullName(Map<String, Object> user) {
        String name = (Json.str(user, "firstName", "") + " " + Json.str(user, "lastName", "")).trim();
        return name.isEmpty() && Json.bool(user, "guest", false) ? "Guest" : name;
    }

    private Map<String, Object> media(long id, String url) {
        return Json.obj("i", id, "lc", "i", "lt", "i", "mu", url, "tu", url, "mw", 200, "mh", 200, "tw", 64, "th", 64);
    }

    /** A user in teapot's short keys (UserData). */
    public synchronized Map<String, Object> userJson(Map<String, Object> user) {
        long id = Json.num(user, "id", 0);
        boolean guest = Json.bool(user, "guest", false);
        long created = Json.num(user, "createdTime", startTime - 400 * DAY);
        Map<String, Object> json = Json.obj(
                "i", id,
                "n", fullName(user),
                "fn", Json.str(user, "firstName", ""),
                "ln", Json.str(user, "lastName", ""),
                "gu", guest ? 1 : 0,
                "mu", Json.num(user, "muse", 0),
                "g", Json.num(user, "gender", 2),
                "ag", Json.num(user, "age", 0),
                "ct", created,
                "ut", created,
                "trp", Json.num(user, "rewardPoints", 0),
                "rli", Json.num(user, "rewardLevel", 0),
                "nfr", Json.array(user.get("friendIds")).size(),
                "ngr", Json.num(user, "groups", 0),
                "nfg", countFollowersOf(id),
                "nfd", Json.array(user.get("followIds")).size(),
                "nt", countTipsOf(id),
                "nst", 0,
                "nfv", 0,
                "nfld", 0);
        String email = Json.str(user, "email", null);
        if (email != null) {
            json.put("e", email);
        }
        String type = credentialType(user);
        if (type != null) {
            json.put("c", Json.obj("ln", email, "t", type));
        }
        if (!guest) {
            json.put("p", media(id, Json.str(user, "photoUrl", root + "/musely/web/img/user-" + id + ".png")));
        }
        Map<String, Object> shop = shopOf(user);
        if (shop != null) {
            json.put("bn", Json.str(shop, "name", ""));
            json.put("bid", Json.str(shop, "id", ""));
            json.put("blu", root + "/musely/web/img/shop-" + Json.str(shop, "id", "") + ".png");
        }
        return json;
    }

    /**
     * Another user as the viewer sees them: UserData with friend status "frs" ("f" friends, "a"
     * none) and follow status "fos" ("m" both follow, "fd" followed, "" none); "bk" 1 when the viewer blocked them.
     */
    public synchronized Map<String, Object> otherUserJson(long viewerId, Map<String, Object> other) {
        Map<String, Object> viewer = Json.map(user(viewerId));
        long id = Json.num(other, "id", 0);
        boolean followed = Json.array(viewer.get("followIds")).contains(id);
        boolean followsBack = Json.array(other.get("followIds")).contains(viewerId);
        Map<String, Object> json = userJson(other);
        json.put("frs", Json.array(viewer.get("friendIds")).contains(id) ? "f"
                : Json.array(viewer.get("pendingFriendIds")).contains(id) ? "a" : "");
        json.put("fos", followed ? (followsBack ? "m" : "fd") : "");
        json.put("bk", Json.array(viewer.get("blockedIds")).contains(id) ? 1 : 0);
        return json;
    }

    private int countFollowersOf(long userId) {
        int n = 0;
        for (Map<String, Object> other : users.values()) {
            if (Json.array(other.get("followIds")).contains(userId)) n++;
        }
        return n;
    }

    private int countTipsOf(long userId) {
        int n = 0;
        for (Map<String, Object> tip : tips) {
            if (Json.num(tip, "userId", -1) == userId) n++;
        }
        return n;
    }

    /**
     * The type of the user's login credential, as the app compares it: the seed's "type" ("p"
     * email and password, "m" mobile, "f" Facebook, "g" Google), else "p" for a user with a
     * password; null for a guest without one.
     */
    private String credentialType(Map<String, Object> user) {
        return Json.str(user, "type", hasPassword(user) ? "p" : null);
    }

    public synchronized boolean hasPassword(Map<String, Object> user) {
        String password = Json.str(user, "password", null);
        return password != null && !password.isEmpty();
    }

    /** The login reply {"l":{"to":token,"i":id,"u":{...}}}. */
    public synchronized Map<String, Object> loginJson(String token, Map<String, Object> user) {
        return Json.obj("l", Json.obj("to", token, "i", Json.num(user, "id", 0), "u", userJson(user)));
    }

    /** The credential list {"cl":{"_":n,"c":[...]}}. */
    public synchronized Map<String, Object> credentialsJson(Map<String, Object> user) {
        List<Object> list = new ArrayList<>();
        String type = credentialType(user);
        if (type != null) {
            list.add(Json.obj("ln", Json.str(user, "email", ""), "t", type));
        }
        Map<String, Object> cl = Json.obj("_", list.size());
        if (!list.isEmpty()) {
            cl.put("c", list);
        }
        return Json.obj("cl", cl);
    }

    private Map<String, Object> topicJson(Map<String, Object> topic, long parentId) {
        long id = Json.num(topic, "id", 0);
        Map<String, Object> json = Json.obj("i", id, "n", Json.str(topic, "name", ""),
                "sn", Json.str(topic, "name", ""), "c", Json.str(topic, "characters", ""),
                "hf", 0, "mf", 0, "pi", parentId,
                "im", media(id, root + "/musely/web/img/topic-" + id + ".png"));
        List<Object> children = new ArrayList<>();
        for (Object child : Json.array(topic.get("children"))) {
            children.add(topicJson(Json.map(child), id));
        }
        if (!children.isEmpty()) {
            json.put("st", children);
        }
        return json;
    }

    /**
     * The start-up data {"id":{...}} (InitializationData): app config "ac" (a JSON text, with
     * "{root}" put in place), topics
     * "tt.ttdl.a" (all), "f" (hot) and "n" (more), each a JSON text of an array, interests,
     * habit tags, flags, the journey id and, for a user, "upd.ud".
     */
    public synchronized Map<String, Object> initJson(Map<String, Object> user) {
        List<Object> topicList = new ArrayList<>();
        List<Object> hotList = new ArrayList<>();
        List<Object> moreList = new ArrayList<>();
        for (Map<String, Object> topic : topics) {
            topicList.add(topicJson(topic, 0));
            // "f" feeds the hot-topics bar and popup (type 0), "n" their "More" part (type 1).
            (Json.bool(topic, "hot", false) ? hotList : moreList).add(topicJson(topic, 0));
        }
        List<Object> tags = new ArrayList<>();
        for (Map<String, Object> tag : habitTags) {
            Map<String, Object> copy = new LinkedHashMap<>(tag);
            copy.put("imageUrl", root + "/musely/web/img/habit-" + Json.num(tag, "id", 0) + ".png");
            tags.add(copy);
        }
        Map<String, Object> id = Json.obj(
                "ac", expand(Json.write(appConfig)),
                "tt", Json.obj("ttdl", Json.obj("a", Json.write(topicList), "f", Json.write(hotList),
                        "n", Json.write(moreList))),
                "un", Json.write(user == null ? Json.obj() : notationsOf(Json.num(user, "id", 0))),
                "cif", false,
                "nmt", false,
                "dchf", false,
                "wchf", false,
                "ht", tags);
        if (!list("perks").isEmpty()) id.put("pl", Json.write(Json.obj("pdl", Json.obj("pkd", list("perks")))));
        if (!list("statusLevels").isEmpty()) id.put("rl", Json.write(Json.obj("rldl", Json.obj("rld", list("statusLevels")))));
        if (user != null) {
            long userId = Json.num(user, "id", 0);
            List<Object> ita = new ArrayList<>();
            List<Object> ati = new ArrayList<>();
            for (Object topicId : Json.array(interests.get(String.valueOf(userId)))) {
                ita.add(topicId);
                ati.add(Json.obj("topicId", topicId));
            }
            if (!ita.isEmpty()) {
                id.put("ita", ita);
                id.put("ati", ati);
                id.put("fti", ati.get(0));
            }
            id.put("upd", Json.obj("ud", userJson(user)));
            for (Map<String, Object> journey : journeys) {
                if (Json.num(journey, "userId", -1) == userId) {
                    id.put("ji", Json.num(journey, "id", 0));
                    break;
                }
            }
        }
        return Json.obj("id", id);
    }

    /** The user's notations (key to value), kept by PUT and DELETE tp/r1/a/vmp/un/k/{key}. */
    public synchronized Map<String, Object> notationsOf(long userId) {
        Map<String, Object> map = Json.map(notations.get(String.valueOf(userId)));
        notations.put(String.valueOf(userId), map);
        return map;
    }

    public synchronized void putNotation(long userId, String key, String value) {
        notationsOf(userId).put(key, value == null ? "" : value);
    }

    public synchronized void deleteNotation(long userId, String key) {
        notationsOf(userId).remove(key);
    }

    /** The badge counts (BadgeCountData); no alert or reward message, so no dialog opens. */
    public synchronized Map<String, Object> badgeJson(Map<String, Object> user) {
        return Json.obj(
                "likeTips", Json.num(user, "likeTips", 0),
                "messageUnread", Json.num(user, "unreadMessages", 0),
                "socialUnread", Json.num(user, "socialUnread", 0),
                "newsUnRead", 0,
                "rewardAvailable", 0,
                "recentJoinedNumber", 0,
                "recentJoinedPoints", 0,
                "recentWellLikedTipsNumber", 0,
                "recentWellLikedTipsPoints", 0);
    }

    /** Unacknowledged activity counts (InfoMessageCountData). */
    public synchronized Map<String, Object> activityCountJson(Map<String, Object> user) {
        return Json.obj("activityNum", Json.num(user, "activityNum", 0),
                "umActivityNum", Json.num(user, "umActivityNum", 0));
    }

    /** The journey dashboard (JourneyDashboardData) of the user. */
    public synchronized Map<String, Object> dashboardJson(long userId) {
        List<Object> items = new ArrayList<>();
        boolean anyEnrolled = false;
        for (Map<String, Object> journey : journeys) {
            if (Json.num(journey, "userId", -1) != userId) continue;
            boolean enrolled = Json.bool(journey, "enrolled", false);
            anyEnrolled |= enrolled;
            long start = days(journey, "startDays");
            long next = days(journey, "nextStartDays");
            items.add(Json.obj(
                    "id", Json.num(journey, "id", 0),
                    "rxType", Json.str(journey, "rxType", ""),
                    "s1", Json.str(journey, "s1", ""),
                    "enrollName", Json.str(journey, "enrollName", ""),
                    "eNurseCode", Json.str(journey, "eNurseCode", ""),
                    "shortText", Json.str(journey, "shortText", ""),
                    "longText", Json.str(journey, "longText", ""),
                    "imageUrl", root + "/musely/web/img/journey-" + Json.num(journey, "id", 0) + ".png",
                    "enrolled", enrolled,
                    "journeyStartTime", start,
                    "nextStartTime", next,
                    "journeyNextStartDuration", Math.max(0, next - System.currentTimeMillis()),
                    "skipCheckup", Json.bool(journey, "skipCheckup", false),
                    "journeyAllCompleted", false,
                    "skinRxType", Json.bool(journey, "skinRxType", false),
                    "spotRxType", Json.bool(journey, "spotRxType", false),
                    "neckRxType", Json.bool(journey, "neckRxType", false)));
        }
        return Json.obj("dashboardItemDataList", items, "anyEnrolled", anyEnrolled);
    }

    /**
     * The journey summary of a period (JourneyPeriodSummaryData): the user's journey ids, with no
     * day details.
     */
    public synchronized Map<String, Object> periodSummaryJson(long userId) {
        List<Object> ids = new ArrayList<>();
        boolean present = false;
        List<Object> dsl = new ArrayList<>();
        for (Map<String, Object> journey : journeys) {
            if (Json.num(journey, "userId", -1) != userId) continue;
            ids.add(Json.num(journey, "id", 0));
            present |= Json.bool(journey, "enrolled", false);
            // the check-up days of the journey's steps (seed-enurse.json "journeyPlans")
            Map<String, Object> plan = Json.map(object("journeyPlans").get(String.valueOf(Json.num(journey, "id", 0))));
            for (Object step : Json.array(plan.get("steps"))) {
                Map<String, Object> s = Json.map(step);
                dsl.add(Json.obj("firstJourneyDayDetails", Json.obj("dayStr", Json.str(s, "dayStr", ""), "ji", Json.num(journey, "id", 0),
                        "si", Json.num(s, "id", 0), "startTime", days(journey, "startDays") + Json.num(s, "day", 0) * DAY)));
            }
        }
        return Json.obj("dsl", dsl, "journeyIds", ids, "presentJourney", present);
    }

    /** The user's referral share link. */
    public synchronized String shareUrl(Map<String, Object> user) {
        return root + "/musely/web/i/m" + Json.num(user, "id", 0);
    }

    public synchronized int messageCount(Map<String, Object> user) {
        return (int) Json.num(user, "unreadMessages", 0);
    }

    // ---------------------------------------------------------------- reports

    synchronized void addAppUsage(Long userId, Map<String, Object> body) {
        Map<String, Object> report = new LinkedHashMap<>(body);
        report.put("userId", userId);
        appUsageReports.add(report);
    }

    synchronized void addTracking(Long userId, String body) {
        trackingReports.add(Json.obj("userId", userId, "body", body));
    }

    synchronized void addPushToken(Long userId, String token) {
        pushTokens.add(Json.obj("userId", userId, "token", token));
    }

    synchronized void addKlaviyoEvent(String kind, String data) {
        klaviyoEvents.add(kind + ":" + data);
    }

    /** App usage reports ("ut", "ad" and the reporting "userId"), oldest first. */
    public synchronized List<Map<String, Object>> appUsageReports() {
        return new ArrayList<>(appUsageReports);
    }

    public synchronized List<Map<String, Object>> trackingReports() {
        return new ArrayList<>(trackingReports);
    }

    public synchronized List<Map<String, Object>> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    public synchronized List<String> klaviyoEvents() {
        return new ArrayList<>(klaviyoEvents);
    }

    // ---------------------------------------------------------------- teashop shapes

    public synchronized Map<String, Object> shopOf(Map<String, Object> user) {
        String shopId = Json.str(user, "shopId", null);
        for (Map<String, Object> shop : shops) {
            if (shopId != null && shopId.equals(Json.str(shop, "id", null))) return shop;
        }
        return null;
    }

    public synchronized Map<String, Object> shopJson(Map<String, Object> shop) {
        String id = Json.str(shop, "id", "");
        int count = 0;
        for (Map<String, Object> product : products) {
            if (id.equals(Json.str(product, "shopId", ""))) count++;
        }
        return Json.obj(
                "id", id,
                "name", Json.str(shop, "name", ""),
                "description", Json.str(shop, "description", ""),
                "ownerId", String.valueOf(Json.num(shop, "ownerId", 0)),
                "ownerExtUserId", String.valueOf(Json.num(shop, "ownerId", 0)),
                "img", root + "/musely/web/img/shop-" + id + ".png",
                "imgUrl", root + "/musely/web/img/shop-" + id + ".png",
                "bannerUrl", root + "/musely/web/img/shop-" + id + "-banner.png",
                "countAllAvailableProduct", String.valueOf(count),
                "followerCount", 0,
                "brand", Json.bool(shop, "brand", false),
                "visible", Json.bool(shop, "visible", true),
                "promoter", Json.bool(shop, "promoter", false),
                "followed", false,
                "reviewable", false);
    }

    private String shopName(String shopId) {
        for (Map<String, Object> shop : shops) {
            if (shopId != null && shopId.equals(Json.str(shop, "id", null))) return Json.str(shop, "name", "");
        }
        return "";
    }

    private boolean shopVisible(String shopId) {
        for (Map<String, Object> shop : shops) {
            if (shopId != null && shopId.equals(Json.str(shop, "id", null))) return Json.bool(shop, "visible", true);
        }
        return false;
    }

    /** A product (Product) with its skus. */
    public synchronized Map<String, Object> productJson(Map<String, Object> product) {
        String id = Json.str(product, "id", "");
        String img = root + "/musely/web/img/product-" + id + ".png";
        String category = Json.str(product, "rxServiceCategory", null);
        List<Object> skus = new ArrayList<>();
        for (Object o : Json.array(product.get("skus"))) {
            Map<String, Object> sku = Json.map(o);
            Map<String, Object> json = Json.obj(
                    "id", Json.str(sku, "id", ""),
                    "productId", id,
                    "title", Json.str(sku, "title", ""),
                    "price", Json.dbl(sku, "price", 0),
                    "amount", Json.num(sku, "amount", 0),
                    "discountedPrice", Json.dbl(sku, "discountedPrice", Json.dbl(sku, "price", 0)),
                    "img", img);
            if (sku.get("rxServiceCategory") != null) {
                json.put("rxServiceCategory", Json.str(sku, "rxServiceCategory", ""));
            }
            if (sku.get("extraObj") != null) json.put("extraObj", sku.get("extraObj"));
            if (sku.get("spec1") != null) json.put("spec1", Json.str(sku, "spec1", ""));
            if (sku.get("containerCapacity") != null) json.put("containerCapacity", Json.num(sku, "containerCapacity", 0));
            if (sku.get("subscribeInfo") != null) json.put("subscribeInfo", sku.get("subscribeInfo"));
            if (sku.get("groupBuyInfo") != null) json.put("groupBuyInfo", sku.get("groupBuyInfo"));
            skus.add(json);
        }
        Map<String, Object> json = Json.obj(
                "id", id,
                "name", Json.str(product, "name", ""),
                "price", Json.dbl(product, "price", 0),
                "img", img,
                "imgUrl", img,
                "shopId", Json.str(product, "shopId", ""),
                "shopName", shopName(Json.str(product, "shopId", null)),
                "rating", Json.dbl(product, "rating", 0),
                "reviewsCount", Json.num(product, "reviewsCount", 0),
                "availableForPurchase", true,
                "skus", skus);
        long stock = 0;
        double low = -1, high = 0;
        for (Object o : Json.array(product.get("skus"))) {
            Map<String, Object> sku = Json.map(o);
            double price = Json.dbl(sku, "discountedPrice", Json.dbl(sku, "price", 0));
            stock += Json.num(sku, "amount", 0);
            low = low < 0 ? price : Math.min(low, price);
            high = Math.max(high, price);
        }
        json.putAll(Json.obj("amount", Json.num(product, "amount", stock), "status", Json.str(product, "status", "PUBLISHED"),
                "shopVisible", shopVisible(Json.str(product, "shopId", null)), "lowPrice", Math.max(low, 0),
                "highPrice", high, "discountedPrice", Math.max(low, 0), "productType", Json.str(product, "productType", "REGULAR"),
                "reviewable", Json.bool(product, "reviewable", false), "preOrderEnabled", Json.bool(product, "preOrderEnabled", false),
                "numOfContainedProduct", Json.array(product.get("containedProductIds")).size()));
        for (Map<String, Object> shop : shops) {
            if (Json.str(shop, "id", "").equals(Json.str(product, "shopId", null))) json.put("shop", shopJson(shop));
        }
        if (product.get("skuMappings") != null) {
            // each spec the product's skus differ in, with the values its skus hold
            List<Object> mappings = new ArrayList<>();
            for (Object o : Json.array(product.get("skuMappings"))) {
                Map<String, Object> mapping = new LinkedHashMap<>(Json.map(o));
                List<Object> values = new ArrayList<>();
                for (Object sku : Json.array(product.get("skus"))) {
                    String value = Json.str(Json.map(sku), Json.str(mapping, "specKey", ""), null);
                    if (value != null && !values.contains(value)) values.add(value);
                }
                mapping.put("mappingValues", values);
                mappings.add(mapping);
            }
            json.put("skuMappings", mappings);
        }
        if (product.get("viewType") != null) json.put("viewType", Json.str(product, "viewType", ""));
        if (product.get("highMsrp") != null) json.put("highMsrp", Json.dbl(product, "highMsrp", 0));
        if (product.get("special_type_assets") != null) json.put("special_type_assets", product.get("special_type_assets"));
        if (product.get("myReview") != null) json.put("myReview", product.get("myReview"));
        if (product.get("videos") != null) {
            // the product's videos (ProductAssetVO), at the addresses its seed gives
            List<Object> videos = new ArrayList<>();
            for (Object o : Json.array(product.get("videos"))) videos.add(Json.obj("url", expand(Json.str(Json.map(o), "url", ""))));
            json.put("videos", videos);
        }
        if (category != null) {
            // an Rx product's score and count are those of its reviews here
            Map<String, Object> reviewed = reviewsJson(id, -1);
            json.put("rating", Math.round(Json.dbl(reviewed, "score", 0) * 10) / 10.0);
            json.put("reviewsCount", Json.num(reviewed, "count", 0));
            json.put("rxServiceCategory", category);
            json.put("rxServiceFamily", Json.str(product, "rxServiceFamily", ""));
        }
        return json;
    }

    /** Products (shop and Rx) by id (ids, comma separated) or by shop (shopId); either may be null. */
    public synchronized List<Object> productsJson(String ids, String shopId) {
        List<String> wanted = ids == null ? null : Arrays.asList(ids.split(","));
        List<Object> list = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(products);
        all.addAll(rxProducts);
        for (Map<String, Object> product : all) {
            if (wanted != null && !wanted.contains(Json.str(product, "id", ""))) continue;
            if (shopId != null && !shopId.equals(Json.str(product, "shopId", ""))) continue;
            list.add(productJson(product));
        }
        return list;
    }

    public synchronized List<Object> rxProductsJson() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> product : rxProducts) {
            list.add(productJson(product));
        }
        return list;
    }

    /** The shop products and the shops of the seed, as kept (for the shop route group). */
    synchronized List<Map<String, Object>> shopProducts() {
        return products;
    }

    synchronized List<Map<String, Object>> shops() {
        return shops;
    }

    public synchronized Map<String, Object> product(String id) {
        for (Map<String, Object> product : products) {
            if (id.equals(Json.str(product, "id", null))) return product;
        }
        for (Map<String, Object> product : rxProducts) {
            if (id.equals(Json.str(product, "id", null))) return product;
        }
        return null;
    }

    public synchronized int cartCount(Map<String, Object> user) {
        int count = 0;
        for (Object o : Json.array(user.get("cart"))) {
            count += (int) Json.num(Json.map(o), "quantity", 0);
        }
        return count;
    }

    /** The product holding this sku (or, given a product id, that product); null when none does. */
    private Map<String, Object> productOfSku(String id) {
        List<Map<String, Object>> all = new ArrayList<>(products);
        all.addAll(rxProducts);
        for (Map<String, Object> product : all) {
            if (id.equals(Json.str(product, "id", null))) return product;
            for (Object sku : Json.array(product.get("skus"))) {
                if (id.equals(Json.str(Json.map(sku), "id", null))) return product;
            }
        }
        return null;
    }

    private Map<String, Object> skuOf(Map<String, Object> product, String skuId) {
        for (Object sku : Json.array(product.get("skus"))) {
            if (skuId.equals(Json.str(Json.map(sku), "id", null))) return Json.map(sku);
        }
        return Json.map(Json.array(product.get("skus")).isEmpty() ? null : Json.array(product.get("skus")).get(0));
    }

    /** One line of the user's cart or wish list as the app reads it (CartItem, WishListItemVO); id "ci-" + sku id. */
    private Map<String, Object> cartItemJson(Map<String, Object> entry) {
        String skuId = Json.str(entry, "skuId", "");
        Map<String, Object> product = productOfSku(skuId);
        Map<String, Object> json = Json.obj("id", "ci-" + skuId, "skuId", skuId, "amount", Json.num(entry, "quantity", 1),
                "quantityAdjustable", true, "saveForLaterEnabled", product != null && product.get("rxServiceCategory") == null);
        if (product != null) {
            Map<String, Object> productJson = productJson(product);
            Map<String, Object> sku = skuOf(product, skuId);
            double price = Json.dbl(sku, "discountedPrice", Json.dbl(sku, "price", Json.dbl(product, "price", 0)));
            // a line bought at a group buy's price carries the group's discount
            if (entry.get("discountRate") != null) price = Math.round(price * (1 - Json.dbl(entry, "discountRate", 0)) * 100) / 100.0;
            // a subscribe-and-save line (one with an interval) is priced at the sku's subscribe option of its type (else its first)
            Map<String, Object> option = null;
            for (Object o : entry.get("interval") == null ? new ArrayList<>() : Json.array(sku.get("subscribeInfo"))) {
                if (option == null || Json.str(entry, "subscriptionType", "").equals(Json.str(Json.map(o), "type", null))) option = Json.map(o);
            }
            if (option != null) price = Json.dbl(option, "price", price);
            json.putAll(Json.obj("productId", Json.str(product, "id", ""), "productName", Json.str(product, "name", ""),
                    "title", Json.str(sku, "title", ""), "shopId", Json.str(product, "shopId", ""),
                    "price", price, "marketPrice", price, "finalPrice", price * Json.num(entry, "quantity", 1),
                    "product", productJson));
            if (option != null) json.putAll(Json.obj("interval", entry.get("interval"), "subscribeInfo", option));
            if (product.get("rxServiceCategory") != null) {
                json.put("rxServiceCategory", Json.str(sku, "rxServiceCategory", Json.str(product, "rxServiceCategory", "")));
                json.put("prescriptionInfo", Json.obj("prescriptionType", Json.str(entry, "prescriptionType", "RECURRENCE")));
            }
            for (Object o : Json.array(productJson.get("skus"))) {
                if (skuId.equals(Json.str(Json.map(o), "id", null))) {
                    json.put("sku", o);
                    productJson.put("selectedSku", o);
                }
            }
        }
        return json;
    }

    public synchronized Map<String, Object> cartJson(Map<String, Object> user) {
        return cartJson(user, null);
    }

    /**
     * The user's cart (CartObject): its lines grouped by shop (CartData), with the sums and the
     * promo code applied when it is one of the seed's "promoCodes" (percent or amount off the goods). No
     * tax, shipping or balance is applied.
     */
    public synchronized Map<String, Object> cartJson(Map<String, Object> user, String promoCode) {
        Map<String, Map<String, Object>> byShop = new LinkedHashMap<>();
        List<Object> families = new ArrayList<>();
        int count = 0;
        double total = 0;
        for (Object o : Json.array(user.get("cart"))) {
            Map<String, Object> item = cartItemJson(Json.map(o));
            String shopId = Json.str(item, "shopId", "");
            // lines that fill on a date (preferStartDate) make a shipment of their own
            Object fillDate = Json.map(o).get("preferStartDate");
            Map<String, Object> group = byShop.get(shopId + "@" + fillDate);
            if (group == null) {
                group = Json.obj("cartItems", new ArrayList<Object>(), "cartItemsAmount", 0, "goodsFee", 0.0,
                        "shippingFee", 0.0, "handlingFee", 0.0, "discountFee", 0.0, "totalFee", 0.0);
                for (Map<String, Object> shop : shops) {
                    if (shopId.equals(Json.str(shop, "id", null))) group.put("shop", shopJson(shop));
                }
                if (fillDate != null) group.put("preferStartDate", fillDate);
                byShop.put(shopId + "@" + fillDate, group);
            }
            double fee = Json.dbl(item, "finalPrice", 0);
            long amount = Json.num(item, "amount", 0);
            Json.array(group.get("cartItems")).add(item);
            String family = Json.str(Json.map(item.get("product")), "rxServiceFamily", null);
            if (family != null && !families.contains(family)) families.add(family);
            group.put("cartItemsAmount", Json.num(group, "cartItemsAmount", 0) + amount);
            group.put("goodsFee", Json.dbl(group, "goodsFee", 0) + fee);
            group.put("totalFee", Json.dbl(group, "totalFee", 0) + fee);
            count += amount;
            total += fee;
        }
        Map<String, Object> json = Json.obj("list", new ArrayList<Object>(byShop.values()), "cartItemsAmount", count,
                "orderPrice", total, "totalPrice", total, "shippingFee", 0.0, "taxFee", 0.0, "discountFee", 0.0,
                "customerOrderEmail", Json.str(user, "cartEmail", Json.str(user, "email", "")), "promoCodeEnabled", true);
        if (!families.isEmpty()) json.put("cartFamilyCodes", families);
        // a shop cart can be paid by card or PayPal (POST order/paypal/expressCheckout); an Rx cart by card
        if (families.isEmpty()) json.put("supportedPaymentTypes", Json.list("STRIPE", "PAYPAL"));
        if (promoCode == null || promoCode.trim().isEmpty()) return json;
        json.putAll(Json.obj("promoCode", promoCode, "promoApplyValid", false, "promoApplyErrorCode", 10010,
                "promoApplyErrorMsg", "This promo code is not valid."));
        for (Object o : list("promoCodes")) {
            Map<String, Object> promo = Json.map(o);
            if (!promoCode.trim().equalsIgnoreCase(Json.str(promo, "code", "")) || count == 0) continue;
            double discount = Math.round(total * Json.dbl(promo, "percentOff", 0)) / 100.0;
            if (promo.get("amountOff") != null) discount = Math.min(total, Json.dbl(promo, "amountOff", 0));
            json.putAll(Json.obj("promoCode", Json.str(promo, "code", ""), "promoApplyValid", true, "discountFee", discount,
                    "totalPrice", total - discount, "promocodeDescription", Json.str(promo, "description", ""),
                    "firstPromoCode", Json.obj("promoCode", Json.str(promo, "code", ""),
                            "description", Json.str(promo, "description", ""))));
            json.remove("promoApplyErrorCode");
            json.remove("promoApplyErrorMsg");
        }
        return json;
    }

    /** Adds amount of a sku (or a product's first sku) to the user's cart; false when there is no such sku. */
    public synchronized boolean addToCart(Map<String, Object> user, String skuOrProductId, int amount) {
        Map<String, Object> product = skuOrProductId == null ? null : productOfSku(skuOrProductId);
        if (product == null || amount <= 0) return false;
        String skuId = Json.str(skuOf(product, skuOrProductId), "id", "");
        List<Object> cart = Json.array(user.get("cart"));
        user.put("cart", cart);
        for (Object o : cart) {
            Map<String, Object> entry = Json.map(o);
            if (skuId.equals(Json.str(entry, "skuId", null))) {
                entry.put("quantity", Json.num(entry, "quantity", 0) + amount);
                return true;
            }
        }
        cart.add(Json.obj("productId", Json.str(product, "id", ""), "skuId", skuId, "quantity", (long) amount));
        return true;
    }

    /** Sets a cart line's quantity (0 removes it); false when the cart has no such line. */
    public synchronized boolean updateCartItem(Map<String, Object> user, String itemId, long quantity) {
        List<Object> cart = Json.array(user.get("cart"));
        for (Object o : cart) {
            Map<String, Object> entry = Json.map(o);
            if (itemId.equals("ci-" + Json.str(entry, "skuId", "")) || itemId.equals(Json.str(entry, "skuId", ""))) {
                if (quantity <= 0) cart.remove(o);
                else entry.put("quantity", quantity);
                return true;
            }
        }
        return false;
    }

    /** The user's wish list lines (WishListItemVO), as {"list":[...]}. */
    public synchronized Map<String, Object> wishlistJson(Map<String, Object> user) {
        List<Object> list = new ArrayList<>();
        for (Object o : Json.array(user.get("wishlist"))) {
            list.add(cartItemJson(Json.map(o)));
        }
        return Json.obj("list", list, "totalWishListItemCount", list.size());
    }

    /**
     * The shops (Shop), as {"list":[...]}: brands only when brandsOnly, those with a product in one of categoryIds when
     * given, newest (RECENCY,DESC) or best selling (SALES,DESC) first when asked, one page of size (page from 0).
     */
    public synchronized Map<String, Object> shopListJson(boolean brandsOnly, String sort, String categoryIds, int page, int size) {
        List<Object> list = new ArrayList<>();
        List<Map<String, Object>> sorted = new ArrayList<>(shops);
        if ("RECENCY,DESC".equals(sort)) sorted.sort((a, b) -> Long.compare(Json.num(b, "createdDays", 0), Json.num(a, "createdDays", 0)));
        if ("SALES,DESC".equals(sort)) sorted.sort((a, b) -> Long.compare(Json.num(b, "sales", 0), Json.num(a, "sales", 0)));
        for (Map<String, Object> shop : sorted) {
            if (categoryIds != null && !categoryIds.isEmpty() && products.stream().noneMatch(p -> Json.str(p, "shopId", "").equals(Json.str(shop, "id", ""))
                    && ("," + categoryIds + ",").contains("," + Json.num(p, "categoryId", -1) + ","))) continue;
            if (Json.bool(shop, "visible", true) && (!brandsOnly || Json.bool(shop, "brand", false))) list.add(shopJson(shop));
        }
        int from = Math.min(list.size(), page * size);
        return Json.obj("list", new ArrayList<>(list.subList(from, Math.min(list.size(), from + size))));
    }

    /** A product's reviews (Comments): count, average score and the reviews (OrderItemComment), most helpful first. */
    public synchronized Map<String, Object> reviewsJson(String productId) {
        return reviewsJson(productId, -1);
    }

    /** The same for a signed-in viewer: whether the viewer found each one helpful, and the viewer's own review. */
    public synchronized Map<String, Object> reviewsJson(String productId, long viewerId) {
        Object myReview = null;
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> review : reviews) {
            if (productId.equals(Json.str(review, "productId", null))) picked.add(review);
        }
        picked.sort((a, b) -> Long.compare(Json.num(b, "helpfulness", 0), Json.num(a, "helpfulness", 0)));
        List<Object> list = new ArrayList<>();
        double sum = 0;
        for (Map<String, Object> review : picked) {
            Map<String, Object> author = Json.map(user(Json.num(review, "userId", -1)));
            sum += Json.num(review, "rating", 0);
            list.add(Json.obj("id", Json.str(review, "id", ""), "productId", productId,
                    "buyerNick", Json.str(author, "firstName", ""), "content", Json.str(review, "text", ""),
                    "rating", Json.num(review, "rating", 0), "helpfulness", Json.num(review, "helpfulness", 0),
                    "createdAt", days(review, "createdDays"), "updatedAt", days(review, "createdDays"),
                    "verified", true, "voted", false, "imageList", Json.array(review.get("imageList")),
                    "addedHelpfulness", Json.array(review.get("helpfulVoters")).contains(viewerId)));
            if (Json.num(review, "userId", -1) == viewerId) myReview = list.get(list.size() - 1);
        }
        return Json.obj("count", list.size(), "score", list.isEmpty() ? 0.0 : sum / list.size(), "data", list, "myReview", myReview);
    }

    /** The user's addresses (Address), the default one marked "common". */
    public synchronized List<Object> addressesJson(Map<String, Object> user) {
        List<Object> list = new ArrayList<>();
        for (Object o : Json.array(user.get("addresses"))) {
            Map<String, Object> address = new LinkedHashMap<>(Json.map(o));
            address.put("fullName", (Json.str(address, "firstName", "") + " " + Json.str(address, "lastName", "")).trim());
            address.put("recipient", address.get("fullName"));
            list.add(address);
        }
        return list;
    }

    /** The user's muse code for prescriptions (PromoCode), or null when the user has none. */
    public synchronized Map<String, Object> museCodesJson(Map<String, Object> user) {
        String code = Json.str(user, "museCode", null);
        return code == null ? null : Json.obj("promoCode", code, "remainUseCount", Json.num(user, "museCodeUses", 0));
    }

    /**
     * The latest prescription per Rx product of a user (Prescription), as {"list":[...]}; the
     * payment state is never "paid" beyond what the seed says about shipping.
     */
    public synchronized Map<String, Object> latestPrescriptionsJson(long userId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> pr : prescriptions) {
            if (Json.num(pr, "userId", -1) != userId) continue;
            Map<String, Object> product = product(Json.str(pr, "productId", ""));
            Map<String, Object> json = Json.obj(
                    "id", Json.str(pr, "id", ""),
                    "externalId", String.valueOf(Json.num(pr, "visitId", 0)),
                    "status", Json.str(pr, "status", ""),
                    "type", Json.str(pr, "type", ""),
                    "skuId", Json.str(pr, "skuId", ""),
                    "createdAt", days(pr, "createdDays"),
                    "updatedAt", days(pr, "createdDays"),
                    "startDate", days(pr, "startDays"),
                    "nextPlannedDate", days(pr, "nextPlannedDays"),
                    "refillInterval", Json.num(pr, "refillInterval", 0),
                    "didShip", Json.bool(pr, "shipped", false),
                    "didPaymentFail", false,
                    // refills can be cancelled while it runs on Auto-Refill, or the visit before it is prescribed
                    "cancelable", Arrays.asList("NEW", "SUBMITTED", "REVIEWED").contains(Json.str(pr, "status", ""))
                            || ("ACTIVE".equals(Json.str(pr, "status", "")) && "RECURRENCE".equals(Json.str(pr, "type", ""))),
                    "renewable", Json.bool(pr, "renewable", false),
                    "earliestRefillDate", days(pr, "earliestRefillDays"),
                    "latestRefillDate", days(pr, "latestRefillDays"),
                    // a prescription runs a year from its start
                    "expireDate", days(pr, "startDays") + 365 * DAY);
            if (product != null) {
                json.put("rxServiceCategory", Json.str(product, "rxServiceCategory", ""));
                json.put("rxServiceCode", Json.str(product, "rxServiceCategory", ""));
                json.put("rxServiceFamily", Json.str(product, "rxServiceFamily", ""));
                json.put("product", productJson(product));
            }
            // a shipped treatment can be reviewed once; then the user's review is there to edit
            boolean reviewed = false;
            for (Map<String, Object> review : reviews) {
                reviewed |= Json.num(review, "userId", -1) == userId && Json.str(pr, "productId", "").equals(Json.str(review, "productId", ""));
            }
            json.put("reviewed", reviewed);
            json.put("reviewable", Json.bool(pr, "shipped", false) && !reviewed);
            // paid with the card the user has on file
            json.put("paymentMethod", object("stripeCustomers").get(String.valueOf(userId)));
            list.add(json);
        }
        return Json.obj("list", list);
    }

    /**
     * The user's membership (MembershipModel): the user's "membership" status (set only by a test's own call), else
     * NEW_NORMAL_USER, its start and end from the user's day offsets and its renewal; never paid, no free promotion.
     */
    public synchronized Map<String, Object> membershipJson(Map<String, Object> user) {
        return Json.obj(
                "userId", String.valueOf(Json.num(user, "id", 0)),
                "status", Json.str(user, "membership", "NEW_NORMAL_USER"),
                "autoRenew", Json.bool(user, "membershipAutoRenew", false),
                "startedAt", user.get("membershipStartDays") == null ? 0 : days(user, "membershipStartDays"),
                "expireAt", user.get("membershipExpireDays") == null ? 0 : days(user, "membershipExpireDays"),
                "didPaid", false,
                "freePromotionStarted", false,
                "payType", "NONE",
                "seedBalance", Json.num(user, "rewardPoints", 0),
                "savedAmount", 0,
                "referredFriendCount", 0,
                "productReviewCount", 0);
    }

    private Map<String, Object> categoryJson(Map<String, Object> category) {
        long id = Json.num(category, "id", 0);
        Map<String, Object> json = Json.obj("id", id, "name", Json.str(category, "name", ""),
                "imgUrl", root + "/musely/web/img/category-" + id + ".png");
        List<Object> children = new ArrayList<>();
        for (Object child : Json.array(category.get("children"))) {
            children.add(categoryJson(Json.map(child)));
        }
        json.put("children", children);
        return json;
    }

    /** The shop categories (MPCategory2) with their sub-categories, as {"list":[...]}. */
    public synchronized Map<String, Object> categoriesJson() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> category : categories) {
            list.add(categoryJson(category));
        }
        return Json.obj("list", list);
    }

    /**
     * The cards of a deck (CardDataList) {"cardList":[...]}, newest first, at most max of them
     * (all when max is not positive). Cards of the deck "mw21" are contest cards (mW21).
     */
    public synchronized Map<String, Object> deckJson(String deck, int max) {
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> card : cards) {
            if (deck != null && deck.equals(Json.str(card, "deck", ""))) picked.add(card);
        }
        picked.sort((a, b) -> Long.compare(Json.num(b, "createdDays", 0), Json.num(a, "createdDays", 0)));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> card : picked) {
            if (max > 0 && list.size() >= max) break;
            long id = Json.num(card, "id", 0);
            String url = root + "/musely/web/img/card-" + id + ".png";
            String name = Json.str(card, "name", "");
            String state = Json.str(card, "state", "");
            List<Object> tags = new ArrayList<>();
            tags.add("ct:" + deck);
            tags.addAll(Json.array(card.get("treatments")));
            list.add(Json.obj(
                    "id", id,
                    "name", name,
                    "name2", name,
                    "state", state,
                    "nameAndState", state.isEmpty() ? name : name + ", " + state,
                    "title", Json.str(card, "title", ""),
                    "desc", Json.str(card, "desc", ""),
                    "cover", url,
                    "medias", new ArrayList<Object>(Arrays.asList(media(id, url))),
                    "treatments", Json.array(card.get("treatments")),
                    "fixedTags", tags,
                    "editorialStatus", 0,
                    "sortKey", "c" + id,
                    "updatedTime", days(card, "createdDays"),
                    "mW21", "mw21".equals(deck),
                    "firstPollResult", Json.obj("firstSelection", Json.obj("number", Json.array(card.get("voters")).size())),
                    "voted", false));
        }
        return Json.obj("cardList", list);
    }

    // ---------------------------------------------------------------- TeaDoctor

    /** The TeaDoctor user of a teapot user, created on the first TeaDoctor login. */
    public synchronized Map<String, Object> teadocUserOf(Map<String, Object> user) {
        long userId = Json.num(user, "id", 0);
        for (Map<String, Object> doc : teadocUsers.values()) {
            if (Json.num(doc, "userId", -1) == userId) return doc;
        }
        long id = nextTeadocUserId++;
        Map<String, Object> doc = Json.obj("id", id, "userId", userId, "email", Json.str(user, "email", ""),
                "firstName", Json.str(user, "firstName", ""), "lastName", Json.str(user, "lastName", ""),
                "ut", System.currentTimeMillis());
        teadocUsers.put(id, doc);
        return doc;
    }

    /** The id of the user's TeaDoctor user, or -1 while there is none. */
    public synchronized long teadocUserIdOf(long userId) {
        for (Map<String, Object> doc : teadocUsers.values()) {
            if (Json.num(doc, "userId", -1) == userId) return Json.num(doc, "id", 0);
        }
        return -1;
    }

    public synchronized String newTeadocSession(long teadocUserId) {
        String token = newToken("td-");
        teadocSessions.put(token, teadocUserId);
        return token;
    }

    public synchronized Map<String, Object> teadocUserForToken(String token) {
        Long id = token == null ? null : teadocSessions.get(token);
        return id == null ? null : teadocUsers.get(id);
    }

    /** The TeaDoctor visits and the prescriptions as kept (the Rx route group adds and changes them). */
    synchronized List<Map<String, Object>> visits() {
        return visits;
    }

    synchronized List<Map<String, Object>> prescriptions() {
        return prescriptions;
    }

    /** A TeaDoctor user (TeaDocUserData). */
    public synchronized Map<String, Object> teadocUserJson(Map<String, Object> doc) {
        String fn = Json.str(doc, "firstName", "");
        String ln = Json.str(doc, "lastName", "");
        return Json.obj("i", Json.num(doc, "id", 0), "e", Json.str(doc, "email", ""), "fn", fn, "ln", ln,
                "fullName", (fn + " " + ln).trim(), "g", Json.str(doc, "gender", ""),
                "dob", Json.str(doc, "dob", ""), "patientRole", true, "doctorRole", false,
                "ageAndGenderInfo", doc.get("dob") != null, "cov", Json.num(doc, "cov", 0),
                "ut", Json.num(doc, "ut", 0));
    }

    /**
     * The visits of a TeaDoctor user, {"list":[{"vd":{...}}]} (TeaDocVisitDataList); only the
     * given visit ids ("1,2") when ids is not empty.
     */
    public synchronized Map<String, Object> visitListJson(Map<String, Object> doc, String ids) {
        long docId = Json.num(doc, "id", 0);
        List<String> only = new ArrayList<>();
        if (ids != null && !ids.trim().isEmpty()) {
            for (String id : ids.split(",")) only.add(id.trim());
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> visit : visits) {
            if (Json.num(visit, "teadocUserId", -1) != docId) continue;
            if (!only.isEmpty() && !only.contains(String.valueOf(Json.num(visit, "id", 0)))) continue;
            list.add(Json.obj("vd", Json.obj(
                    "i", Json.num(visit, "id", 0),
                    "ct", days(visit, "createdDays"),
                    "ut", days(visit, "updatedDays"),
                    "st", Json.str(visit, "status", ""),
                    "a", Json.bool(visit, "active", false),
                    "arf", false,
                    "cet", visit.containsKey("consultEndDays") ? days(visit, "consultEndDays") : -1,
                    "adud", visit.get("doctor"),
                    "ud", teadocUserJson(doc),
                    "sd", Json.map(visit.get("service")),
                    "qtd", Json.array(visit.get("quests")),
                    "asd", Json.array(visit.get("assets")),
                    "mi", Json.str(visit, "mergedIds", ""))));
            if (visit.get("prdl") != null) Json.map(Json.map(list.get(list.size() - 1)).get("vd")).put("prdl", visit.get("prdl"));
            if (visit.get("tds") != null) Json.map(Json.map(list.get(list.size() - 1)).get("vd")).put("tds", visit.get("tds"));
        }
        return Json.obj("list", list);
    }
}
