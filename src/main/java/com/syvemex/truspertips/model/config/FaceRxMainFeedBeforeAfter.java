/*
 * Holds one before/after feed entry: a title and an image string.
 */
package com.syvemex.truspertips.model.config;

import java.io.Serializable;

@Deprecated
public class FaceRxMainFeedBeforeAfter implements Serializable {

    /**
     * title : Before After
     * image :
     */

    public String title;
    public String image;
}
