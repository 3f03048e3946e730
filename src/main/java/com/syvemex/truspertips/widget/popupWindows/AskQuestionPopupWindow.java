/*
 * Builds a bottom-anchored support popup that offers a chat button and a call row, and shows
 * today's call hours. The constructors call initView, which inflates the layout and caches the
 * child views. Because of that, setContent can run before or after showDialog. showDialog wires
 * the two caller listeners and the cancel button, sets up the window and shows it. setContent
 * fills the hours text and greys or hides the call row from the schedule and the business-hour
 * flag.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CustomerSupportDetails;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.List;

public class AskQuestionPopupWindow extends PopupWindow {
    private View mMenuView;
    private Context context;
    private LinearLayout popLayout;
    private TextView chatBtn;
    private View callLayout, cancelBtn;
    private TextView callTime, call, callClose, rightBracket;

    @SuppressWarnings("deprecation")
    public AskQuestionPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public AskQuestionPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AskQuestionPopupWindow(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout root's own size attributes are dropped; the
        // window size comes from showDialog instead.
        mMenuView = inflater.inflate(R.layout.popupwindow_ask_question, null);
        popLayout = (LinearLayout) mMenuView.findViewById(R.id.popLayout);
        chatBtn = (TextView) mMenuView.findViewById(R.id.chat_btn);
        callLayout = mMenuView.findViewById(R.id.call_layout);
        cancelBtn = mMenuView.findViewById(R.id.cancel_btn);
        callTime = (TextView) mMenuView.findViewById(R.id.call_time);
        call = (TextView) mMenuView.findViewById(R.id.call);
        callClose = (TextView) mMenuView.findViewById(R.id.call_close);
        rightBracket = (TextView) mMenuView.findViewById(R.id.right_bracket);
    }

    public void showDialog(View v, View.OnClickListener chatListener, View.OnClickListener callListener) {
        // Re-assigned on every showDialog call, so repeated calls replace the listener rather than
        // stacking handlers.
        mMenuView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        chatBtn.setOnClickListener(chatListener);
        callLayout.setOnClickListener(callListener);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimFade);
        // Fills the popup area with a semi-transparent colour behind the panel, since the window
        // is full width and its height wraps the inflated view.
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.half_transparent_black));
        this.setBackgroundDrawable(dw);
        // popLayout.getTop() and event.getY() are both measured against mMenuView, so a release
        // above the panel dismisses. For example, with the panel top at 300, a release at y=120
        // closes the popup and one at y=400 does not. Every touch is consumed.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = popLayout.getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return  true;
            }
        });
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    public void setContent(CustomerSupportDetails details) {
        // Matched by exact String equality against each schedule's getDow(), so both must use the
        // same day format.
        String wek = TrusperUtils.getCurrentWeek();
        boolean isClose = true;
        List<CustomerSupportDetails.Schedule> schedules = details.getScheduleList();
        // The first schedule for today wins. An empty schedule list leaves isClose true.
        for (int i = 0; i < schedules.size(); i++) {
            CustomerSupportDetails.Schedule schedule = schedules.get(i);
            if (wek.equals(schedule.getDow())) {
                String time = details.getTimeZone();
                String openTime = TrusperUtils.formatTime(schedule.getSt());
                String closeTime = TrusperUtils.formatTime(schedule.getEt());


                // The closing bracket is left out here because rightBracket is a separate view,
                // which lets it be greyed or hidden on its own.
                callTime.setText("(Hours: "+openTime
                        +" - "+ closeTime
                        +" "+time
                        +" "
                );
                isClose = false;
                break;
            }
        }
        // The business-hour flag comes from details, separately from the schedule match. It greys
        // the call row and shows callClose even when today has hours.
        if (!details.isInBusinessHour()) {
            callClose.setVisibility(View.VISIBLE);
            call.setTextColor(context.getResources().getColor(R.color.gray));
            callTime.setTextColor(context.getResources().getColor(R.color.gray));
            rightBracket.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            callClose.setVisibility(View.GONE);
            call.setTextColor(context.getResources().getColor(R.color.txt_black));
        }

        // Runs last, so a day with no matching schedule overrides the branch above. The hours are
        // hidden and callClose reads "(Closed Today)" whatever isInBusinessHour returned.
        if (isClose) {
            call.setTextColor(context.getResources().getColor(R.color.gray));
            callTime.setVisibility(View.GONE);
            callClose.setVisibility(View.VISIBLE);
            callClose.setText("(Closed Today)");
            rightBracket.setVisibility(View.GONE);
        }

    }
}
