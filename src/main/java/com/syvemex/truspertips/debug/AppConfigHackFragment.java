/*
 * A debug screen that lists the app's original config entries and lets the user override them by
 * key. The original entries are read on a background thread, sorted by key and shown in the
 * RecyclerView. The overrides come from TaAppConfigHackManager as a key-to-model map and are shown
 * as text rows in hackedLayout. Save and Remove change that map, call saveHackedAppConfig and
 * rebuild the rows. Find steps through matching keys, Export copies the overrides as JSON, and
 * Fetch asks the server again and then reloads through the Load button. The trimmed key typed by
 * the user is kept in the shared field `key`, which the adapter reads to highlight rows.
 */
package com.syvemex.truspertips.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.business.base.InitializationService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppConfigHackFragment extends BasicFragment implements View.OnClickListener {
    ClipboardManager clipBoard;
    LinearLayout hackedLayout;
    CheckBox checkBox;
    EditText editKey;
    EditText editValue;
    Button clearButton;
    Button saveButton;
    Button removeButton;
    Button findButton;
    Button fetchButton;
    Button exportButton;
    Button loadButton;
    RecyclerView recyclerView;
    /**
     * Passed to the adapter in initView and refreshed in place with clear and addAll, so the
     * adapter is never handed a new list.
     */
    List<AppConfigHackModel> originalAppConfigs = new ArrayList<>();
    /**
     * Overrides keyed by config key, taken from the manager with true in initData. Save and Remove
     * change it; Export and updateHackedLayout read it.
     */
    HashMap<String, AppConfigHackModel> hackedAppConfigs;
    /**
     * Index of the last row that find scrolled to; -1 makes the next search start from the top. It
     * is reset whenever the key text changes and when no further match exists.
     */
    int lastFindPosition = -1;
    Adapter adapter;
    /**
     * Trimmed key text, set by the text watcher and read by Adapter.setData for highlighting; it
     * stays null until the key field first changes, which TextUtils.isEmpty handles.
     */
    String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_config_hack, null);
        initViewEvent();
        return rootView;
    }

    @Override
    protected void initView() {
        clipBoard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        hackedLayout = (LinearLayout) findViewById(R.id.hacked);
        checkBox = (CheckBox) findViewById(R.id.check);
        editKey = (EditText) findViewById(R.id.key);
        editValue = (EditText) findViewById(R.id.value);
        clearButton = (Button) findViewById(R.id.clear);
        saveButton = (Button) findViewById(R.id.save);
        removeButton = (Button) findViewById(R.id.remove);
        exportButton = (Button) findViewById(R.id.export);
        fetchButton = (Button) findViewById(R.id.fetch);
        loadButton = (Button) findViewById(R.id.load);
        findButton = (Button) findViewById(R.id.find);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setEvent dereferences the adapter and the buttons, so it relies on them being assigned
        // here first.
        adapter = new Adapter(getContext(), originalAppConfigs);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A 1dp light-gray divider between rows.
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 1), getResources().getColor(R.color.light_gray));
        decoration.setHideBoundarySpace(true);
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void initData() {
        setTitle("App Config Hacked");
        // This must be loaded before updateHackedLayout, which iterates the map.
        hackedAppConfigs = TaAppConfigHackManager.getInstance().getHackedAppConfigs(true);
        // Asynchronous: the list is filled later on the UI thread, so find can see an empty list
        // until then.
        getOriginalAppConfigs();
        updateHackedLayout();

        DebugTools.showDebugTool(getActivity(), false, false);
    }

    @Override
    protected void setEvent() {
        // Emptying editKey also fires the text watcher, which disables the key-dependent buttons.
        clearButton.setOnClickListener(v -> {
            editKey.setText("");
            editValue.setText("");
            checkBox.setChecked(false);
        });
        saveButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Copies the entry as a "key": "value" pair. The editors are filled only when the
                // clicked key contains the current key text, ignoring case. An empty field matches
                // every key. With "time" typed, clicking "timeout_ms" fills the editors, while
                // clicking "retry" only copies.
                if (view.getTag() instanceof AppConfigHackModel) {
                    AppConfigHackModel model = (AppConfigHackModel) view.getTag();
                    copyToClipboard(String.format("\"%s\": \"%s\"", model.key, model.value));
                    Toast.makeText(getContext(), "Copied.", Toast.LENGTH_SHORT).show();
                    if (model.key.toLowerCase().contains(editKey.getText().toString().toLowerCase())) {
                        checkBox.setChecked(model.enable);
                        editKey.setText(model.key);
                        editValue.setText(model.value);
                    }
                }
            }
        });

        editKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A changed key invalidates the previous search position, so the next Find starts
                // from the top.
                lastFindPosition = -1;
                key = s.toString().trim();
                // A blank or whitespace-only key disables Clear, Save, Remove and Find.
                final boolean enable = key.length() > 0 ? true : false;
                clearButton.setEnabled(enable);
                saveButton.setEnabled(enable);
                removeButton.setEnabled(enable);
                findButton.setEnabled(enable);
            }
        });
        findButton.setOnClickListener(v -> find(editKey.getText().toString().trim()));
        fetchButton.setOnClickListener((v) -> {
            TrusperUtils.showEmptyProgress(getContext());
            MuselyHelper.fetchAppConfig();
            // The no-argument Handler binds to the looper of the thread running this click
            // listener, the main thread, so the UI calls below are made on it.
            InitializationService.getInstance().setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The progress dialog is dismissed for any message this handler receives, but
                    // only RESPONSE_SUCCESS triggers the reload through the Load button.
                    TrusperUtils.dismissProgress();
                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                        TrusperUtils.showToast("Fetch App configs from Server succeed.");
                        loadButton.performClick();
                    }
                }
            });
            MuselyHelper.fetchAppConfig();
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before every button action handled here.
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.export: {
                // HashMap values have no defined order, so the exported JSON array order is
                // arbitrary.
                ArrayList<AppConfigHackModel> list = new ArrayList<>(hackedAppConfigs.values());
                copyToClipboard(TaAppConfigHackManager.toJson(list));
                Toast.makeText(getContext(), "Copied to the Clipboard.", Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.load:
                getOriginalAppConfigs();
                break;
            case R.id.remove:
                modify(false);
                break;
            case R.id.save:
                modify(true);
                break;
        }
    }

    /**
     * With edit true, the entry for the key is put into the map with the value and the checkbox
     * state, replacing any entry with the same key. With edit false, the key is removed, or a
     * toast is shown if it is absent. An empty key only shows a toast and changes nothing.
     * Otherwise saveHackedAppConfig runs, the rows are rebuilt and the editors are emptied, even
     * when Remove found nothing.
     */
    private void modify(boolean edit) {
        String key = editKey.getText().toString().trim();
        String value = editValue.getText().toString().trim();
        if (TextUtils.isEmpty(key)) Toast.makeText(getContext(), "Key can not be empty", Toast.LENGTH_SHORT).show();
        else {
            if (edit) {
                hackedAppConfigs.put(key, new AppConfigHackModel(key, value, checkBox.isChecked()));

            } else {
                if (hackedAppConfigs.containsKey(key)) hackedAppConfigs.remove(key);
                else Toast.makeText(getContext(), "Remove: Key not found.", Toast.LENGTH_SHORT).show();
            }
            TaAppConfigHackManager.getInstance().saveHackedAppConfig(null);
            updateHackedLayout();
            editKey.setText("");
            editValue.setText("");
        }
    }

    /**
     * Rebuilds the rows from scratch, one TextView per override, with disabled entries drawn in
     * gray.
     */
    private void updateHackedLayout() {
        hackedLayout.removeAllViews();
        for (AppConfigHackModel value : hackedAppConfigs.values()) {
            final TextView textView = new TextView(getContext());
            textView.setTextIsSelectable(true);
            textView.setMinHeight(TrusperUtils.dip2px(getContext(), 40));
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setTag(value);
            textView.setText(String.format("%s: %s", value.key, value.value));
            textView.setMaxLines(5);
            if (!value.enable) textView.setTextColor(Color.GRAY);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting editKey fires the text watcher, which resets lastFindPosition to -1.
                    // The find call therefore jumps to the first matching row in the list.
                    if (v.getTag() instanceof AppConfigHackModel) {
                        AppConfigHackModel model = (AppConfigHackModel) v.getTag();
                        checkBox.setChecked(model.enable);
                        editKey.setText(model.key);
                        editValue.setText(model.value);
                        find(model.key);
                    }
                }
            });
            hackedLayout.addView(textView);
        }
    }

    /**
     * Reads the entries off the UI thread, then applies them through recyclerView.post. A null or
     * empty result leaves the current list untouched. Nothing is applied while the activity is
     * gone or finishing.
     */
    private void getOriginalAppConfigs() {
        TrusperUtils.showEmptyProgress(getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppConfigHackModel> newList = TaAppConfigHackManager.getInstance().getOriginalAppConfigs();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (newList != null && newList.size() > 0) {
                                originalAppConfigs.clear();
                                originalAppConfigs.addAll(newList);
                                // String.compareTo is case-sensitive, so uppercase keys sort
                                // first: "Zeta" comes before "alpha".
                                Collections.sort(originalAppConfigs, new Comparator<AppConfigHackModel>() {
                                    @Override
                                    public int compare(AppConfigHackModel model1, AppConfigHackModel model2) {
                                        return model1.key.compareTo(model2.key);
                                    }
                                });
                                adapter.notifyDataSetChanged();
                            }
                            TrusperUtils.dismissProgress();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Searches for the first index above lastFindPosition whose key contains the text, ignoring
     * case. Jumps of more than 20 rows scroll instantly; shorter ones scroll smoothly. With
     * matches at 3 and 40 and a position of -1, the first call smooth-scrolls to 3 (offset 4). The
     * second jumps to 40 (offset 37). The third finds nothing more and resets to -1, so the fourth
     * returns to 3.
     */
    protected void find(String key) {
        hideSoftKeyboard();
        if (!TextUtils.isEmpty(key)) {
            for (int i = 0; i < originalAppConfigs.size(); i++) {
                if (originalAppConfigs.get(i).key.toLowerCase().contains(key.toLowerCase())) {
                    if (lastFindPosition < i) {
                        int offset = Math.abs(i - lastFindPosition);
                        lastFindPosition = i;
                        if (lastFindPosition >= 0 && lastFindPosition < originalAppConfigs.size()) {
                            if (offset > 20) recyclerView.scrollToPosition(lastFindPosition);
                            else recyclerView.smoothScrollToPosition(lastFindPosition);
                            return;
                        }
                    }
                }
            }
            // No further match: refresh and start over from the top on the next search
            adapter.notifyDataSetChanged();
            lastFindPosition = -1;
        }
    }

    /**
     * The map field shadows the fragment's field of the same name. Rows are colored from this map,
     * which is fetched with false when the adapter is created.
     */
    private class Adapter extends BasicAdvancedAdapter<AppConfigHackModel> {
        HashMap<String, AppConfigHackModel> hackedAppConfigs = TaAppConfigHackManager.getInstance().getHackedAppConfigs(false);

        public Adapter(Context context, List<AppConfigHackModel> list) {
            super(context, list);
        }

        @Override
        protected BasicViewHolder<AppConfigHackModel> onCreateBasicViewHolder(View view, int viewType) {
            return new BasicViewHolder<AppConfigHackModel>(view) {
                @Override
                public void setData(AppConfigHackModel model) {
                    if (model != null && itemView instanceof TextView) {
                        TextView textView = (TextView) itemView;
                        textView.setText(String.format("%s: %s", model.key, model.value));
                        textView.setTag(model);
                        // An override with the same key that is enabled turns the row red; a
                        // disabled or absent override leaves it black.
                        AppConfigHackModel model1 = hackedAppConfigs.get(model.key);
                        if (model1 != null && model1.enable) textView.setTextColor(Color.RED);
                        else textView.setTextColor(Color.BLACK);

                        // The match runs against the whole "key: value" text, so hits in the value
                        // are highlighted too, unlike find, which checks keys only. Typing alone
                        // does not rebind rows, so highlights change only when rows are bound
                        // again, for example by scrolling or a notifyDataSetChanged call.
                        if (!TextUtils.isEmpty(key) && textView.getText().toString().toLowerCase().contains(key.toLowerCase()))
                            textView.setBackgroundColor(Color.YELLOW);
                        else textView.setBackgroundResource(0);
                    }
                }

                @Override
                public void initView(View view) {

                }
            };
        }

        @Override
        protected View createItemView(ViewGroup viewGroup, int viewType) {
            // setData only draws into the row when itemView is a TextView, which this method
            // guarantees.
            final TextView textView = new TextView(viewGroup.getContext());
            textView.setTextIsSelectable(true);
            textView.setMinHeight(TrusperUtils.dip2px(viewGroup.getContext(), 40));
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return textView;
        }
    }

    private void copyToClipboard(String text) {
        // The copied text also serves as the clip's label.
        ClipData clipData = ClipData.newPlainText(text, text);
        clipBoard.setPrimaryClip(clipData);
    }
}
