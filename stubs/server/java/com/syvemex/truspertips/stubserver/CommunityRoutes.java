package com.syvemex.truspertips.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The stand-in server's routes for discussions, groups, friends, challenges and notifications. */
class CommunityRoutes implements Routes {

    private long nextId = 22500;

    @Override
    public String seed() {
        return "seed-community.json";
    }

    @Override
    public StubServer.Response teapot(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        // discussions: like, reply, new discussion
        if (req.is("PUT", "a", "vtr", "*", "v")) {
            Map<String, Object> post = store.post(number(req.seg(2)));
            if (post == null) return StubServer.text(404, "No such post");
            List<Object> likedBy = list(post, "likedBy");
            boolean like = "l".equalsIgnoreCase(req.body.trim());
            if (like != likedBy.contains(userId)) {
                if (like) likedBy.add(userId); else likedBy.remove(Long.valueOf(userId));
                post.put("likes", Math.max(0, Json.num(post, "likes", 0) + (like ? 1 : -1)));
            }
            return StubServer.text(200, like ? "l" : "n");
        }
        if (req.is("POST", "a", "vtr", "t", "*")) {
            Map<String, Object> post = store.post(number(req.seg(3)));
            if (post == null) return StubServer.text(404, "No such post");
            Map<String, Object> md = Json.map(Json.parseObject(req.body).get("md"));
            String text = Json.str(md, "b", "").trim();
            if (text.isEmpty() && md.get("m") == null) return StubServer.text(400, "Empty reply");
            long id = nextId++;
            list(post, "replies").add(Json.obj("id", id, "userId", userId, "text", text, "createdDays", 0L));
            return StubServer.json(201, Json.obj("md", Json.obj("i", id, "b", text)));
        }
        if (req.is("POST", "a", "vtr")) {
            Map<String, Object> md = Json.map(Json.parseObject(req.body).get("md"));
            String text = Json.str(md, "b", "").trim();
            if (text.isEmpty()) return StubServer.text(400, "A discussion needs a text");
            long id = nextId++;
            Map<String, Object> post = Json.obj("id", id, "groupId", Json.num(md, "g", 0), "userId", userId,
                    "title", Json.str(md, "t", ""), "text", text, "likes", 0L, "replies", new ArrayList<>(),
                    "createdDays", 0L);
            if (md.get("ti") != null) post.put("topicId", Json.num(md, "ti", 0));
            if (!uploaded(md).isEmpty()) post.put("m", uploaded(md));
            store.posts().add(post);
            return StubServer.json(201, Json.obj("md", Json.obj("i", id, "li", Json.num(md, "li", 0))));
        }

        if (req.is("PUT", "a", "vtr", "*")) {
            Map<String, Object> post = store.post(number(req.seg(2)));
            if (post == null || Json.num(post, "userId", -1) != userId) return StubServer.text(404, "No such post of yours");
            Map<String, Object> md = Json.map(Json.parseObject(req.body).get("md"));
            String text = Json.str(md, "b", "").trim();
            if (text.isEmpty()) return StubServer.text(400, "A discussion needs a text");
            post.put("text", text);
            if (!uploaded(md).isEmpty()) post.put("m", uploaded(md));
            return StubServer.json(200, Json.obj("md", Json.obj("i", Json.num(post, "id", 0))));
        }

        // groups: profile, join, search, create
        if (req.is("GET", "a", "vg", "g", "*")) {
            Map<String, Object> group = group(store, number(req.seg(3)));
            return group == null ? StubServer.text(404, "No such group") : StubServer.json(200, Json.obj("gd", store.groupJson(group, userId)));
        }
        if (req.is("POST", "a", "vg", "g", "*", "pu")) {
            Map<String, Object> group = group(store, number(req.seg(3)));
            if (group == null) return StubServer.text(404, "No such group");
            // a request to join: pending until the group's owner accepts it
            if (!Json.array(group.get("members")).contains(userId) && !list(group, "pending").contains(userId)) {
                list(group, "pending").add(userId);
            }
            return StubServer.noContent();
        }
        if (req.is("GET", "a", "vg", "s")) {
            String q = req.query.getOrDefault("q", "").trim().toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> group : store.groups()) {
                if (Json.str(group, "name", "").toLowerCase().contains(q)) found.add(store.groupJson(group, userId));
            }
            return StubServer.json(200, Json.obj("gdl", Json.obj("_", found.size(), "gd", found)));
        }
        if (req.is("POST", "a", "vg")) {
            Map<String, Object> gd = Json.map(Json.parseObject(req.body).get("gd"));
            String name = Json.str(gd, "n", "").trim();
            if (name.isEmpty()) return StubServer.text(400, "A group needs a name");
            long id = nextId++;
            Map<String, Object> group = Json.obj("id", id, "name", name, "body", Json.str(gd, "b", ""),
                    "createdDays", 0L, "members", Json.list(userId), "ownerId", userId);
            store.groups().add(group);
            return StubServer.json(201, Json.obj("gd", store.groupJson(group, userId)));
        }

