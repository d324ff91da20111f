package com.garvevik.audiosoundsprojects;

/**
 * Holds the fixed numeric id of the options menu.
 */
public final class MenuIdHolder {

    /**
     * A literal int; it stays the same whatever ids the build assigns.
     */
    public static final int mainMenu = 2131558401;

}
