/*
 * Screen for choosing one habit tag and, for a tip that has no id yet, a set of hashtags, then
 * publishing the result. A missing or non-positive tip id shows the hashtag editor, seeded from
 * the "hashtags" extra; a positive id hides it and only updates the habit tag through
 * HabitTagsService. The text watcher keeps a leading '#', validates the input and commits it on
 * space or comma. After 400 ms without further edits it asks SearchSuggestionService for matches
 * and shows up to five in a popup. Publishing may first offer to save the video, then finishes
 * with a result intent built from the selected tag and the hashtags list, which mirrors the chips
 * in hashtagsView.
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.AllLowercaseFilter;
import com.syvemex.truspertips.activity.addtip.filter.HashTagFilter;
import com.syvemex.truspertips.activity.share.SynchronousShareActivity;
import com.syvemex.truspertips.adpater.search.SearchSuggestionAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.api.netbean.base.HabitTagData;
import com.syvemex.truspertips.api.netbean.tip.Suggestion;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.HabitTagsService;
import com.syvemex.truspertips.business.tip.SearchSuggestionService;
import com.syvemex.truspertips.db.manager.HabitTagDBManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.HabitTagsLayout;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.flowLayout.FlowLayout;
import com.syvemex.truspertips.widget.popupWindows.PopupKeywordTips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddEditTagsActivity extends BasicActivity implements View.OnClickListener {
    private HabitTagsLayout habitTagsLayout;
    private EditText hashtagEditText;
    private View addHashtagButton;
    private TitleBarViewHolder titleBar;
    private TextWatcher mTextWatcher;
    /**
     * Built during field initialisation, so it runs posted work on the thread that creates the
     * activity; the timer callback uses it to get back onto the UI thread.
     */
    private Handler mHandler = new Handler();
    private ViewGroup hashtagsView;
    private boolean isUserClicked; // set when a suggestion is picked, so its text does not trigger a new lookup

    /**
     * Last valid id parsed from the "selectedTagIds" extra; addTags uses it to remove that tag
     * when the user clears the selection.
     */
    private int tagId;
    private long tipId;

    private View hashtagsLayout;
    /**
     * Committed hashtags in insertion order, each "#" plus lowercase text with no duplicates; kept
     * in step with the chip views in hashtagsView.
     */
    private ArrayList<String> hashtags = new ArrayList<>();

    private PopupKeywordTips keywordTipsPopup;
    private SearchSuggestionAdapter keywordTipsAdapter;
    /**
     * The same list object is handed to the adapter, so later clear/addAll calls plus
     * notifyDataSetChanged refresh the popup without rebinding.
     */
    private List<Suggestion> suggestList = new ArrayList<>();
    /**
     * Optional '#', then a letter, then letters, digits or '_': "#ab_1" matches, while "#1ab" and
     * a bare "#" do not.
     */
    private String hashtagReg = "^#?[a-zA-Z][a-zA-Z0-9_]*$";

    /**
     * Pending delayed suggestion lookup, or null when none is scheduled.
     */
    private Timer timer;
    /**
     * Set once the user agrees to copy the video, so a second publish does not ask again while the
     * copy still exists.
     */
    private boolean isSavedVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra yields 0, which initData and addTags treat as a new tip.
        tipId = getIntent().getLongExtra(Constants.INTENT_TIP_ID,0);
        setContentView(R.layout.activity_add_edit_tags);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleBar=new TitleBarViewHolder(findViewById(R.id.title_bar));
        // Replaced by "EDIT TAGS" in initData when tags arrive preselected.
        titleBar.title.setText("ADD TAGS");
        titleBar.rightText.setText(R.string.publish);
        titleBar.rightText.setVisibility(View.VISIBLE);
        titleBar.rightText.setTextColor(getResources().getColorStateList(R.color.selector_button_color_dis_white_enable_green));
        titleBar.rightText.setBackgroundResource(R.drawable.selector_button_dis_green_enable_white_bg);

        habitTagsLayout=(HabitTagsLayout)findViewById(R.id.habit_layout);
        hashtagsView = (ViewGroup) findViewById(R.id.hashtags);
        hashtagEditText = (EditText) findViewById(R.id.edit_hashtag);
        addHashtagButton = findViewById(R.id.add_hashtag);
        hashtagsLayout = findViewById(R.id.hashtags_layout);
        keywordTipsPopup = new PopupKeywordTips(this);
        keywordTipsAdapter = new SearchSuggestionAdapter(getContext());
        keywordTipsAdapter.setValue(suggestList);

    }

    @Override
    protected void initData() {
        // New tip: show the hashtag editor and rebuild chips from the passed list; an existing tip
        // only edits its habit tag.
        if (tipId<=0) {
            hashtagsLayout.setVisibility(View.VISIBLE);
            ArrayList<String> tmphashtags = (ArrayList<String>) getIntent().getSerializableExtra("hashtags");
            if (tmphashtags != null) {
                for (String value : tmphashtags) {
                    addHashtagView(value);
                }
            }
            hashtagEditText.setText("");
        }else {
            hashtagsLayout.setVisibility(View.GONE);
        }
        List<HabitTagData> items = HabitTagDBManager.getAll();
        habitTagsLayout.setData(items);
        if (items!=null && items.size()>0){
            // Each entry is parsed and selected in turn; non-numeric entries are skipped by the
            // catch, and tagId keeps the last one that parsed.
            ArrayList<String> selectedTags = (ArrayList<String>) getIntent().getSerializableExtra("selectedTagIds");
            if(selectedTags != null && selectedTags.size() > 0) {
                titleBar.title.setText("EDIT TAGS");
                for(String tagId : selectedTags) {
                    try {
                        this.tagId = Integer.parseInt(tagId);
                        this.habitTagsLayout.setSelectedId(this.tagId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void setEvent() {
        titleBar.rightText.setOnClickListener(this);
        mTextWatcher = new TextWatcher() {
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(final CharSequence s, int start, int before, int lengthAfter) {
            }

            public void afterTextChanged(final Editable value) {
                hashtagEditText.setCursorVisible(true);
                // Dropping the previous timer means only the last edit within 400 ms triggers a
                // lookup.
                cancelDelayTimer();
                if (value.length()==0 || value.charAt(0) != '#') {
                    // Changing the Editable here makes Android call afterTextChanged again, and
                    // that nested pass sees text already starting with '#'.
                    value.insert(0, "#");
                }
                String keyword = value.toString();
                // Space or comma means "commit": for "#abc " the stripped keyword "#abc" matches,
                // so the add button is clicked and addHashtagView stores "#abc".
                boolean isSpace = keyword.contains(" ") || keyword.contains(",");
                keyword = keyword.replaceAll("[ ,]", "");
                if(keyword.matches(hashtagReg)) {
                    addHashtagButton.setEnabled(true);
                    if (isSpace){
                        addHashtagButton.performClick();
                    }else {
                        // Two characters is '#' plus at least one letter; text set from a picked
                        // suggestion is not looked up again.
                        if (keyword.length() >= 2 && !isUserClicked) {
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the Timer's own thread, so the lookup is
                                    // posted to mHandler before touching views.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getSuggestionHashtags();
                                        }
                                    });
                                }
                            }, 400);
                        }
                    }
                }else {
                    addHashtagButton.setEnabled(false);
                }
                // Inserting '#' at position 0 can leave the cursor before the text; this puts it
                // back at the end.
                hashtagEditText.setSelection(hashtagEditText.length());
                // Cleared after every pass so only the single change caused by picking a
                // suggestion skips the lookup.
                isUserClicked = false;
            }
        };
        hashtagEditText.addTextChangedListener(mTextWatcher);
        hashtagEditText.setFilters(new InputFilter[]{new AllLowercaseFilter(),new HashTagFilter()});
        hashtagEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key release is handled, so one press commits once; returning true consumes
                // the event, and Enter also closes the keyboard.
                if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_COMMA
                        || event.getKeyCode() == KeyEvent.KEYCODE_SPACE)) {
                    AddEditTagsActivity.this.addHashtagButton.performClick();
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        hideSoftKeyboard();
                    }

                    return true;
                }
                return false;
            }
        });
        hashtagEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    makeEditTextTop();
                }
            }
        });
        hashtagEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeEditTextTop();
            }
        });
        addHashtagButton.setOnClickListener(this);

        //setup keyword tips
        keywordTipsPopup.getListView().setAdapter(keywordTipsAdapter);
        keywordTipsPopup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cancelling and setting the flag before setText ensures the watcher pass
                // triggered by setText neither schedules a lookup nor leaves an older one pending.
                cancelDelayTimer();
                isUserClicked = true;
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof Suggestion) {
                    hashtagEditText.setText(((Suggestion)obj).getText());
                    hashtagEditText.setSelection(hashtagEditText.length());
                    if(keywordTipsPopup.isShowing()){
                        keywordTipsPopup.dismiss();
                    }
                }
            }
        });
        setupHideKeyboardOnTouchListener(getActivity().findViewById(android.R.id.content),new EditText[]{hashtagEditText});
        hashtagEditText.setCursorVisible(true);
    }

    //当hashtagView点击时不隐藏键盘
    @Override
    protected void setupHideKeyboardOnTouchListener(View view,EditText[] excludedViews){
        // Identity check against the chip container's parent: that view is left out of the super
        // call entirely.
        if (view == hashtagsView.getParent())return;
        super.setupHideKeyboardOnTouchListener(view,excludedViews);
    }

    @Override
    protected void hideSoftKeyboard() {
        super.hideSoftKeyboard();
        if (!isFinishing() && hashtagsLayout.isShown() && "#".equals(hashtagEditText.getText().toString())){//将最后删除的"#"干掉
            // The watcher is detached while clearing, otherwise it would immediately re-insert
            // '#'; it is reattached right after.
            hashtagEditText.removeTextChangedListener(mTextWatcher);
            hashtagEditText.setText("");
            hashtagEditText.addTextChangedListener(mTextWatcher);
        }
    }

    /**
     * Cancelling discards a task that has not yet run; nulling the field lets later calls skip the
     * cancel.
     */
    private void cancelDelayTimer(){
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    /**
     * Whatever the answer, publishing continues with addTags; only "Yes" copies the video and sets
     * isSavedVideo.
     */
    private void showSaveVideoDialog() {
        CommonAlertDialog dialog = new CommonAlertDialog(getContext());
        dialog.setContent("Do you want to save the video to your phone?");
        dialog.setBtnCancelText("No");
        dialog.show();
        dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int which) {
                if (which == CommonAlertDialog.BUTTON_YES) {
                    isSavedVideo = true;
                    TrusperUtils.copyFile(EditVideoBundle.getVideoPath());
                }
                addTags();
                hideSoftKeyboard();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add button and the title bar's publish text share this listener and are told apart
        // by view id.
        if (id == R.id.add_hashtag) {
            addHashtagView(hashtagEditText.getText().toString());
            hashtagEditText.setSelection(hashtagEditText.length());
        } else if (id == R.id.comment_title_right_text) {
            // Ask about saving when there is a local video path, it is not a YouTube media, and it
            // has not been saved or the saved copy is gone, for example after a saved copy was
            // deleted.
            if (!TextUtils.isEmpty(EditVideoBundle.getVideoPath())
                    && EditVideoBundle.getYoutubeMedia() == null
                    && (!isSavedVideo || !TrusperUtils.getCopyVideoFileNameTime(EditVideoBundle.getVideoPath()).exists())) {
                showSaveVideoDialog();
            } else {
                addTags();
                hideSoftKeyboard();
            }
        }
    }

    /**
     * Existing tip: a selected tag is set, otherwise a previously selected tag is removed; with
     * neither, nothing is sent and the screen stays open. New tip: the share screen opens and its
     * result is handled in onActivityResult.
     */
    private void addTags(){
        if (tipId > 0){
            int id = habitTagsLayout.getSelectedId();
            if (id > 0) {
                String tagIds = String.valueOf(id);
                // Only one id is sent, as a string, because habitTagsLayout exposes a single
                // selected id.
                HabitTagsService.getInstance().setTipHabitTags(tipId, tagIds, new BasicHttpResponseHandler(mHandler) {
                                 @Override
                                 public void onSucceed(HttpResponseResult http, Object obj) {
                                     TrusperUtils.showToast("add tag succeed.");
                                     setResult(RESULT_OK,getResultIntent());
                                     finish();
                                 }
                             }
                );
            }
            else if (tagId > 0) {
                HabitTagsService.getInstance().removeHabitTagFromTip(tipId, String.valueOf(tagId), new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult http, Object obj) {
                            TrusperUtils.showToast("remove tag succeed.");
                            setResult(RESULT_OK,getResultIntent());
                            finish();
                    }
                });
            }
        }else {
            startActivityForResult(new Intent(getActivity(), SynchronousShareActivity.class), IntentManager.RequestCode.General.INTENT_REQUEST_SYNCHRONOUS_SHARE);
        }
    }

    /**
     * Normalises input by stripping spaces, commas and every '#', lowercasing and prefixing one
     * '#': "#Foo, " becomes "#foo". The field is cleared even when the value is then rejected.
     */
    private void addHashtagView(String value) {
        if (!TextUtils.isEmpty(value)) {
            value = value.replaceAll("[ ,#]", "");
            value = "#" + value.toLowerCase();
            hashtagEditText.setText("");
            if (keywordTipsPopup != null && keywordTipsPopup.isShowing()){
                keywordTipsPopup.dismiss();
            }
            // Rejects a bare "#" and anything already in hashtags, so duplicates never create a
            // second chip.
            if (!value.isEmpty() && !"#".endsWith(value) && !hashtags.contains(value)) {
                hashtags.add(value);
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_hashtag_item, null);
                textView.setText(String.format("%s", value));
                textView.setTag(value);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a chip removes its value from hashtags and the chip from its
                        // parent, keeping both in step.
                        if (v.getTag() instanceof String){
                            String tag = (String) v.getTag();
                            if (hashtags != null){
                                hashtags.remove(tag);
                            }
                            if (v.getParent() instanceof ViewGroup){
                                (((ViewGroup) v.getParent())).removeView(v);
                            }
                            hashtagEditText.setSelection(hashtagEditText.length());
                        }
                    }
                });
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                        FlowLayout.LayoutParams.WRAP_CONTENT,
                        FlowLayout.LayoutParams.WRAP_CONTENT);
                // 5 dp top and right gap between chips, converted to pixels for the current screen
                // density.
                params.topMargin = params.rightMargin = TrusperUtils.dip2px(getContext(), 5f);
                hashtagsView.addView(textView, params);
            }
        }
    }

    private void makeEditTextTop() {
    }

    /**
     * Sends the current text without spaces or commas, lowercased, as query parameter "q"; the
     * reply arrives through mHandler.
     */
    private void getSuggestionHashtags(){
        String text = hashtagEditText.getText().toString();
        text = text.replaceAll("[ ,]", "");
        text = text.toLowerCase();
        if (!TextUtils.isEmpty(text)){
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("q", text);
            SearchSuggestionService.getInstance().suggestionList(queryParams, new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult http, Object obj) {
                    if (obj instanceof List) {
                        List<Suggestion> list = (List<Suggestion>) obj;
                        if (!list.isEmpty()){
                            Iterator<Suggestion> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                String tagTitle = iterator.next().getText();
                                // Suggestions that are empty or would fail the hashtag pattern are
                                // dropped, so any picked suggestion can be committed.
                                if (TextUtils.isEmpty(tagTitle) || !tagTitle.matches(hashtagReg)){
                                    iterator.remove();
                                }
                            }
                            suggestList.clear();
                            // At most five are shown: eight valid suggestions show the first five,
                            // three show all three.
                            int numToShow = Math.min(5, list.size());
                            suggestList.addAll(list.subList(0, numToShow));
                            if (suggestList.size() > 0){
                                // Size is set only on the first show, when the popup has no width
                                // yet: as wide as the text field and 160 dp tall.
                                if (keywordTipsPopup.getPopupWidth() <= 0) {
                                    keywordTipsPopup.setPopupWidth(hashtagEditText.getWidth());
                                    keywordTipsPopup.setPopupHeight(TrusperUtils.dip2px(getContext(), 160));
                                }
                                keywordTipsPopup.showDialog(hashtagEditText);
                                keywordTipsAdapter.notifyDataSetChanged();
                                keywordTipsPopup.getListView().smoothScrollToPosition(0);
                            }
                        }
                    }
                }

                @Override
                public void onFinish(HttpResponseResult http, Object obj) {
                    // Closes a popup that is still showing while the suggestion list is empty.
                    if (keywordTipsPopup != null && keywordTipsPopup.isShowing() && suggestList.isEmpty()){
                        keywordTipsPopup.dismiss();
                    }
                }
            });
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

    /**
     * "tags" holds the selected id as text, or "none" when nothing is selected; "close" is always
     * true.
     */
    private Intent getResultIntent(){
        Intent intent = new Intent();
        int id = habitTagsLayout.getSelectedId();
        if (id>0){
            intent.putExtra("tags", String.valueOf(id));
        }else {
            intent.putExtra("tags", "none");
        }
        intent.putExtra("hashtags", hashtags);
        intent.putExtra("close", true);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            // Only a successful share-screen result that carries data completes publishing; other
            // results leave this screen open.
            if (requestCode == IntentManager.RequestCode.General.INTENT_REQUEST_SYNCHRONOUS_SHARE && data != null) {
                Intent intent = getResultIntent();
                intent.putExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE, Constants.MESSAGE_VISIBILITY_PUBLIC);
                if (data.getExtras() != null){
                    // Share-screen extras are copied last, so any key they share with the built
                    // intent replaces the value set above.
                    intent.putExtras(data.getExtras());
                }
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }
}
