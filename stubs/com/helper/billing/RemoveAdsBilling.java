package com.helper.billing;

import android.util.Log;

/**
 * Stand-in for the store's billing service, which is not rebuilt here: remove-ads is never owned
 * and every purchase answers unpaid. Only a test's own call to setOwned changes that.
 */
public final class RemoveAdsBilling {
    public static final String TAG = "RemoveAdsBilling";
    private static boolean owned = false;

    public static boolean isOwned() {
        return owned;
    }

    public static void setOwned(boolean isOwned) {
        owned = isOwned;
    }

    public static void purchase() {
        Log.i(TAG, "remove-ads purchase answered unpaid");
    }
}