        // friends: follow, friend requests, unfriend, block, search, suggestions, invites
        if (req.is("PUT", "a", "vu", "u", "*", "f")) {
            long id = number(req.seg(3));
            if (store.user(id) == null) return StubServer.text(404, "No such user");
            List<Object> follows = list(user, "followIds");
            follows.remove(Long.valueOf(id));
            if ("1".equals(req.body.trim())) follows.add(id);
            return StubServer.noContent();
        }
        if (req.is("POST", "a", "mf", "fi")) {
            long id = number(req.body.trim());
            if (store.user(id) == null || id == userId) return StubServer.text(404, "No such user");
            List<Object> pending = list(user, "pendingFriendIds");
            if (!pending.contains(id) && !list(user, "friendIds").contains(id)) pending.add(id);
            return StubServer.noContent();
        }
        if (req.is("DELETE", "a", "mf", "iu", "*")) {
            list(user, "pendingFriendIds").remove(Long.valueOf(number(req.seg(3))));
            return StubServer.noContent();
        }
        if (req.is("DELETE", "a", "mf", "f", "*")) {
            long id = number(req.seg(3));
            Map<String, Object> other = store.user(id);
            if (other == null || !list(user, "friendIds").remove(Long.valueOf(id))) return StubServer.text(404, "Not a friend");
            list(other, "friendIds").remove(Long.valueOf(userId));
            return StubServer.noContent();
        }
        if (req.is("POST", "a", "vmp", "ub", "i")) {
            long id = Json.num(Json.parseObject(req.body), "i", -1);
            if (store.user(id) == null) return StubServer.text(404, "No such user");
            List<Object> blocked = list(user, "blockedIds");
            if (!blocked.contains(id)) blocked.add(id);
            return StubServer.noContent();
        }
        if (req.is("DELETE", "a", "vmp", "ub", "i", "*")) {
            list(user, "blockedIds").remove(Long.valueOf(number(req.seg(4))));
            return StubServer.noContent();
        }
        if (req.is("GET", "a", "vu", "s") || req.is("GET", "a", "mf", "r")) {
            String q = req.query.getOrDefault("q", req.query.getOrDefault("k", "")).replace("%20", " ").trim().toLowerCase();
            boolean suggest = "mf".equals(req.seg(1));
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> other : store.users()) {
                long id = Json.num(other, "id", 0);
                String name = (Json.str(other, "firstName", "") + " " + Json.str(other, "lastName", "")).toLowerCase();
                if (id == userId || Json.bool(other, "guest", false) || list(user, "blockedIds").contains(id)) continue;
                if (suggest ? list(user, "friendIds").contains(id) : !name.contains(q)) continue;
                found.add(store.otherUserJson(userId, other));
            }
            return StubServer.json(200, Json.obj("udl", Json.obj("_", found.size(), "ud", found)));
        }
        if (req.is("GET", "a", "vmp", "fd") || req.is("GET", "a", "vmp", "fg")) {
            return StubServer.json(200, store.followsJson(userId, "fg".equals(req.seg(2))));
        }
        if (req.is("GET", "a", "vmp", "inv", "u") || req.is("GET", "a", "vmp", "inv", "du")) {
            // the users this user invited, or (du) the users whom those invited
            List<Object> invited = new ArrayList<>();
            for (Map<String, Object> other : store.users()) {
                if (Json.num(other, "invitedBy", -1) == userId) invited.add(Json.num(other, "id", 0));
            }
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> other : store.users()) {
                long by = Json.num(other, "invitedBy", -1);
                if ("u".equals(req.seg(3)) ? by == userId : invited.contains(by)) found.add(store.userJson(other));
            }
            return StubServer.json(200, Json.obj("udl", Json.obj("_", found.size(), "ud", found)));
        }
        if (req.is("GET", "a", "vmp", "inv")) {
            List<Object> invited = new ArrayList<>();
            for (Map<String, Object> other : store.users()) {
                if (Json.num(other, "invitedBy", -1) == userId) invited.add(Json.num(other, "id", 0));
            }
            int descendants = 0;
            for (Map<String, Object> other : store.users()) {
                if (invited.contains(Json.num(other, "invitedBy", -1))) descendants++;
            }
            int joined = invited.size();
            return StubServer.json(200, Json.obj("code", "M" + userId, "invd", Json.obj("nui", joined,
                    "ndui", descendants, "pe", joined * Json.num(store.object("communityConfig"), "invitePoints", 0))));
        }

        // challenges: detail for a day, complete or undo an exercise, invite friends
        if (req.is("GET", "a", "vch", "ch", "*") || req.is("PUT", "a", "vch", "ch", "*", "ce", "*")
                || req.is("DELETE", "a", "vch", "ch", "*", "ce", "*")) {
            Map<String, Object> challenge = challenge(store, number(req.seg(3)));
            if (challenge == null) return StubServer.text(404, "No such challenge");
            Map<String, Object> days = Json.map(store.object("challengeProgress").computeIfAbsent(userId + ":" + req.seg(3),
                    k -> Json.obj()));
            String day = req.query.getOrDefault("sd", Json.str(days, "lastDay", ""));
            days.put("lastDay", day);
            if (!"GET".equals(req.method)) {
                if (!exerciseIds(challenge).contains(req.seg(5))) return StubServer.text(404, "No such exercise");
                List<Object> done = list(days, day);
                done.remove(req.seg(5));
                if ("PUT".equals(req.method)) done.add(req.seg(5));
            }
            return StubServer.json(200, challengeJson(store, challenge, user, userId));
        }
        if (req.is("GET", "a", "vch", "ch", "*", "f")) {
            List<Object> found = new ArrayList<>();
            for (Object id : Json.array(user.get("friendIds"))) {
                Map<String, Object> friend = store.user(Json.num(Json.obj("id", id), "id", -1));
                if (friend != null && store.object("challengeProgress").containsKey(id + ":" + req.seg(3))) {
                    found.add(store.userJson(friend));
                }
            }
            return StubServer.json(200, Json.obj("udl", Json.obj("_", found.size(), "ud", found)));
        }
        if (req.is("POST", "a", "vch", "ch", "*", "iu")) {
            if (challenge(store, number(req.seg(3))) == null) return StubServer.text(404, "No such challenge");
            for (Object id : Json.array(Json.parseObject(req.body).get("ui"))) {
                store.list("challengeInvites").add(Json.obj("challengeId", number(req.seg(3)), "from", userId, "to", id));
            }
            return StubServer.noContent();
        }

        // A challenge's share link (esl/cs?ci=), as text, and the e-mail template {"tmd":{"ms":subject,"mbt":html}}
        // of a challenge invite (td/cs?ci=)
        if (req.is("GET", "a", "mfe", "esl", "cs") || req.is("GET", "a", "mfe", "td", "cs")) {
            Map<String, Object> challenge = challenge(store, number(req.query.getOrDefault("ci", "")));
            if (challenge == null) return StubServer.text(404, "No such challenge");
            String link = store.expand("{root}/musely/web/challenges/" + Json.num(challenge, "id", 0) + "?fu=" + userId);
            if ("esl".equals(req.seg(2))) return StubServer.text(200, link);
            String title = Json.str(challenge, "title", "");
            return StubServer.json(200, Json.obj("tmd", Json.obj("ms", "Join me in the " + title,
                    "mbt", "<p>" + Json.str(challenge, "description", "") + "</p><p><a href=\"" + link + "\">" + title + "</a></p>")));
        }

        // notifications: the You tab (requests and replies to me) and the News tab (friends' activity)
        if (req.is("GET", "a", "vr", "i")) return StubServer.json(200, messages(store, "notifications", userId));
        if (req.is("POST", "a", "vi", "ia")) return StubServer.json(200, messages(store, "activities", userId));
        if (req.is("PUT", "a", "vr", "i", "*")) {
            // The answer {"a":"ACCEPT"|"DECLINE"} to a request of the You tab; an accepted friend request makes friends
            Map<String, Object> request = null;
            for (Object o : store.list("notifications")) {
                Map<String, Object> item = Json.map(o);
                if (Json.num(item, "id", -1) == number(req.seg(3)) && Json.num(item, "toUserId", -1) == userId) request = item;
            }
            if (request == null) return StubServer.text(404, "No such request");
            Map<String, Object> from = store.user(Json.num(request, "fromUserId", -1));
            if (from != null && Json.num(request, "topicId", 0) == 200
                    && "ACCEPT".equals(Json.str(Json.parseObject(req.body), "a", ""))) {
                long fromId = Json.num(from, "id", 0);
                if (!list(user, "friendIds").contains(fromId)) list(user, "friendIds").add(fromId);
                if (!list(from, "friendIds").contains(userId)) list(from, "friendIds").add(userId);
                list(from, "pendingFriendIds").remove(Long.valueOf(userId));
            }
            store.list("notifications").remove(request);
            return StubServer.noContent();
        }
        return null;
    }

    /**
     * The seed's entries of this kind for the user as a message list {"mdl":{"_":n,"md":[...]}}, newest first; an entry
     * naming a post ("postId") carries it as the attached message "rm".
     */
    private static Map<String, Object> messages(Store store, String key, long userId) {
        List<Object> list = new ArrayList<>();
        for (Object o : store.list(key)) {
            Map<String, Object> item = Json.map(o);
            if (Json.num(item, "toUserId", -1) != userId) continue;
            Map<String, Object> md = Json.obj("i", Json.num(item, "id", 0), "t", Json.str(item, "text", ""), "b", Json.str(item, "text", ""),
                    "mt", Json.str(item, "type", "TR"), "ti", Json.num(item, "topicId", 0), "ct", System.currentTimeMillis() + Json.num(item, "createdDays", 0) * 86400000L);
            md.put("ut", md.get("ct"));
            Map<String, Object> from = store.user(Json.num(item, "fromUserId", -1));
            if (from != null) md.put("o", store.userJson(from));
            Map<String, Object> post = store.post(Json.num(item, "postId", -1));
            // the discussion ("h") the entry is about, which the row opens
            if (post != null) md.put("rm", Json.obj("i", Json.num(post, "id", 0), "mt", "h",
                    "t", Json.str(post, "title", ""), "b", Json.str(post, "text", "")));
            list.add(0, md);
        }
        return Json.obj("mdl", Json.obj("_", list.size(), "md", list));
    }

    private static Map<String, Object> challengeJson(Store store, Map<String, Object> challenge, Map<String, Object> user,
                                                     long userId) {
        String cid = Json.str(challenge, "id", "");
        Map<String, Object> days = Json.map(store.object("challengeProgress").get(userId + ":" + cid));
        List<Object> done = Json.array(days.get(Json.str(days, "lastDay", "")));
        int points = 0;
        for (Map.Entry<String, Object> day : days.entrySet()) {
            if (day.getValue() instanceof List) points += ((List<?>) day.getValue()).size() * Json.num(challenge, "points", 0);
        }
        List<Object> exercises = new ArrayList<>();
        for (Object o : Json.array(challenge.get("exercises"))) {
            Map<String, Object> exercise = new java.util.LinkedHashMap<>(Json.map(o));
            exercise.put("completed", done.contains(Json.str(exercise, "id", "")));
            exercises.add(exercise);
        }
        int friends = 0;
        for (Object id : Json.array(user.get("friendIds"))) {
            if (store.object("challengeProgress").containsKey(id + ":" + cid)) friends++;
        }
        return Json.obj("id", Json.num(challenge, "id", 0), "type", Json.str(challenge, "type", ""),
                "title", Json.str(challenge, "title", ""), "subTitle", Json.str(challenge, "subTitle", ""),
                "description", Json.str(challenge, "description", ""), "exerciseDataList", exercises,
                "participant", store.userJson(user), "pointsEarned", points, "currentProgress", done.size(),
                "numberOfParticipatingFriends", friends, "friendsBonusMultiplier", Json.num(challenge, "friendsBonusMultiplier", 1));
    }

    /** The post's media that were uploaded as assets (an asset id "i"); local files never reach the server. */
    private static List<Object> uploaded(Map<String, Object> md) {
        List<Object> media = new ArrayList<>();
        for (Object o : Json.array(md.get("m"))) {
            if (Json.num(Json.map(o), "i", 0) > 0) media.add(o);
        }
        return media;
    }

    private static List<Object> exerciseIds(Map<String, Object> challenge) {
        List<Object> ids = new ArrayList<>();
        for (Object o : Json.array(challenge.get("exercises"))) ids.add(Json.str(Json.map(o), "id", ""));
        return ids;
    }

    private static Map<String, Object> challenge(Store store, long id) {
        for (Object o : store.list("challenges")) {
            if (Json.num(Json.map(o), "id", -1) == id) return Json.map(o);
        }
        return null;
    }

    private static Map<String, Object> group(Store store, long id) {
        for (Map<String, Object> group : store.groups()) {
            if (Json.num(group, "id", -1) == id) return group;
        }
        return null;
    }

    /** The map's list under key, created (and kept) when missing. */
    private static List<Object> list(Map<String, Object> map, String key) {
        if (!(map.get(key) instanceof List)) map.put(key, new ArrayList<>());
        return Json.array(map.get(key));
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
