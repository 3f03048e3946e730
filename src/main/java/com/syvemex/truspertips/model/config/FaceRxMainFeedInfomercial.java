package com.syvemex.truspertips.model.config;

import java.io.Serializable;
import java.util.List;

/**
 * Infomercial block with a main image, comparison text, source links and effect figures.
 */
public class FaceRxMainFeedInfomercial implements Serializable {

    /**
     * describe : Proprietary formulation penetrates to get results
     * mainImage :
     * source : [{"text":"Competition, Sonoskin info sheet","link":""},{"text":"HYDERMINE","link":""}]
     * title : Most Advanced Skin care Technology on Earth
     * compareImage :
     * effect : [{"text":"Free Radicals...","number":"16"},{"text":"Oxidative Stress...","number":"9"},{"text":"Childeran != baby vs Adults != Teenager","number":"1450"}]
     * compareText : SONOFACIAL +PRESCRITION RETINOL+ HYDROMINE
     */

    public String describe;
    public String mainImage;
    /**
     * Holds a JSON key with an underscore, unlike the camel case keys around it.
     */
    public String expert_stat;
    public String title;
    public String compareImage;
    public String compareText;
    /**
     * text : Competition, Sonoskin info sheet
     * link :
     */

    public List<FaceRxMainFeedInfomercial.FaceRxMainFeedInfomercialSource> source;
    /**
     * text : Free Radicals...
     * number : 16
     */

    public List<FaceRxMainFeedInfomercial.FaceRxMainFeedInfomercialEffect> effect;

    /**
     * This is an inner class, not static, so Gson builds it without an outer instance, and Java
     * serialization also writes out the enclosing object.
     */
    public class FaceRxMainFeedInfomercialSource implements Serializable {
        public String text;
        public String link;
    }

    public class FaceRxMainFeedInfomercialEffect implements Serializable {
        public String text;
        /**
         * Kept as text, so values such as 1450 stay strings.
         */
        public String number;
    }
}
