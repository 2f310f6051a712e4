/*
 * Fetches each audio segment's file from Firebase Storage into the app's files directory, skipping
 * files already there, and sends the local broadcast AUDIO_FILES_DOWNLOADED once every segment has
 * finished. A single counter is set to the list size at the start of a call. It goes down by one
 * for each file already present, each successful download and each failed download, and the
 * broadcast fires when it reaches zero.
 */
package com.telrovan.nefes.manager.meditation_data_manager.workers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrovan.nefes.manager.meditation_data_manager.interfaces.IMeditationDataLoader;
import com.telrovan.nefes.model.AudioSegment;

import java.io.File;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MeditationDataLoader implements IMeditationDataLoader {

    private final String TAG = "MeditationDataLoader";
    /**
     * Kept so the asynchronous download callbacks can reach a context for the broadcast.
     */
    private Context context;

    /**
     * Segments still pending in the latest call; each call overwrites it with its list's size.
     */
    private int fileDownloadCounter = 0;

    /**
     * Failures also land here, so the broadcast means every segment finished, not that every file
     * exists.
     */
    private void fileDownloadCompleted() {
        --fileDownloadCounter;

        if (fileDownloadCounter == 0) {
            Log.d(TAG, "Files are downloaded. Sending massage");
            Intent intent = new Intent("AUDIO_FILES_DOWNLOADED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void downloadAudioFiles(List<AudioSegment> audioSegmentList, Context context) {
        this.context = context;
        FirebaseStorage storage = FirebaseStorage.getInstance();

        Log.d(TAG, "Downloading files");

        // With an empty list nothing is pending, so the broadcast is sent at once.
        fileDownloadCounter = audioSegmentList.size();
        if (fileDownloadCounter == 0) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("AUDIO_FILES_DOWNLOADED"));
        }

        // Create a storage reference from our app
        StorageReference storageRef = storage.getReference();

        for (final AudioSegment audio : audioSegmentList) {
            final File localFile = new File(context.getFilesDir(), audio.getAudioFileName());

            // Example: three segments with one already on disk take the counter from 3 to 2 here
            // at once, and the two download callbacks bring it to 0.
            if (localFile.exists()) {
                Log.d(TAG, "Local file already exists");
                fileDownloadCompleted();
            } else {
                StorageReference audioRef = storageRef.child("v2/audio/" + audio.getAudioFileName());

                audioRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Log.d(TAG, "Audio file downloaded : " + audio.getAudioFileName() + " to file : " + localFile.getAbsolutePath());
                        fileDownloadCompleted();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.d(TAG, "Audio file downloaded failed");
                        fileDownloadCompleted();
                    }
                });
            }
        }
    }


}
