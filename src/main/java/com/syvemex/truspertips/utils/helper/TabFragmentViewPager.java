/*
 * Binds a TabLayout to a ViewPager of fragments and can swap each tab's default view for a custom
 * one whose selected state follows the tab. The constructor creates the adapter, links pager and
 * tabs, and adds a listener that forwards select and unselect events to the TabViewHolder kept in
 * each tab's tag. setup() must follow construction: it loads the fragment list, lets the TabLayout
 * rebuild its tabs, then asks a TabViewHolderCreator for one holder per tab. Holders either
 * inflate an icon-and-label layout or wrap a BasicViewHolder's itemView.
 */
package com.syvemex.truspertips.utils.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;

import java.util.ArrayList;
import java.util.List;

/***
 * 带TabLayout的Fragment处理类
 */
public class TabFragmentViewPager {

    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final PagerAdapter pagerAdapter;

    public TabFragmentViewPager(TabLayout tabLayout, ViewPager viewPager, FragmentManager fm) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;

        pagerAdapter = new PagerAdapter(tabLayout.getContext(), fm);
        viewPager.setAdapter(pagerAdapter);
        // From here on the TabLayout builds its tabs from the adapter's getCount and getPageTitle
        // and rebuilds them each time the adapter reports a change.
        tabLayout.setupWithViewPager(viewPager);

