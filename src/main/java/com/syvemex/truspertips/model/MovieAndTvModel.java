/*
 * Holds one hit of the movie search as a ThemoviedbSearchMovie or a Tv, with a MovieDetail or
 * TvDetail beside it. It has no parsing of its own: callers fill the public fields, and the nested
 * detail classes offer getters only.
 */
package com.syvemex.truspertips.model;

import com.syvemex.truspertips.api.netbean.addtip.ThemoviedbSearchMovie;

import java.io.Serializable;

/**
 * A movie or TV show found by the movie search of the old add-tip screens: either movie or tv is
 * set, with its details once they are loaded.
 */
public class MovieAndTvModel implements Serializable {
    /**
     * Nothing here keeps movie and tv exclusive; both may be null.
     */
    public ThemoviedbSearchMovie movie;
    public Tv tv;
    public MovieDetail movieDetail;
    public TvDetail tvDetail;

    public MovieAndTvModel() {
    }

    /**
     * The only setter on the outer class; tv and the details are assigned through the public
     * fields.
     */
    public void setMovie(ThemoviedbSearchMovie movie) {
        this.movie = movie;
    }

    /** A TV show as the search lists it. */
    public static class Tv implements Serializable {
        /**
         * Integer, so a show without id reads as null rather than 0.
         */
        private Integer id;
        private String name;
        private String first_air_date;
        private String page_img_url;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * first_air_date has a getter but no setter here.
         */
        public String getFirst_air_date() {
            return first_air_date;
        }

        public String getPage_img_url() {
            return page_img_url;
        }

        public void setPage_img_url(String page_img_url) {
            this.page_img_url = page_img_url;
        }
    }

    /** Details of a movie: trailer source and overview. */
    public static class MovieDetail implements Serializable {
        /**
         * A movie trailer is a youtube_source and a show's a youTube_key, so code showing either
         * must use the matching getter.
         */
        private String youtube_source;
        private String overview;

        public String getYoutube_source() {
            return youtube_source;
        }

        public String getOverview() {
            return overview;
        }
    }

    /** Details of a TV show: trailer key, overview and first air date. */
    public static class TvDetail implements Serializable {
        private String youTube_key;
        private String overview;
        private String first_air_date;

        public String getYouTube_key() {
            return youTube_key;
        }

        public String getOverview() {
            return overview;
        }

        public String getFirst_air_date() {
            return first_air_date;
        }
    }
}
