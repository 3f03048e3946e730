package com.syvemex.truspertips.model.config;

import java.io.Serializable;
import java.util.List;

/**
 * Product block holding details, a dosage description and an ordered list of dosage steps.
 */
@Deprecated
public class FaceRxMainFeedProduct implements Serializable {

    /**
     * image :
     * title : Introducing
     * details : {}
     * describe : FaceRx with SONOSKIN SKIN TECHNOLOGY?
     * dosageDescribe : how much to apply
     * dosages : [{"number":"1","name":"Pump"},{"number":"....","name":"and."},{"number":"....","name":"By then... Completed."}]
     */
    public String image;
    public String title;
    public FaceRxMainFeedProductDetail details;
    public String describe;
    public String dosageDescribe;
    public List<Dosage> dosages;

    /**
     * One dosage step; number is text and may hold something that is not a digit, such as an
     * ellipsis.
     */
    public static class Dosage implements Serializable {
        /**
         * number : 1
         * name : Pump
         */
        public String number;
        public String name;
    }
}
