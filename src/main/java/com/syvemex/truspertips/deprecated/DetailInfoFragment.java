/*
 * Shows a tip's description with up to four contact entries (phone, email, location, website)
 * whose value appears in one shared text view. The MessageInfo comes from the fragment arguments.
 * initData colours each icon by whether its field is present, collapses the contact row when none
 * is, and preselects the first available entry. Tapping an entry slides a marker image from its
 * last x position (start) to the tapped entry (to). When the slide ends, the small icon for the
 * entry under the new position is shown.
 */
package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.tip.MessageInfo;

@Deprecated
public class DetailInfoFragment extends BasicFragment implements Animation.AnimationListener {

    private View rootView;

    private TextView description;

    private TextView moreTextView;
    private TextView showView;
    private TextView phoneView;
    private TextView emailView;
    private TextView locationView;
    private TextView webSiteView;

    private ImageView tranView;

    private LinearLayout infoLayout;

    private ImageButton translateMap;
    private ImageButton translatePhone;
    private ImageButton translateEmail;
    private ImageButton translateWeb;

    /**
     * X offsets in pixels for the marker slide; start begins at 0 and takes the value of to after
     * each animation, so the next slide starts where the last one ended.
     */
    private float start;
    private float to;

    /**
     * Set only in initData, when the matching field is non-empty; each one decides whether tapping
     * its entry does anything.
     */
    private boolean havePhone = false;
    private boolean haveWeb = false;
    private boolean haveLocation = false;
    private boolean haveEmail = false;


    private MessageInfo messageInfo;

    /**
     * Starts at 0, so the entry preselected in initData is not recorded and tapping it first still
     * animates.
     */
    private int lastClickId;

    /**
     * The info travels in the arguments, so it is back when the fragment is re-created from saved
     * state.
     */
    public static Fragment newInstance(MessageInfo info) {
        DetailInfoFragment fragment = new DetailInfoFragment();
        Bundle bundle = new Bundle();
        // The key must match the one initData reads back.
        bundle.putSerializable("messageInfo", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, container, false);
        initViewEvent();
        return rootView;
    }

    @Override
    protected void initView() {
        description = rootView.findViewById(R.id.detail_second_description);
        moreTextView = rootView.findViewById(R.id.info_title);
        showView = rootView.findViewById(R.id.info_show);
        phoneView = rootView.findViewById(R.id.info_phone);
        emailView = rootView.findViewById(R.id.info_email); //email
        locationView = rootView.findViewById(R.id.info_map);
        webSiteView = rootView.findViewById(R.id.info_website);
        tranView = rootView.findViewById(R.id.info_con);

        infoLayout = rootView.findViewById(R.id.fragment_info_layout);

        translateMap = rootView.findViewById(R.id.translate_map);
        translatePhone = rootView.findViewById(R.id.translate_phone);
        translateEmail = rootView.findViewById(R.id.translate_email);
        translateWeb = rootView.findViewById(R.id.translate_website);
        // All four icons stay hidden until initData selects one or an animation ends.
        translateEmail.setVisibility(View.GONE);
        translatePhone.setVisibility(View.GONE);
        translateWeb.setVisibility(View.GONE);
        translateMap.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Fails with a NullPointerException if the fragment was built without arguments; a null
        // info returns early and leaves the views at their layout defaults.
        messageInfo = (MessageInfo) getArguments().getSerializable("messageInfo");
        if (messageInfo == null) {
            return;
        }

        description.setText(messageInfo.getInfoStr());

        // With an empty name, the title keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(messageInfo.getName())){
            moreTextView.setVisibility(View.VISIBLE);
            moreTextView.setText(messageInfo.getName());
        }

        // Each icon is drawn above its label, teal when the field is present and grey otherwise.
        int emailDrawableRes = R.drawable.email_grey;
        if (!TextUtils.isEmpty(messageInfo.getEmail())) {
            emailDrawableRes = R.drawable.email_teal;
            haveEmail = true;
        }
        emailView.setCompoundDrawablesWithIntrinsicBounds(0, emailDrawableRes, 0, 0);

        int locationDrawableRes = R.drawable.address_grey;
        if (!TextUtils.isEmpty(messageInfo.getLocation())) {
            haveLocation = true;
            locationDrawableRes = R.drawable.address_teal;
        }
        locationView.setCompoundDrawablesWithIntrinsicBounds(0, locationDrawableRes, 0, 0);

        int webRes = R.drawable.at_icon_grey;
        if (!TextUtils.isEmpty(messageInfo.getMoreinfo())) {
            haveWeb = true;
            webRes = R.drawable.at_icon_teal;
        }
        webSiteView.setCompoundDrawablesWithIntrinsicBounds(0, webRes, 0, 0);

        int phoneDrawable = R.drawable.phone_grey;
        if (!TextUtils.isEmpty(messageInfo.getPhone())) {
            phoneDrawable = R.drawable.phone_teal;
            havePhone = true;
        }
        phoneView.setCompoundDrawablesWithIntrinsicBounds(0, phoneDrawable, 0, 0);

