/*
 * Lays out a poll's choices as a grid of VoteModel cards, tracks the picked choice and submits a
 * vote with typed text. bindData builds rows of three cards, nine at most, with this page as
 * listener for each card and row. A card tap opens the picture browser or toggles the selection
 * through setSelected, which shows the input only in the selected card's row while voting is open.
 * A row's vote button calls voteClick, which updates the local MessageData, refreshes the cards,
 * logs an analytics event, posts the vote and reports success to the outside listener.
 */
package com.syvemex.truspertips.widget.custom.postpage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.helpout.HelpOutService;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostVotePage extends PostPageView implements
        VoteModel.VoteItemClickListener,
        VoteModelRow.VoteButtonClickListener,
        View.OnFocusChangeListener {

    /**
     * Source label for the vote analytics event; when empty at vote time it is set to "Other".
     */
    public String fromText;
    private LinearLayout itemsLayout;
    private List<VoteModel> voteModels;
    /**
     * Index of the selected choice in the poll's media list, or -1 when none is selected.
     */
    private int selected = -1;
    private int columns = 3;
    private int maxItemNumbers = 9;
    private VoteModelRow.VoteButtonClickListener voteButtonClickListener;
    private OnFocusChangeListener focusChangeListener;

    /**
     * Caption of each "e"-class choice mapped to its position; it is rebuilt on each bind, and a
     * repeated caption keeps the later position.
     */
    private Map<String, Integer> voteTextPositionMap = new HashMap<>();

    public PostVotePage(Context context) {
        super(context);
        setRootView(R.layout.layout_post_vote_page);
    }

    public PostVotePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_post_vote_page);
    }

    public void setEditTextsFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setVoteButtonClickListener(VoteModelRow.VoteButtonClickListener voteButtonClickListener) {
        this.voteButtonClickListener = voteButtonClickListener;
    }

    public Map<String, Integer> getVoteTextPositionMap() {
        return voteTextPositionMap;
    }

    @Override
    protected void initView() {
        super.initView();
        itemsLayout = (LinearLayout) findViewById(R.id.items_layout);
        // Taps are handled by the cards and row buttons, so the root itself takes no clicks.
        mRootView.setClickable(false);
    }


    @Override
    protected void bindData(Object o) {
        if (o instanceof List) {
            // The list passed in supplies the choices, while mData must already hold the
            // MessageData they belong to; each card receives both.
            MessageData messageData = (MessageData) mData;
            List<MediaIdentifier> lists = (List<MediaIdentifier>) o;

            voteTextPositionMap.clear();

            itemsLayout.removeAllViews();
            VoteModelRow row = null;
            voteModels = new ArrayList<>();

            int count = lists.size();
            int space = TrusperUtils.dip2px(mContext, 10);
            int realWidth = viewWidth <= 0 ? screenWidth : viewWidth;
            // Card width splits the available width after the column gaps and a 5dp allowance;
            // with 1080 px, 10dp = 30 px and 5dp = 15 px this gives (1080 - 60 - 15) / 3 = 335 px.
            int width = (realWidth - space * (columns - 1) - TrusperUtils.dip2px(mContext, 5)) / columns;

            int rowIndex = 0;
            for (int i = 0; i < count && i < maxItemNumbers; i++) {

                MediaIdentifier identifier = lists.get(i);

                VoteModel model = new VoteModel(mContext);
                model.setPosition(i);
                model.setFixedSize(width);
                model.setData(messageData, identifier);
                model.setItemClickListener(this);

                if (count == 1)
                    model.hideVoteOption();

                if (identifier != null && "e".equals(identifier.getlMediaClass()) && !TextUtils.isEmpty(identifier.getCaption())) {
                    voteTextPositionMap.put(identifier.getCaption(), i);
                }

                voteModels.add(model);

                // A new row starts at positions 0, 3 and 6.
                if (i % columns == 0) {
                    row = new VoteModelRow(mContext);
                    row.inputEditView.setOnFocusChangeListener(this);
                    row.index = rowIndex;
                    rowIndex++;
                    row.setVoteButtonClickListener(this);
                    itemsLayout.addView(row);
                }

                if (row != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only the last card of a row gets no right margin, so gaps fall between
                    // cards.
                    if ((i + 1) % columns != 0)
                        params.rightMargin = space;
                    row.addVoteModel(model, params);
                }
            }

            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                View view = itemsLayout.getChildAt(i);
                if (view instanceof VoteModelRow) {
                    ((VoteModelRow) view).adjustCaption();
                }
            }

            // setSelected(-1) always leaves no selection, whatever the previous value; row -1 / 3
            // truncates to 0, so the loop still runs and hides every row's input and the keyboard.
            if (canVote())
                setSelected(-1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private boolean canVote() {
        // Voting is open only when the status string is exactly "false"; any other value,
        // including null, closes it.
        return mData != null && "false".equals(((MessageData) mData).getHelpOutVoteStatus());
    }

    private void setSelected(int index) {
        // Choosing the selected index again deselects it, e.g. tapping choice 4 twice gives 4 then
        // -1.
        selected = index == selected ? -1 : index;

        if (voteModels != null && voteModels.size() > 0) {
            for (int i = 0; i < voteModels.size(); i++) {
                VoteModel model = voteModels.get(i);
                model.setSelected(selected == i);
            }
        }

        // Row of the chosen card; index 4 with three columns is row 1, so only row 1 shows its
        // input.
        int row = index / columns;
        boolean canVote = canVote();

        if (row >= 0 && row < itemsLayout.getChildCount()) {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                View view = itemsLayout.getChildAt(i);
                if (view instanceof VoteModelRow) {
                    if (canVote)
                        ((VoteModelRow) view).showInputLayout(selected > -1 && row == i);
                    else
                        ((VoteModelRow) view).showInputLayout(false);
                }
            }
        }

        if (!canVote || selected == -1)
            hideInputManager();
    }

    private void hideInputLayout() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View view = itemsLayout.getChildAt(i);
            if (view instanceof VoteModelRow) {
                ((VoteModelRow) view).showInputLayout(false);
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        int id = v.getId();
        if (id == R.id.photo_view) {
            Intent intent = new Intent(mContext, MPPictuerBrowserActivity.class);
            intent.putExtra("medias", (MessageData) mData);
            intent.putExtra("position", position);
            mContext.startActivity(intent);
        } else if (id == R.id.vote_choice) {
            // When the login check returns true the selection is left unchanged.
            if (MuselyHelper.loginIntercept(getContext(), v))
                return;
            setSelected(position);
        }
    }

    @Override
    public void voteClick(View v, final String content) {
        TrusperUtils.showToast(content);
        // Without a selection only the toast is shown and no vote is sent.
        if (selected >= 0) {
            hideInputManager();

            final MessageData messageData = (MessageData) mData;
            // The vote is recorded locally before the request is sent: the total and the chosen
            // choice's count each grow by one, and the status "true" makes canVote false from now
            // on.
            messageData.setHelpOutVoteNumMax(messageData.getHelpOutVoteNumMax() + 1);
            messageData.setHelpOutVoteStatus("true");

            MediaIdentifier mediaIdentifier = messageData.getMediaIdentifierList().get(selected);
            mediaIdentifier.setHasVote(true);
            mediaIdentifier.setNumVote(mediaIdentifier.getNumVote() + 1);

            hideInputLayout();

            for (VoteModel voteModel : voteModels) {
                // Each card is rebound to its own media so the new counts appear.
                voteModel.setData(messageData, voteModel.getData2());
            }

            Map<String, String> extra = new HashMap<>();
            String visibility = messageData.getVisibility();
            // Visibility "g", in any letter case, is logged as Group; every other value, including
            // null, as Public.
            if ("g".equalsIgnoreCase(visibility)) {
                extra.put("Visibility", "Group");
            } else {
                extra.put("Visibility", "Public");
            }
            extra.put("Post ID", messageData.getMessageID() + "");
            if (TextUtils.isEmpty(fromText)) {
                fromText = "Other";
            }
            extra.put("From", fromText);
            GlobalAnalytics.getInstance().log("VOTE_POST", extra);

            // 保存投票数据
            HelpOutService.getInstance().postVote(messageData.getMessageID(),
                    messageData.getMediaIdentifierList().get(selected).getAssetID(),
                    content, new BasicHttpResponseHandler(new Handler()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object obj) {
                            // On success the same text is passed to the outside listener, with a
                            // null view.
                            if (PostVotePage.this.voteButtonClickListener != null) {
                                PostVotePage.this.voteButtonClickListener.voteClick(null, content);
                            }
                        }
                    });
        }
    }

    private void hideInputManager() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Passes on focus changes from every row's input field.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }
}
