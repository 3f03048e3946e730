/*
 * Reads a page type name from JSON into the nested TipPageType enum and exposes it through a
 * getter; there is no writer.
 */
package com.syvemex.truspertips.model.addtip;

import com.syvemex.truspertips.model.TipPageType;
import java.io.Serializable;
import org.json.JSONObject;

public class ImageSource implements Serializable {
    private TipPageType tipPageType;

    public ImageSource() {
    }

    public ImageSource(JSONObject json) {
        if (json == null) {
            return;
        }
        // valueOf needs the exact constant name, case included. "BOOKS" matches, but "books"
        // throws and the field stays null.
        if (!json.isNull("tipPageType")) {
            try {
                this.tipPageType = TipPageType.valueOf(json.optString("tipPageType"));
            } catch (IllegalArgumentException e) {
                // an unknown value keeps the default
            }
        }
    }

    public TipPageType getTipPageType() {
        return tipPageType;
    }

    public static enum TipPageType {
        BOOKS, IMAGE_FROM_CAMERA, IMAGE_FROM_GOOGLE, MOVIES, MUSICS, PRODUCT, TEXT_ONLY, YOUTUBE_VIDEOS, MY_VIDEOS;
    }
}
