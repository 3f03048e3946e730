package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.share.TipShareActivity;

/**
 * The share sheet shown once a tip is published with "share" on: the tip's share page, for the tip
 * Constants.INTENT_TIP_ID (Constants.INTENT_TIP when the upload had it; "vt" marks a video tip).
 */
public class TipShareAfterPublishedActivity extends TipShareActivity {
}