        //用户切换Tab的时候，同步自定义Tab的选中状态
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                if (tab.getTag() instanceof TabViewHolder) {
                    TabViewHolder holder = (TabViewHolder) tab.getTag();
                    holder.setSelected(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                if (tab.getTag() instanceof TabViewHolder) {
                    TabViewHolder holder = (TabViewHolder) tab.getTag();
                    holder.setSelected(false);
                }
            }
        });
    }

    /**
     * @param viewHolderCreator 自定义Tab标签时传入
     */
    public void setup(List<Fragment> dataList, TabViewHolderCreator viewHolderCreator) {
        pagerAdapter.setData(dataList);
        // Notifying first makes the TabLayout rebuild its tabs for the new list, so the loop below
        // sees the new tab count; custom views attached before this point would be lost in that
        // rebuild.
        pagerAdapter.notifyDataSetChanged();

        if (viewHolderCreator != null) {//设置自定义的Tab标签
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                TabViewHolder vh = viewHolderCreator.createTabViewHolder(i);
                // getPageTitle returns the index as text, so tab 2 gets the text "2"; it is set
                // even when a custom view replaces the default one.
                String label = pagerAdapter.getPageTitle(i).toString();
                if (tab != null) {
                    tab.setText(label);
                    View tabView = vh != null ? vh.createCustomTabView() : null;
                    if (tabView != null) {
                        tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        tab.setCustomView(tabView);
                        // Cross-links both ways: the tab's tag lets the selection listener find
                        // the holder, and the view's tag points back to the tab.
                        tab.setTag(vh);
                        tabView.setTag(tab);
                        // The tab that is already selected gets no onTabSelected call, so its
                        // holder's initial state is copied here.
                        vh.setSelected(tab.isSelected());
                    }
                }
            }
        }
    }

    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public Fragment getCurrentFragment() {
        // Returns null when the list is empty, since getItem answers null for any index outside
        // the list.
        return pagerAdapter.getItem(getCurrentItem());
    }

    public static class PagerAdapter extends FragmentStatePagerAdapter {
        private Context context;

        public PagerAdapter(Context context, FragmentManager fm) {
            this(context, fm, null);
        }

        public PagerAdapter(Context context, FragmentManager fm, List<Fragment> data) {
            super(fm);
            this.context = context;
            // setData turns a null list into an empty one, so data is never null and getCount is 0
            // in that case.
            setData(data);
        }

        private List<Fragment> data;

        public void setData(List<Fragment> data) {
            this.data = data;
            if (this.data == null) {
                this.data = new ArrayList<>();
            }
        }

        public List<Fragment> getData() {
            return data;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position >= 0 && position < data.size()) {
                fragment = data.get(position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return String.valueOf(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Lets notifyDataSetChanged follow a replaced list: going from [A, B] to [B] gives B
            // position 0 and A POSITION_NONE, so A's page is removed.
            int index = data.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }
    }

    public interface TabViewHolderCreator {

        /***
         * 创建TabViewHolder实例
         */
        TabViewHolder createTabViewHolder(int position);
    }

    /***
     * 带选择状态的TabView（自定义布局）抽象
     */
    public interface TabViewHolder {
        public View createCustomTabView();

        public void setSelected(boolean selected);

    }

    /**
     * Holder backed by an inflated layout with an icon and a label; its setters return this so
     * they can be chained.
     */
    public static class SimpleTabViewHolder implements TabViewHolder {
        protected Context context;

        public SimpleTabViewHolder(Context context) {
            this.context = context;
            // initView runs inside the constructor, so a subclass override runs before the
            // subclass's own field initializers.
            initView();
        }

        public View rootView;
        public ImageView iconView;
        public TextView labelView;

        protected void initView() {
            // Inflated without a parent, so the root has no layout params of its own; setup gives
            // it MATCH_PARENT in both directions.
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_tab_layout_custom, null);
            iconView = rootView.findViewById(R.id.icon);
            labelView = rootView.findViewById(R.id.text);
        }

        public SimpleTabViewHolder setIconDrawable(Drawable icon) {
            if (iconView != null) {
                iconView.setImageDrawable(icon);
                // Setting any icon forces the icon view visible, whatever visibility the layout
                // gives it.
                iconView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public SimpleTabViewHolder setIconRes(int iconSelectedRes, int iconUnselectedRes) {
            // A StateListDrawable uses the first matching state, so the selected entry is added
            // before the empty state set, which matches every state; an id of 0 or below skips its
            // entry.
            StateListDrawable iconDrawables = new StateListDrawable();
            try {
                if (iconSelectedRes > 0) {
                    iconDrawables.addState(new int[]{android.R.attr.state_selected},
                            context.getResources().getDrawable(iconSelectedRes));
                }
                if (iconUnselectedRes > 0) {
                    iconDrawables.addState(new int[]{}, context.getResources().getDrawable(iconUnselectedRes));
                }
                setIconDrawable(iconDrawables);

            } catch (Resources.NotFoundException e) {
            }
            return this;
        }

        /**
         * A ColorStateList lets the label color change when setSelected marks the label selected.
         */
        public SimpleTabViewHolder setLabel(String label, ColorStateList textColor) {
            if (labelView != null) {
                labelView.setText(label);
                labelView.setTextColor(textColor);
            }
            return this;
        }

        public void updateLabel(String label) {
            if (labelView != null) {
                labelView.setText(label);
            }
        }

        @Override
        public View createCustomTabView() {
            return rootView;
        }

        @Override
        public void setSelected(boolean selected) {
            iconView.setSelected(selected);
            labelView.setSelected(selected);
        }
    }

    public static class SimpleTabViewHolderCreator implements TabViewHolderCreator {
        protected Context context;
        protected List<? extends TabViewHolder> vhs;

        public SimpleTabViewHolderCreator(Context context, List<? extends TabViewHolder> vhs) {
            this.context = context;
            this.vhs = vhs;
        }

        @Override
        public TabViewHolder createTabViewHolder(int position) {
            // Returns the caller's holder for that position while the list has one, otherwise a
            // fresh SimpleTabViewHolder with no icon or label set; with three holders, tab 3 gets
            // a new one.
            if (vhs != null && position < vhs.size()) {
                return vhs.get(position);
            } else {
                return new SimpleTabViewHolder(context);
            }
        }
    }

    /**
     * Wraps a BasicViewHolder: only its itemView is marked selected, and a null holder gives no
     * custom view, so setup leaves that tab's default view.
     */
    public static class SimpleTabViewHolder2 implements TabViewHolder {
        public BasicViewHolder viewHolder;

        public SimpleTabViewHolder2(BasicViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public View createCustomTabView() {
            if (viewHolder != null) {
                return viewHolder.itemView;
            } else {
                return null;
            }
        }

        @Override
        public void setSelected(boolean selected) {
            if (viewHolder != null) {
                viewHolder.itemView.setSelected(selected);
            }
        }
    }
}
