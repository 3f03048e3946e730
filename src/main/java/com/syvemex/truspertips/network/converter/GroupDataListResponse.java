/*
 * Hands the group list key and item key to the nested list reader, so entries come back as
 * GroupData.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.group.GroupData;

/**
 * Teapot group lists: {"gdl":{"_":n,"gd":...}}.
 */
public class GroupDataListResponse extends NestedListResponse {
    public GroupDataListResponse() {
        super("gdl", "gd", GroupData.class);
    }
}
