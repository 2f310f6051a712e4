/*
 * Contract for the meditation catalogue: loadData fills it, and the other methods read meditations
 * and packages by id, the package list and a package's meditations, background sounds, a daily
 * meditation id and whether packages have loaded, plus a pass-through for downloading segment
 * audio.
 */
package com.telrovan.nefes.manager.meditation_data_manager.interfaces;

import android.content.Context;

import com.telrovan.nefes.model.AudioSegment;
import com.telrovan.nefes.model.BackgroundSound;
import com.telrovan.nefes.model.Meditation;
import com.telrovan.nefes.model.MeditationPackage;

import java.util.ArrayList;
import java.util.List;

public interface IMeditationDataManager {

    public void loadData();

    public Meditation getMeditation(int id);

    public void downloadAudioFiles(List<AudioSegment> audioSegmentList, Context context);

    public List<MeditationPackage> getMeditationPackageList();

    public MeditationPackage getMeditationPackage(int id);

    public MeditationPackage getPackageInProgress(int meditationId);

    public ArrayList<Meditation> getMeditationsForPackage(MeditationPackage meditationPackage);

    public int getDailyMeditationId();

    public List<BackgroundSound> getBackgroundSoundList();

    public boolean isMeditationPackagesLoaded();
}
