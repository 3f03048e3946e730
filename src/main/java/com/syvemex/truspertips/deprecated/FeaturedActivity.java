/*
 * Shows featured tips as a plain list of titles, loaded once from TipsService. Two lists are kept
 * side by side: the adapter's titles for display, and tips for the click handler. The click
 * handler looks up the tapped row's tip by position, so every add must go to both lists.
 */
package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Featured page: the featured tips, one a row; a tap opens the tip. The title is the "title" extra.
 */
public class FeaturedActivity extends BasicActivity {

    private ArrayAdapter<String> adapter;
    private final List<MessageData> tips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_featured);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Starts with an empty backing list that grows only through adapter.add in onSucceed.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.featured_list)).setAdapter(adapter);
        if (title != null) {
            // A missing extra gives null, which shows as an empty title.
            title.setText(getIntent().getStringExtra("title"));
        }
    }

    @Override
    protected void initData() {
        Map<String, String> params = new HashMap<>();
        // Asks the server for 20 tips; the count is sent as a string.
        params.put("n", "20");
        TipsService.getInstance().getFeaturedTipList(params, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Data that is not a List is ignored. Items that are not MessageData are skipped
                // for both lists, so row i and tips.get(i) are always the same tip.
                if (data instanceof List) {
                    for (Object item : (List) data) {
                        if (item instanceof MessageData) {
                            tips.add((MessageData) item);
                            adapter.add(((MessageData) item).getTitle());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens the tip at the tapped row's position, relying on the matched lists above, with
     * "Featured" as the label passed to IntentManager.
     */
    @Override
    protected void setEvent() {
        ((ListView) findViewById(R.id.featured_list)).setOnItemClickListener((parent, view, position, id) ->
                IntentManager.Tip.view(getContext(), tips.get(position), "Featured", null, null));
    }
}
