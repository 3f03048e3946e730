package com.syvemex.truspertips.stubserver;

/** The stand-in server's routes for the Rx storefront, doctor visits, skin photos, Rx checkout and prescriptions (jobs H31-H37). */
class RxRoutes implements Routes {
}
