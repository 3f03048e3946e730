package com.syvemex.truspertips.fragment.journey;

/**
 * A check-up step action that the user does away from the app (a ClientAction, e.g. apply the cream): the page
 * shows the step's day and the action's texts, and its button reports the action done.
 */
public class JourneyClientPageFragment extends JourneyPageFragment {
}
