package com.helper.admob.aoa;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad network's full-screen interstitial, which is not rebuilt here: it only logs
 * that an ad would show.
 */
public final class InterstitialAd {
    public static final String TAG = "InterstitialAd";

    public static void show(Activity activity) {
        Log.i(TAG, "interstitial ad would show over " + activity.getClass().getSimpleName());
    }
}
