/*
 * Deprecated rewards card for normal users that lists ways to earn rewards. initView looks up each
 * row, routes its clicks to onClick and underlines the show-more link. onClick opens the matching
 * popup activity or toggles the extra-benefits section; several rows share
 * MembershipHowItWorkPopupActivity, with a "from" extra choosing its content. bindData wires the
 * free-trial row to the listener from setNormalUserClickListener and hides that row for returning
 * users.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.MembershipHowItWorkPopupActivity;
import com.syvemex.truspertips.activity.RewardCreatingPopupActivity;
import com.syvemex.truspertips.activity.RewardInvitingPopupActivity;
import com.syvemex.truspertips.activity.RewardSharingPopupActivity;
import com.syvemex.truspertips.activity.RewardShoppingPopupActivity;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.utils.Constants;

@Deprecated public class NewNormalUserView extends BasicDataView<MembershipModel> {

  private View shopOnMusely;

  private View referFriend;
  private View seasonalGift;
  private View birthday;

  private View dailyGiveaway;
  private View startFreeTrail;
  private View moreBenefitLayout;

  private View shareProductOfDay;

  private View inspiringTip;

  private View reviewProduct;

  private TextView showMore;

  private View shareProductTip;

  public NewNormalUserView(Context context) {
    // This constructor hands the layout to the base class, while the attribute constructor sets it
    // with setRootView.
    super(context, R.layout.layout_earn_rewards);
  }

  public NewNormalUserView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setRootView(R.layout.layout_earn_rewards);
  }

  @Override protected void initView() {

    shopOnMusely = findViewById(R.id.shop_on_musely);
    referFriend = findViewById(R.id.refer_a_friend);
    seasonalGift = findViewById(R.id.seasonal_gift);
    birthday = findViewById(R.id.birthday);

    dailyGiveaway = findViewById(R.id.daily_give_away);
    shareProductOfDay = findViewById(R.id.share_product_of_the_day);
    shareProductTip = findViewById(R.id.share_product_tip);
    inspiringTip = findViewById(R.id.inspiring_tip);
    reviewProduct = findViewById(R.id.review_product);
    startFreeTrail = findViewById(R.id.start_my_muse_free_trail);
    moreBenefitLayout = findViewById(R.id.more_benefit_layout);

    showMore = findViewById(R.id.show_more);
    // Underlines through the paint flag, so the link text needs no span.
    showMore.getPaint().setUnderlineText(true);

    // Each row uses this view as its listener; the free-trial row is wired in bindData instead.
    shopOnMusely.setOnClickListener(this);

    referFriend.setOnClickListener(this);
    seasonalGift.setOnClickListener(this);
    birthday.setOnClickListener(this);

    dailyGiveaway.setOnClickListener(this);
    shareProductOfDay.setOnClickListener(this);
    shareProductTip.setOnClickListener(this);
    inspiringTip.setOnClickListener(this);
    reviewProduct.setOnClickListener(this);

    showMore.setOnClickListener(this);
  }

  @Override public void onClick(View v) {

    // Base handling runs first for every click, then the ID switch.
    super.onClick(v);

    Context context = v.getContext();

    switch (v.getId()) {
      case R.id.review_product:

        // The "from" extra picks what the shared popup explains. Review, product of the day,
        // giveaway, birthday and seasonal gift each pass their own constant.
        Intent reviewIntent =
            new Intent(context, MembershipHowItWorkPopupActivity.class).putExtra("from",
                Constants.HOW_IT_WORK_PRODUCT_REVIEW);
        context.startActivity(reviewIntent);

        break;

      case R.id.inspiring_tip:

        // The tip, sharing, referral and shopping rows open their own popups with no extras.
        context.startActivity(new Intent(context, RewardCreatingPopupActivity.class));

        break;

      case R.id.share_product_tip:

        context.startActivity(new Intent(context, RewardSharingPopupActivity.class));

        break;

      case R.id.share_product_of_the_day:

        Intent shareProductOfTheDay =
            new Intent(context, MembershipHowItWorkPopupActivity.class).putExtra("from",
                Constants.HOW_IT_WORK_SHARE_PRODUCT);
        context.startActivity(shareProductOfTheDay);

        break;

      case R.id.daily_give_away:

        Intent dailyGiveAway =
            new Intent(context, MembershipHowItWorkPopupActivity.class).putExtra("from",
                Constants.HOW_IT_WORK_DAILY_GIVEAWAY);
        context.startActivity(dailyGiveAway);

        break;

      case R.id.birthday:

        Intent birthday = new Intent(context, MembershipHowItWorkPopupActivity.class).putExtra("from",
            Constants.HOW_IT_WORK_BIRTHDAY);
        context.startActivity(birthday);

        break;

      case R.id.seasonal_gift:

        Intent gift = new Intent(context, MembershipHowItWorkPopupActivity.class).putExtra("from",
            Constants.HOW_IT_WORK_SEASON_GIFT);
        context.startActivity(gift);

        break;

      case R.id.refer_a_friend:

        context.startActivity(new Intent(context, RewardInvitingPopupActivity.class));

        break;

      case R.id.shop_on_musely:

        context.startActivity(new Intent(context, RewardShoppingPopupActivity.class));

        break;

      case R.id.show_more:

        // Collapsing sets the show-more label with a down arrow, and expanding sets show-less with
        // an up arrow.
        if (moreBenefitLayout.getVisibility() == View.VISIBLE) {

          moreBenefitLayout.setVisibility(View.GONE);

          showMore.setText(context.getString(R.string.show_more));
          showMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_arrow_profile, 0, 0, 0);
        } else {

          moreBenefitLayout.setVisibility(View.VISIBLE);

          showMore.setText(context.getString(R.string.show_less));
          showMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_top_black, 0, 0, 0);
        }
        break;
    }
  }

  @Override protected void bindData(MembershipModel data) {

    // Reads the field at bind time, so setNormalUserClickListener must be called before bindData;
    // a later call has no effect until the next bind.
    startFreeTrail.setOnClickListener(normalUserClickListener);

    if (MembershipModel.MembershipStatus.RETURNING_NORMAL_USER.ordinal() == data.getStatus()) {

      // Returning users lose the free-trial row; nothing in this view shows it again.
      startFreeTrail.setVisibility(View.GONE);
    }
  }

  /**
   * Set through setNormalUserClickListener and used only for the free-trial row.
   */
  private OnClickListener normalUserClickListener;

  public void setNormalUserClickListener(OnClickListener normalUserClickListener) {
    this.normalUserClickListener = normalUserClickListener;
  }
}
