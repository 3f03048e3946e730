/*
 * Builds a horizontally paged product detail screen: a cover page, one video page per special
 * asset, a details page, an optional editorial tip page, and related and community pages unless
 * the hide flag is set. initData reads the hide flag from the host ProductDetailsActivity and the
 * product from the arguments, then requests an editorial tip. The pages are built only in that
 * request's onFinish, so the tip page is included only when the first result's first media is an
 * image. Each page is added to fragments together with its IndicatorView in the same order, so
 * indicator child indexes match pager positions. Selecting a page updates the indicators, plays
 * that page if it is a video page and stops the other video pages.
 */
package com.syvemex.truspertips.fragment.mp;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.adpater.NavigationAdapter;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductSpecialAssets;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.IndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态栏目装载页面
 */
public class VideoProductDetailFragment extends BasicFragment {
    private ViewPager viewPagerLayout;
    private LinearLayout indicatorLayout;
    /**
     * Taken from the host activity; passed on as "hideSome" to the cover and details pages, and it
     * drops the related and community pages.
     */
    private boolean shouldHideSome;
    private Product product;
    private String productId;

    private static final String INDICATOR_LABEL_COVER = "Cover";
    private static final String INDICATOR_LABEL_DETAILS = "Details";
    private static final String INDICATOR_LABEL_RELATED = "Related";
    private static final String INDICATOR_LABEL_COMMUNITY = "Community";

    private MyHandler handler = new MyHandler(getActivity());// 本页面与其ui显示的Handler


