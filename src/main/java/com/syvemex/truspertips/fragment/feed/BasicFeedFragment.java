/*
 * Deprecated abstract feed fragment that can scroll to top and makes subclasses supply three Rx
 * purchase actions and an event-logging hook.
 */
package com.syvemex.truspertips.fragment.feed;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;

@Deprecated
public abstract class BasicFeedFragment extends BasicFragment implements ScrollToTopListener {

    public abstract void buyFaceRx();

    public abstract void buyNeckRx();

    public abstract void buySpotRx();

    public abstract void logEvent();
}
