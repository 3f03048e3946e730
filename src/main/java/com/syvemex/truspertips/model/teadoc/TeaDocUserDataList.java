/*
 * Holds a list of visit records together with two counts, parsed from JSON: a number from the "_"
 * key, a total count from "tc", and visits built item by item through
 * TrusperUtils.convertFromJSONArray.
 */
package com.syvemex.truspertips.model.teadoc;

import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class TeaDocUserDataList implements Serializable {
	private int number;
	private List<TeaDocVisitData> list;
	private int totalCount;

	/**
	 * Null input yields null rather than an empty instance.
	 */
	public static TeaDocUserDataList parseJSON(JSONObject obj) {
		if(obj != null) {
          return (new TeaDocUserDataList(obj));
		}
		return null;
	}

	public TeaDocUserDataList() {
		super();
	}

	public TeaDocUserDataList(JSONObject obj) {
		super();
		parseTeaDocVisitDataList(obj);
	}

	public void parseTeaDocVisitDataList(JSONObject obj) {
        if(obj==null) {
        	return;
        }
        // the data may be wrapped in a "udl" object
        JSONObject udl = obj.optJSONObject("udl");
        // If a "udl" object exists, all fields are read from it and the outer keys are ignored.
        if (udl != null) {
        	obj = udl;
        }

        // Missing keys give 0 and overwrite earlier values. The list, however, is replaced only
        // when "list" exists, so reparsing an instance can keep an older list.
        number = obj.optInt("_");
        totalCount = obj.optInt("tc");

        if(obj.has("list")) {
	        list = TrusperUtils.convertFromJSONArray(null, obj.opt("list"),
	        		item -> TeaDocVisitData.parseJSON(item));
      }
	}

    public int getNumber() {
    	return number;
    }

    public void setNumber(int n) {
    	number = n;
    }

    public List<TeaDocVisitData> getList() {
    	return list;
    }

    public void setList(List<TeaDocVisitData> list_) {
    	list = list_;
    }

    public int getTc() {
    	return totalCount;
    }

    public void setTc(int tc) {
    	totalCount = tc;
    }
}
