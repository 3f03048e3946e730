/*
 * Builds an invite-friends screen with a list of share channels and a footer of invite statistics.
 * onCreate logs analytics and sets the layout. initView inflates the footer with placeholder
 * counts, and initData loads the share texts, attaches the channel adapter and requests the invite
 * statistics that fill the footer. setEvent wires the listeners. Tapping a channel leads to a
 * per-channel method that picks a random share text, either fills or removes its {sl} link
 * placeholder, logs INVITE_FRIEND and hands off to another app or screen.
 */
package com.syvemex.truspertips.activity.addfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pinterest.pinit.PinIt;
import com.pinterest.pinit.PinItListener;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addfriend.mlm.FriendsWhoJoinedActivity;
import com.syvemex.truspertips.activity.addfriend.mlm.PointsEarnedFromInvitesActivity;
import com.syvemex.truspertips.activity.addfriend.mlm.WhoMyFriendsInvitedActivity;
import com.syvemex.truspertips.activity.addtip.EditTextBasicActivity;
import com.syvemex.truspertips.adpater.addfriend.ChannelPinnedAdapter;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.business.ViewMyProfileService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.utils.twitter.TwitterActivity;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.pinnedList.PinnedSectionListView;
import com.syvemex.truspertips.widget.popupWindows.ImageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every channel method reads appShareTextArray, which initData fills, so channel taps only work
 * after initData has run. The Facebook post path continues in onActivityResult, and the email path
 * keeps its server template in emailSubject and emailBody between taps.
 */
