/*
 * Embosses an image in place by replacing each pixel with the difference between it and its
 * right-hand neighbour, shifted to mid-gray 128 and clamped to 0..255. The same Image object is
 * returned.
 */
package com.syvemex.truspertips.activity.addtip.filter;

/**
 * Relief filter.
 */
public class ReliefFilter
        implements IImageFilter {
    public Image process(final Image image) {
        int xLenth = image.getWidth();
        int yLenth = image.getHeight();
        int tempRed = 0, tempGreen = 0, tempBlue = 0;
        // The loop stops one column short because each pixel reads x + 1, so the last column keeps
        // its colours. Because x rises, the neighbour at x + 1 has not been overwritten yet when
        // it is read.
        for (int x = 0; x < xLenth - 1; ++x) {
            for (int y = 0; y < yLenth; ++y) {
                // For example, a red of 200 next to 150 gives 200 - 150 + 128 = 178. A red of 50
                // next to 250 gives -72, which the clamp below turns into 0.
                tempRed = image.getRComponent(x, y) - image.getRComponent(x + 1, y) + 128;
                tempGreen = image.getGComponent(x, y) - image.getGComponent(x + 1, y) + 128;
                tempBlue = image.getBComponent(x, y) - image.getBComponent(x + 1, y) + 128;

                tempRed = (tempRed > 255) ? 255 : ((tempRed < 0) ? 0 : tempRed);
                tempGreen = (tempGreen > 255) ? 255 : ((tempGreen < 0) ? 0 : tempGreen);
                tempBlue = (tempBlue > 255) ? 255 : ((tempBlue < 0) ? 0 : tempBlue);
                image.setPixelColor(x, y, tempRed, tempGreen, tempBlue);
            }
        }
        return image;
    }
}
