/*
 * Client-side service for tips: it turns caller maps into tip-list filters, fetches and changes
 * tips, comments and quotas, and publishes new or edited tips with their media. Requests take one
 * of two routes. Older methods run a blocking TipsManageApi call inside a started Thread, treat
 * codes 200, 201 and 204 as success, and report through sendHandlerMsg to one shared listener or
 * Handler. Newer overloads either enqueue a TipsApiService call or hand a HttpResponseHandler to
 * TipsManageApi. The listener and the last-result fields are instance state shared by every
 * request made through the same object, usually the singleton. Comments go out in two stages:
 * postTipAddComment stores the comment and its pending assets under a local id and starts
 * UploadIntentService, and postCommont later reads them back by that id, uploads and posts;
 * publishTip uploads media, drops items without an asset id, saves the tip, syncs tags and
 * broadcasts the outcome.
 */
package com.syvemex.truspertips.business.tip;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.URLUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.http.ProgressHandlerThread;
import com.syvemex.truspertips.api.http.ProgressListener;
import com.syvemex.truspertips.api.manage.base.MediaManageApi;
import com.syvemex.truspertips.api.manage.tip.TipsManageApi;
import com.syvemex.truspertips.api.netbean.addtip.TipQuotaData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.AssetServices;
import com.syvemex.truspertips.business.HabitTagsService;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.db.manager.TempAssetDBManager;
import com.syvemex.truspertips.db.manager.TempCommontDBManager;
import com.syvemex.truspertips.db.manager.TempTipDBManager;
import com.syvemex.truspertips.db.manager.TipRecordDBManager;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.TempCommontModel;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.model.addtip.Graphicinfo;
import com.syvemex.truspertips.model.addtip.TempTipModel;
import com.syvemex.truspertips.model.addtip.TipRecordModel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AssetUploadUtils;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TaVideoHelper;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method returns void; results arrive later through a handler callback, the
 * listener, a Handler Message or a local broadcast.
 */
public class TipsService {
    /**
     * Performs the blocking requests and the parsing used by the Thread-based methods and by
     * publishTip.
     */
    private TipsManageApi tipsManageApi;
    /**
     * Overwritten by each old-style list request from inside its Thread. Because all requests on
     * this instance share it, it holds whichever parse finished last; the same list object is also
     * sent as the success payload.
     */
    public List<MessageData> messageDataList;
    /**
     * Set only by the deprecated getTipDetail, from the local table or from the network.
     */
    public MessageData messageData;
    /**
     * Set by gettipQuotat on success and also sent as that call's success payload.
     */
    public TipQuotaData tipQuotaData;
    /**
     * Target of sendHandlerMsg. Listener callbacks and Messages run on the thread whose Looper it
     * is bound to.
     */
    private Handler handler;
    /**
     * The single listener for the older methods. When it is set, results go to it instead of being
     * sent as Handler Messages.
     */
    private TipServiceListener serviceCallBack;
    /**
     * Created lazily by getInstance. The public constructors can still make separate instances,
     * each with its own listener and result fields.
     */
    private static TipsService instance;

    /**
     * Creation is guarded by the class lock, so two first callers get one instance. The Handler
     * inside is bound to the Looper of whichever thread called first.
     */
    public static TipsService getInstance() {
        synchronized (TipsService.class) {
            if (instance == null) {
                instance = new TipsService();
            }
        }
        return instance;
    }

    /**
     * Asks ApiFactory for the TipsApiService on every call; all the enqueue-based methods go
     * through it.
     */
    public static TipsApiService getTipsApiService() {
        return ApiFactory.getTeapotApi(TipsApiService.class);
    }

    /**
     * new Handler() with no argument binds to the calling thread's Looper. This must therefore run
     * on a thread that has a Looper, or the framework throws.
     */
    public TipsService() {
        tipsManageApi = TipsManageApi.getManager();
        handler = new Handler();
    }

    /**
     * Lets the caller choose where results are delivered by supplying its own Handler.
     */
    @Deprecated
    public TipsService(Handler handler) {
        this.handler = handler;
        tipsManageApi = TipsManageApi.getManager();
    }

    /**
     * Get Tip List
     */
    @Deprecated
    public void tipList(final Map postMap) {
        // The key is written into the caller's own map, so the caller sees the change. A null map
        // is passed on to generateUrlParamFromGeneralMap as it is.
        if (postMap != null)
            postMap.put("alt", "json");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestTipListHttp(TrusperUtils
                                .generateUrlParamFromGeneralMap(postMap, null));
                // Only 200, 201 and 204 count as success. A null result or any other code reports
                // RESPONSE_FAIL with a null payload, and the old-style methods below use the same
                // test.
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Dispatch point for every list helper below. With no handler, the request takes the
     * deprecated Thread route and reports through the listener; otherwise it is enqueued and the
     * handler receives the outcome.
     */
    public void tipList(final Map postMap, final HttpResponseHandler responseHandler) {
        if (responseHandler == null) {
            tipList(postMap);
        } else {
            tipListNew(postMap, responseHandler);
        }
    }

    /**
     * Like the old route, it forces "alt" to "json" in the caller's map before enqueueing. A null
     * map is enqueued as null.
     */
    public void tipListNew(final Map postMap, final HttpResponseHandler responseHandler) {
        if (postMap != null) {
            postMap.put("alt", "json");
        }

        // BasicHttpResultResponseCallback adapts the enqueued call's outcome to the handler.
        getTipsApiService().getTipList(postMap).enqueue(new BasicHttpResultResponseCallback(responseHandler));
    }

    /**
     * Returns the same map when one is given. The filter keys the helpers below put into it
     * therefore change the caller's map and overwrite any values the caller had under those keys.
     * Example: a caller map {"k":"x","page":"2"} passed to getCommunityTipList leaves as
     * {"k":"co","page":"2"}, and gains "alt":"json" on the way through tipList.
     */
    private Map noNullMap(Map postMap) {
        if (postMap == null) {
            postMap = new HashMap();
        }
        return postMap;
    }

    /**
     * Each helper below only fixes a set of filter keys and then defers to tipList. Paging and any
     * other keys come from the caller's map.
     */
    public void getCommunityTipList(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("k", "co");
        tipList(newMap, responseHandler);
    }

    public void getExpertTipList(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);
        newMap.put("k", "ex");
        newMap.put("fv", "p");
        tipList(newMap, responseHandler);
    }

