/*
 * Shows one tip collection: a header with the folder's name, description, tip count, like and
 * share counts, above a list of its tips that loads twenty at a time. Folder data comes from the
 * launching intent or, failing that, from a request by folder id. Tip pages and search results are
 * both appended to the same tips list that backs the adapter, and each page asks for tips after
 * the sort key of the last loaded one. A pull to refresh, clearing the search or starting a new
 * search empties that list first. Owners can long-press to enter a delete mode and remove tips
 * after confirming.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.share.CollectionShareActivity;
import com.syvemex.truspertips.adpater.tip.CollectionTipAdapter;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ViewFolderService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.pla.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XListViewCollectionDetailActivity extends BasicActivity implements View.OnClickListener {

    private View headerView;
    private TextView descriptionText;
    private TextView tipCount;
    private TextView likeBtn;
    private TextView shareBtn;
    private EditText searchEdit;
    private View deleteBtn;

    /**
     * Key under which the last refresh time is saved; the list view is given the same key.
     */
    private String refKey = XListViewCollectionDetailActivity.class.getSimpleName();
    private HttpResponseHandler tipHandler;
    private HttpResponseHandler folderHandler;
    private HttpResponseHandler deleteHandler;
    private HttpResponseHandler favorHandler;
    private HttpResponseHandler searchHandler;
    /**
     * Set once a tip page comes back short; stops load-more until a refresh or a cleared search
     * resets it.
     */
    private boolean noMoreTips = false;

    /**
     * -1 means no folder id was passed in the intent.
     */
    private long folderId = -1;
    private FolderData folderData;
    private XListView xListView;
    private TextView noResultText;
    private String queryStr;
    private CollectionTipAdapter tipsAdapter;
    private List<MessageData> tips;
    private boolean isRefresh;
    /**
     * Position for deleteHandler to remove on success; -1 means none is pending.
     */
    private int index = -1;
    private View finishBtn;
    /**
     * True while the list shows per-item delete controls; long-press, the finish button and the
     * back key switch it.
     */
    private boolean deleteState;
    /**
     * Becomes true only when the folder's owner id matches the signed-in user's id; gates the Edit
     * button, delete mode and liking.
     */
    private boolean isOwner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collection_detail);
        super.onCreate(savedInstanceState);
        // The progress indicator stays up until the first tip page answers, since tipHandler
        // dismisses it on both success and error.
        TrusperUtils.showEmptyProgress(this);
    }

    @Override
    protected void initView() {
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        rightText = (TextView)findViewById(R.id.comment_title_right_text);

        xListView = (XListView)findViewById(R.id.tips_list);
        xListView.setSelector(getResources().getDrawable(R.drawable.selector_item_tip_bg));

        finishBtn = findViewById(R.id.finish_button);

        initHeaderView();
        // The header is attached here, before initData sets the adapter, so it scrolls as the
        // list's first row.
        xListView.addHeaderView(headerView);
    }

    private void initHeaderView(){
        headerView = View.inflate(this, R.layout.collection_detail_header, null);
        descriptionText = (TextView)headerView.findViewById(R.id.description);
        tipCount = (TextView)headerView.findViewById(R.id.tip_count);
        likeBtn = (TextView)headerView.findViewById(R.id.like_button);
        shareBtn = (TextView)headerView.findViewById(R.id.share_button);
        searchEdit = (EditText)headerView.findViewById(R.id.search_editText);
        deleteBtn = headerView.findViewById(R.id.delete_btn);
        noResultText = (TextView)headerView.findViewById(R.id.no_result_hint);
    }

    @Override
    protected void initData() {
        // Network callbacks may arrive off the main thread, so folder results are applied to the
        // views inside runOnUiThread.
        folderHandler = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, final Object obj) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the header as it was.
                        folderData = (FolderData)obj;
                        if(folderData != null) {
                            updateViewWithFolderData(folderData);
                        }
                    }
                });
            }

            @Override
            public void onError(HttpResponseResult result, Object obj) {

            }
        };

        tipHandler = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, final Object obj) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<MessageData> tipsRet = (List<MessageData>)obj;
                        // a page shorter than the requested size means the folder is exhausted
                        if(tipsRet.size() < 20){
                            noMoreTips = true;
                        }
                        // Both spinners are stopped because the same handler serves
                        // pull-to-refresh and load-more.
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        // Pages are appended; callers that want a fresh list clear tips before
                        // requesting.
                        tips.addAll(tipsRet);
                        tipsAdapter.notifyDataSetChanged();
                        if(tips.size() == 0){
                            noResultText.setText(getResources().getString(R.string.no_tips_yet));
                            noResultText.setVisibility(View.VISIBLE);
                        }
                        else{
                            noResultText.setVisibility(View.GONE);
                        }
                        // The refresh time is saved on failure too, so the list's timestamp
                        // advances even when the request fails.
                        TrusperUtils.saveRefreshTime(refKey);
                        TrusperUtils.dismissProgress();
                    }
                });
            }

            @Override
            public void onError(HttpResponseResult result, Object obj) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TrusperUtils.saveRefreshTime(refKey);
                        TrusperUtils.dismissProgress();
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                    }
                });
            }
        };

        // Intent data wins over the id: with a FolderData extra the header is filled at once,
        // otherwise it is fetched when an id was given, and with neither the header stays empty.
        folderId = getIntent().getLongExtra("folderId", -1);
        folderData = (FolderData)getIntent().getSerializableExtra(FolderData.class.getName());
        if(folderData != null) {
            updateViewWithFolderData(folderData);
        }
        else if(folderId != -1){
            getFolderData(folderId);
        }
        // tips is still null at this point, so this first request carries no "a" cursor and starts
        // from the folder's beginning; the list is created below, before any reply can be handled.
        getTips();

        right.setVisibility(View.GONE);
        rightText.setText("Edit");
        rightText.setTextColor(getResources().getColor(R.color.white));
        rightText.setBackgroundResource(R.drawable.round_5_muse_greener_bg);
        noResultText.setText(getResources().getString(R.string.no_tips_yet));
        tips = new ArrayList<>();
        tipsAdapter = new CollectionTipAdapter(getActivity());
        tipsAdapter.setValue(tips);

        xListView.setAdapter(tipsAdapter);
        xListView.setKey(refKey);

        deleteHandler = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, final Object obj) {
                // The item is removed from the adapter only if a position was recorded; the index
                // is reset either way.
                if(index >= 0) {
                    tipsAdapter.deleteItem(index);
                }
                index = -1;
            }

            @Override
            public void onError(HttpResponseResult result, Object obj) {

            }
        };

        favorHandler = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, final Object obj) {

            }

            @Override
            public void onError(HttpResponseResult result, Object obj) {
                // A failed like request sets the button enabled again; the count and status
                // changed by setFavorStatus are left as they are.
                likeBtn.setEnabled(true);
            }
        };

        searchHandler = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, final Object obj) {
                // Non-list results are ignored, leaving the list unchanged.
                if(obj instanceof List){
                    // Search results are appended and the adapter notified on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tips.addAll((List<MessageData>) obj);
                            tipsAdapter.notifyDataSetChanged();
                            // An empty list after a search shows the "no results" text instead of
                            // the "no tips yet" text used for plain loading.
                            if(tips.size() == 0){
                                noResultText.setText(getResources().getString(R.string.no_results));
                                noResultText.setVisibility(View.VISIBLE);
                            }
                            else{
                                noResultText.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(HttpResponseResult result, Object obj) {

            }
        };
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        rightText.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        tipsAdapter.setOnItemClickListener(new CollectionTipAdapter.OnItemClickListener() {
            @Override
            public void onItemClick (View v, int position){
                // Any exception while opening the tip, such as a position past the end of tips, is
                // caught and the click does nothing.
                try {
                    IntentManager.Tip.view(getContext(), tips.get(position), "", getActivity(), null, null);
                } catch (Exception ex) {

                }
            }
        });
        xListView.setLongClickable(true);
        tipsAdapter.setOnItemLongClickListener(new CollectionTipAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Only the owner can enter delete mode, and only once until it is left; later
                // long-presses while it is on do nothing.
                if (!deleteState && isOwner) {
                    deleteState = true;
                    final CommonAlertDialog dlg = new CommonAlertDialog(getContext());
                    dlg.setContent("Click \"Done\" button to exit edit mode");
                    // Mode 1 is used for this notice dialog; its button only closes it, while
                    // delete mode is already switched on below.
                    dlg.setDialogMode(1);
                    dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClickListener(int buttonId) {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                    tipsAdapter.setShowDelete(true);
                    finishBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        tipsAdapter.setOnDeleteClickListener(new CollectionTipAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(View view, final int position) {
                final CommonAlertDialog dlg = new CommonAlertDialog(getContext());
                dlg.setTitle("Confirmation");
                dlg.setContent("Remove this tip form the collection?");
                // Mode 2 is the confirmation dialog; only BUTTON_YES removes the tip, and any
                // other button just closes it.
                dlg.setDialogMode(2);
                dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClickListener(int buttonId) {
                        if(buttonId != CommonAlertDialog.BUTTON_YES){
                            dlg.dismiss();
                        }
                        else{
                            dlg.dismiss();
                            // The item is read from the adapter at the moment of confirmation,
                            // using the position captured when delete was tapped.
                            deleteTipFromFolder((MessageData) tipsAdapter.getItem(position));
                        }
                    }
                });
                dlg.show();
            }
        });
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh drops any search: the query and search box are cleared, paging is
                // re-enabled and the first page of the folder is requested again.
                isRefresh = true;
                noMoreTips = false;
                xListView.setPullRefreshEnable(true);
                tips.clear();
                searchEdit.setText("");
                queryStr = null;
                getTips();
            }

            @Override
            public void onLoadMore() {
                // No request while a refresh is running or after a short page was seen; the
                // spinner is stopped so it does not hang.
                if(xListView.ismPullRefreshing() || noMoreTips){
                    xListView.stopLoadMore();
                    return;
                }
                isRefresh = false;
                // With an active query, load-more continues the search, not the folder listing;
                // the spinner is stopped at once because searchHandler never stops it.
                if(!TextUtils.isEmpty(queryStr)){
                    searchTipFromFolder();
                    xListView.stopLoadMore();
                    return;
                }
                getTips();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the search box has text.
                if(TextUtils.isEmpty(editable.toString())){
                    deleteBtn.setVisibility(View.GONE);
                }
                else{
                    deleteBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP only makes one Enter press trigger one search, not one per
                // key event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    hideSoftKeyboard();
                    queryStr = searchEdit.getText().toString();
                    // An empty query returns false and leaves the current list as it is.
                    if(TextUtils.isEmpty(queryStr)){
                        return false;
                    }
                    // The list is emptied before searching so the search request carries no cursor
                    // and results start from the top.
                    tips.clear();
                    tipsAdapter.notifyDataSetChanged();
                    searchTipFromFolder();
                    return true;
                }
                return false;
            }
        });

        EditText[] editTexts = {searchEdit};
        setupHideKeyboardOnTouchListener(headerView, editTexts);
        View mainLayout = getWindow().getDecorView().findViewById(android.R.id.content);
        setupHideKeyboardOnTouchListener(mainLayout, editTexts);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.comment_title_right_text:
                GlobalAnalytics.getInstance().log("CLICK_EDIT_COLLECTION_BUTTON");
                Intent intent = new Intent(this, EditCollectionActivity.class);
                // The editor gets edit permission and the current folder data; its result comes
                // back through onActivityResult with INTENT_EDIT_FOLDER_DATA.
                intent.putExtra(Constants.INTENT_COLLECTION_PERMISSION, Constants.COLLECTION_PERMISSTION_EDIT);
                intent.putExtra(FolderData.class.getName(), folderData);
                startActivityForResult(intent, Constants.INTENT_EDIT_FOLDER_DATA);
                break;
            case R.id.delete_btn:
                // Clearing the search works like a refresh: the query is dropped, paging reset and
                // the folder reloaded from its first page.
                noResultText.setVisibility(View.GONE);
                searchEdit.setText("");
                queryStr = null;
                isRefresh = true;
                noMoreTips = false;
                xListView.setPullRefreshEnable(true);
                tips.clear();
                getTips();
                break;
            case R.id.finish_button:
                finishBtn.setVisibility(View.GONE);
                deleteState = false;
                tipsAdapter.setShowDelete(deleteState);
                break;
            case R.id.like_button:
                // Owners cannot like their own collection, so the tap is ignored before any
                // logging.
                if(isOwner){
                    return;
                }
                Map map = new HashMap();
                map.put("Collection ID", "" + folderData.id);
                GlobalAnalytics.getInstance().log("LIKE_COLLECTION", map);
                setFavorStatus();
                break;
            case R.id.share_button:
                map = new HashMap();
                map.put("Collection ID", "" + folderData.id);
                GlobalAnalytics.getInstance().log("CLICK_SHARE_COLLECTION_BUTTON", map);
                startActivity(new Intent(getContext(), CollectionShareActivity.class)
                        .putExtra(Constants.INTENT_FOLDER_DATA, folderData));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While in delete mode, Back only leaves delete mode and is consumed; otherwise it behaves
        // normally.
        if (deleteState && keyCode == KeyEvent.KEYCODE_BACK){
            deleteState = false;
            tipsAdapter.setShowDelete(deleteState);
            finishBtn.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateViewWithFolderData(FolderData folderData){
        // isOwner is only ever set to true here, so it does not go back to false if different
        // folder data arrives later.
        if(folderData.ownerId == TrusperUtils.getUserInfo(this).getId()){
            isOwner = true;
        }
        title.setText(folderData.name);
        if(isOwner){
            rightText.setVisibility(View.VISIBLE);
        }
        else{
            rightText.setVisibility(View.GONE);
        }
        // An empty description leaves whatever text the header already shows.
        if(!TextUtils.isEmpty(folderData.description)) {
            descriptionText.setText(folderData.description);
        }
        // Plural only above one: 5 gives "Total:5 Tips", while 1 and 0 give "Total:1 Tip" and
        // "Total:0 Tip".
        if(folderData.numberOfTips > 1){
            tipCount.setText("Total:" + folderData.numberOfTips + " Tips");
        }
        else {
            tipCount.setText("Total:" + folderData.numberOfTips + " Tip");
        }
        likeBtn.setText("" + folderData.numberOfUsers);
        // "u" shows the like button unselected; any other status, including null, shows it
        // selected.
        if("u".equals(folderData.favorStatus)){
            likeBtn.setSelected(false);
        }
        else{
            likeBtn.setSelected(true);
        }
        shareBtn.setText("" + folderData.numberOfShares);
    }

    private void getFolderData(long folderId) {
        ViewFolderService.getInstance().getFolderData(""+folderId, folderHandler);
    }

    /**
     * Folder id comes from folderData first, then from the intent's id; with neither, no request
     * is made and the list stays empty.
     */
    private void getTips(){
        long id = -1;
        if(folderData != null){
            id = folderData.id;
        }
        else if(folderId != -1){
            id = folderId;
        }

        if(id != -1){
            Map map = new HashMap();
            // Page size 20 matches the short-page check in tipHandler; a page of 13 sets
            // noMoreTips, while a final page of exactly 20 needs one more request that returns
            // nothing.
            map.put("n", "20");
            // continue after the sort key of the last loaded tip
            if (tips != null && tips.size() > 0) {
                // Cursor for the next page: with 20 tips loaded, this is the sort key of
                // tips.get(19).
                map.put("a", tips.get(tips.size() - 1).getSortKey());
            }
            ViewFolderService.getInstance().getTipsInFolder("" + id, map, tipHandler);
        }
    }

    private void deleteTipFromFolder(MessageData messageData){
        // The tip is removed from the list right away, before the server replies; a failed request
        // is not undone on screen.
        ViewFolderService.getInstance().deleteTipFromFolder(""+folderData.id, ""+messageData.getMessageID(), deleteHandler);
        tips.remove(messageData);
        tipsAdapter.notifyDataSetChanged();
    }

    private void searchTipFromFolder(){
        Map map = new HashMap();
        // Uses the same id order as getTips, but falls back to folderId even when it is still -1.
        map.put("fid", ""+(folderData != null ? folderData.id : folderId));
        map.put("n", "20");
        map.put("q", queryStr);
        if (tips != null && tips.size() > 0) {
            // Search paging uses the same cursor as folder paging, so results are fetched after
            // the last item in the shared list.
            map.put("a", tips.get(tips.size() - 1).getSortKey());
        }

        Map logMap = new HashMap();
        logMap.put("Search Query", queryStr);
        logMap.put("From", "Collection");
        logMap.put("Filter", "All");
        GlobalAnalytics.getInstance().log("SEARCH_TIPS", logMap);

        ViewFolderService.getInstance().searchTipFromFolder(TrusperUtils.generateUrlParamFromMap(map, ""), searchHandler);
    }

    private void setFavorStatus() {
        String status;
        // Toggles the like: status "l" with 8 users becomes "u" with 7 and an unselected button;
        // any other status becomes "l" with one more user and a selected button.
        if ("l".equals(folderData.favorStatus)) {
            folderData.numberOfUsers--;
            likeBtn.setSelected(false);
            status = "u";
        }
        else {
            folderData.numberOfUsers++;
            likeBtn.setSelected(true);
            status = "l";
        }
        folderData.favorStatus = status;

        // The count update is posted to the UI thread; the local state changes before the server
        // call below and are kept if it fails.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                likeBtn.setText("" + folderData.numberOfUsers);
            }
        });
        ViewFolderService.getInstance().setFavorStatus(folderData.id, status, favorHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying the remove flag is passed back to this screen's caller and the screen
        // closes, whichever request it answers.
        if(resultCode == RESULT_OK && data != null && data.getBooleanExtra(Constants.INTENT_REMOVE, false)){
            setResult(RESULT_OK, data);
            finish();
        }
        else if(resultCode == RESULT_OK && requestCode == Constants.INTENT_EDIT_FOLDER_DATA){
            // After a successful edit the folder is fetched again so the header reflects the
            // changes; the tip list is not reloaded.
            getFolderData(folderData != null ? folderData.id : folderId);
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
