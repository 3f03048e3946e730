/*
 * Holds one marketplace order as a mutable bean and fills it from an org.json JSONObject. Both
 * JSON constructors, OrderVO(JSONObject) and the static parseJSON, go through parseOrderVO. That
 * method walks a fixed list of keys and copies each one present into the field of the same name.
 * Nested objects become Address, OrderItem, OrderItemComment, Fee, Subscription and Product
 * instances. Getters and setters expose every field without checks or conversion. toString writes
 * a subset of the fields for logging.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable order record. Its state comes from parseOrderVO or from setters, and nothing in the
 * class keeps fields consistent with each other. For example, paidFee is not checked against
 * totalFee minus discountFee.
 */
public class OrderVO implements Serializable {
  /**
   * Leaves every field at its Java default: null for strings, objects and lists, 0 for numbers,
   * false for booleans. The doctor fee fields are therefore 0 here, not the -1 that parseOrderVO
   * uses for a missing key.
   */
  public OrderVO() {

  }

  /**
   * Timestamp read with getLong. A value of 0 means the key was absent, null or never set, because
   * parseOrderVO skips such keys and leaves the default.
   */
  private long createdAt;

  private String id;
  private long updatedAt;
  private String buyerId;
  private String shopId;
  private String sellerId;
  private boolean vip;
  private String orderNo;
  private String type;
  private String payType;

  private long paidAt;
  private String paidStatus;
  private long cancelledAt;
  /**
   * The long timestamps from here to checkingAt are stored as raw numbers. Their formatted forms
   * come from separate keys into the *Str fields and are never computed from these values.
   */
  private long shippedAt;//发货时间
  private long refundAt;//发起退单申请时间
  private long succeedAt;//订单完成时间
  private long latestSignAt;//订单签收时间
  private long remindShipAt;//催发货时间
  private String status;
  private String remark;
  private String remarkAdmin;
  private boolean archive;
  private String unionId;
  private String refundType;
  private String promotionId;
  private String couponId;
  private long checkingAt;//对账时间
  private String partnerType;
  private String payNo;//交易号

  private String cancelReason;//取消原因
  /**
   * Monetary amounts are kept as double exactly as the JSON gives them. No rounding or currency
   * handling happens in this class.
   */
  private double totalFee;
  private double goodsFee;
  private double logisticsFee;
  private double handlingFee;//手续费
  private double taxFee;//税费
  private double discountFee;//优惠的金额
  private double paidFee;//实际支付的金额

  private double refundFee;//退单金额
  private double refundGoodsFee;//退单商品金额
  private double refundLogisticsFee;//退单物流金额
  private double refundPlatformFee;//退单平台金额

  private String logisticsCompany;//物流公司
  private String logisticsOrderNo;//追踪号
  private String logisticsOfficial;

  private String buyerPhone;
  private String sellerPhone;
  private String shopName;

  /**
   * Built from the nested "orderAddress" object by the Address constructor. It stays null when the
   * key is absent or null.
   */
  private Address orderAddress;
  private String addressDetails;

  private String outTradeNo;
  private boolean showRefundBtn;//客户端是否显示退货按钮
  /**
   * List taken from "orderItems". It is null until parsed or set.
   */
  private List<OrderItem> orderItems;
  /**
   * Second item list, taken from "orderItemVOs". getValidOrderItems prefers it over orderItems
   * whenever it is non-null.
   */
  private List<OrderItem> orderItemVOs;
  private List<OrderItemComment> orderComments;//评论
  /**
   * Filled from "orderFees", which parseOrderVO accepts either as one object or as an array of
   * objects.
   */
  private List<Fee> orderFees;//订单费用明细

  private int seq;
  /**
   * Read with getInt. A fractional JSON number is narrowed to an int by the library, so the
   * fraction is lost.
   */
  private int hongbaoAmount;
  private double commissionFee;
  private String notes;//订单备注
  private long defDelayDate;//默认延长收货的天数
  private int couponAmount;

  private String paymentChannel;
  private double refundableFee;//可退的金额
  private long doRefundAt;
  private boolean own;//是否当前用户的订单
  private String shipper;
  private String refundId;//退单号
  private String distributors;//分销员

  /**
   * Display strings read from their own JSON keys. They are independent of status, refundAt, type,
   * payType and the other raw fields they sit beside.
   */
  private String statusStr;
  private String refundAtStr;
  private String doRefundAtStr;
  private String typeStr;
  private String payTypeStr;
  private long autoSignAt;
  /**
   * Stored as a String, read with getString from the "idLong" key.
   */
  private String idLong;
  private String paidAtStr;
  private String createdAtStr;
  private String updatedAtStr;
  private String checkingAtStr;

  private String imgUrl;
  private double appliedTrusperPointFee;
  private int appliedTrusperPoints;
  private String trackingLink;

  /**
   * Integer read from "errorCode". It stays 0 when the key is missing.
   */
  private int errorCode;

  private String sellerExtId;
  /**
   * The three reward counters are read with getLong. Nothing here keeps rewardSeed equal to
   * earnedRewardSeed plus pendingRewardSeed.
   */
  private long rewardSeed;
  private long earnedRewardSeed;//已获得的积分
  private long pendingRewardSeed;//未获得的积分

  private Subscription subscription;
  private double subscriptionFee;
  private String subscriptionId;
  private long estimatedShipDate;
  /**
   * Produced by Product.parseJSON on every parse, whether or not the key is present.
   */
  private Product giftPackProduct;

