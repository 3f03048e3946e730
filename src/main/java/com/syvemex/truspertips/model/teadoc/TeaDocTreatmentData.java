/*
 * Holds one treatment parsed from a JSON object with short keys: drug names, index, name,
 * category, an extra JSON string, a visit interval and an hhc flag, plus medication and
 * prescription lists built item by item through TrusperUtils.convertFromJSONArray. Parsing also
 * derives createdTime and lastFilledTime as the latest values across the prescriptions. Query
 * methods then scan the prescriptions for next-filled or active entries, join their dosage
 * categories, and read string values out of the extra field.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeaDocTreatmentData implements Serializable {

	private String drugName;
	private String drugProductName;
	private int index;
	private String name;
	private List<TeaDocMedicationData> medications;
	private List<TeaDocPrescriptionData> prescriptions;
	private String category;
	private String extra;
	private int visitInterval;
	private boolean hhc;

	/**
	 * Both are set while parsing from the latest ct and lft among the prescriptions, and stay 0 on
	 * a new object unless a positive value is found.
	 */
	public long createdTime;
	public long lastFilledTime;

	public List<TeaDocTreatmentData> deprecatedList = null;

	public TeaDocTreatmentData() {
		super();
	}

	public TeaDocTreatmentData(JSONObject obj) {
		super();
		parseTeaDocTreatmentData(obj);
	}

	/**
	 * Null input yields null, so callers must check. Any non-null object is parsed, even one with
	 * none of the expected keys, which leaves every field at its default.
	 */
	public static TeaDocTreatmentData parseJSON(JSONObject obj) {
         if(obj != null) {
         	return new TeaDocTreatmentData(obj);
         }
         return null;
	}

	public void parseTeaDocTreatmentData(JSONObject obj) {
        if(obj == null) {
        	return;
        }
        // the data may be wrapped in a "td" object
        JSONObject td = obj.optJSONObject("td");
        // When the wrapper is present, fields are read only from the inner object, and keys beside
        // "td" on the outer object are ignored.
        if (td != null) {
        	obj = td;
        }

        // Missing keys give empty strings and 0 here through the opt getters, overwriting any
        // earlier values on a reused object.
        drugName = obj.optString("dn");
        drugProductName = obj.optString("dpn");
        index = obj.optInt("i");
        name = obj.optString("n");

		// The list is assigned only when the key exists, so a missing "mdds" keeps the current
		// list, which is null on a new object.
		if (obj.has("mdds")) {
			medications = TrusperUtils.convertFromJSONArray(null, obj.opt("mdds"),
					item -> TeaDocMedicationData.parseJSON(item));
		}

		if (obj.has("prds")) {
			prescriptions = TrusperUtils.convertFromJSONArray(null, obj.opt("prds"),
					item -> TeaDocPrescriptionData.parseJSON(item));

			if (prescriptions != null && !prescriptions.isEmpty()) {
				// Starting at 0 means zero or negative timestamps never win. For example,
				// prescriptions with ct 100 and 250 give createdTime 250, while all-zero ct values
				// leave createdTime unchanged.
				long ct = 0;
				long lft = 0;

				for (TeaDocPrescriptionData prescription : prescriptions) {
					ct = Math.max(ct, prescription.getCt());
					lft = Math.max(lft, prescription.getLft());
				}

				if (ct > 0) {
					createdTime = ct;
				}

				if (lft > 0) {
					lastFilledTime = lft;
				}

			}
		}

        category = obj.optString("ctg");
        extra = obj.optString("e");
        visitInterval = obj.optInt("vi");
        hhc = obj.optBoolean("hhc");
	}

	public String getDn() {
		return drugName;
	}

	public void setDn(String dn) {
		drugName = dn;
	}

    public String getDpn() {
    	return drugProductName;
    }

    public void setDpn(String dpn) {
    	drugProductName = dpn;
    }

    public int getI() {
    	return index;
    }

    public void setI(int i) {
    	index = i;
    }

    public String getN() {
    	return name;
    }

    public void setN(String n) {
    	name = n;
    }

    public List<TeaDocMedicationData> getMdds() {
    	return medications;
    }

    public void setMdds(List<TeaDocMedicationData> mdds) {
    	medications = mdds;
    }

    public List<TeaDocPrescriptionData> getPrds() {
    	return prescriptions;
    }

    public void setPrds(List<TeaDocPrescriptionData> prds) {
    	prescriptions = prds;
    }

    public String getCtg() {
    	return category;
    }

    public void setCtg(String ctg) {
    	category = ctg;
    }

    public String getE() {
    	return extra;
    }

    public void setE(String e) {
    	extra = e;
    }

    public int getVi() {
    	return visitInterval;
    }

    public void setVi(int vi) {
    	visitInterval = vi;
    }

	public boolean isHhc() {
		return hhc;
	}

	public void setHhc(boolean hhc) {
		this.hhc = hhc;
	}

	/**
	 * Returns an empty string whenever the lookup yields anything other than a String, including
	 * null or a number.
	 */
	public String getExtraString(String key) {
       Object obj = TrusperUtils.getExtraFromJSONStr(extra, key);
       if (obj instanceof String) {
       	return (String) obj;
       }

      return "";
	}

	public String getExtraCategory() {
		return getExtraString("category");
	}

	public String getExtraProductName() {
		return getExtraString("product");
	}

	/**
	 * The space is always added, so two empty lookups produce a single space.
	 */
	public String getExtraProductCategoryStr() {
		return getExtraProductName() + " " + getExtraCategory();
	}

	/**
	 * 任一Prescription具有next filled的话，返回true
	 */
	public boolean hasNextFilled() {
		if (prescriptions != null) {
			for (TeaDocPrescriptionData prescriptionData : prescriptions) {
				if (prescriptionData.hasNexFilled()) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean isActiveTreatment() {
		// Returns true at the first prescription that reports active. A null or empty list gives
		// false.
		if (prescriptions != null) {
			for (TeaDocPrescriptionData prescriptionData : prescriptions) {
				if (prescriptionData.isActivePrescription()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 将每个Prescription的dosage category串在一起，如果全部为空，就返回空字符串
	 */
	public String getConcatCategoryStr() {
		List<String> strings = new ArrayList<String>();

		if (prescriptions != null) {
			for (TeaDocPrescriptionData prescriptionData : prescriptions) {
				String c = prescriptionData.getDosageCategory();
				if (!TextUtils.isEmpty(c)) {
					strings.add(c);
				}
			}
		}

		// Separators go only between the kept categories. For example, "A", "" and "B" give "A |
		// B".
		return TextUtils.join(" | ", strings);
	}

}
