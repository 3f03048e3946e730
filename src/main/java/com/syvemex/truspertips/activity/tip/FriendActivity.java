/*
 * Loads friends through UserSafetyService and keeps them in friends, with their full names in the
 * parallel names list that backs a multiple-choice ArrayAdapter. When the right title text is
 * tapped, FriendModel entries are built for the checked rows. Both lists are filled together in
 * the service callback and indexed alike, so list position i, names[i] and friends[i] always refer
 * to the same user.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.FriendModel;
import com.syvemex.truspertips.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friend picker: the user's friends with check boxes. "Done" returns RESULT_OK with the starter's
 * extras and the chosen friends (FriendModel: id and name) under Constants.ACTION_FRIEND and
 * "friend" (the @-mention starters, "useType" 1, read the latter).
 */
public class FriendActivity extends BasicActivity {

    /**
     * Sent as the "n" parameter of the page's single friends request.
     */
    private static final int PAGE_SIZE = 100;

    private ListView listView;
    private TextView emptyView;
    /**
     * friends and names are kept index for index: the adapter shows names, and done reads friends.
     */
    private final List<UserData> friends = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private UserSafetyService friendsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friend);
        super.onCreate(savedInstanceState);
    }

    /**
     * Overridden with an empty body, so this page does nothing where the base class calls it.
     */
    @Override
    protected void setTitleUpperCase(TextView title) {
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.friend_picker_list);
        emptyView = findViewById(R.id.friend_picker_empty);
        // The adapter holds the names list itself, so filling that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The starter may relabel the done button; an empty or missing text keeps the layout's
        // label.
        String rightButtonText = getIntent().getStringExtra(Constants.INTENT_TITLE_RIGHT_BUTTON_TEXT);
        if (rightText != null && !TextUtils.isEmpty(rightButtonText)) {
            rightText.setText(rightButtonText);
        }
        friendsService = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // On failure, or when the list is null, the previous entries are kept; in every
                // case the empty view is updated below.
                if (msg.what == Constants.RESPONSE_SUCCESS && friendsService.userDataList != null) {
                    friends.clear();
                    names.clear();
                    for (UserData user : friendsService.userDataList) {
                        friends.add(user);
                        names.add(user.getFullName());
                    }
                    adapter.notifyDataSetChanged();
                }
                // For example, a successful reply with no users clears both lists and shows the
                // empty view.
                emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("n", String.valueOf(PAGE_SIZE));
        friendsService.getMyFriendsList(params);
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            rightText.setOnClickListener(v -> done());
        }
    }

    private void done() {
        ArrayList<FriendModel> chosen = new ArrayList<>();
        // getCheckedItemPositions returns null when the list has no choice mode, and the loop then
        // picks nothing.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < friends.size(); i++) {
            // Only positions that exist in friends are read, so check state beyond its end is
            // ignored.
            if (checked != null && checked.get(i)) {
                FriendModel friend = new FriendModel();
                friend.setUserId(friends.get(i).getId());
                friend.setName(friends.get(i).getFullName());
                chosen.add(friend);
            }
        }
        Intent data = new Intent();
        // The starter's own extras are copied into the result, so it gets them back alongside the
        // choice.
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        // The same list goes under both keys. With nothing checked, both hold an empty list rather
        // than being missing.
        data.putParcelableArrayListExtra(Constants.ACTION_FRIEND, chosen);
        data.putParcelableArrayListExtra("friend", chosen);
        setResult(RESULT_OK, data);
        finish();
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
