package com.syvemex.truspertips.activity.tip;

import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;

/**
 * Browses the pictures of a tip ("medias") from "position"; see MPPictuerBrowserActivity.
 */
public class PictuerBrowserActivity extends MPPictuerBrowserActivity {
}
