/*
 * A single no-argument callback, scrollToTop, returning nothing.
 */
package com.syvemex.truspertips.listener;

/**
 * A tab page that scrolls back to its top when its tab is tapped again.
 */
public interface ScrollToTopListener {

    void scrollToTop();
}
