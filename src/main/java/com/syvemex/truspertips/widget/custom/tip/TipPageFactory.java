/*
 * Holds the numeric page kinds that pages store in their type and name as text, and picks the page
 * class for a media item from its media type code.
 */
package com.syvemex.truspertips.widget.custom.tip;

import android.content.Context;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;

/**
 * Page kinds of a tip and the page view for a media item.
 */
public class TipPageFactory {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_PRODUCT = 3;
    public static final int TYPE_MULTI_PRODUCT = 4;
    public static final int TYPE_PRODUCT_URL = 5;
    public static final int TYPE_MMB = 6;

    /** Name of a page kind for analytics. */
    public static String getPageTypeStr(int type) {
        // Any number outside 1..6 gives "Unknown".
        switch (type) {
            case TYPE_IMAGE:
                return "Photo";
            case TYPE_VIDEO:
                return "Video";
            case TYPE_PRODUCT:
                return "Product";
            case TYPE_MULTI_PRODUCT:
                return "Multi Product";
            case TYPE_PRODUCT_URL:
                return "Product URL";
            case TYPE_MMB:
                return "Movie/Music/Book";
            default:
                return "Unknown";
        }
    }

    /** The page for one media item of a tip, by its media type. */
    public static BaseTipPageView createPage(Context context, MediaIdentifier media) {
        // A null media item gives a null type, which matches none of the codes below.
        String type = media == null ? null : media.getlMediaType();
        if ("v".equals(type) || "y".equals(type)) {
            return new TipVideoPageView(context);
        }
        if ("tp".equals(type) || "mp".equals(type)) {
            // A product code picks the grid page only for more than one sub-item: three sub-items
            // give the multi-product page, one or none the single product page.
            if (media.getMediaIdentifierList() != null && media.getMediaIdentifierList().size() > 1) {
                return new TipMultiProductPageView(context);
            }
            return new TipProductPageView(context);
        }
        if ("su".equals(type)) {
            return new TipProductUrlPageView(context);
        }
        if ("tm".equals(type) || "is".equals(type) || "ab".equals(type)) {
            return new TipMMBPageView(context);
        }
        // Unlisted codes and a null item get the image page.
        return new TipImagePageView(context);
    }
}
