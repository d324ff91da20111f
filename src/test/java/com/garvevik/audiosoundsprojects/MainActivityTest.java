package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SoundPlayerService service;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        service = AppFixture.prepare();
        activity = AppFixture.launch(AppFixture.launchIntent());
    }

    @Test
    public void startShowsFirstSoundMenusAndBindsService() {
        String first = activity.getResources().getStringArray(R.array.sounds_array1)[0];
        assertEquals(first, activity.getTitle().toString());
        assertEquals(first, ((TextView) activity.findViewById(R.id.sound_name)).getText().toString());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_timer));
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.content_item).isVisible());
        assertTrue(activity.serviceBound);
        assertEquals(service, activity.soundService);
    }
}
