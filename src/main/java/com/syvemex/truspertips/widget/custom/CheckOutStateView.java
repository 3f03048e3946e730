/*
 * Shows a checkout progress strip of shipping, payment and review steps joined by arrows, with a
 * title and description for the current step. Each step and arrow switches between pink and grey
 * icons through its enabled state, which setProgress sets by comparing a progress value with the
 * threshold stored in the view's tag. Taps on the shipping and payment icons report that tag value
 * to a StepClick listener. A second mode, entered through fitForFaceRx and the cart and doctor
 * state methods, shows a cart-to-doctor sequence, hides the wording and turns off step clicks.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * The view is its own click listener, so onClick relies on each clickable view's Float tag to tell
 * the steps apart.
 */
public class CheckOutStateView extends RelativeLayout implements View.OnClickListener {

    protected Context mContext;
    protected ImageView first, payment, last, arrow1, arrow2;
    public ImageView arrow0, arrow3;

    @Deprecated
    protected Paint bgPaint = new Paint();
    @Deprecated
    protected Paint fgPaint = new Paint();
    protected float progress = 0f;

    public TextView stateTitleView;
    public TextView stateDescView;
    public ImageView cartView, doctorView;
    /**
     * True once the cart-to-doctor mode is on. It stops hideShippingStep from hiding the shipping
     * step afterwards.
     */
    private boolean faceRx;

    /**
     * 当前的状态，可选值：
     * - 0
     * - 0.25
     * - 0.5
     * - 0.75
     * - 1
     */
    public void setProgress(float progress) {
        // Each item lights up once progress reaches its threshold, so 0.6 enables shipping, the
        // first arrow and payment, but not the second arrow or review.
        first.setEnabled(progress >= 0);
        arrow1.setEnabled(progress >= .25f);
        payment.setEnabled(progress >= .5f);
        arrow2.setEnabled(progress >= .75f);
        last.setEnabled(progress >= 1f);

        // The text follows the furthest enabled step, so 0.6 gives the payment wording and 0 gives
        // the shipping wording.
        if (last.isEnabled()) {
            stateTitleView.setText("Review Your Order");
            stateDescView.setText("Please make sure the information below is accurate.");
        } else if (payment.isEnabled()) {
            stateTitleView.setText("Payment Information");
            stateDescView.setText("You wont be charged yet. You will have another change to review your order.");
        } else {
            stateTitleView.setText("Shipping");
            stateDescView.setText("Add your shipping and contact information.");
        }
        // Fixed states for the extra mode's arrows and doctor icon. setCartState and
        // setDoctorState must set their overrides after calling this method.
        arrow0.setEnabled(true);
        arrow3.setEnabled(false);
        doctorView.setEnabled(false);
    }

    public void setStepClick(StepClick stepClick) {
        mStepClick = stepClick;
    }


    /**
     * Must run before setProgress, which uses the views found here.
     */
    protected void init() {
        mContext = getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_checkout_state_new, this, true);
        // A ViewGroup skips onDraw by default, and this line turns that drawing back on.
        setWillNotDraw(false);

        first = (ImageView) findViewById(R.id.first);
        payment = (ImageView) findViewById(R.id.payment);
        last = (ImageView) findViewById(R.id.last);
        arrow1 = (ImageView) findViewById(R.id.arrow1);
        arrow2 = (ImageView) findViewById(R.id.arrow2);
        // The tags hold the same thresholds setProgress uses, and onClick reports them unchanged
        // to the listener.
        first.setTag(0f);
        arrow1.setTag(.25f);
        payment.setTag(.5f);
        arrow2.setTag(.75f);
        last.setTag(1f);
        // Only the shipping and payment steps accept taps. The review step and the arrows never
        // report clicks.
        first.setOnClickListener(this);
        payment.setOnClickListener(this);

        // 附加不同状态的drawable
        Resources res = mContext.getResources();
        // The enabled state maps to the pink icon and the disabled state to the grey one, so
        // setEnabled alone changes what is drawn.
        StateListDrawable shippingIcon = new StateListDrawable();
        shippingIcon.addState(new int[]{android.R.attr.state_enabled}, res.getDrawable(R.drawable.state_shipping_pink));
        shippingIcon.addState(new int[]{-android.R.attr.state_enabled}, res.getDrawable(R.drawable.state_shipping_grey));
        first.setImageDrawable(shippingIcon);

