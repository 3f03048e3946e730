/*
 * Reads and updates a user's reward status and perks by combining server calls made through
 * StatusManageApi with perk and level JSON cached in local database managers. Every operation
 * wraps its work in the imported Thread class and starts it, then reports a result in one of two
 * ways. Newer overloads pass results to a caller-supplied HttpResponseHandler. The deprecated ones
 * store results in the public fields and route an int code plus payload through sendHandlerMsg,
 * which reaches either the registered StatusServiceListener or the Android Handler. HTTP 200, 201
 * and 204 are the only codes treated as success.
 */
package com.syvemex.truspertips.business.profile;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.profile.StatusManageApi;
import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.api.netbean.profile.PerkSummary;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.db.manager.PerkDataDBManager;
import com.syvemex.truspertips.db.manager.StatusLevelDBManager;
import com.syvemex.truspertips.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton obtained through getInstance; the public deprecated constructor still builds separate
 * instances that share the static api field.
 */
public class StatusService {
	private static StatusService instance = null;
	private StatusManageApi statusManageApi;
	private Handler handler;
	/**
	 * Static API reference used by the newer callback-based methods; every constructor call and
	 * getInstance assign it.
	 */
	private static StatusManageApi api;

	/**
	 * Passing null makes the delegated constructor create a no-argument Handler, which Android
	 * binds to the Looper of the constructing thread, so the thread of the first getInstance call
	 * decides where legacy messages are delivered.
	 */
	private StatusService(){
		this(null);
	}

	@Deprecated
	public StatusService(Handler handler) {
		if(handler != null){
			this.handler = handler;
		}else{
			this.handler = new Handler();
		}
		statusManageApi = StatusManageApi.getInstance();
		api = statusManageApi;
	}

	/**
	 * Locking on the class object lets only one caller create the instance, and api is filled even
	 * if instance already exists.
	 */
	public static StatusService getInstance() {
		synchronized (StatusService.class) {
			if(api == null){
				api = StatusManageApi.getInstance();
			}
			if(instance == null){
				instance = new StatusService();
			}
		}
		return instance;
	}

	/**
	 * Result fields written from worker code by the deprecated methods and read by whoever
	 * receives their messages; nothing synchronizes access to them.
	 */
	public RewardStatusData rewardStatusData;
	public List<PerkData> perkDataList;
	public List<StatusLevel> statusLevelList;
	private StatusLevel statusLevel;
	/**
	 * Set only by the deprecated getStatusLevel, to the array entry after the matched level; it
	 * keeps its old value when the match is the last entry.
	 */
	public StatusLevel statusLevel_next;
	/**
	 * Maps reward level id to medal URL, rebuilt by getStatusLevelImgMap.
	 */
	public Map<Integer, String> statusLevelImgMap;

    @Deprecated
	public void PerkDataList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A failed or non-2xx response leaves rewardStatusData at its previous value, and
				// the perk list is still built from it below.
				HttpResponseResult result = statusManageApi.requestMyStatusHttp();
				if (result != null
						&& (result.resultCode == 200
								|| result.resultCode == 201 
								|| result.resultCode == 204)) {
					rewardStatusData = statusManageApi.analyzeRewardStatusData(result);
				}
				// Perks come from the locally stored JSON, under pdl.pkd; the server only supplies
				// available counts.
				String resultStr = PerkDataDBManager.getManager().getPerkJSON();
				JSONObject json;
				try {
					// When the stored string is null or empty, perkDataList is not rebuilt and its
					// previous value is still sent as a success.
					if (resultStr != null && !"".equals(resultStr)) {
						perkDataList = new ArrayList<PerkData>();

						json = new JSONObject(resultStr);
						JSONArray array = json.getJSONObject("pdl").getJSONArray("pkd");
						PerkData perk_data_summary = new PerkData();
						List<PerkSummary> perkSummaries = rewardStatusData.getPerkSummaryList();
						for (int i = 0; i < array.length(); i++) {

							PerkData perkData = new PerkData(array.getJSONObject(i));
							for (PerkSummary perkSummary : perkSummaries) {

								// Every summary whose id matches calls setPerkSummary, in list
								// order.
								if (perkSummary.getPerkDataID() == perkData.getPerkId()) {
									perkData.setPerkSummary(perkSummary.getAvailableNum());
								}

							}
							perkDataList.add(perkData);

						}
					}

					sendHandlerMsg(Constants.RESPONSE_SUCCESS, perkDataList);

				} catch (Exception e) {
					// Any exception, including a JSON parse error, ends in RESPONSE_FAIL with a
					// null payload.
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}


