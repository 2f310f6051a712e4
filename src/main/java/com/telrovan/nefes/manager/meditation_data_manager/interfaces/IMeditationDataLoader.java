/*
 * Contract for fetching the audio files of a list of segments, given an Android context.
 */
package com.telrovan.nefes.manager.meditation_data_manager.interfaces;

import android.content.Context;

import com.telrovan.nefes.model.AudioSegment;

import java.util.List;

public interface IMeditationDataLoader {

    public void downloadAudioFiles(List<AudioSegment> audioSegmentList, Context context);

}
