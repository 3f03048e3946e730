/*
 * Shows a scrolling list of cards from one deck, with a search header above it and a footer below
 * it that holds load-more, product and share controls. initData picks the deck and calls refresh,
 * which empties the list and calls getCards; after each page, getCards stores the last card's sort
 * key in sortKey, so the footer's load-more button fetches the next page. Typing in the header's
 * search box is debounced into a suggestion popup, and a submitted search or a picked suggestion
 * replaces the list with name-prefix results. The header and footer holders share the fragment's
 * data list and reach back to the fragment through their obj field, for scrolling and for the face
 * image used in sharing.
 */
package com.syvemex.truspertips.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.ViewHolderBasic;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.MuselyWorksVHD;
import com.syvemex.truspertips.api.netbean.CardData;
import com.syvemex.truspertips.api.netbean.CardDataList;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.CardApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.WeakHandler;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.popupWindows.PopupKeywordTips;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * setEvent attaches listeners to views and holders that initView creates, so initView must run
 * before setEvent.
 */
public class MuselyWorksFragment extends BasicFragment {

    protected View topBack;
    protected View voteNowButton;
    /**
     * Wraps the layout's header view, which is added to the adapter as its header row, so the card
     * at list index i sits at adapter position i + 1.
     */
    protected HeaderViewHolder headerViewHolder;
    protected FooterViewHolder footerViewHolder;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    /**
     * Renders the shared data list between the header and footer rows; CardData items are bound by
     * the delegate registered in initView.
     */
    protected BasicCommonAdapter adapter;
    /**
     * Backing list of keywordTipsAdapter; getKeywordSuggest clears and refills this same object,
     * so the adapter never needs a new list.
     */
    protected List<CardData> suggestList;
    @Deprecated
    protected boolean voteEnabled;


    /**
     * The pending debounce timer for suggestions, or null; each qualifying edit cancels it and
     * creates a new one.
     */
    protected Timer timer;
    protected BasicAdapter<CardData> keywordTipsAdapter;
    protected BasicPopup debugPopupMenu;
    /**
     * The debounce timer runs on its own thread, so its work is posted through this handler rather
     * than run directly on that thread.
     */
    protected WeakHandler mHandler = new WeakHandler();
    protected PopupKeywordTips keywordTipsPopup;

    /**
     * One list object shared by the adapter and headerViewHolder; getCards appends pages to it and
     * searchCards fills it after calling adapter.clear.
     */
    protected List data = new ArrayList();
    /**
     * Paging cursor. While empty, the next request starts from the first page. After each
     * non-empty page it holds the last card's sort key and is sent as "a".
     */
    protected String sortKey = "";
    /**
     * Set from the "deck" argument or defaulted to "fm" in initData, and changed by the debug menu
     * and the debug toggle.
     */
    protected String deck;
    protected String keyword = "";
    /**
     * Sent as "fes" when non-empty; starts as "a", and the debug menu's "Editorial Status" group
     * sets it to "", "a", "p" or "r".
     */
    protected String fes = "a";
    /**
     * Id of the card picked from the suggestion popup, or 0; searchCards moves that card to the
     * top of its results and then resets this to 0.
     */
    protected int selectedCardId;
    /**
     * Raised when a suggestion is picked, so the setText that follows does not start another
     * suggestion query; afterTextChanged lowers it after every edit.
     */
    protected boolean isUserClicked;
    /**
     * Drawn anew only when sortKey is empty, so every page of one listing pass sends the same "rs"
     * value.
     */
    protected int randomSeed;
    /**
     * Cache for getFaceImagePath; it is reused only while the file still exists.
     */
    protected String faceImagePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_musely_works_layout, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        topBack = findViewById(R.id.top_back);
        voteNowButton = findViewById(R.id.vote_now);

        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        // With both pull gestures off, paging happens only through the footer's load-more button.
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        pullLoadMoreRecyclerView.setPushRefreshEnable(false);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();

        adapter = new BasicCommonAdapter(getContext(), data);
        // With no item animator, the frequent notifyDataSetChanged calls redraw the rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        headerViewHolder = new HeaderViewHolder(findViewById(R.id.header));
        headerViewHolder.deattach();
        // The header gets the same list object, so showFloatImageView always indexes the cards
        // currently on screen.
        headerViewHolder.data = data;
        headerViewHolder.obj = this;
        adapter.addHeaderView(headerViewHolder.itemView);

        footerViewHolder = new FooterViewHolder(findViewById(R.id.footer));
        footerViewHolder.deattach();
        // Lets the footer reach the fragment for the face image path and the activity.
        footerViewHolder.obj = this;
        adapter.addFooterView(footerViewHolder.itemView);

