/*
 * Builds a fixed, in-code list of video entries; nothing is read from the network or config. Each
 * call returns a new ArrayList, so a caller may change it without affecting later calls.
 */
package com.syvemex.truspertips.model.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A video of the fixed "science of youth" series shown in the FaceRx tips page.
 */
public class HardCodeVideoData implements Serializable {
    public String episode;
    public String title;
    public String image;
    public String url;

    /**
     * Stores the four strings as given, with no null or format checks.
     */
    public HardCodeVideoData(String episode, String title, String image, String url) {
        this.episode = episode;
        this.title = title;
        this.image = image;
        this.url = url;
    }

    /** The episodes of the series, in order; image and video addresses are relative to the CDN. */
    public static List<HardCodeVideoData> getAllScienceOfYouthVideos() {
        // The list order follows the add calls, Episode 1 first.
        List<HardCodeVideoData> list = new ArrayList<>();
        list.add(new HardCodeVideoData("Episode 1", "Why skin ages", "", ""));
        list.add(new HardCodeVideoData("Episode 2", "How retinoids work", "", ""));
        list.add(new HardCodeVideoData("Episode 3", "Sun protection", "", ""));
        list.add(new HardCodeVideoData("Episode 4", "Building a routine", "", ""));
        return list;
    }
}
