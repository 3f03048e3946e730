/*
 * Changes colour saturation in place with a 3x3 colour matrix built from SaturationFactor and
 * fixed luminance weights. Each output channel is a weighted mix of the pixel's red, green and
 * blue. The result is truncated, clamped to 0..255 and written back into the same Image, which is
 * returned.
 */
package com.syvemex.truspertips.activity.addtip.filter;

/**
 * SaturationModifyFilter.
 */
public class SaturationModifyFilter
        implements IImageFilter {
    /**
     * A value of 0 gives the identity matrix and leaves colours unchanged. A value of -1 makes
     * every row equal to the luminance weights, so each pixel becomes its gray. Positive values
     * push channels away from gray.
     */
    public float SaturationFactor = 0.5f;

    public Image process(final Image image) {
        int xLenth = image.getWidth();
        int yLenth = image.getHeight();

        float a00 = 1 + SaturationFactor;
        // With s = SaturationFactor, a01 is -s, and it starts every off-diagonal entry before the
        // weights are applied.
        float a01 = 1 - a00;
        float a02 = a01;
        float a10 = a01;
        float a11 = 1 + SaturationFactor;
        float a12 = a01;
        float a20 = a01;
        float a21 = a01;
        float a22 = 1 + SaturationFactor;
        // diagonal entries keep the luminance weight plus the saturation factor
        a00 = (1 - a00) * 0.2126F + a00;
        // The three weights sum to 1, so every row of the finished matrix sums to 1 and gray
        // pixels stay gray. For s = 0.5, row 0 is 1.3937, -0.3576 and -0.0361, which add up to 1.
        a01 = a01 * 0.7152F;
        a02 = a02 * 0.0722F;
        a10 = a10 * 0.2126F;
        a11 = (1 - a11) * 0.7152F + a11;
        a12 = a12 * 0.0722F;
        a20 = a20 * 0.2126F;
        a21 = a21 * 0.7152F;
        a22 = (1 - a22) * 0.0722F + a22;
        float red = 0;
        float green = 0;
        float blue = 0;
        for (int x = 0; x < xLenth; ++x) {
            for (int y = 0; y < yLenth; ++y) {
                red = (a00 * image.getRComponent(x, y) + a01 * image.getGComponent(x, y) + a02 * image
                                .getBComponent(x, y));
                green = (a10 * image.getRComponent(x, y) + a11 * image.getGComponent(x, y) + a12 * image.getBComponent(x,
                                y));
                blue = (a20 * image.getRComponent(x, y) + a21 * image.getGComponent(x, y) + a22 * image.getBComponent(x,
                                y));

                // The value is truncated toward zero before clamping, so 255.9 becomes 255 and
                // -0.4 becomes 0.
                red = (int) red;
                red = (red > 255) ? 255 : ((red < 0) ? 0 : red);

                green = (int) green;
                green = (green > 255) ? 255 : ((green < 0) ? 0 : green);

                blue = (int) blue;
                blue = (blue > 255) ? 255 : ((blue < 0) ? 0 : blue);

                image.setPixelColor(x, y, (int) red, (int) green, (int) blue);

            }
        }
        return image;
    }
}
