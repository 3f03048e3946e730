/*
 * Reads one music track result from JSON: artist, collection and track names and ids, artwork URLs
 * at three sizes, a preview URL, a track view URL and a release date. Two boolean flags, add and
 * play, are read from JSON and also have setters. Every field except artistId has a setter, so a
 * result can be changed after parsing. Unlike id, which defaults to 0, trackId is a boxed Long, so
 * a missing value shows as null.
 */
package com.syvemex.truspertips.api.netbean.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class ItunesSearchMusic implements Serializable {
    private String artistId;
    private String artistName;
    private String artworkUrl100;
    private String artworkUrl30;
    private String artworkUrl60;
    private String collectionName;
    private long id;
    private String previewUrl;
    private String releaseDate;
    /**
     * Boxed, unlike id, so it can hold null.
     */
    private Long trackId;
    private String trackName;
    private String trackViewUrl;
    private boolean add;
    private boolean play;

    public ItunesSearchMusic() {
    }

    /**
     * Every string field follows one rule: a missing or JSON-null key leaves null, and any other
     * value is kept in its string form, so a numeric artistId such as 909 becomes "909".
     */
    public ItunesSearchMusic(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("artistId")) {
            this.artistId = json.optString("artistId");
        }
        if (!json.isNull("artistName")) {
            this.artistName = json.optString("artistName");
        }
        if (!json.isNull("artworkUrl100")) {
            this.artworkUrl100 = json.optString("artworkUrl100");
        }
        if (!json.isNull("artworkUrl30")) {
            this.artworkUrl30 = json.optString("artworkUrl30");
        }
        if (!json.isNull("artworkUrl60")) {
            this.artworkUrl60 = json.optString("artworkUrl60");
        }
        if (!json.isNull("collectionName")) {
            this.collectionName = json.optString("collectionName");
        }
        this.id = json.optLong("id", this.id);
        if (!json.isNull("previewUrl")) {
            this.previewUrl = json.optString("previewUrl");
        }
        if (!json.isNull("releaseDate")) {
            this.releaseDate = json.optString("releaseDate");
        }
        // This guard is what leaves trackId null instead of 0 when the key is absent; a value that
        // is present but not numeric still becomes 0L through optLong.
        if (!json.isNull("trackId")) {
            this.trackId = json.optLong("trackId");
        }
        if (!json.isNull("trackName")) {
            this.trackName = json.optString("trackName");
        }
        if (!json.isNull("trackViewUrl")) {
            this.trackViewUrl = json.optString("trackViewUrl");
        }
        // optBoolean also accepts the strings "true" and "false" in any case; any other value, or
        // a missing key, keeps false.
        this.add = json.optBoolean("add", this.add);
        this.play = json.optBoolean("play", this.play);
    }

    public String getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtworkUrl100() {
        return artworkUrl100;
    }

    public void setArtworkUrl100(String artworkUrl100) {
        this.artworkUrl100 = artworkUrl100;
    }

    public String getArtworkUrl30() {
        return artworkUrl30;
    }

    public void setArtworkUrl30(String artworkUrl30) {
        this.artworkUrl30 = artworkUrl30;
    }

    public String getArtworkUrl60() {
        return artworkUrl60;
    }

    public void setArtworkUrl60(String artworkUrl60) {
        this.artworkUrl60 = artworkUrl60;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public Long getTrackId() {
        return trackId;
    }

    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getTrackViewUrl() {
        return trackViewUrl;
    }

    public void setTrackViewUrl(String trackViewUrl) {
        this.trackViewUrl = trackViewUrl;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
