/*
 * Runs the network and local-storage work for try-out entries attached to a tip, and reports each
 * outcome through one Handler. Every request method starts a manager Thread and calls
 * ItWorksManageApi. It treats only status 200, 201 or 204 as success and passes RESPONSE_SUCCESS
 * or RESPONSE_FAIL with a payload to sendHandlerMsg. Creating or editing first stores the request
 * JSON as a temporary comment row, and any picture as temporary asset rows, all keyed by a local
 * id. addTryout or editTryout then reads those rows back, uploads the asset, writes the returned
 * media object into the JSON and sends it.
 */
package com.syvemex.truspertips.business.itworks;

import android.os.Handler;
import android.os.Message;

import com.syvemex.truspertips.api.manage.base.MediaManageApi;
import com.syvemex.truspertips.api.manage.itworks.ItWorksManageApi;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.db.manager.TempAssetDBManager;
import com.syvemex.truspertips.db.manager.TempAssetDelDBManager;
import com.syvemex.truspertips.db.manager.TempCommontDBManager;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.TempCommontModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItWorksService {
	//接口回调
	private TryoutServiceListener serviceCallBack;
	private Handler handler;
	private ItWorksManageApi itWorksManageApi;
	public MediaManageApi mediaManageApi;

	public ItWorksService(Handler handler) {
		this.handler = handler;
		this.itWorksManageApi = ItWorksManageApi.getManager();
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread running this
	 * constructor, so that thread must have one; results are delivered there.
	 */
	public ItWorksService() {
		this.handler = new Handler();
		this.itWorksManageApi = ItWorksManageApi.getManager();
	}

	/**
	 * try for it list 
	 * 
	 * @param tipId
	 * @param reqstr
	 */
	public void tryoutList(final String tipId, final String reqstr) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {

			@Override
			public void run() {
				String request = "";
				// The query suffix is added only for a non-null, non-empty value, e.g. reqstr "5"
				// gives "?a=5"; otherwise the request has no query.
				if (!"".equals(reqstr) && reqstr != null) {
					request = "?a=" + reqstr;
				}

				HttpResponseResult tipListResponse = itWorksManageApi.requestTryoutListHttp(tipId, request);

				// A null response or any status outside 200, 201 and 204 ends the call with
				// RESPONSE_FAIL and a null payload, before parsing is attempted.
				if (tipListResponse == null || !(tipListResponse.getResultCode() == 200 
						|| tipListResponse.getResultCode() == 201 || tipListResponse.getResultCode() == 204)) {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					return;
				}

				ThreadData threadData = itWorksManageApi.parsingTryoutList(tipListResponse);
				sendHandlerMsg(Constants.RESPONSE_SUCCESS, threadData);
			}

		}).start();
	}

	/**
	 * try out comment detail
	 * 
	 * @param tipId
	 */
	public void tryoutCommentDetail(final String tipId) {
		new com.syvemex.truspertips.business.manager.Thread() {

			@Override
			public void run() {
				HttpResponseResult tipResponse = itWorksManageApi.requestTryoutCommentThreadHttp(tipId);
				if (tipResponse == null || !(tipResponse.getResultCode() == 200 
						|| tipResponse.getResultCode() == 201 || tipResponse.getResultCode() == 204)) {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					return;
				}
				MessageData messageData = itWorksManageApi.parsingTryoutCommentThread(tipResponse);
				sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageData);
			}

		}.start();
	}

	/**
	 * The payload depends on the response. With result data, obj is that data. Otherwise obj is
	 * the status code as an Integer, so a listener must check the payload's type.
	 */
	public void voteOnTryout(final Map<String, String> paramMap, final String tipID, final String status) {
		new com.syvemex.truspertips.business.manager.Thread() {
			@Override
			public void run() {
				String param = TrusperUtils.getHttpData(paramMap);
				HttpResponseResult voteResponse = itWorksManageApi.requestVoteOnTryoutHttp(param, tipID, status);
				if (voteResponse == null || !(voteResponse.getResultCode() == 200 || voteResponse.getResultCode() == 201 || voteResponse
						.getResultCode() == 204)) {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					return;
				} else {
					if (voteResponse.getResultData() != null) {
						sendHandlerMsg(Constants.RESPONSE_SUCCESS, voteResponse.getResultData());
					} else {
						sendHandlerMsg(Constants.RESPONSE_SUCCESS, voteResponse.getResultCode());
					}
				}
			}
		}.start();
	}

	public void deleteTryout(final long tipID) {
		new com.syvemex.truspertips.business.manager.Thread() {

			@Override
			public void run() {
				HttpResponseResult threadResponse = itWorksManageApi.deleteTryoutHttp(tipID);
				if (threadResponse == null || !(threadResponse.getResultCode() == 200 
						|| threadResponse.getResultCode() == 201 || threadResponse.getResultCode() == 204)) {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					return;
				} else {
					// The payload is the tipID boxed as a Long, not response data, so the receiver
					// learns which entry was removed.
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, tipID);
				}
			}
		}.start();
	}

	public void getUniqeSharingCode(final Map<String, String> paramMap, final String tipID) {
		new com.syvemex.truspertips.business.manager.Thread() {

			@Override
			public void run() {
				String param = TrusperUtils.getHttpData(paramMap);
				HttpResponseResult shareCodeResponse = itWorksManageApi.getUniqeSharingCodeHttp(param, tipID);
				if (shareCodeResponse == null 
						|| !(shareCodeResponse.getResultCode() == 200 || shareCodeResponse.getResultCode() == 201 || shareCodeResponse.getResultCode() == 204)) {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					return;
				} else {
					// Only the tipID is reported here; the body of the sharing-code response is
					// not passed on.
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, tipID);
				}
			}
		}.start();
	}

	public void reportShareAction(final String tipID) {
		new com.syvemex.truspertips.business.manager.Thread() {

			@Override
			public void run() {
				HttpResponseResult threadResponse = itWorksManageApi.reportShareActionHttp(tipID);
				if (threadResponse == null 
						|| !(threadResponse.getResultCode() == 200 || threadResponse.getResultCode() == 201 || threadResponse.getResultCode() == 204)) {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					return;
				} else {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, tipID);
				}
			}
		}.start();
	}

	public void setServiceCallBack(TryoutServiceListener serviceCallBack) {
		this.serviceCallBack = serviceCallBack;
	}

	/**
	 * 发送handler
	 * @param type
	 * @param obj
	 */
	public void sendHandlerMsg(int type, Object obj) {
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

	//////////////////////////////////////////////////////////// try for it 新增、编辑

	public void addTryoutPreparation(final String reqRes, final MediaIdentifier mediaIdentifier, final long tipId, final long localid ) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(reqRes);
					JSONObject mdJsonObject = null;
					if (!jsonObject.isNull("md")) {
						mdJsonObject = jsonObject.getJSONObject("md");
					}

					if (mediaIdentifier != null) {
						mdJsonObject.put("m", localid);
						saveTempAssetForDB(mediaIdentifier, localid);
					}

					TempCommontModel model = new TempCommontModel();
					model.setJson(jsonObject.toString());
					model.setLocalid(localid);
					// Type 1 is the key addTryout and editTryout use to read this row back through
					// getTempCommont(localid, 1).
					model.setTypes(1);

					TempCommontDBManager.getManager().saveTempCommontModel(model);//保存数据库

					// Called directly inside this worker, so the upload and the create request run
					// after the rows above are saved.
					addTryout(localid,tipId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 保存本地临时数据方便上传
	 * @param mediaIdentifier
	 * @param localid
	 */
	private void saveTempAssetForDB(MediaIdentifier mediaIdentifier,long localid) {
		if (mediaIdentifier != null) {
			List<AssetUploadModel> assetarray = new ArrayList<AssetUploadModel>();
			try {
				AssetUploadModel model = null;
				if (mediaIdentifier.getLargeURL() != null && !"".equals(mediaIdentifier.getLargeURL())) {
					model = new AssetUploadModel();
					model.setKey("large");
					model.setValue(mediaIdentifier.getLargeURL());
					model.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
					model.setTypes(Constants.MEDIACLASS_PICTURE);
					assetarray.add(model);
				}

				if (mediaIdentifier.getMainURL() != null && !"".equals(mediaIdentifier.getMainURL())) {
					model = new AssetUploadModel();
					model.setKey("main");
					model.setValue(mediaIdentifier.getMainURL());
					model.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
					model.setTypes(Constants.MEDIACLASS_PICTURE);
					assetarray.add(model);
				}
				if (mediaIdentifier.getThumbnailURL() != null && !"".equals(mediaIdentifier.getThumbnailURL())) {
					model = new AssetUploadModel();
					model.setKey("thumbnail");
					model.setValue(mediaIdentifier.getThumbnailURL());
					model.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
					model.setTypes(Constants.MEDIACLASS_PICTURE);
					assetarray.add(model);
				}
				JSONObject subJSONObject = new JSONObject();
				// Zero dimensions are left out. For example lHigh 800, lWidth 600 and the rest 0
				// give {"gi":{"lh":800,"lw":600}}.
				if (mediaIdentifier.getlHigh() != 0) {
					subJSONObject.put("lh", mediaIdentifier.getlHigh());
				}
				if (mediaIdentifier.getlWidth() != 0) {
					subJSONObject.put("lw", mediaIdentifier.getlWidth());
				}
				if (mediaIdentifier.getmHigh() != 0) {
					subJSONObject.put("mh", mediaIdentifier.getmHigh());
				}
				if (mediaIdentifier.getmWidth() != 0) {
					subJSONObject.put("mw", mediaIdentifier.getmWidth());
				}
				if (mediaIdentifier.gettHigh() != 0) {
					subJSONObject.put("th", mediaIdentifier.gettHigh());
				}
				if (mediaIdentifier.gettWidth() != 0) {
					subJSONObject.put("tw", mediaIdentifier.gettWidth());
				}

				JSONObject graphicinfo = new JSONObject();
				graphicinfo.put("gi", subJSONObject);
				model = new AssetUploadModel();
				model.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
				model.setValue(graphicinfo.toString());
				model.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				// The graphic-info row is always appended, so the list is never empty at this
				// point.
				assetarray.add(model);
				if (assetarray.size() > 0) {
					// Existing rows for the same localid are removed first, so a repeated call
					// replaces the stored set instead of adding to it.
					TempAssetDBManager.getManager().deleteTempAssetForLocalID(localid);//删除原有数据
					TempAssetDBManager.getManager().save(assetarray, localid);//保存临时的数据到本地
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 新建try for it
	 */
	public void addTryout(long localid, long tipId) {
		try {
			TempCommontModel tempModel = TempCommontDBManager.getManager().getTempCommont(localid, 1);
			if (tempModel != null) {
				JSONObject jsonObject = new JSONObject(tempModel.getJson());
				JSONObject mdJsonObject = null;
				if(!jsonObject.isNull("md")){
					mdJsonObject = jsonObject.getJSONObject("md");
				}
				if(mdJsonObject != null && !mdJsonObject.isNull("m")){
					// md.m holds the local id written by addTryoutPreparation; it keys the
					// temporary asset rows.
					long temLocalid = mdJsonObject.getLong("m");
					List<AssetUploadModel> list = TempAssetDBManager.getManager().getTempAsset(temLocalid);
					if(list!=null && list.size()>0){
						HttpResponseResult responseR = MediaManageApi.getManager().saveAssetDataHttp(list);
						if (responseR != null && (responseR .getResultCode() == 200 || responseR .getResultCode() == 201 || responseR.getResultCode() == 204)) {
							// After a successful upload, md.m becomes the "mi" object from the
							// response. If the response has no "mi", md.m becomes the whole
							// response object.
							JSONObject resutObject = new JSONObject(responseR.getResultData());
							if(!resutObject.isNull("mi")){
								resutObject = resutObject.getJSONObject("mi");
							}
							if(resutObject!=null){
								mdJsonObject.put("m", resutObject);
							}
						}else{
							// A failed upload, or no stored rows, drops md.m, so the entry is
							// still sent but without media.
							mdJsonObject.remove("m");
						}
					}else{
						mdJsonObject.remove("m");
					}
				}
				jsonObject.put("md",mdJsonObject);
				HttpResponseResult responseResult = itWorksManageApi.addTryout(tipId, jsonObject.toString());
				if (responseResult == null || !(responseResult.getResultCode() == 200 
						|| responseResult.getResultCode() == 201 || responseResult.getResultCode() == 204)) {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					return;
				} else {
					MessageData messageData = itWorksManageApi.parsingTryoutCommentThread(responseResult);
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageData);
					// The temporary comment row is deleted only when the server returned data, so
					// a failed request leaves it in the database.
					if(responseResult.getResultData()!=null){
						TempCommontDBManager.getManager().deleteTempCommontModel(localid);//删除本地临时数据
					}
				}
			}
		} catch (Exception e) {
			sendHandlerMsg(Constants.RESPONSE_FAIL, null);
		}
	}


	/**
	 * 编辑try for it
	 * @param reqRes
	 * @param localid
	 */
	public void editTryoutPreparation(final String reqRes, final MediaIdentifier mediaIdentifier, final long tipId, final long localid,final long originalAssetid) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(reqRes);
					JSONObject mdJsonObject = null;
					if (!jsonObject.isNull("md")) {
						mdJsonObject = jsonObject.getJSONObject("md");
					}
					if (mediaIdentifier != null) {
						if(originalAssetid!=-1){
							deleteAsset(originalAssetid);
						}
						mdJsonObject.put("m", localid);
						saveTempAssetForDB(mediaIdentifier, localid);
					} else {
						JSONObject jsonObject2 = new JSONObject();
						jsonObject2.put("i", originalAssetid);
					}
					TempCommontModel model = new TempCommontModel();
					model.setJson(jsonObject.toString());
					model.setLocalid(localid);
					model.setTypes(1);

					TempCommontDBManager.getManager().saveTempCommontModel(model);//保存数据库

					editTryout(localid, tipId,originalAssetid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 编辑try for it
	 */
	public void editTryout(long localid, long tipId,long originalAssetId) {
		try {
			TempCommontModel tempModel = TempCommontDBManager.getManager().getTempCommont(localid, 1);
			if (tempModel != null) {
				JSONObject jsonObject = new JSONObject(tempModel.getJson());
				JSONObject mdJsonObject = null;
				if(!jsonObject.isNull("md")){
					mdJsonObject = jsonObject.getJSONObject("md");
				}
				if(mdJsonObject != null && !mdJsonObject.isNull("m")){
					long temLocalid = mdJsonObject.getLong("m");
					List<AssetUploadModel> list = TempAssetDBManager.getManager().getTempAsset(temLocalid);
					if(list!=null && list.size()>0){
						HttpResponseResult responseR = MediaManageApi.getManager().saveAssetDataHttp(list);
						if (responseR != null && (responseR .getResultCode() == 200 || responseR .getResultCode() == 201 || responseR.getResultCode() == 204)) {
							JSONObject resutObject = new JSONObject(responseR.getResultData());
							if(!resutObject.isNull("mi")){
								resutObject = resutObject.getJSONObject("mi");
							}
							if(resutObject!=null){
								mdJsonObject.put("m", resutObject);
							}
						}else{
							mdJsonObject.remove("m");
						}
					}else{
						mdJsonObject.remove("m");
					}
				}else if(mdJsonObject != null){
					// Without a new picture, md.m points at the existing asset instead, e.g.
					// originalAssetId 42 gives "m":{"i":42}.
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("i", originalAssetId);
					mdJsonObject.put("m",jsonObject2);

				}
				jsonObject.put("md",mdJsonObject);
				HttpResponseResult responseResult = itWorksManageApi.modifyTryout(tipId, jsonObject.toString());
				if (responseResult == null || !(responseResult.getResultCode() == 200 
						|| responseResult.getResultCode() == 201 || responseResult.getResultCode() == 204)) {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					return;
				} else {

					MessageData messageData = itWorksManageApi.parsingTryoutCommentThread(responseResult);
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageData);
					if(responseResult.getResultData()!=null){
						TempCommontDBManager.getManager().deleteTempCommontModel(localid);//删除本地临时数据
					}
				}
			}
		} catch (Exception e) {
			sendHandlerMsg(Constants.RESPONSE_FAIL, null);
		}
	}

	/**
	 * 删除Asset
	 */
	private void deleteAsset(final long assetid){
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult responseResult = new HttpResponseResult();
				responseResult = MediaManageApi.getManager().deleteAssetDataHttp(assetid);
				if (responseResult != null 
						&& (responseResult.getResultCode() == 200 || responseResult.getResultCode() == 201|| responseResult.getResultCode() == 204)) {
					TempAssetDelDBManager.getManager().deleteTempAssetDel(assetid);
				}
			}
		}).start();
	}

	/**
	 * Try out callback interface
	 */
	public interface TryoutServiceListener {
		void onDataback(int type, Object obj);
	}
}
