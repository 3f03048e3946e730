/*
 * Contract for views whose vertical offset can be read, scrolled to absolutely, and watched
 * through ObservableScrollViewCallbacks.
 */
package com.syvemex.truspertips.widget.recycler.scrollableView;

import android.view.ViewGroup;

/** A view whose vertical scroll position can be read, set and observed. */
public interface Scrollable {
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void scrollVerticallyTo(int y);

    int getCurrentScrollY();

    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