        StateListDrawable cardIcon = new StateListDrawable();
        cardIcon.addState(new int[]{android.R.attr.state_enabled}, res.getDrawable(R.drawable.state_card_pink));
        cardIcon.addState(new int[]{-android.R.attr.state_enabled}, res.getDrawable(R.drawable.state_card_grey));
        payment.setImageDrawable(cardIcon);

        StateListDrawable orderIcon = new StateListDrawable();
        orderIcon.addState(new int[]{android.R.attr.state_enabled}, res.getDrawable(R.drawable.state_order_pink));
        orderIcon.addState(new int[]{-android.R.attr.state_enabled}, res.getDrawable(R.drawable.state_order_grey));
        last.setImageDrawable(orderIcon);

        stateTitleView = (TextView) findViewById(R.id.state_title);
        stateDescView = (TextView) findViewById(R.id.state_desc);

        cartView = (ImageView) findViewById(R.id.cart);
        arrow0 = (ImageView) findViewById(R.id.arrow0);
        doctorView = (ImageView) findViewById(R.id.doctor);
        arrow3 = (ImageView) findViewById(R.id.arrow3);

        StateListDrawable doctorIcon = new StateListDrawable();
        doctorIcon.addState(new int[]{android.R.attr.state_enabled}, res.getDrawable(R.drawable.state_doctor_pink));
        doctorIcon.addState(new int[]{-android.R.attr.state_enabled}, res.getDrawable(R.drawable.state_doctor_grey));
        doctorView.setImageDrawable(doctorIcon);
    }

    public CheckOutStateView(Context context) {
        super(context);
        init();
    }

    public CheckOutStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // Reads indices 4 to 6 of the BasicView styleable. A missing progress attribute defaults
        // to 0, the shipping step.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BasicView);

            bgPaint.setColor(a.getColor(4, getResources().getColor(R.color.mid_light_gray)));
            fgPaint.setColor(a.getColor(5, getResources().getColor(R.color.black)));
            setProgress(a.getFloat(6, 0));

            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private StepClick mStepClick;

    /**
     * Reports the tapped step's threshold, for example 0.5 for payment. Views without a Float tag
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Float) {
            float index = (float) v.getTag();
            if (mStepClick != null) {
                mStepClick.onStepClick(index);
            }
        }
    }

    public interface StepClick {
        public void onStepClick(float f);
    }

    public void setWordingVisible(boolean visible) {
        stateTitleView.setVisibility(visible ? VISIBLE : GONE);
        stateDescView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * show progress cart -> doctor
     */
    public void fitForFaceRx() {
        // Hides the title and description and shows the cart, arrows and doctor icon.
        setWordingVisible(false);
        cartView.setVisibility(VISIBLE);
        arrow0.setVisibility(VISIBLE);
        doctorView.setVisibility(VISIBLE);
        arrow3.setVisibility(VISIBLE);

        // disable click
        first.setOnClickListener(null);
        payment.setOnClickListener(null);
        // Setting the flag makes later hideShippingStep calls do nothing.
        faceRx = true;
    }

    /**
     * Cart stage: setProgress(0) enables shipping and the first arrow, then the next lines disable
     * them again, leaving every step grey.
     */
    public void setCartState() {
        fitForFaceRx();
        setProgress(0);
        first.setEnabled(false);
        arrow0.setEnabled(false);
        arrow3.setEnabled(false);
        doctorView.setEnabled(false);
    }

    /**
     * Doctor stage: progress 1 enables all three steps, and the lines after it re-enable the last
     * arrow and the doctor icon that setProgress turned off.
     */
    public void setDoctorState() {
        fitForFaceRx();
        setProgress(1);
        arrow0.setEnabled(true);
        arrow3.setEnabled(true);
        doctorView.setEnabled(true);
    }

    /**
     * Hides the shipping icon and its following arrow in normal checkout only.
     */
    public void hideShippingStep() {
        if (!faceRx) {
            first.setVisibility(GONE);
            arrow1.setVisibility(GONE);
        }
    }

    /**
     * Reports only the shipping icon's visibility, so it is false after hideShippingStep and true
     * otherwise.
     */
    public boolean isShippingStepVisible() {
        return first.getVisibility() == VISIBLE;
    }
}
