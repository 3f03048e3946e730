/*
 * Inflates the menu layout into the root when it is empty, then keeps references to the header,
 * badges and fold-out parts so the owning screen can show, hide or fill them. Taps are not handled
 * here: setOnClickListener hands one listener to every id in MENU_IDS that exists in the layout,
 * and that listener tells entries apart by view id. hasRedDot summarises three of the badges, and
 * updateUserView switches the header between signed-in and signed-out.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.custom.FunctionButtonCellView;

/**
 * The side menu of the older main pages: the user's header, the menu entries (whose taps go to the
 * listener given to setOnClickListener), the fold-out "my tips" and "challenges" lists and the red
 * dots of notifications, orders and settings.
 */
public class SlidingMenuViewHolder extends CustomBaseViewHolder {

    /**
     * An entry missing from this array gets no tap listener. Ids absent from the current layout
     * are skipped, so one array serves layouts that contain only some of the entries.
     */
    protected static final int[] MENU_IDS = {
            R.id.become_a_muse, R.id.cart, R.id.cart_img, R.id.challenge_view, R.id.create_a_tip,
            R.id.daily_challenge, R.id.edit_my_info, R.id.egifts, R.id.followers, R.id.following,
            R.id.friends, R.id.group_buy_view, R.id.groups, R.id.login_sign_up, R.id.main_header_img,
            R.id.my_collections, R.id.my_muse_code_view, R.id.my_orders_view, R.id.my_referral_code,
            R.id.my_rewards_view, R.id.my_subscriptions_view, R.id.my_tips_view, R.id.my_treatments_view,
            R.id.notification_view, R.id.search_view, R.id.settings_view, R.id.share_earn_view,
            R.id.slide_header_img, R.id.stay_save_view, R.id.tip_challenge, R.id.tips_i_created,
            R.id.tips_i_liked, R.id.tips_my_drafts, R.id.update_version, R.id.weekly_challenge};

    public ImageView headerImage;
    public TextView userNameView;
    public View loginSignUpView;
    public BadgeView notificationBadge;
    public BadgeView ordersBadge;
    public BadgeView settingsBadge;
    /**
     * Not part of hasRedDot; only the notification, orders and settings badges decide the red dot.
     */
    public BadgeView cartBadge;
    public FunctionButtonCellView groupsTxt;
    public View groupBuyView;
    public View myTipsChildrenView;
    public ImageView myTipsArrow;
    public View challengeChildrenView;
    public ImageView challengesArrow;
    public View becomeAMuse;
    public View myReferralCodeView;

    public SlidingMenuViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_sliding_menu);
        // Any of these lookups gives null when the layout lacks that id, which is why
        // updateUserView and isShown check each view before using it.
        headerImage = (ImageView) findViewById(R.id.slide_header_img);
        userNameView = (TextView) findViewById(R.id.user_name);
        loginSignUpView = findViewById(R.id.login_sign_up);
        notificationBadge = (BadgeView) findViewById(R.id.notification_badge);
        ordersBadge = (BadgeView) findViewById(R.id.orders_badge);
        settingsBadge = (BadgeView) findViewById(R.id.settings_badge);
        cartBadge = (BadgeView) findViewById(R.id.cart_badge);
        groupsTxt = (FunctionButtonCellView) findViewById(R.id.groups);
        groupBuyView = findViewById(R.id.group_buy_view);
        myTipsChildrenView = findViewById(R.id.my_tips_children);
        myTipsArrow = (ImageView) findViewById(R.id.my_tips_arrow);
        challengeChildrenView = findViewById(R.id.challenge_children);
        challengesArrow = (ImageView) findViewById(R.id.challenges_arrow);
        becomeAMuse = findViewById(R.id.become_a_muse);
        myReferralCodeView = findViewById(R.id.my_referral_code);
    }

    /**
     * Every menu entry present in the menu reports its taps to the listener.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // Calling this again replaces the listener on each entry rather than adding a second one,
        // because a View holds a single click listener.
        for (int id : MENU_IDS) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public boolean hasRedDot() {
        // Example: only the orders badge being VISIBLE gives true. Badges that are INVISIBLE or
        // GONE, or absent from the layout, count as not shown.
        return isShown(notificationBadge) || isShown(ordersBadge) || isShown(settingsBadge);
    }

    protected boolean isShown(View view) {
        // Checks only the view's own visibility flag, unlike View.isShown, which also requires
        // every ancestor to be visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the signed-in user (name and picture), or the sign-up entry when there is none.
     */
    public void updateUserView(UserData user) {
        if (loginSignUpView != null) {
            // A null user is treated as signed out: the sign-up entry is shown, the name is set to
            // an empty string and the picture is removed.
            loginSignUpView.setVisibility(user == null ? View.VISIBLE : View.GONE);
        }
        if (userNameView != null) {
            userNameView.setText(user != null ? user.getFullName() : "");
        }
        if (headerImage != null) {
            if (user != null && user.getMediaIdentifier() != null) {
                TaImageLoader.load2(getContext(), user.getMediaIdentifier().getMainURL(), headerImage);
            } else {
                // Clearing the drawable stops a previous user's picture from staying after
                // sign-out, or when the new user has no media.
                headerImage.setImageDrawable(null);
            }
        }
    }
}
