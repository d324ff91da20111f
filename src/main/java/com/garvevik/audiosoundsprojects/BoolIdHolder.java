/*
 * Named constants for two boolean resource ids, read through R.bool.
 */
package com.garvevik.audiosoundsprojects;

/**
 * Holds bool resource ids.
 */
public final class BoolIdHolder {

    public static final int favoriteVisible = R.bool.favorite_visible;

    public static final int extraVisible = R.bool.extra_visible;

}
