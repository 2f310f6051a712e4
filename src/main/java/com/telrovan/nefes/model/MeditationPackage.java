/*
 * Mutable model of a meditation package: id, name, free flag, version, an icon string with its
 * decoded Bitmap, and an ordered list of meditation ids. The only derived value is the id of the
 * last meditation in that list.
 */
package com.telrovan.nefes.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class MeditationPackage {
    private int id;
    private String name;
    private boolean isFree;
    private String icon;
    private Bitmap iconBitmap;
    private int version;
    /**
     * Ordered meditation ids; getMeditations and setMeditations share this list reference rather
     * than copying it, so a caller's changes to it are seen here.
     */
    private ArrayList<Integer> meditations;

    public String getIcon() {
        return icon;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public int getId() {
        return id;
    }

    public boolean getIsFree() {
        return isFree;
    }

    /**
     * A null or empty list gives -1; otherwise it returns the final element, so [4, 7, 9] gives 9.
     */
    public int getLastMeditationId() {
        return (meditations == null || meditations.isEmpty()) ? -1 : meditations.get(meditations.size() - 1);
    }

    public ArrayList<Integer> getMeditations() {
        return meditations;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsFree(boolean free) {
        isFree = free;
    }

    public void setMeditations(ArrayList<Integer> meditations) {
        this.meditations = meditations;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
