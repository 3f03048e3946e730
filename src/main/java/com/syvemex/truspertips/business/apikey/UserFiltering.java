/*
 * Each constant carries the short query key for one search filter, read through getValue, e.g.
 * EMAIL gives "e".
 */
package com.syvemex.truspertips.business.apikey;

/**
 * Filters of the user search: the query parameter each one sets.
 */
public enum UserFiltering {
    NAME("nm"),
    EMAIL("e"),
    PHONE("mp"),
    KEYWORD("q");

    private final String value;

    UserFiltering(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
