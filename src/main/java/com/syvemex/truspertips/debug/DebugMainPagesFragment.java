/*
 * Builds a screen of labelled buttons, each of which opens one app page: an Activity, a fragment
 * hosted through IntentManager, or a web page. createButtons registers every entry through the
 * base class's createButton helper, and initData sets the screen title. Most click handlers follow
 * one pattern: they check that the fragment still has an Activity, then start an explicit Intent
 * or pass a fragment class, an arguments Bundle and 0 to
 * IntentManager.CommonFragment.launchFragmentIntent. Grouped entries open a BasicPopup instead.
 * The popup's own buttons are routed back into the fragment's three-argument createButton, with
 * contentLayout as the target. Many entries forward this fragment's getArguments(), so the
 * arguments this screen was opened with reach the launched page.
 */
package com.syvemex.truspertips.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syvemex.truspertips.activity.FaceRXMainActivity;
import com.syvemex.truspertips.activity.MainActivity;
import com.syvemex.truspertips.activity.NewMainActivity;
import com.syvemex.truspertips.activity.VideoTipsListActivity;
import com.syvemex.truspertips.activity.login.HeyDoctorLoginPopupActivity;
import com.syvemex.truspertips.activity.mp.AddressBookActivity;
import com.syvemex.truspertips.activity.profile.MyRewardsActivity;
import com.syvemex.truspertips.activity.profile.NewRewardActivity;
import com.syvemex.truspertips.activity.tip.DemoVideoTestActivity;
import com.syvemex.truspertips.fragment.FaceRxResultsFragment;
import com.syvemex.truspertips.fragment.MeHomeTabFragment;
import com.syvemex.truspertips.fragment.MuselyWorksFragment;
import com.syvemex.truspertips.fragment.PaymentMethodFragment;
import com.syvemex.truspertips.fragment.SubscriptionListFragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxFeed2Fragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxHowToHearUsFragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxTrafficSourceSurveyFragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxTrafficSourceSurveyV3Fragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxYouAreAllSetFragment;
import com.syvemex.truspertips.fragment.enurse.NeckProductFeedFragment;
import com.syvemex.truspertips.fragment.enurse.RxFeedFragment;
import com.syvemex.truspertips.fragment.enurse.SpotFeedFragment;
import com.syvemex.truspertips.fragment.feed.FaceRXCart4NewFragment;
import com.syvemex.truspertips.fragment.feed.FaceRxProductFeed4Fragment;
import com.syvemex.truspertips.fragment.feed.FaceRxTreatmentFeed4StartFragment;
import com.syvemex.truspertips.fragment.feed.NeckRxProductFeed4Fragment;
import com.syvemex.truspertips.fragment.feed.NeckRxTreatmentFeed4StartFragment;
import com.syvemex.truspertips.fragment.feed.RxFeed2Fragment;
import com.syvemex.truspertips.fragment.feed.SpotRxProductFeed4Fragment;
import com.syvemex.truspertips.fragment.feed.SpotRxTreatmentFeed4StartFragment;
import com.syvemex.truspertips.fragment.feed3.FaceRxFeed3StartFragment;
import com.syvemex.truspertips.fragment.feed3.NeckTreatmentFeed3StartFragment;
import com.syvemex.truspertips.fragment.feed3.SpotFeed3StartFragment;
import com.syvemex.truspertips.fragment.rx.PrescriptionListFragment;
import com.syvemex.truspertips.fragment.rx.SelectRxTreatmentsNewFragment;
import com.syvemex.truspertips.fragment.rx.TreatmentCartFragment;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

/**
 * Overrides createButtons and initData. It keeps no fields of its own, so every handler reads the
 * fragment's state at click time through getActivity(), getContext() and getArguments().
 */
public class DebugMainPagesFragment extends DebugToolBaseFragment {


