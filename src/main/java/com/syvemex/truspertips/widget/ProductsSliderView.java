/*
 * Shows a ViewPager of product item views built from a list of MediaIdentifier or Product objects,
 * with an arrow toggle that reports open and closed states to a listener. Data arrives through
 * bindData or setData2, which rebuilds productItemViews, and the adapter hands those same views to
 * the pager. autoScrollPage automates paging: each run advances one page cyclically, the scroll
 * callbacks it causes queue the next run 4 seconds later, and a drag or closing the arrow removes
 * the pending run. Clicking any item asks the listener to show a popup.
 */
package com.syvemex.truspertips.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.BasicDataView;
import com.syvemex.truspertips.widget.custom.VideoSliderProductItemView;

import java.util.ArrayList;
import java.util.List;

public class ProductsSliderView extends BasicDataView<List<MediaIdentifier>> {

    private View parentLayout;
    private View productsLayout;
    private View arrowLayout;
    private ImageView arrow;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private DisplayProductsListener displayProductsListener;
    /**
     * True while the products are collapsed; the arrow click reads it to pick the animation and
     * then flips it.
     */
    private boolean isHide = true;
    /**
     * 175 dp converted to pixels in initView.
     */
    public int fixedTransitionX;
    /**
     * The pages themselves; the adapter serves these instances instead of creating views, so its
     * count and positions follow this list.
     */
    private List<VideoSliderProductItemView> productItemViews;

    public ProductsSliderView(Context context) {
        super(context);
        setRootView(R.layout.layout_slider_product_view);
    }

    public ProductsSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_slider_product_view);
    }

    public ProductsSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRootView(R.layout.layout_slider_product_view);
    }

    @Override
    protected void initView() {
        productItemViews = new ArrayList<>();
        arrow = (ImageView) findViewById(R.id.arrow);
        arrowLayout = findViewById(R.id.arrow_layout);
        productsLayout = findViewById(R.id.products_layout);
        parentLayout = findViewById(R.id.parent_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one attached.
        viewPager.setOffscreenPageLimit(1);

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return productItemViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The stored view is added as it is, so the same instance comes back each time its
                // page returns; destroyItem detaches it again.
                View videoItemView = productItemViews.get(position);
                container.addView(videoItemView);
                return videoItemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object != null && container != null) {
                    if (object instanceof View) {
                        container.removeView((View) object);
                    }
                }
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and re-create every page, which
                // setData2 relies on after replacing the list.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly during each scroll, so several delayed runs can be queued at
                // once.
                viewPager.postDelayed(autoScrollPage, 4000);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending automatic move; the scroll that follows queues a new
                // one.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    /* Remove auto page scroll. */
                    viewPager.removeCallbacks(autoScrollPage);
                }
            }


        });

        viewPager.setAdapter(pagerAdapter);
        arrowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening turns the arrow from 0 to 180 degrees and starts paging at once; closing
                // turns it on to 360 and stops automatic paging.
                if (isHide) {
                    ObjectAnimator.ofFloat(arrow, "rotation", 0, 180).setDuration(300).start();
                    /* Auto scroll video item.*/
                    viewPager.post(autoScrollPage);
                } else {
                    ObjectAnimator.ofFloat(arrow, "rotation", 180, 360).setDuration(300).start();
                    /* Remove auto page scroll. */
                    viewPager.removeCallbacks(autoScrollPage);
                }

                // The listener receives the state after this click: false when opening, true when
                // closing.
                if (displayProductsListener != null) {
                    displayProductsListener.displayProduct(!isHide);
                }

                isHide = !isHide;
            }
        });
        fixedTransitionX = TrusperUtils.dip2px(getContext(), 175);
    }

    /* Main thread auto move video slider item method */
    protected Runnable autoScrollPage = new Runnable() {
        @Override
        public void run() {
            // An empty list leaves the pager alone. With three items on page 2, (2 + 1) % 3 = 0
            // wraps back to the first page.
            if (productItemViews.size() > 0) {
                removeCallbacks(this);
                int nextIndex = (viewPager.getCurrentItem() + 1) % (productItemViews.size());
                viewPager.setCurrentItem(nextIndex);
            }
        }
    };

    @Override
    protected void bindData(List<MediaIdentifier> data) {
        setData2(data);
    }

    /**
     * Takes a raw List so both MediaIdentifier and Product lists fit. A null or empty list is
     * ignored and the current pages stay. Items of any other type still get a page, just without
     * data.
     */
    public void setData2(List data) {
        if (data != null && data.size() > 0) {
            productItemViews.clear();

            for (Object object : data) {
                VideoSliderProductItemView productItemView = new VideoSliderProductItemView(getContext());
                if (object instanceof MediaIdentifier) {
                    MediaIdentifier mediaIdentifier = (MediaIdentifier) object;
                    productItemView.setData(mediaIdentifier);
                } else if (object instanceof Product) {
                    Product product = (Product) object;
                    productItemView.setData(product);
                }

                productItemView.setOnItemViewClickListener(new VideoSliderProductItemView.OnItemViewClickListener() {
                    @Override
                    public void click() {
                        if (displayProductsListener != null) {
                            displayProductsListener.displayProductPopupWindow();
                        }
                    }
                });

                productItemViews.add(productItemView);

            }

            // Existing page views are detached before the adapter is told to rebuild, so the new
            // views can be added; posting autoScrollPage then starts paging.
            viewPager.removeAllViews();
            pagerAdapter.notifyDataSetChanged();
            viewPager.post(autoScrollPage);
        }
    }

    public void setDisplayProductsListener(DisplayProductsListener productsListener) {
        this.displayProductsListener = productsListener;
    }

    public interface DisplayProductsListener {
        void displayProduct(boolean isHide);

        void displayProductPopupWindow();
    }


    /**
     * Changes both clickable and enabled, so a disabled arrow neither reacts nor shows an enabled
     * state.
     */
    public void setArrowLayoutClickAble(boolean clickAble) {
        arrowLayout.setClickable(clickAble);
        arrowLayout.setEnabled(clickAble);
    }

}
