/*
 * Uses the anchor view passed to the constructor as rootView. In initView it builds, once, a popup
 * holding a white vertical RecyclerView of plain text rows. setDatas replaces the entries,
 * setOnItemClickListener passes row taps to the adapter's listener, and setVisible and toggle open
 * the popup below the anchor or close it. Because the popup can also close on an outside touch,
 * isShowing asks the popup each time instead of keeping its own flag.
 */
package com.syvemex.truspertips.vh;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list under a view, like a spinner: toggle shows or hides the list of texts, and a
 * tap on an entry is reported through the item click listener.
 */
public class SpinnerLikeViewHolder extends CustomBaseViewHolder {

    public BasicAdvancedAdapter<String> adapter;
    protected PopupWindow popupWindow;
    protected RecyclerView recyclerView;

    public SpinnerLikeViewHolder(View anchorView) {
        super(anchorView);
    }

    @Override
    protected void initView() {
        super.initView();
        adapter = new BasicAdvancedAdapter<String>(getContext(), new ArrayList<>()) {
            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                // 12 dp converted to pixels; on a screen with density 2.0 this gives 24 px of
                // padding on each side.
                int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding, padding, padding);
                textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return textView;
            }

            @Override
            protected BasicViewHolder<String> onCreateBasicViewHolder(View view) {
                return new BasicViewHolder<String>(view) {
                    @Override
                    public void initView(View itemView) {
                    }

                    @Override
                    public void setData(String data) {
                        super.setData(data);
                        ((TextView) itemView).setText(data);
                    }
                };
            }
        };
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.WHITE);
        popupWindow = new PopupWindow(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Lets a touch outside the popup dismiss it; the white drawable also paints behind the
        // list.
        popupWindow.setOutsideTouchable(true);
    }

    public void setDatas(List<String> datas) {
        // A null list becomes an empty one, so the popup then shows no rows instead of failing.
        adapter.setData(datas != null ? datas : new ArrayList<>());
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdvancedAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickLitener(listener);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setVisible(boolean visible) {
        // Opening a popup that is already shown, or dismissing one that is already closed, is
        // skipped, so repeated calls have no effect.
        if (visible && !popupWindow.isShowing()) {
            // Matches the anchor's width once the anchor has been laid out; before layout the
            // width is 0 and the popup sizes itself to its content.
            popupWindow.setWidth(rootView.getWidth() > 0 ? rootView.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.showAsDropDown(rootView);
        } else if (!visible && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void toggle() {
        setVisible(!isShowing());
    }
}
