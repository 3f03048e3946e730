/*
 * Wraps the server's help-out (tip request) endpoints: each method builds a URL from a SystemApi
 * base plus an id or query text, calls HttpHelper, and either returns the HttpResponseResult or
 * passes it to an HttpResponseHandler. The returning methods turn an IOException into a result
 * whose code is Constants.RESPONSE_EXCEPTION. The handler methods use isSuccessRequest from
 * BaseApi to choose onSuccess or onError, and on success they may first parse the body into
 * ThreadData, a list, CommentIds or VoteStatus. The parsers accept a single JSON object where a
 * one-element array might be expected. HttpHelper returns the response directly, so each request
 * runs on the caller's thread, and the shared singleton holds no other state.
 */
package com.syvemex.truspertips.api.manage.helpout;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.http.HttpHelper;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.api.netbean.tip.CommentIds;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.VoteStatus;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpOutManageApi extends BaseApi {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static HelpOutManageApi instance;
	
	public static HelpOutManageApi getInstance() {
		// The null check and the construction both sit inside the class lock, so two threads
		// making the first call together cannot each build an instance.
		synchronized (HelpOutManageApi.class) {
			if( instance == null ) {
				instance = new HelpOutManageApi();
			}
		}
		return instance;
	}
	
	/**
	 * paramString is appended to the base URL with no separator, so the caller supplies any "?" or
	 * path text. The result starts as an empty object so that a failed request returns a marked
	 * result rather than null.
	 */
	public HttpResponseResult requestHelpOutForAllTopicOrTopicListHttp( String paramString ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.get( SystemApi.GET_HELPOUT_TOPIC + paramString, true, "application/json", "application/json" );
		} catch ( IOException e ) {
			// The assignment above never ran, so this marks the empty object created before the
			// try.
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}
	
	
	/**
	 * @param paramString Query string
	 * @return the server response
	 */
	public HttpResponseResult requestMyHelpOutListHttp( String paramString ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			// Same shape as the topic request: the query text is appended as given, and an
			// IOException yields the fresh result marked RESPONSE_EXCEPTION.
			localHttpResponseResult = HttpHelper.get( SystemApi.GET_MY_HELPOUT + paramString, true, "application/json",
			                                          "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}

	//根据条件获取helpout多条帖子
	public void getMyTipRequestsThreads(String queryString, HttpResponseHandler httpResponseHandler) {
		String url = SystemApi.GET_MY_TIP_REQUESTS_THREADS;
		// TextUtils.isEmpty is true for null as well as "", so either leaves the bare URL; for
		// example "p=2" becomes the base followed by "?p=2".
		if(!TextUtils.isEmpty(queryString)) {
			url = url + "?" + queryString;
		}
		HttpResponseResult localHttpResponseResult = null;
		try {
			//HTTP GET
			localHttpResponseResult = HttpHelper.get(url, true, "text/plain", "application/json");

			// Without a handler the request is still sent, but its body is not parsed and nothing
			// is reported.
			if(httpResponseHandler != null) {
				if (localHttpResponseResult != null && isSuccessRequest(localHttpResponseResult.getResultCode())) {
					JSONObject resultData = new JSONObject(localHttpResponseResult.getResultData());
					// isNull is true both when the key is absent and when it holds JSON null;
					// either case counts as an error even though the HTTP call succeeded.
					if (resultData.isNull("tdl")) {
						//到这里还只是 tdl 这个父结构
						httpResponseHandler.onError(localHttpResponseResult, null);
						return;
					}

					resultData = resultData.getJSONObject("tdl");
					if (resultData.isNull("td")) {
						//到这里还只是 td 这个父结构
						httpResponseHandler.onError(localHttpResponseResult, null);
						return;
					}
					//到这里才是真正的子内容
					List<ThreadData> threadDataList = new ArrayList<ThreadData>();
					//在拿到真实子内容的时候，需要区分2-n和n，来确定是不是JSONArray
					Object childObj = resultData.get("td");
					// For example {"tdl":{"td":{...}}} yields a one-element list and
					// {"tdl":{"td":[{...},{...}]}} yields two; any other value, such as a string,
					// leaves the list empty, and that empty list still goes to onSuccess.
					if(childObj instanceof  JSONObject) {
						threadDataList.add(new ThreadData((JSONObject) childObj));
					} else if (childObj instanceof JSONArray) {
						JSONArray array = (JSONArray) childObj;
						for (int i = 0; i < array.length(); i++) {
							threadDataList.add(new ThreadData(array.getJSONObject(i)));
						}
					}
					httpResponseHandler.onSuccess(localHttpResponseResult, threadDataList);

				} else {
					httpResponseHandler.onError(localHttpResponseResult, null);
				}
			}
		} catch (Exception e) {
			// This catches an IOException from the request, a JSONException from a malformed body
			// or element, and anything thrown by the handler, so a handler whose onSuccess throws
			// is then also sent onError.
			e.printStackTrace();
			// Still null when HttpHelper.get threw before returning anything.
			if(localHttpResponseResult == null) {
				localHttpResponseResult = new HttpResponseResult();
			}
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
			if (httpResponseHandler != null) {
				httpResponseHandler.onError(localHttpResponseResult, null);
			}
		}
	}

	/**
	 * The id is followed by "/th?alt=json" and then paramString, so extra parameters must start
	 * with "&"; for example id 42 and "&p=1" give the base followed by "42/th?alt=json&p=1".
	 */
	public HttpResponseResult requestHelpOutDetailHttp( String paramString, long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.get( SystemApi.GET_HELPOUT_DETAIL + paramLong + "/th?alt=json"
			                                          + paramString, true, "application/json", "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}

	//查询body和评论的方法
	public void retrieveTipRequestThread(String queryString, long tipRequestId, HttpResponseHandler httpResponseHandler) {
		// Same URL as requestHelpOutDetailHttp. On success the payload is parsingHelpOutDetail's
		// result, which can be null when the body does not parse.
		HttpResponseResult localHttpResponseResult = null;
		try {
			//HTTP GET
			localHttpResponseResult = HttpHelper.get( SystemApi.GET_HELPOUT_DETAIL + tipRequestId + "/th?alt=json" + queryString, true, "application/json", "application/json" );

			if (httpResponseHandler != null) {
				if(localHttpResponseResult != null && isSuccessRequest(localHttpResponseResult.getResultCode())) {
					httpResponseHandler.onSuccess(localHttpResponseResult, parsingHelpOutDetail(localHttpResponseResult));
				} else {
					httpResponseHandler.onError(localHttpResponseResult, null);
				}
			}
		} catch (IOException e) {
			if (localHttpResponseResult == null) {
				localHttpResponseResult = new HttpResponseResult();
			}
			// The result code is set only when a handler exists, because nothing is returned to
			// the caller.
			if (httpResponseHandler != null) {
				localHttpResponseResult.setResultCode(Constants.RESPONSE_EXCEPTION);
				httpResponseHandler.onError(localHttpResponseResult, null);
			}
		}
	}

	/**
	 * Never returns null: a null result or body, a missing or null "mdl" or "md", or a malformed
	 * body all give an empty list.
	 */
	public List< MessageData > parsingHelpOutList( HttpResponseResult paramHttpResponseResult ) {
		List< MessageData > localArrayList = new ArrayList< MessageData >();
		if ( paramHttpResponseResult == null || paramHttpResponseResult.resultData == null ) {
			return localArrayList;
		}
		
		JSONObject localJSONObject;
		try {
			localJSONObject = new JSONObject( paramHttpResponseResult.resultData );
			if ( localJSONObject.isNull( "mdl" ) ) {
				return localArrayList;
			}
			localJSONObject = localJSONObject.getJSONObject( "mdl" );
			if ( localJSONObject.isNull( "md" ) ) {
				return localArrayList;
			}
			
			Object obj = localJSONObject.get( "md" );
			// This list replaces the first one and is the list the catch below returns, so if
			// element 3 of 5 fails to parse, the two elements already added are returned.
			localArrayList = new ArrayList< MessageData >();
			
			// A single object under "md" becomes a one-element list, and an array is read element
			// by element; any other value leaves the list empty.
			if ( obj instanceof JSONObject ) {
				JSONObject localJSONObject2 = (JSONObject) obj;
				localArrayList.add( new MessageData( localJSONObject2 ) );
			} else if ( obj instanceof JSONArray ) {
				JSONArray localJSONArray = (JSONArray) obj;
				if ( localJSONArray != null && localJSONArray.length() > 0 ) {
					for ( int i = 0; i < localJSONArray.length(); i++ ) {
						localArrayList.add( new MessageData( localJSONArray.getJSONObject( i ) ) );
					}
				}
			}
		} catch ( Exception e ) {
			return localArrayList;
		}
		return localArrayList;

	}
	
	
	/**
	 * Posts the JSON body as given and returns the raw result; createTipRequest sends the same
	 * request but reports it through a handler.
	 */
	@Deprecated
	public HttpResponseResult postAddHelpOutHttp( String paramString ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.post( SystemApi.POST_ADD_HELPOUT, paramString,
			                                           "application/json", "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}

	/**
	 * Returns true only when the request succeeded and onSuccess returned normally. Every other
	 * path returns false after onError has been attempted.
	 */
	public boolean createTipRequest(String body, HttpResponseHandler httpResponseHandler) {
		try {
			HttpResponseResult localHttpResponseResult = null;
			try {
				localHttpResponseResult = HttpHelper.post(SystemApi.POST_ADD_HELPOUT, body, "application/json", "application/json");
				if (localHttpResponseResult != null && isSuccessRequest(localHttpResponseResult.getResultCode())) {
					if(httpResponseHandler != null) {
						// The success payload is Boolean true, not parsed response data.
						httpResponseHandler.onSuccess(localHttpResponseResult, true);
					}
					return true;
				}
				if(httpResponseHandler != null) {
					httpResponseHandler.onError(localHttpResponseResult, null);
				}
				return false;
			} catch (Exception e) {
			}

			// the request or a handler callback failed
			if (localHttpResponseResult == null) {
				localHttpResponseResult = new HttpResponseResult();
			}
			// This overwrites any code the server returned, so a handler whose onSuccess or
			// onError threw is called again with RESPONSE_EXCEPTION.
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
			if(httpResponseHandler != null) {
				httpResponseHandler.onError(localHttpResponseResult, null);
			}
		} catch ( Throwable e ) {
		}
		return false;
	}


	/**
	 * The int is sent as the plain-text body; for example paramInt 1 and id 42 send a PUT of "1"
	 * to the base followed by "42/sa".
	 */
	public HttpResponseResult putHelpOutAnsWeredHttp( int paramInt, long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.put( SystemApi.PUT_HELPOUT_ANSWERED + paramLong + "/sa",
			                                          paramInt + "", "text/plain", "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}
	
	
	/**
	 * Posts the int as plain text to the id followed by "/sub", using the same
	 * empty-result-on-IOException pattern.
	 */
	public HttpResponseResult postHelpOutListenHttp( int paramInt, long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.post( SystemApi.POST_HELPOUT_LISTEN + paramLong + "/sub", paramInt
			                                                                                               + "", "text/plain", "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}
	
	/**
	 * Posts paramString as plain text to the id followed by "/ac"; postHelpOutFlag sends the same
	 * request through a handler.
	 */
	@Deprecated
	public HttpResponseResult postHelpOutFlagHttp( String paramString, long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.post( SystemApi.POST_HELPOUT_FLAG + paramLong + "/ac", paramString,
			                                           "text/plain", "text/plain" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}
	
	public void postHelpOutFlag(long paramLong, String body, HttpResponseHandler httpResponseHandler) {
		HttpResponseResult localHttpResponseResult = null;
		try {
			localHttpResponseResult = HttpHelper.post(SystemApi.POST_HELPOUT_FLAG + paramLong + "/ac", body, "text/plain", "text/plain");
			if(httpResponseHandler != null) {
				if (localHttpResponseResult != null && isSuccessRequest(localHttpResponseResult.getResultCode())) {
					// The success payload is the raw response body string, unparsed.
					httpResponseHandler.onSuccess(localHttpResponseResult, localHttpResponseResult.getResultData());
				} else {
					httpResponseHandler.onError(localHttpResponseResult, null);
				}
			}
		} catch (Exception e) {
			if (localHttpResponseResult == null) {
				localHttpResponseResult = new HttpResponseResult();
			}
			localHttpResponseResult.setResultCode(Constants.RESPONSE_EXCEPTION);
			if(httpResponseHandler != null) {
				httpResponseHandler.onError(localHttpResponseResult, null);
			}
		}
	}

	/**
	 * Sends a DELETE with an empty body to the base with the id appended directly.
	 */
	@Deprecated
	public HttpResponseResult deleteHelpOut( long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.delete( SystemApi.DELETE_HELPOUT + paramLong, "", "application/json",
			                                             "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}

	/**
	 * Same request as deleteHelpOut. onSuccess receives the raw body string, and any exception,
	 * including one from the handler, ends in onError.
	 */
	public void deleteTipRequest(long tipRequestId, HttpResponseHandler httpResponseHandler) {
		HttpResponseResult localHttpResponseResult = null;
		try {
			localHttpResponseResult = HttpHelper.delete(SystemApi.DELETE_HELPOUT + tipRequestId, "", "application/json", "application/json");
			if (httpResponseHandler != null) {
				if (localHttpResponseResult != null && isSuccessRequest(localHttpResponseResult.getResultCode())) {
					httpResponseHandler.onSuccess(localHttpResponseResult, localHttpResponseResult.getResultData());
				} else {
					httpResponseHandler.onError(localHttpResponseResult, null);
				}
			}
		} catch (Exception e) {
			if (localHttpResponseResult == null) {
				localHttpResponseResult = new HttpResponseResult();
			}
			localHttpResponseResult.setResultCode(Constants.RESPONSE_EXCEPTION);
			if (httpResponseHandler != null) {
				httpResponseHandler.onError(localHttpResponseResult, null);
			}
		}
	}
	
	
	/**
	 * Unlike parsingHelpOutList, the whole body is treated as the thread object with no wrapper
	 * keys. It returns null for a null result or body, or when parsing or the ThreadData
	 * constructor throws.
	 */
	public ThreadData parsingHelpOutDetail( HttpResponseResult paramHttpResponseResult ) {
		if ( paramHttpResponseResult == null || paramHttpResponseResult.resultData == null ) {
			return null;
		}
		
		JSONObject localJSONObject = null;
		try {
			localJSONObject = new JSONObject( paramHttpResponseResult.resultData );
			return new ThreadData( localJSONObject );
		} catch ( Exception e ) {
			return null;
		}
	}
	
	
	/**
	 * The id is appended to the base with no separator added here, and paramString is posted as
	 * the JSON body.
	 */
	public HttpResponseResult postHelpOutReplyHttp( String paramString, long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.post( SystemApi.POST_HELPOUT_REPLY + paramLong, paramString,
			                                           "application/json", "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}
	
	
	/**
	 * PUTs paramString as plain text to the id followed by "/vs".
	 */
	public HttpResponseResult putHelpOutCommentTumbHttp( String paramString, long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.put( SystemApi.PUT_HELPOUT_COMMONT_THUMB + paramLong + "/vs",
			                                          paramString, "text/plain", "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}

	/**
	 * Despite the post prefix, this sends a PUT; editTipRequest sends the same request through a
	 * handler.
	 */
	@Deprecated
	public HttpResponseResult postEditHelpOutHttp( String paramString, long paramThreadId ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			localHttpResponseResult = HttpHelper.put( SystemApi.POST_EDIT_HELPOUT + paramThreadId, paramString,
			                                           "application/json", "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}

	/**
	 * Mirrors createTipRequest with a PUT, except that onError receives Boolean false as its
	 * payload where createTipRequest passes null; it returns true only when onSuccess completed.
	 */
	public boolean editTipRequest(long paramThreadId, String body, HttpResponseHandler httpResponseHandler) {
		try {
			HttpResponseResult localHttpResponseResult = null;
			try {
				localHttpResponseResult = HttpHelper.put(SystemApi.POST_EDIT_HELPOUT + paramThreadId, body, "application/json", "application/json");
				if (localHttpResponseResult != null && isSuccessRequest(localHttpResponseResult.getResultCode())) {
					if (httpResponseHandler != null) {
						httpResponseHandler.onSuccess(localHttpResponseResult, true);
					}
					return true;
				}
				if (httpResponseHandler != null) {
					httpResponseHandler.onError(localHttpResponseResult, false);
				}
				return false;
			} catch (Exception e) {
			}

			// the request or a handler callback failed
			if (localHttpResponseResult == null) {
				localHttpResponseResult = new HttpResponseResult();
			}
			localHttpResponseResult.setResultCode(Constants.RESPONSE_EXCEPTION);
			if (httpResponseHandler != null) {
				httpResponseHandler.onError(localHttpResponseResult, false);
			}
		} catch ( Throwable e ) {
		}
		return false;
	}

	public HttpResponseResult getHelpOutShareTicketHttp( long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			// Appends "/trst" after the id; the request and accepted types differ from most
			// methods here, as the last two arguments show.
			localHttpResponseResult = HttpHelper.get( SystemApi.GET_HELPOUT_SHARE_TICKET + paramLong + "/trst", true,
			                                          "application/json", "text/plain" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}
	
	
	public HttpResponseResult getHelpOutShareTokenHttp( String paramString, long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			// The URL already ends in "/usc?", so paramString is the raw query without a leading
			// "?".
			localHttpResponseResult = HttpHelper.get( SystemApi.GET_HELPOUT_SHARE_TOKEN + paramLong + "/usc?"
			                                          + paramString, true, "application/json", "text/plain" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}
	
	
	public HttpResponseResult requestHelpOutShareToFriendHttp( String paramString, long paramLong ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			// The URL ends in "/rc?" with nothing after it; the data goes in the posted JSON body
			// instead.
			localHttpResponseResult = HttpHelper.post( SystemApi.TRUSPER_POST_HELPOUT_SHARE_FREIEND + paramLong
			                                           + "/rc?", paramString, "application/json", "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}
	
	
	public HttpResponseResult postHelpOutVoteHttp( int paramInt, long paramLong, String paramString ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			// The vote value goes in the query; for example id 42 and paramInt 1 post paramString
			// to the base followed by "42?v=1".
			localHttpResponseResult = HttpHelper.post( SystemApi.POST_HELP_OUT_VOTE + paramLong + "?v=" + paramInt,
			                                           paramString, "application/json", "application/json" );
		} catch ( IOException localIOException ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}

	public void addTipRequestResponse(int paramInt, long tipRequestId, String paramString, HttpResponseHandler httpResponseHandler) {
		HttpResponseResult localHttpResponseResult = null;
		try {
			//HTTP POST
			localHttpResponseResult = HttpHelper.post(SystemApi.POST_HELP_OUT_VOTE + tipRequestId + "?v=" + paramInt, paramString, "application/json", "application/json");

			if (httpResponseHandler != null) {
				if(localHttpResponseResult != null && isSuccessRequest(localHttpResponseResult.getResultCode())) {
					JSONObject jsonObject = new JSONObject(localHttpResponseResult.getResultData());
					CommentIds commentIds = new CommentIds(jsonObject);
					httpResponseHandler.onSuccess(localHttpResponseResult, commentIds);
				} else {
					httpResponseHandler.onError(localHttpResponseResult, null);
				}
			}
		} catch (Exception e) {
			if (localHttpResponseResult == null) {
				localHttpResponseResult = new HttpResponseResult();
			}
			localHttpResponseResult.setResultCode(Constants.RESPONSE_EXCEPTION);
			if (httpResponseHandler != null) {
				httpResponseHandler.onError(localHttpResponseResult, null);
			}
		}
	}

	public HttpResponseResult postHelpOutVoteWithoutCommentHttp( int paramInt, long paramLong, String paramString ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			// String.replace swaps every "{id}" in the template for the id before "?v=" and the
			// vote value are appended.
			String url = SystemApi.POST_HELP_OUT_VOTE_WITHOUT_COMMENT.replace("{id}", paramLong + "");
			localHttpResponseResult = HttpHelper.post( url + "?v=" + paramInt, paramString,"application/json", "application/json" );
		} catch ( IOException localIOException ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}

	public void voteOnAsset(int paramInt, long assetId, String voteBody, HttpResponseHandler httpResponseHandler) {
		HttpResponseResult localHttpResponseResult = null;
		try {
			//HTTP POST
			localHttpResponseResult = HttpHelper.post(SystemApi.POST_HELP_OUT_VOTE_WITHOUT_COMMENT.replace("{id}", assetId+"") + "?v=" + paramInt, voteBody, "application/json", "application/json");

			if (httpResponseHandler != null) {
				if(localHttpResponseResult != null && isSuccessRequest(localHttpResponseResult.getResultCode())) {
					httpResponseHandler.onSuccess(localHttpResponseResult, null);
				} else {
					httpResponseHandler.onError(localHttpResponseResult, null);
				}
			}
		} catch (IOException e) {
			if (localHttpResponseResult == null) {
				localHttpResponseResult = new HttpResponseResult();
			}
			localHttpResponseResult.setResultCode(Constants.RESPONSE_EXCEPTION);
			if (httpResponseHandler != null) {
				httpResponseHandler.onError(localHttpResponseResult, null);
			}
		}
	}

	@Deprecated
	public HttpResponseResult putHelpOutVoteHttp( String paramHelpoutId, String paramString ) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			// The id is a String here; a null id makes String.replace throw a
			// NullPointerException, which escapes because only IOException is caught.
			localHttpResponseResult = HttpHelper.put( SystemApi.PUT_VOTE_ON_HELPOUT.replace( "{id}", paramHelpoutId ),
			                                          paramString, "text/plain", "application/json" );
		} catch ( IOException e ) {
			localHttpResponseResult.setResultCode( Constants.RESPONSE_EXCEPTION );
		}
		return localHttpResponseResult;
	}

	/**
	 * Unlike the deprecated form, the catch takes any Exception, so a null rootId or a failure in
	 * VoteStatus.fromString ends in onError.
	 */
	public void voteOnRootTipRequest(String rootId, String body, HttpResponseHandler httpResponseHandler) {
		HttpResponseResult localHttpResponseResult = null;
		try {
			localHttpResponseResult = HttpHelper.put(SystemApi.PUT_VOTE_ON_HELPOUT.replace("{id}", rootId), body, "text/plain", "application/json");
			if (httpResponseHandler != null) {
				if(localHttpResponseResult != null && isSuccessRequest(localHttpResponseResult.getResultCode())) {
					// The plain-text body is handed whole to VoteStatus.fromString, and its result
					// becomes the success payload.
					VoteStatus voteCount = VoteStatus.fromString(localHttpResponseResult.getResultData());
					httpResponseHandler.onSuccess(localHttpResponseResult, voteCount);
				} else {
					httpResponseHandler.onError(localHttpResponseResult, null);
				}
			}
		} catch (Exception e) {
			if (localHttpResponseResult == null) {
				localHttpResponseResult = new HttpResponseResult();
			}
			localHttpResponseResult.setResultCode(Constants.RESPONSE_EXCEPTION);
			if (httpResponseHandler != null) {
				httpResponseHandler.onError(localHttpResponseResult, null);
			}
		}
	}

	public HttpResponseResult putHelpOutShareSuccess(long paramLong, String paramString) {
		HttpResponseResult localHttpResponseResult = new HttpResponseResult();
		try {
			// Sends an empty PUT body; paramString follows "/rs?" as the raw query, without a
			// leading "?".
			localHttpResponseResult = HttpHelper.put( SystemApi.SHARE_CHAT_NOTICE_SERVER + paramLong + "/rs?" + paramString, "", "application/json", "text/plain" );
		} catch (IOException e) {
			localHttpResponseResult.setResultCode(Constants.RESPONSE_EXCEPTION);
		}
		return localHttpResponseResult;
	}
}
