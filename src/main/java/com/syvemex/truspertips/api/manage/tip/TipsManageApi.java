/*
 * Wraps the tip-related server endpoints as methods on one lazily created shared instance; each
 * method builds a URL from a SystemApi base plus ids and caller-supplied text, then calls
 * HttpHelper. Endpoints use one or both of two shapes: a request...Http method that returns the
 * HttpResponseResult directly and tags an IOException with Constants.RESPONSE_EXCEPTION, and a
 * handler method that checks the status with the inherited isSuccessRequest, parses the JSON body,
 * and reports through HttpResponseHandler.onSuccess or onError. Tip lists go through
 * parsingTipList, comments through parsingTipCommentList, single tips through parsingTipDetail and
 * quota data through analyzeTipQuota, each of which catches JSON errors instead of throwing.
 * addTip and editTip read the new id from "md"."i" themselves, and the only shared state is the
 * singleton reference.
 */
package com.syvemex.truspertips.api.manage.tip;

import android.text.TextUtils;
import android.util.Log;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.http.HttpHelper;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.api.netbean.addtip.TipQuotaData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseApi for isSuccessRequest and NETWORK_ERROR_CODE and declares no instance fields, so
 * one instance can serve every caller.
 */
public class TipsManageApi extends BaseApi {

    /**
     * Created on the first getManager call and never reset; it is read and written only while
     * holding the class lock.
     */
    private static TipsManageApi manageApi;

    /**
     * Takes the TipsManageApi.class lock on every call, so two threads arriving first at the same
     * time still get the same instance; later calls pay for the lock but skip construction.
     */
    public static TipsManageApi getManager() {
        synchronized (TipsManageApi.class) {
            if (manageApi == null) {
                manageApi = new TipsManageApi();
            }
            return manageApi;
        }

    }

