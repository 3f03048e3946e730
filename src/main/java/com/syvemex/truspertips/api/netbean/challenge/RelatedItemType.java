/*
 * Maps the related-item kinds to and from the short strings used on the wire.
 */
package com.syvemex.truspertips.api.netbean.challenge;

/**
 * What a related item of a challenge or post points to; value is the wire form.
 */
public enum RelatedItemType {
    TIP("t"), THEME("th");

    private final String value;

    RelatedItemType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type for a wire value, or null when unknown. */
    public static RelatedItemType fromValue(String value) {
        for (RelatedItemType type : values()) {
            // Compared case-sensitively against each constant; a null or "" value matches none and
            // yields null, never an exception.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
