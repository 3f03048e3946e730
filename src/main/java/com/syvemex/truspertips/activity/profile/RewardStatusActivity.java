/*
 * Shows the user's reward and status screen: the seed balance with its currency value, the status
 * level name and medal, the gift card balance, and a two-tab area that switches between a gift
 * card fragment and a perk fragment. Levels passed in the starting intent are shown first, then
 * requestDataFromNet sends three separate requests whose replies fill the header views. Reward
 * status arrives as a Message on RewardPointsHandler, and the status level reply also picks which
 * tab opens. The radio group drives the tab host and slides an indicator view, while the header
 * rows open detail screens.
 */
package com.syvemex.truspertips.activity.profile;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.GiftCardBalanceAndActivity;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.profile.rewardpoints.MuselySeedsActivity;
import com.syvemex.truspertips.activity.profile.rewardpoints.RewardRulesActivity;
import com.syvemex.truspertips.activity.profile.statuslevel.PeaksActivity;
import com.syvemex.truspertips.activity.profile.statuslevel.StatusLevelProgressActivity;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.GiftCardService;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.fragment.RewardGiftcardsFragment;
import com.syvemex.truspertips.fragment.RewardPerksFragment;
import com.syvemex.truspertips.model.AppConfigModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.ToastUtil;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.FragmentTabHost;
import com.syvemex.truspertips.widget.basic.BasicButton;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.CheckInDaysSelectWindow;
import com.syvemex.truspertips.widget.popupWindows.CountryPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupHints;
import com.syvemex.truspertips.widget.popupWindows.PopupWindowRewardStatusSelectCountry;
import com.syvemex.truspertips.widget.popupWindows.PopupWindowStatusLevel;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