  /**
   * Set through optString on every parse. It therefore becomes an empty string, not null, when
   * "buyerEmail" is absent.
   */
  private String buyerEmail;
  /**
   * After parseOrderVO, this field and discountedDoctorVisitFee and doctorConsultFee hold -1 when
   * their key is missing. A -1 thus tells an absent fee apart from a real zero fee.
   */
  private double doctorVisitFee;
  private double discountedDoctorVisitFee;
  /**
   * Defaults to 0, not -1, when absent after parsing.
   */
  private double rxStaySaveDiscount;
  private double doctorConsultFee;
  /**
   * Set through optString. It is an empty string rather than null after any parse that lacks the
   * key.
   */
  private String prescriptionId;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  public long getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(long updatedAt) {
    this.updatedAt = updatedAt;
  }

  public String getBuyerId() {
    return buyerId;
  }

  public void setBuyerId(String buyerId) {
    this.buyerId = buyerId;
  }

  public String getShopId() {
    return shopId;
  }

  public void setShopId(String shopId) {
    this.shopId = shopId;
  }

  public String getSellerId() {
    return sellerId;
  }

  public void setSellerId(String sellerId) {
    this.sellerId = sellerId;
  }

  public boolean isVip() {
    return vip;
  }

  public void setVip(boolean vip) {
    this.vip = vip;
  }

  public String getOrderNo() {
    return orderNo;
  }

  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getPayType() {
    return payType;
  }

  public void setPayType(String payType) {
    this.payType = payType;
  }

  public long getPaidAt() {
    return paidAt;
  }

  public void setPaidAt(long paidAt) {
    this.paidAt = paidAt;
  }

  public String getPaidStatus() {
    return paidStatus;
  }

  public void setPaidStatus(String paidStatus) {
    this.paidStatus = paidStatus;
  }

  public long getCancelledAt() {
    return cancelledAt;
  }

  public void setCancelledAt(long cancelledAt) {
    this.cancelledAt = cancelledAt;
  }

  public long getShippedAt() {
    return shippedAt;
  }

  public void setShippedAt(long shippedAt) {
    this.shippedAt = shippedAt;
  }

  public long getRefundAt() {
    return refundAt;
  }

  public void setRefundAt(long refundAt) {
    this.refundAt = refundAt;
  }

  public long getSucceedAt() {
    return succeedAt;
  }

  public void setSucceedAt(long succeedAt) {
    this.succeedAt = succeedAt;
  }

  public long getLatestSignAt() {
    return latestSignAt;
  }

  public void setLatestSignAt(long latestSignAt) {
    this.latestSignAt = latestSignAt;
  }

  public long getRemindShipAt() {
    return remindShipAt;
  }

