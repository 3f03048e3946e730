/*
 * Describes one attached media item, possibly with nested child items, and converts it to and from
 * JSON. The JSON constructor reads the same keys that potting writes. Both recurse into
 * mediaIdentifierModelList and hand the asset sub-objects and external links to those types' own
 * constructors and potting methods. Strings, nested objects and lists stay null when their key is
 * missing or null, and ints default to 0. As a result, the strings and numbers held here read back
 * unchanged from an object that potting wrote.
 */
package com.syvemex.truspertips.model.addtip;

import com.syvemex.truspertips.api.netbean.base.ExternalLink;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so every nested model and ExternalLink reached from its fields must
 * also be serializable for Java serialization of this object to succeed.
 */
public class MediaIdentifierModel implements Serializable {
    private String caption;
    private long localid;
    /**
     * Child items of the same type. Each child may hold its own list, and both the constructor and
     * potting recurse with no depth limit.
     */
    private List<MediaIdentifierModel> mediaIdentifierModelList;
    private String name;
    private String lMediaClass;
    private String lMediaType;
    private AssetBookModel assetBookModel;
    private AssetMovieModel assetMovieModel;
    private AssetProductModel assetProductModel;
    private AssetProductUrlModel assetProductUrlModel;
    private AssetSongModel assetSongModel;
    private List<ExternalLink> externalLinkList;
    private String largeURL;
    private String mainURL;
    private String promoterId;
    private String promoterShopName;
    private String thumbnailURL;
    private String type;
    private int lHigh;
    private int lWidth;
    private int mHigh;
    private int mWidth;
    private int tHigh;
    private int tWidth;
    /**
     * Read and written under the key "i". Only a getter is offered, so outside the JSON
     * constructor this field stays null.
     */
    private String i;

    public MediaIdentifierModel() {
    }

