package com.garvevik.audiosoundsprojects;

/**
 * Holds the string resource ids of the media service.
 */
public final class StringResources {

    public static final int defaultTitle = R.string.app_name;

    public static final int favoritesNotificationText = R.string.favorites_notification_text;

    /**
     * Appended to names such as "pack2s1" when looking for a downloaded sound file.
     */
    public static final int soundFileExtension = R.string.sound_file_extension;

}
