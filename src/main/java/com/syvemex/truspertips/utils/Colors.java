/*
 * Resolves a fixed set of app color resources to color ints once, when the class is first
 * initialized, and keeps them in static fields. Every field is filled through getColor, so any
 * lookup failure leaves that field at 0.
 */
package com.syvemex.truspertips.utils;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;

public class Colors {

    public static int getColor(int colorId) {
        try {
            return ChajiApplication.getContext().getResources().getColor(colorId);
        } catch (Exception e) {
            // Any failure, such as a missing resource or an application context that is not yet
            // available, is swallowed and reported as 0, the same int as a fully transparent
            // color.
            return 0;
        }
    }

    /**
     * These initializers run once, at class initialization, so each field holds the color resolved
     * at that moment.
     */
    public static int FACE_RX_PINK = getColor(R.color.face_rx_pink_original);
    public static int PAGE_BACKGROUND_COLOR = getColor(R.color.page_background_color);
    public static int PAGE_BACKGROUND_COLOR_PINK_WHITE = getColor(R.color.page_bg_light_pink_white);
    public static int DARK_PINK = getColor(R.color.dark_pink);
    public static int GRAY_F2 = getColor(R.color.grayF2);
    public static int GRAY_OUT = getColor(R.color.gray_out);
    public static int INPUT_ERROR_COLOR = getColor(R.color.input_error_color);
    public static int INPUT_GREEN_COLOR = getColor(R.color.input_green_color);
    public static int BLACK_22 = getColor(R.color.black_22);
    public static int BLACK_33 = getColor(R.color.black);
    public static int PINK_3 = getColor(R.color.face_rx_pink3);

}
