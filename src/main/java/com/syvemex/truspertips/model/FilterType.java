/*
 * Each constant holds a fixed display label, returned by getLabel; CLEAR shows as "Original"
 * rather than its name.
 */
package com.syvemex.truspertips.model;

/**
 * Photo filters of the filter strip; CLEAR means no filter.
 */
public enum FilterType {
    CLEAR("Original"), ALBA("Alba"), AURORA("Aurora"), CARTOON("Cartoon"), IRIS("Iris"), MILA("Mila");

    private final String label;

    FilterType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
