package com.garvevik.audiosoundsprojects;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.helper.admob.aoa.InterstitialAd;
import com.helper.billing.RemoveAdsBilling;

/**
 * Base of every screen: the preferences, the content view and the remove-ads purchase that decides
 * whether interstitial ads show.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected SharedPreferences preferences;

    // Sets the layout; called before the subclasses look up their views.
    public abstract void setupContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setupContentView so subclasses can read preferences while building their
        // views.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setupContentView();
    }

    /**
     * Reads the stored purchase state on every call, so a purchase takes effect without restarting
     * the screen.
     */
    public boolean isRemoveAds() {
        return RemoveAdsBilling.isOwned();
    }

    public void purchaseRemoveAds() {
        RemoveAdsBilling.purchase();
    }

    public void showInterstitialAd() {
        if (!isRemoveAds()) {
            InterstitialAd.show(this);
        }
    }
}
