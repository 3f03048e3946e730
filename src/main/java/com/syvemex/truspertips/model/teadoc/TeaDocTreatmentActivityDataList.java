/*
 * Holds one page of treatment activity entries together with a page number and a total count.
 * Parsing unwraps an optional "attdl" envelope, reads the number from "_" and the total from "tc",
 * and converts the "list" array element by element through TeaDocTreatmentActivityData.parseJSON.
 */
package com.syvemex.truspertips.model.teadoc;

import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class TeaDocTreatmentActivityDataList implements Serializable {

  private int number;

  private int totalCount;

  private List<TeaDocTreatmentActivityData> list;


  public static TeaDocTreatmentActivityDataList parseJSON(JSONObject json) {
    return json != null ? new TeaDocTreatmentActivityDataList(json) : null;
  }

  public TeaDocTreatmentActivityDataList() {
  }

  public TeaDocTreatmentActivityDataList(JSONObject json) {
    parseTeaDocPrescriptionDataList(json);
  }

  public void parseTeaDocPrescriptionDataList(JSONObject json) {
    if (json == null) {
      return;
    }

    json = json.optJSONObject("attdl") != null ? json.optJSONObject("attdl") : json;

    number = json.optInt("_");
    totalCount = json.optInt("tc");
    // The list stays null, not empty, when the key is absent, and a reparse without the key keeps
    // the earlier list, so callers must check for null.
    if (json.has("list")) {
      list = TrusperUtils.convertFromJSONArray(null, json.opt("list"),
          object -> TeaDocTreatmentActivityData.parseJSON(object));
    }
  }

  public int getNumber() {
    return number;
  }

  public void setNumber(int number) {
    this.number = number;
  }

  public int getTc() {
    return totalCount;
  }

  public void setTc(int totalCount) {
    this.totalCount = totalCount;
  }

  public List<TeaDocTreatmentActivityData> getList() {
    return list;
  }

  public void setList(List<TeaDocTreatmentActivityData> list) {
    this.list = list;
  }

}
