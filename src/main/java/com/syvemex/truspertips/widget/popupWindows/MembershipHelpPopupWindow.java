/*
 * Shows a centred, fading help popup listing ways to earn a free membership. initView builds the
 * static texts from resources and app config, and wires three action buttons; each opens an
 * activity and dismisses. setData fills a three-segment progress bar and a count label from the
 * model's product review count. showDialog sets the size, animation and half-transparent
 * background, and makes a touch released above or below the content dismiss the popup.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.OrderListActivity;
import com.syvemex.truspertips.activity.share.ShareEarnActivity;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

@Deprecated
public class MembershipHelpPopupWindow extends PopupWindow {
    private View mMenuView;
    /**
     * completeProgress receives the coloured segment views built by generateProgress.
     */
    private LinearLayout popLayout, completeProgress;
    private TextView title, minorTitle, purchaseMoney;
    private View purchaseFreeLayout;

    private TextView completePercent;


    public MembershipHelpPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public MembershipHelpPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mMenuView = inflater.inflate(R.layout.layout_membership_help, null);
        popLayout = (LinearLayout) mMenuView.findViewById(R.id.popLayout);
        View getCodeButton = mMenuView.findViewById(R.id.get_my_code);
        View reviewButton = mMenuView.findViewById(R.id.review_it_now);
        View shopButton = mMenuView.findViewById(R.id.shop_now);
        completePercent = (TextView) mMenuView.findViewById(R.id.complete_percent);
        completeProgress = (LinearLayout) mMenuView.findViewById(R.id.complete_progress);
        title = (TextView) mMenuView.findViewById(R.id.title);
        minorTitle = (TextView) mMenuView.findViewById(R.id.minor_title);
        purchaseFreeLayout = mMenuView.findViewById(R.id.purchase_free_layout);
        purchaseMoney = (TextView) mMenuView.findViewById(R.id.purchase_money);

        mMenuView.findViewById(R.id.dismiss_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        String titleString = context.getResources().getString(R.string.get_one_year_membership_for_free);
        SpannableString spannableString = new SpannableString(titleString);
        // Passes the title, the word "FREE", the green colour and a semi-bold content typeface to
        // TrusperUtils.highlightText.
        title.setText(TrusperUtils.highlightText(spannableString, titleString, "FREE", context.getResources().getColor(R.color.musely_green),
                TypefaceFactory.get(context, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL)));

        long membershipFee = AppConfigHelper.getMembershipFee();
        // The configured fee, prefixed with a dollar sign, is substituted as the string resource's
        // format argument.
        String minorString = context.getResources().getString(R.string.we_will_credit_musely_coins_back_to_your_account, "$" + membershipFee);
        minorTitle.setText(minorString);

        // The order-value layout is made visible only when this config flag is on; otherwise it
        // keeps the visibility set in the layout.
        if (AppConfigHelper.isFreeMembershipOverOrderValueEnabled()) {
            purchaseFreeLayout.setVisibility(View.VISIBLE);
            purchaseMoney.setText("Place an order over $" + AppConfigHelper.getOrderValueForFreeMembership());
        }

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the first two buttons logs an analytics event, starts its activity from
                // the constructor's context, then dismisses.
                GlobalAnalytics.getInstance().log("CLICK_MEMBERSHIP_REFER_FRIEND_BUTTON");
                context.startActivity(new Intent(context, ShareEarnActivity.class));
                dismiss();
            }
        });
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalAnalytics.getInstance().log("CLICK_MEMBERSHIP_REVIEW_BUTTON");
                context.startActivity(new Intent(context, OrderListActivity.class));
                dismiss();
            }
        });
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop button opens the main page with the extra "tab" set to 1, and unlike
                // the other two buttons it logs no event.
                Intent intent = IntentManager.MainPage.generateMainIntent(context);
                intent.putExtra("tab", 1);
                context.startActivity(intent);
                dismiss();

            }
        });

    }

    public void setData(MembershipModel model) {
        if (model != null) {
            // Always adds three segments: the first min(count, 3) are green and the rest use the
            // page background colour. For example, a count of 1 gives one green segment and two
            // background-coloured ones. Nothing here removes segments added by an earlier call.
            for (int i = 0; i < 3; i++) {
                if (i < model.getProductReviewCount()) {
                    completeProgress.addView(generateProgress(true));
                } else {
                    completeProgress.addView(generateProgress(false));
                }
            }
            // Counts above three are capped in the label, so 5 reviews shows "3/3 completed".
            if (model.getProductReviewCount() >= 3) {
                completePercent.setText("3/3 completed");
            } else {
                completePercent.setText(model.getProductReviewCount() + "/3 completed");
            }
            // Status is compared with NORMAL_MUSE by ordinal. minorTitle is only ever made visible
            // here and is never hidden for other statuses.
            if (model.getStatus() == MembershipModel.MembershipStatus.NORMAL_MUSE.ordinal()) {
                minorTitle.setVisibility(View.VISIBLE);
            }

        } else {
            // A null model is drawn as three empty segments with "0/3 completed".
            for (int i = 0; i < 3; i++) {
                completeProgress.addView(generateProgress(false));
            }
            completePercent.setText("0/3 completed");
        }

    }


    private View generateProgress(boolean complete) {
        // Uses the inflated view's context because the constructor's context is not kept in a
        // field.
        Context context = mMenuView.getContext();
        View progress = new View(context);
        // Each segment is 60 by 20 dp with a 2 dp right margin, converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TrusperUtils.dip2px(context, 60), TrusperUtils.dip2px(context, 20));
        params.rightMargin = TrusperUtils.dip2px(context, 2);
        if (complete) {
            progress.setBackgroundColor(context.getResources().getColor(R.color.musely_green));
        } else {
            progress.setBackgroundColor(context.getResources().getColor(R.color.page_background_color));
        }
        progress.setLayoutParams(params);
        return progress;
    }

    public void showDialog(View view) {
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimFade);
        // The half-transparent black background fills the whole match-parent window behind the
        // content.
        this.setBackgroundDrawable(new ColorDrawable(mMenuView.getContext().getResources().getColor(R.color.half_transparent_black)));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // popLayout's top and bottom are positions within its parent, while y is relative
                // to mMenuView; a release outside that vertical range dismisses the popup.
                int height = popLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > popLayout.getBottom()) {
                        dismiss();
                    }
                }
                // Returning true for every action keeps the gesture delivered here through
                // ACTION_UP.
                return true;
            }
        });
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }


}
