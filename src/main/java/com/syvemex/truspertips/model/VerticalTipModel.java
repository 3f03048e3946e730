/*
 * Describes one row of the tip detail list by a TYPE plus the tip and page media it shows.
 * getTypeByMediaIdentifier chooses a page row type from a media's type and class, and getEnum
 * turns the adapter's int view type back into a constant, so the two must agree on ordinals.
 */
package com.syvemex.truspertips.model;

import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.Constants;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the vertical tip detail list: a page of the tip (picture, video, product, ...), a
 * header, the comments section, or a following tip. The adapter uses TYPE's ordinal as view type.
 */
public class VerticalTipModel implements Serializable {

    /**
     * Order matters: reordering or removing constants changes the ordinals used as view types, so
     * new ones belong at the end.
     */
    public enum TYPE {
        TYPE_COMMON_HEADER, TYPE_MOVIE, TYPE_BOOK, TYPE_SONG, TYPE_PRODUCT, TYPE_MULTI_PRODUCT,
        TYPE_PRODUCT_URL, TYPE_PICTURE, TYPE_VIDEO, TYPE_YOUTUBE, TYPE_TEXT, TYPE_NORMAL_TIP,
        TYPE_NORMAL_TIP_VIDEO, TYPE_NORMAL_TIP_FB_AD, TYPE_PRESENTATION_WEBVIEW, TYPE_COMMENT_SECTION,
        TYPE_FAN_ADS, TYPE_PRODUCT_HEADER, TYPE_INFO, TYPE_RELATED_TIP_HEADER;

        /** The constant for a view type (an ordinal); null when out of range. */
        public static TYPE getEnum(int ordinal) {
            TYPE[] values = values();
            // values() gives a fresh array each call; e.g. 0 gives TYPE_COMMON_HEADER, 19
            // TYPE_RELATED_TIP_HEADER, and 20 or -1 null.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
        }
    }

    /** Extra payload of some rows: the page URL of a web view row, the native ad of an ad row. */
    public transient Object extraObj;
    public boolean hideTipTitle;
    private MediaIdentifier mediaIdentifier;
    private MessageData messageData;
    private TYPE pageType;

    public VerticalTipModel() {
    }

    public VerticalTipModel(TYPE pageType) {
        this.pageType = pageType;
    }

    /** The row type that shows one page (media) of a tip; TYPE_TEXT when the media is unknown. */
    public static TYPE getTypeByMediaIdentifier(MediaIdentifier mediaIdentifier) {
        // No media means a plain text page.
        if (mediaIdentifier == null) {
            return TYPE.TYPE_TEXT;
        }
        String mediaType = mediaIdentifier.getlMediaType();
        String mediaClass = mediaIdentifier.getlMediaClass();
        // Checks run in order and the first match wins, so a YouTube media type gives TYPE_YOUTUBE
        // even when the class says movie.
        if (Constants.MEDIATYPE_VIDEO_YOUTUDE.equals(mediaType)) {
            return TYPE.TYPE_YOUTUBE;
        }
        if (Constants.MEDIATYPE_TMDB_MOVIE.equals(mediaType) || Constants.MEDIACLASS_MOVIE.equals(mediaClass)) {
            return TYPE.TYPE_MOVIE;
        }
        if (Constants.MEDIATYPE_AMAZON_BOOK.equals(mediaType) || Constants.MEDIACLASS_BOOK.equals(mediaClass)) {
            return TYPE.TYPE_BOOK;
        }
        if (Constants.MEDIATYPE_ITUNES_SONG.equals(mediaType) || Constants.MEDIACLASS_MUSIC.equals(mediaClass)) {
            return TYPE.TYPE_SONG;
        }
        // Tested before products, so a product URL type never falls into the product branch.
        if (Constants.MEDIATYPE_PRODUCT_URL.equals(mediaType)) {
            return TYPE.TYPE_PRODUCT_URL;
        }
        if (Constants.MEDIATYPE_PRODUCT.equals(mediaType) || Constants.MEDIATYPE_MARKET_PRODUCT.equals(mediaType)
                || Constants.MEDIACLASS_PRODUCT.equals(mediaClass)) {
            List<MediaIdentifier> products = mediaIdentifier.getMediaIdentifierList();
            // More than one entry in the media list gives the multi-product row; a null list or
            // one of 0 or 1 entries gives a single product.
            return products != null && products.size() > 1 ? TYPE.TYPE_MULTI_PRODUCT : TYPE.TYPE_PRODUCT;
        }
        if (Constants.MEDIATYPE_VIDEO_MP4.equals(mediaType) || Constants.MEDIACLASS_VIDEO.equals(mediaClass)) {
            return TYPE.TYPE_VIDEO;
        }
        // Any media left with a large URL counts as a picture, whatever its class; media with
        // neither falls through to text.
        if (Constants.MEDIACLASS_PICTURE.equals(mediaClass) || !TextUtils.isEmpty(mediaIdentifier.getLargeURL())) {
            return TYPE.TYPE_PICTURE;
        }
        return TYPE.TYPE_TEXT;
    }

    public MediaIdentifier getMediaIdentifier() {
        return mediaIdentifier;
    }

    public void setMediaIdentifier(MediaIdentifier mediaIdentifier) {
        this.mediaIdentifier = mediaIdentifier;
    }

    public MessageData getMessageData() {
        return messageData;
    }

    public void setMessageData(MessageData messageData) {
        this.messageData = messageData;
    }

    public TYPE getPageType() {
        return pageType;
    }

    public void setPageType(TYPE pageType) {
        this.pageType = pageType;
    }
}
