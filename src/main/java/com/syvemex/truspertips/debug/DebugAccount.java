/*
 * Holds a quick-login account for the debug panel: environment flag, email, password, use count,
 * last use time and memo. getUniqueKey joins environment and email, parseString reads the old
 * colon-separated text, and toString gives the list label.
 */
package com.syvemex.truspertips.debug;

import android.text.TextUtils;

/**
 * An account the debug panel remembers for quick logins: one per environment ("0" dev, "1" other)
 * and email, with how often and when it was last used and a memo.
 */
public class DebugAccount {

    public boolean dev;
    public String email;
    public String password;
    public String memo;
    public int counts;
    public long lastTime;

    public DebugAccount() {
    }

    public DebugAccount(boolean dev, String email, String password) {
        this.dev = dev;
        this.email = email;
        this.password = password;
    }

    /** "0:email" in dev, "1:email" otherwise. */
    public String getUniqueKey() {
        return (dev ? "0" : "1") + ":" + email;
    }

    /**
     * An account from the old stored form "0:email:password" (or "1:..."); null when the text has
     * another form.
     */
    public static DebugAccount parseString(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        String[] parts = string.split(":", 3);
        if (parts.length < 3 || !("0".equals(parts[0]) || "1".equals(parts[0])) || TextUtils.isEmpty(parts[1])) {
            return null;
        }
        return new DebugAccount("0".equals(parts[0]), parts[1], parts[2]);
    }

    @Override
    public String toString() {
        return getUniqueKey() + " (" + counts + ")" + (TextUtils.isEmpty(memo) ? "" : " " + memo);
    }
}
