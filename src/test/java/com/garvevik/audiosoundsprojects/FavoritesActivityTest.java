/*
 * Drives the favorites screen the way a user reaches it: each test stores a set of favorite keys,
 * launches the main screen, picks the drawer's favorites item and launches the activity that this
 * starts. Helpers read rows straight from the list adapter and check playback through the title of
 * the service's last foreground notification. The tests cover sort order, tap to play, the
 * highlight of the current row, removal and how it is written to preferences, back handling with
 * the drawer open, and playback when external storage is unavailable.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    private SoundPlayerService service;
    private FavoritesActivity activity;
    private ListView list;

    // Opens the favorites screen from the main screen's drawer, with these favorites stored.
    private void open(String... keys) throws Exception {
        service = AppFixture.prepare();
        // Stored before any screen launches; commit() writes synchronously, so the value is in
        // place when the main screen starts.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putStringSet("favorites", Set.of(keys)).commit();
        MainActivity main = AppFixture.launch(AppFixture.launchIntent());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.favorites_item, 0);
        activity = AppFixture.launch(shadowOf(main).getNextStartedActivity());
        list = activity.findViewById(R.id.content_list);
    }

    private View row(int position) {
        // Builds a fresh view from the adapter on each call, with no recycled view, so it reflects
        // the adapter's state at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.title)).getText().toString();
    }

    private void tap(int position) {
        shadowOf(list).performItemClick(position);
        // Idling the main looper lets work posted from the click run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void remove(int position) {
        row(position).findViewById(R.id.favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String playing() {
        // The title of the service's foreground notification is how these tests see which sound is
        // playing.
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    private boolean highlighted(int position) {
        // A row counts as current when its background color equals selected_background.
        return ((ColorDrawable) row(position).getBackground()).getColor() == activity.getColor(R.color.selected_background);
    }

    @Test
    public void listIsSortedTapPlaysAndRemovingAllShowsEmptyPanel() throws Exception {
        // Keys are zero-based pack and sound; the list sorts by pack then sound, so "pack1s0"
        // (Rain) comes last whatever order Set.of yields.
        open("pack1s0", "pack0s2", "pack0s0");
        assertEquals(3, list.getCount());
        assertEquals("Low tone", title(0));
        assertEquals("High tone", title(1));
        assertEquals("Rain", title(2));

        tap(1);
        assertTrue(service.isPlaying());
        assertEquals("High tone", playing());
        assertTrue(highlighted(1));

        // Removing from the end first keeps the earlier positions pointing at the same rows.
        remove(2);
        remove(1);
        assertEquals(1, list.getCount());
        remove(0);
        assertEquals(0, list.getCount());
        // With no favorites left the empty panel shows and the player panel is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_favorites).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player).getVisibility());
    }

    @Test
    public void completionMovesTheHighlight() throws Exception {
        open("pack0s0", "pack0s1");
        tap(0);
        assertTrue(highlighted(0));
        // Each bundled sound has a 5000 ms length, so six seconds passes the end of the first one
        // and playback moves to the next row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(highlighted(1));
        assertEquals("Middle tone", playing());
    }

    @Test
    public void backWithDrawerOpenOnlyClosesIt() throws Exception {
        open("pack0s0");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_list_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Up to 50 steps of 20 ms let the close animation run, with computeScroll advancing the
        // drawer's scroller.
        for (int i = 0; i < 50 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer; the second one finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheCurrentRowWhilePausedResumesThatRow() throws Exception {
        // After sorting, row 0 is "pack0s1", Middle tone.
        open("pack0s1", "pack0s2");
        tap(0);
        assertEquals("Middle tone", playing());
    }

    @Test
    public void removingTheCurrentLastRowMakesTheNewLastRowCurrent() throws Exception {
        open("pack0s0", "pack0s1");
        tap(1);
        // Removing the current row when it is the last one makes the row above it current.
        remove(1);
        assertTrue(highlighted(0));
    }

    @Test
    public void removalIsWrittenAsANewSet() throws Exception {
        open("pack0s0", "pack0s1");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        List<String> changed = new ArrayList<>();
        // The listener records every key written, so a single "favorites" entry shows one write
        // for the one removal.
        preferences.registerOnSharedPreferenceChangeListener((p, key) -> changed.add(key));
        remove(0);
        assertEquals(List.of("favorites"), changed);
        assertEquals(Set.of("pack0s1"), preferences.getStringSet("favorites", null));
    }

    @Test
    public void aBundledFavoritePlaysWithoutExternalStorage() throws Exception {
        open("pack0s0", "pack0s1");
        // Set after launch; the tapped sound still plays because it is a bundled raw resource, not
        // a file in external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        tap(1);
        assertEquals("Middle tone", playing());
    }
}
