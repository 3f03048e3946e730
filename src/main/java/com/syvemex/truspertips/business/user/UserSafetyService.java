/*
 * Wraps the app's user, friend, follow, group, referral and profile requests and turns their
 * results into signals for the UI. Calls take one of three routes. Blocking UserManageApi requests
 * run inside a started business.manager.Thread, parse into public result fields and then signal
 * through sendHandler or sendHandlerMsg. Enqueued UserApiService calls use a shared callback that
 * fills the same fields. Other calls pass an HttpResponseHandler straight through. Callers should
 * read a result field only after its success code arrives, because any later call that writes the
 * same field replaces it.
 */
package com.syvemex.truspertips.business.user;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.group.GroupManageApi;
import com.syvemex.truspertips.api.manage.user.UserManageApi;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.apikey.Pagination;
import com.syvemex.truspertips.business.apikey.UserFiltering;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.db.manager.StatusLevelDBManager;
import com.syvemex.truspertips.db.manager.UserInfoDBManager;
import com.syvemex.truspertips.model.ModifyUserModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most methods return at once and report later. In the forms without a handler, the result arrives
 * as a success or failure code and never as a return value.
 */
public class UserSafetyService {

	/**
	 * The shared instance, built lazily by getInstance. The public constructors create separate
	 * instances and do not replace this one.
	 */
	private static UserSafetyService instance = null;
	/**
	 * Every outcome goes through this handler. With the no-argument constructor it is bound to the
	 * Looper of the thread that built the service, so messages and listener calls run on that
	 * thread.
	 */
	private Handler mHandler;
	public UserManageApi userManageApi;
	/**
	 * Written by searchReference, followMentors, the friend, follow and tip lists and the shared
	 * list callback, each just before its success signal.
	 */
	public List<UserData> userDataList;
	public List<CredentialsData> credentialsDatas;
	/**
	 * Filled by both profile() and getOtherProfile(long), so the signed-in user's profile and
	 * another user's profile share this one field.
	 */
	public UserData userData;
	/**
	 * Filled by the group list calls and by getGroupSearchList.
	 */
	public List<GroupData> groupDataList; //群组列表
	/**
	 * Set only by getUserActivityNum.
	 */
	public InfoMessageCountData infoMessageCountData;
	/**
	 * Set only by getUserMessageNum, and only when the reply holds an Integer.
	 */
	public int messageNumber;

	/**
	 * When this is set, sendHandler delivers codes through the listener instead of posting a
	 * Message. sendHandlerMsg ignores it.
	 */
	private UserServiceListener serviceCallBack;

	/**
	 * Assigned only inside getInstance. Methods that call api, such as getMyGroups,
	 * getRecommendMentors, followUsersInBulk and the handler form of getOtherUserFolders, need
	 * getInstance to have run at least once.
	 */
	private static UserManageApi api;

	/**
	 * Fetched on the first getGroupSearchList call and kept afterwards.
	 */
	private GroupManageApi groupManageApi;

	/**
	 * Builds the shared instance under a class lock, so concurrent first calls still yield one
	 * instance. It uses the no-argument constructor, so the handler is tied to the thread that
	 * first calls this, and that thread needs a Looper.
	 */
	public static UserSafetyService getInstance()
	{
		synchronized (UserSafetyService.class)
		{
			if (instance == null)
				instance = new UserSafetyService();
			if( api == null )
				api = UserManageApi.getManager();
		}
		return instance;
	}

	/**
	 * Asks ApiFactory for the service on every call; nothing is cached here.
	 */
	public static UserApiService getUserApiService() {
		return ApiFactory.getTeapotApi(UserApiService.class);
	}

	public UserSafetyService() {
		mHandler = new Handler();
		userManageApi = UserManageApi.getManager();
		
	}
	/**
	 * Lets the caller choose the thread that receives outcome messages by passing its own handler.
	 */
	public UserSafetyService(Handler handler)
	{
		mHandler=handler;
		userManageApi = UserManageApi.getManager();
		
	}

