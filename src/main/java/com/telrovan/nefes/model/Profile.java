package com.telrovan.nefes.model;

/**
 * The user's profile. A level above zero unlocks every package.
 */
public class Profile {
    public int level;
}
