/*
 * Hands the user list key and item key to the nested list reader, producing UserData items.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.user.UserData;

/**
 * Teapot user lists: {"udl":{"_":n,"ud":...}}.
 */
public class UserDataListResponse extends NestedListResponse {
    public UserDataListResponse() {
        super("udl", "ud", UserData.class);
    }
}
