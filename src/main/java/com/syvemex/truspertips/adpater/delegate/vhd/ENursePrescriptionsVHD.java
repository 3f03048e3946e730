/*
 * Renders a list of prescriptions as a section of swipeable cards, or an empty state with a shop
 * button when the list is null or empty. The delegate creates the section holder and passes its
 * owner object (obj) to it. The section builds an indicator pager whose pages are per-prescription
 * card holders, and each card receives that same owner. Each card maps prescription and last-order
 * state to labels, colours, visibility and popup text. When the owner is an ENurse2TabFragment,
 * the card observes journey-dashboard and visit live data, and the visit observer fills the visit
 * field that checkENurseJourney and the hair-pill code depend on.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse2.ENurse2TabFragment;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.JourneyDashboardDataViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.custom.BasicViewIndicatorPager;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Delegate whose item value is a list of prescriptions; createItemViewHolder is the only place the
 * owner object enters the holders.
 */
public class ENursePrescriptionsVHD extends SimpleVHDelegate<List<Prescription>, BasicViewHolder> {

    /**
     * Section holder with an empty layout and a content layout that hosts the pager; an optional
     * upkeep holder is shown or hidden along with the content.
     */
    public static class ENursePrescriptionsViewHolder extends BasicViewHolder<List<Prescription>> {

        public BasicViewIndicatorPager viewPager;

        public TextView shopButton;

        public View emptyLayout;

        public LinearLayout contentLayout;

        /**
         * Never assigned in this file; setData null-checks it before toggling its visibility, so
         * the section works with or without it.
         */
        public MuselyUpKeepVHD.MuselyUpKeepViewHolder muselyUpKeepViewHolder;

        public ENursePrescriptionsViewHolder(Context context) {
            super(context, R.layout.layout_enurse_2_tab_my_prescriptions_section);
        }

        public ENursePrescriptionsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            fixFullWidth();

            emptyLayout = findViewById(R.id.empty_layout);
            shopButton = (TextView) findViewById(R.id.shop);
            contentLayout = (LinearLayout) findViewById(R.id.content_layout);
            // Anonymous pager subclass: each page is a new ENursePrescriptionViewHolder bound to
            // one prescription, and its root view becomes the page.
            viewPager = new BasicViewIndicatorPager<Prescription>(getContext()) {

                @Override
                protected View createPageView(Prescription data, int position) {
                    ENursePrescriptionViewHolder viewHolder = new ENursePrescriptionViewHolder(mContext);
                    // The owner has to be copied before setData, because setData reads obj to
                    // decide whether to register the fragment observers; copying it afterwards
                    // would leave the card without journey or visit updates.
                    viewHolder.obj = ENursePrescriptionsViewHolder.this.obj;
                    viewHolder.setData(data, position);
                    View view = viewHolder.itemView;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins make neighbouring cards peek in. Every page gets 20dp on the left,
                    // the first page 40dp instead, and the last page (position >= count - 1) also
                    // gets a 40dp right margin. A single page is position 0, so it takes the first
                    // branch and gets only the 40dp left margin.
                    int leftMargin = TrusperUtils.dip2px(getContext(), 20);
                    layoutParams.leftMargin = leftMargin;
                    if (position == 0) {
                        layoutParams.leftMargin = TrusperUtils.dip2px(getContext(), 40);
                    } else if (position >= (getPageCount() - 1)) {
                        layoutParams.rightMargin = TrusperUtils.dip2px(getContext(), 40);
                    }
                    view.setLayoutParams(layoutParams);
                    return view;
                }

                @Override
                public float getPageWidthPercent(int position) {
                    //有多个页卡才缩放
                    if (getPageCount() > 1) {
                        // With two or more pages each page takes 95% of the width so the next card
                        // shows at the edge; a lone card keeps the full width.
                        return 0.95f;
                    }
                    return 1f;
                }
            };
            viewPager.getViewPager().setExtraHeight(TrusperUtils.dip2px(mContext, 15));
            viewPager.setDisableIndicator(true);
            // Page width is the screen width minus the pixel size of 60dp; if 60dp converts to
            // 180px on a 1080px-wide screen, each page is 900px wide.
            viewPager.getViewPager().setPageWidth(mContext.getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(mContext, 60));

