/*
 * Shows one challenge's exercise checklist, with its progress meter, earned seeds and friend
 * counts, above a list of products. The checklist is fetched from the challenge service and
 * rebuilt by updateLayout on every response. When an item is tapped, its completion is sent to the
 * server, and the refreshed challenge that comes back redraws the list and can show a reward
 * popup. A trending product page is fetched alongside and offered in a popup when the user taps
 * Done after checking something off. A first-visit hint is shown only once, using a
 * shared-preferences flag.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.marketplace.ShopAdapter;
import com.syvemex.truspertips.adpater.tip.TipsRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeType;
import com.syvemex.truspertips.api.netbean.challenge.ExerciseData;
import com.syvemex.truspertips.api.netbean.challenge.ExerciseType;
import com.syvemex.truspertips.api.netbean.challenge.RelatedItemData;
import com.syvemex.truspertips.api.netbean.challenge.RelatedItemType;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ChallengeService;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ShopProfileSuperModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.ChallengeProgressMeterView;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.MuselyExerciseCheckListItem;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.DailyChallengeGoBackDialog;
import com.syvemex.truspertips.widget.dialog.InputWeightDialog;
import com.syvemex.truspertips.widget.popupWindows.PopupHints;
import com.syvemex.truspertips.widget.popupWindows.ProductListPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every header view lives in headerView, which the product adapter shows as its list header. The
 * findViewById override below therefore searches the header when a view is not in the activity
 * layout.
 */
public class MuselyCheckListActivity extends BasicActivity implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener, MuselyExerciseCheckListItem.CompleteExerciseListener {
    /**
     * Shared-preferences key that records whether the "check these off" hint has been shown. A
     * missing key reads as true, meaning the hint has not been shown yet.
     */
    private static final String KEY_FIRST_TIME = "KEY_FIRST_TIME";
    /**
     * Number of products asked for in the single product request. onLoadMore does nothing, so no
     * further pages are requested.
     */
    private static final int PAGE_SIZE = 6;

    /**
     * Challenge id sent to the detail request. It comes from the "id" extra, or from the challenge
     * extra when that is missing or not positive.
     */
    protected long id;

    /**
     * Declared above onCompletenessChangeHandler on purpose: field initializers run in source
     * order, so mHandler already exists when that handler is built.
     */
    protected Handler mHandler = new Handler();
    private SimplePopupWindow bonusPopup;

    protected View headerView;
    private RelativeLayout check_these_off_popup_layout;
    private BasicTextView check_these_off_popup;
    private RelativeLayout musely_check_list_header_layout;

    protected PullLoadMoreRecyclerView recyclerView;
    private ChallengeProgressMeterView progressView;
    protected LinearLayout checkListLayout;
    protected TextView checkListHintsView;
    protected TextView whatIsView;
    protected View getSeedLayout;
    private TextView getSeedsNumberView;
    private TextView getSeedsDateView;
    protected View seeMyFriendsProgress;
    protected View doneView;
    protected View tipHeaderLabel;
    protected View friendsLayout;
    private View participatedFriendsLayout;
    private ImageView friendIconView;
    private TextView friendsNumberView;
    private TextView inviteFriendsView;

    protected ChallengeData challengeData;
    protected ChallengeType challengeType;
    protected ArrayList<MessageData> tips;
    protected TipsRecyclerAdapter tipsAdapter;
    /**
     * Passed to every checklist item built in updateLayout, so all items share one click-enable
     * setting.
     */
    protected boolean isForbidClick = false;
    /**
     * Right-hand layout of the first typed exercise item. showClickablePopup only checks that it
     * is non-null, which means at least one item was drawn.
     */
    private View clickablePopupAttachedView;
    /**
     * Only ever set to true here, once any drawn exercise reports completed. Unchecking an item
     * later does not clear it, so back and Done keep treating the user as having started.
     */
    private boolean alreadyCompletedAny = false;

    private String titleStr;
    /**
     * Stays null until the first detail response arrives. That response sets it, so the view
     * analytics in the detail handler are logged only once per activity, not on every refresh.
     */
    protected ChallengeType type;
    private InputWeightDialog dialog;
    /**
     * Label of the challenge kind, used in analytics and reward text. It stays null unless the
     * type is daily or weekly.
     */
    private String typeStr;
    private ProductListPopupWindow productListPopupWindow;
    private ShopAdapter productAdapter;

