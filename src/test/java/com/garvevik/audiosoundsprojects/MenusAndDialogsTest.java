/*
 * Drives the launched main activity's options menu, navigation drawer and dialogs through the
 * Robolectric runner, and checks the intents, titles, log lines and toasts they produce. Each test
 * first shapes app state, such as preferences or a similar-apps file, and then calls start, so the
 * launch reads that state. Drawer taps go through tapDrawer, which idles the main looper and takes
 * the next started activity. Billing is checked by counting log lines under the billing tag,
 * because purchase only logs and leaves remove-ads unpaid.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.navigation.NavigationView;
import com.helper.billing.RemoveAdsBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MenusAndDialogsTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private MainActivity activity;

    /**
     * Launches a fresh activity after fixture preparation and replaces the field, so a test that
     * calls this twice checks the second launch only.
     */
    private void start() throws Exception {
        AppFixture.prepare();
        activity = AppFixture.launch(AppFixture.launchIntent());
    }

    private Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    // Taps a drawer item and returns the intent it started, unwrapped from a chooser.
    private Intent tapDrawer(int id) {
        drawer().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Yields null when the tap started nothing; a chooser is replaced by the intent it wraps,
        // and any other intent is returned as it is.
        return started == null || !Intent.ACTION_CHOOSER.equals(started.getAction()) ? started
                : started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void timerItemSetsCountdownAndCancelRestoresTheName() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_timer);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof TimerDialog);
        // The picker opens at zero hours and fifteen minutes, and a positive click starts that
        // countdown.
        assertEquals(0, shadowOf(picker).getHourOfDay());
        assertEquals(15, shadowOf(picker).getMinute());
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two idle seconds, 15:00 has dropped to about 00:14:58, so only the prefix up to
        // the tens of seconds is matched, allowing a second of drift either way.
        assertTrue(activity.getTitle().toString().startsWith("Sleep in  00:14:5"));

        shadowOf(activity).clickMenuItem(R.id.action_timer);
        // This clicks the negative button of the picker captured on the first opening; cancelling
        // must put the title back to the app name.
        picker.getButton(TimePickerDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Audio Sounds", activity.getTitle().toString());
    }

    @Test
    public void drawerLinksOpenShareWebsiteStoreAndUnpaidPurchase() throws Exception {
        start();
        Intent share = tapDrawer(R.id.share_item);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listen to these sounds: \n\n" + STORE + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://example.com", tapDrawer(R.id.website_item).getDataString());
        Intent store = tapDrawer(R.id.app_link_item2);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.example.sounds.two", store.getDataString());

        // This item starts no activity; it makes exactly one billing log entry, and remove-ads
        // stays off because purchase answers unpaid.
        assertNull(tapDrawer(R.id.feedback_item));
        assertEquals(1, ShadowLog.getLogsForTag(RemoveAdsBilling.TAG).size());
        assertFalse(activity.isRemoveAds());
    }

    @Test
    public void lowRatingFormSubmitOpensFeedbackMail() throws Exception {
        start();
        tapDrawer(R.id.rate_item);
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        // A one-star rating is used here, and the form submit below must then produce a mail
        // intent rather than any other action.
        rating.getRatingBarView().setRating(1);
        ((EditText) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("Too quiet");
        rating.getFormSumbitTextView().performClick();
        // The mail intent always arrives inside a chooser, so the inner intent is read directly
        // and not through tapDrawer.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Feedback - Audio Sounds", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Too quiet", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void similarAppsFilePutsFourTitlesOnTheLinks() throws Exception {
        // Builds five entries, com.example.a to com.example.e, with titles "App a" to "App e" and
        // a comma before every entry but the first; the drawer has only four link items, so one
        // entry is left out.
        StringBuilder apps = new StringBuilder();
        for (char c = 'a'; c <= 'e'; c++) {
            apps.append(c == 'a' ? "" : ",").append("{\"package\":\"com.example.").append(c)
                    .append("\",\"namesArray\":[[{\"lang\":\"en\"},{\"title\":\"App ").append(c).append("\"}]]}");
        }
        // The file must exist before start, so that the launch finds it in the app's files
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "similarapps.json");
        Files.writeString(file.toPath(), "{\"similarapps\":[" + apps + "]}");
        start();
        int[] items = {R.id.app_link_item1, R.id.app_link_item2, R.id.app_link_item3, R.id.app_link_item4};
        Set<String> titles = new HashSet<>();
        for (int item : items) {
            titles.add(drawer().findItem(item).getTitle().toString());
        }
        // Four distinct titles show that no entry was placed twice.
        assertEquals(4, titles.size());
        String first = drawer().findItem(R.id.app_link_item1).getTitle().toString();
        assertTrue(first.matches("App [a-e]"));
        // charAt(4) takes the letter after "App ", so "App c" must link to the store page of
        // com.example.c.
        assertEquals(STORE + "com.example." + first.charAt(4), tapDrawer(R.id.app_link_item1).getDataString());
    }

    /**
     * Backdates the stored first-launch time by whole days at 86,400,000 ms each; the long literal
     * keeps the product from overflowing int.
     */
    private void firstLaunchDaysAgo(int days) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(SoundPlayerBaseActivity.FIRST_LAUNCH_DATE, System.currentTimeMillis() - days * 86400000L).commit();
    }

    @Test
    public void removeAdsSuggestionAfterThirtyDaysOnly() throws Exception {
        // Twenty-nine days must show no suggestion, and thirty-one days must show one.
        firstLaunchDaysAgo(29);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        firstLaunchDaysAgo(31);
        start();
        assertEquals("Would you like to remove ads for additional money?", ShadowToast.getTextOfLatestToast());
        AlertDialog suggestion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove ads", shadowOf(suggestion).getTitle().toString());
        // Accepting the suggestion calls purchase, which logs once under the billing tag.
        suggestion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag(RemoveAdsBilling.TAG).size());
    }
}
