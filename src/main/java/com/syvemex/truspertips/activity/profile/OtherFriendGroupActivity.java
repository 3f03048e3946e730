/*
 * Shows the friends and groups of another user, identified by a user id passed in the launching
 * intent, inside the two-tab friend/group screen. initData reads the id and first name from the
 * intent, builds one friend fragment and one group fragment for that id, and displays the friend
 * fragment first. Each nested fragment keeps the id in its arguments bundle and reads it back in
 * initData before the inherited setup runs. It then requests 15-item pages from the other-user
 * list service, paging forward from the last loaded item's sort key.
 */
package com.syvemex.truspertips.activity.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.decoration.GroupListItemDecoration;
import com.syvemex.truspertips.adpater.decoration.UserDividerItemDecoration;
import com.syvemex.truspertips.fragment.FriendFragment;
import com.syvemex.truspertips.fragment.GroupFragment;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.HashMap;
import java.util.Map;

public class OtherFriendGroupActivity extends FriendGroupActivity {

    private long userId;
    private String firstName;

    @Override
    protected void initData() {
        mTitle = new String[]{"Friends", "Groups"};
        setup();
        right.setVisibility(View.GONE);

        // Falls back to -1 when the intent carries no user id.
        userId = getIntent().getLongExtra(Constants.INTENT_USER_ID, -1L);
        firstName = getIntent().getStringExtra("firstName");
        // Without a first name the title keeps whatever the inherited setup gave it; with one, a
        // name X becomes "X's".
        if( firstName != null ) {
            title.setText(firstName + "'s");
        }
        OtherFriendGroupActivity.OtherFriendFragment friendFragment = new OtherFriendGroupActivity.OtherFriendFragment(userId);
        GroupFragment groupFragment = new OtherFriendGroupActivity.OtherGroupFragment(userId);
        // Order matters: index 0 is the friend fragment and index 1 the group fragment, matching
        // the order of mTitle.
        fragments = new Fragment[]{friendFragment, groupFragment};
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, friendFragment).commit();

    }


    /**
     * Loads the friend list of the user whose id is stored in this fragment's arguments rather
     * than the signed-in user's.
     */
    public static class OtherFriendFragment extends FriendFragment {
        private long userId;

        /**
         * The framework recreates fragments through this no-argument constructor, so the id has to
         * survive in the arguments bundle, not in a constructor field.
         */
        public OtherFriendFragment() {
        }

        public OtherFriendFragment(long userId) {
            Bundle bundle = new Bundle();
            bundle.putLong(Constants.INTENT_USER_ID, userId);
            setArguments(bundle);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_friend, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Marks the view as ready and visible before calling loadData, so its guard passes and
            // the first page loads as soon as the view exists.
            this.view = view;
            initViewEvent();
            initOver = true;
            isVisible = true;
            loadData();
        }

        @Override
        protected void loadData() {
            if (isVisible && initOver) {
                hasLoadedOnce = true;
                swipe.setRefreshing(true);
                getFriendData(false);
            }
        }

        @Override
        protected void initData() {
            // Read before super.initData so the inherited setup already sees the target user id.
            userId = getArguments().getLong(Constants.INTENT_USER_ID);
            super.initData();
            adapter.addHeaderView(null);
            // Swaps the inherited divider for one built from 5dp and 10dp measurements, only when
            // an inherited decoration exists.
            if (decoration != null) {
                recycler.removeItemDecoration(decoration);
                recycler.addItemDecoration(new UserDividerItemDecoration(getActivity(), TrusperUtils.dip2px(getActivity(), 5), TrusperUtils.dip2px(getActivity(), 10), false));
            }
        }

        @Override
        protected void getFriendData(boolean isRefresh) {
            Map<String, String> params = new HashMap<>();
            params.put("n", "15");
            // When not refreshing and items are already loaded, the last item's sort key goes in
            // "a" as a cursor. For example, with 15 friends shown, the 15th friend's key asks for
            // the next 15.
            if (!this.isRefresh) {
                if (userDataList != null && userDataList.size() > 0) {
                    params.put("a", userDataList.get(userDataList.size() - 1).getSortKey());
                }
            }
            userFriendsService.getOtherUserFriendsList(params, userId);
        }

    }


    public static class OtherGroupFragment extends GroupFragment {

        private long userId;

        public OtherGroupFragment() {
        }

        public OtherGroupFragment(long userId) {
            Bundle bundle = new Bundle();
            bundle.putLong(Constants.INTENT_USER_ID, userId);
            setArguments(bundle);
        }

        @Override
        protected void initData() {
            // Same ordering as the friend fragment: the id must be set before the inherited
            // initData runs.
            userId = getArguments().getLong(Constants.INTENT_USER_ID);
            super.initData();
            adapter.addHeaderView(null);
            if (decoration != null) {
                recycler.removeItemDecoration(decoration);
                recycler.addItemDecoration(new GroupListItemDecoration(getActivity(), TrusperUtils.dip2px(getActivity(), 10), false));
            }
        }

        @Override
        protected void getGroupData(boolean isRefresh) {
            Map<String, String> params = new HashMap<>();
            // Paging cursor works as for friends: outside a refresh, the last loaded group's sort
            // key is sent as "a".
            if (!this.isRefresh) {
                if (groupDataList != null && groupDataList.size() > 0) {
                    params.put("a", groupDataList.get(groupDataList.size() - 1).getSortKey());
                }
            }
            params.put("n", "15");
            userGroupsService.getOtherUserGroupsList(params, userId);
        }
    }
}
