/*
 * Pairs a FilterType with a drawable id, copying the type's label once; selected starts false.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;

/**
 * One entry of the photo filter strip: the filter, its thumbnail drawable and its label.
 */
public class FilterData implements Serializable {
    public FilterType type;
    public int imageId;
    public String label;
    public boolean selected;

    public FilterData(FilterType type, int imageId) {
        this.type = type;
        this.imageId = imageId;
        // A null type gets an empty label instead of failing.
        this.label = type == null ? "" : type.getLabel();
    }
}
