/*
 * Runs the daily tip challenge screen: it posts a check-in to DailyCheckInService and redraws a
 * header of calendar, streak progress and yesterday's results according to the returned
 * checkinState. A two-column grid below the header shows votable tips and, for US locales, votable
 * products; tapping one opens a detail screen in pick mode, and the pick comes back through
 * onActivityResult. The adapter holds the current picks and shares dataList with this activity, so
 * every change to dataList must be followed by an adapter notify call. Each server response resets
 * the header through resetView before one showView method turns the sections for that state back
 * on. Leaving mid-challenge, sharing yesterday's top tip and applying a make-up perk are also
 * handled here.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.EditTextBasicActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.profile.rewardpoints.RewardRulesActivity;
import com.syvemex.truspertips.activity.profile.statuslevel.FindATipToApplylActivity;
import com.syvemex.truspertips.adpater.search.SearchTipAdapter;
import com.syvemex.truspertips.adpater.tip.TipChallengeRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.profile.DailyCheckInData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.profile.DailyCheckInService;
import com.syvemex.truspertips.business.tip.ShareTipService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.utils.AdRequest;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.ShareToType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.basic.BasicButton;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.CheckinYesterdayWinnerLayout;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.KissMakeUpWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupHints;
import com.syvemex.truspertips.widget.popupWindows.PopupWindowCheckInMedal;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the header and title buttons, and
 * KissMakeUpWindow.FindATipToApplyListener so the make-up popup can call apply() to start the perk
 * flow.
 */
public class DailyCheckInActivity extends BasicActivity implements View.OnClickListener, KissMakeUpWindow.FindATipToApplyListener {

    /**
     * Request code shared by apply() and the matching case in onActivityResult; both must use this
     * same value for the perk result to be handled.
     */
    private static final int Code_request_apply = 50;

    /**
     * Holds a grid RecyclerView whose pull and push refresh are both turned off in initView, so
     * the list changes only when code here calls showValue or getTipList.
     */
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Inflated once in initView and added to the adapter as a header on the first server response,
     * so its child views exist before any data is shown.
     */
    private View headerView;
    private TipChallengeRecyclerAdapter adapter;
    private TextView monthText;
    private TextView dayText;
    private BasicTextView titleText;
    private View detailLayout;
    private BasicTextView gotPtText;
    private BasicTextView detailText;
    private BasicTextView howItWorksBtn;
    private View divider;
    private View makeUpBtn;
    private BasicTextView makeupText;
    private View progressLayout;
    private View progressBarLayout;
    private View extendsBar1;
    private View extendsBar2;
    private ProgressBar progressBar;
    private BasicTextView checkInDaysText;
    private BasicTextView dayText1;
    private BasicTextView ptText1;
    private BasicTextView dayText2;
    private BasicTextView ptText2;
    private BasicTextView currentCheckInText;
    private BasicTextView checkInTopText;
    private BasicTextView submitMyPicks;
    private FrameLayout submitMyPicksLayout;
    private View tipHeaderLayout;
    private ImageView guideButton;
    private View yesterdayResultLayout;
    private CheckinYesterdayWinnerLayout yesterdayResultLayout2;
    private LinearLayout yesterdayWinningTipsLayout;
    private TextView yesterdayResultLabelView;
    private TextView yesterdayResultTextView;
    private TextView checkInCantStartView;
    private View shareTipFB;
    private View shareTipPint;
    /**
     * Holds "fb" or "pt" between the share icon tap and shareTip. The Facebook path finishes in a
     * later activity result, so the choice must outlive the click handler.
     */
    private String shareAction;
    private View submittedPicksLayout;
    private TextView pickedNumberText;

    private RoundImageView tipOfDayImage;
    private BasicTextView tipOfDayTitle;
    private RelativeLayout tipOfTheDayLayout;
    private FrameLayout tipIndicatorLayout;
    private BasicTextView tipIndicatorText;
    private ImageView downTriangle;



    /**
     * Created only in showViewNoCheckinMissedDays; stays null until that state has been shown
     * once, which is why the make-up click and the perk result both check for null.
     */
    private KissMakeUpWindow kissMakeUpWindow;
    /**
     * Twelve labels indexed by Calendar.MONTH, which counts from 0, so January maps to index 0 and
     * December to index 11.
     */
    private String[] months = new String[] {"JAN", "FEB", "MAR", "APR", "MAY", "JUNE", "JULY", "AUG", "SEPT", "OCT", "NOV", "DEC"};
    private final int REQUEST_PICK_TIP = 1001;
    private final int REQUEST_PICK_PRODUCT = 1002;

    /**
     * This same list instance is handed to TipChallengeRecyclerAdapter, so it is cleared and
     * filled in place rather than replaced. Replacing it would leave the adapter drawing a stale
     * list.
     */
    private List<SuperTipData> dataList = new ArrayList<>();
    private DailyCheckInService dailyCheckInService;
    private DailyCheckInData dailyCheckInData;
    /**
     * Set true by postCheckInForDay when a make-up check-in is sent, or by request code 1 in
     * onActivityResult. It is read by the view methods during the next response and cleared after
     * that response's switch.
     */
    private boolean isMakeUp;
    /**
     * Set in shareTip and read later by setShareSuccessView, which sends message id 0 if no tip
     * was ever chosen.
     */
    private MessageData tipToBeShared;
    private AppConfigDBManager dbManager;
    /**
     * True while the list is in voting mode. Each successful response sets it to true, and
     * getTipList turns it off, so item taps in submitted states open without pick extras.
     */
    boolean shouldPick = true;
    /**
     * Sent to detail screens as numPickedMax; the adapter keeps a single tip id and a single
     * product id, matching this value of one.
     */
    private int NUM_OF_TIPS_TO_PICK = 1;

