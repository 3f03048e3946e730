/*
 * Builds a scrolling landing screen for prescription skincare: it inflates one fixed layout, fills
 * it with holders for a top status area, experts, a press-logo grid, treatment cards, before/after
 * results and a community intro, and wires taps to product pages, popups or in-page scrolling.
 * initView must run before initData and setEvent, because both use the views it looks up. Each
 * onResume fetches the user's prescriptions and refreshes the top area's visit state. Tapping
 * "continue visit" fetches that visit and either shows a completed popup or resumes it. Network
 * callbacks write TaUserPreference values (continue-visit id, latest visit id, first-time-buying)
 * and then call topLayoutViewHolder.checkVisitsState so the top area reflects them.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxMainFeedFaceRxExpertsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxResultVHD;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.FaceRXShopTabFragment;
import com.syvemex.truspertips.fragment.FreeGiftPromotionalProductsFragment;
import com.syvemex.truspertips.fragment.VisitCompletedPopupFragment;
import com.syvemex.truspertips.fragment.feed.BasicFeedFragment;
import com.syvemex.truspertips.fragment.feed5.RxFeed5MainFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxFeedIntroduceFaceRxCommunityViewHolder;
import com.syvemex.truspertips.vh.RxFeedProductMiniTreatmentViewHolder;
import com.syvemex.truspertips.vh.RxFeedProductTreatmentViewHolder;
import com.syvemex.truspertips.vh.RxTopLayoutViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.recycler.FullyGridLayoutManager;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed fragment built on BasicFeedFragment. Its public buy and scroll methods reuse the click
 * handlers set in setEvent through performClick instead of repeating the navigation code.
 */
@Deprecated
public class RxFeedFragment extends BasicFeedFragment {
    protected CustomNestedScrollView scrollView;

    protected View productsLabel;

    protected @Deprecated View faceRxView;
    protected @Deprecated TextView skinRxButton;
    protected @Deprecated View spotCreamView;
    protected @Deprecated TextView spotRxButton;
    protected @Deprecated TextView neckRxButton;
    protected @Deprecated TextView spotPeelButton;
    protected @Deprecated TextView privateCreamButton;
    protected @Deprecated View freeGiftPromotionalView;
    /**
     * shop2Button is paired with shop3Button in setEvent, so both lead to the treatments section.
     */
    protected TextView shopButton, shop2Button;
    protected @Deprecated TextView shop3Button;

    /**
     * Second copies of the face-rx and spot-cream entry points, paired in setEvent with faceRxView
     * and spotCreamView so each copy opens the same product page.
     */
    protected @Deprecated View faceRxView2;
    protected @Deprecated View spotCreamView2;

    protected TextView faceRxDescLabel;

    protected RxTopLayoutViewHolder topLayoutViewHolder;

    protected FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder expertsViewHolder;

    protected View pressLayout;
    protected RecyclerView pressContentLayout;
    protected TextView seeMorePress;

    protected RxFeedProductMiniTreatmentViewHolder.RxFeedMiniTreatmentsViewHolder miniTreatments;

    protected TextView treatmentsLabel;

    protected LinearLayout treatmentsProductLayout;
    protected @Deprecated TextView seeAllTreatmentsButton;

    protected FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder faceRxResultsVH;

    protected TextView goEnurseButton;

    protected TextView faceRxStoryView;

    protected RxFeedIntroduceFaceRxCommunityViewHolder introduceFaceRxCommunityVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is stored in rootView as well as returned.
        rootView = inflater.inflate(R.layout.fragment_rx_feed, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);
        productsLabel = findViewById(R.id.products_label);
        faceRxView = findViewById(R.id.face_rx);
        faceRxView2 = findViewById(R.id.face_rx_2);

        spotCreamView = findViewById(R.id.spot_cream);
        spotCreamView2 = findViewById(R.id.spot_cream_2);

        freeGiftPromotionalView = findViewById(R.id.free_gift_promotional);
        shopButton = findViewById(R.id.shop);
        shop2Button = findViewById(R.id.shop2);
        shop3Button = findViewById(R.id.shop3);
        faceRxDescLabel = findViewById(R.id.face_rx_desc);
        goEnurseButton = findViewById(R.id.enurse_detail);
        topLayoutViewHolder = new RxTopLayoutViewHolder(findViewById(R.id.top_layout));

