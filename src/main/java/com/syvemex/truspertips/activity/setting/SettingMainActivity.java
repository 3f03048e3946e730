/*
 * Builds the app's settings screen and reuses one activity for several sub-pages: the main menu,
 * preferences, my account, the about list and a terms list. The intent extra read in onCreate
 * decides which container initData makes visible and what title it shows. Sub-pages are opened by
 * starting this same activity with another mode, and the account and gift card pages are started
 * for result so that onActivityResult can pass a logout or delete result back up the chain. Every
 * row shares the single onClick dispatcher. The logout and delete branches confirm in a dialog,
 * call a service, and clear local user state inside that service's Handler callback.
 */
package com.syvemex.truspertips.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.GiftCardBalanceAndActivity;
import com.syvemex.truspertips.activity.login.EmailLoginPopupActivity;
import com.syvemex.truspertips.activity.mp.AddressBookActivity;
import com.syvemex.truspertips.activity.mp.SubscriptionHistoryActivity;
import com.syvemex.truspertips.activity.profile.EditLoginInfoActivity;
import com.syvemex.truspertips.activity.profile.InquiriesActivity;
import com.syvemex.truspertips.activity.profile.ManagerMembershipActivity;
import com.syvemex.truspertips.activity.profile.NewEditProfileActivity;
import com.syvemex.truspertips.activity.setting.view.SetPopupwindow;
import com.syvemex.truspertips.activity.tip.InterestsActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ChannelData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ChannelService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.profile.UserConfigService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.AboutUSFragment;
import com.syvemex.truspertips.fragment.RemindersFragment;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AlarmUtil;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TaGoogleUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.net.CookieHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so that every row can register this activity as its listener and
 * be routed through the one onClick method.
 */
public class SettingMainActivity extends BasicActivity implements View.OnClickListener {

    /**
     * SETTING_MODE is the intent extra key, and the next five constants are its values. initData
     * compares mode to them case-insensitively, and any other value, including a missing extra,
     * falls through to the main menu.
     */
    private final String SETTING_MODE = "SETTING_MODE";
    private final String MAIN_SETTING = "MAIN_SETTING";
    private final String PREFERENCES_SETTING = "PREFERENCES_SETTING";
    private final String MY_ACCOUNT_SETTING = "MY_ACCOUNT_SETTING";
    private final String ABOUT_LIST = "ABOUT_LIST";
    private final String TERMS_LIST = "TERMS_LIST";
    /**
     * Set in onCreate when the stored user type is "g". The logout and delete branches check the
     * same "g" type to sign out of Google or revoke access.
     */
    private boolean isGooglePlus = false;

    /**
     * Holds the page mode that onCreate sets before super.onCreate runs; initData branches on it.
     */
    private String mode;
    private View mainSetting;
    private LinearLayout preferencesSetting;
    private RelativeLayout myAccountSetting;
    private LinearLayout aboutList;
    private LinearLayout termsList;
    private LinearLayout layout;

    /**
     * Rows of the main menu page; each one is registered with this listener in initView.
     */
    private RelativeLayout mainSettingPastOrders;
    private RelativeLayout mainSettingSubscriptions;
    private RelativeLayout mainSettingRewardStatus;
    private RelativeLayout mainSettingPreferences;
    private RelativeLayout mainSettingMyAccount;
    private RelativeLayout mainSettingGiftCard;
    private RelativeLayout mainSettingAddVideoTip;
    private RelativeLayout mainSettingVideoTips;
    @Deprecated
    private RelativeLayout mainSettingMuseManage;
    private RelativeLayout mainSettingInquiries;
    private View inquiriesRedView;

    private RelativeLayout mainSettingAbout;
    private RelativeLayout mainSettingAddressesBook;

    /**
     * These rows belong to the about page; their clicks are matched by view id in onClick.
     */
    private RelativeLayout layout_reward; //About reward term.
    private RelativeLayout layout_status; //About status term.
    private RelativeLayout layout_terms;
    private RelativeLayout layout_privacy;
    private RelativeLayout layout_version;
    private RelativeLayout layout_push;
    private RelativeLayout layout_reminders;
    @Deprecated
    private RelativeLayout layout_personalization;
    private RelativeLayout layout_interested;
    private RelativeLayout text_review;
    private RelativeLayout text_contact;
    private RelativeLayout addOrEditLoginInfo_text;
    private TextView text_logput;
    private TextView text_delete_my_account;
    private TextView setting_preferences_text;
    private ImageButton text_return;
    private View editProfileInfoButton;
    private View aboutUS;
    private View faq;
    private View termsAndConditions;
    private TextView comment_title_text;
    private TextView text_ver;
    private View subscriptionRedDotView;

