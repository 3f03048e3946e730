/*
 * Holds one card parsed from a server JSON object, with read-only getters over its fields. The
 * JSON constructor fills each field whose key it finds and leaves the rest at Java defaults, so a
 * null or partial object gives a card with null strings and lists and zero numbers. updateCardData
 * later merges only the vote-related fields of a fresher copy into an existing card.
 * getFixedTreatmentTags supplies a fixed tag-to-label table that does not depend on any card.
 */
package com.syvemex.truspertips.api.netbean;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardData implements Serializable {
    private MediaIdentifier beforeAfterMedia;
    private String cover;
    private String desc;
    private int editorialStatus;
    private CardPollCounts firstPollResult;
    private List<String> fixedTags;
    private int id;
    private List<MediaIdentifier> medias;
    private String name;
    private String name2;
    private String nameAndState;
    private String sortKey;
    private String sourceText;
    private String state;
    private String title;
    private List<String> treatments;
    private long updatedTime;
    private boolean mW21;
    private boolean voted;

    public CardData() {
    }

    public CardData(JSONObject json) {
        if (json == null) {
            // A null object yields the same all-default card as the no-arg constructor.
            return;
        }
        try {
            // The MediaIdentifier constructor can throw JSONException. The catch keeps a bad
            // before-after media from stopping the rest of the parse, and the field stays null.
            if (json.optJSONObject("beforeAfterMedia") != null) {
                this.beforeAfterMedia = new MediaIdentifier(json.optJSONObject("beforeAfterMedia"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isNull is true both for a missing key and for JSON null, so either case leaves the
        // string field null rather than turning it into text.
        if (!json.isNull("cover")) {
            this.cover = json.optString("cover");
        }
        if (!json.isNull("desc")) {
            this.desc = json.optString("desc");
        }
        // optInt with the current value as fallback keeps 0 when the key is missing or not
        // numeric. A numeric string such as "3" is converted to 3.
        this.editorialStatus = json.optInt("editorialStatus", this.editorialStatus);
        if (json.optJSONObject("firstPollResult") != null) {
            this.firstPollResult = new CardPollCounts(json.optJSONObject("firstPollResult"));
        }
        JSONArray fixedTagsArray = json.optJSONArray("fixedTags");
        if (fixedTagsArray != null) {
            // A present array, even an empty one, gives a non-null list. A missing or non-array
            // value leaves fixedTags null.
            this.fixedTags = new ArrayList<>();
            for (int i = 0; i < fixedTagsArray.length(); i++) {
                this.fixedTags.add(fixedTagsArray.optString(i));
            }
        }
        this.id = json.optInt("id", this.id);
        // The catch sits outside the loop. If one media entry throws, the entries already added
        // stay in the list and the later ones are skipped.
        try {
            JSONArray mediasArray = json.optJSONArray("medias");
            if (mediasArray != null) {
                this.medias = new ArrayList<>();
                for (int i = 0; i < mediasArray.length(); i++) {
                    JSONObject item = mediasArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than added as nulls.
                    if (item != null) {
                        this.medias.add(new MediaIdentifier(item));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        if (!json.isNull("name2")) {
            this.name2 = json.optString("name2");
        }
        if (!json.isNull("nameAndState")) {
            this.nameAndState = json.optString("nameAndState");
        }
        if (!json.isNull("sortKey")) {
            this.sortKey = json.optString("sortKey");
        }
        if (!json.isNull("sourceText")) {
            this.sourceText = json.optString("sourceText");
        }
        if (!json.isNull("state")) {
            this.state = json.optString("state");
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        JSONArray treatmentsArray = json.optJSONArray("treatments");
        if (treatmentsArray != null) {
            this.treatments = new ArrayList<>();
            for (int i = 0; i < treatmentsArray.length(); i++) {
                this.treatments.add(treatmentsArray.optString(i));
            }
        }
        this.updatedTime = json.optLong("updatedTime", this.updatedTime);
        // optBoolean also accepts the strings "true" and "false". Any other value keeps false.
        this.mW21 = json.optBoolean("mW21", this.mW21);
        this.voted = json.optBoolean("voted", this.voted);
    }

    public MediaIdentifier getBeforeAfterMedia() {
        return beforeAfterMedia;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public int getEditorialStatus() {
        return editorialStatus;
    }

    public CardPollCounts getFirstPollResult() {
        return firstPollResult;
    }

    public List<String> getFixedTags() {
        return fixedTags;
    }

    public int getId() {
        return id;
    }

    public List<MediaIdentifier> getMedias() {
        return medias;
    }

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
    }

    public String getNameAndState() {
        return nameAndState;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTreatments() {
        return treatments;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public boolean isMW21() {
        return mW21;
    }

    public boolean isVoted() {
        return voted;
    }

    /** Takes the fresher vote data of the same card from the server. */
    public void updateCardData(CardData other) {
        if (other == null) {
            return;
        }
        // Only these four fields change; name, medias and every other field of this card stay as
        // they were. The poll counts object is shared by reference with other, not copied.
        voted = other.voted;
        firstPollResult = other.firstPollResult;
        updatedTime = other.updatedTime;
        editorialStatus = other.editorialStatus;
    }

    /** The treatment tags a contest card can carry: tag key to the product name shown. */
    public static Map<String, String> getFixedTreatmentTags() {
        // A new LinkedHashMap is built on each call. This keeps the insertion order below, so
        // keySet() iterates facerx, neckrx, spotrx, spotpeel, privatecream. It also means a caller
        // that changes its map does not affect other callers.
        Map<String, String> tags = new LinkedHashMap<>();
        tags.put("facerx", "FaceRx");
        tags.put("neckrx", "NeckRx");
        tags.put("spotrx", "SpotRx");
        tags.put("spotpeel", "Spot Peel");
        tags.put("privatecream", "Private Cream");
        return tags;
    }
}
