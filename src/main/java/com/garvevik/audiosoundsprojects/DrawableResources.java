/*
 * Drawable ids for the media notification's transport controls and its small icon.
 */
package com.garvevik.audiosoundsprojects;

/**
 * Holds the drawable resource ids of the media notification.
 */
public final class DrawableResources {

    /**
     * The same drawable resources as DrawableIdHolder.playIcon and, on the next line, pauseIcon.
     */
    public static final int play = R.drawable.ic_media_play;

    public static final int pause = R.drawable.ic_media_pause;

    public static final int stop = R.drawable.ic_media_stop;

    public static final int next = R.drawable.ic_media_next;

    public static final int previous = R.drawable.ic_media_previous;

    public static final int smallIcon = R.drawable.ic_notification;

}
