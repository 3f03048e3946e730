/*
 * Holds a user's membership state read from a JSON object: user id, renewal and time fields,
 * counters, pay type, seed balance, and pairs of current counts and minimum thresholds. status is
 * kept as the int ordinal of MembershipStatus, so isMuse and isNormalUser compare ordinals, and
 * the constant order inside that enum is part of the stored meaning. The pay type string is mapped
 * through MembershipPayType.getEnum, which falls back to NONE. The JSON constructor reads fields
 * in a fixed order inside a single try block. If any strict read throws, the empty catch swallows
 * the error and every later field keeps its Java default.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MembershipModel implements Serializable {

	/**
	 * status stores ordinals, so UNKNOWN=0, NEW_NORMAL_USER=1, RETURNING_NORMAL_USER=2,
	 * FREE_TRAIL_MUSE=3, NORMAL_MUSE=4, FREE_MUSE=5 and FREE_PROMOTION=6. Reordering or inserting
	 * constants changes how every existing int status is read.
	 */
	public static enum MembershipStatus {

		UNKNOWN, // 未知状态
		NEW_NORMAL_USER, // 新注册用户
		RETURNING_NORMAL_USER, // 归来用户
		FREE_TRAIL_MUSE,
		NORMAL_MUSE, // 普通使用，非免费
		FREE_MUSE,
		@Deprecated
		FREE_PROMOTION
		
	}
	
	/**
	 * Each constant carries a string equal to its own name, which getEnum matches against the JSON
	 * value.
	 */
	public static enum MembershipPayType {
		NONE("NONE"),
		FULLY_GIFTCARD("FULLY_GIFTCARD"),
		STRIPE("STRIPE");

		private final String name;

		MembershipPayType(String str) {
			this.name = str;
		}

		/**
		 * Matching is exact and case-sensitive, and null never matches.
		 */
		public boolean equalsName(String otherName) {
			return otherName == null ? false : this.name.equals(otherName);
		}

		public String toString() {
			return this.name;
		}

		/**
		 * Any value that is unmatched, null or empty gives NONE. For example, "stripe" gives NONE,
		 * while "STRIPE" gives STRIPE.
		 */
		public static MembershipPayType getEnum(String str) {
			for (MembershipPayType each : MembershipPayType.values()) {
				if (each.equalsName(str)) {
					return each;
				}
			}
			return NONE;
		}
	}

	private String userId;
	private boolean autoRenew;
	private long startedAt;
	private long expireAt;
	/**
	 * The int default 0 is the ordinal of UNKNOWN, so an object with no parsed status reads as
	 * UNKNOWN.
	 */
	private int status;
	private int referredFriendCount;
	private double savedAmount;
	private int productReviewCount;
	private boolean didPaid;
	private boolean freePromotionStarted;
	/**
	 * Stays null after the no-argument constructor, or when the JSON constructor throws before it
	 * reaches the payType step.
	 */
	private MembershipPayType payType;
	private long seedBalance;
	
	/** 条件升级字段:获取用户的粉丝数，缺省时为0 **/
	private int numFollowers;
	private int numPopularTips;
	private int numSales;
	private int minFollowers;
	private int minPopularTips;
	private int minSales;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isAutoRenew() {
		return autoRenew;
	}

	public void setAutoRenew(boolean autoRenew) {
		this.autoRenew = autoRenew;
	}

	public long getStartedAt() {
		return startedAt;
	}

	public void setStartedAt(long startedAt) {
		this.startedAt = startedAt;
	}

	public long getExpireAt() {
		return expireAt;
	}

	public void setExpireAt(long expireAt) {
		this.expireAt = expireAt;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * True for ordinals 3, 4, 5 and 6, which still includes the deprecated FREE_PROMOTION.
	 */
	public boolean isMuse() {
		return (status == MembershipStatus.FREE_TRAIL_MUSE.ordinal() || status == MembershipStatus.NORMAL_MUSE
				.ordinal()) || status == MembershipStatus.FREE_MUSE.ordinal() || status == MembershipStatus.FREE_PROMOTION.ordinal();
	}

	/**
	 * True only for ordinals 1 and 2; UNKNOWN (0) and the muse states are neither.
	 */
	public boolean isNormalUser() {
		return status == MembershipStatus.NEW_NORMAL_USER.ordinal() || status == MembershipStatus.RETURNING_NORMAL_USER
				.ordinal();
	}

	public int getReferredFriendCount() {
		return referredFriendCount;
	}

	public void setReferredFriendCount(int referredFriendCount) {
		this.referredFriendCount = referredFriendCount;
	}

	public double getSavedAmount() {
		return savedAmount;
	}

	public void setSavedAmount(double savedAmount) {
		this.savedAmount = savedAmount;
	}

	public int getProductReviewCount() {
		return productReviewCount;
	}

	public void setProductReviewCount(int productReviewCount) {
		this.productReviewCount = productReviewCount;
	}

	public boolean isDidPaid() {
		return didPaid;
	}

	public void setDidPaid(boolean didPaid) {
		this.didPaid = didPaid;
	}

	public boolean isFreePromotionStarted() {
		return freePromotionStarted;
	}

	public void setFreePromotionStarted(boolean freePromotionStarted) {
		this.freePromotionStarted = freePromotionStarted;
	}

	public MembershipPayType getPayType() {
		return payType;
	}

	public void setPayType(MembershipPayType payType) {
		this.payType = payType;
	}

	public long getSeedBalance() {
		return seedBalance;
	}

	public void setSeedBalance(long seedBalance) {
		this.seedBalance = seedBalance;
	}

	public int getNumFollowers() {
		return numFollowers;
	}

	public void setNumFollowers(int numFollowers) {
		this.numFollowers = numFollowers;
	}

	public int getNumPopularTips() {
		return numPopularTips;
	}

	public void setNumPopularTips(int numPopularTips) {
		this.numPopularTips = numPopularTips;
	}

	public int getNumSales() {
		return numSales;
	}

	public void setNumSales(int numSales) {
		this.numSales = numSales;
	}

	public int getMinFollowers() {
		return minFollowers;
	}

	public void setMinFollowers(int minFollowers) {
		this.minFollowers = minFollowers;
	}

	public int getMinPopularTips() {
		return minPopularTips;
	}

	public void setMinPopularTips(int minPopularTips) {
		this.minPopularTips = minPopularTips;
	}

	public int getMinSales() {
		return minSales;
	}

	public void setMinSales(int minSales) {
		this.minSales = minSales;
	}

    /**
     * isNull is true both for a missing key and for a JSON null, so those fields keep their
     * defaults. The get* calls throw on values they cannot convert. For example, "autoRenew":"yes"
     * throws, so startedAt and every field read after it stay at 0, false or null.
     */
    public MembershipModel(JSONObject json) {
    	if (json != null) {
    		try {
    			if (!json.isNull("userId")) {
        			setUserId(json.getString("userId"));
        		}
        		if (!json.isNull("autoRenew")) {
        			setAutoRenew(json.getBoolean("autoRenew"));
        		}
        		if (!json.isNull("startedAt")) {
        			setStartedAt(json.getLong("startedAt"));
        		}
        		if (!json.isNull("expireAt")) {
        			setExpireAt(json.getLong("expireAt"));
        		}
        		
        		// A status string that is not recognized, including "UNKNOWN", leaves status at 0.
        		if (!json.isNull("status")) {
        			String status = json.getString("status");
        			if ("NEW_NORMAL_USER".equals(status)) {
        				setStatus(MembershipStatus.NEW_NORMAL_USER.ordinal());
        			} else if ("RETURNING_NORMAL_USER".equals(status)) {
        				setStatus(MembershipStatus.RETURNING_NORMAL_USER.ordinal());
        			} else if ("FREE_TRAIL_MUSE".equals(status)) {
        				setStatus(MembershipStatus.FREE_TRAIL_MUSE.ordinal());
        			} else if ("NORMAL_MUSE".equals(status)) {
        				setStatus(MembershipStatus.NORMAL_MUSE.ordinal());
        			} else if ("FREE_MUSE".equals(status)) {
        				setStatus(MembershipStatus.FREE_MUSE.ordinal());
        			} else if ("FREE_PROMOTION".equals(status)) {
        				setStatus(MembershipStatus.FREE_PROMOTION.ordinal());
        			}
        		}
        		// From here the opt* reads never throw; a missing or unconvertible value gives 0
        		// or "".
        		setSeedBalance(json.optLong("seedBalance"));
        		String payStr = json.optString("payType");
        		// A missing "payType" gives "" from optString, which getEnum maps to NONE, so a
        		// completed parse always leaves payType non-null.
        		setPayType(MembershipPayType.getEnum(payStr));
        		
        		if (!json.isNull("savedAmount")) {
        			setSavedAmount(json.getDouble("savedAmount"));
        		}
        		if (!json.isNull("referredFriendCount")) {
        			setReferredFriendCount(json.getInt("referredFriendCount"));
        		}
        		if (!json.isNull("productReviewCount")) {
        			setProductReviewCount(json.getInt("productReviewCount"));
        		}
        		if (!json.isNull("didPaid")) {
        			setDidPaid(json.getBoolean("didPaid"));
        		}
        		if (!json.isNull("freePromotionStarted")) {
        			setFreePromotionStarted(json.getBoolean("freePromotionStarted"));
        		}
        		
        		// Counts and thresholds default to 0 when absent, so a missing minimum reads as a
        		// threshold of 0.
        		setNumFollowers(json.optInt("numFollowers"));
        		setNumPopularTips(json.optInt("numPopularTips"));
        		setNumSales(json.optInt("numSales"));
        		setMinFollowers(json.optInt("minFollowers"));
        		setMinPopularTips(json.optInt("minPopularTips"));
        		setMinSales(json.optInt("minSales"));
    		} catch (Exception ex) {
    			
    		}
    	}
    }

	/**
	 * Leaves status at 0 (UNKNOWN), payType null and all other fields at their defaults.
	 */
	public MembershipModel() {
		super();
	}
	
}