    /**
     * Pager pages in display order; each index must equal the index of its IndicatorView in
     * indicatorLayout.
     */
    private List<Pair<String, Fragment>> fragments = new ArrayList<>();
    /**
     * Set only when the tip request succeeds with an image tip; read once when initProduct builds
     * the pages.
     */
    private MessageData editorialTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_video_product_detail_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewEvent();
    }

    public static VideoProductDetailFragment newInstance(Bundle arg) {
        VideoProductDetailFragment videoProductDetailFragment = new VideoProductDetailFragment();
        videoProductDetailFragment.setArguments(arg);
        return videoProductDetailFragment;
    }

    @Override
    protected void initView() {
        viewPagerLayout = (ViewPager) rootView.findViewById(R.id.view_pager);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.indicator_layout);
    }

    @Override
    protected void initData() {
        // Outside ProductDetailsActivity the title bar is untouched and shouldHideSome stays
        // false.
        if (getActivity() instanceof ProductDetailsActivity) {
            ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
            productDetailsActivity.titleBar.setBackgroundResource(R.color.page_background_color);
            shouldHideSome = productDetailsActivity.isShouldHideSome();
        }

        productId = getActivity().getIntent().getStringExtra(Constants.INTENT_PRODUCT_ID);
        // With no product, no tip request is made, so initProduct never runs and the pager stays
        // empty.
        product = TrusperUtils.unpackProduct(getArguments(), productId);
        if (null != product) {
            getEditorialTip();
        }
    }

    @Override
    protected void setEvent() {
        viewPagerLayout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Indicators were added in page order, so child index i is page i.
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    View childAt = indicatorLayout.getChildAt(i);
                    if (childAt instanceof IndicatorView) {
                        IndicatorView selectableView = (IndicatorView) childAt;
                        selectableView.updateState(i == position);
                    }
                }
                // Only the selected video page plays; every other video page is stopped, so at
                // most one plays at a time.
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i).second;
                    if (fragment instanceof ProductDetailVideoFragment) {
                        ProductDetailVideoFragment videoFragment = (ProductDetailVideoFragment) fragment;
                        if (i == position) {
                            videoFragment.play();
                        } else {
                            videoFragment.stop();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // 初始化Product
    private void initProduct(Product product) {
        if (null == product) {
            return;
        }

        // Starts from a copy of the host intent's extras with the product packed in; the cover and
        // details pages share this bundle.
        Bundle bundle = new Bundle();
        if (getActivity() != null && getActivity().getIntent() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                bundle.putAll(extras);
            }
        }
        TrusperUtils.packProduct(product, null, bundle);
        bundle.putBoolean("hideSome", shouldHideSome);
        NewProductDetailCoverFragment productDetailCoverFragment = NewProductDetailCoverFragment.newInstance(bundle);
        fragments.add(new Pair<>(INDICATOR_LABEL_COVER, productDetailCoverFragment));
        addIndicatorView(null, INDICATOR_LABEL_COVER, true, -1);

        List<ProductSpecialAssets> productSpecialAssets = product.getSpecialAssetsList();
        // One video page per asset, labelled by the asset. Every one gets the same product tip id
        // array when it exists.
        if (null != productSpecialAssets && productSpecialAssets.size() > 0) {
            long[] productSpecialTipIds = product.getProductSpecialTipIds();
            for (ProductSpecialAssets assets : productSpecialAssets) {
                Bundle videoBundle = new Bundle();
                videoBundle.putSerializable(Constants.INTENT_DATA, assets);
                if (productSpecialTipIds != null) {
                    videoBundle.putLongArray("tipIdList", productSpecialTipIds);
                }
                ProductDetailVideoFragment videoFragment = ProductDetailVideoFragment.newInstance(videoBundle);
                fragments.add(new Pair<>(assets.getLabel(), videoFragment));
                addIndicatorView(assets, null, false, -1);
            }
        }
        ProductDetailsFragment productDetailsFragment = ProductDetailsFragment.newInstance(bundle);
        fragments.add(new Pair<>(INDICATOR_LABEL_DETAILS, productDetailsFragment));
        addIndicatorView(null, INDICATOR_LABEL_DETAILS, false, -1);

        // Depends on getEditorialTip having stored a tip before its onFinish called this method.
        if (editorialTip != null) {
            String label = AppConfigHelper.getVideoProductDetailTipPageLabelName();
            Bundle tipBundle = new Bundle();
            tipBundle.putSerializable(Constants.INTENT_TIP, editorialTip);
            ProductDetailEditorialTipFragment editorialTipFragment = ProductDetailEditorialTipFragment.newInstance(tipBundle);
            fragments.add(new Pair<>(label, editorialTipFragment));
            addIndicatorView(null, label, false, -1);
        }

        // Related and community pages are the same class, told apart only by the "tag" argument.
        if (!shouldHideSome) {
            SlideProductTabsFragment relatedFragment = new SlideProductTabsFragment();
            Bundle relatedBundle = new Bundle();
            relatedBundle.putString(Constants.INTENT_PRODUCT_ID, productId);
            relatedBundle.putString("tag", INDICATOR_LABEL_RELATED);
            relatedFragment.setArguments(relatedBundle);

            fragments.add(new Pair<>(INDICATOR_LABEL_RELATED, relatedFragment));
            addIndicatorView(null, INDICATOR_LABEL_RELATED, false, -1);


            SlideProductTabsFragment communityFragment = new SlideProductTabsFragment();
            Bundle communityBundle = new Bundle();
            communityBundle.putString(Constants.INTENT_PRODUCT_ID, productId);
            communityBundle.putString("tag", INDICATOR_LABEL_COMMUNITY);
            communityFragment.setArguments(communityBundle);

            fragments.add(new Pair<>(INDICATOR_LABEL_COMMUNITY, communityFragment));
            addIndicatorView(null, INDICATOR_LABEL_COMMUNITY, false, -1);
        }

        NavigationAdapter adapter = new NavigationAdapter(getContext(), getChildFragmentManager(), fragments);

        // With clipping off, the side padding and page margin, all in pixels, let neighbouring
        // pages show at the edges.
        viewPagerLayout.setClipToPadding(false);
        viewPagerLayout.setPadding(50, 0, 100, 0);
        viewPagerLayout.setPageMargin(40);
        viewPagerLayout.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every page alive, so the play and stop
        // calls in onPageSelected reach existing fragments.
        viewPagerLayout.setOffscreenPageLimit(fragments.size());
    }

    /**
     * Without an asset, a fresh ProductSpecialAssets carries the label; an index of -1 appends the
     * view at the end of indicatorLayout.
     */
    private void addIndicatorView(ProductSpecialAssets specialAssets, String label, boolean selected, int index) {
        ProductSpecialAssets selectable = specialAssets;
        if (null == selectable) {
            selectable = new ProductSpecialAssets();
        }

        if (!TextUtils.isEmpty(label)) {
            selectable.setLabel(label);
        }

        IndicatorView indicatorView = new IndicatorView(getContext());
        indicatorView.setData(selectable);
        indicatorView.updateState(selected);
        indicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click maps the indicator's child index to the pager position, which relies
                // on pages and indicators being added in the same order.
                int position = indicatorLayout.indexOfChild(v);
                viewPagerLayout.setCurrentItem(position);
            }
        });
        indicatorLayout.addView(indicatorView, index);
    }

    private void getEditorialTip() {
        TipsService.getInstance().getInformationalTip(productId,
                new BasicUIHttpResponseHandler(getActivity(), handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof List) {
                            List<MessageData> resultList = (List<MessageData>) data;
                            // Only the first tip is considered, and it is kept only when its first
                            // media is an image.
                            if (null != resultList && resultList.size() > 0) {
                                MessageData msData = resultList.get(0);
                                MediaIdentifier mi = msData.getFirstMedia();
                                if (null != mi && mi.isMediaTypeImage(mi.getlMediaType())) {
                                    VideoProductDetailFragment.this.editorialTip = msData;
                                }
                            }
                        }
                    }

                    // The progress dialog is dismissed and the pages are built here, after the tip
                    // request completes, with editorialTip either set or still null.
                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                        initProduct(VideoProductDetailFragment.this.product);
                    }
                });
    }


}
