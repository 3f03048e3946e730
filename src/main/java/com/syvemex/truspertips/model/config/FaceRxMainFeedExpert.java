package com.syvemex.truspertips.model.config;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Expert card read field by field from org.json rather than by Gson.
 */
public class FaceRxMainFeedExpert implements Serializable {

    /**
     * id : 1
     * icon :
     * review : anti-aging with every text. Prescription strength retinol, hyaluronic... More
     * education : Vanderbilt University, Nashville, Tennesse... More
     * title : ACCREDITATIONS
     * muse : ...And the new and improved Coq10. Don't let this little beauty pass you by. Coq10 is an app... More
     * link : ...And Other Experts
     * linkText : Read More
     */

    public int id;
    public String name;
    public String describe;
    public String icon;
    /**
     * Never set by the parser, so it stays null for objects built from JSON.
     */
    public String image;
    public String review;
    public String bio;
    public String education;
    public String title;
    public String muse;
    public String desc;
    public String link;
    public String linkText;

    /**
     * Returns null for null input, while the constructor instead leaves every field at its
     * default.
     */
    public static FaceRxMainFeedExpert parseJSON(JSONObject jsonItem) {
        if (jsonItem == null) {
            return null;
        }

        return new FaceRxMainFeedExpert(jsonItem);
    }

    /**
     * Kept for frameworks that need a no-argument constructor; every field starts as null or zero.
     */
    public FaceRxMainFeedExpert() {

    }

    public FaceRxMainFeedExpert(JSONObject jsonItem) {
        parseFaceRxMainFeedExpert(jsonItem);
    }

    /**
     * optString gives an empty string for missing keys, so the text fields are never null after
     * this runs; optInt gives 0 for a missing id.
     */
    public void parseFaceRxMainFeedExpert(JSONObject jsonItem) {
        if (jsonItem == null) {
            return;
        }
        id = jsonItem.optInt("id");
        name = jsonItem.optString("name");
        describe = jsonItem.optString("describe");
        icon = jsonItem.optString("icon");
        review = jsonItem.optString("review");
        bio = jsonItem.optString("bio");
        education = jsonItem.optString("education");
        title = jsonItem.optString("title");
        muse = jsonItem.optString("muse");
        desc = jsonItem.optString("desc");
        link = jsonItem.optString("link");
        linkText = jsonItem.optString("linkText");
    }
}