    private SetPopupwindow setPopupwindow;
    private static final int RC_SIGN_IN = 0;
    private boolean mSignInClicked;
    private ConnectionResult mConnectionResult;
    private boolean mIntentInProgress;
    private MembershipModel membershipModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Appending "" turns a missing extra into the text "null" rather than a null reference, so
        // the equalsIgnoreCase calls in initData never throw and an intent without a mode shows
        // the main menu.
        mode = getIntent().getStringExtra(SETTING_MODE) + "";
        if (TrusperUtils.getUserInfo(this).getType().equalsIgnoreCase("g")) {
            isGooglePlus = true;
        }
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void initView() {
        // A single layout holds the containers for all modes; initView only looks them up and
        // attaches listeners, and initData then turns one container visible.
        this.setContentView(R.layout.settingmainactivity);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        comment_title_text.setText(getString(R.string.settings__title));
        mainSetting = findViewById(R.id.main_setting);
        preferencesSetting = (LinearLayout) findViewById(R.id.preferences_setting);
        myAccountSetting = (RelativeLayout) findViewById(R.id.my_account_setting);
        aboutList = (LinearLayout) findViewById(R.id.about_list);
        termsList = (LinearLayout) findViewById(R.id.terms_list);
        mainSettingPastOrders = (RelativeLayout) findViewById(R.id.main_setting_past_orders);
        mainSettingPastOrders.setOnClickListener(this);

        // The past orders and subscriptions rows are hidden here, but their click listeners stay
        // attached.
        mainSettingPastOrders.setVisibility(View.GONE);
        mainSettingSubscriptions = (RelativeLayout) findViewById(R.id.main_setting_subscriptions);
        mainSettingSubscriptions.setOnClickListener(this);

        mainSettingSubscriptions.setVisibility(View.GONE);
        mainSettingRewardStatus = (RelativeLayout) findViewById(R.id.main_setting_reward_status);
        mainSettingRewardStatus.setOnClickListener(this);
        mainSettingPreferences = (RelativeLayout) findViewById(R.id.main_setting_preferences);
        mainSettingPreferences.setOnClickListener(this);
        mainSettingMyAccount = (RelativeLayout) findViewById(R.id.main_setting_my_account);
        mainSettingMyAccount.setOnClickListener(this);
        mainSettingGiftCard = (RelativeLayout) findViewById(R.id.main_setting_gift_card);
        mainSettingGiftCard.setOnClickListener(this);
        mainSettingAbout = (RelativeLayout) findViewById(R.id.main_setting_about);
        mainSettingAbout.setOnClickListener(this);
        mainSettingAddressesBook = (RelativeLayout) findViewById(R.id.main_setting_addresses_book);
        mainSettingAddressesBook.setOnClickListener(this);
        mainSettingAddVideoTip = (RelativeLayout) findViewById(R.id.main_setting_add_a_video_tip);
        mainSettingAddVideoTip.setOnClickListener(this);
        mainSettingVideoTips = (RelativeLayout) findViewById(R.id.main_setting_video_tips);
        mainSettingVideoTips.setOnClickListener(this);
        // The membership row starts hidden; getMuseMembership is the only code shown that can make
        // it visible.
        mainSettingMuseManage = (RelativeLayout) findViewById(R.id.main_setting_muse_manage);
        mainSettingMuseManage.setOnClickListener(this);
        mainSettingMuseManage.setVisibility(View.GONE);
        mainSettingInquiries = (RelativeLayout) findViewById(R.id.main_setting_my_inquiries);
        mainSettingInquiries.setOnClickListener(this);
        mainSettingInquiries.setVisibility(View.GONE);
        // The unread dot for inquiries starts hidden, and getChannelData decides whether it shows.
        inquiriesRedView = findViewById(R.id.my_inquiries_red_dot);
        inquiriesRedView.setVisibility(View.GONE);

        mainSettingAddVideoTip.setVisibility(View.GONE);
        mainSettingVideoTips.setVisibility(View.GONE);
        if ("0".equals(AppConfigHelper.getAddVTipEnabled())) {
            mainSettingAddVideoTip.setVisibility(View.GONE);
            mainSettingVideoTips.setVisibility(View.GONE);
        }
        ExperimentAssignments.isMPEnabled();


        // A single popup is created here and reused each time the review/follow/like row is
        // tapped; its button callback is attached in setEvent.
        setPopupwindow = new SetPopupwindow(this, getApplicationContext());//分享的popup

        layout_reward = (RelativeLayout) findViewById(R.id.about_reward_term);
        layout_reward.setOnClickListener(this);
        layout = (LinearLayout) findViewById(R.id.comment_layout);
        layout_status = (RelativeLayout) findViewById(R.id.about_status_term);
        layout_status.setOnClickListener(this);
        layout_terms = (RelativeLayout) findViewById(R.id.about_term_of_service);
        layout_terms.setOnClickListener(this);
        layout_privacy = (RelativeLayout) findViewById(R.id.about_privacy_policy);
        layout_privacy.setOnClickListener(this);
        layout_version = (RelativeLayout) findViewById(R.id.about_this_version);
        layout_version.setOnClickListener(this);
        layout_push = (RelativeLayout) findViewById(R.id.preferences_setting_pn);
        layout_push.setOnClickListener(this);
        layout_reminders = (RelativeLayout) findViewById(R.id.preferences_setting_reminders);
        layout_reminders.setOnClickListener(this);
        layout_personalization = (RelativeLayout) findViewById(R.id.preferences_setting_personalization);
        layout_personalization.setOnClickListener(this);
        layout_personalization.setVisibility(View.GONE);
        layout_interested = (RelativeLayout) findViewById(R.id.preferences_setting_topics);
        layout_interested.setOnClickListener(this);
        text_review = (RelativeLayout) findViewById(R.id.main_setting_review_follow_like);
        text_review.setOnClickListener(this);
        text_contact = (RelativeLayout) findViewById(R.id.main_setting_contact_us);
        text_contact.setOnClickListener(this);
        text_return = (ImageButton) findViewById(R.id.comment_title_left);
        text_return.setOnClickListener(this);
        // The right-hand button of the shared title bar is hidden on every settings page.
        findViewById(R.id.comment_title_right).setVisibility(View.GONE);
        text_logput = (TextView) findViewById(R.id.my_account_setting_logout);
        text_logput.setOnClickListener(this);
        text_delete_my_account = (TextView) findViewById(R.id.my_account_setting_delete_my_account);
        text_delete_my_account.setOnClickListener(this);

        addOrEditLoginInfo_text = (RelativeLayout) findViewById(R.id.my_account_setting_login_info);
        addOrEditLoginInfo_text.setOnClickListener(this);
        editProfileInfoButton = findViewById(R.id.my_account_setting_edit_profile_info);
        editProfileInfoButton.setOnClickListener(this);
        aboutUS = findViewById(R.id.about_us);
        aboutUS.setOnClickListener(this);
        termsAndConditions = findViewById(R.id.terms_and_conditions);
        termsAndConditions.setOnClickListener(this);
        faq = findViewById(R.id.faq);
        faq.setOnClickListener(this);

        text_ver = (TextView) findViewById(R.id.about_app_version);
        // Tapping the version text opens the app's store page rather than the version screen.
        text_ver.setOnClickListener(v -> IntentManager.openGooglePlayStoreOfMusely(getContext()));
        subscriptionRedDotView = findViewById(R.id.subscription_red_dot);
    }

