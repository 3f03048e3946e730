/*
 * Lets the user pick a tip to apply, either from their own published tips or from a keyword
 * search, and opens the chosen tip in apply mode. The "sc" extra of the launching intent decides
 * which tabs and lists are visible. Each list has its own TipsAdapter, which is both its data
 * source and its row click handler. Both lists share one refresh listener that routes by view id.
 * My tips are paged with a sort-key cursor and search results with a page index, and each
 * non-empty page is appended to its adapter. Picking a tip starts the viewer for a result with
 * request code 0x32, and a RESULT_OK reply closes this screen with the "perkName" extra passed
 * back.
 */
package com.syvemex.truspertips.activity.profile.statuslevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.pulltorefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the title's cancel text and as the checked-change listener for
 * both tab radio buttons.
 */
public class FindATipToApplylActivity extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Key of the intent extra that selects the screen mode; the three string values below are the
     * values it is compared against.
     */
    public static final String SC = "sc";
    public static final String SC_TV = "tv";
    public static final String SC_NFTV = "nftv";
    public static final String SC_TO = "to";
    /**
     * Mode codes returned by getScTypeStatus and switched on in initData; they are compared as
     * whole values, not combined as bit flags.
     */
    public static final int SC_NFTV_TV_STATUS = 0x02;
    public static final int SC_TO_STATUS = 0x01;
    public static final int SC_OTHER_STATUS = 0x04;
    private ImageButton comment_title_left, comment_title_right;
    private TextView comment_title_left_text, comment_title_text;
    private RadioButton rbMyTips, rbSearch;
    private RadioGroup radioGroup;
    private View llSearch, flListContainer;
    private PullRefreshListView lvMyPublicTips, lvSearch;
    private EditText inputEd;
    private TextView cancleButton;
    /**
     * Stays true until the first non-empty page of my tips arrives; while it is true, the request
     * carries no cursor parameter.
     */
    private boolean isMyTipsFirstTimeRequest = true;
    /**
     * Cursor for the next page of the user's tips. It holds the sort key of the last item of the
     * most recent page.
     */
    private String myPublicTipsSortKey = "";
    /**
     * One adapter per list; they share the comparator, the row layout and the image options but
     * keep separate data.
     */
    private TipsAdapter myTipsAdapter, searchTipsAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist for any lookup made
        // during it; the first page of my tips is requested once creation is done.
        setContentView(R.layout.activity_find_tip_apply);
        super.onCreate(savedInstanceState);
        fetchMyPublicTips();
    }

    @Override
    protected void initView() {
        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_left_text = (TextView) findViewById(R.id.comment_title_left_text);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        rbMyTips = (RadioButton) findViewById(R.id.rbMyTips);
        rbSearch = (RadioButton) findViewById(R.id.rbSearch);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        llSearch = findViewById(R.id.llFindTipsSearch);
        flListContainer = findViewById(R.id.flListContainer);
        inputEd = (EditText) findViewById(R.id.search_i);
        cancleButton = (TextView) findViewById(R.id.search_cancel);
        // The cancel button stays hidden until the search field gains focus or the keyboard is
        // shown for it.
        cancleButton.setVisibility(View.GONE);

        lvMyPublicTips = (PullRefreshListView) findViewById(R.id.lvMyPublicTips);
        lvSearch = (PullRefreshListView) findViewById(R.id.lvFindTipesSearch);

        myTipsAdapter = new TipsAdapter();
        searchTipsAdapter = new TipsAdapter();

        // Both lists are wired the same way: each list's adapter also handles its row clicks, and
        // one shared refresh listener tells the lists apart by view id.
        lvMyPublicTips.setPullRefreshEnable(false);
        lvMyPublicTips.setAdapter(myTipsAdapter);
        lvMyPublicTips.setOnItemClickListener(myTipsAdapter);
        lvMyPublicTips.setOnRefreshListener(onRefreshListener2);

        lvSearch.setPullRefreshEnable(false);
        lvSearch.setAdapter(searchTipsAdapter);
        lvSearch.setOnItemClickListener(searchTipsAdapter);
        lvSearch.setOnRefreshListener(onRefreshListener2);
    }

    @Override
    protected void initData() {
        comment_title_right.setVisibility(View.GONE);
        comment_title_text.setText("FIND A TIP TO APPLY");
        comment_title_left_text.setText(R.string.cancel);
        comment_title_left_text.setTextColor(getResources().getColor(R.color.white));
        // imm is only assigned here, and every search-field listener below dereferences it.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        comment_title_left_text.setVisibility(View.VISIBLE);
        comment_title_left_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        comment_title_left.setVisibility(View.GONE);
        // Example: an intent with sc="to" yields SC_TO_STATUS, which hides the search bar and the
        // search tab so only my tips remain; sc="tv" or "nftv" hides nothing.
        int scType = getScTypeStatus();
        switch (scType) {
            case SC_NFTV_TV_STATUS:
                break;
            case SC_TO_STATUS:
                llSearch.setVisibility(View.GONE);
                rbSearch.setVisibility(View.GONE);
                break;
            // Any other mode hides the tabs and the whole list area.
            case SC_OTHER_STATUS:
                radioGroup.setVisibility(View.GONE);
                flListContainer.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * A missing extras bundle, or a null or unknown "sc" value, falls back to SC_OTHER_STATUS
     * because none of the equals checks match.
     */
    private int getScTypeStatus() {
        int scType = SC_OTHER_STATUS;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String sc = bundle.getString(SC);
            if (SC_TV.equals(sc) || SC_NFTV.equals(sc))
                scType = SC_NFTV_TV_STATUS;
            else if (SC_TO.equals(sc))
                scType = SC_TO_STATUS;
        }
        return scType;
    }

    /**
     * Pull-up on my tips fetches the page after the current cursor.
     */
    protected void doMyPublicTipsPullUpRefresh() {
        fetchMyPublicTips();
    }

    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(this);
        rbMyTips.setOnCheckedChangeListener(this);
        rbSearch.setOnCheckedChangeListener(this);
        comment_title_left_text.setOnClickListener(this);
        inputEd.setOnFocusChangeListener(focusChangeListener);
        cancleButton.setOnClickListener(onClick);
        inputEd.setOnEditorActionListener(actionListener);
        inputEd.setOnTouchListener(touchListener);
    }

    private void showSearchView() {
        cancleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the title's cancel text is handled here; it closes the screen without setting a result.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.comment_title_left_text:
                finish();
                break;
        }
    }

    /**
     * Number of tips asked for per search page, sent as "n".
     */
    private static final int PageSize = 10;
    /**
     * Index of the next search page to request, sent as "s"; it starts at 0 and is reset to 0 for
     * each new query.
     */
    private int nextSearchPageNumber = 0;
    /**
     * Orders tips by the natural String order of their sort keys, so "10" sorts before "9". It is
     * handed to Collections.sort in TipsAdapter.addData.
     */
    protected Comparator<MessageData> comparator = new Comparator<MessageData>() {
        @Override
        public int compare(MessageData arg0, MessageData arg1) {
            return arg0.getSortKey().compareTo(arg1.getSortKey());
        }
    };
    /**
     * Last submitted query, trimmed. It starts empty and blank input is never submitted, so the
     * first real query always counts as new.
     */
    private String currentSearchKey = "";

    /**
     * Shows a blocking progress view, then requests one page for currentSearchKey at
     * nextSearchPageNumber; the progress view is dismissed in onFinish.
     */
    private void fetchSearchTips() {
        TrusperUtils.showEmptyProgress(getContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", currentSearchKey);
        params.put("n", PageSize + "");
        params.put("s", nextSearchPageNumber + "");

        TipsService.getInstance().tipSearchList(params, new BasicHttpResponseHandler(
                new Handler()) {

            @Override
            public void onSucceed(HttpResponseResult response, Object object) {
                // An empty or non-list reply leaves the page index and the list unchanged, so the
                // next submit asks for the same page again.
                if (object instanceof List) {
                    List<MessageData> msgs = (List<MessageData>) object;
                    if (msgs != null && msgs.size() > 0) {
                        // Every page advances the page index, so repeating the search after the
                        // last page asks for the page after it and adds no tip twice.
                        nextSearchPageNumber++;
                        searchTipsAdapter.addData(msgs);
                        lvSearch.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object object) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reacts to the keyboard's search action and to IME_NULL, which is what an Enter key
            // press reports.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_NULL) {
                // The query is only read while the input method is active, and the keyboard is
                // hidden before the request.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String text = inputEd.getText().toString().trim();
                    // Text that is empty after trimming is ignored, so a blank search sends no
                    // request.
                    if (!TextUtils.isEmpty(text)) {
                        // A new query resets paging to page 0 and clears the old results.
                        // Resubmitting the same query fetches the next page.
                        if (!currentSearchKey.equals(text)) {
                            currentSearchKey = text;
                            nextSearchPageNumber = 0;
                            searchTipsAdapter.getData().clear();
                            searchTipsAdapter.notifyDataSetChanged();
                        }
                        fetchSearchTips();
                    }
                }
            }
            // Returning false lets the field also apply its default handling of the action.
            return false;
        }
    };

    /**
     * Gaining focus reveals the cancel button; losing focus leaves it as it is.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showSearchView();
            }
        }
    };

    private InputMethodManager imm;

    /**
     * Touching the field forces the soft keyboard up, and the cancel button is shown only if that
     * request succeeds. Returning false lets the field still process the touch, so it takes focus
     * as usual.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == inputEd) {
                if (imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)) {
                    showSearchView();
                }
            }
            return false;
        }
    };
    /**
     * Cancel clears the field and hides itself and the keyboard. currentSearchKey and the loaded
     * results are kept, so submitting the same query again fetches its next page.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancleButton) {
                inputEd.setText("");
                cancleButton.setVisibility(View.GONE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    };


    /**
     * Requests one page of the user's tips. "n" sets the page size, and once a first page has
     * arrived, "a" carries the sort key of the last tip already loaded.
     */
    private void fetchMyPublicTips() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("o", "d");
        params.put("fv", "p");
        params.put("n", pageSize + "");
        if (!isMyTipsFirstTimeRequest) {
            params.put("a", myPublicTipsSortKey);
        }
        TipsService.getInstance().getMyCreatedTipList(params, new BasicHttpResponseHandler(
                new Handler()) {


            @Override
            public void onSucceed(HttpResponseResult response, Object object) {
                // An empty or non-list reply leaves the cursor, the first-request flag and the
                // list unchanged.
                if (object instanceof List) {
                    List<MessageData> msgs = (List<MessageData>) object;
                    if (msgs != null && msgs.size() > 0) {
                        // The cursor moves to the last tip of every page, so a pull-up after the
                        // last page asks for the tips after it and adds none twice.
                        MessageData messageData = msgs.get(msgs.size() - 1);
                        myPublicTipsSortKey = messageData.getSortKey();
                        isMyTipsFirstTimeRequest = false;
                        myTipsAdapter.addData(msgs);
                        lvMyPublicTips.onRefreshComplete();

                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult response) {
            }
        });

    }

    /**
     * Only the newly checked button acts, since the button being unchecked reports isChecked as
     * false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rbMyTips:
                    // The my tips tab hides the search bar and shows the user's tips list; the
                    // search tab does the reverse.
                    llSearch.setVisibility(View.GONE);
                    lvMyPublicTips.setVisibility(View.VISIBLE);
                    break;
                case R.id.rbSearch:
                    //不用跳转
                    llSearch.setVisibility(View.VISIBLE);
                    lvMyPublicTips.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Request code 0x32 is the one used when a tip is opened from a row. On RESULT_OK, the
     * "perkName" extra this screen was launched with is returned to its caller and the screen
     * closes; any other code or result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && requestCode == 0x32) {
            Intent intent = new Intent();
            intent.putExtra("perkName", getIntent().getStringExtra("perkName"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    protected void doSearchTipsPullUpRefresh() {

    }

    /**
     * Shared by both lists: pull-down does nothing, and pull-up is routed by the list's view id.
     */
    PullRefreshListView.OnRefreshListener onRefreshListener2 = new PullRefreshListView.OnRefreshListener() {

        @Override
        public void onPullDownToRefresh(ListView listView) {
        }

        @Override
        public void onPullUpToRefresh(ListView listView) {
            switch (listView.getId()) {
                case R.id.lvFindTipesSearch:
                    doSearchTipsPullUpRefresh();
                    break;
                case R.id.lvMyPublicTips:
                    doMyPublicTipsPullUpRefresh();
                    break;
            }
        }
    };

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Backs one list and opens the tapped tip; rows are inflated from item_search_tips and use a
     * view holder.
     */
    private class TipsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private List<MessageData> messageDataList = new ArrayList<>();
        private RequestOptions intersOptions = TaImageLoader.getIntersOptions();

        public TipsAdapter() {
        }

        /**
         * Appends the new page after the tips already held and refreshes the list.
         */
        public void addData(List<MessageData> messageDataList) {
            this.messageDataList.addAll(messageDataList);
            Collections.sort(messageDataList, comparator);
            notifyDataSetChanged();
        }

        /**
         * Returns the live backing list, not a copy. A caller that clears it must then call
         * notifyDataSetChanged, as the search action does.
         */
        public List<MessageData> getData() {
            return messageDataList;
        }

        @Override
        public int getCount() {
            return messageDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageDataList.get(position);
        }

        /**
         * Positions double as ids, so ids don't stay tied to a tip when the list is cleared or
         * refilled.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row and its ViewHolder tag when one is given, and inflates only for
         * new rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_tips, null);
                viewHolder = new ViewHolder();

                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_search_tip_image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.item_search_tip_title);
                viewHolder.owner = (TextView) convertView.findViewById(R.id.item_search_tip_owner);
                viewHolder.hand = (TextView) convertView.findViewById(R.id.item_search_tips_hand);
                viewHolder.msg = (TextView) convertView.findViewById(R.id.item_search_tips_msg);
                viewHolder.eye = (TextView) convertView.findViewById(R.id.item_search_tips_eye);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MessageData item = messageDataList.get(position);
            showValue(item, viewHolder);
            return convertView;
        }

        /**
         * Each counter is shown in numConvert's form only when it is above zero, and is hidden
         * otherwise, so a recycled row doesn't keep a previous tip's count.
         */
        private void showValue(MessageData item, ViewHolder viewHolder) {
            viewHolder.title.setText(item.getTitle());
            if (item.getLikedNumber() > 0) {
                viewHolder.hand.setText(TrusperUtils.numConvert(item.getLikedNumber()) + "");
                viewHolder.hand.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hand.setVisibility(View.GONE);
            }
            if (item.getViewedNumber() > 0) {
                viewHolder.eye.setVisibility(View.VISIBLE);
                viewHolder.eye.setText(TrusperUtils.numConvert(item.getViewedNumber()) + "");
            } else {
                viewHolder.eye.setVisibility(View.GONE);
            }

            if (item.getCommentsNumber() > 0) {
                viewHolder.msg.setText(TrusperUtils.numConvert(item.getCommentsNumber()) + "");
                viewHolder.msg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.msg.setVisibility(View.GONE);
            }
            UserData userData = item.getUserData();
            if (userData != null) {
                viewHolder.owner.setText("by " + userData.getFirstName());
            }

            // The thumbnail is the first media item's thumbnail URL when that is non-empty;
            // otherwise an empty string is passed to the loader.
            List<MediaIdentifier> mediaIdentifierList = item.getMediaIdentifierList();
            String thumbnailURL = "";
            if (mediaIdentifierList != null && !mediaIdentifierList.isEmpty()) {
                MediaIdentifier mediaIdentifier = mediaIdentifierList.get(0);
                if (!TextUtils.isEmpty(mediaIdentifier.getThumbnailURL())) {
                    thumbnailURL = mediaIdentifier.getThumbnailURL();
                }
            }
            // options is the activity-level search-tip RequestOptions field declared below the
            // adapter.
            TaImageLoader.load2(viewHolder.image.getContext(), thumbnailURL, viewHolder.image, options);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition maps the position through the list's own adapter, so header rows
            // are accounted for; any item that isn't a MessageData is ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof MessageData) {
                MessageData messageData = (MessageData) item;
                Intent intent = IntentManager.Tip.generateNormalViewTipIntent(getContext());
                // While the my tips tab is checked, the whole tip is passed under "message";
                // otherwise only its message ID is passed, under "tipId".
                if (rbMyTips.isChecked()) {
                    intent.putExtra("message", messageData);
                } else {
                    intent.putExtra("tipId", messageData.getMessageID());
                }
                // All extras of this screen's launching intent are copied after those, so an
                // incoming extra with the same key replaces them. The launch type is then set to
                // apply, and 0x32 is the code onActivityResult checks.
                intent.putExtras(getIntent());
                intent.putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_APPLY);
                startActivityForResult(intent, 0x32);
            }
        }
    }


    /**
     * Image request options for row thumbnails, read in showValue.
     */
    RequestOptions options = TaImageLoader.getSearchTipOption();

    /**
     * Holds a row's views so they are looked up only once per inflated row; it is stored as the
     * row's tag.
     */
    static class ViewHolder {
        ImageView image;
        TextView title,
                owner,
                hand,
                msg,
                eye;
    }
}
