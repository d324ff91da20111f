/*
 * Drives a sound-player screen: it finds the toolbar, drawer, transport buttons and seek bar, and
 * routes their actions to a SoundPlayerService through soundService. The current track is the pair
 * packIndex and soundIndex, and next and previous wrap across packs. refreshUi reads the track's
 * title from the pack's string array and updates the favorite and play icons. While the activity
 * is resumed, a one-second loop refreshes the position, duration and seek bar. Every service call
 * is guarded by serviceBound, which this class only reads, never sets. The class also runs a sleep
 * timer, an internet check and the feedback, share and remove-ads dialogs, plus a swipe listener
 * whose hooks are empty.
 */
package com.garvevik.audiosoundsprojects;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SoundPlayerBaseActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Keys into the shared preferences. TIMER_MINUTE and TIMER_HOUR hold the last sleep-timer
     * choice between sessions.
     */
    public static String TIMER_MINUTE = "TIMER_MINUTE";
    public static String TIMER_HOUR = "TIMER_HOUR";
    public static String WALLPAPER_POSITION = "WALLPAPER_POSITION";
    public static String WALLPAPER_PACK = "WALLPAPER_PACK";
    public static String SOUND_POSITION = "SOUND_POSITION";
    public static String SOUND_PACK = "SOUND_PACK";
    public static String JSON_FILE_DOWNLOADED = "JSON_FILE_DOWNLOADED";
    public static String FIRST_LAUNCH_DATE = "FIRST_LAUNCH_DATE";
    public static String LAST_SUGGESTION_REMOVE_ADS_DATE = "LAST_SUGGESTION_REMOVE_ADS_DATE";
    public static String INTERNET_CHECK_HOST = "INTERNET_CHECK_HOST";
    /**
     * Stores how many sessions have reached onDestroy. When it equals CONTROL_LAUNCH_NUMBER,
     * showRemoveAdsSuggestion stays silent.
     */
    protected static String LAUNCH_NUMBER = "LAUNCH_NUMBER";
    protected static String CONTROL_LAUNCH_NUMBER = "CONTROL_LAUNCH_NUMBER";
    /**
     * Created when the activity is constructed, so it posts the progress loop to the main thread.
     */
    protected Handler handler = new Handler();
    protected ImageButton playButton, shuffleButton, repeatButton, favoriteButton, stopButton;
    protected ImageButton nextButton, previousButton, extraButton;
    protected TextView soundNameView, subtitleView, positionText, durationText;
    protected ImageView artworkView;
    /**
     * Defaults used until onCreate reads the stored values, with the same defaults of 1 and 3.
     */
    protected int launchNumber = 1;
    protected int controlLaunchNumber = 3;
    /**
     * Keys become store ids for the four app-link drawer items, but only when at least four
     * entries are present.
     */
    protected HashMap<String, String> appLinks = new HashMap<String, String>();
    /**
     * packIndex is zero-based, but sound resources are named from 1, so pack 0 reads
     * "sounds_array1".
     */
    protected int soundIndex = 0, packIndex = 0;
    protected boolean shuffleEnabled = true;
    protected boolean serviceBound = false;
    /**
     * Starts true, so playback asks for online audio until an InternetCheckTask reports otherwise.
     */
    protected volatile boolean hasInternet = true;
    /**
     * Stays null until onResume loads it, so updateFavoriteButton must not run earlier.
     */
    protected Set<String> favorites;
    protected SleepTimer sleepTimer;
    protected int timerMinute, timerHour, timerSecond;
    protected TimePickerDialog timePickerDialog;
    protected SoundPlayerService soundService;
    /**
     * Counts track changes made through playCurrentSound and decides when an interstitial ad is
     * shown.
     */
    private int clickCount = 0;
    private SeekBar seekBar;
    /**
     * Stays 0 until loadSoundArray resolves it. nextSound depends on it pointing at the current
     * pack.
     */
    protected int soundArrayId = 0;

    /**
     * Negative button of the timer dialog. It stops any running countdown and puts the app name
     * back as the title, which onTick had replaced.
     */
    private DialogInterface.OnClickListener cancelTimerListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
                setTitle(getString(StringIdHolder.appName));
            }
        }
    };

    /**
     * Splits milliseconds into whole hours, minutes and seconds and drops the remainder. For
     * example, 3,725,000 ms is 3725 s, giving 1 h, then (3725-3600)/60 = 2 min, then 5 s, so the
     * result is "01:02:05".
     */
    private String formatDuration(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours * 3600) / 60;
        int seconds = totalSeconds - hours * 3600 - minutes * 60;
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    /**
     * Shows the chosen timer as HH:MM:SS. timerSecond is not assigned anywhere in this class, so
     * that part keeps its default.
     */
    private void updateTimerTitle() {
        setTitle(padTwoDigits(timerHour) + ":" + padTwoDigits(timerMinute) + ":" + padTwoDigits(timerSecond));
    }

    /**
     * Positive-button result of the timer dialog. It stores the chosen hour and minute, which
     * onDestroy persists, and replaces any running countdown.
     */
    protected TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            timerHour = hourOfDay;
            timerMinute = minute;
            timePickerDialog.setTitle(StringIdHolder.timePickerTitle);
            // For example, 1 h 30 min becomes (60 + 30) * 60000 = 5,400,000 ms. The largest picker
            // value, 23:59, gives 86,340,000, which still fits in an int.
            long millisRemaining = toMillis(timerHour, timerMinute);
            if (sleepTimer != null) sleepTimer.cancel();

            // Choosing 00:00 cancels the old timer without starting a new one, which switches the
            // sleep timer off.
            if (millisRemaining != 0) {
                sleepTimer = new SleepTimer(millisRemaining, 1000);
                sleepTimer.start();
            }

            updateTimerTitle();
        }
    };

    /**
     * Multiplies in int arithmetic before widening to long. This is fine for picker hours 0 to 23.
     */
    private long toMillis(int hours, int minutes) {
        return (hours * 60 + minutes) * 60000;
    }

    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            togglePlayback();
        }
    };

    /**
     * The next and previous handlers are protected fields, so subclasses can attach them to other
     * views.
     */
    protected View.OnClickListener nextListener = v -> nextSound();

    protected View.OnClickListener previousListener = v -> previousSound();

    // Checks connectivity by opening a socket to the DNS server named in INTERNET_CHECK_HOST, by
    // default a public one.
    class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs off the main thread. hasInternet is volatile, so the UI sees each result as soon
            // as it is written.
            try {
                Socket sock = new Socket();
                // Port 53 with a 1500 ms timeout. A refused, unreachable or timed-out connect
                // throws IOException, which the catch turns into offline.
                sock.connect(new InetSocketAddress(preferences.getString(INTERNET_CHECK_HOST, "8.8.8.8"), 53), 1500);
                sock.close();
                hasInternet = true;
                return true;
            } catch (IOException e) {
                hasInternet = false;
                return false;
            }
        }
    }

    // Counts down to the sleep time, then stops playback and exits the app.
    public class SleepTimer extends CountDownTimer {
        /**
         * Called with a one-second interval from timeSetListener, so the title counts down once
         * per second.
         */
        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At zero it stops the service player, closes every activity in the task, then ends
            // the process. soundService is not checked for null here.
            soundService.stopPlayer();
            finishAffinity();
            System.exit(0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Replaces the action-bar title on every tick. cancelTimerListener restores it when
            // the timer is cancelled.
            setTitle(getString(StringIdHolder.timerTitle) + "  " + formatDuration(millisUntilFinished));
        }
    }

    /**
     * One pass of the progress loop. updateProgress posts this runnable again each time, so it
     * repeats every second until its callbacks are removed.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar s, int p, boolean u) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar s) {
            // Stops the loop during a drag so that the periodic setProgress does not move the
            // thumb under the finger.
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar s) {
            // Removes the pending callback before updateProgress posts a new one, so only one loop
            // chain stays queued after a seek.
            handler.removeCallbacks(progressUpdater);
            if (serviceBound) {
                int total = soundService.getDuration(soundIndex, packIndex, shuffleEnabled, hasInternet);
                // The bar's max is 100, set in onCreate, so the progress is a percentage. It is
                // combined with the total duration to get the target position in the track.
                int targetPosition = PlaybackUtils.scaledPosition(s.getProgress(), total);
                soundService.seekTo(targetPosition);
            }
            // Runs even when unbound, which restarts the one-second loop that the drag stopped.
            updateProgress();
        }
    };


    /**
     * Pads a single digit to two, so 7 becomes "07", while 10 and above are returned unchanged.
     */
    private static String padTwoDigits(int value) {
        if (value >= 10) {
            return String.valueOf(value);
        }
        return "0" + String.valueOf(value);
    }

    /**
     * Builds the rating dialog. A positive requestCode is passed to session() and gives the
     * positive button the submit label. Zero, as the drawer's rate item passes, labels that button
     * with the platform cancel text instead.
     */
    protected void showFeedbackDialog(int requestCode) {
        RatingDialog.Builder b = new RatingDialog.Builder(this);
        // The threshold of 4 is the rating the library compares against when choosing its
        // follow-up. Text typed into its feedback form goes to sendFeedbackEmail.
        b.threshold(4);
        b.title(getString(StringIdHolder.feedbackTitle));
        b.formTitle(getString(StringIdHolder.feedbackMessage));
        b.formHint(getString(StringIdHolder.feedbackNegativeLabel));
        b.formCancelText(getString(android.R.string.cancel));
        b.formSubmitText(getString(android.R.string.ok));
        b.negativeButtonText(getString(StringIdHolder.feedbackPositiveLabel));
        b.ratingBarColor(ColorIdHolder.primaryColorId);
        b.positiveButtonTextColor(ColorIdHolder.accentColorId);
        b.onRatingBarFormSumbit(s -> {
            sendFeedbackEmail(s);
        });
        String submitLabel;
        if (requestCode > 0) {
            b.session(requestCode);
            submitLabel = getString(StringIdHolder.feedbackSubmitLabel);
        } else {
            submitLabel = getString(android.R.string.cancel);
        }
        b.positiveButtonText(submitLabel);
        b.build().show();
    }

    private void sendFeedbackEmail(String feedback) {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto. The
        // subject is the prefix, then " - ", then the app name.
        i.setData(Uri.parse("mailto:" + getString(StringIdHolder.feedbackAddress)));
        i.putExtra(Intent.EXTRA_SUBJECT, getString(StringIdHolder.feedbackSubjectPrefix) + " - " + getString(StringIdHolder.appName));
        i.putExtra(Intent.EXTRA_TEXT, feedback);
        startActivity(Intent.createChooser(i, getString(StringIdHolder.feedbackChooserTitle)));
    }

    /**
     * Runs only while ads are on. At most once per 30-day window it shows a toast and a dialog
     * whose yes button starts the remove-ads purchase.
     */
    public void showRemoveAdsSuggestion() {
        if (!isRemoveAds()) {
            Log.d("ZDNPLX_MAIN", "showSuggestionToRemoveAdsDialog isRemoveAds = false");
            long currentDate = Calendar.getInstance().getTimeInMillis();
            // Falls back to now, which gives a difference of 0 days if no first-launch date was
            // ever stored.
            long firstLaunchDate = preferences.getLong(FIRST_LAUNCH_DATE, currentDate);
            long lastSuggestionDate = preferences.getLong(LAST_SUGGESTION_REMOVE_ADS_DATE, -1);
            long diff;

            // A value of -1 means no suggestion has been shown yet, so the window is measured from
            // the first launch. Otherwise it is measured from the last suggestion.
            if (lastSuggestionDate != -1) {
                Log.d("ZDNPLX_MAIN", "showSuggestionToRemoveAdsDialog lastSuggestionDate" + lastSuggestionDate);
                diff = currentDate - lastSuggestionDate;
            } else {
                Log.d("ZDNPLX_MAIN", "showSuggestionToRemoveAdsDialog firstLaunchDate" + firstLaunchDate);
                diff = currentDate - firstLaunchDate;
            }

            // Integer division rounds down, so 30 days and 23 hours counts as 30 and does not pass
            // the check below.
            long days = diff / 1000 / 60 / 60 / 24;
            // For example, with a first launch 31 days ago and no earlier suggestion, days is 31.
            // The dialog then appears unless launchNumber equals controlLaunchNumber.
            if (days > 30 && launchNumber != controlLaunchNumber) {
                Log.d("ZDNPLX", "showSuggestionToRemoveAdsDialog days = " + days);
                Toast.makeText(this, "Would you like to remove ads for additional money?", Toast.LENGTH_SHORT).show();
                // Saving now restarts the window, so the next suggestion needs more than 30
                // further days.
                preferences.edit().putLong(LAST_SUGGESTION_REMOVE_ADS_DATE, currentDate).apply();

                new AlertDialog.Builder(this, StyleIdHolder.alertDialogTheme)
                        .setTitle(StringIdHolder.noAdsTitle)
                        .setMessage(StringIdHolder.noAdsMessage)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                purchaseRemoveAds();
                            }
                        }).create().show();
            }
        }
    }

    protected void updateFavoriteButton() {
        // Favorites are keyed by pack and sound index. For example, pack 1, sound 4 gives
        // "pack1s4". The set is the one onResume read from the "favorites" preference.
        String key = "pack" + packIndex + "s" + soundIndex;
        favoriteButton.setBackgroundResource(favorites.contains(key) ? DrawableIdHolder.favoriteOn : DrawableIdHolder.favoriteOff);
    }

    /**
     * The icon shows the current state: pause while playing, play otherwise. Nothing changes while
     * no service is bound.
     */
    protected void updatePlayButton() {
        Log.d("ZDNPLX_MEDIA", "Abstract updatePlayButton isBound=" + serviceBound);
        if (serviceBound) {
            if (soundService.isPlaying()) {
                Log.d("ZDNPLX_MEDIA", "Abstract updatePlayButton isMediaPlayerPlaying=true");
                playButton.setBackgroundResource(DrawableIdHolder.pauseIcon);
            } else {
                Log.d("ZDNPLX_MEDIA", "Abstract updatePlayButton isMediaPlayerPlaying=false");
                playButton.setBackgroundResource(DrawableIdHolder.playIcon);
            }
        }
    }

    /**
     * Order matters here. loadSoundArray sets soundArrayId and the title first, and the icon
     * updates read packIndex and soundIndex afterwards.
     */
    protected void refreshUi() {
        loadSoundArray();
        updateFavoriteButton();
        updatePlayButton();
    }

    protected void loadSoundArray() {
        // Looks up the array resource by name at runtime. The pack number in the name is packIndex
        // + 1.
        soundArrayId = getResources().getIdentifier("sounds_array" + (packIndex + 1), "array", getPackageName());

        // If the index is outside the array, the title falls back to the app name instead of
        // throwing.
        if (soundIndex >= 0 && soundIndex < getResources().getStringArray(soundArrayId).length) {
            setTitle(getResources().getStringArray(soundArrayId)[soundIndex]);
            soundNameView.setText(getResources().getStringArray(soundArrayId)[soundIndex]);
        } else {
            setTitle(getString(StringIdHolder.appName));
            soundNameView.setText(getString(StringIdHolder.appName));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A HashMap's key order is not defined, so which key lands on which of the four items
        // follows the map's iteration order.
        List<String> keyList = new ArrayList<String>(appLinks.keySet());

        Log.d("ZDNPLX_MAIN", "onNavigationItemSelected = " + appLinks.keySet());

        if (id == ViewIdHolder.appLinkItem1) {
            // Each app-link item takes one of the first four keys when at least four exist.
            // Otherwise it uses its own string resource. The store URL is base, then id, then
            // suffix.
            String marketId = keyList.size() >= 4 ? keyList.get(0) : getString(StringIdHolder.appLink1);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(StringIdHolder.storeBaseUrl) + marketId + getString(StringIdHolder.storeUrlSuffix))));
        } else if (id == ViewIdHolder.appLinkItem2) {
            String marketId = keyList.size() >= 4 ? keyList.get(1) : getString(StringIdHolder.appLink2);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(StringIdHolder.storeBaseUrl) + marketId + getString(StringIdHolder.storeUrlSuffix))));
        } else if (id == ViewIdHolder.appLinkItem3) {
            String marketId = keyList.size() >= 4 ? keyList.get(2) : getString(StringIdHolder.appLink3);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(StringIdHolder.storeBaseUrl) + marketId + getString(StringIdHolder.storeUrlSuffix))));
        } else if (id == ViewIdHolder.appLinkItem4) {
            String marketId = keyList.size() >= 4 ? keyList.get(3) : getString(StringIdHolder.appLink4);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(StringIdHolder.storeBaseUrl) + marketId + getString(StringIdHolder.storeUrlSuffix))));
        } else if (id == ViewIdHolder.feedbackItem) {
            // The feedback item starts the remove-ads purchase, as the remove-ads dialog's yes
            // button does.
            purchaseRemoveAds();
        } else if (id == ViewIdHolder.favoritesItem) {
            // Playback is stopped before FavoritesActivity opens. soundService may be null here,
            // which is why this check tests for null rather than for serviceBound.
            if (soundService != null) soundService.stopPlayer();
            startActivity(new Intent(this, FavoritesActivity.class));
        } else if (id == ViewIdHolder.contentItem) {
            showContent(null);
        } else if (id == ViewIdHolder.shareItem) {
            shareApp();
        } else if (id == ViewIdHolder.rateItem) {
            showFeedbackDialog(0);
        } else if (id == ViewIdHolder.websiteItem) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(StringIdHolder.websiteUrl)));
            startActivity(i);
        }

        // Whatever item was chosen, the drawer closes and the selection is reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(ViewIdHolder.drawerLayoutId);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shares plain text made of the share message, a blank line, then the store prefix followed by
     * this app's package name.
     */
    public void shareApp() {
        String shareText = getString(StringIdHolder.shareText) + " " + "\n\n" +
                getString(StringIdHolder.storePrefix) + getPackageName();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, getString(StringIdHolder.shareChooserTitle)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(ViewIdHolder.toolbarId);
        setSupportActionBar(toolbar);

        // Restores the counters and the last timer choice. With nothing stored, the timer defaults
        // to 0 h 15 min.
        launchNumber = preferences.getInt(LAUNCH_NUMBER, 1);
        controlLaunchNumber = preferences.getInt(CONTROL_LAUNCH_NUMBER, 3);
        timerMinute = preferences.getInt(TIMER_MINUTE, 15);
        timerHour = preferences.getInt(TIMER_HOUR, 0);

        // Records the first-launch time only once. Later launches keep it, and
        // showRemoveAdsSuggestion measures from it.
        if (preferences.getLong(FIRST_LAUNCH_DATE, -1) == -1) {
            preferences.edit().putLong(FIRST_LAUNCH_DATE, Calendar.getInstance().getTimeInMillis()).apply();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(ViewIdHolder.drawerLayoutId);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                StringIdHolder.drawerOpen, StringIdHolder.drawerClose);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(ViewIdHolder.navigationViewId);
        navigationView.setNavigationItemSelectedListener(this);
        MenuItem contentItem = navigationView.getMenu().findItem(ViewIdHolder.contentItem);
        // With a single pack, the content item and the previous and next buttons are hidden,
        // because there is no other pack to move to.
        contentItem.setVisible(getResources().getStringArray(PackArrayIdHolder.packArrayId).length != 1);
        ((ImageButton) findViewById(ViewIdHolder.previousButtonId)).setVisibility(getResources().getStringArray(PackArrayIdHolder.packArrayId).length != 1 ? View.VISIBLE : View.GONE);
        ((ImageButton) findViewById(ViewIdHolder.nextButtonId)).setVisibility(getResources().getStringArray(PackArrayIdHolder.packArrayId).length != 1 ? View.VISIBLE : View.GONE);
        soundNameView = (TextView) findViewById(ViewIdHolder.soundNameViewId);
        positionText = (TextView) findViewById(ViewIdHolder.positionTextId);
        durationText = (TextView) findViewById(ViewIdHolder.durationTextId);
        favoriteButton = (ImageButton) findViewById(ViewIdHolder.favoriteButtonId);
        // The favorite button becomes INVISIBLE but keeps its space, while the extra button below
        // becomes GONE.
        favoriteButton.setVisibility(getResources().getBoolean(BoolIdHolder.favoriteVisible) ? ImageButton.VISIBLE : ImageButton.INVISIBLE);
        playButton = (ImageButton) findViewById(ViewIdHolder.playButtonId);
        playButton.setOnClickListener(playPauseListener);
        nextButton = (ImageButton) findViewById(ViewIdHolder.nextButtonId);
        nextButton.setOnClickListener(nextListener);
        previousButton = (ImageButton) findViewById(ViewIdHolder.previousButtonId);
        previousButton.setOnClickListener(previousListener);
        repeatButton = (ImageButton) findViewById(ViewIdHolder.repeatButtonId);
        extraButton = (ImageButton) findViewById(ViewIdHolder.extraButtonId);
        extraButton.setVisibility(getResources().getBoolean(BoolIdHolder.extraVisible) ? ImageButton.VISIBLE : ImageButton.GONE);
        seekBar = (SeekBar) findViewById(ViewIdHolder.seekBarId);
        seekBar.setProgress(0);
        // A range of 0 to 100 lets updateProgress and seekListener treat progress as a percentage
        // of the duration.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog, the sleep-timer picker in 24-hour mode. Any other id returns
        // null.
        switch (id) {
            case 0:
                timePickerDialog = new TimerDialog(this,
                        timeSetListener, timerHour, timerMinute, true);
                timePickerDialog.setTitle(StringIdHolder.timePickerTitle);
                // The dialog itself is the positive listener. TimePickerDialog handles its
                // positive button by reporting the picked time to timeSetListener.
                timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringIdHolder.setLabel), timePickerDialog);
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringIdHolder.cancelLabel), cancelTimerListener);
                timePickerDialog.setCanceledOnTouchOutside(true);
                return timePickerDialog;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIdHolder.mainMenu, menu);
        return true;
    }

    public class SwipeTouchListener implements View.OnTouchListener {
        /**
         * Built against the application context. Each SwipeTouchListener owns its own detector.
         */
        private final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new SwipeGestureListener());

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return gestureDetector.onTouchEvent(motionEvent);
        }

        private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The larger displacement picks the axis. For example, dx = -150, dy = 40 and
                    // vx = -800 is horizontal and fires onSwipeLeft.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        // A swipe needs more than 100 px of travel and more than 100 px/s of
                        // speed. Anything shorter or slower is ignored.
                        if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                } catch (Exception exception) {
                    // Any exception thrown while reading the events or running a swipe hook is
                    // logged and swallowed, so the touch handling carries on.
                    exception.printStackTrace();
                }
                // Returning false reports the fling as not consumed, even when a swipe hook ran.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongTap();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap();
                return false;
            }
        }

        /**
         * Empty hooks. Subclasses override the gestures they need, and the rest do nothing.
         */
        public void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeUp() {
        }

        public void onSwipeDown() {
        }

        public void onLongTap() {
        }

        public void onSingleTap() {
        }
    }

    /**
     * Stops the progress loop and saves the session. This is the only place the launch count goes
     * up and the timer choice is persisted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressUpdater);
        // The count advances when the activity is destroyed, so it reflects sessions that ended,
        // not starts.
        launchNumber++;
        preferences.edit().putInt(LAUNCH_NUMBER, launchNumber).putInt(CONTROL_LAUNCH_NUMBER, controlLaunchNumber).putInt(TIMER_MINUTE, timerMinute).putInt(TIMER_HOUR, timerHour).apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ZDNPLX", "onPause");
        // Ends the progress loop while the screen is not visible. onResume starts it again.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favorites are loaded before refreshUi, because updateFavoriteButton reads this set. With
        // nothing stored, an empty set is used.
        favorites = preferences.getStringSet("favorites", new HashSet<String>(100));
        // Repeats the play-button refresh one second later, by which time serviceBound or the
        // player state may have changed.
        new Handler().postDelayed(() -> updatePlayButton(), 1000);
        refreshUi();
        updateProgress();
    }

    public void showContent(View v) {
        // Opens the content screen for the current pack. The drawer item passes null for the view.
        startActivity(new Intent(this, ContentActivity.class).putExtra("packNumber", packIndex));
    }


    protected void nextSound() {
        soundIndex++;
        // Past the last sound, moves to sound 0 of the next pack, and the last pack wraps to pack
        // 0. For example, in a 3-sound pack, index 2 becomes 3, which resets to 0 and advances
        // packIndex.
        if (soundIndex >= getResources().getStringArray(soundArrayId).length) {
            soundIndex = 0;
            packIndex++;
            // soundArrayId still points at the old pack here. playCurrentSound's refreshUi reloads
            // it for the new pack.
            if (packIndex >= getResources().getStringArray(PackArrayIdHolder.packArrayId).length) {
                packIndex = 0;
            }
        }
        playCurrentSound();
    }

    protected void playCurrentSound() {
        // The check runs in the background and writes hasInternet later. The playSound call below
        // reads whatever value is current at that moment.
        new InternetCheckTask().execute();
        refreshUi();
        if (serviceBound) {
            // A track change keeps the play state: a playing sound is replaced by the new one,
            // while a stopped or paused one just stops and shows the play icon.
            if (soundService.isPlaying()) {
                soundService.stopPlayer();
                playButton.setBackgroundResource(DrawableIdHolder.pauseIcon);
                soundService.playSound(soundIndex, packIndex, hasInternet);
            } else {
                soundService.stopPlayer();
                playButton.setBackgroundResource(DrawableIdHolder.playIcon);
            }
        }
        clickCount++;
        // An interstitial ad is shown on the first track change and then on every multiple of the
        // adInterval resource. For example, with 5 that is changes 1, 5, 10 and so on.
        if (clickCount == 1 || clickCount % getResources().getInteger(IntegerIdHolder.adInterval) == 0) {
            showInterstitialAd();
        }
    }

    /**
     * Pauses if playing, otherwise plays the current track. The icon switches first to show the
     * next available action.
     */
    protected void togglePlayback() {
        if (serviceBound) {
            if (soundService.isPlaying()) {
                playButton.setBackgroundResource(DrawableIdHolder.playIcon);
                soundService.pausePlayback();
            } else {
                playButton.setBackgroundResource(DrawableIdHolder.pauseIcon);
                soundService.playSound(soundIndex, packIndex, this.hasInternet);
            }
        }
    }

    protected void previousSound() {
        soundIndex--;
        if (soundIndex < 0) {
            packIndex--;
            if (packIndex < 0) {
                packIndex = getResources().getStringArray(PackArrayIdHolder.packArrayId).length - 1;
            }
            // Resolves the previous pack's array here, because its length gives the last index.
            // For example, moving back from sound 0 to a 6-sound pack lands on index 5.
            soundArrayId = getResources().getIdentifier("sounds_array" + (packIndex + 1), "array", getPackageName());
            soundIndex = getResources().getStringArray(soundArrayId).length - 1;
        }
        Log.d("ZDNPLX", "previousSound = " + soundIndex);
        playCurrentSound();
    }

    /**
     * Shows the position and duration as text and as a percentage on the seek bar, then posts
     * itself again in one second. Callers must remove pending callbacks first to avoid starting a
     * second chain.
     */
    public void updateProgress() {
        if (serviceBound) {
            long finalDuration = soundService.getDuration(soundIndex, packIndex, shuffleEnabled, hasInternet);
            long currentPosition = soundService.getCurrentPosition();
            positionText.setText(PlaybackUtils.formatDuration(currentPosition));
            durationText.setText(PlaybackUtils.formatDuration(finalDuration));
            // For example, 30,000 ms into a 120,000 ms sound gives progress 25 on the 0 to 100
            // bar.
            int progress = PlaybackUtils.percentage(currentPosition, finalDuration);
            seekBar.setProgress(progress);
        }
        // Posted even when unbound, so the loop keeps polling until onPause, onDestroy or a seek
        // drag removes it.
        handler.postDelayed(progressUpdater, 1000);
    }

    /**
     * An informational alert. Its button has an empty handler and only dismisses the dialog, and
     * it can also be cancelled with back.
     */
    public void showNoInternetDialog() {
        new AlertDialog.Builder(this).setTitle("No Internet").setMessage("There is no downloaded audio file on your device and no internet connection to listen audio online.").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setCancelable(true).create().show();
    }

}
