/*
 * Shows the status of one item in a marketplace order and offers the actions that apply to it:
 * cancel or return, buy again, reviews, contacting the seller, tracking, sharing, subscriptions
 * and prescription steps. onCreate fetches the order through OrderService, and the handler built
 * in initData picks the item. It then runs showOrderDetail on the UI thread, which sets labels and
 * hides or shows each action from the order and item status and product type. Several fields that
 * showOrderDetail fills, such as isShipped, isPrescription, orderRefundId and productId, are later
 * read by onClick and productReview. Prescription actions go through getPrescriptions, which loads
 * the prescription once, caches it and then runs the requested step.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.ChannelChatActivity;
import com.syvemex.truspertips.activity.setting.SettingWebBrowoseActivity;
import com.syvemex.truspertips.activity.share.ProductShareActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ChannelItemData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.vh.OrderSummaryFeesViewHolder;
import com.syvemex.truspertips.widget.custom.OrderItemView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for one order item; all plain button clicks come into the single onClick switch, while
 * the prescription buttons get their own lambdas in setEvent.
 */
public class OrderItemStatusActivity extends BasicActivity implements
		View.OnClickListener {
	/**
	 * Whole order as returned by the detail request; null until that request succeeds.
	 */
	private OrderVO order;
	/**
	 * Item this screen is about: the one whose id matches orderItemId, or else the first valid
	 * item of the order.
	 */
	private OrderItem orderItem;
	/**
	 * Set only by showOrderDetail when the effective status is SHIPPED; it switches the cancel
	 * button to a return action.
	 */
	private boolean isShipped;
	/**
	 * Product-type flags assigned in showOrderDetail from the item's product type, and used
	 * afterwards by click handling and the share-button check.
	 */
	private boolean isPrescription;
	private boolean isRxService;
	private boolean isRxConsult;

	private OrderItemView orderItemView;
	private OrderSummaryFeesViewHolder orderSummaryVH;
	// common header
	private TextView statusGroup;
	private TextView addressGroup;
	// number and carrier
	private TextView trackingNum;
	private TextView carrier;
	// address
	private TextView address;
	private View recipientEmailLayout;
	private TextView recipientEmailView;

	// View order details
	private View viewDetailsView;
	// cancel order
	private View cancelOrderView;
	// buy it again
	private View buyAgainView;
	// review the product
	private View productReviewView;
	// Contact the seller
	private View contactSellerView;
	// review the seller
	private View sellerReviewView;
	// check return/cancel staus
	private View checkReturnCancelView;
	private View tryAgainView;

	/**
	 * Ids read from the launching intent; orderItemId may be empty, and the handler then falls
	 * back to the first item.
	 */
	private String orderId;
	private String orderItemId;
	/**
	 * Id of the item's first refund, set in showOrderDetail; the check-status button only opens a
	 * screen when it is non-empty.
	 */
	private String orderRefundId;

	private Button viewSellerReviewBtn;
	private Button viewProductReviewBtn;
	private Button checkReturnCancelBtn;
	private View productItemLayout;

	/**
	 * Receives the order detail response; created in initData and used by getOrderDetail.
	 */
	private HttpResponseHandler orderDetailHandler;
	private View orderFailedLayout;
	private View paymentFailedLayout;
	private TextView paymentFaileView;
	private String productId;

	// Share product
	private View shareProduct;
	private View trackingLayout;

	// Prescription
	private View managePrescriptionView;
	private View viewSubscription;
	private View viewMessageView;
	private View finishOnlineConsultationView;
	/**
	 * Subscription and prescription id are copied from the order on success; prescription is
	 * cached after the first getPrescriptions fetch, so later clicks skip the network call.
	 */
	private Subscription subscription;
	private String prescriptionId;
	private Prescription prescription;

	/**
	 * The layout is set first, and getOrderDetail runs last because it reads orderId and
	 * orderDetailHandler, both assigned in initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_item_status);
		super.onCreate(savedInstanceState);
		getOrderDetail();
	}

	/**
	 * Looks up every view the screen uses and sets fixed labels. Each action row holds an inner
	 * button with id text, and that button carries the label.
	 */
	@Override
	protected void initView() {
		back = (ImageButton) findViewById(R.id.comment_title_left);
		right = (ImageButton) findViewById(R.id.comment_title_right);
		right.setVisibility(View.GONE);
		statusGroup = (TextView) findViewById(R.id.status_group);
		addressGroup = (TextView) findViewById(R.id.address_group);
		paymentFailedLayout = findViewById(R.id.payment_failed_reason_layout);
		paymentFaileView = (TextView) findViewById(R.id.payment_failed_reason);
		tryAgainView = findViewById(R.id.try_again);
		carrier = (TextView) findViewById(R.id.carrier);
		trackingNum = (TextView) findViewById(R.id.tracking);
		trackingLayout=findViewById(R.id.tracking_layout);
		address = (TextView) findViewById(R.id.address);
		cancelOrderView = findViewById(R.id.cancel_this_order);
		productReviewView = findViewById(R.id.write_product_review);
		sellerReviewView = findViewById(R.id.write_seller_review);
		contactSellerView = findViewById(R.id.contact_seller);
		buyAgainView = findViewById(R.id.buy_it_again);
		viewDetailsView = findViewById(R.id.view_order_detail);
		viewSubscription = findViewById(R.id.view_subscription_detail);
		shareProduct = findViewById(R.id.share_product);
		managePrescriptionView = findViewById(R.id.manage_prescription);
		finishOnlineConsultationView = findViewById(R.id.finish_online_consultation);
		viewMessageView = findViewById(R.id.view_message);

		((Button) cancelOrderView.findViewById(R.id.text))
				.setText(getString(R.string.cancel_this_order));
		((Button) shareProduct.findViewById(R.id.text))
				.setText(getString(R.string.share_this_product_earn_rewards));
		// The review and return/cancel buttons are kept as fields because their labels change
		// later, once comments or refunds are known.
		viewProductReviewBtn = (Button) productReviewView
				.findViewById(R.id.text);
		viewProductReviewBtn.setText(getString(R.string.write_a_product_review));
		viewSellerReviewBtn = (Button) sellerReviewView
				.findViewById(R.id.text);
		viewSellerReviewBtn
				.setText(getString(R.string.write_a_review_for_seller));
		((Button) buyAgainView.findViewById(R.id.text))
				.setText(getString(R.string.buy_it_again));
		((Button) contactSellerView.findViewById(R.id.text))
				.setText("Contact ");
		((Button) viewDetailsView.findViewById(R.id.text))
				.setText(getString(R.string.view_order_details));
		((Button) viewSubscription.findViewById(R.id.text))
				.setText(getString(R.string.view_subscription_details));
		productItemLayout = findViewById(R.id.product_item_layout);
		((Button) managePrescriptionView.findViewById(R.id.text))
				.setText("View prescription details");
		((Button) finishOnlineConsultationView.findViewById(R.id.text))
				.setText("Finish online doctor visit");
		((Button) viewMessageView.findViewById(R.id.text))
				.setText("View messages");

		// check return/cancel status
		checkReturnCancelView = findViewById(R.id.check_return_cancel_status);
		// Label left unset here; showOrderDetail chooses cancellation or return wording from the
		// first refund.
		checkReturnCancelBtn = (Button) checkReturnCancelView
				.findViewById(R.id.text);

		orderItemView=(OrderItemView)findViewById(R.id.order_item_view);
		orderFailedLayout = findViewById(R.id.order_failed_layout);

		recipientEmailLayout = findViewById(R.id.recipient_layout);
		recipientEmailView = (TextView) findViewById(R.id.recipient_email);

		// Fee summary holder; it is only filled for prescription items and is hidden otherwise.
		this.orderSummaryVH = new OrderSummaryFeesViewHolder(
				findViewById(R.id.order_summary_price));

	}

	/**
	 * Reads the order and item ids from the intent and builds the response handler used by
	 * getOrderDetail.
	 */
	@Override
	protected void initData() {
		title.setText(getResources().getString(R.string.item_status));
		orderId = getIntent().getStringExtra(Constants.INTENT_ORDER_ID);
		orderItemId = getIntent()
				.getStringExtra(Constants.INTENT_ORDER_ITEM_ID);
		// On success it selects the item, then updates the UI on the main thread; the progress
		// shown by getOrderDetail is dismissed on both success and error.
		orderDetailHandler = new HttpResponseHandler() {

			@Override
			public void onSuccess(HttpResponseResult result, Object data) {
				if (data instanceof OrderVO) {
					order = (OrderVO) data;
					List<OrderItem> orderItemList = order.getValidOrderItems();
					prescriptionId = order.getPrescriptionId();
					subscription = order.getSubscription();
					// The loop does not break, so if two items share the id the later one wins; an
					// empty or null list leaves orderItem null.
					if (orderItemList != null && !orderItemList.isEmpty()) {
						for (OrderItem orderItem : orderItemList) {
							if (!TextUtils.isEmpty(orderItemId)
									&& orderItemId.equals(orderItem.getId())) {
								OrderItemStatusActivity.this.orderItem = orderItem;
							}
						}
						// Fallback when no id was passed or none matched: with items A and B and
						// no orderItemId, A is shown.
						if (OrderItemStatusActivity.this.orderItem == null) {
							OrderItemStatusActivity.this.orderItem = orderItemList
									.get(0);
						}
					}

					// showOrderDetail must run before the share check below, because it is what
					// assigns isPrescription.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showOrderDetail();
							String myAnxietyProductId = AppConfigHelper.getMuselyGiftCardId();
							// Sharing is offered only for a non-null product id that differs from
							// the configured gift-card product id, and only for items that are
							// neither prescriptions nor virtual.
							if (orderItem!=null && orderItem.getProductId()!=null && !orderItem.getProductId().equals(myAnxietyProductId) && !isPrescription && !orderItem.isVirtualItem()) {
								shareProduct.setVisibility(View.VISIBLE);
							}

							if(subscription!=null){
								viewSubscription.setVisibility(View.VISIBLE);
							}

							// Prefetches the prescription with no follow-up action so that
							// unsupported family codes can hide the prescription buttons early.
							if (!TextUtils.isEmpty(prescriptionId)) {
								getPrescriptions(null);
							}
						}
					});
				}
				TrusperUtils.dismissProgress();
			}

			@Override
			public void onError(HttpResponseResult result, Object info) {
				TrusperUtils.dismissProgress();
			}
		};
	}

	/**
	 * Wires clicks; the three prescription buttons wrap their action in getPrescriptions so that
	 * the prescription is loaded before the action reads it.
	 */
	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		cancelOrderView.setOnClickListener(this);
		productReviewView.setOnClickListener(this);
		sellerReviewView.setOnClickListener(this);
		contactSellerView.setOnClickListener(this);
		buyAgainView.setOnClickListener(this);
		viewDetailsView.setOnClickListener(this);
		viewSubscription.setOnClickListener(this);
		checkReturnCancelView.setOnClickListener(this);
		carrier.setOnClickListener(this);
		trackingNum.setOnClickListener(this);
		trackingLayout.setOnClickListener(this);
		tryAgainView.setOnClickListener(this);
		shareProduct.setOnClickListener(this);
		// Opens the prescription page keyed by its external id when one was loaded, and otherwise
		// the treatment list.
		managePrescriptionView.setOnClickListener(view -> getPrescriptions(()-> {
			if (prescription != null) {
				Bundle bundle = new Bundle();
				bundle.putString("visitId", prescription.getExternalId());
				bundle.putSerializable("prescription", prescription);
				IntentManager.FaceRx.viewPrescriptionPage(getContext(), bundle);
			}
			else {
				IntentManager.FaceRx.viewTreatmentListPage(getActivity(), null, null, "Order");
			}
		}));

		// Completes the doctor visit tied to the prescription's external id; with no prescription
		// only a debug toast is shown.
		finishOnlineConsultationView.setOnClickListener(view -> getPrescriptions(()-> {
			if (prescription != null) {
				getVisitDetail(prescription.getExternalId());
			}
			else {
				TrusperUtils.showDebugToast("No Visit found.");
			}
		}));

		// Opens the doctor chat in every case; visitId is added only when a prescription was
		// loaded.
		viewMessageView.setOnClickListener(view -> getPrescriptions(()-> {
					Bundle bundle=new Bundle();
					if(prescription!=null) {
						bundle.putString("visitId", prescription.getExternalId());
					}
					IntentManager.Page.chatWithDoctorDetail(getContext(), bundle, 0, getContext(), "Order Status");
			}));
	}

	/**
	 * Runs runnable once the prescription is available, going through
	 * MuselyHelper.doWithValidHeyDoctorToken in both paths. A null runnable means a silent
	 * prefetch.
	 */
	protected void getPrescriptions(Runnable runnable) {
		// Cached path: it needs no request and no progress dialog.
		if(prescription!=null && runnable!=null){
			MuselyHelper.doWithValidHeyDoctorToken((BasicActivity)getActivity(),0, runnable, null);
			return;
		}

		// Fetch path: the progress shown here is dismissed in onFinish whatever the outcome.
		TrusperUtils.showEmptyProgress(getContext());
		ApiFactory.getTeashopApi(FaceRXApiService.class)
				.getPrescriptionById(prescriptionId)
				.enqueue(new BasicHttpResultResponseCallback(getActivity()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object obj) {
						if (obj instanceof Prescription) {
							prescription = (Prescription) obj;
							if (prescription != null) {
								String prescriptionFamilyCode = prescription.getRxServiceFamily();
								if (!TextUtils.isEmpty(prescriptionFamilyCode)) {
									List<String> faceRxFamilyCodes = new ArrayList<>(FaceRxProductConfig.getSupportedFamilyCodes());
									// Family codes missing from FaceRxProductConfig's supported
									// list hide all three prescription actions; an empty family
									// code leaves them as they are.
									if (!faceRxFamilyCodes.contains(prescriptionFamilyCode)) {
										managePrescriptionView.setVisibility(View.GONE);
										viewMessageView.setVisibility(View.GONE);
										finishOnlineConsultationView.setVisibility(View.GONE);
									}
								}
							}
							// Runs only when the body is a Prescription; any other body type skips
							// the follow-up action.
							MuselyHelper.doWithValidHeyDoctorToken((BasicActivity)getActivity(),0, runnable, null);
						}
					}

					@Override
					public void onFailed(HttpResponseResult result, Object obj) {
						// Prefetch failures (runnable null) stay silent; only user-started actions
						// get an error dialog.
						if (result == null || runnable==null) {
							return;
						}

						LogUtils.d(TAG, String.valueOf(result));
						String errMsg = "Oops, sth wrong. Please try again later.";
						// Marketplace error code 404 gives a specific message; every other failure
						// gets the generic one.
						if (result instanceof MarketPlaceHttpResponseResult && ((MarketPlaceHttpResponseResult)result).getErrorCode() == 404) {
							errMsg = "Prescription not found.";
						}
						TrusperUtils.showApiFailedDialog(getContext(), errMsg, result);
					}

					@Override
					public void onFinish(HttpResponseResult result, Object obj) {
						TrusperUtils.dismissProgress();
					}
				});
	}

	/**
	 * Loads visit details and hands them to MuselyHelper.completeTeaDoctorVisit.
	 */
	protected void getVisitDetail(String visitId) {
		// The callback receives a lambda that repeats this same request with the same visitId.
		ApiFactory.getTeaDoctorApi().getVisit(String.valueOf(visitId))
				.enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity)getActivity(),
						()->getVisitDetail(visitId)) {

					@Override
					public void onSucceed(HttpResponseResult result, Object obj) {
						if (obj instanceof TeaDocVisitData) {
							TeaDocVisitData visitDetailData = (TeaDocVisitData) obj;
							MuselyHelper.completeTeaDoctorVisit(getContext(), visitDetailData, "Order Status", null);
						}
					}

					@Override
					public void onFinish(HttpResponseResult result, Object obj) {
						TrusperUtils.dismissProgress();
					}
				});
	}

	/**
	 * Most cases only build intent, which is started once after the switch; the review cases start
	 * their own screen and return.
	 */
	@Override
	public void onClick(View v) {
		// Stays null when a case's preconditions fail, so nothing is launched.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.comment_title_left:
			finish();
			break;
		case R.id.cancel_this_order:
			if (orderItem == null) {
				return;
			}

			// Prescription items cannot be cancelled or returned here; an alert is shown instead.
			if (isPrescription) {
				String msg = "This item cannot be cancelled as this time. If you have any concerns please email support@shop.example";
				TrusperUtils.showAlertDialog(msg, getActivity());
				return;
			}

			// Unshipped items go to cancellation; shipped items go to return only while still
			// returnable. Shipped and not returnable shows the deadline alert.
			if (!isShipped || orderItem.isReturnable()) {
				intent = new Intent(this, ReturnItemsActivity.class);
				intent.putExtra(Constants.INTENT_ORDER_VO, order);
				intent.putExtra(Constants.INTENT_ORDER_ITEM_VO, orderItem);
				intent.putExtra("subscriptionData", subscription);
				// true means cancel and false means return, so an unshipped item gives
				// INTENT_CANCEL true.
				intent.putExtra(Constants.INTENT_CANCEL, !isShipped);
				break;
			} else {
				String msg = getString(R.string.no_longer_eligible_for_return,
						orderItem.getReturnRequestDeadlineStr());
				TrusperUtils.showAlertDialog(msg, getActivity(), R.string.ok);
			}
			break;
		// Opens a seller chat carrying a summary of this item; nothing opens before the order has
		// loaded.
		case R.id.contact_seller:
			if (order != null) {
				intent = new Intent(getContext(), ChannelChatActivity.class);
				intent.putExtra(Constants.INTENT_TITLE_TEXT,
						order.getShopName());
				intent.putExtra(Constants.INTENT_USER_ID,
						order.getSellerExtId());
				intent.putExtra(Constants.TYPE, "s");
				intent.putExtra(Constants.INTENT_ORDER_ITEM_VO,
						generatedAttachedOrder());
			}

			break;
		case R.id.buy_it_again:
		case R.id.try_again:
			if (orderItem != null) {
				// Container products open the sample box view with product and SKU in a bundle;
				// all others are added straight to the cart.
				if(Product.ViewType.CONTAINER.equals(orderItem.getProductViewType())){
					Bundle bundle=new Bundle();
					bundle.putString(Constants.INTENT_PRODUCT_ID, orderItem.getProductId());
					bundle.putString("containerSKuId", orderItem.getSkuId());
					bundle.putString("from", "Order Item Status");
					if(!TextUtils.isEmpty(orderItem.getProductId())){
						IntentManager.SampleBox.view(getContext(), 0, "", bundle);
					}else{
						TrusperUtils.showAlertDialog("This product does not exist anymore.", getContext());
					}

				}else {
					TrusperUtils.showEmptyProgress(getContext());
					// Adds the same SKU, amount and promoter again; the progress dialog covers the
					// request.
					CartService.getInstance().addToCart(orderItem.getSkuId(),
							orderItem.getAmount(), orderItem.getPromoterExtId(), null, new BasicHttpResponseHandler(new Handler()) {

								@Override
								public void onSucceed(HttpResponseResult result, Object data) {
									// On success the cart opens and this screen closes.
									IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Item Status");
									TrusperUtils.dismissProgress();
									OrderItemStatusActivity.this.finish();
								}

								@Override
								public void onFailed(HttpResponseResult result) {
									TrusperUtils.dismissProgress();
									final MarketPlaceHttpResponseResult r = new MarketPlaceHttpResponseResult(
											result);
									// The failure message is shown through runOnUiThread because
									// it is built from a callback.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											TrusperUtils.showAlertDialog(r.getMoreInfo(), getContext());
										}
									});

								}

							});
				}
			}
			break;
		case R.id.check_return_cancel_status:
			if (!TextUtils.isEmpty(orderRefundId)) {
				intent = new Intent(this, ReturnCancelDetailActivity.class);
				intent.putExtra(Constants.INTENT_ORDER_REFUND_ID, orderRefundId);
			}
			break;
		// Tracking number, carrier text and tracking row all open the same tracking link in the
		// in-app browser.
		case R.id.tracking:
		case R.id.tracking_layout:
		case R.id.carrier:
			if (order != null && !TextUtils.isEmpty(order.getTrackingLink())) {
				intent = new Intent(this, SettingWebBrowoseActivity.class);
				intent.putExtra("title", "Tracking Information");
				intent.putExtra("url", order.getTrackingLink());
			}
			break;
		case R.id.view_order_detail:
			intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("succeed", true);
			// OrderDetailActivity takes a list of orders, so the single order is wrapped in a
			// one-element list.
			List<OrderVO> orderVOList = new ArrayList<OrderVO>();
			orderVOList.add(order);
			intent.putExtra(Constants.INTENT_ORDER_VO_LIST,
					(ArrayList<OrderVO>) orderVOList);
			break;
		case R.id.view_subscription_detail:
			// Needs a subscription with a non-empty id; otherwise the click does nothing.
			if(subscription!=null && !TextUtils.isEmpty(subscription.getId())) {
				intent = new Intent(getActivity(), SubscriptionDetailActivity.class);
				intent.putExtra("subscriptionId", subscription.getId());
			}
			break;
		case R.id.write_product_review:
			if (isPrescription) {
				productReview(true);
				return;
			}

			if (orderItem == null) {
				return;
			}

			// Non-prescription review: sends the item and order ids, plus the first existing
			// comment's id when one exists, so the review screen can show it.
			Intent productReviewIntent = new Intent(this,
					ProductReviewsActivity.class);
			productReviewIntent.putExtra("orderItemId", orderItem.getId());
			productReviewIntent.putExtra("orderId", order.getId());
			// Both the order's item list and the item's comment list must be non-empty before
			// comment index 0 is read.
			if (order.getOrderItemVOs() != null
					&& order.getOrderItemVOs().size() > 0
					&& orderItem.getComments() != null
					&& orderItem.getComments().size() > 0) {
				productReviewIntent.putExtra("commentId", orderItem
						.getComments().get(0).getId());
			}
			if (prescription != null) {
				productReviewIntent.putExtra("firstName", true);
			}
			startActivity(productReviewIntent);
			return;
		case R.id.write_seller_review:
			if (orderItem == null) {
				return;
			}

			// Seller review uses the order's first comment, not the item's, as the existing
			// review.
			Intent storeReviewIntent = new Intent(this,
					StoreReviewActivity.class);
			storeReviewIntent.putExtra("orderItemId", orderItem.getId());
			storeReviewIntent.putExtra("orderId", order.getId());
			if (order.getOrderComments() != null
					&& order.getOrderComments().size() > 0) {
				storeReviewIntent.putExtra("commentId",
						order.getOrderComments().get(0).getId());
			}
			startActivity(storeReviewIntent);
			return;
		case R.id.share_product:
			if (order != null) {
				intent = new Intent(getContext(), ProductShareActivity.class);

				List<OrderItem> validOrderItems = order.getValidOrderItems();
				// Uses the screen's item, or the first valid item when none was chosen.
				OrderItem orderItem = this.orderItem != null ? this.orderItem
						: validOrderItems.get(0);

				intent.putExtra(Constants.INTENT_PRODUCT_ID,
						orderItem.getProductId());

				// Builds a minimal Product (id, image, name, shop) just to pack into the share
				// intent.
				Product product = new Product();
				product.setId(orderItem.getProductId());
				product.setImg(orderItem.getProductImg());
				product.setName(orderItem.getProductName());
				product.setShopName(order.getShopName());

				TrusperUtils.packProduct(product, intent, null);
				intent.putExtra(Constants.INTENT_PROMOTER_ID,
						orderItem.getPromoterExtId());

				// SKU is only passed when present, so the share screen sees no SKU extra for an
				// empty one.
				if (!TextUtils.isEmpty(orderItem.getSkuId())) {
					intent.putExtra(Constants.INTENT_SKU_ID,
							orderItem.getSkuId());
				}
			}
			break;
		default:
			break;
		}
		// Single launch point for the cases that assigned intent.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * generate the attached order item from item vo
	 */
	private Serializable generatedAttachedOrder() {
		// Fills the channel attachment from the current item and order; numberOfOrderItemsInOrder
		// counts the other valid items.
		ChannelItemData.OrderItemInChannel result = new ChannelItemData.OrderItemInChannel();
		result.orderId = orderItem.getOrderId();
		result.orderNumber = order.getOrderNo();
		result.orderItemId = orderItem.getId();
		result.productSkuId = orderItem.getSkuId();
		result.productId = orderItem.getProductId();
		// Example: 3 valid items gives 2 others; an empty or null list gives 0.
		if (order.getValidOrderItems() != null
				&& order.getValidOrderItems().size() >= 1) {
			result.numberOfOrderItemsInOrder = order.getValidOrderItems().size() - 1;
		} else {
			result.numberOfOrderItemsInOrder = 0;
		}

		result.productImageUrl = orderItem.getProductImg();
		result.productName = orderItem.getProductName();

		return result;
	}

	/**
	 * get order detail from server use orderId
	 */
	private void getOrderDetail() {
		// With no orderId no request is made and the screen keeps its layout defaults.
		if (!TextUtils.isEmpty(orderId)) {
			TrusperUtils.showEmptyProgress(getActivity());
			OrderService orderManager = OrderService.getInstance();

			// The detail service takes a query-style argument, for example id=123 for order 123.
			String orderStr = "id=" + orderId;
			orderManager.orderDetail(orderStr, orderDetailHandler);
		}
	}


	/**
	 * show Order Detail UI
	 */
	private void showOrderDetail() {
		// Starts from the upper-cased order status; the item status replaces it when it can be
		// read.
		String status = order.getStatus().toUpperCase();
		// If orderItem or its status is null, the exception is swallowed and the order status
		// stays.
		try {
			status = orderItem.getStatus().toUpperCase();
		} catch (Exception e) {
		}

		// Orders not yet paid (submitted, payment failed, unpaid) hide every follow-up action;
		// SHIPPED marks the item as shipped.
		if ("SUBMITTED".equals(status) || "PAYMENT_FAILED".equals(status)
				|| "UNPAID".equals(status)) {
			cancelOrderView.setVisibility(View.GONE);
			productReviewView.setVisibility(View.GONE);
			sellerReviewView.setVisibility(View.GONE);
			contactSellerView.setVisibility(View.GONE);
			buyAgainView.setVisibility(View.GONE);
			viewDetailsView.setVisibility(View.GONE);
			checkReturnCancelView.setVisibility(View.GONE);

		} else if ("SHIPPED".equals(status)) {
			isShipped = true;
		}

		// Reviews are hidden until the item has moved past these states, for example an UNSHIPPED
		// item cannot be reviewed yet.
		if ("UNSHIPPED".equals(status) || "UNPAID".equals(status)
				|| "CANCELLED".equals(status)
				|| "CANCEL_REQUESTED".equals(status)) {
			productReviewView.setVisibility(View.GONE);
			sellerReviewView.setVisibility(View.GONE);
		}

		// For shipped items the cancel button becomes a return button, matching the return branch
		// in onClick.
		if (isShipped) {
			((Button) cancelOrderView.findViewById(R.id.text))
					.setText(getString(R.string.return_this_item));
		}
		
		// Tracking appears only with a logistics number; the carrier line also needs a company
		// name.
		if(!TextUtils.isEmpty(order.getLogisticsOrderNo())){
			orderItemView.trackingLayout.setVisibility(View.VISIBLE);
			trackingNum.setText(Html.fromHtml(getString(R.string.tracking_number_text,
					order.getLogisticsOrderNo())));

			trackingNum.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(order.getLogisticsCompany())) {
				carrier.setText("Carrier: " + order.getLogisticsCompany());
				carrier.setVisibility(View.VISIBLE);
			}
		}

		// review
		if (order.getOrderComments() != null
				&& order.getOrderComments().size() > 0) {
			// Button label depends on whether the order already has a seller comment.
			viewSellerReviewBtn.setText(getString(
					R.string.view_your_review_for_who, order.getShopName()));
		} else {
			viewSellerReviewBtn.setText(getString(R.string.write_a_review_for_who, order.getShopName()));
		}

		((Button) contactSellerView.findViewById(R.id.text)).setText("Contact "
				+ order.getShopName());

		if (orderItem != null) {
			// Copies the shop name onto the item before OrderItemView renders it.
			orderItem.shop_name=order.getShopName();

			orderItemView.setData(orderItem);

			productId = orderItem.getProductId();
			String result = orderItem.getStatusStr();
			String itemStatus = orderItem.getStatus();
			String statusText = "";
			// Builds text such as "Shipped on " followed by a date in MM/dd/yyyy; the spans below
			// style only the status word.
			statusText = result
					+ " on "
					+ new SimpleDateFormat("MM/dd/yyyy").format(new Date(
							orderItem.getUpdatedAt()));

			// Exactly one or none of these three flags is true for a given product type.
			isPrescription = Product.ProductType.PRESCRIPTION.equals(orderItem.getProductType());
			isRxService = Product.ProductType.RX_SERVICE.equals(orderItem.getProductType());
			isRxConsult = Product.ProductType.RX_CONSULT.equals(orderItem.getProductType());

			int color = R.color.black;

			// Shipped and unshipped items keep black text; the empty branch only stops them
			// reaching the payment-failure handling.
			if ("SHIPPED".equals(itemStatus) || "UNSHIPPED".equals(itemStatus)) {

			} else if ("PAYMENT_FAILED".equals(itemStatus)
					|| "Payment failed".equals(result)) {
				color = R.color.red;
				int errorCode = order.getErrorCode();
				paymentFailedLayout.setVisibility(View.VISIBLE);
				orderFailedLayout.setVisibility(View.VISIBLE);
				addressGroup.setVisibility(View.GONE);
				address.setVisibility(View.GONE);
				// Payment error codes above 12000 map to string resources named with an underscore
				// before the code. A code with no matching resource gives id 0, and the generic
				// message is shown instead.
				if (errorCode > 12000) {
					int resId = getResources().getIdentifier("_" + errorCode,
							"string", getPackageName());
					String paymentErrorMsg = resId != 0 ? getString(resId) : "Unknown Error";
					paymentFaileView.setText(paymentErrorMsg);
					// These payment error codes allow a retry through the try-again button; any
					// other code above 12000 hides it.
					if (errorCode == 12004 || errorCode == 12006
							|| errorCode == 12007 || errorCode == 12008
							|| errorCode == 12015 || errorCode == 12016
							|| errorCode == 12017 || errorCode == 12012
							|| errorCode == 12018 || errorCode == 12014) {
						tryAgainView.setVisibility(View.VISIBLE);
					} else {
						tryAgainView.setVisibility(View.GONE);
						String supportEmail = getString(R.string.support_email);
						// When the message contains the support address, that part becomes a
						// clickable, underlined span that opens contact; setMovementMethod makes
						// the span respond to taps.
						if (paymentErrorMsg.contains(supportEmail)) {
							int start = paymentErrorMsg.indexOf(supportEmail);
							SpannableString ss = new SpannableString(
									paymentErrorMsg);
							ss.setSpan(new ClickableSpan() {
								@Override
								public void onClick(View arg0) {
									TrusperUtils.contactMusely(getContext());
								}

								@Override
								public void updateDrawState(TextPaint tp) {
									tp.setColor(getResources().getColor(
											R.color.musely_green));
									tp.setUnderlineText(true);
								}
							}, start, start + supportEmail.length(),
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							paymentFaileView.setText(ss);
							paymentFaileView.setMovementMethod(LinkMovementMethod
									.getInstance());
						}
					}
				} else {
					paymentFaileView.setText("Unknown Error");
				}
			}
			// With result "Shipped" (7 characters) the colour and bold spans cover indices 0 to 7
			// only, leaving " on " and the date plain.
			SpannableString s = new SpannableString(statusText);
			s.setSpan(new ForegroundColorSpan(getResources().getColor(color)),
					0, result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
					result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			statusGroup.setText(s);
			// Only the first refund is used; its id feeds the check-status button and its cancel
			// flag picks the label.
			List<OrderItem.OrderRefund> orderRefundList = orderItem.getOrderRefunds();
			if (orderRefundList != null && !orderRefundList.isEmpty()) {
				OrderItem.OrderRefund orderRefund = orderRefundList.get(0);
				orderRefundId = orderRefund.getOrderRefundId();
				if (orderRefund.isCancel()) {
					checkReturnCancelBtn
							.setText("Check cancellation status");
				} else {
					checkReturnCancelBtn.setText("Check return status");
				}
				checkReturnCancelView.setVisibility(View.VISIBLE);
			} else {
				checkReturnCancelView.setVisibility(View.GONE);
			}
			
			// review
			if (orderItem.getComments() != null
					&& orderItem.getComments().size() > 0) {
				// An item with an existing comment offers viewing instead of writing.
				viewProductReviewBtn
						.setText(getString(R.string.view_your_product_review));
			}

			// Hides cancel or return when a cancel is already requested, when a shipped item has
			// nothing refundable or is not returnable, or when an unshipped item is not
			// cancelable. itemStatus is compared here in its raw case.
			if ("CANCEL_REQUESTED".equals(itemStatus)
					|| (isShipped && (orderItem.getRefundableAmount() <= 0 || !orderItem
							.isReturnable()))
					|| (!isShipped && !orderItem.isCancelable())) {
				cancelOrderView.setVisibility(View.GONE);
			}

			// Each visibility rule below only hides views, so earlier status-based hiding is never
			// undone.
			if (!orderItem.isAbleToBuyAgain()) {
				buyAgainView.setVisibility(View.GONE);
			}

			// A null reviewable flag leaves the review button visible; only an explicit false
			// hides it.
			if (orderItem.getReviewable() != null
					&& !orderItem.getReviewable()) {
				productReviewView.setVisibility(View.GONE);
			}

			// The recipient email is shown only for virtual product types that have one.
			if (!TextUtils.isEmpty(orderItem.getRecipientEmail())
					&& Product.ProductType.isVirtualProduct(orderItem
							.getProductType())) {
				recipientEmailView.setText(orderItem.getRecipientEmail());
				recipientEmailLayout.setVisibility(View.VISIBLE);
			} else {
				recipientEmailLayout.setVisibility(View.GONE);
			}

			// Rx service and consult items offer no reviews or sharing.
			if(isRxService || isRxConsult){
				productReviewView.setVisibility(View.GONE);
				sellerReviewView.setVisibility(View.GONE);
				shareProduct.setVisibility(View.GONE);
			}
			

			// Prescription items show the fee summary and the prescription actions instead of
			// seller and shopping actions.
			if (isPrescription) {
				orderSummaryVH.setData(order);
				// This is prescription order
				contactSellerView.setVisibility(View.GONE);
				buyAgainView.setVisibility(View.GONE);
				shareProduct.setVisibility(View.GONE);
				sellerReviewView.setVisibility(View.GONE);

				// Payment failure on either the item or the order hides prescription management;
				// messages stay hidden in both branches.
				if ("PAYMENT_FAILED".equals(status) || "PAYMENT_FAILED".equals(order.getStatus().toUpperCase())) {
					managePrescriptionView.setVisibility(View.GONE);
					viewMessageView.setVisibility(View.GONE);
				} else {
					managePrescriptionView.setVisibility(View.VISIBLE);
					viewMessageView.setVisibility(View.GONE);
				}

				// An incomplete questionnaire offers finishing the online visit; the comparison
				// ignores case.
				if("QUESTIONNAIRE_INCOMPLETE".equalsIgnoreCase(orderItem.getPrescriptionOrderItemStatus())){
					finishOnlineConsultationView.setVisibility(View.VISIBLE);
				}

				// Refreshes the review button label from the product's own review without opening
				// any screen.
				productReview(false);
			} else {
				// Non-prescription items show no fee summary.
				orderSummaryVH.itemView.setVisibility(View.GONE);
			}
		}
		// address
		Address addressVO = order.getOrderAddress();
		// The address block is shown only when the order carries an address; otherwise both the
		// header and the body are hidden.
		if (addressVO != null) {
			addressGroup.setTypeface(TypefaceFactory.get(this,
					TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR,
					TypefaceFactory.Style.NORMAL));
			addressGroup
					.setText("Shipping Address");
			// Name in bold, then street, then "city, state zip" on separate lines.
			address.setText(Html.fromHtml(String.format(
					"<b>%s</b><br>%s<br>%s, %s %s",
					addressVO.getFullName(),
					addressVO.getStreet(), addressVO.getCity(),
					addressVO.getState(), addressVO.getZipcode())));

			addressGroup.setVisibility(View.VISIBLE);
			address.setVisibility(View.VISIBLE);
		} else {
			addressGroup.setVisibility(View.GONE);
			address.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Loads the product for productId to find the user's own review. With jump false it only
	 * updates the button label; with jump true it also opens the review details or the editor.
	 */
	protected void productReview(boolean jump) {
		// Progress is shown only for the user-started path; onFinish dismisses it either way.
		if(jump) {
			TrusperUtils.showEmptyProgress(getContext());
		}
		ApiFactory.getTeashopApi(ProductApiService.class)
				.getProductDetail(productId, null)
				.enqueue(new BasicHttpResultResponseCallback(getActivity()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object obj) {
						if (obj instanceof Product) {
							final Product product = (Product) obj;
							final OrderItemComment review = product.getMyReview();
							if (viewProductReviewBtn != null) {
								viewProductReviewBtn.setText(
										getString(review != null ? R.string.view_your_product_review : R.string.write_a_product_review));
							}

							// Silent refresh stops after the label update.
							if (!jump) {
								return;
							}

							// An existing review opens its detail page; otherwise the editor opens
							// for a new one.
							if (review != null) {
								IntentManager.FaceRx.viewFaceRxProductReviewDetails(getContext(), review, product, null, 0);
							}
							else {
								Bundle bundle = new Bundle();
								Activity activity = getActivity();
								// Registered before launching with request code 1000 so the result
								// is caught; RESULT_OK shows the returned message, or a default
								// text when it is empty.
								addOnActivityResultCallback(1000, (requestCode, resultCode, data)-> {
									String message = "";
									if (resultCode == Activity.RESULT_OK) {
										if (data != null) {
											message = data.getStringExtra("message");
										}
										if (TextUtils.isEmpty(message)) {
											message = "Review submitted.";
										}
										TrusperUtils.showAlertDialog(message, getContext());
									}
								});
								IntentManager.FaceRx.addEditFaceRxProductReview(activity, review, product, bundle, 1000);
							}
						}
					}

					@Override
					public void onFailed(HttpResponseResult result, Object obj) {
						super.onFailed(result, obj);
						TrusperUtils.showApiFailedDialog(getContext(), "Please check your network.", result);
					}

					@Override
					public void onFinish(HttpResponseResult result, Object obj) {
						TrusperUtils.dismissProgress();
					}
				});

	}

	/**
	 * Write review success
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles a submitted review returned with request code 10001, inserting the new comment
		// into the matching list.
		if (resultCode == RESULT_OK && requestCode == 10001) {
			TrusperUtils.showAlertDialog("Review submitted", getContext());
			OrderItemComment storeComment = (OrderItemComment) data
					.getSerializableExtra("comment");
			boolean isProductReview = data.getBooleanExtra(
					"isProductReview", false);
			if (storeComment != null) {
				List<OrderItemComment> commentList = null;
				if (isProductReview) {
					commentList = orderItem.getComments();
				} else {
					commentList = order.getOrderComments();
				}
				if (commentList == null) {
					commentList = new ArrayList<OrderItemComment>();
				}
				// Inserting at index 0 makes the new comment the one onClick reads as commentId on
				// the next tap.
				commentList.add(0, storeComment);
				if (isProductReview) {
					orderItem.setComments(commentList);
					viewProductReviewBtn
							.setText(getString(R.string.view_your_product_review));
				} else {
					order.setOrderComments(commentList);
					viewSellerReviewBtn.setText(getString(
							R.string.view_your_review_for_who,
							order.getShopName()));
				}
			}
		}
	}

	/**
	 * Returns this activity, so lambdas and anonymous callbacks can reach the screen itself rather
	 * than their own inner object.
	 */
	@Override
	protected Activity getActivity() {
		return this;
	}

	/**
	 * Same as getActivity, typed as a Context for dialogs and navigation helpers.
	 */
	@Override
	protected Context getContext() {
		return this;
	}
}
