/*
 * Holds a video's annotations in a list and answers which one covers a time in ms. Start and end
 * come from each annotation's start time and duration cast to long, and an annotation covers times
 * from its start up to but not including its end. setSubtitles clears the list, adds the non-null
 * entries and sorts them; add and addAll append without sorting, so call sort after them if the
 * order matters.
 */
package com.syvemex.truspertips.exo2;

import com.syvemex.truspertips.api.netbean.TaVideoAnnotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The subtitles (annotations) of a video, sorted by start time, and which one shows at a time.
 */
public class TaVideoAnnotationReader {

    private final List<TaVideoAnnotation> subtitles = new ArrayList<>();

    public List<TaVideoAnnotation> getSubtitles() {
        return subtitles;
    }

    /** Replaces the subtitles with the list's, sorted. */
    public void setSubtitles(List<TaVideoAnnotation> list) {
        subtitles.clear();
        addAll(list);
        sort();
    }

    public void add(TaVideoAnnotation annotation) {
        if (annotation != null) {
            subtitles.add(annotation);
        }
    }

    public void addAll(Collection<? extends TaVideoAnnotation> annotations) {
        if (annotations != null) {
            for (TaVideoAnnotation annotation : annotations) {
                add(annotation);
            }
        }
    }

    public boolean remove(TaVideoAnnotation annotation) {
        return subtitles.remove(annotation);
    }

    public void clear() {
        subtitles.clear();
    }

    public void sort() {
        Collections.sort(subtitles, (a, b) -> Long.compare(start(a), start(b)));
    }

    private static long start(TaVideoAnnotation annotation) {
        return (long) annotation.getStartTime();
    }

    private static long end(TaVideoAnnotation annotation) {
        return (long) annotation.getStartTime() + (long) annotation.getDuration();
    }

    /** The index of the subtitle that shows at the time (ms); -1 when none. */
    public int getIndex(long time) {
        for (int i = 0; i < subtitles.size(); i++) {
            TaVideoAnnotation annotation = subtitles.get(i);
            // A linear scan that returns the first match, so where entries overlap the earlier one
            // in the list wins; e.g. start 1000 and duration 2000 cover 1000 to 2999 but not 3000.
            if (time >= start(annotation) && time < end(annotation)) {
                return i;
            }
        }
        return -1;
    }

    /** The subtitle that shows at the time; null when none. */
    public TaVideoAnnotation getSubtitle(long time) {
        int index = getIndex(time);
        return index < 0 ? null : subtitles.get(index);
    }

    /** Whether the subtitle at the index has already ended at the time. */
    public boolean whetherShowedSubtitle(long time, int index) {
        if (index < 0 || index >= subtitles.size()) {
            return false;
        }
        // An index outside the list gives false instead of throwing.
        return time >= end(subtitles.get(index));
    }
}
