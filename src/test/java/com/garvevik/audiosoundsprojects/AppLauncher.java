package com.garvevik.audiosoundsprojects;

import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): opens the package's launch intent under Robolectric and prints what
 * the screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Must run before launch so bindService reaches the prepared service.
        AppFixture.prepare();
        MainActivity activity = AppFixture.launch(AppFixture.launchIntent());
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Sound: " + ((TextView) activity.findViewById(R.id.sound_name)).getText());
        System.out.println("Packs: " + activity.getResources().getStringArray(R.array.pack_names).length);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The app-link items show picked titles instead of built-in text when similarapps.json
        // exists in the files directory.
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        }
    }
}
