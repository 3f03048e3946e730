/*
 * Lists whom a user follows or who follows them, switching between the two with a pair of tab
 * labels. initView ties one shared list to the adapter. show() empties that list, bolds the chosen
 * tab, and picks one of four UserApiService calls by tab and by whether a user was passed in. It
 * refills the list when the answer arrives, and a tap on a row opens that user's profile.
 */
package com.syvemex.truspertips.activity.profile;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.search.SearchUserRecyclerAdapter;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whom a user follows and who follows them (Constants.INTENT_USER, else the signed-in user):
 * two tabs, Following and Followers; Constants.INTENT_INDEX 1 opens Followers. A tap on a row
 * opens that user's profile.
 */
public class StoresFollowingsFollowersActivity extends BasicActivity {

    private TextView followingTab;
    private TextView followersTab;
    private SearchUserRecyclerAdapter adapter;
    /**
     * The adapter holds this same list, so it is always cleared and refilled in place, never
     * replaced.
     */
    private final List<UserData> users = new ArrayList<>();
    /**
     * Null means the signed-in user, which selects the "My" calls in show().
     */
    private UserData user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_stores_followings_followers);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        followingTab = findViewById(R.id.following_tab);
        followersTab = findViewById(R.id.followers_tab);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchUserRecyclerAdapter(this, users);
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        user = getIntent().getParcelableExtra(Constants.INTENT_USER);
        if (title != null) {
            title.setText(user != null ? user.getFullName() : getString(R.string.community_my_follows));
        }
        // Only index 1 opens Followers; any other value, or none, opens Following.
        show(getIntent().getIntExtra(Constants.INTENT_INDEX, 0) == 1);
    }

    @Override
    protected void setEvent() {
        followingTab.setOnClickListener(v -> show(false));
        followersTab.setOnClickListener(v -> show(true));
        adapter.setOnItemClickLitener((view, position) -> {
            UserData item = adapter.getItemData(position);
            if (item != null) {
                IntentManager.User.viewUserProfile(this, item.getUserId());
            }
        });
    }

    private void show(boolean followers) {
        followersTab.setTypeface(null, followers ? Typeface.BOLD : Typeface.NORMAL);
        followingTab.setTypeface(null, followers ? Typeface.NORMAL : Typeface.BOLD);
        // Emptied before the request so the previous tab's rows don't stay visible while loading.
        users.clear();
        adapter.notifyDataSetChanged();
        Map<String, String> params = new HashMap<>();
        // Every one of the four calls is sent "n" set to 50.
        params.put("n", "50");
        UserApiService api = ApiFactory.getTeapotApi(UserApiService.class);
        retrofit2.Call<MarketPlaceHttpResponseResult> call;
        if (user != null) {
            call = followers ? api.getOtherFollowers(user.getUserId(), params) : api.getOtherFollowing(user.getUserId(), params);
        } else {
            call = followers ? api.getMyFollowers(params) : api.getMyFollowing(params);
        }
        call.enqueue(new BasicHttpResultResponseCallback(this) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // The answer replaces the list rather than appending to it. Replies that are not a
                // List, or that arrive after the page began finishing, leave it as it is.
                if (obj instanceof List && !isFinishing()) {
                    users.clear();
                    // The elements are taken as UserData without a check.
                    users.addAll((List<UserData>) obj);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
