/*
 * Image filter that replaces each pixel with its weighted luminance in all three channels.
 */
package com.syvemex.truspertips.activity.addtip.filter;

/**
 * BlackWhiteFilter: each pixel becomes its luminance grey.
 */
public class BlackWhiteFilter implements IImageFilter {

    public Image process(final Image image) {
        for (int x = 0; x < image.getWidth(); ++x) {
            for (int y = 0; y < image.getHeight(); ++y) {
                // Pure red (255, 0, 0) gives 0.299 × 255 = 76.2, which truncates to 76. Writes go
                // into the Image buffer and reach the bitmap only through copyPixelsFromBuffer.
                int grey = (int) (0.299F * image.getRComponent(x, y) + 0.587F * image.getGComponent(x, y)
                        + 0.114F * image.getBComponent(x, y));
                image.setPixelColor(x, y, grey, grey, grey);
            }
        }
        return image;
    }
}
