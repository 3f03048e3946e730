/*
 * Hands the comment thread key and item key to the nested list reader, producing MessageData
 * items.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.tip.MessageData;

/**
 * Teapot comment threads: {"td":{"_":n,"d":...}}, each comment a MessageData.
 */
public class TipCommentListResponse extends NestedListResponse {
    public TipCommentListResponse() {
        super("td", "d", MessageData.class);
    }
}
