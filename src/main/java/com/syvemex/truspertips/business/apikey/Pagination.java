/*
 * Maps paging concepts to the short query keys sent to the server, e.g. PAGE_SIZE to "n" and
 * OFFSET to "s".
 */
package com.syvemex.truspertips.business.apikey;

/**
 * Query parameter names of paged requests.
 */
public enum Pagination {
    PAGE_SIZE("n"),
    OFFSET("s"),
    AFTER("a"),
    BEFORE("b");

    private final String value;

    Pagination(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
