/*
 * Turns an image into pure black and white in place. It compares each pixel's luminance with
 * Threshold scaled to 0..255 and writes white above it and black at or below it.
 */
package com.syvemex.truspertips.activity.addtip.filter;

/**
 * ThresholdFilter.
 */
public class ThresholdFilter
        implements IImageFilter {
    private float Threshold = 0.5F;

    public Image process(final Image image) {
        int intThreshold = (int) (Threshold * 255);
        int color;
        int xLenth = image.getWidth();
        int yLenth = image.getHeight();
        for (int x = 0; x < xLenth; ++x) {
            for (int y = 0; y < yLenth; ++y) {
                // This is fixed-point luminance: the coefficients sum to 32768, so >> 15 divides
                // by 2^15 and white gives 255. With the default 0.5, intThreshold is 127, so Y =
                // 128 becomes white and Y = 127 becomes black.
                int Y = (6966 * image.getRComponent(x, y) + 23436 * image.getGComponent(x, y) + 2366 * image
                                .getBComponent(x, y)) >> 15;
                if (Y > intThreshold) {
                    color = 255;
                } else {
                    color = 0;
                }
                image.setPixelColor(x, y, color, color, color);
            }
        }
        return image;
    }

}