        expertsViewHolder = new FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder(findViewById(R.id.experts_layout));
        expertsViewHolder.setData(null);
        // 0xfff0f0f0 is an ARGB value: fully opaque light grey.
        expertsViewHolder.itemView.setBackgroundColor(0xfff0f0f0);

        pressLayout = findViewById(R.id.press_layout);
        pressContentLayout = findViewById(R.id.press_content);
        seeMorePress = findViewById(R.id.more_press);
        seeMorePress.getPaint().setUnderlineText(true);

        // Needs pressContentLayout and seeMorePress assigned first; the grid's item clicks forward
        // to seeMorePress.
        setupPressContent();

        miniTreatments = new RxFeedProductMiniTreatmentViewHolder.RxFeedMiniTreatmentsViewHolder(findViewById(R.id.mini_treatments));

        treatmentsLabel = findViewById(R.id.treatments_label);

        skinRxButton = findViewById(R.id.rx_button_skin);
        spotRxButton = findViewById(R.id.rx_button_spot);
        neckRxButton = findViewById(R.id.rx_button_neck);
        spotPeelButton = findViewById(R.id.rx_button_spot_peel);
        privateCreamButton = findViewById(R.id.rx_button_private);

        treatmentsProductLayout = findViewById(R.id.treatments_product);
        // Cleared first so the cards below are the only children, even if initView runs again on
        // the same layout.
        treatmentsProductLayout.removeAllViews();
        // Seven product types are tried in this order. A type is added only when its holder
        // reports a non-empty rx type, so a type the holder does not support leaves no gap.
        for (String productType : Arrays.asList(new String[]{"face-rx", "spot-rx", "neck-rx", "spot-peel",
                "private-cream", "rosacea-rx", "hair-rx"})) {
            final RxFeedProductTreatmentViewHolder holder = new RxFeedProductTreatmentViewHolder(getContext(), productType, false);
            if (!TextUtils.isEmpty(holder.getRxType())) {
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 20 dp is converted to pixels so the spacing between cards is the same on every
                // screen density.
                layoutParams.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
                treatmentsProductLayout.addView(holder.rootView, layoutParams);
            }
        }

        seeAllTreatmentsButton = findViewById(R.id.see_all_treatments);

        faceRxResultsVH = new FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder(findViewById(R.id.face_rx_results));
        faceRxResultsVH.fitForMainFeed();
        faceRxResultsVH.itemView.setBackgroundColor(0xffffffff);

        faceRxStoryView = findViewById(R.id.face_rx_story);

