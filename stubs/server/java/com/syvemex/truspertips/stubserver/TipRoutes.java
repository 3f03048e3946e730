package com.syvemex.truspertips.stubserver;

/** The stand-in server's routes for tips: feed, search, detail, likes, collections, create and share (jobs C8-C12). */
class TipRoutes implements Routes {
}
