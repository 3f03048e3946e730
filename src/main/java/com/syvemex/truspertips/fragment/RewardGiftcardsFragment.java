/*
 * Fetches the prize catalog, groups the prizes by title, and lists each group as one row with a
 * redeem action. The host activity must be RewardStatusActivity: the point balance is read from
 * its mPointNum and written back to it, and its gift-card section and points label are updated.
 * Clicking redeem opens RedeemDialog; confirming posts the redemption with the entered name, email
 * and optional identifier. On success the prize's points are subtracted from the balance, and the
 * adapter and the label are refreshed.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.RewardStatusActivity;
import com.syvemex.truspertips.adpater.profile.RewardGiftcardAdapter;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.PrizeData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.profile.RewardService;
import com.syvemex.truspertips.utils.ToastUtil;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.RedeemDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Deprecated
public class RewardGiftcardsFragment extends BasicFragment implements RewardGiftcardAdapter.RewardGiftcardCallBack {

    private RecyclerView recyclerView;
    /**
     * Each inner list is one row: prizes whose titles match case-insensitively.
     */
    private List<List<PrizeData>> prizeDatas;
    private RewardGiftcardAdapter adapter;
    private RedeemDialog redeemDialog;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward_status_sub, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView looks up the list through this field, so it is assigned before initViewEvent
        // runs.
        this.view = view;
        initViewEvent();
    }

    @Override
    protected void initView() {
        recyclerView = view.findViewById(R.id.recycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        prizeDatas = new ArrayList<>();
        adapter = new RewardGiftcardAdapter(prizeDatas);
        recyclerView.setAdapter(adapter);

        //从API获取奖品列表
        fetchPrizeList();
    }

    @Override
    protected void setEvent() {
        // The adapter starts from the host activity's balance; the cast throws ClassCastException
        // under any other activity.
        adapter.setPointNum(((RewardStatusActivity) getActivity()).mPointNum);
        adapter.setRewardStatusCallBack(this);

    }

    /**
     * 更新列表使用的用户积分
     */
    public void updateUserCurrentRewardPoints(int currentPointsOfUser) {
        // Lets the host push a new balance after it changes the points itself.
        adapter.setPointNum(currentPointsOfUser);
    }

    /**
     * 从API获取奖品列表，按标题分组
     */
    private void fetchPrizeList() {
        try {
            // The progress indicator shown here is dismissed on the UI thread after success or in
            // onError.
            TrusperUtils.showEmptyProgress(getActivity());
            RewardService.getInstance().getPrizeCatalog(null, new HttpResponseHandler() {
                @Override
                public void onSuccess(HttpResponseResult result, Object obj) {
                    try {
                        List<PrizeData> responseList = (ArrayList<PrizeData>) obj;
                        // Grouping is linear: each prize joins the first group whose first title
                        // matches ignoring case, else starts a new group. For titles "Card",
                        // "card", "Voucher" the result is [[Card, card], [Voucher]]; null entries
                        // are skipped.
                        for (PrizeData prizeData : responseList) {
                            if (prizeData != null) {
                                boolean flag = false;
                                for (List<PrizeData> list : prizeDatas) {
                                    //遍历已有分组，判断是否已有同标题的商品
                                    if (list.size() == 0) {
                                        continue;
                                    }
                                    if (list.get(0).getTitle().equalsIgnoreCase(prizeData.getTitle())) {
                                        list.add(prizeData);
                                        flag = true;
                                        break;
                                    }
                                }

                                if (flag == false) {
                                    List<PrizeData> list = new ArrayList<>();
                                    list.add(prizeData);
                                    prizeDatas.add(list);
                                }
                            }
                        }

                        // The network callback may not run on the main thread, so the view updates
                        // are posted to it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty catalog hides the host's gift-card section; otherwise
                                // the section is shown and the rows redrawn.
                                if (prizeDatas.size() == 0) {
                                    try {
                                        ((RewardStatusActivity) getActivity()).hideGiftCardList();
                                    } catch (Exception e) {

                                    }
                                } else {
                                    try {
                                        ((RewardStatusActivity) getActivity()).showGiftCardList();
                                    } catch (Exception e) {

                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                TrusperUtils.dismissProgress();
                            }
                        });
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(HttpResponseResult result, Object obj) {
                    // On error only the progress is dismissed, so the list stays empty.
                    TrusperUtils.dismissProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void redeemClick(List<PrizeData> list) {
        redeemDialog = new RedeemDialog(getContext());
        // The dialog gets the whole group, so the user picks one prize from prizes sharing a
        // title.
        redeemDialog.setData(list);
        redeemDialog.setOnConfirmListener(new RedeemDialog.OnConfrimListener() {
            @Override
            public void OnConfirm(String email, String name, String identify, PrizeData prizeData) {
                // Redemption is sent only when the dialog returns a prize; its points and id come
                // from that prize.
                if (prizeData != null) {
                    postRewardRedeem(prizeData, prizeData.getPoints(), prizeData.getPrizeID(), email, name, identify);
                }
            }
        });
        redeemDialog.show();
    }

    /**
     * 发起兑换请求
     *
     * @param points  ：需要消耗的积分
     * @param prizeId ：所选择商品的id
     */
    public void postRewardRedeem(PrizeData prizeData, long points, int prizeId, String email, String name, String identify) {
        TrusperUtils.showEmptyProgress(getContext());
        // The no-argument Handler binds to the calling thread's Looper, so results are handled on
        // the thread that started the request; other message codes only dismiss the progress.
        RewardService service = new RewardService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ServiceRequest.MSG_SUCCESS: {
                        redeemDialog.dismiss();
                        showRedeemSuccessDialog(getString(R.string.reward_points_success), prizeData.getSuccessPopupMessage());
                        // The balance is lowered in the host and shown, e.g. 1500 points minus 500
                        // sets mPointNum to 1000 and the label to "1,000".
                        setFormatCount((((RewardStatusActivity) getActivity()).mPointNum = (int) (((RewardStatusActivity) getActivity()).mPointNum - points)));
                        adapter.setPointNum(((RewardStatusActivity) getActivity()).mPointNum);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                    case ServiceRequest.MSG_FAILED: {
                        showRedeemSuccessDialog(getString(R.string.reward_points_fail), getString(R.string.reward_points_fail_content));
                    }
                    break;
                }
                TrusperUtils.dismissProgress();
            }
        });
        // Name and email are always sent under "n" and "e"; the identifier goes under "i" only
        // when non-empty.
        Map<String, String> map = new HashMap<>();
        map.put("n", name);
        map.put("e", email);
        if (!TextUtils.isEmpty(identify)) {
            map.put("i", identify);
        }
        try {
            service.postRewardRedeem(prizeId, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showRedeemSuccessDialog(String header, String msg) {
        ToastUtil.tip(getContext(), "success");
        CommonAlertDialog commonAlertDialog = new CommonAlertDialog(getContext());
        commonAlertDialog.setTitle(header);
        // Touching outside does not close the dialog, so the result stays until a button is
        // pressed.
        commonAlertDialog.setCanceledOnTouchOutside(false);
        commonAlertDialog.setContent(msg);
        commonAlertDialog.setDialogMode(1);
        commonAlertDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int buttonIndex) {

            }
        });
        commonAlertDialog.show();
    }

    /**
     * 刷新积分显示
     */
    private void setFormatCount(double integer) {
        String str = getFormatNumber(integer);
        adapter.notifyDataSetChanged();
        ((RewardStatusActivity) getActivity()).tvRewardPoints.setText(str);
    }

    private String getFormatNumber(double number) {
        // The US integer format groups thousands with commas and rounds any fraction, e.g.
        // 1234567.0 becomes "1,234,567".
        NumberFormat format = NumberFormat.getIntegerInstance(Locale.US);
        return format.format(number);
    }

}
