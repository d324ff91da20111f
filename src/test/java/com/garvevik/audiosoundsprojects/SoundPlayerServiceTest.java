/*
 * Tests the sound player service through a launched main activity, taking the service instance the
 * activity holds after setup. Play button clicks and direct service calls drive playback. The
 * checks then read the foreground notification, the posted notification, started services and the
 * last broadcast. Skip commands go through the service's session callback, and the wrap-around
 * results are checked in the broadcast extras.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.media.session.MediaButtonReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerServiceTest {
    private SoundPlayerService service;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        AppFixture.prepare();
        activity = AppFixture.launch(AppFixture.launchIntent());
        service = activity.soundService;
    }

    /**
     * Returns the notification's action titles in their button order.
     */
    private static String[] actionTitles(Notification notification) {
        String[] titles = new String[notification.actions.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = notification.actions[i].title.toString();
        }
        return titles;
    }

    /**
     * Idles the main looper first so that broadcasts queued by the call under test are sent; an
     * empty list makes get throw.
     */
    private Intent lastBroadcast() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void playingIsForegroundWithMediaNotificationAndPauseSwapsTheAction() {
        // The first click starts playback and the second click pauses it.
        activity.findViewById(R.id.play).performClick();
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Low tone", playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(List.of("Previous", "Stop", "Pause", "Next"), List.of(actionTitles(playing)));
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(MainActivity.class.getName(), shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());

        activity.findViewById(R.id.play).performClick();
        // Once paused, the service has left the foreground, so the notification is read from the
        // notification manager by id 1 instead.
        Notification paused = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(List.of("Previous", "Stop", "Play", "Next"), List.of(actionTitles(paused)));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void mediaButtonFromTheNotificationReachesOnStartCommand() {
        activity.findViewById(R.id.play).performClick();
        Notification playing = shadowOf(service).getLastForegroundNotification();
        // Action index 3 is the "Next" button, going by the title order checked in the first test.
        Intent button = shadowOf(playing.actions[3].actionIntent).getSavedIntent();
        new MediaButtonReceiver().onReceive(activity, button);
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(SoundPlayerService.class.getName(), start.getComponent().getClassName());
        // Both the forwarded media-button intent and a null intent must return START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 1));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
    }

    @Test
    public void nextAtTheEndOfTheLastPackWrapsToPackZero() {
        // SessionCallback is an inner class, so it is created through the service instance;
        // skipping forward from pack 1, position 1 must broadcast pack 0, position 0 and keep
        // playing.
        service.playSound(1, 1, true);
        service.new SessionCallback().onSkipToNext();
        Intent update = lastBroadcast();
        assertEquals("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT", update.getAction());
        assertEquals(0, update.getIntExtra(SoundPlayerBaseActivity.WALLPAPER_PACK, -1));
        assertEquals(0, update.getIntExtra(SoundPlayerBaseActivity.WALLPAPER_POSITION, -1));
        assertTrue(service.isPlaying());
        assertEquals("Low tone", activity.getTitle().toString());
    }

    @Test
    public void previousInFavoritesModeWrapsToTheLastFavorite() {
        // Three favourites with playback at index 0, so skipping back wraps to index 2, the last
        // one.
        service.playFavorite(0, new String[]{"pack0s0", "pack0s1", "pack0s2"});
        service.new SessionCallback().onSkipToPrevious();
        Intent update = lastBroadcast();
        assertEquals("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT", update.getAction());
        assertEquals(2, update.getIntExtra(FavoritesActivity.EXTRA_FAVORITE_POSITION, -1));
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertEquals("High tone", playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Favorites", playing.extras.getString(Notification.EXTRA_TEXT));
        // In favourites mode, tapping the notification opens FavoritesActivity instead of
        // MainActivity.
        assertEquals(FavoritesActivity.class.getName(), shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