        if (!haveEmail && !haveLocation && !havePhone && !haveWeb){
            infoLayout.setVisibility(View.GONE);
        }else {
            infoLayout.setVisibility(View.VISIBLE);
        }

        // With the contact row showing, the description is capped at 10 lines, and at 20 without
        // it.
        if (infoLayout.getVisibility() == View.VISIBLE){
            description.setMaxLines(10);
        }else {
            description.setMaxLines(20);
        }
        // Makes link spans in the description respond to taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        //show the first available entry: phone, email, location, then website
        tranView.setVisibility(View.GONE);
        // If every flag is false, showView keeps its layout text and no icon is shown.
        if (havePhone) {
            showView.setText(messageInfo.getPhone());
            showPhoneView();
        } else if (haveEmail) {
            showView.setText(messageInfo.getEmail());
            showEmailView();
        } else if (haveLocation) {
            showView.setText(messageInfo.getLocation());
            showMapView();
        } else if (haveWeb) {
            showView.setText(messageInfo.getMoreinfo());
            showWebView();
        }
    }

    @Override
    protected void setEvent() {
        phoneView.setOnClickListener(clickListener);
        emailView.setOnClickListener(clickListener);
        locationView.setOnClickListener(clickListener);
        webSiteView.setOnClickListener(clickListener);
    }

    private void translate(View clickView) {
        // Integer division applies to the width: a view at x 300 with width 150 gives to = 350.
        to = clickView.getX() + clickView.getWidth() / 3;
        TranslateAnimation animation = new TranslateAnimation(start, to, 0f, 0f);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        // The repeat count is 0, so the reverse mode never takes effect.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(this);
        // TranslateAnimation moves the marker relative to its own layout position, so start and to
        // are offsets from that spot, not absolute coordinates.
        tranView.setAnimation(animation);
        animation.startNow();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the same entry twice in a row is ignored.
            if (lastClickId == view.getId()) {
                return;
            }
            // A tap on an entry with no data still updates lastClickId but changes nothing on
            // screen.
            if (view == emailView && haveEmail) {
                showView.setText(messageInfo.getEmail());
                translate(view);
            }
            if (view == phoneView && havePhone) {
                showView.setText(messageInfo.getPhone());
                translate(view);
            }
            if (view == locationView && haveLocation) {
                showView.setText(messageInfo.getLocation());
                translate(view);
            }
            if (view == webSiteView && haveWeb) {
                showView.setText(messageInfo.getMoreinfo());
                translate(view);
            }
            lastClickId = view.getId();
        }
    };

    @Override
    public void onAnimationStart(Animation animation) {
        // The marker shows during the slide while every icon is hidden.
        tranView.setVisibility(View.VISIBLE);
        translatePhone.setVisibility(View.INVISIBLE);
        translateEmail.setVisibility(View.INVISIBLE);
        translateMap.setVisibility(View.INVISIBLE);
        translateWeb.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Saving to as start makes the next slide begin at this end point, before the marker is
        // cleared and hidden.
        start = to;
        animation.cancel();
        tranView.clearAnimation();
        tranView.setVisibility(View.GONE);
        showTranSlate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * INVISIBLE keeps the other icons' space, so the row does not shift; the other three show
     * methods follow the same pattern.
     */
    private void showEmailView() {
        translateEmail.setVisibility(View.VISIBLE);
        translatePhone.setVisibility(View.INVISIBLE);
        translateWeb.setVisibility(View.INVISIBLE);
        translateMap.setVisibility(View.INVISIBLE);
    }

    private void showPhoneView() {
        translatePhone.setVisibility(View.VISIBLE);
        translateWeb.setVisibility(View.INVISIBLE);
        translateEmail.setVisibility(View.INVISIBLE);
        translateMap.setVisibility(View.INVISIBLE);
    }

    private void showWebView() {
        translateWeb.setVisibility(View.VISIBLE);
        translatePhone.setVisibility(View.INVISIBLE);
        translateEmail.setVisibility(View.INVISIBLE);
        translateMap.setVisibility(View.INVISIBLE);
    }

    private void showMapView() {
        translateMap.setVisibility(View.VISIBLE);
        translatePhone.setVisibility(View.INVISIBLE);
        translateEmail.setVisibility(View.INVISIBLE);
        translateWeb.setVisibility(View.INVISIBLE);
    }

    private void showTranSlate() {
        // The bounds are strict: with email spanning 300 to 450, a start of 350 shows the email
        // icon. A start exactly on an edge, or in none of the spans, leaves every icon hidden.
        if (start > emailView.getLeft() && start < emailView.getRight()) {
            //show email image
            showEmailView();
        }
        if (start > phoneView.getLeft() && start < phoneView.getRight()) {
            showPhoneView();
        }
        if (start > webSiteView.getLeft() && start < webSiteView.getRight()) {
            showWebView();
        }
        if (start > locationView.getLeft() && start < locationView.getRight()) {
            showMapView();
        }
    }

}