            // Clears the content layout so the pager is its only child; the content stays GONE
            // until setData receives a non-empty list.
            contentLayout.removeAllViews();
            contentLayout.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentLayout.setVisibility(View.GONE);
            shopButton.setOnClickListener(v -> {
                // The shop button opens the helper's Rx product purchase flow, with empty strings
                // and both flags false.
                MuselyHelper.buyRxProduct(getContext(), "", "", false, false);
            });
        }

        @Override
        public void setData(List<Prescription> data) {
            super.setData(data);
            // Null and empty lists are handled the same way: the empty layout replaces the pager.
            // setDatas is not called in this branch, so the pager keeps whatever pages it had
            // before.
            if (data == null || data.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                if (muselyUpKeepViewHolder != null) {
                    muselyUpKeepViewHolder.setVisilibity(View.GONE);
                }
            } else {
                viewPager.setDatas(data);
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (muselyUpKeepViewHolder != null) {
                    muselyUpKeepViewHolder.setVisilibity(View.VISIBLE);
                }
            }
        }

        @Override
        public void setWrapperData(Object wrapperData, int position) {
            // Accepts either an ItemData wrapper whose data is a List, or a bare List. An ItemData
            // carrying anything else binds null and shows the empty state; any other wrapper is
            // passed to the base class. The element type of the list is not checked here.
            if (wrapperData instanceof ItemData) {
                ItemData itemData = (ItemData) wrapperData;
                if (itemData.data instanceof List) {
                    setData((List<Prescription>) itemData.data, position);
                } else {
                    setData(null);
                }
            } else if (wrapperData instanceof List) {
                setData((List<Prescription>) wrapperData, position);
            } else {
                super.setWrapperData(wrapperData, position);
            }
        }

    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup viewGroup) {
        // The delegate's obj becomes both the holder's obj and its ref tag; the pages copy obj
        // from this section, so the owner chosen here reaches every card.
        ENursePrescriptionsViewHolder viewHolder = new ENursePrescriptionsViewHolder(viewGroup.getContext());
        viewHolder.obj = obj;
        viewHolder.setRefTag(obj);

        return viewHolder;
    }

    /**
     * Card for one prescription. setData fills the views, stores statusInfo for the status popup
     * and registers observers. The click listeners set in initView read mData, statusInfo and
     * visit when clicked, so they reflect the latest bind and the latest observer callbacks.
     */
    public static class ENursePrescriptionViewHolder extends BasicViewHolder<Prescription> {

        public TextView nameView;
        public ImageView imageView;

        public View prescriptionStatusLayout;
        public TextView prescriptionStatusView;
        public View orderStatusLayout;
        public TextView orderStatusView;
        public View nextRefillLayout;
        public TextView nextRefillView;

        public TextView detailButton;

        public DebugTextView debugView;

        public View eNurseButtonLayout;
        public View eNurseButton;

        public TextView uploadPhotoButton;

        /**
         * Formats the next refill date as two-digit month, two-digit day and four-digit year,
         * using the default locale and time zone.
         */
        protected SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

        public ENursePrescriptionViewHolder(Context context) {
            super(context, R.layout.layout_enurse_2_tab_my_prescriptions_section_item);
        }

        public ENursePrescriptionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            nameView = (TextView) findViewById(R.id.name);
            imageView = (ImageView) findViewById(R.id.image);

            prescriptionStatusLayout = findViewById(R.id.prescription_status_layout);
            prescriptionStatusView = (TextView) findViewById(R.id.prescription_status);
            orderStatusLayout = findViewById(R.id.order_status_layout);
            orderStatusView = (TextView) findViewById(R.id.order_status);
            nextRefillLayout = findViewById(R.id.next_refill_layout);
            nextRefillView = (TextView) findViewById(R.id.next_refill);

            detailButton = (TextView) findViewById(R.id.detail);
            debugView = (DebugTextView) findViewById(R.id.debug_text_view);

            eNurseButtonLayout = findViewById(R.id.e_nurse_button_layout);
            eNurseButton = findViewById(R.id.e_nurse_button);
            uploadPhotoButton = (TextView) findViewById(R.id.upload_photo);

            // Detail click logs the analytics event with the rx type string, then opens the
            // prescription page. The page opened is normally the card's own external id. For a new
            // prescription that references an earlier one with status ACTIVE or INACTIVE (any
            // case), the referenced external id is opened instead; a reference with any other
            // status, or an empty reference id, keeps the card's own id.
            detailButton.setOnClickListener(v -> {
                if (mData != null) {
                    // log event 
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Type", mData.getRxTypeStr());
                    GlobalAnalytics.getInstance().log("CLICKED_PRESCRIPTION_DETAIL", props);

                    Prescription rx = mData;
                    String rxExternalId = rx.getExternalId();
                    if (rx.isNew()) {
                        String prescriptionStatus = rx.getRefPrescriptionStatus();
                        String refPrescriptionExternalId = rx.getRefPrescriptionExternalId();

                        if (!TextUtils.isEmpty(refPrescriptionExternalId)) {
                            if ("ACTIVE".equalsIgnoreCase(prescriptionStatus) || "INACTIVE".equalsIgnoreCase(prescriptionStatus)) {
                                // view the referenced prescription page instead
                                rxExternalId = refPrescriptionExternalId;
                            }
                        }
                    }

                    IntentManager.FaceRx.viewPrescriptionPage(getContext(), rxExternalId, null, "eNurse");
                }
            });

            // eNurse button behaviour: a rejected prescription only gets a popup pointing to the
            // messages. A shipped one logs an event and starts the eNurse checkup. Anything not
            // yet shipped gets a popup explaining that check-ups start after the medication
            // arrives.
            eNurseButton.setOnClickListener(v -> {
                if (mData != null) {
                    if (mData.isRejected()) {
                        showStartTreatmentPopup("To see the reason for rejection, check your message");
                    } else {
                        if (mData.isDidShip()) {
                            // log event
                            HashMap<String, Object> props = new HashMap<>();
                            props.put("Type", mData.getRxTypeStr());
                            GlobalAnalytics.getInstance().log("CLICKED_START_TREATMENT", props);

                            // The code normally comes from the rx type. For hair-pill
                            // prescriptions it is derived from visit, which stays null until the
                            // visit observer has delivered data. An empty code launches nothing.
                            String eNurseCode = MuselyHelper.getENurseCode(mData.getRxType(), null);
                            if (mData.isHairPillType()) {
                                eNurseCode = MuselyHelper.getENurseHairPillCode(visit);
                            }
                            if (!TextUtils.isEmpty(eNurseCode)) {
                                MuselyHelper.eNurseCheckup(getContext(), eNurseCode, null, null, "Prescription");
                            }
                        } else {
                            showStartTreatmentPopup(Html.fromHtml("Once you have received your medication you will be able to start your <b>eNurse</b> check-ups for your treatment."));
                        }
                    }
                }
            });

            // The status popup opens only when statusInfo is non-empty, which matches the question
            // icon setData shows. statusInfo can hold HTML, such as the font tag in the one-time
            // message, so it is rendered through setTextViewHtml.
            prescriptionStatusView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(statusInfo)) {
                    SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
                    popupWindow.setAboveMode(false);

                    popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));

                    // The popup is sized to the whole status row rather than to the tapped label,
                    // then widened by fitFullWidth, and anchored to that row with a -5 vertical
                    // offset.
                    popupWindow.setPopupWidth(prescriptionStatusLayout.getWidth());
                    popupWindow.fitFullWidth();

                    popupWindow.getContentTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                    TrusperUtils.setTextViewHtml(popupWindow.getContentTextView(), statusInfo);
                    popupWindow.setTriangleGravity(Gravity.RIGHT);

                    popupWindow.showPopupAtLocation(prescriptionStatusLayout, 0, -5);
                }
            });
        }

        /**
         * Shared popup for eNurse button messages. It takes a CharSequence so the Spanned result
         * of Html.fromHtml keeps its bold text. The popup is as wide as the button, with a
         * left-side triangle 20dp in, and is shown 10dp below the button's anchor point.
         */
        protected void showStartTreatmentPopup(CharSequence message) {
            SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
            popupWindow.setAboveMode(false);

            popupWindow.getContentTextView().setTextColor(Color.BLACK);
            popupWindow.getContentTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            popupWindow.setContentText(message);

            popupWindow.setPopupWidth(eNurseButton.getWidth());
            popupWindow.setTriangleGravity(Gravity.LEFT);
            popupWindow.setTriangleXOff(TrusperUtils.dip2px(getContext(), 20));

            popupWindow.showPopupAtLocation(eNurseButton, 0, TrusperUtils.dip2px(getContext(), 10));
        }

        /**
         * statusInfo is the explanation text for the current status. It is reset at each bind and
         * can later be replaced by the visit observer.
         */
        protected String statusInfo;
        /**
         * Set only by the visit observer; while it is null, checkENurseJourney returns without
         * changing anything.
         */
        protected TeaDocVisitData visit;

        @Override
        public void setData(Prescription data) {
            super.setData(data);

            // Reset first so a rebound card never keeps the previous prescription's explanation; a
            // null prescription changes nothing else.
            statusInfo = "";

            if (data != null) {
                nameView.setText(data.getProductName());
                TaImageLoader.load2(getContext(), data.getProductImgUrl(), imageView);
                String status = data.getStatus();

                // next refill
                long nextPlanDate = data.getNextPlannedDate();
                // The next refill date is shown only when the planned date is positive and the
                // prescription is both alive and recurring; otherwise the row is hidden and the
                // text reset to "--".
                if (nextPlanDate > 0 && data.isAlive() && data.isRecurrenceType()) {
                    nextRefillView.setText(dateFormat.format(new Date(nextPlanDate)));
                    nextRefillLayout.setVisibility(View.VISIBLE);
                } else {
                    nextRefillView.setText("--");
                    nextRefillLayout.setVisibility(View.GONE);
                }

                // order info 
                orderStatusView.getPaint().setUnderlineText(false);
                // Underline and click are cleared on every bind, so only a shipped order with
                // tracking details turns them back on.
                orderStatusView.setOnClickListener(null);

                OrderVO lastOrder = data.getLastOrder();
                long lastOrderShipDate = data.getLastOrderShippedDate();
                // Order status is shown only for normal prescriptions that have a last order. OPEN
                // shows "Not Yet Shipped". CANCELLED and SHIPPED show the order's own label. Any
                // other status, or no last order, hides the row.
                if (data.isNormal()) {
                    orderStatusLayout.setVisibility(View.VISIBLE);
                    if (lastOrder != null) {
                        String lastOrderStatus = lastOrder.getStatus();
                        String lastOrderLabel = lastOrder.getStatusStr();
                        if ("OPEN".equalsIgnoreCase(lastOrderStatus)) {
                            orderStatusView.setText("Not Yet Shipped");
                        } else if ("CANCELLED".equalsIgnoreCase(lastOrderStatus)) {
                            orderStatusView.setText(lastOrderLabel);
                            // cancelled in last 10days
                            if (lastOrder.getUpdatedAt() > 0) {
                                // 10 * 24 * 60 * 60 * 1000 is 864,000,000 ms, ten days, which fits
                                // in an int. An order cancelled 11 days ago gives a difference of
                                // about 950,400,000, so the row is hidden; one cancelled 3 days
                                // ago stays. An updatedAt of zero or less skips the check and
                                // keeps the row visible.
                                if ((Calendar.getInstance().getTimeInMillis() - lastOrder.getUpdatedAt()) >= 10 * 24 * 60 * 60 * 1000) {
                                    orderStatusLayout.setVisibility(View.GONE);
                                }
                            }
                        } else if ("SHIPPED".equalsIgnoreCase(lastOrderStatus)) {
                            // Falls back to the order's own shippedAt when the prescription has no
                            // last-shipped date.
                            if (lastOrderShipDate <= 0 && lastOrder.getShippedAt() > 0) {
                                lastOrderShipDate = lastOrder.getShippedAt();
                            }
                            // status is Shipped
                            orderStatusView.setText(lastOrderLabel);
                            // Tracking is linked only when both the logistics order number and the
                            // tracking link are non-empty; the underline marks the text as
                            // tappable.
                            if (!TextUtils.isEmpty(lastOrder.getLogisticsOrderNo()) && !TextUtils.isEmpty(lastOrder.getTrackingLink())) {
                                orderStatusView.getPaint().setUnderlineText(true);
                                orderStatusView.setOnClickListener(v -> IntentManager.openInnerWebBrowser(getContext(), lastOrder.getTrackingLink(), "Tracking Information"));
                            }

                            // if shipped in last 10 days
                            if ((Calendar.getInstance().getTimeInMillis() - lastOrderShipDate) >= 10 * 24 * 60 * 60 * 1000) {
                                // If neither ship date is positive, lastOrderShipDate stays at
                                // zero or below, the difference is at least the current time, and
                                // the row is hidden.
                                orderStatusLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // unkown status
                            orderStatusLayout.setVisibility(View.GONE);
                        }
                    } else {
                        orderStatusLayout.setVisibility(View.GONE);
                    }
                } else {
                    orderStatusLayout.setVisibility(View.GONE);
                }

                // status info
                String statusLabel = "";
                // Fallback label for statuses not matched below: it lowercases the status and
                // capitalises the first letter, so "EXPIRED" becomes "Expired" and "ON_HOLD"
                // becomes "On_hold".
                if (!TextUtils.isEmpty(status)) {
                    String statusLowerCase = status.toLowerCase();
                    statusLabel = statusLowerCase.substring(0, 1).toUpperCase() + statusLowerCase.substring(1);
                }

                // The error colour is the default. The black set on the next line is replaced once
                // the chain below finishes, because prescriptionTextColor is applied after it.
                int prescriptionTextColor = Colors.INPUT_ERROR_COLOR;
                prescriptionStatusView.setTextColor(getContext().getResources().getColor(R.color.black));
                // Checks run in order and the first matching predicate wins. An active
                // prescription splits into renewable, one-time, or plain active; only plain active
                // is green and has no explanation. A status that matches none of the predicates
                // keeps the capitalised label and the error colour.
                if (data.isNew()) {
                    statusInfo = "Photos are legally necessary for the doctor to assess your skin condition and prescribe you the treatments. These photos will only be seen by the doctor.";
                    statusLabel = "Photos needed";
                } else if (data.isPending()) {
                    statusInfo = "You will be notified once the doctor prescribes the medication, usually within 24 hours.";
                    prescriptionTextColor = 0xFF5E5E5E;
                    statusLabel = "Prescription Pending";
                } else if (data.isActive()) {
                    if (data.isRenewable()) {
                        statusInfo = "Your prescription is expiring soon. Renew or change your prescription to continue your treatment.";
                        statusLabel = "Expiring Soon";
                    } else if (data.isOneTimeType()) {
                        statusInfo = "You selected One-Time Purchase for the treatment.To receive refills, please <font color='#ff4b4b'>turn on Auto Refill</font>.";
                        statusLabel = "One-Time Treatment";
                    } else {
                        statusInfo = "";
                        prescriptionTextColor = Colors.INPUT_GREEN_COLOR;
                        statusLabel = "Active";
                    }
                } else if (data.isInactive()) {
                    statusInfo = "You will no longer be charged with refill orders in the future. Simply turn Auto-Refill back on to start receiving refills again.";
                    // An inactive prescription that cannot be reactivated gets no explanation, so
                    // it shows no question icon and tapping the status does nothing.
                    if (!data.isReactivatable()) {
                        statusInfo = "";
                    }
                    statusLabel = "Inactive";
                } else if (data.isRejected()) {
                    statusInfo = "You will be refunded the full medication cost. The doctor visit fee is not refundable by law, but you can still contact your doctor during your 60-Day Consultation Period.";
                    statusLabel = "Prescription Rejected";
                } else if (data.isClosed()) {
                    statusInfo = "You cancelled your prescription request. You can order again to begin your treatment.";
                    statusLabel = "Order Cancelled";
                } else if (data.isExpired()) {
                    statusInfo = "Your prescription has expired. Renew or change your prescription to continue your treatment.";
                    statusLabel = "Expired Prescription";
                }
                prescriptionStatusView.setTextColor(prescriptionTextColor);

                // A failed payment replaces the label, explanation and colour, but only for active
                // or inactive prescriptions.
                if (data.isDidPaymentFail() && (data.isActive() || data.isInactive())) {
                    statusInfo = "Refills will not be received until the payment method is updated.";
                    prescriptionTextColor = Colors.INPUT_ERROR_COLOR;
                    statusLabel = "Payment Failed";
                    prescriptionStatusView.setTextColor(prescriptionTextColor);
                }
                prescriptionStatusView.setText(statusLabel);
                // The question icon appears at the end of the label only when there is explanation
                // text, matching the condition the status click listener checks.
                prescriptionStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, !TextUtils.isEmpty(statusInfo) ? R.drawable.question_info : 0, 0);
                prescriptionStatusView.setAllCaps(false);
                prescriptionStatusView.setTypeface(TypefaceFactory.getNormalRegularType(getContext()));
                // Single-word labels such as "Active" or "Inactive" use the semi-bold face; labels
                // with a space, such as "Payment Failed", keep the regular face. The check runs
                // only when the text read back is a String.
                CharSequence text = prescriptionStatusView.getText();
                if (text instanceof String) {
                    String statusStr = (String) text;
                    if (!statusStr.contains(" ")) {
                        prescriptionStatusView.setTypeface(TypefaceFactory.getNormalSemiBoldType(getContext()));
                    }
                }

                // The debug view shows the ids and status, for example "Id: 12 -> 34(abc)" with
                // the status on the next line, where the arrow part appears only when a previous
                // id exists. Its debug action enrolls the journey for the rx type's code. On
                // success it posts true under "eNurseChange" so the dashboard refreshes, and, if
                // the runnable's own obj is a JourneyProgressData, fetches progress for that
                // journey id. On failure it shows a debug toast.
                if (debugView != null) {
                    String previousRxId = data.getRefPrescriptionId();
                    debugView.setText(String.format("Id: %s%s(%s)\nStatus:%s", !TextUtils.isEmpty(previousRxId) ? previousRxId + " -> " : "", data.getId(), data.getExternalId(), data.getStatus()));
                    DebugTools.setViewDebug(debugView, v -> {
                        if (mData != null) {
                            String eNurseCode = MuselyHelper.getENurseCode(mData.getRxType());
                            MuselyHelper.enrollJourney(getContext(), eNurseCode, false, new LoginRunnable() {
                                @Override
                                public void run() {
                                    super.run();

                                    // trigger journey dashboard update
                                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);

                                    if (this.obj instanceof JourneyProgressData) {
                                        JourneyProgressData progressData = (JourneyProgressData) this.obj;
                                        MuselyHelper.getJourneyProgress(getContext(), String.valueOf(progressData.getJourneyId()), null, null, "");
                                    }
                                }
                            }, new LoginRunnable() {
                                @Override
                                public void run() {
                                    super.run();
                                    TrusperUtils.showDebugToast("Enroll failed.");
                                }
                            });
                        }
                    }, "Enroll eNurse");
                }

                // The eNurse row starts visible on each bind, pink when shipped and gray
                // otherwise; checkENurseJourney and the visit observer may hide it afterwards.
                eNurseButtonLayout.setVisibility(View.VISIBLE);
                eNurseButton.setBackgroundResource(data.isDidShip() ? R.drawable.round_3_face_pink_bg : R.drawable.round_3_gray_b3_bg);

                // Journey and visit handling runs only when the owner is the eNurse tab fragment.
                // With any other owner, visit is never set and the row stays as set above.
                if (obj instanceof ENurse2TabFragment) {
                    ENurse2TabFragment tabFragment = (ENurse2TabFragment) obj;

                    // The immediate check uses the fragment's current dashboard data. It returns
                    // early while visit is still null, so the observers below repeat it once data
                    // arrives.
                    checkENurseJourney(tabFragment.getJourneyDashboardData());

                    // Observes with the fragment as lifecycle owner and re-runs the check whenever
                    // new dashboard data is posted.
                    SingleViewModelProviders.ofViewModel(JourneyDashboardDataViewModel.class).getLiveData().observe((Fragment) obj, new Observer<JourneyDashboardData>() {
                        @Override
                        public void onChanged(JourneyDashboardData data) {
                            checkENurseJourney(data);
                        }
                    });

                    String externalId = data.getExternalId();
                    if (!TextUtils.isEmpty(externalId) && obj instanceof Fragment) {
                        // Visit data is keyed by the prescription's external id, so cards without
                        // an external id never receive a visit.
                        SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).getLiveData(externalId).observe((Fragment) obj, new Observer<TeaDocVisitData>() {
                            @Override
                            public void onChanged(TeaDocVisitData visitData) {
                                if (visitData != null) {
                                    visit = visitData;

                                    // Now that visit is known, the journey check can complete,
                                    // including the hair-pill code derived from the visit.
                                    checkENurseJourney(((ENurse2TabFragment) obj).getJourneyDashboardData());

                                    // data here is the prescription captured when this observer
                                    // was registered. For a new prescription the eNurse row is
                                    // hidden and the upload button shown. The label is written in
                                    // order, "Photos Needed", then "Re-upload Photos" if photos
                                    // were rejected, then "Questionnaire Needed" if the
                                    // questionnaire is unfinished, so the last matching write
                                    // wins. The button text follows the questionnaire state.
                                    if (data != null && data.isNew()) {
                                        eNurseButtonLayout.setVisibility(View.GONE);

                                        prescriptionStatusView.setText("Photos Needed");

                                        if (visit.hasPhotoRejected()) {
                                            prescriptionStatusView.setText("Re-upload Photos");
                                            statusInfo = "Your photos did not meet the requirements. Please check the doctor's message before re-uploading new ones.";
                                        }

                                        if (!visit.isQuestionnaireQuestFinished()) {
                                            prescriptionStatusView.setText("Questionnaire Needed");
                                            statusInfo = "Your doctor needs you to complete the questionnaire to prescribe the medication.";
                                            uploadPhotoButton.setText("Complete online doctor visit");
                                        } else {
                                            uploadPhotoButton.setText("Upload Photo");
                                        }

                                        uploadPhotoButton.setVisibility(View.VISIBLE);
                                        uploadPhotoButton.setOnClickListener(v -> {
                                            MuselyHelper.completeTeaDoctorVisit(getContext(), visit, "eNurse", null);
                                        });
                                    } else {
                                        uploadPhotoButton.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Decides whether the eNurse row is visible. It returns without changes when the card has
         * no data or no visit. A new prescription is hidden. The code comes from the service
         * category, or from the visit for hair pills; body-cream codes are dropped when disabled
         * in config, and an empty code hides the row. With null dashboard data or an empty item
         * list, visibility stays as it was set earlier.
         */
        protected void checkENurseJourney(JourneyDashboardData dashboardData) {
            if (mData == null || visit == null) {
                return;
            }

            if (mData.isNew()) {
                eNurseButtonLayout.setVisibility(View.GONE);
                return;
            }

            boolean isHairPillType = mData.isHairPillType();

            String rxServiceCategory = mData.getRxServiceCategory();
            String eNurseCode = MuselyHelper.getENurseCode(rxServiceCategory, "");
            if (isHairPillType) {
                eNurseCode = MuselyHelper.getENurseHairPillCode(visit);
            }

            if (MuselyHelper.isBodyCreamType(eNurseCode)) {
                if (!AppConfigHelper.isBodyCreamEnabled()) {
                    eNurseCode = null;
                }
            }

            if (TextUtils.isEmpty(eNurseCode)) {
                eNurseButtonLayout.setVisibility(View.GONE);
                return;
            }

            if (dashboardData != null) {
                if (mData != null) {
                    List<JourneyDashboardItemData> dashboardItemDataList = dashboardData.getDashboardItemDataList();
                    if (dashboardItemDataList != null && !dashboardItemDataList.isEmpty()) {

                        boolean isHairPillEnrolled = false;

                        // Each dashboard item with the same code overwrites visibility, so the
                        // last match decides. Not enrolled shows the row. Enrolled hides it unless
                        // the current progress is "Day 1" with the checkup incomplete. For
                        // example, a not-enrolled item followed by an enrolled item on "Day 2"
                        // leaves the row hidden.
                        for (JourneyDashboardItemData itemData : dashboardItemDataList) {
                            String itemCode = itemData.getENurseCode();
                            if (eNurseCode.equals(itemCode)) {
                                boolean enrolled = itemData.isEnrolled();
                                if (MuselyHelper.isHairPillType(itemCode) && enrolled) {
                                    isHairPillEnrolled = true;
                                }

                                if (!enrolled) {
                                    eNurseButtonLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // enrolled
                                    eNurseButtonLayout.setVisibility(View.GONE);

                                    JourneyStepProgressData progressData = itemData.getCurrentProgress();
                                    if (progressData != null) {
                                        if ("Day 1".equalsIgnoreCase(progressData.getDayStr())) {
                                            if (!progressData.isCheckupCompleted()) {
                                                eNurseButtonLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A hair-pill prescription whose hair-pill item is enrolled always ends
                        // hidden, even if an earlier "Day 1" match made the row visible.
                        if (isHairPillType && isHairPillEnrolled) {
                            if (eNurseButtonLayout.getVisibility() == View.VISIBLE) {
                                eNurseButtonLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }
}
