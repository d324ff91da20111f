/*
 * Checks the round trip from the player to the pack list and back: the list is opened for the
 * current pack, and tapping a pack starts the player on that pack's first sound.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    @Test
    public void packListOpensOnCurrentPackAndTapOpensThatPack() throws Exception {
        AppFixture.prepare();
        MainActivity main = AppFixture.launch(AppFixture.launchIntent());
        // Three next clicks pass the three sounds of the first pack, leaving pack index 1.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.next).performClick();
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.content_item, 0);
        Intent toList = shadowOf(main).getNextStartedActivity();
        // The drawer's content item sends that index as the "packNumber" extra.
        assertEquals(1, toList.getIntExtra("packNumber", -1));

        ContentActivity list = AppFixture.launch(toList);
        ListView packs = list.findViewById(R.id.content_list);
        assertEquals(2, packs.getCount());
        // Tapping row 1 opens the player on pack index 1, so its title is the first entry of
        // sounds_array2.
        shadowOf(packs).performItemClick(1);

        MainActivity opened = AppFixture.launch(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getResources().getStringArray(R.array.sounds_array2)[0], opened.getTitle().toString());
    }
}
