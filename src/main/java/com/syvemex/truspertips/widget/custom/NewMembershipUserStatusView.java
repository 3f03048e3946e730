/*
 * Shows a membership status card for a MembershipModel, choosing between a member layout and a
 * non-member promotional layout from the model's status. initView looks up the child views, and
 * bindData fills them. Members see a greeting and a start or trial-expiry date, while returning
 * and new normal users see a highlighted cashback percentage and an action button. The listener
 * passed to setOnClickListener is attached to that button during bindData, not to the card.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewMembershipUserStatusView extends BasicDataView<MembershipModel> {

  private TextView button;
  private TextView title;
  private TextView content;
  private TextView assistTxt;
  private View museLayout;
  private View notMuseLayout;
  private TextView userName;
  private TextView museSinceTime;
  private View line;
  private Typeface typeface;
  /**
   * Held until bindData attaches it to the button; it is never set on this view.
   */
  private OnClickListener onClickListener;

  public NewMembershipUserStatusView(Context context) {
    super(context);
    // Every constructor inflates the same layout, and the IDs in initView come from it.
    setRootView(R.layout.layout_new_membership_user_status);
  }

  public NewMembershipUserStatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setRootView(R.layout.layout_new_membership_user_status);
  }

  public NewMembershipUserStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setRootView(R.layout.layout_new_membership_user_status);
  }

  @Override protected void initView() {

    button = findViewById(R.id.start_muse);
    title = findViewById(R.id.title);
    content = findViewById(R.id.content);
    assistTxt = findViewById(R.id.assist_dec);

    museLayout = findViewById(R.id.muse_layout);
    notMuseLayout = findViewById(R.id.not_muse_layout);

    userName = findViewById(R.id.user_name);
    museSinceTime = findViewById(R.id.muse_since_time);

    line = findViewById(R.id.line);
    // Bold default typeface used for the red highlights in the greeting and the member date line.
    typeface = Typeface.defaultFromStyle(Typeface.BOLD);
  }

  @Override protected void bindData(MembershipModel data) {

    int status = data.getStatus();
    Resources resources = getResources();
    String greetTxtStr;
    // Fetched for every status but read only for member greetings of users who are not guests with
    // email.
    UserData userData = TrusperUtils.getUserData(getContext());

    SpannableString spannableString;
    SpannableString muse;

    // Greeting with "Muses!" highlighted in red bold. It is built up front because both
    // normal-user branches may use it as the title.
    greetTxtStr = resources.getString(R.string.hello_muse);
    spannableString = new SpannableString(greetTxtStr);
    muse = TrusperUtils.highlightText(spannableString, greetTxtStr, "Muses!",
        getContext().getResources().getColor(R.color.red), typeface);

    // Statuses are compared by enum ordinal, so getStatus must hold the constant's index, and
    // reordering MembershipStatus changes which branch runs. A status that matches none of the
    // four branches leaves every view as it was.
    if (MembershipModel.MembershipStatus.FREE_MUSE.ordinal() == status
        || MembershipModel.MembershipStatus.NORMAL_MUSE.ordinal() == status) {
      museLayout.setVisibility(View.VISIBLE);
      notMuseLayout.setVisibility(View.GONE);

      // Guests with email get a greeting without a name.
      if (MuselyHelper.isGuestUserWithEmail(getContext())) {
        userName.setText("Hi,");
      } else {
        userName.setText("Hi, " + userData.getFirstName());
      }

      String liveStr = "Muse since ";
      // Date(long) treats getStartedAt as epoch milliseconds.
      String sinceTime = formatTime(new Date(data.getStartedAt()));
      String live = liveStr + sinceTime;
      spannableString = new SpannableString(live);
      spannableString = TrusperUtils.highlightText(spannableString, live, "Muse",
          getContext().getResources().getColor(R.color.red), typeface);
      museSinceTime.setText(spannableString);
    } else if (MembershipModel.MembershipStatus.FREE_TRAIL_MUSE.ordinal() == status) {
      museLayout.setVisibility(View.VISIBLE);
      notMuseLayout.setVisibility(View.GONE);

      if (MuselyHelper.isGuestUserWithEmail(getContext())) {
        userName.setText("Hi,");
      } else {
        userName.setText("Hi, " + userData.getFirstName());
      }

      // Trial members see the expiry date instead of the start date, without a highlight.
      String liveStr = "Trial Membership until ";
      String live = liveStr + formatTime(new Date(data.getExpireAt()));
      museSinceTime.setText(live);
    } else if (MembershipModel.MembershipStatus.RETURNING_NORMAL_USER.ordinal() == status) {
      museLayout.setVisibility(View.GONE);
      notMuseLayout.setVisibility(View.VISIBLE);

      title.setText(muse);

      // The percentage comes from app config and fills the string's format argument, for example
      // "10%". It is highlighted in red semi-bold at 20sp.
      long movePercent = AppConfigHelper.getMembershipPurchaseBackPercentage();
      greetTxtStr =
          resources.getString(R.string.restart_your_membership_to_get_ten_back_on_all_purchase,
              movePercent + "%");

      spannableString = new SpannableString(greetTxtStr);
      spannableString = TrusperUtils.highlightText(spannableString, greetTxtStr, movePercent + "%",
          getContext().getResources().getColor(R.color.red),
          TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT,
              TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL),
          TrusperUtils.sp2px(getContext(), 20));
      assistTxt.setText(spannableString);

      // The returning-user card hides the divider and content line, keeping the title, assist text
      // and restart button.
      line.setVisibility(View.GONE);
      content.setVisibility(View.GONE);

      button.setVisibility(View.VISIBLE);
      greetTxtStr = resources.getString(R.string.restart_muse_member);
      button.setText(greetTxtStr);
    } else if (MembershipModel.MembershipStatus.NEW_NORMAL_USER.ordinal() == status) {
      museLayout.setVisibility(View.GONE);
      notMuseLayout.setVisibility(View.VISIBLE);

      // Built before the promotion check because both sub-branches put it in the content line.
      long movePercent = AppConfigHelper.getMembershipPurchaseBackPercentage();
      greetTxtStr =
          resources.getString(R.string.get_ten_back_on_all_purchase_and_many_more, movePercent + "%");

      spannableString = new SpannableString(greetTxtStr);
      SpannableString percent = TrusperUtils.highlightText(spannableString, greetTxtStr,
          movePercent + "%", getContext().getResources().getColor(R.color.red),
          TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT,
              TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL),
          TrusperUtils.sp2px(getContext(), 20));

      // With an active promotion, the title becomes "Congrats Muses!" and the button offers a free
      // join. Otherwise the plain greeting and a free-trial button are shown.
      if (data.isFreePromotionStarted()) {
        greetTxtStr = "Congrats Muses!";
        spannableString = new SpannableString(greetTxtStr);
        spannableString = TrusperUtils.highlightText(spannableString, greetTxtStr, "Muses!",
            getContext().getResources().getColor(R.color.red), typeface);
        title.setText(spannableString);

        greetTxtStr = resources.getString(R.string.you_are_eligible_to_get_one_year_muse_membership_for_free);
        assistTxt.setText(greetTxtStr);

        line.setVisibility(View.VISIBLE);

        button.setVisibility(View.VISIBLE);
        button.setText(resources.getString(R.string.join_for_free));

        content.setText(percent);
      } else {
        title.setText(muse);

        String inspire = resources.getString(R.string.join_us_to_inspire_healthy_living);
        spannableString = new SpannableString(inspire);
        // The highlight covers the whole string, so all of it is restyled in black semi-bold.
        SpannableString inspireSpan = TrusperUtils.highlightText(spannableString, inspire, inspire,
            getContext().getResources().getColor(R.color.black),
            TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT,
                TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL));

        assistTxt.setText(inspireSpan);

        line.setVisibility(View.VISIBLE);

        // The trial day count comes from app config and fills the string's format argument.
        greetTxtStr = resources.getString(R.string.start_thirty_day_free_trail,
            AppConfigHelper.getMembershipFreeTrialDays());
        button.setVisibility(View.VISIBLE);

        button.setText(greetTxtStr);

        content.setText(percent);
      }
    }

    // If no listener was set before this bind, the button keeps whatever listener it already had.
    if (onClickListener != null) {

      button.setOnClickListener(onClickListener);
    }
  }

  /**
   * Overrides the View method so the listener never handles clicks on the card itself.
   */
  @Override public void setOnClickListener(OnClickListener l) {

    this.onClickListener = l;
  }

  private String formatTime(Date date) {

    // Creates a new formatter per call, month/day/year in the default locale and time zone.
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
    return format.format(date);
  }
}
