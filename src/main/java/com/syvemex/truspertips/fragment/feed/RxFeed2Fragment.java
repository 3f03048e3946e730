/*
 * Builds a scrolling landing screen for prescription skincare: initView binds the views and view
 * holders for three product sections, a press-logo grid, a results block and a story link, and
 * setEvent then wires them. Scrolling that stops past the header image slides a bottom bar into
 * view; tapping "continue visit" fetches that visit and either shows a completion popup or resumes
 * it; updates to the "face-rx" or "spot-rx" prescription data only re-check the top layout's visit
 * state. onResume inside FaceRXMainActivity reloads the user's prescriptions and re-checks that
 * state when the request finishes; in any other host it hides the top layout. The buy and scroll
 * methods act on fields initView assigns, so they rely on initView having run.
 */
package com.syvemex.truspertips.fragment.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.FaceRXMainActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxResultVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.VisitCompletedPopupFragment;
import com.syvemex.truspertips.fragment.enurse.PressListFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxFeedProductTreatmentViewHolder;
import com.syvemex.truspertips.vh.RxTopLayoutViewHolder;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.recycler.FullyGridLayoutManager;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class RxFeed2Fragment extends BasicFeedFragment {

    // start a prescription at top
    protected ImageView topImageView;
    protected View bottomLayout;

    // product section
    protected TextView faceRxDescLabel;
    protected RxFeedProductTreatmentViewHolder skinVH;
    protected RxFeedProductTreatmentViewHolder spotVH;
    protected RxFeedProductTreatmentViewHolder neckVH;

    protected TextView topGetStartedButton;
    protected TextView bottomGetStartedButton;

    protected CustomNestedScrollView scrollView;

    protected RxTopLayoutViewHolder topLayoutViewHolder;

    protected FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder faceRxResultsVH;
    protected TextView faceRxStoryView;

    protected RecyclerView pressContentLayout;
    protected TextView seeMorePress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout_ attributes have no container to
        // resolve against.
        rootView = inflater.inflate(R.layout.fragment_rx_feed_2, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);

        faceRxDescLabel = findViewById(R.id.face_rx_desc);

        topImageView = findViewById(R.id.header_img1);
        topGetStartedButton = findViewById(R.id.get_started_top);
        bottomGetStartedButton = findViewById(R.id.get_started_bottom);
        bottomLayout = findViewById(R.id.bottom_layout);

        topLayoutViewHolder = new RxTopLayoutViewHolder(findViewById(R.id.top_layout));

        pressContentLayout = findViewById(R.id.press_content);
        seeMorePress = findViewById(R.id.more_press);
        // Underlines the label by setting the underline flag on its text paint.
        seeMorePress.getPaint().setUnderlineText(true);

        // Must follow the two lookups above: the grid needs pressContentLayout, and its item
        // clicks forward to seeMorePress.
        setupPressContent();

        // Each product holder is configured for its own section; buyFaceRx, buySpotRx and
        // buyNeckRx later click these holders' buttons.
        skinVH = new RxFeedProductTreatmentViewHolder(findViewById(R.id.product_skin));
        skinVH.fitForSkin();

        spotVH = new RxFeedProductTreatmentViewHolder(findViewById(R.id.product_spot));
        spotVH.fitForSpot();

        neckVH = new RxFeedProductTreatmentViewHolder(findViewById(R.id.product_neck));
        neckVH.fitForNeck();

        faceRxResultsVH = new FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder(findViewById(R.id.face_rx_results));
        faceRxResultsVH.fitForMainFeed();
        faceRxResultsVH.itemView.setBackgroundColor(Color.WHITE);

        faceRxStoryView = findViewById(R.id.face_rx_story);
    }

    @Override
    protected void initData() {
        faceRxDescLabel.setText(Html.fromHtml("<b>Prescription</b> skincare treatment<br/>delivered straight to your door"));
        setTitleBarVisible(false);
    }

    @Override
    protected void setEvent() {
        topGetStartedButton.setOnClickListener(v -> {
        });
        TrusperUtils.delegateClick(bottomGetStartedButton, topGetStartedButton);

        scrollView.setOnScrollChangedListener(new CustomNestedScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollStopped(CustomNestedScrollView scrollView) {
                // Compares the scroll offset with the header image's top edge. For example, with
                // the image at y=200, stopping at scrollY 250 shows the bar and stopping at 150
                // hides it.
                if (scrollView.getScrollY() > topImageView.getTop()) {
                    showBottomLayoutWithAnimation(true);
                } else {
                    showBottomLayoutWithAnimation(false);
                }
            }

            @Override
            public void onScrollChanged(CustomNestedScrollView scrollView, int l, int t, int oldl, int oldt) {

            }
        });

        topLayoutViewHolder.continueVisitLayout.setOnClickListener(v -> {
            // Only a positive id triggers a fetch; getVisitDetail stores 0 to mark that no visit
            // is pending.
            int visitId = topLayoutViewHolder.getIncompleteVisitId();
            if (visitId > 0) {
                getVisitDetail(visitId);
            }
        });

        final PrescriptionListViewModel rxViewModel = SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class);
        // Both observers ignore the emitted prescription and only re-evaluate the top layout, so a
        // change to either list refreshes the same state.
        rxViewModel.getLiveData("face-rx").observe(getFragment(), new Observer<Prescription>() {
            @Override
            public void onChanged(Prescription prescription) {
                topLayoutViewHolder.checkVisitsState();
            }
        });
        rxViewModel.getLiveData("spot-rx").observe(getFragment(), new Observer<Prescription>() {
            @Override
            public void onChanged(Prescription prescription) {
                topLayoutViewHolder.checkVisitsState();
            }
        });

        seeMorePress.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), PressListFragment.class, null, 0);
        });
        TrusperUtils.delegateClick(pressContentLayout, seeMorePress);

        faceRxStoryView.setOnClickListener(v -> IntentManager.openExternalWebBrowser(getContext(), BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/facerxstory"));
    }

    public void scrollToRxProductSection() {
        if (isAdded()) {
        }
    }

    @Override
    public void buyFaceRx() {
        if (isAdded()) {
            // performClick runs whatever listener the view holder put on its button; the isAdded
            // guard keeps calls made while detached from touching views.
            skinVH.button.performClick();
        }
    }

    @Override
    public void buySpotRx() {
        if (isAdded()) {
            spotVH.button.performClick();
        }
    }

    @Override
    public void buyNeckRx() {
        if (isAdded()) {
            neckVH.button.performClick();
        }
    }

    /**
     * translationY runs from 0 (fully shown) to the layout height (fully hidden). An animation
     * starts only from a resting end state; anything else snaps. For example, with height 120,
     * show animates 120→0 over 500 ms, but a call made at 60 mid-slide jumps straight to 0.
     */
    protected void showBottomLayoutWithAnimation(final boolean show) {
        ObjectAnimator animator = null;
        if (show) {
            if (bottomLayout.getTranslationY() >= bottomLayout.getHeight()) {
                animator = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getHeight(), 0.0f);
            }
        } else {
            if (bottomLayout.getTranslationY() <= 0) {
                animator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0.0f, bottomLayout.getHeight());
            }
        }
        if (null != animator) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Pins the final position once the animation ends so the bar rests exactly at
                    // 0 or at its full height.
                    showBottomLayout(show);
                }
            });
            animator.setDuration(500);
            animator.start();
        } else {
            showBottomLayout(show);
        }
    }

    protected void showBottomLayout(boolean show) {
        // Before layout the height is 0, so hidden and shown both resolve to translationY 0.
        bottomLayout.setTranslationY(show ? 0 : bottomLayout.getHeight());
    }

    @Override
    public void scrollToTop() {
        if (isAdded()) {
            // fling(0) halts any fling still in progress so smoothScrollTo is not overridden by
            // leftover momentum.
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FaceRXMainActivity) {
            getPrescriptionList();
        } else {
            topLayoutViewHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs each time the page becomes visible, not just once.
        if(isVisibleToUser) {
            logEvent();
        }
    }
    @Override
    public void logEvent() {
        HashMap<String, String> info = new HashMap<>();
        info.put("Name", "Welcome Page");
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", info);
    }
    protected void setupPressContent() {
        // Twelve logo drawables in a three-column grid give four rows.
        List<Integer> dataList = Arrays.asList(R.drawable.new_york_times, R.drawable.today, R.drawable.forbes, R.drawable.us, R.drawable.wendy, R.drawable.popsugar, R.drawable.womansday, R.drawable.self, R.drawable.bustle, R.drawable.yahoo, R.drawable.peoplestyle, R.drawable.huffpost);
        BasicCommonAdapter adapter = new BasicCommonAdapter(getContext(), dataList);
        adapter.register(Integer.class, new SimpleVHDelegate() {


            @Override
            protected View getItemView(ViewGroup parent) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Tile width is the screen width minus 60dp, split three ways, and the height is
                // 3/4 of that. At 1080px and density 3, 60dp is 180px, so (1080−180)/3 = 300 wide
                // by 225 high.
                int width = (parent.getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(parent.getContext(), 60)) / 3;
                imageView.setLayoutParams(new RecyclerView.LayoutParams(width, width * 3 / 4));
                return imageView;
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
                    public void setData(Integer dataItem) {
                        // Ids of 0 or less skip setImageResource, so a recycled tile keeps its
                        // previous image.
                        if (dataItem > 0) {
                            imageView.setImageResource(dataItem);
                        }
                    }
                };
            }
        });
        // Any logo tap opens the press list by clicking the "see more" link.
        adapter.setOnItemClickLitener((view, position) -> seeMorePress.performClick());

        // Three columns, matching the screen-width/3 tile size computed in getItemView.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getContext(), 3);
        pressContentLayout.setLayoutManager(manager);
        pressContentLayout.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10)));
        pressContentLayout.setAdapter(adapter);
    }

    protected void getVisitDetail(final int visitId) {
        // The progress shown here is dismissed in onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeaDoctorApi().getVisit(String.valueOf(visitId))
                .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity)getActivity(), () -> getVisitDetail(visitId)) {
                    @Override
                    public void onSucceed(HttpResponseResult r, Object resultData) {
                        if (resultData instanceof TeaDocVisitData) {
                            final TeaDocVisitData visitData = (TeaDocVisitData) resultData;
                            // A finished visit clears the stored continue-visit id to 0, refreshes
                            // the top layout and opens the completion popup with the id as a
                            // string. An unfinished visit is handed to MuselyHelper to continue
                            // it, tagged "Main Feed".
                            if (visitData.isFinishedQuestionnaireAndPhotos()) {
                                // is finished, remove id and refresh layout
                                TaUserPreference.getInstance(RxFeed2Fragment.this.getContext()).saveContinueVisitId(0);
                                topLayoutViewHolder.checkVisitsState();

                                final Bundle data = new Bundle();
                                data.putString("visitId", String.valueOf(visitId));

                                IntentManager.CommonFragment.launchPopupFragmentIntent(RxFeed2Fragment.this.getContext(), VisitCompletedPopupFragment.class, data, 0);

                            } else {
                                MuselyHelper.completeTeaDoctorVisit(RxFeed2Fragment.this.getContext(), visitData, "Main Feed", null);
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult r, Object resultData) {
                        super.onFailed(r, resultData);
                        // A 404 means the visit is gone, so the stored id is reset to 0, unless
                        // the parent callback already handled the failure as a 401.
                        if (!handled401 && null != r) {
                            if (r.resultCode == 404) {
                                TaUserPreference.getInstance(RxFeed2Fragment.this.getContext()).saveContinueVisitId(0);
                                topLayoutViewHolder.checkVisitsState();
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult r, Object resultData) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    protected void getPrescriptionList() {
        // A user id of 0 or less skips the request and only re-checks the top layout.
        long userId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        if (userId > 0) {
            HashMap<String, String> args = new HashMap<>();
            // Asks for the maximum page size in one call, with no paging.
            args.put("size", Constants.MAX_PAGE_SIZE_STR);
            ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(userId), args)
                    .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult r, Object resultData) {
                            super.onSucceed(r, resultData);
                            if (resultData instanceof List) {
                                // Stores the raw result list as the latest prescriptions, which
                                // checkVisitsState can then read.
                                MuselyHelper.setLatestRxPrescription((List) resultData);
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult r, Object resultData) {
                            // Runs on success and on failure, so the top layout is refreshed
                            // either way.
                            topLayoutViewHolder.checkVisitsState();
                        }
                    });
        } else {
            topLayoutViewHolder.checkVisitsState();
        }
    }
}
