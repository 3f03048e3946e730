/*
 * Reads the visitId argument from a Bundle, accepting any stored type by converting it with
 * String.valueOf. It also offers an int form that gives 0 for missing, empty or non-numeric
 * values.
 */
package com.syvemex.truspertips.utils;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Reads the visit id that pages pass along in their arguments, as "visitId" (a number or text).
 */
public class MuselyUtils {

    public static final String KEY_VISIT_ID = "visitId";

    public static String getVisitIdStr(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(KEY_VISIT_ID)) {
            return null;
        }
        Object value = bundle.get(KEY_VISIT_ID);
        return value == null ? null : String.valueOf(value);
    }

    /** The visit id as a number; 0 when missing or not a number. */
    public static int getVisitIdInt(Bundle bundle) {
        String str = getVisitIdStr(bundle);
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            // Trimming first lets " 12 " parse as 12. A value too large for an int, such as
            // 3000000000, throws here and also gives 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
