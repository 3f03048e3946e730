/*
 * Runs the account flows: login, registration with an optional avatar upload, logout, verification
 * codes, password reset and email checks. Each builds a JSON or form body, hands the request to
 * LoginManageApi inside a Runnable started through the project's Thread class, and turns the HTTP
 * status into a message code. Login and register share the token field. On success each writes the
 * token into the stored user info, blanks the guest token and starts the cart update. Results go
 * back through sendHandlerMsg, so a Handler must come in through the public constructor before any
 * call that reports a result. The guest and credential lookups report only through the
 * HttpResponseHandler passed in.
 */
package com.syvemex.truspertips.business.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.user.LoginManageApi;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.db.manager.UserInfoDBManager;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService
{
    /**
     * Receives each result as a message code plus payload; while one is set, sendHandlerMsg posts
     * to it instead of sending a Message.
     */
    public interface LoginServiceListener
    {
        public void onDataback(int what,
                final Object messag);
    }

    private static LoginService instance;

    /**
     * Set by setLoginServiceListener; while non-null it takes results from sendHandlerMsg, but
     * sendHandler, used by logOut, ignores it.
     */
    private LoginServiceListener serviceCallBack;

    /**
     * Queue for every reported result; it stays null on the object built by getInstance, so any
     * reporting call needs an instance made with LoginService(Handler).
     */
    private Handler handler;

    /**
     * Static, so every LoginService shares it; both the Handler constructor and getInstance fill
     * it when it is empty.
     */
    public static LoginManageApi loginManageApi;

    /**
     * Last token taken from a login or register response; it is written from the worker threads
     * and kept across calls, so a later success without "to" reuses the earlier value.
     */
    public String token;

    private LoginService()
    {
    };

    public LoginService(Handler handler)
    {
        this.handler = handler;
        loginManageApi = LoginManageApi.getInstance();
    }

    /**
     * Creates the shared instance on the first call under the class lock; objects made with the
     * Handler constructor are separate and are never returned here.
     */
    public static LoginService getInstance()
    {
        synchronized (LoginService.class)
        {
            if (instance == null)
            {
            	instance = new LoginService();
            }
            if (loginManageApi == null)
            {
                loginManageApi = LoginManageApi.getInstance();
            }
        }
        return instance;
    }

    /**
     * Builds {"c": {...}} from the type: "p" and "m" send the trimmed name and password under "n"
     * and "d", while "f" and "g" send the token under "d". Any other type leaves the body as {}
     * and still sends it. On 200, 201 or 204 it stores the returned user and token and reports
     * RESPONSE_SUCCESS with the token; other statuses map to fixed login codes and texts.
     */
    public void login(final String loginName,
            final String pwd,
            final String type,
            final String token)
    {
        final JSONObject json = new JSONObject();
        final JSONObject jcObject = new JSONObject();
        final Map<String, String> params = new HashMap<String, String>();
        try
        {
            if (type.equals("p") || type.equals("m"))
            {
                // The "Type" entry only feeds the LOGIN analytics event, not the request body.
                if (type.equals("p")) params.put("Type", "Email");
                if (type.equals("m")) params.put("Type", "Mobile");

                jcObject.put("n", loginName.trim());
                jcObject.put("d", pwd.trim());
                jcObject.put("t", type);
                json.put("c", jcObject);
            }
            else if (type.equals("f"))
            {
                params.put("Type", "Facebook");
                jcObject.put("d", token);
                jcObject.put("t", type);
                json.put("c", jcObject);
            }
            else if (type.equals("g"))
            {
                params.put("Type", "Google");
                jcObject.put("d", token);
                jcObject.put("t", type);
                json.put("c", jcObject);
            }
        }
        catch (JSONException e1)
        {
            // A JSON failure is only printed; the request still goes out with whatever had been
            // built.
            e1.printStackTrace();
        }

        new Thread(new Runnable()
        {
            public void run()
            {
                // json is read in the worker; it is complete because it was filled before start
                // was called.
                HttpResponseResult result = loginManageApi.requestLoginHttp(json.toString());
                if (result != null)
                {
                    // 201, 200 and 204 all count as success; an empty body skips the parsing
                    // block, and the token field keeps its earlier value.
                    if (result.resultCode == HttpURLConnection.HTTP_CREATED || result.resultCode == HttpURLConnection.HTTP_OK || result.resultCode == HttpURLConnection.HTTP_NO_CONTENT)
                    {
						GlobalAnalytics.getInstance().log("LOGIN", params);
                        if (!TextUtils.isEmpty(result.resultData))
                        {
                            // Login response carries the token and user data
                            // under "l"
                            try
                            {
                                // The token is set on this object at once, but setUserInfo saves
                                // the object only inside the "u" branch below.
                                UserModel user = TrusperUtils.getUserInfo(ChajiApplication.getInstance());
                                JSONObject resultJSONObject = new JSONObject(result.resultData);
                                JSONObject lJSON = resultJSONObject.getJSONObject("l");
                                // isNull is true both for a missing key and for a JSON null, so
                                // either skips the token.
                                if (!lJSON.isNull("to"))
                                {
                                    LoginService.this.token = lJSON.optString("to");
                                    user.setToken(LoginService.this.token);
                                }
                                if (!lJSON.isNull("i"))
                                {
                                    // optLong falls back to 0 when "i" is not a number.
                                    TrusperUtils.setUserPropertiesForThirdParty(lJSON.optLong("i", 0), null, null, null);
                                }

                                if (!lJSON.isNull("u"))
                                {
                                    UserData userData = new UserData(lJSON.getJSONObject("u"));
                                    user.setFirstName(userData.getFirstName());
                                    user.setLastName(userData.getLastName());
                                    user.setFullName(userData.getFullName());
                                    user.setEmail(userData.getEmail());
                                    user.setAge(userData.getAge());
                                    if(userData.getCredentialsData() != null) {
                                        user.setType(userData.getCredentialsData().getType());
                                        user.setLoginEmail(userData.getCredentialsData().getLoginName());
                                    }
                                    // An id of 0 or less keeps the id already stored on the user.
                                    if(userData.getUserId() > 0) {
                                        user.setId(userData.getUserId());
                                    }
                                    if(userData.getMediaIdentifier() != null){
                                        user.setNetPath(userData.getMediaIdentifier().getMainURL());
                                    }
                                    TrusperUtils.setUserInfo(ChajiApplication.getInstance(), user);
                                    UserInfoDBManager dbManager = UserInfoDBManager.getManager();
                                    UserModel userModel = dbManager.getUserInfo();
                                    // The raw "u" JSON is kept as a single row: inserted when none
                                    // exists, otherwise the existing row is overwritten.
                                    if(userModel == null){
                                        userModel = new UserModel();
                                        userModel.setJson(lJSON.getJSONObject("u").toString());
                                        dbManager.saveUserInfo(userModel);
                                    }
                                    else{
                                        userModel.setJson(lJSON.getJSONObject("u").toString());
                                        dbManager.updateUserInfo(userModel);
                                    }
                                    KlaviyoAnalytics.getInstance().logUserProperties(userData);
                                }
                            }
                            catch (JSONException e)
                            {
                            }
                        }
                        // Runs even when parsing failed or no "to" came back, so it passes
                        // whatever token the field already held.
                        MuselyHelper.setToken(LoginService.this.token);
                        // The guest token is blanked once an account login succeeds.
                        TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).setGuestToken("");
                        MuselyHelper.startTaskForUpdateCart(ChajiApplication.getInstance());
                        sendHandlerMsg(Constants.RESPONSE_SUCCESS, LoginService.this.token);
                    }
                    else if (result.resultCode == HttpURLConnection.HTTP_FORBIDDEN)
                    {
                        sendHandlerMsg(Constants.LOGIN_RESPONSE_CODE_403, "An E-mail has been sent to you, please check your inbox and validate your email address.");
                    }
                    else if (result.resultCode == HttpURLConnection.HTTP_NOT_FOUND)
                    {
                        sendHandlerMsg(Constants.LOGIN_RESPONSE_CODE_404, "The email or password you entered is incorrect.");
                    }
                    else if (result.resultCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                    {
                        sendHandlerMsg(Constants.RESPONSE_NO_NET_CODE, "Sorry, we couldn't connect to our server. Please confirm you have an internet connection and try again in a moment.");
                    }
                    else if (result.resultCode == HttpURLConnection.HTTP_BAD_REQUEST)
                    {
                        // A 400 passes the server's body text as the message instead of a fixed
                        // string.
                        sendHandlerMsg(Constants.LOGIN_RESPONSE_CODE_400, result.getResultData());
                    }
                    else if (result.resultCode == 499)
                    {
                        // 499 is not a standard status, so it is compared by its number and
                        // reported with its own code.
                        sendHandlerMsg(Constants.LOGIN_RESPONSE_CODE_499, "An account already exists for this email. Please setup a new password to complete the account registration.");
                    }
                    else
                    {
                        sendHandlerMsg(Constants.LOGIN_RESPONSE_CODE_OTHER, "Authentication Failed");
                    }
                }
                else
                {
                    // A null result, or any status code not listed above, gives 5013.
                    sendHandlerMsg(Constants.LOGIN_RESPONSE_CODE_OTHER, "Authentication Failed");
                }
            }
        }).start();
    }

    /**
     * Same as the full overload, with no avatar Uri.
     */
    public void register(final String loginName,
            final String pwd,
            final String type,
            String fName,
            String lName,
            String fbEmail,
            String fbName,
            String fbToken,
            final Integer age,
            long bDay,
            int gender,
            Context mContext) throws JSONException
    {
        register(loginName, pwd, type, fName, lName, fbEmail, fbName, fbToken, age, bDay,
                    gender, mContext, null);
    }

    /**
     * Builds {"ud": {...}} with credentials under "ud"."c". For "p" and "m" it adds names, an
     * optional age, birth date and gender; "f" carries the given email, token and name; "g" sends
     * only pwd as the credential. It then attaches the stored deep-link string, logs SIGNUP and
     * hands off to the Map overload. JSON errors here are thrown to the caller.
     */
    public void register(final String loginName,
                         final String pwd,
                         final String type,
                         String fName,
                         String lName,
                         String fbEmail,
                         String fbName,
                         String fbToken,
                         final Integer age,
                         long bDay,
                         int gender,
                         Context mContext, Uri uri) throws JSONException
    {

        final JSONObject jObject = new JSONObject(); // parent json object
        final JSONObject cObject = new JSONObject(); // sub json object
        final JSONObject udObject = new JSONObject(); // sub json object

        final Map<String, String> params = new HashMap<String, String>();
        if (type.equals("p") || type.equals("m"))
        {
            if (type.equals("p")) params.put("Type", "Email");
            if (type.equals("m")) params.put("Type", "Mobile");
            cObject.put("n", loginName.trim());
            cObject.put("d", pwd.trim());
            cObject.put("t", type);
            udObject.put("c", cObject);
            udObject.put("dt", "a");
            udObject.put("fn", fName);
            udObject.put("ln", lName);
            if (age != null) udObject.put("ag", age);
            // bDay is epoch milliseconds, and 0 or less omits all three birth fields. Example: a
            // value on 15 March 1990 gives by 1990, bm 3 (Calendar.MONTH is 2, plus one) and bd
            // 15.
            if (bDay > 0)
            {
                Calendar calendar = Calendar.getInstance(Locale.US);
                calendar.setTimeInMillis(bDay);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (year > 1900)
                {
                    udObject.put("by", year);
                    udObject.put("bm", month);
                    udObject.put("bd", day);
                }
            }
            // A negative gender leaves "g" out.
            if (gender >= 0) udObject.put("g", gender);
            jObject.put("ud", udObject);
        }
        else if (type.equals("f"))
        {
            params.put("Type", "Facebook");
            cObject.put("n", fbEmail);
            cObject.put("d", fbToken);
            cObject.put("t", type);

            udObject.put("c", cObject);
            udObject.put("n", fbName);
            udObject.put("dt", "a");

            jObject.put("ud", udObject);
        }
        else if (type.equals("g"))
        {
            params.put("Type", "Google");
            // For "g" the value under "d" comes from pwd, the same slot login fills with the token
            // for this type.
            cObject.put("d", pwd.trim());
            cObject.put("t", type);
            udObject.put("c", cObject);
            jObject.put("ud", udObject);
        }
        // An empty or malformed stored string makes the JSONObject constructor throw, so nothing
        // is removed and the raw string is still sent.
        SharedPreferences prefs = mContext.getSharedPreferences("DeepLinkData", Context.MODE_PRIVATE);
        String deepLinkData = "";
        if(prefs != null) {
            deepLinkData = prefs.getString("BranchMetrics", "");
            try {
                JSONObject deepLinkObject = new JSONObject(deepLinkData);
                // Group invite data is kept for later use
                if (deepLinkObject.isNull("c") || !deepLinkObject.getString("c").equalsIgnoreCase("group_invite")) {
                    LogUtils.log("BranchConfigTest", "Register deepLinkData: " + deepLinkData);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.remove("BranchMetrics");
                    // commit writes synchronously, so the entry is gone before the request starts.
                    edit.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // utm is always empty here, so the register call gets an empty parameter map.
        Map<String, String> utm = new HashMap<String, String>();
        JSONObject dlJSON = new JSONObject();
        dlJSON.put("dltt", "bm");
        dlJSON.put("td", deepLinkData);
        // udObject is the same instance already put under "ud", so adding "dl" after that put
        // still reaches the request; for a type other than p, m, f or g, udObject was never
        // attached and "dl" is not sent.
        udObject.put("dl", dlJSON);

        GlobalAnalytics.getInstance().log("SIGNUP", params);
        register(utm, jObject, mContext, uri);
    }

    /**
     * Uploads the avatar first when a Uri is given, then sends the registration. 200, 201 and 204
     * set the three education flags. 200 and 201 then store the token and report RESPONSE_SUCCESS
     * with the whole result, 204 reports REGISTER_RESPONSE_CODE_204 and 409 its own code. Any
     * other status, or a null result, reports the generic failure.
     */
    public void register(Map<String, String> map,
            final JSONObject json,
            final Context context, final Uri avatarFileUri)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                // The upload runs before the request so that its media JSON can be added as
                // "ud"."p"; a JSON error drops only the avatar, and registration goes on.
                if(avatarFileUri != null){
                    MediaIdentifier avatarMedia = TrusperUtils.getMediaIdentifierWithFile(avatarFileUri);
                    try {
                        String mediaJsonString = new MediaService().saveMediaIdentifier(avatarMedia);
                        if(mediaJsonString != null){
                            JSONObject mediaJsonObject = new JSONObject(mediaJsonString);
                            // Uses the inner "mi" object when present, otherwise the whole upload
                            // response.
                            if(!mediaJsonObject.isNull("mi")){
                                mediaJsonObject = mediaJsonObject.getJSONObject("mi");
                            }
                            if(mediaJsonObject != null && json != null && json.has("ud")){
                                json.getJSONObject("ud").put("p",mediaJsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only the deep link part is logged; the request holds credentials
                JSONObject udLog = json != null ? json.optJSONObject("ud") : null;
                LogUtils.log("BranchConfigTest", "Register deep link: " + (udLog != null ? udLog.optJSONObject("dl") : null));
                HttpResponseResult result = loginManageApi.requestRegisterHttp(TrusperUtils.getHttpData(map), json.toString());
                if (result != null)
                {
                    LogUtils.log("BranchConfigTest", "Register resultCode: " + result.resultCode);
                    // A 204 sets the flags here but then takes the 204 branch below, not the
                    // success branch.
                    if (result.resultCode == HttpURLConnection.HTTP_CREATED || result.resultCode == HttpURLConnection.HTTP_OK || result.resultCode == HttpURLConnection.HTTP_NO_CONTENT)
                    {
                        SharedPreferences shared = TrusperUtils.getPrefs(context);
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putBoolean("tipFeedEducation", true);
                        editor.putBoolean("swipeEducation", true);
                        editor.putBoolean("likeAndBackEducation", true);
                        editor.commit();
                    }
                    if (result.resultCode == HttpURLConnection.HTTP_CREATED || result.resultCode == HttpURLConnection.HTTP_OK)
                    {
                        if (!TextUtils.isEmpty(result.resultData))
                        {
                            try
                            {
                                JSONObject resultJSONObject = new JSONObject(result.resultData);
                                JSONObject lJSON = resultJSONObject.getJSONObject("l");
                                if (!lJSON.isNull("to"))
                                {
                                    LoginService.this.token = lJSON.getString("to");
                                }
                                if (!lJSON.isNull("i"))
                                {
                                    TrusperUtils.setUserPropertiesForThirdParty(lJSON.optLong("i", 0), null, null, null);
                                }
                            }
                            catch (JSONException e)
                            {
                                if (!TextUtils.isEmpty(result.resultData))
                                {
                                    // A body that is not JSON holding "l" is taken as the token
                                    // itself, so a body of "abc" makes the token "abc".
                                    LoginService.this.token = result.resultData;
                                }
                            }
                        }
                        // Tests the field, which can still hold a token from an earlier call when
                        // this response had none.
                        if (!TextUtils.isEmpty(LoginService.this.token))
                        {
                            UserModel user = TrusperUtils.getUserInfo(ChajiApplication.getInstance());
                            user.setToken(LoginService.this.token);
                            TrusperUtils.setUserInfo(ChajiApplication.getInstance(), user);
                            TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).setGuestToken("");
                            MuselyHelper.setToken(LoginService.this.token);
                            MuselyHelper.startTaskForUpdateCart(ChajiApplication.getInstance());
                        }
                        // Unlike login, the payload here is the HttpResponseResult, not the token.
                        sendHandlerMsg(Constants.RESPONSE_SUCCESS, result);
                    }
                    else if (result.resultCode == HttpURLConnection.HTTP_NO_CONTENT)
                    {
                        sendHandlerMsg(Constants.REGISTER_RESPONSE_CODE_204, Constants.REGISTER_RESPONSE_TEXT_204);
                    }
                    else if (result.resultCode == HttpURLConnection.HTTP_CONFLICT)
                    {
                        sendHandlerMsg(Constants.REGISTER_RESPONSE_CODE_409_1, Constants.REGISTER_RESPONSE_TEXT_409_1);
                    }
                    else
                    {
                        sendHandlerMsg(Constants.REGISTER_RESPONSE_CODE_OTHER, Constants.REGISTER_RESPONSE_TEXT_OTHER);
                    }
                }
                else
                {
                    sendHandlerMsg(Constants.REGISTER_RESPONSE_CODE_OTHER, Constants.REGISTER_RESPONSE_TEXT_OTHER);
                }
            }
        }).start();
    }

    /**
     * Reports RESPONSE_SUCCESS through sendHandler whatever the request returned, and bypasses any
     * listener.
     */
    public void logOut(final String token)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                loginManageApi.requertLogOutHttp(token);
                sendHandler(Constants.RESPONSE_SUCCESS);
            }
        }).start();
    }

    /**
     * Only 202 counts as success; every other status and a null result report RESPONSE_FAIL, both
     * with a null payload.
     */
    public void postLoginNameVerificationCode(final String type, final String email)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                HttpResponseResult result = loginManageApi.postLoginNameVerificationCode(type, email);
                if (result != null)
                {
                    if (result.resultCode == HttpURLConnection.HTTP_ACCEPTED)
                    {
                        sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                    }
                    else
                    {
                        sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                    }
                }
                else
                {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        }).start();
    }

    /**
     * Maps 204, 400, 404 and 409 to their own codes and texts, and everything else to the generic
     * pair; a null result reports nothing.
     */
    public void pwdReset(final String emailNew)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                HttpResponseResult result = loginManageApi.requestPwdResethttp(emailNew);
                if (result != null)
                {
                    if (result.resultCode == HttpURLConnection.HTTP_NO_CONTENT)
                    {
                        sendHandlerMsg(Constants.PWD_RESET_RESPONSE_CODE_204, Constants.PWD_RESET_RESPONSE_TEXT_204);
                    }
                    else if (result.resultCode == HttpURLConnection.HTTP_BAD_REQUEST)
                    {
                        sendHandlerMsg(Constants.PWD_RESET_RESPONSE_CODE_400, Constants.PWD_RESET_RESPONSE_TEXT_400);
                    }
                    else if (result.resultCode == HttpURLConnection.HTTP_NOT_FOUND)
                    {
                        sendHandlerMsg(Constants.PWD_RESET_RESPONSE_CODE_404, Constants.PWD_RESET_RESPONSE_TEXT_404);
                    }
                    else if (result.resultCode == HttpURLConnection.HTTP_CONFLICT)
                    {
                        sendHandlerMsg(Constants.PWD_RESET_RESPONSE_CODE_409, Constants.PWD_RESET_RESPONSE_TEXT_409);
                    }
                    else
                    {
                        sendHandlerMsg(Constants.PWD_RESET_RESPONSE_CODE_OTHER, Constants.PWD_RESET_RESPONSE_TEXT_OTHER);
                    }
                }
            }
        }).start();
    }

    /**
     * Reports only 409 and 499; any other status, or a null result, sends no message at all.
     */
    public void checkEmail(final String email)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                HttpResponseResult result = loginManageApi.requestCheckEmailhttp(email);
                if (result != null)
                {
                    if (result.resultCode == HttpURLConnection.HTTP_CONFLICT)
                    {
                        sendHandlerMsg(5034, Constants.CHECK_EMAIL_RESPONSE_TEXT_409);
                    }
                    else if (result.resultCode == 499)
                    {
                        sendHandlerMsg(Constants.LOGIN_RESPONSE_CODE_499, "An account already exists for this email. Please setup a new password to complete the account registration.");
                    }
                }
            }
        }).start();
    }

    /**
     * Sends a bare Message with no obj and never calls the listener.
     */
    public void sendHandler(int what)
    {
        Message msg = handler.obtainMessage(what);
        handler.sendMessage(msg);
    }

    /**
     * With a listener, the call is posted to the handler's thread so onDataback runs there;
     * without one, a Message carries what and the payload in obj. Both paths need handler to be
     * non-null.
     */
    public void sendHandlerMsg(final int what, final Object messag)
    {
        if (serviceCallBack != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    serviceCallBack.onDataback(what, messag);
                }
            });

        }
        else
        {
            Message msg = handler.obtainMessage(what);
            msg.obj = messag;
            handler.sendMessage(msg);
        }
    }

    public void setLoginServiceListener(LoginServiceListener listener)
    {
        this.serviceCallBack = listener;
    }

    public void getCredentialsTypesForEmail(String emailAddress, final HttpResponseHandler responseHandler)
    {
        try
        {
            final String email = URLEncoder.encode(emailAddress, "UTF-8");
            new Thread(new Runnable()
            {
                public void run()
                {
                    loginManageApi.getCredentialsTypesForEmail(email, responseHandler);
                }
            }).start();

        }
        catch (UnsupportedEncodingException e)
        {

        }
    }

    /**
     * A null map is replaced by a new one holding only "pn"; a given map is the caller's own
     * object, and "pn" is added to it.
     */
    public void loginAsGuest(final Map<String, String> paramsMap, final HttpResponseHandler responseHandler)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = paramsMap;
                if(map == null){
                    map = new HashMap<String, String>();
                }
                map.put("pn", BuildEnvironmentManager.getInstance().getTeapotHeaderUnique());
                String paramsString = TrusperUtils.generateUrlParamFromMap(map, null);
                loginManageApi.loginAsGuest(paramsString, responseHandler);
            }
        }).start();
    }

    /**
     * Passes the caller's JSON string through unchanged; this method and the next two report only
     * through responseHandler.
     */
    public void registerGuestUser(final String jsonStr, final HttpResponseHandler responseHandler)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                loginManageApi.registerGuestUser(jsonStr, responseHandler);
            }
        }).start();
    }

    public void addEmailAddressToGuestUser(final String jsonStr, final HttpResponseHandler responseHandler)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                loginManageApi.addEmailAddressToGuestUser(jsonStr, responseHandler);
            }
        }).start();
    }

    public void checkGuestUser(final HttpResponseHandler responseHandler)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                loginManageApi.checkGuestUser(responseHandler);
            }
        }).start();
    }
}
