/*
 * Runs the app's main tabbed screen. A FragmentTabHost holds five tabs (Shop, Tips, eNurse, Social
 * and Me), and a top bar shows cart, add-tip or add-discussion buttons depending on the selected
 * tab. initView builds the tabs and view models, initData applies the launching intent, and
 * setEvent wires the tab and button listeners. Each onResume calls refresh, whose network
 * callbacks push results into shared view models, preferences and tab red dots. Launch intents and
 * onNewIntent intents pick a tab and may route deep links, after a login check, into prescription,
 * treatment, chat or doctor-feedback screens.
 */
package com.syvemex.truspertips.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.search.SearchProductStoreTipActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.journey.JourneyCalendarData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.FaceRXShopTabFragment;
import com.syvemex.truspertips.fragment.MeHomeTab2Fragment;
import com.syvemex.truspertips.fragment.SocialHomeTabFragment;
import com.syvemex.truspertips.fragment.TeaDoctorFeedbackFragment;
import com.syvemex.truspertips.fragment.TipsHomeFragment;
import com.syvemex.truspertips.fragment.enurse.ENurseSelectionTabFragment;
import com.syvemex.truspertips.fragment.rx.PrescriptionListFragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.CartNumberViewModel;
import com.syvemex.truspertips.vm.HeyDocLoginBeanViewModel;
import com.syvemex.truspertips.vm.JourneyProgressDataViewModel;
import com.syvemex.truspertips.vm.NeedUpdateViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UserDataViewModel;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.FragmentTabHost;
import com.syvemex.truspertips.widget.popupWindows.AddTipOptionBottomPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main home activity with five tabs. It keeps the tab indicators and top-bar views as fields so
 * that intent handling and network callbacks can update them after setup.
 */
@DebugClassPage(related = {ENurseRXMainActivity.class, NewMainActivity.class, MainActivity.class})
public class FaceRXMainActivity extends BaseMainActivity
{
    // Log tag. handleIntent and handleDeepLink use it to dump incoming extras and deep-link
    // values.
    private static final String TAG = FaceRXMainActivity.class.getSimpleName();
    // Tab tags, which also serve as the indicator labels. The tab-change listener compares them
    // ignoring case, while setCurrentTabByTag and findFragmentByTag use them exactly.
    public static final String TAB_SHOP = "Shop";
    public static final String TAB_ENURSE = "eNurse";
    public static final String TAB_TIPS = "Tips";
    public static final String TAB_SOCIAL = "Social";
    public static final String TAB_ME = "Me";
    // Created in setTabs. Every listener, and handleIntent, reads it, so it must be set up before
    // they run.
    protected FragmentTabHost mTabHost;

    protected View topBar;
    protected View searchView;
    protected View cartLayout;
    protected View cartView;
    // Count badge attached to the cart button. The CartNumberViewModel observer in setEvent keeps
    // it in step with the shared cart count.
    private BadgeView cartBadge;
    protected View addTipView;
    protected View addDiscussionView;

    @Deprecated
    protected JourneyProgressDataViewModel progressVM;
    protected UserDataViewModel userDataVM;
    protected HeyDocLoginBeanViewModel heyDocLoginBeanVM;
    // Only read inside the 404 branch of journeyProgressCallback.
    private boolean enrolled;
    protected String deepLinkType;
    // Popup that the add-tip button opens, anchored at the clicked view, once the login
    // interception runs its runnable.
    private AddTipOptionBottomPopupWindow addTipBottomPopupWindow;
    // Public so that other code can set red dots or counts on individual tabs through
    // setRedDotVisible and setRedDotNumber.
    public TabIndicator shopIndicator;
    public TabIndicator eNurseIndicator;
    public TabIndicator tipsIndicator;
    public TabIndicator socialIndicator;
    public TabIndicator meIndicator;