    /**
     * Default threshold for showing the voter count; initData overwrites it from app config before
     * any response can arrive.
     */
    private int MIN_NUM_OF_VOTED_USER_TO_SHOW = 20;
    /**
     * Set only when the make-up button posts directly, without the popup. The next
     * NO_CHECKIN_NO_MISSED_DAYS response shows the caught-up dialog once and clears the flag.
     */
    private boolean usedMakeUP = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_daily_check_in);
        super.onCreate(savedInstanceState);
        // The first post sends nop=1 and, because dailyCheckInData is still null, none of the
        // state-specific flags. It uses adapter and dailyCheckInService, so initView and initData
        // must already have run.
        postCheckInForDay(true);

        GlobalAnalytics.getInstance().log("CLICK_DAILY_CHECKIN_BUTTON"); //global analytics tracks Daily Checkin button
    }

    @Override
    protected void initView() {
        // back, right and title are base-class fields bound to the shared title bar; only the left
        // button is shown, and it routes through finish().
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);

        back.setVisibility(View.VISIBLE);
        right.setVisibility(View.INVISIBLE);

        title = (TextView) findViewById(R.id.comment_title_text);
        title.setText(R.string.tip_challenge);
        title.setTypeface(TypefaceFactory.get(this, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL));

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPushRefreshEnable(false);
        // The divider is 1dp, converted to pixels for the current screen density.
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(TrusperUtils.dip2px(getActivity(), 1f)) {
            @Override
            protected boolean isFullSpan(int itemViewType) {
                // Item spacing treats view type 3 and negative view types as full width, as the
                // span lookup further down does, so change the two together.
                return itemViewType == 3 || itemViewType < 0;
            }
        };
        decoration.setHideBoundarySpace(true);
        recyclerView.getRecyclerView().addItemDecoration(decoration);
        adapter = new TipChallengeRecyclerAdapter(dataList);

        // Inflated with a null parent, so it gets RecyclerView layout params below; without them
        // it would have no match-parent width inside the list.
        headerView = View.inflate(this, R.layout.check_in_calendar_view, null);
        monthText = headerView.findViewById(R.id.month_text);
        dayText = headerView.findViewById(R.id.dayNum_text);
        dayText.setTypeface(TypefaceFactory.get(this, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL));
        titleText = headerView.findViewById(R.id.title_text);
        detailLayout = headerView.findViewById(R.id.detail_Layout);
        gotPtText = headerView.findViewById(R.id.got_pt_text);
        detailText = headerView.findViewById(R.id.detail_text);
        howItWorksBtn = headerView.findViewById(R.id.how_work_btn);
        divider = headerView.findViewById(R.id.divider);
        makeUpBtn = headerView.findViewById(R.id.make_up_btn);
        makeupText = headerView.findViewById(R.id.make_up_text);
        progressLayout = headerView.findViewById(R.id.progress_layout);
        progressBarLayout = headerView.findViewById(R.id.progress_bar_layout);
        extendsBar1 = headerView.findViewById(R.id.extends_bar1);
        extendsBar2 = headerView.findViewById(R.id.extends_bar2);
        progressBar = headerView.findViewById(R.id.progress_bar);
        checkInDaysText = headerView.findViewById(R.id.check_in_day_text);
        dayText1 = headerView.findViewById(R.id.day_text1);
        ptText1 = headerView.findViewById(R.id.pt_text1);
        dayText2  = headerView.findViewById(R.id.day_text2);
        ptText2  = headerView.findViewById(R.id.pt_text2);
        currentCheckInText = headerView.findViewById(R.id.current_checkin_text);
        checkInTopText = headerView.findViewById(R.id.check_in_top_text);
        submitMyPicksLayout = findViewById(R.id.submit_my_picks_layout);
        submitMyPicksLayout.setVisibility(View.GONE);
        submitMyPicks = findViewById(R.id.submit_my_picks);
        tipHeaderLayout = headerView.findViewById(R.id.pick_your_layout);
        guideButton = headerView.findViewById(R.id.guide_button);
        yesterdayResultLayout = headerView.findViewById(R.id.yesterday_result_layout);
        yesterdayResultLayout2 = headerView.findViewById(R.id.yesterday_result_layout_2);
        // Share taps on the US result layout's tip view come back to this activity's onClick,
        // which handles the facebook_icon and pinterest_icon ids.
        yesterdayResultLayout2.tipView.setShareTipClickListener(this);

        yesterdayWinningTipsLayout = headerView.findViewById(R.id.yesterday_winning_tip_layout);
        yesterdayResultLabelView = headerView.findViewById(R.id.yesterday_result_label);
        yesterdayResultTextView = headerView.findViewById(R.id.yesterday_result_text);
        shareTipFB = headerView.findViewById(R.id.facebook_icon);
        shareTipPint = headerView.findViewById(R.id.pinterest_icon);
        checkInCantStartView = headerView.findViewById(R.id.check_in_cant_start);
        // The HTML form set here is later replaced by plain text in the missed-day and cannot-vote
        // states.
        checkInCantStartView.setText(Html.fromHtml(getString(R.string.checkin_no_tip_text)));
        submittedPicksLayout = headerView.findViewById(R.id.submitted_picks_layout);
        pickedNumberText = headerView.findViewById(R.id.picked_number_text);
        tipIndicatorLayout = headerView.findViewById(R.id.tip_indicator_layout);
        tipIndicatorText = headerView.findViewById(R.id.tip_indicator_text);
        downTriangle = headerView.findViewById(R.id.down_triangle);


        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        // Two columns: tips and products sit side by side, each taking one span.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // getSpanSize receives adapter positions, so the header position is looked up by
                // its view type. Full-width rows are the product label (type 3) and negative
                // types; with four tips and a label, the label row spans both columns while the
                // tips fill two rows of two.
                int type = adapter.getItemViewType(position);
                if (type >= 0) {
                    if (type == 3) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    return 2;
                }
            }
        });
        recyclerView.getRecyclerView().setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        dailyCheckInService = new DailyCheckInService();
        // The only consumer of check-in responses; each postCheckInForDay call ends here, and the
        // progress shown there is dismissed at the end on success and failure alike.
        dailyCheckInService.setDailyCheckInListener(new DailyCheckInService.DailyCheckInListener() {
            @Override
            public void onDataback(int code, Object object) {
                // The header is attached on the first response, even a failed one, so the list is
                // empty on screen until the server answers at least once.
                if (!adapter.hasHeader()) {
                    adapter.addHeaderView(headerView);
                    adapter.notifyDataSetChanged();
                }

                if (code == ServiceRequest.MSG_SUCCESS) {
                    if (object instanceof DailyCheckInData) {
                        dailyCheckInData = (DailyCheckInData) object;

                        // The calendar date comes from the device clock and default time zone, not
                        // from the response. Postings send the same zone id as ltz, so both agree
                        // on what day it is.
                        Calendar calendar = Calendar.getInstance();
                        Date nowDate = new Date();
                        calendar.setTime(nowDate);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);

                        monthText.setText(months[month]);
                        dayText.setText(day + "");
                        titleText.setVisibility(View.VISIBLE);
                        // Re-armed on every response before the switch; the states that call
                        // getTipList turn it back off.
                        shouldPick = true;
                        switch (dailyCheckInData.checkinState) {
                            case ALREADY_CHECKED_IN:
                                /* ALREADY_CHECKED_IN */
                                getTipList();
                                showViewAlreadyCheckedIn(dailyCheckInData);
                                break;
                            case NO_CHECKIN_MISSED_DAYS:
                                /* NO_CHECKIN_MISSED_DAYS */
                                showViewNoCheckinMissedDays(dailyCheckInData);
                                break;
                            case NO_CHECKIN_NO_MISSED_DAYS:
                                /* NO_CHECKIN_NO_MISSED_DAYS */
                                showValue();
                                showViewNoCheckinNoMissedDays(dailyCheckInData);

                                if(usedMakeUP){
                                    usedMakeUP = false;
                                    CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                                    dialog.setDisplayTitle(false);
                                    dialog.setContent(getString(R.string.great_you_are_all_caught_up));
                                    dialog.setDialogMode(1);
                                    dialog.show();
                                }

                                break;
                            case ALREADY_RE_CHECKIN_DID_VOTE:
                                /* ALREADY_RE_CHECKIN_DID_VOTE */
                                getTipList();
                                showViewAlreadyReCheckinDidVote(dailyCheckInData);
                                break;
                            case ALREADY_RE_CHECKED_IN_DID_NOT_VOTE:
                                /* ALREADY_RE_CHECKED_IN_DID_NOT_VOTE */
                                showValue();
                                showViewAlreadyReCheckedInDidNotVote(dailyCheckInData);
                                break;
                            case ALREADY_RE_CHECKED_IN_CANT_VOTE:
                                /* ALREADY_RE_CHECKED_IN_CANT_VOTE */
                                showViewAlreadyReCheckedInCantVote(dailyCheckInData);
                                break;
                            case RE_CHECKIN_NO_MISSED_DAYS:
                                /* RE_CHECKIN_NO_MISSED_DAYS */
                                showValue();
                                showViewReCheckinNoMissedDays(dailyCheckInData);
                                break;
                            case START_NEW_CHECKIN_STREAK:
                                /* START_NEW_CHECKIN_STREAK */
                                showValue();
                                showViewStartNewCheckinStreak(dailyCheckInData);
                                break;
                            case SURPASSED_MAXIMUM_CHECK_IN_STEAK: {
                                /* SURPASSED_MAXIMUM_CHECK_IN_STEAK */
                                Handler checkinHandler = new Handler();
                                checkinHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PopupWindowCheckInMedal popupWindowCheckInMedal = new PopupWindowCheckInMedal(getActivity());
                                        popupWindowCheckInMedal.setBonusPoints(dailyCheckInData.bonusPoints);
                                        popupWindowCheckInMedal.showPopUp(guideButton);
                                    }
                                });
                            }
                            // falls through: also shows the completed check-in view
                            case COMPLETED_CHECKIN:
                                /* COMPLETED_CHECKIN */
                                getTipList();
                                showViewCompletedCheckin(dailyCheckInData);
                                break;
                        }
                        // Cleared only after the state views have read it, so
                        // showViewReCheckinNoMissedDays and showViewAlreadyReCheckedInDidNotVote
                        // still see a make-up that was just posted.
                        isMakeUp = false;
                    }
                }
                TrusperUtils.dismissProgress();
            }
        });
        // MIN_NUM_OF_VOTED_USER_TO_SHOW is replaced here with the configured value, before any
        // response reaches updatePickedNumberText.
        dbManager = new AppConfigDBManager(this);
        MIN_NUM_OF_VOTED_USER_TO_SHOW = AppConfigHelper.getMinNumOfVotedUserToShow();
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        makeUpBtn.setOnClickListener(this);
        howItWorksBtn.setOnClickListener(this);
        submitMyPicks.setOnClickListener(this);
        guideButton.setOnClickListener(this);
        shareTipFB.setOnClickListener(this);
        shareTipPint.setOnClickListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside dataList are ignored, so taps that do not map to a list entry
                // open nothing.
                if (position >= 0 && position < dataList.size()) {
                    SuperTipData superTipData = dataList.get(position);
                    Intent intent = new Intent();
                    switch (superTipData.dataType) {
                        // Types 1 and 100 are tips and 16 is a product; the label row (type 3) and
                        // any other type fall to default and do nothing.
                        case 1:
                        case 100:
                            MessageData messageData = superTipData.messageData;
                            long tipId = messageData.getMessageID();
                            intent.putExtra("tipId", tipId);
                            intent.putExtra("from", "Check In Feed");
                            if (shouldPick)  {
                                intent.putExtra("pickMode",true);
                                intent.putExtra("numPickedMax",NUM_OF_TIPS_TO_PICK);
                                // numPicked is 1 when any tip is already picked and 0 otherwise,
                                // so the detail screen can refuse a second pick against
                                // numPickedMax.
                                intent.putExtra("numPicked",adapter.getPickedTipId()>0 ? 1 : 0);

                                // isPicked is sent only for the tip that is the current pick,
                                // letting the detail screen offer to unpick it; the result comes
                                // back under REQUEST_PICK_TIP.
                                if (tipId == adapter.getPickedTipId()) {
                                    intent.putExtra("isPicked",true);
                                }
                            }
                            IntentManager.Tip.view(getContext(), messageData, "", getContext(), REQUEST_PICK_TIP, intent.getExtras());
                            break;
                        case 16:
                            String productId = superTipData.product.getId();
                            intent.setClass(getContext(), ProductDetailsActivity.class);
                            intent.putExtra(Constants.INTENT_PRODUCT_ID, productId);
                            intent.putExtra("from", "Check In Feed");
                            if (shouldPick)  {
                                intent.putExtra("pickMode",true);
                                intent.putExtra("numPickedMax",NUM_OF_TIPS_TO_PICK);
                                // The product pick is tracked as a string id, so an empty string,
                                // not zero, means nothing is picked.
                                intent.putExtra("numPicked",!TextUtils.isEmpty(adapter.getPickedProductId()) ? 1 : 0);
                                // The null check keeps equals from being called on a missing id; a
                                // null id simply never counts as picked.
                                if (productId != null && productId.equals(adapter.getPickedProductId()))  {
                                    intent.putExtra("isPicked",true);
                                }
                            }
                            startActivityForResult(intent, REQUEST_PICK_PRODUCT);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps on the back button, header buttons, submit button and share icons all come through
        // this switch; unlisted ids do nothing.
        switch (v.getId()) {
            case R.id.comment_title_left:
                DailyCheckInActivity.this.finish();
                break;
            case R.id.make_up_btn:
                // When both hcia and hrcia are true, the make-up window built by
                // showViewNoCheckinMissedDays opens; otherwise a check-in is posted at once. In
                // that case usedMakeUP makes the next caught-up response show a dialog.
                if (dailyCheckInData.hcia && dailyCheckInData.hrcia) {
                    if (kissMakeUpWindow != null && getActivity() != null) {
                        kissMakeUpWindow.showDialog(makeUpBtn);
                    }
                } else {
                    usedMakeUP = true;
                    postCheckInForDay(false);
                }
                break;
            case R.id.how_work_btn:
                toHowItWork();
                break;
            case R.id.submit_my_picks:
                // Submitting sends the current tip and product picks without nop. RESULT_OK is set
                // right away, before the server answers.
                postCheckInForDay(false);
                setResult(RESULT_OK);
                break;
            case R.id.guide_button:
                // The popup subclass builds its content in initWidget: one row per string in
                // pick_tip_hints, each led by a 15px gray dot, followed by a button that opens the
                // reward rules and closes the popup.
                PopupHints popWindow = new PopupHints(this) {
                    @Override
                    protected void initWidget() {
                        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                        dot.getPaint().setColor(Color.GRAY);
                        dot.setIntrinsicHeight(15);
                        dot.setIntrinsicWidth(15);
                        for (String s : context.getResources().getStringArray(R.array.pick_tip_hints)) {
                            BasicTextView t = new BasicTextView(context);
                            t.setPadding(0, TrusperUtils.dip2px(context, 5),0, TrusperUtils.dip2px(context, 5));
                            t.setTextColor(context.getResources().getColor(R.color.gray));
                            t.setGravity(Gravity.TOP);
                            t.setText(Html.fromHtml(s));
                            t.setTextSize(12);
                            t.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
                            t.setCompoundDrawablePadding(30);
                            containerLayout.addView(t,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                        }

                        BasicButton okButton = new BasicButton(context);
                        okButton.setText("See reward details");
                        okButton.setGravity(Gravity.CENTER);
                        okButton.setTextColor(context.getResources().getColor(R.color.white));
                        okButton.setTextSize(15);
                        okButton.setTypeface(TypefaceFactory.get(context, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL));
                        okButton.setBackgroundResource(R.drawable.round_coral_bg);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(TrusperUtils.dip2px(context,5),TrusperUtils.dip2px(context,10),TrusperUtils.dip2px(context,5),TrusperUtils.dip2px(context,10));
                        containerLayout.addView(okButton);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), RewardRulesActivity.class);
                                startActivity(intent);
                                dismiss();
                            }
                        });
                    }
                };
                popWindow.showDialog(v, TrusperUtils.dip2px(getContext(), 13), 0);
                break;
            case R.id.facebook_icon:
            case R.id.pinterest_icon:
                // Only the two share icon ids reach this line, so anything but facebook_icon is
                // treated as Pinterest.
                this.shareAction = v.getId() == R.id.facebook_icon ? "fb" : "pt";
                shareYesterdayResult();
                break;
        }
    }

    private void shareYesterdayResult() {
        // get(0) throws on an empty or null winner list; the empty catch lets the share flow
        // continue, and shareTip then returns early for that case.
        try {
            Map m = new HashMap<String, String>();
            m.put("Tip ID", "" + dailyCheckInData.yesterdayWinningMessage.get(0).getMessageID());
            m.put("From", "Checkin Winning Tip");
            GlobalAnalytics.getInstance().log("CLICK_SHARE_TIP_BUTTON", m);
        } catch (Exception e) {}

        // Facebook first collects an optional message of up to 300 characters in
        // EditTextBasicActivity, and the result reaches shareTip through onActivityResult.
        // Pinterest shares immediately with no message.
        if ("fb".equals(shareAction)) {
            Intent intent = new Intent(getActivity(), EditTextBasicActivity.class);
            intent.putExtra(Constants.INTENT_TITLE_TEXT, "Add a message");
            intent.putExtra(Constants.INTENT_TITLE_RIGHT_BUTTON_TEXT, "Share");
            intent.putExtra(Constants.INTENT_TEXT_NUMBER_LIMIT, 300);
            startActivityForResult(intent, Constants.EDIT_TEXT_WITH_DATA);
        } else {
            shareTip("");
        }
    }

    /**
     * Fills the grid from the last check-in response rather than a fetched list.
     */
    private void showValue () {
        showValue(null, false);
    }
    /**
     * With a non-empty list and the reload flag set, the grid shows only those tips plus ad slots.
     * Otherwise it is rebuilt from dailyCheckInData, and the submit bar is recomputed only in that
     * branch. If neither applies, the list stays cleared and the adapter is still notified.
     */
    private void showValue (List<MessageData> messages, boolean shouldReloadTrendingMessages) {
        dataList.clear();
        if (shouldReloadTrendingMessages && messages != null && !messages.isEmpty()) {
            for (MessageData md : messages) {
                dataList.add(new SuperTipData(1, md));
            }
            // Ad slots are added only for fetched lists; the voting grid built from
            // dailyCheckInData gets none.
            addAdRequest();
        } else if (dailyCheckInData != null) {


            List<MessageData> trendingVotableMessage = dailyCheckInData.trendingVotableMessage;
            if (trendingVotableMessage != null && !trendingVotableMessage.isEmpty()) {
                for (MessageData md : trendingVotableMessage) {
                    dataList.add(new SuperTipData(1, md));
                }
            }

            if (isInUS()) {
                List<MessageData.VendorItemData> trendingVotableProducts = dailyCheckInData.trendingVotableProducts;
                if (trendingVotableProducts != null && !trendingVotableProducts.isEmpty()) {


                    // A type-3 label row separates tips from products; the span lookup gives it
                    // both columns, and updateSubmitButton searches for it to scroll to the
                    // products.
                    dataList.add(new SuperTipData(3));  // add label
                    for (MessageData.VendorItemData vi : trendingVotableProducts) {
                        // Entries without a product are skipped, so the label can appear with no
                        // products after it when all of them are null.
                        if (vi.product != null) {
                            dataList.add(new SuperTipData(16, vi.product));
                        }
                    }
                }
            }

            // The bar is made visible before updateSubmitButton runs, because that method returns
            // without changes while the bar is GONE.
            submitMyPicksLayout.setVisibility(dataList.size() > 0 ? View.VISIBLE : View.GONE);
            updateSubmitButton();
        }
        adapter.notifyDataSetChanged();
    }

    private void addAdRequest() {

        // The config value is a JSON object. Only its first key is used as the placement id, and
        // each integer in that key's array is passed to its own AdRequest. Example: two integers
        // under the first key start two requests with the same placement id.
        String val = AppConfigHelper.getDailyCheckInFANPlacement();
        if (TextUtils.isEmpty(val)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(val);
            Iterator<String> itor = json.keys();
            if (itor.hasNext()) {
                String placementId = itor.next();
                JSONArray ja = json.getJSONArray(placementId);

                for (int i = 0; i < ja.length(); i++) {
                    AdRequest request = new AdRequest(getActivity(), new AdRequest.AdInsertListener() {
                        @Override
                        public void addAd(int noticeId, int feedIndex, MessageData tip) {

                            // An ad may be placed at feedIndex equal to the list size, which
                            // appends it. Indexes past the end, negative indexes and an empty list
                            // are dropped. Example: with 6 tips, 6 appends and 7 is ignored.
                            if (dataList.isEmpty() || feedIndex < 0 || feedIndex > dataList.size()) {
                                return;
                            }

                            SuperTipData feed = new SuperTipData(1, tip);
                            dataList.add(feedIndex, feed);
                            // The notified position is shifted by one when the header is attached,
                            // because adapter positions count the header while dataList does not.
                            adapter.notifyItemInserted(feedIndex + (adapter.hasHeader() ? 1 : 0));
                        }
                    }, 0, placementId, ja.getInt(i));

                    request.setAdListener(new AdRequest.AdListener() {
                        @Override
                        public void onAdClicked(Ad ad, String placementId, int feedNoticeID) {
                            // The same properties are logged under two events.
                            Map m = new HashMap<String, String>();
                            m.put("From", "Checkin Page");
                            m.put("Placement ID", placementId);
                            m.put("Feed Notice ID", feedNoticeID + "");
                            GlobalAnalytics.getInstance().log("CLICK_AD", m);

                            GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", m);
                        }
                    });
                    request.loadAd();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads ct, mt, cis, dnct, dunt, pts and pant from dailyCheckInData, which must be non-null.
     * When ct equals mt the top-of-bar message replaces the bar; otherwise the bar and its two end
     * labels are filled.
     */
    private void showProgressLayout(){
        //showProgress
        currentCheckInText.setVisibility(View.VISIBLE);
        if(dailyCheckInData.ct==dailyCheckInData.mt){
            //reach top of the prog bar
            currentCheckInText.setText(getResources().getString(R.string.you_are_already_at_the_top));
            progressLayout.setVisibility(View.VISIBLE);
            checkInTopText.setVisibility(View.VISIBLE);
            // The string's "*" placeholder is replaced with cis; for example, cis=30 puts "30"
            // where the asterisk was.
            String s = getResources().getString(R.string.you_have_checked_in_for_days).replace("*", dailyCheckInData.cis + "");
            checkInTopText.setText(s);
        }else {
            //progress bar view
            currentCheckInText.setText(getResources().getString(R.string.your_current_checkin_streak));
            progressLayout.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.VISIBLE);
            // Progress in thousandths: (cis - dnct) / (cis + dunt - 1 - dnct) * 1000. Example:
            // cis=5, dnct=3, dunt=4 gives 2 / 5 = 0.4, so progress 400. The thumb math below
            // divides by 1000 as well, so the two scales must change together.
            int estimatedProgress = (int) ((float) (dailyCheckInData.cis - dailyCheckInData.dnct) / (dailyCheckInData.cis + dailyCheckInData.dunt - 1 - dailyCheckInData.dnct) * 1000.0F);
            progressBar.setProgress(estimatedProgress);
            // The extension bars are shown except at the ends: the left one is hidden when ct is
            // 1, the right one when ct is mt - 1.
            if(dailyCheckInData.ct!=1){
                extendsBar1.setVisibility(View.VISIBLE);
            }
            if(dailyCheckInData.ct!=dailyCheckInData.mt-1){
                extendsBar2.setVisibility(View.VISIBLE);
            }

            Handler handler=new Handler();
            // Posted so it runs after the current layout pass, when the bar may have a measured
            // width; a width of 0 or less falls back to TrusperUtils.getViewWidth.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int barWidth = progressBar.getWidth();
                    if(barWidth <= 0) {
                        barWidth = TrusperUtils.getViewWidth(progressBar);
                    }

                    int progress = progressBar.getProgress();
                    // Multiplying by the progress before dividing by 1000 keeps the fraction.
                    // Example: a 600px bar at progress 400 gives 600 * 400 / 1000 = 240px, and the
                    // label's left margin becomes 240px plus 5dp.
                    double offset = barWidth*progress;
                    offset = offset * 1.0 / 1000.0; // avoid java use truncated division.
                    int whereToDrawThumb=(int)offset;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkInDaysText.getLayoutParams();
                    params.leftMargin = whereToDrawThumb + TrusperUtils.dip2px(getActivity(), 5);
                    // Streaks of 0 or 1 read "day" and anything larger reads "days", e.g. "1 day"
                    // and "5 days".
                    if (dailyCheckInData.cis < 2) {
                        checkInDaysText.setText(dailyCheckInData.cis + " day");
                    } else {
                        checkInDaysText.setText(dailyCheckInData.cis + " days");
                    }
                }
            });
            // A dnct of 0 is shown as "1 day"; otherwise the left label is dnct followed by
            // "days". The right label is cis + dunt - 1 days, e.g. 5 + 4 - 1 = "8 days".
            String numberOfDays1 = dailyCheckInData.dnct==0 ?"1 day" :dailyCheckInData.dnct+" days";
            dayText1.setText(numberOfDays1);
            // Values above 1 read "coins" and the rest "coin": pts=3 gives "3 coins/day", pts=1
            // gives "1 coin/day".
            ptText1.setText(String.format("%d %s/day",dailyCheckInData.pts,dailyCheckInData.pts>1?"coins":"coin"));
            String numberOfDays2 = (dailyCheckInData.cis+ dailyCheckInData.dunt -1 )+" days";
            dayText2.setText(numberOfDays2);
            ptText2.setText(String.format("%d %s/day",dailyCheckInData.pant,dailyCheckInData.pant>1?"coins":"coin"));
        }
    }
    /**
     * Chooses between the caught-up layout when dm is 0 and a still-missing message when dm is
     * positive; a negative dm changes nothing.
     */
    private void showMakeUpResult(){
        if(dailyCheckInData.dm==0){
            //user press make up button for all missed dates
            makeUpBtn.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.you_re_all_caught_up));
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(getResources().getString(R.string.tomorrow_your_points_will));
            currentCheckInText.setVisibility(View.VISIBLE);
            //showProgress
            currentCheckInText.setText(getResources().getString(R.string.your_current_checkin_streak));
            progressLayout.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.VISIBLE);
            // Same thousandths formula as showProgressLayout: cis=5, dnct=3, dunt=4 gives progress
            // 400.
            int estimatedProgress = (int) ((float) (dailyCheckInData.cis - dailyCheckInData.dnct) / (dailyCheckInData.cis + dailyCheckInData.dunt - 1 - dailyCheckInData.dnct) * 1000.0F);
            progressBar.setProgress(estimatedProgress);
            if(dailyCheckInData.ct!=1){
                extendsBar1.setVisibility(View.VISIBLE);
            }
            if(dailyCheckInData.ct!=dailyCheckInData.mt-1){
                extendsBar2.setVisibility(View.VISIBLE);
            }
            Handler handler=new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Here the thumb offset comes straight from the width times the streak
                    // fraction, and the label also moves by the bar's left edge. Example: a 600px
                    // bar at fraction 0.4 starting at x=20 puts the label at 240 + 20 + 5dp.
                    int whereToDrawThumb =(int) (progressBar.getWidth()*((float) (dailyCheckInData.cis - dailyCheckInData.dnct) / (dailyCheckInData.cis + dailyCheckInData.dunt -1 - dailyCheckInData.dnct)));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkInDaysText.getLayoutParams();
                    params.setMargins(whereToDrawThumb + progressBar.getLeft() + TrusperUtils.dip2px(getActivity(), 5), 0, 0, 0);
                    checkInDaysText.setLayoutParams(params);
                    if (dailyCheckInData.cis < 2) {
                        checkInDaysText.setText(dailyCheckInData.cis + " day");
                    } else {
                        checkInDaysText.setText(dailyCheckInData.cis + " days");
                    }
                }
            });

            String numberOfDays1 = dailyCheckInData.dnct==0 ?"1 day" :dailyCheckInData.dnct+" days";
            dayText1.setText(numberOfDays1);
            ptText1.setText(dailyCheckInData.pts+" coins/day");
            String numberOfDays2 = (dailyCheckInData.cis+ dailyCheckInData.dunt -1 )+" days";
            dayText2.setText(numberOfDays2);
            ptText2.setText(dailyCheckInData.pant+" coins/day");

            currentCheckInText.setVisibility(View.VISIBLE);
            //showProgress
            currentCheckInText.setText(getResources().getString(R.string.your_current_checkin_streak));
            progressLayout.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.VISIBLE);
            int estimatedProgress1 = (int) ((float) (dailyCheckInData.cis - dailyCheckInData.dnct) / (dailyCheckInData.cis + dailyCheckInData.dunt - 1 - dailyCheckInData.dnct) * 1000.0F);
            progressBar.setProgress(estimatedProgress1);
            if(dailyCheckInData.ct!=1){
                extendsBar1.setVisibility(View.VISIBLE);
            }
            if(dailyCheckInData.ct!=dailyCheckInData.mt-1){
                extendsBar2.setVisibility(View.VISIBLE);
            }
            Handler handler1=new Handler();
            handler1.post(new Runnable() {
                @Override
                public void run() {
                    int whereToDrawThumb =(int) (progressBar.getWidth()*((float) (dailyCheckInData.cis - dailyCheckInData.dnct) / (dailyCheckInData.cis + dailyCheckInData.dunt - 1 - dailyCheckInData.dnct)));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkInDaysText.getLayoutParams();
                    params.setMargins(whereToDrawThumb + progressBar.getLeft() + TrusperUtils.dip2px(getActivity(), 5), 0, 0, 0);
                    checkInDaysText.setLayoutParams(params);
                    if (dailyCheckInData.cis < 2) {
                        checkInDaysText.setText(dailyCheckInData.cis + " day");
                    } else {
                        checkInDaysText.setText(dailyCheckInData.cis + " days");
                    }
                }
            });


            String numberOfDays11 = dailyCheckInData.dnct==0 ?"1 day" :dailyCheckInData.dnct+" days";
            dayText1.setText(numberOfDays11);
            ptText1.setText(dailyCheckInData.pts+" coins/day");
            String numberOfDays21 = (dailyCheckInData.cis+ dailyCheckInData.dunt -1 )+" days";
            dayText2.setText(numberOfDays21);
            ptText2.setText(dailyCheckInData.pant+" coins/day");
        } else  if(dailyCheckInData.dm>0){
            //user press make up button once
            titleText.setVisibility(View.GONE);
            // The "*" in the still-missing text is replaced with dm, so dm=2 puts "2" in its
            // place.
            String s = getResources().getString(R.string.still_missing).replace("*",dailyCheckInData.dm+"");
            detailText.setText(s);
            makeupText.setText(getResources().getString(R.string.user_a_kiss_make_up));
        }
    }

    /**
     * Sends whatever is currently picked in the adapter. Non-positive tip ids and empty product
     * ids are filtered out in the overload below, so having no pick adds no vote parameters.
     */
    private void postCheckInForDay(boolean noPickAction) {
        postCheckInForDay(noPickAction, new long[]{adapter.getPickedTipId()}, new String[]{adapter.getPickedProductId()});
    }

    private void postCheckInForDay(boolean noPickAction, long[] selectedTipIds, String[] selectedProductIds) {
        TimeZone tz = TimeZone.getDefault();
        Map<String, String> param = new HashMap<>();
        // ltz carries the device time zone id so the server can tell which local day the check-in
        // belongs to.
        param.put("ltz", tz.getID());

        if(noPickAction) {
            param.put("nop","1");
        }

        // Flags depend on the last known state; on the first post dailyCheckInData is null and
        // none are added. Posting from NO_CHECKIN_MISSED_DAYS also marks the post as a make-up so
        // the next response can show the caught-up dialog.
        if (dailyCheckInData != null ) {
            switch (dailyCheckInData.checkinState) {
                case ALREADY_RE_CHECKED_IN_DID_NOT_VOTE:
                    param.put("vo", "1");
                    break;
                case NO_CHECKIN_MISSED_DAYS:
                    param.put("pcm", "1");
                    isMakeUp = true;
                    break;
                case RE_CHECKIN_NO_MISSED_DAYS:
                    param.put("mdc", "1");
                    break;
            }
        }

        int numTipVoted = 0;
        int numProductVoted = 0;

        // Ids are joined with commas and the trailing comma removed. Example: {12, 0, 7} becomes
        // "12,7" with numTipVoted 2; {0} adds no vtt at all.
        if (selectedTipIds != null && selectedTipIds.length > 0) {
            String votedTipIds = "";
            for (long tipId : selectedTipIds) {
                if (tipId > 0) {
                    votedTipIds += (tipId + ",");
                    numTipVoted ++;
                }
            }

            if (votedTipIds.length() > 0) {
                votedTipIds = votedTipIds.substring(0, votedTipIds.length() - 1);
                param.put("vtt", votedTipIds);
            }
        }
        // Product votes go out only for US locales, matching showValue, which lists products only
        // there.
        if (isInUS() && selectedProductIds != null && selectedProductIds.length > 0) {
            String votedProductIds = "";
            for (String productId : selectedProductIds) {
                if (!TextUtils.isEmpty(productId)) {
                    votedProductIds += (productId + ",");
                    numProductVoted ++;
                }
            }

            if (votedProductIds.length() > 0) {
                votedProductIds = votedProductIds.substring(0, votedProductIds.length() - 1);
                param.put("vtp", votedProductIds);
            }
        }

        // The submit button reflects the current picks while the request is in flight.
        updateSubmitButton();

        TrusperUtils.showEmptyProgress(DailyCheckInActivity.this);
        dailyCheckInService.postCheckInForDay(param);

        // Analytics is logged only for make-up posts or posts with at least one tip vote. A
        // product-only post adds nothing, and the product count appears only alongside one of
        // those.
        if (isMakeUp || numTipVoted > 0) {
            Map m = new HashMap<>();
            if (isMakeUp) {
                m.put("Is Make Up Checkin", "" + isMakeUp);
            }

            if (numTipVoted > 0) {
                m.put("Num Tip Voted", "" + numTipVoted);
            }

            if (numProductVoted > 0) {
                m.put("Num Product Voted", "" + numProductVoted);
            }

            GlobalAnalytics.getInstance().log("DAILY_CHECKIN", m);
        }
    }

    /**
     * Adds up to three winner rows to the classic result layout; each call appends to whatever the
     * layout already holds.
     */
    private void showYesterdayWinningTipsLayout() {
        List<MessageData> winningMessages = dailyCheckInData.yesterdayWinningMessage;
        if (winningMessages != null) {
            for (int i = 0; i < 3; i++) {
                if (i >= winningMessages.size()) {
                    break;
                }

                View view = View.inflate(getContext(), R.layout.check_in_yesterday_winning_tip_item, null);
                LinearLayout winningTipLayout = view.findViewById(R.id.winning_tip_layout);
                RoundImageView tipImage = view.findViewById(R.id.tip_image);
                BasicTextView tipTitle = view.findViewById(R.id.tip_title_text);
                TextView eyeText = view.findViewById((R.id.item_tips_eye));
                TextView handText = view.findViewById((R.id.item_tips_hand));
                TextView msgText = view.findViewById((R.id.item_tips_msg));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = TrusperUtils.dip2px(getContext(), 15);
                lp.rightMargin = TrusperUtils.dip2px(getContext(), 15);
                lp.topMargin = TrusperUtils.dip2px(getContext(), 5);
                yesterdayWinningTipsLayout.addView(view, lp);
                final MessageData md = winningMessages.get(i);

                List<MediaIdentifier> mediaIdentifiers = md.getMediaIdentifierList();
                String eventImageURL = null;

                if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
                    for (MediaIdentifier mi : mediaIdentifiers) {
                        if (!TextUtils.isEmpty(eventImageURL)) {
                            break;
                        }
                        eventImageURL = mi.getMainURL();
                        if (mi.getMediaIdentifierList() == null || mi.getMediaIdentifierList().size() <= 0) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(eventImageURL)) {
                            break;
                        }
                        eventImageURL = mi.getMainURL();
                    }

                    if (!TextUtils.isEmpty(eventImageURL)) {
                        if (!eventImageURL.startsWith("http")) {
                            eventImageURL = "file://" + eventImageURL;
                        }
                        TaImageLoader.load2(tipImage.getContext(), eventImageURL, tipImage, TaImageLoader.getIntersOptions());
                    } else {
                        tipImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.text_only_graphic));
                        tipImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                tipTitle.setText(md.getTitle());
                // Each counter is hidden when zero and otherwise shortened by
                // TrusperUtils.numConvert.
                if (md.getCommentsNumber() == 0) {
                    msgText.setVisibility(View.GONE);
                } else {
                    msgText.setVisibility(View.VISIBLE);
                    msgText.setText("" + TrusperUtils.numConvert(md.getCommentsNumber()));
                }
                if (md.getSharedNumber() == 0) {
                    eyeText.setVisibility(View.GONE);
                } else {
                    eyeText.setVisibility(View.VISIBLE);
                    eyeText.setText("" + TrusperUtils.numConvert(md.getSharedNumber()));
                }
                if (md.getFavoredNumber() == 0) {
                    handText.setVisibility(View.GONE);
                } else {
                    handText.setVisibility(View.VISIBLE);
                    handText.setText("" + TrusperUtils.numConvert(md.getFavoredNumber()));
                }

                winningTipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // md is final so the click handler opens the tip belonging to this row,
                        // not whatever row the loop last built.
                        IntentManager.Tip.view(getContext(), md, "Yesterday's winner", getActivity(), null);
                    }
                });
            }

            // After the rows come a 10dp white spacer and a 10dp light gray band, then the whole
            // block is made visible.
            View divider = new View(getActivity());
            divider.setBackgroundColor(getResources().getColor(R.color.white));
            yesterdayWinningTipsLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TrusperUtils.dip2px(getContext(), 10)));

            View grayLine = new View(getActivity());
            grayLine.setBackgroundColor(getResources().getColor(R.color.light_gray));
            yesterdayWinningTipsLayout.addView(grayLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TrusperUtils.dip2px(getContext(), 10)));
            yesterdayWinningTipsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showYesterdayResultLayout() {
        // Without a winner list, both result layouts stay hidden as resetView left them.
        if (dailyCheckInData == null || dailyCheckInData.yesterdayWinningMessage == null) {
            return;
        }

        // US locales hand the whole response to the custom winner layout. Other locales use the
        // classic layout, with a "2x" label when a bonus was earned and a sad face with a tappable
        // phrase when not.
        if (isInUS()) {
            yesterdayResultLayout2.setData(dailyCheckInData);
            yesterdayResultLayout2.setVisibility(View.VISIBLE);
            yesterdayResultLayout.setVisibility(View.GONE);

        } else {
            yesterdayResultLayout.setVisibility(View.VISIBLE);
            showYesterdayWinningTipsLayout();

            if (dailyCheckInData.earnedBonus) {
                yesterdayResultLabelView.setBackgroundResource(0);
                yesterdayResultLabelView.setText("2x");
                yesterdayResultTextView.setText(R.string.ncnmd_tip_win_text);
            } else {
                yesterdayResultLabelView.setBackgroundResource(R.drawable.sad_face);
                yesterdayResultLabelView.setText("");
                String text = getString(R.string.ncnmd_tip_lose_text);
                SpannableString spanText = new SpannableString(text);
                String highlight = getString(R.string.your_pick_highlight);
                // Only the first match of the highlight string is colored and made clickable; if
                // the translated text lacks it, the text is shown unstyled.
                int index = text.indexOf(highlight);
                if (index >= 0) {
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coral)), index, index+highlight.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    spanText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // With no voted tips recorded, the tap does nothing and
                            // updateDrawState leaves the phrase without an underline.
                            if (dailyCheckInData == null || dailyCheckInData.yesterdayVotedMessage == null || dailyCheckInData.yesterdayVotedMessage.size() <= 0) {
                                return;
                            }

                            PopupHints ph = new PopupHints(getActivity()) {
                                @Override
                                protected void initWidget() {
                                    ListView listview = new ListView(getActivity());
                                    listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
                                    TrusperUtils.setThumb(listview);

                                    SearchTipAdapter tipAdapter = new SearchTipAdapter(getActivity());
                                    tipAdapter.setValue(dailyCheckInData.yesterdayVotedMessage);
                                    listview.setAdapter(tipAdapter);

                                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Object obj = parent.getItemAtPosition(position);
                                            if (obj instanceof MessageData) {
                                                IntentManager.Tip.view(getContext(), (MessageData) obj, "Your picks", getActivity(), null);
                                            }
                                            dismiss();
                                        }
                                    });

                                    containerLayout.addView(listview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                }
                            };

                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // The popup is the screen width minus 200 pixels, measured in raw
                            // pixels, not dp.
                            ph.setPopupWidth(dm.widthPixels - 200);
                            ph.showDialog(widget, -40, -TrusperUtils.dip2px(getContext(), 10));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(getResources().getColor(R.color.coral));
                            if (dailyCheckInData != null && dailyCheckInData.yesterdayVotedMessage != null && dailyCheckInData.yesterdayVotedMessage.size() > 0) {
                                ds.setUnderlineText(true);
                            }
                        }
                    }, index, index+highlight.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                }
                yesterdayResultTextView.setText(spanText);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                yesterdayResultTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private void setDownArrowViews(int show) {
        downTriangle.setVisibility(show);
    }

    /**
     * Every showView method starts here, so sections turned on for an earlier state do not linger.
     * The tip indicator and down arrow default to visible, and the states that cannot vote hide
     * them again.
     */
    private void resetView(){
        titleText.setVisibility(View.GONE);
        detailText.setVisibility(View.GONE);
        makeUpBtn.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
        extendsBar1.setVisibility(View.GONE);
        extendsBar2.setVisibility(View.GONE);
        currentCheckInText.setVisibility(View.GONE);
        checkInTopText.setVisibility(View.GONE);
        yesterdayWinningTipsLayout.setVisibility(View.GONE);
        yesterdayResultLayout.setVisibility(View.GONE);
        yesterdayResultLayout2.setVisibility(View.GONE);
        checkInCantStartView.setVisibility(View.GONE);
        tipHeaderLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        submittedPicksLayout.setVisibility(View.GONE);
        tipIndicatorLayout.setVisibility(View.VISIBLE);

        setDownArrowViews(View.VISIBLE);
    }

    /**
     * Called along with getTipList: shows the coins earned, the streak bar, the voter count and
     * yesterday's results.
     */
    private void showViewAlreadyCheckedIn(DailyCheckInData data) {
        resetView();
        titleText.setText(getString(R.string.ac_checkin_text));

        showGotPtView(data);

        detailText.setText(getString(R.string.checkin_come_back_tomorrow));

        showProgressLayout();

        updatePickedNumberText(data.numberVotingUser);
        titleText.setVisibility(View.VISIBLE);
        tipIndicatorText.setText(getResources().getText(R.string.other_trending_tips_you_may_like));

        showYesterdayResultLayout();
    }

    private void showViewStartNewCheckinStreak(DailyCheckInData data) {
        resetView();

        // US users vote on both tips and products, so the heading names both.
        String s;
        if (isInUS()) {
            s = getString(R.string.vote_for_the_tips_products_featured);
        } else {
            s = getString(R.string.vote_for_the_tip_featured);
        }

        // The first "coins" in the heading becomes a green underlined link to the rewards screen;
        // the span covers index to index + 5, the length of "coins".
        if (s.contains("coins")) {
            SpannableString spannableString = new SpannableString(s);
            final int index = s.indexOf("coins");
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    IntentManager.Reward.view(getActivity(), null, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.musely_green));
                    ds.setUnderlineText(true);
                }

            }, index, index + 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            titleText.setText(spannableString);
            titleText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            titleText.setText(s);
        }

        titleText.setVisibility(View.VISIBLE);
        tipHeaderLayout.setVisibility(View.VISIBLE);
    }

    private void showViewNoCheckinNoMissedDays(DailyCheckInData data) {
        resetView();

        titleText.setText(getString(R.string.vote_for_today_tip_challenge));
        titleText.setVisibility(View.VISIBLE);
        tipHeaderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only missed-day state that cannot vote yet: the tip list is replaced by a notice and the
     * make-up button. The KissMakeUpWindow it builds is what make_up_btn later shows.
     */
    private void showViewNoCheckinMissedDays(DailyCheckInData data) {
        resetView();

        // The format receives dm and a plural suffix that is empty when dm is 1 and "s" otherwise.
        titleText.setText(String.format(getString(R.string.ncmd_checkin_text), data.dm, data.dm == 1 ? "" : "s"));

        makeupText.setText("Use a \"Kiss & Makeup\"");
        checkInCantStartView.setText(getResources().getText(R.string.checkin_no_tip_text));
        checkInCantStartView.setVisibility(View.VISIBLE);
        tipIndicatorLayout.setVisibility(View.GONE);
        setDownArrowViews(View.GONE);


        titleText.setVisibility(View.VISIBLE);
        makeUpBtn.setVisibility(View.VISIBLE);
        kissMakeUpWindow = new KissMakeUpWindow(getActivity());
        kissMakeUpWindow.setNumDaysMissed(data.dm);
        kissMakeUpWindow.getRewardStatus();
        // Registers this activity so choosing a perk in the window calls apply().
        kissMakeUpWindow.setFindATipToApplyListener(this);
    }

    private void showViewReCheckinNoMissedDays(DailyCheckInData data) {
        resetView();

        titleText.setText(getString(R.string.vote_for_today_tip_challenge));
        titleText.setVisibility(View.VISIBLE);
        tipHeaderLayout.setVisibility(View.VISIBLE);

        // isMakeUp is still true here when this response follows a make-up post, because initData
        // clears it only after the switch.
        if (isMakeUp) {
            showAllCaughtUpDialog();
        }
    }

    private void showViewAlreadyReCheckedInCantVote(DailyCheckInData data){
        resetView();

        // Same dm plural handling as the missed-day heading.
        titleText.setText(String.format(getString(R.string.arccv_checkin_text), data.dm, data.dm == 1 ? "" : "s"));

        makeupText.setText(getResources().getString(R.string.user_a_kiss_make_up));
        titleText.setVisibility(View.VISIBLE);
        makeUpBtn.setVisibility(View.VISIBLE);
        checkInCantStartView.setText(getResources().getText(R.string.prefer_not_to_use_kiss));
        checkInCantStartView.setVisibility(View.VISIBLE);
        setDownArrowViews(View.GONE);
        tipIndicatorLayout.setVisibility(View.GONE);
    }

    private void showViewAlreadyReCheckedInDidNotVote(DailyCheckInData data){
        resetView();

        titleText.setText(getString(R.string.vote_for_today_tip_challenge));
        titleText.setVisibility(View.VISIBLE);
        tipHeaderLayout.setVisibility(View.VISIBLE);

        if (isMakeUp) {
            showAllCaughtUpDialog();
        }
    }

    private void showViewAlreadyReCheckinDidVote(DailyCheckInData data){
        resetView();

        titleText.setText(getString(R.string.picks_submitted));
        detailText.setText(getString(R.string.checkin_come_back_tomorrow));
        updatePickedNumberText(data.numberVotingUser);

        showGotPtView(data);

        showProgressLayout();

        titleText.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);

        tipIndicatorText.setText(getResources().getText(R.string.other_trending_tips_you_may_like));

        showYesterdayResultLayout();
    }

    /**
     * Reached for COMPLETED_CHECKIN and, by fall-through, SURPASSED_MAXIMUM_CHECK_IN_STEAK; it
     * shows the same sections as showViewAlreadyReCheckinDidVote, in a different order.
     */
    private void showViewCompletedCheckin(DailyCheckInData data){
        resetView();
        titleText.setText(getString(R.string.picks_submitted));
        detailText.setText(getString(R.string.checkin_come_back_tomorrow));

        updatePickedNumberText(data.numberVotingUser);
        showGotPtView(data);

        titleText.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);

        tipIndicatorText.setText(getResources().getText(R.string.other_trending_tips_you_may_like));
        showProgressLayout();
        showYesterdayResultLayout();
    }

    private void showGotPtView(DailyCheckInData data) {
        // Coins shown are pts plus bonusPoints. A total above 1 reads "coins", so 1 + 1 gives "You
        // got 2 coins".
        int score = data.pts+data.bonusPoints;
        String scoreText = String.format("You got %d %s", score,(data.pts+data.bonusPoints)>1?"coins":"coin");
        if (!data.earnedBonus) {
            gotPtText.setText(scoreText);
        } else {
            SpannableString spanText = new SpannableString(scoreText);
            // The score is located with indexOf; "You got " contains no digits, so the first match
            // is always the score itself.
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.musely_green)), scoreText.indexOf(""+score), scoreText.indexOf(""+score) + (""+score).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    PopupHints ph = new PopupHints(getActivity()) {

                        @Override
                        protected void initWidget() {
                            BasicTextView textView = new BasicTextView(getActivity());
                            textView.setText(Html.fromHtml(getString(R.string.double_points_hint)));
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            textView.setTextColor(Color.BLACK);
                            containerLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    };
                    // The popup's x offset averages the widths of the first 8 and 9 characters.
                    // "You got " is 8 characters long, so for "You got 12 coins" the popup is
                    // centered over the first digit of the score.
                    ph.showDialog(widget, (int)(gotPtText.getPaint().measureText(scoreText,0,8) + gotPtText.getPaint().measureText(scoreText,0,9))/2, -20);
                }

                // The empty override replaces the link coloring and underline that ClickableSpan
                // would apply, so the score keeps the green color span set above.
                @Override
                public void updateDrawState(TextPaint ds) {
                }

            }, scoreText.indexOf("" + score), scoreText.indexOf("" + score) + ("" + score).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            gotPtText.setText(spanText);
            gotPtText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Any dialog button just dismisses it; nothing else happens.
     */
    private void showAllCaughtUpDialog () {
        CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
        dlg.setTitle("");
        dlg.setContent("Great! You are all caught up!");
        dlg.setDialogMode(1);
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int buttonId) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Leaves voting mode: it clears the grid and both picks, hides the submit bar and turns off
     * shouldPick before fetching well-liked tips to show instead.
     */
    private void getTipList(){
        dataList.clear();
        adapter.notifyDataSetChanged();
        adapter.setPickedTipId(0);
        adapter.setPickedProductId("");
        submitMyPicksLayout.setVisibility(View.GONE);
        shouldPick = false;

        TipsService.getInstance().getTipListByWellLiked(null, new BasicHttpResponseHandler(new Handler()){
            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof List) {
                    // This local list is the response, which shadows the dataList field; showValue
                    // copies it into the field.
                    List<MessageData> dataList = (List)obj;
                    showValue(dataList, true);
                }
            }
        });

        // The progress view appears after the request is started; onFinish dismisses it.
        TrusperUtils.showEmptyProgress(getContext());
    }

    private void toHowItWork(){
        GlobalAnalytics.getInstance().log("VIEW_REWARDS_RULES");
        startActivity(new Intent(DailyCheckInActivity.this, RewardRulesActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 marks a make-up and posts again with nop=1.
            case 1:
                isMakeUp = true;
                postCheckInForDay(true);
                break;
            case REQUEST_PICK_TIP:
                if (data != null) {
                    // A missing tip id falls back to the current pick. Any positive id either
                    // becomes the pick or clears it. Example: returning id 42 with isPicked false
                    // clears the pick even if a different tip was picked.
                    long tipId = data.getLongExtra(Constants.INTENT_TIP_ID, adapter.getPickedTipId());
                    boolean isPicked = data.getBooleanExtra("isPicked", false);
                    if (tipId > 0) {
                        if (isPicked) {
                            adapter.setPickedTipId(tipId);
                        } else {
                            adapter.setPickedTipId(0);
                        }
                    }
                    updateSubmitButton();
                }
                break;
            case REQUEST_PICK_PRODUCT:
                if (data != null) {
                    String itemId = data.getStringExtra(Constants.INTENT_PRODUCT_ID);
                    boolean isPicked = data.getBooleanExtra("isPicked", false);
                    // An empty returned product id leaves the pick unchanged; otherwise the pick
                    // is set or cleared by isPicked.
                    if (!TextUtils.isEmpty(itemId)) {
                        if (isPicked) {
                            adapter.setPickedProductId(itemId);
                        } else {
                            adapter.setPickedProductId("");
                        }
                    }
                    updateSubmitButton();
                }
                break;
            case Constants.EDIT_TEXT_WITH_DATA:
                // Only a confirmed edit shares; the typed message may be empty, and shareTip then
                // builds its own text.
                if (resultCode == RESULT_OK) {
                    String editContent = "";
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra(Constants.INTENT_TEXT_CONTENT))) {
                        editContent = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    }
                    shareTip(editContent);
                }
                break;
            case Code_request_apply:
                if (data != null) {
                    Map m = new HashMap<String, String>();
                    m.put("Perk", data.getStringExtra("perkName"));
                    m.put("From", "Tip Detail");
                    GlobalAnalytics.getInstance().log("APPLY_PERK", m);

                    if (kissMakeUpWindow != null) {
                        kissMakeUpWindow.showPerkAppliedSucceedDialog();
                    }
                }
                break;
        }
    }

    /**
     * Fetches a share link for the first winning tip. The share runs only if the link comes back
     * as a String, and a successful share reports the channel through setShareSuccessView.
     */
    private void shareTip(String editContent) {
        // only the top voted tip can be shared
        if (dailyCheckInData == null ||
                dailyCheckInData.yesterdayWinningMessage == null ||
                dailyCheckInData.yesterdayWinningMessage.size() == 0) {
            return;
        }

        tipToBeShared = dailyCheckInData.yesterdayWinningMessage.get(0);
        TrusperUtils.showEmptyProgress(getContext());
        ShareTipService.getInstance().getShareUrl(tipToBeShared.getMessageID(), true, false, shareAction, Constants.LOCALE, tipToBeShared.getTitle(), 0, new BasicHttpResponseHandler(new Handler()) {
            public void onSucceed(HttpResponseResult hrr, Object object) {
                if(object instanceof String){
                    String shareUrl = (String) object;
                    try {
                        Map m = new HashMap<String, String>();
                        m.put("Tip ID", tipToBeShared.getMessageID() + "");
                        m.put("Channel", "fb".equals(shareAction) ? "Facebook" : "Pinterest");
                        m.put("From", "Checkin Winning Tip");
                        // The same map is logged twice; the second event adds whether the user
                        // typed their own message.
                        GlobalAnalytics.getInstance().log("SHARE_TIP", m);

                        m.put("Edited", !TextUtils.isEmpty(editContent) + "");
                        GlobalAnalytics.getInstance().log("SHARE_TIP_EDITED_SHARE_TEXT", m);
                    } catch (Exception e) {}

                    List<MediaIdentifier> mils = tipToBeShared.getMediaIdentifierList();
                    // A fixed fallback image is used when the tip has no media.
                    String eventImageURL = "https://assets.example/logo.png";
                    if (mils != null && mils.size() > 0) {
                        MediaIdentifier mi = mils.get(0);
                        // Uses the main URL when the first media item's type is "y", ignoring
                        // case, and the large URL for any other type.
                        eventImageURL = "y".equalsIgnoreCase(mi.getlMediaType()) ? mi.getMainURL() : mi.getLargeURL();
                    }

                    if ("fb".equals(shareAction)) {

                        String shareText = editContent;
                        // With no typed message, the text becomes the title plus " by " and the
                        // author's full name when user data is present.
                        if (TextUtils.isEmpty(shareText)) {
                            shareText = tipToBeShared.getTitle() + " by ";
                            if (tipToBeShared.getUserData() != null) {
                                shareText += tipToBeShared.getUserData().getFullName();
                            }
                        }


                        ShareManager.shareToFacebook(getContext(), tipToBeShared.getTitle(), eventImageURL, shareText, shareUrl, new ShareManager.SimpleCallback() {
                            @Override
                            public void onSucceed(ShareToType where, Object data1, Object extra) {
                                setShareSuccessView("fb");
                            }
                        });
                    } else {

                        String shoreName = "";
                        TopicModel tm = TopicDBManager.getInstance().getTopicByID(tipToBeShared.getTopicID());
                        // The topic name becomes hashtags: spaces turn into "#", "#&#" collapses
                        // back to "&", and a leading "#" is added. "Hair Care" becomes
                        // "#Hair#Care" and "Skin & Body" becomes "#Skin&Body".
                        if (!TextUtils.isEmpty(tm.getShoreName())) {

                            shoreName = tm.getShoreName();
                            shoreName = shoreName.replace(" ", "#");
                            shoreName = shoreName.replace("#&#", "&");

                            shoreName = "#" + shoreName;
                        }

                        // The hashtags follow the title directly, then a fixed hashtag suffix.
                        String shareText = tipToBeShared.getTitle()+shoreName + "#Musely#Tip";
                        ShareManager.shareToPinterest(getActivity(), eventImageURL, shareText, shareUrl, new ShareManager.SimpleCallback() {
                            @Override
                            public void onSucceed(ShareToType where, Object data1, Object extra) {
                                setShareSuccessView("pt");
                            }
                        });
                    }
                }
            }

            public void onFinish(HttpResponseResult hrr, Object object) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * While the bar is GONE, nothing changes, so callers must set its visibility first. Non-US
     * locales need only a tip pick; US locales need a tip and a product, and each missing pick
     * gets its own prompt.
     */
    private void updateSubmitButton() {
        if (submitMyPicksLayout.getVisibility() == View.GONE) {
            return;
        }

        boolean isTipPicked = adapter.getPickedTipId() > 0;
        boolean isProductPicked = !TextUtils.isEmpty(adapter.getPickedProductId());
        if (!isInUS()) { //case : not US
            if (isTipPicked) {
                submitMyPicks.setText(R.string.submit_my_pick);
                submitMyPicks.setEnabled(true);
            } else {
                submitMyPicks.setText(Html.fromHtml(getString(R.string.pick_tip)));
                submitMyPicks.setEnabled(false);
            }
        } else { //case : US
            if (isTipPicked & isProductPicked) {
                submitMyPicks.setText(R.string.submit_my_picks);
                submitMyPicks.setEnabled(true);
            } else if (!isTipPicked && !isProductPicked) {
                submitMyPicks.setText(Html.fromHtml(getString(R.string.pick_1_tip_1_product)));
                submitMyPicks.setEnabled(false);
            }
            else if (!isTipPicked) {
                submitMyPicks.setText(Html.fromHtml(getString(R.string.pick_tip)));
                submitMyPicks.setEnabled(false);

                // A missing tip pick scrolls the list to the top, where the tips are.
                recyclerView.scrollToTop();
            } else if (!isProductPicked) {
                submitMyPicks.setText(Html.fromHtml(getString(R.string.pick_product)));
                submitMyPicks.setEnabled(false);

                // Scrolls past the label to the products. The first +1 accounts for the header and
                // the second moves one row beyond the label. Example: four tips put the label at
                // index 4, so the list scrolls to position 6. A label at index 0 (no tips) causes
                // no scroll.
                int productLabelIndex = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).dataType == 3) {
                        productLabelIndex = i;
                        break;
                    }
                }
                if (productLabelIndex > 0) {
                    recyclerView.getRecyclerView().scrollToPosition(productLabelIndex + 1 + 1);
                }
            }
        }
    }

    private void updatePickedNumberText(int numUserVoted) {
        // The count shows only when strictly above the threshold; a count equal to it stays
        // hidden.
        if(numUserVoted > MIN_NUM_OF_VOTED_USER_TO_SHOW) {
            // The pattern groups thousands with commas, so 12345 is shown as "12,345".
            DecimalFormat formatter = new DecimalFormat(",###");
            pickedNumberText.setText(formatter.format(numUserVoted));
            submittedPicksLayout.setVisibility(View.VISIBLE);
        } else {
            submittedPicksLayout.setVisibility(View.GONE);
        }
    }

    private void setShareSuccessView(String shareChannel) {
        Map<String, String> param = new HashMap<String, String>();
        // Reports the share channel to the server; the reply is read as a point count.
        param.put("sa",shareChannel);
        param.put("dcs","1");
        ShareTipService shareTipService = new ShareTipService();
        shareTipService.setShareTipServiceListener(new ShareTipService.ShareTipServiceListener() {
            @Override
            public void onDataback(int status, Object data) {
                if(status == ServiceRequest.MSG_SUCCESS && data != null) {
                    try {
                        // A popup appears only for one point or more; a non-numeric reply is
                        // caught and shows nothing.
                        int point = Integer.parseInt(data.toString());
                        if (point < 1) {
                            return;
                        }
                        MuselyHelper.showTipShareSucceedPopup(getContext(), point);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        shareTipService.putShareNotice(param, tipToBeShared != null ? tipToBeShared.getMessageID() : 0L);
    }

    @Override
    public void finish() {
        if (dailyCheckInData != null) {
            switch (dailyCheckInData.checkinState) {
                // These four states still allow voting, so leaving asks for confirmation. Only Yes
                // closes the screen, through super.finish to skip this check. Other states and a
                // missing response close at once.
                case START_NEW_CHECKIN_STREAK:
                case RE_CHECKIN_NO_MISSED_DAYS:
                case NO_CHECKIN_NO_MISSED_DAYS:
                case ALREADY_RE_CHECKED_IN_DID_NOT_VOTE:
                    final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
                    dlg.setTitleVisibility(View.GONE);
                    dlg.setContent("You haven't finished today's Tip Challenge yet, are you sure to want to leave?");
                    dlg.setDialogMode(2);
                    dlg.setBtnCancelText("No");
                    dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClickListener(int buttonId) {
                            if (buttonId == CommonAlertDialog.BUTTON_YES) {
                                dlg.dismiss();
                                DailyCheckInActivity.super.finish();
                            } else if (buttonId == CommonAlertDialog.BUTTON_CANCEL) {
                                dlg.dismiss();
                            }
                        }
                    });
                    dlg.show();
                    break;
                default:
                    super.finish();
                    break;
            }
        } else {
            super.finish();
        }
    }


    /**
     * Reads the country from the resources configuration and compares it to "US" ignoring case.
     * Product voting, product ids in posts and the US result layout all depend on it.
     */
    public boolean isInUS () {
        return getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("US");
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }


    @Override
    public void apply(String perkCode, int perkId, String perkName) {

        Intent intent = new Intent(getActivity(), FindATipToApplylActivity.class);
        intent.putExtra("sc", perkCode);
        intent.putExtra("perkID", perkId);
        intent.putExtra("lastUsedPerkName", perkName);
        startActivityForResult(intent, Code_request_apply);
    }
}
