/*
 * Lists the user's perks, limited to the "tv" scope, and lets each one be bought with reward
 * points or applied to a tip. fetchPerkDataList fills perkDataList, which the adapter shows as
 * PerkItemView rows. A row action reaches onUseOrBuyUseClick, which takes the use path when
 * getPerkSummary is positive and the buy path otherwise. Using applies the perk straight to tipId
 * through a popup when a tip id was passed; otherwise it opens a tip picker whose result comes
 * back in onActivityResult under request code 1000. Buying refetches the list on success; applying
 * ends in a success dialog that closes the screen, or in a failure dialog.
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.statuslevel.FindATipToApplylActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.PerkItemView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.PopupWindowApplyPerk;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyPerkItemsActivity extends BasicActivity implements View.OnClickListener ,PerkItemView.Callback{
    /**
     * Created on the main thread together with the activity; the response handlers receive it, and
     * onError posts its dialog through it.
     */
    private Handler mHandler = new Handler();
    private ImageView dismissIcon;
    private TextView title;
    private PullLoadMoreRecyclerView recycler;
    private PerkDataAdvanceAdapter adapter;
    private PopupWindowApplyPerk applyPerkPopup;
    /**
     * Shared by both apply requests; it reads the perkName field, so that field must be set before
     * each request.
     */
    private HttpResponseHandler applyPerkResponseHandler;
    private List<PerkData> perkDataList = new ArrayList<PerkData>();
    /**
     * Passed into getPerkDataList and later read through getRewardPointsNum to decide whether a
     * purchase is affordable.
     */
    private RewardStatusData rewardStatusData = new RewardStatusData();

    /**
     * Defaults to 0 when the intent has no tip id; any value above 0 makes "use" apply straight to
     * that tip.
     */
    private long tipId;//当前tip页面的tipId
    /**
     * Scope filter for fetched perks; an empty value would keep them all.
     */
    private String perkScope;//当前选中PerkScope
    /**
     * Name of the perk being applied, read by the apply handler's dialogs when the response
     * arrives.
     */
    private String perkName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_perk_items);
        tipId = getIntent().getLongExtra(Constants.INTENT_TIP_ID,0);
        perkScope = "tv";//只对Tv使用

        // Stretches the window to the full display size, before super.onCreate runs.
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lay.height = dm.heightPixels;
        lay.width = dm.widthPixels;
        getWindow().setAttributes(lay);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        dismissIcon = (ImageView) findViewById(R.id.dismiss_icon);
        title = (TextView) findViewById(R.id.title);

        recycler = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        // Both pull directions are off because the whole list comes from one request.
        recycler.setPullRefreshEnable(false);
        recycler.setPushRefreshEnable(false);
        recycler.setLinearLayout();

        adapter = new PerkDataAdvanceAdapter(getContext(),perkDataList);
        // The callback is set before the adapter is attached, so each PerkItemView built in
        // createItemView gets this activity as its callback.
        adapter.setCallback(this);
        recycler.setAdapter(adapter);
        recycler.getRecyclerView().addItemDecoration(new DividerItemDecoration(
                getResources().getColor(R.color.white),
                TrusperUtils.dip2px(getContext(),10),
                DividerItemDecoration.VERTICAL_LIST));

        applyPerkPopup = new PopupWindowApplyPerk(getContext());
        applyPerkResponseHandler = new BasicHttpResponseHandler(mHandler){
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                showSuccessDlg(perkName);
                FlurryAgent.logEvent("ApplyVirtualGoodSuccess");
            }

            @Override
            public void onError(final HttpResponseResult result, final Object object) {
                // The failure dialog is posted to mHandler so it is built on the main thread; the
                // server's message is used only when the error object is a String.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showFailDlg(perkName,object instanceof String ? String.valueOf(object) : "");
                        // Calls onFinish itself so the spinner is dismissed after the failure
                        // dialog appears.
                        onFinish(result,object);
                    }
                });

            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                TrusperUtils.dismissProgress();
            }
        };
    }

    @Override
    protected void initData() {
        fetchPerkDataList();
    }

    @Override
    protected void setEvent() {
        dismissIcon.setOnClickListener(this);
    }

    public void fetchPerkDataList(){
        // The spinner is dismissed in this request's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        StatusService.getInstance().getPerkDataList(true, rewardStatusData, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof List){
                    List<PerkData> datas = (List<PerkData>)object;
                    // The list is cleared and refilled in place because the adapter holds this
                    // same list object.
                    perkDataList.clear();
                    // Only perks whose scope equals perkScope are kept; with "tv", a perk of any
                    // other scope is dropped.
                    if (!TextUtils.isEmpty(perkScope)){
                        for (PerkData perkData : datas){
                            if (perkScope.equals(perkData.getPerkScope())){
                                perkDataList.add(perkData);
                            }
                        }
                    }else{
                        perkDataList.addAll(datas);
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dismiss_icon:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // 1000 is the request code usePerkAction uses for FindATipToApplylActivity; that
            // screen reports the applied perk's name in the "perkName" extra.
            if (requestCode == 1000){
                /**
                 * <p>目标页面点击应用API之后，设置requestCode = 1000， resultCode=OK</>
                 * <p>需要close当前activity，额外需要展现成功应用的界面</p>
                 */
                Map properties = new HashMap();
                String name = data.getStringExtra("perkName");
                properties.put("Perk", name);
                properties.put("From", "Tip Detail");
                GlobalAnalytics.getInstance().log("APPLY_PERK", properties);
                // The success dialog's OK button also closes this screen.
                this.showSuccessDlg(name);
            }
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

    @Override
    public void onUseOrBuyUseClick(final PerkData perkData) {
        if (perkData == null){
            return;
        }
        // A positive getPerkSummary takes the use path; zero or below takes the buy path.
        if (perkData.getPerkSummary() > 0){
            //use
            usePerkAction(perkData);
        }else{
            //buy
            buyPerkAction(perkData);
        }
    }

    /**
     * 购买单个Perk
     */
    private void buyPerkAction(final PerkData perkData){
        //Virtual显示购买（point），计算购买条件是否满足
        boolean canBuy = false;
        // A perk is affordable when the points are at least its price. For example, 300 points
        // buys a 300-point perk, but 299 does not.
        if (rewardStatusData.getRewardPointsNum() >= perkData.getPointsNum()){
            //virtual满足购买条件
            canBuy = true;
        }
        CommonAlertDialog dialog = new CommonAlertDialog(getContext());
        if(canBuy){
            dialog.setTitle(getString(R.string.confirmation));
            dialog.setContent(getString(R.string.buyPurchase));
            // Mode 2 is passed for the confirmation and mode 1 for the error; buyPerk is reached
            // only when the dialog reports BUTTON_YES.
            dialog.setDialogMode(2);
        }else{
            dialog.setTitle(getString(R.string.error));
            dialog.setContent(getString(R.string.buy_sorry));
            dialog.setDialogMode(1);
        }
        dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int clickMode) {
                if (clickMode == CommonAlertDialog.BUTTON_YES){
                    Map properties = new HashMap();
                    properties.put("Perk", perkData.getPerkName());
                    properties.put("From", "Reward & Status");
                    GlobalAnalytics.getInstance().log("PURCHASE_PERK", properties);
                    //买（命令）
                    buyPerk(perkData);
                }
            }
        });
        dialog.show();
    }
    private void buyPerk(final PerkData perkData){
        // This spinner stays up on success, and the refetch in fetchPerkDataList dismisses it when
        // it finishes. onFinish here is empty, so onFailed is the only place it is dismissed on
        // failure.
        TrusperUtils.showEmptyProgress(getContext());//转起，监听接口响应
        StatusService.getInstance().postBuyPerk(perkData.getPerkId(), new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                //刷新界面
                fetchPerkDataList();
            }

            @Override
            public void onFailed(HttpResponseResult result) {
                TrusperUtils.dismissProgress();//停掉（命令）
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
            }
        });
    }

    /**
     * use一个Perk
     */
    private void usePerkAction(final PerkData perkData){
        // With a tip id from the intent, the perk is applied to that tip after the user confirms
        // in the popup. Without one, the user picks a tip in FindATipToApplylActivity, which
        // receives the perk's scope, id and name.
        if (this.tipId > 0){
            applyPerkPopup.setPerkDataApplyCallback(perkData,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    usePerkToTip(perkData);
                }
            });
            applyPerkPopup.showDialog(this.recycler);
        }else{
            Intent intent = new Intent(getActivity(), FindATipToApplylActivity.class);
            intent.putExtra("sc", perkData.getPerkScope());
            intent.putExtra("perkID", perkData.getPerkId());
            intent.putExtra("perkName", perkData.getPerkName());
            startActivityForResult(intent, 1000);
        }
    }
    private void usePerk(PerkData perkData){
        TrusperUtils.showEmptyProgress(getContext());
        perkName = perkData.getPerkName();
        StatusService.getInstance().postUsePerk(perkData.getPerkId(), applyPerkResponseHandler);
    }
    private void usePerkToTip(PerkData perkData){
        TrusperUtils.showEmptyProgress(getContext());
        // perkName is stored before the request because applyPerkResponseHandler reads it when the
        // response arrives.
        perkName = perkData.getPerkName();
        StatusService.getInstance().postUserPerkToTip(perkData.getPerkId(), tipId, applyPerkResponseHandler);
    }

    /**AlertDialog*/


    /**
     * 显示成功应用的AlertDialog
     */
    private void showSuccessDlg(final String perkName){
        CommonAlertDialog dialog = new CommonAlertDialog(getContext());
        dialog.setTitle(getString(R.string.success));
        // Outside touches don't dismiss it; pressing OK finishes this screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(perkName + " applied!");
        dialog.setDialogMode(1);
        dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int clickMode) {
                if (clickMode == CommonAlertDialog.BUTTON_OK){
                    //finish当前界面
                    finish();
                }
            }
        });
        dialog.show();

    }
    /**
     * 显示失败应用的AlertDialog
     *
     */
    private void showFailDlg(String perkName,String message){
        CommonAlertDialog dialog = new CommonAlertDialog(getContext());
        dialog.setTitle(getString(R.string.sorry));
        dialog.setCanceledOnTouchOutside(false);
        // A non-empty server message takes priority; otherwise the literal "name" in
        // Constants.APPLY_PERK_OTHER is replaced with the perk name.
        if (!TextUtils.isEmpty(message)){
            //服务器错误消息
            dialog.setContent(message);
        }else{
            dialog.setContent(Constants.APPLY_PERK_OTHER.replace("name",perkName));
        }
        dialog.setDialogMode(1);
        dialog.show();
    }


    /**
     * Adapter
     */
    public static class PerkDataAdvanceAdapter extends BasicAdvancedAdapter<PerkData>{

        /**
         * Handed to every PerkItemView; it must be set before rows are created, since
         * createItemView copies it into each new view.
         */
        private PerkItemView.Callback callback;

        public void setCallback(PerkItemView.Callback callback) {
            this.callback = callback;
        }

        public PerkDataAdvanceAdapter(Context context, List<PerkData> modelList) {
            super(context, modelList);
        }

        @Override
        protected BasicViewHolder<PerkData> onCreateBasicViewHolder(View itemView, int viewType) {
            return super.onCreateBasicViewHolder(itemView, viewType).autoSetDataInView(true);
        }

        @Override
        protected View createItemView(ViewGroup viewGroup, int viewType) {
            // Rows are built in code rather than inflated, so viewGroup and viewType are not used.
            PerkItemView perkItemView = new PerkItemView(mContext);
            perkItemView.setCallback(callback);
            return perkItemView;
        }
    }
}
