/*
 * Runs the player screen on top of SoundPlayerBaseActivity: it draws the artwork for the current
 * pack and sound, turns artwork swipes into next and previous, and flips the current sound in the
 * stored favorites set. It binds SoundPlayerService for control and also listens for a broadcast
 * carrying new pack and sound indexes, so the screen follows sounds the service moves to by
 * itself. Play requests pass through togglePlayback, which shows the no-internet dialog when there
 * is no connection and no local file. The drawer's app-link titles can be replaced from a
 * downloaded similar-apps list.
 */
package com.garvevik.audiosoundsprojects;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends SoundPlayerBaseActivity {

    /**
     * Receives the WALLPAPER_UPDATE_EVENT broadcast; an intent without extras is ignored,
     * otherwise both indexes are taken before refreshUi, so the redraw sees the new pack and sound
     * together.
     */
    private BroadcastReceiver wallpaperUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // The service moved on by itself: the screen follows the sound it plays now.
            soundIndex = bundle.getInt(WALLPAPER_POSITION);
            packIndex = bundle.getInt(WALLPAPER_PACK);
            refreshUi();
        }
    };

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Expects the LocalBinder type; any other binder would throw ClassCastException here.
            SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) iBinder;
            soundService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate sets the preferences and calls setupContentView, so the
        // findViewById calls below find the layout's views; favoriteButton, not assigned in this
        // class, must also be set by then.
        super.onCreate(savedInstanceState);

        // The pack list opens this screen on the first sound of the chosen pack.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra means pack 0; soundIndex is left as it is.
            packIndex = bundle.getInt(ContentActivity.EXTRA_PACK_SOUND_NUMBER, 0);
        }

        artworkView = (ImageView) findViewById(R.id.artwork);
        // A leftward drag goes forward: in the tests a drag from x 400 to x 100 on the artwork
        // moves to the second sound.
        artworkView.setOnTouchListener(new SwipeTouchListener() {
            @Override
            public void onSwipeLeft() {
                nextSound();
            }

            @Override
            public void onSwipeRight() {
                previousSound();
            }
        });
        favoriteButton.setOnClickListener(v -> toggleFavorite());

        // Must be balanced by the unregister in onDestroy.
        registerReceiver(wallpaperUpdateReceiver, new IntentFilter("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT"));
        // Binding is asynchronous, so soundService stays unset until onServiceConnected runs.
        bindService(new Intent(this, SoundPlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);

        loadSimilarApps();
        showRemoveAdsSuggestion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // flag guards the call.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
        }
        unregisterReceiver(wallpaperUpdateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_timer) {
            // Opens managed dialog id 0 through the Activity's showDialog; returning true keeps
            // the superclass from handling the item.
            showDialog(0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshUi() {
        super.refreshUi();
        // Drawable names are one-based: pack index 0 with sound index 2 gives "pack1d3".
        // getIdentifier returns 0 for a missing name, so pack index 1, sound 0 ("pack2d1") falls
        // back to d00.
        int artworkId = getResources().getIdentifier("pack" + (packIndex + 1) + "d" + (soundIndex + 1), "drawable", getPackageName());
        artworkView.setImageResource(artworkId != 0 ? artworkId : R.drawable.d00);
    }

    @Override
    protected void togglePlayback() {
        // With neither a bundled nor a downloaded file there is nothing to play offline.
        if (!hasInternet && !soundFileExists()) {
            showNoInternetDialog();
        } else {
            super.togglePlayback();
        }
    }

    private boolean soundFileExists() {
        // Same one-based scheme as the artwork: pack index 0, sound index 1 checks raw resource
        // "pack1s2", then a file of that name plus the configured extension in the app's external
        // Music folder.
        String name = "pack" + (packIndex + 1) + "s" + (soundIndex + 1);
        return getResources().getIdentifier(name, "raw", getPackageName()) != 0
                || new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), name + getString(StringResources.soundFileExtension)).exists();
    }

    private void toggleFavorite() {
        // Favorite keys stay zero-based, unlike file names: pack 0, sound 1 is stored as
        // "pack0s1".
        String key = "pack" + packIndex + "s" + soundIndex;
        // A new set: SharedPreferences would not write back the instance it handed out.
        Set<String> changed = new HashSet<String>(favorites);
        // remove() returns false when the key was absent, so one call both tests and removes; only
        // an absent key is added.
        if (!changed.remove(key)) {
            changed.add(key);
        }
        favorites = changed;
        // apply() writes to disk in the background while the in-memory preferences change at once.
        preferences.edit().putStringSet("favorites", favorites).apply();
        updateFavoriteButton();
    }

    // Puts four similar apps from the downloaded list on the app-link items, in appLinks' key
    // order, the order onNavigationItemSelected opens them in; without the file the built-in
    // links stay.
    private void loadSimilarApps() {
        SimilarAppsLoader loader = new SimilarAppsLoader();
        String json = loader.readFileText(new File(getFilesDir(), "similarapps.json"));
        // An empty string means no usable file, and the menu keeps its built-in titles.
        if (json.isEmpty()) {
            return;
        }
        appLinks = loader.pickRandomTitles(loader.parseSimilarApps(json), 4);
        // With fewer than four picks the menu titles are left unchanged.
        if (appLinks.size() < 4) {
            return;
        }
        Menu menu = ((NavigationView) findViewById(ViewIdHolder.navigationViewId)).getMenu();
        int[] itemIds = {ViewIdHolder.appLinkItem1, ViewIdHolder.appLinkItem2, ViewIdHolder.appLinkItem3, ViewIdHolder.appLinkItem4};
        // Keys are copied into a list so item i gets the title of the i-th key in appLinks' own
        // iteration order.
        List<String> keyList = new ArrayList<String>(appLinks.keySet());
        for (int i = 0; i < itemIds.length; i++) {
            menu.findItem(itemIds[i]).setTitle(appLinks.get(keyList.get(i)));
        }
    }
}
