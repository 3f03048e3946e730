package com.syvemex.truspertips.model.config;

import java.io.Serializable;
import java.util.List;

/**
 * Product detail; in the sample, images holds paths and may include an empty string entry.
 */
public class FaceRxMainFeedProductDetail implements Serializable {

    /**
     * icon :
     * images : ["","/img2.png","/img3.png"]
     * title : WHATS IN IT
     * whatsInIt : Hyaluronic Acid, Retinol, Niacin(VIT B3), Ceramide
     * name : Hydromin 250ML
     * howUse : use one pump per side per...
     * whatsCream :
     */

    public String icon;
    public String title;
    public String whatsInIt;
    public String name;
    public String howUse;
    public String whatsCream;
    public List<String> images;
}
