/*
 * Gathers the main feed's content from one JSON object via Gson: header image strings, product,
 * before/after, effect and expert lists, a price string and one infomercial.
 */
package com.syvemex.truspertips.model.config;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class FaceRxMainFeedData implements Serializable {

    /**
     * headerImages : []
     * products : [{}]
     * beforeAfter : [{}]
     * effect : [{},{},{}]
     * price : 59.99
     * experts : [{},{}]
     * Infomercial : {}
     */
    public List<String> headerImages;
    public List<FaceRxMainFeedProduct> products;
    public List<FaceRxMainFeedBeforeAfter> beforeAfter;
    public List<FaceRxMainFeedEffect> effect;
    public String price;
    public List<FaceRxMainFeedExpert> experts;
    /**
     * The capitalised field name matches the JSON key Infomercial exactly; renaming it would leave
     * this field null after parsing.
     */
    public FaceRxMainFeedInfomercial Infomercial;

    public static FaceRxMainFeedData objectFromGson(String gsonString) {
        Gson gson = new Gson();
        return gson.fromJson(gsonString, FaceRxMainFeedData.class);
    }

}
