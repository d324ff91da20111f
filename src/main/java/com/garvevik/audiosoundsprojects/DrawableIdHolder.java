package com.garvevik.audiosoundsprojects;

/**
 * Holds the drawable resource ids of the player buttons.
 */
public final class DrawableIdHolder {

    /**
     * Same drawables as DrawableResources.play and pause, used by the notification.
     */
    public static final int playIcon = R.drawable.ic_media_play;

    public static final int pauseIcon = R.drawable.ic_media_pause;

    public static final int favoriteOn = R.drawable.favorite_on;

    public static final int favoriteOff = R.drawable.favorite_off;

}