    // request code
    public static final int UPDATE_USER_DATA = 17;
    // Request codes checked in onActivityResult. A RESULT_OK with 18 may carry a logout flag, and
    // 17 re-fetches user info.
    public static final int REQUEST_CODE_SETTINGS = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so the tab host and top-bar views exist before
        // the base class's own creation work runs.
        setContentView(R.layout.fragment_tabs_rx);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView()
    {
        super.initView();
        // Tabs are built first because later code, including the indicator fields used by initData
        // and setEvent, depends on mTabHost and the TabIndicator instances.
        setTabs();

        topBar = findViewById(R.id.top_bar);
        searchView = findViewById(R.id.search_view);
        cartLayout = findViewById(R.id.cart_layout);
        cartView = findViewById(R.id.cart);
        // The cart badge starts at count 0 and hidden (createBadgeView leaves it GONE). It only
        // appears once the cart-count observer receives a positive total.
        cartBadge = createBadgeView(cartView, false);
        cartBadge.setBadgeCount(0);
        addTipView = findViewById(R.id.add_tip);
        addDiscussionView = findViewById(R.id.add_discussion);
        userDataVM = getViewModel(UserDataViewModel.class);
        userDataVM.getLiveData().observe(this, new Observer<UserData>()
        {
            @Override
            public void onChanged(UserData userData)
            {
            }
        });

        // The progress view model comes from SingleViewModelProviders rather than the standard
        // provider, and it is marked persistent. Every change is mirrored into TaUserPreference by
        // the observer below, including the null that getJourneyProgressData posts for anonymous
        // users.
        progressVM = SingleViewModelProviders.of(this).get(JourneyProgressDataViewModel.class);
        progressVM.setPersistent(true);
        progressVM.getLiveData().observe(this, new Observer<JourneyProgressData>()
        {
            @Override
            public void onChanged(JourneyProgressData journeyProgressData)
            {
                TaUserPreference.getInstance(getContext()).setJourneyProgressData(journeyProgressData);
            }
        });

        addTipBottomPopupWindow = new AddTipOptionBottomPopupWindow(getActivity());
    }

    private void setTabs()
    {
        // Tab setup. Fragments go into android.R.id.tabcontent, and each tab's indicator is a
        // custom inflated TabIndicator view rather than plain text.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        //remove divider
        mTabHost.getTabWidget().setDividerDrawable(null);

        // The indicators are created in a different order from the one used to add the tabs. Tab
        // indexes follow the addTab calls: Shop 0, Tips 1, eNurse 2, Social 3, Me 4.
        eNurseIndicator = new TabIndicator(this, R.drawable.selector_enurse, TAB_ENURSE);
        shopIndicator = new TabIndicator(this, R.drawable.selector_shop, TAB_SHOP);
        tipsIndicator = new TabIndicator(this, R.drawable.selector_tips, TAB_TIPS);
        socialIndicator = new TabIndicator(this, R.drawable.selector_helpout, TAB_SOCIAL);
        meIndicator = new TabIndicator(this, R.drawable.selector_profile, TAB_ME);

        // A single Bundle with load=true is passed as the arguments for all five tab fragments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("load", true);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SHOP).setIndicator(shopIndicator.rootView), FaceRXShopTabFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_TIPS).setIndicator(tipsIndicator.rootView), TipsHomeFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ENURSE).setIndicator(eNurseIndicator.rootView), ENurseSelectionTabFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SOCIAL).setIndicator(socialIndicator.rootView), SocialHomeTabFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ME).setIndicator(meIndicator.rootView), MeHomeTab2Fragment.class, bundle);
    }

    @Override
    protected void initData()
    {
        // handleIntent runs after the base data setup, so the launch intent can switch tabs. Then
        // the eNurse tab gets a red dot while the persistent first-time flag is still set. The dot
        // and the flag are cleared together when the user first selects that tab.
        super.initData();
        handleIntent();

        if (eNurseIndicator != null)
        {
            if (TaPersistentPreferences.getInstance(getContext()).isFirstTimeForEnurseTab())
            {
                eNurseIndicator.setRedDotVisible(true);
            }
        }
    }

    // Builds a badge pinned to the top-right of targetView. It shows white text on a coral
    // background, hides itself when its text is null, and starts GONE. With bigDot the badge
    // instead becomes a padding-free dot drawable sized by dip2px(1). Callers must make it visible
    // themselves.
    protected BadgeView createBadgeView(View targetView, boolean bigDot)
    {
        BadgeView badge = new BadgeView(getContext());
        badge.setTargetView(targetView);
        badge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badge.setGravity(Gravity.CENTER);
        badge.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badge.setTextColor(getResources().getColor(R.color.white));
        badge.setText("");
        badge.setHideOnNull(true);
        if (bigDot)
        {
            int w = TrusperUtils.dip2px(getContext(), 1);
            badge.setWidth(w);
            badge.setHeight(w);
            badge.setPadding(0, 0, 0, 0);
            badge.setBackgroundResource(R.drawable.big_red_dot);
        }
        badge.setVisibility(View.GONE);
        return badge;
    }

