/*
 * Up or down movement reported when a gesture ends, or STOP before any movement.
 */
package com.syvemex.truspertips.widget.recycler.scrollableView;

/** Direction of the last scroll gesture. */
public enum ScrollState {
    STOP, UP, DOWN
}
