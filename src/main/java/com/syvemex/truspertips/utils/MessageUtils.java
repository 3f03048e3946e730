/*
 * Hands an SMS, or an HTML email built from a server template, to whichever app on the device
 * handles it. The SMS path starts the activity at once. The two email paths first use
 * checkEmailExits to confirm that some activity accepts a text/html ACTION_SEND intent. They then
 * request a template from ManageFeaturesService and start the email activity only when the Handler
 * receives a successful reply. Both email paths read the reply the same way: the subject comes
 * from "ms" and the HTML body from "mbt", both inside the "tmd" object.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

    /**
     * Invoke the send message window and send the sms content to the target
     * phone
     */
    public static void sendMessage(Context context, String phoneNumber, String sms) {
        // The smsto: URI carries the URL-encoded number for routing, while the "address" and
        // "sms_body" extras repeat the number and add the prefilled text.
        Intent sendIntent = new Intent("android.intent.action.SENDTO");
        sendIntent.setData(Uri.parse("smsto:" + Uri.encode(phoneNumber)));
        sendIntent.putExtra("address", phoneNumber);
        sendIntent.putExtra("sms_body", sms);
        context.startActivity(sendIntent);
    }

    /**
     * Open the share messaging window and jump to the Content page
     */
    public static boolean toShareEmail(Context context, String emailAddress, UserData userData) {
        final Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/html");
        // A false result returns before any network request, so callers can detect that no email
        // app exists. A true result only means that a handler exists and the template was
        // requested, not that the email was shown.
        boolean isEmailExits = checkEmailExits(context, email);
        if (!isEmailExits) {
            return isEmailExits;
        }
        // A no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one. The reply and the startActivity call both run on that
        // thread.
        new ManageFeaturesService(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any other what code, or a null obj, ends silently, and the caller has already
                // received true.
                if (msg.what==ServiceRequest.MSG_SUCCESS&&msg.obj!=null){
                    String fromHtmlString = "";
                    String subject = "";
                    // If parsing throws part-way, values read before the failure are kept and the
                    // rest stay empty. For example, a reply without "mbt" still opens the email
                    // with its subject and an empty body.
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONObject tmdObject= jsonObject.getJSONObject("tmd");
                        subject = tmdObject.getString("ms");
                        fromHtmlString = tmdObject.getString("mbt");
                    } catch (JSONException e) {
                    }
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailAddress});
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(fromHtmlString));
                    context.startActivity(email);
                }
            }
        }).getTemplateData("ai","");
        return true;
    }

    /**
     * Works like toShareEmail, but the caller's type and orderNumbers choose the template, and the
     * return value has the same meaning.
     */
    public static boolean sendEmail(Context context, String emailAddress, String type, String orderNumbers) {
        final Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/html");
        boolean isEmailExits = checkEmailExits(context, email);
        if (!isEmailExits) {
            return isEmailExits;
        }
        // The reply handling is identical to toShareEmail's; type and orderNumbers pass through
        // unchanged.
        new ManageFeaturesService(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what==ServiceRequest.MSG_SUCCESS&&msg.obj!=null){
                    String fromHtmlString = "";
                    String subject = "";
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONObject tmdObject= jsonObject.getJSONObject("tmd");
                        subject = tmdObject.getString("ms");
                        fromHtmlString = tmdObject.getString("mbt");
                    } catch (JSONException e) {
                    }
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailAddress});
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(fromHtmlString));
                    context.startActivity(email);
                }
            }
        }).getTemplateData(type,orderNumbers);
        return true;
    }

    /**
     * Returns true only when the query finds at least one activity; a null or empty list gives
     * false.
     */
    private static boolean checkEmailExits(Context context, Intent email) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(email, 0);
        boolean isExits = false;
        if (resolveInfoList != null && resolveInfoList.size() != 0) {
            isExits = true;
        }
        return isExits;
    }

}