    @Override
    protected void initData() {
        // Fills the version label from the package manager. For example, versionName "3.2" and
        // versionCode 41 give "Brightnote:3.2(41)". Any exception is swallowed, so the label then
        // keeps its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            text_ver.setText(String.format("Brightnote:%s(%d)", packageInfo.versionName, packageInfo.versionCode));
        } catch (Exception e) {
        }
        // Only one branch runs. It sets the title and shows that mode's container, and the final
        // else shows the main menu for any unknown mode.
        if (mode.equalsIgnoreCase(PREFERENCES_SETTING)) {
            comment_title_text.setText(getString(R.string.settings__preferences_uc));
            preferencesSetting.setVisibility(View.VISIBLE);
            // The reminders row appears only when AlarmUtil returns a next valid reminder; a null
            // result hides it.
            Reminder reminder = AlarmUtil.getNextValidReminder();
            layout_reminders.setVisibility(reminder == null ? View.GONE : View.VISIBLE);
        } else if (mode.equalsIgnoreCase(MY_ACCOUNT_SETTING)) {
            comment_title_text.setText(getString(R.string.settings__edit_my_account_uc));
            myAccountSetting.setVisibility(View.VISIBLE);
        } else if (mode.equalsIgnoreCase(ABOUT_LIST)) {
            comment_title_text.setText(getString(R.string.settings__about_uc));
            aboutList.setVisibility(View.VISIBLE);
        } else if (mode.equalsIgnoreCase(TERMS_LIST)) {
            comment_title_text.setText(getString(R.string.terms_and_conditions));
            termsList.setVisibility(View.VISIBLE);

            // titles and urls are parallel arrays matched by index, so entry i of one must
            // describe entry i of the other. The loop is bounded by titles.length, so both arrays
            // need the same length, eight here.
            int[] titles = new int[]{
                    R.string.copyright_policy,
                    R.string.disclaimer,
                    R.string.participant_agreement,
                    R.string.musely_privacy_policy,
                    R.string.musely_seeds_terms_of_service,
                    R.string.sweepstakes_giveaways,
                    R.string.musely_mask_promotion,
                    R.string.subscription_terms
            };

            String[] urls = new String[]{
                    "/copyright",
                    "/terms/disclaimer",
                    "/terms",
                    "/privacy",
                    "/seeds",
                    "/terms/sweepstakes",
                    "/terms/mask",
                    "/terms/subscription",


            };
            // Clears the container first so rows are not stacked on top of any children it already
            // holds.
            termsList.removeAllViews();
            for (int i = 0; i < titles.length; i++) {
                View itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_setting_item, null);
                TextView text = itemView.findViewById(R.id.text);
                itemView.findViewById(R.id.icon);
                View bottomLine = itemView.findViewById(R.id.bottom_line);
                String title = getString(titles[i]);
                // Each link is the configured web server address with the relative path appended,
                // for example the base address plus "/privacy".
                String url = BuildEnvironmentManager.getInstance().getTeapotWebServerAddress() + urls[i];
                text.setText(title);
                // The listener captures this iteration's url and title locals, so each row opens
                // its own page in the in-app browser.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentManager.openInnerWebBrowser(getContext(), url, title);
                    }
                });
                // Only the last row hides its divider line.
                if (i == (titles.length - 1)) {
                    bottomLine.setVisibility(View.GONE);
                }
                // Each row is full width, and its height is 45dp converted to pixels for the
                // current screen density.
                termsList.addView(itemView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                TrusperUtils.dip2px(getContext(), 45)));
            }

        } else {
            mainSetting.setVisibility(View.VISIBLE);
        }

        supportChangeEnv();


        // Runs after the mode branch, so for anonymous users it hides the preferences, account,
        // address book and logout rows whichever page is showing.
        if (MuselyHelper.isAnonymousUser()) {
            mainSettingPreferences.setVisibility(View.GONE);
            mainSettingMyAccount.setVisibility(View.GONE);
            mainSettingAddressesBook.setVisibility(View.GONE);
            text_logput.setVisibility(View.GONE);
        }

    }

    /**
     * The membership row is visible only when both the experiment and config flags are on and the
     * stored user's getMuse() is above zero; in every other case it is hidden.
     */
    private void getMuseMembership() {
        if (ExperimentAssignments.isMPEnabled() && AppConfigHelper.isMuseMembershipEnabled()) {
            UserModel user = TrusperUtils.getUserData(getContext());
            if (user.getMuse() > 0) {
                mainSettingMuseManage.setVisibility(View.VISIBLE);
            } else {
                mainSettingMuseManage.setVisibility(View.GONE);
            }
        } else {
            mainSettingMuseManage.setVisibility(View.GONE);
        }
    }

    /**
     * When login is needed, the dot is hidden and no request is sent.
     */
    private void getChannelData() {
        if (MuselyHelper.needLogin(getContext())) {
            inquiriesRedView.setVisibility(View.GONE);
            return;
        }
        // On success, the handler adds up getNumUnread over every channel returned. For example,
        // counts 0, 2 and 1 give 3, so the dot shows; an empty list gives 0 and hides it. Data
        // that is not a List leaves the dot as it was.
        ChannelService.getInstance().getMyChannels("ni=1", new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<ChannelData> datas = (List<ChannelData>) data;
                    int totalNumUnread = 0;
                    if (datas.size() > 0)
                        for (ChannelData di : datas) {
                            totalNumUnread += di.getNumUnread();
                        }
                    inquiriesRedView.setVisibility(totalNumUnread > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }


    /**
     * 环境设置的点击事件
     *
     * @param view
     */
    private void onChangeEnvClick(View view) {
        // Hands the environment switch to DebugTools with this activity.
        DebugTools.changeEnv(getActivity());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rechecked on every onStart, so once onClick clears the preference flag, the dot stays
        // hidden when the user comes back to this screen.
        subscriptionRedDotView.setVisibility(TaUserPreference.getInstance(getContext())
                .isEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT") ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setEvent() {

        // Maps the popup's buttons to destinations. The first opens the store page, and each of
        // the others opens the social app when its package is installed, or otherwise the in-app
        // web browser.
        setPopupwindow.setDialogViewOnclickListener(new SetPopupwindow.DialogViewOnclickListener() {

            @Override
            public void onClick(int ids) {
                if (ids == R.id.popupimage1) {
                    IntentManager.openGooglePlayStoreOfMusely(getContext());
                } else if (ids == R.id.popupimage2) {
                    if (!TrusperUtils.isAppInstalled("com.twitter.android", getApplication())) {
                        Intent intent = new Intent(SettingMainActivity.this, SettingWebBrowoseActivity.class);
                        intent.putExtra("title", "Follow");
                        intent.putExtra("url", "http://twitter.com/brightnote");
                        startActivity(intent);

                    } else {
                        // ACTION_VIEW with CATEGORY_BROWSABLE and the app's own URI scheme lets
                        // the installed app handle the link.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=TWITTER_USER_ID"));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);

                    }

                } else if (ids == R.id.popupimage3) {

                    if (!TrusperUtils.isAppInstalled("com.facebook.katana", getApplication())) {
                        Intent intent = new Intent(SettingMainActivity.this, SettingWebBrowoseActivity.class);
                        intent.putExtra("title", "Like");
                        intent.putExtra("url", AppConfigHelper.getMuselyFBPageLink());
                        startActivity(intent);
                    } else {
                        // This is the only branch that catches ActivityNotFoundException; if
                        // nothing handles the app URI, it falls back to the in-app browser with
                        // the configured page link.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            IntentManager.openInnerWebBrowser(getActivity(), AppConfigHelper.getMuselyFBPageLink(), "Like");
                        }
                    }

                } else if (ids == R.id.popupimage4) {
                    if (!TrusperUtils.isAppInstalled("com.pinterest", getApplication())) {
                        Intent intent = new Intent(SettingMainActivity.this, SettingWebBrowoseActivity.class);
                        intent.putExtra("title", "Follow");
                        intent.putExtra("url", "http://www.pinterest.com/brightnote");
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://www.pinterest.com/brightnote/"));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);

                    }
                } else if (ids == R.id.popupimage5) {
                    if (!TrusperUtils.isAppInstalled("com.instagram.android", getApplication())) {
                        Intent intent = new Intent(SettingMainActivity.this, SettingWebBrowoseActivity.class);
                        intent.putExtra("title", "Follow");
                        intent.putExtra("url", "https://www.instagram.com/brightnote/");
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/brightnote/"));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // setPackage limits the https intent to the installed app, so the link
                        // opens there instead of in a browser.
                        intent.setPackage("com.instagram.android");
                        startActivity(intent);

                    }
                }
            }
        });
    }

    // Keyboard Back function
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key simply finishes this instance, and returning true marks the key as
        // consumed. Every other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    @Override
    public void onClick(View v) {

        // The first six branches match a view by reference against the stored fields, and the rest
        // match by view id. A view that matches nothing is ignored.
        if(v.equals(mainSettingPastOrders))
        {
            startActivity(IntentManager.Page.getOrdersPage(getActivity(), 0, null));
        }else if(v.equals(mainSettingSubscriptions))
        {
            // Hides the dot now and clears the stored flag, so onStart does not show it again.
            subscriptionRedDotView.setVisibility(View.GONE);
            TaUserPreference.getInstance(getContext()).setEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT", false);
            startActivity(new Intent(this, SubscriptionHistoryActivity.class));
        }
        else if (v.equals(mainSettingRewardStatus)) {
            IntentManager.Reward.view(getActivity(), null, null);
        } else if (v.equals(mainSettingPreferences)) {
            // Opens another instance of this activity in preferences mode, so each sub-page is its
            // own entry on the back stack.
            Intent intent = new Intent(this, SettingMainActivity.class);
            intent.putExtra(SETTING_MODE, PREFERENCES_SETTING);
            startActivity(intent);
        } else if (v.equals(mainSettingMyAccount)) {
            Intent intent = new Intent(this, SettingMainActivity.class);
            intent.putExtra(SETTING_MODE, MY_ACCOUNT_SETTING);
            // Request code 1 is the code onActivityResult checks, so a logout or delete finished
            // in the account page comes back here and is passed on.
            startActivityForResult(intent,1);
        } else if (v.equals(mainSettingGiftCard)) {
            // The gift card screen also uses request code 1, so an OK result with data from it
            // closes this screen too.
            startActivityForResult(new Intent(this, GiftCardBalanceAndActivity.class),1);
        } else if (v.equals(mainSettingAbout)) {
            Intent intent = new Intent(this, SettingMainActivity.class);
            intent.putExtra(SETTING_MODE, ABOUT_LIST);
            startActivity(intent);
        } else if (v.getId() == R.id.about_reward_term) {
            // Each of these rows logs its label through logEvent before it navigates.
            logEvent("Reward Point Terms");
            Intent intent = new Intent(this, SettingWebBrowoseActivity.class);
            intent.putExtra("title", getString(R.string.settings__seed_program_terms));
            intent.putExtra("url", "http://www.app-host.example/rewards?caller=app");
            startActivity(intent);
        } else if (v.getId() == R.id.about_status_term) {
            logEvent("Status Level Terms");
            Intent intent = new Intent(this, SettingWebBrowoseActivity.class);
            intent.putExtra("title", "STATUS LEVEL TERMS");
            intent.putExtra("url", "http://www.app-host.example/status?caller=app");
            startActivity(intent);
        } else if (v.getId() == R.id.about_term_of_service) {
            logEvent("Terms of Service");
            Intent intent = new Intent(this, SettingWebBrowoseActivity.class);
            intent.putExtra("title", "TERMS OF SERVICE");
            intent.putExtra("url", "http://www.app-host.example/terms?caller=app");
            startActivity(intent);
        } else if (v.getId() == R.id.about_this_version) {
            logEvent("About this Version");
            startActivity(new Intent(this, SetttingVersionActivity.class));
        } else if (v.getId() == R.id.about_privacy_policy) {
            logEvent("Privacy Policy");
            Intent intent = new Intent(this, SettingWebBrowoseActivity.class);
            intent.putExtra("title", "PRIVACY POLICY");
            intent.putExtra("url", "http://www.app-host.example/privacy?caller=app");
            startActivity(intent);
        } else if (v.getId() == R.id.preferences_setting_pn) {
            logEvent("Push Notification");

            IntentManager.CommonFragment.launchFragmentIntent(getContext(), PushNotificationsSettingFragment.class, null, 0);

        } else if (v.getId() == R.id.preferences_setting_reminders) {
            logEvent("Reminders");
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RemindersFragment.class, null, 0);
        } else if (v.getId() == R.id.preferences_setting_personalization) {
            logEvent("Personalization");
            IntentManager.go2CustomizeFeedPage(getContext(), false);
        } else if (v.getId() == R.id.preferences_setting_topics) {
            logEvent("My Interested Topics");
            Intent intent = new Intent(this, InterestsActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.main_setting_review_follow_like) {
            logEvent("Review Follow Like");
            setPopupwindow.dialogShow();
        } else if (v.getId() == R.id.main_setting_contact_us) {
            logEvent("Contact Us");
            TrusperUtils.go2Support(getContext());
        } else if (v.getId() == R.id.main_setting_addresses_book) {
            logEvent("Addresses book");
            Intent intent = new Intent(this, AddressBookActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.my_account_setting_logout) {
            logEvent("Log Out");
            // A confirmation dialog runs first, and the logout request is sent only when
            // BUTTON_YES is pressed.
            CommonAlertDialog commonAlertDialog = new CommonAlertDialog(this);
            commonAlertDialog.setTitle(getString(R.string.confirmation));
            commonAlertDialog.setContent(getResources().getString(R.string.setting__are_you_sure_you_would_like_to_logout_of_musely));
            commonAlertDialog.setDialogMode(2);
            commonAlertDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClickListener(int buttonType) {
                    if (buttonType == CommonAlertDialog.BUTTON_YES) {
                        // The progress indicator shown here is dismissed at the start of the
                        // service callback.
                        TrusperUtils.showEmptyProgress(SettingMainActivity.this);
                        UserConfigService userConfigService = new UserConfigService(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Whatever the outcome, the progress is dismissed and the screen
                                // finishes. RESULT_OK with INTENT_IS_LOGOUT is set and local credentials
                                // are cleared only when the server message code is 5000.
                                TrusperUtils.dismissProgress();
                                super.handleMessage(msg);
                                Intent returnIntent = new Intent()
                                        .putExtra(Constants.INTENT_IS_LOGOUT, true);
                                if (msg.what == ServiceRequest.MSG_SUCCESS) {
                                    // Clears the guest token and the auth token, and removes the
                                    // default CookieHandler, before the user model is reset.
                                    TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).setGuestToken("");
                                    MuselyHelper.setToken("");
                                    CookieHandler.setDefault(null);
                                    UserModel userModel = TrusperUtils.getUserInfo(SettingMainActivity.this);
                                    // The stored account pair is read before the model is reset,
                                    // so the check below sees the values saved before this logout.
                                    Pair<String, String> emailPair = TaPersistentPreferences.getInstance(getContext()).getLoginAccountInfo();
                                    if (!TextUtils.isEmpty(userModel.getLoginEmail())) {
                                        returnIntent.putExtra(Constants.INTENT_EMAIL, userModel.getLoginEmail());
                                        // The login email is saved (its password is not kept)
                                        // only when no account info is stored yet, so existing
                                        // stored info is never overwritten.
                                        if (TextUtils.isEmpty(emailPair.first)) {
                                            TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(userModel.getLoginEmail(), userModel.getPassword());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(userModel.getPassword())) {
                                        returnIntent.putExtra(Constants.INTENT_PASSWORD, userModel.getPassword());
                                    }
                                    // Both a Facebook id and a "g" type set the welcome-page flag;
                                    // for "g" users, the Google sign-out also runs.
                                    if (!TextUtils.isEmpty(userModel.getFbID())) {
                                        returnIntent.putExtra(Constants.LOGOUT_TO_WELCOME_PAGE, true);
                                    }
                                    if (userModel.getType().equalsIgnoreCase("g")) {
                                        returnIntent.putExtra(Constants.LOGOUT_TO_WELCOME_PAGE, true);
                                        TaGoogleUtils.getInstance().signOut();
                                    }
                                    // The user model is reset and saved back, and only then is
                                    // TrusperUtils.logout called; the result intent is set last.
                                    userModel.reset();
                                    TrusperUtils.setUserInfo(getApplicationContext(), userModel);
                                    TrusperUtils.logout(getContext());
                                    setResult(Activity.RESULT_OK, returnIntent);
                                }
                                finish();
                            }
                        });
                        // loginOut sends the request. The Handler above was created on the main
                        // thread, so its callback runs there and may touch views.
                        userConfigService.loginOut();
                    }
                }
            });
            commonAlertDialog.show();

        } else if (v.getId() == R.id.comment_title_left) {
            finish();

        } else if (v.getId() == R.id.my_account_setting_delete_my_account) {
            logEvent("Delete My Account");
            CommonAlertDialog commonAlertDialog = new CommonAlertDialog(this);
            commonAlertDialog.setTitle(getString(R.string.confirmation));
            commonAlertDialog.setContent(getResources().getString(R.string.setting__please_confirm_you_want_to_delete_your_account_this_action_is_irreversible));
            commonAlertDialog.setDialogMode(2);
            commonAlertDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClickListener(int buttonType) {
                    if (buttonType == CommonAlertDialog.BUTTON_YES) {
                        // The delete flow likewise waits for BUTTON_YES in a confirmation dialog
                        // before it sends the request.
                        UserSafetyService userSafetyService = new UserSafetyService(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);

                                Intent returnIntent = new Intent()
                                        .putExtra(Constants.INTENT_IS_HARD_DELETE, true);

                                boolean isDelay = false; // google需要isDelay = true,等revokeAccess finish进入loging
                                // On success the token is cleared. For "g" users, revokeAccess is
                                // given finish as its callback and isDelay is set, so the code
                                // below does not finish the screen before the revoke completes.
                                if (msg.what == Constants.RESPONSE_SUCCESS) {
                                    MuselyHelper.setToken("");
                                    UserModel userModel;
                                    userModel = TrusperUtils.getUserInfo(SettingMainActivity.this);
                                    if (userModel.getType().equalsIgnoreCase("g")) {
                                        isDelay = true;
                                        TaGoogleUtils.getInstance().revokeAccess(getActivity(), () -> finish());
                                    }
                                    userModel.reset();
                                    TrusperUtils.setUserInfo(getApplicationContext(), userModel);

                                    TrusperUtils.logout(getContext());

                                    // When login is required before the main page, the login
                                    // activity starts in a new cleared task. The method then
                                    // returns before setResult, so no hard delete flag is sent
                                    // back.
                                    if (AppConfigHelper.needLoginBeforeMainPage()) {
                                        startActivity(new Intent(getContext(), EmailLoginPopupActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                .putExtra("popup", false));

                                        finish();
                                        return;
                                    }
                                } else if (msg.what == Constants.RESPONSE_FAIL) {
                                    // On failure the server text is shown, or the default support
                                    // message if it is null or empty. The method returns without
                                    // finishing, so the user stays on this page.
                                    HttpResponseResult result = (HttpResponseResult) msg.obj;
                                    String message = result != null ? result.getResultData() : "";
                                    if (TextUtils.isEmpty(message)) {
                                        message = "Please contact Brightnote Support";
                                    }
                                    CommonAlertDialog exceptionDialog = new CommonAlertDialog(SettingMainActivity.this);
                                    exceptionDialog.setTitle("Brightnote");
                                    exceptionDialog.setContent(message);
                                    exceptionDialog.setDialogMode(1);
                                    exceptionDialog.show();
                                    return;
                                }

                                // Any code other than 5000 or 5001 also reaches this point: the
                                // screen finishes, but the hard delete flag is returned only when
                                // code 5000 cleared the local data.
                                if (msg.what == Constants.RESPONSE_SUCCESS) {
                                    setResult(Activity.RESULT_OK, returnIntent);
                                }
                                // Finishes right away unless a Google revoke is pending, in which
                                // case its callback finishes the screen.
                                if (!isDelay) {
                                    finish();
                                }
                            }
                        });
                        userSafetyService.softDeleteMyAccount();
                    }
                }
            });
            commonAlertDialog.show();
        } else if (v.getId() == R.id.my_account_setting_login_info) {
            logEvent("Add/Edit Login Info");
            Intent intent = new Intent();
            intent.setClass(this, EditLoginInfoActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.my_account_setting_edit_profile_info) {
            logEvent("Edit Profile Info");
            Intent intent = new Intent();
            intent.setClass(this, NewEditProfileActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.faq) {
            TrusperUtils.go2Support(getContext());
        } else if (v.getId() == R.id.terms_and_conditions) {
            startActivity(new Intent(this, SettingMainActivity.class)
                    .putExtra(SETTING_MODE, TERMS_LIST));
        } else if (v.getId() == R.id.about_us) {
            IntentManager.CommonFragment.launchFragmentIntent(this, AboutUSFragment.class, null, 0);
        } else if (v.getId() == R.id.main_setting_add_a_video_tip) {
            MuselyHelper.showCompleteTipDraftPopup(getActivity(), new Runnable() {
                @Override
                public void run() {
                    IntentManager.Tip.add(getContext(), true);
                }
            });
        } else if (v.getId() == R.id.main_setting_video_tips) {
            IntentManager.VideoTip.viewVideoTipsList(getContext(), 0, "");
        } else if (v.getId() == R.id.main_setting_muse_manage) {
            startActivity(new Intent(getContext(), ManagerMembershipActivity.class));
        } else if (v.getId() == R.id.main_setting_my_inquiries) {
            inquiriesRedView.setVisibility(View.GONE);
            // Opening the inquiries page is handed to loginIntercept as a Runnable, paired with
            // this activity. The dot is cleared first, whatever that call does.
            MuselyHelper.loginIntercept(getContext(), true, new Pair<>(getActivity(), new Runnable() {
                @Override
                public void run() {
                    SettingMainActivity.this.startActivity(new Intent(getActivity(), InquiriesActivity.class));

                }
            }));
        }
    }

    private void supportChangeEnv() {
    }

    /**
     * Each event is logged under the "SETTINGS" name, with a one-entry map whose "Setting" key
     * holds the row label.
     */
    private void logEvent(String what) {
        Map<String, Object> params = new HashMap<>();
        params.put("Setting", what);
        GlobalAnalytics.getInstance().log("SETTINGS", params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the child's result up only when it is RESULT_OK, the request code is 1 and data
        // is present. For example: main menu, then my account, then logout gives OK with
        // INTENT_IS_LOGOUT. The main menu then sets that same result and finishes, so the flag
        // reaches its own caller.
        if(resultCode == Activity.RESULT_OK&&requestCode==1&&data!=null){
            setResult(Activity.RESULT_OK,data);
            finish();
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
