/*
 * Shows the user's status levels as pages of a ViewPager, with a row of dot indicators. setEvent
 * starts the request, and StatusService reports back through a Handler. On success, the service's
 * statusLevelList is copied here, and fillViewPager builds one dot per level and hands the list to
 * the adapter. The page change listener then colours the dot at the selected index red and the
 * rest dark, which relies on the dot count matching the page count. A failure shows a toast, and
 * the progress view is dismissed on any reply.
 */
package com.syvemex.truspertips.activity.profile.statuslevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.profile.PeaksAdapter;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.ToastUtil;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.List;

public class PeaksActivity extends BasicActivity implements View.OnClickListener {

    private ImageButton comment_title_left, comment_title_right;
    private TextView comment_title_text;
    private ViewPager viewPager;
    private StatusService statusService;
    private List<StatusLevel> statusLevelList;
    private PeaksAdapter adapter;
    private LinearLayout llPots;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_peaks);
        super.onCreate(savedInstanceState);
        // Records the MyPerksView analytics event each time the screen is created.
        FlurryAgent.logEvent("MyPerksView");
    }

    @Override
    protected void initView() {
        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        llPots = (LinearLayout) findViewById(R.id.llPeaksPotsContainer);
    }

    @Override
    protected void initData() {
        comment_title_right.setVisibility(View.GONE);
        comment_title_text.setText(R.string.my_peaks);
        adapter = new PeaksAdapter(getContext());
        viewPager.setAdapter(adapter);
    }


    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: with three levels and page 1 selected, dot 1 turns red and dots 0 and 2
                // turn dark.
                int childCount = llPots.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = llPots.getChildAt(i);
                    if (i == position) {
                        childAt.setBackgroundResource(R.drawable.shape_circle_red);
                    } else {
                        childAt.setBackgroundResource(R.drawable.shape_circle_dark);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        // The data request is issued only after the listeners are set.
        fetchPeaksData();
    }

    public void fetchPeaksData() {
        // The handler reads statusService's list, so the field is assigned here, before the
        // request is started below.
        statusService = new StatusService(new Handler() {
            public void handleMessage(Message msg) {

                if (Constants.RESPONSE_SUCCESS == msg.what) {
                    statusLevelList = statusService.statusLevelList;
                    fillViewPager();
                } else if (Constants.RESPONSE_FAIL == msg.what) {
                    // The toast text is the message code and the error object joined by a comma; a
                    // null error object shows no toast.
                    if (msg.obj != null) {
                        String error = msg.what + "," + msg.obj.toString();
                        ToastUtil.tip(getActivity(), error);
                    }
                }
                TrusperUtils.dismissProgress();
            }

        });
        try {
            TrusperUtils.showEmptyProgress(getActivity());
            statusService.getStatusLevelDescription();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.comment_title_left) {
            finish();

        }
    }


    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }


    protected void fillViewPager() {
        // A null or empty list leaves the existing dots and the adapter data untouched.
        if (statusLevelList != null && statusLevelList.size() > 0) {
            int size = statusLevelList.size();
            View[] views = new View[size];
            // Old dots are removed first, so a repeated load doesn't add a second set.
            llPots.removeAllViews();
            for (int i = 0; i < size; i++) {
                View view = new View(getContext());
                // Each dot is 10dp square with a 5dp margin on each side, so each level takes 20dp
                // of width and four levels take 80dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TrusperUtils.dip2px(getContext(), 10), TrusperUtils.dip2px(getContext(), 10));
                params.leftMargin = TrusperUtils.dip2px(getContext(), 5);
                params.rightMargin = TrusperUtils.dip2px(getContext(), 5);
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.shape_circle_dark);
                views[i] = view;
                llPots.addView(view);
            }
            // Dot 0 starts red to match the pager's first page.
            views[0].setBackgroundResource(R.drawable.shape_circle_red);
            adapter.setData(statusLevelList);
            adapter.notifyDataSetChanged();
        }
    }

}
