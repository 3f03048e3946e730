package com.syvemex.truspertips.stubserver;

/** The stand-in server's routes for orders, returns, subscriptions, gift cards, group buy, rewards, membership and referrals (jobs F24-G30). */
class OrderRoutes implements Routes {
}
