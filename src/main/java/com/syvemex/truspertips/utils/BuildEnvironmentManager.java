/*
 * Works out which environment the app talks to and what it sends with each request. Server
 * addresses and keys are computed again on every getter call from system properties or environment
 * variables. The environment code is read once, when getInstance first builds the singleton, and
 * can later be swapped by DebugBuildEnvironment.changeEnvironment, which also saves it through
 * DebugPrefs. The header getters combine debug overrides from the nested class's static fields
 * with build and device values.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvemex.truspertips.BuildConfig;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.debug.DebugPrefs;

import java.util.Locale;

/**
 * Server addresses, header values and SDK keys of the current environment.
 *
 * Where the servers are comes from a setting, never from the code: the system property
 * "musely.server" (or the environment variable MUSELY_SERVER) holds the root of a server, for
 * example a local stand-in, and each server lives under a path of it that holds "musely":
 * root + "/musely/teapot", "/musely/teashop/", "/musely/teadoc/", "/musely/heydoc/",
 * "/musely/klaviyo/", "/musely/web", "/musely/m". A property "musely.server.&lt;name&gt;"
 * (teapot, teashop, teadoc, heydoc, klaviyo, web, mobile) replaces one address whole. With no
 * setting the root is http://localhost.
 *
 * The environment ("p" production, "s" staging, "d" dev) is sent in the X-TP-ENV header. It comes
 * from the debug switch (DebugPrefs, changed through DebugBuildEnvironment.changeEnvironment), else
 * from the property "musely.env", else "p".
 *
 * The teapot, web and mobile addresses have no trailing '/', because the code joins them with
 * paths that start with '/'; the addresses only used as Retrofit base URLs end in '/'.
 */
public class BuildEnvironmentManager {

    public static final String SERVER_PROPERTY = "musely.server";
    public static final String ENV_PROPERTY = "musely.env";
    public static final String DEFAULT_SERVER_ROOT = "http://localhost";

    public static final String ENV_PRODUCTION = "p";
    public static final String ENV_STAGING = "s";
    public static final String ENV_DEV = "d";

    private static BuildEnvironmentManager instance;

    private String environment;

    /**
     * Creation is synchronized and lazy, so concurrent first calls share one instance. The
     * environment is filled right after construction, so readEnvironment runs once per process;
     * later changes to the property or the prefs are not seen unless changeEnvironment is called.
     */
    public static synchronized BuildEnvironmentManager getInstance() {
        if (instance == null) {
            instance = new BuildEnvironmentManager();
            instance.environment = readEnvironment();
        }
        return instance;
    }

    /**
     * A non-empty DebugPrefs value wins, then the musely.env property, then production. Having no
     * application context yet, or an exception from the prefs, just falls through to the next
     * source, so a failing prefs read does not stop startup.
     */
    private static String readEnvironment() {
        String env = null;
        Context context = ChajiApplication.getContext();
        if (context != null) {
            try {
                env = DebugPrefs.getInstance(context).getEnvironmentType();
            } catch (Exception e) {
                env = null;
            }
        }
        if (TextUtils.isEmpty(env)) {
            env = System.getProperty(ENV_PROPERTY);
        }
        return TextUtils.isEmpty(env) ? ENV_PRODUCTION : env;
    }

    /**
     * Looks up the dotted property first, then an environment variable named by upper-casing the
     * name and turning dots into underscores; for example, musely.server.teapot becomes
     * MUSELY_SERVER_TEAPOT. Empty values count as missing, so callers get either null or the
     * trimmed value.
     */
    private static String setting(String name) {
        String value = System.getProperty(name);
        if (TextUtils.isEmpty(value)) {
            value = System.getenv(name.toUpperCase(Locale.US).replace('.', '_'));
        }
        return TextUtils.isEmpty(value) ? null : value.trim();
    }

    private static String serverRoot() {
        String root = setting(SERVER_PROPERTY);
        if (root == null) {
            root = DEFAULT_SERVER_ROOT;
        }
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        return root;
    }

