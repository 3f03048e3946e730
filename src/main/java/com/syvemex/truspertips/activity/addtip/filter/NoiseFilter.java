/*
 * Image filter that adds one random offset to all three channels of each pixel, so the pixel's hue
 * shifts little while its brightness varies.
 */
package com.syvemex.truspertips.activity.addtip.filter;

import java.util.Random;

/**
 * NoiseFilter: adds the same random offset to the three channels of each pixel.
 */
public class NoiseFilter implements IImageFilter {
    /**
     * Public and read when process runs; it sets the size of the offset as a fraction of 255.
     */
    public float Intensity = 0.2F;

    public Image process(final Image image) {
        Random random = new Random();
        // With the default 0.2, range is 51, so offsets fall between -51 and 51 inclusive.
        int range = (int) (Intensity * 255);
        for (int x = 0; x < image.getWidth(); ++x) {
            for (int y = 0; y < image.getHeight(); ++y) {
                // The range must be 0 or more, since nextInt throws on a bound of zero or less; at
                // range 0 the offset is always 0. Results past 0 to 255 are clamped.
                int noise = random.nextInt(2 * range + 1) - range;
                image.setPixelColor(x, y, image.getRComponent(x, y) + noise, image.getGComponent(x, y) + noise,
                        image.getBComponent(x, y) + noise);
            }
        }
        return image;
    }
}
