/*
 * Serializable topic record holding an id, name, image URLs, a parent id, int flags, a type, and
 * an optional child list with a separate child count. The fixed serialVersionUID keeps the stream
 * identifier stable when fields are added. getShortName picks a display name, taking a prefix of
 * characters for the "All" topic when the topic is not a system one.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import java.util.List;

public class TopicModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int topicID;
	private String shoreName;
	private String mailURL;
	private String thumbnailURL;
	private int parentID;
	/**
	 * These flags are ints rather than booleans, so any non-zero value is possible; the class
	 * itself never checks them.
	 */
	private int isMiscellaneous;
	private int isMyInterest;
	private int isHidden;
	private String characters;
	private int topicType;
	/**
	 * May be null; chlidNum is stored separately and is never derived from this list's size.
	 */
	private List<TopicModel> chlidTopicList;
	private int chlidNum;
	private boolean isChecked;
	private int needType;
	
	/** 是否为confs中的"mostPopularHabitTopics" **/
	public boolean habitTopic;
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public int getNeedType() {
		return needType;
	}

	public void setNeedType(int needType) {
		this.needType = needType;
	}

	public int getTopicID() {
		return topicID;
	}
	public void setTopicID(int topicID) {
		this.topicID = topicID;
	}
	/**
	 * Deprecated, but getShortName and toString still read shoreName directly.
	 */
	@Deprecated
	public String getShoreName() {
		return shoreName;
	}
	public void setShoreName(String shoreName) {
		this.shoreName = shoreName;
	}
	public String getMailURL() {
		return mailURL;
	}
	public void setMailURL(String mailURL) {
		this.mailURL = mailURL;
	}
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
	public int getParentID() {
		return parentID;
	}
	public void setParentID(int parentID) {
		this.parentID = parentID;
	}
	public int getIsMiscellaneous() {
		return isMiscellaneous;
	}
	public void setIsMiscellaneous(int isMiscellaneous) {
		this.isMiscellaneous = isMiscellaneous;
	}
	public int getIsMyInterest() {
		return isMyInterest;
	}
	public void setIsMyInterest(int isMyInterest) {
		this.isMyInterest = isMyInterest;
	}
	public int getIsHidden() {
		return isHidden;
	}
	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}
	public String getCharacters() {
		return characters;
	}
	public void setCharacters(String characters) {
		this.characters = characters;
	}
	
	public int getTopicType() {
		return topicType;
	}

	public void setTopicType(int topicType) {
		this.topicType = topicType;
	}

	public List<TopicModel> getChlidTopicList() {
		return chlidTopicList;
	}

	public void setChlidTopicList(List<TopicModel> chlidTopicList) {
		this.chlidTopicList = chlidTopicList;
	}

	public int getChlidNum() {
		return chlidNum;
	}

	public void setChlidNum(int chlidNum) {
		this.chlidNum = chlidNum;
	}

	@Override
	public String toString() {
		// topicType, the child list and count, isChecked, needType and habitTopic are left out of
		// this text.
		return "TopicModel [topicID=" + topicID + ", shoreName=" + shoreName
				+ ", mailURL=" + mailURL + ", thumbnailURL=" + thumbnailURL
				+ ", parentID=" + parentID + ", isMiscellaneous="
				+ isMiscellaneous + ", isMyInterest=" + isMyInterest
				+ ", isHidden=" + isHidden + ", characters=" + characters + "]";
	}
	
	// For "All", the short name is the part of characters before the first "|"
	public String getShortName(boolean isSystem) {
		// System topics always get shoreName unchanged. Otherwise, only a case-sensitive "All"
		// looks at characters, which must be non-null in that case. For example, characters
		// "Everything|x" gives "Everything", and characters with no "|" falls through to "All".
		if (isSystem) {
			return shoreName;
		} else if ("All".equals(shoreName)) {
			int index = characters.indexOf("|");
			if (index > -1) {
				return characters.substring(0, index);
			}
		}
		
		return shoreName;
	}
}
