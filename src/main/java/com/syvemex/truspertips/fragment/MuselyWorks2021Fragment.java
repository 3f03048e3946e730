/*
 * Shows the contest card gallery: a two-column staggered grid of cards fetched page by page from a
 * deck, a name search with a delayed suggestion popup, a remaining-votes label and two lists of
 * 2020 winners. initData picks the deck, shows the end date, calls refresh and the two winner
 * loaders, and may open one card's detail popup from the cardId argument, while setEvent wires the
 * buttons, the search box and the vote-count observer. refresh resets paging and empties the grid,
 * getCards then appends pages, and searchCards either replaces the grid or hands its results to a
 * callback that fills the suggestion popup. The fields deck, fes, sortKey, randomSeed and
 * selectedCardId are shared state read by these request builders. The debug popup and the
 * debug-only handlers change deck and fes and then call refresh.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.syvemex.truspertips.api.netbean.CardPollCounts;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.CardApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.WeakHandler;
import com.syvemex.truspertips.vm.IntegerListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.popupWindows.PopupKeywordTips;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class MuselyWorks2021Fragment extends BasicFragment {

    protected View topBack;
    protected TextView voteLeftView;
    protected TextView howItWorksView;
    protected TextView loadMoreButton;
    protected TextView endTimeView;
    protected TextView endTime2View;
    protected TextView enterContentButton;
    public View searchBar;
    public EditText searchEdit;
    public View searchButton;
    protected RecyclerView recyclerView;
    /**
     * Backed by the data list passed to its constructor; refresh and searchCards call
     * adapter.clear() before new cards are added to data, and each change is followed by
     * notifyDataSetChanged.
     */
    protected BasicCommonAdapter adapter;
    protected MuselyWorksVHD.MuselyWorks2020ContestWinnersSections contest2020WinnerSection;
    /**
     * Receives posts from the suggestion Timer, so the search text is read and the popup shown
     * through this handler rather than on the Timer's own thread.
     */
    protected WeakHandler mHandler = new WeakHandler();
    /**
     * Raw list shared with the adapter; it holds the CardData items shown in the grid.
     */
    protected List data = new ArrayList();
    /**
     * Deck name sent with card requests. initData sets it, the debug tools may replace it, and
     * getCards restores the contest deck name whenever it is empty.
     */
    protected String deck;
    /**
     * Editorial status filter, sent as the "fes" option only when non-empty; the empty default
     * means no filter.
     */
    protected String fes = "";
    /**
     * Paging cursor. Empty means the first page; after each non-empty page it holds the last
     * card's sort key.
     */
    protected String sortKey = "";
    protected String keyword = "";
    /**
     * Id of the card picked from the suggestion list; 0 means none. The next full search moves
     * that card to the top and then resets this to 0.
     */
    protected int selectedCardId;
    protected PopupKeywordTips keywordTipsPopup;
    protected BasicAdapter<CardData> keywordTipsAdapter;
    protected List<CardData> suggestList;
    /**
     * Set by a suggestion click so that the text change caused by filling the box does not start
     * another suggestion lookup.
     */
    protected boolean isUserClicked;
    /**
     * Pending delayed suggestion lookup, or null when none is scheduled.
     */
    protected Timer timer;
    /**
     * Card id from the fragment arguments; a positive value makes initData open that card's detail
     * popup.
     */
    protected long initCardId;
    /**
     * Seed sent as "rs" with every page of one listing, so later pages send the same seed as the
     * first.
     */
    protected int randomSeed;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_musely_works_2021_layout;
    }

    @Override
    protected void initView() {
        topBack = findViewById(R.id.back);
        voteLeftView = (TextView) findViewById(R.id.vote_left);
        howItWorksView = (TextView) findViewById(R.id.how_it_works);
        endTimeView = (TextView) findViewById(R.id.end_time);
        endTime2View = (TextView) findViewById(R.id.end_time_2);
        enterContentButton = (TextView) findViewById(R.id.enter_contest);

        searchBar = findViewById(R.id.search_bar);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = findViewById(R.id.search_button);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action goes through the search button, so both paths share
                // one handler.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                   searchButton.performClick();
                }
                // True is returned for every action, so editor actions other than search are
                // consumed as well.
                return true;
            }
        });

        loadMoreButton = (TextView) findViewById(R.id.load_more);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new BasicCommonAdapter(getContext(), data);
        recyclerView.setItemAnimator(null);
        // Two vertical columns of cards with staggered heights.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // 20dp of item spacing, converted to pixels for the decoration.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 20)));

        // CardData items are drawn with MuselyWorksViewHolder; the override only adds the step
        // below to the default holder creation.
        adapter.register(CardData.class, new SimpleVHDelegate("CardData", MuselyWorksVHD.MuselyWorksViewHolder.class) {

            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                BasicViewHolder viewHolder = super.createItemViewHolder(parent);
                // Each holder keeps this fragment in its obj field, so holder code can call back
                // into it.
                viewHolder.obj = MuselyWorks2021Fragment.this;
                return viewHolder;
            }
        });

        suggestList = new ArrayList<>();
        keywordTipsPopup = new PopupKeywordTips(getContext());
        keywordTipsAdapter = new BasicAdapter<CardData>(getContext(), R.layout.layout_face_rx_musely_works_suggest_item) {
            @Override
            protected ViewHolderBasic createViewHolder(View v) {
                return new ViewHolderBasic<CardData>(v) {
                    public TextView nameView;
                    public TextView fromView;

                    @Override
                    protected void initView(View view) {
                        super.initView(view);
                        nameView = view.findViewById(R.id.name);
                        fromView = view.findViewById(R.id.from);
                    }

                    @Override
                    public void setData(CardData data) {
                        // A null item leaves the row's earlier text in place.
                        if(data!=null){
                            nameView.setText(data.getName());
                            String from = data.getState();
                            // A card's state is shown as "from <state>"; when it is empty the text
                            // is blanked so the row shows no origin left over from an earlier
                            // item.
                            if(!TextUtils.isEmpty(from)){
                                fromView.setText("from "+from);
                            }else{
                                fromView.setText("");
                            }
                        }
                    }
                };
            }
        };
        // The adapter is given this one list instance; getKeywordSuggest clears and refills it in
        // place and then notifies, so suggestList must not be reassigned.
        keywordTipsAdapter.setData(suggestList);
        keywordTipsPopup.getListView().setAdapter(keywordTipsAdapter);

        contest2020WinnerSection = new MuselyWorksVHD.MuselyWorks2020ContestWinnersSections(findViewById(R.id.contest_2020_winer));

        // Debug popup built in initWidget: a checkbox for the all-cards API, a deck group, an
        // editorial status group, a Save button and a button that opens the contest screen in
        // debug mode.
        debugPopupMenu = new BasicPopup(getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                int dpPadding = TrusperUtils.dip2px(MuselyWorks2021Fragment.this.getContext(), 20);
                contentLayout.setPadding(dpPadding,dpPadding,dpPadding,dpPadding);
                CheckBox allCardsApiView = new CheckBox(MuselyWorks2021Fragment.this.getContext());
                allCardsApiView.setText("All Cards api");
                contentLayout.addView(allCardsApiView);

                TextView deckLabel = new TextView(MuselyWorks2021Fragment.this.getContext());
                deckLabel.setText("Deck:");
                contentLayout.addView(deckLabel);
                // Each label is paired with the value at the same index; Save reads that value
                // back through getTag as the deck name, with "" for All.
                List<CheckBox> decks = DebugTools.createGroupTextViews(contentLayout, ()->{
                    return new CheckBox(MuselyWorks2021Fragment.this.getContext());
                }, Arrays.asList("All", "MuselyWorks 2020", "MuselyWorks 2021", "MuselyWorks 2020 Leader Board"), Arrays.<Object>asList("", "mw20", "mw21", "mw20lb"));
                for(CheckBox deckBox : decks){
                    // Checking one box unchecks the rest of its group, so the group acts like
                    // radio buttons; unchecking a box does nothing, so a group can end up with
                    // none checked.
                    deckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if(isChecked) {
                            setSelected(decks, buttonView.getText().toString());
                        }
                    });
                }

                TextView fesLabel = new TextView(MuselyWorks2021Fragment.this.getContext());
                fesLabel.setText("Editorial Status:");
                contentLayout.addView(fesLabel);
                // Same pairing as the deck group, with status codes as the values and "" for All.
                List<CheckBox> fesList = DebugTools.createGroupTextViews(contentLayout, ()->{
                    return new CheckBox(MuselyWorks2021Fragment.this.getContext());
                }, Arrays.asList("All", "Approved", "Pending", "Rejected"), Arrays.<Object>asList("", "a", "p", "r"));
                for(CheckBox fesBox : fesList){
                    fesBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if(isChecked) {
                            setSelected(fesList, buttonView.getText().toString());
                        }
                    });
                }

                Button button = new Button(MuselyWorks2021Fragment.this.getContext());
                button.setAllCaps(false);
                button.setText("Save");
                contentLayout.addView(button);
                button.setOnClickListener(v->{
                    // deck changes only when some deck box is checked, otherwise it keeps its old
                    // value; fes falls back to "" when no status box is checked.
                    debugAllCardsApi = allCardsApiView.isChecked();
                    CheckBox deckCb = getSelectedCheckBox(decks);
                    if(deckCb != null) {
                        deck = (String) deckCb.getTag();
                    }

                    CheckBox fesCb = getSelectedCheckBox(fesList);
                    if(fesCb != null) {
                        fes = (String) fesCb.getTag();
                    } else {
                        fes = "";
                    }

                    dismiss();
                    // The popup is closed first, then the grid reloads with the new deck and
                    // status.
                    MuselyWorks2021Fragment.this.refresh();
                });

                button = new Button(MuselyWorks2021Fragment.this.getContext());
                button.setAllCaps(false);
                button.setText("Contest 2021");
                contentLayout.addView(button);
                button.setOnClickListener(v->{
                    Bundle bundle = new Bundle();
                    // The debug flag is passed to the contest screen in its arguments.
                    bundle.putBoolean("debug", true);
                    IntentManager.CommonFragment.launchFragmentIntent(MuselyWorks2021Fragment.this.getContext(),MuselyWorks2021ContestFragment.class, bundle, 0);
                    dismiss();
                });
            }

            // Boxes are matched by their visible text, so the labels within one group must be
            // distinct.
            protected void setSelected(List<CheckBox> list, String text) {
                for(CheckBox cb : list) {
                    if(cb.getText().toString().equals(text)) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                }
            }

            // Returns the first checked box in list order, or null when none is checked.
            protected CheckBox getSelectedCheckBox(List<CheckBox> list) {
                for(CheckBox cb : list) {
                    if(cb.isChecked()) {
                        return cb;
                    }
                }
                return null;
            }
        };
    }

    protected BasicPopup debugPopupMenu;

    @Override
    protected void initData() {
        // The contest deck is the default; the debug tools may change it later.
        deck = MuselyHelper.getMuselyWorksContest2021DeckName();
        Bundle bundle = getArguments();
        if(bundle != null) {
            // getLong gives 0 when the key is absent, which skips the detail popup below.
            initCardId = bundle.getLong("cardId");
        }
        long endTime = MuselyHelper.getMuselyWorksContest2021EndTime();
        // endTime is in milliseconds; with 0 or less the end date view keeps its layout text.
        if(endTime > 0) {
            endTimeView.setText(String.format("Ends %s", new SimpleDateFormat("MMM dd, yyyy").format(new Date(endTime))));
        }
        setTitleBarVisible(false);
        // refresh loads the first page and the vote count; the two winner loaders run in parallel
        // with it.
        refresh();
        get2020ContestGrandWinners();
        get2020ContestMuseWinners();

        if(initCardId > 0) {
            // getCardDetails sets the fetched CardData as obj before calling run, and the popup is
            // launched with "old" set to true.
            getCardDetails(initCardId, new LoginRunnable() {
                @Override
                public void run() {
                    if(obj instanceof CardData){
                        CardData data = (CardData) obj;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constants.INTENT_DATA, data);
                        bundle.putBoolean("old", true);
                        IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(),MuselyWorksResultDetailPopupFragment.class, bundle, 0);
                    }
                }
            });
        }
    }

    @Override
    protected void setEvent() {
        // getMyPollCounts posts the remaining-vote count to this live data, and each new value
        // redraws the label.
        SingleViewModelProviders.ofViewModel(IntegerListViewModel.class).getMuselyWorksVoteLeftData().observe(this, left->{
            updateVoteLeftView(left);
        });

        enterContentButton.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(),MuselyWorks2021ContestFragment.class, null, 0);
        });

        // Debug handler that opens the contest screen with the debug flag, like the Contest 2021
        // button in the debug popup.
        DebugTools.setViewDebug(enterContentButton, v->{
            Bundle bundle = new Bundle();
            bundle.putBoolean("debug", true);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(),MuselyWorks2021ContestFragment.class, bundle, 0);
        }, "Debug");

        topBack.setOnClickListener(v->{
            finishInstantly();
        });

        searchButton.setOnClickListener(v->{
            // A typed search clears any earlier suggestion pick, so the results are not reordered
            // by it; a blank box reloads the full listing instead.
            selectedCardId = 0;
            String keyword = searchEdit.getText().toString().trim();
            if(keyword.length() > 0){
                hideSoftKeyboard();
                searchCards(keyword);
            }else{
                refresh();
            }
        });

        loadMoreButton.setOnClickListener(v->{
            // Next page; getCards uses the sortKey and randomSeed left by the previous page.
            getCards();
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change cancels the pending lookup and starts a new 400 ms timer,
                // so a burst of quick typing such as "a", "ab", "abc" runs a single lookup for
                // "abc".
                if (s.length() > 0) {
                    cancelDelayTimer();
                    if (!isUserClicked && s.length() >= 1) {//只允许1个字符以上启动关键字检索
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the Timer's thread, so it posts to
                                // mHandler instead of reading the EditText there; the text is read
                                // when the post runs, not when the timer was set.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getKeywordSuggest(searchEdit.getText().toString().trim());
                                    }
                                });
                            }
                        }, 400);
                    }
                }
                // Cleared after every change, so only the one change that directly follows a
                // suggestion click is skipped.
                isUserClicked = false;
            }
        });

        keywordTipsPopup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cancelDelayTimer();
                // Set before setText below, because setText fires afterTextChanged, which must not
                // schedule a new lookup for the chosen name.
                isUserClicked = true;
                Object object = parent.getItemAtPosition(position);
                if (object instanceof CardData) {
                    CardData cardData = (CardData) object;
                    String keyword = cardData.getName();
                    if (keywordTipsPopup.isShowing()) {
                        keywordTipsPopup.dismiss();
                    }
                    // Remembered so the search that follows moves this card to the top of the
                    // results.
                    selectedCardId = cardData.getId();

                    searchEdit.setText(keyword);
                    searchEdit.setSelection(keyword.length());
                    searchCards(keyword);
                }
            }
        });

        // These handlers are attached only when the debug tools are enabled.
        if(DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(topBack, v->{
                IntentManager.CommonFragment.launchFragmentIntent(getContext(),MuselyWorksFragment.class, null, 0);
            }, "Old Version");
            DebugTools.setViewDebug(voteLeftView, v->{
                TrusperUtils.showAlertDialog(String.format("Deck: %s\nStatus: %s", deck, fes), getContext());
            }, "Status Left");
            DebugTools.setViewDebug(howItWorksView, v->{
                if(debugPopupMenu!=null){
                    debugPopupMenu.show(v);
                }
            }, "Debug menus.");
            DebugTools.setViewDebug(searchButton, v->{
                // Switches between "mw21" and "fm": "mw21" becomes "fm", and any other value,
                // including "fm", becomes "mw21".
                deck = "mw21".equals(deck)?"fm":"mw21";
                refresh();
            }, "switch Deck");
        }

        howItWorksView.setOnClickListener(v->{
            TrusperUtils.showStaticPopup(v, R.layout.layout_musely_works_2021_how_it_works, true);
        });
    }

    /**
     * Shown only while the contest has not ended. With left = 1 the text reads "1 Vote Left", with
     * 3 it reads "3 Votes Left", and with 0 it reads "0 Vote Left" because only counts above 1 get
     * the plural.
     */
    protected void updateVoteLeftView(int left) {
        if(MuselyHelper.isMuselyWorksContest2021NotEnd()){
            voteLeftView.setText(String.format("%d Vote%s Left", left, left>1?"s":""));
            voteLeftView.setVisibility(View.VISIBLE);
        }else{
            voteLeftView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels a scheduled lookup that has not run yet and clears the field, so the next keystroke
     * starts a fresh timer.
     */
    protected void cancelDelayTimer() {
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    public void scrollToPosition(int position){
        recyclerView.scrollToPosition(position);
    }

    /**
     * Clearing sortKey makes getCards fetch a first page with a new random seed; selectedCardId is
     * reset and the 2020 winners section is hidden before the reload.
     */
    protected void refresh() {
        sortKey = "";
        adapter.clear();
        adapter.notifyDataSetChanged();
        selectedCardId = 0;
        contest2020WinnerSection.setVisibility(View.GONE);
        getCards();
        getMyPollCounts();
    }

    /**
     * Fetches one card by id. On success the CardData is handed to the runnable through setObj and
     * run; a failure only shows a debug toast naming the id.
     */
    public void getCardDetails(long cardId, LoginRunnable runnable) {
        ApiFactory.getTeapotApi(CardApiService.class).getCardById((int) cardId).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                super.onSucceed(result, object);
                if (object instanceof CardData) {
                    CardData card = (CardData) object;
                    if(runnable != null) {
                        runnable.setObj(card);
                        runnable.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object object) {
                super.onFailed(result, object);
                TrusperUtils.showDebugToast("Not found card " + cardId);
            }
        });
    }

    /**
     * Appends one page to the grid. Without a sortKey it starts a new listing with a fresh seed,
     * and with one it continues from that key using the same seed.
     */
    protected void getCards() {
        hideSoftKeyboard();
        TrusperUtils.showEmptyProgress(getContext());
        Map<String, String> options = new HashMap<>();
        if(!TextUtils.isEmpty(sortKey)) {
            options.put("a", sortKey);
        } else {
            // In the single case where nextInt returns Integer.MIN_VALUE, Math.abs keeps it
            // negative, and like a seed of 0 it is then left out of the request by the check
            // below.
            randomSeed = Math.abs(new Random().nextInt());
        }
        // pageSize is sent as "n" only when positive; otherwise the request carries no size.
        if(pageSize > 0) {
            options.put("n", String.valueOf(pageSize));
        }

        if(randomSeed > 0) {
            options.put("rs", String.valueOf(randomSeed));
        }

        if(TextUtils.isEmpty(deck)) {
            deck = MuselyHelper.getMuselyWorksContest2021DeckName();
        }

        if(!TextUtils.isEmpty(fes)) {
            options.put("fes", fes);
        }
        Call<MarketPlaceHttpResponseResult> call = ApiFactory.getTeapotApi(CardApiService.class).getCardsFromDeck(deck, options);
        // With the debug tools on and the all-cards box saved, the deck request is replaced by
        // getAllCards, filtered by "ct:<deck>"; a Retrofit Call is not sent until enqueue, so the
        // first call simply goes unused.
        if(DebugTools.shouldShowDebugTool()&&debugAllCardsApi) {//查取所有数据
            if(!TextUtils.isEmpty(deck)) {
                options.put("fft", "ct:"+deck);
            }
            call = ApiFactory.getTeapotApi(CardApiService.class).getAllCards(options);
        }
        call.enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof CardDataList) {
                 List<CardData> list = ((CardDataList)object).getCardList();
                    if (list != null && !list.isEmpty()) {
                        // The last card's sort key becomes the cursor for the next load-more
                        // request.
                        sortKey = list.get(list.size() - 1).getSortKey();
                        data.addAll(list);
                        adapter.notifyDataSetChanged();

                        // The button stays visible only when a full page came back: with pageSize
                        // 20, a page of 20 shows it and a page of 13 hides it.
                        loadMoreButton.setVisibility(pageSize > 0 && list.size() == pageSize ? View.VISIBLE: View.GONE);
                    } else {
                        // An empty or null page leaves the grid unchanged and hides load more.
                        loadMoreButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                super.onFinish(result, object);
                // onFinish runs after success or failure, so the progress shown at the start is
                // always dismissed.
                TrusperUtils.dismissProgress();
            }
        });
    }

    private boolean debugAllCardsApi;

    /**
     * Full search: a null runnable makes searchCards replace the grid with the results.
     */
    protected void searchCards(String keyword) {
        searchCards(keyword, null);
    }

    /**
     * Suggestion search: it passes a runnable, so the results fill the popup and the grid is not
     * touched.
     */
    protected void getKeywordSuggest(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (keyword.length() > 0) {
                searchCards(keyword, new LoginRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        if(obj instanceof List) {
                            List<CardData> cards = (List<CardData>) obj;
                            suggestList.clear();
                            suggestList.addAll(cards);
                            if(suggestList.size() > 0) {
                                // The width is taken from the search box only once, on the first
                                // time the popup has none.
                                if(keywordTipsPopup.getPopupWidth() <= 0) {
                                    keywordTipsPopup.setPopupWidth(searchEdit.getWidth());
                                }
                                // Up to five 40dp rows tall: for example, 8 suggestions give 5 ×
                                // 40dp = 200dp, and the rest are reached by scrolling.
                                keywordTipsPopup.setPopupHeight(Math.min(suggestList.size(), 5)*TrusperUtils.dip2px(getContext(), 40));
                                keywordTipsPopup.showDialog(searchEdit);
                                keywordTipsAdapter.notifyDataSetChanged();
                            } else {
                                // No suggestions closes the popup if it is open.
                                if(keywordTipsPopup.isShowing()) {
                                    keywordTipsPopup.dismiss();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Two modes. With no runnable the results replace the grid, and with one they go to the
     * runnable as its obj; an empty keyword reloads the full listing in either mode.
     */
    protected void searchCards(String keyword, LoginRunnable runnable) {
        if(TextUtils.isEmpty(keyword)) {
            refresh();
            return;
        }

        // Only full searches show progress, hide load more and close the keyboard; suggestion
        // lookups run without any of these.
        if(runnable == null) {
            TrusperUtils.showEmptyProgress(getContext());
            loadMoreButton.setVisibility(View.GONE);
            hideSoftKeyboard();
        }

        Map<String, String> options = new HashMap<>();
        if(runnable == null) {
            // "su" = "0" is sent only with full searches, never with suggestion lookups.
            options.put("su", "0");
        }
        // Both modes ask for at most 20 cards, and search results have no load-more paging.
        options.put("n", "20");
        if(!TextUtils.isEmpty(fes)) {
            options.put("fes", fes);
        }
        // The current deck is applied as a "ct:<deck>" filter, as in the debug all-cards request.
        if(!TextUtils.isEmpty(deck)) {
            options.put("fft", "ct:"+deck);
        }
        ApiFactory.getTeapotApi(CardApiService.class).findCardsByNamePrefix(keyword, options).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof CardDataList) {
                    List<CardData> list = ((CardDataList)object).getCardList();
                    if(runnable != null) {
                        runnable.setObj(list);
                        runnable.run();
                    } else {
                        // An empty or null result leaves the grid showing its earlier cards.
                        if (list != null && !list.isEmpty()) {
                            adapter.clear();
                            // move the card picked from the suggestions to the top
                            if(list.size() > 1 && selectedCardId > 0) {
                                // The search starts at index 1 because a card already at index 0
                                // needs no move. For example, with [A, B, C] and C picked, the
                                // list becomes [C, A, B].
                                for(int i=1;i<list.size();i++) {
                                    CardData cardData = list.get(i);
                                    if(cardData.getId() == selectedCardId) {
                                        list.remove(cardData);
                                        list.add(0, cardData);
                                        break;
                                    }
                                }
                            }
                            data.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        // The pick is used once; later searches do not reorder the results.
                        selectedCardId = 0;
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                super.onFinish(result, object);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Loads the 2020 grand winners from the fixed deck "mw20gp", with no options, and passes the
     * list to the winners section.
     */
    protected void get2020ContestGrandWinners() {
        Map<String, String> options = new HashMap<>();
        ApiFactory.getTeapotApi(CardApiService.class).getCardsFromDeck("mw20gp", options).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof CardDataList) {
                    List<CardData> list = ((CardDataList)object).getCardList();
                    contest2020WinnerSection.setGrandWinners(list);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                super.onFinish(result, object);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Same as the grand winners loader, but it reads deck "mw20mp" and passes the list to the
     * section as muse winners.
     */
    protected void get2020ContestMuseWinners() {
        Map<String, String> options = new HashMap<>();
        ApiFactory.getTeapotApi(CardApiService.class).getCardsFromDeck("mw20mp", options).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof CardDataList) {
                    List<CardData> list = ((CardDataList)object).getCardList();
                    contest2020WinnerSection.setMuseWinners(list);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                super.onFinish(result, object);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Always asks about the contest deck from MuselyHelper rather than the deck field, so the
     * debug deck switches do not change which deck's votes are counted.
     */
    protected void getMyPollCounts() {
        Map<String, String> options = new HashMap<>();
        ApiFactory.getTeapotApi(CardApiService.class).getMyPollCounts(MuselyHelper.getMuselyWorksContest2021DeckName(), options).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof CardPollCounts) {
                    int left = ((CardPollCounts)object).getRemain();
                    // postValue hands the count to the observer set up in setEvent, which calls
                    // updateVoteLeftView.
                    SingleViewModelProviders.ofViewModel(IntegerListViewModel.class).getMuselyWorksVoteLeftData().postValue(left);
                }
            }
        });
    }

}
