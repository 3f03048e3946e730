/*
 * Shows a two-column grid of recommended users, all selected at first, and lets the user toggle
 * each one before following the selected ones in bulk. initView builds the adapter over the
 * topTippers list. initData shows a progress indicator and requests the recommendations. setEvent
 * wires the item toggle and the next button. The adapter, the click handlers and the follow
 * request all read and write the same topTippers list and each entry's selected flag. Pressing
 * next sends the follow request and then replaces this screen with the main page.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopTippersActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Created on the thread that builds the activity, and passed to each BasicHttpResponseHandler
     * below.
     */
    private Handler mHandler = new Handler();

    private TextView title;
    private TextView rightText;
    private ImageButton back;
    private ImageButton right;

    private RecyclerView recyclerView;
    private BasicAdvancedAdapter<UserData> adapter;
    private View selectLayout;
    private TextView selectHintTextView;
    private TextView nextView;
    /**
     * Backing list shared by the adapter, the item click listener and the follow request. It is
     * assigned once in initView and afterwards only cleared and refilled, so the adapter keeps
     * pointing at the same instance.
     */
    private List<UserData> topTippers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate because the view lookups in initView need these
        // views to exist.
        setContentView(R.layout.activity_top_tippers);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

        topTippers = new ArrayList<>();

        title = (TextView) findViewById(R.id.comment_title_text);
        rightText = (TextView) findViewById(R.id.comment_title_right_text);

        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        // This title bar shows only the title; the back button, the right icon and the right text
        // are hidden.
        back.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);

        title.setText(R.string.top_tippers);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        selectLayout = findViewById(R.id.select_layout);
        selectHintTextView = (TextView) findViewById(R.id.select_hint_text);
        nextView = (TextView) findViewById(R.id.next);

        // Background follows the enabled state: green while the next button is enabled, mid gray
        // while it is disabled.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{
                        android.R.attr.state_enabled
                }, getResources().getDrawable(R.drawable.round_green_bg)
        );
        stateListDrawable.addState(new int[]{
                        -android.R.attr.state_enabled
                }, getResources().getDrawable(R.drawable.round_mid_gray_bg)
        );
        nextView.setBackgroundDrawable(stateListDrawable);

        String str = getString(R.string.we_think_you_will_like_tips_from_these_top_tippers);
        // Finds the phrase to emphasise, and start + 11 covers its 11 characters. If the localized
        // string lacks the phrase, no span is built and the hint keeps the text from the layout.
        int start = str.indexOf("Top Tippers");
        if (start >= 0) {
            SpannableString spannableString = new SpannableString(str);
            // Draws the phrase in black, stretched 10 percent horizontally and in fake bold.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.real_black)) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setTextScaleX(1.1f);
                    ds.setFakeBoldText(true);
                }
            }, start, start + 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            selectHintTextView.setText(spannableString);
        }

        /**
         * 初始化列表
         */
        adapter = new BasicAdvancedAdapter<UserData>(topTippers) {

            // Topic short names keyed by topic id, kept for the adapter's lifetime so repeated
            // binds skip the database lookup. An empty name counts as not cached and is looked up
            // again on the next bind.
            SparseArray<String> topicNameCache = new SparseArray<>();

            @Override
            protected BasicViewHolder<UserData> onCreateBasicViewHolder(View view) {
                return new BasicViewHolder<UserData>(view) {
                    ImageView headView;
                    ImageView selectedView;
                    TextView userNameView;
                    TextView topicNameView;

                    @Override
                    public void initView(View view) {
                        headView = (ImageView) view.findViewById(R.id.head);
                        selectedView = (ImageView) view.findViewById(R.id.item_selected);
                        userNameView = (TextView) view.findViewById(R.id.user_name);
                        topicNameView = (TextView) view.findViewById(R.id.topic_name);
                        // The whole row is the click target, and the holder itself is its
                        // listener.
                        view.setOnClickListener(this);
                    }

                    @Override
                    public void setData(UserData data) {
                        if (data != null) {
                            userNameView.setText(data.getFullName());
                            // The avatar loads only when a media identifier exists; otherwise the
                            // image view is left unchanged.
                            if (data.getMediaIdentifier() != null) {
                                TaImageLoader.load2(
                                        headView.getContext(),
                                        data.getMediaIdentifier().getMainURL(),
                                        headView,
                                        TaImageLoader.getHeaderOptions());
                            }
                            int topicId = data.getReferringTopicId();
                            String topicName = topicNameCache.get(topicId);
                            if (TextUtils.isEmpty(topicName)) {
                                topicName = TopicDBManager.getInstance().getTopicByID(topicId).getShortName(false);
                                topicNameCache.put(topicId, topicName);
                            }
                            topicNameView.setText(topicName);
                            // A red checkmark marks a selected user and a white one an unselected
                            // user. Toggling in setEvent rebinds the row, so it passes through
                            // this branch again.
                            if (data.isSelected()) {
                                selectedView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.checkmark_red));
                            } else {
                                selectedView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.checkmark_white));
                            }
                        }
                    }
                };
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                // Inflating with a null parent drops the root's XML layout params. That is why
                // match-parent width and wrap-content height are set explicitly for the grid cell.
                View view = LayoutInflater.from(TopTippersActivity.this.getContext()).inflate(R.layout.item_top_tipper, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return view;
            }
        };

        /**
         * 设置列表
         */
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        // The progress shown here is dismissed in the request's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        getTopTippers();
    }

    private void getTopTippers() {
        UserSafetyService.getInstance().getRecommendMentors(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                // A result that is not a List leaves the grid unchanged.
                if (object instanceof List) {
                    List<UserData> list = (List<UserData>) object;
                    // The list is refilled in place, so an empty response leaves the grid empty.
                    topTippers.clear();
                    if (!list.isEmpty()) {
                        topTippers.addAll(list);
                    }
                    // Every recommended user starts selected, so by default the next button
                    // follows all of them.
                    for (UserData userData : topTippers) {
                        userData.setSelected(true);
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

    private void followTopTippers() {
        TrusperUtils.showEmptyProgress(getContext());
        // Only the ids of users still selected are sent. If none are selected, the request goes
        // out with an empty list.
        List<Long> userIds = new ArrayList<>();
        for (UserData userData : topTippers) {
            if (userData.isSelected()) {
                userIds.add(userData.getUserId());
            }
        }
        UserSafetyService.getInstance().followUsersInBulk(userIds, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {

            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                TrusperUtils.dismissProgress();

                // Navigation sits in onFinish, not in the empty onSucceed, so leaving for the main
                // page does not depend on onSucceed. CLEAR_TOP with NEW_TASK, followed by finish,
                // removes this screen from the back stack.
                startActivity(IntentManager.MainPage.generateMainIntent(getActivity())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
    }

    /**
     * Counts users whose selected flag is set, and returns 0 when the list is null or empty.
     */
    private int getSelectedNumber() {
        int count = 0;
        if (topTippers != null && !topTippers.isEmpty()) {
            for (UserData userData : topTippers) {
                if (userData.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void setEvent() {

        nextView.setOnClickListener(this);

        if (adapter != null) {
            adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The bounds check guards against a position that no longer fits the list
                    // after a refill. A valid click flips that user's selection and rebinds just
                    // that row, which redraws its checkmark.
                    if (position >= 0 && position < topTippers.size()) {
                        UserData data = topTippers.get(position);
                        data.setSelected(!data.isSelected());
                        adapter.notifyItemChanged(position);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the next button is registered with this listener.
        if (v == nextView) {
            followTopTippers();
        }
    }

    @Override
    protected Activity getActivity() {
        return TopTippersActivity.this;
    }

    @Override
    protected Context getContext() {
        return TopTippersActivity.this;
    }

    /**
     * Back presses are consumed without action, so back does not close this screen; the next
     * button's flow finishes it.
     */
    @Override
    public void onBackPressed() {

    }
}
