/*
 * Holds one prescription parsed from JSON, which may be wrapped under "prd" or given directly,
 * with nested medication, user, pharmacy and visit objects built by their own parseJSON methods.
 * After the plain accessors, helper methods derive display text from the medication's extra data
 * and ingredient string. They also map the filling-status code fs to flags and labels, and combine
 * the fill counts. The visit object vd decides isActive and isActivePrescription, so a
 * prescription parsed without a "vd" object fails both tests.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TeaDocPrescriptionData implements Serializable {

    private int i;

    private long ct;

    private long ut;

    private TeaDocMedicationData mdd;

    private TeaDocUserData pud;

    private TeaDocPharmacyData phd;

    private int ds;

    private String dr;

    private int q;

    private String pn;

    @Deprecated
    private int rf;

    private String s; // prescription status

    private int ddui;

    private String fs; // filling_status

    /**
     * This count is added to fo in getTotalFillsCount.
     */
    private int fl;

    /**
     * When this is true and a product label exists, getDosageProductAndCategory appends a
     * "Currently not receiving" suffix.
     */
    private boolean p; // currently not receiving

    /**
     * Combined with an upcoming fs in hasNexFilled.
     */
    private boolean ap;

    private boolean op;

    private boolean d;

    @Deprecated
    private int ffc;

    @Deprecated
    private int rfl;

    private int fo; // filled orders count

    private long lft; // last_filled_time

    private boolean irq;

    private boolean lfv; // last fill for this visit

    // visit info
    private TeaDocVisitData vd;

    public static TeaDocPrescriptionData parseJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            return new TeaDocPrescriptionData(jsonObject);
        }
        return null;
    }

    public TeaDocPrescriptionData() {
    }

    public TeaDocPrescriptionData(JSONObject jsonObject) {
        this.parseTeaDocPrescriptionData(jsonObject);
    }

    public void parseTeaDocPrescriptionData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONObject prdJsonObj = jsonObject.optJSONObject("prd");
        // The "prd" wrapper is optional. Missing scalar keys leave 0, false or empty strings.
        // Missing nested objects pass null to their parseJSON methods, and
        // TeaDocMedicationData.parseJSON returns null for that input.
        JSONObject jObj = prdJsonObj != null ? prdJsonObj : jsonObject;
        this.setI(jObj.optInt("i"));

        this.setCt(jObj.optLong("ct"));
        this.setUt(jObj.optLong("ut"));
        this.setMdd(TeaDocMedicationData.parseJSON(jObj.optJSONObject("mdd")));
        this.setPud(TeaDocUserData.parseJSON(jObj.optJSONObject("pud")));
        this.setPhd(TeaDocPharmacyData.parseJSON(jObj.optJSONObject("phd")));
        this.setDs(jObj.optInt("ds"));
        this.setDr(jObj.optString("dr"));
        this.setQ(jObj.optInt("q"));
        this.setPn(jObj.optString("pn"));
        this.setS(jObj.optString("s"));
        this.setDdui(jObj.optInt("ddui"));

        this.setAp(jObj.optBoolean("ap"));
        this.setOp(jObj.optBoolean("op"));

        this.setD(jObj.optBoolean("d"));
        this.setIrq(jObj.optBoolean("irq"));

        this.setVd(TeaDocVisitData.parseJSON(jObj.optJSONObject("vd")));

        this.setFs(jObj.optString("fs"));
        this.setFo(jObj.optInt("fo"));
        this.setFl(jObj.optInt("fl"));
        // ffc, rf and rfl are deprecated fields but are still read here, so their values stay
        // available through the getters.
        this.setFfc(jObj.optInt("ffc"));

        this.setRf(jObj.optInt("rf"));
        this.setRfl(jObj.optInt("rfl"));
        this.setLft(jObj.optLong("lft"));

        this.setP(jObj.optBoolean("p"));

        this.setLfv(jObj.optBoolean("lfv"));
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public long getUt() {
        return ut;
    }

    public void setUt(long ut) {
        this.ut = ut;
    }

    public TeaDocMedicationData getMdd() {
        return mdd;
    }

    public void setMdd(TeaDocMedicationData mdd) {
        this.mdd = mdd;
    }

    public TeaDocUserData getPud() {
        return pud;
    }

    public void setPud(TeaDocUserData pud) {
        this.pud = pud;
    }

    public TeaDocPharmacyData getPhd() {
        return phd;
    }

    public void setPhd(TeaDocPharmacyData phd) {
        this.phd = phd;
    }

    public int getDs() {
        return ds;
    }

    public void setDs(int ds) {
        this.ds = ds;
    }

    public String getDr() {
        return dr;
    }

    public void setDr(String dr) {
        this.dr = dr;
    }

    public int getQ() {
        return q;
    }

    public void setQ(int q) {
        this.q = q;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public int getRf() {
        return rf;
    }

    public void setRf(int rf) {
        this.rf = rf;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public int getDdui() {
        return ddui;
    }

    public void setDdui(int ddui) {
        this.ddui = ddui;
    }

    public String getFs() {
        return fs;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public int getFl() {
        return fl;
    }

    public void setFl(int fl) {
        this.fl = fl;
    }

    public TeaDocVisitData getVd() {
        return vd;
    }

    public void setVd(TeaDocVisitData vd) {
        this.vd = vd;
    }

    public int getFfc() {
        return ffc;
    }

    public void setFfc(int ffc) {
        this.ffc = ffc;
    }

    public int getRfl() {
        return rfl;
    }

    public void setRfl(int rfl) {
        this.rfl = rfl;
    }

    public int getFo() {
        return fo;
    }

    public void setFo(int fo) {
        this.fo = fo;
    }

    public boolean isAp() {
        return ap;
    }

    public void setAp(boolean ap) {
        this.ap = ap;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isD() {
        return d;
    }

    public void setD(boolean d) {
        this.d = d;
    }

    public boolean isIrq() {
        return irq;
    }

    public void setIrq(boolean irq) {
        this.irq = irq;
    }

    public long getLft() {
        return lft;
    }

    public void setLft(long lft) {
        this.lft = lft;
    }

    public boolean isP() {
        return p;
    }

    public void setP(boolean p) {
        this.p = p;
    }

    public boolean isLfv() {
        return lfv;
    }

    public void setLfv(boolean lfv) {
        this.lfv = lfv;
    }

    // ==================================== Others ====================================
    public String getDosageCategory() {
        // Returns the medication's extra "category" string, or "" when mdd is null.
        // getExtraCategory already returns "" for a missing or non-string category, so every
        // missing case ends in an empty string.
        if (mdd != null) {
            String category = mdd.getExtraCategory();
            if (!TextUtils.isEmpty(category)) {
                return category;
            }
            return "";
        }
        return "";
    }

    /**
     * Example: product "Cream", category "Topical" and p true give "Cream - Topical - Currently
     * not receiving". With p false, or with an empty label, the label is returned unchanged.
     */
    public String getDosageProductAndCategory() {
        if (mdd != null) {
            String pc = mdd.getExtraProductCategoryStr();
            if (!TextUtils.isEmpty(pc) && isP()) {
                return pc + " - Currently not receiving";
            }
            return pc;
        }
        return "";
    }

    /**
     * Returns mdd's igd value unchanged, or "" when mdd is null or igd is empty or null.
     */
    public String getIngredientDosage() {
        if (mdd != null) {
            String ingredientDosage = mdd.getIgd();
            if (!TextUtils.isEmpty(ingredientDosage)) {
                return ingredientDosage;
            }
        }
        return "";
    }

    /**
     * Splits igd on commas and produces one bulleted line per trimmed, non-empty part. Example: "A
     * 1%, B 2%" gives "• A 1%\n• B 2%".
     */
    public String getIngredientDosageWithFormat() {
        if (mdd != null) {
            String igdStr = mdd.getIgd();
            if (!TextUtils.isEmpty(igdStr)) {
                List<String> igdList = Arrays.asList(igdStr.split(","));
                StringBuffer strIgdBf = new StringBuffer();
                for (int i = 0; i < igdList.size(); i++) {
                    String igd = igdList.get(i);
                    String igdTrimmed = igd.trim();
                    if (!TextUtils.isEmpty(igdTrimmed)) {
                        strIgdBf.append("\u2022 ").append(igdTrimmed);
                        // Whether a newline is added depends on the position in the raw split
                        // list, not on whether a later part is non-empty. "A, " splits into "A"
                        // and " ", so the result is "• A\n" with a trailing newline. String.split
                        // drops trailing empty strings, so "A," gives just "• A".
                        if (i < igdList.size() - 1) {
                            strIgdBf.append("\n");
                        }
                    }
                }
                return strIgdBf.toString();
            }
        }
        return "";
    }

    public String getDosageAll() {
        if (mdd != null) {
            // Returns mdd's n value, or "" when mdd is null or the value is empty.
            String dosage = mdd.getN();
            if (!TextUtils.isEmpty(dosage)) {
                return dosage;
            }
        }
        return "";
    }

    /**
     * The filling-status checks compare fs against the fixed codes "c", "o", "uc", "f" and "dpc".
     * An fs of "", left by a missing key, matches none of them.
     */
    public boolean isCurrent() {
        return "c".equals(fs);
    }

    public boolean isOld() {
        return "o".equals(fs);
    }

    public boolean isUpComing() {
        return "uc".equals(fs);
    }

    public boolean isFuture() {
        return "f".equals(fs);
    }

    public boolean isDeprecated() {
        return "dpc".equals(fs);
    }

    /**
     * Returns false when vd is null and otherwise depends only on the visit's isA() result. The
     * filling status is not consulted.
     */
    public boolean isActive() {
        return vd != null && vd.isA();
    }

    /**
     * Maps the same five codes to labels. Any other code is returned unchanged, so the result can
     * be "" after a missing key. It can also be null on an instance built with the no-argument
     * constructor and never parsed.
     */
    public String getFillingStatusText() {
        if ("c".equals(fs)) {
            return "Current";
        } else if ("uc".equals(fs)) {
            return "Upcoming";
        } else if ("f".equals(fs)) {
            return "Future";
        } else if ("dpc".equals(fs)) {
            return "Deprecated";
        } else if ("o".equals(fs)) {
            return "Other/Old";
        }
        return fs;
    }

    /**
     * Returns 0 when no visit object was parsed.
     */
    public int getVisitId() {
        return vd != null ? vd.getI() : 0;
    }

    public int getFilledOrderCount() {
        return fo;
    }

    /**
     * Example: fo = 2 and fl = 3 give 5.
     */
    public int getTotalFillsCount() {
        return fo + fl;
    }

    public long getLastFilledTime() {
        return lft;
    }

    public boolean isLastFillForVisit() {
        return lfv;
    }

    /**
     * True only when ap is set and fs is "uc". A current or future fill with ap set gives false.
     */
    public boolean hasNexFilled() {
        return isAp() && isUpComing();
    }

    /**
     * Requires a visit whose isReviewedAndSigned() returns true and an fs other than "dpc". Unlike
     * isActive, this ignores vd.isA().
     */
    public boolean isActivePrescription() {
        return vd != null && vd.isReviewedAndSigned() && !isDeprecated();
    }

}
