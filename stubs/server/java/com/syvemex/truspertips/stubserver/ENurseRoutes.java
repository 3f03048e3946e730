package com.syvemex.truspertips.stubserver;

/** The stand-in server's routes for doctor chat and rating, eNurse check-ups, journeys, reviews, contest and daily check-in (jobs H38-I45). */
class ENurseRoutes implements Routes {
}
