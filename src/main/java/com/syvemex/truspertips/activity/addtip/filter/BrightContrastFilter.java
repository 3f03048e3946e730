/*
 * Image filter that stretches each channel away from 128 by the contrast factor, then adds a fixed
 * brightness offset.
 */
package com.syvemex.truspertips.activity.addtip.filter;

/**
 * BrightContrastFilter: raises brightness and contrast around mid grey.
 */
public class BrightContrastFilter implements IImageFilter {
    /**
     * Public and read only when process runs, so callers can change it beforehand.
     */
    public float BrightnessFactor = 0.1F;
    public float ContrastFactor = 0.2F;

    public Image process(final Image image) {
        // With the defaults, brightness is 25.5 and contrast is 1.2.
        float brightness = BrightnessFactor * 255;
        float contrast = 1 + ContrastFactor;
        for (int x = 0; x < image.getWidth(); ++x) {
            for (int y = 0; y < image.getHeight(); ++y) {
                // A value of 200 gives 72 × 1.2 + 153.5 = 239.9, truncated to 239. A value of 20
                // gives 23. Anything past 0 to 255 is clamped by setPixelColor.
                int r = (int) ((image.getRComponent(x, y) - 128) * contrast + 128 + brightness);
                int g = (int) ((image.getGComponent(x, y) - 128) * contrast + 128 + brightness);
                int b = (int) ((image.getBComponent(x, y) - 128) * contrast + 128 + brightness);
                image.setPixelColor(x, y, r, g, b);
            }
        }
        return image;
    }
}
