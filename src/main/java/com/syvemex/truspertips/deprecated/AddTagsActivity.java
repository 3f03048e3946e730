/*
 * Lets the user pick habit tags for a tip, one page per level. The first page gets no tag in its
 * intent. It shows either a yes / not-really question or the full tag list, depending on how many
 * tags are stored. A page that gets a tag lists that tag's children. Choosing a tag that has
 * children, or answering yes, opens another instance of this activity for that tag. A result
 * carrying "close" makes each page in turn pass the same intent back and finish. For an existing
 * tip the publish button sends the chosen ids to the server; for a new tip it opens a popup to
 * choose private or public. firstPageTag records the first-page answer and is read by
 * updateRightButton, addTags and getResultIntent.
 */
package com.syvemex.truspertips.deprecated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.addtip.TipQuotaData;
import com.syvemex.truspertips.api.netbean.base.HabitTagData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.HabitTagsService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.db.manager.HabitTagDBManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.popupWindows.PublishPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * manage tip's tags.
 */
@Deprecated
public class AddTagsActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Request code for nested instances of this activity; onActivityResult only acts on results
     * that carry it.
     */
    public static final int INTENT_REQUEST_ADD_TAG = 5000;
    private TitleBarViewHolder titleBar;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private AddTagsAdapter adapter;
    private ArrayList<HabitTagData> mHabitTagDatas = new ArrayList<HabitTagData>();
    private Handler mHandler = new Handler();

    /**
     * Read from the intent with a default of 0; a value of 0 or less means a new tip that is being
     * published rather than an existing one.
     */
    private long tipId;
    private HabitTagData mHabitTagData;

    private View habitTagLayout;
    /** default tag layout (just showed at first page) */
    private View defaultTagLayout;
    private TextView labelView;
    private TextView defaultTagLabelView;
    private View yesOptionView;
    private View notReallyOptionView;
    private AddTagsAdapter.HabitTagViewHolder yesVH;
    private AddTagsAdapter.HabitTagViewHolder notReallyVH;

    private PublishPopupWindow publishPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_tags);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        titleBar.title.setText("QUESTION");
        titleBar.rightText.setText(R.string.publish);
        titleBar.rightText.setVisibility(View.VISIBLE);
        titleBar.rightText.setTextColor(getResources().getColorStateList(R.color
                .selector_button_color_dis_white_enable_green));
        titleBar.rightText.setBackgroundResource(R.drawable.selector_button_dis_green_enable_white_bg);

        defaultTagLayout = findViewById(R.id.default_tag_layout);
        habitTagLayout = findViewById(R.id.habit_layout);
        defaultTagLabelView = (TextView) findViewById(R.id.default_tag_label);
        yesOptionView = findViewById(R.id.yes_option);
        notReallyOptionView = findViewById(R.id.not_really_option);

        // Holders built over the two fixed option views so their icon and text can be set
        // directly; their clicks are wired in setEvent.
        yesVH = new AddTagsAdapter.HabitTagViewHolder(yesOptionView);
        notReallyVH = new AddTagsAdapter.HabitTagViewHolder(notReallyOptionView);

        labelView = (TextView) findViewById(R.id.label_view);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        mPullLoadMoreRecyclerView.setPullRefreshEnable(false);
        mPullLoadMoreRecyclerView.setHasMore(false);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10)));
        // The adapter shares mHabitTagDatas, so initData fills that list and then calls
        // notifyDataSetChanged.
        adapter = new AddTagsAdapter(getContext(), mHabitTagDatas);
        mPullLoadMoreRecyclerView.setAdapter(adapter);

        publishPopupWindow = new PublishPopupWindow(this);
    }

    @Override
    protected void initData() {
        // Null on the first page; nested pages receive the parent tag here.
        mHabitTagData = ((HabitTagData) getIntent().getSerializableExtra(Constants.INTENT_DATA));
        ArrayList<String> selectedTagIds = (ArrayList<String>) getIntent()
                .getSerializableExtra("selectedTagIds");

        tipId = getIntent().getLongExtra(Constants.INTENT_TIP_ID, 0);
        // The quota is fetched only when publishing a new tip, and its ptq value is shown in the
        // publish popup.
        if (tipId <= 0) {
            TipsService.getInstance().getTipQuota(new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof TipQuotaData) {
                        int ptq = ((TipQuotaData) data).getPtq();
                        if (publishPopupWindow != null) {
                            publishPopupWindow.setPublicNumber(ptq);
                        }
                    }
                }
            });
        }

        List<HabitTagData> datas = null;

        List<HabitTagData> habitTagDataList = HabitTagDBManager.getAll();
        if (mHabitTagData == null) {
            defaultTagLayout.setVisibility(View.VISIBLE);
            habitTagLayout.setVisibility(View.GONE);
            String hatName = getString(R.string.healthy_lifestyle);
            String labelText = getString(R.string.does_your_tip_support_, hatName);
            String habitText = getString(R.string.healthy_lifestyle_desc);
            updateLabel(defaultTagLabelView, labelText,
                    hatName, habitText);
            // directly add Health Habit Tag or not?
            if (habitTagDataList.size() > 1) {
                datas = habitTagDataList;
                mHabitTagData = HabitTagDBManager.getHealthHabitTagData();
                habitTagLayout.setVisibility(View.VISIBLE);
                yesOptionView.setVisibility(View.GONE);
                notReallyOptionView.setVisibility(View.GONE);
                labelView.setVisibility(View.GONE);
            }
            else {
                // With one stored tag, that tag becomes the target of the yes option, and both
                // options start unchecked.
                mHabitTagData = habitTagDataList.get(0);
                yesVH.iconView.setImageResource(R.drawable.uncheckbox);
                yesVH.textView.setText(R.string.choose_tag_yes);
                yesVH.infoView.setVisibility(View.INVISIBLE);
                notReallyVH.iconView.setImageResource(R.drawable.uncheckbox);
                notReallyVH.textView.setText(R.string.choose_tag_not_really);
                notReallyVH.infoView.setVisibility(View.INVISIBLE);

                // If tags were already chosen earlier, yes starts selected, and updateRightButton
                // then shows it checked.
                if (selectedTagIds != null && selectedTagIds.size() > 0) {
                    firstPageTag = "";
                }
            }
        }
        else {
            // A nested page lists the children of the tag it was given and labels it with that
            // tag's name and description.
            datas = mHabitTagData.getChildren();
            defaultTagLayout.setVisibility(View.GONE);
            habitTagLayout.setVisibility(View.VISIBLE);
            String hatName = mHabitTagData.getName();
            String labelText = getString(R.string.it_support_in_what_way, hatName);
            updateLabel(labelView, labelText,
                    hatName, mHabitTagData.getDescription());
        }

        if (datas != null && datas.size() > 0) {
            mHabitTagDatas.addAll(datas);
            // Ids arrive as strings; any id that is not a number is printed and skipped.
            if (selectedTagIds != null && selectedTagIds.size() > 0) {
                for (String id : selectedTagIds) {
                    try {
                        adapter.setSelectedId(Integer.parseInt(id));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        // Sets the publish button's enabled state, and on the first page the option icons, from
        // the restored state.
        updateRightButton();
    }

    @Override
    protected void setEvent() {
        titleBar.rightText.setOnClickListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position outside the list before reading it.
                if (position >= 0 && position < mHabitTagDatas.size()) {
                    HabitTagData checkedItem = mHabitTagDatas.get(position);
                    List<HabitTagData> children = checkedItem.getChildren();
                    // A tag with children opens a nested page, passing on this tip id and the
                    // original selectedTagIds extra; a leaf toggles its id and refreshes the
                    // button.
                    if (children != null && children.size() > 0) {
                        startActivityForResult(new Intent(getContext(), AddTagsActivity.class)
                                .putExtra(Constants.INTENT_TIP_ID, tipId)
                                .putExtra("selectedTagIds", getIntent().getSerializableExtra(
                                        "selectedTagIds"))
                                .putExtra(Constants.INTENT_DATA, checkedItem), INTENT_REQUEST_ADD_TAG);
                    }
                    else {
                        adapter.toggleSelectedId(checkedItem.getId());
                        adapter.notifyDataSetChanged();
                        updateRightButton();
                    }
                }
            }
        });

        yesOptionView.setOnClickListener(this);
        notReallyOptionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_right_text:
                addTags();
                break;
            case R.id.yes_option:
                // Records yes before opening the nested page, so that returning without a
                // selection still leaves the publish button enabled.
                firstPageTag = "";
                updateRightButton();
                if (mHabitTagData != null) {
                    startActivityForResult(new Intent(getContext(), AddTagsActivity.class)
                            .putExtra(Constants.INTENT_TIP_ID, tipId)
                            .putExtra("selectedTagIds", getIntent().getSerializableExtra(
                                    "selectedTagIds"))
                            .putExtra(Constants.INTENT_DATA, mHabitTagData), INTENT_REQUEST_ADD_TAG);
                }
                break;
            case R.id.not_really_option:
                // Not really opens no nested page; it marks "none", and updateRightButton then
                // enables publishing.
                firstPageTag = "none";
                updateRightButton();
                break;
            // These two cases come from the publish popup, which gets this activity as its click
            // listener in addTags.
            case R.id.layoutPrivate:
                // 统计Tip For私人用例
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Visibility", "Private");
                GlobalAnalytics.getInstance().log("ADD_TIP_PUBLISH", params);
                publishPopupWindow.dismiss();
                // Returns the tags together with the chosen visibility, so the caller can save the
                // tip.
                setResult(RESULT_OK, getResultIntent().putExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE, Constants.MESSAGE_VISIBILITY_PRIVATE));
                finish();
                break;
            case R.id.layoutPublic:
                // 统计Tip For公开用例
                params = new HashMap<String, Object>();
                params.put("Visibility", "Public");
                GlobalAnalytics.getInstance().log("ADD_TIP_PUBLISH", params);
                publishPopupWindow.dismiss();
                setResult(RESULT_OK, getResultIntent().putExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE, Constants.MESSAGE_VISIBILITY_PUBLIC));
                finish();
                break;
        }
    }

    /**
     * For an existing tip, the selected ids are joined by Arrays.toString with the brackets
     * removed: [3, 8] becomes "3, 8". If nothing is selected and "none" was chosen on the first
     * page, an empty tag string is sent. In any other case the click does nothing. For a new tip
     * the publish popup is shown instead.
     */
    private void addTags() {
        if (tipId > 0) {
            ArrayList<Integer> selectedIds = adapter.getSelectedIds();
            if (selectedIds.size() > 0) {
                String tags = Arrays.toString(selectedIds.toArray(new Integer[0]))
                        .replace("[", "").replace("]", "");
                HabitTagsService.getInstance().setTipHabitTags(tipId, tags, new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        TrusperUtils.showToast("add tag succeed.");
                        setResult(RESULT_OK, getResultIntent());
                        finish();
                    }
                });
            }
            else if ("none".equals(firstPageTag) && mHabitTagDatas.isEmpty()) {
                // "Not really" replaces the tip's tags with none.
                HabitTagsService.getInstance().setTipHabitTags(tipId, "", new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        setResult(RESULT_OK, getResultIntent());
                        finish();
                    }
                });
            }
        }
        else { // 发布的时候
            publishPopupWindow.showDialog(titleBar.rightText, this, this, this);
        }
    }

    /**
     * Puts two spans on the label inside the text: a semi-bold black typeface, and an underlined
     * clickable span that shows the description in a popup below it.
     */
    private void updateLabel(TextView labelView, String text, final String label, final String desc) {
        SpannableString spannableString = TrusperUtils.highlightText(null, text, label,
                getResources().getColor(R.color.real_black), TypefaceFactory.get(getContext(),
                        TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
        spannableString = TrusperUtils.highlightText(spannableString, text, label,
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        SimplePopupWindow popupWindow = new SimplePopupWindow(widget.getContext());
                        popupWindow.getContainerLayout()
                                .setBackgroundResource(R.drawable.stroke_light_grey_bg_round10);
                        popupWindow.setAboveMode(false);
                        popupWindow.setContentText(desc);
                        TextPaint paint = defaultTagLabelView.getPaint();
                        float measureText = paint.measureText(text);
                        // offset the popup from the text center to the middle of the label
                        popupWindow.showPopupAtLocation(widget, (int) (paint.measureText(text, 0,
                                text.indexOf(label) + label.length() / 2) - measureText / 2f), -5);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                    }
                });

        // A transparent highlight keeps the tapped link from being tinted.
        labelView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        labelView.setText(spannableString);
        labelView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Enabled when the adapter holds at least one selected id. On a first page with an empty list,
     * choosing either option always enables the button and marks which option is checked.
     */
    private void updateRightButton() {
        boolean enabled = adapter != null
                && adapter.getSelectedIds() != null
                && adapter.getSelectedIds().size() > 0;
        if (firstPageTag != null && mHabitTagDatas.isEmpty()) {
            if ("none".equals(firstPageTag)) {
                notReallyVH.iconView.setImageResource(R.drawable.checkbox);
                yesVH.iconView.setImageResource(R.drawable.grey_arrow);
            }
            else if ("".equals(firstPageTag)) {
                notReallyVH.iconView.setImageResource(R.drawable.uncheckbox);
                yesVH.iconView.setImageResource(R.drawable.checkbox);
            }
            enabled = true;
        }

        titleBar.rightText.setEnabled(enabled);
    }

    /**
     * null while no first-page option is chosen, "" after yes, and "none" after not really.
     */
    private String firstPageTag = null;

    /**
     * Sets "tags" to the joined selected ids if the list has selections, otherwise to firstPageTag
     * on an empty first page, otherwise to "". "close" is always true, so each parent page
     * finishes as the result passes back.
     */
    private Intent getResultIntent() {
        Intent intent = new Intent();
        if (mHabitTagDatas.size() > 0 && adapter.getSelectedIds().size() > 0) {
            String tags = Arrays.toString(adapter.getSelectedIds().toArray(new
                    Integer[0])).replace("[", "").replace("]", "").trim();
            intent.putExtra("tags", tags);
        }
        else if (firstPageTag != null && mHabitTagDatas.isEmpty()) {
            intent.putExtra("tags", firstPageTag);
        }
        else {
            intent.putExtra("tags", "");
        }
        intent.putExtra("close", true);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry "close" pass on up the chain; a cancelled nested page leaves
        // this page open.
        if (resultCode == RESULT_OK && requestCode == INTENT_REQUEST_ADD_TAG) {
            if (data != null && data.getBooleanExtra("close", false)) {
                setResult(RESULT_OK, data);
                finish();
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
}
