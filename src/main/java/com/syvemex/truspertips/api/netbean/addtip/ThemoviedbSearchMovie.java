/*
 * Carries one movie search hit (id, image URL, release date and title), read from flat JSON keys
 * that match the field names and adjustable through setters.
 */
package com.syvemex.truspertips.api.netbean.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class ThemoviedbSearchMovie implements Serializable {
    private Integer id;
    private String page_img_url;
    private String release_date;
    private String title;

    public ThemoviedbSearchMovie() {
    }

    public ThemoviedbSearchMovie(JSONObject json) {
        if (json == null) {
            return;
        }
        // id is an Integer so that null can mean "no id". A present but non-numeric value such as
        // "abc" still passes the null check, and optInt turns it into 0.
        if (!json.isNull("id")) {
            this.id = json.optInt("id");
        }
        if (!json.isNull("page_img_url")) {
            this.page_img_url = json.optString("page_img_url");
        }
        // release_date is kept as the raw text received, with no date parsing.
        if (!json.isNull("release_date")) {
            this.release_date = json.optString("release_date");
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPage_img_url() {
        return page_img_url;
    }

    public void setPage_img_url(String page_img_url) {
        this.page_img_url = page_img_url;
    }

    public String getRelease_date() {
        return release_date;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
