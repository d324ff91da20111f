package com.garvevik.audiosoundsprojects;

/**
 * Holds integer resource ids.
 */
public final class IntegerIdHolder {

    /**
     * Resource id of the interval, not the interval value itself.
     */
    public static final int adInterval = R.integer.ad_interval;

}
