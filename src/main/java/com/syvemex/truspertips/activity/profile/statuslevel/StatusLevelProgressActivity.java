/*
 * Shows the user's reward status: the current level with its medal, the coins earned since a start
 * date, and either the coins needed to reach the next level or the coins needed to keep the
 * current one, with a progress bar. Two asynchronous requests feed it, one for the StatusLevel and
 * one for the RewardStatusData. updateLayout draws only once both fields are set, so whichever
 * response arrives last triggers the render. The level id is taken from the intent, then the
 * passed level, then the stored user info, and finally the reward status response. Tapping a level
 * name opens a web popup for that level.
 */
package com.syvemex.truspertips.activity.profile.statuslevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.RewardBenefitsView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.WebPopupWindow2;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen state is spread across the view fields, the two fetched beans and currentLevelId, and the
 * network callbacks mutate that state through mHandler-backed handlers.
 */
@Deprecated
public class StatusLevelProgressActivity extends BasicActivity implements View.OnClickListener {
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_text;

    private LinearLayout currentLevelLayout;
    private TextView currentLevelText;
    private TextView alreadyEarnedTextView;
    private ImageView currentLevelIcon;

    private View progressLayout;
    private View progress;
    private View progressArrow;
    private TextView progressText;

    private View nextLevelLayout;
    private TextView nextLevelText;
    private TextView nextLevelLabel;
    private ImageView nextLevelIcon;
    private TextView earnMoreTextView;

    private StatusLevel currentStatusLevel;
    private StatusLevel nextStatusLevel;
    private RewardStatusData rewardStatusData;
    /**
     * Zero or negative means the level id is still unknown; fetchStatusLevel refuses such ids and
     * fetchRewardStatus fills this in from the server.
     */
    private int currentLevelId;

    private View howToLearnLayout;

    private WebPopupWindow2 webPopupWindow;

    private LinearLayout contentLayout;


    /**
     * Created with the activity and handed to every BasicHttpResponseHandler this screen builds.
     */
    private Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before setContentView and super.onCreate, so the level fields and id
        // are already set when the base class setup runs.
        currentStatusLevel = (StatusLevel) getIntent().getSerializableExtra("statueLevel");
        nextStatusLevel = (StatusLevel) getIntent().getSerializableExtra("statusLevel_next");
        currentLevelId = getIntent().getIntExtra("levelId", 0);
        // The next level is derived from the passed level only when no explicit next level was
        // given. The level's own id is used only if the intent carried no positive "levelId".
        if (nextStatusLevel == null && currentStatusLevel != null) {
            nextStatusLevel = currentStatusLevel.next;
            if (currentLevelId <= 0) {
                currentLevelId = currentStatusLevel.getRewardLevelId();
            }
        }
        // This falls back to the cached user info, so currentLevelId can still be zero here and is
        // then resolved by fetchRewardStatus.
        if (currentLevelId <= 0) {
            currentLevelId = TrusperUtils.getUserInfo(getActivity()).getLevelId();
        }
        setContentView(R.layout.activity_status_level_progress);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView() {
        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);

        currentLevelLayout = (LinearLayout) findViewById(R.id.current_level_layout);
        currentLevelText = (TextView) findViewById(R.id.current_level_text);
        nextLevelText = (TextView) findViewById(R.id.next_level_text);
        nextLevelLabel = (TextView) findViewById(R.id.next_level_label);
        currentLevelIcon = (ImageView) findViewById(R.id.current_level_icon);
        nextLevelIcon = (ImageView) findViewById(R.id.next_level_icon);
        nextLevelLayout = findViewById(R.id.next_level_layout);
        howToLearnLayout = findViewById(R.id.how_to_learn_layout);

        alreadyEarnedTextView = (TextView) findViewById(R.id.earned_seeds);
        earnMoreTextView = (TextView) findViewById(R.id.earn_more);

