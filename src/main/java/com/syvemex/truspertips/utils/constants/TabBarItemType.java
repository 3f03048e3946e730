/*
 * Lists the five tabs that the main page can show.
 */
package com.syvemex.truspertips.utils.constants;

/**
 * The tabs of the main page. Broadcasts name a tab by String.valueOf of its constant.
 */
public enum TabBarItemType {
    ENURSE,
    SOCIAL,
    SHOP,
    TIPS,
    PROFILE
}
