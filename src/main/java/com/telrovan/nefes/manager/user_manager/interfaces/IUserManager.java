/*
 * Declares the user-state operations the rest of the app depends on: login status, which
 * meditations and packages are completed or in progress, the premium subscription token and
 * acknowledgement result code, the chosen background sound, and the stored profile and email.
 * Meditations are referenced by integer id, while packages and the profile are passed as model
 * objects.
 */
package com.telrovan.nefes.manager.user_manager.interfaces;

import com.telrovan.nefes.model.Meditation;
import com.telrovan.nefes.model.MeditationPackage;
import com.telrovan.nefes.model.Profile;

import java.util.ArrayList;

public interface IUserManager {
    boolean isLoggedIn();

    boolean isMeditationCompleted(int meditationId);

    int lastCompletedMeditationId();

    void meditationCompleted(Meditation meditation);

    void setPremiumSubscriptionToken(String token);

    void setPremiumSubscriptionAckResult(int resultCode);

    ArrayList<Integer> getCompletedMeditations();

    ArrayList<MeditationPackage> getMeditationPackagesInProgress();

    ArrayList<MeditationPackage> getCompletedMeditationPackages();

    int getSelectedBackgroundSoundId();

    String getSelectedBackgroundUrl();

    void setSelectedBackgroundSoundId(int selectedBackgroundSoundId);

    void initSelectedBackgroundSound();

    Profile getProfile();

    void updateProfile(Profile profile);

    String getEmail();
}
