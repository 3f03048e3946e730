/*
 * Builds share links and reports share events for a tip, posting each result to a Handler or a
 * listener. getShareUrl fetches a share token and appends it to a share URL. For text shares it
 * tries to shorten that URL. The built URL is kept in shareUrl, and the points result from
 * putShareNotice is kept in pointsNum. Both fields are overwritten by each call.
 */
package com.syvemex.truspertips.business.itworks;

import android.os.Handler;
import android.os.Message;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.itworks.ShareItWorkManageApi;
import com.syvemex.truspertips.api.netbean.tip.ShortUrl;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Map;

public class ShareItWorkService {
	private ShareTipServiceListener serviceCallBack;
	public ShareItWorkManageApi shareItWorkManageApi;
	/**
	 * Last URL produced by getShareUrl; it is shared by all calls on this instance.
	 */
	public String shareUrl;
	public String pointsNum;
	private Handler handler;
	
	public ShareItWorkService() {
		super();
		this.shareItWorkManageApi = ShareItWorkManageApi.getManager();
		this.handler = new Handler();
	}

	public ShareItWorkService(Handler handler) {
		super();
		this.handler = handler;
		this.shareItWorkManageApi = ShareItWorkManageApi.getManager();
	}
	
	/**
	 * Always ends with RESPONSE_SUCCESS. A failed token request leaves the token empty, and a
	 * failed shortening keeps the long URL. For example tipID 7, ancestorId 3 and token "t" give
	 * IT_WORK_SHARE_URL followed by "7?tid=3&u=t".
	 */
	public void getShareUrl(final long tipID,final long ancestorId, final boolean isText,final String shareAction){
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			
			@Override
			public void run() {
				String shareToken = "";
				HttpResponseResult sharetoken = shareItWorkManageApi.getTipShareToken(tipID,"sa="+shareAction);
				if (sharetoken != null && (sharetoken.getResultCode() == 200 
						|| sharetoken.getResultCode() == 201 || sharetoken.getResultCode() == 204)) {
					shareToken = sharetoken.getResultData();
				}
				shareUrl = SystemApi.IT_WORK_SHARE_URL + tipID
						+ "?tid="+ancestorId+"&u=" + shareToken;
				if(isText){
					HttpResponseResult httpResponseResult = new HttpResponseResult();
					httpResponseResult = shareItWorkManageApi.getShareShortUrl(shareUrl);
					if(httpResponseResult != null && (httpResponseResult.getResultCode() == 200 
							|| httpResponseResult.getResultCode() == 201 || httpResponseResult.getResultCode() == 204)){
						ShortUrl shortUrl = shareItWorkManageApi.parsingShortUrl(httpResponseResult);
						if (shortUrl != null) {
							shareUrl = shortUrl.getUrl();
						}
					}
				}
				// The URL is read from the shared field, so another call on the same instance can
				// change it before this message is built.
				sendHandlerMsg(Constants.RESPONSE_SUCCESS, shareUrl);
			}
		}).start();;
	}
	
	public void putShareNotice(final long tipID,final Map<String, String> postMap){
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				String httpData = TrusperUtils.getHttpData(postMap);
				HttpResponseResult httpResponseResult = shareItWorkManageApi.getTipShareSuccess(tipID, httpData);
				if(httpResponseResult != null && (httpResponseResult.getResultCode() == 200 
						|| httpResponseResult.getResultCode() == 201 || httpResponseResult.getResultCode() == 204)){
					// The response body is stored in pointsNum and also sent as the payload.
					pointsNum = httpResponseResult.getResultData();
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, pointsNum);
				}
				else{
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}
	/**
	 * 获取分享token
	 * @param tipID
	 */
	public void getShareToken(final long tipID, final String shareAction){
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult sharetoken = shareItWorkManageApi.getTipShareToken(tipID,"sa="+shareAction);
				if (sharetoken != null && (sharetoken.getResultCode() == 200 
						|| sharetoken.getResultCode() == 201 || sharetoken.getResultCode() == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, sharetoken.getResultData());
				}else
					sendHandlerMsg(Constants.RESPONSE_FAIL, "");
			}
		}).start();
	}
	/**
	 * With a listener, onDataback is called in a Runnable posted to the handler. Otherwise a
	 * Message with what set to type and obj set to the payload is sent.
	 */
	public void sendHandlerMsg(final int type,final Object obj) {
		if (serviceCallBack != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					serviceCallBack.onDataback(type, obj);
				}
			});
		} else {
			Message message = handler.obtainMessage(type);
			message.obj = obj;
			handler.sendMessage(message);
		}
	}

	/**
	 * 设置回调接口
	 * @param serviceCallBack
	 */
	public void setShareTipServiceListener(ShareTipServiceListener serviceCallBack) {
		this.serviceCallBack = serviceCallBack;
	}
	public interface ShareTipServiceListener {
		void onDataback(int type, Object obj);
	}
}
