/*
 * Shows a rewards balance for a prescription and lets the user turn automatic use of that balance
 * on or off. The use button fills and opens a confirmation popup. The popup's yes button runs a
 * runnable that calls useCoins with true, and the undo button calls useCoins with false. useCoins
 * sends the flag to the server; on success it stores the returned Prescription and reruns
 * setPrescription, which chooses between the use button and the applied layout. The holder starts
 * hidden and is shown only by setPrescription with visible true, for a recurring prescription that
 * is not terminated.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class StaySaveRewardsViewHolder extends CustomBaseViewHolder {
    public TextView label;
    public View moneyView;
    public View questionView;
    /**
     * 金额;余额
     */
    protected double rewards;
    public TextView rewardsView;
    public TextView useRewardsButton;
    public TextView undoButton;
    public ConfirmUseRewardsPopup confirmUseRewardsPopup;
    public View appliedLayout;

    public StaySaveRewardsViewHolder(Context context) {
        super(context, R.layout.layout_stay_save_rewards_balance);
    }

    public StaySaveRewardsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        label = findViewById(R.id.label);
        moneyView = findViewById(R.id.money);
        questionView = findViewById(R.id.question);
        rewardsView = findViewById(R.id.rewards);
        useRewardsButton = findViewById(R.id.use_rewards);
        undoButton = findViewById(R.id.undo);
        undoButton.getPaint().setUnderlineText(true);
        appliedLayout = findViewById(R.id.rewards_applied_layout);
        // Both extra arguments are passed as null, so the call carries no prescription context.
        moneyView.setOnClickListener(v -> IntentManager.Reward.view(getContext(),null,null));
        questionView.setOnClickListener(v -> {
            SimplePopupWindow simplePopupWindow = new SimplePopupWindow(getContext());
            simplePopupWindow.setAboveMode(false);
            simplePopupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));
            // The width is read when the user taps, after layout, so the popup spans the question
            // view's parent.
            simplePopupWindow.setPopupWidth(((ViewGroup) questionView.getParent()).getWidth());
            simplePopupWindow.fitFullWidth();
            simplePopupWindow.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            simplePopupWindow.setContentText("Apply your available Rewards balance towards your next refill of this treatment.");
            simplePopupWindow.showPopupAtLocation(v, 0, -5);
        });
        // Stays hidden until setPrescription is called with visible true.
        setVisibility(View.GONE);
        confirmUseRewardsPopup = new ConfirmUseRewardsPopup(getContext());
        // The runnable reads the prescription field when it runs, so it acts on the prescription
        // last set. With none set, a yes tap only dismisses the popup.
        confirmUseRewardsPopup.setRunnable(() -> {
            if (null != prescription) {
                useCoins(prescription.getExternalId(), true,null);
            }
        });
        useRewardsButton.setOnClickListener(v -> {
            // With no prescription the date is 0, which setData treats as no date, so it leaves
            // out the refill line.
            confirmUseRewardsPopup.setData(prescription != null ? prescription.getNextPlannedDate() : 0, rewards);
            confirmUseRewardsPopup.show(v);
        });
        undoButton.setOnClickListener(v -> {
            if (null != prescription) {
                // The success alert is passed as the runnable, so it appears only after the server
                // returns an updated Prescription.
                useCoins(prescription.getExternalId(), false, () -> TrusperUtils.showAlertDialog("Undo succeed!",getContext()));
            }
        });
    }

    /**
     * Restyles the already bound views for a different page: the money link is hidden, the
     * question link shown, and the root loses its background and padding.
     */
    public void fitForInManagePrescriptionPage() {
        label.setTypeface(TypefaceFactory.getNormalRegularType(getContext()));
        moneyView.setVisibility(View.GONE);
        questionView.setVisibility(View.VISIBLE);
        useRewardsButton.setTextSize(16);
        rootView.setBackground(null);
        rootView.setPadding(0, 0, 0, 0);
    }

    public static class ConfirmUseRewardsPopup extends BasicPopup {
        public TextView titleView;
        public TextView askView;
        public TextView yesButton;
        public TextView noButton;
        public TextView infoView;
        public Runnable runnable;
        /**
         * 上次补货时间
         */
        protected long lastRefillDate;
        /**
         * 当前时间
         */
        protected long currentDate;
        protected boolean switchMode;
        protected int limitDays = 30;

        public ConfirmUseRewardsPopup(Context context) {
            super(context, true);
        }

        public ConfirmUseRewardsPopup setRunnable(Runnable runnable) {
            this.runnable = runnable;
            return this;
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.popupwindows_confirm_use_rewards_layout);
            titleView = findViewById(R.id.title);
            askView = findViewById(R.id.ask);
            infoView = findViewById(R.id.info);
            yesButton = findViewById(R.id.yes);
            // The runnable runs before dismiss, so the network request is already queued when the
            // popup closes.
            yesButton.setOnClickListener(v -> {
                if (null != runnable) {
                    runnable.run();
                }
                dismiss();
            });
            noButton = findViewById(R.id.no);
            noButton.getPaint().setUnderlineText(true);
            noButton.setOnClickListener(v -> dismiss());
        }


        /**
         * nextDate is in epoch milliseconds, and the date is formatted in the device's default
         * time zone. For example, a positive date and a reward of 12.5 give two bold lines joined
         * by a <br/>. If both are zero or less, the text is empty but the view is still made
         * visible.
         */
        public void setData(long nextDate, double reward) {
            StringBuilder infoBuilder = new StringBuilder();
            if (nextDate > 0) {
                String nextDateString = new SimpleDateFormat("MM/dd/yyyy").format(new Date(nextDate));
                infoBuilder.append(String.format("Next refill date: <b>%s</b><br/>", nextDateString));
            }
            if (reward > 0.0) {
                infoBuilder.append(String.format("Rewards balance: <b>$%s</b>", TrusperUtils.formatPrice3(reward)));
            }
            infoView.setText(Html.fromHtml(infoBuilder.toString()));
            infoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A zero or negative balance still shows its amount, but the use button is disabled.
     */
    public void setRewards(double rewards) {
        this.rewards = rewards;
        rewardsView.setText("$" + TrusperUtils.formatPrice3(rewards));
        useRewardsButton.setEnabled(rewards > 0);
    }


    /**
     * 设置当前处方
     *
     * @param prescription 当前处方
     */
    public void setPrescription(Prescription prescription) {
        // Leaves the holder's visibility untouched, which is how useCoins refreshes it after a
        // server reply without showing a hidden holder.
        setPrescription(prescription,false);
    }
    public void setPrescription(Prescription prescription,boolean visible) {
        // The field is stored even when the views are not updated, so later button taps use this
        // prescription.
        this.prescription = prescription;
        //处理显示问题
        if ( null != prescription && prescription.isRecurrenceType()&& !prescription.isTerminated()) {
            // Auto-load on means rewards are already applied: the use button is hidden and the
            // applied layout with its undo button is shown.
            if (prescription.isAutoLoadCoin()) {
                useRewardsButton.setVisibility(View.GONE);
                appliedLayout.setVisibility(View.VISIBLE);
            } else {
                useRewardsButton.setVisibility(View.VISIBLE);
                appliedLayout.setVisibility(View.GONE);
                // An inactive prescription gets neither the use button nor the applied layout.
                if(prescription.isInactive()){
                    useRewardsButton.setVisibility(View.GONE);
                }
            }
            // A false flag never hides the holder; it only leaves the current visibility as it
            // was.
            if(visible){
                setVisibility(View.VISIBLE);
            }
        }
    }

    protected Prescription prescription;

    /**切换自动使用奖励状态
     * @param prescriptionId 处方id
     * @param runnable 成功后操作
     */
    protected void useCoins(String prescriptionId, boolean flag, Runnable runnable) {
        // The request body is a single entry, autoLoad set to true or false.
        HashMap<String, Object> map = new HashMap<>();
        map.put("autoLoad",flag);
        // The progress shown here is dismissed in onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .autoLoadCoin(prescriptionId,map)
                .enqueue(new BasicHttpResultResponseCallback(getContext()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Only a Prescription payload updates the view and runs the follow-up
                        // runnable; any other success payload changes nothing.
                        if (data instanceof Prescription) {
                            prescription = (Prescription) data;
                            setPrescription(prescription);
                            if (null != runnable) {
                                runnable.run();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        super.onFailed(result, data);
                        TrusperUtils.showApiFailedDialog(StaySaveRewardsViewHolder.this.getContext(), "Failed, please try again later", result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }
}
