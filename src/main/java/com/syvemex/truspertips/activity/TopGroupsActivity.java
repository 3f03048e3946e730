/*
 * Asks the group service for all groups with "n" set to "50" and lists them; tapping a group opens
 * its profile. initView binds a GroupAdapter to the groups list, and the adapter shares that list.
 * initData therefore refills the same list in place and notifies the adapter, instead of handing
 * it a new list. setEvent uses adapter, so initView has to run before it.
 */
package com.syvemex.truspertips.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.profile.GroupAdapter;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.GroupApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top groups (the search page's shortcut): all groups; a tap opens the group's page.
 */
public class TopGroupsActivity extends BasicActivity {

    private GroupAdapter adapter;
    /**
     * The list is final and shared with the adapter. It is only cleared and refilled, never
     * replaced.
     */
    private final List<GroupData> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter(groups);
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        if (title != null) {
            title.setText(R.string.community_top_groups);
        }
        Map<String, String> params = new HashMap<>();
        params.put("n", "50");
        ApiFactory.getTeapotApi(GroupApiService.class).getAllGroups(params).enqueue(new BasicHttpResultResponseCallback(this) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // A result that is not a list leaves the shown groups as they were. An answer that
                // arrives while the activity is finishing is ignored as well.
                if (obj instanceof List && !isFinishing()) {
                    groups.clear();
                    groups.addAll((List<GroupData>) obj);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener((view, position) -> {
            // The tapped item is looked up through the adapter, and null items are skipped. The
            // group's id goes to GroupProfileActivity under INTENT_GROUP_ID.
            GroupData group = adapter.getItemData(position);
            if (group != null) {
                startActivity(new Intent(this, GroupProfileActivity.class).putExtra(Constants.INTENT_GROUP_ID, group.getId()));
            }
        });
    }
}