    /**
     * The extras and the layout are set before super.onCreate runs, so titleStr and id are ready
     * for initView and initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_musely_check_list);
        id = getIntent().getLongExtra("id", -1L);
        challengeData = (ChallengeData) getIntent().getSerializableExtra(Constants.INTENT_CHALLENGE);
        if (id <= 0 && challengeData != null) {
            id = challengeData.getId();
        }
        titleStr = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        super.onCreate(savedInstanceState);

        dialog = new InputWeightDialog(getContext());

        // finish only asks the system to close the activity, so the rest of onCreate still runs
        // even when no valid id was found.
        if (id <= 0) {
            finish();
        }
    }
    /**
     * Points earned as of the last challenge response. showBonusPopup compares it with the new
     * total to decide whether a seeds popup is due.
     */
    private int lastSeeds = 0;
    private boolean doingExercise = false; // true while a completion request is running, reset once the response comes back.
    @Override
    protected void initView() {
        bonusPopup = new SimplePopupWindow(getContext());
        bonusPopup.setAboveMode(false);
        bonusPopup.getContentTextView().setTextColor(getResources().getColor(R.color.real_black));

        // Inflated with no parent because it becomes the adapter's header row rather than part of
        // the activity layout.
        headerView = getLayoutInflater().inflate(R.layout.activity_musely_check_list_header, null);
        check_these_off_popup_layout = (RelativeLayout) headerView.findViewById(R.id.check_these_off_popup_layout);
        check_these_off_popup = (BasicTextView) headerView.findViewById(R.id.check_these_off_popup);
        check_these_off_popup.setText(Html.fromHtml(getString(R.string.check_these_off_when_done)));
        musely_check_list_header_layout = (RelativeLayout) headerView.findViewById(R.id.musely_check_list_header_layout);

        // The title bar sits inside the header, so back, right and rightText are looked up there,
        // not in the activity layout.
        back = (ImageButton) headerView.findViewById(R.id.comment_title_left);
        right = (ImageButton) headerView.findViewById(R.id.comment_title_right);
        rightText = (TextView) headerView.findViewById(R.id.comment_title_right_text);

        back.setVisibility(View.VISIBLE);
        right.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("Done");

        title = (TextView) headerView.findViewById(R.id.comment_title_text);
        if (!TextUtils.isEmpty(titleStr)) {
            title.setText(titleStr);
        }
        progressView = (ChallengeProgressMeterView) headerView.findViewById(R.id.progress_view);
        checkListLayout = (LinearLayout) headerView.findViewById(R.id.check_list_layout);
        checkListHintsView = (TextView) headerView.findViewById(R.id.check_list_hints);
        whatIsView = (TextView) headerView.findViewById(R.id.what_is_view);
        whatIsView.getPaint().setUnderlineText(true);
        getSeedLayout = headerView.findViewById(R.id.get_seed_layout);
        getSeedsNumberView = (TextView) headerView.findViewById(R.id.get_seed_number);
        getSeedsDateView = (TextView) headerView.findViewById(R.id.get_seed_date);
        seeMyFriendsProgress = headerView.findViewById(R.id.see_my_friends_progress);
        doneView = headerView.findViewById(R.id.done);
        tipHeaderLabel = headerView.findViewById(R.id.tip_header_label);
        friendsLayout = headerView.findViewById(R.id.friends_layout);
        participatedFriendsLayout = headerView.findViewById(R.id.participate_friends_layout);
        friendIconView = (ImageView) headerView.findViewById(R.id.friend_icon);
        friendsNumberView = (TextView) headerView.findViewById(R.id.friends_num);

        inviteFriendsView = (TextView) headerView.findViewById(R.id.invite_friends);

        // Found through the findViewById override, which checks the activity layout first. The
        // recycler is in the activity layout, so it is found there directly.
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        recyclerView.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);
        recyclerView.getNoResultsView().setText("No Tips");
        recyclerView.getNoResultsView().setTextColor(getResources().getColor(R.color.gray));
        tips = new ArrayList<>();
        tipsAdapter = new TipsRecyclerAdapter(getActivity(), tips);
        // datas is already non-null here because field initializers run before onCreate. The
        // header is added before the adapter is attached so it appears as the first row.
        productAdapter = new ShopAdapter(datas);
        productAdapter.addHeaderView(headerView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.getRecyclerView().setLayoutManager(manager);
        recyclerView.setAdapter(productAdapter);

        // Both handlers must exist before initData calls getValue, which sends the requests that
        // use them.
        setupGetChallengeDetailCallback();

    }

