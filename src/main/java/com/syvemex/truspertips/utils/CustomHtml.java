/*
 * Converts HTML into a Spanned through HtmlCompat in legacy mode and adds custom tags for absolute
 * text size, relative text scale and bullets. When a custom tag opens, the handler drops a
 * zero-length marker object at the current end of the output. When the tag closes, it finds the
 * latest marker of that kind, removes it and lays the real span from the marker's position to the
 * current end. Size and scale values come from the tag name itself, so a tag named sp14 gives 14
 * and scale1.5 gives 1.5.
 */
package com.syvemex.truspertips.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.RelativeSizeSpan;

import androidx.core.text.HtmlCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.XMLReader;

public class CustomHtml
{

    protected static final String TAG_SCALE = "scale";
    protected static final String TAG_BULLET = "bullet";
    protected static final String TAG_SP = "sp";
    protected static final String TAG_IMAGE = "image";

    protected static Set<String> supportedTags = new HashSet<>(Arrays.asList("br", "p", "ul", "li", "div", "span", "strong", "b", "em", "cite", "dfn", "i", "big", "small", "font", "blockquote", "tt", "a", "u", "del", "s", "strike", "sup", "sub", "h1", "h2", "h3", "h4", "h5", "h6", "img", TAG_SP, TAG_SCALE, TAG_BULLET, TAG_IMAGE));

    public CustomHtml()
    {

    }

    public static class CustomTagHandler implements Html.TagHandler
    {

        protected HashMap<String, Object> defaults;

        public CustomTagHandler()
        {

        }

        /**
         * Copies the given map into a new HashMap, so later changes to the caller's map do not
         * reach this handler. A null map leaves defaults empty but non-null, while the no-arg
         * constructor leaves defaults null.
         */
        public CustomTagHandler(Map<String, Object> defaults)
        {
            this();

            this.defaults = new HashMap<>();

            if (defaults != null) {
                this.defaults.putAll(defaults);
            }
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
        {

            // Lowercasing lets SP14 and sp14 both match the prefix checks below.
            tag = tag.toLowerCase();

            if (opening) {
                if (tag.startsWith(TAG_SP)) {
                    // The parsed float is truncated, so sp14.7 gives 14. A value that is 0 or
                    // below, or that fails to parse, opens no marker.
                    int sp = (int) stripTagPrefix(tag, TAG_SP);

                    if (sp > 0) {
                        CustomHtml.start(output, new SP(sp));
                    }
                } else if (tag.startsWith(TAG_SCALE)) {
                    float scale = stripTagPrefix(tag, TAG_SCALE);

                    if (scale > 0) {
                        CustomHtml.start(output, new Scale(scale));
                    }
                } else if (tag.equalsIgnoreCase(TAG_BULLET)) {
                    CustomHtml.start(output, new Bullet());
                }
            } else {
                // Closing tags reuse the prefix checks, so the number on a closing tag is ignored
                // and the size comes from the marker stored at opening.
                if (tag.startsWith(TAG_SP)) {
                    endSP(output);
                } else if (tag.startsWith(TAG_SCALE)) {
                    endScale(output);
                } else if (tag.startsWith(TAG_BULLET)) {
                    CustomHtml.end(output, Bullet.class, new BulletSpan());
                }
            }
        }

    }

    public static Spanned fromHtml(String html)
    {
        // Passes a null defaults map, which CustomTagHandler turns into an empty one.
        return fromHtml(html, null);
    }

    public static Spanned fromHtml(String html, Map<String, Object> defaults)
    {
        // Legacy mode is the HtmlCompat mode that separates block-level elements with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, null, new CustomTagHandler(defaults));
    }

    /**
     * Returns the positive number that follows prefix in tag. For example, scale0.8 gives 0.8,
     * while scale-2, scalex and a bare scale all give 0. The result is also 0 when either string
     * is empty or the tag lacks the prefix.
     */
    private static float stripTagPrefix(String tag, String prefix)
    {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(prefix)) {
            return 0;
        }

        tag = tag.toLowerCase();
        prefix = prefix.toLowerCase();

        if (tag.startsWith(prefix)) {
            tag = tag.substring(prefix.length());

            if (!TextUtils.isEmpty(tag)) {
                try {
                    float f = Float.parseFloat(tag);

                    return f > 0 ? f : 0;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * These are marker classes. SP and Scale carry the value parsed at opening and Bullet carries
     * nothing; they sit in the text only between an open tag and its close, so getLast can find
     * them by class.
     */
    private static class SP
    {

        private int sp;

        public SP(int sp)
        {
            this.sp = sp;
        }
    }

    private static class Scale
    {

        private float scale;

        public Scale(float scale)
        {
            this.scale = scale;
        }
    }

    private static class Bullet
    {

    }

    private static void endSP(Editable text)
    {
        SP sp = CustomHtml.getLast(text, SP.class);

        if (sp != null) {
            // The true flag makes the size be read in dip units. The span covers only the text
            // appended since the tag opened.
            CustomHtml.setSpanFromMark(text, sp, new AbsoluteSizeSpan(sp.sp, true));
        }
    }

    private static void endScale(Editable text)
    {
        Scale scale = CustomHtml.getLast(text, Scale.class);

        if (scale != null) {
            // RelativeSizeSpan multiplies the surrounding size, so 1.5 makes the text 50% larger
            // and 0.5 halves it.
            CustomHtml.setSpanFromMark(text, scale, new RelativeSizeSpan(scale.scale));
        }
    }

    private static void start(Editable text, Object mark)
    {
        int len = text.length();
        // A zero-length SPAN_MARK_MARK span stays at its original offset while text is appended
        // there, so getSpanStart later still reports where the tag opened.
        text.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
    }

    private static void end(Editable text, Class<?> kind, Object replaceWith)
    {
        int len = text.length();
        Object mark = getLast(text, kind);

        if (mark != null) {
            setSpanFromMark(text, mark, replaceWith);
        }
    }

    /**
     * Takes the last matching span as the most recently opened marker, so nested tags of the same
     * kind close innermost first. Returns null when no marker of that kind is open.
     */
    private static <T> T getLast(Spanned text, Class<T> kind)
    {
        T[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }

    private static void setSpanFromMark(Spannable text, Object mark, Object... spans)
    {
        // The start is read before removeSpan, because a removed span no longer has a position.
        int start = text.getSpanStart(mark);
        text.removeSpan(mark);
        int end = text.length();

        // An empty tag body, such as <sp14></sp14>, adds no span, but its marker is still removed.
        if (start != end) {
            for (Object span : spans) {
                text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

}
