/*
 * Fetches the feed text with HttpHelper and walks it with a pull parser. The parser keeps one open
 * JSON object per item or article element, plus the name of the element whose text is being read.
 * Recognized child text and image URL attributes go into that object, and at the element's end tag
 * the object becomes a PressArticle.
 */
package com.syvemex.truspertips.api.http;

import android.text.TextUtils;
import android.util.Xml;

import com.syvemex.truspertips.api.bean.PressArticle;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.AppConfigHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the press feed (an XML list of &lt;item&gt; or &lt;article&gt; elements with title, link or
 * url, image and source) from the address in the app config. Blocking.
 */
public class MuselyPressHandler {

    /**
     * A failed status, a missing result or an empty body gives an empty list; a network failure
     * throws IOException instead.
     */
    public List<PressArticle> parsePressXml() throws IOException, XmlPullParserException {
        HttpResponseResult result = HttpHelper.get(AppConfigHelper.getPressXmlUrl(), true, "application/xml", "application/xml, text/xml");
        if (result == null || result.getResultCode() < 200 || result.getResultCode() >= 300 || TextUtils.isEmpty(result.getResultData())) {
            return new ArrayList<>();
        }
        return parsePressXml(result.getResultData());
    }

    public List<PressArticle> parsePressXml(String xml) throws IOException, XmlPullParserException {
        List<PressArticle> articles = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        JSONObject article = null;
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                // Starting a new item or article before the previous one has closed replaces the
                // open object, which is then never added.
                if ("item".equalsIgnoreCase(tag) || "article".equalsIgnoreCase(tag)) {
                    article = new JSONObject();
                } else if (article != null && ("image".equalsIgnoreCase(tag) || "enclosure".equalsIgnoreCase(tag))
                        && parser.getAttributeValue(null, "url") != null) {
                    put(article, "image", parser.getAttributeValue(null, "url"));
                }
            } else if (event == XmlPullParser.TEXT && article != null && tag != null) {
                String text = parser.getText() == null ? "" : parser.getText().trim();
                // Whitespace-only text, such as indentation between elements, is skipped so that
                // it cannot overwrite a field.
                if (text.isEmpty()) continue;
                // Lowercased, so pubDate matches "pubdate". Date and description are stored, but
                // PressArticle reads only image, source, title and url.
                switch (tag.toLowerCase()) {
                    case "title":
                        put(article, "title", text);
                        break;
                    case "link":
                    case "url":
                        // link and url both fill url, and whichever text comes last wins.
                        put(article, "url", text);
                        break;
                    case "image":
                        put(article, "image", text);
                        break;
                    case "source":
                    case "publisher":
                        put(article, "source", text);
                        break;
                    case "date":
                    case "pubdate":
                        put(article, "date", text);
                        break;
                    case "description":
                        put(article, "description", text);
                        break;
                    default:
                        break;
                }
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if (article != null && ("item".equalsIgnoreCase(name) || "article".equalsIgnoreCase(name))) {
                    // An item with no recognized children still yields an article, with all its
                    // fields null.
                    articles.add(new PressArticle(article));
                    article = null;
                }
                // Clearing the tag on every end tag keeps text that follows a closed child from
                // being filed under that child.
                tag = null;
            }
        }
        return articles;
    }

    /**
     * A JSONException is logged and the key is left unset.
     */
    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
