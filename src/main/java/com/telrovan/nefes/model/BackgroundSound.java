/*
 * Parcelable holder for a background sound's id, name and file. CREATOR rebuilds an object by
 * reading the fields in the order writeToParcel wrote them.
 */
package com.telrovan.nefes.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One background sound of the catalogue. Parcelable, so the list can travel as an intent extra.
 */
public class BackgroundSound implements Parcelable {
    private int id;
    private String name;
    private String file;

    public static final Creator<BackgroundSound> CREATOR = new Creator<BackgroundSound>() {
        @Override
        public BackgroundSound createFromParcel(Parcel in) {
            BackgroundSound sound = new BackgroundSound();
            // Reads must match writeToParcel's order of int, string, string. If either side were
            // reordered, name and file would swap without any error.
            sound.id = in.readInt();
            sound.name = in.readString();
            sound.file = in.readString();
            return sound;
        }

        @Override
        public BackgroundSound[] newArray(int size) {
            return new BackgroundSound[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(file);
    }
}