	/**
	 * Any non-null body counts as success whatever the status code. The parsed users replace
	 * userDataList before the success code is sent.
	 */
	public void searchReference(final Map<String,String> postMap)
	{
		// The request blocks, so it runs inside a started Thread and its outcome comes back
		// through mHandler.
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult result = userManageApi.requestSearchReferenceHttp(TrusperUtils.getHttpData(postMap));
				if( result != null && result.resultData != null )
				{
					userDataList = userManageApi.parsingSearchReference(result);
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	public void saveReference(final String userId)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// 5000 is sent for a 2xx response; a missing result or any other status sends 5001.
				HttpResponseResult result = userManageApi.requestSaveReferenceHttp(userId);
				if( result != null && result.resultCode >= 200 && result.resultCode < 300 )
				{
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	public void profile()
	{
		// Frame 1 of a fresh stack trace is whoever called profile(), so both log lines name the
		// caller's class and method.
		StackTraceElement[] mStackTraceElement = new Exception().getStackTrace();//可以得到当前的类名和方法名
		System.out.println(mStackTraceElement[1].getClassName() + mStackTraceElement[1].getMethodName());
		LogUtils.log("className > ", mStackTraceElement[1].getClassName() + mStackTraceElement[1].getMethodName());
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult result = userManageApi.requestProfileHttp("alt=json");
				// Accepts 200, 201 or 204. Success is sent as a Message with the raw body in
				// msg.obj. Failure goes through sendHandler, which prefers the listener when one
				// is set.
				if( result != null && (result.resultCode == 201
						|| result.resultCode == 200 || result.resultCode == 204) )
				{
					userData = userManageApi.parsingProfile(result);
					// Caches the reply's "ud" string locally before the success message, so
					// readers of UserInfoDBManager already see the new data when the message
					// arrives.
					saveUserInfo(result.resultData);
					//Log the user properties to analytics.
					KlaviyoAnalytics.getInstance().logUserProperties(userData);
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, result.resultData);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	/**
	 * In this handler form nothing is parsed, cached or logged here; the callback receives the
	 * outcome.
	 */
	public void profile( HttpResponseHandler handler ) {
		getUserApiService().getMyProfile().enqueue( new BasicHttpResultResponseCallback(handler) );
	}

	/**
	 * Keeps one cached user row holding the string found under "ud". It inserts the row when none
	 * is cached and updates it otherwise. A null string, a body without "ud", or JSON that fails
	 * to parse leaves the cache unchanged, and a parse error is only printed.
	 */
	public void saveUserInfo(String userJson) {
		UserModel userInfo = UserInfoDBManager.getManager().getUserInfo();
		if (userJson != null) {
			try {
				JSONObject jsonObject = new JSONObject(userJson);
				if (!jsonObject.isNull("ud")) {
					if (userInfo == null) {
						userInfo = new UserModel();
						userInfo.setJson(jsonObject.getString("ud")) ;
						UserInfoDBManager.getManager().saveUserInfo(userInfo);
					} else {
						userInfo.setJson(jsonObject.getString("ud")) ;
						UserInfoDBManager.getManager().updateUserInfo(userInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

 	/**
 	 * Overwrites userData, the same field profile() fills, but does not write the local cache.
 	 */
 	public void getOtherProfile(final long userid)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult result = userManageApi.requestOtherProfileHttp(userid);
				if( result != null && (result.resultCode == 201
						|| result.resultCode == 200 || result.resultCode == 204) )
				{
					userData = userManageApi.parsingProfile(result);
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	public void getOtherProfile(long userId, HttpResponseHandler handler) {
		getUserApiService().getOtherProfile(userId).enqueue( new BasicHttpResultResponseCallback(handler) );
	}

	/**
	 * Serialises the data with pottingProfile. Only a 204 reply counts as success, so 200 or 201
	 * report failure here.
	 */
	public void saveProfile(final UserData userData)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				String s = userManageApi.pottingProfile(userData);
				HttpResponseResult result = userManageApi.saveProfileHttp(s);
				if( result != null && result.resultCode == 204 )
				{
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	/**
	 * One callback object shared by every list call made without a handler. A success whose data
	 * is not a List, null included, is reported as failure. The cast does not check element types.
	 */
	private BasicHttpResultResponseCallback userDataListResponseCallback = new BasicHttpResultResponseCallback() {
		@Override
		public void onSucceed(HttpResponseResult result, Object data) {
			if (data instanceof List) {
				userDataList = (List<UserData>) data;
				sendHandler(Constants.RESPONSE_SUCCESS);
			} else {
				sendHandler(Constants.RESPONSE_FAIL);
			}
		}

		@Override
		public void onFailed(HttpResponseResult result, Object message) {
			sendHandler(Constants.RESPONSE_FAIL);
		}
	};

	/****
	 * Searches for users by credential.
	 * “t” for type as in credential type:
	 则  “t”:”m” 是电话号
	 “t”：”e” 是email地址
	 * @param postMap
	 */
	public void getUserSearchList(final Map<String,String> postMap)
	{
		// The result lands in userDataList through the shared list callback.
		getUserApiService().searchUser( postMap ).enqueue( userDataListResponseCallback );
	}

    /**
     * Handler form of the same search; userDataList is left untouched.
     */
    public void getSearchUserList(final Map<String,String> postMap, HttpResponseHandler handler) {
        getUserApiService().searchUser( postMap ).enqueue( new BasicHttpResultResponseCallback(handler) );
    }


    /**
     * Builds the query from alt=json, the page size under Pagination.PAGE_SIZE's key, and one
     * filter pair. The filter is put last, so if its key matches an earlier one it replaces that
     * entry. Example: pageSize 20 stores the string "20".
     */
    public void getAllUsers(UserFiltering key, String value, int pageSize, HttpResponseHandler responseHandler) {
		Map<String, String> map = new HashMap<>();
		map.put( "alt", "json" );
		map.put( Pagination.PAGE_SIZE.getValue(), String.valueOf(pageSize ));
		map.put( key.getValue(), value);
		getAllUsers(map, responseHandler);
	}


	/**
	 * Sends the caller's map exactly as given.
	 */
	public void getAllUsers(Map<String, String> map, HttpResponseHandler responseHandler) {
		getUserApiService().getAllUsers(map).enqueue(new BasicHttpResultResponseCallback(responseHandler));
	}

	public void getProfileDataByEmailAddress(String email, Map<String, String> options, HttpResponseHandler responseHandler) {
		getUserApiService().searchUserByEmail(email, options).enqueue(new BasicHttpResultResponseCallback(responseHandler));
	}

	public void getProfileDataByMobileNumber(String mobile, Map<String, String> options, HttpResponseHandler handler) {
		getUserApiService().searchUserByMobile(mobile, options).enqueue(new BasicHttpResultResponseCallback(handler));
	}

	/**
	 * Subclasses the Thread directly instead of passing a Runnable. Success carries the parsed
	 * list in msg.obj and failure carries null. Both are Messages, so a listener never hears them.
	 */
	public void followMentors() {
		new com.syvemex.truspertips.business.manager.Thread() {
			@Override
			public void run() {
				HttpResponseResult result = userManageApi.followMentorsHttp();
				if (result != null && result.resultData != null) {
					userDataList = userManageApi.parsingSearchReference(result);
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, userDataList);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}.start();
	}

	/****
	 * 	查询我的好友
	 * @param postMap
	 */
	public void getMyFriendsList(final Map<String,String> postMap)
	{
		// Reports through the shared list callback into userDataList.
		getUserApiService().getMyFriends( postMap ).enqueue( userDataListResponseCallback );
	}

	/****
	 * 	查询好友
	 * @param postMap
	 */
	public void getAllFriendsList(final Map<String,String> postMap, HttpResponseHandler handler)
	{
		// Handler form; it neither reads nor writes userDataList.
		getUserApiService().getMyFriends( postMap ).enqueue( new BasicHttpResultResponseCallback(handler) );
	}

	/*** 查询别人的好友
	 * @param postMap
	 * @param userID
	 */
	public void getOtherUserFriendsList(final Map<String,String> postMap,
										final long userID)
	{
		// The user id goes in the path and postMap in the query, and the result goes to
		// userDataList.
		getUserApiService().getOtherFriends( userID, postMap ).enqueue( userDataListResponseCallback );
	}
	
	/**** 显示用户所拥有的群组
	 * @param postMap
	 */
	@Deprecated
	public void getMyGroupsList(final Map<String,String> postMap)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Any non-null body counts as success, and the parsed groups replace
				// groupDataList.
				HttpResponseResult result = userManageApi.requestMyGroupsHttp(TrusperUtils.getHttpData(postMap));
				if( result != null && result.resultData != null )
				{
					groupDataList = userManageApi.parsingMyGroups(result);
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	/*** 显示用户所拥有的群组
	 * @param queryMap
	 */
	public void getMyGroups(Map queryMap, HttpResponseHandler handler) {

		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the static api rather than userManageApi, and leaves result delivery to
				// api.getMyGroups.
				api.getMyGroups(queryMap, handler);
			}
		}).start();

	}
	
	
	/**** 好友的群组，
	 * @param postMap
	 */
	public void getOtherUserGroupsList(final Map<String,String> postMap, final long userid)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Same flow as getMyGroupsList with the other user's id added.
				HttpResponseResult result = userManageApi.requestOtherUserGroupsHttp(TrusperUtils.getHttpData(postMap), userid);
				if( result != null && result.resultData != null )
				{
					groupDataList = userManageApi.parsingMyGroups(result);
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}
	
	
	/**** 群组模糊查询
	 * @param postMap
	 */
	public void getGroupSearchList(final Map<String,String> postMap)
	{
		// Created here on first use.
		if(groupManageApi == null)
			groupManageApi = GroupManageApi.getManager();
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Every "%2520" in the encoded query becomes "%20" before sending. Example:
				// "a%2520b" is sent as "a%20b".
				String s = TrusperUtils.getHttpData(postMap).replaceAll("%2520", "%20");
				HttpResponseResult result = groupManageApi.requestGroupSearchHttp(s);
				if( result != null && result.resultData != null )
				{
					// The reply is parsed with userManageApi's group parser, although the request
					// went through groupManageApi.
					groupDataList = userManageApi.parsingMyGroups(result);
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, groupDataList);
				}
				else
				{
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}
	
	/**
	 * 获得我的关注列表
	 * @param postMap
	 */
	public void getMyFollowingList(final Map<String,String> postMap)
	{
		getUserApiService().getMyFollowing( postMap ).enqueue( userDataListResponseCallback );
	}

	public void getFollowSuggertionList()
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult result = userManageApi.requestFollowSuggertionHttp();
				// Stays empty unless the cached status levels parse, in which case no user gets a
				// level image.
				List<StatusLevel> list = new ArrayList<>();
				if( result != null && result.resultData != null )
				{
					// Reads the cached status levels to find each level's medal URL. A missing or
					// empty cache skips the lookup, but the users are still parsed and success is
					// still sent.
					String statusLevelJSON = StatusLevelDBManager.getManager().getStatusLevelJSON();
					if (statusLevelJSON != null && !"".equals(statusLevelJSON)) {
						try {
							JSONObject jsonObject = new JSONObject(statusLevelJSON);
							// getJSONObject throws when "rldl" is absent. The empty catch then
							// keeps the levels read so far, and the request still reports success.
							JSONObject jsonObject1 = jsonObject.getJSONObject("rldl");
							if (!jsonObject1.isNull("rld")) {
								Object obj = jsonObject1.get("rld");
								// "rld" may be a single object or an array of objects; both shapes
								// become StatusLevel entries.
								if (obj instanceof JSONObject) {
									StatusLevel status = new StatusLevel((JSONObject)obj);
									list.add(status);
								} else if (obj instanceof JSONArray) {
									JSONArray array = (JSONArray) obj;
									for (int i = 0; i < array.length(); i++) {
										StatusLevel status = new StatusLevel(array.getJSONObject(i));
										list.add(status);
									}
								}
							}
						} catch (JSONException e) {}
					}
					userDataList = userManageApi.parsingSearchReference(result);
					if (userDataList != null) {
						for (int i = 0; i < userDataList.size(); i++) {
							// Users with level ID 0 are skipped. For the others, every level with
							// a matching ID sets the image, so with duplicate IDs the last match
							// wins. Example: a user at level 3 receives the medal URL of the
							// cached level 3.
							if (userDataList.get(i).getRewardLevelID() != 0)
							for (StatusLevel status : list) {
								if (status.getRewardLevelId() == userDataList.get(i).getRewardLevelID()) {
									userDataList.get(i).setLevelImg(status.getMedalUrl());
								}
							}
						}
					}
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}
	
	/**
	 * 获得别人的关注列表
	 * @param postMap
	 */
	public void getOtherUserFollowingList(final Map<String,String> postMap, long userId)
	{
		// Fills userDataList through the shared callback; the same applies to the follower lists
		// below.
		getUserApiService().getOtherFollowing( userId, postMap ).enqueue( userDataListResponseCallback );
	}
	
	/**
	 * 获取我的粉丝列表
	 * @param postMap
	 */
	public void getMyFollowersList(final Map<String,String> postMap)
	{
		getUserApiService().getMyFollowers( postMap ).enqueue( userDataListResponseCallback );
	}
	
	/**
	 * 获取别人的粉丝列表
	 * @param postMap
	 */
	public void getOtherUserFollowerList(final Map<String,String> postMap, long userId)
	{
		getUserApiService().getOtherFollowers( userId, postMap ).enqueue( userDataListResponseCallback );
	}
	
	public void getTrusperFBUserList(final Map<String,String> postMap)
	{
		/**** 查询已经是trusper用户的FB朋友列表
		 */
		getUserApiService().getTrusperFBUsers( postMap ).enqueue( userDataListResponseCallback );
	}
	/**
	 * Handler form; it leaves userDataList untouched.
	 */
	public void getTrusperFBUserList(final Map<String,String> postMap, HttpResponseHandler handler) {
		getUserApiService().getTrusperFBUsers( postMap ).enqueue( new BasicHttpResultResponseCallback(handler) );
	}

	public void getTrusperUserList(Map<String,String> queryMap) {
		// Fills userDataList through the shared list callback.
		getUserApiService().getTrusperUsers(queryMap).enqueue( userDataListResponseCallback );
	}


	public void postAddFriendOrFbList(long id, int type){
		// Type 1 calls the friend endpoint and type 0 the FB-friend endpoint. Any other value
		// sends nothing and produces no signal.
		if (type == 1) {
            // addFriend
            getUserApiService().addFriend(id).enqueue(noResultResponseCallback);
        } else if (type == 0) {
            // addFBFriend
            getUserApiService().addFBFriend(id).enqueue(noResultResponseCallback);
        }

    }

    public void postFollowFriendList(long userID, int type)
	{
		// type is passed unchanged to follow, and the outcome comes through
		// noResultResponseCallback.
		getUserApiService().follow( userID, type ).enqueue( noResultResponseCallback );
	}

	public void unFriendOrFbList(long id, int type) {
        // Same type rule as postAddFriendOrFbList: values other than 1 and 0 do nothing.
        if (type == 1) {
            getUserApiService().deleteFriend(id).enqueue(noResultResponseCallback);
        } else if (type == 0) {
            getUserApiService().deleteFBFriend(id).enqueue(noResultResponseCallback);
        }
    }

    public void unFriendPendingOrFbList(long id, int type) {
        // Same type rule, applied to pending requests.
        if (type == 1) {
            getUserApiService().deletePendingFriend(id).enqueue(noResultResponseCallback);
        } else if (type == 0) {
            getUserApiService().deletePendingFBFriend(id).enqueue(noResultResponseCallback);
        }
    }



	/**
	 * Any success counts and the body is ignored, so callers only learn whether the request
	 * succeeded.
	 */
	private BasicHttpResultResponseCallback noResultResponseCallback = new BasicHttpResultResponseCallback() {
		@Override
		public void onSucceed(HttpResponseResult result, Object data) {
			sendHandler(Constants.RESPONSE_SUCCESS);
		}

		@Override
		public void onFailed(HttpResponseResult result, Object message) {
			sendHandler(Constants.RESPONSE_FAIL);
		}
	};

	public void getUserMessageNum()
    {
        getUserApiService().getUserMessageNumber().enqueue( new BasicHttpResultResponseCallback() {
			@Override
			public void onSucceed(HttpResponseResult result, Object data) {
				// Only an Integer payload is stored. Anything else, null included, reports failure
				// and leaves messageNumber as it was.
				if (data instanceof Integer) {
					messageNumber = (Integer) data;
					sendHandler(Constants.RESPONSE_SUCCESS);
				} else {
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}

			@Override
			public void onFailed(HttpResponseResult result, Object message) {
				sendHandler(Constants.RESPONSE_FAIL);
			}
		} );
    }

	public void getUserMessageNum( HttpResponseHandler handler ) {
    	getUserApiService().getUserMessageNumber().enqueue( new BasicHttpResultResponseCallback(handler) );
	}

    public void getUserActivityNum(){
	    new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult result = userManageApi.requestUserActivityNumHttp();
                // A non-null body counts as success; the parsed counts go to infoMessageCountData.
                if (result != null && result.resultData != null) {
                    infoMessageCountData = userManageApi.parsingUserActivityNum(result);
                    sendHandler(Constants.RESPONSE_SUCCESS);
                } else {
                    sendHandler(Constants.RESPONSE_FAIL);
                }
            }
        }).start();
    }

	public void getUserUnacknowledgedMessagesNumber( HttpResponseHandler handler ) {
		// Handler form; nothing is stored on the service.
		getUserApiService().getUserUnacknowledgedMessagesNumber().enqueue( new BasicHttpResultResponseCallback(handler) );
	}

	/**
	 * 获取邀请码
	 */
	public void getMineReferralCode(final HttpResponseHandler responseHandler){
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Only moves the blocking call off the caller's thread; the api method reports to
				// responseHandler itself.
				userManageApi.getMineReferralCode(responseHandler);
			}
		}).start();
	}

	/**
	 * 获取邀请码和短链接
	 */
	public void getMineReferralCodeAndShortLink(final HttpResponseHandler responseHandler){
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Same pattern: run on a thread, with reporting left to the api.
				userManageApi.getMineReferralCodeAndShortLink(responseHandler);
			}
		}).start();
	}

	/**
	 * 根据邀请码获取用户信息
	 */
	public void getUserByReferralCode(final String referralCode, final HttpResponseHandler responseHandler){
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Same pattern: run on a thread, with reporting left to the api.
				userManageApi.getUserByReferralCode(referralCode, responseHandler);
			}
		}).start();
	}

