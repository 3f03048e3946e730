/*
 * Holds a bitmap's pixels in an int array so filters can read and write channels by coordinate.
 * The constructor copies the source into a mutable ARGB_8888 bitmap and reads its pixels into the
 * array. Filters change only the array through setPixelColor, and copyPixelsFromBuffer must then
 * be called to write the array back. Without that call, getImage returns the unfiltered copy.
 */
package com.syvemex.truspertips.activity.addtip.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A bitmap's pixels in an int buffer (ARGB) that filters read and write; copyPixelsFromBuffer
 * writes the buffer into a mutable copy of the bitmap, which getImage returns.
 */
public class Image {
    /** The filtered bitmap (a mutable copy of the source); filters write into it. */
    public Bitmap destImage;
    private final int width;
    private final int height;
    /**
     * Row-major pixels: pixel (x, y) is at y * width + x; for example, with width 100, pixel (3,
     * 2) is at 203.
     */
    private final int[] colorArray;

    public Image(Bitmap bitmap) {
        // A mutable copy is needed because setPixels only works on mutable bitmaps; the source
        // bitmap is never written.
        this.destImage = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.colorArray = new int[width * height];
        destImage.getPixels(colorArray, 0, width, 0, 0, width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRComponent(int x, int y) {
        return Color.red(colorArray[y * width + x]);
    }

    public int getGComponent(int x, int y) {
        return Color.green(colorArray[y * width + x]);
    }

    public int getBComponent(int x, int y) {
        return Color.blue(colorArray[y * width + x]);
    }

    public void setPixelColor(int x, int y, int r, int g, int b) {
        // Alpha is kept from the current pixel, so filters change only the colour channels.
        int alpha = Color.alpha(colorArray[y * width + x]);
        colorArray[y * width + x] = Color.argb(alpha, clamp(r), clamp(g), clamp(b));
    }

    public void copyPixelsFromBuffer() {
        destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
    }

    public Bitmap getImage() {
        return destImage;
    }

    /**
     * Keeps channel values in the 0 to 255 range; 300 becomes 255 and -5 becomes 0.
     */
    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
