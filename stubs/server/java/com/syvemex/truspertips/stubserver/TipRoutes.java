package com.syvemex.truspertips.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The stand-in server's routes for tips: feed, search, detail, likes, collections, create and share. */
class TipRoutes implements Routes {

    @Override
    public String seed() {
        return "seed-tip.json";
    }

    @Override
    public StubServer.Response teapot(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        // Tip search ?q= (with the tip list's filters) and its suggestions: the titles holding the text
        if (req.is("GET", "s")) return StubServer.json(200, store.tipListJson(req.query));
        if (req.is("GET", "s", "cs")) {
            List<Object> suggestions = new ArrayList<>();
            String q = req.query.getOrDefault("q", "").trim().toLowerCase();
            for (Object o : Json.array(Json.map(store.tipListJson(req.query).get("mdl")).get("md"))) {
                String title = Json.str(Json.map(o), "t", "");
                if (!q.isEmpty() && title.toLowerCase().contains(q)) suggestions.add(Json.obj("text", title));
            }
            return StubServer.json(200, Json.obj("sgl", Json.obj("_", suggestions.size(), "sg", suggestions)));
        }
        // A new tip {"md":{...}} (vq=1): 201 {"md":{"i":id}}; an edit of the user's own tip likewise. Its text is b's infoStr (MessageInfo)
        if (req.is("POST", "a", "at") || req.is("PUT", "a", "at", "*")) {
            Map<String, Object> md = Json.map(Json.parseObject(req.body).get("md"));
            Map<String, Object> tip = "PUT".equals(req.method) ? store.tip(number(req.seg(2))) : null;
            if ("PUT".equals(req.method) && (tip == null || Json.num(tip, "userId", -1) != userId)) {
                return StubServer.text(404, "No such tip of yours");
            }
            if (tip == null) tip = store.addTip(Json.obj("userId", userId, "likes", 0, "createdDays", 0));
            tip.put("title", Json.str(md, "t", ""));
            tip.put("text", Json.str(Json.parseObject(Json.str(md, "b", "")), "infoStr", Json.str(md, "b", "")));
            tip.put("topicId", Json.num(md, "ti", Json.num(tip, "topicId", 0)));
            tip.put("visibility", Json.str(md, "v", "p"));
            tip.put("video", Json.num(md, "vt", 0) > 0);
            if (md.get("m") instanceof List) tip.put("media", md.get("m"));
            return StubServer.json("PUT".equals(req.method) ? 200 : 201, Json.obj("md", Json.obj("i", tip.get("id"))));
        }
        // An asset taken off a page of the user's tip being edited: it leaves that tip's media (its pages and their items)
        if (req.is("DELETE", "as", "*")) {
            long assetId = number(req.seg(1));
            for (Map<String, Object> tip : store.tipsBy(userId)) removeAsset(Json.array(tip.get("media")), assetId);
            store.list("assets").removeIf(a -> Json.num(Json.map(a), "id", -1) == assetId && Json.num(Json.map(a), "userId", -1) == userId);
            return StubServer.noContent();
        }
        if (req.path.size() >= 3 && "a".equals(req.seg(0)) && "vt".equals(req.seg(1))) {
            Map<String, Object> tip = store.tip(number(req.seg(2)));
            if (tip == null) return null;
            if (req.is("DELETE", "a", "vt", "*")) {
                if (Json.num(tip, "userId", -1) != userId) return StubServer.text(403, "Not your tip");
                store.removeTip(tip);
                return StubServer.noContent();
            }
            // This user's like state: the body "l", "ls", "s", "u" or "d"
            if (req.is("PUT", "a", "vt", "*", "fs") || req.is("PUT", "a", "vt", "*", "vs")) {
                store.setFavorState(userId, tip, req.body.trim());
                return StubServer.json(200, store.tipDetailJson(tip));
            }
            if (req.is("POST", "a", "vt", "*", "ac")) {
                store.list("tipReports").add(Json.obj("tipId", tip.get("id"), "userId", userId, "reason", req.body));
                return StubServer.text(201, "1");
            }
            // The share link of a tip, and the notice of a share made (answered with the coins earned: none here)
            if (req.is("GET", "a", "vt", "*", "su")) {
                String link = store.expand("{root}/musely/web/tips/" + tip.get("id")) + "?c=" + req.query.getOrDefault("c", "");
                return StubServer.json(200, Json.obj("su", link));
            }
            // A share of the tip to all friends with a message {"b":text,"v":"f"}
            if (req.is("POST", "a", "vt", "*", "rc")) {
                tip.put("shares", Json.num(tip, "shares", 0) + 1);
                store.list("tipReposts").add(Json.obj("tipId", tip.get("id"), "userId", userId, "md", Json.parseObject(req.body)));
                return StubServer.json(201, Json.obj("i", tip.get("id")));
            }
            if (req.is("PUT", "a", "vt", "*", "rs")) {
                tip.put("shares", Json.num(tip, "shares", 0) + 1);
                store.list("tipShares").add(Json.obj("tipId", tip.get("id"), "userId", userId, "notice", Json.parseObject(req.body)));
                return StubServer.text(200, "0");
            }
            return null;
        }
        // A comment's like by this user: the body "l" or "n"
        if (req.is("PUT", "a", "vttt", "*", "vs")) {
            Map<String, Object> comment = store.tipComment(number(req.seg(2)));
            if (comment == null) return StubServer.text(404, "No such comment");
            Map<String, Object> votes = Json.map(comment.get("votes"));
            votes.put(String.valueOf(userId), req.body.trim());
            comment.put("votes", votes);
            return StubServer.noContent();
        }
        // A collection's data (FolderData), and a search of a user's collections ?foi=owner&q=text&s=offset&n=size
        if (req.is("GET", "a", "vf", "f", "*")) {
            Map<String, Object> folder = store.folder(number(req.seg(3)));
            return folder == null ? StubServer.text(404, "No such collection") : StubServer.json(200, folderJson(store, folder));
        }
        if (req.is("GET", "a", "vf", "s")) {
            String q = req.query.getOrDefault("q", "").trim().toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Object o : Json.array(Json.map(store.foldersJson(number(req.query.getOrDefault("foi", ""))).get("fdl")).get("fd"))) {
                if (Json.str(Json.map(o), "n", "").toLowerCase().contains(q)) found.add(o);
            }
            int from = (int) Math.min(found.size(), Math.max(0, number(req.query.getOrDefault("s", "0"))));
            int size = (int) number(req.query.getOrDefault("n", "20"));
            found = new ArrayList<>(found.subList(from, size < 0 ? found.size() : Math.min(found.size(), from + size)));
            return StubServer.json(200, Json.obj("fdl", Json.obj("_", found.size(), "fd", found)));
        }
        // A new collection of the user {"n":name,"d":description}, and an edit of one of the user's own
        if (req.is("POST", "a", "vf", "f") || req.is("PUT", "a", "vf", "f", "*")) {
            Map<String, Object> body = Json.parseObject(req.body);
            Map<String, Object> folder = "PUT".equals(req.method) ? store.folder(number(req.seg(3)))
                    : store.addFolder(Json.obj("userId", userId, "tips", new ArrayList<>(), "createdDays", 0));
            if (folder == null) return StubServer.text(404, "No such collection");
            if (Json.num(folder, "userId", -1) != userId) return StubServer.text(403, "Not your collection");
            folder.put("name", Json.str(body, "n", ""));
            folder.put("description", Json.str(body, "d", ""));
            return StubServer.json("PUT".equals(req.method) ? 200 : 201, folderJson(store, folder));
        }
        // The tips of a collection; adding ({"i":tipId}) and taking out a tip of the user's own collection
        if (req.path.size() >= 5 && req.is(req.method, "a", "vf", "f", "*", "i", "t")
                || req.is("DELETE", "a", "vf", "f", "*", "i", "t", "*")) {
            Map<String, Object> folder = store.folder(number(req.seg(3)));
            if (folder == null) return StubServer.text(404, "No such collection");
            if ("GET".equals(req.method)) {
                return StubServer.json(200, req.query.getOrDefault("a", "").isEmpty() ? store.folderTipsJson(folder)
                        : Json.obj("mdl", Json.obj("_", 0, "md", new ArrayList<>())));
            }
            if (Json.num(folder, "userId", -1) != userId) return StubServer.text(403, "Not your collection");
            List<Object> ids = Json.array(folder.get("tips"));
            folder.put("tips", ids);
            long tipId = "DELETE".equals(req.method) ? number(req.seg(6)) : Json.num(Json.parseObject(req.body), "i", -1);
            boolean held = ids.removeIf(id -> String.valueOf(id).equals(String.valueOf(tipId)));
            if ("DELETE".equals(req.method)) return held ? StubServer.noContent() : StubServer.text(404, "Not in the collection");
            if (store.tip(tipId) == null) return StubServer.text(404, "No such tip");
            ids.add(tipId);
            return held ? StubServer.text(409, "Already in the collection")
                    : StubServer.json(201, Json.obj("fid", folder.get("id"), "i", tipId));
        }
        return null;
    }

    /** One collection as its owner's collection list gives it. */
    private static Map<String, Object> folderJson(Store store, Map<String, Object> folder) {
        for (Object o : Json.array(Json.map(store.foldersJson(Json.num(folder, "userId", -1)).get("fdl")).get("fd"))) {
            if (Json.num(Json.map(o), "i", -2) == Json.num(folder, "id", -1)) return Json.map(o);
        }
        return null;
    }

    private static void removeAsset(List<Object> media, long assetId) {
        media.removeIf(m -> Json.num(Json.map(m), "i", -1) == assetId);
        for (Object m : media) removeAsset(Json.array(Json.map(m).get("cm")), assetId);
    }

    private static long number(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
