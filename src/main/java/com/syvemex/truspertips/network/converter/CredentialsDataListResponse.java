/*
 * Hands the credential list key and item key to the nested list reader, so each entry is read into
 * CredentialsData.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.user.CredentialsData;

/**
 * Teapot credential lists: {"cl":{"_":n,"c":...}}.
 */
public class CredentialsDataListResponse extends NestedListResponse {
    public CredentialsDataListResponse() {
        super("cl", "c", CredentialsData.class);
    }
}