    /**
     * Builds the detail handler and the product handler. Both end the pull-to-refresh animation
     * when their request finishes.
     */
    protected void setupGetChallengeDetailCallback() {
        responseHandler = new BasicHttpResponseHandler(mHandler) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // lastSeeds is reset to the server total before updateLayout runs. A plain load or
                // refresh therefore never counts as newly earned seeds.
                if (data instanceof ChallengeData) {
                    challengeData = (ChallengeData) data;
                    lastSeeds = challengeData.getPointsEarned();
                    updateLayout(challengeData);
                    // Analytics are logged only for daily or weekly types. The origin comes from
                    // the "from" extra, and "Other" is used when it is empty.
                    if (type == null) {
                        type = challengeData.getType();
                        String from = getIntent().getStringExtra("from");
                        if (TextUtils.isEmpty(from)) {
                            from = "Other";
                        }
                        Map<String, String> properties = new HashMap<>();
                        properties.put("From", from);
                        properties.put("Points Earned", String.valueOf(challengeData.getPointsEarned()));
                        properties.put("Current Progress", String.valueOf(challengeData.getCurrentProgress()));
                        if (ChallengeType.DAILY_EXERCISE.equals(type)) {
                            GlobalAnalytics.getInstance().log("VIEW_MY_DAILY_CHECKIN", properties);
                        } else if (ChallengeType.WEEKLY_EXERCISE.equals(type)) {
                            GlobalAnalytics.getInstance().log("VIEW_MY_WEEKLY_CHECKIN", properties);
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                recyclerView.setPullLoadMoreCompleted();
            }
        };
        // Fills the "Done" product popup. models is cleared and refilled with the latest page on
        // each response.
        productHandler=new BasicHttpResponseHandler(new Handler()){
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Any non-list payload leaves the previous models and popup contents as they were.
                if (data instanceof List) {
                    models.clear();
                    for (Product product : (List<Product>) data) {
                        ShopProfileSuperModel model = new ShopProfileSuperModel();
                        model.product = product;
                        models.add(model);
                    }
                    productListPopupWindow.setDatas(models);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                recyclerView.setPullLoadMoreCompleted();
            }
        };
    }

    /**
     * Sets the hint text, turns on pull-to-refresh with no load-more, then fetches data.
     */
    @Override
    protected void initData() {
        String tap = getString(R.string.tap_the_activities_to_see);
        SpannableString style = new SpannableString(tap);
        TrusperUtils.highlightText(style, tap, getString(R.string.tap_the_activities), getResources().getColor(R.color.real_black), null);
        TrusperUtils.highlightText(style, tap, getString(R.string.tap_icons), getResources().getColor(R.color.real_black), null);
        checkListHintsView.setText(style);

        recyclerView.setPullRefreshEnable(true);
        recyclerView.setHasMore(false);
        // The popup must exist before getValue starts the product request, because productHandler
        // writes into it when the response arrives.
        productListPopupWindow = new ProductListPopupWindow(getContext());
        getValue();
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        rightText.setOnClickListener(this);
        recyclerView.setPullLoadMoreListener(this);
        seeMyFriendsProgress.setOnClickListener(this);
        whatIsView.setOnClickListener(this);
        participatedFriendsLayout.setOnClickListener(this);
        inviteFriendsView.setOnClickListener(this);

        check_these_off_popup_layout.setOnClickListener(this);
        productAdapter.setOnItemClickLitener(productAdapter.createDefaultItemClickListener());
    }

    /**
     * Shows the blocking progress indicator, which responseHandler's onFinish dismisses. The
     * current local date goes in as "sd" in yyyyMMdd form, so the server can work out the current
     * day or week.
     */
    protected void getValue() {
        TrusperUtils.showEmptyProgress(getContext());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sdf.format(new Date()).toString();
        ChallengeService.getInstance().getChallengeDetail(String.valueOf(id), "sd=" + currentDate, responseHandler);
        // The product request runs in parallel with the detail request. Its handler does not
        // dismiss the progress indicator.
        getProductValue();
    }

    /**
     * Called after each detail or completion response and rebuilds every checklist row from
     * scratch.
     */
    protected void updateLayout(ChallengeData challengeData) {
        whatIsView.setText(String.format("What is %s?", challengeData.getTitle()));
        whatIsView.setHint(challengeData.getDescription());
        progressView.setPercentage(challengeData.getCurrentProgress());
        int seeds = challengeData.getPointsEarned();
        // Zero or a negative total shows "-" instead of a number.
        if (seeds > 0) {
            getSeedsNumberView.setText(String.valueOf(seeds));
        } else {
            getSeedsNumberView.setText("-");
        }
        // Types other than daily and weekly keep the coral color. For them the date label, title,
        // typeStr and friend icon are left unchanged.
        challengeType = challengeData.getType();
        int titleColor = getResources().getColor(R.color.musely_coral);
        if (ChallengeType.DAILY_EXERCISE.equals(challengeType)) {
            getSeedsDateView.setText("today");
            title.setText(R.string.daily_checkin);
            typeStr = getString(R.string.daily_checkin);
            friendIconView.setImageResource(R.drawable.friend_icon_coral);
        } else if (ChallengeType.WEEKLY_EXERCISE.equals(challengeType)) {
            titleColor = getResources().getColor(R.color.musely_green);
            getSeedsDateView.setText("this week");
            title.setText(R.string.weekly_checkin);
            typeStr = getString(R.string.weekly_checkin);
            friendIconView.setImageResource(R.drawable.friend_icon_green);
        }
        friendsNumberView.setTextColor(titleColor);
        inviteFriendsView.setTextColor(titleColor);
        friendsNumberView.setText(String.valueOf(this.challengeData.getNumberOfParticipatingFriends()));
        // The friends row can only be tapped when at least one friend takes part.
        if (this.challengeData.getNumberOfParticipatingFriends() > 0) {
            participatedFriendsLayout.setEnabled(true);
        } else {
            participatedFriendsLayout.setEnabled(false);
        }
        // Old rows are cleared first, so repeated responses do not stack duplicate items.
        checkListLayout.removeAllViews();
        int i = 0;
        List<ExerciseData> dataList = challengeData.getExerciseDataList();
        if (dataList != null && dataList.size() > 0) {
            for (ExerciseData data : dataList) {
                // Exercises without a type are skipped and are not counted in i. The popup anchor
                // is therefore the first typed exercise.
                if (data.getType() == null) {
                    continue;
                }
                if (data.isCompleted()) {
                    alreadyCompletedAny = true;
                }
                MuselyExerciseCheckListItem item = new MuselyExerciseCheckListItem(getContext());
                // Rows get the extra visibility setting only when the participant is the signed-in
                // user.
                if (this.challengeData.getParticipant() != null && this.challengeData.getParticipant().getUserId() == TrusperUtils.getUserInfo(getContext()).getId()) {
                    item.setVisableOnThisTip(true);
                }
                // Body-weight exercises (bw or bws) get the stored weight. If a
                // NumberFormatException is thrown, the row is still added, just without a weight.
                if ((ExerciseType.bws.equals(data.getType()) || ExerciseType.bw.equals(data.getType())) && challengeData.getParticipant() != null && challengeData.getParticipant().getUserMetricData() != null) {
                    try {
                        item.setBodyWeight(challengeData.getParticipant().getUserMetricData().getBodyWeight());
                    } catch (NumberFormatException e) {
                        // Ignore
                    }
                }
                item.setCompleteExerciseListener(this);
                item.setForbidClick(isForbidClick);
                item.setData(data);
                checkListLayout.addView(item, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                if (i == 0) {
                    clickablePopupAttachedView = item.getRightLayout();
                }
                i++;
            }

        }

        // The hint is shown one second after layout, and only when nothing is completed and the
        // preference says it has not been shown yet.
        if (!alreadyCompletedAny && TrusperUtils.getPrefs(getContext()).getBoolean(KEY_FIRST_TIME, true)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showClickablePopup();
                }
            }, 1000);
        }
    }

    /**
     * When no exercise row exists, the hint is not shown and the flag is left at true, so a later
     * response can try again.
     */
    private void showClickablePopup() {
        if (clickablePopupAttachedView != null) {
            check_these_off_popup_layout.setVisibility(View.VISIBLE);
            // commit writes the flag at once, so the hint does not come back after a restart.
            if (TrusperUtils.getPrefs(getContext()).getBoolean(KEY_FIRST_TIME, true)) {
                TrusperUtils.getPrefs(getContext()).edit().putBoolean(KEY_FIRST_TIME, false).commit();
            }
        }
    }

    /**
     * The dialog's cancel action closes the activity. Any other way of dismissing the dialog keeps
     * the user on this screen.
     */
    private void onClickBack(){
        final DailyChallengeGoBackDialog dlg=new DailyChallengeGoBackDialog(getContext());
        dlg.setCancelListener(new DailyChallengeGoBackDialog.CancelListener() {
            @Override
            public void cancel() {
                getActivity().finish();
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Tapping the dialog's button dismisses it and brings up the "check these off" hint, pointing
     * the user at the checklist.
     */
    private void onClickDone(){
        final CommonAlertDialog dlg = TrusperUtils.getAlertDialog(getContext(), null, getString(R.string.have_not_completed_check_off),
                getString(R.string.show_me_where_it_is), null);
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int index) {
                dlg.dismiss();
                showClickablePopup();
            }
        });
        dlg.show();
    }

    /**
     * Rebuilds tips from related items of type TIP that have a message. Other related types and
     * null messages are dropped.
     */
    protected void setUpRelatedTip(ChallengeData challengeData) {
        tips.clear();
        List<RelatedItemData> relatedItemDataList = challengeData.getRelatedItemDataList();
        if (relatedItemDataList != null && relatedItemDataList.size() > 0) {
            for (RelatedItemData itemData : relatedItemDataList) {
                if (RelatedItemType.TIP.equals(itemData.getType()) && itemData.getRelatedMessage() != null) {
                    tips.add(itemData.getRelatedMessage());
                }
            }
        }
        tipsAdapter.notifyDataSetChanged();
    }

    /**
     * All header controls and both title-bar buttons send their clicks here and are told apart by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_these_off_popup_layout:
                check_these_off_popup_layout.setVisibility(View.GONE);
                break;
            // Until an item has been completed, leaving goes through the confirmation dialog.
            // After that it closes directly.
            case R.id.comment_title_left:
                if(!alreadyCompletedAny) {
                    onClickBack();
                }else {
                    finish();
                }
                break;
            // Done behaves like back until something is completed. After that it shows the product
            // popup anchored at the button when products were loaded, or closes when the product
            // list is empty.
            case R.id.comment_title_right_text:
                if (!alreadyCompletedAny) {
                    onClickBack();
                }else {
                    if (models != null && models.size() > 0) {
                        productListPopupWindow.showDialog(v);
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.see_my_friends_progress:
            case R.id.participate_friends_layout:
                if (challengeData != null) {
                    startActivity(new Intent(getContext(), FriendsProgressActivity.class).putExtra("id", id).putExtra(Constants.INTENT_CHALLENGE, challengeData).putExtra("noExtra", true).putExtra("from", getString(ChallengeType.TIP_OF_THE_DAY.equals(challengeData.getType()) ? R.string.daily_checkin : R.string.weekly_checkin)));
                }
                break;
            // The popup text is the challenge description stored as whatIsView's hint in
            // updateLayout. Where the phrases "Daily", "Weekly" and "tap the icons" (in either
            // case) appear in it, they are shown in black semi-bold.
            case R.id.what_is_view:
                PopupHints popup = new PopupHints(getActivity()) {
                    @Override
                    protected void initWidget() {
                        BasicTextView text = new BasicTextView(getActivity());
                        SpannableString style = new SpannableString(whatIsView.getHint());
                        Typeface typeface = TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL);
                        TrusperUtils.highlightText(style, whatIsView.getHint().toString(), "Daily", getResources().getColor(R.color.real_black), typeface);
                        TrusperUtils.highlightText(style, whatIsView.getHint().toString(), "Tap the icons", getResources().getColor(R.color.real_black), typeface);
                        TrusperUtils.highlightText(style, whatIsView.getHint().toString(), "Weekly", getResources().getColor(R.color.real_black), typeface);
                        TrusperUtils.highlightText(style, whatIsView.getHint().toString(), "tap the icons", getResources().getColor(R.color.real_black), typeface);
                        text.setText(style);
                        text.setGravity(Gravity.CENTER);
                        text.setTextColor(getResources().getColor(R.color.black));
                        text.setTextSize(16);
                        text.setPadding(10, 20, 10, 20);
                        containerLayout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                };
                // The width is the screen width minus 200 pixels. The y offset of minus half the
                // view height lifts the popup so it overlaps the link.
                popup.setPopupWidth(getResources().getDisplayMetrics().widthPixels - 200);
                popup.showDialog(whatIsView, 0, -whatIsView.getHeight() / 2);
                break;
            // The click is logged even before the challenge has loaded. Navigation waits for
            // challengeData.
            case R.id.invite_friends:
                Map<String, String> properties = new HashMap<>();
                properties.put("From", typeStr);
                GlobalAnalytics.getInstance().log("CLICK_INVITE_FRIENDS_TO_CHECKIN", properties);
                if (challengeData != null) {
                    Intent intent = new Intent(getContext(), FriendsInviteActivity.class);
                    intent.putExtra(Constants.INTENT_CHALLENGE, challengeData);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A pull to refresh reloads both the challenge and the product list.
     */
    @Override
    public void onRefresh() {
        getValue();
    }

    /**
     * Left empty because setHasMore(false) in initData keeps the list from asking for more.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    protected HttpResponseHandler responseHandler;
    protected HttpResponseHandler productHandler;
    /**
     * Handles both complete and uncomplete responses. Only completions set doingExercise, so only
     * they can raise a reward popup.
     */
    private BasicHttpResponseHandler onCompletenessChangeHandler = new BasicUIHttpResponseHandler(getActivity(), mHandler) {

        @Override
        public void onSucceed(HttpResponseResult result, Object data) {
            if (data instanceof ChallengeData) {
                challengeData = (ChallengeData) data;
                updateLayout(challengeData);
                // showBonusPopup runs while lastSeeds still holds the previous total. That lets it
                // spot newly earned seeds before the next line overwrites the value.
                if (doingExercise) {
                    showBonusPopup();
                    doingExercise = false;
                }
                lastSeeds = challengeData.getPointsEarned();
            }
        }

        @Override
        public void onFinish(HttpResponseResult result, Object data) {
            TrusperUtils.dismissProgress();
            check_these_off_popup_layout.setVisibility(View.GONE);
            doingExercise = false;
        }
    };

    /**
     * The finish event is logged before the null check, so it is recorded even when no request is
     * sent.
     */
    private void completeCheckListExercise(ExerciseData data, String params){
        final Map<String, String> param = new HashMap<>();
        param.put("From", typeStr);
        param.put("Title", data.getTitle());
        param.put("Exercise ID", String.valueOf(data.getId()));
        GlobalAnalytics.getInstance().log("FINISH_EXERCISE", param);
        if (challengeData == null) {
            return;
        }
        doingExercise = true;
        // The exercise is marked done locally before the request. The response then replaces
        // challengeData and redraws every row.
        data.setCompleted(true);
        ChallengeService.getInstance().completeExercise(String.valueOf(challengeData.getId()), String.valueOf(data.getId()), params, onCompletenessChangeHandler);
    }
    /**
     * Does not set doingExercise, so unchecking never shows a reward popup.
     */
    private void uncompleteCheckListExercise(ExerciseData data, String params) {
        data.setCompleted(false);
        ChallengeService.getInstance().uncompleteExercise(String.valueOf(challengeData.getId()), String.valueOf(data.getId()), params, onCompletenessChangeHandler);
    }

    /**
     * The local time zone is always appended as "ltz". Passing null is treated the same as passing
     * no extra parameters.
     */
    private void updateExerciseCompleteness(boolean completed, ExerciseData data, String params) {
        if (data == null) {
            return;
        }
        // Null params become an empty string, so the result starts with "&ltz=", e.g. "&ltz=" plus
        // the local time zone value.
        String p = params == null ? "" : params;
        p += "&ltz=" + TrusperUtils.getLocalTimeZone();
        // Dismissed by onCompletenessChangeHandler's onFinish, or by nothing at all when
        // completeCheckListExercise returns early because challengeData is null.
        TrusperUtils.showEmptyProgress(getContext());
        if (completed) {
            completeCheckListExercise(data, p);
        } else {
            uncompleteCheckListExercise(data, p);
        }
    }

    /**
     * Called by a checklist row when it is tapped, and routes by exercise type and share type.
     */
    @Override
    public void completeExercise(final MuselyExerciseCheckListItem view, final ExerciseData data) {
        if (data != null) {
            final Map<String, String> param = new HashMap<>();
            param.put("From", typeStr);
            param.put("Title", data.getTitle());
            param.put("Exercise ID", String.valueOf(data.getId()));
            GlobalAnalytics.getInstance().log("CLICK_EXERCISE_BUTTON", param);
            ExerciseType type = data.getType();

            // A completed "s" exercise is unchecked on tap. Completed exercises of other types
            // fall through and are completed again.
            if (data.isCompleted() && ExerciseType.s.equals(type)) {
                updateExerciseCompleteness(false, data, null);
                return;
            }

            // Body weight exercises ask for the weight before completing
            if (ExerciseType.bw.equals(type) || ExerciseType.bws.equals(type)) {
                dialog.setOnDialogDoneListener(new InputWeightDialog.OnDialogDoneListener() {
                    @Override
                    public void onResult(TextView dialogSpinner, String inputTextWeight) {
                        // Input such as "72" calls completeCheckListExercise with "bw=72&ltz="
                        // plus the time zone. This path skips updateExerciseCompleteness, so no
                        // progress indicator is shown. Input that is not a number is logged and
                        // dropped.
                        if (!TextUtils.isEmpty(inputTextWeight)) {
                            try {
                                Integer weight = Integer.valueOf(inputTextWeight);
                                if (view != null) {
                                    data.setS1(String.valueOf(weight));
                                    view.setBodyWeight(weight);
                                    view.showWeightView(true, weight);
                                }
                                // A weight of zero or less still updates the row when there is
                                // one, but sends no request.
                                if (weight > 0) {
                                    completeCheckListExercise(data, "bw=" + weight + "&ltz=" + TrusperUtils.getLocalTimeZone());
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialog.setData(null, "");
                dialog.show();
                dialog.setFocusable();
                return;
            }
            // The bundle carries the exercise to the share screen. That screen's result comes back
            // through onActivityResult.
            Bundle bundle = new Bundle();
            bundle.putSerializable(IntentManager.IntentKey.EXERCISE_DATA, data);
            // Exercises that cannot be shared are completed at once. Shareable ones are completed
            // only after the share screen returns RESULT_OK with the exercise.
            if (!ExerciseData.ShareType.CAN_SHARE.equals(data.getShareType()) && !ExerciseData.ShareType.CAN_SHARE_WITH_TIP.equals(data.getShareType())) {
                updateExerciseCompleteness(true, data, null);
            } else {
                IntentManager.Post.addShareEexercise(this, titleStr, this, 1000, bundle);
            }
        }
    }

    /**
     * Falls back to the header, so ids from the header layout can be found through the activity.
     * The fallback only works once headerView has been inflated in initView.
     */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view==null && headerView!=null)
            return headerView.findViewById(id);
        else
            return view;
    }

    /**
     * The request code is not checked. Any RESULT_OK result carrying exercise data completes that
     * exercise.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data.hasExtra(IntentManager.IntentKey.EXERCISE_DATA)) {
                ExerciseData exerciseData = (ExerciseData) data.getSerializableExtra(IntentManager.IntentKey.EXERCISE_DATA);
                updateExerciseCompleteness(true, exerciseData, null);
            }
        }
    }

    /**
     * Sends the system back key through the same path as the title-bar back button, including the
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        back.performClick();
    }

    /**
     * A multiplier reminder takes priority over the seeds message. When it is shown, the method
     * returns and the seeds check is skipped for this response.
     */
    protected void showBonusPopup() {
        if (challengeData == null) {
            return;
        }
        int multiplier = challengeData.getFriendsBonusMultiplier();
        if (multiplier > 0) {
            // The key includes the challenge id and multiplier, for example
            // "KEY_CHALLENGE_MULTIPLIER_REMINDER_42_3". Storing the end time means the reminder
            // comes back once a new period with a different end time starts.
            String key = "KEY_CHALLENGE_MULTIPLIER_REMINDER_" + challengeData.getId() + "_" + multiplier;
            if (challengeData.getEndTime() != TrusperUtils.getPrefs(getContext()).getLong(key, 0)) {// Check if already show. If already shown once, then won't show.
                TrusperUtils.getPrefs(getContext()).edit().putLong(key, challengeData.getEndTime()).commit();
                // Only multipliers 2, 3 and 7 have reward strings. For any other value the stored
                // key is still written, and the method goes on to the seeds check.
                if (multiplier == 2 || multiplier == 3 || multiplier == 7) {
                    String multiplierStr = multiplier + "x";
                    String rewardStr = getString(multiplier == 2 ? R.string.reward_2x_str : multiplier == 3 ? R.string.reward_3x_str : R.string.reward_7x_str, typeStr);
                    CharSequence s = TrusperUtils.highlightText(null, rewardStr, multiplierStr, getResources().getColor(R.color.musely_coral), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR, TypefaceFactory.Style.NORMAL), TrusperUtils.dip2px(getContext(), 20f));
                    bonusPopup.setContentText(s);
                    showBonusPopupAtProgressView();
                    return;
                }
            }
        }


        // Example: lastSeeds is 3 and the response reports 5. lastSeeds becomes 5 and the popup
        // reads 5 seeds with the plural "s". The number shown is the new total, not the 2 just
        // gained.
        if (lastSeeds < challengeData.getPointsEarned()) {
            lastSeeds = challengeData.getPointsEarned();
            if (lastSeeds > 0) {
                String rewardStr = getString(R.string.nice_as_a_reward_you_will_get_seeds, lastSeeds, lastSeeds > 1 ? "s" : "");
                CharSequence s = TrusperUtils.highlightText(null, rewardStr, lastSeeds + "", getResources().getColor(R.color.musely_dark_green), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR, TypefaceFactory.Style.NORMAL), TrusperUtils.dip2px(getContext(), 20f));
                bonusPopup.setContentText(s);
                showBonusPopupAtProgressView();
            }
        }
    }

    /**
     * Any popup already showing is dismissed first, so the new text replaces it instead of
     * stacking.
     */
    private void showBonusPopupAtProgressView() {
        if (bonusPopup != null) {
            if (bonusPopup.isShowing()) {
                bonusPopup.dismiss();
            }

            // The popup is sized 71 dp narrower than the progress meter and shown 40 dp above it.
            bonusPopup.setPopupWidth(progressView.getWidth() - TrusperUtils.dip2px(getContext(), 71));
            bonusPopup.showPopupAtLocation(progressView, 0, -TrusperUtils.dip2px(getContext(), 40));
        }
    }

    /**
     * datas is the list the recycler's product adapter was built on. models holds the trending
     * products shown in the Done popup.
     */
    private ArrayList<ShopProfileSuperModel> datas = new ArrayList<>();
    private ArrayList<ShopProfileSuperModel> models = new ArrayList<>();

    /**
     * Asks for one page of PAGE_SIZE products sorted by trending in descending order.
     * productHandler replaces models with the result.
     */
    protected void getProductValue() {
        Map<String, String> param = new HashMap<>();
        param.put("size",String.valueOf(PAGE_SIZE));
        param.put("sort","TRENDING,DESC");
        ProductService.getInstance().getProductList(TrusperUtils.generateUrlParamFromMap(param, null), productHandler);
    }
}
