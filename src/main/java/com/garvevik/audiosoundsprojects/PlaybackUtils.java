/*
 * Static helpers that turn millisecond playback values into whole-second percentages and clock
 * text, and turn a percentage back into milliseconds.
 */
package com.garvevik.audiosoundsprojects;

public class PlaybackUtils {

    public static int percentage(long position, long duration) {

        // Both values are cut to whole seconds first, so 59,999 of 120,000 ms gives 59/120, which
        // is 49 percent.
        int mDuration = (int) (duration / 1000);
        int mPosition = (int) (position / 1000);

        return Double.valueOf(((double) mPosition / (double) mDuration) * 100).intValue();
    }

    public static String formatDuration(long duration) {

        // For 125,000 ms this gives 0 hours, 2 minutes and 5 seconds, formatted as "2:05". The
        // hour part appears only when it is non-zero, and minutes are not zero-padded.
        int hours = (int) (duration / 3600000);
        long remainder = duration % 3600000;
        int minutes = (int) remainder / 60000;
        int seconds = (int) (remainder % 60000 / 1000);


        String sd;
        if (hours > 0)
            sd = hours + ":";
        else
            sd = "";

        sd += minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
        return sd;
    }

    public static int scaledPosition(int percent, int duration) {
        // Duration is cut to whole seconds before scaling, and the product is cut again, so 50
        // percent of 125,500 ms gives 62,000.
        return (int) ((percent / 100.0) * (duration / 1000)) * 1000;
    }

}