        progressLayout = findViewById(R.id.progress_layout);
        progress = findViewById(R.id.progress);
        progressArrow = findViewById(R.id.progress_arrow);
        progressText = (TextView) findViewById(R.id.progress_text);

        // A single popup instance is created here and reused by every level-name tap.
        webPopupWindow = new WebPopupWindow2(getContext());

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
    }

    @Override
    protected void initData() {
        comment_title_right.setVisibility(View.GONE);

        comment_title_text.setText(R.string.progress);

        // The level is requested only when no level object came through the intent. With an id of
        // zero, fetchStatusLevel returns at once and the level is fetched later from the reward
        // status callback.
        if (currentStatusLevel == null) {
            fetchStatusLevel(currentLevelId);
        }

        // The progress indicator shown here is dismissed in the reward status onFinish callback,
        // whatever data it carries.
        TrusperUtils.showEmptyProgress(getContext());
        fetchRewardStatus();
    }


    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(this);
        howToLearnLayout.setOnClickListener(this);
        currentLevelText.setOnClickListener(this);
        nextLevelText.setOnClickListener(this);
        // Both the text views and their enclosing layouts get the listener, and onClick maps each
        // pair to the same popup.
        findViewById(R.id.current_level_text_layout).setOnClickListener(this);
        findViewById(R.id.next_level_text_layout).setOnClickListener(this);
    }

    /**
     * Fetches one level by id and stores it together with its next level. It renders only if the
     * reward status has already arrived; otherwise fetchRewardStatus renders later.
     */
    private void fetchStatusLevel(int status_id) {
        if (status_id <= 0) {
            return;
        }

        StatusService.getInstance().getStatusLevel(status_id, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                if (data instanceof StatusLevel) {
                    currentStatusLevel = (StatusLevel) data;
                    nextStatusLevel = currentStatusLevel.next;
                    if (rewardStatusData != null) {
                        updateLayout();
                    }
                } else {
                    // Any response that is not a StatusLevel shows a dialog that cannot be
                    // dismissed by touching outside, and its button closes the whole activity,
                    // because the screen cannot render without a level.
                    CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setDialogMode(1);
                    dialog.setContent("Get information failed!");
                    dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClickListener(int id) {
                            getActivity().finish();
                        }
                    });
                    dialog.show();
                }
            }

            // Left empty; the result is handled in onFinish.
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
            }
        });
    }

    /**
     * Loads the user's reward status, stores it and caches the points count in TaUserPreference as
     * the last seeds value.
     */
    private void fetchRewardStatus() {
        StatusService.getInstance().getMyStatus(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                if (data instanceof RewardStatusData) {
                    rewardStatusData = (RewardStatusData) data;
                    // With no known level id, the id comes from this response and the level
                    // request is chained. Its callback then calls updateLayout because
                    // rewardStatusData is already set.
                    if (currentLevelId <= 0) {
                        currentLevelId = rewardStatusData.getRewardLevelId();
                        fetchStatusLevel(currentLevelId);
                        if (getContext() != null) {
                            TaUserPreference.getInstance(getContext()).setLastSeeds(
                                    rewardStatusData.getRewardPointsNum());
                        }
                    } else {
                        if (getContext() != null) {
                            TaUserPreference.getInstance(getContext()).setLastSeeds(
                                    rewardStatusData.getRewardPointsNum());
                        }
                        // If the level request is still pending, updateLayout returns early and
                        // the level callback renders instead.
                        updateLayout();
                    }
                }
                TrusperUtils.dismissProgress();
            }

            @Override
            public void onFailed(HttpResponseResult result) {
                TrusperUtils.showToast("Network wrong! Please try again later.");
            }

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
            }
        });
    }

    /**
     * Fills in the whole screen from currentStatusLevel and rewardStatusData. It picks one of
     * three cases: the user is below the current level's minimum, the user is within a level that
     * has a next level, or the user is at the top level. It then sizes the progress bar when that
     * bar is still visible.
     */
    private void updateLayout() {
        if (currentStatusLevel == null || rewardStatusData == null) {
            return;
        }
        currentLevelText.setText(currentStatusLevel.getLevelName());
        TaImageLoader.load2(currentLevelIcon.getContext(), currentStatusLevel.getMedalUrl(), currentLevelIcon, null);

        // The points shown as earned come from the server's next-level points count. The target
        // starts as the level's next-level threshold and is replaced by the minimum in the lose
        // case.
        int totalRewardPointsNum = rewardStatusData.getNextLevelPointsNum();
        int nextLevelPoint = currentStatusLevel.getNextLevelPoint();
        long curTime = System.currentTimeMillis();
        // The start date is today minus getTotalDayNum days. The 24L forces long arithmetic; for
        // example, 30 days is 2,592,000,000 ms, which would overflow an int.
        String startTime = new SimpleDateFormat("MM/dd/yyyy").format(new Date(curTime - rewardStatusData.getTotalDayNum() * 24L * 3600 * 1000));
        // The end date is today plus getRemainingDaysNum days, formatted the same way.
        String endTime = new SimpleDateFormat("MM/dd/yyyy").format(new Date(curTime + rewardStatusData.getRemainingDaysNum() * 24L * 3600 * 1000));
        String numberString = NumberFormat.getInstance().format(totalRewardPointsNum);
        String you_have_earned_learn_more = getString(R.string.you_earned_seeds_since, numberString, startTime);
        SpannableString spannableString = new SpannableString(
                you_have_earned_learn_more);
        TrusperUtils.highlightText(spannableString, you_have_earned_learn_more, numberString + " coins",
                getResources().getColor(R.color.seed_green), null);
        TrusperUtils.highlightText(spannableString, you_have_earned_learn_more, startTime,
                getResources().getColor(R.color.real_black), null);
        alreadyEarnedTextView.setText(spannableString);

        // Example: minimum 500 and 300 points earned gives a target of 500. The next-level slot
        // then shows the current level again, and the text asks for 200 more coins.
        if (totalRewardPointsNum < currentStatusLevel.getMinPoint()) {    // lose status level
            nextLevelPoint = currentStatusLevel.getMinPoint();
            nextLevelLabel.setText(R.string.keep_it_up_to_stay_a);
            nextLevelText.setText(currentStatusLevel.getLevelName());
            TaImageLoader.load2(nextLevelIcon.getContext(), currentStatusLevel.getMedalUrl(), nextLevelIcon, null);

            int extraPointNum = nextLevelPoint - totalRewardPointsNum;
            // The clamp keeps the "more coins" count from going negative.
            extraPointNum = extraPointNum < 0 ? 0 : extraPointNum;
            numberString = NumberFormat.getInstance().format(extraPointNum);
            String give_up_in_past = getString(R.string.earn_more_seeds_to_keep_your_status_before, numberString, currentStatusLevel.getLevelName(), endTime);
            SpannableString span = new SpannableString(give_up_in_past);
            TrusperUtils.highlightText(span, give_up_in_past, numberString + " more coins", getResources().getColor(R.color.seed_green), null);
            TrusperUtils.highlightText(span, give_up_in_past, endTime, getResources().getColor(R.color.real_black), null);
            earnMoreTextView.setText(span);
        } else if (nextStatusLevel != null) {
            // Within level
            nextLevelLabel.setText(R.string.your_are_on_your_way);

            nextLevelText.setText(nextStatusLevel.getLevelName());
            TaImageLoader.load2(nextLevelIcon.getContext(), nextStatusLevel.getMedalUrl(), nextLevelIcon, null);

            // Example: threshold 1000 and 750 earned gives 250 more coins. A user already past the
            // threshold shows 0.
            int extraPointNum = nextLevelPoint - totalRewardPointsNum;
            extraPointNum = extraPointNum < 0 ? 0 : extraPointNum;
            numberString = NumberFormat.getInstance().format(extraPointNum);
            String works_in_past = getString(R.string.earn_more_seeds_to_reach_the_next_level_before, numberString, endTime);
            SpannableString spannableText = new SpannableString(works_in_past);
            TrusperUtils.highlightText(spannableText, works_in_past, numberString + " more coins", getResources().getColor(R.color.seed_green), null);
            TrusperUtils.highlightText(spannableText, works_in_past, endTime, getResources().getColor(R.color.real_black), null);
            earnMoreTextView.setText(spannableText);
        } else {
            // for highest level
            ((ViewGroup) alreadyEarnedTextView.getParent()).removeView(alreadyEarnedTextView);
            currentLevelLayout.addView(alreadyEarnedTextView);
            String highest_level = getString(R.string.you_have_earned_highest_status_level_through, startTime);
            SpannableString span = new SpannableString(highest_level);
            TrusperUtils.highlightText(span, highest_level, startTime, getResources().getColor(R.color.real_black), null);
            alreadyEarnedTextView.setText(span);

            nextLevelLayout.setVisibility(View.GONE);
            earnMoreTextView.setVisibility(View.GONE);
            // Hiding progressLayout also makes the progress-bar block below skip itself for the
            // top level.
            progressLayout.setVisibility(View.GONE);
            // At the top level the perk list of the current level replaces the next-level section.
            RewardBenefitsView benefitsView = new RewardBenefitsView(getContext());
            benefitsView.setData(currentStatusLevel.getPerkList());
            contentLayout.addView(benefitsView);
            ((ViewGroup) contentLayout.getParent()).setBackgroundColor(getResources().getColor(R.color.light_gray));
        }

        if (progressLayout.getVisibility() == View.VISIBLE) {
            // Example: 750 of 1000 gives 0.75, shown as "75%". Values above 1 are capped so the
            // bar never exceeds full width.
            double progressPercent = totalRewardPointsNum * 1.0F / nextLevelPoint;

            if (progressPercent > 1) {
                progressPercent = 1.0;
            }
            String percentString = String.valueOf(Math.round(progressPercent * 100)) + "%";
            progressText.setText(percentString);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The bar's full width is the screen width minus 46dp of margins, converted to pixels.
            // The bar is scaled by the percentage.
            int progressWidth = (int) (progressPercent * (dm.widthPixels - TrusperUtils.dip2px(getContext(), 2 * 23)));
            progress.getLayoutParams().width = progressWidth;
            progress.setLayoutParams(progress.getLayoutParams());
            // Below 30dp there is no room for the arrow and label inside the bar. The arrow is
            // hidden, and the label's ALIGN_RIGHT rule is cleared (a value of 0 removes it) so the
            // label sits to the right of the bar.
            if (progressWidth < TrusperUtils.dip2px(getContext(), 30)) {
                progressArrow.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressText
                        .getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.progress);
                progressText.setLayoutParams(progressText.getLayoutParams());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.current_level_text_layout:
            case R.id.current_level_text:
                // The popup receives whatever name is currently shown. In the lose case the
                // next-level slot shows the current level's name.
                showStatusLevelBenefitsWindow(currentLevelText.getText().toString());
                break;
            case R.id.next_level_text_layout:
            case R.id.next_level_text:
                showStatusLevelBenefitsWindow(nextLevelText.getText().toString());
                break;
            case R.id.how_to_learn_layout:

                // This opens the in-app browser at the "/seeds" path of the configured mobile
                // server.
                IntentManager.openInnerWebBrowser(getContext(),
                        BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/seeds",
                        getString(R.string.musely_seeds));
                break;
            default:
                break;
        }
    }

    private void showStatusLevelBenefitsWindow(String statusName) {
        // The level name is appended as the LevelName query value, and the popup is anchored to
        // the title text view.
        webPopupWindow.setUrl(BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/app/status?LevelName=" + statusName);
        webPopupWindow.showDialog(comment_title_text);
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