@Deprecated
public class MLMAddFriendsActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Inflated without a parent and added to the list as a footer, so the statistics and their
     * buttons scroll with the channel rows.
     */
    private View footerView;
    private TextView title, smsButton, emailButton, facebookButton, trusperButton, moreButton, howItWorkButton;
    private PinnedSectionListView listView;
    private ImageDialog imageDialog;
    private LinearLayout whoMyFriendsInvitedButton, friendWhoJoinedButton, pointsEarnedFromInvitesButton, pointsHintPopupButton;
    private TextView pointsEarnedFromInvites, numberFriendsWhoJoined, numberPeopleMyFriendsInvited;

    private AppConfigDBManager appConfigDBManager;

    /**
     * appShareText holds the raw configured share texts. appShareTextArray holds one candidate
     * message per '|'-separated piece; for example "A|B {sl}" becomes ["A", "B {sl}"].
     */
    private String appShareText;
    private String[] appShareTextArray;

    private String inviteToGroupUrl;

    private ViewMyProfileService viewMyProfileService;

    private ChannelPinnedAdapter channelAdapter;
    private ArrayList<String> parentItems = new ArrayList<String>();
    private ArrayList<Object> childItems = new ArrayList<Object>();

    private GroupData groupData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When "from" is present, both ADD_FRIEND_VIEW_SHOWN and CLICK_INVITE_FRIEND_BUTTON are
        // logged. Only the first event carries "extra".
        groupData = getIntent().getParcelableExtra(Constants.INTENT_GROUP);
        String from =getIntent().getStringExtra("from");
        String extra=getIntent().getStringExtra("EXTRA");
        getIntent().getStringExtra("EXTRAFROM");
        if(!TextUtils.isEmpty(from)){
            Map<String,String> param=new HashMap<String, String>();
            param.put("From",from);
            if(!TextUtils.isEmpty(extra)){
                param.put("extra", extra);
            }
            GlobalAnalytics.getInstance().log("ADD_FRIEND_VIEW_SHOWN",param);
        }else{
            GlobalAnalytics.getInstance().log("ADD_FRIEND_VIEW_SHOWN");
        }
        if(!TextUtils.isEmpty(from)){
            Map<String,String> param=new HashMap<String, String>();
            param.put("From",from);
            GlobalAnalytics.getInstance().log("CLICK_INVITE_FRIEND_BUTTON",param);
        }
        // The layout is set before super.onCreate, so any view lookup that runs during the
        // superclass's onCreate finds this screen's views.
        setContentView(R.layout.activity_mlm_add_friends);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_activity_add_friend, null);

        back = (ImageButton) findViewById(R.id.comment_title_left);
        howItWorkButton = (TextView) footerView.findViewById(R.id.how_it_work);
        imageDialog = new ImageDialog(this, R.drawable.how_it_works);

        pointsHintPopupButton = (LinearLayout) footerView.findViewById(R.id.points_hint_popup_button);
        pointsEarnedFromInvites = (TextView) footerView.findViewById(R.id.points_earned_from_invites);
        numberFriendsWhoJoined = (TextView) footerView.findViewById(R.id.number_friends_who_joined);
        numberPeopleMyFriendsInvited = (TextView) footerView.findViewById(R.id.number_people_my_friends_invited);

        // Each counter shows an underlined 0 until the invite-data response in initData replaces
        // it. If the request fails, the 0 stays.
        pointsEarnedFromInvites.setText(Html.fromHtml("<u>" + 0 + "</u>"));
        numberFriendsWhoJoined.setText(Html.fromHtml("<u>" + 0 + "</u>"));
        numberPeopleMyFriendsInvited.setText(Html.fromHtml("<u>" + 0 + "</u>"));

        pointsEarnedFromInvitesButton = (LinearLayout) footerView.findViewById(R.id.points_earned_from_invites_button);
        friendWhoJoinedButton = (LinearLayout) footerView.findViewById(R.id.friend_who_joined_button);
        whoMyFriendsInvitedButton = (LinearLayout) footerView.findViewById(R.id.who_my_friends_invited_button);

        appConfigDBManager = new AppConfigDBManager(getContext());

        listView = (PinnedSectionListView) findViewById(R.id.channelList);

        listView.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        appShareText = AppConfigHelper.getAppShareText(getContext());
        // The split takes a regex, so the pipe must be escaped. Each channel method calls
        // Random.nextInt(length), which needs at least one element in this array.
        appShareTextArray = appShareText.split("\\|");
        channelAdapter = new ChannelPinnedAdapter(getActivity());
        listView.setAdapter(channelAdapter);

        // The Handler is built on the UI thread, so handleMessage runs there and may update the
        // footer labels directly. The progress indicator is dismissed for every message, but only
        // MSG_SUCCESS updates anything.
        this.viewMyProfileService = new ViewMyProfileService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TrusperUtils.dismissProgress();
                switch (msg.what) {
                    case ServiceRequest.MSG_SUCCESS:
                        // The response is read as {"invd": {"pe", "nui", "ndui"}}. These map to
                        // points earned, friends who joined and people my friends invited. A
                        // missing or null key leaves that label unchanged, and a JSON parse error
                        // is swallowed, which keeps the current values.
                        if (msg.obj != null) {
                            LogUtils.log("viewMyProfileService.getMyInviteData()", msg.obj.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                if (!jsonObject.isNull("invd")) {
                                    JSONObject invd = jsonObject.getJSONObject("invd");

                                    if (!invd.isNull("pe")) {
                                        pointsEarnedFromInvites.setText(Html.fromHtml("<u>" + invd.getInt("pe") + "</u>"));
                                    }

                                    if (!invd.isNull("nui")) {
                                        numberFriendsWhoJoined.setText(Html.fromHtml("<u>" + invd.getInt("nui") + "</u>"));
                                    }

                                    if (!invd.isNull("ndui")) {
                                        numberPeopleMyFriendsInvited.setText(Html.fromHtml("<u>" + invd.getInt("ndui") + "</u>"));
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        break;
                }
            }
        });
        viewMyProfileService.getMyInviteData();
    }


    /**
     * getActivity and getContext both return this activity. That is why inviteFriendFromTwitter
     * can cast getContext() to Activity.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * The footer views are not list items, so they go through onClick. The channel rows go through
     * onItemClick.
     */
    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        howItWorkButton.setOnClickListener(this);
        pointsHintPopupButton.setOnClickListener(this);
        pointsEarnedFromInvitesButton.setOnClickListener(this);
        friendWhoJoinedButton.setOnClickListener(this);
        whoMyFriendsInvitedButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }


    /**
     * Only a RESULT_OK reply to the message editor started by inviteFriendFromFacebook leads to a
     * post. A cancelled editor posts nothing and logs nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.EDIT_TEXT_WITH_DATA: {
                    GlobalAnalytics.getInstance().log("ADD_FRIENDS_FACEBOOK");
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("Channel", "Facebook");
                    GlobalAnalytics.getInstance().log("INVITE_FRIEND", param);
                    // The share link is sent separately as urlString, which is why
                    // inviteFriendFromFacebook removed {sl} from the text. An empty edited message
                    // gives an empty title rather than a null one.
                    String trusperShareUrl = TrusperUtils.getShareUrl(getContext());
                    String tip = "";
                    if (!TextUtils.isEmpty(data.getStringExtra(Constants.INTENT_TEXT_CONTENT))) {
                        tip = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    }

                    TaFacebookUtils.TaFacebookShareContent fbShareContent = new TaFacebookUtils.TaFacebookShareContent();
                    fbShareContent.urlString = trusperShareUrl;
                    fbShareContent.title = tip;
                    fbShareContent.description = "Share and discover tips, tutorials and how-to guides on beauty, wellness, DIY and more from Trusted Helpers with friends, family and fans.";

                    // INVITE_FRIEND is logged before the post is attempted. INVITE_FRIEND_SUCCESS
                    // is logged only if the success callback fires.
                    TaFacebookUtils.getInstance().publishPost(this, fbShareContent, new TaFacebookUtils.TaFBPublishPostResponseHandler() {

                        @Override
                        public void onSuccess(String message, Object data) {
                            TrusperUtils.showToast("Share to Facebook succeed.");
                            Map<String, String> param = new HashMap<String, String>();
                            param.put("Channel", "Facebook");
                            GlobalAnalytics.getInstance().log("INVITE_FRIEND_SUCCESS", param);

                        }

                        @Override
                        public void onCancel(String message, Object data) {
                            TrusperUtils.showToast("Share to Facebook canceled.");
                        }

                        @Override
                        public void onError(String message, Object data) {
                            TrusperUtils.showToast("Share to Facebook failed.");
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * getItemAtPosition is used rather than indexing the adapter. Section headers, null items and
     * unmatched names do nothing. Names are compared case-insensitively, so "EMAIL" also opens the
     * email flow.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelPinnedAdapter.ChannelListItem channel = (ChannelPinnedAdapter.ChannelListItem) parent.getItemAtPosition(position);
        if (channel != null && !channel.isSectionHeader) {
            if (channel.name.equalsIgnoreCase("Facebook")) {
                // The Facebook row tries Messenger first and falls back to the post editor when
                // Messenger is missing.
                inviteFriendFromFBMessenger();
            } else if (channel.name.equalsIgnoreCase("Email")) {
                inviteFriendFromEmail();
            } else if (channel.name.equalsIgnoreCase("Text")) {
                inviteFriendFromSMS();
            } else if (channel.name.equalsIgnoreCase("Pinterest")) {
                inviteFriendFromPinterest();
            } else if (channel.name.equalsIgnoreCase("Twitter")) {
                inviteFriendFromTwitter();
            } else if (channel.name.equalsIgnoreCase("Copy Link")) {
                inviteCopyLink();
            } else if (channel.name.equalsIgnoreCase("More")) {
                inviteFriendFromOther();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.how_it_work:
                imageDialog.show();
                break;
            case R.id.points_hint_popup_button:
                showHintPopup(v);
                break;
            case R.id.points_earned_from_invites_button:
                Intent intent = new Intent();
                intent.setClass(getContext(), PointsEarnedFromInvitesActivity.class);
                startActivity(intent);
                break;
            case R.id.friend_who_joined_button:
                Intent intent2 = new Intent();
                intent2.setClass(getContext(), FriendsWhoJoinedActivity.class);
                startActivity(intent2);
                break;
            case R.id.who_my_friends_invited_button:
                Intent intent3 = new Intent();
                intent3.setClass(getContext(), WhoMyFriendsInvitedActivity.class);
                startActivity(intent3);
                break;
            // None of the listeners set in setEvent use an id outside the cases above. Any other
            // view routed here shows its tag in a toast.
            default:
                Toast.makeText(MLMAddFriendsActivity.this, "Item: " + v.getTag(), Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * {sl} is removed because onActivityResult attaches the link separately. For example, "Join me
     * {sl}" becomes "Join me ". The editor allows up to 300 characters and returns its text under
     * INTENT_TEXT_CONTENT with request code EDIT_TEXT_WITH_DATA.
     */
    protected void inviteFriendFromFacebook() {
        Intent intent = new Intent(getActivity(), EditTextBasicActivity.class);
        String inviteText = this.appShareTextArray[new Random().nextInt(this.appShareTextArray.length)];
        inviteText = inviteText.replaceAll("\\{sl\\}", "");
        intent.putExtra(Constants.INTENT_TEXT_CONTENT, inviteText);
        intent.putExtra(Constants.INTENT_TITLE_TEXT, "Add a message");
        intent.putExtra(Constants.INTENT_TITLE_RIGHT_BUTTON_TEXT, "Share");
        intent.putExtra(Constants.INTENT_TEXT_NUMBER_LIMIT, 300);

        startActivityForResult(intent, Constants.EDIT_TEXT_WITH_DATA);
    }

    protected void inviteFriendFromTwitter() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("Channel", "Twitter");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND", param);
        String trusperShareUrl = TrusperUtils.getShareUrl(getContext());
        String inviteText = this.appShareTextArray[new Random().nextInt(this.appShareTextArray.length)];
        // Unlike the Facebook and Pinterest paths, the link is written into the text itself. For
        // example, "Join me {sl}" becomes "Join me " followed by the share URL.
        inviteText = inviteText.replaceAll("\\{sl\\}", trusperShareUrl);
        Intent intent = new Intent(getActivity(), TwitterActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, inviteText);
        ((Activity) getContext()).startActivityForResult(intent, Constants.SHARE_TWITTER);
    }

    /**
     * Each callback defers to the base listener, and an exception is also logged. Pin success is
     * not reported to analytics.
     */
    PinItListener pinItListener = new PinItListener() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onComplete(boolean completed) {
            super.onComplete(completed);
        }

        @Override
        public void onException(Exception e) {
            super.onException(e);
            Log.i("fail","PinItListener.onException");
        }
    };

    protected void inviteFriendFromPinterest() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("Channel", "Pinterest");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND", param);
        // The link goes to the pin's URL field, so {sl} is removed from the description rather
        // than filled in. The image URL is a fixed constant.
        String url = TrusperUtils.getShareUrl(getContext());
        String inviteText = this.appShareTextArray[new Random().nextInt(this.appShareTextArray.length)];
        inviteText = inviteText.replaceAll("\\{sl\\}", "");

        PinIt pinIt = new PinIt();
        pinIt.setImageUrl("https://images.example/app/logo.png");
        pinIt.setDescription(inviteText);
        pinIt.setUrl(url);
        pinIt.setListener(pinItListener);
        pinIt.doPinIt(getActivity());
    }

    protected void inviteFriendFromFBMessenger() {
        String trusperShareUrl = TrusperUtils.getShareUrl(getContext());
        String inviteText = this.appShareTextArray[new Random().nextInt(this.appShareTextArray.length)];
        inviteText = inviteText.replaceAll("\\{sl\\}", "");
        // INVITE_FRIEND is logged here only for the Messenger branch. The fallback logs through
        // onActivityResult once the user confirms the editor.
        if (TaFacebookUtils.hasMessengerInstalled(this)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("Channel", "FB Messenger");
            GlobalAnalytics.getInstance().log("INVITE_FRIEND", param);
            TaFacebookUtils.TaFacebookShareContent fbShareContent = new TaFacebookUtils.TaFacebookShareContent();
            fbShareContent.urlString = trusperShareUrl;
            fbShareContent.description = inviteText;
            TaFacebookUtils.getInstance().shareToFacebookMessenger(MLMAddFriendsActivity.this, fbShareContent, false, null);
        } else {
            inviteFriendFromFacebook();
        }
    }

    /**
     * These fields cache the email template for the life of this activity instance. The first tap
     * fetches it, and later taps reuse it without a request.
     */
    String emailSubject;
    String emailBody;

    protected void inviteFriendFromEmail() {

        // The intent is final so that the response handler below can fill it and start it after
        // the fetch completes.
        final Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/html");

        // A new Handler and service are created on each tap. Only the fetch branch below uses
        // them.
        ManageFeaturesService manageFeaturesService = new ManageFeaturesService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On success, the intent is sent with the template just parsed. For any other
                // message, nothing is sent and no toast is shown.
                super.handleMessage(msg);
                switch (msg.what) {
                    case ServiceRequest.MSG_SUCCESS:
                        if (msg.obj != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                // If parsing fails, the fields keep their earlier values, possibly
                                // null, and no intent is sent.
                                JSONObject templateData = jsonObject.getJSONObject("tmd");
                                emailSubject = templateData.getString("ms");
                                emailBody = templateData.getString("mbt");
                            } catch (JSONException e) {
                                break;
                            }

                            email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                            // The body is HTML and is converted with Html.fromHtml, so EXTRA_TEXT
                            // carries styled text rather than raw markup.
                            email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                            Map<String, String> param = new HashMap<String, String>();
                            param.put("Channel", "Email");
                            GlobalAnalytics.getInstance().log("INVITE_FRIEND", param);
                            startActivity(email);
                        }
                        break;
                }
            }
        });

        // Fetch the invite template from the server unless it is already cached
        if (TextUtils.isEmpty(emailSubject) || TextUtils.isEmpty(emailBody)) {
            // The template key "ai" and an empty second argument select the invite template. The
            // email is sent later, from the handler.
            manageFeaturesService.getTemplateData("ai", "");
        } else {
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
            email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
            Map<String, String> param = new HashMap<String, String>();
            param.put("Channel", "Email");
            GlobalAnalytics.getInstance().log("INVITE_FRIEND", param);
            startActivity(email);
        }
    }

    /**
     * The link is written into the message. The "sms:" URI has no recipient, so the messaging app
     * opens with only the body filled in. This channel is logged as "Message".
     */
    protected void inviteFriendFromSMS() {
        String inviteText = this.appShareTextArray[new Random().nextInt(this.appShareTextArray.length)];
        String trusperShareUrl = TrusperUtils.getShareUrl(getContext());
        inviteText = inviteText.replaceAll("\\{sl\\}", trusperShareUrl);

        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", inviteText);
        Map<String, String> param = new HashMap<String, String>();
        param.put("Channel", "Message");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND", param);
        startActivity(sendIntent);
    }

    /**
     * The share URL is copied to the clipboard, and a SHARE_ACTION broadcast of type "cl" is sent
     * so that receivers registered for that action can respond.
     */
    protected void inviteCopyLink() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("Channel", "Copy Link");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND", param);
        TrusperUtils.showToast(getString(R.string.copy_clip));
        TrusperUtils.copy(TrusperUtils.getShareUrl(getContext()), getActivity());

        Intent intent = new Intent();
        intent.setAction(Constants.SHARE_ACTION);
        intent.putExtra(Constants.SHARE_TYPE, "cl");
        sendBroadcast(intent);
    }

    /**
     * Unlike the other channels, only the bare share URL is sent, with a fixed subject. The system
     * chooser lets the user pick the target app.
     */
    protected void inviteFriendFromOther() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("Channel", "Other");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND", param);
        GlobalAnalytics.getInstance().log("ADD_FRIENDS_MORE_INVITE_BUTTON_CLICKED");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this cool app!");
        intent.putExtra(Intent.EXTRA_TEXT, TrusperUtils.getShareUrl(getContext()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getText(
                R.string.share_to)));
    }

    protected void findFriendOnTrusper() {
        Intent intent = new Intent(getActivity(), FindFriendsOnTrusperActivity.class);
        startActivity(intent);
    }

    /**
     * The popup is created with focusable set to true and given a background drawable, so a tap
     * outside it or the back key dismisses it.
     */
    protected void showHintPopup(View view) {
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.earn_points_popup,
                null);
        final BasicTextView contentText = (BasicTextView) convertView.findViewById(R.id.contentText);
        BasicTextView whatCanPointsBuyButton = (BasicTextView) convertView.findViewById(R.id.what_can_points_buy_button);
        final PopupWindow pop = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Returning true consumes every touch on the content. ACTION_UP dismisses the popup, so a
        // tap anywhere on the text closes it.
        contentText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pop.dismiss();
                }
                return true;
            }
        });
        // This opens the reward screen without dismissing the popup, so the popup is still showing
        // when the user returns.
        whatCanPointsBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.Reward.view(getActivity(), null, null);
            }
        });
        // The popup is placed below the anchor and shifted 300 pixels to the right. The offset is
        // in pixels, not dp, so the position varies with screen density.
        pop.showAsDropDown(view, 300, 0);
    }

}
