/*
 * Runs sound playback as a media browser service that holds at most one MediaPlayer, plus a media
 * session whose callback routes play, pause, skip and stop. Pack mode plays the sound named by
 * pack and sound index, from a raw resource or a downloaded file. Favorites mode plays entries of
 * a string array whose first two numbers name a pack and a sound. When a sound completes, the
 * player is released and the next index is played, wrapping around. Activities bind through
 * LocalBinder to call the public methods directly, and the service reports the current item
 * through ordered broadcasts.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoundPlayerService extends MediaBrowserServiceCompat{


    private static String LOG_TAG = "ZDNPLX_MEDIA";
    private final IBinder binder = new LocalBinder();
    private MediaSessionCompat mediaSession;
    /**
     * Zero-based pack and sound of the last pack-mode request, stored by playSound after wrapping;
     * the session callbacks and the notification read them.
     */
    private int packIndex = 0;
    private int soundIndex = 0;

    private NotificationCompat.Action playAction;
    private NotificationCompat.Action pauseAction;
    private NotificationCompat.Action stopAction;
    private NotificationCompat.Action nextAction;
    private NotificationCompat.Action previousAction;
    /**
     * Set to true by playFavorite and false by playSound; it selects which index set the session
     * callbacks and the notification use.
     */
    private boolean favoritesMode = false;

    /**
     * Returned by onBind to clients that are not media browsers, giving them the service instance
     * so they can call its public methods in-process.
     */
    public class LocalBinder extends Binder {
        public SoundPlayerService getService() {
            return SoundPlayerService.this;
        }
    }

    /**
     * Receives transport commands from the media session, including the notification buttons. Skip
     * commands stop and drop the current player first, because the play methods build a new player
     * only when none exists; without that, the old sound would simply resume.
     */
    public class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay(){
            Log.d(LOG_TAG,"MediaSessionCallback onPlay");
            // A paused player is kept, so the play method reuses it and start() continues from the
            // paused position. The broadcast that follows reads the index the play method just
            // stored.
            if(favoritesMode){
                playFavorite(favoritesIndex,favoritesList);
                broadcastFavoriteUpdate(favoritesIndex, favoritesList);
            }
            else {
                playSound(soundIndex, packIndex, true);
                broadcastWallpaperUpdate(soundIndex, packIndex);
            }
        }

        @Override
        public void onPause(){
            Log.d(LOG_TAG,"MediaSessionCallback onPause");
            pausePlayback();
            broadcastWallpaperUpdate(soundIndex, packIndex);
        }

        @Override
        public void onSkipToNext(){
            Log.d(LOG_TAG,"MediaSessionCallback onSkipToNext");
            stopPlayer();
            if(favoritesMode){
                playFavorite(favoritesIndex+1,favoritesList);
                // broadcastFavoriteUpdate runs after playFavorite has stored the wrapped index, so
                // it reports the entry actually playing.
                broadcastFavoriteUpdate(favoritesIndex, favoritesList);
            }
            else {
                playSound(soundIndex + 1, packIndex, true);
                broadcastWallpaperUpdate(soundIndex, packIndex);
            }
        }

        @Override
        public void onSkipToPrevious(){
            Log.d(LOG_TAG,"MediaSessionCallback onSkipToPrevious");

            stopPlayer();
            if(favoritesMode){
                playFavorite(favoritesIndex-1,favoritesList);
                broadcastFavoriteUpdate(favoritesIndex, favoritesList);
            }
            else {
                playSound(soundIndex - 1, packIndex, true);
                broadcastWallpaperUpdate(soundIndex, packIndex);
            }
        }

        @Override
        public void onStop(){
            Log.d(LOG_TAG,"MediaSessionCallback onStop");
            stopPlayback();
            broadcastWallpaperUpdate(soundIndex, packIndex);
        }

    }


    /**
     * Every client gets the same root, and onLoadChildren always answers an empty list, so
     * browsers can reach the session but see no items.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Media browser clients get the browser binder; the app's own screens get the local one.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();


        // buildNotification posts to CHANNEL_1, so the channel is created before any notification
        // can be built.
        createNotificationChannel();



        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setCallback(new SessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                    MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Publishing the token lets browser clients and the MediaStyle notification reach this
        // session.
        setSessionToken(mediaSession.getSessionToken());


        // Each button sends a media-button pending intent back to this service; onStartCommand
        // passes it to MediaButtonReceiver, which dispatches it to SessionCallback.
        playAction = new NotificationCompat.Action(DrawableResources.play,
                        "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(DrawableResources.pause,
                        "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        stopAction = new NotificationCompat.Action(DrawableResources.stop,
                        "Stop", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        nextAction = new NotificationCompat.Action(DrawableResources.next,
                        "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new NotificationCompat.Action(DrawableResources.previous,
                        "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));


        // Only the supported action set is declared here; no playing or paused state or position
        // is set.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY|
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_STOP |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(stateBuilder.build());

        Log.d(LOG_TAG, "onCreate: MusicService creating MediaSession, and MediaNotificationManager");
    }

    @Override
    public void onDestroy()
    {
        // Releases the player and the session so neither outlives the service.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaSession.release();

    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId){

        Log.d(LOG_TAG, "onStartCommand");
        // The notification is posted before the media-button intent is dispatched, so it shows the
        // state from before the command; the play methods post it again after starting.
        startForeground(1, buildNotification());

        // Passes media-button intents to SessionCallback; an intent of any other action causes no
        // dispatch.
        MediaButtonReceiver.handleIntent(mediaSession, startIntent);
        // START_NOT_STICKY: a killed service is not restarted with a null intent, which would post
        // the notification again with nothing playing.
        return START_NOT_STICKY;
    }


    /**
     * Builds the media notification from the current mode and indices. Tapping it opens
     * FavoritesActivity or MainActivity depending on the mode, and the play/pause button follows
     * isPlaying(). Actions are added in the order previous, stop, play/pause, next, so compact
     * indices 1 to 3 show stop, play/pause and next.
     */
    private Notification buildNotification(){



        PendingIntent pendIntent = PendingIntent.getActivity(getApplicationContext(),0,new Intent(getApplicationContext(),(favoritesMode ? FavoritesActivity.class : MainActivity.class)),PendingIntent.FLAG_UPDATE_CURRENT);

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(getSessionToken());
        mediaStyle.setShowActionsInCompactView(1,2,3);
        mediaStyle.setShowCancelButton(true);
        mediaStyle.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));

        // sounds_array plus the 1-based pack number holds the sound names of a pack; a missing
        // array or an out-of-range index keeps the default title.
        int arrayResId = getResources()
                    .getIdentifier("sounds_array" + (packIndex+1), "array",
                            getPackageName());
           
        String title = getString(StringResources.defaultTitle);

        if (arrayResId != 0 && soundIndex >= 0 && soundIndex < getResources().getStringArray(arrayResId).length) {
                title = getResources().getStringArray(arrayResId)[soundIndex];
            }

        // In favorites mode, each run of non-digits in an entry becomes a space, and trimming
        // removes a leading one. For example, "a3-7" becomes "3 7", which gives pack 3 and sound 7
        // and the icon name pack4d8. Outside favorites mode, temp stays {"0","0"}.
        String packNum = "0";
        String numInList = "0";
        String[] temp = new String[] {packNum,numInList};
        if(favoritesMode) {
            packNum = favoritesList[favoritesIndex].replaceAll("\\D+", " ");
            temp = packNum.trim().split(" ");
        }
        int packSelected = Integer.valueOf(temp[0]);
        int soundSelected = Integer.valueOf(temp[1]);


        int arrayId = getResources()
                .getIdentifier("sounds_array" + (packSelected+1), "array",
                        getPackageName());

        int iconId = getResources()
                .getIdentifier("pack" + (packSelected+1) + "d" + (soundSelected+1),
                        "drawable", getPackageName());

        // Missing artwork falls back to the d00 drawable, for both the favorite icon and the pack
        // icon.
        if(iconId==0){
            iconId = getResources()
                    .getIdentifier("d00",
                            "drawable", getPackageName());
        }

        int iconIdNotFav = getResources()
                .getIdentifier("pack" + (packIndex+1) + "d" + (soundIndex+1),
                        "drawable", getPackageName());

        if(iconIdNotFav==0) {
            iconIdNotFav = getResources()
                    .getIdentifier("d00",
                            "drawable", getPackageName());
        }

        return new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_1")

                .setStyle(mediaStyle)

                .setContentTitle(favoritesMode ? getResources().getStringArray(arrayId)[soundSelected] : title )
                .setContentText(favoritesMode ? getString(StringResources.favoritesNotificationText) : "")

                .setSmallIcon(DrawableResources.smallIcon)
                .setLargeIcon(favoritesMode ? BitmapFactory.decodeResource(getResources(), iconId) : BitmapFactory.decodeResource(getResources(), iconIdNotFav))


                .setContentIntent(pendIntent)

                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))

                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(previousAction)
                .addAction(stopAction)
                .addAction(isPlaying() ?  pauseAction:  playAction)
                .addAction(nextAction)

                .build();
    }

    /**
     * Notification channels exist only from API 26, so earlier versions skip this; the low
     * importance keeps the channel silent.
     */
    public void createNotificationChannel(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "CHANNEL_1",
                    "Chanel_Name_1",
                    NotificationManager.IMPORTANCE_LOW
            );
            serviceChannel.setDescription("Chanel_Description_1");

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

    }


    /**
     * mediaPlayer is null whenever nothing is loaded: completion, stopPlayer and onDestroy release
     * it and set it to null. favoritesList and favoritesIndex hold the array and the wrapped index
     * from the last playFavorite call.
     */
    private MediaPlayer mediaPlayer;
    private String[] favoritesList;
    private int favoritesIndex;



    /**
     * Builds a player only when none exists. The raw resource named with 1-based numbers wins, for
     * example pack 0 and sound 4 give "pack1s5". Otherwise it uses the same name plus the
     * configured extension in the app's external Music folder, and if neither exists mediaPlayer
     * stays null. An existing player is kept and only gets its listeners set again, which is how a
     * paused sound resumes.
     */
    private void prepareMediaPlayer(final int fPosition, final int fPackNum,final boolean hasInternet) {

        int packSelected = fPackNum+1;
        int soundSelected = fPosition+1;
        final int fResId = getResources().getIdentifier("pack" + packSelected + "s" + soundSelected, "raw", getPackageName());
        final File musicDir =  getExternalFilesDir(Environment.DIRECTORY_MUSIC);

        // The session becomes active here even when no source is found.
        mediaSession.setActive(true);




        if(mediaPlayer == null) {
            if (fResId != 0) {
                mediaPlayer = MediaPlayer.create(getApplicationContext(), fResId);
            }
            else {
                if (musicDir != null) {
                    File file = new File(musicDir.toString() + "/pack" + packSelected + "s" + soundSelected + getString(StringResources.soundFileExtension));

                    if (file.exists()) {

                        Uri downloadLink = Uri.parse(file.toString());
                        Log.d("ZDNPLX", "downloadLink = " + downloadLink);

                        mediaPlayer = MediaPlayer.create(getApplicationContext(), downloadLink);
                    }
                }
            }
        }

        if(mediaPlayer!=null) {
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("ZDNPLX", "MEDIAPLAYER what = " + what + ", extra = " + extra);
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error, which moves on to the next sound.
                    return false;
                }
            });

            // At completion the player is released and playback moves to the next index. playSound
            // wraps that index at the end of a pack into the next pack, and after the last pack
            // back to pack 0, so the sequence loops forever; hasInternet is only passed along.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Sends the unwrapped next index; broadcastWallpaperUpdate applies the same
                    // forward wrap as playSound.
                    SoundPlayerService.this.broadcastWallpaperUpdate(fPosition + 1, fPackNum);
                    mediaPlayer.release();
                    mediaPlayer = null;

                    playSound(fPosition + 1,fPackNum, hasInternet);

                }
            });
        }


    }

    /**
     * Returns the duration of the current player and builds one for the given position when there
     * is none. It returns 0 when no source exists. shuffleEnabled is not read.
     */
    public int getDuration(int fPosition,int fPackNum, boolean shuffleEnabled, final boolean hasInternet){
        if(mediaPlayer!=null){
            return mediaPlayer.getDuration();
        }
        else {

            // The player built here is kept, so a later play call reuses it instead of loading the
            // source again.
            prepareMediaPlayer(fPosition,fPackNum,hasInternet);

            if (mediaPlayer == null) {return 0;}
        }
        return mediaPlayer.getDuration();
    }

    // Pause Method
    public void pausePlayback(){
        // Reposts the notification so its button switches to play; stopForeground(false) leaves
        // that notification shown while the service leaves the foreground.
        if(mediaPlayer!=null){
            mediaPlayer.pause();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, buildNotification());
        stopForeground(false);
    }

    public boolean isPlaying(){
        if(mediaPlayer==null){return false;}
        return mediaPlayer.isPlaying();
    }

    /**
     * Wraps the requested index by one step before playing. Past the end of a pack it moves to
     * sound 0 of the next pack, or of pack 0 after the last pack. Below 0 it moves to the last
     * sound of the previous pack, or of the last pack when starting from pack 0. With 3 packs,
     * playSound(-1, 0) plays the last sound of pack 2.
     */
    public void playSound(int fPosition, int fPackNum, final boolean hasInternet)
    {
        favoritesMode = false;
        int packNum = fPackNum;
        int posNum = fPosition;

        int soundArrayId = getResources()
                .getIdentifier("sounds_array" + (packNum + 1), "array", getPackageName());
        if (posNum >= getResources().getStringArray(soundArrayId).length) {
            // The length of the soundPacks array is taken as the number of packs.
            if((packNum + 1) >= getResources().getStringArray(ArrayResources.soundPacks).length){
                posNum = 0;
                packNum = 0;
            }
            else {
                posNum = 0;
                packNum += 1;
            }
        }
        if (posNum < 0) {
            if((packNum - 1) < 0) {
                packNum = getResources().getStringArray(ArrayResources.soundPacks).length - 1;
            }
            else {
                packNum -= 1;
            }

            soundArrayId = getResources()
                    .getIdentifier("sounds_array" + (packNum + 1), "array", getPackageName());
            posNum = getResources().getStringArray(soundArrayId).length - 1;
        }


        // The indices are stored before preparing, so the callbacks and the notification see the
        // wrapped position even when no source exists.
        soundIndex = posNum;
        packIndex = packNum;

        prepareMediaPlayer(posNum, packNum,hasInternet);

        if(mediaPlayer!=null) {
            mediaPlayer.start();
            // The foreground notification is posted only when a player was built and started.
            startForeground(1, buildNotification());
        }


    }


    /**
     * Plays an entry of favorites, wrapping an index past the end to 0 and an index below 0 to the
     * last entry. The entry is parsed into pack and sound numbers as in buildNotification and
     * loaded as in prepareMediaPlayer, raw resource first and downloaded file second.
     */
    public void playFavorite(int position, final String[] favorites)
    {
        favoritesMode = true;

        int posNum = position;
        if (posNum >= favorites.length) {
                posNum = 0;
            }

        if (posNum < 0) {
            posNum = favorites.length - 1;
        }

        favoritesIndex = posNum;
        // The array reference is kept so the session callbacks can step through the same list.
        favoritesList = favorites;
        mediaSession.setActive(true);

            String packNum = favorites[posNum].replaceAll("\\D+", " ");
            String[] temp = packNum.trim().split(" ");

            final int packSelected = Integer.valueOf(temp[0]);
            final int soundSelected = Integer.valueOf(temp[1]);

            Log.d(LOG_TAG, "playFavoriteCommand packNumber = " + packSelected + " positionGlobal = " + soundSelected);



            final int fResId = getResources().getIdentifier("pack" + (packSelected+1) + "s" + (soundSelected+1), "raw", getPackageName());
            final File musicDir =  getExternalFilesDir(Environment.DIRECTORY_MUSIC);

            // getExternalFilesDir returns null when storage is unavailable; then only the raw
            // resource can play.
            File file = new File(musicDir, "pack" + (packSelected+1) + "s" + (soundSelected+1) + getString(StringResources.soundFileExtension));

            if(mediaPlayer == null) {
                if (fResId != 0) {

                    mediaPlayer = MediaPlayer.create(getApplicationContext(), fResId);
                } else if (musicDir != null && file.exists()) {

                    Uri downloadLink = Uri.parse(file.toString());
                    Log.d("ZDNPLX", "downloadLink = " + downloadLink);

                    mediaPlayer = MediaPlayer.create(getApplicationContext(), downloadLink);
                }
            }

        if(mediaPlayer!=null) {
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // On completion, it reports and plays the entry after the stored favoritesIndex; both
            // broadcastFavoriteUpdate and playFavorite wrap past the end to 0.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    SoundPlayerService.this.broadcastFavoriteUpdate(favoritesIndex + 1, favorites);

                    mediaPlayer.release();
                    mediaPlayer = null;

                    playFavorite(favoritesIndex + 1, favorites);

                }
            });
        }

            if(mediaPlayer!=null) {
                mediaPlayer.start();
                startForeground(1, buildNotification());
            }

    }

    /**
     * Wraps only past the end, to 0, then sends the position in an ordered broadcast with no
     * receiver permission.
     */
    private void broadcastFavoriteUpdate(int position, String[] favorites) {

        if(position >= favorites.length){
            position = 0;
        }

        Intent intentUpdate = new Intent("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        intentUpdate.putExtra(FavoritesActivity.EXTRA_FAVORITE_POSITION, position);
        sendOrderedBroadcast(intentUpdate, null);

    }

    /**
     * Applies playSound's forward wrap so receivers get the pack and sound that will play. For
     * example, position 4 in a four-sound pack 0 of two packs becomes sound 0 of pack 1.
     */
    private void broadcastWallpaperUpdate(int position, int pack) {

        int tempPackPosition = pack;
        int tempSoundPosition = position;
        int soundArrayId = getResources().getIdentifier("sounds_array" + (tempPackPosition + 1), "array", getPackageName());

        if (tempSoundPosition >= getResources().getStringArray(soundArrayId).length) {
            if ((tempPackPosition + 1) >= getResources().getStringArray(ArrayResources.soundPacks).length) {
                tempSoundPosition = 0;
                tempPackPosition = 0;
            } else {
                tempSoundPosition = 0;
                tempPackPosition += 1;
            }
        }

        Intent intentUpdate = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        intentUpdate.putExtra(SoundPlayerBaseActivity.WALLPAPER_POSITION, tempSoundPosition);
        intentUpdate.putExtra(SoundPlayerBaseActivity.WALLPAPER_PACK, tempPackPosition);
        sendOrderedBroadcast(intentUpdate, null);

    }


    //Stop Method
    public void stopPlayer()
    {
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    public void stopPlayback()
    {
        stopPlayer();
        // stopForeground(true) also removes the notification.
        stopForeground(true);
    }

    public int getCurrentPosition(){
        if(mediaPlayer!=null) {
            return mediaPlayer.getCurrentPosition();
        }
        // -1 means no player is loaded.
        return -1;

    }

    /**
     * The time is in milliseconds, and the call does nothing when no player is loaded.
     */
    public void seekTo(final int time) {
        if(mediaPlayer!=null) {
            mediaPlayer.seekTo(time);
        }
    }
}
