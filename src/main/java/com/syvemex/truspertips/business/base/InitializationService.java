/*
 * Fetches the app's startup data from the server and spreads it across local storage, analytics
 * and broadcasts, and also wraps three smaller requests: badge counts, a share URL and the push
 * token. Each public request runs its HTTP call on a new worker thread and reports through an
 * optional Android Handler with RESPONSE_SUCCESS or RESPONSE_FAIL. Responses other than 200, 201
 * or 204 produce no message, except that a first 401 in getInitData triggers one retry. For
 * startup data the order is parse, persist through saveInitDataForDB, notify the handler,
 * broadcast, then push user and interest properties to analytics. Callers either take the shared
 * instance from getInstance and call setHandler to receive messages, or build their own instance
 * with a Handler.
 */
package com.syvemex.truspertips.business.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.google.gson.Gson;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.base.InitializationManageApi;
import com.syvemex.truspertips.api.netbean.base.BadgeCountData;
import com.syvemex.truspertips.api.netbean.base.FeedNoticeData;
import com.syvemex.truspertips.api.netbean.base.HabitInterestData;
import com.syvemex.truspertips.api.netbean.base.InitializationData;
import com.syvemex.truspertips.api.netbean.base.TopicInterestData;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.db.manager.ApiConfigDBManager;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.db.manager.FeedNoticeDBManager;
import com.syvemex.truspertips.db.manager.HabitTagDBManager;
import com.syvemex.truspertips.db.manager.InitializationDataUtilityDBManager;
import com.syvemex.truspertips.db.manager.PerkDataDBManager;
import com.syvemex.truspertips.db.manager.StatusLevelDBManager;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.db.manager.UserInfoDBManager;
import com.syvemex.truspertips.model.APIConfigModel;
import com.syvemex.truspertips.model.FeedNoticeModel;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.storage.TaInitializationDataSharedPreferences;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the handler, the API client and the last parsed responses. The singleton and any instance
 * built with the public constructor are separate objects, each with its own state, including the
 * retry counter.
 */
public class InitializationService {

	private static InitializationService instance;

	/**
	 * Lazily creates the shared instance under a class-level lock, so concurrent first calls get
	 * the same object. It starts with no handler, so its messages are dropped until setHandler is
	 * called.
	 */
	public static InitializationService getInstance() {
		synchronized(InitializationService.class) {
			if (instance == null) {
				instance = new InitializationService();
			}
		}
		return instance;
	}

	// Retry counter for an invalid token
	protected long tried = 0;

	/**
	 * Builds an independent instance, not the one returned by getInstance, that reports to the
	 * given handler from its first request.
	 */
	public InitializationService(Handler handler) {
		this.handler = handler;
		this.initializationManageApi = new InitializationManageApi();
	}

	private InitializationService() {
		this.initializationManageApi = new InitializationManageApi();
	}
	
	/**
	 * Replaces the handler for all later messages, including those of requests already running,
	 * because worker threads read the field only when they finish.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private Handler handler;

	// The initial data of front-end display
	public InitializationData initializationData;
	/**
	 * Last badge counts parsed by getBadgeData; assigned on the worker thread before the success
	 * message carries the same object.
	 */
	public BadgeCountData badgeCountData;
	public InitializationManageApi initializationManageApi;

