/*
 * Binds one activity-feed entry to a row. The holder looks up its avatar, text and time views once
 * in initView and fills them from a MessageData in setData. A tap on the row opens the author's
 * profile. onClick reads the mData that super.setData stored, so after recycling a click follows
 * the row's current entry.
 */
package com.syvemex.truspertips.adpater.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * Rows of the activity feed (likes, comments, follows...).
 */
public class ActivitiesRecyclerAdapter {

    /**
     * One activity: who did it (avatar), what happened (the message body) and when; a tap opens the
     * user's profile.
     */
    public static class NewActivityViewHolder extends BasicViewHolder<MessageData> {
        /**
         * These stay null when the layout lacks the id, which is why setData checks each one
         * before writing to it.
         */
        protected ImageView imageView;
        protected TextView contentView;
        protected TextView timeView;

        public NewActivityViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            imageView = findViewById(R.id.image);
            contentView = findViewById(R.id.content);
            timeView = findViewById(R.id.time);
            view.setOnClickListener(this);
        }

        @Override
        public void setData(MessageData data) {
            super.setData(data);
            // A null entry is still recorded by super.setData above before returning.
            if (data == null) {
                return;
            }
            UserData user = data.getUserData();
            if (contentView != null) {
                String name = user != null ? user.getFullName() : null;
                // With no name the body stands alone; otherwise the name leads, so name X and body
                // "liked your tip" give "X liked your tip".
                contentView.setText(TextUtils.isEmpty(name) ? data.getBody() : name + " " + data.getBody());
            }
            if (timeView != null && data.getCreatedTime() != null) {
                timeView.setText(TrusperUtils.formatTime(data.getCreatedTime().getTime()));
            }
            if (imageView != null && user != null && user.getMediaIdentifier() != null) {
                TaImageLoader.load2(mContext, user.getMediaIdentifier().getMainURL(), imageView);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Only a click on the whole row opens the profile, and only when the entry has an
            // author.
            if (v == itemView && mData != null && mData.getUserData() != null) {
                IntentManager.User.viewUserProfile(mContext, mData.getUserData().getUserId());
            }
        }
    }
}