    // Flips the debug-tool setting to the opposite of DebugTools.shouldShowDebugTool(). It returns
    // true so it can serve as a handler that consumes the event.
    private boolean toggleDebugTool(View view)
    {
        DebugTools.showDebugTool(getActivity(), !DebugTools.shouldShowDebugTool());
        return true;
    }

    // Opens the eNurse main activity and returns true so it can be used as a consuming handler.
    private boolean openENurseMain(View view)
    {
        startActivity(new Intent(getActivity(), ENurseRXMainActivity.class));
        return true;
    }

    @Override
    protected void setEvent()
    {
        // On every tab change, all three action buttons are hidden first, then at most one group
        // is shown again. For example, selecting Social leaves the top bar visible and shows only
        // the add-discussion button, while selecting Me hides the whole top bar.
        mTabHost.setOnTabChangedListener(tabId ->
        {
            topBar.setVisibility(TAB_ME.equalsIgnoreCase(tabId) ? View.GONE : View.VISIBLE);
            cartLayout.setVisibility(View.GONE);
            addTipView.setVisibility(View.GONE);
            addDiscussionView.setVisibility(View.GONE);

            if (TAB_SHOP.equalsIgnoreCase(tabId) || TAB_ENURSE.equalsIgnoreCase(tabId))
            {
                cartLayout.setVisibility(View.VISIBLE);
            }
            else if (TAB_TIPS.equalsIgnoreCase(tabId))
            {
                addTipView.setVisibility(View.VISIBLE);
            }
            else if (TAB_SOCIAL.equalsIgnoreCase(tabId))
            {
                addDiscussionView.setVisibility(View.VISIBLE);
            }

            // Selecting eNurse logs an analytics event. If its red dot is showing, whether from
            // the first-visit flag or from a dashboard checkup reminder, the dot is hidden and the
            // first-visit flag is persisted as used.
            if (TAB_ENURSE.equalsIgnoreCase(tabId))
            {
                GlobalAnalytics.getInstance().log("SELECTED_ENURSE_TAB");
                if (eNurseIndicator.redDot.getVisibility() == View.VISIBLE)
                {
                    eNurseIndicator.setRedDotVisible(false);
                    TaPersistentPreferences.getInstance(getContext()).markNotFirstTimeForEnurseTab();
                }
            }
        });

        // Replaces the tab views' default click handling. A tap on an unselected tab switches to
        // it. A tap on the tab that is already selected asks its fragment to scroll to the top, if
        // that fragment is attached and implements ScrollToTopListener.
        View.OnClickListener tabClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // indexOfChild returns -1 for a view that is not a child of the tab widget. In
                // that case the click is ignored.
                int tabIndex = mTabHost.getTabWidget().indexOfChild(v);
                if (tabIndex >= 0)
                {
                    if (tabIndex == mTabHost.getCurrentTab())
                    {
                        // re-selecting the current tab scrolls its fragment to the top
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                        if (fragment != null && fragment.isAdded() && fragment instanceof ScrollToTopListener)
                        {
                            ((ScrollToTopListener) fragment).scrollToTop();
                        }
                    }
                    else
                    {
                        mTabHost.setCurrentTab(tabIndex);
                    }
                }
            }
        };

        final TabWidget tabWidget = mTabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++)
        {
            // Attached to each tab view, one per tab added in setTabs, so all five use the same
            // click handler.
            tabWidget.getChildTabViewAt(i).setOnClickListener(tabClickListener);
        }
        searchView.setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchProductStoreTipActivity.class)));

        // The cart button opens the shopping cart with "Home Page" as the source label.
        cartView.setOnClickListener(v -> IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Home Page"));
        addTipView.setOnClickListener(v ->
        {
            // Creating a tip goes through the activity's login interception. Its runnable logs
            // CLICK_ADD_TIP_BUTTON with From=Main Tip Page and shows the add-tip popup anchored at
            // the clicked button.
            loginIntercept(true, new LoginRunnable("To create a tip")
            {
                @Override
                public void run()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("From", "Main Tip Page");
                    GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_BUTTON", params);
                    addTipBottomPopupWindow.showDialog(v, null, null);
                }
            });
        });
        addDiscussionView.setOnClickListener(view ->
        {
            // Creating a discussion uses MuselyHelper's login interception with a context/runnable
            // pair. The runnable logs CLICK_ADD_POST_BUTTON as a public post from the main social
            // page and opens the post editor through IntentManager.Post.add.
            MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), new LoginRunnable("To create a discussion")
            {
                @Override
                public void run()
                {
                    Map params = new HashMap();
                    params.put("From", "Main Social Page");
                    params.put("Visibility", "Public");
                    GlobalAnalytics.getInstance().log("CLICK_ADD_POST_BUTTON", params);
                    Bundle bundle = new Bundle();
                    IntentManager.Post.add(getContext(), "Main Social Page", getActivity(), 1000, bundle);
                }

            }));

        });

        // Shared, persistent cart count. getCartNum and the logout path in onActivityResult write
        // it, and this observer mirrors it onto the cart badge. A null value changes nothing, 3
        // shows "3", and 0 or less hides the badge.
        SingleViewModelProviders.ofViewModel(CartNumberViewModel.class).setPersistent(true).getLiveData().observe(this, new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer total)
            {
                if (total != null)
                {
                    if (total > 0)
                    {
                        cartBadge.setBadgeCount(total);
                        cartBadge.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cartBadge.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent replaces the stored intent, so the handleIntent call below, which reads
        // getIntent(), acts on the new intent rather than the one that first launched the
        // activity.
        super.onNewIntent(intent);
        if (intent != null)
        {
            setIntent(intent);
        }
        handleIntent();
    }

    protected void handleIntent()
    {
        // Routes the current intent. The main-page extra picks the tab; seeMore=true also selects
        // Shop. With no matching page, a "search" extra of "group" opens the groups screen. After
        // the tab choice, deep links are always checked.
        Intent intent = getIntent();
        if (intent == null)
        {
            return;
        }
        LogUtils.d(TAG, TAG + " intent data: " + TrusperUtils.dumpBundle(intent.getExtras()));
        String mainPage = intent.getStringExtra(Constants.INTENT_MAIN_PAGE);
        String search = intent.getStringExtra("search");
        boolean seeMore = intent.getBooleanExtra("seeMore", false);

        // The eNurse page value is compared case-sensitively, while the Tips, Social and Me values
        // are compared ignoring case.
        if (Constants.INTENT_MAIN_ENURSE.equals(mainPage))
        {
            mTabHost.setCurrentTabByTag(TAB_ENURSE);
        }
        else if (Constants.INTENT_MAIN_SHOP.equals(mainPage) || seeMore)
        {
            mTabHost.setCurrentTabByTag(TAB_SHOP);
            // The fragment is looked up after the tab's fragment transaction has run, so the Rx
            // and tag extras reach the shop fragment even when it was not yet attached.
            mTabHost.post(() ->
            {
                // The lookup by TAB_SHOP relies on the tab tag also being the fragment tag, which
                // the re-select handler in setEvent relies on too. A non-empty Rx extra opens page
                // 0 and starts buying that prescription. Otherwise page 1 opens and, if a tag
                // extra is present, scrolls to that shop section.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_SHOP);
                if (fragment instanceof FaceRXShopTabFragment)
                {
                    FaceRXShopTabFragment shopTabFragment = (FaceRXShopTabFragment) fragment;
                    String rx = intent.getStringExtra("Rx");
                    if (!TextUtils.isEmpty(rx))
                    {
                        shopTabFragment.setCurrentItem(0);
                        shopTabFragment.buyFaceRx(rx);
                    }
                    else
                    {
                        shopTabFragment.setCurrentItem(1);
                        String tab = intent.getStringExtra("tag");
                        if (!TextUtils.isEmpty(tab))
                        {
                            shopTabFragment.scrollToShopSection(tab);
                        }
                    }
                }
            });
        }
        else if (Constants.INTENT_MAIN_TIPS.equalsIgnoreCase(mainPage))
        {
            mTabHost.setCurrentTabByTag(TAB_TIPS);
            // The current tab's fragment is fetched right after switching. If it is the Tips
            // fragment and the intent has a non-empty tag extra, the list scrolls to that tag.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
            if (fragment instanceof TipsHomeFragment)
            {
                TipsHomeFragment tab = (TipsHomeFragment) fragment;
                String tag = intent.getStringExtra("tag");
                if (!TextUtils.isEmpty(tag))
                {
                    tab.scrollTo(tag);
                }
            }
        }
        else if (Constants.INTENT_MAIN_SOCIAL.equalsIgnoreCase(mainPage))
        {
            mTabHost.setCurrentTabByTag(TAB_SOCIAL);
        }
        else if (Constants.INTENT_MAIN_ME.equalsIgnoreCase(mainPage))
        {
            mTabHost.setCurrentTabByTag(TAB_ME);
        }
        else
        {
            if (!TextUtils.isEmpty(search))
            {
                // The search extra is removed before it is acted on, so a later handleIntent on
                // the same intent does not open the groups screen again.
                intent.removeExtra("search");
                if ("group".equalsIgnoreCase(search))
                {
                    startActivity(new Intent(getActivity(), GroupsSocialActivity.class));
                }
            }
        }
        // Deep links are checked after tab selection on every path through handleIntent, including
        // when no main page was given.
        handleDeepLink(intent);
    }

    protected void handleDeepLink(Intent intent)
    {
        if (intent != null)
        {
            // doctorId defaults to 0 when absent, and the RATE-DOCTOR branch below ignores any
            // value that is not positive.
            final String deepLinkType = intent.getStringExtra("deepLinkType");
            final String visitId = intent.getStringExtra("visitId");
            final int doctorId = intent.getIntExtra("doctorId", 0);
            if (!TextUtils.isEmpty(deepLinkType))
            {
                LogUtils.d(TAG, String.format("Handle deep link: %s, visitId: %s", deepLinkType, visitId));
                // The deepLinkType extra is removed once read, so a later pass over the same
                // intent does not run the deep link again. The visitId and doctorId extras stay in
                // the intent.
                intent.removeExtra("deepLinkType");
                // The three Face Rx deep links are matched ignoring case. All three run only after
                // MuselyHelper.loginInterceptWithENurseHints and doWithBoughtFaceRx have run the
                // nested runnables; which target runs is decided inside the innermost runnable.
                if ("FACE-RX-TREATMENT".equalsIgnoreCase(deepLinkType)
                        || "FACE-RX-MESSAGE".equalsIgnoreCase(deepLinkType)
                        || "RX-PAYMENT".equalsIgnoreCase(deepLinkType))
                {
                    Pair<Object, Runnable> pair = new Pair<>(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MuselyHelper.doWithBoughtFaceRx((FaceRXMainActivity) getActivity(), 0, new LoginRunnable()
                            {
                                @Override
                                public void run()
                                {
                                    if ("FACE-RX-MESSAGE".equalsIgnoreCase(deepLinkType))
                                    {
                                        faceRxMessage();
                                    }
                                    else if ("FACE-RX-TREATMENT".equalsIgnoreCase(deepLinkType))
                                    {
                                        faceRxTreatment(visitId);
                                    }
                                    else if ("RX-PAYMENT".equalsIgnoreCase(deepLinkType))
                                    {
                                        // For a payment link, delId starts from visitId. When the
                                        // runnable's obj holds a prescription list, each
                                        // prescription is checked. For example, with visitId empty
                                        // and prescriptions [a (paid), b (payment failed)], the
                                        // loop sets both=true and delId="b". With none failed,
                                        // delId falls back to the first item's id "a" and both
                                        // stays false.
                                        boolean both = false;
                                        String delId = visitId;
                                        if (obj instanceof List)
                                        {
                                            List<Prescription> prescriptions = (List<Prescription>) obj;
                                            if (prescriptions.size() > 0)
                                            {
                                                for (Prescription prescription : prescriptions)
                                                {
                                                    if (prescription.isDidPaymentFail())
                                                    {
                                                        both = true;
                                                        if (TextUtils.isEmpty(delId))
                                                        {
                                                            delId = prescription.getExternalId();
                                                        }
                                                    }
                                                }
                                                if (TextUtils.isEmpty(delId))
                                                {
                                                    delId = prescriptions.get(0).getExternalId();
                                                }
                                            }
                                        }
                                        prescriptionDetails(delId, both);
                                    }
                                }
                            }, null);
                        }
                    });

                    // The pair links the activity to the runnable above. MuselyHelper decides,
                    // through login and eNurse hints, when that runnable runs.
                    MuselyHelper.loginInterceptWithENurseHints(getContext(), pair);
                }
                else if ("RATE-DOCTOR".equals(deepLinkType))
                {
                    if (doctorId > 0)
                    {
                        MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), new LoginRunnable()
                        {
                            @Override
                            public void run()
                            {
                                Runnable runnable = () ->
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("doctorId", doctorId);
                                    bundle.putString("from", "deeplink");
                                    IntentManager.CommonFragment.launchFragmentIntent(getActivity(), TeaDoctorFeedbackFragment.class, bundle, 0);
                                };
                                // The feedback screen opens 1300 ms later when needLogin is set,
                                // and immediately otherwise.
                                mHandler.postDelayed(runnable, needLogin ? 1300 : 0);
                            }
                        }));
                    }
                }
            }
        }
    }

    // Passes every extra from the current intent through to the doctor chat screen, then adds
    // from=deeplink. Because of this, the chat screen sees the same deep-link fields, such as
    // visitId, that the activity received.
    protected void faceRxMessage()
    {
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
        {
            bundle.putAll(intent.getExtras());
        }
        bundle.putString("from", "deeplink");
        IntentManager.Page.chatWithDoctorDetail(getContext(), bundle, 0, getContext(), "");
    }

    // Starts a small back stack: the prescription list, with the treatment page for visitId on top
    // when visitId is non-empty. Backing out of the treatment page then lands on the list instead
    // of the home tabs.
    protected void faceRxTreatment(String visitId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("from", "deeplink");
        List<Intent> intents = new ArrayList<>();
        Intent prescriptionIntent = IntentManager.CommonFragment.generateFragmentIntent(getContext(), PrescriptionListFragment.class, bundle);
        intents.add(prescriptionIntent);
        if (!TextUtils.isEmpty(visitId))
        {
            Intent treatmentIntent = IntentManager.FaceRx.viewTreatmentPage(getContext(), visitId, bundle, null);
            intents.add(treatmentIntent);
        }
        startActivities(intents.toArray(new Intent[0]));
    }

    // With a non-empty id, opens the prescription page in payment-editing mode. The both flag
    // carries over whether any of the user's prescriptions had a failed payment. An empty id does
    // nothing.
    protected void prescriptionDetails(String delId, boolean both)
    {
        if (!TextUtils.isEmpty(delId))
        {
            List<Intent> intents = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putString("from", "deeplink");
            bundle.putString("visitId", delId);
            bundle.putBoolean("editPayment", true);
            bundle.putBoolean("both", both);
            IntentManager.FaceRx.viewPrescriptionPage(getContext(), bundle);
        }
    }

    @Override
    protected void refresh()
    {
        // Each of these requests checks its own login or anonymous state, so refresh can be called
        // for guests too.
        getCartNum();
        getUserInfo();
        getBadgeData();
        getJourneyDashboard();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshing on every resume keeps the cart count, user data, badges and dashboard
        // reminders current after returning from other screens.
        refresh();
    }

    protected void getCartNum()
    {
        // Anonymous users never request a cart count, so the badge keeps whatever the shared count
        // already holds.
        if (MuselyHelper.isAnonymousUser())
        {
            return;
        }

        CartService.getInstance().getCartCount(new BasicHttpResponseHandler(mHandler)
        {
            @Override
            public void onSucceed(HttpResponseResult result, Object data)
            {
                if (data instanceof Integer)
                {
                    int count = (Integer) data;
                    // Only an Integer result is published. The CartNumberViewModel observer in
                    // setEvent then shows or hides the cart badge.
                    SingleViewModelProviders.ofViewModel(CartNumberViewModel.class).getLiveData().setValue(count);
                }
            }
        });
    }

    @Override
    protected void getUserInfo()
    {
        // User info is fetched only for a logged-in user. Otherwise the base implementation is
        // skipped entirely.
        if (!isLogined())
        {
            return;
        }
        super.getUserInfo();
    }

    @Override
    protected void updateUserView(UserData userData)
    {
        super.updateUserView(userData);
        // Publishes the user to userDataVM after the base view update, so observers of that view
        // model receive each user refresh.
        userDataVM.getLiveData().setValue(userData);
    }

    private void showRedDot(BadgeView badge, boolean show)
    {
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // After a token change, observers of NeedUpdateViewModel receive TRUE, but only while the user
    // is logged in.
    @Override
    protected void onTokenChange()
    {
        super.onTokenChange();
        if (isLogined())
        {
            NeedUpdateViewModel viewModel = ViewModelProviders.of(this).get(NeedUpdateViewModel.class);
            viewModel.getLiveData().setValue(Boolean.TRUE);
        }
    }

    protected void getJourneyProgressData()
    {
        if (MuselyHelper.isAnonymousUser())
        {
            // Anonymous users get null progress, which the progressVM observer also writes to
            // TaUserPreference. Neither the progress nor the calendar request is made.
            this.progressVM.getLiveData().setValue(null);
            return;
        }
        String journeyId = TaPersistentPreferences.getInstance(getContext()).getJourneyId();
        // Progress is requested only when a journey id has been stored, with the local time zone
        // and nps=1. The calendar request below is made whether or not a journey id exists.
        if (!TextUtils.isEmpty(journeyId))
        {
            Map<String, String> params = new HashMap<>();
            params.put("ltz", TrusperUtils.getLocalTimeZone());
            params.put("nps", "1");
            JourneyApiService journeyApiService = ApiFactory.getTeapotApi(JourneyApiService.class);
            journeyApiService.getProgress(journeyId, params).enqueue(journeyProgressCallback);
        }
        getJourneyCalendar();
    }

    protected BasicHttpResultResponseCallback journeyProgressCallback = new BasicHttpResultResponseCallback(getActivity())
    {
        @Override
        public void onSucceed(HttpResponseResult result, Object data)
        {
            super.onSucceed(result, data);
            if (data instanceof JourneyProgressData)
            {
                JourneyProgressData progressData = (JourneyProgressData) data;
                int journeyId = progressData.getJourneyId();
                // A positive journey id from the server is stored, so the next
                // getJourneyProgressData call can request progress for that journey.
                if (journeyId > 0)
                {
                    TaPersistentPreferences.getInstance(FaceRXMainActivity.this.getContext()).setJourneyId(String.valueOf(journeyId));
                }
                // fall back to the latest previous step when there is no current one
                if (progressData.getCurrentStepProgressData() == null)
                {
                    List<JourneyStepProgressData> previousStepProgressDataList = progressData.getPreviousProgressDataList();
                    if (previousStepProgressDataList != null && previousStepProgressDataList.size() > 0)
                    {
                        // When there is no current step, the first entry of the previous-step list
                        // becomes the current step. An empty or missing list leaves it null before
                        // the data is published.
                        progressData.setCurrentStepProgressData(previousStepProgressDataList.get(0));
                    }
                }
                progressVM.getLiveData().setValue(progressData);
            }
        }

        @Override
        public void onFailed(HttpResponseResult result, Object data)
        {
            super.onFailed(result, data);
            // Only a 404 result gets a branch here, and it depends on the enrolled flag.
            if (result != null && result.resultCode == 404)
            {
                if (enrolled)
                {
                }
            }
        }
    };

    protected void getJourneyDashboard()
    {
        // The dashboard is skipped for users who are not logged in, so their eNurse dot keeps its
        // current state.
        if (!isLogined())
        {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        JourneyApiService apiService = ApiFactory.getTeapotApi(JourneyApiService.class);
        apiService.getDashboard(params).enqueue(new BasicHttpResultResponseCallback(getActivity())
        {
            @Override
            public void onSucceed(HttpResponseResult result, Object data)
            {
                super.onSucceed(result, data);
                if (data instanceof JourneyDashboardData)
                {
                    JourneyDashboardData dashboardData = (JourneyDashboardData) data;
                    // Each dashboard item's rx type is saved under its id, and the eNurse dot is
                    // turned on when any item needs a checkup. For items [no checkup, checkup],
                    // the dot is shown. For an empty or missing list, reminderVisible stays false
                    // and the dot is hidden, which also removes a first-visit dot set in initData.
                    boolean reminderVisible = false;
                    if (dashboardData != null)
                    {
                        List<JourneyDashboardItemData> itemDataList = dashboardData.getDashboardItemDataList();
                        if (itemDataList != null && !itemDataList.isEmpty())
                        {
                            for (int i = 0; i < itemDataList.size(); i++)
                            {
                                JourneyDashboardItemData itemData = itemDataList.get(i);
                                MuselyHelper.saveJourneyTypeStr(itemData.getId(), itemData.getRxType());
                                if (itemData.needCheckup())
                                {
                                    reminderVisible = true;
                                }
                            }
                        }
                    }
                    eNurseIndicator.setRedDotVisible(reminderVisible);
                }
            }
        });
    }

    protected void getJourneyCalendar()
    {
        Map<String, String> params = new HashMap<>();
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        JourneyApiService apiService = ApiFactory.getTeapotApi(JourneyApiService.class);
        // Fetches the "facerx" calendar for the local time zone and stores a JourneyCalendarData
        // result in TaUserPreference. Other result types are ignored.
        apiService.getCalendar("facerx", params).enqueue(new BasicHttpResultResponseCallback(getActivity())
        {
            @Override
            public void onSucceed(HttpResponseResult result, Object data)
            {
                if (data instanceof JourneyCalendarData)
                {
                    JourneyCalendarData journeyCalendarData = (JourneyCalendarData) data;
                    TaUserPreference.getInstance(FaceRXMainActivity.this.getContext()).setJourneyCalendarData(journeyCalendarData);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_SETTINGS:
                    if (data != null)
                    {
                        final boolean isLogout = data.getBooleanExtra(Constants.INTENT_IS_LOGOUT, false);
                        if (isLogout)
                        {
                            // A logout reported by settings sets the last-shown time of the
                            // auth-out dialog to 5 * 1000 = 5000 ms in the future. The cart count
                            // is then reset to 0, which the observer turns into a hidden badge,
                            // and the social and me dots are hidden.
                            authOutDialogLastShownTime = System.currentTimeMillis() + 5 * 1000;
                            SingleViewModelProviders.ofViewModel(CartNumberViewModel.class).getLiveData().setValue(0);
                            showRedDot(cartBadge, false);
                            socialIndicator.setRedDotVisible(false);
                            meIndicator.setRedDotVisible(false);
                            // Without a token, the switch to a guest session is logged as a SIGNUP
                            // event of type Guest, and a new guest token is requested. userDataVM
                            // is cleared in either case.
                            if (TextUtils.isEmpty(SystemApi.TOKEN_STR))
                            {
                                Map<String, String> params = new HashMap<>();
                                params.put("Type", "Guest");
                                params.put("From", "User Logout");
                                GlobalAnalytics.getInstance().log("SIGNUP", params);
                                getNewGuestToken();
                            }
                            userDataVM.getLiveData().setValue(null);
                        }
                    }
                    break;
                case UPDATE_USER_DATA:
                    // Returning from a user-data update re-fetches the user, which goes through
                    // updateUserView and then userDataVM.
                    getUserInfo();
                    break;
            }
        }
    }

    // View holder for one tab's custom indicator, which has an icon, a label, a number badge and a
    // red dot. The number badge and the red dot are treated as alternatives.
    public static class TabIndicator
    {
        public View rootView;
        public ImageView icon;
        public TextView textView;
        public TextView badge;

        public ImageView redDot;

        public TabIndicator(Context context, int iconRes, String text)
        {
            // The layout is inflated without a parent because the tab host attaches rootView
            // itself when it is set as the tab indicator.
            rootView = LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
            icon = (ImageView) rootView.findViewById(R.id.icon);
            textView = (TextView) rootView.findViewById(R.id.text);
            badge = (TextView) rootView.findViewById(R.id.tab_badga);
            redDot = (ImageView) rootView.findViewById(R.id.tab_reddot);
            // An iconRes of 0 or below keeps whatever icon the layout already provides.
            if (iconRes > 0)
            {
                icon.setImageResource(iconRes);
            }
            textView.setText(text);
        }

        /**
         * Showing the dot also hides the number badge. Hiding the dot leaves the badge as it is.
         * For example, setRedDotNumber(5) followed by setRedDotVisible(true) ends with only the
         * dot visible.
         */
        public void setRedDotVisible(boolean visible)
        {
            if (visible)
            {
                redDot.setVisibility(View.VISIBLE);
                badge.setVisibility(View.GONE);
            }
            else
            {
                redDot.setVisibility(View.GONE);
            }
        }

        /**
         * A positive number shows the count and hides the red dot, so 5 displays "5". Zero or a
         * negative number hides only the badge and leaves the red dot unchanged.
         */
        public void setRedDotNumber(int number)
        {
            if (number > 0)
            {
                badge.setText(String.valueOf(number));
                badge.setVisibility(View.VISIBLE);
                redDot.setVisibility(View.GONE);
            }
            else
            {
                badge.setVisibility(View.GONE);
            }
        }
    }
}