public class RewardStatusActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Intent extra key; when it holds "perk" (any case) and no perk name was passed, the perk tab
     * opens after the status level loads.
     */
    public static final String INTENT_OPEN_TYPE = "type";
    // title
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_text;
    /**
     * Created in initData and closed by its done listener in setEvent; nothing shown here opens
     * it.
     */
    private CheckInDaysSelectWindow checkInDaysSelectWindow;
    private FragmentTabHost tabHost;
    private PopupHints hintsPopup;
    private View slideView;
    private View slideViewLayout;
    private RadioGroup radioGroup;
    private RadioButton giftCardRadioButton;
    private RadioButton perksRadioButton;
    private TextView statusLevelTextView;
    private ImageView statusLevelIconView;
    private TextView giftCardBalanceTextView;
    private View statusLevelLayout;
    private View giftCardBalanceLayout;
    private View seedLayout;
    private View howToEarnSeeds;
    private TextView seedNumberView;
    private TextView dollarNumberView;
    /**
     * Last reward status from a successful reply; null until that reply is handled.
     */
    public RewardStatusData rewardStatusData;
    private RewardPointsHandler rewardPointsHandler;
    private StatusService pointsService;
    public TextView tvRewardPoints;
    /**
     * Filled from each reward status reply with days left and points toward the next level;
     * nothing shown here opens it.
     */
    private PopupWindowStatusLevel popupWindowStatusLevel;
    private PopupWindowRewardStatusSelectCountry popSelectCountry;
    private CountryPopupWindow countryPopupWindow;
    /**
     * Starts as the level passed in the intent and is replaced by the fetched level once
     * fetchStatusLevel succeeds.
     */
    private StatusLevel statusLevel;
    private StatusLevel statusLevel_next;
    private RequestOptions perkIconOption = TaImageLoader.getMessageOption();
    /**
     * Read from the intent extra "numDaysMissed", defaulting to 0 when absent.
     */
    public int numDaysMissed = 0;
    private int tmpLeftPosition;
    private String[] classifyIds;
    private String[] classifys;
    /**
     * Latest seed count from the reward status reply, also passed to the gift card fragment.
     */
    public int mPointNum;

    /**
     * Perk name from the intent; the value "used" stops fetchStatusLevel from reading the extra
     * again and reopening the perk tab.
     */
    public String perkName;
    public boolean perkClick;


    /**
     * App config entry stored under "rewardCountryCodes", loaded after the requests are sent.
     */
    AppConfigModel usModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read into fields before super.onCreate, so statusLevel is already set when
        // initData checks it; the level extra is read under the key "statueLevel".
        statusLevel_next = (StatusLevel) this.getIntent().getSerializableExtra("statusLevel_next");
        statusLevel = (StatusLevel) this.getIntent().getSerializableExtra("statueLevel");
        numDaysMissed = this.getIntent().getIntExtra("numDaysMissed", 0);
        setContentView(R.layout.activity_reward_status);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        giftCardRadioButton = (RadioButton) findViewById(R.id.giftcard_rb);
        perksRadioButton = (RadioButton) findViewById(R.id.perk_rb);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        seedLayout = findViewById(R.id.seed_layout);
        howToEarnSeeds = findViewById(R.id.how_to_earn_seeds);
        seedNumberView = (TextView) findViewById(R.id.seed_number);
        dollarNumberView = (TextView) findViewById(R.id.dollar_number);
        // Alias for the seed count view, so the public field and seedNumberView always show the
        // same text.
        tvRewardPoints = seedNumberView;
        statusLevelLayout = findViewById(R.id.status_level_layout);
        statusLevelTextView = (TextView) findViewById(R.id.status_level_text);
        statusLevelIconView = (ImageView) findViewById(R.id.status_level_icon);
        giftCardBalanceLayout = findViewById(R.id.gift_card_balance_layout);
        giftCardBalanceTextView = (TextView) findViewById(R.id.gift_card_balance_text);
        slideView = findViewById(R.id.slide_view);
        slideViewLayout = findViewById(R.id.slide_view_layout);

        // The tab host must be set up with the fragment manager and content container before any
        // tab is added.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Tab tag "0" (index 0) holds the gift card fragment and tag "1" (index 1) the perks
        // fragment; RewardPointsHandler finds the gift card fragment by the tag "0".
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0"), RewardGiftcardsFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1"), RewardPerksFragment.class, null);
    }

    @Override
    protected void initData() {
        comment_title_right.setVisibility(View.GONE);
        comment_title_text.setText("REWARD & STATUS");
        comment_title_left.setImageResource(R.drawable.top_bar_back_arrow_white);

        rewardPointsHandler = new RewardPointsHandler(this);
        pointsService = new StatusService(rewardPointsHandler);
        popupWindowStatusLevel = new PopupWindowStatusLevel(getContext());

        checkInDaysSelectWindow = new CheckInDaysSelectWindow(getContext());

        // Shows the level from the intent right away, before the network copy arrives in
        // fetchStatusLevel.
        if (statusLevel != null) {
            statusLevelTextView.setText(statusLevel.getLevelName());
            TaImageLoader.load2(statusLevelIconView.getContext(), statusLevel.getMedalUrl(), statusLevelIconView, null);
        }
        // Hint popup built in code: one text line and a "See details" button that logs analytics,
        // opens the reward rules screen and closes the popup.
        hintsPopup = new PopupHints(this) {

            @Override
            protected void initWidget() {
                LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                BasicTextView text = new BasicTextView(context);
                text.setText(context
                        .getString(R.string.earn_points_popup__earn_seeds_on_musely_from_inviting_friends_sharing_tips_and_much_more));
                text.setTextColor(context.getResources().getColor(R.color.txt_black));
                containerLayout.addView(text, layoutParams0);
                BasicButton ok = new BasicButton(context);
                ok.setText("See details");
                ok.setTextColor(context.getResources().getColor(R.color.white));
                ok.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.round_gray_line_musely_green_bg));
                ok.setTypeface(TypefaceFactory.get(context, TypefaceFactory.Type.CONTENT,
                        TypefaceFactory.Thickness.REGULAR, TypefaceFactory.Style.NORMAL));
                ok.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are in raw pixels, so these gaps are not scaled to screen
                // density.
                layoutParams.leftMargin = 20;
                layoutParams.topMargin = 10;
                layoutParams.rightMargin = 20;
                layoutParams.bottomMargin = 20;
                containerLayout.addView(ok, layoutParams);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GlobalAnalytics.getInstance().log("VIEW_REWARDS_RULES");
                        Intent intent = new Intent(context, RewardRulesActivity.class);
                        context.startActivity(intent);
                        dismiss();
                    }
                });
            }
        };
        // The listener set in setEvent only runs on a later change, so the tab that starts out
        // checked gets its bold look here.
        if (giftCardRadioButton.isChecked()) {
            giftCardRadioButton.setTextColor(getResources().getColor(R.color.real_black));
            giftCardRadioButton.setTextScaleX(1.1f);
        }

        // The requests are sent from here, so their handlers must already exist: pointsService and
        // the status level views are set up above.
        requestDataFromNet();
        usModel = AppConfigDBManager.getManager().getAppConfigForKey("rewardCountryCodes");
    }

    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(this);
        howToEarnSeeds.setOnClickListener(this);
        seedLayout.setOnClickListener(this);
        statusLevelLayout.setOnClickListener(this);
        giftCardBalanceLayout.setOnClickListener(this);

        checkInDaysSelectWindow.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInDaysSelectWindow.dismiss();
            }
        });

        // Checking a button switches the tab and slides the indicator, then restyles both buttons
        // so only the checked one is real_black at 1.1 scale. A call to radioGroup.check from code
        // fires this listener too.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.giftcard_rb:
                        tabHost.setCurrentTab(0);
                        transAnim(1);
                        break;
                    case R.id.perk_rb:
                        tabHost.setCurrentTab(1);
                        transAnim(2);
                        break;
                }
                giftCardRadioButton.setTextColor(getResources().getColor(checkedId == R.id.giftcard_rb ? R.color.real_black : R.color.black));
                giftCardRadioButton.setTextScaleX(checkedId == R.id.giftcard_rb ? 1.1f : 1f);
                perksRadioButton.setTextColor(getResources().getColor(checkedId == R.id.perk_rb ? R.color.real_black : R.color.black));
                perksRadioButton.setTextScaleX(checkedId == R.id.perk_rb ? 1.1f : 1f);
            }
        });

    }

    /**
     * The three requests are sent one after another without waiting, and each reply updates its
     * own views. The status level request uses the level id from the stored user info.
     */
    private void requestDataFromNet() {
        getGiftCardBalance();
        fetchRewardStatus();
        fetchStatusLevel(TrusperUtils.getUserInfo(getActivity()).getLevelId());
    }

    /**
     * A local Handler takes the reply. On success it shows the level name, falling back to "Fan"
     * when the name is empty, and loads the medal. It then picks the opening tab: a perk name in
     * the intent wins, then the "perk" open type, otherwise tab 0.
     */
    private void fetchStatusLevel(int levelId) {
        StatusService service = new StatusService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    if (msg.obj != null) {
                        statusLevel = (StatusLevel) msg.obj;
                        String statusName = TextUtils.isEmpty(statusLevel.getLevelName()) ? "Fan" : statusLevel.getLevelName();
                        statusLevelTextView.setText(statusName);
                        TaImageLoader.load2(statusLevelIconView.getContext(), statusLevel.getMedalUrl(), statusLevelIconView, null);
                        // Once perkName is "used", the intent extra is skipped and only the open
                        // type is checked.
                        if (!"used".equals(perkName)) {
                            perkName = getIntent().getStringExtra("perkName");
                            if (perkName != null && !TextUtils.isEmpty(perkName)) {
                                // perkClick marks that the perk tab opened for a named perk;
                                // return skips the open type check below.
                                perkClick = true;
                                // Checking the radio button, not just setting the tab, makes the
                                // listener also move the indicator and restyle the buttons.
                                radioGroup.check(R.id.perk_rb);
                                return;
                            }
                        }
                        String openType = getIntent().getStringExtra(INTENT_OPEN_TYPE);
                        if (!TextUtils.isEmpty(openType) && openType.equalsIgnoreCase("perk")) {
                            radioGroup.check(R.id.perk_rb);
                        } else {
                            tabHost.setCurrentTab(0);
                        }
                    }
                }
            }
        });
        service.getStatusLevel(levelId);
    }

    /**
     * Shows a blocking progress view. RewardPointsHandler dismisses it at the end of every message
     * it handles. An exception thrown while sending the request is only printed.
     */
    private void fetchRewardStatus() {
        TrusperUtils.showEmptyProgress(this);
        try {
            pointsService.getMystatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are ignored, so the balance text keeps its layout value when the request fails.
     */
    private void getGiftCardBalance() {
        GiftCardService.getInstance().getGiftCardBalance(new HttpResponseHandler() {
            @Override
            public void onError(HttpResponseResult result, Object obj) {
            }

            @Override
            public void onSuccess(HttpResponseResult result, Object obj) {
                if (obj instanceof Double && getActivity() != null) {//使用Object必须先判断
                    // The callback thread is not set by this code, so the text update is posted to
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            giftCardBalanceTextView.setText("$" + TrusperUtils.formatPrice(((Double) obj).doubleValue()));
                        }
                    });
                }
            }
        });
    }

    /**
     * Brings back the tab selector and indicator but leaves the current tab as it is.
     */
    public void showGiftCardList() {
        radioGroup.setVisibility(View.VISIBLE);
        slideViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the perks tab (index 1) first, then hides the selector and indicator, leaving
     * only perks visible.
     */
    public void hideGiftCardList() {
        tabHost.setCurrentTab(1);
        radioGroup.setVisibility(View.GONE);
        slideViewLayout.setVisibility(View.GONE);
    }

    /**
     * Slides the indicator under the chosen tab over 300 ms: toId 1 moves it to 0, any other value
     * moves it right by its own width. It starts from the current translation, so a quick switch
     * back turns around smoothly. For example, with a 180 px wide indicator, choosing perks
     * animates translationX from 0 to 180.
     */
    private void transAnim(int toId) {
        int endPosition = toId == 1 ? 0 : slideView.getWidth();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slideView, "translationX", slideView.getTranslationX(), endPosition).setDuration(300);

        objectAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                // Sets RESULT_OK before finishing so the calling screen gets a result when back is
                // pressed.
                this.setResult(RESULT_OK);
                finish();
                break;
            case R.id.how_to_earn_seeds: {
                // Opens the seed explanation page: the server base address plus "/seeds" is passed
                // as "weburl" to the web screen.
                Intent intent = new Intent(getContext(), WebActivity.class)
                        .putExtra("weburl", BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/seeds")
                        .putExtra("title", "musely coins");
                startActivity(intent);
                break;
            }
            case R.id.seed_layout:
                GlobalAnalytics.getInstance().log("VIEW_REWARDS_HISTORY");
                startActivity(new Intent(this, MuselySeedsActivity.class));
                break;
            case R.id.status_level_layout: {
                startActivity(new Intent(getContext(), StatusLevelProgressActivity.class));
                break;
            }
            case R.id.gift_card_balance_layout: {
                startActivity(new Intent(getContext(), GiftCardBalanceAndActivity.class));
                break;
            }
        }
    }

    /**
     * Opens the perks screen when the view with id see_level_txt is clicked; any other view id is
     * ignored.
     */
    View.OnClickListener statusLevelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.see_level_txt:
                    Intent intent = new Intent(RewardStatusActivity.this, PeaksActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * Handles StatusService replies for the reward status request. Work is done only while the
     * weakly held activity is still reachable. The progress view is dismissed after every message,
     * whatever its code.
     */
    class RewardPointsHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        RewardPointsHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case Constants.RESPONSE_SUCCESS:
                        // Default is 0 until the seed count is converted below.
                        double usdSeeds = 0.0f;
                        rewardStatusData = (RewardStatusData) msg.obj;

                        mPointNum = rewardStatusData.getRewardPointsNum();
                        try {
                            // Any exception here, such as a null when the gift card tab's fragment
                            // has not been created yet, is caught. The header views below still
                            // update.
                            RewardGiftcardsFragment fragment = (RewardGiftcardsFragment) getSupportFragmentManager().findFragmentByTag("0");
                            fragment.updateUserCurrentRewardPoints(mPointNum);
                        } catch (Exception e) {
                        }

                        // Grouped with the default locale's separators, e.g. 12345 shows as
                        // "12,345" in a US locale.
                        seedNumberView.setText(NumberFormat.getNumberInstance().format(mPointNum));
                        usdSeeds = AppConfigHelper.convertSeedsToCurrency(mPointNum);

                        // The currency line shows only for a positive value, as "($" plus the
                        // formatted amount plus ")"; zero or less hides it.
                        if (usdSeeds > 0) {
                            String dollarPrice = "($" + TrusperUtils.formatPrice3(usdSeeds) + ")";
                            dollarNumberView.setText(dollarPrice);
                            dollarNumberView.setVisibility(View.VISIBLE);
                        } else {
                            dollarNumberView.setVisibility(View.GONE);
                        }

                        if (rewardStatusData != null) {
                            popupWindowStatusLevel.setNextLevelDay(rewardStatusData.getRemainingDaysNum());
                            if (statusLevel_next != null) {
                                popupWindowStatusLevel.setStatusLevel(statusLevel_next.getLevelName());
                            }
                            if (statusLevel != null) {
                                // Subtraction runs before string concatenation. With a next level
                                // point of 500 and a next level points num of 120, the text is
                                // "380".
                                popupWindowStatusLevel.setStatusPoints(statusLevel.getNextLevelPoint() - rewardStatusData.getNextLevelPointsNum() + "");
                            }

                        }
                        break;
                    case Constants.RESPONSE_FAIL:
                        if (msg.obj != null) {
                            // The toast shows the reply code and the reply object's text,
                            // separated by a comma.
                            ToastUtil.tip(getActivity(), msg.what + "," + msg.obj.toString());
                        }
                        break;
                    default:
                        break;
                }
            }
            TrusperUtils.dismissProgress();
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
