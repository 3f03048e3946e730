package com.syvemex.truspertips.stubserver;

import java.util.Map;

/**
 * One group of the stand-in server's routes, kept in a file of its own (accounts, tips, community, shop,
 * orders and rewards, Rx, eNurse). StubServer asks each group in turn, holding the Store's lock, after its
 * own routes; a group answers null for a request that it does not serve. A group's seed data sits beside
 * StubServer in the file that seed() names and is merged into seed.json (lists are joined, objects merged).
 */
interface Routes {

    /** A teapot request (path after tp/r1) that needs no token: sign-up, codes, checks. */
    default StubServer.Response teapotOpen(StubServer.Request req, Store store) {
        return null;
    }

    /** A teapot request (path after tp/r1) of a signed-in user. */
    default StubServer.Response teapot(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        return null;
    }

    /** A teashop request of a signed-in user. */
    default StubServer.Response teashop(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        return null;
    }

    /** A TeaDoctor request of a signed-in TeaDoctor user. */
    default StubServer.Response teadoc(StubServer.Request req, Store store, Map<String, Object> doc) {
        return null;
    }

    /** The name of this group's seed file beside StubServer, or null. */
    default String seed() {
        return null;
    }
}
