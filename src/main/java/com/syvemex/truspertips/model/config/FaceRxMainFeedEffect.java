package com.syvemex.truspertips.model.config;

import java.io.Serializable;

/**
 * Feed entry for one effect, with a title, an image and a describe text.
 */
public class FaceRxMainFeedEffect implements Serializable {

    /**
     * title : Antioxidants reverse signs of ageing
     * image :
     * describe : Remarkable antioxidants not only prevent but actually reverse skin aging
     */

    public String title;
    public String image;
    public String describe;
}
