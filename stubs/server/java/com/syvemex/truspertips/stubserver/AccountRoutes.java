package com.syvemex.truspertips.stubserver;

/** The stand-in server's routes for sign-up, verification codes, guest upgrade, settings, profile and addresses (jobs A1-B7). */
class AccountRoutes implements Routes {
}
