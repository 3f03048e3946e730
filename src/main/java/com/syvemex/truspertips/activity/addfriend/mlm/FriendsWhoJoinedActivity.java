/*
 * Shows a fetched list of users as rows and opens a user's profile when a row is tapped.
 * Subclasses change only the default title and the request address, through getPageTitle and
 * getListUrl. initView binds the adapter to the shared users list, initData sets the title and
 * issues one GET request whose result replaces that list, and setEvent wires the row taps. The
 * list and the adapter are the same objects for the page's whole life, so updates are made in
 * place and then announced with notifyDataSetChanged.
 */
package com.syvemex.truspertips.activity.addfriend.mlm;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.search.SearchUserRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends who joined through the user's invites (from the add-friends page's counter). A tap
 * on a row opens that user's profile. Other user lists of the invite and challenge pages are
 * this page with another title and address.
 */
public class FriendsWhoJoinedActivity extends BasicActivity {

    private SearchUserRecyclerAdapter adapter;
    /**
     * Handed to the adapter in initView; responses clear and refill it in place instead of
     * swapping in a new list.
     */
    private final List<UserData> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_list);
        super.onCreate(savedInstanceState);
    }

    /** The page's title: the "title" extra, else its own. */
    protected String getPageTitle() {
        return getString(R.string.community_friends_who_joined);
    }

    /** The address of the user list. */
    protected String getListUrl() {
        return SystemApi.GET_MY_INVITED_USERS;
    }

    @Override
    protected void initView() {
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchUserRecyclerAdapter(this, users);
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // A non-empty INTENT_TITLE_TEXT extra wins over getPageTitle; a null or empty extra falls
        // back to it.
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (title != null) {
            title.setText(TextUtils.isEmpty(pageTitle) ? getPageTitle() : pageTitle);
        }
        // The body is parsed as a list of UserData. Only the success path is handled here, so on
        // failure the list keeps whatever it held, which is nothing on first load.
        ServiceRequest.request("GET", getListUrl(), null, false, ServiceRequest.listOf(UserData.class),
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Skipped when the page is already finishing, so a late response does not
                        // touch a page that is closing.
                        if (data instanceof List && !isFinishing()) {
                            users.clear();
                            users.addAll((List<UserData>) data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener((view, position) -> {
            // A null item is ignored, so the tap does nothing.
            UserData user = adapter.getItemData(position);
            if (user != null) {
                IntentManager.User.viewUserProfile(this, user.getUserId());
            }
        });
    }
}
