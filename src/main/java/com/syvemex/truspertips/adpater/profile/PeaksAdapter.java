/*
 * Pages the status levels in a ViewPager. setData stores the list, and the pager asks
 * instantiateItem for each page. That method inflates a cell, fills the medal, name and starting
 * points, adds the cell to the container and returns the view itself as the page key. destroyItem
 * removes that view again.
 */
package com.syvemex.truspertips.adpater.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * One page per status level: its medal, name and the points it starts at.
 */
public class PeaksAdapter extends PagerAdapter {

    protected Context mContext;
    protected List<StatusLevel> data;

    public PeaksAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<StatusLevel> data) {
        // The pager is not told here, so the caller must call notifyDataSetChanged after setting
        // the list.
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StatusLevel level = data.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_vhd_cell, container, false);
        // Makes the cell fill the whole page, whatever size the layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TaImageLoader.load2(mContext, level.getMedalUrl(), (ImageView) view.findViewById(R.id.image));
        ((TextView) view.findViewById(R.id.name)).setText(level.getLevelName());
        ((TextView) view.findViewById(R.id.desc)).setText(mContext.getString(R.string.vhd_points, String.valueOf(level.getMinPoint())));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged,
        // so a new level list never shows stale pages.
        return POSITION_NONE;
    }
}
