package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Joins the app the way a device would under Robolectric: the service that bindService reaches,
 * the internet check pointed at this machine, media info for the bundled sounds.
 */
final class AppFixture {

    static SoundPlayerService prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SoundPlayerBaseActivity.INTERNET_CHECK_HOST, "127.0.0.1").commit();
        // Registers pack1s1 to pack1s3 with a 5000 ms duration and no preparation delay. A test
        // idling 6 s therefore sees the first sound complete.
        for (int s = 1; s <= 3; s++) {
            int id = app.getResources().getIdentifier("pack1s" + s, "raw", app.getPackageName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        SoundPlayerService service = Robolectric.setupService(SoundPlayerService.class);
        // Makes bindService hand out this service's binder instead of creating another instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundPlayerService.class), service.onBind(new Intent(app, SoundPlayerService.class)));
        return service;
    }

    // Starts the activity that the intent names, through create, start and resume.
    static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // Unchecked cast: the caller's type must match the class the intent names.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted work such as the service connection callback before the activity is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the package declares no launcher activity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }
}
