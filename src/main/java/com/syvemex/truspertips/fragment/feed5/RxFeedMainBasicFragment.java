/*
 * Builds a scrolling feed screen from separate view holders bound onto the fragment's layout: a
 * recent-visits header, a horizontal strip of press logos, a community intro card, an optional
 * cart section and an announcement banner. initView looks up each section by view id and keeps
 * what it finds in a field. setEvent then adds one scroll listener that shrinks, expands or hides
 * these sections and the parent's tab bar. The cart section and the community card share
 * visibility, so the card is hidden whenever the cart shows. On resume, and whenever the fragment
 * becomes visible to the user, the visit header and banners are refreshed from current data.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.BannersVHD;
import com.syvemex.truspertips.fragment.FaceRXShopTabFragment;
import com.syvemex.truspertips.fragment.enurse.PressListFragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CustomBaseViewHolder;
import com.syvemex.truspertips.vh.RxFeedIntroduceFaceRxCommunityViewHolder;
import com.syvemex.truspertips.vh.TopContinueVisitViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RxFeedMainBasicFragment extends BasicFragment implements ScrollToTopListener {
    protected CustomNestedScrollView scrollView;
    protected TopContinueVisitViewHolder topLayoutViewHolder;
    protected RecyclerView pressLayout;
    protected RxFeedIntroduceFaceRxCommunityViewHolder introduceFaceRxCommunityVH;
    /**
     * Stays null unless FaceRxCartInFeedBottomSection.enabled was set when initView ran; the
     * scroll listener then takes its intro-card branch.
     */
    protected FaceRxCartInFeedBottomSection cartSection;
    protected BannersVHD.BannersViewHolder bannersViewHolder;

    @Override
    protected int getLayoutResourceId() {
        return super.getLayoutResourceId();
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);
        // The header holder gets the "shop tab" label as its source text and is bound to this
        // fragment.
        topLayoutViewHolder = TopContinueVisitViewHolder.createViewHolder(TopContinueVisitViewHolder.class, findViewById(R.id.top_layout));
        if (topLayoutViewHolder != null) {
            topLayoutViewHolder.setFromText("shop tab");
            topLayoutViewHolder.bindContext(this);
        }

        pressLayout = findViewById(R.id.press_content);
        if (pressLayout != null) {
            // No reference to this holder is kept; it is built only to set up the adapter, layout
            // manager and spacing on pressLayout.
            new PressLayoutViewHolder(pressLayout);
        }

        introduceFaceRxCommunityVH = RxFeedIntroduceFaceRxCommunityViewHolder.createViewHolder(RxFeedIntroduceFaceRxCommunityViewHolder.class, findViewById(R.id.introduce_face_rx_community));

        if (FaceRxCartInFeedBottomSection.enabled) {
            cartSection = FaceRxCartInFeedBottomSection.createViewHolder(FaceRxCartInFeedBottomSection.class, findViewById(R.id.cart));
            if (cartSection != null) {
                cartSection.setObserver(getFragment());
                // Cart VISIBLE hides the intro card; any other cart state (INVISIBLE or GONE)
                // shows it, so the two never appear together.
                cartSection.setVisibilityChangeListener(visibility -> {
                    introduceFaceRxCommunityVH.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);

                });
            }
        }
        bannersViewHolder = BannersVHD.BannersViewHolder.createViewHolder(BannersVHD.BannersViewHolder.class, findViewById(R.id.announcement));
        if (bannersViewHolder != null) {
            bannersViewHolder.eventName = "";
        }
    }

    @Override
    protected void initData() {
        // The title bar is hidden but the title is still set for code that reads it.
        setTitleBarVisible(false);
        setTitle("FaceRx");

        // The guarantee block is optional in the layout and is only made visible when it exists.
        View guaranteeView = findViewById(R.id.guarantee_only);
        if (guaranteeView != null) {
            guaranteeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setEvent() {
        if (scrollView != null) {
            scrollView.setOnScrollChangedListener(new CustomNestedScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldx, int oldy) {
                    // dy is positive when the content moves down; for example oldy 300 and y 450
                    // give dy 150, which passes the 100 px threshold below.
                    int dy = y - oldy;
                    if (cartSection != null
                            && cartSection.isVisible()) {
                        // Movements of 100 px or less per event are ignored, so small scrolls do
                        // not shrink the cart.
                        if (dy > 100) {
                            cartSection.scrollDownToShrink();
                        }
                        // While the cart is visible the intro card is forced hidden on every
                        // scroll event, matching the visibility listener set in initView.
                        if (introduceFaceRxCommunityVH.getVisibility() == View.VISIBLE) {
                            introduceFaceRxCommunityVH.setVisibility(View.GONE);
                        }
                    } else {
                        if (introduceFaceRxCommunityVH != null
                                && introduceFaceRxCommunityVH.getVisibility() == View.VISIBLE) {
                            if (dy > 100) {
                                introduceFaceRxCommunityVH.scrollDownToShrink();
                            } else if (y < 200 && dy < 0) {
                                introduceFaceRxCommunityVH.scrollTopToExpand();
                            }
                        }
                    }

                    // The tab bar hides on a downward step over 100 px and reappears on an upward
                    // step over 100 px; steps between -100 and 100 leave it unchanged.
                    if (getParentFragment() instanceof FaceRXShopTabFragment) {
                        if (dy > 100) {
                            ((FaceRXShopTabFragment) getParentFragment()).setTabBarVisible(false);
                        } else if (dy < -100) {
                            ((FaceRXShopTabFragment) getParentFragment()).setTabBarVisible(true);
                        }
                    }
                }

                @Override
                public void onScrollStopped(CustomNestedScrollView scrollView) {

                }
            });
        }


    }

    protected void checkTopVisitStates() {
        if (topLayoutViewHolder != null) {
            topLayoutViewHolder.checkVisitsState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkTopVisitStates();
        refreshBanners();
    }

    /**
     * The analytics events are logged only here, when the fragment becomes visible to the user,
     * while onResume refreshes data without logging.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            logEvent();
            checkTopVisitStates();
            refreshBanners();

        }
    }

    protected void refreshBanners() {
        if (bannersViewHolder !=  null) {
            // The list is rebuilt on each call from the common announcement JSON in the app
            // config, passing null as mergeList's first list.
            List<BannersVHD.BannerData> bannerDataList = BannersVHD.BannerData.mergeList(null, BannersVHD.BannerData.convertFromJSONStr(AppConfigHelper.getCommonAnnouncement()));
            bannersViewHolder.setData(bannerDataList);
        }
    }

    public void logEvent() {
        // One params map is shared by both events, so both carry the same "Name" value.
        HashMap params = new HashMap<>();
        params.put("Name", "Welcome Page");
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", params);

        GlobalAnalytics.getInstance().log("VIEW_WELCOME_FACE_RX_PAGE", params);
    }



    @Override
    public void scrollToTop() {
        if (isAdded() && scrollView != null) {
            // The zero-velocity fling replaces any running fling before the smooth scroll, so
            // leftover momentum does not pull against the scroll to the top.
            scrollView.fling(0);
            scrollView.smoothScrollTo(0,0);
        }

    }

    /**
     * The root view given to this holder must be a RecyclerView, since initView casts rootView to
     * one.
     */
    public static class PressLayoutViewHolder extends CustomBaseViewHolder {
        public RecyclerView pressContentLayout;

        public PressLayoutViewHolder (View itemView) {
            super(itemView);
        }
        public PressLayoutViewHolder(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        protected void initView() {
            super.initView();
            pressContentLayout = (RecyclerView) rootView;
            // Each list entry is a drawable id, and each one becomes one logo cell.
            List<Integer> data = Arrays.asList(R.drawable.today, R.drawable.forbes, R.drawable.new_york_times, R.drawable.us,
                    R.drawable.wendy, R.drawable.popsugar, R.drawable.womansday, R.drawable.self,
                    R.drawable.bustle, R.drawable.yahoo, R.drawable.healthline, R.drawable.huffpost);

            BasicCommonAdapter adapter = new BasicCommonAdapter(getContext(), data);
            adapter.register(Integer.class, new SimpleVHDelegate() {
                @Override
                protected View getItemView(ViewGroup view) {
                    ImageView imageView = new ImageView(view.getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ColorMatrix colorMatrix = new ColorMatrix();
                    // Saturation 0 draws every logo in grayscale.
                    colorMatrix.setSaturation(0);
                    imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    int size = 3;
                    // Three cells fill the screen width minus 60 dp; if the screen is 1080 px and
                    // 60 dp converts to 180 px, each cell is (1080 - 180) / 3 = 300 px wide and
                    // 225 px tall.
                    int w = (view.getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(view.getContext(), 60)) / size;
                    int h = w * 3 / 4;
                    imageView.setLayoutParams(new RecyclerView.LayoutParams(w, h));
                    return imageView;
                }

                @Override
                public BasicViewHolder createItemViewHolder(ViewGroup view) {
                    return new BasicViewHolder<Integer>(getItemView(view)) {
                        ImageView imageView;
                        @Override
                        public void initView(View itemView) {
                            imageView = (ImageView) itemView;
                        }

                        @Override
                        public void setData(Integer item) {
                            // Only positive ids are loaded; any other value leaves the view
                            // without an image.
                            if (item > 0)
                                imageView.setImageResource(item);
                        }
                    };
                }
            });
            // Every logo opens the same press list page, whichever position was tapped.
            adapter.setOnItemClickLitener((view, position) -> IntentManager.CommonFragment.launchFragmentIntent(getContext(), PressListFragment.class, null, 0));


            pressContentLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            pressContentLayout.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10)));
            pressContentLayout.setAdapter(adapter);
        }
    }

}
