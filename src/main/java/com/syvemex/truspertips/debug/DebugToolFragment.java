/*
 * Builds an in-app debug menu as a set of buttons. Each button opens a debug page, flips a stored
 * debug flag through DebugPrefs, or calls a journey endpoint. Flag buttons read the current value,
 * offer a two-choice dialog, write the chosen value and leave through finishInstantly. onResume
 * then rewrites those buttons' labels from the same stored values, so it depends on the fields
 * that createButtons assigns. A broadcast receiver is registered in createButtons and unregistered
 * in onDestroy. The eNurse submenu shares tmpJourneyId with getJourneyDetail and enrollJourney,
 * which fetch or enroll a journey and chain into each other.
 */
package com.syvemex.truspertips.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chuckerteam.chucker.api.Chucker;
import com.google.android.libraries.places.api.model.Place;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.enurse.ENurseDetailsFragment;
import com.syvemex.truspertips.fragment.enurse.ENurseSelectionTabFragment;
import com.syvemex.truspertips.fragment.enurse.ENurseTabFragment;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.receiver.GcmIntentService;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TaGoogleUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.custom.CheckUpMonthView;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.RequestBody;

public class DebugToolFragment extends DebugToolBaseFragment {
    private static String tmpDeepLink;
    /**
     * Journey id copied from the last successful getJourneyDetail response. It stays zero until
     * then. Every eNurse input dialog prefills its field with this value only when it is greater
     * than zero, otherwise with an empty string.
     */
    private int tmpJourneyId;

    /**
     * Kept as a field so the Clear All dialog's "See & Save" choice can call performClick on it
     * and reuse its handler. The null check there covers a click before this button exists.
     */
    private Button saveDebugButton;

    @Deprecated
    private Button useNewUploadPhotosPageButton;

    /**
     * The toggle buttons below are assigned once in createButtons and relabeled on every onResume
     * from the current stored flags. They must be non-null by the time onResume runs.
     */
    private Button newCashbackButton;
    private Button mustLoginButton;

    /**
     * Created but set to GONE right after creation. It still exists so onResume can set its text
     * without a null check.
     */
    private Button checkOutButton;
    private Button strictModeButton;
    private Button questionnaireFirstButton;
    private Button photosBeforeCartButton;

    private Button feedV2Button;

    private Button loggingStagingButton;
    private Button verifyEmailSignUpButton;

    /**
     * Its label is replaced in onResume with version text plus DebugTools.getCurrentEnv. Clicking
     * it calls DebugTools.changeEnv.
     */
    private Button envButton;

    @Override
    protected void initData() {
        super.initData();
        DebugTools.fitCutout(getActivity(), 1);
    }

