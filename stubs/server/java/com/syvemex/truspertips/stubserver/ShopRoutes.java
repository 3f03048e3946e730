package com.syvemex.truspertips.stubserver;

/** The stand-in server's routes for shop browse, search, product page, cart, wish list and checkout (jobs F19-F23). */
class ShopRoutes implements Routes {
}
