/*
 * Holds fixed resource ids for an ad style and an ad theme.
 */
package com.helper.admob.aoa;

public final class AdResourceIds {
    public static final int adStyle = 2131820607;
    public static final int adTheme = 2131820710;
}