	/**
	 * Posts postMap, encoded by TrusperUtils.getHttpData, on a worker thread and returns at once.
	 * On success it sends RESPONSE_SUCCESS with no object before the save-topic broadcast and the
	 * analytics updates run, so a handler should not assume those have finished. A JSONException
	 * from parsing or saving sends RESPONSE_FAIL and skips every later step, and other status
	 * codes send nothing.
	 */
	public void getInitData(final Map<String, String> postMap) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {

			@Override
			public void run() {
				// The token is captured before the request, so a 401 is blamed on it only if no
				// other code has replaced the token in the meantime.
				String lastToken = SystemApi.TOKEN_STR;
				com.syvemex.truspertips.api.result.HttpResponseResult httpResult 
				= initializationManageApi.getInitDataHttp(TrusperUtils.getHttpData(postMap));
				if (httpResult != null
							&& (httpResult.resultCode == 200 || httpResult.resultCode == 201 || httpResult.resultCode == 204)) {
						try {
							// Assigned before saving because saveInitDataForDB reads this field
							// rather than taking a parameter.
							initializationData = initializationManageApi.parsingTipLis(httpResult);
							// If this throws part-way, stores written before the failing step keep
							// the new values and later ones keep the old values.
							saveInitDataForDB();
							sendHandler(Constants.RESPONSE_SUCCESS);
							sendSaveTopic();
							// Receives the raw response body, not the parsed initializationData,
							// and walks its JSON separately.
							setUserData(httpResult.resultData);
							reportHabitTopicInterest(initializationData);

							// updateMPUI is broadcast last, after the user and interest analytics
							// properties have been set.
							Intent intent = new Intent();
							intent.setAction("updateMPUI");
							ChajiApplication.getContext().sendBroadcast(intent);
						} catch (JSONException e) {
							e.printStackTrace();
							sendHandler(Constants.RESPONSE_FAIL);
						}
					}
				// first 401 with an unchanged token: clear the token and retry once
				if (tried == 0 && httpResult != null && httpResult.getResultCode() == 401) {
					// Example: a request made with token A gets 401 while TOKEN_STR is still A, so
					// A is recorded as lastInvalidToken, the token is set to empty, and the same
					// postMap is sent again. An empty token at request time skips the retry. tried
					// is never reset here, so a second 401, even on a later call on this instance,
					// is not retried and sends no message.
					if (!TextUtils.isEmpty(lastToken) && lastToken.equals(SystemApi.TOKEN_STR)) {
						SystemApi.lastInvalidToken = SystemApi.TOKEN_STR;
						MuselyHelper.setToken("");
						tried++;
						// The recursive call starts its own worker thread, so this thread ends
						// right after.
						InitializationService.this.getInitData(postMap);
					}
				}
			}

		}).start();
	};

	/**
	 * Turns the favourite and active topic and habit-tag IDs into analytics user properties.
	 * Missing values become an empty string or an empty array, so all four properties are
	 * overwritten on each successful load. For example, active topics with IDs 3 and 7 give
	 * FAVORITE_TOPICS = ["3", "7"].
	 */
	private void reportHabitTopicInterest(InitializationData initializationData) {
		if (initializationData != null) {
			String favoriteTopic = "";
			List<String> activeTopicList = new ArrayList<>();
			String favoriteHabitTag = "";
			List<String> activeHabitTagList = new ArrayList<>();

			TopicInterestData favoriteTopicInterest = initializationData.getFavoriteTopicInterest();
			if (favoriteTopicInterest != null) {
				favoriteTopic = String.valueOf(favoriteTopicInterest.getTopicId());
			}

			List<TopicInterestData> activeTopicInterestDataList = initializationData.getActiveTopicInterestList();
			if (activeTopicInterestDataList != null && activeTopicInterestDataList.size() > 0) {
				for (TopicInterestData topicInterestData : activeTopicInterestDataList) {
					activeTopicList.add(String.valueOf(topicInterestData.getTopicId()));
				}
			}

			HabitInterestData favoriteHabitInterest = initializationData.getFavoriteHabitInterest();
			if (favoriteHabitInterest != null) {
				favoriteHabitTag = String.valueOf(favoriteHabitInterest.getHabitTagId());
			}

			List<HabitInterestData> activeHabitInterestDataList = initializationData.getActiveHabitInterestList();
			if (activeHabitInterestDataList != null && activeHabitInterestDataList.size() > 0) {
				for (HabitInterestData habitInterestData : activeHabitInterestDataList) {
					activeHabitTagList.add(String.valueOf(habitInterestData.getHabitTagId()));
				}
			}

			GlobalAnalytics.getInstance().setUserProperties("FAVORITE_TOPIC", favoriteTopic);
			GlobalAnalytics.getInstance().setUserProperties("FAVORITE_TOPICS", activeTopicList.toArray(new String[0]));
			GlobalAnalytics.getInstance().setUserProperties("FAVORITE_HABIT", favoriteHabitTag);
			GlobalAnalytics.getInstance().setUserProperties("FAVORITE_HABITS", activeHabitTagList.toArray(new String[0]));
		}
	}

	/**
	 * Reads user and experiment data from the raw body, nested under id.upd.ud and id.ea, and
	 * forwards it to analytics, Amplitude and the third-party helper. Any JSONException outside
	 * the two inner try blocks, such as a key holding a non-object value, lands in the empty outer
	 * catch and skips the Amplitude and third-party calls.
	 */
	private void setUserData(String userStr) {
		if (!TextUtils.isEmpty(userStr)) {
			try {
				JSONObject resultJson = new JSONObject(userStr);
				// These defaults are what setUserPropertiesForThirdParty receives when id.upd.ud
				// is absent.
				long userId = 0;
				String fullName = "";
				String firstName = "";
				String lastName = "";

				JSONObject extraJson = new JSONObject();

				// Taken before parsing, and reported as LAST_APP_LAUNCH_DATE only when the id
				// object exists.
				long currentTimeMillis = System.currentTimeMillis();

				if (!resultJson.isNull("id")) {
					JSONObject idJson = resultJson.getJSONObject("id");

					if (!idJson.isNull("upd")) {
						JSONObject updJson = idJson.getJSONObject("upd");

						if (!updJson.isNull("ud")) {
							JSONObject udJson = updJson.getJSONObject("ud");
							UserData user = new UserData(udJson);
							userId = user.getUserId();
							fullName = user.getFullName();
							firstName = user.getFirstName();
							lastName = user.getLastName();

							GlobalAnalytics.getInstance().setUserProperties("EMAIL", user.getEmail());
							GlobalAnalytics.getInstance().setUserProperties("GENDER", user.getGenderEnum().toString());
							GlobalAnalytics.getInstance().setUserProperties("NUM_FOLLOWERS", user.getFollowedNum());
							GlobalAnalytics.getInstance().setUserProperties("NUM_FOLLOWINGS", user.getFollowingNum());
							GlobalAnalytics.getInstance().setUserProperties("NUM_FRIENDS", user.getFriendsNum());
							GlobalAnalytics.getInstance().setUserProperties("NUM_TIPS_CREATED", user.getOwnedNum());
							GlobalAnalytics.getInstance().setUserProperties("NUM_TIPS_LIKED", user.getFavoredNum());
							GlobalAnalytics.getInstance().setUserProperties("NUM_TIP_SAVED", user.getSaveTipNum());
							// The registration date is sent as epoch milliseconds and is skipped
							// when absent.
							if (user.getCreatTime() != null) {
								GlobalAnalytics.getInstance().setUserProperties("REGISTRATION_DATE", user.getCreatTime().getTime());
							}
							GlobalAnalytics.getInstance().setUserProperties("STATUS_LEVEL", String.valueOf(user.getRewardLevelID()));
							GlobalAnalytics.getInstance().setUserProperties("REWARD_POINT", user.getRewardsPoints());
							GlobalAnalytics.getInstance().setUserProperties("NUM_GROUPS", user.getGroupsNum());
							GlobalAnalytics.getInstance().setUserProperties("IS_MUSE_MEMBER", user.getMuse());

							// Maps the one-letter credential type case-insensitively, so "F" also
							// gives Facebook and any other letter gives Unknown. No ACCOUNT_TYPE
							// is set when the type is empty.
							if (user.getCredentialsData() != null && !TextUtils.isEmpty(user.getCredentialsData().getType())) {
								String type = user.getCredentialsData().getType();
								String lt = "Unknown";
								if (type.equalsIgnoreCase("f")) {
									lt = "Facebook";
								} else if (type.equalsIgnoreCase("m")) {
									lt = "Mobile";
								} else if (type.equalsIgnoreCase("p")) {
									lt = "Email";
								} else if (type.equalsIgnoreCase("g")) {
									lt = "Google";
								}
								GlobalAnalytics.getInstance().setUserProperties("ACCOUNT_TYPE", lt);
							}
						}
					}

					// Experiment data is optional: any exception here is swallowed, so
					// LAST_APP_LAUNCH_DATE is still reported.
					try {
						if (!idJson.isNull("ea")) {
							JSONObject eaJson = idJson.getJSONObject("ea");

							try {
								if (!eaJson.isNull("ui")) {
									// ea.ui holds JSON encoded as a string, so it is parsed a
									// second time. Each value is copied as a string into the
									// properties later sent to Amplitude, and a failure stops the
									// copying but keeps keys already copied.
									JSONObject uiStringJson = new JSONObject(eaJson.getString("ui"));
									Iterator<String> keys = uiStringJson.keys();
									while (keys.hasNext()) {
										String key = keys.next();
										extraJson.put(key, uiStringJson.getString(key));
									}
								}
							} catch (Exception e) {}

							if (!eaJson.isNull("at")) {
								// ea.at is also string-encoded JSON. After it is stored through
								// ExperimentAssignments, the broadcast lets listeners react to the
								// new assignments.
								JSONObject atJson = new JSONObject(eaJson.getString("at"));

								ExperimentAssignments.setAlter(atJson);

								Intent intent = new Intent();
								intent.setAction(Constants.IntentFilterAction.EXPERIMENT_ASSIGNMENTS_UPDATED);
								ChajiApplication.getInstance().sendBroadcast(intent);
							}
						}
					} catch (Exception e) {}

					GlobalAnalytics.getInstance().setUserProperties("LAST_APP_LAUNCH_DATE", currentTimeMillis);
				}

				// Called even with an empty object when no ui data was found.
				Amplitude.getInstance().setUserProperties(extraJson);

				TrusperUtils.setUserPropertiesForThirdParty(userId, fullName, firstName, lastName);
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Sent only after saveInitDataForDB has succeeded, so receivers see the rewritten topic table.
	 */
	private void sendSaveTopic() {
		Intent intent = new Intent();
		intent.setAction(Constants.ACTION_SAVETOPIC);
		ChajiApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * Save the initialized data to the DB
	 * 
	 * @throws JSONException
	 */
	private void saveInitDataForDB() throws JSONException {
		// Persists each section of initializationData, mostly by deleting old rows and saving new
		// ones. The steps run in order and are not transactional. A JSONException, for example
		// from an app config string that is null or not a JSON object, propagates after the
		// earlier steps have been written.
		if (initializationData != null) {
			TaInitializationDataSharedPreferences prefs = TaInitializationDataSharedPreferences
					.getInstance(ChajiApplication.getContext());
			prefs.putCheckInFlag(initializationData.getCheckInFlag());
			prefs.putDailyChallengeFlag(initializationData.getDailyChallengeFlag());
			prefs.putWeeklyChallengeFlag(initializationData.getWeeklyChallengeFlag());

			AppConfigDBManager appConfigDBManager = new AppConfigDBManager(ChajiApplication.getInstance());
			String appConfigJSON = initializationData.getAppConifg();
			JSONObject appconfig = new JSONObject(appConfigJSON);
			// Every config value is stored in string form through getString, so numbers and nested
			// objects become text.
			Iterator<String> iterator = appconfig.keys();
			Map<String, String> map = new HashMap<>();
			while (iterator.hasNext()) {
				String key = iterator.next();
				map.put(key, appconfig.getString(key));
			}
			appConfigDBManager.deleteAllAppconfig();
			appConfigDBManager.saveAppConfig(map);

			InitializationDataUtilityDBManager initDataUtilityDBManager = new InitializationDataUtilityDBManager(ChajiApplication.getInstance());
			boolean checkInFlag = initializationData.getCheckInFlag();
			Map<String, String> initDataUtilityMap = new HashMap<>();
			// Only the check-in flag goes into the utility table, which is then replaced
			// wholesale.
			initDataUtilityMap.put("cif", String.valueOf(checkInFlag));
			// The nmt preference is only ever set to true here, so a later response with
			// isNeedsMentors false leaves it true.
			if (initializationData.isNeedsMentors()) {
				TrusperUtils.getPrefs(ChajiApplication.getContext()).edit()
						.putBoolean("nmt", true).commit();
			}
			initDataUtilityDBManager.deleteAllInitializationDataUtility();
			initDataUtilityDBManager.saveInitializationDataUtility(initDataUtilityMap);

			List<TipTopicData> topics = initializationData.getTipTopicDataList();
			// With no topics, the old topic table and its interest flags are left as they are.
			if (topics != null && topics.size() > 0) {
				List<TopicModel> tips = new ArrayList<TopicModel>();
				// Flattens two levels: each top topic is followed by its direct children. For
				// example, topic 1 with children 4 and 5, then topic 2, gives rows 1, 4, 5, 2.
				// Children of children are not added.
				for (TipTopicData tipTopicDataItem : topics) {
					// put top category to the list
					TopicModel topicItemModel = new TopicModel();
					topicItemModel.setTopicID(tipTopicDataItem.getTopicID());
					topicItemModel.setParentID(tipTopicDataItem.getParentTopicID());
					if (tipTopicDataItem.getMediaIdentifier() != null) {
						topicItemModel.setMailURL(tipTopicDataItem.getMediaIdentifier().getMainURL());
						topicItemModel.setThumbnailURL(tipTopicDataItem.getMediaIdentifier().getThumbnailURL());
					}
					topicItemModel.setCharacters(tipTopicDataItem.getCharacters());
					topicItemModel.setIsHidden(tipTopicDataItem.getHiddenFlag());
					topicItemModel.setIsMiscellaneous(tipTopicDataItem.getMiscellaneousFlag());
					topicItemModel.setShoreName(tipTopicDataItem.getShortName());
					topicItemModel.setIsMyInterest(0);// the default is "not my interest"
					topicItemModel.setTopicType(tipTopicDataItem.getTopicType());
					tips.add(topicItemModel);

					// put sub category to the list
					if (tipTopicDataItem.getTipTopicDataList() != null
							&& tipTopicDataItem.getTipTopicDataList().size() > 0) {
						for (TipTopicData tipSubTopicDataItem : tipTopicDataItem.getTipTopicDataList()) {
							TopicModel subTopicItemModel = new TopicModel();
							subTopicItemModel.setTopicID(tipSubTopicDataItem.getTopicID());
							subTopicItemModel.setParentID(tipSubTopicDataItem.getParentTopicID());
							if (tipSubTopicDataItem.getMediaIdentifier() != null) {
								subTopicItemModel.setMailURL(tipSubTopicDataItem.getMediaIdentifier().getMainURL());
								subTopicItemModel
										.setThumbnailURL(tipSubTopicDataItem.getMediaIdentifier().getThumbnailURL());
							}
							subTopicItemModel.setCharacters(tipSubTopicDataItem.getCharacters());
							subTopicItemModel.setIsHidden(tipSubTopicDataItem.getHiddenFlag());
							subTopicItemModel.setIsMiscellaneous(tipSubTopicDataItem.getMiscellaneousFlag());
							subTopicItemModel.setShoreName(tipSubTopicDataItem.getShortName());
							subTopicItemModel.setIsMyInterest(0);// the default is "not my interest"
							subTopicItemModel.setTopicType(tipSubTopicDataItem.getTopicType());
							tips.add(subTopicItemModel);
						}
					}
				}
				TopicDBManager topicDB = new TopicDBManager(ChajiApplication.getInstance());
				topicDB.deleteAllTopic();
				topicDB.saveTopic(tips);

				// if has interest topic, just keep the interest flag the same as BE side
				if (initializationData.getItaList() != null && initializationData.getItaList().size() > 0) {
					// All rows were saved with isMyInterest 0, so batchUpdateTopic applies the
					// interest IDs returned by the server, passed as strings. A null or empty list
					// leaves every topic unmarked.
					String[] topicArray = new String[initializationData.getItaList().size()];
					for (int i = 0; i < initializationData.getItaList().size(); i++) {
						// The array of long replace to array of String
						topicArray[i] = "" + String.valueOf(initializationData.getItaList().get(i));
					}
					topicDB.batchUpdateTopic(topicArray);
				}
			}

			// Save api data to DB
			if (initializationData.getApiConfig() != null) {
				// The config is applied in memory first and then replaces the single stored JSON
				// copy.
				TrusperUtils.settingApiStr(initializationData.getApiConfig());

				ApiConfigDBManager apiConfigDBManager = new ApiConfigDBManager(ChajiApplication.getInstance());
				apiConfigDBManager.deleteAPIConfig();
				APIConfigModel model = new APIConfigModel();
				model.setApiJSON(initializationData.getApiConfig().toString());
				apiConfigDBManager.saveApiConfig(model);
			}

			// Perk and status-level JSON are replaced only when non-empty; an empty string keeps
			// the previous data.
			if (!TextUtils.isEmpty(initializationData.getPerkJSON())) {
				PerkDataDBManager.getManager().deletePerkJSON();
				PerkDataDBManager.getManager().savePerkJSON(initializationData.getPerkJSON());
			}

			if (!TextUtils.isEmpty(initializationData.getStatusLevelJSON())) {
				StatusLevelDBManager.getManager().deleteStatusLevelJSON();
				StatusLevelDBManager.getManager().saveStatusLevelJSON(initializationData.getStatusLevelJSON());
			}

			// Unlike the tables above, feed notices are saved without first deleting existing
			// ones.
			if (initializationData.getFeedNoticeDatas() != null && initializationData.getFeedNoticeDatas().size() > 0) {
				List<FeedNoticeModel> feedNoticeModels = new ArrayList<>();
				for (FeedNoticeData item : initializationData.getFeedNoticeDatas()) {
					feedNoticeModels.add(new FeedNoticeModel(item));
				}
				FeedNoticeDBManager.getManager().saveFeedNotices(feedNoticeModels);
			}

			// Merges the response user into the cached UserModel field by field. The id is
			// overwritten only when positive and the credential fields only when credentials
			// exist; the other fields are overwritten as given.
			if (!TextUtils.isEmpty(initializationData.getUserStr())) {
				com.syvemex.truspertips.api.netbean.user.UserData userData
						= new com.syvemex.truspertips.api.netbean.user.UserData(new JSONObject(initializationData.getUserStr()));
				UserModel userModel = TrusperUtils.getUserInfo(ChajiApplication.getInstance());
				userModel.setFirstName(userData.getFirstName());
				userModel.setLastName(userData.getLastName());
				userModel.setFullName(userData.getFullName());
				userModel.setEmail(userData.getEmail());
				userModel.setAge(userData.getAge());
				userModel.setFriendsNum(userData.getFriendsNum());
				userModel.setGroupsNum(userData.getGroupsNum());
				userModel.setMuse(userData.getMuse());
				if (userData.getCredentialsData() != null) {
					userModel.setType(userData.getCredentialsData().getType());
					userModel.setLoginEmail(userData.getCredentialsData().getLoginName());
				}
				if (userData.getUserId() > 0) {
					userModel.setId(userData.getUserId());
				}
				if (userData.getMediaIdentifier() != null) {
					userModel.setNetPath(userData.getMediaIdentifier().getMainURL());
				}
				TrusperUtils.setUserInfo(ChajiApplication.getInstance(), userModel);
				UserInfoDBManager userInfoDBManager = UserInfoDBManager.getManager();
				UserModel dbUserModel = userInfoDBManager.getUserInfo();
				// The raw user JSON goes into the single user row, inserting that row when none
				// exists yet.
				if (dbUserModel == null) {
					UserModel newUserModel = new UserModel();
					newUserModel.setJson(initializationData.getUserStr());
					userInfoDBManager.saveUserInfo(newUserModel);
				} else {
					dbUserModel.setJson(initializationData.getUserStr());
					userInfoDBManager.updateUserInfo(dbUserModel);
				}
			}

			if (initializationData.getHabitHabitTagDataList() != null) {
				HabitTagDBManager.getInstance().save(initializationData.getHabitHabitTagDataList());
			}

			// Reward categories are stored as a Gson-serialised JSON string.
			if (initializationData.getRewardCategoryDataList() != null) {
				TaPersistentPreferences.getInstance(ChajiApplication.getContext())
						.saveRewardCategories(new Gson().toJson(initializationData.getRewardCategoryDataList()));
			}

			TaUserPreference.getInstance(ChajiApplication.getInstance())
					.setUserNotationsStr(initializationData.getUserNotations());
		}
	}
	

	/**
	 * Fetches badge counts on a worker thread and sends them as the message object with
	 * RESPONSE_SUCCESS. An unparsable body sends RESPONSE_FAIL, and any other status sends
	 * nothing.
	 */
	public void getBadgeData() {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				com.syvemex.truspertips.api.result.HttpResponseResult result
						= initializationManageApi.getBadgeHttp();
				if (result != null
						&& (result.resultCode == 200 || result.resultCode == 201 || result.resultCode == 204)) {
					try {
						JSONObject json = new JSONObject(result.getResultData());
						badgeCountData = new BadgeCountData(json);
						sendHandlerMsg(Constants.RESPONSE_SUCCESS, badgeCountData);
					} catch (JSONException e) {
						sendHandler(Constants.RESPONSE_FAIL);
					}

				}
			}

		}).start();
	}
	
	/**
	 * Sends the response body unchanged as a String with RESPONSE_SUCCESS. All requests here share
	 * the same what codes, so a handler used for several calls can tell them apart only by the
	 * object: a BadgeCountData, a String, or none, where psotGCMToken's String is always empty.
	 */
	public void getShareUrl() {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {

			@Override
			public void run() {
				com.syvemex.truspertips.api.result.HttpResponseResult result = initializationManageApi.getShareHttp();
				if ((result != null)
						&& (result.resultCode == 200 || result.resultCode == 201 || result.resultCode == 204)) {
					try {
						String shareUrl = result.getResultData();
						sendHandlerMsg(Constants.RESPONSE_SUCCESS, shareUrl);
					} catch (Exception e) {
						sendHandler(Constants.RESPONSE_FAIL);
					}

				}
			}

		}).start();
	}

	/**
	 * Posts the push token on a worker thread. Success sends RESPONSE_SUCCESS with an empty
	 * string, and an unsuccessful response sends nothing.
	 */
	public void psotGCMToken(final String token) {
		new com.syvemex.truspertips.business.manager.Thread(new Runnable() {
			@Override
			public void run() {
				//set GCM token
				com.syvemex.truspertips.api.result.HttpResponseResult result = initializationManageApi
						.postGCMToken(token);
				if ((result != null)
						&& (result.resultCode == 200 || result.resultCode == 201 || result.resultCode == 204)) {
					try {
						sendHandlerMsg(Constants.RESPONSE_SUCCESS, "");
					} catch (Exception e) {
						sendHandler(Constants.RESPONSE_FAIL);
					}
				}
			}

		}).start();
	}

	/**
	 * Drops the message when no handler is set. Otherwise the message is delivered on the
	 * handler's thread, not on the worker thread that calls this.
	 */
	public void sendHandler(int what) {
		if (handler != null) {
			Message mg = handler.obtainMessage(what);
			handler.sendMessage(mg);
		}
	}
	
	/**
	 * Same as sendHandler but attaches obj, which the receiver casts according to the request it
	 * made.
	 */
	public void sendHandlerMsg(int what, Object obj) {
		if (handler != null) {
			Message mg = handler.obtainMessage(what);
			mg.obj = obj;
			mg.what = what;
			handler.sendMessage(mg);
		}
	}

}