    /**
     * The IntentFilter in createButtons is built from this string, so only broadcasts carrying
     * exactly this action reach notificationReceiver.
     */
    private final String NOTIFICATION_BROADCAST_ACTION = "Trusper_broadcast_test";
    /**
     * Passes each received intent unchanged to GcmIntentService.enqueueWork, so a test broadcast
     * with the action above takes the same path as intents handled by that service. A null intent
     * is ignored.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                GcmIntentService.enqueueWork(getContext(), intent);
            }
        }
    };

    @Override
    protected void createButtons() {
        // Registered here and unregistered in onDestroy. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so createButtons must
        // run before onDestroy.
        getActivity().registerReceiver(notificationReceiver, new IntentFilter(NOTIFICATION_BROADCAST_ACTION));

        // Buttons created with titleBarPopup.getContentLayout() as the third argument go into the
        // title-bar popup instead of the main list. Most of them close that popup with
        // showTitleBarPopup(false) after acting.
        createButton("MuselyWorks Upload", view -> {
            if (getActivity() != null) {
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(),
                        DebugMuselyWorksUploadFragment.class, null, 0);
            }
            showTitleBarPopup(false);
        }, titleBarPopup.getContentLayout());

        // Turns off Crashlytics collection through the Firebase API and only shows a debug toast.
        // No DebugPrefs value is written, so nothing here survives in the stored debug settings.
        createButton("disable crash report", view -> {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            TrusperUtils.showDebugToast("Crash report was disabled until next app restart.");
            showTitleBarPopup(false);
        }, titleBarPopup.getContentLayout());

        createButton("Html Test", view -> {
            if (getActivity() != null) {
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugHtmlFragment.class, null, 0);
            }
            showTitleBarPopup(false);
        }, titleBarPopup.getContentLayout());
        // Opens the address prediction page and receives the user's choice in the LoginRunnable's
        // obj field. Only a Place is acted on: its address goes to TrusperUtils.copy, and the
        // whole Place is shown through DebugTools.seeDebugData. Any other object, including null,
        // is ignored.
        createButton("Google address suggest", view -> {
            if (getActivity() != null) {
                // getActivity must be a BasicActivity here; any other activity type makes this
                // cast throw ClassCastException.
                TaGoogleUtils.openOfficialAddressPredictionPage((BasicActivity) getActivity(), new LoginRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        if (obj instanceof Place) {
                            Place place = (Place) obj;
                            TrusperUtils.copy(place.getAddress(), getActivity());
                            DebugTools.seeDebugData(getContext(), place);
                        }
                    }
                });
            }
            showTitleBarPopup(false);
        }, titleBarPopup.getContentLayout());

        createButton("Test", view -> {
            if (getActivity() != null) {
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugTestFragment.class, null, 0);
            }
            showTitleBarPopup(false);
        }, titleBarPopup.getContentLayout());
        createButton("Test Font", view -> {
            if (getActivity() != null) {
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugTestFontFragment.class, null, 0);
            }
            showTitleBarPopup(false);
        }, titleBarPopup.getContentLayout());
        // Passes param1=data1 in the arguments. Unlike its neighbours, this button leaves the
        // title-bar popup open.
        createButton("Kotlin test", view -> {
            if (getActivity() != null) {
                Bundle arguments = new Bundle();
                arguments.putString("param1", "data1");
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugKotlinFragment.class, arguments, 0);
            }
        }, titleBarPopup.getContentLayout());

        // Offers two routes. "See & Save" triggers the See Debug Settings handler so the values
        // can be viewed first. "Clear" wipes DebugPrefs, passes the current teapot header
        // environment back to changeEnvironment, and closes the tool. The lambdas are paired in
        // order with the two labels, the same pairing every choose dialog in this class relies on.
        createButton("Clear All Debug settings", view -> TrusperUtils.getChooseDialog(getContext(),
                "Clear All", "Are you sure to clear all debug settings? \n" + "You can save first.",
                "See & Save", "Clear", () -> {
                    if (saveDebugButton != null) {
                        saveDebugButton.performClick();
                    }
                }, () -> {
                    // The clear runs before changeEnvironment, so the environment call sees
                    // already-emptied debug settings and the tool closes only after both.
                    DebugPrefs.getInstance(getContext()).clear();
                    BuildEnvironmentManager.DebugBuildEnvironment.changeEnvironment(BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment());
                    finishInstantly();
                }).show(), titleBarPopup.getContentLayout());
        // The settings map goes to DebugDataFragment through the static DebugTools.debugData field
        // rather than the Bundle. The page therefore shows whatever map was last stored there. A
        // null or empty map only shows an "empty" toast and opens nothing.
        saveDebugButton = createButton("See Debug Settings", view -> {
            if (getActivity() != null) {
                Map<String, ?> debugPrefsAll = DebugPrefs.getInstance(getActivity()).getAll();
                if (debugPrefsAll == null || debugPrefsAll.isEmpty()) {
                    TrusperUtils.showDebugToast("empty");
                } else {
                    DebugTools.debugData = debugPrefsAll;
                    IntentManager.CommonFragment.launchFragmentIntent(view.getContext(), DebugDataFragment.class, null, 0);
                }
            }
            showTitleBarPopup(false);
        }, titleBarPopup.getContentLayout());
        // Opens DebugDataFragment in edit mode and imports the JSON it returns. It is only offered
        // when some debug settings already exist; an empty store shows "empty" and no editor
        // opens.
        createButton("Import Debug Settings", view -> {
            if (getActivity() != null) {
                Map<String, ?> debugPrefsAll = DebugPrefs.getInstance(getActivity()).getAll();
                if (debugPrefsAll == null || debugPrefsAll.isEmpty()) {
                    TrusperUtils.showDebugToast("empty");
                } else {
                    DebugTools.debugData = debugPrefsAll;
                    // The callback is registered under request code 100 before the launch with the
                    // same code, so the result from the editable DebugDataFragment is routed back
                    // here. Both values must stay equal or the import never fires.
                    addOnActivityResultCallback(100, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // Only a RESULT_OK result with a non-empty "data" string extra is
                            // imported. A cancelled editor or a missing extra is dropped without
                            // any message.
                            if (resultCode == Activity.RESULT_OK && data != null) {
                                String jsonStr = data.getStringExtra("data");
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    try {
                                        // Gson parses into a raw Map, so JSON numbers arrive as
                                        // Double and nested objects as maps. For example, {"a":5}
                                        // reaches importSettings as a=5.0.
                                        Map<String, Object> map = new Gson().fromJson(jsonStr, Map.class);
                                        DebugPrefs.getInstance(getContext()).importSettings(map);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        TrusperUtils.showLongToast(e.getMessage());
                                    }
                                }
                            }
                        }
                    });
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("edit", true);
                    IntentManager.CommonFragment.launchFragmentIntent(view.getContext(), DebugDataFragment.class, arguments, 100);
                }
            }
            showTitleBarPopup(false);
        }, titleBarPopup.getContentLayout());
        // Opens DebugLogsFragment with socket set to true. Like the Kotlin test, it leaves the
        // title-bar popup open.
        createButton("Sockets Logs", view -> {
            if (getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("socket", true);
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugLogsFragment.class, bundle, 0);
            }
        }, titleBarPopup.getContentLayout());

        // When the tool was opened with arguments, a "From:" row shows the debugFrom value, and
        // clicking it opens a popup of linked pages and argument entries. "fragment" is removed
        // from the fragment's own Bundle first. Neither the forwarded intents nor the Old eNurse
        // pages launched later with getArguments carry it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.remove("fragment");
            // A missing debugFrom becomes "". Class.forName("") then throws
            // ClassNotFoundException, which is caught below, so only the argument buttons appear.
            String debugFrom = arguments.getString("debugFrom", "");
            View createTextView = createTextView("From: " + debugFrom);
            createTextView.setOnClickListener(view->{
                new BasicPopup(getContext()) {
                    @Override
                    protected void initWidget() {
                        super.initWidget();
                        try {
                            // debugFrom must be a fully qualified class name. Page-link buttons
                            // are built only when DebugTools.isPageClass accepts the loaded class.
                            Class fromCls = Class.forName(debugFrom);
                            if (DebugTools.isPageClass(fromCls)) {
                                // findLinkPage with false gives the class shown as "Old" and with
                                // true the one shown as "New". Each gets a button only when both
                                // the class and an Intent from findLinkPageIntent are non-null. A
                                // click copies the whole arguments Bundle into that Intent before
                                // starting it.
                                Class oldClass = DebugTools.findLinkPage(fromCls, false);
                                Intent oldIntent = DebugTools.findLinkPageIntent(getContext(), oldClass);
                                if (oldClass != null && oldIntent != null) {
                                    createButton("Old: " + oldClass.getSimpleName(), view -> startActivity(oldIntent.putExtras(arguments)),
                                            contentLayout);
                                }
                                Class newClass = DebugTools.findLinkPage(fromCls, true);
                                Intent newIntent = DebugTools.findLinkPageIntent(getContext(), newClass);
                                if (newClass != null && newIntent != null) {
                                    createButton("New: " + newClass.getSimpleName(), view -> startActivity(newIntent.putExtras(arguments)),
                                            contentLayout);
                                }
                                // Further linked classes from findLinkPages each get a button
                                // named after the class. The same rule applies: no Intent, no
                                // button.
                                List<Class> anotherClasses = DebugTools.findLinkPages(fromCls);
                                if (anotherClasses != null && !anotherClasses.isEmpty()) {
                                    for (Class cls : anotherClasses) {
                                        // Classes already offered as Old or New are skipped, so
                                        // each target page appears only once in the popup.
                                        if(cls == oldClass || cls == newClass) continue;
                                        Intent anotherIntent = DebugTools.findLinkPageIntent(getContext(), cls);
                                        if (cls != null && anotherIntent != null) {
                                            createButton(cls.getSimpleName() + "", view -> startActivity(anotherIntent.putExtras(arguments)),
                                                    contentLayout);
                                        }
                                    }
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            // The failure is only printed. Execution continues to the argument
                            // loop, so the popup still lists the entries even when the class
                            // cannot be loaded.
                            e.printStackTrace();
                        }

                        // The keys are read when the popup is built, so the list reflects the
                        // Bundle at that moment. It does not include the removed "fragment" entry.
                        Set<String> keySet = arguments.keySet();
                        for (String key : keySet) {
                            // debugFrom is already shown in the row itself, so it is skipped.
                            // Every other key becomes a "key : value" button whose click passes
                            // the raw value to DebugTools.seeDebugData.
                            if ("fragment".equals(key) || "debugFrom".equals(key)) continue;
                            Object value = arguments.get(key);
                            createButton(key + " : " + value, view -> DebugTools.seeDebugData(getContext(), value), contentLayout);
                        }
                    }
                }.show(buttonLayout);
            });
        }

        // From here on createButton is called without a layout, so these buttons go to the
        // two-argument overload's container rather than the title-bar popup.
        // Chucker.getLaunchIntent opens Chucker's screen of recorded HTTP calls.
        createButton("Http Traffic", view -> {
            if (getActivity() != null) {
                startActivity(Chucker.getLaunchIntent(getContext()));
            }
        });
        createButton("Pages", view -> {
            if (getActivity() != null) {
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugMainPagesFragment.class, null, 0);
            }
        });
        createButton("Open Page", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugOpenFragment.class, null, 0);
                }
            }
        });
        // Closes the tool right after launching DebugAccountsFragment. AppConfig and Hack Payment
        // methods do the same, while Pages and Check User leave it open underneath.
        createButton("Accounts", view -> {
            if (getActivity() != null) {
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugAccountsFragment.class, null, 0);
                finishInstantly();
            }
        });
        createButton("Check User", view -> {
            if (getActivity() != null) {
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugUserCheckFragment.class, null, 0);
            }
        });

        createSeparatorLine();
        createButton("AppConfig", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IntentManager.CommonFragment.launchFragmentIntent(getActivity(), AppConfigHackFragment.class, null, 0);
                    finishInstantly();
                }
            }
        });
        // The Environment button's click is delegated to DebugTools.changeEnv. Its label is
        // overwritten by onResume, so the title given here only shows until the first resume.
        envButton = createButton("Environment", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    DebugTools.changeEnv(getActivity());
                }
            }
        });
        // The field is prefilled with SystemApi.TOKEN_STR. Only non-empty input reaches
        // MuselyHelper.setToken. A blank entry, or the Cancel button with its null runnable,
        // leaves the token unchanged.
        createButton("Set Token", view -> {
            DebugTools.showInputDialog(getContext(), "", "Set new Token? " +
                            "(A wrong token may lead to exit app.)",
                    "teapot token",
                    SystemApi.TOKEN_STR, "Ok", "Cancel", new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            if (obj instanceof String) {
                                String input = (String) obj;
                                if (!TextUtils.isEmpty(input)) {
                                    MuselyHelper.setToken(input);
                                    TrusperUtils.showDebugToast("New token set.");
                                }
                            }
                        }
                    }, null);
        });
        // "Set" stores the typed value only when it is non-empty. "Clear" runs the second
        // runnable, which stores an empty string whatever was typed.
        createButton("Set Teadoc Token", view -> {
            DebugTools.showInputDialog(getContext(), "", "Set new teadoc Token or clear? " +
                            "(A wrong token may lead to unexpected.)",
                    "teadoc token",
                    TaUserPreference.getInstance(getContext()).getTeaDoctorToken(), "Set", "Clear", new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            if (obj instanceof String) {
                                String input = (String) obj;
                                if (!TextUtils.isEmpty(input)) {
                                    TaUserPreference.getInstance(getContext()).setTeaDoctorToken(input);
                                    TrusperUtils.showDebugToast("New teadoc token set.");
                                }
                            }
                        }
                    }, new LoginRunnable(){
                        @Override
                        public void run() {
                            super.run();
                            TaUserPreference.getInstance(getContext()).setTeaDoctorToken("");
                            TrusperUtils.showDebugToast("New teadoc token set.");
                        }
                    });
        });
        createButton("DeepLink", view -> {
            if (getActivity() != null) {
                final EditText editText = new EditText(getActivity());
                editText.setHint("trusper://xxx");
                if (!TextUtils.isEmpty(tmpDeepLink)) {
                    editText.setText(tmpDeepLink);
                } else {
                    editText.setText("trusper://cashback");
                }
                AlertDialog.Builder inputDialog = DebugTools.getInputDialog(getActivity(), "", "Input a deeplink:");
                inputDialog.setView(editText)
                        .setNegativeButton("Cancel", (dialog, which) -> {
                        })
                        .setPositiveButton("OK", (dialog, which) -> {
                            String deepLink = editText.getText().toString().trim();
                            if (deepLink.startsWith("http") || deepLink.startsWith("trusper://")) {
                                if (!TextUtils.isEmpty(deepLink)) {
                                    tmpDeepLink = deepLink;
                                }
                                if (deepLink.startsWith("http")) {
                                    IntentManager.openInnerWebBrowser(getContext(), deepLink, "");
                                } else {
                                    // Any exception while parsing or routing a custom-scheme link
                                    // is printed and swallowed, so a bad link leaves the tool
                                    // running.
                                    try {
                                        DeepLinkHelper.getInstance().startActivitiesWithDeepLink(getContext(), Uri.parse(deepLink));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                TrusperUtils.showDebugToast("Invalid link");
                            }
                        }).show();
            }
        });
        // Loads a bundled asset page into the WebView screen, titled "Deeplink".
        createButton("DeepLink webtest", view -> {
            IntentManager.WebView.view(getContext(), "file:///android_asset/deepLinks.html", "Deeplink");
        });
        // Uses the same static DebugTools.debugData hand-off as See Debug Settings. The supported
        // deep links replace whatever map was stored there before.
        createButton("Deeplink all", view -> {
            Map<String, String> deepLinks = DebugTools.getAllSupportedDeepLinks(getContext());
            DebugTools.debugData = deepLinks;
            IntentManager.CommonFragment.launchFragmentIntent(view.getContext(), DebugDataFragment.class, null, 0);
        });
        // Asks for a visit id and opens the photo upload flow for it in debug mode.
        createButton("Upload Visit photos", view -> {
            if (getActivity() != null) {
                final EditText editText = new EditText(getActivity());
                editText.setHint("Visit Id");
                AlertDialog.Builder inputDialog = DebugTools.getInputDialog(getActivity(), "", "Input a Visit id");
                inputDialog.setView(editText)
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("OK", (dialog, which) -> {
                            String input = editText.getText().toString().trim();
                            // visitId stays 0 when parsing fails. Empty text, letters, values
                            // beyond int range, and zero or negative numbers all end in the
                            // "Invalid visit Id" alert. For example, "42" passes and is sent on as
                            // the string "42" together with debug set to true.
                            int visitId = 0;
                            try {
                                visitId = Integer.parseInt(input);
                            } catch (Exception e) {

                            }
                            if (visitId <= 0) {
                                TrusperUtils.showAlertDialog("Invalid visit Id", getActivity());
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("visitId", String.valueOf(visitId));
                                bundle.putBoolean("debug", true);
                                IntentManager.FaceRx.uploadFaceRxPhotos(getActivity(), bundle, 0, false);
                            }
                        }).show();
            }
        });
        // The eNurse submenu is a popup anchored to the clicked button, built by
        // showENursePopupMenus.
        createButton("eNurse", view -> showENursePopupMenus(view));
        createButton("Hack Like iOS", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    showHackIOSDialog();
                }
            }
        });
        createButton("Hack Payment methods", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IntentManager.CommonFragment.launchFragmentIntent(getActivity(), DebugPaymentTypesFragment.class, null, 0);
                    finishInstantly();
                }
            }
        });

        createSeparatorLine();
        // All toggles below share one pattern. The message is built from the stored flag, the
        // first label's action writes false and the second writes true, and each write is followed
        // by finishInstantly. For example, a stored true gives "Current is using Cashback. Want to
        // change?".
        newCashbackButton = createButton("Cashback or Stay&Save", view -> {
            boolean isUseNewCashback = DebugPrefs.getInstance(getContext()).isUseNewCashback();
            TrusperUtils.getChooseDialog(getContext(), "",
                    String.format("Current is using %s. Want to change?", isUseNewCashback ? "Cashback" : "Stay&Save"),
                    "Stay&Save", "Cashback", () -> {
                        DebugPrefs.getInstance(getContext()).setUseNewCashback(false);
                        finishInstantly();
                    }, () -> {
                        DebugPrefs.getInstance(getContext()).setUseNewCashback(true);
                        finishInstantly();
                    }).show();
        });
        mustLoginButton = createButton("Must Login", view -> {
            boolean mustLoginBeforeMainPage = DebugPrefs.getInstance(getContext()).mustLoginBeforeMainPage();
            // The %s takes either "" or "not ". A stored false yields "Current is not must logged
            // before go to the main page."
            TrusperUtils.getChooseDialog(getContext(), "",
                    String.format("Current is %smust logged before go to the main page. Want to change?", mustLoginBeforeMainPage ? "" : "not "),
                    "No need", "Must Login", () -> {
                        DebugPrefs.getInstance(getContext()).setLoginBeforeMainPage(false);
                        finishInstantly();
                    }, () -> {
                        DebugPrefs.getInstance(getContext()).setLoginBeforeMainPage(true);
                        finishInstantly();
                    }).show();
        });

        questionnaireFirstButton = createButton("Questionnaire First Mode", view -> {
            boolean questionnaireFirstMode = DebugPrefs.getInstance(getContext()).questionnaireFirstMode();
            TrusperUtils.getChooseDialog(getContext(), "",
                    String.format("Current is %sQuestionnaire First mode. Want to change?", questionnaireFirstMode ? "" : "not "),
                    "Cart First", "Questionnaire First", () -> {
                        DebugPrefs.getInstance(getContext()).setQuestionnaireFirstMode(false);
                        finishInstantly();
                    }, () -> {
                        DebugPrefs.getInstance(getContext()).setQuestionnaireFirstMode(true);
                        finishInstantly();
                    }).show();
        });

        photosBeforeCartButton = createButton("Photos Before Cart Mode", view -> {
            boolean photosBeforeCartMode = DebugPrefs.getInstance(getContext()).isPhotosBeforeCartMode();
            TrusperUtils.getChooseDialog(getContext(), "",
                    String.format("Current is %s take Photos before Cart page. Want to change?", photosBeforeCartMode ? "" : "not "),
                    "Cart First", "Photos First", () -> {
                        DebugPrefs.getInstance(getContext()).setPhotosBeforeCartMode(false);
                        finishInstantly();
                    }, () -> {
                        DebugPrefs.getInstance(getContext()).setPhotosBeforeCartMode(true);
                        finishInstantly();
                    }).show();
        });

        verifyEmailSignUpButton = createButton("Verify Email Sign Up", view -> {
            boolean shouldUseVerificationCodeInRegistration = DebugPrefs.getInstance(getContext()).shouldUseVerificationCodeInRegistration();
            TrusperUtils.getChooseDialog(getContext(), "Change Verify mode?",
                    String.format("Current email sign up %s. How to change?",
                            shouldUseVerificationCodeInRegistration ? "Need verify" : "Need no verify"),
                    "No need", "Need Verify code", () -> {
                        DebugPrefs.getInstance(getContext()).useVerificationCodeInRegistration(false);
                        finishInstantly();
                    }, () -> {
                        DebugPrefs.getInstance(getContext()).useVerificationCodeInRegistration(true);
                        finishInstantly();
                    }).show();
        });
        // Unlike the other toggles, both choices also call DebugTools.restartApp after
        // finishInstantly. This matches the dialog's note that a restart is required for the
        // change to take effect.
        loggingStagingButton = createButton("Logging Staging", view -> {
            boolean enableLoggingForStaging = DebugPrefs.getInstance(getContext()).isEnableLoggingForStaging();
            TrusperUtils.getChooseDialog(getContext(), "Enable logging for Staging?",
                    String.format("Staging logging was disabled by default. "
                                    + "Currently is %s.\nTo take effect restart is required.",
                            (enableLoggingForStaging ? "enabled" : "disabled")),
                    "disable", "enable", () -> {
                        DebugPrefs.getInstance(getContext()).setEnableLoggingForStaging(false);
                        finishInstantly();
                        DebugTools.restartApp(getContext());
                    }, () -> {
                        DebugPrefs.getInstance(getContext()).setEnableLoggingForStaging(true);
                        finishInstantly();
                        DebugTools.restartApp(getContext());
                    }).show();
        });

        // The current mode is read from AppConfigHelper.shouldShowNewCheckout, while the choice is
        // written through DebugPrefs.showNewCheckout. The message therefore shows the config
        // helper's answer rather than the raw stored flag.
        checkOutButton = createButton("Checkout?", view -> {
            TrusperUtils.getChooseDialog(getContext(), "Change Checkout mode?",
                    String.format("Current is %s", AppConfigHelper.shouldShowNewCheckout() ? "New Checkout(5 steps)" : "Old Checkout"),
                    "Use Old", "Use New", () -> {
                        DebugPrefs.getInstance(getContext()).showNewCheckout(false);
                        finishInstantly();
                    }, () -> {
                        DebugPrefs.getInstance(getContext()).showNewCheckout(true);
                        finishInstantly();
                    }).show();
        });
        checkOutButton.setVisibility(View.GONE);

        // Reads the stored flag once for both the message and the action. For a stored true, the
        // text reads "Change  Strict Mode -> Non Strict Mode?".
        strictModeButton = createButton("Strict Mode?", view -> {
            boolean strictMode = DebugPrefs.getInstance(getContext()).strictMode();
            TrusperUtils.getChooseDialog(getContext(), "Change Strict Mode?",
                    String.format("Change %s Strict Mode -> %s Strict Mode? \n(Restart app will take effect)", strictMode ? "" : "Non", strictMode ? "Non" : ""),
                    "Cancel", "Change", null, () -> {
                        // Stores the inverted flag, then installs a VM policy right away. Going
                        // from off to on adds detectAll with penaltyLog. Going from on to off
                        // installs an empty builder's policy, which replaces any detections set
                        // earlier in this process.
                        DebugPrefs.getInstance(getContext()).strictMode(!strictMode);
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        if (!strictMode) {
                            builder.detectAll().penaltyLog();
                        }
                        StrictMode.setVmPolicy(builder.build());
                        finishInstantly();
                    }).show();
        });
        strictModeButton.setVisibility(View.VISIBLE);


        createSeparatorLine();
        // The message shows two separate values: the stored preference from DebugPrefs and the
        // system's current state from DebugTools.isExternalStorageLegacy. Either choice only
        // writes the preference.
        createButton("Check External Storage Legacy (Android 10+)", view -> {
            boolean isExternalStorageLegacy = DebugTools.isExternalStorageLegacy();
            String formatString =
                    String.format("Use External Storage Legacy: %s (System: %s)",
                            DebugPrefs.getInstance(getContext()).isExternalStorageLegacyEnabled() ? "Yes" : "No",
                            isExternalStorageLegacy ? "Yes" : "No");
            TrusperUtils.getChooseDialog(getContext(), "Change?",
                    formatString,
                    "Scoped(No)", "Legacy(Yes)", () -> {
                        DebugPrefs.getInstance(getContext()).setExternalStorageLegacyEnabled(false);
                        finishInstantly();
                    }, () -> {
                        DebugPrefs.getInstance(getContext()).setExternalStorageLegacyEnabled(true);
                        finishInstantly();
                    }).show();
        });
        // Shows the installed version and environment, then offers to open a typed download page
        // or to run TrusperUtils.updateLatestVersion.
        createButton("Check Updates", view -> {
            if (getActivity() != null) {
                String env = BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment();
                String envString;
                // Maps the teapot header value case-insensitively: "d" or "D" gives Dev and "s"
                // gives Staging. Anything else, including null since equalsIgnoreCase(null) is
                // false, gives Production.
                if ("d".equalsIgnoreCase(env)) {
                    envString = "Dev";
                } else if ("s".equalsIgnoreCase(env)) {
                    envString = "Staging";
                } else {
                    envString = "Production";
                }
                String curVersionString = "Musely: " + envString;
                // If the package lookup fails, the text keeps the environment-only form set just
                // above, and the exception is only printed.
                try {
                    PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                    curVersionString = "Musely: " + packageInfo.versionName + "_" + envString;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                DebugTools.showInputDialog(getContext(), "Check Updates",
                        String.format("Current version: %s\nPlease input a local web url to update",
                                curVersionString),
                        "local web url", DebugTools.localShareLink, "Open Browser", "Play Store", new LoginRunnable() {
                            @Override
                            public void run() {
                                super.run();
                                if (obj instanceof String) {
                                    String url = ((String) obj).trim();
                                    // URLUtil.isNetworkUrl accepts only http and https addresses.
                                    // File paths, custom schemes and empty text get the "Invalid
                                    // url." toast instead of a browser.
                                    if (URLUtil.isNetworkUrl(url)) {
                                        IntentManager.openExternalWebBrowser(getContext(), url);
                                    } else {
                                        TrusperUtils.showToast("Invalid url.");
                                    }
                                }
                            }
                        }, new LoginRunnable() {
                            @Override
                            public void run() {
                                TrusperUtils.updateLatestVersion(getContext());
                            }
                        }).show();
            }
        });
        // Starts BonjourFragment directly through generateFragmentIntent with an empty "data"
        // string, rather than through launchFragmentIntent with a request code.
        createButton("Local Share", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "");
                    getActivity().startActivity(IntentManager.CommonFragment.generateFragmentIntent(getContext(), BonjourFragment.class, bundle));
                }
            }
        });
        // Calls DebugTools.showDebugTool with false before closing this screen. The tool is not
        // reopened from here.
        createButton("Hide DebugTool", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    DebugTools.showDebugTool(getActivity(), false);
                    finishInstantly();
                }
            }
        });
        createButton("Close", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    finishInstantly();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Combines fixed version text with DebugTools.getCurrentEnv, so only the environment part
        // of this label changes at runtime.
        envButton.setText(String.format("Version v%s_%s(%d) %s", "7.20.4", DebugTools.getCurrentEnv(), 353, "2022-06-01 17:31"));

        // The hidden checkout button is still relabeled. Its text comes from AppConfigHelper, like
        // its dialog, rather than from DebugPrefs directly.
        checkOutButton.setText(AppConfigHelper.shouldShowNewCheckout() ? "New Checkout(5 steps)" : "Old Checkout");

        strictModeButton.setText(DebugPrefs.getInstance(getContext()).strictMode() ? "Strict mode" : "Non strict mode");

        verifyEmailSignUpButton.setText("Verify Email Sign Up" + ((DebugPrefs.getInstance(getContext()).shouldUseVerificationCodeInRegistration()) ? "(Yes)" : "(No)"));
        questionnaireFirstButton.setText("Questionnaire First Mode" + ((DebugPrefs.getInstance(getContext()).questionnaireFirstMode()) ? "(Yes)" : "(No)"));
        photosBeforeCartButton.setText("Photos before Cart Mode" + ((DebugPrefs.getInstance(getContext()).isPhotosBeforeCartMode()) ? "(Yes)" : "(No)"));
        loggingStagingButton.setText("Logging Staging" + ((DebugPrefs.getInstance(getContext()).isEnableLoggingForStaging()) ? "(Yes)" : "(No)"));
        mustLoginButton.setText("Must Login First" + ((DebugPrefs.getInstance(getContext()).mustLoginBeforeMainPage()) ? "(Yes)":"(No)"));
        // Shows the active mode by name instead of Yes/No. For example, a stored true gives
        // "Cashback or Stay&Save (Cashback)".
        newCashbackButton.setText("Cashback or Stay&Save " + ((DebugPrefs.getInstance(getContext()).isUseNewCashback()) ? "(Cashback)" : "(Stay&Save)"));
    }

    /**
     * Shows a two-field dialog that overrides the device and version code sent in the teapot
     * headers. Both fields are prefilled from DebugPrefs through the application context.
     */
    private void showHackIOSDialog() {
        LinearLayout layout = new LinearLayout(getContext());

        final EditText deviceET = new EditText(getContext());
        deviceET.setHint("Header device: 'a' for Android, 'i' for iOS");
        deviceET.setText(DebugPrefs.getInstance(ChajiApplication.getContext()).getTeapotHeaderDevice());

        final EditText versionET = new EditText(getContext());
        versionET.setHint("Version Code: e.g. 10000");
        versionET.setText(DebugPrefs.getInstance(ChajiApplication.getContext()).getTeapotHeaderVersionCode());

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(deviceET);
        layout.addView(versionET);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Hack to be an iOS!!!").setView(layout);

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });

        // OK writes each trimmed value twice. The static field in
        // BuildEnvironmentManager.DebugBuildEnvironment affects the running process, and
        // DebugPrefs keeps the value for later starts. Neither field is validated, so empty text
        // is stored as an empty string.
        builder.setPositiveButton("OK", (dialog, which) -> {
            String device = deviceET.getText().toString().trim();
            BuildEnvironmentManager.DebugBuildEnvironment.teapotHeaderDevice = device;
            DebugPrefs.getInstance(getContext()).setTeapotHeaderDevice(device);

            String version = versionET.getText().toString().trim();
            BuildEnvironmentManager.DebugBuildEnvironment.teapotHeaderVersionCode = version;
            DebugPrefs.getInstance(getContext()).setTeapotHeaderVersionCode(version);

            dialog.cancel();
        });

        builder.show();
    }

    /**
     * With no callback, a successful fetch opens ENurseDetailsFragment for the id instead of
     * handing the data to a caller.
     */
    protected void getJourneyDetail(int journeyId) {
        getJourneyDetail(journeyId, null);
    }

    /**
     * Fetches journey progress after a login check. On success it either passes the
     * JourneyProgressData to loginRunnable or opens the details page. A 404 offers to enroll and
     * then fetch again; any other failure shows a "network error." toast. The progress indicator
     * is dismissed in onFinish for every outcome.
     */
    protected void getJourneyDetail(final int journeyId, final LoginRunnable loginRunnable) {
        // Without a login the request is never sent; an alert is shown instead.
        if (MuselyHelper.needLogin(getContext())) {
            TrusperUtils.showAlertDialog("Need login first", getContext());
        } else {
            Map<String, String> pms = new HashMap<>();
            // Sends nps=1 and the device's local time zone as ltz with every progress request.
            pms.put("nps", "1");
            pms.put("ltz", TrusperUtils.getLocalTimeZone());
            ApiFactory.getTeapotApi(JourneyApiService.class)
                    .getProgress(String.valueOf(journeyId), pms)
                    .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult apiResult, Object result) {
                            super.onSucceed(apiResult, result);
                            if (result instanceof JourneyProgressData) {
                                JourneyProgressData data = (JourneyProgressData) result;
                                // The id is taken from the response and not from the argument.
                                // Later eNurse dialogs prefill with what the server returned.
                                tmpJourneyId = data.getJourneyId();

                                if (loginRunnable != null) {
                                    loginRunnable.setObj(data);
                                    loginRunnable.run();
                                } else {
                                    Bundle arguments = new Bundle();
                                    // The type is derived from the id's thousands digit. 2000
                                    // gives 2000/1000=2, which is even, so "spot-rx"; 1001 gives
                                    // 1, which is odd, so "face-rx"; 3010 gives 3, so "face-rx".
                                    boolean isSpotRx = journeyId / 1000 % 2 == 0;
                                    arguments.putString(Constants.TYPE, isSpotRx ? "spot-rx" : "face-rx");
                                    arguments.putBoolean("debug", true);
                                    arguments.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), ENurseDetailsFragment.class, arguments, 0);
                                }
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseResult apiResult, Object result) {
                            // Only a 404 offers enrollment. The server's resultData is used as the
                            // message when present, otherwise a fixed "not found" text.
                            if (apiResult != null && apiResult.resultCode == 404) {
                                String errorText = TextUtils.isEmpty(apiResult.resultData) ? "Journey not found or not enrolled." : apiResult.resultData;
                                TrusperUtils.getChooseDialog(getContext(), "Not found",
                                        errorText + "\nAre you sure to enroll?",
                                        "Cancel", "Yes, Enroll", null, () -> {
                                            // Enrolls without reset, then calls the one-argument
                                            // overload to fetch again. Any callback passed to the
                                            // first call is not reused, so after enrolling the
                                            // details page opens instead. If the fetch returns 404
                                            // again, the dialog reappears.
                                            enrollJourney(journeyId, false, () -> {
                                                getJourneyDetail(journeyId);
                                            });
                                        }).show();
                            } else {
                                TrusperUtils.showDebugToast("network error.");
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult apiResult, Object result) {
                            TrusperUtils.dismissProgress();
                        }
                    });
        }
    }

    /**
     * Posts an enrollment for journeyId and runs the runnable only when the response holds
     * JourneyProgressData. Failures show the server's resultData, or "Error." when there is none,
     * and the progress indicator is dismissed in onFinish.
     */
    protected void enrollJourney(int journeyId, boolean reset, Runnable runnable) {
        Map<String, String> pms = new HashMap<>();
        pms.put("ltz", TrusperUtils.getLocalTimeZone());
        String lts = "";
        if (!TextUtils.isEmpty(lts)) {
            pms.put("lts", lts);
        }
        // reset adds rs=1. The eNurse reset button passes true, while the enroll offer after a 404
        // passes false.
        if (reset) {
            pms.put("rs", "1");
        }
        ApiFactory.getTeapotApi(JourneyApiService.class)
                .enrollJourney(pms, RequestBody.create(null, String.valueOf(journeyId)))
                .enqueue(new BasicHttpResultResponseCallback(TrusperUtils.contextToActivity(getContext())) {
                    @Override
                    public void onSucceed(HttpResponseResult apiResult, Object result) {
                        if (result instanceof JourneyProgressData) {
                            JourneyProgressData data = (JourneyProgressData) result;
                            // The runnable is skipped when the result is not JourneyProgressData,
                            // so the follow-up fetch only happens after a typed success.
                            if (runnable != null) runnable.run();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult apiResult, Object result) {
                        super.onFailed(apiResult, result);
                        TrusperUtils.showAlertDialog(apiResult == null || TextUtils.isEmpty(apiResult.resultData) ? "Error." : apiResult.resultData, getContext());
                    }

                    @Override
                    public void onFinish(HttpResponseResult apiResult, Object result) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Shows the eNurse submenu anchored at view. The anonymous popup's own createButton overload
     * puts every button into its contentLayout, while clicks still call this fragment's methods
     * and share tmpJourneyId.
     */
    protected void showENursePopupMenus(View view) {
        new BasicPopup(getActivity()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                // Asks for a journey id and runs getJourneyDetail with no callback, which ends on
                // the details page.
                createButton("eNurse detail", view -> {
                    if (getActivity() != null) {
                        DebugTools.showInputDialog(getActivity(), "Hack eNurse", "Input a Journey id to hack:",
                                "JourneyId: 1001,2000,3000,4000,3010,4010,5001",
                                tmpJourneyId > 0 ? String.valueOf(tmpJourneyId) : "", "OK", "Cancel", new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (obj instanceof String) {
                                            String input = (String) obj;
                                            // Only a positive id returned by
                                            // DebugTools.assertInteger continues; zero or less
                                            // stops silently here.
                                            int journeyId = DebugTools.assertInteger(getActivity(), input, "Invalid journey Id");
                                            if (journeyId <= 0) return;
                                            getJourneyDetail(journeyId);
                                        }
                                    }
                                }, null);
                    }
                });
                // One dialog with two actions on the same field. "Calendar" opens the checkup
                // calendar page and "History" opens the checkup history page, each given the
                // positive id.
                createButton("eNurse History", view -> {
                    if (getActivity() != null) {
                        DebugTools.showInputDialog(getActivity(), "eNurse History", "Input a Journey id:",
                                "JourneyId: 1001,2000,3000,4000,3010,4010,5001",
                                tmpJourneyId > 0 ? String.valueOf(tmpJourneyId) : "", "Calendar", "History", new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (obj instanceof String) {
                                            String input = (String) obj;
                                            int journeyId = DebugTools.assertInteger(getActivity(), input, "Invalid journey Id");
                                            if (journeyId <= 0) return;
                                            Bundle arguments = new Bundle();
                                            arguments.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                                            IntentManager.CommonFragment.launchFragmentIntent(getContext(), DebugENurseCheckupCalendarFragment.class, arguments, 0);
                                        }
                                    }
                                }, new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (obj instanceof String) {
                                            String input = (String) obj;
                                            int journeyId = DebugTools.assertInteger(getActivity(), input, "Invalid journey Id");
                                            if (journeyId <= 0) return;
                                            Bundle arguments = new Bundle();
                                            arguments.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                                            IntentManager.CommonFragment.launchFragmentIntent(getContext(), DebugENurseCheckupHistoryFragment.class, arguments, 0);
                                        }
                                    }
                                });
                    }
                });
                // Asks for confirmation, then enrolls with reset set to true. On success it
                // fetches the journey again, which opens its details page.
                createButton("eNurse reset", view -> {
                    if (getActivity() != null) {
                        DebugTools.showInputDialog(getActivity(), "eNurse reset", "Input a Journey id to reset:",
                                "JourneyId: 1001,2000,3000,4000,3010,4010,5001",
                                tmpJourneyId > 0 ? String.valueOf(tmpJourneyId) : "", "OK", "Cancel", new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (obj instanceof String) {
                                            String input = (String) obj;
                                            int journeyId = DebugTools.assertInteger(getActivity(), input, "Invalid journey Id");
                                            if (journeyId <= 0) return;
                                            TrusperUtils.getChooseDialog(getContext(), "", "Are you sure to reset? All eNurse data will be cleared.", "Cancel", "Reset", null, () -> {
                                                enrollJourney(journeyId, true, () -> {
                                                    getJourneyDetail(journeyId);
                                                });
                                            }).show();
                                        }
                                    }
                                }, null);
                    }
                });
                // The label shows the current DebugTools.eNurseLocalTime in brackets only when it
                // is above zero. Its value is read once, when the submenu is built.
                createButton("eNurse Time Leap" + (DebugTools.eNurseLocalTime > 0 ? ("(" + DebugTools.eNurseLocalTime + ")") : ""), view -> {
                    if (getActivity() != null) {
                        DebugTools.showInputDialog(getActivity(), "eNurse Time Leap",
                                "Input a YYYYMMDDHHMMSS to leap.\n" +
                                        "Warning: this will impact all eNurse.\nSet to 0 or restart app will recover.",
                                "YYYYMMDDHHMMSS",
                                DebugTools.eNurseLocalTime > 0 ? String.valueOf(DebugTools.eNurseLocalTime) : "",
                                "Jump", "Cancel", new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (obj instanceof String) {
                                            String input = (String) obj;
                                            // Input must be exactly 14 characters and parse as a
                                            // non-negative long. A 13-digit entry is rejected
                                            // before parsing, and a 14-character entry containing
                                            // a letter fails parseLong. Both end in the "Invalid
                                            // input." alert.
                                            if (!TextUtils.isEmpty(input) && input.length() == 14) {
                                                try {
                                                    long time = Long.parseLong(input);
                                                    if (time >= 0) {
                                                        DebugTools.eNurseLocalTime = time;
                                                        return;
                                                    }
                                                } catch (Exception e) {
                                                }
                                                TrusperUtils.showAlertDialog("Invalid input.", getActivity());
                                            } else {
                                                TrusperUtils.showAlertDialog("Invalid input.", getActivity());
                                            }
                                        }
                                    }
                                }, null);
                    }
                });
                // The label is inverted from the stored flag: a stored "disabled" shows "(No)".
                // "Use" writes false and "Don't use" writes true.
                createButton("New ENurse Bottom Full Width Button" + (DebugPrefs.getInstance(getContext()).isENurseBottomFullWidthButtonDisabled() ? "(No)" : "(Yes)"),
                        view -> {
                            boolean bottomButtonDisabled = DebugPrefs.getInstance(getContext()).isENurseBottomFullWidthButtonDisabled();
                            TrusperUtils.getChooseDialog(getContext(), "Use bottom full width button?",
                                    String.format("Current %s use the bottom full width button in new ENurse. " +
                                            "Do you want to change?", bottomButtonDisabled ? "isn't" : "is"),
                                    "Use",
                                    "Don't use", () -> {
                                        DebugPrefs.getInstance(getContext()).setENurseBottomFullWidthButtonDisabled(false);
                                        finishInstantly();
                                    }, () -> {
                                        DebugPrefs.getInstance(getContext()).setENurseBottomFullWidthButtonDisabled(true);
                                        finishInstantly();
                                    }).show();
                        });
                // Fetches the journey first and uses the returned data to fill the upload page's
                // arguments. If the fetch fails or returns 404, the upload page is not opened.
                createButton("eNurse optional Photos", view -> {
                    if (getActivity() != null) {
                        DebugTools.showInputDialog(getActivity(), "eNurse optional photos", "Input a Journey id to upload optional photos:",
                                "JourneyId: 3010,4010,5001",
                                tmpJourneyId > 0 ? String.valueOf(tmpJourneyId) : "", "OK", "Cancel", new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (obj instanceof String) {
                                            String input = (String) obj;
                                            int journeyId = DebugTools.assertInteger(getActivity(), input, "Invalid journey Id");
                                            if (journeyId <= 0) return;
                                            getJourneyDetail(journeyId, new LoginRunnable() {
                                                @Override
                                                public void run() {
                                                    super.run();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                                                    // "Hack" is kept when there is no current step data.
                                                    // The title is then "Hack Hack"; otherwise it
                                                    // becomes "Hack " followed by the step's getDayStr.
                                                    String stepTitle = "Hack";
                                                    if (obj instanceof JourneyProgressData) {
                                                        JourneyProgressData data = (JourneyProgressData) obj;
                                                        bundle.putString(Constants.TYPE, data.getJourneyRxType());
                                                        JourneyStepProgressData stepProgressData = data.getCurrentStepProgressData();
                                                        if (stepProgressData != null) {
                                                            bundle.putSerializable(IntentManager.IntentKey.JOURNEY_STEP_PROGRESS_DATA, stepProgressData);
                                                            stepTitle = stepProgressData.getDayStr();
                                                        }
                                                    }
                                                    bundle.putString(Constants.INTENT_TITLE_TEXT, "Hack " + stepTitle);
                                                    // Adds skip=true alongside the journey id, type and
                                                    // step data before opening the upload page.
                                                    bundle.putBoolean("skip", true);
                                                    IntentManager.Page.uploadENursePhotos(getContext(), bundle, 0);
                                                }
                                            });
                                        }
                                    }
                                }, null);
                    }
                });
                // Opens a nested popup on rootView listing web and local how-to pages for face-rx,
                // spot-rx and neck-rx. The eNurse popup dismisses itself once the nested one is
                // shown.
                createButton("eNurse HowTo Page", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            new BasicPopup(getActivity()) {
                                @Override
                                protected void initWidget() {
                                    super.initWidget();
                                    createButton("FaceRx web", view -> {
                                        TrusperUtils.go2ENurseHowToUseWebPage(getContext(), "face-rx");
                                    });
                                    createButton("SpotRx web", view -> {
                                        TrusperUtils.go2ENurseHowToUseWebPage(getContext(), "spot-rx");
                                    });
                                    createButton("NeckRx web", view -> {
                                        TrusperUtils.go2ENurseHowToUseWebPage(getContext(), "neck-rx");
                                    });

                                    createButton("FaceRx local", view -> {
                                        IntentManager.Page.go2ENurseHowToPage(getContext(), "face-rx", null);
                                    });
                                    createButton("SpotRx local", view -> {
                                        IntentManager.Page.go2ENurseHowToPage(getContext(), "spot-rx", null);
                                    });
                                    createButton("NeckRx local", view -> {
                                        IntentManager.Page.go2ENurseHowToPage(getContext(), "neck-rx", null);
                                    });
                                }

                                // Routes the nested popup's buttons into its own contentLayout
                                // through the fragment's three-argument createButton.
                                public Button createButton(String title, View.OnClickListener clickListener) {
                                    return DebugToolFragment.this.createButton(title, clickListener, contentLayout);
                                }
                            }.show(rootView);
                            dismiss();
                        }
                    }
                });
                // Opens the eNurse page with an empty type string and no extra Bundle.
                createButton("current eNurse", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            IntentManager.Page.go2ENursePage(getContext(), "", null);
                        }
                    }
                });
                // Forwards this fragment's arguments to the old page. The "fragment" key is absent
                // if the From row code already ran.
                createButton("Old eNurse list", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                                    ENurseSelectionTabFragment.class, DebugToolFragment.this.getArguments(), 0);
                        }
                    }
                });
                createButton("Old eNurse v2", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                                    ENurseTabFragment.class, DebugToolFragment.this.getArguments(), 0);
                        }
                    }
                });
                // Each choice sets the static CheckUpMonthView.oneDotOnly immediately and stores
                // the inverse flag in DebugPrefs. "One Dot" sets oneDotOnly true and more dots
                // false.
                createButton("more dots in Calendar" + (DebugPrefs.getInstance(getContext()).isMoreDotsInCalendar() ? "(Yes)" : "(No)"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getActivity() != null) {
                                    TrusperUtils.getChooseDialog(getContext(), "Show more dots",
                                            "Show more dots in the calendar? Restart will reset this.", "One Dot", "Multi Dots",
                                            () -> {
                                                CheckUpMonthView.oneDotOnly = true;
                                                DebugPrefs.getInstance(getContext()).setMoreDotsInCalendar(false);
                                                finishInstantly();
                                            }, () -> {
                                                CheckUpMonthView.oneDotOnly = false;
                                                DebugPrefs.getInstance(getContext()).setMoreDotsInCalendar(true);
                                                finishInstantly();
                                            }).show();
                                }
                            }
                        });
                // The same read, choose, write and close pattern as the main toggles. The label
                // reads the flag when the submenu is built.
                createButton("eNurse Show calendar all" + (DebugPrefs.getInstance(getContext()).isShowENurseCalendarAll() ? "(Yes)" : "(No)"), view -> {
                    boolean enableShowENurseCalendarAll = DebugPrefs.getInstance(getContext()).isShowENurseCalendarAll();
                    TrusperUtils.getChooseDialog(getContext(), "eNurse Show Calendar All?",
                            String.format("if enabled will show all calendars if the check-up has been started, " +
                                            "no matter whether the product hasn't been bought or not.\n" +
                                            "Currently is %s.",
                                    enableShowENurseCalendarAll ? "enabled" : "disabled"),
                            "disable", "enabled", () -> {
                                DebugPrefs.getInstance(getContext()).setShowENurseCalendarAll(false);
                                finishInstantly();
                            }, () -> {
                                DebugPrefs.getInstance(getContext()).setShowENurseCalendarAll(true);
                                finishInstantly();
                            }).show();
                });

                // The label shows both the system default zone ID and the stored local time zone
                // from DebugPrefs.
                createButton("Timezone system: " + TimeZone.getDefault().getID()
                        + ", local: " + DebugPrefs.getInstance(ChajiApplication.getInstance()).getLocalTimeZone(), view -> {
                    DebugTools.showInputDialog(getContext(), "Timezone Set", "Set new Timezone?", "",
                            "America/Los_Angeles", "Ok", "Cancel", new LoginRunnable() {
                                @Override
                                public void run() {
                                    super.run();
                                    if (obj instanceof String) {
                                        String timezone = (String) obj;
                                        if (!TextUtils.isEmpty(timezone)) {
                                            // A non-empty entry must be one of
                                            // TimeZone.getAvailableIDs, otherwise a toast is shown
                                            // and nothing is stored. An empty entry skips this
                                            // check and is stored as is.
                                            String[] availableIDs = TimeZone.getAvailableIDs();
                                            if (availableIDs != null && !Arrays.asList(availableIDs).contains(timezone)) {
                                                TrusperUtils.showDebugToast("Invalid timezone: " + timezone);
                                                return;
                                            }
                                        }
                                        // After storing, only this submenu is dismissed; the debug
                                        // screen stays open.
                                        DebugPrefs.getInstance(ChajiApplication.getInstance()).setLocalTimeZone(timezone);
                                        dismiss();
                                    }
                                }
                            }, null);
                });
            }

            // Lets every button in this submenu land in the popup's contentLayout instead of the
            // fragment's list.
            public Button createButton(String title, View.OnClickListener clickListener) {
                return DebugToolFragment.this.createButton(title, clickListener, contentLayout);
            }
        }.show(view);
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in createButtons on the same activity. It runs before
        // super.onDestroy, while getActivity still returns the host.
        getActivity().unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }
}