	/**
	 * get perk data list, data from local and perkSummary from server.
	 * @param handler
	 */
	public void getPerkDataList(HttpResponseHandler handler) {
		// Defaults to filtering out perks whose points number is -1 and to not updating any
		// caller-held status object.
		getPerkDataList(true, null, handler);
	}

	/**
	 * get perk data list. if the isValid=true, remove points number=-1 data
	 * @param isValid
	 * @param handler
	 */
	public void getPerkDataList(final boolean isValid, final RewardStatusData statusData, final HttpResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The status request is asynchronous; perk parsing happens inside its success
				// callback.
				api.getMyStatus(new HttpResponseHandler() {
					@Override
					public void onSuccess(HttpResponseResult httpResponseResult, Object obj) {
						if (obj instanceof RewardStatusData) {
							RewardStatusData result = (RewardStatusData) obj;
							// Copies the fresh server status into the caller's object, if one is
							// given, before the perk list is built.
							if (statusData != null) {
								statusData.update(result);
							}
							List<PerkData> resultList = new ArrayList<>();
							String resultStr =  PerkDataDBManager.getManager().getPerkJSON();
							try {
								// An empty stored string skips parsing and falls through to
								// onError below, even though the server call succeeded.
								if (!TextUtils.isEmpty(resultStr)) {
									JSONObject json = new JSONObject(resultStr);
									JSONArray array = json.getJSONObject("pdl").getJSONArray("pkd");
									List<PerkSummary> perkSummaries = result.getPerkSummaryList();
									for (int i = 0; i < array.length(); i++) {
										PerkData perkData = new PerkData(array.getJSONObject(i));
										// Example: with isValid true, a perk whose points number
										// is -1 is dropped, while one with 50 is kept; with
										// isValid false every perk is kept.
										if(!isValid || perkData.getPointsNum() != -1){
										// A null summary list still lets perks through, just
										// without available counts.
										if(perkSummaries!=null) {
											for (PerkSummary perkSummary : perkSummaries) {
												if (perkSummary.getPerkDataID() == perkData.getPerkId()) {
													perkData.setPerkSummary(perkSummary.getAvailableNum());
												}
											}
										}
											resultList.add(perkData);
										}
									}
									// Success returns here; a null handler, an empty stored string
									// or an exception reaches the onError call below instead.
									if (handler!=null){
										handler.onSuccess(httpResponseResult, resultList);
										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (handler!=null){
							handler.onError(httpResponseResult, null);
						}
					}

					@Override
					public void onError(HttpResponseResult httpResponseResult, Object obj) {
						// Server errors are forwarded unchanged, with the original result and
						// payload.
						if (handler!=null){
							handler.onError(httpResponseResult, obj);
						}
					}
				});
			}
		}).start();
	}


	@Deprecated
	public void getMystatus(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult result = statusManageApi.requestMyStatusHttp();
				if (result != null && ( result.resultCode == 200
						|| result.resultCode == 201 
						|| result.resultCode == 204) ) {

					// Stores the parsed status in rewardStatusData and also sends it as the
					// message payload.
					rewardStatusData = statusManageApi.analyzeRewardStatusData(result);

					sendHandlerMsg(Constants.RESPONSE_SUCCESS, rewardStatusData);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}

			}
		}).start();
	}

	/**
	 * The handler is passed straight to the API, so its callbacks come from wherever the API
	 * invokes them.
	 */
	public void getMyStatus(final HttpResponseHandler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				api.getMyStatus(handler);
			}
		}).start();
	}

	public void getRequestMystatus(){
	}

	@Deprecated
	public void getStatusLevel(final int Id) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Level definitions come only from local storage under rldl.rld; no server call is
				// made here.
				String resultStr = StatusLevelDBManager.getManager().getStatusLevelJSON();

				JSONObject json;
				try {
					if (resultStr != null && !"".equals(resultStr)) {
						json = new JSONObject(resultStr);

						JSONObject jsonObject = json.getJSONObject("rldl");

						// rld may be a single object or an array, so both shapes are handled.
						if (!jsonObject.isNull("rld")) {
							// 判断是jsonobject 还是jsonarray
							Object object = jsonObject.get("rld");
							if (object instanceof JSONObject) {
								StatusLevel level = new StatusLevel(
										(JSONObject) object);
								// A single object is matched by getRewardLevelId, while array
								// entries are matched on their raw "i" key.
								if (level.getRewardLevelId() == Id) {
									statusLevel = level;
								}
							} else if (object instanceof JSONArray) {
								JSONArray array = (JSONArray) object;
								for (int i = 0; i < array.length(); i++) {

									if (array.getJSONObject(i)
											.getInt("i") == Id) {
										statusLevel = new StatusLevel(array
												.getJSONObject(i));
                                        // get next level status
                                        if(i < array.length() - 1){
                                            // Example: levels with ids 1, 2, 3 and Id 2 set
                                            // statusLevel to level 2 and statusLevel_next to level
                                            // 3.
                                            statusLevel_next = new StatusLevel(array
                                                    .getJSONObject(i+1));
                                        }
										// If nothing matches, statusLevel keeps its previous value
										// and is still sent as success.
										break;
									}
								}
							}
						}

						sendHandlerMsg(Constants.RESPONSE_SUCCESS,
								statusLevel);
					} else {
						sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					}

				} catch (JSONException e) {
					// A JSON error is only printed, so no message is sent to the handler or
					// listener.
					e.printStackTrace();
				}

			}
		}).start();
	}

    /**
     * get status level with level id, data from local.
     * @param Id
     * @param handler
     */
    public void getStatusLevel(final int Id, final HttpResponseHandler handler) {
        // Without a handler there is nobody to report to, so no work is started.
        if (handler==null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                String resultStr = StatusLevelDBManager.getManager().getStatusLevelJSON();

                JSONObject json;
                try {
                    if (resultStr != null && !"".equals(resultStr)) {
                        json = new JSONObject(resultStr);
                        JSONObject jsonObject = json.getJSONObject("rldl");
						// Local variable, so results do not touch the shared statusLevel field.
						StatusLevel statusLevel = null;
                        if (!jsonObject.isNull("rld")) {
                            // 判断是jsonobject 还是jsonarray
                            Object object = jsonObject.get("rld");
                            if (object instanceof JSONObject) {
                                StatusLevel level = new StatusLevel((JSONObject) object);
                                if (level.getRewardLevelId() == Id) {
                                    statusLevel = level;
                                }
                            } else if (object instanceof JSONArray) {
                                JSONArray array = (JSONArray) object;
                                for (int i = 0; i < array.length(); i++) {
                                    // Example: ids 1, 2, 3 and Id 3 return level 3 with next left
                                    // unset; Id 5 reaches the onSuccess below with null.
                                    if (array.getJSONObject(i).getInt("i") == Id) {
                                        statusLevel = new StatusLevel(array.getJSONObject(i));
                                        // get next level status
                                        if(i < array.length() - 1){
                                            statusLevel.next = new StatusLevel(array.getJSONObject(i+1));
                                        }
                                        handler.onSuccess(null, statusLevel);
										return;
                                    }
                                }
                            }
							// Reached when rld exists but no entry matched, or when rld holds
							// neither an object nor an array; success is reported with a null
							// level.
							handler.onSuccess(null, statusLevel);
							return;
                        }
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for an empty stored string, a null rld or a JSON error.
				handler.onError(null, null);
            }
        }).start();
    }

	/**
	 * Builds statusLevelList with every stored level in array order, or one level when rld is a
	 * single object.
	 */
	public void getStatusLevelDescription() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String resultStr = StatusLevelDBManager.getManager()
						.getStatusLevelJSON();

				JSONObject json;
				try {
					if (resultStr != null && !"".equals(resultStr)) {
						json = new JSONObject(resultStr);

						JSONObject jsonObject = json.getJSONObject("rldl");

						if (!jsonObject.isNull("rld")) {
							// 判断是jsonobject 还是jsonarray
							Object object = jsonObject.get("rld");
							// The list is replaced only when rld is present; otherwise the old
							// list stays.
							statusLevelList = new ArrayList<StatusLevel>();

							if (object instanceof JSONObject) {
								StatusLevel level = new StatusLevel(
										(JSONObject) object);
								statusLevelList.add(level);
							} else if (object instanceof JSONArray) {
								JSONArray array = (JSONArray) object;
								for (int i = 0; i < array.length(); i++) {

									statusLevelList.add(new StatusLevel(array
											.getJSONObject(i)));

								}
							}

						}

						sendHandlerMsg(Constants.RESPONSE_SUCCESS,
								statusLevel);
					} else {
						sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Builds statusLevelImgMap from the same stored level JSON and sends the map as the payload.
	 */
	public void getStatusLevelImgMap() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String resultStr = StatusLevelDBManager.getManager()
						.getStatusLevelJSON();

				JSONObject json;
				try {
					if (resultStr != null && !"".equals(resultStr)) {
						json = new JSONObject(resultStr);

						JSONObject jsonObject = json.getJSONObject("rldl");

						if (!jsonObject.isNull("rld")) {
							// 判断是jsonobject 还是jsonarray
							Object object = jsonObject.get("rld");
							statusLevelImgMap = new HashMap<Integer, String>();

							if (object instanceof JSONObject) {
								StatusLevel level = new StatusLevel(
										(JSONObject) object);
								statusLevelImgMap.put(level.getRewardLevelId(),
										level.getMedalUrl());
							} else if (object instanceof JSONArray) {
								JSONArray array = (JSONArray) object;
								for (int i = 0; i < array.length(); i++) {

									StatusLevel level = new StatusLevel(array
											.getJSONObject(i));
									// Duplicate level ids overwrite earlier entries, so the last
									// medal URL wins.
									statusLevelImgMap.put(
											level.getRewardLevelId(),
											level.getMedalUrl());

								}
							}

						}

						sendHandlerMsg(Constants.RESPONSE_SUCCESS,
								statusLevelImgMap);
					} else {
						sendHandlerMsg(Constants.RESPONSE_FAIL, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * A null response handler makes the result go through the Handler or listener route.
	 */
	@Deprecated
    public void postBuyPerk(final int perkId) {
		postBuyPerk(perkId, null);
    }

	public void postBuyPerk(final int perkId, final HttpResponseHandler responseHandler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// On success the payload is the HTTP result code itself, not a parsed body.
				HttpResponseResult result = statusManageApi.postBuyPerkHttp(perkId);
				if (result != null && (result.resultCode == 200
                        || result.resultCode == 201
                        || result.resultCode == 204)) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, result.resultCode, responseHandler);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null, responseHandler);
				}

			}
		}).start();

	}

	@Deprecated
	public void postUsePerk(final int perkAppliedId) {
		postUsePerk(perkAppliedId, null);
	}


	/**
	 * Separates a 406 response from other failures so callers can show a distinct message.
	 */
	public void postUsePerk(final int perkAppliedId, final HttpResponseHandler responseHandler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponseResult result = statusManageApi
						.postUsePerkHttp(perkAppliedId);
				if (result != null
                        && (result.resultCode == 200
                        || result.resultCode == 201
                        || result.resultCode == 204)) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, result.resultCode, responseHandler);
				} else if (result != null && result.resultCode == 406) {
					// Uses 406 as the what code; sendHandlerMsg calls onSuccess only when what
					// equals RESPONSE_SUCCESS.
					sendHandlerMsg(406, Constants.APPLY_PERK_406, responseHandler);

				} else {
					// A null response also lands here, with the generic apply-perk message.
					sendHandlerMsg(Constants.RESPONSE_FAIL, Constants.APPLY_PERK_OTHER, responseHandler);
				}

			}
		}).start();
	}

	@Deprecated
	public void postUserPerkToTip(final int perkAppliedId, final long tipId) {
		postUserPerkToTip(perkAppliedId, tipId, null);
	}

	public void postUserPerkToTip(final int perkAppliedId, final long tipId, final HttpResponseHandler responseHandler) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Applies the perk to the tip with the given id; the reply is reduced to the
				// status code.
				HttpResponseResult result = statusManageApi.postUsePerkToTipHttp(perkAppliedId, tipId);
				if (result != null
						&& (result.resultCode == 200
						|| result.resultCode == 201
						|| result.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, result.resultCode, responseHandler);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null, responseHandler);
				}

			}
		}).start();

	}

	@Deprecated
	public void postCheckInMakeUp(final int perkAppliedId, final int daysCount) {
		postCheckInMakeUp(perkAppliedId, daysCount, null);
	}

	/**
	 * Make up for check in days
	 * @param perkAppliedId
	 * @param daysCount
	 * @param responseHandler
	 */
	public void postCheckInMakeUp(final int perkAppliedId, final int daysCount,
			final HttpResponseHandler responseHandler) {

		// Subclasses the imported Thread directly instead of passing a Runnable.
		new Thread() {

			@Override
			public void run() {
				// Sends the perk id and number of days to make up; only the status code is
				// reported.
				HttpResponseResult result = statusManageApi.postCheckInMakeUpHttp(perkAppliedId, daysCount);
				if (result != null
						&& (result.resultCode == 200
						|| result.resultCode == 201
						|| result.resultCode == 204)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, result.resultCode, responseHandler);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null, responseHandler);
				}
			}
		}.start();

	}

	/**
	 * 	send handle message
     */
	@Deprecated
	public void sendHandlerMsg(int what, Object messag) {
		sendHandlerMsg(what, messag, null);
	}

	/**
	 * 	send message of handler or responseHandler.
	 * @param what
	 * @param messag
     * @param responseHandler
     */
	public void sendHandlerMsg(final int what, final Object messag, HttpResponseHandler responseHandler) {
		// A response handler takes priority and is called on the current thread, with a synthetic
		// result whose resultCode is the what value.
		if(responseHandler != null){
			HttpResponseResult result = new HttpResponseResult();
			result.resultCode = what;
			// Example: what 406 from postUsePerk goes to onError with APPLY_PERK_406 as the
			// payload.
			if(what == Constants.RESPONSE_SUCCESS){
				responseHandler.onSuccess(result, messag);
			}else{
				responseHandler.onError(result, messag);
			}
			return;
		}

		// Without a response handler, the listener is run through handler.post so it executes on
		// the Handler's Looper thread.
		if (serviceCallBack != null) {
			// 通过handler所在线程处理callback
			handler.post(new Runnable() {
				@Override
				public void run() {
					serviceCallBack.onDataback(what, messag);
				}
			});

		} else {

			// With no listener either, a Message carrying what and the payload is delivered to the
			// Handler.
			Message msg = handler.obtainMessage(what);
			msg.obj = messag;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Callback interface.
     */
	public interface StatusServiceListener {
		/**
		 * Receives the what code and payload from sendHandlerMsg.
		 */
		void onDataback(int what, Object object);
	}

	/**
	 * Only one listener is held; each set replaces it, and null switches delivery back to Handler
	 * messages.
	 */
	private StatusServiceListener serviceCallBack;

	public void setStatusServiceListener(StatusServiceListener listener) {
		this.serviceCallBack = listener;
	}

}
