package com.garvevik.audiosoundsprojects;

/**
 * Holds a fixed numeric resource id.
 */
public final class ResourceIdHolderA {

    public static final int firstId = 2131558401;

}
