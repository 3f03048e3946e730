/*
 * Lets the user choose the weekdays a reminder repeats on and returns the choice to the calling
 * activity. The whole selection lives in the int interval, used as a bitmask where bit i stands
 * for list row i. It is read from the "interval" argument, toggled by row clicks and shown in each
 * row's checkbox through isChecked. Save sends it back as the "interval" extra with RESULT_OK, and
 * Cancel calls finishInstantly without setting a result.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseReminderDayFragment extends BasicFragment {
    /**
     * Bitmask of the checked rows, using bits 0 to 6 only; for example rows 0 and 2 checked give
     * binary 101, which is 5.
     */
    protected int interval;

    protected TitleBarViewHolder titleBar;
    protected RecyclerView recyclerView;
    protected BasicAdvancedAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflate, ViewGroup parentView, Bundle bundleData) {
        rootView = layoutInflate.inflate(R.layout.fragment_choose_reminder_day, parentView, false);
        return rootView;
    }

    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Rows follow the order of Reminder.weekdays, so a row's position is also its bit index in
        // interval.
        List<String> datas = new ArrayList<>();
        datas.addAll(Arrays.asList(Reminder.weekdays));
        adapter = new BasicAdvancedAdapter<String>(getContext(), datas) {
            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                // Inflated with the RecyclerView as parent but not attached, so the item layout's
                // params apply.
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_choose_reminder_day_item, ChooseReminderDayFragment.this.recyclerView, false);
            }

            @Override
            protected BasicViewHolder<String> onCreateBasicViewHolder(View itemView, int viewType) {
                return new BasicViewHolder<String>(itemView) {
                    CheckBox checkBox;

                    @Override
                    public void initView(View view) {
                        // The item layout's root view is the CheckBox itself.
                        this.checkBox = (CheckBox) view;
                    }

                    @Override
                    public void setData(String data, int dataIndex) {
                        super.setData(data, dataIndex);
                        checkBox.setText(data);
                        // The checked state is derived from interval on every bind and is not kept
                        // in the view, so recycled rows always show the current selection.
                        checkBox.setChecked(ChooseReminderDayFragment.this.isChecked(dataIndex));
                    }
                };
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the row's bit and rebinds only that row so its checkbox shows the new
                // state.
                setChecked(position, !isChecked(position));
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Positions outside 0 to 6 count as unchecked. The shift binds tighter than &, so with
     * interval 5, position 2 gives 4 & 5 = 4, which is checked, and position 1 gives 2 & 5 = 0,
     * which is not.
     */
    public boolean isChecked(int position) {
        if (position < 0 || position > 6) {
            return false;
        }
        return (1 << position & interval) > 0;
    }

    /**
     * Setting ORs the bit in and clearing ANDs with its complement; for example, clearing position
     * 0 from 5 gives ~1 & 5 = 4. Out-of-range positions are ignored.
     */
    public void setChecked(int position, boolean checked) {
        if (position < 0 || position > 6) {
            return;
        }
        if (checked) {
            interval = (1 << position) | interval;
        } else {
            interval = ~(1 << position) & interval;
        }
    }

    @Override
    protected void initData() {
        // Hides the host activity's own title bar so that only this fragment's bar, with Cancel
        // and Save, is shown.
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).getTitleBar().titleBar.setVisibility(View.GONE);
        }
        titleBar.title.setText("Repeat");
        titleBar.leftText.setText("Cancel");
        titleBar.leftText.setTextColor(getResources().getColor(R.color.face_rx_pink));
        titleBar.leftText.setVisibility(View.VISIBLE);
        titleBar.back.setVisibility(View.GONE);
        titleBar.rightText.setText("Save");
        titleBar.rightText.setTextColor(getResources().getColor(R.color.face_rx_pink));
        titleBar.rightText.setVisibility(View.VISIBLE);
        Bundle extra = this.getArguments();
        if (extra != null) {
            // A missing key reads as 0, which means no day is checked.
            interval = extra.getInt("interval");
        }
        // The adapter was built in initView before interval was loaded, so every row is rebound to
        // show the loaded selection.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setEvent() {
        titleBar.leftText.setOnClickListener(view -> finishInstantly());
        // Save returns the current bitmask to the activity that started this screen and closes it.
        titleBar.rightText.setOnClickListener(view -> {
            Intent result = new Intent();
            result.putExtra("interval", interval);
            this.getActivity().setResult(Activity.RESULT_OK, result);
            this.getActivity().finish();
        });
    }
}
