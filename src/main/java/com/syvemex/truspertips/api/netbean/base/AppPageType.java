/*
 * Page names that Announcement and FeedNoticeData match by exact name.
 */
package com.syvemex.truspertips.api.netbean.base;

public enum AppPageType {
    dc, ew;
}
