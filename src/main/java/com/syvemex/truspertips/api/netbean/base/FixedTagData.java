/*
 * Represents a tag as a tree. parseFixedTagData copies short-keyed fields from a JSONObject into
 * this instance and builds child tags recursively from the "ch" entry through parseJSON. Missing
 * keys fall back to the org.json opt defaults, 0 for numbers and "" for strings. Because of that,
 * the string fields read here are never null after parsing. children, clientData and parentId are
 * the exceptions: clientData and parentId are only set through their setters. The rest of the
 * class is getters and setters.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FixedTagData implements Serializable {
	
	private int adminOnly;
	private int assignable;
	private List<FixedTagData> children;
	private String clientData;
	private long createdTime;
	private String description;
	private int displaySequence;
	private int exclusive;
	private String group;
	private int id;
	private String imageUrl;
	private String locale;
	private String name;
	private String parentId;
	private String sortKey;
	private String tagName;
	private long ut;
	
	/**
	 * Returns null for a null argument, which lets the child loop skip array entries that are not
	 * objects.
	 */
	public static FixedTagData parseJSON(JSONObject json){
		if(json!=null){
			return new FixedTagData(json);
		}
		return null;
	}
	
	public FixedTagData(){
		
	}
	
	public FixedTagData(JSONObject json) {
		parseFixedTagData(json);
	}
	
	/**
	 * Overwrites every scalar field read here even when its key is absent, but replaces children
	 * only when "ch" is present. Reparsing into an existing instance can therefore keep its old
	 * children. A null argument leaves the object unchanged.
	 */
	public void parseFixedTagData(JSONObject json) {
		if(json==null){
			return;
		}
		adminOnly = json.optInt("ao");
		assignable = json.optInt("as");
		createdTime = json.optLong("ct");
		description = json.optString("d");
		displaySequence = json.optInt("ds");
		exclusive = json.optInt("ex");
		group = json.optString("g");
		id = json.optInt("i");
		imageUrl = json.optString("iu");
		locale = json.optString("lo");
		name = json.optString("n");
		sortKey = json.optString("sk");
		tagName = json.optString("t");
		ut = json.optLong("ut");
		
		// has is also true when "ch" maps to JSON null; in that case children becomes an empty
		// list rather than staying null.
		if(json.has("ch")){
			children = new ArrayList<FixedTagData>();
			
			// "ch" may hold a single object or an array of objects
			JSONArray chArray;
			Object o = json.opt("ch");
			if(o instanceof JSONObject){
				chArray = new JSONArray();
				chArray.put((JSONObject)o);
			} else if(o instanceof JSONArray){
				chArray = (JSONArray)o;
			} else {
				// Any other value, such as a string, a number or JSON null, gives no children.
				chArray = null;
			}
			
			// The null check is part of the loop condition, so a null chArray ends the loop at
			// once. Entries that are not objects are dropped: [{...}, 5, {...}] gives two
			// children.
			for(int i=0; chArray != null && i<chArray.length(); i++){
				FixedTagData child = FixedTagData.parseJSON(chArray.optJSONObject(i));
				if(child != null){
					children.add(child);
				}
			}
		}
	}

	public int getAdminOnly() {
		return adminOnly;
	}

	public void setAdminOnly(int adminOnly) {
		this.adminOnly = adminOnly;
	}

	public int getAssignable() {
		return assignable;
	}

	public void setAssignable(int assignable) {
		this.assignable = assignable;
	}

	public List<FixedTagData> getChildren() {
		return children;
	}

	public void setChildren(List<FixedTagData> children) {
		this.children = children;
	}

	public String getClientData() {
		return clientData;
	}

	public void setClientData(String clientData) {
		this.clientData = clientData;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDisplaySequence() {
		return displaySequence;
	}

	public void setDisplaySequence(int displaySequence) {
		this.displaySequence = displaySequence;
	}

	public int getExclusive() {
		return exclusive;
	}

	public void setExclusive(int exclusive) {
		this.exclusive = exclusive;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public long getUt() {
		return ut;
	}

	public void setUt(long ut) {
		this.ut = ut;
	}

	
}
