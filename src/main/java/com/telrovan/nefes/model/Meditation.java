package com.telrovan.nefes.model;

import java.util.List;

/**
 * Plain data holder for one meditation of the catalogue. Its id is its position in the loaded
 * meditation list.
 */
public class Meditation {
    private int id;
    private String name;
    private List<AudioSegment> audioSegments;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when the meditation has no segment at that index.
     */
    public AudioSegment getAudioSegment(int index) {
        return (audioSegments == null || index < 0 || index >= audioSegments.size()) ? null : audioSegments.get(index);
    }
}
