package com.garvevik.audiosoundsprojects;

/**
 * Holds the id of the pack names array.
 */
public final class PackArrayIdHolder {

    /**
     * Same resource as ArrayResources.soundPacks.
     */
    public static final int packArrayId = R.array.pack_names;

}
