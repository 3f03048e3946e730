/*
 * Lets the user pick topic interests from a grid of parent topics read from the local topic
 * database, marks the ones the server reports as already chosen, and sends the chosen topic IDs
 * back. initData loads mList and hands that same list to the adapter, then asks TipTopsService for
 * the current interests; its handler rewrites the isMyInterest flags in place. Grid taps toggle
 * the flag on the shared TopicModel objects, and saveInster builds a space-separated ID string
 * from those flags. With the "isNew" extra, back navigation is blocked, a hint bar with a Next
 * button appears, and a successful save opens TopTippersActivity before finishing.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.addtip.InterstAdapter;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.tip.TipTopsService;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.util.List;

public class InterestsActivity extends BasicActivity {
    private GridView gridView;

    private ImageButton back, right;
    private TextView title, rightText;

    private View selectLayout;
    private TextView selectHintTextView, nextView;

    private InterstAdapter interstAdapter;
    private List<TopicModel> mList;
    private TopicDBManager dbManager;
    private TipTopsService tipTopsService;
    /**
     * Set in initData from the "isNew" intent extra (false when absent); true switches the screen
     * to the onboarding flow with the hint bar and Next button.
     */
    private Boolean isNew;

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist before anything the
        // superclass runs during creation.
        setContentView(R.layout.activity_interest);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        gridView = (GridView) findViewById(R.id.interest_gridview);
        title = (TextView) findViewById(R.id.comment_title_text);
        rightText = (TextView) findViewById(R.id.comment_title_right_text);
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        back.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.top_bar_back_arrow_white));
        right.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        title.setText(R.string.my_interests);

        selectLayout = findViewById(R.id.select_layout);
        selectHintTextView = (TextView) findViewById(R.id.select_hint_text);
        nextView = (TextView) findViewById(R.id.next);

        // Next swaps between the green and gray backgrounds purely through its enabled state; it
        // starts disabled and is enabled only once at least one topic is flagged.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.round_green_bg));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.round_mid_gray_bg));
        nextView.setBackgroundDrawable(drawable);
        nextView.setEnabled(false);

        String showString = getString(R.string.please_select_at_least_1_category);
        // If the localized string does not contain this English phrase, startIndex is -1 and the
        // hint view keeps its layout text untouched.
        int startIndex = showString.indexOf("at least 1 category");
        if (startIndex >= 0) {
            int endIndex = startIndex + "at least 1 category".length();
            SpannableString texts = new SpannableString(showString);
            // The span colors the phrase real_black and, in updateDrawState, also stretches it to
            // 1.1 horizontal scale and draws it fake-bold.
            texts.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.real_black)) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setTextScaleX(1.1f);
                    ds.setFakeBoldText(true);
                }
            }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            selectHintTextView.setText(texts);
        }
        // Hidden by default; initData shows it only in the isNew flow.
        selectLayout.setVisibility(View.GONE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no topic selected, back only shows a warning and stays. Otherwise a dialog asks
            // about saving: yes saves, and the screen closes later in the handler on success; No
            // finishes at once, leaving the selections unsent.
            if (v == back) {
                //  new alert dialog
                if (getSelectedNumber() == 0) {
                    TrusperUtils.showAlertDialog(getString(R.string.please_select_at_least_1_topic), getContext(), R.string.ok);
                } else {
                    CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                    dialog.setTitle(null);
                    dialog.setContent("Do you want us to save these changes?");
                    dialog.setDialogMode(2);
                    dialog.setBtnCancelText("No");
                    dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClickListener(int callBackId) {
                            if (callBackId == CommonAlertDialog.BUTTON_YES) {
                                saveInster();
                            } else if (callBackId == CommonAlertDialog.BUTTON_CANCEL) {
                                finish();
                            }
                        }
                    });
                    dialog.show();
                }
            } else if (v == rightText || v == nextView) {
                saveInster();
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The flag is toggled on the model in place, and the check mark is flipped through the
            // row's ViewHolder tag instead of notifying the adapter, so the grid is not rebound on
            // every tap.
            TopicModel topicModel = mList.get(position);
            if (topicModel.getIsMyInterest() == 0) {
                topicModel.setIsMyInterest(1);
                if (view.getTag() instanceof InterstAdapter.ViewHolder) {
                    ((InterstAdapter.ViewHolder) view.getTag()).selected.setVisibility(View.VISIBLE);
                }
            } else {
                topicModel.setIsMyInterest(0);
                if (view.getTag() instanceof InterstAdapter.ViewHolder) {
                    ((InterstAdapter.ViewHolder) view.getTag()).selected.setVisibility(View.GONE);
                }
            }

            mList.set(position, topicModel);
            // Example in the onboarding flow: the first topic selected enables Next; deselecting
            // one of three selected topics leaves it enabled; deselecting the last one (count 0)
            // disables it again.
            if (isNew && selectLayout.getVisibility() == View.VISIBLE) {
                if (topicModel.getIsMyInterest() == 1 && !nextView.isEnabled()) {
                    nextView.setEnabled(true);
                } else if (topicModel.getIsMyInterest() == 0 && nextView.isEnabled() && getSelectedNumber() == 0) {
                    nextView.setEnabled(false);
                }
            }
        }
    };

    @Override
    protected void initData() {
        dbManager = new TopicDBManager(getContext());
        isNew = getIntent().getBooleanExtra("isNew", false);
        if (isNew) {
            back.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);

            title.setText("Categories");
        }

        interstAdapter = new InterstAdapter(getContext());
        gridView.setAdapter(interstAdapter);
        // The adapter receives this same list instance, so flag changes made later by the service
        // handler and by grid taps appear on the next notifyDataSetChanged.
        mList = dbManager.getParentTopic(0, 0);
        interstAdapter.setValue(mList);
        interstAdapter.notifyDataSetChanged();

        // The blocking progress shown here stays up until the service handler runs.
        getMyInterst();
    }

    private void getMyInterst() {
        TrusperUtils.showEmptyProgress(getActivity());
        tipTopsService = new TipTopsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ServiceRequest.MSG_SUCCESS) {
                    // Each topic is reset to 0 and set to 1 only if its ID equals one of the
                    // returned strings; a non-numeric entry falls back to 0. Example: topIds
                    // ["3","7"] flags topics 3 and 7 and clears all others.
                    if (mList != null && tipTopsService.topIds != null) {

                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).setIsMyInterest(0);
                            for (String key : tipTopsService.topIds) {
                                if (!TextUtils.isEmpty(key)) {
                                    int k = 0;
                                    try {
                                        k = Integer.valueOf(key);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    if (mList.get(i).getTopicID() == k) {
                                        mList.get(i).setIsMyInterest(1);

                                        // Interests already stored on the server count as a
                                        // selection, so Next becomes usable without a tap.
                                        if (isNew && selectLayout.getVisibility() == View.VISIBLE && !nextView.isEnabled()) {
                                            nextView.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        }
                        interstAdapter.setValue(mList);
                        interstAdapter.notifyDataSetChanged();
                    }
                }
                // Dismissed whatever the result; on failure the flags loaded from the database
                // stay as they were.
                TrusperUtils.dismissProgress();
            }
        });
        tipTopsService.getMyInterest();
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        nextView.setOnClickListener(clickListener);

        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Receives the save result from saveInster. Only success leaves the screen, first opening
     * TopTippersActivity in the onboarding flow; on failure the screen stays open with its
     * selections.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TrusperUtils.dismissProgress();
            if (msg.what == ServiceRequest.MSG_SUCCESS) {
                if (isNew) {
                    Intent intent = new Intent(getContext(), TopTippersActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }
    };

    /**
     * Counts topics whose flag is 1; returns 0 for a null or empty list.
     */
    private int getSelectedNumber() {
        int number = 0;
        if (mList != null && !mList.isEmpty()) {
            for (TopicModel topicModel : mList) {
                if (topicModel.getIsMyInterest() == 1) {
                    number++;
                }
            }
        }
        return number;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the onboarding flow the back key is not passed to the superclass, and onBackPressed
        // below also ignores it, so the screen is left only through Next.
        if (keyCode == KeyEvent.KEYCODE_BACK && isNew) {
            // 什么也不做
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveInster() {
        // Flagged IDs are prefixed with a space and the result is trimmed, e.g. topics 3 and 7
        // give " 3 7" and then "3 7".
        TrusperUtils.showEmptyProgress(getContext(), "save......");
        String topIds = "";
        for (TopicModel topicModel : mList) {
            if (topicModel.getIsMyInterest() == 1) {
                topIds = topIds + " " + topicModel.getTopicID();
            }
        }
        if (TextUtils.isEmpty(topIds)) {
        }
        // The request uses the activity-level handler, so the result arrives in its handleMessage.
        TipTopsService tipTopsService = new TipTopsService(handler);
        tipTopsService.saveMyInterest(topIds.trim());

        // The user's new flag is cleared and stored right after the request is sent, before its
        // result is known.
        UserModel user = TrusperUtils.getUserInfo(getContext());
        if (user.isNew()) {
            user.setNew(false);
            TrusperUtils.setUserInfo(getContext(), user);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside the onboarding flow, the hardware back key goes through the same path as the
        // title back button: warning or save dialog.
        if (!isNew) {
            back.performClick();
        }
    }

}
