/*
 * Plain mutable holder that pairs an audio file name with an integer offset; the setters store
 * values as given, without validation.
 */
package com.telrovan.nefes.model;

public class AudioSegment {
    private String audioFileName;
    private int offset;

    public String getAudioFileName() {
        return audioFileName;
    }

    public int getOffset() {
        return offset;
    }

    public void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
