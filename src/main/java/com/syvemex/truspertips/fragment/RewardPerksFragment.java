/*
 * Lists the user's reward perks and lets them apply or buy one, inside a RewardStatusActivity host
 * whose fields it reads and writes. initData binds two StatusService instances to two handlers:
 * PerkDatasHandler receives the perk list, filters it into the shared perkDatas list and may
 * auto-open a perk the host asked for, while StatusHandler receives the outcome of applying a
 * perk. A click goes through onUseOrBuyUseClick to either use an owned perk (confirm dialog, or a
 * tip picker for non-"us" scopes) or buy one, and a successful buy can chain straight into use.
 * The perkName field carries the last used or bought perk's name into the success and failure
 * dialogs.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.RewardStatusActivity;
import com.syvemex.truspertips.activity.profile.statuslevel.FindATipToApplylActivity;
import com.syvemex.truspertips.adpater.profile.RewardPerkAdapter;
import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class RewardPerksFragment extends BasicFragment implements RewardPerkAdapter.RewardPerkCallBack {
    private View view;
    private RecyclerView recyclerView;
    private RewardPerkAdapter adapter;
    /**
     * Created once and handed to the adapter, then cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private List<PerkData> perkDatas;
    /**
     * Two services because each reports to its own handler: perkDatasService results reach
     * PerkDatasHandler (list reloads), statusService results reach StatusHandler (apply outcomes).
     */
    private StatusService perkDatasService, statusService;
    private PerkDatasHandler perkDatasHandler;
    private StatusHandler statusHandler;
    /**
     * Request code for the tip picker, matched again in onActivityResult.
     */
    private final static int Code_request_apply = 50;
    /**
     * Set by userPerk and perkBuyAction; showFailDlg and showSuccessDlg build their text from it,
     * so it stays empty until one of those runs.
     */
    private String perkName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward_status_sub, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view=view;
        initViewEvent();
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initData() {
        perkDatas = new ArrayList<>();
        adapter = new RewardPerkAdapter(perkDatas);
        recyclerView.setAdapter(adapter);
        // The cast means this fragment only works inside RewardStatusActivity; the adapter is told
        // whether the host reports zero missed days.
        adapter.setNoMissed(((RewardStatusActivity)getActivity()).numDaysMissed == 0);

        perkDatasHandler = new PerkDatasHandler(getActivity());
        perkDatasService = new StatusService(perkDatasHandler);
        statusHandler = new StatusHandler(getActivity());
        statusService = new StatusService( statusHandler);
        fetchPerkDataList();
    }

    @Override
    protected void setEvent() {
        adapter.setRewardStatusCallBack(this);
    }

    @Override
    public void onUseOrBuyUseClick(PerkData perkData) {
        // Checked in order: with 0 missed days a "cim" perk only shows a notice; otherwise a
        // perkSummary of, say, 2 means the perk is owned and is used, while 0 leads to buying.
        if (((RewardStatusActivity)getActivity()).numDaysMissed == 0 && "cim".equals(perkData.getPerkType()))
            showAlertDialog(getResources().getString(R.string.no_need_to_apply));
        else if (perkData.getPerkSummary() > 0)
            userPerk(perkData);
        else
            perkBuyAction(perkData);
    }

    public void fetchPerkDataList() {
        try {
            TrusperUtils.showEmptyProgress(getActivity());
            // The reply arrives in PerkDatasHandler, which dismisses the progress shown just
            // above.
            perkDatasService.PerkDataList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void userPerk(final PerkData perkData) {
        String scopeType = perkData.getPerkScope();
        perkName = perkData.getPerkName();

        // An "us" scope is applied directly after confirmation; any other scope opens the tip
        // picker with the scope, id and name, and its result comes back to onActivityResult.
        if ("us".equals(scopeType))
            showConfirmDialog(perkData, ((RewardStatusActivity)getActivity()).numDaysMissed);
        else {
            Intent intent = new Intent(getActivity(), FindATipToApplylActivity.class);
            intent.putExtra("sc", scopeType);
            intent.putExtra("perkID", perkData.getPerkId());
            intent.putExtra("perkName", perkData.getPerkName());
            startActivityForResult(intent, Code_request_apply);
        }
    }

    private void showConfirmDialog(final PerkData perkData, final int numDaysMissed) {
        CommonAlertDialog dlg = new CommonAlertDialog(getContext());
        dlg.setTitle(getString(R.string.confirmation));
        dlg.setContent(getString(R.string.applyConfirmTips));
        dlg.setDialogMode(2);
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int buttonMode) {
                switch (buttonMode) {
                    case CommonAlertDialog.BUTTON_YES:
                        // GlobalAnalytics
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Perk", perkData.getPerkName());
                        params.put("From", "Reward & Status");
                        GlobalAnalytics.getInstance().log("APPLY_PERK", params);
                        // Only the Yes button applies the perk; the host's missed-day count is
                        // captured when the dialog is built.
                        usePerk(perkData.getPerkId(), perkData.getPerkType(), numDaysMissed);
                        break;
                    default:
                        break;
                }
            }
        });
        dlg.show();
    }

    private void showPerkDetailPopupWindow() {
        // Runs after every list response; only when the host set perkClick and a list exists is
        // the first perk whose name equals the host's perkName opened.
        if (((RewardStatusActivity)getActivity()).perkClick && perkDatas != null) {
                for (PerkData perkData : perkDatas) {
                    if (((RewardStatusActivity)getActivity()).perkName.equals(perkData.getPerkName())) {
                        peakClick(perkData);
                        break;
                    }
                }
        }
        ((RewardStatusActivity)getActivity()).perkName = "used";
    }

    /**
     * Logs a detail view, then repeats the "cim" notice check before handing off to the same
     * use-or-buy routing as a list click.
     */
    public void peakClick(PerkData perkData) {
        // GlobalAnalytics
        if (perkData != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Perk", perkData.getPerkName());
            GlobalAnalytics.getInstance().log("VIEW_PERK_DETAIL", params);
        }

        if (((RewardStatusActivity)getActivity()).numDaysMissed == 0 && "cim".equals(perkData.getPerkType()))
            showAlertDialog(getResources().getString(R.string.no_need_to_apply));
        else
            onUseOrBuyUseClick(perkData);
    }

    /**
     * Title-less, single-button notice.
     */
    private void showAlertDialog(String content) {
        CommonAlertDialog dlg = new CommonAlertDialog(getContext());
        dlg.setTitleVisibility(View.GONE);
        dlg.setContent(content);
        dlg.setDialogMode(1);
        dlg.show();
    }

    public void perkBuyAction(PerkData perkData) {
        perkName = perkData.getPerkName();

        // Compares the host's point balance with the perk price: a balance of 300 against a price
        // of 500 gives the error dialog, while 500 against 500 offers the purchase.
        if (((RewardStatusActivity)getActivity()).rewardStatusData.getRewardPointsNum() < perkData.getPointsNum())
            showBuyConfirmDialog(perkData, false);
        else
            showBuyConfirmDialog(perkData, true);
    }

    /**
     * With buyPerk false the dialog shows an error in mode 1; with true it asks for confirmation
     * in mode 2.
     */
    private void showBuyConfirmDialog(final PerkData perkData, boolean buyPerk) {
        CommonAlertDialog dlg = new CommonAlertDialog(getContext());
        if (buyPerk) {
            dlg.setTitle(getString(R.string.confirmation));
            dlg.setContent(getString(R.string.buyPurchase));
            dlg.setDialogMode(2);
        }
        else {
            dlg.setTitle(getString(R.string.error));
            dlg.setContent(getString(R.string.buy_sorry));
            dlg.setDialogMode(1);
        }
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int buttonMode) {
                switch (buttonMode) {
                    case CommonAlertDialog.BUTTON_YES:
                        // GlobalAnalytics
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Perk", perkData.getPerkName());
                        params.put("From", "Reward & Status");
                        GlobalAnalytics.getInstance().log("PURCHASE_PERK", params);
                        // A perk with availableNum 0 is one the user holds none of, so it is
                        // marked to be applied right after purchase.
                        buyPerk(perkData, perkData.getAvailableNum() == 0 ? true: false);
                        break;
                    default:
                        break;
                }
            }
        });
        dlg.show();
    }

    private void buyPerk(final PerkData perkData, final boolean useNow) {
        final int perkId = perkData.getPerkId();
        final int points = perkData.getPointsNum();
        try {
            TrusperUtils.showEmptyProgress(getContext());
            // A one-off handler per purchase, separate from the two shared handlers.
            StatusService availablePerkService = new StatusService(new Handler() {
                public void handleMessage(Message msg) {
                    if (Constants.RESPONSE_SUCCESS == msg.what) {
                        // The list is reloaded through perkDatasService, and the host's points
                        // label shows the balance minus the price, for example 1200 − 500
                        // formatted as "700"; the stored balance in rewardStatusData is left
                        // unchanged.
                        perkDatasService.PerkDataList();
                        ((RewardStatusActivity)getActivity()).tvRewardPoints.setText(
                            NumberFormat.getNumberInstance().format(
                                ((RewardStatusActivity)getActivity()).rewardStatusData.getRewardPointsNum() - points));

                        if (useNow) {
                            // GlobalAnalytics
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Perk", perkData.getPerkName());
                            params.put("From", "Reward & Status");
                            GlobalAnalytics.getInstance().log("APPLY_PERK", params);

                            // An "us" perk bought for immediate use is applied without a second
                            // confirmation; other scopes go through userPerk to the tip picker.
                            if ("us".equals(perkData.getPerkScope()))
                                usePerk(perkData.getPerkId(), perkData.getPerkType(), ((RewardStatusActivity)getActivity()).numDaysMissed);
                            else
                                userPerk(perkData);
                        }
                    }
                    // Runs for success and failure alike.
                    TrusperUtils.dismissProgress();
            }});
            availablePerkService.postBuyPerk(perkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A "cim" perk sends the missed-day count as a check-in make-up; any other type is a plain
     * use; either result lands in StatusHandler.
     */
    private void usePerk(int perkID, String perkType, int numDaysMissed) {
        try {
            TrusperUtils.showEmptyProgress(getContext());
            if ("cim".equals(perkType))
                statusService.postCheckInMakeUp(perkID, numDaysMissed);
            else
                statusService.postUsePerk(perkID);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFailDlg(int errorcode) {
        CommonAlertDialog commonAlertDialog = new CommonAlertDialog(getContext());
        commonAlertDialog.setTitle(getString(R.string.sorry));
        commonAlertDialog.setCanceledOnTouchOutside(false);
        // Code 406 has its own message; any other code fills the perk name into the template by
        // replacing "name".
        if (errorcode == 406)
            commonAlertDialog.setContent(Constants.APPLY_PERK_406);
        else
            commonAlertDialog.setContent(Constants.APPLY_PERK_OTHER.replace("name", perkName));
        commonAlertDialog.setDialogMode(1);
        commonAlertDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            public void onDialogButtonClickListener(int position) {
            }
        });
        commonAlertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {

            // Only a RESULT_OK reply to the tip-picker request counts; the perk name for analytics
            // is read back from the returned intent.
            if (requestCode == Code_request_apply) {

                // GlobalAnalytics
                Map<String, String> params = new HashMap<String, String>();
                params.put("Perk", data.getStringExtra("perkName"));
                params.put("From", "Tip Detail");
                GlobalAnalytics.getInstance().log("APPLY_PERK", params);

                showSuccessDlg();
            }
        }
    }

    private void showSuccessDlg() {
        CommonAlertDialog commonAlertDialog = new CommonAlertDialog(getContext());
        commonAlertDialog.setTitle(getString(R.string.success));
        commonAlertDialog.setCanceledOnTouchOutside(false);
        // Uses perkName, so it names the last perk used or bought from this fragment.
        commonAlertDialog.setContent(perkName + " applied!");
        commonAlertDialog.setDialogMode(1);
        commonAlertDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            public void onDialogButtonClickListener(int position) {
                switch (position) {
                    case CommonAlertDialog.BUTTON_OK:
                        // Pressing OK reloads the list so owned counts reflect the applied perk.
                        perkDatasService.PerkDataList();
                        break;
                    default:
                        break;
                }
            }
        });
        commonAlertDialog.show();
    }

    /**
     * Any message other than RESPONSE_SUCCESS is passed to showFailDlg as its error code.
     */
    class StatusHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        StatusHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (Constants.RESPONSE_SUCCESS == msg.what) {
                showSuccessDlg();
                // flurry
                FlurryAgent.logEvent("ApplyVirtualGoodSuccess");
            } else
                showFailDlg(msg.what);
            TrusperUtils.dismissProgress();
        }
    }

    class PerkDatasHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        PerkDatasHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the list is not touched, but the progress
            // indicator is still dismissed below.
            final Activity activity = mActivityReference.get();
            if (activity != null) {

                // get and set
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    ArrayList<PerkData> listData = (ArrayList<PerkData>) msg.obj;
                    if (listData != null) {
                    	// drop perks without a points price
                        for (int i = 0; i < listData.size(); ) {
                            if (listData.get(i).getPointsNum() == -1)
                            	listData.remove(i);
                            else
                            	i++;
                        }
                        perkDatas.clear();
                        perkDatas.addAll(listData);
                        adapter.notifyDataSetChanged();
                    }
                }

                // show Detail
                showPerkDetailPopupWindow();
            }
            TrusperUtils.dismissProgress();
        }
    }
}
