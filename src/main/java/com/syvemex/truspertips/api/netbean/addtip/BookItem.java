/*
 * Reads a book search result from JSON: an asin, author and title, a detail page URL, three image
 * URLs with their sizes, and a nested Detail holding ISBN and description text. Strings stay null
 * and numbers stay 0 when their key is absent. The Detail is built only when "detail" holds an
 * object. Setters exist for the text fields, the URLs and the id, while the image sizes and the
 * Detail can only be filled from JSON.
 */
package com.syvemex.truspertips.api.netbean.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class BookItem implements Serializable {
    private String asin;
    private String author;
    private Detail detail;
    private String detailPageURL;
    private long id;
    private int largeImageHeight;
    private int largeImageWidth;
    private int mediumImageHeight;
    private String mediumImageURL;
    private int mediumImageWidth;
    private int smallImageHeight;
    private String smallImageURL;
    private int smallImageWidth;
    private String title;
    private String largeImageURL;

    public BookItem() {
    }

    /**
     * Each key is read on its own, so a partial object yields a partly filled item and raises no
     * error.
     */
    public BookItem(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("asin")) {
            this.asin = json.optString("asin");
        }
        if (!json.isNull("author")) {
            this.author = json.optString("author");
        }
        // Detail's constructor does not check for null itself, so this guard is what keeps it from
        // being called without an object.
        if (json.optJSONObject("detail") != null) {
            this.detail = new Detail(json.optJSONObject("detail"));
        }
        if (!json.isNull("detailPageURL")) {
            this.detailPageURL = json.optString("detailPageURL");
        }
        // A missing or non-numeric id or image size leaves 0, so callers cannot tell an unknown
        // size from a zero one.
        this.id = json.optLong("id", this.id);
        this.largeImageHeight = json.optInt("largeImageHeight", this.largeImageHeight);
        this.largeImageWidth = json.optInt("largeImageWidth", this.largeImageWidth);
        this.mediumImageHeight = json.optInt("mediumImageHeight", this.mediumImageHeight);
        if (!json.isNull("mediumImageURL")) {
            this.mediumImageURL = json.optString("mediumImageURL");
        }
        this.mediumImageWidth = json.optInt("mediumImageWidth", this.mediumImageWidth);
        this.smallImageHeight = json.optInt("smallImageHeight", this.smallImageHeight);
        if (!json.isNull("smallImageURL")) {
            this.smallImageURL = json.optString("smallImageURL");
        }
        this.smallImageWidth = json.optInt("smallImageWidth", this.smallImageWidth);
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        if (!json.isNull("largeImageURL")) {
            this.largeImageURL = json.optString("largeImageURL");
        }
    }

    public String getAsin() {
        return asin;
    }

    public void setAsin(String asin) {
        this.asin = asin;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Detail getDetail() {
        return detail;
    }

    public String getDetailPageURL() {
        return detailPageURL;
    }

    public void setDetailPageURL(String detailPageURL) {
        this.detailPageURL = detailPageURL;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLargeImageHeight() {
        return largeImageHeight;
    }

    public int getLargeImageWidth() {
        return largeImageWidth;
    }

    public int getMediumImageHeight() {
        return mediumImageHeight;
    }

    public String getMediumImageURL() {
        return mediumImageURL;
    }

    public void setMediumImageURL(String mediumImageURL) {
        this.mediumImageURL = mediumImageURL;
    }

    public int getMediumImageWidth() {
        return mediumImageWidth;
    }

    public int getSmallImageHeight() {
        return smallImageHeight;
    }

    public String getSmallImageURL() {
        return smallImageURL;
    }

    public void setSmallImageURL(String smallImageURL) {
        this.smallImageURL = smallImageURL;
    }

    public int getSmallImageWidth() {
        return smallImageWidth;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLargeImageURL(String largeImageURL) {
        this.largeImageURL = largeImageURL;
    }

    /** Details of a book: ISBN and description. */
    public static class Detail implements Serializable {
        private String isbn;
        private String content;

        public Detail() {
        }

        /**
         * Unlike the other constructors, this one needs a non-null json because it calls isNull
         * directly. A missing or JSON-null key gives null; any other value is stored in its string
         * form.
         */
        public Detail(JSONObject json) {
            isbn = json.isNull("isbn") ? null : json.optString("isbn");
            content = json.isNull("content") ? null : json.optString("content");
        }

        public String getIsbn() {
            return isbn;
        }

        public String getContent() {
            return content;
        }
    }
}
