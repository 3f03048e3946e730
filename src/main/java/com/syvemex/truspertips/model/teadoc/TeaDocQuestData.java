/*
 * Holds one quest entry read from a bare JSON object with no wrapper key, and ranks its type code
 * through getTypePriority. Asset type information comes from "atids" as a list of
 * TeaDocAssetTypeInfoData. The deprecated "ast" list is still read, converted with a null element
 * parser.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TeaDocQuestData implements Serializable {

    private boolean f; // filled?

    private String tp; // type of quest

    @Deprecated
    private List<String> ast;

    private List<TeaDocAssetTypeInfoData> atids; // asset_types

    public static TeaDocQuestData parseJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            return new TeaDocQuestData(jsonObject);
        }
        return null;
    }

    public TeaDocQuestData() {
    }

    public TeaDocQuestData(JSONObject jsonObject) {
        this.parseTeaDocQuestionTData(jsonObject);
    }

    public void parseTeaDocQuestionTData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        this.setF(jsonObject.optBoolean("f"));
        this.setTp(jsonObject.optString("tp"));

        // ast
        if (jsonObject.has("ast")) {
            // Both lists are assigned only when their key is present, so a missing key leaves the
            // list null rather than empty.
            this.setAst(TrusperUtils.convertFromJSONArray(null, jsonObject.opt("ast"), null));
        }

        // atids
        if (jsonObject.has("atids")) {
            this.setAtids(TrusperUtils.convertFromJSONArray(null, jsonObject.opt("atids"), TeaDocAssetTypeInfoData::parseJSON));
        }
    }

    public boolean isF() {
        return f;
    }

    public void setF(boolean f) {
        this.f = f;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public List<String> getAst() {
        return ast;
    }

    public void setAst(List<String> ast) {
        this.ast = ast;
    }

    public List<TeaDocAssetTypeInfoData> getAtids() {
        return atids;
    }

    public void setAtids(List<TeaDocAssetTypeInfoData> atids) {
        this.atids = atids;
    }

    /**
     * Ranks tp by its position in a fixed order: address 0, consent 1, basic questionnaire 2,
     * questionnaire 3, asset 4. Example: "qn" gives 3. The "pm" code, any unknown code and an
     * empty or null tp all give -1. The list is rebuilt on every call.
     */
    public int getTypePriority() {
        List<String> typePriorities = new ArrayList<>();
        typePriorities.addAll(Arrays.asList(TeaDocConstants.TEA_DOC_QUEST_TYPE_ADDRESS, TeaDocConstants.TEA_DOC_QUEST_TYPE_CONSENT,
                TeaDocConstants.TEA_DOC_QUEST_TYPE_BASIC_QUESTIONNAIRE, TeaDocConstants.TEA_DOC_QUEST_TYPE_QUESTIONNAIRE,
                TeaDocConstants.TEA_DOC_QUEST_TYPE_ASSET));
        if (!TextUtils.isEmpty(tp)) {
            return typePriorities.indexOf(tp);
        }
        return -1;
    }

}
