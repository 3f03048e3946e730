/*
 * Provides the same list-backed ViewPager with dot indicators as a list view holder, built on
 * BasicViewHolder<Object> instead of a custom view. initView creates the lists and the adapter,
 * finds the pager and indicator row in the item layout and wires the page listener; it must run
 * before setData, which uses all of those objects. setData passes the item to the base class
 * first, then builds one page view and one dot per list element and forces the adapter to reload
 * them. A layout without the indicator row is tolerated, while a missing pager makes initView
 * throw.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public abstract class BasicViewIndicatorPagerViewHolder<T> extends BasicViewHolder<Object> {

    /**
     * Elements on display; its size is the page count, and setData fills assetViewList and
     * indicatorViewList to match it index for index.
     */
    protected List<T>                              datas;
    /**
     * Set only around notifyDataSetChanged in setData, making getItemPosition return POSITION_NONE
     * so each old page is discarded and rebuilt.
     */
    protected boolean isUpdate;

    protected ArrayList<View>   assetViewList;
    protected ArrayList<View>   indicatorViewList;

    @Getter
    protected HackyViewPager               viewPager;
    protected LinearLayout                  indicatorLayout;
    @Setter
    protected boolean                       disableIndicator;
    protected PagerAdapter                  pagerAdapter;

    @Getter
    @Setter
    protected boolean indicatorClickable = true;


    public BasicViewIndicatorPagerViewHolder(View itemView) {
        super(itemView);
    }

    public BasicViewIndicatorPagerViewHolder(@NonNull Context context, int layoutId) {
        super(context, layoutId);
    }

    protected abstract View createPageView(T t, int position);

    protected void setupViewPager() {
        // A missing pager is tolerated in this method, but initView then throws right after it
        // returns.
        this.viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        if (viewPager != null) {
            viewPager.setAutoFitHeight(true);
            viewPager.setPageMargin(TrusperUtils.dip2px(getContext(), 10));
        }
        this.indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
    }

    /**
     * 获取总页数
     *
     * @return 页数
     */
    public int getPageCount() {
        return datas.size();
    }

    /**
     * 获取每一页所在viewPage 的宽度
     * 请注意，这里的宽度是百分比，例如1.0f、0.9f、0.8f等
     * 不可在这里直接写具体的宽度
     *
     * @param position 位置
     * @return 百分比
     */
    public float getPageWidthPercent(int position) {
        // Fraction of the pager width per page; 1.0f fills it, while 0.8f would leave a fifth for
        // the neighbouring page.
        return 1.0f;
    }

    protected View createPage(Object data, int position) {
        return createPageView((T) data, position);
    }

    protected View createIndicatorView(Object data, int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_image, null);
        // New dots are gray; only the selected one is switched to pink.
        imageView.setImageResource(R.drawable.indicator_dot_gray);
        return imageView;
    }

    /**
     * Hook run with the prebuilt view of each newly selected page; it does nothing by default.
     */
    protected void onPageShow(ViewGroup container, int position, Object view){

    }

    @Override
    public void initView(View itemView) {

        datas = new ArrayList<>();
        assetViewList = new ArrayList<>();
        indicatorViewList = new ArrayList<>();

        this.pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Positions with no prebuilt view receive an empty View that is never added to the
                // container.
                if (position < 0 || position >= assetViewList.size()) {
                    return new View(getContext());
                }
                View view = assetViewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object instanceof View) {
                    // The removed view remains in assetViewList, so returning to that page re-adds
                    // the same instance.
                    container.removeView((View) object);
                } else if (position >= 0 && position < assetViewList.size()) {
                    container.removeView(assetViewList.get(position));
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.setPrimaryItem(container, position, object);
                if (object instanceof View) {
                    // Every change of primary page passes its view to the pager, whose height
                    // auto-fit was enabled in setupViewPager.
                    viewPager.measureCurrentView((View) object);
                }
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                if (isUpdate) {
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }

            @Override
            public float getPageWidth(int position) {
                return getPageWidthPercent(position);
            }
        };

        // Has to run after the adapter is built and before the null check, since it is what
        // assigns viewPager and indicatorLayout.
        setupViewPager();

        if (this.viewPager != null) {
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    //设置底部指示器
                    if (indicatorViewList.size() > 0) {
                        for (int j = 0; j < indicatorViewList.size(); j++) {
                            if (j == i) {
                                setIndicatorSelectState(j, true);
                            } else {
                                setIndicatorSelectState(j, false);
                            }
                        }
                    }

                    if (i >= 0 && i < assetViewList.size()) {
                        onPageShow(viewPager, i, assetViewList.get(i));
                    }

                }
            });
        } else {
            // An item layout lacking R.id.view_pager cannot be used with this holder.
            throw new UnsupportedOperationException("ViewPager was null");
        }
    }

    @Override
    public void setData(Object data) {
        // Runs before the rebuild, so the base class receives the item even when it is not a List.
        super.setData(data);
        datas.clear();
        assetViewList.clear();
        indicatorViewList.clear();
        // This runs before the loop; a layout without the indicator view skips it.
        if (indicatorLayout != null) indicatorLayout.removeAllViews();

        // Anything other than a List leaves all lists empty, giving zero pages and a hidden
        // indicator row.
        if (data instanceof List<?>) {
            List<T> list = (List<T>) data;
            datas.addAll(list);

            assetViewList.clear();
            indicatorViewList.clear();
            if (indicatorLayout != null) indicatorLayout.removeAllViews();

            for (int i = 0; i < list.size(); i++) {
                Object object = list.get(i);
                //添加内容
                assetViewList.add(createPage(object, i));
                //添加圆点指示器
                if (indicatorLayout != null) {
                    View view = createIndicatorView(object, i);
                    indicatorViewList.add(view);
                    indicatorLayout.addView(view);
                    // Clicking a dot reaches indicatorClick, which turns the dot back into a page
                    // index.
                    view.setOnClickListener(v -> indicatorClick(v));
                }
            }

        }

        // The flag is raised only for this call, so later adapter queries use the default position
        // handling again.
        isUpdate = true;
        pagerAdapter.notifyDataSetChanged();
        isUpdate = false;

        // Example: two or more elements show the row with the first dot pink; zero or one element
        // hides it.
        if (getPageCount() > 1) {
            viewPager.setCurrentItem(0);
            // Needed because every dot was just recreated gray.
            setIndicatorSelectState(0, true);
            setIndicatorLayoutVisible(true);
            // Keeping as many offscreen pages as there are pages means no page view is detached
            // while scrolling.
            viewPager.setOffscreenPageLimit(getPageCount()); //避免所有view回收掉
        } else {
            setIndicatorLayoutVisible(false);
        }

    }

    protected void setIndicatorSelectState(int position, boolean isSelect) {
        if (indicatorViewList != null && position >= 0 && position < indicatorViewList.size()) {
            View view = indicatorViewList.get(position);
            setIndicatorSelectState(view, isSelect);
        }
    }

    protected void setIndicatorSelectState(View view, boolean isSelect) {
        // Non-ImageView dots are skipped, so a subclass returning other dot views from
        // createIndicatorView must also override this.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (isSelect) {
                imageView.setImageResource(R.drawable.indicator_dot_pink);
            } else {
                imageView.setImageResource(R.drawable.indicator_dot_gray);
            }
        }
    }

    /**
     * 设置指示器的可见性
     *
     * @param visible 可见性
     */
    public void setIndicatorLayoutVisible(boolean visible) {
        if (indicatorLayout != null) {
            // The row is shown only if visible is true and disableIndicator is false; either
            // condition alone hides it.
            indicatorLayout.setVisibility(visible && !disableIndicator ? View.VISIBLE : View.GONE);
        }
    }


    protected void indicatorClick(View view) {
        if (view == null || !indicatorClickable)
            return;
        // Dots are matched by identity, and a view that is not one of the current dots returns -1
        // and is ignored.
        int position = indicatorViewList.indexOf(view);
        if (position >= 0) {
            setCurrentItem(position);
        }
    }

    /**
     * 设置pager当前显示的页
     *
     * @param position 页的位置
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }


    /**
     * 设置ViewPager没有padding
     */
    public void setViewPagerNoPadding() {
        if (viewPager != null) {
            viewPager.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * 重新给ViewPager设置adapter
     */
    public void resetAdapter() {
        if (viewPager != null) {
            // Attaching the same adapter again makes the pager rebuild its pages from the current
            // lists.
            viewPager.setAdapter(pagerAdapter);
        }
    }
}
