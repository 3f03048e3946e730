/*
 * Turns a tip into swipeable pages: setTip asks TipPageFactory for one page per media item, keeps
 * each item in its page's tag, and installs an adapter that serves those same page objects. Pages
 * are bound lazily through bindPage, the first at once and others when the listener from
 * getDefaultPageChangeListener reports a selection; the caller must register that listener itself.
 */
package com.syvemex.truspertips.widget.custom.tip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tip, one per media item, side by side. The default page change listener binds a
 * page when it comes into view.
 */
public class TipViewPager extends ViewPager {
    /**
     * Owns the pages of the current tip; the adapter only attaches and detaches them, so a page
     * keeps its bound state while off screen.
     */
    private final List<View> pageList = new ArrayList<>();
    private MessageData tip;

    public TipViewPager(Context context) {
        super(context);
    }

    public TipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds a page for every media item of the tip and binds the first. */
    public void setTip(MessageData tip) {
        this.tip = tip;
        // Old pages are dropped and a new adapter is set, so a null tip, or one without media,
        // leaves an empty pager.
        pageList.clear();
        List<MediaIdentifier> medias = tip == null ? null : tip.getMediaIdentifierList();
        if (medias != null) {
            for (MediaIdentifier media : medias) {
                BaseTipPageView page = TipPageFactory.createPage(getContext(), media);
                page.setTag(media);
                pageList.add(page);
            }
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = pageList.get(position);
                // A View can have only one parent, and adding one that still has a parent throws,
                // so the page is detached first.
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only detaches; the page stays in pageList and is reused when it comes back.
                container.removeView((View) object);
            }
        });
        bindPage(0);
    }

    private void bindPage(int position) {
        if (position >= 0 && position < pageList.size() && pageList.get(position) instanceof BaseTipPageView) {
            BaseTipPageView page = (BaseTipPageView) pageList.get(position);
            // Binds once: a page whose getData() is already non-null is not bound again.
            if (page.getData() == null) {
                page.setData(tip, (MediaIdentifier) page.getTag());
            }
        }
    }

    public ViewPager.OnPageChangeListener getDefaultPageChangeListener() {
        return new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Binding the next page too readies it before it is swiped in; on the last page
                // the out-of-range position is ignored. The second page is bound only after the
                // first selection event.
                bindPage(position);
                bindPage(position + 1);
            }
        };
    }

    public List<View> getPageList() {
        return pageList;
    }

    public int getPages() {
        return pageList.size();
    }
}
