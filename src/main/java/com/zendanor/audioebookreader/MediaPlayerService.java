/*
 * Plays the audio tracks of the current book in an Android service built around one static
 * MediaPlayer that other classes can also reach. For each track it builds a file path from stored
 * user and book ids, turns that path into a URL with a local server object, hands the URL to the
 * player and prepares it asynchronously; onPrepared then starts playback at the position saved in
 * the SQLite AudioMetaData table. Commands arrive from in-app broadcasts, from notification
 * PendingIntents that onStartCommand routes through the MediaSession transport controls, from
 * phone-call state, from audio focus changes and from headphone unplugging. The played position
 * and progress are written back to AudioMetaData. Receivers that read storageUtil or audioList
 * rely on onStartCommand having set those fields first.
 */
package com.zendanor.audioebookreader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The listener interfaces are implemented on the service itself, so initMediaPlayer can register
 * this instance for the player callbacks and requestAudioFocus can pass it as the focus listener.
 */
public class MediaPlayerService extends Service
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

    private final String TAG = MediaPlayerService.class.getSimpleName();

    /**
     * Rebuilt on every initMediaPlayer call as base directory, user id and book id, each followed
     * by a slash. It is empty until the first call.
     */
    public String DEFAULT_PATH = "";
    /**
     * These actions are set on the PendingIntents that playbackAction builds.
     * handleIncomingActions compares them without regard to case when the notification starts the
     * service.
     */
    public static final String ACTION_PLAY = "com.example.audioreader.audioplayer.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.example.audioreader.audioplayer.ACTION_PAUSE";
    public static final String ACTION_STOP = "com.example.audioreader.audioplayer.ACTION_STOP";
    public static final String ACTION_NEXT = "com.example.audioreader.audioplayer.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.example.audioreader.audioplayer.ACTION_PREVIOUS";

    /**
     * playbackAction never sets this action. handleIncomingActions handles it by choosing pause or
     * play from the isPlaying flag.
     */
    public static final String ACTION_TOGGLE_PAUSE = "com.example.audioreader.audioplayer.ACTION_TOGGLE_PAUSE";
    /**
     * Broadcasts sent out by this service so other components can follow playback changes. The
     * play/pause broadcast carries a boolean "play" extra.
     */
    public static final String Broadcast_NOTIF_PLAY_PAUSE = "com.example.audioreader.audioplayer.notifPlayPause";
    public static final String Broadcast_NOTIF_UPDATE_CURRENT_DURATION = "com.example.audioreader.audioplayer.notifUpdateCurrentPlayedDuration";
    public static final String Broadcast_NOTIF_NEXT = "com.example.audioreader.audioplayer.notifnext";
    public static final String Broadcast_NOTIF_PREVIOUS = "com.example.audioreader.audioplayer.notifprevious";

    /**
     * Fixed id of the media notification that buildNotification posts. Each notify with this id
     * replaces the previous notification, and removeNotification cancels it.
     */
    public static final int NOTIFICATION_ID = 101;
    /**
     * Taken from the clock when the class loads, so it lies in 0..9999. For example,
     * 1,700,000,004,567 ms gives 4567. It is used only for the foreground notification posted in
     * onCreate.
     */
    public static int AUDIO_NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
    /**
     * Shared by the low-importance channel from createChannel and the high-importance channel that
     * buildNotification creates each time it runs.
     */
    public static final String CHANNEL_ID = "media_playback_channel";

    //MediaSession
    private MediaSessionManager mediaSessionManager;
    /**
     * Created once in initMediaSession and released in onDestroy. buildNotification reads its
     * token, so the session must exist before a notification is built.
     */
    private MediaSessionCompat mediaSession;
    /**
     * When this is non-null, commands go through the session callback, which also refreshes
     * metadata and the notification. When it is null, the receivers call the service methods
     * directly.
     */
    private MediaControllerCompat.TransportControls transportControls;

    //MediaPlayer
    public static MediaPlayer mediaPlayer;
    /**
     * Position in ms that resumeMedia seeks to. It is set on pause, on transient focus loss and by
     * the seek receivers, and reset to 0 when a track completes.
     */
    private int resumePosition;

    /**
     * Assigned by requestAudioFocus. removeAudioFocus reads it when it abandons focus.
     */
    private AudioManager audioManager;

    //List of available Audio files
    private ArrayList<Audio> audioList;
    /**
     * Chosen by matching an Audio's orderNumber against audioIndex, not by its position in
     * audioList.
     */
    private Audio activeAudio; //an object of the currently playing audio
    /**
     * The same binder is returned to every client that binds.
     */
    private final IBinder iBinder = new LocalBinder();

    /**
     * Holds an orderNumber, not a list position. -1 means no track has been chosen.
     */
    private int audioIndex = -1;

    //Used to pause/resume MediaPlayer on call
    private boolean ongoingCall = false;
    /**
     * Static so that onTaskRemoved and onDestroy can stop listening through the same listener and
     * manager pair.
     */
    public static PhoneStateListener phoneStateListener;
    public static TelephonyManager telephonyManager;
    /**
     * Both seek steps are 15,000 ms.
     */
    private int seekForwardTime = 1000 * 15, seekBackwardTime = 1000 * 15;

    /**
     * Created in onStartCommand. Until then it is null, and any method that uses it cannot run.
     */
    StorageUtil storageUtil;
    public String AUDIO_METADATA_TABLE_NAME = "AudioMetaData";

    /**
     * Follows the last status passed to buildNotification, not the player itself. It makes the
     * notification ongoing and decides the ACTION_TOGGLE_PAUSE branch.
     */
    public boolean isPlaying = false;
    /**
     * Set by the completion listener just before updateCurrentPlayedDuration, so the finished
     * track is stored with position 0 and progress 100. Whichever update method runs next clears
     * it.
     */
    private boolean completeListener = false;
    /**
     * Set when the last track completes. The next updateCurrentPlayedDuration stores progress 100
     * with position 0 and then clears it.
     */
    private boolean lastTrackPlayed = false;
    /**
     * True only when a transient focus loss actually paused playback. AUDIOFOCUS_GAIN therefore
     * resumes only playback that focus loss stopped.
     */
    private boolean pausedForFocusLoss = false;

    /**
     * Service lifecycle methods
     */
    @Override
    public void onCreate() {
        // Each receiver registered below has a matching unregisterReceiver in onDestroy, so adding
        // a receiver needs both calls.
        super.onCreate();

        //Manage incoming phone calls during playback. Pause MediaPlayer on incoming call; Resume on hang up.
        callStateListener();
        registerBecomingNoisyReceiver();
        register_playNewAudio();
        register_playNextAudio();
        register_playPauseAudio();
        register_playPreviousAudio();
        register_forwardAudio();
        register_backwardAudio();
        registerCancelNotification();
        register_updateCurrentPlayedDuration();

        // On API 26+ the service goes into the foreground right away with the generic notification
        // from getNotification, under AUDIO_NOTIFICATION_ID. The player notification is posted
        // separately by buildNotification under NOTIFICATION_ID.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(AUDIO_NOTIFICATION_ID, getNotification());
        }
    }

    private void registerCancelNotification() {

        IntentFilter filter = new IntentFilter("com.example.audioreader.notificationcancelled");
        // Uses the not-exported registration below, so only broadcasts from within the app reach
        // this receiver.
        registerAppReceiver(NotificationDismissedReceiver, filter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // ContextCompat adds the not-exported flag on platform versions that take it and falls
        // back to a plain registration on older ones.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {

        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.setAction("audioreader_notification_cancelled");

        // Request code 0 with FLAG_CANCEL_CURRENT, so each rebuilt notification cancels the
        // earlier delete intent and gets a fresh one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Handles notification dismissal and book removal. The service is always asked to stop. When
     * extras are present, playback is also paused and rewound if the broadcast says logout or
     * names the book now playing, and the named book's rows and cache are then removed.
     */
    private BroadcastReceiver NotificationDismissedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "service NotificationDismissedReceiver");

            // stopSelf only requests the stop, so the rest of this method still runs before
            // onDestroy.
            stopSelf();

            if(intent != null && intent.getExtras() != null) {

                String action = intent.getStringExtra("action");
                // Defaults to -1 when the extra is missing. Such a broadcast then matches the
                // current book only if currentBookId is also -1.
                int bookId = intent.getIntExtra("bookId",-1);
                Log.d(TAG, "service NotificationDismissedReceiver action...."+action+"...bookId...."+bookId+"...currentBookId...."+AudioReaderActivity.currentBookId);
                // Either a logout or the deletion of the book now loaded clears the player: it is
                // paused, the notifications go away, the deleted flag is stored and the position
                // returns to 0.
                if ((action != null && action.equalsIgnoreCase("logout")) || bookId == AudioReaderActivity.currentBookId) {
                    pauseMedia();
                    removeNotification();
                    StorageUtil storageUtil = new StorageUtil(getApplicationContext());
                    storageUtil.storeCurrentBookDeleted(true);
                    mediaPlayer.seekTo(0);
                }
                // Runs for every broadcast with extras, whether or not the book is the one
                // playing.
                deleteBookFromDB(bookId);
                StorageUtil storageUtil = new StorageUtil(getApplicationContext());
                storageUtil.clearBookCache(bookId);
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initMediaPlayer(Context context) {
        // Base directory under the app's external files dir. DEFAULT_PATH adds the user and book
        // segments to it below.
        String DEFAULT_PATH1 = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/book/";
        // mediaPlayer is static. It is created once and then reused across calls until onDestroy
        // releases it. The reset below returns it to the Idle state, so setDataSource is allowed.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();//new MediaPlayer instance

        // The listeners point at this service instance. Setting them on every call ties the reused
        // static player to the service that is running now.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        //Reset so that the MediaPlayer is not pointing to another data source
        if (mediaPlayer != null)
            mediaPlayer.reset();
        // Set after reset, while the player is Idle, and before setDataSource, which is the order
        // MediaPlayer accepts.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {

            // A new local server is started on every call. Its getUrl turns the on-disk path into
            // the URL that the player is given in place of the file path.
            final AndroidEncryptedMP3LocalHTTPServer mediaServer = new AndroidEncryptedMP3LocalHTTPServer();
            mediaServer.start();//Start the local server
            // For example, with user id 7, book id 42 and track path "ch1.mp3", the file is the
            // base directory plus "7/42/ch1.mp3".
            DEFAULT_PATH = DEFAULT_PATH1 + storageUtil.loadUserId() + "/" + storageUtil.loadBookId(AudioReaderActivity.currentBookId) + "/";
            String audioFilePath = DEFAULT_PATH + activeAudio.getFilePath();
            Log.d(TAG, "audio file path string..." + audioFilePath);

            final File decryptFileObj = new File(audioFilePath);
            String deviceLanguage = Locale.getDefault().getLanguage();

            String path = decryptFileObj.getPath();
            // When the default locale is right-to-left, the process-wide default is switched to
            // English and the resources are reconfigured before the URL is built. The switch stays
            // in effect after this method returns.
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                Locale myLocale = new Locale("en");
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                path = decryptFileObj.getPath();
            }
            // The URL is built before the file is checked, but it is used only when the file
            // exists.
            final String url = mediaServer.getUrl(path,"AUDIO_DECRYPTION_KEY", "");
            if (decryptFileObj.exists()) {
                loadPlayer(url);
            } else {

                // Fallback for files stored one level higher: the inner "files/Android/data" part
                // of the path is cut out once, and the shorter path is tried.
                if (audioFilePath.contains("Android/data/com.example.audioreader/files/Android/data")) {
                    audioFilePath = audioFilePath.replace("Android/data/com.example.audioreader/files/", "");
                    File file = new File(audioFilePath);
                    if (file.exists()) {

                        String path1 = file.getPath();
                        int layoutDirection1 = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
                        if (layoutDirection1 == View.LAYOUT_DIRECTION_RTL) {
                            Locale myLocale = new Locale("en");
                            Locale.setDefault(myLocale);
                            Configuration config = new Configuration();
                            config.locale = myLocale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            path1 = file.getPath();
                        }
                        final String url1 = mediaServer.getUrl(path1, "AUDIO_DECRYPTION_KEY", "");

                        loadPlayer(url1);
                    } else {
                        // Neither location has the file. The AudioCorrupted broadcast informs the
                        // UI, and the player stays reset with no data source.
                        Intent intent = new Intent("com.example.audioreader.audioplayer.AudioCorrupted");
                        sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent("com.example.audioreader.audioplayer.AudioCorrupted");
                    sendBroadcast(intent);
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();

        } catch (IOException e) {
            // Only an IOException also stops the service. Security and other exceptions are
            // logged, and the method goes on to set the completion listener.
            e.printStackTrace();
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // This listener replaces the one set above, so the player stops calling the service's own
        // onCompletion once it runs. It reloads the track list and saved index from storage each
        // time.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "setOnCompletionListener fragment active......"+AudioPlayerFragment.isActive);
                ArrayList<Audio> items= storageUtil.loadAudio(AudioReaderActivity.currentBookId);
                int audioIndex = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                resumePosition = 0;
                // When the player screen is showing the book that is playing, the service only
                // sends AudioComplete and leaves advancing to the UI. It shows a paused
                // notification when the index has reached the list size.
                if(AudioPlayerFragment.isActive && AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {

                    if(audioIndex < items.size()) {

                    } else {

                        buildNotification(PlaybackStatus.PAUSED);
                    }
                    Intent completeListener = new Intent("com.example.audioreader.audioplayer.AudioComplete");
                    sendBroadcast(completeListener);
                } else {

                    // Playing in the background: an index below the list size means more tracks
                    // follow, because orderNumbers are treated as running 1..n.
                    if(audioIndex < items.size()) {

                        // Finds the entry whose orderNumber equals audioIndex and takes the
                        // orderNumber of the entry after it. With orderNumbers 1,2,3 and
                        // audioIndex 2, i=1 matches, i becomes 2 and audioIndex becomes 3.
                        for(int i=0;i<audioList.size()-1;i++) {

                            if (audioList.get(i).getOrderNumber() == audioIndex) {
                                i++;
                                int digit1 = audioList.get(i).getOrderNumber();
                                audioIndex = digit1;
                            }
                        }
                    } else {

                        // The last track is finished. Its progress is stored as 100 through
                        // lastTrackPlayed, a paused notification and list-button tag are stored,
                        // and the method returns without skipping.
                        lastTrackPlayed = true;
                        updateCurrentPlayedDuration();
                        buildNotification(PlaybackStatus.PAUSED);
                        storageUtil.storeListPlayPauseButtonTag("paused", AudioReaderActivity.currentBookId);
                        return;
                    }

                    // The next orderNumber is saved before the skip. completeListener then makes
                    // the update record the finished activeAudio row as position 0 and progress
                    // 100.
                    storageUtil.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);
                    completeListener = true;
                    updateCurrentPlayedDuration();
                    // Going through the session lets onSkipToNext also refresh the metadata and
                    // the notification. Without a session, skipToNext is called directly.
                    if (transportControls != null) {
                        transportControls.skipToNext();
                    } else {
                        skipToNext(context);
                    }

                    // Lets the UI follow the automatic move to the next track.
                    Intent nextNotificationBtnClick = new Intent(Broadcast_NOTIF_NEXT);
                    sendBroadcast(nextNotificationBtnClick);
                }

            }
        });
    }

    /**
     * Sets the data source and starts prepareAsync. onPrepared then calls playMedia, so playback
     * starts only after preparation completes.
     */
    private void loadPlayer(String url) {
        Log.d("PATH", url);
        try {
            mediaPlayer.setDataSource(url);
            int dummyToAvoidFirstPlay = storageUtil.loadDummyVarToAvoidFirstPlay(0);
            Log.v("media", "dummyToAvoidFirstPlay is:" + dummyToAvoidFirstPlay);
            // The first time this runs with the stored counter at 0 or below and the full-screen
            // button tag at 3, the counter is set to 1 and the player is left initialized but
            // unprepared. Nothing plays until a later load, and after that every call prepares
            // normally.
            if (dummyToAvoidFirstPlay <= 0 && AudioPlayerFragment.fullScreenPlayPauseButtonTag == 3) {
                // Skip preparing on the very first play
                storageUtil.storeDummyVarToAvoidFirstPlay(1);
                return;
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failure in setDataSource is only logged, and the player stays unprepared.
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Notifications are removed only when a session exists. The inherited result is returned,
        // which is false, so onRebind will not be called.
        if (mediaSession != null) {

            removeNotification();

        }
        return super.onUnbind(intent);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //Invoked indicating buffering status of a media resource being streamed over the network.
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion......");
    }

    //Handle errors
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //Invoked when there has been an error during an asynchronous operation
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //Invoked when the media source is ready for playback.
        playMedia();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        //Invoked indicating the completion of a seek operation.

    }

    @Override
    public void onAudioFocusChange(int focusState) {
        //Invoked when the audio focus of the system is updated.
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_GAIN");
                // Full volume is restored after ducking. Playback resumes only if a transient loss
                // had paused it.
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    if (pausedForFocusLoss) resumeMedia();
                }
                pausedForFocusLoss = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS");
                // Cleared so that a later gain does not start playback on its own. Pausing through
                // the session also rebuilds the notification as paused.
                pausedForFocusLoss = false;
                // Lost focus for an unbounded amount of time: pause playback
                if (transportControls != null) {
                    transportControls.pause();
                } else {
                    if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback is likely to resume
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // The position is kept so resumeMedia continues from the same spot when focus
                    // returns.
                    resumePosition = mediaPlayer.getCurrentPosition();
                    pausedForFocusLoss = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //Load audio index
        try {
            storageUtil = new StorageUtil(getApplicationContext());
            audioList = storageUtil.loadAudio(AudioReaderActivity.currentBookId);
            audioIndex = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
            Log.v("Media service:", "audioId" + audioIndex);
            // Picks activeAudio by orderNumber. An index of -1 or one above the list size asks the
            // service to stop, but the method continues. With 5 tracks, index 5 is accepted and 6
            // is not.
            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioIndex != -1 && audioIndex <= audioList.size()) {
                    //index is in a valid range
                    if (audioList.get(i).getOrderNumber() == audioIndex) {
                        activeAudio = audioList.get(i);
                        Log.v("Media service:", "@audioId" + activeAudio.getOrderNumber());
                        break;
                    }

                } else {
                    stopSelf();
                }
            }
        } catch (NullPointerException e) {
            // A null list from storage lands here and stops the service.
            stopSelf();
        }

        //Request audio focus
        if (requestAudioFocus() == false) {
            // When focus is refused the stop is only requested, and the rest of onStartCommand
            // still runs.
            stopSelf();  //Could not gain focus
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // mediaSessionManager is null only before the first initMediaSession, so the session
            // and player are set up on the first start only. Later starts skip straight to the
            // action.
            if (mediaSessionManager == null) {
                //manager is null
                Log.d(TAG, "mediaSessionManager  null");
                try {
                    initMediaSession(getApplicationContext());
                    initMediaPlayer(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
                // Shows the controls in paused state until onPrepared starts playback and rebuilds
                // the notification.
                buildNotification(PlaybackStatus.PAUSED);
            }

        } else {

            // Before Lollipop there is no session, so the player is set up only while the static
            // player is null.
            if (mediaPlayer == null) {
                initMediaPlayer(getApplicationContext());

            }
        }

        //Handle Intent action from MediaSession.TransportControls
        handleIncomingActions(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Runs when the app's task is removed. It clears the notifications, asks the service to
        // stop and stops listening for calls.
        Log.d(TAG, "onTaskRemoved...");
        removeNotification();
        stopSelf();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy ");
        // The static player is released and set to null, so other code holding the class sees that
        // no player exists.
        if (mediaPlayer != null) {
            stopMedia();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        removeAudioFocus();
        //Disable the PhoneStateListener
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        removeNotification();

        //unregister BroadcastReceivers
        unregisterReceiver(becomingNoisyReceiver);
        unregisterReceiver(playNewAudio);
        unregisterReceiver(playPauseAudio);
        unregisterReceiver(playPreviousAudio);
        unregisterReceiver(playNextAudio);
        unregisterReceiver(forwardAudio);
        unregisterReceiver(backwardAudio);
        unregisterReceiver(updateDuration);
        unregisterReceiver(NotificationDismissedReceiver);
        if (mediaSession != null) {
            // Releasing the session ends its transport controls. A new service instance builds a
            // new session in initMediaSession.
            mediaSession.release();
        }


        super.onDestroy();
    }

    /**
     * Service Binder
     */
    public class LocalBinder extends Binder {
        /**
         * Works only for clients in the same process, because it hands back the service object
         * itself.
         */
        public MediaPlayerService getService() {
            // Return this instance of LocalService so clients can call public methods.
            return MediaPlayerService.this;
        }
    }

    /**
     * Play new Audio
     */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //Request audio focus for playback, this registers the afChangeListener
            if(requestAudioFocus()) {

                audioIndex = new StorageUtil(getApplicationContext()).loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                if (audioIndex != -1) {

                   for(int i=0; i<=audioList.size()-1;i++) {
                       if(audioList.get(i).getOrderNumber() == audioIndex) {
                           int index = i;
                           activeAudio = audioList.get(index);
                           break;
                       }
                   }

                } else {
                    // An index of -1 asks the service to stop, but the reload below still runs
                    // with the current activeAudio.
                    stopSelf();
                }

                //A PLAY_NEW_AUDIO action received
                //reset mediaPlayer to play the new Audio
                stopMedia();
                if (mediaPlayer != null)
                    mediaPlayer.reset();
                initMediaPlayer(context);
                // Before Lollipop there is no session or media notification to update.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    updateMetaData();
                    buildNotification(PlaybackStatus.PLAYING);
                }
            }
        }
    };

    /**
     * Routes through the session when it exists, so the notification and metadata are refreshed
     * along with the skip.
     */
    private BroadcastReceiver playNextAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(requestAudioFocus()) {
                if (transportControls != null) {
                    transportControls.skipToNext();
                } else {
                    skipToNext(context);
                }
            }
        }
    };

    /**
     * Same routing as playNextAudio, toward the previous track.
     */
    private BroadcastReceiver playPreviousAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(requestAudioFocus()) {
                if (transportControls != null) {
                    transportControls.skipToPrevious();
                } else {
                    skipToPrevious(context);
                }
            }
        }
    };

    /**
     * The intent must carry extras. A missing "play" key reads as false and pauses.
     */
    private BroadcastReceiver playPauseAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean playPause = intent.getExtras().getBoolean("play");

            if(requestAudioFocus()) {

                if (playPause) {
                    if (transportControls != null) {
                        transportControls.play();
                    } else {
                        resumeMedia();
                    }
                } else {
                    if (transportControls != null) {
                        transportControls.pause();
                    } else {

                        pauseMedia();

                    }
                }
            }
        }
    };

    /**
     * Acts only when the book open in the reader is the one playing. It clamps to the track end,
     * for example 50,000 ms plus 15,000 past a 60,000 ms track seeks to 60,000. resumePosition is
     * updated so a later resumeMedia does not jump back.
     */
    private BroadcastReceiver forwardAudio = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //get current position
            if(AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                int currentPosition = mediaPlayer.getCurrentPosition();

                //check if seekForward time is lesser than song duration
                if (currentPosition + seekForwardTime <= mediaPlayer.getDuration()) {
                    //forward time
                    mediaPlayer.seekTo(currentPosition + seekForwardTime);
                    resumePosition = currentPosition + seekForwardTime;
                } else {
                    //forward to end position
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                    resumePosition = mediaPlayer.getDuration();
                }
            }
        }
    };

    /**
     * Clamps at the start, for example 10,000 ms minus 15,000 seeks to 0, and keeps resumePosition
     * in step.
     */
    private BroadcastReceiver backwardAudio = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //get current position
            if(AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                //check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    //backward time
                    mediaPlayer.seekTo(currentPosition - seekBackwardTime);
                    resumePosition = currentPosition - seekBackwardTime;
                } else {
                    //backward to starting position
                    mediaPlayer.seekTo(0);
                    resumePosition = 0;
                }
            }
        }
    };


    /**
     * Other components start a new track by sending this action within the app.
     */
    private void register_playNewAudio() {
        //Register playNewAudio receiver
        IntentFilter filter = new IntentFilter("com.example.audioreader.audioplayer.PlayNewAudio");
        registerAppReceiver(playNewAudio, filter);
    }

    private void register_playNextAudio() {
        //Register playNextAudio receiver
        IntentFilter filter = new IntentFilter("com.example.audioreader.audioplayer.PlayNextAudio");
        registerAppReceiver(playNextAudio, filter);
    }

    private void register_playPreviousAudio() {
        //Register playPreviousAudio receiver
        IntentFilter filter = new IntentFilter("com.example.audioreader.audioplayer.PlayPreviousAudio");
        registerAppReceiver(playPreviousAudio, filter);
    }

    private void register_playPauseAudio() {
        //Register playPauseAudio receiver
        IntentFilter filter = new IntentFilter("com.example.audioreader.audioplayer.PlayPauseAudio");
        registerAppReceiver(playPauseAudio, filter);
    }

    private void register_forwardAudio() {
        //Register forwardAudio receiver
        IntentFilter filter = new IntentFilter("com.example.audioreader.audioplayer.AudioForward");
        registerAppReceiver(forwardAudio, filter);
    }

    private void register_backwardAudio() {
        //Register backwardAudio receiver
        IntentFilter filter = new IntentFilter("com.example.audioreader.audioplayer.AudioBackward");
        registerAppReceiver(backwardAudio, filter);
    }

    /**
     * Saves the position and progress of the track in the book that currentTempBookId names.
     */
    private BroadcastReceiver updateDuration = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            updateCurrentBookCurrentPlayedDuration();
        }
    };

    private void register_updateCurrentPlayedDuration() {

        //Register updateDuration receiver
        IntentFilter filter = new IntentFilter("com.example.audioreader.audioplayer.UpdateCurrentPlayedDuration");
        registerAppReceiver(updateDuration, filter);
    }

    //Becoming noisy
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            pauseMedia();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                buildNotification(PlaybackStatus.PAUSED);
            }
        }
    };

    private void registerBecomingNoisyReceiver() {

        //register after getting audio focus
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered directly, not through registerAppReceiver, because the broadcast comes from
        // the system.
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /**
     * Handle PhoneState changes
     */
    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //Starting listening for PhoneState changes
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    //if at least one call exists or the phone is ringing
                    //pause the MediaPlayer
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mediaPlayer != null) {
                            pauseMedia();
                            // Set only while a player exists, so the IDLE branch resumes only
                            // after a call has been seen.
                            ongoingCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle. Start playing.
                        if (mediaPlayer != null) {
                            if (ongoingCall) {
                                ongoingCall = false;
                                resumeMedia();
                            }
                        }
                        break;
                }
            }
        };
        // Register the listener wit the telephony manager
        // Listen for changes to the device call state.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * MediaPlayer actions
     */
    private void playMedia() {

        // Reads the saved position of activeAudio from AudioMetaData, seeks there and starts. A
        // player that is already playing is left as it is.
        if (!mediaPlayer.isPlaying()) {
            String databaseAbsPath = getDatabasePath(storageUtil.loadDBname()).getAbsolutePath();
            SQLiteDatabase mysqliteDataBase = SQLiteDatabase.openDatabase(databaseAbsPath, null, 0);
            Cursor cursor = mysqliteDataBase.query(AUDIO_METADATA_TABLE_NAME, null, "bookId=? and audioId=?",
                    new String[]{"" + storageUtil.loadBookId(AudioReaderActivity.currentBookId), "" + activeAudio.getId()}, null, null, null);
            int currentDuration = 0;
            // When no row exists, playback starts from 0. Index 7 matches the currentDuration
            // column in the table layout that loadAudioFromDB creates.
            if (cursor != null && cursor.moveToFirst()) {
                // column 7 is currentDuration
                currentDuration = Integer.parseInt(cursor.getString(7));
            }
            if (cursor != null) cursor.close();
            mysqliteDataBase.close();
            Log.d(TAG, "playMedia bookId , audioId , currentDuration....." + AudioReaderActivity.currentBookId + "....." + activeAudio.getId() + "...." + currentDuration);
            mediaPlayer.seekTo(currentDuration);
            mediaPlayer.start();
            // Switches the notification to the pause button and makes it ongoing.
            buildNotification(PlaybackStatus.PLAYING);
        }
    }

    /**
     * Static so it can be called without a service instance. With no player, or a player that is
     * not playing, it does nothing. An IllegalStateException from the player is logged.
     */
    public static void stopMedia() {
        try {
            if (mediaPlayer == null) {

                return;
            }

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the position for resumeMedia, stores full-screen tag -1 and broadcasts play=false so
     * the UI shows the play button. It does nothing when not playing.
     */
    public void pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            storageUtil.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
            Intent playPauseNotification = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            playPauseNotification.putExtra("play", false);
            sendBroadcast(playPauseNotification);

        }
    }

    /**
     * Seeks to resumePosition before starting. It neither rebuilds the notification nor
     * broadcasts, so callers such as the session's onPlay do that.
     */
    public void resumeMedia() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
        }
    }

    /**
     * MediaSession and Notification actions
     */
    private void skipToNext(Context context) {
        Log.v("Media", "audioIndex skiptoNext" + audioIndex);
        String condition;
        if(AudioPlayerFragment.playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            condition = " ";
        } else {
            audioList = loadBookmarkFromDB();
            condition = " AND isbookmark = 1 ";
        }
        Log.v("Media", "audioIndex audioList" + audioList.size());
        String databaseAbsPath = getDatabasePath(AudioPlayerFragment.databaseName).getAbsolutePath();
        SQLiteDatabase mysqliteDataBase = SQLiteDatabase.openDatabase(databaseAbsPath, null, 0);
        Cursor cursor = mysqliteDataBase.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber > " + audioIndex + condition + " ORDER BY orderNumber Limit 1", null);
        Log.v("MediaPlayer", "In skipToNext" + "SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber > " + audioIndex + condition + " ORDER BY orderNumber Limit 1");
        // If there is no next row, or its orderNumber is not in audioList, audioIndex and
        // activeAudio stay the same, and the current track is reloaded below.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == orderNumber) {
                    activeAudio = audioList.get(i);
                    audioIndex = activeAudio.getOrderNumber();
                    break;
                }
            }
        }

        cursor.close();
        mysqliteDataBase.close();

        //Update stored index
        new StorageUtil(getApplicationContext()).storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);

        stopMedia();
        //reset mediaPlayer
        if(mediaPlayer != null)
            mediaPlayer.reset();
        // The new source is prepared and, through onPrepared, started from its saved position.
        initMediaPlayer(context);
    }

    /**
     * Mirror of skipToNext. Descending order with LIMIT 1 picks the largest orderNumber below
     * audioIndex. With audioIndex 5 and rows 2 and 3, it picks 3.
     */
    private void skipToPrevious(Context context) {

        String condition,orderString;
        if(AudioPlayerFragment.playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            condition = " ";
            orderString = "DESC";
        } else {
            audioList = loadBookmarkFromDB();
            condition = " AND isbookmark = 1 ";
            orderString = "DESC";
        }
        Log.v("Media", "audioIndex audioList" + audioList.size());
        String databaseAbsPath = getDatabasePath(AudioPlayerFragment.databaseName).getAbsolutePath();
        SQLiteDatabase mysqliteDataBase = SQLiteDatabase.openDatabase(databaseAbsPath, null, 0);
        Cursor cursor = mysqliteDataBase.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber < " + audioIndex + condition + " ORDER BY orderNumber "+orderString+" Limit 1", null);
        Log.v("MediaPlayer", "In skipToPrevious" + "SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber < " + audioIndex + condition + " ORDER BY orderNumber "+orderString+" Limit 1");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == orderNumber) {
                    activeAudio = audioList.get(i);
                    audioIndex = activeAudio.getOrderNumber();
                    break;
                }
            }
        }

        cursor.close();
        mysqliteDataBase.close();

        new StorageUtil(getApplicationContext()).storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);

        stopMedia();

        //reset mediaPlayer
        if(mediaPlayer != null)
            mediaPlayer.reset();
        initMediaPlayer(context);
    }

    /**
     * Builds the three-button media notification. It also sets isPlaying, and the next and
     * previous buttons are live only when the database has a track in that direction for the
     * stored index and the current mode.
     */
    private void buildNotification(PlaybackStatus playbackStatus) {

        int notificationAction = android.R.drawable.ic_media_pause; //needs to be initialized
        PendingIntent play_pauseAction = null;

        //Build a new notification according to the current state of the MediaPlayer
        if (playbackStatus == PlaybackStatus.PLAYING) {
            notificationAction = android.R.drawable.ic_media_pause;
            //create the pause action
            play_pauseAction = playbackAction(1);
            isPlaying = true;
        } else if (playbackStatus == PlaybackStatus.PAUSED) {
            notificationAction = android.R.drawable.ic_media_play;
            //create the play action
            play_pauseAction = playbackAction(0);
            isPlaying = false;
        }

        String audioTitle = "";
        String bookId = "";

        if (activeAudio != null) {

            audioTitle = activeAudio.getTitle();
            bookId = (activeAudio.getId() + "");
        }

        int audioId = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
        Log.v("temp is:", "audioId:" + audioId);
        String condition;

        if(AudioPlayerFragment.playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            condition = " ";
        } else {
            audioList = loadBookmarkFromDB();
            condition = " AND isbookmark = 1 ";
        }
        String databaseAbsPath = getDatabasePath(AudioPlayerFragment.databaseName).getAbsolutePath();
        SQLiteDatabase mysqliteDataBase = SQLiteDatabase.openDatabase(databaseAbsPath, null, 0);
        Cursor cursor = mysqliteDataBase.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber > " + audioId + condition + " ORDER BY orderNumber Limit 1", null);
        int next, previous;
        int nextAction, previousAction;
        // Action 2 links the button to ACTION_NEXT. Action 5 makes playbackAction return null, so
        // the inactive icon has no action.
        if (cursor.getCount() > 0) {
            next = R.drawable.player_next;
            nextAction = 2;
        } else {
            next = R.drawable.player_next_inactive;
            nextAction = 5;
        }

        cursor.close();
        // Only the row count matters here, so the ascending order does not change the result.
        cursor = mysqliteDataBase.rawQuery("SELECT orderNumber FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber < " + audioId + condition + " ORDER BY orderNumber Limit 1", null);
        if (cursor.getCount() > 0) {
            previous = R.drawable.player_previous;
            previousAction = 3;
        } else {
            previous = R.drawable.player_previous_inactive;
            previousAction = 5;
        }

        cursor.close();
        mysqliteDataBase.close();

        //Notification click event which open the selected book
        int notddiID = (int) System.currentTimeMillis();
        Intent intent = new Intent(getApplicationContext(), AudioReaderActivity.class);
        intent.putExtra("fromNotification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(MediaPlayerService.this, notddiID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Notification click ends

        //Gets an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        //Create channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // A user-visible name for the channel.
            CharSequence name = "ebooks024";
            // The user-visible description of the channel.
            String description = bookId + " " + audioTitle;

            //Set Notification importance
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Recreated on each build with the current track as its description. Every build goes
            // through the same CHANNEL_ID.
            NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mNotificationChannel.setDescription(description);
            mNotificationChannel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mNotificationChannel);
            }
        }

        //Create Notification using builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MediaPlayerService.this, CHANNEL_ID);

        // The compact view shows all three actions: previous at 0, play/pause at 1 and next at 2.
        // The notification can be swiped away only while paused, which fires the delete intent.
        builder.setShowWhen(false)
                // Set the Notification style
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        // Attach our MediaSession token
                        .setMediaSession(mediaSession.getSessionToken())
                        // Show our playback controls in the compact view
                        .setShowActionsInCompactView(0, 1, 2))
                // Set the Notification color
                .setColor(getResources().getColor(R.color.primary))
                // Set the small icon
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                // Set Notification content information
                .setContentTitle("ebooks024")
                .setContentText(bookId + " " + audioTitle)
                .setContentInfo("")
                // Add playback actions
                .addAction(previous, "previous", playbackAction(previousAction))
                .addAction(notificationAction, "pause", play_pauseAction)
                .addAction(next, "next", playbackAction(nextAction))
                .setDeleteIntent(createOnDismissedIntent(this, NOTIFICATION_ID))
                .setContentIntent(pendingIntent)
                .setOngoing(isPlaying);

        //Build the notification and issues it with notification manager
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private void removeNotification() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Both ids are cancelled, the media one and the foreground one.
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.cancel(AUDIO_NOTIFICATION_ID);
        // cancelAll removes every notification of the app, including the foreground one posted in
        // onCreate. On API 26+ the channel is deleted too, unless a foreground service still uses it.
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {
                // A SecurityException here is only logged.
                notificationManager.deleteNotificationChannel(CHANNEL_ID);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps 0–3 to play, pause, next and previous, each with its request code equal to its number.
     * Any other number, such as 5 from buildNotification, returns null.
     */
    private PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, MediaPlayerService.class);
        switch (actionNumber) {
            case 0:
                // Play
                playbackAction.setAction(ACTION_PLAY);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 1:
                // Pause
                playbackAction.setAction(ACTION_PAUSE);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 2:
                // Next track
                playbackAction.setAction(ACTION_NEXT);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 3:
                // Previous track
                playbackAction.setAction(ACTION_PREVIOUS);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            default:
                break;
        }
        return null;
    }

    private void handleIncomingActions(Intent playbackAction) {

        // Starts without an action, like the one from onCreate's flow, change nothing here.
        if (playbackAction == null || playbackAction.getAction() == null) return;

        String actionString = playbackAction.getAction();
        // Play and pause go through the session and also store the full-screen tag (3 for playing,
        // -1 for paused). They broadcast the state so the UI matches the notification.
        if (actionString.equalsIgnoreCase(ACTION_PLAY)) {
            transportControls.play();
            storageUtil.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            Intent playPauseNotification = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            playPauseNotification.putExtra("play", true);
            sendBroadcast(playPauseNotification);
        } else if (actionString.equalsIgnoreCase(ACTION_PAUSE)) {
            transportControls.pause();
            storageUtil.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
            Intent playPauseNotification = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            playPauseNotification.putExtra("play", false);
            sendBroadcast(playPauseNotification);
        } else if (actionString.equalsIgnoreCase(ACTION_NEXT)) {
            storageUtil.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);

            // The played position is saved before skipping, because skipToNext replaces
            // activeAudio.
            updateCurrentPlayedDuration();

            transportControls.skipToNext();
            Intent nextNotificationBtnClick = new Intent(Broadcast_NOTIF_NEXT);
            sendBroadcast(nextNotificationBtnClick);
        } else if (actionString.equalsIgnoreCase(ACTION_PREVIOUS)) {
            // As with next, the old track's position is saved before the skip replaces
            // activeAudio.
            storageUtil.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            updateCurrentPlayedDuration();

            transportControls.skipToPrevious();
            Intent previousNotificationBtnClick = new Intent(Broadcast_NOTIF_PREVIOUS);
            sendBroadcast(previousNotificationBtnClick);
        } else if (actionString.equalsIgnoreCase(ACTION_STOP)) {
            // The session's onStop removes the notifications and stops the service.
            transportControls.stop();
        } else if(actionString.equalsIgnoreCase(ACTION_TOGGLE_PAUSE)) {
            if (isPlaying) {
                transportControls.pause();
            } else {
                transportControls.play();
            }
        }
    }

    /**
     * AudioFocus
     */
    private boolean requestAudioFocus() {
        // Registers this service as the focus listener for music playback. Only
        // AUDIOFOCUS_REQUEST_GRANTED counts as success.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            return true;
        }
        //Could not gain focus
        return false;
    }

    private boolean removeAudioFocus() {
        // True when the system confirms that focus was abandoned.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Set Metadata thru MediaSession
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession(Context context) {
        if (mediaSessionManager != null) return; //mediaSessionManager exists

        mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Create a new MediaSession
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        //Get MediaSessions transport controls
        transportControls = mediaSession.getController().getTransportControls();
        //set MediaSession -> ready to receive media commands
        mediaSession.setActive(true);
        //indicate that the MediaSession handles transport control commands
        // through its MediaSessionCompat.Callback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        //Set mediaSession's MetaData
        updateMetaData();
        // Attach Callback to receive MediaSession updates
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public boolean onMediaButtonEvent(Intent intent) {
                // The result of handleIntent tells the session whether the media button event was
                // consumed.
                return MediaButtonIntentReceiver.handleIntent(MediaPlayerService.this, intent);
            }

            // Implement callbacks
            @Override
            public void onPlay() {
                // Each transport command calls the matching service method and then rebuilds the
                // notification, so the buttons reflect the new state.
                super.onPlay();
                resumeMedia();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onPause() {
                super.onPause();
                pauseMedia();
                buildNotification(PlaybackStatus.PAUSED);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                // Uses the context passed to initMediaSession, which was captured when the
                // callback was created.
                skipToNext(context);
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                skipToPrevious(context);
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onStop() {
                super.onStop();
                // Clears the notifications and ends the service.
                removeNotification();
                //Stop the service
                stopSelf();
            }

            @Override
            public void onSeekTo(long position) {
                // Only passes the call on, so a seek request through the session leaves the player
                // position unchanged.
                super.onSeekTo(position);
            }

        });
    }


    /**
     * Needs a non-null mediaSession and activeAudio. The track title fills both the artist and
     * title keys, the author fills the album key, and a fixed drawable serves as the art.
     */
    private void updateMetaData() {
        Bitmap albumArt = BitmapFactory.decodeResource(getResources(),
                R.drawable.fullscreen_play);//replace with album art

        // Update the current metadata
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, activeAudio.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, activeAudio.getAuthor())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, activeAudio.getTitle())
                .build());
    }


    /**
     * Returns the shared static player, which is null after onDestroy.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * The next resumeMedia seeks to this position.
     */
    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }

    /**
     * Saves position and progress for the book in currentTempBookId. The list entry is found at
     * stored index minus 1, so index 3 gives element 2. An index of 0 or -1 throws, is caught
     * below, and nothing is saved.
     */
    public void updateCurrentBookCurrentPlayedDuration() {

        try {

            Audio audio = storageUtil.loadAudio(AudioReaderActivity.currentTempBookId).get(storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentTempBookId) - 1);
            int progress = 0;
            long currentDuration = 0;
            Utilities utilities = new Utilities();
            String databaseAbsPath = getDatabasePath(storageUtil.loadDBname()).getAbsolutePath();
            SQLiteDatabase mysqliteDataBase = SQLiteDatabase.openDatabase(databaseAbsPath, null, 0);


            // After a completion the finished track is stored as position 0 and progress 100, and
            // the flag is consumed.
            if (completeListener) {
                currentDuration = 0;
                progress = 100;
                completeListener = false;
                Log.d(TAG, "updateCurrentPlayedDuration completeListener..." + completeListener);
            } else {

                currentDuration = mediaPlayer.getCurrentPosition();
                progress = utilities.getProgressPercentage(currentDuration, mediaPlayer.getDuration());
            }
            audio.setCurrentDuration(currentDuration);
            audio.setProgress(progress);
            storageUtil.loadAudio(AudioReaderActivity.currentTempBookId).set(storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentTempBookId) - 1, audio);

            Log.d(TAG, "updateCurrentPlayedDuration bookId, audioId , currentDuration and progress...." + AudioReaderActivity.currentTempBookId + "....." + activeAudio.getId() + "......" + currentDuration + "....." + progress);

            ContentValues values = new ContentValues();
            values.put("currentDuration", currentDuration);
            values.put("progress", progress);
            // The row is matched by the audioId of activeAudio, not by the list entry read above.
            mysqliteDataBase.update("AudioMetaData", values, "bookId=? and audioId=?",
                    new String[]{"" + AudioReaderActivity.currentTempBookId, "" + activeAudio.getId()});
            mysqliteDataBase.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + e.getMessage());
        }
    }

    /**
     * Same as updateCurrentBookCurrentPlayedDuration, but for currentBookId and with a branch for
     * the last track of the book.
     */
    public void updateCurrentPlayedDuration() {

        try {

            Audio audio = storageUtil.loadAudio(AudioReaderActivity.currentBookId).get(storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId) - 1);
            int progress = 0;
            long currentDuration = 0;
            Utilities utilities = new Utilities();
            String databaseAbsPath = getDatabasePath(storageUtil.loadDBname()).getAbsolutePath();
            SQLiteDatabase mysqliteDataBase = SQLiteDatabase.openDatabase(databaseAbsPath, null, 0);


            // There are three cases. After a completion it stores 0 and 100. During normal play it
            // stores the live position and its percentage of the duration. After the last track it
            // stores 0 and 100 and clears lastTrackPlayed.
            if (completeListener) {
                currentDuration = 0;
                progress = 100;
                completeListener = false;
                Log.d(TAG, "updateCurrentPlayedDuration completeListener..." + completeListener);
            } else if(!lastTrackPlayed) {

                currentDuration = mediaPlayer.getCurrentPosition();
                progress = utilities.getProgressPercentage(currentDuration, mediaPlayer.getDuration());
            } else {
                progress = 100;
                lastTrackPlayed = false;
                Log.d(TAG, "updateCurrentPlayedDuration lastTrackPlayed..." + lastTrackPlayed);
            }
            audio.setCurrentDuration(currentDuration);
            audio.setProgress(progress);
            storageUtil.loadAudio(AudioReaderActivity.currentBookId).set(storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId) - 1, audio);

            Log.d(TAG, "updateCurrentPlayedDuration bookId, audioId , currentDuration and progress...." + AudioReaderActivity.currentBookId + "....." + activeAudio.getId() + "......" + currentDuration + "....." + progress);

            ContentValues values = new ContentValues();
            values.put("currentDuration", currentDuration);
            values.put("progress", progress);
            // Again keyed on activeAudio, so callers save before a skip replaces it, as
            // handleIncomingActions does.
            mysqliteDataBase.update("AudioMetaData", values, "bookId=? and audioId=?",
                    new String[]{"" + AudioReaderActivity.currentBookId, "" + activeAudio.getId()});
            mysqliteDataBase.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + e.getMessage());
        }
    }

    /**
     * Removes every AudioMetaData row of the given book. With -1 it removes only rows stored under
     * -1.
     */
    public void deleteBookFromDB(int bookId) {

        String databaseAbsPath = getDatabasePath(storageUtil.loadDBname()).getAbsolutePath();
        SQLiteDatabase mysqliteDataBase = SQLiteDatabase.openDatabase(databaseAbsPath, null, 0);
        mysqliteDataBase.delete("AudioMetaData", "bookId=?",
                new String[]{"" + bookId});
        mysqliteDataBase.close();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "ebooks024";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return CHANNEL_ID;
    }

    private Notification getNotification() {

        String channelId = "";

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channelId = createChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.launch_icon)
                .setColor(getResources().getColor(R.color.seekbar_progress))
                .setContentTitle("ebooks024 running in background")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setAutoCancel(true);

        Notification notification = notificationBuilder.build();
        return notification;
    }

    /**
     * Makes sure the table exists, then parses the current book's rows through
     * AudioPlayerFragment. With no rows, or on any failure, it returns the audioList it already
     * had.
     */
    public ArrayList<Audio> loadAudioFromDB() {
        String databaseAbsPath = getDatabasePath(AudioPlayerFragment.databaseName).getAbsolutePath();
        try {
            SQLiteDatabase mysqliteDataBase = SQLiteDatabase.openDatabase(databaseAbsPath, null, 0);
            String createTableString = "CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);";
            mysqliteDataBase.execSQL(createTableString);
            Cursor audioDataBaseCursor = mysqliteDataBase.rawQuery("SELECT * FROM AudioMetaData" + " where bookId = " + AudioReaderActivity.currentBookId, null);
            if (audioDataBaseCursor.getCount() > 0) { // if you have any data in cursor
                ArrayList<Audio> items = AudioPlayerFragment.getAudioItemsFromDB(audioDataBaseCursor);
                audioList = items;


            }
            audioDataBaseCursor.close();
            mysqliteDataBase.close();
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }
        return audioList;
    }

    /**
     * Same as loadAudioFromDB but limited to rows with isbookmark = 1, so audioList holds only
     * bookmarks afterward.
     */
    public ArrayList<Audio> loadBookmarkFromDB() {
        String databaseAbsPath = getDatabasePath(AudioPlayerFragment.databaseName).getAbsolutePath();
        try {
            SQLiteDatabase mysqliteDataBase = SQLiteDatabase.openDatabase(databaseAbsPath, null, 0);
            String createTableString = "CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);";
            mysqliteDataBase.execSQL(createTableString);
            Cursor audioDataBaseCursor = mysqliteDataBase.rawQuery("SELECT * FROM AudioMetaData" + " where bookId = " + AudioReaderActivity.currentBookId + " AND isbookmark = 1", null);
            if (audioDataBaseCursor.getCount() > 0) { // if you have any data in cursor
                ArrayList<Audio> items = AudioPlayerFragment.getBookmarkItemsFromDB(audioDataBaseCursor);
                audioList = items;
            }
            audioDataBaseCursor.close();
            mysqliteDataBase.close();
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }
        return audioList;
    }

    /**
     * Draws the drawable into a new ARGB bitmap scaled from its intrinsic size. The cast
     * truncates, so 24×24 at 1.5 gives 36×36 and at 1.3 gives 31×31.
     */
    private static Bitmap createBitmap(Drawable drawable, float scale) {
        Bitmap bitmap = Bitmap.createBitmap(
                (int) (drawable.getIntrinsicWidth() * scale),
                (int) (drawable.getIntrinsicHeight() * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