    /**
     * A per-server override replaces the whole URL; otherwise the root, "/musely/" and the path
     * are joined. All trailing slashes are then removed and exactly one is added back when slash
     * is true, so "x/" and "x" give the same result. For example, with no settings and root R,
     * address("teashop", "teashop", true) gives R + "/musely/teashop/".
     */
    private static String address(String name, String path, boolean slash) {
        String url = setting(SERVER_PROPERTY + "." + name);
        if (url == null) {
            url = serverRoot() + "/musely/" + path;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return slash ? url + "/" : url;
    }

    /** teapot API root, joined with "/tp/r1/..." by the callers. */
    public String getTeapotServerAddress() {
        return address("teapot", "teapot", false);
    }

    /** Web pages of the site (share links, settings pages). */
    public String getTeapotWebServerAddress() {
        return address("web", "web", false);
    }

    /** Mobile web pages shown inside the app. */
    public String getTeapotMobileServerAddress() {
        return address("mobile", "m", false);
    }

    public String getTeashopServerAddress() {
        return address("teashop", "teashop", true);
    }

    public String getTeaDoctorServerAddress() {
        return address("teadoc", "teadoc", true);
    }

    public String getHeyDoctorServerAddress() {
        return address("heydoc", "heydoc", true);
    }

    public String getKlaviyoServerAddress() {
        return address("klaviyo", "klaviyo", true);
    }

    public String getTeapotHeaderEnvironment() {
        return environment;
    }

    /**
     * The comparison ignores case, so "D" set through the property also counts as dev, while
     * getTeapotHeaderEnvironment returns the value exactly as stored.
     */
    public boolean isDev() {
        return ENV_DEV.equalsIgnoreCase(environment);
    }

    /**
     * The first read of DebugBuildEnvironment's static field runs its static initializer, which
     * loads the overrides from DebugPrefs.
     */
    public String getTeapotHeaderDevice() {
        if (!TextUtils.isEmpty(DebugBuildEnvironment.teapotHeaderDevice)) {
            return DebugBuildEnvironment.teapotHeaderDevice;
        }
        return "a";
    }

    public String getTeapotHeaderVersionCode() {
        if (!TextUtils.isEmpty(DebugBuildEnvironment.teapotHeaderVersionCode)) {
            return DebugBuildEnvironment.teapotHeaderVersionCode;
        }
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public String getTeapotHeaderLocale() {
        return Locale.getDefault().toString();
    }

    public String getTeapotHeaderClient() {
        return "android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + BuildConfig.VERSION_NAME;
    }

    /** An id of this install, kept across runs. */
    public String getTeapotHeaderUnique() {
        Context context = ChajiApplication.getContext();
        String id = null;
        if (context != null) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        // Returns "unknown" when there is no application context, when the secure-settings lookup
        // throws, or when the id is empty.
        return TextUtils.isEmpty(id) ? "unknown" : id;
    }

    public String getFacebookAppId() {
        return keySetting("facebook", "0");
    }

    public String getStripeKey() {
        return keySetting("stripe", "pk_test_placeholder");
    }

    public String getBraintreeKey() {
        return keySetting("braintree", "sandbox_placeholder");
    }

    public String getBraintreeMerchantId() {
        return keySetting("braintree.merchant", "merchant");
    }

    public String getYoutubeKey() {
        return keySetting("youtube", "");
    }

    /** The session token sent before the guest login answers; empty by default. */
    public String getDefaultAnonymousUserSessionToken() {
        return keySetting("anonymous.token", "");
    }

    /**
     * Keys come from musely.key.<name> or MUSELY_KEY_<NAME>. An absent or empty setting gives the
     * default, so a key cannot be set to empty through settings.
     */
    private static String keySetting(String name, String def) {
        String value = setting("musely.key." + name);
        return value == null ? def : value;
    }

    /**
     * The debug switch: overrides kept by the debug panel.
     */
    public static class DebugBuildEnvironment {

        public static String teapotHeaderDevice;
        public static String teapotHeaderVersionCode;

        static {
            // Runs once, when the nested class is first used. Without a context, or if DebugPrefs
            // fails, both fields stay null and the header getters use their defaults.
            Context context = ChajiApplication.getContext();
            if (context != null) {
                try {
                    teapotHeaderDevice = DebugPrefs.getInstance(context).getTeapotHeaderDevice();
                    teapotHeaderVersionCode = DebugPrefs.getInstance(context).getTeapotHeaderVersionCode();
                } catch (Exception e) {
                    LogUtils.w("BuildEnvironmentManager", "debug prefs: " + e.getMessage());
                }
            }
        }

        /**
         * Switches to the environment ("p", "s" or "d") and keeps it for the next start.
         */
        public static void changeEnvironment(String env) {
            // An empty argument means production, which matches readEnvironment's fallback.
            if (TextUtils.isEmpty(env)) {
                env = ENV_PRODUCTION;
            }
            Context context = ChajiApplication.getContext();
            if (context != null) {
                // Saving is skipped when there is no context, but the in-memory value below still
                // changes for this run.
                DebugPrefs.getInstance(context).setEnvironmentType(env);
            }
            // getInstance() may create the singleton here. Its readEnvironment result is then
            // replaced by env at once.
            getInstance().environment = env;
        }
    }
}
