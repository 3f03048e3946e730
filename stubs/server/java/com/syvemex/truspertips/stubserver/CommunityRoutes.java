package com.syvemex.truspertips.stubserver;

/** The stand-in server's routes for discussions, groups, friends, challenges and notifications (jobs D13-E17). */
class CommunityRoutes implements Routes {
}
