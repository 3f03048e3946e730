package com.syvemex.truspertips.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The stand-in server's routes for the older pages (invite rewards). */
class PageRoutes implements Routes {

    @Override
    public String seed() {
        return "seed-pages.json";
    }

    @Override
    public StubServer.Response teapot(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        if (req.is("GET", "a", "tr", "h", "inv")) {
            // the invite rewards: one for each user who joined by this user's invite, newest first
            long points = Json.num(store.object("communityConfig"), "invitePoints", 0);
            List<Map<String, Object>> events = new ArrayList<>();
            for (Map<String, Object> other : store.users()) {
                if (Json.num(other, "invitedBy", -1) != userId) continue;
                Map<String, Object> joined = store.userJson(other);
                events.add(Json.obj("points", points, "eventTime", Json.num(joined, "ct", 0), "relatedUser", joined,
                        "describes", "<b>" + Json.str(joined, "n", "") + "</b> joined with your invite"));
            }
            events.sort((x, y) -> Long.compare(Json.num(y, "eventTime", 0), Json.num(x, "eventTime", 0)));
            return StubServer.json(200, Json.obj("red", events));
        }
        return null;
    }
}
