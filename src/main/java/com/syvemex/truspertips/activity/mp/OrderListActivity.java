/*
 * Hosts an OrdersListFragment and a filter button that chooses which order status the fragment
 * shows. The statuses come from a string array resource in which each item is a display label and
 * a value joined by a comma. The labels fill a bottom menu, and orderStatusMap maps each label
 * back to its value. Choosing a menu item writes the label onto the filter button and passes the
 * mapped value to the fragment's setStatus.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.OrdersListFragment;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;

import java.util.HashMap;

public class OrderListActivity extends BasicActivity {
    private BottomMenuBasicPopupWindow bottomMenu;

    private Button filterBtn;
    private LinearLayout fragmentContainer;
    private OrdersListFragment orderListFragment;
    /**
     * Keys are the exact labels shown in the bottom menu; values are what setStatus receives.
     */
    private HashMap<String, String> orderStatusMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first, because the findViewById and fragment lookups in initView need
        // it in place.
        setContentView(R.layout.activity_order_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        // The right-hand title button is not used on this screen.
        right.setVisibility(View.GONE);
        filterBtn = (Button) findViewById(R.id.filter_btn);
        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);

        orderListFragment = (OrdersListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The fragment is added only when none was restored from a saved state.
        if (orderListFragment == null) {
            orderListFragment = new OrdersListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, orderListFragment).commit();
        }

        bottomMenu = new BottomMenuBasicPopupWindow(getActivity());
        bottomMenu.setButtonTextColor(0xFF0082FA);
    }

    @Override
    protected void initData() {
        title.setText(getResources().getString(R.string.my_orders));

        String[] statusArray = getResources().getStringArray(R.array.order_list_tab_title);
        String[] statusName = new String[statusArray.length];
        for(int i=0; i<statusArray.length; i++){
            // An item such as "A,1" gives label "A" and map entry A to 1; an item that does not
            // split into exactly two parts is skipped and leaves null at index i.
            String[] statusVal = statusArray[i].split(",");
            if (statusVal!=null&&statusVal.length==2) {
                statusName[i] = statusVal[0];
                orderStatusMap.put(statusVal[0], statusVal[1]);
            }
        }

        // Menu items keep the array's order, including any null left by a skipped item.
        bottomMenu.setMenuItems(statusName);
        bottomMenu.setTitleVisible(false);
        TrusperUtils.showEmptyProgress(getActivity());
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomMenu.showDialog(filterBtn);
            }
        });
        bottomMenu.setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked item's text is the map key, so menu labels must match the first part
                // of each array item exactly.
                if(view instanceof TextView){
                    bottomMenu.dismiss();
                    String status = ((TextView)view).getText().toString();
                    filterBtn.setText(status);
                    // A label that is not in the map still updates the button text but leaves the
                    // fragment's status unchanged.
                    if(orderStatusMap.containsKey(status)){
                        String statusVal = orderStatusMap.get(status);
                        orderListFragment.setStatus(statusVal);
                    }
                }
            }
        });
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
