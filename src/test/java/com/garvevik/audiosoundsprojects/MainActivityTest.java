/*
 * Exercises the main player screen under Robolectric, with the service bound through AppFixture
 * and three bundled five-second sounds. Each test starts from the launch intent on the first sound
 * of the first pack; helpers click a view and idle the main looper, read text, and report the
 * drawable resource a background or the artwork was created from. The tests cover startup, play
 * and pause, progress and seeking, pack crossing, swipes, completion, favorites, ad pacing with
 * the remove-ads purchase, and the no-internet dialog.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.helper.admob.aoa.InterstitialAd;
import com.helper.billing.RemoveAdsBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SoundPlayerService service;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        service = AppFixture.prepare();
        activity = AppFixture.launch(AppFixture.launchIntent());
    }

    @After
    public void resetBilling() {
        // Ownership is set through a static call, so it outlives a test; it is cleared after each
        // one.
        RemoveAdsBilling.setOwned(false);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int backgroundOf(int id) {
        // Compares icons by the resource id their drawable was created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int artwork() {
        return shadowOf(((ImageView) activity.findViewById(R.id.artwork)).getDrawable()).getCreatedFromResId();
    }

    private String sound(int array, int index) {
        return activity.getResources().getStringArray(array)[index];
    }

    @Test
    public void startShowsFirstSoundMenusAndBindsService() {
        assertEquals(sound(R.array.sounds_array1, 0), activity.getTitle().toString());
        assertEquals(sound(R.array.sounds_array1, 0), text(R.id.sound_name));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_timer));
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.content_item).isVisible());
        // Shows that bindService reached the prepared service instance.
        assertTrue(activity.serviceBound);
        assertEquals(service, activity.soundService);
    }

    @Test
    public void playPausesAndTogglesIcon() {
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_media_pause, backgroundOf(R.id.play));
        click(R.id.play);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_media_play, backgroundOf(R.id.play));
    }

    @Test
    public void progressFollowsTheClockAndReleasingTheBarSeeks() {
        click(R.id.play);
        // Three seconds of clock after play; the position text reads two seconds against a
        // five-second duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:02", text(R.id.position));
        assertEquals("0:05", text(R.id.duration));
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        // Progress is a percentage of the length: 2000 of 5000 ms gives 40.
        assertEquals(40, bar.getProgress());
        bar.setProgress(80);
        // The seek happens when the touch is released: 80 percent of 5000 ms is 4000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, service.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousCrossPackEndsWithArtwork() {
        // Two clicks reach the third and last sound of the first pack, indexes 0 and 2, with
        // artwork pack1d3.
        click(R.id.next);
        click(R.id.next);
        assertEquals(sound(R.array.sounds_array1, 2), text(R.id.sound_name));
        assertEquals(R.drawable.pack1d3, artwork());
        click(R.id.next);
        assertEquals(sound(R.array.sounds_array2, 0), activity.getTitle().toString());
        // The second pack has no artwork drawable, so the d00 fallback shows.
        assertEquals(R.drawable.d00, artwork());
        click(R.id.previous);
        assertEquals(sound(R.array.sounds_array1, 2), text(R.id.sound_name));
        // Going back past the first sound of the first pack wraps to sounds_array2 index 1.
        click(R.id.previous);
        click(R.id.previous);
        click(R.id.previous);
        assertEquals(sound(R.array.sounds_array2, 1), text(R.id.sound_name));
    }

    @Test
    public void swipeLeftOnArtworkGoesToNextSound() {
        View artwork = activity.findViewById(R.id.artwork);
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 400 to x 100 within 40 ms counts as a left swipe and moves to the
        // next sound.
        artwork.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 200, 0));
        artwork.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 200, 0));
        artwork.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sound(R.array.sounds_array1, 1), text(R.id.sound_name));
        assertEquals(R.drawable.pack1d2, artwork());
    }

    @Test
    public void completionMovesTheScreenToTheNextSound() {
        click(R.id.play);
        // Past the 5000 ms length, completion moves the screen to the next sound and its artwork
        // while playback continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(sound(R.array.sounds_array1, 1), text(R.id.sound_name));
        assertEquals(R.drawable.pack1d2, artwork());
        assertTrue(service.isPlaying());
    }

    @Test
    public void favoriteButtonAddsThenRemovesTheCurrentSound() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        click(R.id.next);
        click(R.id.favorite_button);
        assertEquals(Set.of("pack0s1"), preferences.getStringSet("favorites", null));
        assertEquals(R.drawable.favorite_on, backgroundOf(R.id.favorite_button));
        click(R.id.favorite_button);
        assertEquals(Set.of(), preferences.getStringSet("favorites", null));
        assertEquals(R.drawable.favorite_off, backgroundOf(R.id.favorite_button));
    }

    private int adsShown() {
        // Ads are counted as log lines under InterstitialAd.TAG.
        return ShadowLog.getLogsForTag(InterstitialAd.TAG).size();
    }

    @Test
    public void adShowsOnFirstAndIntervalChangeUnlessOwned() {
        click(R.id.next);
        // The first sound change shows an ad.
        assertEquals(1, adsShown());
        for (int i = 2; i <= 5; i++) {
            click(R.id.next);
        }
        // Across changes two to five, exactly one more ad shows.
        assertEquals(2, adsShown());
        RemoveAdsBilling.setOwned(true);
        for (int i = 6; i <= 10; i++) {
            click(R.id.next);
        }
        // Once remove-ads is owned, showInterstitialAd skips the ad, so the count stays at 2 over
        // five more changes.
        assertEquals(2, adsShown());
    }

    @Test
    public void playWithoutFileOrInternetShowsDialog() throws Exception {
        click(R.id.next);
        click(R.id.next);
        // Three clicks reach pack index 1, sound 0, which this test expects to have no local file.
        click(R.id.next);
        for (int i = 0; i < 500 && activity.hasInternet; i++) {
            Thread.sleep(10);
        }
        click(R.id.play);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
        // togglePlayback showed the dialog instead of passing the request on, so the service stays
        // stopped.
        assertFalse(service.isPlaying());
    }
}
