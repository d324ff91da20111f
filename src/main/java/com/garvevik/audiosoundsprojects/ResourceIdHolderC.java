package com.garvevik.audiosoundsprojects;

/**
 * Holds fixed numeric resource ids.
 */
public final class ResourceIdHolderC {

    public static final int firstId = 2131886088;

    public static final int secondId = 2131886328;

}
