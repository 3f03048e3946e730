/*
 * Looks up the profile header's child views once from a given root view and keeps them in public
 * fields, so callers bind data by setting those views directly. Every lookup uses findViewById on
 * the root. Any view missing from the inflated layout therefore leaves its field null, and callers
 * must check for null before use. The expert tags block gets its own holder only when the layout
 * contains it. The one helper method shows or hides the description line based on its text.
 */
package com.syvemex.truspertips.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.ExpertTagsFlowLayoutVHD;

/**
 * Views of the user section at the top of a profile page: photo, name, follower / following /
 * friend counts, expert tags, the "about me" text and occupation.
 */
public class UserHeaderProfileViewHolder {
    public View rootView;
    public ImageView userImage;
    public View userImageLayout;
    public TextView userName;
    public TextView follower;
    public TextView following;
    public TextView friends;
    public ExpertTagsFlowLayoutVHD.ExpertTagsFlowLayoutViewHolder expertTagsVH;
    public View popupLayout;
    public TextView popupText;
    public TextView occupationView;
    public View museExclusiveView;
    public TextView descriptionView;

    public UserHeaderProfileViewHolder(View rootView) {
        this.rootView = rootView;
        userImage = rootView.findViewById(R.id.user_image);
        userImageLayout = rootView.findViewById(R.id.user_image_layout);
        userName = rootView.findViewById(R.id.user_name);
        follower = rootView.findViewById(R.id.followers);
        following = rootView.findViewById(R.id.following);
        friends = rootView.findViewById(R.id.friends);
        // The tags holder needs a non-null view, so it is built only when the layout has the tags
        // block; otherwise expertTagsVH stays null.
        View tags = rootView.findViewById(R.id.expert_tags);
        if (tags != null) {
            expertTagsVH = new ExpertTagsFlowLayoutVHD.ExpertTagsFlowLayoutViewHolder(tags);
        }
        popupLayout = rootView.findViewById(R.id.popup_layout);
        popupText = rootView.findViewById(R.id.popup_text);
        occupationView = rootView.findViewById(R.id.occupation);
        museExclusiveView = rootView.findViewById(R.id.muse_exclusive);
        descriptionView = rootView.findViewById(R.id.description);
    }

    /** Shows the user's "about me" text, or hides its line when empty. */
    public void setDescription(String description) {
        // Does nothing for layouts without a description view.
        if (descriptionView != null) {
            descriptionView.setText(description);
            // Null and "" both hide the line with GONE, which also removes the space it took in
            // the layout.
            descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        }
    }
}