	/**
	 * 关联推荐人
	 */
	public void linkAReferrer(final String referralCode, final HttpResponseHandler responseHandler){
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Same pattern: run on a thread, with reporting left to the api.
				userManageApi.linkAReferrer(referralCode, responseHandler);
			}
		}).start();
	}

	/**
	 *  修改的时候  只把需要修改的字段填到UD里面去
     * ModifyUserHttp
	 * @param meChatInfoJson
     */
	public void modifyUser(final MediaIdentifier profileImage, final MediaIdentifier backgroundImage,
						   final String password, final String meChatInfoJson)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			public void run() {
				// The signal follows saveUser's boolean, which needs the profile update to pass
				// and, when a password is given, the password change to pass as well.
				if( saveUser(profileImage, backgroundImage, password, meChatInfoJson) )
				{
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	public void modifyUser(final MediaIdentifier profileImage, final String password ,final ModifyUserModel modifyUserModel)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			public void run() {
				// Same result rule as above, built from the cached user plus the model's fields.
				if( saveUser(profileImage, password, modifyUserModel) )
				{
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	//Invite my FB friends
	public void psotFBFriendInvitation( final String fbFrendIDs ) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			public void run() {
				HttpResponseResult result = userManageApi.psotFBFriendInvitationHttp(fbFrendIDs);
				// Accepts 200, 202 or 204, so a 201 reply reports failure here.
				if( result != null && (result.resultCode == 202
						|| result.resultCode == 200 || result.resultCode == 204))
				{
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	public void psotFriendRequest( final String parameter ,final long messageID ) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			public void run() {
				HttpResponseResult result = userManageApi.postFriendRequestHttp(parameter, messageID);
				// Accepts 200, 202 or 204, like the invitation call.
				if( result != null && (result.resultCode == 202
						|| result.resultCode == 200 || result.resultCode == 204))
				{
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	public void postReportPermissions(final String fbToken) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			public void run() {
				// The body is {"c":{"t":"f","d":token}}. Any exception inside, from JSON or from
				// the request, ends the thread without sending any signal.
				try {
					JSONObject uApiJson = new JSONObject();
					JSONObject cJson = new JSONObject();
					cJson.put("t", "f");//type
					cJson.put("d", fbToken);//data
					uApiJson.put("c", cJson);
					HttpResponseResult result = userManageApi.postReportPermissionsHttp(uApiJson.toString());
					if( result != null && (result.resultCode == 202
							|| result.resultCode == 200 || result.resultCode == 204))
					{
						sendHandler(Constants.RESPONSE_SUCCESS);
					}
					else
					{
						sendHandler(Constants.RESPONSE_FAIL);
					}
				} catch (Exception e) { }
			}
		}).start();
	}

	/**
	 * Reads the cached user, which must hold valid JSON; with no user cached nothing is sent. The
	 * local copy is saved with the new age no matter what the server returns. No completion
	 * message is sent.
	 */
	public void postUserAge(final Integer age) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			public void run() {
				UserModel userInfo = UserInfoDBManager.getManager().getUserInfo();
				if (userInfo == null) {
					return;
				}
				try {
					// Starts from the whole cached JSON, so the request resends every cached field
					// with "ag" replaced, wrapped under "ud".
					JSONObject uApiJson = new JSONObject(userInfo.getJson());
					uApiJson.put("ag", age);
					JSONObject parentJson = new JSONObject();
					parentJson.put("ud", uApiJson);
					userManageApi.modifyUserHttp(parentJson.toString());
					userInfo.setJson(uApiJson.toString());
					UserInfoDBManager.getManager().saveUserInfo(userInfo);
				} catch (JSONException e) { }
			}
		}).start();
	}


	/**
	 * Blocking helper that runs on the worker thread. Each given image is uploaded through
	 * MediaService.saveMediaIdentifier, and the returned identifier is stored under "p" or "bp".
	 * The JSON is then sent to modifyUserHttp, and the password is changed afterwards when one is
	 * given.
	 */
	private boolean saveUser(final MediaIdentifier profileImage, final MediaIdentifier backgroundImage,
							 final String password,final String meChatInfoJson )
	{
		try {
			JSONObject uApiJson = new JSONObject(meChatInfoJson);

			JSONObject ud = new JSONObject();
			// When the input has "ud", getJSONObject returns the object held inside uApiJson. The
			// image fields put into ud below therefore travel with uApiJson when it is sent.
			if (!uApiJson.isNull("ud")) {
				ud = uApiJson.getJSONObject("ud");
			}
			if (profileImage != null) {
				MediaService mediaService = new MediaService();
				String resultData = mediaService.saveMediaIdentifier(profileImage);
				if (resultData != null) {
					JSONObject jsonObject = new JSONObject(resultData);
					JSONObject mediaIdentifier = jsonObject;
					// A reply containing "mi" is unwrapped to that inner object; otherwise the
					// whole reply is used as the identifier.
					if (!jsonObject.isNull("mi")) {
						mediaIdentifier = jsonObject.getJSONObject("mi");
					}
					if (mediaIdentifier != null) {
						ud.put("p", mediaIdentifier);
					}
				}

			}

			if (backgroundImage != null) {
				MediaService mediaService = new MediaService();
				String resultData = mediaService.saveMediaIdentifier(backgroundImage);
				if (resultData != null) {
					JSONObject jsonObject = new JSONObject(resultData);
					JSONObject mediaIdentifier = jsonObject;
					if (!jsonObject.isNull("mi")) {
						mediaIdentifier = jsonObject.getJSONObject("mi");
					}
					if (mediaIdentifier != null) {
						ud.put("bp", mediaIdentifier);
					}
				}
			}

			LogUtils.log("UserSafetyService ud: ", ud.toString());

			HttpResponseResult result = userManageApi.modifyUserHttp(uApiJson.toString());
			LogUtils.log("UserSafetyService data: ", result.toString());
			// Returns true only when the update answers 200, 201 or 204 and, for a non-empty
			// password, the password change answers one of those too. A failed password change
			// returns false even though the profile change was already sent. Any exception also
			// returns false.
			if (result != null && (result.getResultCode() == 200 || result.getResultCode() == 201
					|| result.getResultCode() == 204)) {
				if (password != null && !"".equals(password)) {
					HttpResponseResult passwordResult = userManageApi.modifyPassWordHttp(password);
					if (passwordResult != null) {
						if (passwordResult.getResultCode() == 200 || passwordResult.getResultCode() == 201
								|| passwordResult.getResultCode() == 204) {
							return true;
						}
					}
				} else {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private boolean saveUser(final MediaIdentifier profileImage, final String password, final ModifyUserModel modifyUserModel ){

		try {
			// Starts from the cached user JSON, so fields not set below keep their cached values.
			// With no cached user the exception path returns false.
			UserModel userInfo = UserInfoDBManager.getManager().getUserInfo();
			JSONObject uApiJson = new JSONObject(userInfo.getJson());

			if (profileImage != null) {
				MediaService mediaService = new MediaService();
				String resultData = mediaService.saveMediaIdentifier(profileImage);
				if (resultData != null) {
					JSONObject jsonObject = new JSONObject(resultData);
					JSONObject mediaIdentifier = jsonObject;
					if (!jsonObject.isNull("mi")) {
						mediaIdentifier = jsonObject.getJSONObject("mi");
					}
					if (mediaIdentifier != null) {
						uApiJson.put("p", mediaIdentifier);
					}
				}
			}

			// These eight fields are always taken from the model; under org.json, a null value
			// removes the key from the object.
			uApiJson.put("fn",modifyUserModel.getFristName());
			uApiJson.put("ln",modifyUserModel.getLastName());
			uApiJson.put("e",modifyUserModel.getEmail());
			uApiJson.put("b",modifyUserModel.getAboutMyself());

			uApiJson.put("gv",modifyUserModel.getGenderPublic());
			uApiJson.put("g",modifyUserModel.getGender());

			uApiJson.put("agv",modifyUserModel.getAgePublic());
			uApiJson.put("ag",modifyUserModel.getAge());

			// Birth parts are sent only when in range: year strictly between 1900 and the current
			// year, month 1 to 12, day 1 to 31. Otherwise the cached value stays. Example: year
			// 1900, the current year itself, month 0 or day 32 are all left out.
			if(modifyUserModel.getYear()>1900&&modifyUserModel.getYear()<Calendar.getInstance().get(Calendar.YEAR)){
				uApiJson.put("by",modifyUserModel.getYear());
			}

			if(modifyUserModel.getMonth()>0&&modifyUserModel.getMonth()<=12) {
				uApiJson.put("bm",modifyUserModel.getMonth());
			}

			if(modifyUserModel.getDay()>0&&modifyUserModel.getDay()<=31){
				uApiJson.put("bd",modifyUserModel.getDay());
			}

			// Wrapped under "ud" here, whereas the other saveUser sends the caller's JSON as
			// given.
			JSONObject parentJson=new JSONObject();
			parentJson.put("ud", uApiJson);

			HttpResponseResult result = userManageApi.modifyUserHttp(parentJson.toString());
			if (result != null && (result.getResultCode() == 200 ||
					result.getResultCode() == 201 || result.getResultCode() ==
					204)) {
				// Same password rule as the other saveUser: the profile succeeds first, then a
				// non-empty password must also succeed.
				if (password != null && !"".equals(password)) {
					HttpResponseResult passwordResult = userManageApi.modifyPassWordHttp(password);
					if (passwordResult != null) {
						if (passwordResult.getResultCode() == 200 ||
								passwordResult.getResultCode() == 201
								|| passwordResult.getResultCode() == 204) {
							return true;
						}
					}
				} else {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Modify the user, if its primary identifier has a file, first upload the file and then the
	 * subsequent modification.
	 * The work is done on a background thread.
	 *
	 * @see UserManageApi#modifyUserHttp(String)
	 * @param userData The data of the user we want to modify.
	 * @param updatedAt The time and date of the user was modified.
	 * @param avatarFileUri The local file URI of the avatar.
	 * @param responseHandler The handler to handle the response.
	 */
	public void updateUserData(final UserData userData, final long updatedAt, final Uri avatarFileUri,
							   final HttpResponseHandler responseHandler){
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// The file is turned into a MediaIdentifier on the worker thread, before
				// saveUserData runs.
				MediaIdentifier mediaIdentifier = TrusperUtils.getMediaIdentifierWithFile(avatarFileUri);
				saveUserData(userData, updatedAt, mediaIdentifier, responseHandler);
			}
		}).start();
	}

	private void saveUserData(final UserData userData, final long updatedAt,
							   final MediaIdentifier profileImage, final HttpResponseHandler responseHandler){
		// A null userData returns at once, and the handler is never called.
		if( userData == null ){
			return;
		}
		HttpResponseResult result = null;
		try {
			JSONObject json = new JSONObject();
			JSONObject ud = userData.getUserJSONObject();
			// "ut" is added only for a positive time; 0 or a negative value leaves whatever
			// getUserJSONObject produced.
			if( updatedAt > 0 ){
				ud.put("ut", updatedAt);
			}
			if (profileImage != null) {
				MediaService mediaService = new MediaService();
				// Uses createAsset, unlike saveUser, which uses saveMediaIdentifier. An empty
				// reply, or one whose first value is not a JSON object, leaves "p" unchanged.
				String resultData = mediaService.createAsset(profileImage);
				if ( !TextUtils.isEmpty(resultData)) {
					JSONTokener jsonTokener = new JSONTokener(resultData);
					Object jsonObject = jsonTokener.nextValue();
					if (jsonObject instanceof JSONObject) {
						JSONObject mediaIdentifierJSON = (JSONObject) jsonObject;
						JSONObject mediaIdentifier = mediaIdentifierJSON;
						if (!mediaIdentifierJSON.isNull("mi")) {
							mediaIdentifier = mediaIdentifierJSON.getJSONObject("mi");
						}
						if (mediaIdentifier != null) {
							ud.put("p", mediaIdentifier);
						}
					}

				}

			}

			json.put("ud", ud);

			result = userManageApi.modifyUserHttp(json.toString());
			if( result != null ){
				int resultCode = result.getResultCode();
				// Any 2xx reply counts. The handler receives true, and the return skips the error
				// call below.
				if( resultCode >= 200 && resultCode < 300 ){
					if( responseHandler != null ){
						responseHandler.onSuccess(result, true);
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for a non-2xx reply, a null result or any exception. result is still null when
		// the exception came before the request.
		if( responseHandler != null ){
			responseHandler.onError(result, false);
		}
	}

	/**
	 * With a listener set, this posts a Runnable so onDataback runs on the handler's thread. The
	 * listener is read again inside the Runnable because it may be cleared between post and run,
	 * and then the code is dropped. Without a listener, it sends a plain Message whose what is the
	 * code.
	 */
	public void sendHandler(final int what){
		if(serviceCallBack!=null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(serviceCallBack != null){
						serviceCallBack.onDataback(what);
					}
				}
			});
		}else{
			Message msg = mHandler.obtainMessage(what);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Always sends a Message carrying obj, even when a listener is set, so callers that rely only
	 * on the listener never see these outcomes.
	 */
	public void sendHandlerMsg(final int what, final Object obj)
	{
		Message msg = mHandler.obtainMessage(what);
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	public void setUserServiceListener(final UserServiceListener userServiceListener) {
		// Replaces any earlier listener; passing null switches sendHandler back to plain Messages.
		this.serviceCallBack = userServiceListener;
	}

	/**
	 * The listener receives only the code; the data must be read from the public result fields.
	 */
	public interface UserServiceListener {
		void onDataback(int message);
	}


	/**
	 * 查看所有进行中的待办吧
	 * @param postMap
	 */
	public void getAllCurrentTip(final Map<String,String> postMap)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Accepts 200, 201 or 204, and parses the reply with the user-list parser into
				// userDataList.
				HttpResponseResult result = userManageApi.getALLCurrentHttp(TrusperUtils.getHttpData(postMap));
				if( result != null &&  ( result.resultCode == 200 ||
						result.resultCode == 201 || result.resultCode == 204 ) )
				{
					userDataList = userManageApi.parsingSearchReference(result);
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	/**
	 * 查看所有已结束的待办吧
	 * @param postMap
	 */
	public void getAllPastTip(final Map<String,String> postMap)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Same flow as getAllCurrentTip, using the past-tip request.
				HttpResponseResult result = userManageApi.getALLPastHttp(TrusperUtils.getHttpData(postMap));
				if( result != null && (result.resultCode == 200 ||
						result.resultCode == 201 || result.resultCode == 204) )
				{
					userDataList = userManageApi.parsingSearchReference(result);
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}


	/**
	 *  根据课题和时间，查询所有已结束和正在进行中的待办吧
	 * @param postMap
	 * @param topicID 课题id
	 */
	public void getCurrentOrPastTopicTip(final Map<String,String> postMap, final int topicID)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Builds the query with generateUrlParamFromGeneralMap and a null second argument,
				// unlike the tip calls above, which use getHttpData.
				HttpResponseResult result = userManageApi.getCurrentOrPastTopicHttp(TrusperUtils.generateUrlParamFromGeneralMap(postMap, null), topicID);
				if( result != null && (result.resultCode == 200 ||
						result.resultCode == 201 || result.resultCode == 204) )
				{
					userDataList = userManageApi.parsingSearchReference(result);
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}

	/**
	 * 获取所有可用的凭证类型列表
	 */
	public void getCredentialDataList() {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult result = userManageApi.getCredentialDataList();
				if( result != null && ( result.resultCode == 200 ||
						result.resultCode == 201 || result.resultCode == 204) )
				{
					// Replaces credentialsDatas before the success code is sent.
					credentialsDatas = userManageApi.parsingCredentialsDataList(result);
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
				else
				{
					sendHandler(Constants.RESPONSE_FAIL);
				}
			}
		}).start();
	}
	/**
	 * 修改密码和邮箱
	 */
	public void updateUserData(final String passWord, final String email) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				boolean passWordResult = false;
				boolean emailResult = false;
				// Each part runs only when its string is non-empty, so either one can be changed
				// on its own.
				if (!TextUtils.isEmpty(passWord)) {
					HttpResponseResult result = userManageApi.modifyPassWordHttp(passWord);
					if( result != null && ( result.resultCode == 200 ||
							result.resultCode == 201 || result.resultCode == 204) ) {
						passWordResult = true;
					}
				}

				if (!TextUtils.isEmpty(email)) {
					JSONObject udJson = null;
					// The email change fetches the current profile, replaces "e" in its "ud"
					// object and sends the whole object back. A failed fetch or a reply without
					// "ud" skips the update.
					HttpResponseResult result = userManageApi.requestProfileHttp("alt=json");
					if( result != null && (result.resultCode == 201
							|| result.resultCode == 200 || result.resultCode == 204) )
					{
						try {
							JSONObject responseJson = new JSONObject(result.resultData);
							if (!responseJson.isNull("ud")) {
								udJson = responseJson.getJSONObject("ud");
							}
						} catch (JSONException e) {
							sendHandler(Constants.RESPONSE_FAIL);
						}
					}
					if( udJson != null) {
						try {
							udJson.put("e", email);
							JSONObject jsonObject= new JSONObject();
							jsonObject.put("ud", udJson);
							HttpResponseResult responseResult = userManageApi.modifyUserHttp(jsonObject.toString());
							if (responseResult != null) {
								if (responseResult.resultCode == 200 ||
										responseResult.resultCode == 201 || responseResult.resultCode == 204) {
									emailResult = true;
								}
							}
						} catch (JSONException e) {
							sendHandler(Constants.RESPONSE_FAIL);
						}
					}
				}
				// Reports success when either change succeeded. Example: an accepted password with
				// a rejected email still reports success, and two empty strings report failure.
				if( !emailResult && !passWordResult ){
					sendHandler(Constants.RESPONSE_FAIL);
				}else{
					sendHandler(Constants.RESPONSE_SUCCESS);
				}
			}
		}).start();
	}

	public void updatePhoneOrFb(final String newPhone, final String verificationCode, final boolean isUpdatePhone, final String oldPhone, final String type, final String fbToken) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject cJson = new JSONObject();
					// For "m", the body holds the verification code and newPhone prefixed with
					// "1". isUpdatePhone does not change the body; it is only passed on to
					// postUpdatePhoneNumberOrFb with oldPhone.
					if ("m".equals(type)) {//mobile number
						if (isUpdatePhone) {
							cJson.put("t", "m");
							cJson.put("d", verificationCode);
							cJson.put("n", "1" + newPhone);
						} else {
							cJson.put("t", "m");
							cJson.put("d", verificationCode);
							cJson.put("n", "1" + newPhone);
						}
					} else if ("f".equals(type)) {//facebook
						cJson.put("t", "f");
						cJson.put("d", fbToken);
					}
					// Any type other than "m" or "f" leaves cJson empty, so nothing is sent and no
					// signal follows.
					if (cJson.length() > 0) {
						JSONObject curJson = new JSONObject();
						curJson.put("c", cJson);
						HttpResponseResult responseResult;
						responseResult = userManageApi.postUpdatePhoneNumberOrFb(curJson.toString(), isUpdatePhone, oldPhone);
						if (responseResult != null ) {
							if (responseResult.resultCode == 201) {
								sendHandler(Constants.RESPONSE_SUCCESS);
							} else {
								// Only 201 maps to the success code. Any other status is passed as
								// the code itself, so a listener may receive raw HTTP statuses
								// besides the two result codes.
								sendHandler(responseResult.resultCode);
							}
						} else {
							sendHandler(Constants.RESPONSE_FAIL);
						}
					}

				} catch (JSONException e) {
					sendHandler(Constants.RESPONSE_FAIL);
				}

			}
		}).start();
	}

	public void hardDeleteMyAccount() {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Failure sends the result, possibly null, in msg.obj so the caller can inspect
				// the status. Success goes through sendHandler.
				HttpResponseResult result = userManageApi.hardDeleteMyAccount();
				if (result != null && (result.resultCode == 200 ||
						result.resultCode == 201 || result.resultCode == 204)) {
					sendHandler(Constants.RESPONSE_SUCCESS);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, result);
				}
			}
		}).start();
	}

	public void softDeleteMyAccount() {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Same reporting as the hard delete.
				HttpResponseResult result = userManageApi.softDeleteMyAccount();
				if (result != null && (result.resultCode == 200 ||
						result.resultCode == 201 || result.resultCode == 204)) {
					sendHandler(Constants.RESPONSE_SUCCESS);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, result);
				}
			}
		}).start();
	}

	/****
	 * 获取用户的所有课题和待办列表
	 * @param userId 用户id
	 * @param reqstr 查询参数
	 */
	@Deprecated
	public void getOtherUserFolders(final String userId, final String reqstr)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult result = userManageApi.getOtherUserFolders(userId, reqstr);
				if( result != null && (result.resultCode == 202
						|| result.resultCode == 200 || result.resultCode == 204) )
				{
					List<FolderData> list = new ArrayList<FolderData>();
					try {
						JSONObject json = new JSONObject(result.getResultData());
						if(!json.isNull("fdl")) {
							json = json.getJSONObject("fdl");
							if(!json.isNull("fd")) {
								// When "_" is above 1, "fd" is read as an array; otherwise it is
								// read as a single object. Example: "_":3 with three array items
								// yields three FolderData entries, and a missing "_" reads one
								// object.
								if(!json.isNull("_") && json.getInt("_") > 1) {
									JSONArray array = json.getJSONArray("fd");
									for (int i = 0; i < array.length(); i++) {
										FolderData data = new FolderData((JSONObject) array.get(i));
										list.add(data);
									}
								} else {
									json = json.getJSONObject("fd");
									FolderData data = new FolderData(json);
									list.add(data);
								}
							}
						}
					} catch (JSONException e) {}
					// A parse error stops parsing early but still reports success with whatever
					// was read, possibly an empty list.
					sendHandlerMsg( Constants.RESPONSE_SUCCESS, list );
				}
				else
				{
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

		/**
		 * Parses the same way as the form above, but uses the static api and reports to
		 * responseHandler. A null handler makes the result go nowhere.
		 */
		public void getOtherUserFolders(final String userId, final String reqstr, final HttpResponseHandler responseHandler) {

        new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult result = api.getOtherUserFolders(userId, reqstr);
                if (result != null && (result.resultCode == 202
                        || result.resultCode == 200 || result.resultCode == 204)) {
                    List<FolderData> list = new ArrayList<>();
                    try {
                        JSONObject json = new JSONObject(result.getResultData());
                        if (!json.isNull("fdl")) {
                            json = json.getJSONObject("fdl");
                            if (!json.isNull("fd")) {
                                if (!json.isNull("_") && json.getInt("_") > 1) {
                                    JSONArray array = json.getJSONArray("fd");
                                    for (int i = 0; i < array.length(); i++) {
                                        FolderData data = new FolderData((JSONObject) array.get(i));
                                        list.add(data);
                                    }
                                } else {
                                    json = json.getJSONObject("fd");
                                    FolderData data = new FolderData(json);
                                    list.add(data);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    if ( responseHandler != null){
                        responseHandler.onSuccess(result, list);
                    }
                } else {
                    if ( responseHandler != null){
                        responseHandler.onError(result, null);
                    }
                }
            }
        }).start();
    }

	/***
	 * 获取推荐用户列表
	 * @param reqstr paras
	 */
	public void getRecommendUserList(final String reqstr)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult result = userManageApi.getRecommendUserList(reqstr);
				if( result != null && (result.resultCode == 202
						|| result.resultCode == 200 || result.resultCode == 204) )
				{
					List<UserData> list = new ArrayList<UserData>();
					try {
						JSONObject json = new JSONObject(result.getResultData());
						if(!json.isNull("udl")) {
							json = json.getJSONObject("udl");
							if(!json.isNull("ud")) {
								// Same shape rule as the folder parsing, using "udl" and "ud":
								// above 1 means an array, otherwise a single object.
								if (!json.isNull("_")
										&& json.getInt("_") > 1) {
									JSONArray array = json.getJSONArray("ud");
									for (int i = 0; i < array.length(); i++) {
										UserData userData = new UserData((JSONObject) array.get(i));
										list.add(userData);
									}
								} else {
									json = json.getJSONObject("ud");
									UserData userData = new UserData(json);
									list.add(userData);
								}
							}
						}
					} catch (JSONException e) {}
					sendHandlerMsg( Constants.RESPONSE_SUCCESS, list );
				}
				else
				{
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

	/**
	 * 自动添加好友
	 * @param userId
	 * @param reqstr paras
	 */
	public void putAddFriend(final String userId, final String reqstr)
	{
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult result = userManageApi.putAddFriend(userId, reqstr);
				if( result != null && (result.resultCode == 202
						|| result.resultCode == 200 || result.resultCode == 204) )
				{
					// Success passes the whole result object in msg.obj, not a parsed list.
					sendHandlerMsg( Constants.RESPONSE_SUCCESS, result );
				}
				else
				{
					sendHandlerMsg(Constants.RESPONSE_FAIL, null);
				}
			}
		}).start();
	}

    public void getRecommendMentors( final HttpResponseHandler handler ) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Only moves the api call off the caller's thread; the api reports to handler.
				api.getRecommendMentors( handler );
			}
		}).start();
    }

	public void followUsersInBulk( final List<Long> userIds, final HttpResponseHandler handler ) {
		// Builds {"udl":{"ud":[{"i":id},...]}} on the caller's thread and sends it from a worker.
		// A null or empty list still sends an empty "ud" array.
		JSONObject jsonObject = new JSONObject();
		JSONObject udlObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		if( userIds != null && !userIds.isEmpty() ){
			for( Long userId : userIds ){
				JSONObject udJson = new JSONObject();
				try {
					udJson.put("i", userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(udJson);
			}
		}
		try {
			udlObject.put("ud", jsonArray);
			jsonObject.put("udl", udlObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				api.followUsersInBulk( jsonObject.toString(), handler );
			}
		}).start();
	}

	public void getUserRequestThreads( final String parameter, final long uid,
									   final HttpResponseHandler handler ) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Pass-through on a worker thread using the static api.
				api.getUserRequestThreads( parameter, uid, handler );
			}
		}).start();
	}

	public void getUserChallengeDetail(final long uid, final long challengeId, final String parameter,
									   final HttpResponseHandler handler ) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				// Pass-through on a worker thread; the api reports to handler.
				api.getUserChallengeDetail( uid, challengeId, parameter, handler );
			}
		}).start();
	}

}
