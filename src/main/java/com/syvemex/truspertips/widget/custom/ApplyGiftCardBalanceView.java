/*
 * Lets the user apply a gift card balance to a cart. A master radio button reveals two choices:
 * the maximum applicable amount, or an amount the user types. setData fills the labels and decides
 * from the cart whether the option is offered at all. The check listeners and the text watcher
 * keep the two choices exclusive and report every change through ChoiceGiftCardListener. At submit
 * time the caller reads getWillApplyedGiftCardBalance, which also sets the text that getErrorMsg
 * returns, so that message is only current after that call. setData should run before the user
 * interacts, because the limits it stores default to zero.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ApplyGiftCardBalanceView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private double trusperGiftCardBalance;
    private double appliedTrusperGiftCardFee;
    private double applicableTrusperGiftCardBalance;
    private double totalPrice;
    private String errorMsg;
    /**
     * Upper bound for a typed amount, set in setData as the applied fee plus the total price. A
     * value of zero or less turns off the text clamping in the watcher.
     */
    private double applicableLimitBalance;
    private RadioButton rbGiftCard;
    private View giftCardOptionView;
    private View giftCardLayout;
    private RadioButton rbGiftCardMax;
    private RadioButton rbGiftCardAmount;
    private TextView giftCardLabel;
    private TextView giftCardChooseAmountLabel;
    private TextView giftCardMaxView;
    private EditText giftCardAmountEditText;
    private View giftCardMaxLayout;
    private View giftCardAmountLayout;
    private View giftCardEditAmountLayout;
    private View giftCardAmountClearImageView;
    /**
     * Minimum in whole dollars, set in setData by long division of the minimum seeds by the
     * convert ratio. For example, 500 seeds at a ratio of 100 gives 5. The amount hint also shows
     * it.
     */
    private int SEEDS_CURRENCY_MINIMUM_DOLLARS ;

    private ChoiceGiftCardListener choiceGiftCardListener;


    public ApplyGiftCardBalanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ApplyGiftCardBalanceView(Context context) {
        super(context);
        init();
    }

    /**
     * The layout is inflated into this view itself, so every child is found on this. Clicks on the
     * rows reach the callbacks only through the check listeners wired here.
     */
    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        mContext = getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_apply_gift_card_balance,this,true);
        rbGiftCard = findViewById(R.id.rb_giftcard);
        giftCardOptionView = findViewById(R.id.giftcard_option);
        giftCardLabel = findViewById(R.id.giftcard_label);
        giftCardLayout = findViewById(R.id.giftcard_layout);
        giftCardMaxLayout = findViewById(R.id.giftcard_max_layout);
        rbGiftCardMax = findViewById(R.id.rb_giftcard_max);
        giftCardMaxView = findViewById(R.id.giftcard_max);
        giftCardAmountLayout = findViewById(R.id.giftcard_amount_layout);
        rbGiftCardAmount = findViewById(R.id.rb_giftcard_amount);
        giftCardChooseAmountLabel = findViewById(R.id.giftcard_choose_amount_label);
        giftCardEditAmountLayout = findViewById(R.id.giftcard_amount_edit_layout);
        giftCardAmountEditText = findViewById(R.id.giftcard_amount_edit_text);
        giftCardAmountClearImageView = findViewById(R.id.giftcard_amount_clear_image);

        rbGiftCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                giftCardLayout.setVisibility(isChecked? View.VISIBLE : View.GONE);
                // Checking the master button selects the maximum choice. setChecked fires the
                // shared listener only when the state changes, so if max was already checked, the
                // one onChoiceGiftCard call comes from below.
                if(isChecked) rbGiftCardMax.setChecked(true);
                if(choiceGiftCardListener != null){
                    choiceGiftCardListener.onChoiceGiftCard(isChecked);
                }
            }
        });

        // Shared by both choice buttons, which are kept exclusive by hand: checking one unchecks
        // the other, and that uncheck re-enters this listener with isChecked false.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(buttonView == rbGiftCardMax){
                        rbGiftCardAmount.setChecked(false);
                        if(rbGiftCardMax.isChecked() && choiceGiftCardListener != null){
                            choiceGiftCardListener.onChoiceGiftCard(true);
                        }
                    }else if(buttonView == rbGiftCardAmount){
                        rbGiftCardMax.setChecked(false);
                        giftCardChooseAmountLabel.setText("$");
                        giftCardEditAmountLayout.setVisibility(VISIBLE);
                        if(choiceGiftCardListener!=null){
                            try{
                                // Reports any amount already typed as soon as this choice is
                                // picked. Empty or non-numeric text fails to parse and reports 0.
                                double giftCardBalance = Double.valueOf(giftCardAmountEditText.getText().toString().trim());
                                choiceGiftCardListener.amountChange(giftCardBalance);
                                }catch(Exception e){
                                choiceGiftCardListener.amountChange(0);
                            }
                        }
                    }
                }else {
                    // Only the amount button has to undo its state when unchecked: it restores the
                    // label and hides the input. Unchecking max needs no change.
                    if(buttonView == rbGiftCardAmount){
                        giftCardChooseAmountLabel.setText(R.string.choose_a_different_amount);
                        giftCardEditAmountLayout.setVisibility(GONE);
                    }

                }
            }
        };
        rbGiftCardMax.setOnCheckedChangeListener(onCheckedChangeListener);
        rbGiftCardAmount.setOnCheckedChangeListener(onCheckedChangeListener);

        // Each of these rows forwards its tap to a radio button in onClick, so the whole row acts
        // as the button.
        giftCardOptionView.setOnClickListener(this);
        giftCardMaxLayout.setOnClickListener(this);
        giftCardAmountLayout.setOnClickListener(this);
        giftCardAmountClearImageView.setOnClickListener(this);
        giftCardAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text, so clearing the field also hides
                // it.
                giftCardAmountClearImageView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                try{
                    double giftCardBalance = Double.valueOf(giftCardAmountEditText.getText().toString().trim());
                    // A value above a positive limit is replaced by the limit. For example, 80
                    // with a limit of 52.5 becomes "52.5". That setText runs this watcher again,
                    // and the second pass sees a value within the limit.
                    if(applicableLimitBalance > 0 && giftCardBalance > applicableLimitBalance){
                        giftCardAmountEditText.setText(String.valueOf(applicableLimitBalance));
                    }
                    if(choiceGiftCardListener!=null){
                        // The reported amount is capped at the limit, even on the pass whose text
                        // is about to be replaced.
                        choiceGiftCardListener.amountChange(Math.min(giftCardBalance,applicableLimitBalance));
                    }
                }catch (Exception e){
                    if(choiceGiftCardListener!=null){
                        choiceGiftCardListener.amountChange(0);
                    }
                }
            }
        });
    }

    public void setData(CartObject cartObject){
        // A null cart leaves every value from the previous call in place.
        if(cartObject == null){
            return;
        }
        trusperGiftCardBalance = cartObject.getTrusperGiftCardBalance();
        applicableTrusperGiftCardBalance = cartObject.getApplicableTrusperGiftCardBalance();
        appliedTrusperGiftCardFee = cartObject.getAppliedTrusperGiftCardFee();
        totalPrice = cartObject.getTotalPrice();
        long seedBalance = cartObject.getSeedBalance();
        long applicableSeedBalance = cartObject.getApplicableSeedBalance();
        // The typed amount may not exceed the price including the fee already applied.
        applicableLimitBalance = appliedTrusperGiftCardFee + totalPrice;
        long convertRatio = AppConfigHelper.getSeedsCurrencyConvertRatio();
        SEEDS_CURRENCY_MINIMUM_DOLLARS = (int)(AppConfigHelper.getSeedsCurrencyMinimumSeeds()/convertRatio);
        // The option is turned off when nothing is applicable, or when the applicable coins, in
        // whole dollars, fall below the minimum. For example, with a ratio of 100 and a 5-dollar
        // minimum, 450 coins give 4 and the button is hidden. INVISIBLE keeps the button's space
        // in the layout.
        if(applicableTrusperGiftCardBalance <= 0 || applicableSeedBalance/convertRatio < SEEDS_CURRENCY_MINIMUM_DOLLARS){
            rbGiftCard.setVisibility(INVISIBLE);
            giftCardLabel.setText(mContext.getResources().getString(R.string.gift_card_balance_value,"$0.00"));
            giftCardLabel.setTextColor(getResources().getColor(R.color.gray));
            // Disabling the row stops its click from toggling the hidden master button.
            giftCardOptionView.setEnabled(false);
            giftCardLayout.setVisibility(GONE);
        }else {
            rbGiftCard.setVisibility(VISIBLE);
            giftCardLabel.setTextColor(getResources().getColor(R.color.black));
            giftCardAmountEditText.setHint("Minimum $"+SEEDS_CURRENCY_MINIMUM_DOLLARS);
            giftCardAmountEditText.setHintTextColor(getResources().getColor(R.color.mid_gray));
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // For example, a balance of 12.5 with 1250 coins gives "$12.50 (1,250 coins)". The
            // coin count is grouped per the default locale.
            String totalSeedMoneyTips = "$" + decimalFormat.format(trusperGiftCardBalance);
            String totalSeedTips = "";
            if(seedBalance>0){
                totalSeedTips = " (" + NumberFormat.getInstance().format(seedBalance)+ " coins)";
                totalSeedMoneyTips += totalSeedTips;
            }
            String seedBalance_Label = getResources().getString(R.string.gift_card_balance_value,totalSeedMoneyTips);

            // The whole money-and-coins text is passed as the part to mark in the label. The coin
            // text is the tail of it, so the second call, on the same spannable, acts on a range
            // inside the first.
            SpannableString spannableString = TrusperUtils.highlightText(null,seedBalance_Label ,totalSeedMoneyTips,getResources().getColor(R.color.musely_green),null);
            // shrink the coin count part of the label
            if(seedBalance>0){
                spannableString = TrusperUtils.highlightText(spannableString,seedBalance_Label,totalSeedTips,new RelativeSizeSpan(0.8f));
            }
            giftCardLabel.setText(spannableString);
            // The max choice shows the applicable amount, not the full balance shown in the label
            // above.
            String applyText = "$" + decimalFormat.format(applicableTrusperGiftCardBalance);
            if(applicableSeedBalance>0){
                applyText += " (" + NumberFormat.getInstance().format(applicableSeedBalance)+ " coins)";
            }
            giftCardMaxView.setText(TrusperUtils.highlightText(null,"Use maximum value applicable\n" + applyText,
                    applyText,getResources().getColor(R.color.real_black),TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD)));
        }

    }

    @Override
    public void onClick(View v) {
        // Setting text to empty in the clear case runs the watcher, which reports 0.
        switch (v.getId()){
            case R.id.giftcard_option:
                // The row toggles rather than only checks, so a second tap turns the option off.
                rbGiftCard.setChecked(!rbGiftCard.isChecked());
                break;
            case R.id.giftcard_max_layout:
                rbGiftCardMax.setChecked(true);
                break;
            case R.id.giftcard_amount_layout:
                rbGiftCardAmount.setChecked(true);
                break;
            case R.id.giftcard_amount_clear_image:
                giftCardAmountEditText.setText("");
                break;
        }
    }

    public boolean isChecked(){
        return rbGiftCard.isChecked();
    }
    public String getErrorMsg(){
        return errorMsg;
    }



    /**
     * 返回 -1 表示有错误，不允许提交
     * @return
     */
    public double getWillApplyedGiftCardBalance(){
        // Cleared on every call, so a message from an earlier rejection does not survive a later
        // valid call.
        errorMsg = "";
        double balance = 0;
        // Returns 0 when the option is off or there is no balance, whichever choice is set.
        if(isChecked() && trusperGiftCardBalance > 0){
            if(rbGiftCardAmount.isChecked()){
                try{
                    // Empty or unparsable text leaves balance at 0, which is returned as is.
                    balance = Double.valueOf(giftCardAmountEditText.getText().toString().trim());
                }catch(Exception e){
                }
                // Checked against the full gift card balance, not the applicable limit. For
                // example, with a balance of 20, a typed 25 sets the message and is rejected.
                if(balance > trusperGiftCardBalance){
                    errorMsg = getResources().getString(R.string.you_dont_have_enough_seeds);
                    return -1;
                }
            }else if(rbGiftCardMax.isChecked()){
                // For example, 10 applicable plus a fee of 2 already applied gives 12.
                balance = applicableTrusperGiftCardBalance + appliedTrusperGiftCardFee;
            }
        }
       return balance;
    }
    public void setChoiceGiftCardListener(ChoiceGiftCardListener choiceGiftCardListener) {
        this.choiceGiftCardListener = choiceGiftCardListener;
    }

    /**
     * onChoiceGiftCard fires when the master button changes and when max is picked. amountChange
     * carries each typed amount, with 0 for unparsable text.
     */
    public interface ChoiceGiftCardListener{
        void onChoiceGiftCard(boolean isChecked);
        void amountChange(double amount);
    }
}