    /**
     * There is no catch anywhere in this constructor. A JSONException from the recursive child
     * parse, or from any nested constructor that throws it, propagates out, so the whole object
     * fails to build.
     */
    public MediaIdentifierModel(JSONObject json) throws JSONException {
        if (json == null) {
            // A null object gives the same empty model as the no-arg constructor.
            return;
        }
        if (!json.isNull("caption")) {
            this.caption = json.optString("caption");
        }
        // optLong keeps 0 when localid is missing or not numeric.
        this.localid = json.optLong("localid", this.localid);
        JSONArray mediaIdentifierModelListArray = json.optJSONArray("mediaIdentifierModelList");
        if (mediaIdentifierModelListArray != null) {
            this.mediaIdentifierModelList = new ArrayList<>();
            for (int i = 0; i < mediaIdentifierModelListArray.length(); i++) {
                JSONObject item = mediaIdentifierModelListArray.optJSONObject(i);
                if (item != null) {
                    // A child's own mediaIdentifierModelList is parsed the same way, so a tree of
                    // any depth is rebuilt. Entries that are not objects are skipped.
                    this.mediaIdentifierModelList.add(new MediaIdentifierModel(item));
                }
            }
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        if (!json.isNull("lMediaClass")) {
            this.lMediaClass = json.optString("lMediaClass");
        }
        if (!json.isNull("lMediaType")) {
            this.lMediaType = json.optString("lMediaType");
        }
        // Each asset sub-object is built only when its key holds a JSON object; any other value
        // leaves that asset null.
        if (json.optJSONObject("assetBookModel") != null) {
            this.assetBookModel = new AssetBookModel(json.optJSONObject("assetBookModel"));
        }
        if (json.optJSONObject("assetMovieModel") != null) {
            this.assetMovieModel = new AssetMovieModel(json.optJSONObject("assetMovieModel"));
        }
        if (json.optJSONObject("assetProductModel") != null) {
            this.assetProductModel = new AssetProductModel(json.optJSONObject("assetProductModel"));
        }
        if (json.optJSONObject("assetProductUrlModel") != null) {
            this.assetProductUrlModel = new AssetProductUrlModel(json.optJSONObject("assetProductUrlModel"));
        }
        if (json.optJSONObject("assetSongModel") != null) {
            this.assetSongModel = new AssetSongModel(json.optJSONObject("assetSongModel"));
        }
        JSONArray externalLinkListArray = json.optJSONArray("externalLinkList");
        if (externalLinkListArray != null) {
            this.externalLinkList = new ArrayList<>();
            for (int i = 0; i < externalLinkListArray.length(); i++) {
                JSONObject item = externalLinkListArray.optJSONObject(i);
                if (item != null) {
                    this.externalLinkList.add(new ExternalLink(item));
                }
            }
        }
        if (!json.isNull("largeURL")) {
            this.largeURL = json.optString("largeURL");
        }
        if (!json.isNull("mainURL")) {
            this.mainURL = json.optString("mainURL");
        }
        if (!json.isNull("promoterId")) {
            this.promoterId = json.optString("promoterId");
        }
        if (!json.isNull("promoterShopName")) {
            this.promoterShopName = json.optString("promoterShopName");
        }
        if (!json.isNull("thumbnailURL")) {
            this.thumbnailURL = json.optString("thumbnailURL");
        }
        if (!json.isNull("type")) {
            this.type = json.optString("type");
        }
        // Missing or non-numeric sizes stay 0.
        this.lHigh = json.optInt("lHigh", this.lHigh);
        this.lWidth = json.optInt("lWidth", this.lWidth);
        this.mHigh = json.optInt("mHigh", this.mHigh);
        this.mWidth = json.optInt("mWidth", this.mWidth);
        this.tHigh = json.optInt("tHigh", this.tHigh);
        this.tWidth = json.optInt("tWidth", this.tWidth);
        if (!json.isNull("i")) {
            // The loop counters above are also named i but are scoped to their loops; this.i is
            // the field.
            this.i = json.optString("i");
        }
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public long getLocalid() {
        return localid;
    }

    public void setLocalid(long localid) {
        this.localid = localid;
    }

    /**
     * Returns the internal list itself, so changes the caller makes show up in this model and in
     * potting's output.
     */
    public List<MediaIdentifierModel> getMediaIdentifierModelList() {
        return mediaIdentifierModelList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getlMediaClass() {
        return lMediaClass;
    }

    public void setlMediaClass(String lMediaClass) {
        this.lMediaClass = lMediaClass;
    }

    public String getlMediaType() {
        return lMediaType;
    }

    public void setlMediaType(String lMediaType) {
        this.lMediaType = lMediaType;
    }

    public void setAssetBookModel(AssetBookModel assetBookModel) {
        this.assetBookModel = assetBookModel;
    }

    public void setAssetMovieModel(AssetMovieModel assetMovieModel) {
        this.assetMovieModel = assetMovieModel;
    }

    public void setAssetProductModel(AssetProductModel assetProductModel) {
        this.assetProductModel = assetProductModel;
    }

    public void setAssetProductUrlModel(AssetProductUrlModel assetProductUrlModel) {
        this.assetProductUrlModel = assetProductUrlModel;
    }

    public void setAssetSongModel(AssetSongModel assetSongModel) {
        this.assetSongModel = assetSongModel;
    }

    public void setExternalLinkList(List<ExternalLink> externalLinkList) {
        this.externalLinkList = externalLinkList;
    }

    public void setLargeURL(String largeURL) {
        this.largeURL = largeURL;
    }

    public void setMainURL(String mainURL) {
        this.mainURL = mainURL;
    }

    public void setPromoterId(String promoterId) {
        this.promoterId = promoterId;
    }

    public void setPromoterShopName(String promoterShopName) {
        this.promoterShopName = promoterShopName;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setlHigh(int lHigh) {
        this.lHigh = lHigh;
    }

    public void setlWidth(int lWidth) {
        this.lWidth = lWidth;
    }

    public void setmHigh(int mHigh) {
        this.mHigh = mHigh;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void settHigh(int tHigh) {
        this.tHigh = tHigh;
    }

    public void settWidth(int tWidth) {
        this.tWidth = tWidth;
    }

    public String getI() {
        return i;
    }

    /**
     * Builds a fresh JSONObject under the same keys the JSON constructor reads. JSONObject.put
     * with a null value removes the key instead of storing JSON null, so unset strings are simply
     * absent. The constructor's isNull checks then read them back as null.
     */
    public JSONObject potting() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("caption", caption);
        object.put("localid", localid);
        // Lists and asset models are written only when set. A list that is set but empty is
        // written as [] and reads back as an empty list, not null.
        if (mediaIdentifierModelList != null) {
            JSONArray mediaArray = new JSONArray();
            for (MediaIdentifierModel media : mediaIdentifierModelList) {
                // Each child writes its own subtree, so the output mirrors the nesting of
                // mediaIdentifierModelList.
                mediaArray.put(media.potting());
            }
            object.put("mediaIdentifierModelList", mediaArray);
        }
        object.put("name", name);
        object.put("lMediaClass", lMediaClass);
        object.put("lMediaType", lMediaType);
        if (assetBookModel != null) {
            object.put("assetBookModel", assetBookModel.potting());
        }
        if (assetMovieModel != null) {
            object.put("assetMovieModel", assetMovieModel.potting());
        }
        if (assetProductModel != null) {
            object.put("assetProductModel", assetProductModel.potting());
        }
        if (assetProductUrlModel != null) {
            object.put("assetProductUrlModel", assetProductUrlModel.potting());
        }
        if (assetSongModel != null) {
            object.put("assetSongModel", assetSongModel.potting());
        }
        if (externalLinkList != null) {
            JSONArray linkArray = new JSONArray();
            for (ExternalLink link : externalLinkList) {
                linkArray.put(link.potting());
            }
            object.put("externalLinkList", linkArray);
        }
        object.put("largeURL", largeURL);
        object.put("mainURL", mainURL);
        object.put("promoterId", promoterId);
        object.put("promoterShopName", promoterShopName);
        object.put("thumbnailURL", thumbnailURL);
        object.put("type", type);
        // Ints are always written, so a zero size appears as 0 in the output rather than being
        // left out.
        object.put("lHigh", lHigh);
        object.put("lWidth", lWidth);
        object.put("mHigh", mHigh);
        object.put("mWidth", mWidth);
        object.put("tHigh", tHigh);
        object.put("tWidth", tWidth);
        object.put("i", i);
        return object;
    }
}
