/*
 * Lists saved debug accounts from DebugPrefs in a RecyclerView placed inside the base fragment's
 * buttonLayout, and lets the user log in, inspect, annotate or delete them. getLocalAccounts is
 * the single refresh path: it reloads the accounts into data, sorts them by sortkey with fixed
 * tie-breakers and updates the title. Memo edits, deletes and sort choices all end by calling it.
 * A row tap opens a login dialog, a long press opens a memo-or-delete dialog, and a long press on
 * the debug title bar opens the sort menu.
 */
package com.syvemex.truspertips.debug;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.activity.login.EmailLoginPopupActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DebugAccountsFragment extends DebugToolBaseFragment {

    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;
    /**
     * Shared with the adapter; getLocalAccounts refills it in place, so the adapter always reads
     * the same list.
     */
    protected List<DebugAccount> data = new ArrayList<>();

    /**
     * The first part of the stored login account pair, read in initView; each row is compared
     * against it when bound.
     */
    protected String loginAccount;

    @Override
    protected void initView() {
        super.initView();

        recyclerView = new RecyclerView(getContext());
        buttonLayout.addView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(DebugAccount.class, new SimpleVHDelegate() {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                TextView textView = new TextView(DebugAccountsFragment.this.getContext());
                // Rows have a fixed 40dp height and span the full width.
                textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, TrusperUtils.dip2px(DebugAccountsFragment.this.getContext(), 40)));
                textView.setGravity(Gravity.CENTER);

                class ViewHolder extends BasicViewHolder<DebugAccount> {

                    protected TextView textView;

                    public ViewHolder(View itemView) {
                        super(itemView);
                    }

                    @Override
                    public void initView(View root) {
                        textView = (TextView) root;
                    }

                    @Override
                    public void setData(DebugAccount data) {
                        super.setData(data);
                        if (data != null) {
                            textView.setText(data.toString());
                        }
                        // Highlights when the row text contains the environment flag (0 in dev, 1
                        // otherwise), a colon and loginAccount. With isDev true and loginAccount
                        // acct, it looks for 0:acct in whatever DebugAccount.toString prints. Both
                        // colors are set because row views are reused.
                        if (textView.getText().toString().contains((BuildEnvironmentManager.getInstance().isDev() ? "0" : "1") + ":" + loginAccount)) {
                            textView.setTextColor(Color.RED);
                        } else {
                            textView.setTextColor(Color.GRAY);
                        }
                    }

                }

                return new ViewHolder(textView);
            }
        });
        recyclerView.setAdapter(adapter);

        loginAccount = TaPersistentPreferences.getInstance(getContext()).getLoginAccountInfo().first;
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        setDebugTitleBarLongClick(view -> {
            showSortPopup(view);
            return true;
        });

        adapter.setOnItemClickLitener((view, pos) -> {
            if (pos >= 0 && pos < data.size()) {
                DebugAccount da = data.get(pos);
                if (da != null) {
                    String msg = String.format("Are you sure to login this account?\n%s", da.email);
                    // Compares da.dev with whether the header environment is d. For example, a dev
                    // account while the header reports another environment adds the warning line.
                    if (da.dev != "d".equalsIgnoreCase(BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment())) {
                        msg += "\nNotice: current environment may be different.";
                    }
                    TrusperUtils.getChooseDialog(getContext(), "Login", msg, "See Details", "Login",
                            () -> {
                                // DebugDataFragment is launched with no arguments, so the account
                                // is handed over through the static DebugTools.debugData, which is
                                // set first.
                                DebugTools.debugData = da;
                                IntentManager.CommonFragment.launchFragmentIntent(getContext(), DebugDataFragment.class, null, 0);
                            },
                            () -> loginAccount(da.email, da.password)
                    ).show();
                }
            }
        });
        adapter.setOnLongItemClickListener((view, pos) -> {
            if (pos >= 0 && pos < data.size()) {
                DebugAccount da = data.get(pos);
                if (da != null) {
                    String msg = String.format("Are you sure to delete this account or edit the memo?\n%s", da.email);
                    TrusperUtils.getChooseDialog(getContext(), "Delete", msg, "Memo", "delete",
                            () -> DebugTools.showInputDialog(getContext(), "Edit Memo", String.format("Input some memo for this account %s", da.email), "", da.memo, "Ok", "Cancel", new LoginRunnable() {
                                @Override
                                public void run() {
                                    super.run();
                                    // The dialog's input arrives in obj; only a String is saved as
                                    // the new memo. The list is then reloaded, so a memo sort
                                    // reflects the change.
                                    if (obj instanceof String) {
                                        String memo = (String) obj;
                                        da.memo = memo;
                                        DebugPrefs.getInstance(getActivity()).saveDebugAccount(da, false);
                                        getLocalAccounts();
                                    }
                                }
                            }, null),
                            () -> deleteAccount(da)
                    ).show();

                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("Environment: " + DebugTools.getCurrentEnv());

        // The default order is most recent login first.
        sortkey = SORT_KEY_LATEST;
        getLocalAccounts();
    }

    public static final String SORT_KEY_COUNTS = "counts";
    public static final String SORT_KEY_LATEST = "latest";
    public static final String SORT_KEY_MEMO = "memo";
    protected String sortkey;

    protected void getLocalAccounts() {
        setTitle(String.format("Environment: %s %s", DebugTools.getCurrentEnv(), TextUtils.isEmpty(sortkey) ? "" : " By " + sortkey));
        List<DebugAccount> accounts = DebugPrefs.getInstance(getContext()).getLocalDebugAccounts();
        data.clear();
        data.addAll(accounts);
        // Sorts by sortkey first; on a tie, tries latest, counts, memo and finally the unique key,
        // stopping at the first that differs. With sortkey counts, two accounts with 5 logins each
        // are then ordered by lastTime.
        Collections.sort(data, (o1, o2) -> {
            int comp = compare(o1, o2, sortkey);
            if (comp != 0) {
                return comp;
            } else {
                for (String key : Arrays.asList(SORT_KEY_LATEST, SORT_KEY_COUNTS, SORT_KEY_MEMO, "")) {
                    comp = compare(o1, o2, key);
                    if (comp != 0) {
                        break;
                    }
                }
            }
            return comp;
        });
        // data was reloaded and reordered as a whole, so the entire adapter is refreshed.
        adapter.notifyDataSetChanged();
        String title = "Environment: " + DebugTools.getCurrentEnv();
        // The final title reads, for example, "Environment: X Sort by: counts"; with an empty
        // sortkey only the environment is shown.
        setTitle(TextUtils.isEmpty(sortkey) ? title : title + " Sort by: " + sortkey);
    }

    /**
     * Every order is descending: a positive result places o2 before o1. Any key other than the
     * three constants, including the empty one, compares unique keys.
     */
    protected static int compare(DebugAccount o1, DebugAccount o2, String sortkey) {
        int comp = 0;
        // counts uses plain subtraction. latest reduces the long difference modulo
        // Integer.MAX_VALUE so the int cast keeps its sign: a difference of 3,000,000,000 becomes
        // 852,516,353, still positive.
        if (SORT_KEY_COUNTS.equals(sortkey))  //根据登录次数降序
            comp = o2.counts - o1.counts;
        else if (SORT_KEY_LATEST.equals(sortkey))  //根据最近登录时间降序
            comp = (int) ((o2.lastTime - o1.lastTime) % Integer.MAX_VALUE);
        else if (SORT_KEY_MEMO.equals(sortkey)) {  //根据备注降序
            // String.valueOf turns a null memo into the text null, so missing memos sort as that
            // word instead of throwing.
            comp = String.valueOf(o2.memo).compareTo(String.valueOf(o1.memo));
        } else {
            // Also reached for the empty key used as the last tie-breaker.
            comp = o2.getUniqueKey().compareTo(o1.getUniqueKey());
        }
        return comp;
    }

    protected void loginAccount(String email, String password) {
        // Does nothing unless both email and password are non-empty; otherwise passes them with
        // forceShow to EmailLoginPopupActivity, then calls finishInstantly.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            startActivity(new Intent(getContext(), EmailLoginPopupActivity.class)
                    .putExtra("forceShow", true).putExtra(Constants.INTENT_EMAIL, email).putExtra(Constants.INTENT_PASSWORD, password));
            finishInstantly();
        }
    }

    protected void deleteAccount(DebugAccount da) {
        // Reloads after deleting, so the row disappears and the order is recomputed.
        DebugPrefs.getInstance(getContext()).deleteDebugAccount(da);
        getLocalAccounts();
    }

    protected void showSortPopup(View v) {
        // Each button sets sortkey, reloads and dismisses the popup; "Sort by default" sets the
        // empty key, which orders by unique key first.
        new BasicPopup(getActivity()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                TextView textView = DebugAccountsFragment.this.createTextView("Sort by", contentLayout);
                textView.setTextSize(16);
                textView.setText(" Sort by" + sortkey);

                DebugAccountsFragment.this.createButton("Sort by counts", view -> {
                    sortkey = SORT_KEY_COUNTS;
                    getLocalAccounts();
                    dismiss();
                }, contentLayout);
                DebugAccountsFragment.this.createButton("Sort by latest", view -> {
                    sortkey = SORT_KEY_LATEST;
                    getLocalAccounts();
                    dismiss();
                }, contentLayout);
                DebugAccountsFragment.this.createButton("Sort by memo", view -> {
                    sortkey = SORT_KEY_MEMO;
                    getLocalAccounts();
                    dismiss();
                }, contentLayout);
                DebugAccountsFragment.this.createButton("Sort by default", view -> {
                    sortkey = "";
                    getLocalAccounts();
                    dismiss();
                }, contentLayout);
            }
        }.show(v);
    }
}
