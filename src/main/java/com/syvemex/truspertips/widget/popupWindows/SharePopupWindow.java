/*
 * Shows a bottom-anchored popup of share targets for a tip (MessageData) and sends each tap to its
 * channel. Most channels log an analytics event, show a progress indicator and ask ShareTipService
 * for a share URL. The service listener then passes that URL to toShare, which branches on the
 * messageType field set during the click. Email skips the URL request and fetches a mail template
 * instead, while group and friend taps hand off to another window or to the ShareListener.
 * setShareMessageData must be called before any tap, and sharedContentType and the listener should
 * be set before the popup is shown.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.tip.ShareTipService;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享标签的弹出选单
 */
@Deprecated
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Inflated root layout; it becomes the popup content in showDialog and is returned by getView.
     */
    private View mMenuView;
    private Context mContext;
    private Button cancel;
    private AppConfigDBManager configDBManager;
    /**
     * The tip being shared. It is read by every share path, including the asynchronous callbacks,
     * so it must be set before a click.
     */
    private MessageData messageData;
    /**
     * Channel chosen by the last click or by shareToFB. toShare reads it only when the URL arrives
     * later, so this field is what connects a click to the service callback.
     */
    private MessageType messageType;
    private TextView shareFaceBook,
                    shareCopy,
                    shareMessage,
                    shareEmail,
                    shareTwitter,
                    shareMore,
                    shareFriends,
                    shareGroup,
                    sharePinterest;
    private LinearLayout popLayout;
    private String tipShareText;                          //标签标准分享文
    private String[] tipShareTextArray;                   //分好的标签标准分享文数组
    private UserModel userData;
    private ShareListener shareListener;
    /**
     * Passed unchanged to every getShareUrl request.
     */
    private int sharedContentType;
    /**
     * Receives every getShareUrl result. It dismisses the progress indicator whatever the outcome
     * and calls toShare only when the type is MSG_SUCCESS.
     */
    ShareTipService.ShareTipServiceListener linstener = new ShareTipService.ShareTipServiceListener() {

        @Override
        public void onDataback(int type, Object obj) {
            // The value is stored before the type check, so shareUrl also holds the object
            // returned by a request that did not succeed.
            shareUrl = obj.toString();
            TrusperUtils.dismissProgress();
            
            if(type == ServiceRequest.MSG_SUCCESS)
            {
                toShare(obj);
            }
        }
    };
    private String shareUrl;
    /**
     * Set only by the Activity constructor. When it is non-null, the SMS and template-mail intents
     * start with startActivityForResult (request codes 9002 and 9001) so that activity can see the
     * return; otherwise they start from mContext.
     */
    private Activity activity;
    private ShareTipToGroupPopupWindow shareTipToGroupPopupWindow;
    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Used for channels whose posting is done by the owner of this popup: friends (with an empty
     * URL), twitter, pinterest and Tumblr. Each call receives the channel and the share URL.
     */
    public interface ShareListener {
        void onShare(MessageType type, String url);
    }
	/**
	 * initView does not read activity, so assigning it after the view is built does not affect
	 * setup.
	 */
	public SharePopupWindow(Activity context) {
        super(context);
        initView(context);
        activity = context;
    }
	
    public SharePopupWindow(Context context) {
		super(context);
        initView(context);
	}
	
	public SharePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
        initView(context);
    }

	public SharePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        initView(context);
    }

	
	private ShareTipService shareApi;

	/**
	 * 初始化UI控件 *
	 */
    private void initView(Context context) {
        // Inflates the share layout and looks up each channel view, then loads the current user.
        // After that it wires the click listeners and creates the service objects. setEvent must
        // run after the lookups because it dereferences every view.
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindows_share, null);
		popLayout = (LinearLayout) mMenuView.findViewById(R.id.popup_share_layout);
		cancel = (Button) mMenuView.findViewById(R.id.share_cancel);
		shareFaceBook=(TextView)mMenuView.findViewById(R.id.share_facebook);
		shareFriends=(TextView)mMenuView.findViewById(R.id.share_friends);
		shareCopy=(TextView)mMenuView.findViewById(R.id.share_copy);
		shareMessage=(TextView)mMenuView.findViewById(R.id.share_message);
		shareEmail=(TextView)mMenuView.findViewById(R.id.share_email);
		shareTwitter=(TextView)mMenuView.findViewById(R.id.share_twitter);
		sharePinterest=(TextView)mMenuView.findViewById(R.id.share_pinterest);
		shareGroup = (TextView) mMenuView.findViewById(R.id.share_groups);
		shareMore = (TextView)mMenuView.findViewById(R.id.share_more);
		// The user's first and last names are used as the sender name in toShareEmail.
		userData=TrusperUtils.getUserInfo(context);
		setEvent();
        initData();
	}

    /**
     * 初始化数据 *
     */
    private void initData() {
        configDBManager = AppConfigDBManager.getManager();
        shareApi = new ShareTipService();
        // Because the listener is registered here, results from onClick, showNeedLoginFB and
        // shareToFB all come back through linstener to toShare.
        shareApi.setShareTipServiceListener(linstener);
        shareTipToGroupPopupWindow = new ShareTipToGroupPopupWindow();
        tipShareText = AppConfigHelper.getTipShareText(mContext);
        // split takes a regex, so the pipe is escaped. For example, "A {mt}|B {mt} {sl}" yields
        // two templates, and SMS and Facebook shares each pick one of them at random.
        tipShareTextArray = tipShareText.split("\\|");
    }

	public void setShareMessageData(MessageData messageData) {
		this.messageData=messageData;
	}
	
	private void setEvent() {
		// Every channel view, except the cancel button, routes to onClick; showDialog wires the
		// cancel button separately.
		shareFaceBook.setOnClickListener(this);
		shareFriends.setOnClickListener(this);
		shareCopy.setOnClickListener(this);
		shareMessage.setOnClickListener(this);
		shareEmail.setOnClickListener(this);
		shareTwitter.setOnClickListener(this);
		sharePinterest.setOnClickListener(this);
		shareGroup.setOnClickListener(this);
		shareMore.setOnClickListener(this);
	}

    public void showDialog(View parent) {
        // Each call reapplies the popup settings and shows it again at the bottom of the parent's
        // window.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mMenuView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // The colour is fully transparent (alpha 0), so only popLayout's own background is
        // visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 点击选单上方的空白区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // popLayout.getTop is the y position of the menu panel inside mMenuView. A release
                // at y=120 when the top is 400 lands on the empty area above the panel and closes
                // the popup. Returning true consumes every touch on the root view.
                int height = popLayout.getTop();
                int y = (int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(y < height)
                    {
                        dismiss();
                    }
                }
                return true;
            }
        });
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

	@Override
	public void onClick(View view) {
        Map<String, String> data = new HashMap<String, String>();
        String shareto = "";
        // messageData is dereferenced before any branch, so setShareMessageData must have been
        // called first.
        data.put("Tip ID", this.messageData.getMessageID() + "");
        data.put("From", "Share Button");
		boolean isToPublic = false;     //shorten是否公開。
		boolean willOpenMessage = false;
        // groups opens a dialog fragment and friends calls the listener. Every other view falls
        // through to the else block, whose separate if statements set messageType, isToPublic,
        // willOpenMessage and the channel code; at most one of them matches the tapped view.
        if(view==shareGroup)
        {
            this.dismiss();
            messageType = MessageType.groups;
            // mContext is cast to Activity. A previous fragment with the same tag is removed in
            // the same transaction, so only one group dialog is shown, and addToBackStack lets
            // Back undo it.
            FragmentTransaction ft = ((Activity) mContext).getFragmentManager()
                    .beginTransaction();
            Fragment prev = ((Activity) mContext).getFragmentManager()
                    .findFragmentByTag("shareTipToGroupPopupWindow");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            if(this.messageData != null)
            {
                shareTipToGroupPopupWindow.setTipId(this.messageData.getMessageID());
                shareTipToGroupPopupWindow.setContext(mContext);
                shareTipToGroupPopupWindow.setShareMessageData(this.messageData);
                shareTipToGroupPopupWindow.show(ft, "shareTipToGroupPopupWindow");
            }
        }
        else if(view==shareFriends)
        {
            // Without a listener, a friends tap does nothing, and no analytics event is logged
            // either.
            if(shareListener!=null)
            {
                data.put("Channel", "Friends");
                GlobalAnalytics.getInstance().log("SHARE_TIP", data);
                shareListener.onShare(MessageType.showFriend, "");
            }
        }
        else
        {
			if(view==shareFaceBook)
			{
                data.put("Channel", "Facebook");
                GlobalAnalytics.getInstance().log("SHARE_TIP", data);
				messageType=MessageType.facebook;
                shareto = "fb";
            }
			if(view==shareCopy)
			{
                data.put("Channel", "Copy Link");
                GlobalAnalytics.getInstance().log("SHARE_TIP", data);
                messageType=MessageType.copyLink;
				// Copy link, message, pinterest, twitter and more mark the link public when the
				// tip's visibility is "Public"; Facebook leaves isToPublic false.
				isToPublic = checkIsPublic();
                shareto = "cl";
			}
			if(view==shareMessage)
			{
                data.put("Channel", "Message");
                GlobalAnalytics.getInstance().log("SHARE_TIP", data);
				// Checks whether any app can view an sms: URI. If none can, the progress indicator
				// is dismissed, a toast is shown and the method returns before any request or
				// progress display.
				if(checkEmailExits(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"))))
				{
					messageType=MessageType.message;
					isToPublic = checkIsPublic();
					willOpenMessage = true;
                    shareto = "tm";
                }
				else
				{
					TrusperUtils.dismissProgress();
					
					TrusperUtils.showToast(mContext.getString(R.string.no_msg));
					return;
				}

			}
			if(view==sharePinterest)
			{
                data.put("Channel", "Pinterest");
                GlobalAnalytics.getInstance().log("SHARE_TIP", data);
                messageType=MessageType.pinterest;
				isToPublic = checkIsPublic();
                shareto = "pt";
            }
			if(view==shareTwitter)
			{
                data.put("Channel", "Twitter");
                GlobalAnalytics.getInstance().log("SHARE_TIP", data);
                messageType=MessageType.twitter;
				isToPublic = checkIsPublic();
                shareto = "tt";
                willOpenMessage = true;
            }
			if(view==shareMore)
			{
                data.put("Channel", "Other");
                GlobalAnalytics.getInstance().log("SHARE_TIP", data);
                messageType=MessageType.more;
				isToPublic = checkIsPublic();
                shareto = "cl";
				willOpenMessage = true;
			}
			
			// Progress is shown for every view that reaches this point, including email. It is
			// dismissed by linstener, by the template callback's onFinish, or on the no-email path
			// below.
			TrusperUtils.showEmptyProgress(mContext);
			
			//email不經過getShareUrl，在下方獨立處理
			if(view!=shareEmail)
			{
				// The result comes back in linstener, which calls toShare with the messageType set
				// above.
				shareApi.getShareUrl(this.messageData.getMessageID(), isToPublic, willOpenMessage, shareto, Constants.LOCALE,messageData.getTitle(), sharedContentType);
			}
			else
			{
                data.put("Channel", "Email");
                GlobalAnalytics.getInstance().log("SHARE_TIP", data);
                // This octet-stream intent only checks that some app accepts ACTION_SEND; the
                // intent actually sent is built in the template callback.
                Intent mailIntent=new Intent(Intent.ACTION_SEND);
                mailIntent.setType("application/octet-stream");
				
				if(checkEmailExits(mailIntent))
				{
					this.dismiss();
					// Requests template "ts" for the tip, so id 42 gives the query "mi=42". The
					// popup is closed before the response arrives.
					ManageFeaturesService.getInstance().getTemplateData("ts", "mi=" + messageData.getMessageID(), new BasicHttpResponseHandler(new Handler()) {
						
						@Override
						public void onSucceed(HttpResponseResult httpResponseResult,
								Object result) {
							// A null or non-string result ends silently, and onFinish still
							// dismisses the progress indicator.
							if (result == null) return;
							if (!(result instanceof String)) return;
							
							JSONObject json;

							try {
								json = new JSONObject((String)result);
								
								// Expects an object "tmd" with "ms" as the subject and "mbt" as an
								// HTML body. Any missing key throws JSONException, which the catch
								// below swallows, so nothing opens.
								JSONObject mail = json.getJSONObject("tmd");
								
								Intent mailIntent=new Intent(Intent.ACTION_SEND);
								
								mailIntent.setType("text/html");
								
								mailIntent.putExtra(Intent.EXTRA_SUBJECT, mail.getString("ms"));
								mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mail.getString("mbt")));
								
								if (activity != null) {
									activity.startActivityForResult(mailIntent, 9001);
								} else {
									mContext.startActivity(mailIntent);
								}
							} catch (JSONException e) {
								// 模板資料格式錯誤時不分享
							}
						}
						
						@Override
						public void onFinish(HttpResponseResult httpResponseResult, Object result) {
							TrusperUtils.dismissProgress();
						}
					});
				}
				else
	    		{
	    			TrusperUtils.dismissProgress();
					TrusperUtils.showToast(mContext.getString(R.string.no_email));
	    		}
	    	}
		 }
	}
	
	//設定當前分享內容的類型
	public void setSharedContentType(int sharedContentType){
		this.sharedContentType = sharedContentType;
	}


    private void toShareMessage(Object obj) {
        // Picks a random template and fills {mt} with the full title. quoteReplacement keeps any $
        // or \ in the title or URL from being read as group references.
        String s_msg = tipShareTextArray[new Random().nextInt(tipShareTextArray.length)];
        s_msg = s_msg.replaceAll("\\{mt\\}", Matcher.quoteReplacement(this.messageData.getTitle()));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        String tipTitle = messageData.getTitle();
        // Titles longer than 30 characters are cut down. A 40-character title becomes its first 30
        // characters followed by "...", which then replaces [title] after {sl} has become the
        // share URL.
        if (tipTitle.length() > 30) {
            tipTitle = tipTitle.substring(0, 30) + "...";
        }
        intent.putExtra("sms_body", s_msg.replaceAll("\\{sl\\}", Matcher.quoteReplacement(obj.toString())).replace("[title]", tipTitle));
        if (activity != null) {
            activity.startActivityForResult(intent, 9002);
        } else {
            mContext.startActivity(intent);
        }
        this.dismiss();
    }

	private void toShareEmail(Object obj){
		// Broadcasts SHARE_ACTION with type "em" before opening the mail app. The subject reads
		// like: First Last sent you a Tip "Title". The HTML body links to the share URL and ends
		// with the sender's name.
		Intent i_emial_action = new Intent();
		i_emial_action.setAction(Constants.SHARE_ACTION);
		i_emial_action.putExtra(Constants.SHARE_TYPE, "em");	
		mContext.sendBroadcast(i_emial_action);
		
		Intent mailIntent=new Intent(Intent.ACTION_SEND);
        mailIntent.setType("text/html");

        StringBuffer subjectBuffer = new StringBuffer();
        subjectBuffer.append(this.userData.getFirstName() + " " + this.userData.getLastName());
        subjectBuffer.append(" sent you a Tip \"" + this.messageData.getTitle() + "\"");
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectBuffer.toString() );
        
        StringBuffer buffer = new StringBuffer();
        subjectBuffer.delete(0, subjectBuffer.length());
        buffer.append("<html><boby>").append("I thought you would like this Tip on Tipster:<br/><br/>")
        .append("View the Tip").append("<a href=\"" + obj.toString() + "\" >here</a><br/><br/>")
        .append(this.userData.getFirstName() + " " + this.userData.getLastName())
        .append("</boby></html>");
        List<MediaIdentifier> mediaIdentifiers=this.messageData.getMediaIdentifierList();
        
        mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buffer.toString()));

        this.mContext.startActivity(mailIntent);
		this.dismiss();
	}
	
	private void toShare(Object obj){ 
		//將資料分享，呼叫不同的分享列表		

		if(this.messageType == MessageType.message){
			toShareMessage(obj);
		}
		
		if(messageType==MessageType.email){
			toShareEmail(obj);
		}
		
		if(messageType==MessageType.copyLink){
			// Copies the URL to the clipboard, shows a toast, broadcasts SHARE_ACTION with type
			// "cl" and closes the popup.
			TrusperUtils.showToast(mContext.getString(R.string.copy_clip));
			TrusperUtils.copy(obj.toString(), mContext);
			Intent i_cl_action = new Intent();
			i_cl_action.setAction(Constants.SHARE_ACTION);
			i_cl_action.putExtra(Constants.SHARE_TYPE, "cl");
			mContext.sendBroadcast(i_cl_action);
			this.dismiss();
		}
		
		if(messageType==MessageType.facebook){
			toShareFaceBook(obj);
		}
		
		if(messageType==MessageType.Tumblr){
			toShareTumblr(obj);
		}
		
		if(messageType==MessageType.pinterest){
			toSharePinterest(obj);
			
		}
		
		if(messageType==MessageType.twitter){
			toShareTwitter(obj);
		}
		
		//choose share app
		if(messageType == MessageType.more){
			// Opens the system chooser with the URL as plain text. FLAG_ACTIVITY_NEW_TASK lets a
			// non-Activity context start it.
			Intent intent = new Intent();  
			intent.setAction(Intent.ACTION_SEND);  
			intent.putExtra(android.content.Intent.EXTRA_TEXT, obj.toString());  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
			intent.setType("text/plain");  
			mContext.startActivity(Intent.createChooser(intent, "Share to"));
		}
	}

    // 分享至twitter
    private void toShareTwitter(Object obj) {
        // Posting is left to the listener, and the popup closes whether or not a listener is set.
        if (shareListener != null) {
            shareListener.onShare(messageType, obj.toString());
        }
        this.dismiss();
    }

    private void toSharePinterest(Object shareUrl) {
        if (shareListener != null) {
            shareListener.onShare(messageType, shareUrl.toString());
        }
        this.dismiss();
    }

    private void toShareTumblr(Object obj) {
        // Builds an HTML block with one numbered, linked image per media entry followed by store
        // badges. The listener receives only the channel and the URL.
        String s_Tumblr = this.messageData.getTitle();

        StringBuffer buffer = new StringBuffer();
        List<MediaIdentifier> mediaIdentifiers = this.messageData.getMediaIdentifierList();
        if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
            for (int i = 0; i < mediaIdentifiers.size(); i++) {
                buffer.append("<br/><b>" + (i + 1) + ".</b><br/>");
                buffer.append("<a href=\"" + obj.toString() + "\">");
                buffer.append("<img src=\"" + mediaIdentifiers.get(i).getLargeURL() + "\"/>");
                buffer.append("</a><hr/>");
            }
        }
        buffer.append("<a href=\"" + obj.toString() + "\"> More from Tipster</a><br/>")
                .append("<a href=\"https://itunes.apple.com/us/app/trusper/id578505616?mt=8\">")
                .append("<img src=\"http://media.example/t/AppleBadge.png\"/></a><br/>")
                .append("<a href=\"https://play.google.com/store/apps/details?id=com.syvemex.truspertips\">")
                .append("<img src=\"http://media.example/t/GoogleBadge.png\"/></a>");
        if (shareListener != null) {
            shareListener.onShare(messageType, obj.toString());
        }
        this.dismiss();
    }

	private void toShareFaceBook(Object obj){
		// Picks a random template, removes {sl} and fills {mt} with the title.
		String fb_msg = tipShareTextArray[new Random().nextInt(tipShareTextArray.length)];
    	fb_msg = fb_msg.replaceAll("\\{sl\\}", "");
    	fb_msg = fb_msg.replaceAll("\\{mt\\}", Matcher.quoteReplacement(this.messageData.getTitle()));
		
		TrusperUtils.showEmptyProgress(mContext);
		
		String imagePathString = "https://s3-us-west-2.amazonaws.com/trusper/trusper.png";
		// Starts from a fixed default image. The loop keeps the last media entry whose main URL is
		// non-null, so entries [a, null, c] give c.
		List<MediaIdentifier> mediaIdentifiers = this.messageData.getMediaIdentifierList();
		if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
			if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
				for (int i = 0; i < mediaIdentifiers.size(); i++) {
					if(mediaIdentifiers.get(i).getMainURL() != null)
						imagePathString = mediaIdentifiers.get(i).getMainURL();
				}
			}
		}
		
		TaFacebookUtils.TaFacebookShareContent shareContent = new TaFacebookUtils.TaFacebookShareContent();
		
		shareContent.title = this.messageData.getTitle();
		// The description reads "by " followed by the tip author's full name.
		shareContent.description = "by " + this.messageData.getUserData().getFullName();
		if (obj != null) shareContent.urlString = obj.toString();
		shareContent.imageUrlString = imagePathString;
		
		// mContext must be an Activity. Each outcome dismisses the progress indicator shown above;
		// only success broadcasts SHARE_ACTION with type "fb".
		TaFacebookUtils.getInstance().publishPost((Activity) mContext, shareContent, new TaFacebookUtils.TaFBPublishPostResponseHandler() {
			
			@Override
			public void onSuccess(String message, Object data) {
				TrusperUtils.dismissProgress();
				Intent i = new Intent();
				i.setAction(Constants.SHARE_ACTION);
				i.putExtra(Constants.SHARE_TYPE, "fb");
				mContext.sendBroadcast(i);
			}
			
			@Override
			public void onError(String message, Object data) {
				TrusperUtils.dismissProgress();
				TrusperUtils.showToast(mContext, "Share to Facebook failed.");
			}

			@Override
			public void onCancel(String message, Object data) {
				TrusperUtils.dismissProgress();
				TrusperUtils.showToast(mContext, "Share to Facebook canceled.");
			}
		});
	}
	
	public boolean checkEmailExits(Intent intent) {
		// Returns true when at least one activity resolves the intent. It serves as the probe for
		// both SMS and email.
		boolean exist = false;
		PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> localList = packageManager.queryIntentActivities(intent, 0);
		if (localList != null && localList.size() != 0)
			exist = true;
		return exist;
	}
	
	private boolean checkIsPublic(){
		boolean bl_result=false;
		// An exact, case-sensitive match on "Public". A null visibility throws here.
		if(this.messageData.getVisibility().equals("Public")){
			bl_result=true;
		}
		return bl_result;
	}
	
	private void showNeedLoginFB(){
        // Asks for confirmation; YES requests a Facebook share URL. The result goes through
        // linstener to toShare, which acts on the current messageType.
        CommonAlertDialog dialog = new CommonAlertDialog(mContext);
        dialog.setTitle("");
        dialog.setBtnCancelText("Later");
        dialog.setContent(mContext.getString(R.string.need_facebook));
        dialog.setDialogMode(2);
        dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int which) {
                if (which == CommonAlertDialog.BUTTON_YES) {
                	TrusperUtils.showEmptyProgress(mContext);
                	shareApi.getShareUrl(messageData.getMessageID(), checkIsPublic(), false,"fb",Constants.LOCALE,messageData.getTitle(), sharedContentType);
        		}
            }
        });
        dialog.show();
	}
    
    public void shareToFB(){
    	// A public entry point that skips the popup. It logs the share as coming from the like
    	// prompt, sets the facebook channel and always requests a non-public link with
    	// willOpenMessage false.
    	Map<String, String> data = new HashMap<String, String>();
    	data.put("Tip ID", this.messageData.getMessageID() + "");
    	data.put("From", "Like Tip Prompt");
    	data.put("Channel", "Facebook");
		GlobalAnalytics.getInstance().log("SHARE_TIP", data);
		
   		messageType=MessageType.facebook;
		
		TrusperUtils.showEmptyProgress(mContext);
		
		shareApi.getShareUrl(messageData.getMessageID(), false, false,"fb",Constants.LOCALE,messageData.getTitle(), sharedContentType);
    }
    
    public View getView() {
    	return mMenuView;
    }
	
	/**
	 * Share channels. toShare and onClick compare them with ==, which is exact for enum constants;
	 * showFriend only reaches the ShareListener.
	 */
	public enum MessageType{
		message,
		email,
		facebook,
		copyLink,
		allFriend,
		individuals,
		showFriend,
		Tumblr,
		pinterest,
		twitter,
		groups,
		more;
	}
	
}
