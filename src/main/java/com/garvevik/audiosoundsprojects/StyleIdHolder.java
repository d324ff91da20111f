package com.garvevik.audiosoundsprojects;

/**
 * Holds fixed numeric style ids.
 */
public final class StyleIdHolder {

    /**
     * Literal ints; they do not follow the ids the build assigns.
     */
    public static final int firstId = 2131886088;

    public static final int alertDialogTheme = 2131886328;

}
