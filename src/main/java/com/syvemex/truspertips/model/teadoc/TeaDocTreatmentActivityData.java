/*
 * Holds one treatment activity entry: a title, the user, up to two treatments, a prescription, a
 * service, timestamps and a free-form extra JSON string. Parsing fills every field at once from
 * compact keys and hands nested objects to each type's own parseJSON. The getExtra accessors read
 * single keys out of the stored extra string through TrusperUtils on each call. The nested
 * annotation gathers the short activity type codes as string constants.
 */
package com.syvemex.truspertips.model.teadoc;

import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class TeaDocTreatmentActivityData implements Serializable {

  /**
   * title<br/>
   * key='t'
   */
  private String title;
  /**
   * user data<br/>
   * key='aud'
   */
  private TeaDocUserData user;
  /**
   * first treatment<br/>
   * key='tmd1'
   */
  private TeaDocTreatmentData treatment1;
  /**
   * second treatment<br/>
   * key='tmd2'
   */
  private TeaDocTreatmentData treatment2;
  /**
   * prescription<br/>
   * key='prd1'
   */
  private TeaDocPrescriptionData prescription;
  /**
   * service<br/>
   * key='sd1'
   */
  private TeaDocServiceData service;
  /**
   * updated time<br/>
   * key='ut'
   */
  private long updatedTime;
  /**
   * created time<br/>
   * key='ct'
   */
  private long createdTime;
  /**
   * extra json data<br/>
   * key='e'
   */
  private String extraJson;


  /**
   * Returns null only for null input; no field is checked, so an empty object still yields an
   * instance with default fields.
   */
  public static TeaDocTreatmentActivityData parseJSON(JSONObject json) {
    return json != null ? new TeaDocTreatmentActivityData(json) : null;
  }

  public TeaDocTreatmentActivityData() {
  }

  public TeaDocTreatmentActivityData(JSONObject json) {
    parseTeaDocTreatmentActivity(json);
  }

  public void parseTeaDocTreatmentActivity(JSONObject json) {
    if (json == null) {
      return;
    }
    // Accepts the entry either under an "attd" wrapper or as the bare object.
    json = json.optJSONObject("attd") != null ? json.optJSONObject("attd") : json;

    title = json.optString("t");
    // optJSONObject gives null when a key is missing or not an object, and that null is passed
    // straight to the nested parser.
    user = TeaDocUserData.parseJSON(json.optJSONObject("aud"));
    treatment1 = TeaDocTreatmentData.parseJSON(json.optJSONObject("tmd1"));
    treatment2 = TeaDocTreatmentData.parseJSON(json.optJSONObject("tmd2"));
    prescription = TeaDocPrescriptionData.parseJSON(json.optJSONObject("prd1"));
    service = TeaDocServiceData.parseJSON(json.optJSONObject("sd1"));
    // Missing timestamps read as 0 through optLong.
    updatedTime = json.optLong("ut");
    createdTime = json.optLong("ct");
    extraJson = json.optString("e");
  }

  public String getT() {
    return title;
  }

  public void setT(String title) {
    this.title = title;
  }

  public TeaDocUserData getAud() {
    return user;
  }

  public void setAud(TeaDocUserData user) {
    this.user = user;
  }

  public TeaDocTreatmentData getTmd1() {
    return treatment1;
  }

  public void setTmd1(TeaDocTreatmentData treatment1) {
    this.treatment1 = treatment1;
  }

  public TeaDocTreatmentData getTmd2() {
    return treatment2;
  }

  public void setTmd2(TeaDocTreatmentData treatment2) {
    this.treatment2 = treatment2;
  }

  public TeaDocPrescriptionData getPrd1() {
    return prescription;
  }

  public void setPrd1(TeaDocPrescriptionData prescription) {
    this.prescription = prescription;
  }

  public TeaDocServiceData getSd1() {
    return service;
  }

  public void setSd1(TeaDocServiceData service) {
    this.service = service;
  }

  public long getUt() {
    return updatedTime;
  }

  public void setUt(long updatedTime) {
    this.updatedTime = updatedTime;
  }

  public long getCt() {
    return createdTime;
  }

  public void setCt(long createdTime) {
    this.createdTime = createdTime;
  }

  public String getE() {
    return extraJson;
  }

  public void setE(String extraJson) {
    this.extraJson = extraJson;
  }

  public int getExtraTotalFill() {
    // Returns -1 when the key is absent or the helper yields anything but an Integer, so -1
    // separates an unknown count from a real 0.
    Object count = TrusperUtils.getExtraFromJSONStr(extraJson, "totalFill");
    if (count instanceof Integer) {
      return (int) count;
    }
    return -1;
  }

  public int getExtraFillCount() {
    Object count = TrusperUtils.getExtraFromJSONStr(extraJson, "fillCount");
    if (count instanceof Integer) {
      return (int) count;
    }
    return -1;
  }

  /**
   * Never returns null: non-string values are turned into text, so a Boolean true becomes "true"
   * and a number 3 becomes "3", while a missing key gives "".
   */
  public String getExtraStr(String key) {
    Object value = TrusperUtils.getExtraFromJSONStr(extraJson, key);
    if (value instanceof String) {
      return (String) value;
    } else if (value != null) {
      return String.valueOf(value);
    }
    return "";
  }

  public String getExtraAction() {
    return getExtraStr("action");
  }

  public String getExtraType() {
    return getExtraStr("type");
  }

  public String getExtraValue1() {
    return getExtraStr("value1");
  }

  public String getExtraValue2() {
    return getExtraStr("value2");
  }

  public String getExtraNote() {
    return getExtraStr("note");
  }

  public String getExtraAutoRefill() {
    return getExtraStr("autoRefill");
  }

  public boolean isExtraAutoRefillOn() {
    // Ignores case and goes through getExtraStr, so a Boolean true and a string "TRUE" both count
    // as on.
    return "true".equalsIgnoreCase(getExtraAutoRefill());
  }

  public long getExtraDate() {
    // Only a Long is accepted; if the helper returns the date as an Integer, the result is -1, as
    // for a missing key.
    Object value = TrusperUtils.getExtraFromJSONStr(extraJson, "date");
    if (value instanceof Long) {
      return (long) value;
    }
    return -1;
  }

  public String getExtraPrescriptionIds() {
    return getExtraStr("prescriptionIds");
  }

  /**
   * With SOURCE retention the annotation is discarded at compile time, but its fields are
   * implicitly public static final String constants and stay usable as plain values.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface TeaDocTreatmentActivityType {
    String TYPE_VISIT_EXPIRED = "vexp";
    String TYPE_RESCHEDULE_NEXT_REFILL_DATE = "rnrd";
    String TYPE_UPDATE_PATIENT_INFO = "upi";
    String TYPE_UPDATE_SHIPPING_ADDRESS = "usa";
    String TYPE_UPDATE_PAYMENT_METHOD = "upm";
    String TYPE_SWITCH_TREATMENT = "stm";
    String TYPE_CHANGE_TREATMENT = "ctm";
    String TYPE_CONSULT_PERIOD_EXTEND = "cpe";
    String TYPE_SWITCH_AUTO_REFILL = "sar";
    String TYPE_VISIT_READY = "vr";
    String TYPE_VISIT_SIGNED = "vs";
    String TYPE_VISIT_REVIEWED = "vrv";
    String TYPE_VISIT_CLOSED = "vc";
    String TYPE_VISIT_CANCELED = "vcl";
    String TYPE_VISIT_ORDER_FULFILLED = "voff";
    String TYPE_VISIT_ORDER_PAYMENT_FAILED = "vopmf";
  }

}