    /**
     * Puts "alt" itself; both tipList routes then set it again to the same value.
     */
    public void getExpertTipListInTopic(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);
        newMap.put("fex", "1");
        newMap.put("alt", "json");
        tipList(newMap, responseHandler);
    }

    public void getCommunityFeedTrendingTips(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("fv", "p");
        newMap.put("k", "co");
        tipList(newMap, responseHandler);
    }

    public void getFeaturedTipList(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("fsp", "F");
        newMap.put("k", "rp");
        newMap.put("o", "d");
        tipList(newMap, responseHandler);
    }

    /**
     * Differs from getNormalHabitTipList only in the value of "k".
     */
    public void getNormalTipList(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("fv", "p");
        newMap.put("k", "rp");
        newMap.put("o", "d");
        newMap.put("pe", "1");
        tipList(newMap, responseHandler);
    }

    public void getNormalHabitTipList(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("fv", "p");
        newMap.put("k", "ho");
        newMap.put("o", "d");
        newMap.put("pe", "1");
        tipList(newMap, responseHandler);
    }

    /**
     * Sets seven filter keys, the most of any helper here, and replaces the caller's values for
     * every one of them.
     */
    public void getNewFollowedTipList(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("of", "1");
        newMap.put("ofd", "1");
        newMap.put("k", "rt");
        newMap.put("ir", "1");
        newMap.put("fvrs", "g");
        newMap.put("fv", "p");
        newMap.put("o", "d");
        tipList(newMap, responseHandler);
    }

    /**
     * The mid is appended to the "mp:" prefix exactly as given, so a null mid gives "mp:null".
     */
    public void getTipListAboutProduct(String mid, final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("fpri", "mp:" + mid);
        tipList(newMap, responseHandler);
    }

    /**
     * Same form as getTipListAboutProduct, but the value goes under the "fshi" key.
     */
    public void getTipListAboutShop(String mid, final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("fshi", "mp:" + mid);
        tipList(newMap, responseHandler);
    }

    public void getTipListByWellLiked(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("k", "rwl");
        tipList(newMap, responseHandler);
    }

    public void getTipListBestOfWeek(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("k", "p");
        newMap.put("fv", "p");
        tipList(newMap, responseHandler);
    }

    /**
     * Shares "k" with getOlderGreatTips; only the "fpa" value tells the two requests apart.
     */
    public void getRecentGreatTips(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("k", "gr");
        newMap.put("fpa", "rgt");
        tipList(newMap, responseHandler);
    }

    public void getOlderGreatTips(final Map postMap, final HttpResponseHandler responseHandler) {
        Map newMap = noNullMap(postMap);

        newMap.put("k", "gr");
        newMap.put("fpa", "ogt");
        tipList(newMap, responseHandler);
    }



    /**
     * Stores "alt" on the possibly caller-owned map, builds the query string inside the Thread,
     * and lets TipsManageApi call the handler.
     */
    public void getMyCreatedTipList(final Map<String, String> param, final HttpResponseHandler responseHandler){
        final Map map = noNullMap(param);
        map.put("alt", "json");

        Thread tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The query is built inside run, so changes the caller makes to a passed map
                // before the Thread runs still reach it.
                String params = TrusperUtils.generateUrlParamFromMap(map, null);
                tipsManageApi.getMyCreatedTipList(params, responseHandler);
            }
        });
        tThread.start();
    }



    /**
     * Get My Save Tip List
     *
     * @param postMap must be not null.
     */
    @Deprecated
    public void mySaveTipList(final Map<String, String> postMap) {
        // The map goes through getHttpData unchanged, and no "alt" key is added here.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestMySaveTipListHttp(TrusperUtils.getHttpData(postMap));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Get My Save Tip List with keyword
     *
     * @param postMap must be not null.
     */
    @Deprecated
    public void SearchMySaveTipList(final Map<String, String> postMap) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestSearchMySaveTipListHttp(TrusperUtils.getHttpData(postMap));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Same pattern as mySaveTipList, but through requestMySavedTipListHttp.
     */
    public void getMySavedTipList(final Map<String, String> aParam) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestMySavedTipListHttp(TrusperUtils.getHttpData(aParam));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * TipsManageApi reports to the handler. The URL parameters are built with the "&" argument
     * here, unlike the null passed by getUserCreatedTipList.
     */
    public void getMySavedTipList(final Map<String, String> param, final HttpResponseHandler responseHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                tipsManageApi.getMySavedTipList(TrusperUtils.generateUrlParamFromMap(param, "&"), responseHandler);
            }
        });
        thread.start();
    }

    public void getMyFavoredTipList(final Map<String, String> aParam) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi.requestMyFavoredTipHttp(TrusperUtils
                        .getHttpData(aParam));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Enqueue-based twin of the overload above; the map is passed through as it is.
     */
    public void getMyFavoredTipList(final Map<String, String> aParam, final HttpResponseHandler responseHandler) {
        getTipsApiService().getMyFavoredTips(aParam).enqueue(new BasicHttpResultResponseCallback(responseHandler));
    }

    /**
     * The listener can get two messages, in this order: the parsed list, then
     * RESPONSE_TIP_TOTAL_NUMBER with a count read from the raw body.
     */
    public void getOtherUserCreatedTipList(final Map<String, String> aParam,
                                           final long aUserID) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi.requestOtherUserCreadedTipHttp(
                        TrusperUtils.getHttpData(aParam), aUserID);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);

                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
                    if (httpResponseResult != null
                            && httpResponseResult.getResultData() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    httpResponseResult.getResultData());

                            // The count is read as body.mdl._, and if either key is missing or
                            // null only the list message is sent. Example: a body {"mdl":{"_":37}}
                            // yields a second message carrying 37.
                            if (!jsonObject.isNull("mdl")) {
                                JSONObject jsonObject_2 = jsonObject
                                        .getJSONObject("mdl");
                                if (!jsonObject_2.isNull("_")) {
                                    int aCount = jsonObject_2.getInt("_");
                                    sendHandlerMsg(
                                            Constants.RESPONSE_TIP_TOTAL_NUMBER,
                                            aCount);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure here is only printed, because the list message has
                            // already been sent.
                            e.printStackTrace();
                        }
                    }
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the query with a null separator argument, and TipsManageApi calls the handler with
     * the tips created by uid.
     */
    public void getUserCreatedTipList(final long uid, final Map<String, String> param, final HttpResponseHandler responseHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                tipsManageApi.getUserCreatedTips(uid, TrusperUtils.generateUrlParamFromMap(param, null), responseHandler);
            }
        });
        thread.start();
    }

    /**
     * Get My Liked Tip List
     *
     * @param postMap must be not null.
     */
    @Deprecated
    public void getMyLikedTipList(final Map<String, String> postMap) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestMyLikedTipHttp(TrusperUtils.getHttpData(postMap));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the tips that aUserID liked, via requestOtherUserLikedTipHttp, and reports the
     * parsed list like the other old list methods.
     */
    public void getOtherUserTipList(final Map<String, String> aParam,
                                    final long aUserID) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi.requestOtherUserLikedTipHttp(
                        TrusperUtils.getHttpData(aParam), aUserID);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Handler-based twin of getOtherUserTipList, keyed by userId.
     */
    public void getUserLikedTipList( final long userId, final Map<String, String> param, final HttpResponseHandler responseHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                tipsManageApi.getUserLikedTips(userId, TrusperUtils.generateUrlParamFromMap(param, null), responseHandler);
            }
        });
        thread.start();
    }

    /**
     * Checks the local table first: as long as a record for the tip is found there, the server is
     * not asked.
     */
    @Deprecated
    public void getTipDetail(final Map<String, String> paramMap,
                             final long tipID) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                TipRecordModel aTipRecord = null;
                aTipRecord = TipRecordDBManager.getManager()
                        .getUpdateTimeRecord(tipID);
                // The stored JSON is rebuilt into MessageData. Malformed JSON reports
                // RESPONSE_FAIL rather than falling back to the network.
                if (aTipRecord != null) {
                    try {
                        messageData = new MessageData(new JSONObject(
                                aTipRecord.getJson()));
                        sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageData);
                    } catch (JSONException e) {
                        sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                    }
                } else {
                    // paramMap is used only on this network path.
                    HttpResponseResult httpResponseResult = tipsManageApi
                            .requestTipDetailHttp(TrusperUtils.getHttpData(paramMap),
                                    tipID);
                    if (httpResponseResult != null
                            && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                            .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                        messageData = tipsManageApi
                                .parsingTipDetail(httpResponseResult);
                        // Saves the raw body, so the next call for this tip is answered from the
                        // local table.
                        svaeTipTolocalDB(messageData,
                                httpResponseResult.getResultData());
                        sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageData);

                    } else {
                        sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                    }
                }

            }
        });
        thread.start();
    }

    /**
     * Always enqueues a request and writes nothing to the local table.
     */
    public void getTipDetail(final Map<String, String> aParam, final long aTipID, final HttpResponseHandler responseHandler) {

        getTipsApiService().getTipDetail(aTipID, aParam).enqueue(new BasicHttpResultResponseCallback(responseHandler));
    }

    /**
     * Builds a TipRecordModel from the parsed fields plus the raw JSON. A null aMessageData writes
     * nothing.
     */
    @Deprecated
    private void svaeTipTolocalDB(MessageData aMessageData, String aJsonTxt) {
        if (aMessageData != null) {
            TipRecordModel aTipRecord = new TipRecordModel();
            // Fixed defaults: cached 0, an empty interest, and the current time as the generation
            // time.
            aTipRecord.setCached(0);
            aTipRecord.setIdentifier(aMessageData.getMessageID());
            aTipRecord.setInterest("");
            aTipRecord.setJson(aJsonTxt);
            aTipRecord.setLeafTopicId(aMessageData.getlTopicID());
            aTipRecord.setRecordGeneratedTime(System.currentTimeMillis());
            aTipRecord.setRootTopicId(aMessageData.getTopicID());
            aTipRecord.setSortKey(aMessageData.getSortKey());
            // The updated time stays unset when the tip has no update time.
            if (aMessageData.getUpdateTime() != null)
                aTipRecord.setUpdatedTime(aMessageData.getUpdateTime()
                        .getTime());
            // Any existing record for the tip is deleted first. The new record is then saved when
            // the lookup finds none, and updated otherwise.
            TipRecordDBManager.getManager().deleteTipRecordForTipID(
                    aMessageData.getMessageID());
            if (TipRecordDBManager.getManager().getTipRecord(
                    aMessageData.getMessageID()) == null) {
                TipRecordDBManager.getManager().saveTipRecordModel(aTipRecord);
            } else {
                TipRecordDBManager.getManager().updateTipRecordForTip(
                        aTipRecord);
            }
        }
    }

    /**
     * Old-style related-tips request; the parsed list goes to the listener.
     */
    public void getTipRelated(
            final Map<String, String> paramMap, final long tipID) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestTipRelatedHttp(
                                TrusperUtils.getHttpData(paramMap), tipID);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Enqueue-based related tips for aTipId.
     */
    public void getRelatedTips(final long aTipId, final Map<String, String> aParam, final HttpResponseHandler responseHandler) {
        getTipsApiService().getRelatedTips(aTipId, aParam).enqueue(new BasicHttpResultResponseCallback(responseHandler));
    }

    /**
     * reqRes must be non-null, because it is compared with equalsIgnoreCase inside the Thread.
     */
    public void putTipLike(final Map<String, String> paramMap,
                           final long tipID, final String reqRes) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestTipLikeHttp(
                                TrusperUtils.getHttpData(paramMap), tipID,
                                reqRes);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    // LIKE_TIP analytics fire only after a successful response that has a body,
                    // and only for reqRes "l" in either case. The payload is the body string.
                    if (httpResponseResult.getResultData() != null) {
                        if (reqRes.equalsIgnoreCase("l")) {
                            Map<String, String> postValues = new HashMap<String, String>();
                            postValues.put("Tip ID", tipID + "");
                            GlobalAnalytics.getInstance().log("LIKE_TIP", postValues);
                        }

                        sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                                httpResponseResult.getResultData());
                    } else {
                        // With a success code but no body, the payload is the status code itself,
                        // for example the Integer 204. Listeners must therefore handle both a
                        // String and an Integer here.
                        sendHandlerMsg(
                                Constants.RESPONSE_SUCCESS,
                                httpResponseResult.getResultCode());
                    }
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * SAVE_TIP is logged when reqRes is "1", before the request is made and whatever its outcome.
     */
    public void putTipSave(final long tipID, final String reqRes) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (reqRes.equalsIgnoreCase("1")) {
                    Map<String, String> postValues = new HashMap<String, String>();
                    postValues.put("Tip ID", tipID + "");
                    GlobalAnalytics.getInstance().log("SAVE_TIP", postValues);
                }

                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestTipSaveHttp(reqRes, tipID);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {

                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            httpResponseResult.getResultData());

                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Analytics run before the request, regardless of its outcome. "l" or "ls" log LIKE_TIP with
     * Private "false"; "s" logs LIKE_TIP with Private "true" plus a separate SAVE_TIP; any other
     * value logs nothing.
     */
    public void putTipFavor(final Map<String, String> paramMap,
                            final long tipID, final String reqRes) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> postValues = new HashMap<String, String>();
                if (reqRes.equalsIgnoreCase("l") || reqRes.equalsIgnoreCase("ls")) {
                    postValues.put("Tip ID", tipID + "");
                    postValues.put("Private", "false");

                    GlobalAnalytics.getInstance().log("LIKE_TIP", postValues);
                } else if (reqRes.equalsIgnoreCase("s")) {
                    postValues.put("Tip ID", tipID + "");
                    postValues.put("Private", "true");

                    GlobalAnalytics.getInstance().log("LIKE_TIP", postValues);

                    Map<String, String> postValues_2 = new HashMap<String, String>();
                    postValues_2.put("Tip ID", tipID + "");
                    GlobalAnalytics.getInstance().log("SAVE_TIP", postValues_2);
                }

                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestTipFavorHttp(
                                TrusperUtils.getHttpData(paramMap), tipID,
                                reqRes);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            httpResponseResult.getResultData());
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Reports the raw body on success.
     */
    public void shareTipToFriend(final long tipID, final String reqRes) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestTipShareToFriendHttp(reqRes, tipID);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {

                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            httpResponseResult.getResultData());

                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    public void postTipFlag(final String reqRes, final long tipID) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestTipFlagHttp(reqRes, tipID);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult.getResultCode() == 204)) {
                    // A successful response with a body is reported with the fixed
                    // POST_TIP_FLAG_SUCCESS value rather than the body.
                    if (httpResponseResult.getResultData() != null)
                        sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                                Constants.POST_TIP_FLAG_SUCCESS);
                    else if (httpResponseResult.getResultCode() == 405)
                        sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                                "the user is not allowed to read the Tip");
                } else {

                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * First stage of posting a comment. aString must be non-null JSON text, and localid keys both
     * the temp comment and its temp assets.
     */
    public void postTipAddComment(final String aString,
                                  final MediaIdentifier aMediaIdentifier, final long tipID, final long localid) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> postValues = new HashMap<String, String>();
                postValues.put("Tip ID", tipID + "");
                postValues.put("Has Image", (aMediaIdentifier != null) + "");
                // "Has Tip" is true when the text contains the quoted key "rm" anywhere, since
                // this is a plain substring test.
                postValues.put("Has Tip", aString.contains("\"rm\"") + "");
                GlobalAnalytics.getInstance().log("COMMENT_TIP", postValues);

                // Storage and the service start happen inside this Thread; nothing is sent to the
                // server at this stage.
                saveHelpOutCommont(aString, aMediaIdentifier, tipID, localid);

            }
        });
        thread.start();
    }

    /**
     * Rewrites the comment JSON, stores it and starts the upload service. A parse failure is
     * printed, and then nothing is stored or started.
     */
    private void saveHelpOutCommont(String aString,
                                    MediaIdentifier aMediaIdentifier, long tipID, long localid) {

        try {
            JSONObject jsonObject = new JSONObject(aString);
            JSONObject aMD = null;
            if (!jsonObject.isNull("md")) {
                aMD = jsonObject.getJSONObject("md");
            }

            // With media, md.m is set to localid as a placeholder, which postCommont later swaps
            // for the uploaded media object or drops. The JSON must already carry an "md" object
            // for this step.
            if (aMediaIdentifier != null) {
                aMD.put("m", localid);
                saveTempAssetForDB(aMediaIdentifier, localid);

            }
            // Puts the md object back; with org.json, putting null removes the key.
            jsonObject.put("md", aMD);

            // Type 1 is the kind postCommont asks for when it reads the record back by localid.
            TempCommontModel aTempCommontModel = new TempCommontModel();
            aTempCommontModel.setJson(jsonObject.toString());
            aTempCommontModel.setLocalid(localid);
            aTempCommontModel
                    .setTypes(1);
            TempCommontDBManager.getManager().saveTempCommontModel(
                    aTempCommontModel);

            // UploadIntentService receives the task type together with localid and tipid, the same
            // pair postCommont takes.
            Intent aIntent = new Intent(ChajiApplication.getInstance()
                    .getApplicationContext(), UploadIntentService.class);
            aIntent.putExtra("taskName",
                    TaskType.TIP_COMMONT);
            aIntent.putExtra("localid", localid);
            aIntent.putExtra("tipid", tipID);

            ChajiApplication.getInstance().startService(aIntent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Second stage of posting a comment, run from the upload service. It uploads any pending
     * asset, replaces the local "m" reference with the server media object, posts the comment, and
     * broadcasts ADD_TIP_COMMENT when the server returns a positive comment ID. Every exception is
     * caught and logged, so failures leave the temp record in place.
     */
    public void postCommont(long localid, long tipid) {
        try {

            // Looked up with the same localid and type 1 that saveHelpOutCommont used. If there is
            // no record, nothing is posted or broadcast.
            TempCommontModel aTempCommontModel = TempCommontDBManager
                    .getManager().getTempCommont(localid,
                            1);
            if (aTempCommontModel != null) {
                JSONObject jsonObject = new JSONObject(
                        aTempCommontModel.getJson());
                JSONObject aMD = null;
                if (!jsonObject.isNull("md")) {
                    aMD = jsonObject.getJSONObject("md");
                }

                // A stored comment without "md" is posted without it.
                if (aMD != null && !aMD.isNull("m")) {
                    // At this point "m" still holds the localid placeholder, which is the key
                    // saveTempAssetForDB used for the temp asset rows.
                    long lAssetID = aMD.getLong("m");
                    List<AssetUploadModel> aList = TempAssetDBManager
                            .getManager().getTempAsset(lAssetID);

                    // The stored rows are uploaded in one saveAssetDataHttp call before the
                    // comment is posted. This way the posted comment never carries the local
                    // placeholder.
                    if (aList != null && aList.size() > 0) {
                        HttpResponseResult responseResult = MediaManageApi
                                .getManager().saveAssetDataHttp(aList);

                        if (responseResult != null
                                && (responseResult.getResultCode() == 200
                                || responseResult.getResultCode() == 201 || responseResult
                                .getResultCode() == 204)) {
                            // "m" becomes the "mi" object of the upload response when present, and
                            // the whole response object otherwise. Example: a response
                            // {"mi":{"id":9}} yields m = {"id":9}.
                            JSONObject aJSONObject = new JSONObject(
                                    responseResult.getResultData());
                            if (!aJSONObject.isNull("mi")) {
                                aJSONObject = aJSONObject.getJSONObject("mi");
                            }
                            if (aJSONObject != null) {
                                aMD.put("m", aJSONObject);
                            }
                        } else {// assets failed
                            // When the upload fails or no rows were stored, the media reference is
                            // dropped and the comment goes out as text only.
                            aMD.remove("m");
                        }
                    } else {
                        aMD.remove("m");
                    }
                }

                // Putting a null md removes the key, so a comment stored without "md" is sent
                // without it.
                jsonObject.put("md", aMD);

                HttpResponseResult httpResponseResult = tipsManageApi
                        .requestTipAddCommentHttp(jsonObject.toString(), tipid);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200
                        || httpResponseResult.getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    // The temp record is deleted only when a success response carries a body. A
                    // success with no body keeps the record.
                    if (httpResponseResult.getResultData() != null) {
                        TempCommontDBManager.getManager()
                                .deleteTempCommontModel(localid);

                        // The body is read as a bare number. Example: "4821" gives 4821 and a
                        // broadcast, while a JSON body or "0" gives 0 and no broadcast.
                        long commentId = 0;
                        try {
                            commentId = Long.parseLong(httpResponseResult
                                    .getResultData());
                        } catch (NumberFormatException e) {
                            commentId = 0;
                        }

                        if (commentId > 0) {
                            Intent intent = new Intent("ADD_TIP_COMMENT");
                            intent.putExtra(Constants.INTENT_TIP_ID, tipid);
                            intent.putExtra("commentId", commentId);
                            intent.putExtra(Constants.INTENT_DATA, jsonObject.toString());
                            LocalBroadcastManager.getInstance(ChajiApplication.getInstance()).sendBroadcast(intent);
                        }
                    }

                    // Logged for every success code, whether or not a comment id was broadcast.
                    GlobalAnalytics.getInstance().log("ADD_TIP_COMMENT_SUCCESS");
                }
            }
        } catch (Exception e) {
            LogUtils.d("TipsService", "postCommont failed: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Writes the temp asset rows that postCommont uploads later, keyed by localTimeStamp, which
     * saveHelpOutCommont passes as the comment's localid.
     */
    private void saveTempAssetForDB(MediaIdentifier aMediaIdentifier,
                                    long localTimeStamp) {
        if (aMediaIdentifier != null) {
            try {
                List<AssetUploadModel> aList = new ArrayList<AssetUploadModel>();

                // The large, main and thumbnail URLs each add one image row, and only when the URL
                // is non-null and non-empty.
                if (aMediaIdentifier.getLargeURL() != null
                        && !"".equals(aMediaIdentifier.getLargeURL())) {
                    AssetUploadModel aModel = new AssetUploadModel();
                    aModel.setKey("large");
                    aModel.setValue(aMediaIdentifier.getLargeURL());
                    aModel.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
                    aModel.setTypes(Constants.MEDIACLASS_PICTURE);
                    aList.add(aModel);
                }

                if (aMediaIdentifier.getMainURL() != null
                        && !"".equals(aMediaIdentifier.getMainURL())) {
                    AssetUploadModel aModel = new AssetUploadModel();
                    aModel.setKey("main");
                    aModel.setValue(aMediaIdentifier.getMainURL());
                    aModel.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
                    aModel.setTypes(Constants.MEDIACLASS_PICTURE);
                    aList.add(aModel);
                }

                if (aMediaIdentifier.getThumbnailURL() != null
                        && !"".equals(aMediaIdentifier.getThumbnailURL())) {
                    AssetUploadModel aModel = new AssetUploadModel();
                    aModel.setKey("thumbnail");
                    aModel.setValue(aMediaIdentifier.getThumbnailURL());
                    aModel.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
                    aModel.setTypes(Constants.MEDIACLASS_PICTURE);
                    aList.add(aModel);
                }
                // Dimensions equal to zero are left out of "gi". Example: lh 800, lw 600 and all
                // others 0 gives {"gi":{"lh":800,"lw":600}}.
                JSONObject aGIJSONObject = new JSONObject();
                if (aMediaIdentifier.getlHigh() != 0) {
                    aGIJSONObject.put("lh", aMediaIdentifier.getlHigh());
                }
                if (aMediaIdentifier.getlWidth() != 0) {
                    aGIJSONObject.put("lw", aMediaIdentifier.getlWidth());
                }
                if (aMediaIdentifier.getmHigh() != 0) {
                    aGIJSONObject.put("mh", aMediaIdentifier.getmHigh());
                }
                if (aMediaIdentifier.getmWidth() != 0) {
                    aGIJSONObject.put("mw", aMediaIdentifier.getmWidth());
                }
                if (aMediaIdentifier.gettHigh() != 0) {
                    aGIJSONObject.put("th", aMediaIdentifier.gettHigh());
                }
                if (aMediaIdentifier.gettWidth() != 0) {
                    aGIJSONObject.put("tw", aMediaIdentifier.gettWidth());
                }
                // The graphic-info row is added even when no image URL was set, so at least one
                // row is stored whenever no JSONException occurs.
                JSONObject graphicInfo = new JSONObject();
                graphicInfo.put("gi", aGIJSONObject);

                AssetUploadModel aAssetUploadModel = new AssetUploadModel();
                aAssetUploadModel
                        .setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
                aAssetUploadModel.setValue(graphicInfo.toString());
                aAssetUploadModel
                        .setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                aList.add(aAssetUploadModel);
                // Old rows for this id are removed before saving, so a repeated call replaces the
                // set rather than adding to it.
                if (aList.size() > 0) {
                    TempAssetDBManager.getManager()
                            .deleteTempAssetForLocalID(localTimeStamp);
                    TempAssetDBManager.getManager().save(aList, localTimeStamp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues the comment list request for aTipId; nothing is cached.
     */
    public void getTipComments(final long aTipId, final Map<String, String> aParam, final HttpResponseHandler responseHandler) {
        getTipsApiService().getTipComments(aTipId, aParam).enqueue(new BasicHttpResultResponseCallback(responseHandler));
    }

    public void tipSearchList(final Map<String, String> paramMap) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String param = TrusperUtils.getHttpData(paramMap);
                if (!TextUtils.isEmpty(param)) {
                    // A doubly encoded space, "%2520", is turned back into "%20"; for example
                    // "green%2520tea" becomes "green%20tea". Null or empty strings skip this step.
                    param = param.replaceAll("%2520", "%20");
                }

                HttpResponseResult httpResponseResult = tipsManageApi
                        .getTipSearchHttp(param);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    public void tipSearchList(final Map<String, String> aParam, final HttpResponseHandler responseHandler) {
        getTipsApiService().searchTips(aParam).enqueue(new BasicHttpResultResponseCallback(responseHandler));
    }

    /**
     * Old-style quota request; the parsed quota is stored in tipQuotaData before it is sent.
     */
    public void gettipQuotat(final Map<String, String> paramMap) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .getTipQuotaHttp(TrusperUtils.getHttpData(paramMap));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    tipQuotaData = tipsManageApi.analyzeTipQuota(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, tipQuotaData);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Sends only the local time zone, as "ltz". The handler is called from inside the Thread's
     * run, not posted through the Handler.
     */
    public void getTipQuota(final HttpResponseHandler responseHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String params = "ltz=" + TrusperUtils.getLocalTimeZone();
                HttpResponseResult httpResponseResult = tipsManageApi
                        .getTipQuotaHttp(params);

                // With a null handler the request still runs, and its result is dropped.
                if (responseHandler != null) {
                    if (httpResponseResult != null
                            && (httpResponseResult.getResultCode() == 200
                            || httpResponseResult.getResultCode() == 201 || httpResponseResult
                            .getResultCode() == 204)) {
                        responseHandler.onSuccess(httpResponseResult, tipsManageApi.analyzeTipQuota(httpResponseResult));
                    } else {
                        // onError receives a null result when no response was produced.
                        responseHandler.onError(httpResponseResult, null);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * The success payload is the tip id itself, boxed as a Long.
     */
    public void deleteTip(final long tipID) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .deleteTipHttp(tipID);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, tipID);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * TipsManageApi performs the delete and reports to the handler.
     */
    public void deleteTip(final long tipID, final HttpResponseHandler responseHandler) {
        Thread tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                tipsManageApi.deleteTip(tipID, responseHandler);
            }
        });
        tThread.start();
    }

    /**
     * The vote string is passed through as it is, and the success payload is the comment id.
     */
    public void putTipCommentTumb(final long theCommentID,
                                  final String theVoteString) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .putTipCommentTumbHttp(theVoteString, theCommentID);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            theCommentID);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL,
                            null);
                }
            }
        });
        thread.start();
    }

    /**
     * The activity response is parsed with the same tip-list parser as the list requests.
     */
    public void getMyOrNewActivity(final Map<String, String> postMap) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .postMyActivityHttp(TrusperUtils
                                .getHttpData(postMap));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200
                        || httpResponseResult.getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the query with the "&" argument, and TipsManageApi reports to the handler.
     */
    public void getActivitiesMessage(final Map<String, String> postMap, final HttpResponseHandler responseHandler) {
        Thread tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                tipsManageApi.postMyActivityHttp(TrusperUtils.generateUrlParamFromMap(postMap, "&"), responseHandler);
            }
        });
        tThread.start();
    }

    /**
     * Messages are parsed with parsingTipList, so the payload is a list of MessageData.
     */
    public void getMyMessages(final Map<String, String> postMap) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .getMyMessageHttp(TrusperUtils.getHttpData(postMap));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200
                        || httpResponseResult.getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Unlike the activity overload, this one builds its parameters with getHttpData.
     */
    public void getMyMessages(final Map<String, String> postMap, final HttpResponseHandler responseHandler) {
        Thread tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                tipsManageApi.getMyMessageHttp(TrusperUtils.getHttpData(postMap), responseHandler);
            }
        });
        tThread.start();
    }

    /**
     * Read-modify-write: the full tip is fetched, its visibility is changed locally, and the whole
     * object is sent back with modifiedTip. A failure at any of the three steps reports
     * RESPONSE_FAIL with null.
     */
    public void updateTipVisibility(final long aTipID, final String aVisibility) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch uses only "alt=json"; no caller parameters are involved.
                HttpResponseResult aResult = tipsManageApi
                        .requestTipDetailHttp("alt=json", aTipID);
                if (aResult != null
                        && (aResult.getResultCode() == 200
                        || aResult.getResultCode() == 201 || aResult
                        .getResultCode() == 204)) {
                    // A null from setVisibility (empty body, bad JSON or no "md") ends with
                    // RESPONSE_FAIL before any write.
                    JSONObject aObject = setVisibility(
                            aResult.getResultData(), aVisibility);
                    if (aObject != null) {
                        aResult = tipsManageApi.modifiedTip(aTipID, aObject
                                .toString());
                        if (aResult != null
                                && (aResult.getResultCode() == 200
                                || aResult.getResultCode() == 201 || aResult
                                .getResultCode() == 204)) {
                            // The success payload is the tip id, not the server body.
                            sendHandlerMsg(
                                    Constants.RESPONSE_SUCCESS,
                                    aTipID);
                        } else {
                            sendHandlerMsg(
                                    Constants.RESPONSE_FAIL,
                                    null);
                        }
                    } else {
                        sendHandlerMsg(
                                Constants.RESPONSE_FAIL,
                                null);
                    }
                } else {
                    sendHandlerMsg(
                            Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Returns null for null or empty text, invalid JSON, or a body without an "md" object, since
     * getJSONObject throws JSONException for a missing key.
     */
    private JSONObject setVisibility(String resultData, String aVisibility) {
        if (resultData != null && !"".equals(resultData)) {
            try {
                JSONObject aObject = new JSONObject(resultData);
                JSONObject aJsonObjectMD = aObject.getJSONObject("md");
                // Both branches leave md.v equal to aVisibility.
                if (aJsonObjectMD.isNull("v")) {
                    aJsonObjectMD.put("v", aVisibility);
                } else {
                    aJsonObjectMD.remove("v");
                    aJsonObjectMD.put("v", aVisibility);
                }

                // A "fr" entry inside md.o is removed when present, so it is not written back.
                // Example: md {"v":"p","o":{"fr":1,"x":2}} with aVisibility "o" becomes
                // {"v":"o","o":{"x":2}}.
                JSONObject options = aJsonObjectMD.optJSONObject("o");
                if (options != null && options.has("fr")) {
                    options.remove("fr");
                }

                // md is reattached to the same parsed object, so all other fields go back
                // unchanged.
                aObject.remove("md");
                aObject.put("md", aJsonObjectMD);
                return aObject;
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Old-style request whose parsed list goes to the listener; getAllPastTip below follows the
     * same pattern.
     */
    public void getAllCurrentTip(final Map<String, String> paramMap) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .getALLCurrentHttp(TrusperUtils.getHttpData(paramMap));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    public void getAllPastTip(final Map<String, String> paramMap) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .getALLPastHttp(TrusperUtils.getHttpData(paramMap));
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200 || httpResponseResult
                        .getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Same list pattern, with topicid passed to getCurrentOrPastTopicHttp.
     */
    public void getCurrentOrPastTopicTip(final Map<String, String> paramMap,
                                         final long topicid) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = tipsManageApi
                        .getCurrentOrPastTopicHttp(
                                TrusperUtils.getHttpData(paramMap), topicid);
                if (httpResponseResult != null
                        && (httpResponseResult.getResultCode() == 200
                        || httpResponseResult.getResultCode() == 201 || httpResponseResult
                        .getResultCode() == 204)) {
                    messageDataList = tipsManageApi
                            .parsingTipList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS,
                            messageDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        thread.start();
    }


    /**
     * Routes one result. With a listener set, a Runnable is posted to the Handler; otherwise a
     * Message is sent with what as its code and messag as obj. what is a Constants code such as
     * RESPONSE_SUCCESS.
     */
    @Deprecated
    public void sendHandlerMsg(final int what, final Object messag) {
        if (serviceCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable, because the listener can be cleared
                    // between posting and running.
                    if (serviceCallBack != null) {
                        serviceCallBack.onDataback(what, messag);
                    }
                }
            });
        } else {
            // obtainMessage takes a Message from the pool with what already set, and the payload
            // goes into obj.
            Message msg2 = handler.obtainMessage(what);
            msg2.obj = messag;
            handler.sendMessage(msg2);
        }
    }

    /**
     * flag is a Constants response code. The payload's type depends on the method: a list, a
     * MessageData, a TipQuotaData, a String, an Integer status code, a Long id, or null.
     */
    @Deprecated
    public static interface TipServiceListener {
        void onDataback(int flag, Object messag);
    }

    /**
     * Replaces the listener for every request on this instance, including ones already running.
     * Passing null makes results go out as Handler Messages.
     */
    @Deprecated
    public void setTipServiceListener(TipServiceListener serviceCallBack) {
        this.serviceCallBack = serviceCallBack;
    }


    /**
     * publish a tip
     */
    public void publishTip(MessageData msg) {
        // A null msg does nothing and sends no broadcast. Everything else, uploads and the add or
        // edit request included, runs on the calling thread.
        if (msg != null) {
            // Read before any upload, so the same temp tip can be deleted after a successful save.
            TempTipModel temp = TempTipDBManager.getManager().getTempTip();
            String videoPath = "";
            long preTipNo = msg.getMessageID();
            List<MediaIdentifier> mediaIdentifierList = msg.getMediaIdentifierList();
            // A draft is a tip whose original visibility is "o". Drafts get no progress
            // broadcasts, no shares extra, and needShare false.
            boolean isSaveAsDraft = "o".equals(msg.getOriginalVisibility());
            boolean needResize = false;
            String progressTag = "";
            Intent aIntent;
            // A negative id takes the same paths as a new tip, because later branches test state >
            // 0 or state <= 0. Example: id 42 gives 1, 0 gives 0, and -5 gives -1.
            int state = preTipNo < 0 ? -1 : preTipNo == 0 ? 0 : 1; //0:new 1:edit -1:invalid

            // Only when editing are the ids in toDeletedAssetIdsStr deleted. Each part is parsed
            // as a long and only positive values are deleted. Example: "12,abc,-3,7" deletes 12
            // and 7; a part with a space, such as " 7", fails to parse and is skipped.
            if (state > 0 && !TextUtils.isEmpty(msg.toDeletedAssetIdsStr)) {
                String[] ids = msg.toDeletedAssetIdsStr.split(",");
                for (String id : ids) {
                    try {
                        long assetId = Long.parseLong(id);
                        if (assetId > 0) {
                            AssetServices.getInstance().deleteAsset(assetId, null);
                        }
                    } catch (NumberFormatException e) {

                    }
                }
            }

            // The media steps run only for a non-empty list; the tip JSON is built from msg
            // afterwards in every case.
            if (mediaIdentifierList != null && !mediaIdentifierList.isEmpty()) {
                //remove dummy assets.
                msg.removeDummyMedia(mediaIdentifierList);

                // The outer key is the media's index in mediaIdentifierList, and the inner array
                // comes from createUploadMedias. Only indices with something to upload are added.
                SparseArray<SparseArray<List<AssetUploadModel>>> assetUploadModelArray = new SparseArray<SparseArray<List<AssetUploadModel>>>();
                SparseArray<List<AssetUploadModel>> uploadMediaArray;

                //update medias.
                for (int i = 0; i < mediaIdentifierList.size(); i++) {
                    MediaIdentifier mediaIdentifier = mediaIdentifierList.get(i);
                    if (mediaIdentifier != null) {
                        uploadMediaArray = AssetUploadUtils.createUploadMedias(mediaIdentifier);
                        if (uploadMediaArray.size() > 0) {
                            assetUploadModelArray.put(i, uploadMediaArray);
                        }
                    }
                }

                if (assetUploadModelArray.size() > 0) {
                    if (state > 0) {
                        progressTag = String.valueOf(preTipNo);
                    } else {
                        progressTag = String.valueOf(System.currentTimeMillis());
                    }

                    // The tag is the tip id when editing and the current time in milliseconds
                    // otherwise. Progress broadcasts carry it under "tag", so receivers can tell
                    // uploads apart.
                    ProgressHandlerThread thread = new ProgressHandlerThread(progressTag);
                    final String threadName = progressTag;
                    thread.setProgressListener(new ProgressListener() {
                        @Override
                        public void progressChanged(double total, Object extra) {
                            LogUtils.d("Upload", extra + ":" + total);
                            // Progress is broadcast only for tips that are not drafts, and only
                            // for totals that are not negative.
                            if (!isSaveAsDraft && !(total < 0)) {
                                Intent aIntent = new Intent("UPLOAD_TIP_PROGRESS");
                                aIntent.putExtra("tag", threadName);
                                aIntent.putExtra("progress", total);
                                LocalBroadcastManager.getInstance(ChajiApplication.getContext()).sendBroadcast(aIntent);
                            }
                        }
                    });
                    thread.start();
                    // After uploadAssetBatch returns, the listener gets a final 1.0, so receivers
                    // end at full progress before the thread is closed.
                    SparseArray<SparseArray<MediaIdentifier>> uploadedMedias = AssetServices.getInstance().uploadAssetBatch(assetUploadModelArray, thread);
                    if (thread.getProgressListener() != null) {
                        thread.getProgressListener().progressChanged(1.0, null);
                    }
                    thread.close();

                    // Each returned key is a media index. Entries with no identifiers, or with an
                    // index outside the list, are skipped.
                    if (uploadedMedias.size() > 0) {
                        for (int i = 0; i < uploadedMedias.size(); i++) {
                            int assetKey = uploadedMedias.keyAt(i); //index of media in tip.
                            SparseArray<MediaIdentifier> identifierArray = uploadedMedias.valueAt(i);
                            if (identifierArray != null && identifierArray.size() > 0 && assetKey >= 0 && assetKey < mediaIdentifierList.size()) {
                                MediaIdentifier parentUploadedItem = mediaIdentifierList.get(assetKey);
                                List<MediaIdentifier> imgOnlysUploadedList = parentUploadedItem.getMediaIdentifierList();
                                // For an image page whose results include key -1, that entry is
                                // the uploaded parent asset. It replaces the list item and takes
                                // over its extra data and child list, while the non-negative keys
                                // are child images replaced by position.
                                if (parentUploadedItem.pageType == TipPageType.TYPE_IMAGE && identifierArray.indexOfKey(-1) >= 0) {
                                    //editing img media, update image/text assets.
                                    MediaIdentifier parentAsset = identifierArray.get(-1);
                                    //update extra parent data.
                                    if (parentAsset != null) {
                                        parentAsset.updateExtra(parentUploadedItem);
                                        parentAsset.setMediaIdentifierList(imgOnlysUploadedList);
                                        mediaIdentifierList.set(assetKey, parentAsset);
                                    }

                                    for (int j = 0; j < identifierArray.size(); j++) {
                                        int imgTextKey = identifierArray.keyAt(j);
                                        if (imgTextKey >= 0) { //image-only asset
                                            MediaIdentifier imgOnlyAsset = identifierArray.valueAt(j);
                                            if (imgOnlysUploadedList != null && imgOnlysUploadedList.size() > 0 && imgTextKey >= 0 && imgTextKey < imgOnlysUploadedList.size()) {
                                                imgOnlyAsset.updateExtra(imgOnlysUploadedList.get(imgTextKey));
                                                imgOnlysUploadedList.set(imgTextKey, imgOnlyAsset);
                                            }
                                        }
                                    }

                                } else if (parentUploadedItem.getAssetID() <= 0) { //add new asset.
                                    // A media without a positive asset id is new, and the first
                                    // returned identifier replaces it. For a video page in a video
                                    // tip, its local path is kept for the preview-video step.
                                    MediaIdentifier parentAsset = identifierArray.valueAt(0);
                                    //update extra parent data.
                                    if (parentAsset != null) {
                                        parentAsset.updateExtra(parentUploadedItem);
                                        mediaIdentifierList.set(assetKey, parentAsset);

                                        if (msg.isVTip() && parentUploadedItem.pageType == TipPageType.TYPE_VIDEO) {
                                            videoPath = parentUploadedItem.videoContent;
                                            needResize = true;
                                        }
                                    }
                                } else if (parentUploadedItem.pageType == TipPageType.TYPE_VIDEO) { //update existing video asset.
                                    // An existing video keeps its list entry. A network
                                    // videoContent is copied into largeURL when largeURL is not a
                                    // network URL, and the returned asset only supplies the cover
                                    // image.
                                    if (!URLUtil.isNetworkUrl(parentUploadedItem.getLargeURL()) && URLUtil.isNetworkUrl(parentUploadedItem.videoContent)) {
                                        parentUploadedItem.setLargeURL(parentUploadedItem.videoContent);
                                    }
                                    MediaIdentifier parentAsset = identifierArray.valueAt(0);
                                    if (parentAsset != null) {
                                        parentUploadedItem.updateVideoCoverImage(parentAsset);
                                    }
                                } else {
                                    // Other existing media have only their child images replaced
                                    // by position, with the same bounds checks as above.
                                    for (int j = 0; j < identifierArray.size(); j++) {
                                        int imgTextKey = identifierArray.keyAt(j);
                                        MediaIdentifier imgOnlyAsset = identifierArray.valueAt(j);
                                        if (imgOnlysUploadedList != null && imgOnlysUploadedList.size() > 0 && imgTextKey >= 0 && imgTextKey < imgOnlysUploadedList.size()) {
                                            imgOnlyAsset.updateExtra(imgOnlysUploadedList.get(imgTextKey));
                                            imgOnlysUploadedList.set(imgTextKey, imgOnlyAsset);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

                // Non-text items still lacking a positive asset id are removed, and so are child
                // images without one; text items stay. Example: [text id 0, image id 55, video id
                // 0] leaves [text, image].
                Iterator<MediaIdentifier> it = mediaIdentifierList.iterator();
                MediaIdentifier mediaIdentifier;
                while (it.hasNext()) {
                    mediaIdentifier = it.next();
                    if (mediaIdentifier != null && mediaIdentifier.getAssetID() <= 0 && mediaIdentifier.pageType != TipPageType.TYPE_TEXT) {
                        it.remove();
                    } else {
                        List<MediaIdentifier> videoImgOnly = mediaIdentifier.getMediaIdentifierList();
                        if (videoImgOnly != null && !videoImgOnly.isEmpty()) {
                            Iterator<MediaIdentifier> it2 = videoImgOnly.iterator();
                            while (it2.hasNext()) { //remove unupload image.
                                MediaIdentifier again = it2.next();
                                if (again != null && again.getAssetID() <= 0) {
                                    it2.remove();
                                }
                            }
                        }
                    }
                }
            }

            //post/put to server.
            String tipJson = msg.toJsonForTip().toString();
            long savedTipId;
            // Editing calls editTip with the old id; every other state calls addTip with the
            // locale time zone. Either way the saved id comes back, and 0 or less means failure.
            if (state > 0) {//edit
                savedTipId = tipsManageApi.editTip(preTipNo, tipJson, null);
            } else {
                savedTipId = tipsManageApi.addTip(tipJson, "&ltz=" + Constants.LOCALE, null);
                // A new tip always sets createPreviewVideo, whether or not a video was uploaded.
                needResize = true;
            }
            // Extras set before the success check reach receivers on both outcomes.
            aIntent = new Intent();
            aIntent.setAction(Constants.ACTION_SAVE_TIPS);
            //common
            aIntent.putExtra("public", !isSaveAsDraft);
            aIntent.putExtra(Constants.INTENT_TIP_ID, savedTipId);
            aIntent.putExtra("vt", msg.isVTip());
            // Sharing is requested for a published tip that is new or was previously private.
            // Example: editing a public tip that was never private gives false.
            aIntent.putExtra("needShare", !isSaveAsDraft && (state <= 0 || msg.previousPrivate));
            //share tips
            if (!isSaveAsDraft && msg.synchronousShareTypes != null && msg.synchronousShareTypes.size() > 0) {
                // Added only for tips that are not drafts and that have at least one share type.
                aIntent.putExtra("shares", msg.synchronousShareTypes);
            }

            if (savedTipId > 0) {
                LogUtils.d("", "Publish tip succeed");
                // msg takes the saved id before toJsonForDraft is called below, so the draft JSON
                // carries the new id.
                msg.setMessageID(savedTipId);
                //save tags.
                ArrayList<String> tags = msg.getTagList();
                if (tags != null && tags.size() > 0) {
                    // Tags are joined through Arrays.toString with the brackets stripped, giving
                    // comma-and-space separation: ["tea","green"] becomes "tea, green".
                    String string = Arrays.toString(tags.toArray(new String[]{}))
                            .replace("[", "").replace("]", "");
                    HabitTagsService.getInstance().setTipHabitTags(savedTipId, string, null);

                } else if (state > 0) {
                    // When an edit leaves no tags, each old tag id is removed from the tip in a
                    // separate call.
                    List<String> oldTags = msg.getOldTagIds();
                    if (oldTags != null && oldTags.size() > 0) {
                        for (String tagid : oldTags) {
                            HabitTagsService.getInstance().removeHabitTagFromTip(preTipNo, tagid, null);
                        }
                    }
                }

                aIntent.putExtra("tipJson", msg.toJsonForDraft());
                aIntent.putExtra("createPreviewVideo", needResize);
                aIntent.putExtra(Constants.INTENT_VIDEO_PATH, videoPath);
                aIntent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_SUCCESS);
                // The temp tip read at the start is deleted only after a successful save.
                TempTipDBManager.getManager().deleteTempTip(temp);//delete tip

            } else {
                LogUtils.d("", "Publish tip failed.");
                // A failed save carries only the common extras and the failure code, and the temp
                // tip stays in place.
                aIntent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_FAIL);
            }

            // A local broadcast is sent in every non-null case, and the response code extra (5000
            // or 5001) tells success from failure.
            LocalBroadcastManager.getInstance(ChajiApplication.getInstance()).sendBroadcast(aIntent);
        }
    }

    /**
     * extractText is passed unchanged, and TipsManageApi reports to the handler.
     */
    public void getInformationalTip(String extractText, HttpResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tipsManageApi.getInformationalTip(extractText, responseHandler);
            }
        }).start();
    }

    /**
     * Uploads a video with its thumbnail and size info as one new asset. The outcome is shown only
     * as a toast.
     */
    public void uploadPreviewVideo(int assetId, String videoPath, long tipId) {
        List<AssetUploadModel> assets = new ArrayList<>();
        // Only this main entry carries assetId and tipId.
        AssetUploadModel model = new AssetUploadModel(Constants.MEDIA_UPLOAD_KEY_MAIN, videoPath, Constants.UPLOAD_VIDEO_CONTENTYPE, "");
        model.assetId = assetId;
        model.tipId = tipId;
        assets.add(model); //main
        // The thumbnail path is derived from the video path. createVideoThumb runs before
        // getImageSize, so the image exists when it is measured.
        String replacePath = TrusperUtils.getVideoThumbFilePath(videoPath);
        TaVideoHelper.createVideoThumb(videoPath);
        assets.add(new AssetUploadModel(Constants.MEDIA_UPLOAD_KEY_THUMBNAIL, replacePath, Constants.UPLOAD_IMAGE_CONTENTTYPE, "")); //thumbnail

        Graphicinfo graphicinfo = new Graphicinfo();
        // The video's width and height are used only when the helper returns exactly two values;
        // the thumbnail size is always read.
        int[] videoWH = TaVideoHelper.getVideoResolution(videoPath);
        if (videoWH != null && videoWH.length == 2) {
            graphicinfo.setMw(videoWH[0]);
            graphicinfo.setMh(videoWH[1]);
        }
        int[] replacePathWH = TrusperUtils.getImageSize(replacePath);
        graphicinfo.setTw(replacePathWH[0]);
        graphicinfo.setTh(replacePathWH[1]);
        assets.add(new AssetUploadModel(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO, graphicinfo.potting().toString(), Constants.UPLOAD_JSON_CONTENTYPE, "")); //graphicinfo

        // createAsset is asked to map its result to MediaIdentifier, but the result only picks
        // which toast is shown.
        MediaManageApi.getManager().createAsset(assets, MediaIdentifier.class, new BasicHttpResponseHandler() {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                boolean debug = data instanceof MediaStore.Audio.Media;
                TrusperUtils.showToast("Upload the preview video succeed!");
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.showToast("Upload the preview video failed.");
            }
        });
    }

    /**
     * The parameter string goes to TipsManageApi unchanged, and the handler receives the outcome.
     */
    @Deprecated
    public void getTipsCount(final String paramsString, final HttpResponseHandler responseHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                tipsManageApi.getTipsCount(paramsString, responseHandler);
            }
        });
        thread.start();
    }
}
