/*
 * Feeds a list of SuperTipData items to BaseSuperTipAdapter, with "Related Tips" as the fixed
 * header text.
 */
package com.syvemex.truspertips.adpater.tip;

import com.syvemex.truspertips.model.SuperTipData;

import java.util.List;

/**
 * The related tips under a tip's detail, shown as tip cards.
 */
public class BaseTipAdapter extends BaseSuperTipAdapter {

    public BaseTipAdapter(List<SuperTipData> data) {
        super(data, "Related Tips");
    }
}
