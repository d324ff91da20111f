package com.garvevik.audiosoundsprojects;

/**
 * Holds the array resource ids of the media service.
 */
public final class ArrayResources {

    /**
     * Same resource as PackArrayIdHolder.packArrayId.
     */
    public static final int soundPacks = R.array.pack_names;

}
