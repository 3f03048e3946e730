/*
 * Manages help-out posts and their replies: loading lists and details, sharing, voting, flagging,
 * deleting, and saving or sending a locally stored draft. Most public calls wrap their work in a
 * Runnable started on the imported Thread class. Results come back through either a
 * caller-supplied HttpResponseHandler or sendHandlerMsg, which passes a result code and payload to
 * the listener through the Handler. A single draft row in TempHelpOutDBManager is seeded by
 * createTempHelpOutData or initEditHelpOutPage, changed by deleteHelpOutMedia, svaeHelpOut and
 * editHelpOutTempData, and sent by saveHelpOut, saveHelpOut0 or editHelpOut, which upload pending
 * media first and then broadcast the outcome. Replies are stored by saveHelpOutCommont, which
 * starts UploadIntentService; postCommont later sends the stored reply. Public fields such as
 * messageDataList, threadData and map hold the latest result and are overwritten by whichever call
 * assigns them next.
 */
package com.syvemex.truspertips.business.helpout;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.ChallengeApi;
import com.syvemex.truspertips.api.manage.base.MediaManageApi;
import com.syvemex.truspertips.api.manage.helpout.HelpOutManageApi;
import com.syvemex.truspertips.api.manage.tip.ShareTipManageApi;
import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.challenge.RelatedItemData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ShortUrl;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.AssetServices;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.db.manager.HelpOutDBManager;
import com.syvemex.truspertips.db.manager.TempAssetDBManager;
import com.syvemex.truspertips.db.manager.TempAssetDelDBManager;
import com.syvemex.truspertips.db.manager.TempCommontDBManager;
import com.syvemex.truspertips.db.manager.TempHelpOutDBManager;
import com.syvemex.truspertips.db.manager.TempTipMediaDBManager;
import com.syvemex.truspertips.db.manager.TipRecordDBManager;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.db.manager.UserInfoDBManager;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.HelpOutModel;
import com.syvemex.truspertips.model.TempCommontModel;
import com.syvemex.truspertips.model.TempHelpOutModel;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.addtip.MediaIdentifierModel;
import com.syvemex.truspertips.model.addtip.MessageModel;
import com.syvemex.truspertips.model.addtip.TempAssetDel;
import com.syvemex.truspertips.model.addtip.TempTipMediaModel;
import com.syvemex.truspertips.model.addtip.TipRecordModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpOutService {
	/**
	 * Per-instance API object used by the calls that read an HttpResponseResult directly; the
	 * static api field is used by the calls that pass an HttpResponseHandler through.
	 */
	public HelpOutManageApi helpOutManageApi = new HelpOutManageApi();
	/**
	 * Overwritten by both list calls; because the service is shared, a later call replaces the
	 * list an earlier one delivered.
	 */
	public List<MessageData> messageDataList;
	/**
	 * Set by svaeHelpOut and editHelpOutTempData to the MessageData they send to the listener.
	 */
	public MessageData messageData;
	/**
	 * Holds the parsed short link from the last "tm" share request, or null if parsing returned
	 * nothing.
	 */
	public ShortUrl shortUrl;
	/**
	 * Set by the listener variant of getHelpOutDetail, from either the cached row or the network
	 * response.
	 */
	public ThreadData threadData;
	public MediaManageApi mediaManageApi;
	/**
	 * Filled by postAddHelpOut only for 406 and 403 responses, with "taskName", "code" and, for
	 * 403, "data"; a successful send does not clear it.
	 */
	public Map<String, Object> map;
	/**
	 * Set lazily in getInstance, together with api.
	 */
	private static HelpOutService instance;
	private static HelpOutManageApi api;
	/**
	 * When non-null, sendHandlerMsg delivers results through onDataback; otherwise it sends a
	 * plain Message on handler.
	 */
	private HelpOutServiceListener serviceCallBack;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the service, so the
	 * first getInstance call has to come from a thread that has a Looper.
	 */
	private Handler handler = new Handler();


	/**
	 * Both static fields are filled under the class lock, so concurrent first calls share one
	 * service and one api. Neither field is ever reset, so every later call returns the same
	 * object.
	 */
	public static HelpOutService getInstance() {
		synchronized (HelpOutService.class) {
			if (api == null) {
				api = HelpOutManageApi.getInstance();
			}
			if (instance == null) {
				instance = new HelpOutService();
			}
		}
		return instance;
	}

	/**
	 * Encodes postMap with TrusperUtils.getHttpData and makes one request. On success the parsed
	 * list is stored in messageDataList and sent with RESPONSE_SUCCESS; otherwise RESPONSE_FAIL is
	 * sent with a null payload.
	 */
	public void getHelpOutAllTopicOrTopicList(final Map<String, String> postMap) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.requestHelpOutForAllTopicOrTopicListHttp(TrusperUtils.getHttpData(postMap));
				// Success means a non-null result with code 200, 201 or 204. The same test recurs
				// throughout this class, so a 404, a 500 or a null result all count as failure.
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					messageDataList = helpOutManageApi.parsingHelpOutList(responseResult);
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * Same flow as the all-topic list, against the endpoint for the current user's own help-outs;
	 * the result also lands in messageDataList.
	 */
	public void getMyHelpOutList(final Map<String, String> postMap) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.requestMyHelpOutListHttp(TrusperUtils.getHttpData(postMap));
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					messageDataList = helpOutManageApi.parsingHelpOutList(responseResult);
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * Passes param and handler straight to api, so the outcome reaches only the handler and never
	 * the service listener.
	 */
	public void getMyTipRequestsThreads(final String param, final HttpResponseHandler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				api.getMyTipRequestsThreads(param, handler);
			}
		}).start();
	}

	/**
	 * Makes two requests in order: one for a ticket, then one for a token, with query
	 * "ltz=<Constants.LOCALE>&sa=<shareAction>". Both must be non-empty to build the share link.
	 * When shareAction is "tm", the link is then shortened.
	 */
	public void getHelpOutShareUrl(final long helpOutId, final String shareAction) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult retResult = helpOutManageApi.getHelpOutShareTicketHttp(helpOutId);
				// Left as "" when the request fails, so the emptiness check below turns a failed
				// ticket request into RESPONSE_FAIL.
				String ticket = "";
				if (retResult != null && (retResult.resultCode == 200 || retResult.resultCode == 201 || retResult.resultCode == 204)) {
					ticket = retResult.resultData;
				}
				// The token request runs even when the ticket request has already failed; only the
				// combined check decides the outcome.
				retResult = helpOutManageApi.getHelpOutShareTokenHttp("ltz=" + Constants.LOCALE + "&" + "sa=" + shareAction, helpOutId);
				String token = "";
				if (retResult != null && (retResult.resultCode == 200 || retResult.resultCode == 201 || retResult.resultCode == 204)) {
					token = retResult.resultData;
				}
				// A null or empty ticket or token ends the task with RESPONSE_FAIL before any link
				// is built.
				if (ticket == null || "".equals(ticket) || token == null || "".equals(token)) {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					return;
				}
				// The link carries helpOutId, ticket and token as the mid, t and u parameters.
				String shareUrl = "http://www.tipshare.example/ask?mid=" + helpOutId + "&t=" + ticket + "&u=" + token;

				// Only "tm" is shortened. If shortening fails or parses to null, the long link is
				// still sent with RESPONSE_SUCCESS.
				if ("tm".equals(shareAction)) {
					retResult = ShareTipManageApi.getManager().getShareShortUrl(shareUrl);
					if (retResult != null && (retResult.resultCode == 200 || retResult.resultCode == 201 || retResult.resultCode == 204)) {
						shortUrl = ShareTipManageApi.getManager().parsingShortUrl(retResult);
						if (shortUrl != null) {
							shareUrl = shortUrl.getUrl();
						}
					}
				}
				sendHandlerMsg(Constants.RESPONSE_SUCCESS, shareUrl);
			}
		}).start();
	}

	/**
	 * reqRes is sent as the request body. On success the listener receives the raw response data
	 * string.
	 */
	public void shareHelpOutToFriend(final long helpOutId, final String reqRes) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.requestHelpOutShareToFriendHttp(reqRes, helpOutId);
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, responseResult.getResultData());
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * Checks the local HelpOutDBManager cache first and goes to the network only when no row
	 * exists for helpOutId. A cached row whose JSON fails to parse produces RESPONSE_FAIL without
	 * falling back to the network.
	 */
	public void getHelpOutDetail(final Map<String, String> postMap, final long helpOutId) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Rows written by saveHelpOutJSONDB and postAddHelpOut are read back here.
				HelpOutModel helpOutModel = HelpOutDBManager.getManager().getHelpOut(helpOutId);
				if (helpOutModel != null) {
					try {
						JSONObject jsonObject = new JSONObject(helpOutModel.getJson());
						threadData = new ThreadData(jsonObject);
						sendHandlerMsg(Constants.RESPONSE_SUCCESS, threadData);
					} catch (JSONException e) {
						sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					}

				} else {

					HttpResponseResult responseResult = helpOutManageApi.requestHelpOutDetailHttp(TrusperUtils.getHttpData(postMap), helpOutId);
					if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
						threadData = helpOutManageApi.parsingHelpOutDetail(responseResult);
						sendHandlerMsg(Constants.RESPONSE_SUCCESS, threadData);
					} else {
						sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					}

				}
			}
		}).start();
	}

	/**
	 * Handler variant of the detail lookup. When handler is null, nothing at all happens,
	 * including the network fallback. A cache hit builds its own HttpResponseResult whose code is
	 * RESPONSE_SUCCESS or RESPONSE_FAIL, not an HTTP status.
	 */
	public void getHelpOutDetail(final Map<String, String> postMap, final long helpOutId, final HttpResponseHandler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				HelpOutModel helpOutModel = HelpOutDBManager.getManager().getHelpOut(helpOutId);
				if (handler != null)
					if (helpOutModel != null) {
						HttpResponseResult resultData = new HttpResponseResult();
						try {
							JSONObject jsonObject = new JSONObject(helpOutModel.getJson());
							ThreadData mdata = new ThreadData(jsonObject);
							resultData.setResultCode(Constants.RESPONSE_SUCCESS);
							handler.onSuccess(resultData, mdata);
						} catch (JSONException e) {
							resultData.setResultCode(Constants.RESPONSE_FAIL);
							handler.onError(resultData, null);
						}

					} else {
						// Cache miss: api.retrieveTipRequestThread reports to the same handler.
						api.retrieveTipRequestThread(TrusperUtils.getHttpData(postMap), helpOutId, handler);
					}
			}
		}).start();
	}

	/**
	 * Sends answerNum for helpOutId; the listener gets a null payload whether the call succeeds or
	 * fails.
	 */
	public void putHelpOutAnsWered(final long helpOutId, final int answerNum) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.putHelpOutAnsWeredHttp(answerNum, helpOutId);
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * Sends wantSee for helpOutId; the outcome is reported only by the result code.
	 */
	public void postHelpOutListen(final long helpOutId, final int wantSee) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.postHelpOutListenHttp(wantSee, helpOutId);
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * Serialises the request and stores it with saveHelpOutCommont. The null taskName makes the
	 * upload task default to TaskType.HELPOUT_COMMONT.
	 */
	public void postHelpOutReply(final JSONObject reqResJSON, final long helpOutId, final MediaIdentifier mediaIdentifier,
								 final boolean isAddTip, final long tiplocalID, final long localid) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				saveHelpOutCommont(reqResJSON.toString(), mediaIdentifier, isAddTip, tiplocalID, helpOutId, localid, null);
			}
		}).start();

	}

	/**
	 * Same as postHelpOutReply, but passes taskName through. TaskType.CHALLENGE_COMMENT later
	 * routes postCommont to ChallengeApi instead of the help-out endpoint.
	 */
	public void postPostReply(final JSONObject reqResJSON, final long helpOutId, final MediaIdentifier mediaIdentifier,
							  final boolean isAddTip, final long tiplocalID, final long localid,final String taskName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveHelpOutCommont(reqResJSON.toString(), mediaIdentifier, isAddTip, tiplocalID, helpOutId, localid, taskName);
			}
		}).start();
	}

	/**
	 * Stores a reply for sending later. Inside "md", an attached image is recorded as "m" set to
	 * localid, and its asset rows are saved under that localid. An attached tip is recorded as
	 * "rm" {"localid": tiplocalID}. The JSON is saved with types 0, then UploadIntentService is
	 * started with isAddTip, taskName, helpOutId and localid. postCommont swaps these local
	 * references for server values before sending.
	 */
	private void saveHelpOutCommont(String reqResJson, MediaIdentifier mediaIdentifier, boolean isAddTip, long tiplocalID,
			long helpOutId, long localid,String taskName) {
		try {
			JSONObject reqResJSON = new JSONObject(reqResJson);
			JSONObject jb = null, mediaJsonObject = null;
			// jb stays null when the request has no "md" object, so callers that pass
			// mediaIdentifier or isAddTip are expected to include one.
			if (!reqResJSON.isNull("md")) {
				jb = reqResJSON.getJSONObject("md");

			}
			if (mediaIdentifier != null) {
				jb.put("m", localid);
				saveTempAssetForDB(mediaIdentifier, localid);
			}
			if (isAddTip) {
				mediaJsonObject = new JSONObject();
				mediaJsonObject.put("localid", tiplocalID);
				jb.put("rm", mediaJsonObject);
			}
			reqResJSON.put("md", jb);
			TempCommontModel tempCommontModel = new TempCommontModel();
			tempCommontModel.setJson(reqResJSON.toString());
			tempCommontModel.setLocalid(localid);
			// postCommont reads with getTempCommont(localid, 0), so this value has to match.
			tempCommontModel.setTypes(0);
			// The row is saved before the service starts, so the service finds it by localid.
			TempCommontDBManager.getManager().saveTempCommontModel(tempCommontModel);
			Intent addTipIntent = new Intent(ChajiApplication.getInstance()
					.getApplicationContext(), UploadIntentService.class);
			addTipIntent.putExtra("isAddTip", isAddTip);
			addTipIntent.putExtra("taskName", taskName == null?TaskType.HELPOUT_COMMONT:taskName);
			addTipIntent.putExtra("helpOutId", helpOutId);
			addTipIntent.putExtra("localid", localid);
			ChajiApplication.getInstance()
					.startService(addTipIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the caller's thread. It reads the stored reply by (localid, 0) and does nothing if
	 * there is none. Local media and tip references are replaced with server values, then the
	 * reply is sent to ChallengeApi or HelpOutManageApi depending on taskName. The stored row is
	 * deleted only after a successful send, so a failure leaves it in place. Any exception is
	 * logged and swallowed.
	 */
	public void postCommont(final long localid, final boolean isAddTip, final long helpOutId,final String taskName) {
		try {
			TempCommontModel tempCommontModel = TempCommontDBManager.getManager().getTempCommont(localid, 0);
			if (tempCommontModel != null) {
				JSONObject reqResJSON = new JSONObject(tempCommontModel.getJson());
				JSONObject jb = null;
				if (!reqResJSON.isNull("md")) {
					jb = reqResJSON.getJSONObject("md");
				}
				if (jb != null && !jb.isNull("m")) {
					// "m" holds the localid that saveHelpOutCommont wrote. For example, a stored
					// 1700 loads the asset rows saved under 1700 and uploads them.
					long assetID = jb.getLong("m");
					List<AssetUploadModel> assetUploadListModel = TempAssetDBManager.getManager().getTempAsset(assetID);
					if (assetUploadListModel != null && assetUploadListModel.size() > 0) {

						HttpResponseResult responseResult = MediaManageApi.getManager().saveAssetDataHttp(assetUploadListModel);
						if (responseResult != null
								&& (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
							// If the response has a "mi" object, that object replaces the local
							// key under "m"; otherwise the whole response object is used.
							JSONObject mJSON = new JSONObject(responseResult.getResultData());
							if (!mJSON.isNull("mi")) {
								mJSON = mJSON.getJSONObject("mi");
							}
							if (mJSON != null) {

								jb.put("m", mJSON);
							}
						} else {
							// When the upload fails, the media reference is dropped and the reply
							// is sent as text only.
							jb.remove("m");
						}

					} else {
						// No stored asset rows for the key also drops "m".
						jb.remove("m");
					}

				}
				if (isAddTip && jb != null && !jb.isNull("rm")) {
					JSONObject tiplocalid = jb.getJSONObject("rm");
					if (!tiplocalid.isNull("localid")) {
						// Looks up the tip record by the local id stored in "rm"."localid".
						TipRecordModel tipRecordModel = TipRecordDBManager.getManager().getUpdateTimeRecord(tiplocalid.getLong("localid"));
						if (tipRecordModel != null) {
							// When the record has a non-zero identifier, "localid" is swapped for
							// "i"; when it is 0, "rm" keeps its local form.
							if (tipRecordModel.getIdentifier() != 0) {
								tiplocalid.put("i", tipRecordModel.getIdentifier());
								tiplocalid.remove("localid");
								jb.put("rm", tiplocalid);
							}
						}
					}
				}
				reqResJSON.put("md", jb);
				// The challenge path is asynchronous: the temp row is deleted only in onSucceed,
				// after this method has already returned.
				if(TaskType.CHALLENGE_COMMENT.equals(taskName)){

					HashMap<String,String> map = new HashMap<>();
					// "ltz" carries the device's local time zone.
					map.put("ltz", TrusperUtils.getLocalTimeZone());
					ChallengeApi.getInstance().addChallengeMessageResponse(helpOutId+"", map, reqResJSON.toString(), new BasicHttpResponseHandler(){
						@Override
						public void onSucceed(HttpResponseResult responseResult, Object data) {
							TempCommontDBManager.getManager().deleteTempCommontModel(localid);
						}

					});
				}else {
					HttpResponseResult result = helpOutManageApi.postHelpOutReplyHttp(reqResJSON.toString(), helpOutId);
					if (result != null && (result.resultCode == 200 || result.resultCode == 201 || result.resultCode == 204)) {
						// A success code with a null body keeps the stored reply.
						if (result.getResultData() != null) {
							TempCommontDBManager.getManager().deleteTempCommontModel(localid);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.d("HelpOutService", "postCommont failed: " + e);
			e.printStackTrace();
		}

	}

	/**
	 * Turns a MediaIdentifier into asset upload rows. There is one picture row for each non-empty
	 * large, main or thumbnail URL, plus one graphic-info row holding {"gi":{...}} with only the
	 * non-zero dimensions. Example: a main URL with mHigh 480 and mWidth 640 gives a "main" row
	 * and a row holding {"gi":{"mh":480,"mw":640}}.
	 */
	private void saveTempAssetForDB(MediaIdentifier mediaIdentifier, long localid) {
		if (mediaIdentifier != null) {
			try {
				List<AssetUploadModel> listModel = new ArrayList<AssetUploadModel>();
				if (mediaIdentifier.getLargeURL() != null && !"".equals(mediaIdentifier.getLargeURL())) {
					AssetUploadModel model = new AssetUploadModel();
					model.setKey("large");
					model.setValue(mediaIdentifier.getLargeURL());
					model.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
					model.setTypes(Constants.MEDIACLASS_PICTURE);
					listModel.add(model);
				}
				if (mediaIdentifier.getMainURL() != null && !"".equals(mediaIdentifier.getMainURL())) {
					AssetUploadModel model = new AssetUploadModel();
					model.setKey("main");
					model.setValue(mediaIdentifier.getMainURL());
					model.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
					model.setTypes(Constants.MEDIACLASS_PICTURE);
					listModel.add(model);
				}
				if (mediaIdentifier.getThumbnailURL() != null && !"".equals(mediaIdentifier.getThumbnailURL())) {
					AssetUploadModel model = new AssetUploadModel();
					model.setKey("thumbnail");
					model.setValue(mediaIdentifier.getThumbnailURL());
					model.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
					model.setTypes(Constants.MEDIACLASS_PICTURE);
					listModel.add(model);
				}
				JSONObject jsonObject = new JSONObject();
				// Zero dimensions are left out, so "gi" can be an empty object.
				if (mediaIdentifier.getlHigh() != 0) {
					jsonObject.put("lh", mediaIdentifier.getlHigh());
				}
				if (mediaIdentifier.getlWidth() != 0) {
					jsonObject.put("lw", mediaIdentifier.getlWidth());
				}
				if (mediaIdentifier.getmHigh() != 0) {
					jsonObject.put("mh", mediaIdentifier.getmHigh());
				}
				if (mediaIdentifier.getmWidth() != 0) {
					jsonObject.put("mw", mediaIdentifier.getmWidth());
				}
				if (mediaIdentifier.gettHigh() != 0) {
					jsonObject.put("th", mediaIdentifier.gettHigh());
				}
				if (mediaIdentifier.gettWidth() != 0) {
					jsonObject.put("tw", mediaIdentifier.gettWidth());
				}
				JSONObject delJSON = new JSONObject();
				delJSON.put("gi", jsonObject);
				AssetUploadModel assetUploadModel = new AssetUploadModel();
				assetUploadModel.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
				assetUploadModel.setValue(delJSON.toString());
				assetUploadModel.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				listModel.add(assetUploadModel);
				// Rows already stored under localid are deleted first, so saving again replaces
				// them instead of adding to them.
				if (listModel.size() > 0) {
					TempAssetDBManager.getManager().deleteTempAssetForLocalID(localid);
					TempAssetDBManager.getManager().save(listModel, localid);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Deprecated; reports through the service listener with a null payload.
	 */
	@Deprecated
	public void deleteHelpOut(final long helpOutId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.deleteHelpOut(helpOutId);
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * Posts true to the "delete_post_<id>" LiveData on the caller's thread before the request
	 * starts. Observers therefore react without waiting for the server result; the result itself
	 * reaches only handler.
	 */
	public void deleteTipRequest(final long helpOutId, final HttpResponseHandler handler) {
		SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("delete_post_"+helpOutId).postValue(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				api.deleteTipRequest(helpOutId, handler);
			}
		}).start();
	}

	/**
	 * On success the payload is commentID, so the listener can tell which comment the vote was
	 * for.
	 */
	public void putHelpOutCommontTumb(final long commentID, final String vote) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.putHelpOutCommentTumbHttp(vote, commentID);
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, commentID);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * Deprecated listener variant; on success it sends Constants.POSTHELPOUT_FLAG_SUCCESS as the
	 * payload.
	 */
	@Deprecated
	public void postHelpOutFlag(final long helpOutId, final String reqStr) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.postHelpOutFlagHttp(reqStr, helpOutId);
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, Constants.POSTHELPOUT_FLAG_SUCCESS);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * Handler variant; api reports the result to handler.
	 */
	public void postHelpOutFlag(final long helpOutId, final String reqStr, final HttpResponseHandler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				api.postHelpOutFlag(helpOutId, reqStr, handler);
			}
		}).start();
	}

	/**
	 * Stores the asset rows first and then merges messageModel into the draft. RESPONSE_SUCCESS is
	 * sent once both steps return; JSON errors inside them are only printed.
	 */
	public void createTempHelpOutData(final Map<Long, List<AssetUploadModel>> assetUploadListMap, final MessageModel messageModel) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				createTempAssetForDB(assetUploadListMap);
				createTempHelpOutForDB(messageModel);
				sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
			}
		}).start();
	}

	/**
	 * Passes groupId and a null tip id, so the draft gets "g" but no "rm".
	 */
	public void createTempHelpOutData(final Map<Long, List<AssetUploadModel>> assetUploadListMap, final MessageModel messageModel,
			final long groupId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				createTempAssetForDB(assetUploadListMap);
				createTempHelpOutForDB(messageModel, groupId, null);
				sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
			}
		}).start();
	}

	/**
	 * Adds both "g" = groupId and "rm" = {"i": tipId} to the draft's "md".
	 */
	public void createTempHelpOutData(final Map<Long, List<AssetUploadModel>> assetUploadListMap, final MessageModel messageModel,
			final long groupId, final long tipId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				createTempAssetForDB(assetUploadListMap);
				createTempHelpOutForDB(messageModel, groupId, tipId);
				sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
			}
		}).start();
	}

	/**
	 * For each local media key, the stored rows are replaced with the given list. An empty map
	 * changes nothing.
	 */
	private void createTempAssetForDB(Map<Long, List<AssetUploadModel>> assetUploadListMap) {
		Set<Long> set = assetUploadListMap.keySet();
		for (Long localid : set) {

			TempAssetDBManager.getManager().deleteTempAssetForLocalID(localid);
			TempAssetDBManager.getManager().save(assetUploadListMap.get(localid), localid);
		}
	}

	/**
	 * With no draft stored, a new one is saved with the current time and messageModel.potting().
	 * Otherwise the stored JSON is read back into a MessageModel. Its info model, both topic IDs,
	 * body and media list are overwritten from messageModel, and the result replaces the old row,
	 * which keeps its original generated time. Other fields of the old draft survive.
	 */
	private void createTempHelpOutForDB(MessageModel messageModel) {
		TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		try {
			if (tempHelpOutModel == null) {
				TempHelpOutModel helpOutLocalData = new TempHelpOutModel();
				helpOutLocalData.setRecordGeneratedTime(System.currentTimeMillis());
				helpOutLocalData.setJson(messageModel.potting());
				TempHelpOutDBManager.getManager().saveHelpOutModel(helpOutLocalData);
			} else {
				JSONObject tempTipJson = new JSONObject(tempHelpOutModel.getJson());
				LogUtils.log("tempTipModel > ", tempHelpOutModel.getJson());
				MessageModel tipMessageModel = new MessageModel(tempTipJson);
				// A new list holds the same media elements, so the stored model does not share the
				// caller's list object.
				List<MediaIdentifierModel> mediaIdentifierModelList = new ArrayList<MediaIdentifierModel>();
				if (messageModel.getMediaIdentifierModelList() != null) {
					if (messageModel.getMediaIdentifierModelList().size() > 0) {
						for (int i = 0; i < messageModel.getMediaIdentifierModelList().size(); i++) {
							mediaIdentifierModelList.add(messageModel.getMediaIdentifierModelList().get(i));
						}
					}
				}
				tipMessageModel.setInfoModel(messageModel.getInfoModel());
				tipMessageModel.setTopicID(messageModel.getTopicID());
				tipMessageModel.setlTopicID(messageModel.getlTopicID());
				tipMessageModel.setBody(messageModel.getBody());
				tipMessageModel.setMediaIdentifierModelList(mediaIdentifierModelList);
				tempHelpOutModel.setJson(tipMessageModel.potting());
				// Delete followed by save keeps a single draft row.
				TempHelpOutDBManager.getManager().deleteTempHelpOut();
				TempHelpOutDBManager.getManager().saveHelpOutModel(tempHelpOutModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same create-or-merge as the single-argument version, then patches "md" with "g"
	 * when g is non-null and "rm" {"i": r} when r is non-null. If the JSON has no "md", neither
	 * value is written.
	 */
	private void createTempHelpOutForDB(MessageModel messageModel, Long g, Long r) {
		TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		try {
			if (tempHelpOutModel == null) {
				TempHelpOutModel helpOutLocalData = new TempHelpOutModel();
				helpOutLocalData.setRecordGeneratedTime(System.currentTimeMillis());
				helpOutLocalData.setJson(messageModel.potting());
				String tempHelpOutJson = helpOutLocalData.getJson();
				JSONObject jb = new JSONObject(tempHelpOutJson);
				if (!jb.isNull("md")) {
					JSONObject md = jb.getJSONObject("md");
					if (g != null) {
						md.put("g", g);
					}
					if (r != null) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("i", r);
						md.put("rm", jsonObject);
					}
				}
				// Saved through the string-and-time overload, so the patched JSON, not
				// helpOutLocalData's own JSON, is what gets stored.
				TempHelpOutDBManager.getManager().saveHelpOutModel(jb.toString(), helpOutLocalData.getRecordGeneratedTime());
			} else {
				JSONObject tempTipJson = new JSONObject(tempHelpOutModel.getJson());
				LogUtils.log("tempTipModel > ", tempHelpOutModel.getJson());
				MessageModel tipMessageModel = new MessageModel(tempTipJson);
				List<MediaIdentifierModel> mediaIdentifierModelList = new ArrayList<MediaIdentifierModel>();
				if (messageModel.getMediaIdentifierModelList() != null) {
					if (messageModel.getMediaIdentifierModelList().size() > 0) {
						for (int i = 0; i < messageModel.getMediaIdentifierModelList().size(); i++) {
							mediaIdentifierModelList.add(messageModel.getMediaIdentifierModelList().get(i));
						}
					}
				}
				tipMessageModel.setInfoModel(messageModel.getInfoModel());
				tipMessageModel.setTopicID(messageModel.getTopicID());
				tipMessageModel.setlTopicID(messageModel.getlTopicID());
				tipMessageModel.setBody(messageModel.getBody());
				tipMessageModel.setMediaIdentifierModelList(mediaIdentifierModelList);
				tempHelpOutModel.setJson(tipMessageModel.potting());
				TempHelpOutDBManager.getManager().deleteTempHelpOut();
				JSONObject jb = new JSONObject(tempHelpOutModel.getJson());
				if (!jb.isNull("md")) {
					JSONObject md = jb.getJSONObject("md");
					if (g != null) {
						md.put("g", g);
					}
					if (r != null) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("i", r);
						md.put("rm", jsonObject);
					}
				}
				// Keeps the existing draft's generated time while storing the patched JSON.
				TempHelpOutDBManager.getManager().saveHelpOutModel(jb.toString(), tempHelpOutModel.getRecordGeneratedTime());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes media whose "localid" matches from the draft's top-level "m". A single object is
	 * removed on a match; an array is rebuilt without the matching entries. Example:
	 * [{"localid":1},{"localid":2}] with localid 2 becomes [{"localid":1}]. An entry without
	 * "localid" throws JSONException, which leaves the stored draft unchanged.
	 */
	public void deleteHelpOutMedia(final long localid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
				try {
					JSONObject tsJSON = new JSONObject(tempHelpOutModel.getJson());
					if (!tsJSON.isNull("m")) {
						Object obj = tsJSON.get("m");
						if (obj instanceof JSONObject) {
							JSONObject md = (JSONObject) obj;
							if (localid == md.getLong("localid")) {
								tsJSON.remove("m");
							}
						} else if (obj instanceof JSONArray) {
							JSONArray jsonArray = (JSONArray) obj;
							JSONArray newJsonArray = new JSONArray();
							for (int i = 0; i < jsonArray.length(); i++) {
								if (localid != jsonArray.getJSONObject(i).getLong("localid")) {
									newJsonArray.put(jsonArray.getJSONObject(i));
								}
							}
							tsJSON.put("m", newJsonArray);
						}
					}

					tempHelpOutModel.setJson(tsJSON.toString());
					TempHelpOutDBManager.getManager().deleteTempHelpOut();
					TempHelpOutDBManager.getManager().saveHelpOutModel(tempHelpOutModel);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Runs svaeHelpOut asynchronously; its result reaches the listener.
	 */
	public void postHelpOut(final MessageModel messageModel) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				svaeHelpOut(messageModel);
			}
		}).start();
	}

	/**
	 * Replaces the stored draft with the given model, keeps a local copy of the post
	 * and hands the resulting MessageData to the listener.
	 */
	private void svaeHelpOut(MessageModel messageModel) {
		// The draft is read before the null check; when either messageModel or the draft is
		// missing, nothing is saved or sent.
		TempHelpOutModel localModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		if (messageModel == null) {
			return;
		}
		if (localModel != null) {
			try {
				// An empty visibility defaults to "f".
				if (TextUtils.isEmpty(messageModel.getVisibility())) {
					messageModel.setVisibility("f");
				}
				messageModel.setTopicID(messageModel.getTopicID());
				messageModel.setBody(messageModel.getBody());
				JSONObject jsonObject = new JSONObject(localModel.getJson());
				// -1 means no group. "g" is looked for first inside "md" and then at the top level
				// of the stored draft.
				long g = -1;
				if (!jsonObject.isNull("md") && !jsonObject.getJSONObject("md").isNull("g")) {
					g = jsonObject.getJSONObject("md").getLong("g");
				} else if (!jsonObject.isNull("g")) {
					g = jsonObject.getLong("g");
				}
				localModel.getJson();
				// The new draft JSON comes from messageModel. The old draft's group and "rm" are
				// copied into its "md", so an attached tip and group survive the rewrite.
				JSONObject j = new JSONObject(messageModel.potting().toString());
				if (!j.isNull("md")) {
					JSONObject md = jsonObject.getJSONObject("md");
					JSONObject ns = j.getJSONObject("md");
					if (g > -1) {
						ns.put("g", g);
					}
					if (!md.isNull("rm")) {
						ns.put("rm", md.getJSONObject("rm"));
					}
				}
				// The replacement draft gets a fresh generated time.
				TempHelpOutModel localData = new TempHelpOutModel();
				localData.setRecordGeneratedTime(System.currentTimeMillis());
				localData.setJson(j.toString());
				TempHelpOutDBManager.getManager().deleteTempHelpOut();
				TempHelpOutDBManager.getManager().saveHelpOutModel(localData);
				// A second, separate rendering of messageModel, unwrapped to its "md" object, is
				// used for the local copy and the listener payload.
				JSONObject postJson = new JSONObject(messageModel.potting());
				if (!postJson.isNull("md")) {
					postJson = postJson.getJSONObject("md");
				}
				UserModel userModel = UserInfoDBManager.getManager().getUserInfo();
				if (userModel != null) {
					// The flag is set on the loaded user model before its JSON is attached to the
					// message and embedded as "o".
					userModel.setAdminFlag(1);
					messageModel.setUserInfo(userModel.getJson());
					postJson.put("o", new JSONObject(userModel.getJson()));
				}

				// Entries with a "data" object are replaced by that object. The others are kept
				// and marked with "lc" and "lt" set to "e" and "v" false. Example:
				// [{"data":{...}}, {"localid":5}] becomes [{...},
				// {"localid":5,"lc":"e","lt":"e","v":false}].
				if (!postJson.isNull("m")) {
					JSONArray jsonArray = postJson.getJSONArray("m");
					JSONArray newJsonArray = new JSONArray();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						if (!json.isNull("data")) {
							newJsonArray.put(i, json.getJSONObject("data"));
						} else {
							json.put("lc", "e");
							json.put("lt", "e");
							json.put("v", false);
							newJsonArray.put(i, json);
						}

					}
					postJson.remove("m");
					postJson.put("m", newJsonArray);
				}

				// "i" is the local ID, so saveHelpOutJSONDB stores the copy under that key until
				// the server assigns one.
				postJson.put("i", messageModel.getLocalID());

				saveHelpOutJSONDB(postJson);
				messageData = new MessageData(postJson);
				// When the topic is found locally, its short name is stored on messageData through
				// setDeprecated.
				TopicModel topicModel = TopicDBManager.getInstance().getTopicByID(messageData.getTopicID());
				if (topicModel != null) {
					messageData.setDeprecated(topicModel.getShortName(true));
				}
				sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageData);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Wraps the message as {"td":{"r": message}}, the form getHelpOutDetail reads back. The row
	 * key is "i", or "li" when "i" is missing or 0, or else 0. Example: {"i":0,"li":123} is stored
	 * under 123. The old row with that key is deleted first, so the new row replaces it.
	 */
	private void saveHelpOutJSONDB(JSONObject jsonObject) {
		JSONObject td = new JSONObject();
		JSONObject r = new JSONObject();
		try {
			long i = 0;
			if (!jsonObject.isNull("i")) {
				i = jsonObject.getLong("i");
			}
			if (i == 0 && !jsonObject.isNull("li")) {
				i = jsonObject.getLong("li");
			}
			r.put("r", jsonObject);
			td.put("td", r);
			HelpOutModel helpOutModel = new HelpOutModel();
			helpOutModel.setJson(td.toString());
			helpOutModel.setHelpOutid(i);
			HelpOutDBManager.getManager().deleteHelpOut(i);
			HelpOutDBManager.getManager().saveHelpOutModel(helpOutModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the caller's thread. It uploads each draft media item through saveMedia, then sends
	 * the draft with the group overload of addHelpOut when "md"."g" exists, or with the plain
	 * overload otherwise.
	 */
	public void saveHelpOut0() {

		TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		if (tempHelpOutModel != null) {
			try {
				MessageModel messageModel = new MessageModel(new JSONObject(tempHelpOutModel.getJson()));
				if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() > 0) {
					for (MediaIdentifierModel mediaIdentifierModel : messageModel.getMediaIdentifierModelList()) {
						// saveMedia stores the upload result in TempTipMediaDBManager under the
						// same localid, which addHelpOut then looks up.
						saveMedia(mediaIdentifierModel.getLocalid());
					}
				}
				JSONObject jsonObject = new JSONObject(tempHelpOutModel.getJson());
				long g = -1;
				if (!jsonObject.isNull("md")) {
					jsonObject = jsonObject.getJSONObject("md");
					if (!jsonObject.isNull("g")) {
						g = jsonObject.getLong("g");
					}
				}
				boolean isSuccess;
				// The group path forces visibility "p" and writes "g" into the request.
				if (g > -1) {
					isSuccess = addHelpOut(messageModel, g);
				} else {
					isSuccess = addHelpOut(messageModel);
				}

				// As in saveHelpOut: 5000 after a successful send, 5001 after a failed one, and
				// 5000 on a parse error. The draft is deleted only after a successful send.
				Intent intent = new Intent(Constants.ACTION_SAVE_HELPOUT);
				intent.putExtra(Constants.INTENT_RESPONSE_CODE, isSuccess ? Constants.RESPONSE_SUCCESS : Constants.RESPONSE_FAIL);
				ChajiApplication.getInstance().sendBroadcast(intent);
				if (isSuccess) {
					TempHelpOutDBManager.getManager().deleteTempHelpOut();
				}

			} catch (JSONException ex) {
				Intent intent = new Intent(Constants.ACTION_SAVE_HELPOUT);
				intent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_SUCCESS);
				ChajiApplication.getInstance().sendBroadcast(intent);
			}
		}
	}

	/**
	 * Runs on the caller's thread. Media with no server asset ID (at most 0) but a positive
	 * localid are uploaded, keyed by their list index; each result replaces the entry at that
	 * index and keeps its caption. An ID above 0 means an edit and otherwise a create. The outcome
	 * is broadcast with the message attached under "data".
	 */
	public void savePost( MessageData messageData){
		Intent intent;
		if (messageData != null) {
			List<MediaIdentifier> mediaIdentifierList = messageData.getMediaIdentifierList();

			if (mediaIdentifierList != null && !mediaIdentifierList.isEmpty()) {
				Map<Long, MediaIdentifier> assetsMap = new HashMap<Long, MediaIdentifier>();

				for (int index=0; index<mediaIdentifierList.size(); index++){
					MediaIdentifier mediaIdentifier = mediaIdentifierList.get(index);
					// Example: for [asset 77, localid 12, localid 0], only index 1 is queued for
					// upload.
					if (mediaIdentifier!=null && mediaIdentifier.getAssetID()<=0 && mediaIdentifier.getLocalid()>0){
						assetsMap.put((long) index, mediaIdentifier);
					}
				}

				if (!assetsMap.isEmpty()){

					Map<Long, MediaIdentifier> resultMap = AssetServices.getInstance().uploadAllAssets(assetsMap, null,true);
					if (resultMap!=null){
						for (Long key : resultMap.keySet()){
							// Result keys outside the list's range are ignored.
							if (key>=0 && key<mediaIdentifierList.size()){
								MediaIdentifier identifier = resultMap.get(key);
								int i = key.intValue();
								identifier.setCaption(mediaIdentifierList.get(i).getCaption());
								mediaIdentifierList.set(i, identifier);
							}

						}
					}
				}
			}


			long id = messageData.getMessageID();
			String request = messageData.toJsonForPost().toString();
			boolean isSuccess;
			if(id>0){
				isSuccess =api.editTipRequest(id, request, null);
			}else {
				isSuccess =api.createTipRequest(request, null);
			}

			intent = new Intent();
			intent.setAction(id>0? Constants.ACTION_EDIT_HELOUT:Constants.ACTION_SAVE_HELPOUT);
			// On success the application's postMessage is cleared. For an edit, the refresh
			// LiveData for that ID is also notified.
			if(isSuccess){
				ChajiApplication.getInstance().postMessage = null;
				intent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_SUCCESS);
				if(id>0){
					SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorRefreshPostLiveData(id).postValue(true);
				}
			}else {
				intent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_FAIL);
			}
			intent.putExtra("data",messageData);
			ChajiApplication.getInstance().sendBroadcast(intent);

		}
	}
	/**
	 * Runs on the caller's thread. When the draft JSON cannot be read, it returns without
	 * broadcasting. When the draft has media, AssetServices.createAllAssets creates the assets,
	 * every returned model is added to the media list, and the draft is rewritten before being
	 * sent.
	 */
	public void saveHelpOut() {
		TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		if (tempHelpOutModel != null) {
			MessageModel messageModel = null;
			try {
				messageModel = new MessageModel(new JSONObject(tempHelpOutModel.getJson()));
			} catch (JSONException e) {
				return;
			}
			if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() > 0) {


				Map<Long, MediaIdentifierModel> resultMap =  AssetServices.getInstance().createAllAssets(messageModel.getMediaIdentifierModelList(),null,true);
				if (!resultMap.isEmpty()){
					if (messageModel.getMediaIdentifierModelList()==null){
						messageModel.setMediaIdentifierModelList(new ArrayList<MediaIdentifierModel>());
					}
					List<MediaIdentifierModel> mediaIdentifierModelList = messageModel.getMediaIdentifierModelList();
					for (MediaIdentifierModel mediaIdentifier : resultMap.values()){
						mediaIdentifierModelList.add(mediaIdentifier);
					}

					// The draft is rewritten with the extra media so the send step below reads the
					// updated JSON.
					TempHelpOutDBManager.getManager().deleteTempHelpOut();
					try {
						tempHelpOutModel.setJson(messageModel.potting());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TempHelpOutDBManager.getManager().saveHelpOutModel(tempHelpOutModel);
				}
			}

				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(tempHelpOutModel.getJson());
					long g = -1;
					// The assignment inside the condition rebinds jsonObject to the "md" object
					// when it exists, and "g" is then read from that object.
					if (!jsonObject.isNull("md") && !(jsonObject = jsonObject.getJSONObject("md")).isNull("g")) {
						g = jsonObject.getLong("g");
					}

					boolean isSuccess;
					if (g > -1) {
						isSuccess = addHelpOut(messageModel, g);
					} else {
						isSuccess = addHelpOut(messageModel);
					}

					// 5000 is broadcast after a successful send and 5001 after a failed one; 5000
					// is also broadcast when the draft JSON cannot be parsed.
					Intent intent = new Intent(Constants.ACTION_SAVE_HELPOUT);
					intent.putExtra(Constants.INTENT_RESPONSE_CODE, isSuccess ? Constants.RESPONSE_SUCCESS : Constants.RESPONSE_FAIL);
					ChajiApplication.getInstance().sendBroadcast(intent);
					if (isSuccess) {
						TempHelpOutDBManager.getManager().deleteTempHelpOut();
					}

				} catch (JSONException ex) {
					Intent intent = new Intent(Constants.ACTION_SAVE_HELPOUT);
					intent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_SUCCESS);
					ChajiApplication.getInstance().sendBroadcast(intent);
				}
		}

	}

	/**
	 * Uploads the asset rows stored under localid. With no rows, it does nothing. On success the
	 * rows are deleted, any "mil" wrapper is unwrapped, and "mi" is stored in
	 * TempTipMediaDBManager with localid as its created time. A single "mi" object is stored
	 * through MediaIdentifierModel.potting().
	 */
	public void saveMedia(long localid) {
		List<AssetUploadModel> listModel = TempAssetDBManager.getManager().getTempAsset(localid);
		if (listModel != null && listModel.size() > 0) {
			HttpResponseResult responseResult = MediaManageApi.getManager().saveAssetDataHttp(listModel);
			try {
				if (responseResult != null
						&& (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					TempAssetDBManager.getManager().deleteTempAssetForLocalID(localid);
					JSONObject mJSON = new JSONObject(responseResult.getResultData());
					if (!mJSON.isNull("mil")) {
						mJSON = mJSON.getJSONObject("mil");
					}
					if (!mJSON.isNull("mi")) {
						Object obj = mJSON.get("mi");
						if (obj instanceof JSONObject) {
							JSONObject mi = mJSON.getJSONObject("mi");

							MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel(mi);
							TempTipMediaModel tempTipMediaModel = new TempTipMediaModel();
							tempTipMediaModel.setCreatedTime(localid);
							tempTipMediaModel.setMediaIdentifierJSON(mediaIdentifierModel.potting().toString());
							TempTipMediaDBManager.getManager().saveTempTipMediaModel(tempTipMediaModel);
						} else if (obj instanceof JSONArray) {
							// For an array, the first element's keys become the stored object and
							// the remaining elements go under "cm". Example: [A, B, C] stores A's
							// fields plus "cm":[B, C]; [A] stores A alone.
							JSONArray jsonArray = mJSON.getJSONArray("mi");
							if (jsonArray != null && jsonArray.length() > 0) {
								JSONObject moa = new JSONObject();
								JSONObject objJson = jsonArray.getJSONObject(0);
								Iterator<?> keys = objJson.keys();
								while (keys.hasNext()) {
									String key = keys.next().toString();
									moa.put(key, objJson.get(key));
								}
								JSONArray mediaArray = new JSONArray();
								for (int i = 1; i < jsonArray.length(); i++) {
									mediaArray.put(jsonArray.get(i));
								}
								if (mediaArray.length() > 0) {
									moa.put("cm", mediaArray);
								}
								TempTipMediaModel tempTipMediaModel = new TempTipMediaModel();
								tempTipMediaModel.setCreatedTime(localid);
								tempTipMediaModel.setMediaIdentifierJSON(moa.toString());
								TempTipMediaDBManager.getManager().saveTempTipMediaModel(tempTipMediaModel);
							}
						}
					}

				} else if ((responseResult == null || responseResult.resultCode != 500 && responseResult.resultCode != 400)
						&& responseResult != null && responseResult.resultCode != 503) {
					int resultCode = responseResult.resultCode;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the request from the stored draft, not from the messageModel argument, and returns
	 * false when there is no draft or the JSON is invalid. Each media entry loses "t" and its
	 * "data" wrapper. When "data" has a non-zero "localid", the fields uploaded by saveMedia for
	 * that localid are merged in and "localid" is removed. "v" defaults to "f", "rti" is removed,
	 * and the result is wrapped as {"md": ...} and sent.
	 */
	public boolean addHelpOut(MessageModel messageModel) {

		TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		if (tempHelpOutModel != null) {
			try {
				JSONObject jb = new JSONObject(tempHelpOutModel.getJson()), mediaJsonObject = null;
				if (!jb.isNull("md")) {
					jb = jb.getJSONObject("md");
				}
				JSONObject md;
				if (!jb.isNull("m")) {
					JSONArray oldArray = jb.getJSONArray("m");
					JSONArray newJsonArray = new JSONArray();
					for (int i = 0; i < oldArray.length(); i++) {
						JSONObject jsonObject = oldArray.getJSONObject(i);
						jsonObject.remove("t");
						JSONObject media = new JSONObject();
						// Entries without "data" use an empty object here, so they fall to the
						// branch that keeps them unchanged.
						if (!jsonObject.isNull("data")) {
							media = jsonObject.getJSONObject("data");
							jsonObject.remove("data");
						}
						if (!media.isNull("localid")) {
							long localid = media.getLong("localid");
							if (localid != 0) {
								TempTipMediaModel tempTipMediaModel = TempTipMediaDBManager.getManager().getTempTipMedia(localid);
								if (tempTipMediaModel != null) {
									mediaJsonObject = new JSONObject(tempTipMediaModel.getMediaIdentifierJSON());
									if (mediaJsonObject != null) {
										LogUtils.log("className > ", mediaJsonObject.toString());
										Iterator<?> keys = mediaJsonObject.keys();
										while (keys.hasNext()) {
											String key = keys.next().toString();
											jsonObject.put(key, mediaJsonObject.get(key));
										}
										jsonObject.remove("localid");
										newJsonArray.put(i, jsonObject);
									}
								} else {
									break;
								}
							} else {
								newJsonArray.put(i, jsonObject);
							}
						} else {
							newJsonArray.put(i, jsonObject);
						}
					}
					jb.remove("m");
					jb.put("m", newJsonArray);
				}
				md = new JSONObject();
				// Visibility is filled in only when it is missing, unlike the group overload,
				// which always sets "p".
				if (jb.isNull("v")) {
					jb.put("v", "f");
				}
				jb.remove("rti");
				md.put("md", jb);
				LogUtils.log("className > ", md.toString());
				return postAddHelpOut(md.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	/**
	 * Same media handling as addHelpOut, but the request always gets "v" = "p" and "g" = the given
	 * group, whatever the draft held.
	 */
	public boolean addHelpOut(MessageModel messageModel, long g) {

		TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		if (tempHelpOutModel != null) {
			try {
				JSONObject jb = new JSONObject(tempHelpOutModel.getJson()), mediaJsonObject = null;
				if (!jb.isNull("md")) {
					jb = jb.getJSONObject("md");
				}
				JSONObject md;
				if (!jb.isNull("m")) {
					JSONArray oldArray = jb.getJSONArray("m");
					JSONArray newJsonArray = new JSONArray();
					for (int i = 0; i < oldArray.length(); i++) {
						JSONObject jsonObject = oldArray.getJSONObject(i);
						jsonObject.remove("t");
						JSONObject media = new JSONObject();
						if (!jsonObject.isNull("data")) {
							media = jsonObject.getJSONObject("data");
							jsonObject.remove("data");
						}
						if (!media.isNull("localid")) {
							long localid = media.getLong("localid");
							if (localid != 0) {
								TempTipMediaModel tempTipMediaModel = TempTipMediaDBManager.getManager().getTempTipMedia(localid);
								if (tempTipMediaModel != null) {
									mediaJsonObject = new JSONObject(tempTipMediaModel.getMediaIdentifierJSON());
									if (mediaJsonObject != null) {
										LogUtils.log("className > ", mediaJsonObject.toString());
										Iterator<?> keys = mediaJsonObject.keys();
										while (keys.hasNext()) {
											String key = keys.next().toString();
											jsonObject.put(key, mediaJsonObject.get(key));
										}
										jsonObject.remove("localid");
										newJsonArray.put(i, jsonObject);
									}
								} else {
									break;
								}
							} else {
								newJsonArray.put(i, jsonObject);
							}
						} else {
							newJsonArray.put(i, jsonObject);
						}
					}
					jb.remove("m");
					jb.put("m", newJsonArray);
				}
				md = new JSONObject();
				jb.put("v", "p");
				jb.remove("rti");
				jb.put("g", g);

				md.put("md", jb);
				LogUtils.log("className > ", md.toString());
				return postAddHelpOut(md.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	/**
	 * Returns true only for a 200, 201 or 204 response. On success it first clears the draft and
	 * its stored media. When the response has a body, it then stores a local copy keyed by the
	 * request's "li" and carrying the server's "i". The copy uses the freshly fetched detail (k=p,
	 * n=10) if that request succeeds, and the sent request otherwise.
	 */
	public boolean postAddHelpOut(String reqData) {
		HttpResponseResult responseResult = new HttpResponseResult();
		try {
			responseResult = helpOutManageApi.postAddHelpOutHttp(reqData);
			if (responseResult != null && (responseResult.getResultCode() == 200||responseResult.getResultCode() == 201||responseResult.getResultCode() == 204)) {
				deleteLocalHelpOut();
				if (responseResult.getResultData() != null) {
					JSONObject obj = new JSONObject(responseResult.getResultData());
					JSONObject md = obj.getJSONObject("md");
					long i = md.getLong("i");
					long li = md.getLong("li");
					obj = new JSONObject(reqData);
					md = obj.getJSONObject("md");
					// "li" from the response is replaced with the request's own "li". Example:
					// server "i" 9001 with request "li" 1650 is stored under key 1650, and the
					// fallback copy carries "md"."i" 9001.
					li = md.getLong("li");
					md.put("i", i);
					obj.put("md", md);
					HelpOutModel helpOutModel = HelpOutDBManager.getManager().getHelpOut(li);
					Map<String, String> postParams = new HashMap<String, String>();
					postParams.put("k", "p");
					postParams.put("n", "10");
					responseResult = helpOutManageApi.requestHelpOutDetailHttp(TrusperUtils.getHttpData(postParams), i);
					if (responseResult != null && (responseResult.resultCode == 200||responseResult.resultCode == 201||responseResult.resultCode == 204)) {
						helpOutModel.setJson(responseResult.resultData);
					} else {
						helpOutModel.setJson(obj.toString());
					}
					helpOutModel.setHelpOutid(li);
					HelpOutDBManager.getManager().deleteHelpOut(li);
					HelpOutDBManager.getManager().saveHelpOutModel(helpOutModel);
				}
				return true;
			} else if (responseResult != null && responseResult.resultCode == 406) {
				LogUtils.log("resultCode", "406");
				map = new HashMap<String, Object>();
				map.put("taskName", TaskType.ADD_TIP_TYPE);
				map.put("code", 406);
				return false;

			} else if (responseResult != null && responseResult.resultCode == 403) {
				LogUtils.log("resultCode", "403");

				// A 403 records the code and response body in map and deletes the draft as well.
				map = new HashMap<String, Object>();
				map.put("taskName", TaskType.ADD_TIP_TYPE);
				map.put("code", 403);
				map.put("data", responseResult.resultData);
				deleteLocalHelpOut();
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

		return false;
	}

	/**
	 * Deletes the stored upload result for each draft media localid, then the draft itself.
	 */
	public void deleteLocalHelpOut() {
		TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		try {
			MessageModel messageModel = new MessageModel(new JSONObject(tempHelpOutModel.getJson()));
			if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() > 0) {
				for (MediaIdentifierModel mediaIdentifierModel2 : messageModel.getMediaIdentifierModelList()) {
					TempTipMediaDBManager.getManager().deleteTempTipMedia(mediaIdentifierModel2.getLocalid());
				}
			}
			TempHelpOutDBManager.getManager().deleteTempHelpOut();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seeds the draft for editing. The cached local copy's MessageData is used when one exists,
	 * and the given messageData otherwise. Both paths write "id", "b", "v", "ut", "ti", "m" (only
	 * when there is media) and "t". A missing update time is filled with the current time, which
	 * also becomes the draft's generated time. On a JSON error, no message is sent.
	 */
	public void initEditHelpOutPage(final MessageData messageData) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				try {
					HelpOutModel helpOutModel = HelpOutDBManager.getManager().getHelpOut(messageData.getMessageID());
					if (helpOutModel != null) {
						ThreadData threadData = new ThreadData(new JSONObject(helpOutModel.getJson()));
						MessageData md = threadData.getMessageData();
						if (md != null) {
							jb.put("id", md.getMessageID());
							jb.put("b", md.getBody());
							jb.put("v", md.getVisibility());
							if (md.getUpdateTime() == null) {
								md.setUpdateTime(new Date());
							}
							jb.put("ut", md.getUpdateTime().getTime());
							// "ti" prefers the non-zero lTopicID; for example, lTopicID 0 with
							// topicID 42 writes "ti":42.
							if (md.getlTopicID() != 0) {
								jb.put("ti", md.getlTopicID());
							} else {
								jb.put("ti", md.getTopicID());
							}
							JSONArray mj = new JSONArray();
							if (md.getMediaIdentifierList() != null && md.getMediaIdentifierList().size() > 0) {
								for (MediaIdentifier mi : md.getMediaIdentifierList()) {
									mj.put(mi.getMediaJSONObject());
								}
								jb.put("m", mj);
							}
							jb.put("t", md.getTitle());
							TempHelpOutModel tempHelpOutModel = new TempHelpOutModel();
							tempHelpOutModel.setRecordGeneratedTime(md.getUpdateTime().getTime());
							tempHelpOutModel.setJson(jb.toString());
							TempHelpOutDBManager.getManager().deleteTempHelpOut();
							TempHelpOutDBManager.getManager().saveHelpOutModel(tempHelpOutModel);

						}
					} else {
						jb.put("id", messageData.getMessageID());
						jb.put("b", messageData.getBody());
						jb.put("v", messageData.getVisibility());
						if (messageData.getUpdateTime() == null) {
							messageData.setUpdateTime(new Date());
						}
						jb.put("ut", messageData.getUpdateTime().getTime());
						if (messageData.getlTopicID() != 0) {
							jb.put("ti", messageData.getlTopicID());
						} else {
							jb.put("ti", messageData.getTopicID());
						}
						JSONArray mj = new JSONArray();
						if (messageData.getMediaIdentifierList() != null && messageData.getMediaIdentifierList().size() > 0) {
							for (MediaIdentifier mi : messageData.getMediaIdentifierList()) {
								mj.put(mi.getMediaJSONObject());
							}
							jb.put("m", mj);
						}
						jb.put("t", messageData.getTitle());
						TempHelpOutModel tempHelpOutModel = new TempHelpOutModel();
						tempHelpOutModel.setRecordGeneratedTime(messageData.getUpdateTime().getTime());
						tempHelpOutModel.setJson(jb.toString());
						TempHelpOutDBManager.getManager().deleteTempHelpOut();
						TempHelpOutDBManager.getManager().saveHelpOutModel(tempHelpOutModel);
					}
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
				} catch (JSONException e) {
				}

			}
		}).start();
	}

	/**
	 * Runs on the caller's thread: replaces the asset rows, then merges the edit into the draft.
	 */
	public void postEditHelpOut(Map<Long, List<AssetUploadModel>> assetUploadListMap, MessageModel messageModel, List<Long> delList) {
		createTempAssetForDB(assetUploadListMap);
		editHelpOutTempData(messageModel, delList);
	}

	/**
	 * Updates "b", "v", "su" (true only when isvote is 1), "g" (only when above 0) and "ti" in the
	 * draft. Media whose "i" is in delList are dropped, new media are appended, and "m" is removed
	 * when nothing is left. The draft is saved, cached through saveHelpOutJSONDB and sent to the
	 * listener.
	 */
	private void editHelpOutTempData(MessageModel messageModel, List<Long> delList) {

		TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		if (tempHelpOutModel != null) {
			try {
				JSONObject jb = new JSONObject(tempHelpOutModel.getJson());
				if (messageModel != null) {
					jb.put("b", messageModel.getBody());
					jb.put("v", messageModel.getVisibility());
					jb.put("su", messageModel.getIsvote() == 1 ? true : false);

					if (messageModel.getGroupID() > 0) {
						jb.put("g", messageModel.getGroupID());
					}
					jb.put("ti", messageModel.getTopicID());
					JSONArray mediaArray;
					if (!jb.isNull("m")) {
						JSONArray oldArray = jb.getJSONArray("m");
						mediaArray = new JSONArray();
						// haveDel is reset after each skipped entry so the next one is judged on
						// its own. Example: old ids [10, 11, 12] with delList [11] gives [10, 12].
						boolean haveDel = false;
						for (int i = 0; i < oldArray.length(); i++) {
							for (Long assetid : delList) {
								if (oldArray.getJSONObject(i).optLong("i") == assetid) {
									TempAssetDel tempAssetDel = new TempAssetDel();
									tempAssetDel.setAssetid(assetid);
									tempAssetDel.setTipid(messageModel.getLocalID());
									haveDel = true;
									break;
								}
							}
							if (!haveDel) {
								mediaArray.put(oldArray.getJSONObject(i));
							} else {
								haveDel = false;
							}
						}

					} else {
						mediaArray = new JSONArray();
					}
					if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() > 0) {
						for (MediaIdentifierModel mediaIdentifierModel : messageModel.getMediaIdentifierModelList()) {
							mediaArray.put(mediaIdentifierModel.potting());
						}
					}

					jb.remove("m");
					if (mediaArray.length() > 0) {
						jb.put("m", mediaArray);
					}

					// With no attached tip (at most 0), "rm" is removed. With a tip and no "rm",
					// "rm" {"i": rti} is added. An existing "rm" is otherwise kept unchanged.
					long rti = messageModel.getAttachedTipID();
					if (!jb.isNull("rm") && rti <= 0) {
						jb.remove("rm");
					} else if (jb.isNull("rm") && rti > 0) {
						JSONObject rm = new JSONObject();
						rm.put("i", rti);
						jb.put("rm", rm);
					}

					UserModel userModel = UserInfoDBManager.getManager().getUserInfo();
					if (userModel != null) {
						jb.put("o", new JSONObject(userModel.getJson()));
					}

					tempHelpOutModel.setJson(jb.toString());
					TempHelpOutDBManager.getManager().deleteTempHelpOut();
					TempHelpOutDBManager.getManager().saveHelpOutModel(tempHelpOutModel);

					saveHelpOutJSONDB(jb);
					messageData = new MessageData(jb);
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the caller's thread. It starts the queued asset deletions for the draft's "id",
	 * uploads new media, normalises the JSON, sends it as {"md": ...} and broadcasts
	 * ACTION_EDIT_HELOUT with the success or failure code. The draft is not deleted here.
	 */
	public void editHelpOut() {

		TempHelpOutModel tempHelpOutModel = TempHelpOutDBManager.getManager().getTempHelpOut();
		if (tempHelpOutModel != null) {
			try {
				JSONObject jb = new JSONObject(tempHelpOutModel.getJson());
				List<TempAssetDel> tempAssetDelList = TempAssetDelDBManager.getManager().getTempAssetDel(jb.optLong("id"));
				if (tempAssetDelList != null && tempAssetDelList.size() > 0) {
					// deleteAsset runs separately, so the edit request does not wait for the
					// deletions.
					deleteAsset(tempAssetDelList);
				}
				if (!jb.isNull("m")) {
					JSONArray jsonArray = jb.getJSONArray("m");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Only entries with a non-zero "localid" and no "lc" are uploaded. Each is
						// replaced with the stored upload result for that localid.
						if (jsonArray.getJSONObject(i).optLong("localid") != 0&&jsonArray.getJSONObject(i).isNull("lc")) {
							saveMedia(jsonArray.getJSONObject(i).optLong("localid"));
							TempTipMediaModel tempTipMediaModel = TempTipMediaDBManager.getManager().getTempTipMedia(jsonArray.getJSONObject(i).optLong("localid"));
							if (tempTipMediaModel != null) {
								jsonArray.put(i, new JSONObject(tempTipMediaModel.getMediaIdentifierJSON()));
							} else {
								break;
							}
						}
					}
					jb.remove("m");
					jb.put("m", jsonArray);
				}
				long id = jb.optLong("id");
				// "v" becomes "p" only when it is missing and there is no positive "g".
				if (jb.isNull("v") && (jb.isNull("g") || jb.getLong("g") <= 0)) {
					jb.put("v", "p");
				}
				jb.put("t", "");
				// The "o" user object added during editing is removed before sending.
				if (!jb.isNull("o")) {
					jb.remove("o");
				}
				JSONObject md = new JSONObject();
				md.put("md", jb);
				boolean isSuccess = postEditHelpOut(id, md.toString());
				if (isSuccess) {
					Intent intent = new Intent(Constants.ACTION_EDIT_HELOUT);
					intent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_SUCCESS);
					ChajiApplication.getInstance().sendBroadcast(intent);
				} else {
					Intent intent = new Intent(Constants.ACTION_EDIT_HELOUT);
					intent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_FAIL);
					ChajiApplication.getInstance().sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private boolean postEditHelpOut(long id, String messageJson) {
		HttpResponseResult responseResult = helpOutManageApi.postEditHelpOutHttp(messageJson, id);
		if (responseResult != null && (responseResult.resultCode == 200||responseResult.resultCode == 201||responseResult.resultCode == 204)) {
			return true;
		}

		return false;
	}

	/**
	 * Sends {"md":{"b": voteData, "li": current time in milliseconds, "v": mediaIdentifier}}. "b"
	 * is left out when voteData is empty, and the request then goes to the endpoint for votes
	 * without a comment.
	 */
	public void postHelpOutVote(final long helpOutId, final int mediaIdentifier, final String voteData) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject md = new JSONObject();
				JSONObject jsonObject = new JSONObject();
				try {
					if(!TextUtils.isEmpty(voteData)){
						jsonObject.put("b", voteData);
					}
					jsonObject.put("li", System.currentTimeMillis());
					jsonObject.put("v", mediaIdentifier);
					md.put("md", jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpResponseResult responseResult;
				if(TextUtils.isEmpty(voteData)) {
					responseResult = helpOutManageApi.postHelpOutVoteWithoutCommentHttp(mediaIdentifier, helpOutId, md.toString());
				}else{
					responseResult = helpOutManageApi.postHelpOutVoteHttp(mediaIdentifier, helpOutId, md.toString());
				}
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS,null);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * Same body as postHelpOutVote. An empty voteData goes to api.voteOnAsset and anything else to
	 * api.addTipRequestResponse, both reporting to handler.
	 */
	public void postVote(final long helpOutId, final int mediaIdentifier, final String voteData, final HttpResponseHandler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject md = new JSONObject();
				JSONObject jsonObject = new JSONObject();
				try {
					if(!TextUtils.isEmpty(voteData)){
						jsonObject.put("b", voteData);
					}
					jsonObject.put("li", System.currentTimeMillis());
					jsonObject.put("v", mediaIdentifier);
					md.put("md", jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if(TextUtils.isEmpty(voteData)) {
					api.voteOnAsset(mediaIdentifier, helpOutId, md.toString(),handler);
				}else{
					api.addTipRequestResponse(mediaIdentifier, helpOutId, md.toString(),handler);
				}

			}
		}).start();
	}

	/**
	 * Deletes each queued asset on the server. Its local queue row is removed only when the delete
	 * succeeds, so rows for failed deletes remain.
	 */
	private void deleteAsset(final List<TempAssetDel> tempAssetDelList) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = new HttpResponseResult();
				for (TempAssetDel tempAssetDel : tempAssetDelList) {
					responseResult = MediaManageApi.getManager().deleteAssetDataHttp(tempAssetDel.getAssetid());
					if (responseResult != null
							&& (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
						TempAssetDelDBManager.getManager().deleteTempAssetDel(tempAssetDel.getAssetid());
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Deprecated. On success the payload is the response body, or the numeric result code when the
	 * body is null.
	 */
	@Deprecated
	public void putVoteOnHelpout(final String helpoutID, final String status) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.putHelpOutVoteHttp(helpoutID, status);
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					if (responseResult.getResultData() != null) {
						sendHandlerMsg(Constants.RESPONSE_SUCCESS, responseResult.getResultData());
					} else {
						sendHandlerMsg(Constants.RESPONSE_SUCCESS, responseResult.getResultCode());
					}
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		};
		thread.start();
	}

	/**
	 * Passes id and vote to api, which reports to handler.
	 */
	public void voteOnRootTipRequest(final String id, final String vote, final HttpResponseHandler handler) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				api.voteOnRootTipRequest(id, vote, handler);
			}
		};
		thread.start();
	}

	/**
	 * Sends the encoded postMap through putHelpOutVoteHttp, with helpoutID converted to a string;
	 * on success the payload is the response data.
	 */
	public void putShareNotice(final Map<String, String> postMap, final long helpoutID) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult responseResult = helpOutManageApi.putHelpOutVoteHttp(helpoutID + "", TrusperUtils.getHttpData(postMap));
				if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201 || responseResult.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, responseResult.getResultData());
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * With a listener set, a Runnable is posted so that onDataback runs on the Looper thread of
	 * handler. Without one, a Message carrying what and the payload is sent to the same handler.
	 * The listener is read at send time, so one set later receives only later results.
	 */
	public void sendHandlerMsg(final int what, final Object messag) {
		if (serviceCallBack != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					serviceCallBack.onDataback(what, messag);
				}
			});
		} else {
			Message message = handler.obtainMessage(what);
			message.obj = messag;
			handler.sendMessage(message);
		}
	}

	/**
	 * Holds one listener for the shared instance; setting a new one replaces the previous one for
	 * every caller.
	 */
	public void setHelpOutServiceListener(HelpOutServiceListener serviceListener) {
		serviceCallBack = serviceListener;
	}

	public interface HelpOutServiceListener {
		/**
		 * taskType receives the result code passed to sendHandlerMsg, for example RESPONSE_SUCCESS
		 * or RESPONSE_FAIL.
		 */
		public void onDataback(int taskType, Object object);
	}

	/**
	 * Shares a product as a vendor item with "vt" "tmClient", "vit" "p", "vii" productId and "s1"
	 * vendor.
	 */
	public void shareProductToFriends(String productId,
									  String userIds,
									  String content,
									  String vendor,
									  final HttpResponseHandler handler){
		MessageData.VendorItemData vendorItemData = new MessageData.VendorItemData();
		vendorItemData.vt = "tmClient";
		vendorItemData.vit = "p";
		vendorItemData.vii = productId;
		vendorItemData.s1 = vendor;
		shareToFriendsAsPost(content,userIds,vendorItemData,handler);
	}

	/**
	 * Same as the product share, but with "vit" "s" and the shop ID.
	 */
	public void shareShopToFriends(String shopId,
								   String userIds,
								   String content,
								   String vendor,
								   final HttpResponseHandler handler){
		MessageData.VendorItemData vendorItemData = new MessageData.VendorItemData();
		vendorItemData.vt = "tmClient";
		vendorItemData.vit = "s";
		vendorItemData.vii = shopId;
		vendorItemData.s1 = vendor;
		shareToFriendsAsPost(content,userIds,vendorItemData,handler);
	}

	/**
	 * Shares a theme through a RelatedItemData holding a ThemeData with only its ID set.
	 */
	public void shareThemeToFriends(long themeId,
									 String userIds,
									 String content,
									 final HttpResponseHandler handler){
		RelatedItemData relatedItemData = new RelatedItemData();
		ThemeData data = new ThemeData();
		data.setId(themeId);
		relatedItemData.setRelatedThemeData(data);
		shareToFriendsAsPost(content,userIds,relatedItemData,handler);
	}

	/**
	 * Builds {"md":{"b": content, "v": "f", ...}} on the caller's thread and sends it through
	 * api.createTipRequest from a Runnable. A VendorItemData goes under "vei" and a
	 * RelatedItemData under "ri"; any other object adds nothing.
	 */
	public void shareToFriendsAsPost(String content,
									 String userIds,
									 Object objs,
									 final HttpResponseHandler handler){
		try {
			JSONObject obj = new JSONObject();
			obj.put("b",content);
			obj.put("v","f");

			if(!TextUtils.isEmpty(userIds)){

				// Each comma-separated ID that parses as a long becomes {"i": id}; others are
				// skipped. Example: "12,abc,34" gives [{"i":12},{"i":34}], and "v" switches to
				// "r".
				String [] ids = userIds.split(",");
				if(ids!=null && ids.length>0)
				{
					JSONArray array = new JSONArray();
					for(String uid:ids){
						try {
							array.put(new JSONObject().put("i",Long.parseLong(uid)));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e){
							e.printStackTrace();
						}
					}
					obj.put("r",array);
					obj.put("v","r");
				}

			}
			if(objs instanceof MessageData.VendorItemData ){
				obj.put("vei",((MessageData.VendorItemData) objs).toJSON());
			}else if(objs instanceof RelatedItemData){
				obj.put("ri",((RelatedItemData) objs).toJSON());
			}
			final String requestStr = new JSONObject().put("md",obj).toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					api.createTipRequest(requestStr,handler);
				}
			}).start();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
