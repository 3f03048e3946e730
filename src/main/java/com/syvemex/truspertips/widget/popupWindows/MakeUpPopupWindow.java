/*
 * Shows a popup for making up missed check-ins by spending perk units. showDialog passes the perk
 * id to TrusperRewardsService and shows the window; the Handler created in initView fills the
 * texts and the confirm label when it receives MSG_SUCCESS. The handler, setCheckInDay and onClick
 * share perkSummary (units owned, from the PerkData given to showDialog), usageConsumedNum and
 * extraNum (from the response), and needNum, which is the chosen days times usageConsumedNum. The
 * host activity is dimmed on show and restored in dismiss, so the Context must be an Activity.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.business.TrusperRewardsService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.widget.basic.BasicTextView;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MakeUpPopupWindow extends PopupWindow implements View.OnClickListener {
    private TrusperRewardsService trusperRewardsService;
    /**
     * Host callbacks for picking a day count and for confirming with enough or too few units.
     */
    private CheckInMakeUpListener listener;

    public void setCheckInMakeUpListener(CheckInMakeUpListener listener) {
        this.listener = listener;
    }

    public interface CheckInMakeUpListener {
        void onCheckInBuyUse(PerkData perkData);

        void onCheckInConfirm(PerkData perkData, int times);

        void onCheckInDaySelect(int day);
    }

    private View layout;
    private Context context;

    private BasicTextView introduceText, spinner, haveNumText, needNumText, cancelBtn, confirmBtn;
    /**
     * Units used per made-up day, taken from the perk response; it stays 0 until a response
     * arrives.
     */
    private int usageConsumedNum;
    /**
     * Units the user owns, read from the PerkData passed to showDialog rather than from the
     * response.
     */
    private int perkSummary;
    /**
     * Units required for the current selection; for example, 3 days at 2 units each gives 6.
     */
    private int needNum;
    private int extraNum;
    private PerkData perkData;

    public MakeUpPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public MakeUpPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public MakeUpPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.popupwindow_kiss_make_up_perk, null);
        introduceText = (BasicTextView) layout.findViewById(R.id.introduceText);
        spinner = (BasicTextView) layout.findViewById(R.id.spinner);
        haveNumText = (BasicTextView) layout.findViewById(R.id.haveNumText);
        needNumText = (BasicTextView) layout.findViewById(R.id.needNumText);
        cancelBtn = (BasicTextView) layout.findViewById(R.id.cancelBtn);
        confirmBtn = (BasicTextView) layout.findViewById(R.id.confirmBtn);

        trusperRewardsService = new TrusperRewardsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ServiceRequest.MSG_SUCCESS) {
                    if (msg.obj != null) {
                        try {
                            // msg.obj is parsed as JSON with the perk under "pkd". A JSONException
                            // leaves perkData as it was, so on a first load it stays null and the
                            // handler returns before touching any view.
                            JSONObject json = new JSONObject((String) msg.obj);
                            perkData = new PerkData(json.getJSONObject("pkd"));
                        } catch (JSONException e) {
                        }
                    }
                    if (perkData == null) {
                        return;
                    }
                    extraNum = perkData.getExtraNum();
                    usageConsumedNum = perkData.getUsageConsumedNum();
                    // The initial selection covers every missed day: extraNum 3 with
                    // usageConsumedNum 2 gives needNum 6.
                    needNum = extraNum * usageConsumedNum;
                    // Fills the two placeholders of the make_up_produce string with needNum and
                    // extraNum before BasicTextView styles the text.
                    introduceText.setText(context.getString(R.string.make_up_produce).replace("{numMakeUpNeeded}", "" + needNum).replace("{numMissedCheckin}", "" + extraNum), "\\d+", new int[]{0}, -1, -1);
                    haveNumText.setText("You have:  " + perkSummary, "\\d+", new int[]{1}, context.getResources().getColor(R.color.reward_status_bkg_red), -1);
                    needNumText.setText("You need:  " + needNum, "\\d+", new int[]{1}, context.getResources().getColor(R.color.musely_green), -1);
                    spinner.setText("" + extraNum);
                    // When zero units are needed, confirm is disabled. Otherwise the label shows
                    // buy-and-use when the user owns too few units (for example 4 of 6), and
                    // confirm when they own 6 or more.
                    if (needNum == 0) {
                        confirmBtn.setEnabled(false);
                    } else {
                        if (perkSummary < needNum) {
                            confirmBtn.setText(context.getString(R.string.buy_and_use));
                        } else {
                            confirmBtn.setText(context.getString(R.string.confirm));
                        }
                    }
                }
            }
        });
    }

    public void showDialog(View view, final PerkData pkd) {
        // Only pkd's id goes to the request, and the response later replaces perkData.
        // perkSummary, by contrast, is taken from pkd directly.
        trusperRewardsService.getPerk(pkd.getPerkId());
        perkSummary = pkd.getPerkSummary();
        this.setContentView(layout);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch reaching the root layout dismisses, whatever its action; touches
                // consumed by a clickable child view do not reach this listener.
                dismiss();
                return true;
            }
        });
        spinner.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Dim the host activity while the popup is shown
        Window window = ((Activity) context).getWindow();
        // Lowering the alpha of the host window's attributes to 0.5 dims the activity behind the
        // popup.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.setAttributes(lp);
        // A gravity of 0 with zero offsets anchors the full-size window at the top-left.
        showAtLocation(view, 0, 0, 0);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.spinner:
                if (listener != null) {
                    // The day picker is requested only when at least one check-in was missed.
                    if (extraNum > 0) {
                        listener.onCheckInDaySelect(extraNum);
                    }
                }
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.confirmBtn:
                if (listener != null) {
                    // With perkSummary 4 and needNum 6, the buy-and-use callback runs. With
                    // perkSummary 6, confirm receives 6 / 2 = 3, which recovers the selected day
                    // count when 2 units are used per day.
                    if (perkSummary < needNum) {
                        listener.onCheckInBuyUse(perkData);
                    } else {
                        listener.onCheckInConfirm(perkData, needNum / usageConsumedNum);

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // Restoring alpha here, after super.dismiss, means every dismiss path undims the activity,
        // including the cancel button and touches on the root layout.
        super.dismiss();
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
    }

    /**
     * day is zero-based: day 1 with 2 units per day shows 2 and sets needNum to 4. Before any perk
     * response, usageConsumedNum is 0, so needNum becomes 0.
     */
    public void setCheckInDay(int day) {
        spinner.setText("" + (day + 1));
        needNum = (day + 1) * usageConsumedNum;
        needNumText.setText("You need:  " + needNum, "\\d+", new int[]{1}, context.getResources().getColor(R.color.musely_green), -1);
        if (needNum == 0) {
            // This branch also resets the label to confirm, which the handler's zero case does
            // not.
            confirmBtn.setEnabled(false);
            confirmBtn.setText(context.getString(R.string.confirm));
        } else {
            if (perkSummary < needNum) {
                confirmBtn.setText(context.getString(R.string.buy_and_use));
            } else {
                confirmBtn.setText(context.getString(R.string.confirm));
            }
        }
    }
}
