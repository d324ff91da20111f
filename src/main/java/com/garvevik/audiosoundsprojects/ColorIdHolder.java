/*
 * Named constants for the primary and accent color resource ids.
 */
package com.garvevik.audiosoundsprojects;

/**
 * Holds color resource ids.
 */
public final class ColorIdHolder {

    public static final int primaryColorId = R.color.primary;

    public static final int accentColorId = R.color.accent;

}
