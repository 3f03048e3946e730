/*
 * Shows one swipeable page per picture URL. The adapter reads the shared urls list by position,
 * and setData or setImageUrls replaces that list and tells the adapter to rebuild. Each page is a
 * center-cropped ImageView whose picture TaImageLoader fetches when the pager instantiates that
 * page.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of pictures given by URL.
 */
public class ImageViewPager extends ViewPager {
    /**
     * Owned list that the adapter reads by position; it changes only through setImageUrls.
     */
    private final List<String> urls = new ArrayList<>();

    public ImageViewPager(Context context) {
        this(context, null);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its own ImageView, the one returned from
                // instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                TaImageLoader.load(container.getContext(), urls.get(position), image, ImageView.ScaleType.CENTER_CROP);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Reports every page as gone, so notifyDataSetChanged makes the pager destroy and
                // rebuild all pages from the new URLs instead of keeping the old pictures.
                return PagerAdapter.POSITION_NONE;
            }
        });
    }

    /** A list of picture URLs (other items are skipped). */
    public void setData(Object data) {
        // Example: a list holding a URL string, a null and a number yields a one-item list.
        // Anything that isn't a List gives an empty list, which clears the pager.
        List<String> list = new ArrayList<>();
        if (data instanceof List) {
            for (Object o : (List<?>) data) {
                if (o instanceof String) {
                    list.add((String) o);
                }
            }
        }
        setImageUrls(list);
    }

    public void setImageUrls(List<String> list) {
        // Copies the entries into the owned list, so later changes to the caller's list don't
        // reach the adapter; a null list just clears.
        urls.clear();
        if (list != null) {
            urls.addAll(list);
        }
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
