/*
 * Common interface for the pixel filters that work on the Image buffer.
 */
package com.syvemex.truspertips.activity.addtip.filter;

/**
 * A filter that rewrites the pixels of an Image and returns it.
 */
public interface IImageFilter {
    /**
     * The implementations shown change the image in place and return the same object.
     */
    Image process(Image image);
}