    /**
     * Registers entries in source order with the two-argument createButton. The one
     * createSeparatorLine call falls between the "Old Main Pages" entry and the "TeaDoc Login"
     * entry.
     */
    @Override
    protected void createButtons() {
        createButton("FaceRx Products", v->{
            // The getActivity() check makes a click do nothing once the fragment has no Activity.
            // In that state getContext() would not give a usable context for the launch.
            if(getActivity() != null){
                // Passes getArguments() through unchanged. If this fragment was created without
                // arguments, that value is null and the launched fragment receives null as well.
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), DebugFaceRxProductsFragment.class, getArguments(), 0);
            }
        });
        createButton("You're All Set", v->{
            if(getActivity() != null){
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxYouAreAllSetFragment.class, getArguments(), 0);
            }
        });

        // Unlike the "Old Support page" entry below, this address depends on the active build
        // environment rather than a fixed string.
        createButton("New Support page", v->{
            if(getActivity() != null){
                // The URL is the BuildEnvironmentManager singleton's server address followed by
                // "/support". If the base address is "S", the page opened is "S/support", and
                // "Support" is passed as the title argument.
                IntentManager.openInnerWebBrowser(getContext(),
                        BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/support",
                        "Support");
            }
        });

        createButton("Old Support page", v->{
            if(getActivity() != null){
                // The address is a literal, so it stays the same whichever build environment is
                // selected.
                IntentManager.openInnerWebBrowser(getContext(), "http://support.vendor.example","Support");
            }
        });

        createButton("Old FAQ", v->{
            if(getActivity() != null){
                // Passes null as the second argument, so no extra data goes to the FAQ page.
                IntentManager.FAQ.viewFAQMainPage(getContext(), null );
            }
        });

        // Same launch pattern as the first entry, but it targets another screen in this debug
        // package.
        createButton("Search Posts", v ->{
            if(getActivity() != null){
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), DebugSearchPostsFragment.class, getArguments(), 0);
            }
        });

        createButton("Acme Works", v ->{
            if(getActivity() != null){
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyWorksFragment.class, getArguments(), 0);
            }
        });

        // The three "How to Hear US" entries each open a different survey fragment class. All
        // three get the same forwarded arguments, so they can be compared side by side.
        createButton("How to Hear US(V3 New)", v ->{
            if(getActivity() != null){
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxTrafficSourceSurveyV3Fragment.class, getArguments(), 0);
            }
        });

        createButton("How to Hear US(V2)", v ->{
            if(getActivity() != null){
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxTrafficSourceSurveyFragment.class, getArguments(), 0);
            }
        });


        createButton("How to Hear US", v ->{
            if(getActivity() != null){
               IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxHowToHearUsFragment.class, getArguments(), 0);
            }
        });

        // This handler has no getActivity() check. It passes the Activity itself as the context
        // and null as the arguments.
        createButton("FaceRx User Results", v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), FaceRxResultsFragment.class, null, 0);
        });

        // Uses an anonymous View.OnClickListener rather than a lambda. The behaviour is the same,
        // and the unqualified getActivity()/startActivity calls still resolve to the fragment.
        createButton("Current Main page", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    // The Intent comes from IntentManager.MainPage.generateMainIntent rather than
                    // naming an Activity class here. This entry therefore follows whatever that
                    // method selects as the main page.
                    startActivity(IntentManager.MainPage.generateMainIntent(getContext()));
                }
            }
        });

        createButton("Newest Treatment Cart", new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if(getActivity() != null){
                    // Sends a new empty Bundle instead of getArguments(), so the cart page never
                    // sees this screen's arguments. It gets a non-null bundle even when this
                    // fragment has none.
                    Bundle args = new Bundle();
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), TreatmentCartFragment.class, args, 0);
                }
            }
        });

        createButton("Old New Cart 4", new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if(getActivity() != null){
                    // Same as the previous entry: a fresh empty Bundle, so the arguments are
                    // always non-null and empty.
                    Bundle args = new Bundle();
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRXCart4NewFragment.class, args, 0);
                }
            }
        });

        // Opens a popup of grouped buttons instead of launching directly. The outer click's view v
        // becomes the popup's show anchor.
        createButton("Old Feeds v3", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    new BasicPopup(getActivity()){
                        // Fills the popup when BasicPopup calls initWidget. super.initWidget()
                        // runs first so the base popup's setup is done before any buttons are
                        // added to contentLayout.
                        @Override
                        protected void initWidget() {
                            super.initWidget();
                            // This unqualified call resolves to the anonymous class's own
                            // two-argument createButton, declared at the end of the class body.
                            // The button therefore goes into the popup rather than the fragment's
                            // list.
                            createButton("Main Feed v1", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Qualified with DebugMainPagesFragment.this so the Activity,
                                    // Context and arguments come from the fragment and not from
                                    // any same-named member of the popup.
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), RxFeedFragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });

                            createButton("FaceRx Feed(Product)v2", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), FaceRxFeed2Fragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });

                            createButton("Old FaceRx Feed(Treatment)v3", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), FaceRxFeed3StartFragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });

                            createButton("SpotRx Feed(Product)v1", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), SpotFeedFragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });

                            createButton("Old SpotRx Feed(Treatment)v3", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), SpotFeed3StartFragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });

                            // Lambda form of the same listener. It still needs explicit
                            // DebugMainPagesFragment.this qualification because it runs inside the
                            // popup's class body.
                            createButton("NeckRx Feed(Product)v1", (v) -> {
                                if(DebugMainPagesFragment.this.getActivity() != null){
                                    IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), NeckProductFeedFragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                }
                            });

                            createButton("Old NeckRx Feed(Treatment)v3", (v) -> {
                                if(DebugMainPagesFragment.this.getActivity() != null){
                                    IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), NeckTreatmentFeed3StartFragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                }
                            });
                        }
                        // Redirects the popup's two-argument createButton calls to the fragment's
                        // three-argument version. Because it passes contentLayout as the target,
                        // the Button that is created is returned to the caller.
                        public Button createButton(String name, View.OnClickListener listener) {
                            return DebugMainPagesFragment.this.createButton(name, listener, contentLayout);
                        }
                    }.show(v);
                }
            }
        });

        // Builds a second popup with the same structure as the v3 group. It adds an explanatory
        // text line above its buttons.
        createButton("Old Feeds v4", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    new BasicPopup(getActivity()){
                        @Override
                        protected void initWidget() {
                            super.initWidget();
                            // Called before any createButton in this initWidget, so the note is
                            // added to contentLayout ahead of the feed buttons.
                            DebugMainPagesFragment.this.createTextView("Below was v4 feeds which have no chance to be released.", contentLayout);
                            // Like the v3 group, each handler here forwards the fragment's
                            // getArguments() and relies on the forwarding createButton declared
                            // below.
                            createButton("Main Feed v2", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), RxFeed2Fragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });
                            createButton("FaceRx Feed(Product)v4", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), FaceRxProductFeed4Fragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });

                            createButton("FaceRx Feed(Treatment)v4", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), FaceRxTreatmentFeed4StartFragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });

                            createButton("SpotRx Feed(Product)v4", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), SpotRxProductFeed4Fragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });

                            createButton("SpotRx Feed(Treatment)v4", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(DebugMainPagesFragment.this.getActivity() != null){
                                        IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), SpotRxTreatmentFeed4StartFragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                    }
                                }
                            });

                            createButton("NeckRx Feed(Product)v4", (v) -> {
                                if(DebugMainPagesFragment.this.getActivity() != null){
                                    IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), NeckRxProductFeed4Fragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                }
                            });

                            createButton("NeckRx Feed(Treatment)v4", (v) -> {
                                if(DebugMainPagesFragment.this.getActivity() != null){
                                    IntentManager.CommonFragment.launchFragmentIntent(DebugMainPagesFragment.this.getContext(), NeckRxTreatmentFeed4StartFragment.class, DebugMainPagesFragment.this.getArguments(), 0);
                                }
                            });

                        }
                        // Same forwarding as in the v3 popup. Each anonymous popup must declare
                        // its own copy, because these classes are separate and share nothing.
                        public Button createButton(String name, View.OnClickListener listener) {
                            return DebugMainPagesFragment.this.createButton(name, listener, contentLayout);
                        }
                    }.show(v);
                }
            }
        });

        // Opens the Me tab fragment on its own page, with the forwarded arguments.
        createButton("Old Me Tab", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), MeHomeTabFragment.class, getArguments(), 0);
                }
            }
        });

        // Popup group for the two reward Activities. The lambda's v is passed to show as the
        // anchor.
        createButton("Old Rewards", v -> {
            if(getActivity() != null){
                new BasicPopup(getActivity()){
                    @Override
                    protected void initWidget() {
                        super.initWidget();
                        createButton("Old Rewards", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(DebugMainPagesFragment.this.getActivity() != null){
                                    // Starts the Activity with an explicit Intent that carries no
                                    // extras, so getArguments() is not forwarded here.
                                    DebugMainPagesFragment.this.startActivity(new Intent(DebugMainPagesFragment.this.getActivity(), MyRewardsActivity.class));
                                }
                            }
                        });
                        // Same pattern, aimed at the other rewards Activity. It is also started
                        // without extras.
                        createButton("Non-mp", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(DebugMainPagesFragment.this.getActivity() != null){
                                    DebugMainPagesFragment.this.startActivity(new Intent(DebugMainPagesFragment.this.getActivity(), NewRewardActivity.class));
                                }
                            }
                        });
                    }
                    // Forwarding method again. Without it, the unqualified createButton calls
                    // above would not target contentLayout.
                    public Button createButton(String name, View.OnClickListener listener) {
                        return DebugMainPagesFragment.this.createButton(name, listener, contentLayout);
                    }
                }.show(v);
            }

        });

        // Popup listing three main-page Activities. Each one is started with a bare explicit
        // Intent built from getContext().
        createButton("Old Main Pages", v -> {
            if(getActivity() != null){
                new BasicPopup(getActivity()){
                    @Override
                    protected void initWidget() {
                        super.initWidget();
                        createButton("FaceRXMainActivity", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(DebugMainPagesFragment.this.getActivity() != null){
                                    // Built with getContext(), while the rewards group uses
                                    // getActivity(). Both are non-null once the surrounding check
                                    // passes.
                                    DebugMainPagesFragment.this.startActivity(new Intent(DebugMainPagesFragment.this.getContext(), FaceRXMainActivity.class));
                                }
                            }
                        });
                        createButton("NewMainActivity", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(DebugMainPagesFragment.this.getActivity() != null){
                                    DebugMainPagesFragment.this.startActivity(new Intent(DebugMainPagesFragment.this.getContext(), NewMainActivity.class));
                                }
                            }
                        });
                        createButton("MainActivity", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(DebugMainPagesFragment.this.getActivity() != null){
                                    DebugMainPagesFragment.this.startActivity(new Intent(DebugMainPagesFragment.this.getContext(), MainActivity.class));
                                }
                            }
                        });
                    }
                    // Routes this popup's buttons into its contentLayout, as in the other popups.
                    public Button createButton(String name, View.OnClickListener listener) {
                        return DebugMainPagesFragment.this.createButton(name, listener, contentLayout);
                    }
                }.show(v);
            }
        });


        // Separates the entries above from the login, video and account pages that follow.
        createSeparatorLine();
        // Starts the login popup Activity with no extras.
        createButton("TeaDoc Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    startActivity(new Intent(getContext(), HeyDoctorLoginPopupActivity.class));
                }
            }
        });

        createButton("Test Video", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    // Starts the video test Activity and then calls finishInstantly(). Unlike most
                    // entries, this one runs a second step after launching.
                    startActivity(new Intent(getActivity(), DemoVideoTestActivity.class));
                    finishInstantly();
                }
            }
        });

        createButton("Video Tip List", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    startActivity(new Intent(getActivity(), VideoTipsListActivity.class));
                    // The same launch-then-finishInstantly() sequence as "Test Video". The Intent
                    // is already dispatched before the call is made.
                    finishInstantly();
                }
            }
        });



        // No getActivity() check. The Activity is passed directly as the context, with null
        // arguments.
        createButton("Treatment Selection Page3", v->{
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), SelectRxTreatmentsNewFragment.class, null, 0);
        });

        // Starts AddressBookActivity with a plain Intent and no extras.
        createButton("Addresses", (v) -> {
            if(getActivity() != null){
                startActivity(new Intent(getActivity(), AddressBookActivity.class));
            }
        });

        // From here to the end of the method, each entry passes null arguments. None of these
        // pages receives this screen's arguments.
        createButton("Payment Method", v -> {
            if(getActivity() != null){
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), PaymentMethodFragment.class, null, 0);
            }
        });

        createButton("Prescription Orders", v -> {
            if(getActivity() != null){
                // Opens another debug-package fragment rather than the app page directly.
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), DebugPrescriptionOrdersListFragment.class, null, 0);
            }
        });

        createButton("Prescription list", v -> {
            if(getActivity() != null){
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionListFragment.class, null, 0);
            }
        });

        // Last registered entry. Any new button added after this line appears after it in the list
        // order.
        createButton("Subscriptions", v -> {
            if(getActivity() != null){
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), SubscriptionListFragment.class, null, 0);
            }
        });
    }


    /**
     * Runs the base class's data setup before changing the title.
     */
    @Override
    protected void initData() {
        super.initData();
        // Set after super.initData(), so any title the base class might set is replaced with
        // "Pages".
        setTitle("Pages");
    }

}