        introduceFaceRxCommunityVH = new RxFeedIntroduceFaceRxCommunityViewHolder(findViewById(R.id.introduce_face_rx_community));
    }

    @Override
    protected void initData() {
        // Only the bold tag in this HTML is rendered as styling; br becomes a line break.
        faceRxDescLabel.setText(Html.fromHtml("<b>Prescription</b> skincare<br/>delivered straight to your door."));

        setTitle("FaceRx");

        skinRxButton.setText(Html.fromHtml("<b>Face</b> - wrinkles, pores, texture..."));
        spotRxButton.setText(Html.fromHtml("<b>Face</b> - spots, patches, melasma..."));
        neckRxButton.setText(Html.fromHtml("<b>Neck & Chest</b> - crepey skin, spots..."));
        spotPeelButton.setText(Html.fromHtml("<b>Spot Peel</b> - Fast-Acting Peel for Spots.."));
        privateCreamButton.setText(Html.fromHtml("<b>Private Cream</b> - Dark Spots on Private Areas"));
    }

    @Override
    protected void setEvent() {
        shop3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fling(0) stops any fling still running, so it cannot fight the smooth scroll
                // that follows.
                scrollView.fling(0);
                // Uses the label's top, measured within its parent, as the vertical scroll offset.
                scrollView.smoothScrollTo(0, treatmentsLabel.getTop());
            }
        });
        // delegateClick(source, target) pairs shop2Button with shop3Button. The same pattern is
        // used below for the second face-rx and spot-cream views and for the press grid.
        TrusperUtils.delegateClick(shop2Button, shop3Button);

        faceRxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuselyHelper.openRxProductFeedPage(getContext(), "face-rx");
            }
        });
        TrusperUtils.delegateClick(faceRxView2, faceRxView);

        spotCreamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuselyHelper.openRxProductFeedPage(getContext(), "spot-rx");
            }
        });
        TrusperUtils.delegateClick(spotCreamView2, spotCreamView);

        goEnurseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle bundle = new Bundle();
                bundle.putString("from", "FaceRx feed");
                IntentManager.Page.go2ENursePage(getContext(), null, bundle);
            }
        });

        topLayoutViewHolder.continueVisitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int visitId = topLayoutViewHolder.getIncompleteVisitId();
                // 0 is the value written when a continue-visit id is cleared, so a non-positive id
                // means there is nothing to continue and the tap does nothing.
                if (visitId > 0) {
                    getVisitDetail(visitId);
                }
            }
        });
        seeMorePress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full press list with no arguments.
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), PressListFragment.class, null, 0);
            }
        });
        TrusperUtils.delegateClick(pressContentLayout, seeMorePress);
        freeGiftPromotionalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle bundle = new Bundle();
                bundle.putString("from", "Main Feed");
                // Extra flag passed to the popup alongside the source name.
                bundle.putBoolean("old", true);
                IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(), FreeGiftPromotionalProductsFragment.class, bundle, 0);
            }
        });
        faceRxStoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The story page address is the environment's mobile server address plus a fixed
                // path, so it follows whichever build environment is active.
                final String storyUrl = BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/facerxstory";
                IntentManager.openExternalWebBrowser(getContext(), storyUrl);
            }
        });

        skinRxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuselyHelper.openRxProductFeedPage(getContext(), "face-rx");
            }
        });
        spotRxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuselyHelper.openRxProductFeedPage(getContext(), "spot-rx");
            }
        });
        neckRxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuselyHelper.openRxProductFeedPage(getContext(), "neck-rx");
            }
        });
        spotPeelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuselyHelper.openRxProductFeedPage(getContext(), "spot-peel");
            }
        });
        privateCreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuselyHelper.openRxProductFeedPage(getContext(), "private-cream");
            }
        });

        // Only when hosted inside FaceRXShopTabFragment does the parent's fling listener receive
        // this scroll view's touches; hosted anywhere else, no touch listener is set.
        if (getParentFragment() instanceof FaceRXShopTabFragment) {
            scrollView.setOnTouchListener(((FaceRXShopTabFragment) getParentFragment()).getFlingListener());
        }

        scrollView.setOnScrollChangedListener(new CustomNestedScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(CustomNestedScrollView scrollView, int l, int t, int oldl, int oldt) {
                // The first test compares the new vertical offset t with the old horizontal offset
                // oldl. With oldl at 0 it shrinks the intro whenever t is over 100; for example
                // t=150 with oldt=180 still shrinks. So in that case the expand branch is reached
                // only when t is 100 or less while moving up, for example t=80 and oldt=90.
                if (t - oldl > 100) { // 往下滚了
                    introduceFaceRxCommunityVH.scrollDownToShrink();
                } else if (t < 200 && t - oldt < 0) {
                    introduceFaceRxCommunityVH.scrollTopToExpand();
                }
            }

            @Override
            public void onScrollStopped(CustomNestedScrollView scrollView) {

            }
        });

        // Adds a labelled debug handler to the learn-more button. It opens RxFeed5MainFragment and
        // passes along this fragment's own arguments unchanged.
        DebugTools.setViewDebug(introduceFaceRxCommunityVH.learnMoreButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), RxFeed5MainFragment.class, getArguments(), 0);
            }
        }, "New version");
    }

    public void scrollToRxProductSection() {
        // The isAdded guard keeps these entry points from touching views or a null context when a
        // caller invokes them while the fragment is detached.
        if (isAdded()) {
            shop3Button.performClick();
        }
    }

    @Override
    public void buyFaceRx() {
        if (isAdded()) {
            faceRxView.performClick();
        }
    }

    @Override
    public void buySpotRx() {
        if (isAdded()) {
            spotCreamView.performClick();
        }
    }

    @Override
    public void buyNeckRx() {
        if (isAdded()) {

        }
    }

    @Override
    public void scrollToTop() {
        if (isAdded()) {
            // Stops any running fling first, then smoothly scrolls back to offset 0.
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-fetched on every resume, so purchases made on another screen are seen on return. Its
        // onFinish also refreshes the top area.
        getPrescriptionList();

        // Hidden on every resume, so the free-gift entry never stays visible after returning.
        freeGiftPromotionalView.setVisibility(View.GONE);

        // Refreshes the visit state right away from stored values; the prescription request above
        // refreshes it again when it finishes.
        if (topLayoutViewHolder != null) {
            topLayoutViewHolder.checkVisitsState();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before the views exist, so topLayoutViewHolder may still be null and
        // is checked. Each time the page becomes visible, the view events are logged again.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            logEvent();

            if (topLayoutViewHolder != null) {
                topLayoutViewHolder.checkVisitsState();
            }
        }
    }

    @Override
    public void logEvent() {
        // One parameter map is shared by both events, so they carry the same page name.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("Name", "Welcome Page");
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", params);
        GlobalAnalytics.getInstance().log("VIEW_WELCOME_FACE_RX_PAGE", params);
    }

    protected void setupPressContent() {
        // Twelve drawable resource ids; each id is itself the item data bound by the Integer
        // delegate below.
        final List<Integer> data = Arrays.asList(R.drawable.new_york_times, R.drawable.today,
                R.drawable.forbes, R.drawable.us, R.drawable.wendy, R.drawable.popsugar, R.drawable.womansday,
                R.drawable.self, R.drawable.bustle, R.drawable.yahoo, R.drawable.peoplestyle, R.drawable.huffpost);
        BasicCommonAdapter adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(Integer.class, new SimpleVHDelegate() {
            @Override
            protected View getItemView(ViewGroup parent) {
                final ImageView view = new ImageView(parent.getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Three tiles share the screen width after 60 dp is reserved for padding and gaps.
                // With integer division, a 1080 px screen where 60 dp is 180 px gives tiles
                // (1080-180)/3 = 300 px wide and 300*3/4 = 225 px tall.
                final int width = (parent.getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(parent.getContext(), 60)) / 3;
                final int height = width * 3 / 4;
                view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
                return view;
            }

            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                return new BasicViewHolder<Integer>(getItemView(parent)) {

                    ImageView imageView;

                    @Override
                    public void initView(View itemView) {
                        imageView = (ImageView) itemView;
                    }

                    @Override
                    public void setData(Integer data) {
                        // Resource ids are positive. A value of 0 or below leaves the ImageView as
                        // it was, so a recycled view would keep its previous image.
                        if (data > 0) {
                            imageView.setImageResource(data);
                        }
                    }
                };
            }
        });

        // A tap on any logo acts like tapping "see more press".
        adapter.setOnItemClickLitener((view, position) -> seeMorePress.performClick());

        // Three columns, matching the width/3 tile size above; the decoration adds 10 dp of
        // spacing.
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getContext(), 3);
        pressContentLayout.setLayoutManager(gridLayoutManager);
        pressContentLayout.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10)));
        pressContentLayout.setAdapter(adapter);
    }

    protected void getVisitDetail(final int visitId) {
        // When TeaDoctor is disabled no request is sent, so no progress indicator is shown.
        if (AppConfigHelper.isTeaDoctorEnabled()) {
            TrusperUtils.showEmptyProgress(getContext());
            // The host activity must be a BasicActivity or this cast throws. The lambda re-runs
            // the whole lookup for the same visitId when the callback uses it.
            ApiFactory.getTeaDoctorApi().getVisit(String.valueOf(visitId)).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(),
                    () -> getVisitDetail(visitId)) {

                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof TeaDocVisitData) {
                        final TeaDocVisitData visit = (TeaDocVisitData) data;
                        // A visit whose questionnaire and photos are done no longer counts as in
                        // progress. The continue id is reset to 0, and the latest visit id is
                        // reset only when it points at this same visit, so a newer visit is left
                        // alone.
                        if (visit.isFinishedQuestionnaireAndPhotos()) {
                            TaUserPreference.getInstance(RxFeedFragment.this.getContext()).saveContinueVisitId(0);
                            if (TaUserPreference.getInstance(ChajiApplication.getInstance()).getLatestVisitId() == visit.getI()) {
                                TaUserPreference.getInstance(ChajiApplication.getInstance()).saveLatestVisitId(0);
                            }
                            // Runs after the preferences are cleared, so the top area drops the
                            // continue-visit entry before the popup opens.
                            topLayoutViewHolder.checkVisitsState();

                            final Bundle bundle = new Bundle();
                            bundle.putString("visitId", String.valueOf(visitId));
                            IntentManager.CommonFragment.launchPopupFragmentIntent(RxFeedFragment.this.getContext(), VisitCompletedPopupFragment.class, bundle, 0);
                        } else {
                            // An unfinished visit goes back into the visit flow with "Main Feed"
                            // as its source.
                            MuselyHelper.completeTeaDoctorVisit(RxFeedFragment.this.getContext(), visit, "Main Feed", null);
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    super.onFailed(result, data);
                    // A 404 that was not already handled as a 401 means the server has no such
                    // visit. The stored continue id is cleared so the same dead visit is not
                    // offered again.
                    if (!handled401 && result != null && result.resultCode == 404) {
                        TaUserPreference.getInstance(RxFeedFragment.this.getContext()).saveContinueVisitId(0);
                        topLayoutViewHolder.checkVisitsState();
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    // Pairs with showEmptyProgress above; this is the only place the indicator is
                    // dismissed.
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    protected void getPrescriptionList() {
        // A user id of 0 or below means there is no TeaDoctor account, so no request is sent and
        // only the visit state is refreshed.
        long userId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        if (userId > 0) {
            final Map<String, String> params = new HashMap<String, String>();
            // One page at the maximum page size is requested, so the client receives up to that
            // many prescriptions in a single response.
            params.put("size", Constants.MAX_PAGE_SIZE_STR);
            ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(userId), params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {

                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    super.onSucceed(result, data);
                    if (data instanceof List) {
                        // The list is cast unchecked to Prescription elements.
                        List<Prescription> prescriptions = (List) data;

                        MuselyHelper.setLatestRxPrescription(prescriptions);

                        // First-time-buying is set true for no prescriptions and false when the
                        // first one is not new or there are two or more. A single new prescription
                        // leaves the stored flag unchanged; for example, one new item of size 1
                        // writes nothing.
                        if (prescriptions.isEmpty()) {
                            TaUserPreference.getInstance(ChajiApplication.getInstance()).setFirstTimeBuying(true);
                        } else if (!prescriptions.get(0).isNew() || prescriptions.size() >= 2) {
                            TaUserPreference.getInstance(ChajiApplication.getInstance()).setFirstTimeBuying(false);
                        }
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    // onFinish refreshes the top area after success or failure alike, so it
                    // updates even when the request fails.
                    topLayoutViewHolder.checkVisitsState();
                }
            });
        } else {
            topLayoutViewHolder.checkVisitsState();
        }
    }

    protected void getJourneyDashboard() {
        // A user who must log in gets no journey data, so the top area is given null instead of
        // sending a request.
        if (MuselyHelper.needLogin(getContext())) {
            topLayoutViewHolder.setJourneyData(null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // The device's local time zone goes with the request under the key "ltz".
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        ApiFactory.getTeapotApi(JourneyApiService.class).getDashboard(params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);
                // Only a successful JourneyDashboardData response updates the top area; on failure
                // or other data the previous journey data stays.
                if (data instanceof JourneyDashboardData) {
                    JourneyDashboardData journeyData = (JourneyDashboardData) data;

                    topLayoutViewHolder.setJourneyData(journeyData);
                }
            }
        });
    }


}
