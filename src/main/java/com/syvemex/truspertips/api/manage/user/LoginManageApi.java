/*
 * Wraps the session endpoints of SystemApi. The blocking methods return the inherited request's
 * result for the caller to inspect. The handler-based ones go through the inherited send with a
 * Parser that turns the reply body into the value given to onSuccess. Tokens, types and emails are
 * appended to a path or put in its placeholders, and query strings are added through appendQuery.
 * parseToken is static and accepts either a JSON login reply or a bare token.
 */
package com.syvemex.truspertips.api.manage.user;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Blocking teapot session requests: login, registration, logout, password reset and the guest
 * account. The HttpResponseResult methods never return null; a network failure gives code 408.
 */
public class LoginManageApi extends BaseApi {

    /**
     * Created lazily and set only inside getInstance, under the class lock.
     */
    private static LoginManageApi instance;

    public static LoginManageApi getInstance() {
        // The check runs under the lock, so concurrent first calls still create one instance;
        // every later call takes the lock as well.
        synchronized (LoginManageApi.class) {
            if (instance == null) {
                instance = new LoginManageApi();
            }
            return instance;
        }
    }

    /**
     * Posts the credentials JSON; the reply is {"l":{"to":token,"i":id,"u":{...}}}.
     */
    public HttpResponseResult requestLoginHttp(String json) {
        return request("POST", SystemApi.TRUSPER_LOGIN, json, JSON, JSON, HttpURLConnection.HTTP_CLIENT_TIMEOUT);
    }

    public HttpResponseResult requestRegisterHttp(String httpData, String json) {
        // httpData becomes the query string while json goes in the body.
        return request("POST", appendQuery(SystemApi.TRUSPER_REGISTER, httpData), json, JSON, JSON, HttpURLConnection.HTTP_CLIENT_TIMEOUT);
    }

    public HttpResponseResult requertLogOutHttp(String token) {
        // The token is appended straight to the path; a null token leaves just the logout path.
        return request("DELETE", SystemApi.TRUSPER_LOGOUT + (token == null ? "" : token), "", JSON, JSON, HttpURLConnection.HTTP_CLIENT_TIMEOUT);
    }

    /**
     * Asks for a verification code for the login name; 202 means sent.
     */
    public HttpResponseResult postLoginNameVerificationCode(String type, String email) {
        // type is joined onto the path, and the email is the plain-text body, not JSON.
        return request("POST", SystemApi.POST_PHONE_VERIFICATION_CODE + type, email, TEXT, JSON, HttpURLConnection.HTTP_CLIENT_TIMEOUT);
    }

    /**
     * 204 sent, 400 bad address, 404 unknown, 409 conflict.
     */
    public HttpResponseResult requestPwdResethttp(String email) {
        // The email travels as the plain-text body.
        return request("POST", SystemApi.TRUSPER_PASSWORD_RESET, email, TEXT, JSON, HttpURLConnection.HTTP_CLIENT_TIMEOUT);
    }

    /**
     * 409 taken, 499 account exists without password, anything else free.
     */
    public HttpResponseResult requestCheckEmailhttp(String email) {
        // The email is put in the path exactly as passed; null becomes an empty segment.
        return request("GET", SystemApi.TRUSPER_CHECK_EMAIL.replace("{email}", email == null ? "" : email), null, JSON, JSON, HttpURLConnection.HTTP_CLIENT_TIMEOUT);
    }

    /**
     * onSuccess gets the credential type codes of the (already URL-encoded) email as text, for
     * example "p" or "am".
     */
    public void getCredentialsTypesForEmail(String email, HttpResponseHandler handler) {
        // The placeholder on this path is the upper-case {EMAIL}, unlike the one on the
        // check-email path.
        send("GET", SystemApi.TRUSPER_GET_CREDENTIALS_TYPES_FOR_EMAIL.replace("{EMAIL}", email == null ? "" : email),
                null, JSON, TEXT, handler, new Parser() {
                    @Override
                    public Object parse(HttpResponseResult result) {
                        String data = result.getResultData();
                        // Trimming drops the whitespace or newline around the codes; a missing
                        // body gives an empty string, not null.
                        return data == null ? "" : data.trim();
                    }
                });
    }

    /**
     * Creates (or resumes) a guest session; onSuccess gets the session token as a String.
     */
    public void loginAsGuest(String params, HttpResponseHandler handler) {
        // params becomes the query string, and the body is empty.
        send("POST", appendQuery(SystemApi.TRUSPER_LOGIN_AS_GUEST, params), "", JSON, JSON, handler, new Parser() {
            @Override
            public Object parse(HttpResponseResult result) throws Exception {
                // Any exception from parseToken, such as one from malformed JSON, leaves parse and
                // goes back to send.
                return parseToken(result.getResultData());
            }
        });
    }

    /**
     * Gives the guest account a password (and name) from the JSON body.
     */
    public void registerGuestUser(String json, HttpResponseHandler handler) {
        send("PUT", SystemApi.TRUSPER_REGISTER_AS_GUEST_USER, json, JSON, JSON, handler, null);
    }

    public void addEmailAddressToGuestUser(String email, HttpResponseHandler handler) {
        // The email is the plain-text body of the PUT.
        send("PUT", SystemApi.TRUSPER_ADD_EMAIL_ADDRESS_TO_GUEST_USER, email, TEXT, JSON, handler, null);
    }

    /**
     * onSuccess gets an Integer: 0 when the guest account has become a full account.
     */
    public void checkGuestUser(HttpResponseHandler handler) {
        send("GET", SystemApi.TRUSPER_CHECK_GUEST_USER, null, JSON, TEXT, handler, new Parser() {
            @Override
            public Object parse(HttpResponseResult result) {
                String data = result.getResultData();
                try {
                    // A trimmed numeric body becomes an Integer; for example " 0\n" gives 0.
                    return Integer.valueOf(data == null ? "" : data.trim());
                } catch (NumberFormatException e) {
                    // Non-numeric text, an empty body included, is handed on as the String itself,
                    // and null stays null. onSuccess may therefore receive either type.
                    return data;
                }
            }
        });
    }

    /**
     * Reads the token of a login reply {"l":{"to":token}}; a plain-text reply is the token itself.
     */
    public static String parseToken(String data) throws Exception {
        // Null or empty input gives an empty string, never null.
        if (TextUtils.isEmpty(data)) return "";
        String text = data.trim();
        // Anything that does not start with "{" after trimming is taken as the token itself, so an
        // array or quoted text comes back verbatim.
        if (!text.startsWith("{")) {
            return text;
        }
        JSONObject json = new JSONObject(text);
        // The "l" wrapper is optional: {"to":"abc"} and {"l":{"to":"abc"}} both give "abc".
        if (json.optJSONObject("l") != null) {
            json = json.getJSONObject("l");
        }
        // A missing "to" gives an empty string.
        return json.optString("to", "");
    }
}
