/*
 * Models one marketplace question with its answers, the user who asked it and the related product,
 * built from a JSON object. parseJSON and the JSON constructor both lead to parseQAVO. It reads
 * every scalar with an opt default, so missing keys give empty strings, 0 or false instead of
 * exceptions. Answers are turned into QAQuestionAnswerVO items and the product into a Product,
 * each through its own parseJSON.
 */
package com.syvemex.truspertips.model.marketplace.qa;

import com.syvemex.truspertips.model.marketplace.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QAVO implements Serializable {

    private String id;
    private List<QAQuestionAnswerVO> answerList;
    private int answerCount;
    private String questionText;
    private Product product;
    private String ownerId;
    private String ownerName;
    private String ownerExtId;
    private long askedAt;
    private boolean questionOwner;

    /**
     * Returns null for null input, so callers can pass the result of json.optJSONObject(...)
     * straight in without a check.
     */
    public static QAVO parseJSON (JSONObject json) {
        if ( json != null ) {
            return new QAVO( json );
        }
        return null;
    }

    public QAVO () {

    }

    public QAVO (JSONObject json) {
        parseQAVO(json);
    }

    public void parseQAVO (JSONObject json) {
        if ( json == null ) {
            return;
        }
        this.id = json.optString( "id" );
        // answerList stays null when the key is missing. It becomes an empty list when the key is
        // present but holds a null or some other value, so callers see null and empty as different
        // cases.
        if ( json.has( "answerList" ) ) {
            JSONArray jsonAnswerList = null;
            Object objectAnswerList = json.opt("answerList");
            // A single answer object is wrapped in a one-element array, so both shapes go through
            // the same loop.
            if (objectAnswerList instanceof JSONObject) {
                jsonAnswerList = new JSONArray();
                jsonAnswerList.put(objectAnswerList);
            } else if (objectAnswerList instanceof JSONArray) {
                jsonAnswerList = (JSONArray) objectAnswerList;
            }
            this.answerList = new ArrayList<>();
            if ( jsonAnswerList != null && jsonAnswerList.length() > 0 ) {
                for ( int i = 0; i < jsonAnswerList.length(); i++ ) {
                    // optJSONObject yields null for an element that is not an object, and
                    // parseJSON then returns null. Such elements are dropped, so the list can be
                    // shorter than the JSON array.
                    QAQuestionAnswerVO answer = QAQuestionAnswerVO.parseJSON( jsonAnswerList.optJSONObject( i ) );
                    if ( answer != null ) {
                        this.answerList.add( answer );
                    }
                }
            }
        }
        // Taken from the JSON as sent and not counted from answerList, so the two values can
        // differ.
        this.answerCount = json.optInt( "answerCount" );
        this.questionText = json.optString( "questionText" );
        this.product = Product.parseJSON( json.optJSONObject( "product" ) );
        this.ownerId = json.optString( "ownerId" );
        this.ownerName = json.optString( "ownerName" );
        this.ownerExtId = json.optString( "ownerExtId" );
        this.askedAt = json.optLong( "askedAt" );
        this.questionOwner = json.optBoolean( "questionOwner" );
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<QAQuestionAnswerVO> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<QAQuestionAnswerVO> answerList) {
        this.answerList = answerList;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerExtId() {
        return ownerExtId;
    }

    public void setOwnerExtId(String ownerExtId) {
        this.ownerExtId = ownerExtId;
    }

    public long getAskedAt() {
        return askedAt;
    }

    public void setAskedAt(long askedAt) {
        this.askedAt = askedAt;
    }

    public boolean isQuestionOwner() {
        return questionOwner;
    }

    public void setQuestionOwner(boolean questionOwner) {
        this.questionOwner = questionOwner;
    }
}
