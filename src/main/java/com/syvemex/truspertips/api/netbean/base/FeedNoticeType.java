/*
 * Notice type names that FeedNoticeData and Announcement match by exact name.
 */
package com.syvemex.truspertips.api.netbean.base;

public enum FeedNoticeType {
    at, dc, ddw, ep, ept, fan, fb, fl, ft, i, it, losp, ogt, pc, pp, rgt, t, th, ua, vt;
}