        // Each CardData row gets a fixed 300dp width, centered horizontally, with a 30dp gap below
        // it.
        adapter.register(CardData.class, new SimpleVHDelegate("CardData", MuselyWorksVHD.MuselyWorksViewHolder.class) {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                BasicViewHolder holder = super.createItemViewHolder(parent);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                        TrusperUtils.dip2px(MuselyWorksFragment.this.getContext(), 300), RecyclerView.LayoutParams.WRAP_CONTENT);
                // Equal side margins center the card. For example, if the screen is 1080px wide
                // and dip2px turns 300 into 900, each margin is (1080 - 900) / 2 = 90px.
                params.rightMargin = params.leftMargin = (MuselyWorksFragment.this.getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(MuselyWorksFragment.this.getContext(), 300)) / 2;
                params.bottomMargin = TrusperUtils.dip2px(MuselyWorksFragment.this.getContext(), 30);
                holder.itemView.setLayoutParams(params);
                holder.obj = MuselyWorksFragment.this;
                return holder;
            }
        });

        suggestList = new ArrayList<>();

        keywordTipsPopup = new PopupKeywordTips(getContext());
        // Rows of the suggestion popup: the card name, with a source line underneath.
        keywordTipsAdapter = new BasicAdapter<CardData>(getContext(), R.layout.layout_face_rx_musely_works_suggest_item) {
            @Override
            protected ViewHolderBasic createViewHolder(final View convertView) {
                return new ViewHolderBasic<CardData>(convertView) {
                    public TextView nameView;
                    public TextView fromView;

                    @Override
                    protected void initView(View v) {
                        super.initView(v);
                        nameView = (TextView) v.findViewById(R.id.name);
                        fromView = (TextView) v.findViewById(R.id.from);
                    }

                    @Override
                    public void setData(CardData data) {
                        // A null item leaves the row's views as they were.
                        if (data != null) {
                            nameView.setText(data.getName());
                            // The "from" line is set only when there is source text; otherwise it
                            // is emptied rather than left holding earlier text.
                            if (!TextUtils.isEmpty(data.getSourceText())) {
                                fromView.setText("from " + data.getSourceText());
                            } else {
                                fromView.setText("");
                            }
                        }
                    }
                };
            }
        };
        keywordTipsAdapter.setData(suggestList);
        keywordTipsPopup.getListView().setAdapter(keywordTipsAdapter);

        // Debug-only popup built in code: two checkbox groups choose the deck and the status
        // filter, Save applies them and reloads, and two buttons open other screens.
        debugPopupMenu = new BasicPopup(getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                int px = TrusperUtils.dip2px(MuselyWorksFragment.this.getContext(), 20);
                contentLayout.setPadding(px, px, px, px);

                TextView titleView = new TextView(MuselyWorksFragment.this.getContext());
                titleView.setText("Deck:");
                contentLayout.addView(titleView);
                // Save later reads the checked box's tag as the value to apply, while the box's
                // text is what setSelected matches on.
                List<CheckBox> list = DebugTools.createGroupTextViews(contentLayout, () -> new CheckBox(MuselyWorksFragment.this.getContext())
                        , Arrays.asList("All", "MuselyWorks 2020", "MuselyWorks 2021", "MuselyWorks 2020 Leader Board")
                        , Arrays.asList("", "mw20", "mw21", "mw20lb"));
                for (CheckBox checkBox : list) {
                    // Checking a box unchecks the rest of its group, so each group acts like radio
                    // buttons; the unchecks fire this listener with false, which it ignores.
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            setSelected(list, buttonView.getText().toString());
                        }
                    });
                }
                titleView = new TextView(MuselyWorksFragment.this.getContext());
                titleView.setText("Editorial Status:");
                contentLayout.addView(titleView);
                List<CheckBox> list1 = DebugTools.createGroupTextViews(contentLayout, () -> new CheckBox(MuselyWorksFragment.this.getContext())
                        , Arrays.asList("All", "Approved", "Pending", "Rejected")
                        , Arrays.asList("", "a", "p", "r"));
                for (CheckBox checkBox : list1) {
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            setSelected(list1, buttonView.getText().toString());
                        }
                    });
                }

                Button button = new Button(MuselyWorksFragment.this.getContext());
                button.setAllCaps(false);
                button.setText("Save");
                contentLayout.addView(button);
                button.setOnClickListener(v -> {
                    // If no deck box is checked the current deck is kept, but if no status box is
                    // checked fes becomes empty and the "fes" filter is dropped.
                    CheckBox checkBox = getSelectedCheckBox(list);
                    if (checkBox != null) {
                        deck = (String) checkBox.getTag();
                    }
                    checkBox = getSelectedCheckBox(list1);
                    if (checkBox != null) {
                        fes = (String) checkBox.getTag();
                    } else {
                        fes = "";
                    }
                    dismiss();
                    // Reloads from the first page with the new deck and filter.
                    refresh(null);
                });

                button = new Button(MuselyWorksFragment.this.getContext());
                button.setAllCaps(false);
                button.setText("Contest 2021");
                contentLayout.addView(button);
                button.setOnClickListener(v -> {
                    Bundle args = new Bundle();
                    args.putBoolean("debug", true);
                    // Opens the contest screen with a "debug" flag set to true.
                    IntentManager.CommonFragment.launchFragmentIntent(MuselyWorksFragment.this.getContext(), MuselyWorks2021ContestFragment.class, args, 0);
                    dismiss();
                });

                button = new Button(MuselyWorksFragment.this.getContext());
                button.setAllCaps(false);
                button.setText("MuselyWorks 2021");
                contentLayout.addView(button);
                button.setOnClickListener(v -> {
                    IntentManager.CommonFragment.launchFragmentIntent(MuselyWorksFragment.this.getContext(), MuselyWorks2021Fragment.class, null, 0);
                    dismiss();
                });
            }

            // Matches boxes by label text, so only boxes whose text equals tips end up checked.
            protected void setSelected(List<CheckBox> list, String tips) {
                for (CheckBox checkBox : list) {
                    if (checkBox.getText().toString().equals(tips)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            }

            // Returns the first checked box in list order, or null if none is checked.
            protected CheckBox getSelectedCheckBox(List<CheckBox> list) {
                for (CheckBox checkBox : list) {
                    if (checkBox.isChecked()) {
                        return checkBox;
                    }
                }
                return null;
            }
        };
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            deck = args.getString("deck");
        }
        // Covers both a missing argument and an empty "deck" value.
        if (TextUtils.isEmpty(deck)) {
            deck = "fm";
        }
        setTitleBarVisible(false);
        // First load: empties the list and fetches page one.
        refresh(null);
    }

    @Override
    protected void setEvent() {
        topBack.setOnClickListener(v -> finishInstantly());

        // Sets the flag, redraws every row, and after 300 ms scrolls to adapter position 1, the
        // first card below the header.
        voteNowButton.setOnClickListener(v -> {
            voteEnabled = true;
            adapter.notifyDataSetChanged();
            voteNowButton.postDelayed(() -> recyclerView.smoothScrollToPosition(1), 300);
        });

        // An empty query reloads the whole deck instead of searching, and the id is reset so a
        // typed search is not reordered.
        headerViewHolder.searchButton.setOnClickListener(v -> {
            selectedCardId = 0;
            String query = headerViewHolder.searchEdit.getText().toString().trim();
            if (query.length() > 0) {
                hideSoftKeyboard();
                searchCards(query);
            } else {
                refresh(null);
            }
        });

        // Fetches the next page using the sortKey saved from the previous one.
        footerViewHolder.loadMoreButton.setOnClickListener(v -> {
            getCards();
        });

        headerViewHolder.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty edit cancels the pending timer and, unless the text came from a
                // picked suggestion, starts a new 400 ms timer; only the last edit within any 400
                // ms window reaches getKeywordSuggest. Clearing the box does not cancel a pending
                // timer, but that timer then reads empty text and getKeywordSuggest ignores it.
                if (s.length() > 0) {
                    cancelDelayTimer();
                    if (!isUserClicked) {
                        if (s.length() >= 1) {
                            // Debounce typing before requesting suggestions
                            timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reads the box when the timer fires, not when it was
                                            // scheduled, so the latest text is used.
                                            getKeywordSuggest(headerViewHolder.searchEdit.getText().toString().trim());
                                        }
                                    });
                                }
                            }, 400);
                        }
                    }
                }
                // Lowered after every edit, so the flag suppresses only the single change caused
                // by setText in the suggestion click.
                isUserClicked = false;
            }
        });

        keywordTipsPopup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cancels any pending suggestion query and raises the flag before setText, because
                // setText triggers afterTextChanged.
                cancelDelayTimer();
                isUserClicked = true;
                Object o = parent.getItemAtPosition(position);
                if (o instanceof CardData) {
                    CardData data = (CardData) o;
                    String name = data.getName();
                    if (keywordTipsPopup.isShowing()) {
                        keywordTipsPopup.dismiss();
                    }
                    selectedCardId = data.getId();
                    headerViewHolder.searchEdit.setText(name);
                    // Places the cursor at the end of the inserted name.
                    headerViewHolder.searchEdit.setSelection(name.length());
                    // A full search with selectedCardId set, so the picked card is moved to the
                    // top of the results.
                    searchCards(name);
                }
            }
        });
        // When debug tools are on, three views get debug actions: show the current deck and
        // status, open the debug menu, and switch decks.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(topBack, v -> TrusperUtils.showAlertDialog(String.format("Deck: %s\nStatus: %s", deck, fes), getContext()), "");
            DebugTools.setViewDebug(headerViewHolder.tagTitleView, v -> {
                if (debugPopupMenu != null) {
                    debugPopupMenu.show(v);
                }
            }, "Debug menus.");
            DebugTools.setViewDebug(headerViewHolder.searchButton, v -> {
                // "mw21" switches to "fm", and any other deck switches to "mw21"; the list then
                // reloads.
                deck = "mw21".equals(deck) ? "fm" : "mw21";
                refresh(null);
            }, "switch Deck");
        }
    }

    /**
     * Nulling the field after cancel means repeated calls do nothing extra.
     */
    protected void cancelDelayTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Takes an adapter position, so callers add one for the header row.
     */
    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Resets paging and the picked-card id, empties the list, and loads the first page.
     */
    protected void refresh(String sortByVoteCount) {
        sortKey = "";
        adapter.clear();
        adapter.notifyDataSetChanged();
        selectedCardId = 0;
        getCards();
    }

    /**
     * Builds the page query and appends the cards that come back. For example, on the first call
     * sortKey is empty, so no "a" is sent and a new seed is drawn; if pageSize is 20 and 20 cards
     * return, sortKey becomes the 20th card's key and load-more stays visible, while a page of 12
     * hides it.
     */
    protected void getCards() {
        hideSoftKeyboard();
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(sortKey)) {
            data.put("a", sortKey);
        } else {
            Random random = new Random();
            // Math.abs of Integer.MIN_VALUE stays negative, and a draw of zero stays zero; in
            // either case the check below leaves "rs" out.
            randomSeed = Math.abs(random.nextInt());
        }
        // "n" is sent only when pageSize is positive.
        if (pageSize > 0) {
            data.put("n", String.valueOf(pageSize));
        }
        if (randomSeed > 0) {
            data.put("rs", String.valueOf(randomSeed));
        }
        // initData normally sets the deck already; this covers it being emptied later.
        if (TextUtils.isEmpty(deck)) {
            deck = MuselyHelper.getMuselyWorksContest2020DeckName();
        }
        if (!TextUtils.isEmpty(fes)) {
            data.put("fes", fes);
        }
        // The progress shown at the start of this method is dismissed in onFinish.
        ApiFactory.getTeapotApi(CardApiService.class)
                .getCardsFromDeck(deck, data)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult data, Object obj) {
                        if (obj instanceof CardDataList) {
                            List<CardData> cards = ((CardDataList) obj).getCardList();
                            if (cards != null && !cards.isEmpty()) {
                                // The last card's sort key becomes the cursor for the next
                                // request.
                                sortKey = cards.get(cards.size() - 1).getSortKey();
                                MuselyWorksFragment.this.data.addAll(cards);
                                adapter.notifyDataSetChanged();
                                // Load-more stays visible only when the page came back full, so a
                                // short page ends paging; with pageSize 0 it stays hidden.
                                footerViewHolder.setLoadMoreButtonVisible(pageSize > 0 && cards.size() == pageSize);
                            } else {
                                // A null or empty page hides load-more; a result that is not a
                                // CardDataList changes nothing.
                                footerViewHolder.setLoadMoreButtonVisible(false);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult data, Object obj) {
                        super.onFinish(data, obj);
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * A full search whose results replace the list.
     */
    protected void searchCards(final String query) {
        searchCards(query, null);
    }

    /**
     * Runs the same search in suggestion mode: the runnable receives the card list, and the
     * displayed list is left alone.
     */
    protected void getKeywordSuggest(final String query) {
        if (!TextUtils.isEmpty(query) && query.length() > 0) {
            searchCards(query, new LoginRunnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    super.run();
                    // A null card list arrives as a null obj, fails this check, and leaves the
                    // popup as it was.
                    if (obj instanceof List) {
                        List<CardData> data = (List<CardData>) obj;
                        suggestList.clear();
                        suggestList.addAll(data);
                        if (suggestList.size() > 0) {
                            // The width is taken from the search box on the first non-empty result
                            // and kept after that.
                            if (keywordTipsPopup.getPopupWidth() <= 0) {
                                keywordTipsPopup.setPopupWidth(headerViewHolder.searchEdit.getWidth());
                            }
                            // Caps the height at five 40dp rows: 3 results give 3 × 40dp, and 8
                            // results still give 5 × 40dp.
                            keywordTipsPopup.setPopupHeight(Math.min(suggestList.size(), 5) * TrusperUtils.dip2px(MuselyWorksFragment.this.getContext(), 40));
                            keywordTipsPopup.showDialog(headerViewHolder.searchEdit);
                            keywordTipsAdapter.notifyDataSetChanged();
                        } else {
                            if (keywordTipsPopup.isShowing()) {
                                keywordTipsPopup.dismiss();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A null runnable means a user search: progress shows, load-more hides, "su" is sent as "0",
     * and the results replace the list. A non-null runnable means a suggestion lookup with no
     * progress, and the raw card list goes to the runnable. Both send "n" = 20 and the current fes
     * filter, plus the deck as "ct:" followed by its name.
     */
    protected void searchCards(String query, final LoginRunnable runnable) {
        // An empty query falls back to reloading the deck.
        if (TextUtils.isEmpty(query)) {
            refresh(null);
            return;
        }
        if (runnable == null) {
            TrusperUtils.showEmptyProgress(getContext());
            // Search results come as one batch of up to 20, so load-more is hidden.
            footerViewHolder.setLoadMoreButtonVisible(false);
            hideSoftKeyboard();
        }
        HashMap<String, String> args = new HashMap<>();
        if (runnable == null) {
            args.put("su", "0");
        }
        args.put("n", "20");
        if (!TextUtils.isEmpty(fes)) {
            args.put("fes", fes);
        }
        if (!TextUtils.isEmpty(deck)) {
            args.put("fft", "ct:" + deck);
        }
        ApiFactory.getTeapotApi(CardApiService.class)
                .findCardsByNamePrefix(query, args)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult data, Object obj) {
                        if (obj instanceof CardDataList) {
                            List<CardData> cards = ((CardDataList) obj).getCardList();
                            // The suggestion path returns here, so it never touches the list or
                            // selectedCardId.
                            if (runnable != null) {
                                runnable.setObj(cards);
                                runnable.run();
                                return;
                            }
                            // Empty results leave the current list on screen.
                            if (cards != null && !cards.isEmpty()) {
                                adapter.clear();
                                // Move the card picked from the suggestions to the top
                                if (cards.size() > 1 && selectedCardId > 0) {
                                    // If the results are [A, B, C] and selectedCardId is C's id,
                                    // the loop finds C at index 2, removes it and inserts it at 0,
                                    // giving [C, A, B]; index 0 is skipped because it is already
                                    // first.
                                    for (int i = 1; i < cards.size(); i++) {
                                        CardData card = cards.get(i);
                                        if (card.getId() == selectedCardId) {
                                            cards.remove(card);
                                            cards.add(0, card);
                                            break;
                                        }
                                    }
                                }
                                MuselyWorksFragment.this.data.addAll(cards);
                                adapter.notifyDataSetChanged();
                            }
                            // Reset after every user search that returns a card list, so the pick
                            // affects only one search.
                            selectedCardId = 0;
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult data, Object obj) {
                        super.onFinish(data, obj);
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Header row holding the title, the search bar and a face image whose clicked regions open a
     * preview of a card. The touch listener records the touch position in x, y, rawX and rawY
     * before the click listener reads them.
     */
    public static class HeaderViewHolder extends BasicViewHolder<Object> {

        public View faceLayout;
        public View searchLayout;
        public View faceView;
        public TextView tagTitleView;
        public View searchBar;
        public EditText searchEdit;
        public View searchButton;
        public FloatImageViewPopup floatImageViewPopup;
        /**
         * The same list object as the fragment's data.
         */
        public List data;
        /**
         * x and y are touch coordinates inside faceView; rawX and rawY are the same touch on
         * screen.
         */
        public int x;
        public int y;
        public int rawX;
        public int rawY;
        /**
         * Snapshot of faceView taken on the first click and reused for later clicks.
         */
        public Bitmap faceBitmap;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Borderless popup that shows one image, 200dp wide.
         */
        public class FloatImageViewPopup extends PopupWindow {

            public ImageView imageView;

            public FloatImageViewPopup(Context context) {
                this(context, null);
            }

            public FloatImageViewPopup(Context context, AttributeSet attrs) {
                super(context, attrs);
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setMaxWidth(TrusperUtils.dip2px(getContext(), 200));
                imageView.setMaxHeight(TrusperUtils.dip2px(getContext(), 200));
                setContentView(imageView);
                // Non-focusable, so opening it does not take focus or the keyboard away from the
                // window below.
                setFocusable(false);
                setOutsideTouchable(true);
                // A background drawable is set so outside touches can dismiss the popup; the
                // transparent color keeps it invisible.
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                setWidth(TrusperUtils.dip2px(getContext(), 200));
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            /**
             * Places the popup at screen coordinates x, y in parent's window, with no gravity
             * applied.
             */
            public void show(View parent, int x, int y) {
                showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
            }

        }

        @Override
        public void initView(View v) {
            faceLayout = findViewById(R.id.face_layout);
            faceView = findViewById(R.id.face);
            searchLayout = findViewById(R.id.search_layout);
            tagTitleView = (TextView) findViewById(R.id.tag_title);
            searchBar = findViewById(R.id.search_bar);
            searchEdit = (EditText) findViewById(R.id.search_edit);
            searchButton = findViewById(R.id.search_button);
            floatImageViewPopup = new FloatImageViewPopup(getContext());
            // Passes a span for the "#MuselyWorks" part of the title that enlarges it by 1.2 and
            // sets a bold typeface from TypefaceFactory.
            tagTitleView.setText(TrusperUtils.highlightText(null
                    , tagTitleView.getText().toString()
                    , "#MuselyWorks"
                    , new RelativeSizeSpan(1.2f) {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // The typeface is set before super, so the size change from
                            // RelativeSizeSpan is applied as well.
                            ds.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.GILROY, TypefaceFactory.Thickness.BOLD));
                            super.updateDrawState(ds);
                        }
                    }));
            // The keyboard's search action reuses the search button's handler; returning true
            // consumes every editor action, not only search.
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                    }
                    return true;
                }
            });
            faceView.setOnClickListener(view -> {
                if (faceBitmap == null) {
                    faceBitmap = TrusperUtils.view2Bitmap(view);
                }
                // Ignore clicks on transparent pixels of the face image
                if (faceBitmap != null && view.getWidth() > 0) {
                    // A transparent pixel at the last touch point ends the click without a popup.
                    int pixels = TrusperUtils.getBitmapPixelAt(faceBitmap, x, y, Color.WHITE);
                    LogUtils.d(TAG, String.format("Clicked on (%d, %d): 0x%s", x, y, Integer.toHexString(pixels)));
                    if (pixels == Color.TRANSPARENT)
                        return;
                }
                // Splits the face into 200px cells numbered row by row. With a width of 1000 there
                // are 5 columns, and a touch at (450, 630) gives (630 / 200) × 5 + 450 / 200 = 3 ×
                // 5 + 2 = 17. A view narrower than 200px gives zero columns, so only x / 200
                // counts.
                int gridRecSize = view.getWidth() / 200;
                int rectId = (y / 200) * gridRecSize + x / 200;
                showFloatImageView(rectId);
            });
            faceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Records the touch, then passes the event to the view's own handling so the
                    // click listener still fires.
                    x = (int) event.getX();
                    y = (int) event.getY();
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    return v.onTouchEvent(event);
                }

            });
            // Tapping the preview closes it and scrolls the list to the card stored in its tag.
            floatImageViewPopup.imageView.setOnClickListener(view -> {
                if (view.getTag() instanceof CardData) {
                    if (floatImageViewPopup.isShowing()) {
                        floatImageViewPopup.dismiss();
                    }
                    if (data != null) {
                        // Looks the card up in the current list; if it is no longer there, indexOf
                        // gives -1 and nothing scrolls.
                        int position = data.indexOf(view.getTag());
                        if (position >= 0 && obj instanceof MuselyWorksFragment) {
                            MuselyWorksFragment fragment = (MuselyWorksFragment) obj;
                            // Offset by one for the header view
                            fragment.scrollToPosition(position + 1);
                        }
                    }
                }
            });

        }

        /**
         * Turns any cell number into a card by wrapping: with 7 cards, rectId 17 picks index 17 %
         * 7 = 3. A card without before/after media shows no popup.
         */
        public void showFloatImageView(int rectId) {
            if (data != null && data.size() > 0) {
                int index = rectId % data.size();
                Object o = data.get(index);
                if (o instanceof CardData) {
                    CardData card = (CardData) o;
                    MediaIdentifier beforeAfterMedia = card.getBeforeAfterMedia();
                    if (beforeAfterMedia != null) {
                        // Loads the first cover at 200dp and tags the image with the card so a tap
                        // on it can find the row.
                        Glide.with(getContext())
                                .load(beforeAfterMedia.getCover(0))
                                .override(TrusperUtils.dip2px(getContext(), 200))
                                .into(floatImageViewPopup.imageView);
                        floatImageViewPopup.imageView.setTag(card);
                        // Opens the popup with its left edge 200dp to the left of the touch and
                        // its top at the touch point.
                        floatImageViewPopup.show(faceView, rawX - TrusperUtils.dip2px(getContext(), 200), rawY);
                    }
                }
            }
        }

    }

    /**
     * Footer row: the load-more button, a horizontal row of product cards, and a share panel that
     * slides by 120dp. Sharing uses the text in shareTextView as the link and the fragment's face
     * snapshot as the image.
     */
    public static class FooterViewHolder extends BasicViewHolder<Object> {

        public TextView loadMoreButton;
        public TextView shopButton;
        public LinearLayout productsLayout;
        public View shareLayout;
        public View shareChildrenLayout;
        public TextView copyButton;
        public TextView shareTitleView;
        public TextView shareTextView;
        public View shareFBButton;
        public View shareInsButton;
        public View shareTwitterButton;
        public View sharePinterestButton;
        public String shareImageUrl;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View v) {
            loadMoreButton = (TextView) findViewById(R.id.load_more);
            shopButton = (TextView) findViewById(R.id.shop_now_all);
            productsLayout = (LinearLayout) findViewById(R.id.products);

            shopButton.setOnClickListener(view -> {
                MuselyHelper.openRxMainFeedPage(getContext());
            });
            List<String> productNameList = Arrays.asList("spot-rx", "face-rx", "private-cream", "neck-rx", "rosacea-rx", "hair-rx");
            // Cards sit 20dp apart, and the outer edges get 40dp: the first card's left margin
            // becomes 40, and the last card keeps a 20 left margin and gets a 40 right margin.
            for (int i = 0; i < productNameList.size(); i++) {
                MuselyUpkeepFragment.ProductViewHolder childViewHolder = new MuselyUpkeepFragment.ProductViewHolder(getContext());
                childViewHolder.setPrescriptionProduct(productNameList.get(i));

                LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(TrusperUtils.dip2px(getContext(), 250), LinearLayout.LayoutParams.WRAP_CONTENT);
                productParams.leftMargin = TrusperUtils.dip2px(getContext(), 20);
                if (i == 0) {
                    productParams.leftMargin = TrusperUtils.dip2px(getContext(), 40);
                } else if (i == productNameList.size() - 1) {
                    productParams.rightMargin = TrusperUtils.dip2px(getContext(), 40);
                }
                productsLayout.addView(childViewHolder.rootView, productParams);
            }

            shareLayout = findViewById(R.id.share_layout);
            shareChildrenLayout = findViewById(R.id.share_children);
            shareTitleView = (TextView) findViewById(R.id.share_title);
            shareTextView = (TextView) findViewById(R.id.share_text);
            copyButton = (TextView) findViewById(R.id.copy);
            shareFBButton = findViewById(R.id.share_facebook);
            shareInsButton = findViewById(R.id.share_ins);
            shareTwitterButton = findViewById(R.id.share_twitter);
            sharePinterestButton = findViewById(R.id.share_pinterest);

            // The Instagram button is hidden when that app is not installed, but its click handler
            // is still attached.
            if (!ShareManager.hasInstagramInstalled(getContext())) {
                shareInsButton.setVisibility(View.GONE);
            }
            shareInsButton.setOnClickListener(view -> ShareManager.shareToInstagramWithPermission(getContext(), false, getShareImageLink(), null));

            // The panel starts 120dp down, which is its collapsed state.
            shareLayout.setTranslationY(TrusperUtils.dip2px(getContext(), 120));
            shareTitleView.setOnClickListener(view -> {
                // Toggles only when the panel rests exactly at 0 or at 120dp, so taps during the
                // 300 ms slide do nothing.
                if (shareLayout.getTranslationY() == 0) {
                    showShareChildrenLayout(false);
                } else if (shareLayout.getTranslationY() == TrusperUtils.dip2px(getContext(), 120)) {
                    showShareChildrenLayout(true);
                }
            });
            copyButton.setOnClickListener(view -> {
                ShareManager.shareToCopyLink(getContext(), shareTextView.getText().toString(), null);
            });
            shareFBButton.setOnClickListener(view -> ShareManager.shareLinkToFB(getActivity(), false, getShareLink(), "", null));
            shareTwitterButton.setOnClickListener(view -> ShareManager.shareToTwitter(getActivity(), getShareText(), getShareImageLink(), getShareLink(), null));
            // Pinterest is given a hosted image URL, so shareWithImageUrl uploads the local face
            // image first when no URL is cached.
            sharePinterestButton.setOnClickListener(view -> shareWithImageUrl(() -> ShareManager.shareToPinterest(getActivity(), shareImageUrl, getShareText(), getShareLink(), null)));

            // Posted so the product cards are measured before their heights are matched.
            productsLayout.post(() -> {
                TrusperUtils.alignItemsHeight(productsLayout);
            });
        }

        protected String getShareLink() {
            return shareTextView.getText().toString();
        }

        /**
         * Local file path of the face snapshot from the fragment, or an empty string when obj is
         * not that fragment.
         */
        protected String getShareImageLink() {
            if (obj instanceof MuselyWorksFragment) {
                return ((MuselyWorksFragment) obj).getFaceImagePath();
            }
            return "";
        }

        protected String getShareText() {
            return "Check out the life-changing results of countless people " +
                    "who have used Musely FaceRx...The via #musely ";
        }

        protected String getShareTitle() {
            return "Check out these amazing results!";
        }

        /**
         * Runs the action at once when an uploaded URL is already cached; otherwise uploads the
         * face image and runs the action afterwards. If the local path is empty, nothing runs.
         */
        protected void shareWithImageUrl(Runnable runnable) {
            if (!TextUtils.isEmpty(shareImageUrl)) {
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
            String url = getShareImageLink();
            if (!TextUtils.isEmpty(url)) {
                uploadOnePhoto(url, runnable);
            }
        }

        /**
         * Wraps and uploads the file on a network thread. On success it caches the large URL and
         * posts the runnable through a view so it runs on that view's thread. If the upload gives
         * null, the runnable is not run and shareImageUrl stays empty, so the next tap tries
         * again.
         */
        protected void uploadOnePhoto(final String filePath, final Runnable runnable) {
            TrusperUtils.showEmptyProgress(getContext());
            NetworkThreadManager.getInstance().execute(() -> {
                MediaIdentifier mediaIdentifier = TrusperUtils.wrapOneImageFile(filePath);
                mediaIdentifier = MediaService.getInstance().uploadAsset(mediaIdentifier);
                if (mediaIdentifier != null) {
                    shareImageUrl = mediaIdentifier.getLargeURL();
                    sharePinterestButton.post(runnable);
                }
                TrusperUtils.dismissProgress();
            });
        }

        /**
         * Resolves the activity from obj, falling back to the one holding itemView; here obj is
         * the fragment, so its activity is used.
         */
        protected Activity getActivity() {
            if (obj instanceof Activity) {
                return (Activity) obj;
            } else if (obj instanceof Fragment) {
                return ((Fragment) obj).getActivity();
            } else {
                return TrusperUtils.getActivityFromView(itemView);
            }
        }

        /**
         * up = true slides the panel from 120dp to 0 and sets the down arrow; false slides it back
         * and sets the up arrow. Each slide lasts 300 ms.
         */
        public void showShareChildrenLayout(final boolean up) {
            shareTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, up ? R.drawable.down_grey_arrow_small : R.drawable.up_grey_arrow_small, 0);
            ObjectAnimator animator;
            if (up) {
                animator = ObjectAnimator.ofFloat(shareLayout, "translationY", TrusperUtils.dip2px(getContext(), 120), 0);
            } else {
                animator = ObjectAnimator.ofFloat(shareLayout, "translationY", 0, TrusperUtils.dip2px(getContext(), 120));
            }
            if (animator != null) {
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                    }
                });
                animator.start();
            }
        }

        /**
         * GONE also removes the space the button would take.
         */
        public void setLoadMoreButtonVisible(boolean visible) {
            loadMoreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the cached path while that file exists. Otherwise it renders faceLayout to a bitmap,
     * writes it to a new photo file, recycles the bitmap and caches the path. If the file is
     * deleted, the next call writes a new one.
     */
    public String getFaceImagePath() {
        if (!TextUtils.isEmpty(faceImagePath) && new File(faceImagePath).exists()) {
            return faceImagePath;
        }
        Bitmap bitmap = TrusperUtils.view2Bitmap(headerViewHolder.faceLayout);
        // This local shadows the field until it is stored at the end.
        String faceImagePath = TrusperUtils.getPhotoFileName().getAbsolutePath();
        TrusperUtils.getFilePathByBitmap(bitmap, faceImagePath, 100);
        // The bitmap is recycled once written, because only the file is kept.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        LogUtils.d(TAG, "Saved to " + faceImagePath);
        this.faceImagePath = faceImagePath;
        return faceImagePath;
    }
}