    /**
     * http请求tips列表
     *
     * @param par
     * @return
     */
    public HttpResponseResult requestTipListHttp(String par) {
        Log.d("test", "--par " + par);
        // If HttpHelper.get throws, the assignment below never completes, so this fresh object is
        // what gets returned, carrying only the RESPONSE_EXCEPTION code set in the catch. par is
        // appended with no separator, so it must bring its own "?" when it is a query.
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            httpResult = HttpHelper.get(SystemApi.TRUSPER_TIPS_LIST + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }


    /**
     * Shared GET path for list endpoints whose body holds tips under "mdl"."md". Parsing runs only
     * when a handler is present and the status passes isSuccessRequest; a null result, a failing
     * status or an IOException all fall through to onError. Because result is assigned only when
     * HttpHelper.get returns, an IOException hands onError a null result, unlike getTipDetail,
     * which builds one carrying NETWORK_ERROR_CODE, so handlers reached from here must accept
     * null.
     */
    private void commonGetTipList(String url, HttpResponseHandler handler) {
        HttpResponseResult result = null;
        try {
            result = HttpHelper.get(url, true, "application/json", "application/json");
            if (handler != null && result != null && isSuccessRequest(result.resultCode)) {
                List<MessageData> tips = parsingTipList(result);
                handler.onSuccess(result, tips);
                // Returning here keeps the onError call below from also firing after a success.
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.onError(result, null);
        }
    }

    /**
     * par is appended straight to the list base, so it must begin with "?" if it is a query
     * string.
     */
    public void tipList(String par, HttpResponseHandler handler) {
        commonGetTipList(SystemApi.TRUSPER_TIPS_LIST + par, handler);
    }

    /**
     * 解析tips列表，"md"可以是单个对象或数组
     */

    public List<MessageData> parsingTipList(HttpResponseResult result) {
        // Starts non-null so that a missing "mdl" or "md" key, unparseable text or a null result
        // still yields an empty list instead of null.
        List<MessageData> models = new ArrayList<MessageData>();
        if (result != null && result.resultData != null) {
            try {
                JSONObject json = new JSONObject(result.resultData);
                if (!json.isNull("mdl")) {
                    JSONObject baseJson = json.getJSONObject("mdl");
                    if (!baseJson.isNull("md")) {
                        // Read as a plain Object because the server may send one tip as an object
                        // or several as an array; any other type, such as a string or number,
                        // leaves the list empty.
                        Object o = baseJson.get("md");

                        models = new ArrayList<MessageData>();
                        if (o instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) o;
                            models.add(new MessageData(jsonObject));
                        } else if (o instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) o;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // If an element is not an object, getJSONObject throws, the outer
                                // catch swallows it, and the tips added before that element are
                                // still returned; an empty array gives an empty list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    models.add(new MessageData(jsonArray.getJSONObject(i)));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return models;
    }

    /**
     * 获取tip详情
     *
     * @param par
     * @return
     */
    public HttpResponseResult requestTipDetailHttp(String par, long tipId) {
        // The tip id goes into the path and par follows a "?", so an empty par leaves a trailing
        // "?"; tipId 42 with par "a=1" gives the detail base plus "42?a=1".
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            httpResult = HttpHelper.get(SystemApi.TRUSPER_GET_TIP_DETAIL + tipId + "?" + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * Uses the same URL as requestTipDetailHttp but hands the parsed MessageData to the handler;
     * onSuccess may receive null when the body lacks "md" or fails to parse, because
     * parsingTipDetail reports no error of its own.
     */
    public void getTipDetail(String par, long tipId, HttpResponseHandler handler) {
        HttpResponseResult result = null;
        try {
            result = HttpHelper.get(SystemApi.TRUSPER_GET_TIP_DETAIL + tipId + "?" + par, true, "application/json", "application/json");
            if (handler != null) {
                if (result != null && isSuccessRequest(result.resultCode)) {
                    MessageData data = parsingTipDetail(result);
                    handler.onSuccess(result, data);
                } else {
                    handler.onError(result, null);
                }
            }
        } catch (IOException e) {
            if (handler != null) {
                // HttpHelper.get threw before result was assigned, so a fresh object is built to
                // carry NETWORK_ERROR_CODE to onError.
                if (result == null) {
                    result = new HttpResponseResult();
                }
                result.setResultCode(NETWORK_ERROR_CODE);
                handler.onError(result, null);
            }
        }
    }

    /**
     * 解析tip详情
     *
     * @param result
     */
    public MessageData parsingTipDetail(HttpResponseResult result) {
        MessageData tip = null;
        if (result != null && result.resultData != null) {
            try {
                JSONObject json = new JSONObject(result.resultData);
                // Unlike list responses, the detail sits directly under a top-level "md" rather
                // than inside "mdl"; null comes back when it is absent or any exception occurs
                // while parsing.
                if (!json.isNull("md")) {
                    JSONObject baseJson = json.getJSONObject("md");
                    tip = new MessageData(baseJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tip;
    }

    /**
     * 获取tips相关tips列表
     *
     * @param par
     * @return
     */
    public HttpResponseResult requestTipRelatedHttp(String par, long tipId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // The id is followed by "/rtp?" and then par, so par should be bare query text without
            // a leading "?".
            httpResult = HttpHelper.get(SystemApi.TRUSPER_GET_TIP_RELATED + tipId + "/rtp?" + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * Overload taking tipId before par; it calls the same related-tips URL and parses with
     * parsingTipList, so related tips must arrive under "mdl"."md" like the main list.
     */
    public void requestTipRelatedHttp(long tipId, String par, HttpResponseHandler handler) {
        HttpResponseResult result = null;
        try {
            result = HttpHelper.get(SystemApi.TRUSPER_GET_TIP_RELATED + tipId + "/rtp?" + par, true, "application/json", "application/json");
            if (handler != null) {
                if (result != null && isSuccessRequest(result.resultCode)) {
                    List<MessageData> models = parsingTipList(result);
                    handler.onSuccess(result, models);
                } else {
                    handler.onError(result, null);
                }
            }
        } catch (IOException e) {
            if (handler != null) {
                if (result == null) {
                    result = new HttpResponseResult();
                }
                result.setResultCode(NETWORK_ERROR_CODE);
                handler.onError(result, null);
            }
        }
    }

    /**
     * 取消或给tips点赞
     *
     * @param par
     * @return
     */
    public HttpResponseResult requestTipLikeHttp(String par, long tipId, String state) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // PUT whose whole body is the state string, sent with the media types "text/plain" and
            // "application/json"; par rides in the query after "/vs?".
            httpResult = HttpHelper.put(SystemApi.TRUSPER_PUT_TIP_LIKE + tipId + "/vs?" + par, state, "text/plain", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 取消或收藏tips
     *
     * @param state
     * @return
     */
    @Deprecated
    public HttpResponseResult requestTipSaveHttp(String state, long tipId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // Same PUT shape as the like call but with no query string: the path ends in "/s" and
            // the state string is the entire body.
            httpResult = HttpHelper.put(SystemApi.TRUSPER_PUT_TIP_SAVE + tipId + "/s", state, "text/plain", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 喜欢或取消喜欢tip
     *
     * @param par
     * @param tipId
     * @param state
     * @return
     */
    public HttpResponseResult requestTipFavorHttp(String par, long tipId, String state) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // No "?" is inserted between "/fs" and par, so par must begin with "?" or be empty;
            // par "?u=1" with tipId 7 yields the favor base plus "7/fs?u=1".
            httpResult = HttpHelper.put(SystemApi.PUT_TIP_FAVOR_STATE + tipId + "/fs" + par, state, "text/plain", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 分享给会员
     *
     * @param par
     * @param tipId
     * @return
     */
    public HttpResponseResult requestTipShareToFriendHttp(String par, long tipId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // The URL always ends in "/rc?" with an empty query; par is sent as the request body,
            // not as query text.
            httpResult = HttpHelper.post(SystemApi.TRUSPER_POST_TIP_SHARE_FREIEND + tipId + "/rc?", par, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 举报tips
     *
     * @param par
     * @param tipId
     * @return
     */
    public HttpResponseResult requestTipFlagHttp(String par, long tipId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // POST to the id plus "/ac", with par carried as the request body.
            httpResult = HttpHelper.post(SystemApi.TRUSPER_POST_TIP_FLAG + tipId + "/ac", par, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 添加tips评论
     *
     * @param par
     * @param tipId
     * @return
     */
    public HttpResponseResult requestTipAddCommentHttp(String par, long tipId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // The comment payload in par is the POST body; the path is the comment base plus the
            // tip id, with no query string.
            httpResult = HttpHelper.post(SystemApi.TRUSPER_POST_TIP_ADD_COMMENT + tipId, par, "application/json", "text/plain");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 得到评论列表
     *
     * @param tid
     * @param sort
     */
    public void getTipComments(long tid, String sort, HttpResponseHandler handler) {
        String url = SystemApi.TRUSPER_GET_TIP_COMMENT + tid;
        // A "?" and the sort text are added only when sort is non-empty, so a null or empty sort
        // requests the bare comment URL for the tip.
        url = TextUtils.isEmpty(sort) ? url : url + "?" + sort;

        HttpResponseResult result = null;
        try {
            result = HttpHelper.get(url, true, "application/json", "application/json");
            if (handler != null) {
                if (result != null && isSuccessRequest(result.getResultCode())) {
                    List<MessageData> models = parsingTipCommentList(result);
                    handler.onSuccess(result, models);
                } else {
                    handler.onError(result, null);
                }
            }
        } catch (IOException e) {
            if (handler != null) {
                if (result == null) {
                    result = new HttpResponseResult();
                }
                // Network failures on this path carry Constants.RESPONSE_EXCEPTION, whereas
                // getTipDetail and most other handler methods here use NETWORK_ERROR_CODE, so code
                // that branches on the result code sees a different value for comments.
                result.setResultCode(Constants.RESPONSE_EXCEPTION);
                handler.onError(result, null);
            }
        }
    }

    /**
     * Comments sit under "td"."d" rather than "mdl"."md" but are built as MessageData just like
     * tips; a null result, a null body or a missing key gives an empty list.
     */
    public List<MessageData> parsingTipCommentList(HttpResponseResult result) {
        List<MessageData> models = new ArrayList<MessageData>();
        if (result != null && result.resultData != null) {
            try {
                JSONObject json = new JSONObject(result.resultData);
                if (!json.isNull("td")) {
                    JSONObject baseJson = json.getJSONObject("td");
                    if (!baseJson.isNull("d")) {
                        models = new ArrayList<MessageData>();
                        try {
                            // getJSONArray throws JSONException when "d" holds an object, which
                            // sends control to the single-object fallback below.
                            JSONArray dataJson = baseJson.getJSONArray("d");
                            if (dataJson != null && dataJson.length() > 0) {
                                for (int i = 0; i < dataJson.length(); i++) {
                                    models.add(new MessageData(dataJson.getJSONObject(i)));
                                }
                            }
                        } catch (JSONException e) {
                            // "d" is a single object rather than an array
                            JSONObject obj = baseJson.getJSONObject("d");
                            // If "d" was an array whose element failed to parse, the getJSONObject
                            // above throws too; the outer catch then returns the comments added
                            // before the failure.
                            models.add(new MessageData(obj));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return models;
    }

    public HttpResponseResult getTipSearchHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // par is appended directly to the search base, so any "?" must be part of par.
            httpResult = HttpHelper.get(SystemApi.TIP_SEARCH + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    public void tipSearchList(String par, HttpResponseHandler handler) {
        // Search results share the "mdl"."md" layout, so they reuse commonGetTipList with the
        // search base.
        commonGetTipList(SystemApi.TIP_SEARCH + par, handler);
    }

    /**
     * 得到当前用户创建tips的限制
     *
     * @param par
     * @return
     */
    public HttpResponseResult getTipQuotaHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            httpResult = HttpHelper.get(SystemApi.TIP_QUOTA + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * Returns null when the result or body is null, the text is not JSON, or there is no "tqd"
     * object; only JSONException is caught, so an exception of another type raised while building
     * TipQuotaData reaches the caller.
     */
    public TipQuotaData analyzeTipQuota(HttpResponseResult result) {
        TipQuotaData tip = null;
        if (result != null && result.resultData != null) {
            try {
                JSONObject json = new JSONObject(result.resultData);
                if (!json.isNull("tqd")) {
                    JSONObject baseJson = json.getJSONObject("tqd");
                    tip = new TipQuotaData(baseJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tip;
    }

    /**
     * 创建新的tip
     *
     * @param par
     * @param dataPar
     * @return
     */
    @Deprecated
    public HttpResponseResult postAddTipHttp(String par, String dataPar) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // Query text goes into the URL and the tip JSON in dataPar is the POST body.
            httpResult = HttpHelper.post(SystemApi.ADD_TIP + par, dataPar, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * Returns the new tip id read from "md"."i" on success and 0 on any failure, passing the same
     * value to the handler. optLong yields 0 when "i" is missing or not numeric, so a successful
     * response without an id still calls onSuccess, with 0, the same number used for failure.
     */
    public long addTip(String dataPar, String queryPar, HttpResponseHandler handler) {
        // Created before the call so the catch below can set RESPONSE_EXCEPTION on it even when
        // HttpHelper.post throws without returning a result.
        HttpResponseResult result = new HttpResponseResult();
        try {
            result = HttpHelper.post(SystemApi.ADD_TIP + queryPar, dataPar, "application/json", "application/json");
            if (result != null && isSuccessRequest(result.getResultCode())) {
                JSONObject json = new JSONObject(result.getResultData());
                if (!json.isNull("md")) {
                    // The user property is recorded only once the response contains an "md"
                    // object, before the id is read, using the current time in epoch milliseconds.
                    GlobalAnalytics.getInstance().setUserProperties("LAST_TIP_CREATE_DATE", System.currentTimeMillis());
                    long tipId = json.getJSONObject("md").optLong("i");
                    if (handler != null) {
                        handler.onSuccess(result, tipId);
                    }
                    return tipId;
                }
            }
            // Reached for a null result, a failing status or a successful response with no "md";
            // each reports onError with 0.
            if (handler != null) {
                handler.onError(result, 0L);
            }
        } catch (Exception e) {
            // The catch takes any Exception, so a body that is not valid JSON is reported the same
            // way as a network failure: RESPONSE_EXCEPTION and id 0.
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (handler != null) {
                handler.onError(result, 0L);
            }
        }

        return 0L;
    }

    /**
     * 删除一个已经建立tip
     *
     * @param tipId
     * @return
     */
    public HttpResponseResult deleteTipHttp(long tipId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // DELETE with an empty body; the tip id is the last path segment.
            httpResult = HttpHelper.delete(SystemApi.DEL_TIP + tipId, "", "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * The response body is not parsed; onSuccess receives null data, so callers learn only the
     * status.
     */
    public void deleteTip(long tipId, HttpResponseHandler handler) {
        HttpResponseResult result = new HttpResponseResult();
        try {
            result = HttpHelper.delete(SystemApi.DEL_TIP + tipId, "", "application/json", "application/json");
            if (handler != null) {
                if (result != null && isSuccessRequest(result.resultCode)) {
                    handler.onSuccess(result, null);
                } else {
                    handler.onError(result, null);
                }
            }
        } catch (IOException e) {
            if (handler != null) {
                if (result == null) {
                    result = new HttpResponseResult();
                }
                // When HttpHelper.delete throws, result still holds the object built before the
                // call, and the network code is set on that object.
                result.setResultCode(NETWORK_ERROR_CODE);
                handler.onError(result, null);
            }
        }
    }

    /**
     * 修改已经建立tip
     *
     * @param par
     * @param tipId
     * @return
     */
    public HttpResponseResult modifiedTip(long tipId, String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // EDIT_TIP is a template whose "{tipId}" placeholders are all replaced by the id, so
            // tipId 42 turns "{tipId}" into "42"; par is the JSON body.
            httpResult = HttpHelper.put(SystemApi.EDIT_TIP.replace("{tipId}", String.valueOf(tipId)), par, "application/json", "application/json");
        } catch (IOException e) {
            // Not RESPONSE_EXCEPTION (404), which EditTipService reads as a tip that is gone.
            httpResult.setResultCode(NETWORK_ERROR_CODE);
        }
        return httpResult;
    }

    /**
     * On success with "md", returns the id from "md"."i", which need not equal the tipId passed
     * in, and optLong gives 0 if "i" is absent. The parameter doubles as the fallback return
     * value.
     */
    public long editTip(long tipId, String par, HttpResponseHandler handler) {
        HttpResponseResult result = new HttpResponseResult();
        try {
            result = HttpHelper.put(SystemApi.EDIT_TIP.replace("{tipId}", String.valueOf(tipId)), par, "application/json", "application/json");
            if (result != null && isSuccessRequest(result.getResultCode())) {
                JSONObject json = new JSONObject(result.getResultData());
                if (!json.isNull("md")) {
                    long newTipId = json.getJSONObject("md").optLong("i");
                    if (handler != null) {
                        handler.onSuccess(result, newTipId);
                    }
                    return newTipId;
                }
            } else {
                tipId = 0L;
                if (handler != null) {
                    handler.onError(result, 0L);
                }
            }

        } catch (Exception e) {
            // The catch resets tipId to 0 so the caller sees failure, as a non-success status does
            // above. Without an exception, a missing "md" returns the original tipId unchanged and
            // the handler is not called.
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            tipId = 0L;
            if (handler != null) {
                handler.onError(result, 0L);
            }
        }

        return tipId;
    }


    /**
     * 认证tip合法性
     *
     * @param tipId
     */
    public HttpResponseResult verifyTip(long tipId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // GET with the id as the last path segment; the raw result goes back unparsed for the
            // caller to inspect.
            httpResult = HttpHelper.get(SystemApi.VERIFY_TIP + tipId, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 得到我的收藏tips列表
     *
     * @param par
     * @return
     */
    @Deprecated
    public HttpResponseResult requestMySaveTipListHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // par is appended directly to the base, so it carries its own "?" when it holds a
            // query.
            httpResult = HttpHelper.get(SystemApi.MY_SAVE_TIPS + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 搜索我的收藏tips列表
     *
     * @param par
     * @return
     */
    @Deprecated
    public HttpResponseResult requestSearchMySaveTipListHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // Same direct-append rule as the saved-list call above, against the search base.
            httpResult = HttpHelper.get(SystemApi.SEARCH_MY_SAVE_TIPS + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 获取我保存的tips列表
     *
     * @param par
     * @return
     */
    public HttpResponseResult requestMySavedTipListHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // The same URL is also fetched and parsed by getMySavedTipList through
            // commonGetTipList.
            httpResult = HttpHelper.get(SystemApi.GET_MY_SAVED_TIP + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    public void getMySavedTipList(String par, HttpResponseHandler handler) {
        commonGetTipList(SystemApi.GET_MY_SAVED_TIP + par, handler);
    }

    /**
     * Adds "?" only for a non-empty par, so an empty par yields the bare base; par "p=2" gives the
     * base plus "?p=2".
     */
    public void getMyCreatedTipList(String par, HttpResponseHandler handler) {
        String url = SystemApi.GET_MY_CREATED_TIP;
        if (!TextUtils.isEmpty(par)) {
            url = url + "?" + par;
        }
        commonGetTipList(url, handler);
    }

    /**
     * 得到我喜欢的所有tips列表
     *
     * @param par
     * @return
     */
    public HttpResponseResult requestMyLikedTipHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // par is appended with no separator; getMyLikedTipList uses the same URL and parses it
            // as a tip list.
            httpResult = HttpHelper.get(SystemApi.GET_MY_LIKED_TIP + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    public void getMyLikedTipList(String par, HttpResponseHandler handler) {
        commonGetTipList(SystemApi.GET_MY_LIKED_TIP + par, handler);
    }

    /**
     * 得到我喜欢的所有tips列表
     *
     * @param par
     * @return
     */
    public HttpResponseResult requestMyFavoredTipHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // Direct-append rule again; getMyFavoredTipList reuses this URL with parsing.
            httpResult = HttpHelper.get(SystemApi.GET_MY_FAVORED_TIPS + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    public void getMyFavoredTipList(String par, HttpResponseHandler handler) {
        commonGetTipList(SystemApi.GET_MY_FAVORED_TIPS + par, handler);
    }

    /**
     * 获取指定用户自己的tips
     *
     * @param par
     * @return
     */
    public HttpResponseResult requestOtherUserCreadedTipHttp(String par, long userId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // The user id is followed by "/t?" and par, a different URL scheme from
            // getUserCreatedTips, which fills an "{id}" template instead.
            httpResult = HttpHelper.get(SystemApi.GET_OTHER_USER_CREATED_TIP + userId + "/t?" + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    public void getUserCreatedTips(long userId, String par, HttpResponseHandler handler) {
        // Always inserts "?", so an empty par leaves the URL ending in "?"; userId 5 with par
        // "p=1" gives the template with "{id}" as "5" followed by "?p=1".
        String url = SystemApi.GET_USER_CREATED_TIPS.replace("{id}", String.valueOf(userId)) + "?" + par;
        commonGetTipList(url, handler);
    }

    /**
     * 获取指定的用户所喜欢的tips
     *
     * @param par
     * @return
     */
    public HttpResponseResult requestOtherUserLikedTipHttp(String par, long userId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // The user id is followed by "/lt?" and par, unlike getUserLikedTips, which fills an
            // "{id}" template.
            httpResult = HttpHelper.get(SystemApi.GET_OTHER_USER_LIKED_TIP + userId + "/lt?" + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    public void getUserLikedTips(long userId, String par, HttpResponseHandler handler) {
        // Same template pattern as getUserCreatedTips against the liked-tips URL, so an empty par
        // also leaves a trailing "?".
        String url = SystemApi.GET_USER_LIKED_TIPS.replace("{id}", String.valueOf(userId)) + "?" + par;
        commonGetTipList(url, handler);
    }

    /**
     * 对评论tips进行顶踩
     *
     * @param par
     * @param cmdId
     * @return
     */
    public HttpResponseResult putTipCommentTumbHttp(String par, long cmdId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // cmdId selects the comment, followed by "/vs"; the vote value in par is sent as the
            // PUT body with "text/plain".
            httpResult = HttpHelper.put(SystemApi.PUT_TIP_THUMB + cmdId + "/vs", par, "text/plain", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 获取我的活动
     *
     * @param par
     * @return
     */
    public HttpResponseResult postMyActivityHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // POST with an empty body; all parameters travel in the URL, with par appended without
            // a separator.
            httpResult = HttpHelper.post(SystemApi.POST_MY_ACTIVITY + par, "", "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * Appends par without adding "?", then parses the response as a tip list under "mdl"."md"; a
     * null or empty par leaves the base URL unchanged.
     */
    public void postMyActivityHttp(String par, HttpResponseHandler handler) {
        String url = SystemApi.POST_MY_ACTIVITY;
        if (!TextUtils.isEmpty(par)) {
            url = url + par;
        }

        HttpResponseResult result = null;
        try {
            result = HttpHelper.post(url, "", "application/json", "application/json");
            if (handler != null) {
                if (result != null && isSuccessRequest(result.resultCode)) {
                    List<MessageData> models = parsingTipList(result);
                    handler.onSuccess(result, models);
                } else {
                    handler.onError(result, null);
                }
            }
        } catch (IOException e) {
            if (handler != null) {
                if (result == null) {
                    result = new HttpResponseResult();
                }
                result.setResultCode(NETWORK_ERROR_CODE);
                handler.onError(result, null);
            }
        }
    }

    /**
     * 获取我的所有信息
     *
     * @param par
     * @return
     */
    public HttpResponseResult getMyMessageHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            httpResult = HttpHelper.get(SystemApi.GET_MY_MESSAGE + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * Same shape as the activity handler but with GET: par is appended without "?" when non-empty,
     * and messages are parsed through parsingTipList.
     */
    public void getMyMessageHttp(String par, HttpResponseHandler handler) {
        String url = SystemApi.GET_MY_MESSAGE;
        if (!TextUtils.isEmpty(par)) {
            url = url + par;
        }

        HttpResponseResult result = null;
        try {
            result = HttpHelper.get(url, true, "application/json", "application/json");
            if (handler != null) {
                if (result != null && isSuccessRequest(result.resultCode)) {
                    List<MessageData> models = parsingTipList(result);
                    handler.onSuccess(result, models);
                } else {
                    handler.onError(result, null);
                }
            }
        } catch (IOException e) {
            if (handler != null) {
                if (result == null) {
                    result = new HttpResponseResult();
                }
                result.setResultCode(NETWORK_ERROR_CODE);
                handler.onError(result, null);
            }
        }
    }

    /**
     * 获取所有当前应该显示的entry
     *
     * @param par
     * @return
     */
    public HttpResponseResult getALLCurrentHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // par is appended directly; the past-tips call below follows the same rule against its
            // own base.
            httpResult = HttpHelper.get(SystemApi.GET_ALL_CURRENT_TIP + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    public HttpResponseResult getALLPastHttp(String par) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            httpResult = HttpHelper.get(SystemApi.GET_ALL_PAST_TIP + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    /**
     * 获取topic关联的正在播出或者过期的tips
     *
     * @param par
     * @return
     */
    public HttpResponseResult getCurrentOrPastTopicHttp(String par, long topicId) {
        HttpResponseResult httpResult = new HttpResponseResult();
        try {
            // The topic id is a path segment and par follows a "?", so an empty par leaves a
            // trailing "?".
            httpResult = HttpHelper.get(SystemApi.GET_TOPIC_PAST_OR_CURRENT_TIP + topicId + "?" + par, true, "application/json", "application/json");
        } catch (IOException e) {
            httpResult.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        return httpResult;
    }

    public void getInformationalTip(String productId, HttpResponseHandler handler) {
        HttpResponseResult result = null;
        try {
            // productId fills every "{productId}" placeholder; a null productId makes
            // String.replace throw NullPointerException before any request, and only IOException
            // is caught here.
            String url = SystemApi.TRUSPER_GET_INFORMATIONAL_TIP.replace("{productId}", productId);
            result = HttpHelper.get(url, true, "application/json", "application/json");
            if (handler != null) {
                if (result != null && isSuccessRequest(result.resultCode)) {
                    List<MessageData> models = parsingTipList(result);
                    handler.onSuccess(result, models);
                } else {
                    handler.onError(result, null);
                }
            }
        } catch (IOException e) {
            if (handler != null) {
                if (result == null) {
                    result = new HttpResponseResult();
                }
                result.setResultCode(NETWORK_ERROR_CODE);
                handler.onError(result, null);
            }
        }
    }

    /**
     * 获取总的tips数量
     *
     * @param par
     */
    public void getTipsCount(String par, HttpResponseHandler handler) {
        // Plain-text endpoint: both media types are "text/plain", and the body is read as an
        // integer rather than JSON.
        String url = SystemApi.TRUSPER_TIPS_COUNT;
        if (!TextUtils.isEmpty(par)) {
            url = url + "?" + par;
        }

        HttpResponseResult result = null;
        try {
            result = HttpHelper.get(url, true, "text/plain", "text/plain");
            if (handler != null) {
                if (result != null && isSuccessRequest(result.resultCode)) {
                    String data = result.getResultData();
                    int count = 0;
                    try {
                        // A null body or one that is not a whole number, such as "12.5", leaves
                        // count at 0 and still calls onSuccess; a body of "17" yields 17.
                        count = Integer.parseInt(data);
                    } catch (NumberFormatException e) {

                    }
                    handler.onSuccess(result, count);
                } else {
                    // Failure passes -1 as the data, a value a parsed count takes only if the
                    // server itself sends a negative number.
                    handler.onError(result, -1);
                }
            }
        } catch (IOException e) {
            if (handler != null) {
                if (result == null) {
                    result = new HttpResponseResult();
                }
                result.setResultCode(NETWORK_ERROR_CODE);
                // HttpHelper.get threw before result was assigned, so a new result carries
                // NETWORK_ERROR_CODE along with the -1 failure value.
                handler.onError(result, -1);
            }
        }
    }
}