  public void setRemindShipAt(long remindShipAt) {
    this.remindShipAt = remindShipAt;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getRemarkAdmin() {
    return remarkAdmin;
  }

  public void setRemarkAdmin(String remarkAdmin) {
    this.remarkAdmin = remarkAdmin;
  }

  public boolean isArchive() {
    return archive;
  }

  public void setArchive(boolean archive) {
    this.archive = archive;
  }

  public String getUnionId() {
    return unionId;
  }

  public void setUnionId(String unionId) {
    this.unionId = unionId;
  }

  public String getRefundType() {
    return refundType;
  }

  public void setRefundType(String refundType) {
    this.refundType = refundType;
  }

  public String getPromotionId() {
    return promotionId;
  }

  public void setPromotionId(String promotionId) {
    this.promotionId = promotionId;
  }

  public String getCouponId() {
    return couponId;
  }

  public void setCouponId(String couponId) {
    this.couponId = couponId;
  }

  public long getCheckingAt() {
    return checkingAt;
  }

  public void setCheckingAt(long checkingAt) {
    this.checkingAt = checkingAt;
  }

  public String getPartnerType() {
    return partnerType;
  }

  public void setPartnerType(String partnerType) {
    this.partnerType = partnerType;
  }

  public String getPayNo() {
    return payNo;
  }

  public void setPayNo(String payNo) {
    this.payNo = payNo;
  }

  public String getCancelReason() {
    return cancelReason;
  }

  public void setCancelReason(String cancelReason) {
    this.cancelReason = cancelReason;
  }

  public double getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(double totalFee) {
    this.totalFee = totalFee;
  }

  public double getGoodsFee() {
    return goodsFee;
  }

  public void setGoodsFee(double goodsFee) {
    this.goodsFee = goodsFee;
  }

  public double getLogisticsFee() {
    return logisticsFee;
  }

  public void setLogisticsFee(double logisticsFee) {
    this.logisticsFee = logisticsFee;
  }

  public double getHandlingFee() {
    return handlingFee;
  }

  public void setHandlingFee(double handlingFee) {
    this.handlingFee = handlingFee;
  }

  public double getTaxFee() {
    return taxFee;
  }

  public void setTaxFee(double taxFee) {
    this.taxFee = taxFee;
  }

  public double getDiscountFee() {
    return discountFee;
  }

  public void setDiscountFee(double discountFee) {
    this.discountFee = discountFee;
  }

  public double getPaidFee() {
    return paidFee;
  }

  public void setPaidFee(double paidFee) {
    this.paidFee = paidFee;
  }

  public double getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(double refundFee) {
    this.refundFee = refundFee;
  }

  public double getRefundGoodsFee() {
    return refundGoodsFee;
  }

  public void setRefundGoodsFee(double refundGoodsFee) {
    this.refundGoodsFee = refundGoodsFee;
  }

  public double getRefundLogisticsFee() {
    return refundLogisticsFee;
  }

  public void setRefundLogisticsFee(double refundLogisticsFee) {
    this.refundLogisticsFee = refundLogisticsFee;
  }

  public double getRefundPlatformFee() {
    return refundPlatformFee;
  }

  public void setRefundPlatformFee(double refundPlatformFee) {
    this.refundPlatformFee = refundPlatformFee;
  }

  public String getLogisticsCompany() {
    return logisticsCompany;
  }

  public void setLogisticsCompany(String logisticsCompany) {
    this.logisticsCompany = logisticsCompany;
  }

  public String getLogisticsOrderNo() {
    return logisticsOrderNo;
  }

  public void setLogisticsOrderNo(String logisticsOrderNo) {
    this.logisticsOrderNo = logisticsOrderNo;
  }

  public String getLogisticsOfficial() {
    return logisticsOfficial;
  }

  public void setLogisticsOfficial(String logisticsOfficial) {
    this.logisticsOfficial = logisticsOfficial;
  }

  public String getBuyerPhone() {
    return buyerPhone;
  }

  public void setBuyerPhone(String buyerPhone) {
    this.buyerPhone = buyerPhone;
  }

  public String getSellerPhone() {
    return sellerPhone;
  }

  public void setSellerPhone(String sellerPhone) {
    this.sellerPhone = sellerPhone;
  }


  public String getShopName() {
    return shopName;
  }

  public void setShopName(String shopName) {
    this.shopName = shopName;
  }

  public Address getOrderAddress() {
    return orderAddress;
  }

  public void setOrderAddress(Address orderAddress) {
    this.orderAddress = orderAddress;
  }

  public String getAddressDetails() {
    return addressDetails;
  }

  public void setAddressDetails(String addressDetails) {
    this.addressDetails = addressDetails;
  }

  public String getOutTradeNo() {
    return outTradeNo;
  }

  public void setOutTradeNo(String outTradeNo) {
    this.outTradeNo = outTradeNo;
  }

  public boolean isShowRefundBtn() {
    return showRefundBtn;
  }

  public void setShowRefundBtn(boolean showRefundBtn) {
    this.showRefundBtn = showRefundBtn;
  }

  /**
   * Returns the stored list itself. Changes made through it are visible in this object.
   */
  public List<OrderItem> getOrderItems() {
    return orderItems;
  }

  /**
   * Stores the given reference as is. A null here makes getValidOrderItems return null when
   * orderItemVOs is also null.
   */
  public void setOrderItems(List<OrderItem> orderItems) {
    this.orderItems = orderItems;
  }

  public List<OrderItem> getOrderItemVOs() {
    return orderItemVOs;
  }

  public void setOrderItemVOs(List<OrderItem> orderItemVOs) {
    this.orderItemVOs = orderItemVOs;
  }

  /**
   * Chooses the list by null-ness alone, not by size. With orderItemVOs null and orderItems of 3
   * entries, the 3 entries come back. With orderItemVOs an empty list, the empty list comes back
   * even if orderItems has 3 entries. With both null, the result is null.
   */
  public List<OrderItem> getValidOrderItems() {
    return orderItemVOs == null ? orderItems : orderItemVOs;
  }

  public int getSeq() {
    return seq;
  }

  public void setSeq(int seq) {
    this.seq = seq;
  }

  public int getHongbaoAmount() {
    return hongbaoAmount;
  }

  public void setHongbaoAmount(int hongbaoAmount) {
    this.hongbaoAmount = hongbaoAmount;
  }

  public double getCommissionFee() {
    return commissionFee;
  }

  public void setCommissionFee(double commissionFee) {
    this.commissionFee = commissionFee;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  /**
   * Held as a long and read with getLong, though it counts days as the field's existing note says.
   */
  public long getDefDelayDate() {
    return defDelayDate;
  }

  public void setDefDelayDate(long defDelayDate) {
    this.defDelayDate = defDelayDate;
  }

  public int getCouponAmount() {
    return couponAmount;
  }

  public void setCouponAmount(int couponAmount) {
    this.couponAmount = couponAmount;
  }

  public String getPaymentChannel() {
    return paymentChannel;
  }

  public void setPaymentChannel(String paymentChannel) {
    this.paymentChannel = paymentChannel;
  }

  public double getRefundableFee() {
    return refundableFee;
  }

  public void setRefundableFee(double refundableFee) {
    this.refundableFee = refundableFee;
  }

  public long getDoRefundAt() {
    return doRefundAt;
  }

  public void setDoRefundAt(long doRefundAt) {
    this.doRefundAt = doRefundAt;
  }

  public boolean isOwn() {
    return own;
  }

  public void setOwn(boolean own) {
    this.own = own;
  }


  public String getShipper() {
    return shipper;
  }

  public void setShipper(String shipper) {
    this.shipper = shipper;
  }

  public String getRefundId() {
    return refundId;
  }

  public void setRefundId(String refundId) {
    this.refundId = refundId;
  }

  public String getDistributors() {
    return distributors;
  }

  public void setDistributors(String distributors) {
    this.distributors = distributors;
  }

  public String getStatusStr() {
    return statusStr;
  }

  public void setStatusStr(String statusStr) {
    this.statusStr = statusStr;
  }

  public String getRefundAtStr() {
    return refundAtStr;
  }

  public void setRefundAtStr(String refundAtStr) {
    this.refundAtStr = refundAtStr;
  }

  public String getDoRefundAtStr() {
    return doRefundAtStr;
  }

  public void setDoRefundAtStr(String doRefundAtStr) {
    this.doRefundAtStr = doRefundAtStr;
  }

  public String getTypeStr() {
    return typeStr;
  }

  public void setTypeStr(String typeStr) {
    this.typeStr = typeStr;
  }

  public String getPayTypeStr() {
    return payTypeStr;
  }

  public void setPayTypeStr(String payTypeStr) {
    this.payTypeStr = payTypeStr;
  }

  public long getAutoSignAt() {
    return autoSignAt;
  }

  public void setAutoSignAt(long autoSignAt) {
    this.autoSignAt = autoSignAt;
  }

  public String getIdLong() {
    return idLong;
  }

  public void setIdLong(String idLong) {
    this.idLong = idLong;
  }

  public String getPaidAtStr() {
    return paidAtStr;
  }

  public void setPaidAtStr(String paidAtStr) {
    this.paidAtStr = paidAtStr;
  }

  public String getCreatedAtStr() {
    return createdAtStr;
  }

  public void setCreatedAtStr(String createdAtStr) {
    this.createdAtStr = createdAtStr;
  }

  public String getUpdatedAtStr() {
    return updatedAtStr;
  }

  public void setUpdatedAtStr(String updatedAtStr) {
    this.updatedAtStr = updatedAtStr;
  }

  public String getCheckingAtStr() {
    return checkingAtStr;
  }

  public void setCheckingAtStr(String checkingAtStr) {
    this.checkingAtStr = checkingAtStr;
  }

  public String getImgUrl() {
    return imgUrl;
  }

  public void setImgUrl(String imgUrl) {
    this.imgUrl = imgUrl;
  }

  public List<OrderItemComment> getOrderComments() {
    return orderComments;
  }

  public void setOrderComments(List<OrderItemComment> orderComments) {
    this.orderComments = orderComments;
  }

  public List<Fee> getOrderFees() {
    return orderFees;
  }

  public void setOrderFees(List<Fee> orderFees) {
    this.orderFees = orderFees;
  }

  public double getAppliedTrusperPointFee() {
    return appliedTrusperPointFee;
  }

  public void setAppliedTrusperPointFee(double appliedTrusperPointFee) {
    this.appliedTrusperPointFee = appliedTrusperPointFee;
  }

  public int getAppliedTrusperPoints() {
    return appliedTrusperPoints;
  }

  public void setAppliedTrusperPoints(int appliedTrusperPoints) {
    this.appliedTrusperPoints = appliedTrusperPoints;
  }

  public String getTrackingLink() {
    return trackingLink;
  }

  public void setTrackingLink(String trackingLink) {
    this.trackingLink = trackingLink;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getSellerExtId() {
    return sellerExtId;
  }

  public void setSellerExtId(String sellerExtId) {
    this.sellerExtId = sellerExtId;
  }

  public long getRewardSeed() {
    return rewardSeed;
  }

  public void setRewardSeed(long rewardSeed) {
    this.rewardSeed = rewardSeed;
  }

  public long getEarnedRewardSeed() {
    return earnedRewardSeed;
  }

  public void setEarnedRewardSeed(long earnedRewardSeed) {
    this.earnedRewardSeed = earnedRewardSeed;
  }

  public long getPendingRewardSeed() {
    return pendingRewardSeed;
  }

  public void setPendingRewardSeed(long pendingRewardSeed) {
    this.pendingRewardSeed = pendingRewardSeed;
  }

  public Subscription getSubscription() {
    return subscription;
  }

  public void setSubscription(Subscription subscription) {
    this.subscription = subscription;
  }

  public double getSubscriptionFee() {
    return subscriptionFee;
  }

  public void setSubscriptionFee(double subscriptionFee) {
    this.subscriptionFee = subscriptionFee;
  }

  public String getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(String subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public long getEstimatedShipDate() {
    return estimatedShipDate;
  }

  public void setEstimatedShipDate(long estimatedShipDate) {
    this.estimatedShipDate = estimatedShipDate;
  }

  public Product getGiftPackProduct() {
    return giftPackProduct;
  }

  public void setGiftPackProduct(Product giftPackProduct) {
    this.giftPackProduct = giftPackProduct;
  }

  public String getBuyerEmail() {
    return buyerEmail;
  }

  public void setBuyerEmail(String buyerEmail) {
    this.buyerEmail = buyerEmail;
  }

  public double getDoctorVisitFee() {
    return doctorVisitFee;
  }

  public void setDoctorVisitFee(double doctorVisitFee) {
    this.doctorVisitFee = doctorVisitFee;
  }

  public double getDiscountedDoctorVisitFee() {
    return discountedDoctorVisitFee;
  }

  public void setDiscountedDoctorVisitFee(double discountedDoctorVisitFee) {
    this.discountedDoctorVisitFee = discountedDoctorVisitFee;
  }

  public double getRxStaySaveDiscount() {
    return rxStaySaveDiscount;
  }

  public void setRxStaySaveDiscount(double rxStaySaveDiscount) {
    this.rxStaySaveDiscount = rxStaySaveDiscount;
  }

  public double getDoctorConsultFee() {
    return doctorConsultFee;
  }

  public void setDoctorConsultFee(double doctorConsultFee) {
    this.doctorConsultFee = doctorConsultFee;
  }

  public String getPrescriptionId() {
    return prescriptionId;
  }

  public void setPrescriptionId(String prescriptionId) {
    this.prescriptionId = prescriptionId;
  }

  /**
   * Copies values from jsonObject into this object and overwrites only the fields whose keys are
   * present. Calling it again on a filled object therefore merges: keys that are absent or null
   * keep their earlier values. Two groups are the exception. The lists and nested objects are
   * replaced with fresh instances, and the fields at the end are reset on every call. A null
   * jsonObject raises NullPointerException at the first isNull call, which the JSONException
   * handler does not catch.
   */
  public void parseOrderVO(JSONObject jsonObject) {
    try {
      // isNull is true both for a missing key and for an explicit JSON null, so either case skips
      // the assignment. A present value of the wrong type makes the get call throw JSONException,
      // which ends the whole parse.
      if (!jsonObject.isNull("id")) {
        this.id = jsonObject.getString("id");
      }
      if (!jsonObject.isNull("createdAt")) {
        this.createdAt = jsonObject.getLong("createdAt");
      }
      if (!jsonObject.isNull("updatedAt")) {
        this.updatedAt = jsonObject.getLong("updatedAt");
      }
      if (!jsonObject.isNull("buyerId")) {
        this.buyerId = jsonObject.getString("buyerId");
      }
      if (!jsonObject.isNull("shopId")) {
        this.shopId = jsonObject.getString("shopId");
      }
      if (!jsonObject.isNull("sellerId")) {
        this.sellerId = jsonObject.getString("sellerId");
      }
      // getBoolean accepts JSON booleans. Any value it cannot read as a boolean throws and stops
      // the parse here, leaving every later field unset.
      if (!jsonObject.isNull("vip")) {
        this.vip = jsonObject.getBoolean("vip");
      }
      if (!jsonObject.isNull("orderNo")) {
        this.orderNo = jsonObject.getString("orderNo");
      }
      if (!jsonObject.isNull("type")) {
        this.type = jsonObject.getString("type");
      }
      if (!jsonObject.isNull("payType")) {
        this.payType = jsonObject.getString("payType");
      }
      if (!jsonObject.isNull("paidAt")) {
        this.paidAt = jsonObject.getLong("paidAt");
      }
      if (!jsonObject.isNull("paidStatus")) {
        this.paidStatus = jsonObject.getString("paidStatus");
      }
      if (!jsonObject.isNull("cancelledAt")) {
        this.cancelledAt = jsonObject.getLong("cancelledAt");
      }
      if (!jsonObject.isNull("shippedAt")) {
        this.shippedAt = jsonObject.getLong("shippedAt");
      }
      if (!jsonObject.isNull("refundAt")) {
        this.refundAt = jsonObject.getLong("refundAt");
      }
      if (!jsonObject.isNull("succeedAt")) {
        this.succeedAt = jsonObject.getLong("succeedAt");
      }
      if (!jsonObject.isNull("latestSignAt")) {
        this.latestSignAt = jsonObject.getLong("latestSignAt");
      }
      if (!jsonObject.isNull("remindShipAt")) {
        this.remindShipAt = jsonObject.getLong("remindShipAt");
      }
      if (!jsonObject.isNull("status")) {
        this.status = jsonObject.getString("status");
      }
      if (!jsonObject.isNull("remark")) {
        this.remark = jsonObject.getString("remark");
      }
      if (!jsonObject.isNull("remarkAdmin")) {
        this.remarkAdmin = jsonObject.getString("remarkAdmin");
      }
      if (!jsonObject.isNull("archive")) {
        this.archive = jsonObject.getBoolean("archive");
      }
      if (!jsonObject.isNull("unionId")) {
        this.unionId = jsonObject.getString("unionId");
      }
      if (!jsonObject.isNull("refundType")) {
        this.refundType = jsonObject.getString("refundType");
      }
      if (!jsonObject.isNull("promotionId")) {
        this.promotionId = jsonObject.getString("promotionId");
      }
      if (!jsonObject.isNull("couponId")) {
        this.couponId = jsonObject.getString("couponId");
      }
      if (!jsonObject.isNull("checkingAt")) {
        this.checkingAt = jsonObject.getLong("checkingAt");
      }
      if (!jsonObject.isNull("partnerType")) {
        this.partnerType = jsonObject.getString("partnerType");
      }
      if (!jsonObject.isNull("payNo")) {
        this.payNo = jsonObject.getString("payNo");
      }
      if (!jsonObject.isNull("cancelReason")) {
        this.cancelReason = jsonObject.getString("cancelReason");
      }
      // Example of a partial parse: if "totalFee" held a value getDouble cannot convert, id
      // through cancelReason are already assigned. totalFee and every field after it keep their
      // previous values.
      if (!jsonObject.isNull("totalFee")) {
        this.totalFee = jsonObject.getDouble("totalFee");
      }
      if (!jsonObject.isNull("goodsFee")) {
        this.goodsFee = jsonObject.getDouble("goodsFee");
      }
      if (!jsonObject.isNull("logisticsFee")) {
        this.logisticsFee = jsonObject.getDouble("logisticsFee");
      }
      if (!jsonObject.isNull("handlingFee")) {
        this.handlingFee = jsonObject.getDouble("handlingFee");
      }
      if (!jsonObject.isNull("taxFee")) {
        this.taxFee = jsonObject.getDouble("taxFee");
      }
      if (!jsonObject.isNull("discountFee")) {
        this.discountFee = jsonObject.getDouble("discountFee");
      }
      if (!jsonObject.isNull("paidFee")) {
        this.paidFee = jsonObject.getDouble("paidFee");
      }
      if (!jsonObject.isNull("refundFee")) {
        this.refundFee = jsonObject.getDouble("refundFee");
      }
      if (!jsonObject.isNull("refundGoodsFee")) {
        this.refundGoodsFee = jsonObject.getDouble("refundGoodsFee");
      }
      if (!jsonObject.isNull("refundLogisticsFee")) {
        this.refundLogisticsFee = jsonObject.getDouble("refundLogisticsFee");
      }
      if (!jsonObject.isNull("refundPlatformFee")) {
        this.refundPlatformFee = jsonObject.getDouble("refundPlatformFee");
      }
      if (!jsonObject.isNull("logisticsCompany")) {
        this.logisticsCompany = jsonObject.getString("logisticsCompany");
      }
      if (!jsonObject.isNull("logisticsOrderNo")) {
        this.logisticsOrderNo = jsonObject.getString("logisticsOrderNo");
      }
      if (!jsonObject.isNull("logisticsOfficial")) {
        this.logisticsOfficial = jsonObject.getString("logisticsOfficial");
      }
      if (!jsonObject.isNull("buyerPhone")) {
        this.buyerPhone = jsonObject.getString("buyerPhone");
      }
      if (!jsonObject.isNull("sellerPhone")) {
        this.sellerPhone = jsonObject.getString("sellerPhone");
      }
      if (!jsonObject.isNull("shopName")) {
        this.shopName = jsonObject.getString("shopName");
      }
      if (!jsonObject.isNull("orderAddress")) {
        // getJSONObject throws JSONException if "orderAddress" is present but not an object, for
        // example a string. That aborts the rest of the parse.
        this.orderAddress = new Address(jsonObject.getJSONObject("orderAddress"));
      }
      if (!jsonObject.isNull("addressDetails")) {
        this.addressDetails = jsonObject.getString("addressDetails");
      }
      if (!jsonObject.isNull("outTradeNo")) {
        this.outTradeNo = jsonObject.getString("outTradeNo");
      }
      if (!jsonObject.isNull("showRefundBtn")) {
        this.showRefundBtn = jsonObject.getBoolean("showRefundBtn");
      }
      // Each element must be a JSON object. getJSONObject throws on any other element type, and
      // orderItems then keeps the entries added so far.
      if (!jsonObject.isNull("orderItems")) {
        JSONArray list = jsonObject.getJSONArray("orderItems");
        // The list is rebuilt on each parse, so items are not appended to those of an earlier
        // call.
        orderItems = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
          orderItems.add(new OrderItem(list.getJSONObject(i)));
        }
      }
      // Parsed the same way as orderItems but into its own list. Both lists can be filled from one
      // JSON document.
      if (!jsonObject.isNull("orderItemVOs")) {
        JSONArray list = jsonObject.getJSONArray("orderItemVOs");
        orderItemVOs = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
          orderItemVOs.add(new OrderItem(list.getJSONObject(i)));
        }
      }
      if (!jsonObject.isNull("orderComments")) {
        JSONArray list = jsonObject.getJSONArray("orderComments");
        // Each comment object is handed to the OrderItemComment constructor in array order.
        orderComments = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
          OrderItemComment orderItem = new OrderItemComment(list.getJSONObject(i));
          orderComments.add(orderItem);
        }
      }

      // orderFees may arrive as a single object or as an array
      if (!jsonObject.isNull("orderFees")) {
        Object obj = jsonObject.get("orderFees");
        // The list is created before the type check. A value that is neither an object nor an
        // array, such as a string or number, therefore leaves an empty list rather than null.
        orderFees = new ArrayList<>();
        // A single object becomes a one-element list. For example, {"orderFees": {...}} gives a
        // size of 1, while an array of two objects gives a size of 2.
        if (obj instanceof JSONObject) {
          Fee fee = new Fee(jsonObject.getJSONObject("orderFees"));
          this.orderFees.add(fee);
        } else if (obj instanceof JSONArray) {
          // The key is read a second time as an array, since obj is only used for the instanceof
          // checks.
          JSONArray list = jsonObject.getJSONArray("orderFees");
          for (int i = 0; i < list.length(); i++) {
            orderFees.add(new Fee(list.getJSONObject(i)));
          }
        }

      }

      if (!jsonObject.isNull("seq")) {
        // seq, hongbaoAmount, couponAmount, appliedTrusperPoints and errorCode are read with
        // getInt. Numbers outside the int range or with fractions are narrowed by the library
        // rather than rejected.
        this.seq = jsonObject.getInt("seq");
      }
      if (!jsonObject.isNull("hongbaoAmount")) {
        this.hongbaoAmount = jsonObject.getInt("hongbaoAmount");
      }
      if (!jsonObject.isNull("commissionFee")) {
        this.commissionFee = jsonObject.getDouble("commissionFee");
      }
      if (!jsonObject.isNull("notes")) {
        this.notes = jsonObject.getString("notes");
      }
      if (!jsonObject.isNull("defDelayDate")) {
        // Stored as a long even though the value is a count of days.
        this.defDelayDate = jsonObject.getLong("defDelayDate");
      }
      if (!jsonObject.isNull("couponAmount")) {
        this.couponAmount = jsonObject.getInt("couponAmount");
      }
      if (!jsonObject.isNull("paymentChannel")) {
        this.paymentChannel = jsonObject.getString("paymentChannel");
      }
      if (!jsonObject.isNull("refundableFee")) {
        this.refundableFee = jsonObject.getDouble("refundableFee");
      }
      if (!jsonObject.isNull("doRefundAt")) {
        this.doRefundAt = jsonObject.getLong("doRefundAt");
      }
      if (!jsonObject.isNull("own")) {
        this.own = jsonObject.getBoolean("own");
      }

      if (!jsonObject.isNull("shipper")) {
        this.shipper = jsonObject.getString("shipper");
      }
      if (!jsonObject.isNull("refundId")) {
        this.refundId = jsonObject.getString("refundId");
      }
      if (!jsonObject.isNull("distributors")) {
        this.distributors = jsonObject.getString("distributors");
      }
      if (!jsonObject.isNull("statusStr")) {
        this.statusStr = jsonObject.getString("statusStr");
      }
      if (!jsonObject.isNull("refundAtStr")) {
        this.refundAtStr = jsonObject.getString("refundAtStr");
      }
      if (!jsonObject.isNull("doRefundAtStr")) {
        this.doRefundAtStr = jsonObject.getString("doRefundAtStr");
      }

      if (!jsonObject.isNull("typeStr")) {
        this.typeStr = jsonObject.getString("typeStr");
      }
      if (!jsonObject.isNull("payTypeStr")) {
        this.payTypeStr = jsonObject.getString("payTypeStr");
      }

      if (!jsonObject.isNull("autoSignAt")) {
        // Another raw timestamp. It stays 0 when the key is absent.
        this.autoSignAt = jsonObject.getLong("autoSignAt");
      }

      if (!jsonObject.isNull("idLong")) {
        this.idLong = jsonObject.getString("idLong");
      }

      if (!jsonObject.isNull("paidAtStr")) {
        this.paidAtStr = jsonObject.getString("paidAtStr");
      }
      if (!jsonObject.isNull("createdAtStr")) {
        this.createdAtStr = jsonObject.getString("createdAtStr");
      }
      if (!jsonObject.isNull("updatedAtStr")) {
        this.updatedAtStr = jsonObject.getString("updatedAtStr");
      }
      if (!jsonObject.isNull("checkingAtStr")) {
        this.checkingAtStr = jsonObject.getString("checkingAtStr");
      }
      if (!jsonObject.isNull("imgUrl")) {
        this.imgUrl = jsonObject.getString("imgUrl");
      }
      if (!jsonObject.isNull("appliedTrusperPointFee")) {
        this.appliedTrusperPointFee = jsonObject.getDouble("appliedTrusperPointFee");
      }
      if (!jsonObject.isNull("appliedTrusperPoints")) {
        this.appliedTrusperPoints = jsonObject.getInt("appliedTrusperPoints");
      }
      if (!jsonObject.isNull("trackingLink")) {
        this.trackingLink = jsonObject.getString("trackingLink");
      }
      if (!jsonObject.isNull("errorCode")) {
        this.errorCode = jsonObject.getInt("errorCode");
      }

      if (!jsonObject.isNull("sellerExtId")) {
        this.sellerExtId = jsonObject.getString("sellerExtId");
      }
      if (!jsonObject.isNull("rewardSeed")) {
        this.rewardSeed = jsonObject.getLong("rewardSeed");
      }
      if (!jsonObject.isNull("earnedRewardSeed")) {
        this.earnedRewardSeed = jsonObject.getLong("earnedRewardSeed");
      }
      if (!jsonObject.isNull("pendingRewardSeed")) {
        this.pendingRewardSeed = jsonObject.getLong("pendingRewardSeed");
      }
      if (!jsonObject.isNull("subscription")) {
        // Replaced with a new Subscription on every parse where the key is present. An earlier
        // instance is not updated in place.
        this.subscription = new Subscription(jsonObject.getJSONObject("subscription"));
      }

      if (!jsonObject.isNull("subscriptionFee")) {
        this.subscriptionFee = jsonObject.getDouble("subscriptionFee");
      }
      if (!jsonObject.isNull("subscriptionId")) {
        this.subscriptionId = jsonObject.getString("subscriptionId");
      }
      if (!jsonObject.isNull("estimatedShipDate")) {
        this.estimatedShipDate = jsonObject.getLong("estimatedShipDate");
      }

      // From here to the end, assignments are unconditional, so these fields are reset on every
      // call. optJSONObject returns null when the key is missing or its value is not an object,
      // and that null is passed straight to Product.parseJSON.
      giftPackProduct = Product.parseJSON(jsonObject.optJSONObject("giftPackProduct"));

      // optString returns an empty string for a missing key. A buyerEmail set earlier is therefore
      // cleared by a later parse that lacks it.
      buyerEmail = jsonObject.optString("buyerEmail");

      // optDouble falls back to the given default of -1 when the key is missing or its value
      // cannot be read as a number. For example, {"doctorVisitFee": 25} gives 25.0, and no key
      // gives -1.0.
      doctorVisitFee = jsonObject.optDouble("doctorVisitFee", -1d);
      discountedDoctorVisitFee = jsonObject.optDouble("discountedDoctorVisitFee", -1d);
      // Uses 0 as the fallback, unlike the three doctor fee fields around it.
      rxStaySaveDiscount = jsonObject.optDouble("rxStaySaveDiscount", 0);
      doctorConsultFee = jsonObject.optDouble("doctorConsultFee", -1d);

      // Like buyerEmail, a missing key yields an empty string and replaces any earlier value.
      prescriptionId = jsonObject.optString("prescriptionId");
    } catch (JSONException e) {
      // The exception is printed and not rethrown. The caller gets back an object filled only up
      // to the failing key, with no signal that parsing stopped early.
      e.printStackTrace();
    }
  }

  /**
   * Runs parseOrderVO on a fresh instance. Fields whose keys are absent stay at Java defaults,
   * except those assigned unconditionally at the end of the parse. Passing null throws
   * NullPointerException.
   */
  public OrderVO(JSONObject jsonObject) {
    parseOrderVO(jsonObject);
  }

  /**
   * Null-tolerant entry point. It returns null for a null argument instead of throwing, and
   * otherwise returns a fully parsed new instance.
   */
  public static OrderVO parseJSON(JSONObject jsonObject) {
    if (jsonObject != null) {
      return new OrderVO(jsonObject);
    } else {
      return null;
    }
  }

  @Override
  public String toString() {
    // Prints the scalar fields from id through imgUrl, plus trackingLink, orderAddress and both
    // item lists. handlingFee, orderComments, orderFees, the reward, subscription, gift pack,
    // doctor fee, buyerEmail, prescriptionId, sellerExtId and the applied points fields are not
    // included. Nested objects and lists appear through their own toString.
    return "OrderVO{" +
        "id='" + id + '\'' +
        ", createdAt=" + createdAt +
        ", updatedAt=" + updatedAt +
        ", buyerId='" + buyerId + '\'' +
        ", shopId='" + shopId + '\'' +
        ", sellerId='" + sellerId + '\'' +
        ", vip=" + vip +
        ", orderNo='" + orderNo + '\'' +
        ", type='" + type + '\'' +
        ", payType='" + payType + '\'' +
        ", paidAt=" + paidAt +
        ", paidStatus='" + paidStatus + '\'' +
        ", cancelledAt=" + cancelledAt +
        ", shippedAt=" + shippedAt +
        ", refundAt=" + refundAt +
        ", succeedAt=" + succeedAt +
        ", latestSignAt=" + latestSignAt +
        ", remindShipAt=" + remindShipAt +
        ", status='" + status + '\'' +
        ", remark='" + remark + '\'' +
        ", remarkAdmin='" + remarkAdmin + '\'' +
        ", archive=" + archive +
        ", unionId='" + unionId + '\'' +
        ", refundType='" + refundType + '\'' +
        ", promotionId='" + promotionId + '\'' +
        ", couponId='" + couponId + '\'' +
        ", checkingAt=" + checkingAt +
        ", partnerType='" + partnerType + '\'' +
        ", payNo='" + payNo + '\'' +
        ", cancelReason='" + cancelReason + '\'' +
        ", totalFee=" + totalFee +
        ", goodsFee=" + goodsFee +
        ", logisticsFee=" + logisticsFee +
        ", taxFee=" + taxFee +
        ", discountFee=" + discountFee +
        ", paidFee=" + paidFee +
        ", refundFee=" + refundFee +
        ", refundGoodsFee=" + refundGoodsFee +
        ", refundLogisticsFee=" + refundLogisticsFee +
        ", refundPlatformFee=" + refundPlatformFee +
        ", logisticsCompany='" + logisticsCompany + '\'' +
        ", logisticsOrderNo='" + logisticsOrderNo + '\'' +
        ", logisticsOfficial='" + logisticsOfficial + '\'' +
        ", trackingLink='" + trackingLink + '\'' +
        ", buyerPhone='" + buyerPhone + '\'' +
        ", sellerPhone='" + sellerPhone + '\'' +
        ", shopName='" + shopName + '\'' +
        ", orderAddress=" + orderAddress +
        ", addressDetails='" + addressDetails + '\'' +
        ", outTradeNo='" + outTradeNo + '\'' +
        ", showRefundBtn=" + showRefundBtn +
        ", orderItems=" + orderItems +
        ", orderItemVOs=" + orderItemVOs +
        ", seq=" + seq +
        ", hongbaoAmount=" + hongbaoAmount +
        ", commissionFee=" + commissionFee +
        ", notes='" + notes + '\'' +
        ", defDelayDate=" + defDelayDate +
        ", couponAmount=" + couponAmount +
        ", paymentChannel='" + paymentChannel + '\'' +
        ", refundableFee=" + refundableFee +
        ", doRefundAt=" + doRefundAt +
        ", own=" + own +
        ", shipper='" + shipper + '\'' +
        ", refundId='" + refundId + '\'' +
        ", distributors='" + distributors + '\'' +
        ", statusStr='" + statusStr + '\'' +
        ", refundAtStr='" + refundAtStr + '\'' +
        ", doRefundAtStr='" + doRefundAtStr + '\'' +
        ", typeStr='" + typeStr + '\'' +
        ", payTypeStr='" + payTypeStr + '\'' +
        ", autoSignAt=" + autoSignAt +
        ", idLong='" + idLong + '\'' +
        ", paidAtStr='" + paidAtStr + '\'' +
        ", createdAtStr='" + createdAtStr + '\'' +
        ", updatedAtStr='" + updatedAtStr + '\'' +
        ", checkingAtStr='" + checkingAtStr + '\'' +
        ", imgUrl='" + imgUrl + '\'' +
        '}';
  }
}
