/*
 * Hands the folder list key and item key to the nested list reader, producing a list of
 * FolderData.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.FolderData;

/**
 * Teapot folder (collection) lists: {"fdl":{"_":n,"fd":...}}.
 */
public class FolderDataListResponse extends NestedListResponse {
    public FolderDataListResponse() {
        super("fdl", "fd", FolderData.class);
    }
}
