/*
 * Shows the saved favorite sounds as a list and plays them through a bound SoundPlayerService. The
 * keys come from the "favorites" preference set and are sorted into favoriteKeys, and currentIndex
 * marks the row that is highlighted and passed with favoriteKeys to playFavorite. Row taps, the
 * next, previous and play controls, and update broadcasts all move currentIndex and then redraw
 * the list; refreshUi parses the current key into packIndex and soundIndex for the base class.
 * Removing a favorite writes the smaller set back to preferences and re-sorts the keys before the
 * list is redrawn.
 */
package com.garvevik.audiosoundsprojects;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class FavoritesActivity extends SoundPlayerBaseActivity {
    public static String EXTRA_FAVORITE_POSITION = "FAVORITE_POSITION";

    /**
     * Sorted favorite keys in list order; the adapter count, refreshUi and every playFavorite call
     * read it, so sortFavorites must fill it before the adapter is attached.
     */
    String[] favoriteKeys;
    private ListView favoritesList;

    /**
     * Index into favoriteKeys of the highlighted row; nextSound and previousSound wrap it around
     * the array ends.
     */
    private int currentIndex = 0;
    private boolean playbackStarted = false;

    private BroadcastReceiver favoriteUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT")) {
                Bundle bundle = intent.getExtras();

                if (bundle == null) {
                    return;
                }

                // Takes the row index sent with the event, 0 if that extra is absent, and redraws
                // so the highlight follows it.
                currentIndex = bundle.getInt(EXTRA_FAVORITE_POSITION);
                favoritesList.invalidateViews();

            }
        }
    };

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works only for a binder from a service in this process, which is what the
            // bindService call in onCreate targets.
            SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) iBinder;
            soundService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    private AdapterView.OnItemClickListener favoriteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
            // Tapping another row stops whatever plays and starts the new favorite. Tapping the
            // current row only starts it when nothing is playing, so a tap on the playing row
            // leaves playback alone. Taps before the service connects change nothing but the
            // redraw.
            if (currentIndex != position) {
                if (soundService != null) {
                    currentIndex = position;
                    soundService.stopPlayer();
                    soundService.playFavorite(currentIndex, favoriteKeys);

                    playButton.setBackgroundResource(R.drawable.ic_media_pause);
                }
            } else {
                if (soundService != null && !soundService.isPlaying()) {
                    // Resumes the current row's favorite, by its list position.
                    soundService.playFavorite(currentIndex, favoriteKeys);

                    playButton.setBackgroundResource(R.drawable.ic_media_pause);
                }
            }

            refreshUi();

            favoritesList.invalidateViews();
        }
    };

    private void sortFavorites(Set<String> favorites) {
        favoriteKeys = favorites.toArray(new String[0]);
        // Keys look like "pack<N>s<M>": order by pack number, then by sound number.
        Arrays.sort(favoriteKeys, (lhs, rhs) -> {
            Integer i1, i2;
            String[] lhsNumbers, rhsNumbers;

            // For example "pack2s5" becomes " 2 5", is trimmed to "2 5" and split into ["2", "5"]:
            // index 0 is the pack, index 1 the sound.
            lhsNumbers = lhs.replaceAll("\\D+", " ").trim().split(" ");
            rhsNumbers = rhs.replaceAll("\\D+", " ").trim().split(" ");

            if (Integer.valueOf(lhsNumbers[0]) != Integer.valueOf(rhsNumbers[0])) {
                i1 = Integer.valueOf(lhsNumbers[0]);
                i2 = Integer.valueOf(rhsNumbers[0]);
            } else {
                i1 = Integer.valueOf(lhsNumbers[1]);
                i2 = Integer.valueOf(rhsNumbers[1]);
            }

            return i1 - i2;
        });

        // An empty set swaps the player bar for the no-favorites message.
        if (favoriteKeys.length < 1) {
            ((LinearLayout) findViewById(R.id.player)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.no_favorites)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refreshUi() {
        // Skipped when empty so favoriteKeys[currentIndex] is never read on an empty array;
        // packIndex and soundIndex then keep their earlier values.
        if (favoriteKeys.length > 0) {
            String pack[] = favoriteKeys[currentIndex].replaceAll("\\D+", " ").trim().split(" ");
            // For "pack2s5" this sets packIndex 2 and soundIndex 5, which loadSoundArray maps to
            // the array named "sounds_array3".
            packIndex = Integer.valueOf(pack[0]);
            soundIndex = Integer.valueOf(pack[1]);
        }

        super.refreshUi();
    }

    @Override
    protected void loadSoundArray() {
        // Array names count from 1 while packIndex counts from 0, hence the +1.
        soundArrayId = getResources().getIdentifier("sounds_array" + (packIndex + 1), "array", getPackageName());
        // An out-of-range sound index shows the not-found text instead of throwing.
        if (soundIndex >= 0 && soundIndex < getResources().getStringArray(soundArrayId).length) {
            soundNameView.setText(getResources().getStringArray(soundArrayId)[soundIndex]);
        } else {
            soundNameView.setText(getString(R.string.sound_not_found));
        }
    }

    @Override
    public void setupContentView() {
        setContentView(R.layout.content_layout);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout navigationDrawer = (DrawerLayout) findViewById(R.id.drawer_list_layout);
        // An open drawer is closed and the screen stays; only with the drawer shut does Back stop
        // playback and leave.
        if (navigationDrawer.isDrawerOpen(GravityCompat.START)) {
            navigationDrawer.closeDrawer(GravityCompat.START);
        } else {
            if (soundService != null) {
                soundService.stopPlayer();
            }

            Random rand = new Random();

            // nextInt(1000) yields 0 to 999, of which 500 values are even, so the ad is shown
            // about half the time.
            if (rand.nextInt(1000) % 2 == 0)
                showInterstitialAd();

            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empty default, used when no favorites have been saved.
        Set<String> defaults = new HashSet<String>(100);
        favorites = preferences.getStringSet("favorites", defaults);
        // Must run before the adapter is set, since getCount and getView read favoriteKeys.
        sortFavorites(favorites);

        favoritesList = (ListView) findViewById(R.id.content_list);
        favoritesList.setAdapter(new FavoritesAdapter(this));
        favoritesList.setOnItemClickListener(favoriteClickListener);

        // The repeat, extra and next controls are hidden on this screen.
        repeatButton.setVisibility(View.GONE);
        extraButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);

        IntentFilter filter = new IntentFilter("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        filter.setPriority(5);
        // Lets favoriteUpdateReceiver move the highlight while this activity lives; onDestroy
        // unregisters it.
        registerReceiver(favoriteUpdateReceiver, filter);

        Intent intent = new Intent(FavoritesActivity.this, SoundPlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed; soundService stays null until
        // onServiceConnected runs, so the play paths check serviceBound or null first.
        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);

        // Sets packIndex and soundIndex from the first favorite, index 0, before the base UI is
        // drawn.
        refreshUi();
        updateProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceBound) {
            if (playbackStarted) {
                soundService.stopPlayer();
            }

            unbindService(playerConnection);
            serviceBound = false;
        }

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(favoriteUpdateReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The market, vibrate and timer actions are hidden here before the base class prepares the
        // menu.
        MenuItem readMarketItem = menu.findItem(R.id.action_market);
        MenuItem readVibrateItem = menu.findItem(R.id.action_vibrate);
        MenuItem readTimerItem = menu.findItem(R.id.action_timer);
        readMarketItem.setVisible(false);
        readVibrateItem.setVisible(false);
        readTimerItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void nextSound() {
        // Wraps around: with 3 favorites, index 2 advances to 3 and resets to 0.
        currentIndex++;
        if (currentIndex >= favoriteKeys.length)
            currentIndex = 0;

        playCurrentSound();
    }

    @Override
    protected void playCurrentSound() {
        new InternetCheckTask().execute();

        favoritesList.invalidateViews();

        refreshUi();

        // When something is playing, the new current favorite starts at once. Otherwise the player
        // is stopped and the play icon shown, so stepping while stopped only moves the highlight.
        if (serviceBound) {
            if (soundService.isPlaying()) {
                soundService.stopPlayer();
                playButton.setBackgroundResource(R.drawable.ic_media_pause);
                soundService.playFavorite(currentIndex, favoriteKeys);
            } else {
                soundService.stopPlayer();
                playButton.setBackgroundResource(R.drawable.ic_media_play);
            }
        }
    }

    @Override
    protected void togglePlayback() {
        if (serviceBound) {
            // Pauses when playing, otherwise calls playFavorite for the current row; the icon
            // shows the action the next press will take.
            if (soundService.isPlaying()) {
                playButton.setBackgroundResource(R.drawable.ic_media_play);
                soundService.pausePlayback();
            } else {
                playButton.setBackgroundResource(R.drawable.ic_media_pause);
                soundService.playFavorite(currentIndex, favoriteKeys);
            }
        }
    }

    @Override
    protected void previousSound() {
        currentIndex--;
        // Wraps around: index 0 steps to -1 and then to the last row, for example 2 with 3
        // favorites.
        if (currentIndex < 0)
            currentIndex = favoriteKeys.length - 1;

        playCurrentSound();
    }

    /**
     * Adapter over favoriteKeys. Rows are reused, so getView resets the title, the remove handler
     * and the background on every call.
     */
    public class FavoritesAdapter extends BaseAdapter {

        public FavoritesAdapter(Context ctx) {
        }

        private void removeFavorite(String[] pack, View v) {
            // A new set: SharedPreferences would not write back the instance it handed out.
            favorites = new HashSet<String>(favorites);
            // Rebuilds the stored key from the parsed numbers, so ["2", "5"] gives "pack2s5".
            favorites.remove("pack" + Integer.valueOf(pack[0]) + "s" + Integer.valueOf(pack[1]));
            preferences.edit().putStringSet("favorites", favorites).apply();
            // Rebuilds favoriteKeys from the smaller set; an empty result shows the no-favorites
            // view.
            sortFavorites(favorites);
            // The list may have shrunk past the current row: the last row becomes current.
            if (currentIndex >= favoriteKeys.length)
                currentIndex = Math.max(0, favoriteKeys.length - 1);
            // Redraws the rows so getCount sees the shorter array.
            favoritesList.invalidateViews();
        }

        @Override
        public int getCount() {
            return favoriteKeys.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_layout, null);
            }

            TextView title = (TextView) view.findViewById(R.id.title);
            int stringsArrayId;
            String pack[] = favoriteKeys[i].replaceAll("\\D+", " ").trim().split(" ");
            // Uses the same 1-based array naming as loadSoundArray, so pack 2 reads
            // "sounds_array3".
            stringsArrayId = getResources().getIdentifier("sounds_array" + (Integer.valueOf(pack[0]) + 1), "array", getPackageName());
            title.setText(getResources().getStringArray(stringsArrayId)[Integer.valueOf(pack[1])]);

            ImageView removeFavoriteButton = (ImageView) view.findViewById(R.id.favorite);
            // Set anew on each call, because a recycled view would otherwise keep the listener for
            // the row it showed before.
            removeFavoriteButton.setOnClickListener(v -> {
                removeFavorite(pack, v);
            });

            // Both branches set a background because a recycled view may still carry the
            // highlight.
            if (currentIndex == i) {
                view.setBackgroundResource(R.color.selected_background);
            } else {
                view.setBackgroundResource(R.color.background);
            }

            return view;
        }
    }
}
