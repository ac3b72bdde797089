/*
 * Plays a video book's HLS streams one at a time in an ExoPlayer view, next to a searchable
 * playlist. On resume it loads the book's videos from the local database. If none are saved, it
 * fetches them from the API, stores them in order and reads them back. loadVideosToPlayer then
 * binds the playlist and prepares the current track. trackPosition indexes the static videosList,
 * which each database query replaces, and every way of changing track (previous/next, playlist
 * taps, search, auto-advance at the end of a video) updates that index and the stored current
 * video id together. Track, position, play state and search text pass to and from the full-screen
 * activity as intent extras and survive recreation through saved instance state.
 */
package com.zendanor.ebindia.android.videobook.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.ebindia.android.videobook.R;
import com.zendanor.ebindia.android.videobook.adapter.IPCVideoPlaylistAdapter;
import com.zendanor.ebindia.android.journal.apiManager.IPCAPIClient;
import com.zendanor.ebindia.android.videobook.apiManager.IPCAPIInterface;
import com.zendanor.ebindia.android.videobook.apiManager.IPCClickListener;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.ebindia.android.videobook.model.IPCVideo;
import com.zendanor.ebindia.android.videobook.model.IPCVideoBookPostData;
import com.zendanor.ebindia.android.videobook.model.IPCVideoBookResponse;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.zendanor.ebindia.android.videobook.util.IPCStorageUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own player listener, HLS playlist listener, click handler for the
 * previous/next rows and search-text listener, so all of these callbacks read and write the same
 * fields below; the playlist-tracker callbacks here do nothing or return false.
 */
public class IPCVideoPlayerActivity extends AppCompatActivity implements
        Player.EventListener, HlsPlaylistTracker.PlaylistEventListener,
        View.OnClickListener, SearchView.OnQueryTextListener {

    public static final String TAG = "IPCVideoPlayerActivity";
    /**
     * Replaced whole by each database query or API response; trackPosition is an index into it, so
     * the two must be changed together or lookups by index can point at the wrong video.
     */
    public static List<IPCVideo> videosList = new ArrayList<>();
    public IPCStorageUtil storage;
    /**
     * Set only by getScreenWidthInDPs, in dp; clippedHeight is the 16:9 player height used by the
     * layout listener in onCreate.
     */
    public static int clippedHeight, clippedWidth;
    /**
     * Stream source of the track being played; it is sent to the full-screen activity as an extra.
     */
    public static String currentVideoUrl;
    private ServiceClient mClient;
    private Context mContext = IPCVideoPlayerActivity.this;
    private DBHelper dbHelper;
    IPCVideoPlaylistAdapter playlistAdapter;
    public IPCClickListener clickListener;
    private IPCAPIInterface mIPCAPIInterface;
    private SimpleExoPlayer videoPlayer;
    private SimpleExoPlayerView videoPlayerView;
    private RecyclerView videoPlaylist;
    private ImageButton exo_play, exo_pause;
    private ImageView fullscreenButton;
    private SearchView searchTrack;
    private int counter = 0;
    private ConcatenatingMediaSource concatenatedSource;
    public LinearLayout lltPrevious, lltNext;
    ProgressBar progressBar, fullProgressBar;
    TextView videoTitleView, bookTitleView,durationView, emptyListView;
    AspectRatioFrameLayout videoPlayerFrame;
    RelativeLayout mainLayout;
    int toolbarHeight;
    LinearLayout toolbarLayout;
    LinearLayout previousNextLayout;
    /**
     * lastPlayState decides whether a newly loaded track starts playing or only gets prepared; the
     * play button sets it, and pause, onPause and offline errors clear it. Being static, it keeps
     * its value across instances of this activity.
     */
    public static boolean lastPlayState = false,mExoPlayerFullscreen = false;
    private String mUId, mVideoBookId, mVideoBookName;
    IntentFilter connectivityFilter;
    private ConnectionCheck connectionCheck;
    Toolbar toolbar;
    private RelativeLayout.LayoutParams  paramsNotFullscreen;
    /**
     * Index into videosList of the current track; the intent or saved state restores it, and
     * onResume may then replace it with the index of the stored video id.
     */
    private int trackPosition = 0;
    /**
     * playerPosition is a millisecond offset that playVideo seeks to; every track change resets it
     * to 0 so the new track starts from the beginning.
     */
    Long playerPosition = 0L,trackDuration = 0L;
    /**
     * -1 means no video id has been stored for this book yet.
     */
    private int currentVideoId = -1;
    private final String STATE_RESUME_POSITION = "resumePosition";
    /**
     * Passed to every database query and to the previous/next checks; a search submit leaves it
     * false, and the playlist taps and clearing the search set it back to true.
     */
    boolean isTrackHighlighted = true;
    String searchQuery = "";

    /**
     * This function returns the screen height in dp
     *
     * @param context passing context of Activity for metrics
     * @return screen height in dp
     */
    public static int getScreenHeightInDPs(Context context) {
        // Converts pixels to dp by dividing by density and rounding, e.g. 1920 px at density 3.0
        // gives 640 dp.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float dpHeight = metrics.heightPixels / metrics.density;

        return Math.round(dpHeight);
        }
    /**
     * Besides returning the width in dp, it stores clippedWidth and clippedHeight. Example: 1080
     * px at density 2.625 is 411.43, rounded to 411 dp; 411 / 1.77777 is 231.19, truncated to a
     * clippedHeight of 231 dp.
     */
    public static int getScreenWidthInDPs(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float dpWidth = metrics.widthPixels / metrics.density;

        clippedWidth =  Math.round(dpWidth);
        // 16:9 height for the screen width
        clippedHeight = (int) (Math.round(dpWidth) / 1.77777);
        return Math.round(dpWidth);
    }

    /**
     * This function is used to get the VideoBookList alone from API.
     */
    private void getVideoBook() {
        // Builds the request from the device id, user id and video book id, so mClient and
        // mIPCAPIInterface must already be set; onCreate sets both before onResume can call this.
        IPCVideoBookPostData postData = new IPCVideoBookPostData(mClient.getDeviceId(),
                mUId, mVideoBookId);
        // The call runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch views directly.
        mIPCAPIInterface.fetchVideoBook(postData).enqueue(new Callback<IPCVideoBookResponse>() {
            @Override
            public void onFailure(Call<IPCVideoBookResponse> call, Throwable t) {
                // On failure the call is cancelled and the no-connection snackbar replaces the
                // progress bar. There is no retry.
                call.cancel();
                fullProgressBar.setVisibility(View.GONE);
                if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                    ConnectionCheck.customSnackbar(mainLayout, null, 1);
                }
            }

            @Override
            public void onResponse(Call<IPCVideoBookResponse> call, Response<IPCVideoBookResponse> response) {
                IPCVideoBookResponse videoBookData = response.body();
                // Retrofit gives a null body for unsuccessful responses; the progress bar is
                // hidden and the playlist stays empty.
                if (videoBookData == null) {
                    fullProgressBar.setVisibility(View.GONE);
                    return;
                }
                Log.d(TAG, videoBookData.s + " " + videoBookData.totalRecords);
                videosList = videoBookData.data;
                // Videos are stored with a 1-based order that follows the API's list order: first
                // video 1, second 2, and so on.
                int order = 1;
                for (IPCVideo video : videosList){
                    dbHelper.insertVideo(video,mVideoBookId,order);
                    order++;
                }
                // The list is read back from the database so that it has the stored order and the
                // current search filter, instead of the raw API list.
                videosList = dbHelper.getVideos(mVideoBookId, searchQuery, isTrackHighlighted);
                if(videosList.size() > 0){
                    loadVideosToPlayer(videosList,trackPosition);
                }

            }
        });
    }

    /**
     * Initialize ExoPlayer
     */
    private void initializePlayer() {
        // Creates a player only when none exists. onResume calls this every time, and the
        // full-screen button sets videoPlayer to null, so a fresh player is built after returning.
        // Adaptive track selection picks video quality using the measured bandwidth.
        if (videoPlayer == null) {
            // a factory to create an AdaptiveVideoTrackSelection
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
            // using a DefaultTrackSelector with an adaptive video selection factory
            videoPlayer = ExoPlayerFactory.newSimpleInstance(IPCVideoPlayerActivity.this, new DefaultTrackSelector(adaptiveTrackSelectionFactory));

            videoPlayer.addListener(this);
			// seek to the last known player position
            videoPlayer.seekTo(playerPosition);
        }
    }
    /**
     * Function to chech if the Videsos of Videobook Are ssaved in local db or not
     *
     * @param videoBookId videobook Id
     */
    private boolean isSavedVideoBook(String videoBookId) {
        // Delegates to the database check for saved videos of this book; the result chooses
        // between the local path and the API fetch in onResume.
        if(dbHelper.isVideoSaved(videoBookId)){
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * this returns the Tablet param
     */
    public boolean isTablet() {
        // Reads the isTablet boolean resource; any exception counts as a phone, so the portrait
        // lock and the player-height resize then apply.
        try {
            boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
            return tabletSize;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * this function binds the values to the player and list views
     */
    private void loadVideosToPlayer(List<IPCVideo> videos, int currentPosition){
        // Requires a non-empty list and a currentPosition inside it. It builds a new adapter each
        // call, sets the title, selection and scroll, refreshes previous/next and duration, and
        // then prepares the track. The track autoplays only when lastPlayState is true.
        videoPlayerView.setControllerAutoShow(true);
        playlistAdapter = new IPCVideoPlaylistAdapter(this, videos, clickListener);
        videoPlaylist.setHasFixedSize(true);
        videoPlaylist.setLayoutManager(new LinearLayoutManager(this));
        videoPlaylist.setAdapter(playlistAdapter);
        videoPlayerView.showController();

        videoTitleView.setText(videos.get(currentPosition).getName());
        videoPlaylist.setVisibility(View.VISIBLE);
        playlistAdapter.setSelection(currentPosition);
        videoPlaylist.getLayoutManager().scrollToPosition(currentPosition);
        showPreviousNextButtons(videos.get(currentPosition).getVideoId(), mVideoBookId,searchQuery);
        setPlayerValues(currentPosition);
        if(lastPlayState){
            playVideo(videos.get(currentPosition).getStreamingSources().getSrc(),true);
            currentVideoUrl = videos.get(currentPosition).getStreamingSources().getSrc();
            if (videoPlayer != null) { // if player initialized, seek to last active position
                videoPlayer.seekTo(playerPosition);

            }
        }else{
            playVideo(videos.get(currentPosition).getStreamingSources().getSrc(),false);
        }
        fullProgressBar.setVisibility(View.GONE);
        searchTrack.setVisibility(View.VISIBLE);
        videoPlaylist.getLayoutManager().scrollToPosition(currentPosition);
        // Phones are locked to portrait once the playlist has loaded; tablets keep free rotation.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Reads the static videosList, not the list passed to loadVideosToPlayer, and shows the
     * track's duration as plain text in the player's duration view.
     */
    private void setPlayerValues(int currentPosition){
        if(videosList.size()>0) {
            durationView.setText("" + videosList.get(currentPosition).getDuration());
        }
    }

    /**
     * Must run after setContentView and before any listener is attached to these views. The book
     * title comes from mVideoBookName, so the intent must be read first.
     */
    void initViews(){
        // find views
        videoPlayerView = findViewById(R.id.video_player_view);
        videoPlaylist = findViewById(R.id.video_playlist);
        fullscreenButton = findViewById(R.id.exo_fullscreen_icon);
        exo_play = findViewById(R.id.exo_play);
        exo_pause = findViewById(R.id.exo_pause);
        lltPrevious = findViewById(R.id.play_previous);
        lltNext = findViewById(R.id.play_next);
        searchTrack = findViewById(R.id. search_track);
        progressBar = findViewById(R.id.progressBar);
        fullProgressBar = findViewById(R.id.full_progressBar);
        videoTitleView = findViewById(R.id.tv_Video_Title);
        bookTitleView = findViewById(R.id.tv_VideoBook_Title);
        TextView positionView = findViewById(R.id.exo_position);
        durationView = findViewById(R.id.exo_duration);
        mainLayout = findViewById(R.id.mainrlt);
        videoPlayerFrame = findViewById(R.id.fl_videoPlayerView);
        emptyListView = findViewById(R.id.empty_list);
        previousNextLayout = findViewById(R.id.previous_next_layout);

        searchTrack.setOnQueryTextListener(this);
        bookTitleView.setText(mVideoBookName);
    }

    @Override
    public void onClick(View v) {
        // The list is queried again so that the index follows the current search filter. Next and
        // previous are clamped: with 5 videos and trackPosition 4, next keeps 4 and reloads that
        // track from position 0.
        int clickedId = v.getId();
        videosList = dbHelper.getVideos(mVideoBookId,searchQuery, isTrackHighlighted);
        playerPosition = 0L;
        if(videosList.isEmpty()){
            lltPrevious.setVisibility(View.GONE);
            lltNext.setVisibility(View.GONE);
        }
        else{
            if (clickedId == R.id.play_next) {
                if(trackPosition < videosList.size()-1) {
                    trackPosition = trackPosition + 1;
                }
            }
            if (clickedId == R.id.play_previous) {
                if(trackPosition>0) {
                    trackPosition = trackPosition - 1;
                }
            }
            showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId,searchQuery);
            // When autoplay is wanted but the device is offline, no source is loaded and the flag
            // is cleared; the index, title and stored id still move to the new track.
            if(lastPlayState) {
                if (ConnectionCheck.isOnline) {
                    playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(),true);
                    currentVideoUrl = videosList.get(trackPosition).getStreamingSources().getSrc();
                }else{
                    lastPlayState = false;
                }
            }else{
                playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(),false);
            }
        // After a search submit isTrackHighlighted is false, so the list selection and scroll are
        // left alone.
        if(isTrackHighlighted) {
            playlistAdapter.setSelection(trackPosition);
            videoPlaylist.getLayoutManager().scrollToPosition(trackPosition);
        }
            videoTitleView.setText(videosList.get(trackPosition).getName());
            setCurrentPlayingTrackPosition(trackPosition);
            // Storing the video id, not the index, lets onResume and clearing the search find the
            // track again after the list has been filtered or reordered.
            storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
            setPlayerValues(trackPosition);

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_ipc);


        // Called for its side effect of setting clippedWidth and clippedHeight, which the global
        // layout listener below reads.
        int width = getScreenWidthInDPs(mContext);

        Intent intent = getIntent();
        if(intent != null) {
            // Restore values come from the launching intent, which is also how this screen is
            // reopened with state from the full-screen view. Saved state, when present, overrides them.
            mVideoBookId = intent.getStringExtra("id");
            mVideoBookName = intent.getStringExtra("name");
            mUId = intent.getStringExtra("uid");
            // playerPosition is the position of video while swipping to another activity
            playerPosition = intent.getLongExtra("playerPosition",0);
            trackDuration = intent.getLongExtra("trackDuration",0);
            trackPosition = intent.getIntExtra("trackPosition",0);
            lastPlayState = intent.getBooleanExtra("lastPlayState", false);
            currentVideoUrl = intent.getStringExtra("currentVideoUrl");
            isTrackHighlighted = intent.getBooleanExtra("isTrackHighlighted",false);
            searchQuery = intent.getStringExtra("searchedString");
        }
        if (savedInstanceState != null) {

            playerPosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            trackPosition = savedInstanceState.getInt("trackPosition");
            lastPlayState = savedInstanceState.getBoolean("lastPlayState");
            isTrackHighlighted = savedInstanceState.getBoolean("isTrackHighlighted");
            searchQuery = savedInstanceState.getString("searchedString");

        }
        storage = new IPCStorageUtil(this);
            // The stored current video id is kept per video book id.
            currentVideoId = storage.loadCurrentVideoTrackID(mVideoBookId);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_to_bookshelf_icon);
        // init views
        initViews();

        // Handed to every playlist adapter so that taps on rows reach onListPositionClicked.
        clickListener = new IPCClickListener() {
            @Override
            public void onPositionClicked(int position, View view) {
                onListPositionClicked(position, view);
            }
        };

        toolbarLayout = findViewById(R.id.llt_toolbar);
        // Before the first layout pass the measured height is normally 0; the global layout
        // listener below takes the real value.
        toolbarHeight = toolbarLayout.getMeasuredHeight();

        final ViewGroup.LayoutParams layoutParams = videoPlayerFrame.getLayoutParams();
// When adjust portrait mode toolbar all the height assinged dynamically.
        toolbarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // On phones the listener removes itself after the first layout and sets
                        // the player frame height to the 16:9 height in px plus the toolbar and
                        // title heights. E.g. 231 dp at density 2.625 is 606 px; with a 147 px
                        // toolbar and a 60 px title the frame gets 813 px. On tablets it stays
                        // registered and does nothing.
                        if(!isTablet()) {
                            toolbarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            toolbarHeight = toolbarLayout.getMeasuredHeight();
                            int titleViewHeight = videoTitleView.getMeasuredHeight();
                            layoutParams.height = Math.round(clippedHeight * getResources().getDisplayMetrics().density) + toolbarHeight + titleViewHeight;
                            videoPlayerFrame.setLayoutParams(layoutParams);
                        }
                    }
                });

// This button click is working when program when online
        exo_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play works only while online. It stores the current video id, loads the track
                // with autoplay and sets lastPlayState, so later track changes keep playing.
                // Offline, it shows the no-connection snackbar unless one is already visible.
                if(ConnectionCheck.isOnline) {
                    if (videosList.size() > 0) {
                        storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
                        playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(), true);
                        currentVideoUrl = videosList.get(trackPosition).getStreamingSources().getSrc();
                        playlistAdapter.setSelection(trackPosition);
                        lastPlayState = true;
                    }
                    if(ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()){
                        ConnectionCheck.snackbar.dismiss();
                    }
                }else{
                    if(ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                        ConnectionCheck.customSnackbar(mainLayout, null, 1);
                    }
                }
            }
        });


// This is PLAY PAUSE
        exo_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playWhenReady instead of forcing a pause. It records the position and
                // clears lastPlayState, so the next track change loads that track paused.
                if (videosList.size() > 0) {
                    videoPlayer.setPlayWhenReady(!videoPlayer.getPlayWhenReady());
                    playerPosition = videoPlayer.getCurrentPosition();
                    lastPlayState = false;
                }
            }
        });

// This is  for FullScreen
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when there are no videos. Otherwise it sends the book, track,
                // position, play state, search text and duration as extras. NO_HISTORY keeps the
                // full-screen activity off the back stack once it is left, and REORDER_TO_FRONT
                // brings an existing instance forward. The player is then released and set to
                // null, so onResume creates a new one.
                if (videosList.isEmpty()) return;
                Intent intent = new Intent(IPCVideoPlayerActivity.this, IPCVideoPlayerFullScreenActivity.class);
                intent.putExtra("id",mVideoBookId);
                intent.putExtra("name",mVideoBookName);
                intent.putExtra("uid",mUId);
                intent.putExtra("playerPosition", videoPlayer.getCurrentPosition());
                intent.putExtra("trackPosition", trackPosition);
                intent.putExtra("lastPlayState", lastPlayState);
                currentVideoUrl = videosList.get(trackPosition).getStreamingSources().getSrc();
                intent.putExtra("currentVideoUrl", currentVideoUrl);
                intent.putExtra("isTrackHighlighted", isTrackHighlighted);
                intent.putExtra("searchedString", searchQuery);
                intent.putExtra("trackDuration", videosList.get(trackPosition).getDuration());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                mExoPlayerFullscreen = true;
                if(videoPlayer !=null) {
                    videoPlayer.release();
                }
                if (videoPlayer.isPlaying() || videoPlayer.isLoading()) {
                    videoPlayer.stop();
                }
                videoPlayer = null;
            }
        });


        lltPrevious.setOnClickListener(this);
        lltNext.setOnClickListener(this);

        // Runs after the views are set up but before onResume, which is the first place the
        // database is queried for videos; the book row is inserted only once.
        dbHelper = DBHelper.getHelper(this);
        //Insert Videobook data into table if it is not saved yet.
        if (!dbHelper.isVideoBookSaved(mVideoBookId)) {
            dbHelper.insertVideoBook(mVideoBookId, mVideoBookName);
        }
        mIPCAPIInterface = IPCAPIClient.getClient(mContext).create(IPCAPIInterface.class);
        mClient = BookstoreClient.getInstance(mContext);

        Log.d(TAG, "Video count in db : " + dbHelper.numberOfRows());
        // On a fresh creation the adapter does not exist yet, because loadVideosToPlayer creates
        // it later from onResume or the API callback.
        if(playlistAdapter != null) {
            playlistAdapter.setSelection(trackPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player only if one is still held; the full-screen button may already have
        // released it and set it to null.
        if (videoPlayer != null) videoPlayer.release();
    }


    /**
     * Takes the list from the adapter, so position indexes the list being displayed, which may be
     * a search result. The tap turns highlighting back on and starts the chosen track from 0.
     */
    public void onListPositionClicked(int position, View view) {
        videosList = playlistAdapter.getVideos();
        // update player sources with new uri
        playlistAdapter.setSelection(position);
        isTrackHighlighted = true;
        playerPosition = 0L;
        this.trackPosition = position;
        showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId, searchQuery);
        setCurrentPlayingTrackPosition(position);
        videoPlaylist.getLayoutManager().scrollToPosition(position);
        setPlayerValues(trackPosition);
        // Autoplay happens only online. Offline it clears lastPlayState and leaves the track
        // unloaded, but the title, selection and stored id still change.
        if(lastPlayState) {
            if (ConnectionCheck.isOnline) {
                playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(),true);
            }else{
                lastPlayState = false;
            }
                currentVideoUrl = videosList.get(trackPosition).getStreamingSources().getSrc();
        }else{
            playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(),false);
        }
        storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
        videoTitleView.setText(videosList.get(trackPosition).getName());
        videoPlaylist.getLayoutManager().scrollToPosition(trackPosition);
    }
    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Releases the player before finishing; the super call afterwards lets the default
                // menu handling run as well.
                videoPlayer.release();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unregisters the connectivity receiver that onResume registers. The player is paused and
        // lastPlayState cleared, so returning to this screen does not autoplay.
        if(connectionCheck!=null)
        this.unregisterReceiver(connectionCheck);
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            lastPlayState = false;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Online, a playback error shows a dismiss-only dialog. Offline, it clears autoplay and
        // shows the no-connection snackbar unless it is already visible.
        if(ConnectionCheck.isOnline) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle(R.string.error);
            alertDialog.setMessage(R.string.video_player_error_msg);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();
        }else{
            lastPlayState = false;
            if(ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                ConnectionCheck.customSnackbar(mainLayout, null, 1);
            }
        }

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The previous/next rows are refreshed on every player state change, using the current
        // track's id and search filter.
        showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId, searchQuery);

        switch (playbackState) {
            case Player.STATE_IDLE:
                Log.d("STATE", "Idle");
                break;
            case Player.STATE_BUFFERING:
                Log.d("STATE", "Buffering");
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                Log.d("STATE", "Ready");
                progressBar.setVisibility(View.GONE);
                break;
            case Player.STATE_ENDED:
                Log.d("STATE", "End");
                Log.d(TAG, "i = " + counter);
                Log.d(TAG, "PLAY NEXT");
                // When a track ends, it advances by simulating a tap on the next row, which goes
                // through onClick with the play_next id; the last track just stops. If
                // lastPlayState is still true, the next track starts playing.
                if(trackPosition<videosList.size()-1) {
                    lltNext.performClick();
                }
                break;

        }


    }

    @Override
    public void onPlaylistChanged() {
        // Do nothing.
    }

    @Override
    public boolean onPlaylistError(Uri playlistUri, long blacklistDurationMs) {
        return false;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Do nothing.
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d(TAG, "Search - " + newText.isEmpty());
        searchQuery = newText;
        if (newText.isEmpty()) {
            isTrackHighlighted = true;
            currentVideoId = storage.loadCurrentVideoTrackID(mVideoBookId);
            videosList = dbHelper.getVideos(mVideoBookId, searchQuery, isTrackHighlighted);
            if(!videosList.isEmpty()) {
                playlistAdapter = new IPCVideoPlaylistAdapter(mContext, videosList, clickListener);
                videoPlaylist.setHasFixedSize(true);
                videoPlaylist.setLayoutManager(new LinearLayoutManager(this));
                videoPlaylist.setAdapter(playlistAdapter);
                videoPlaylist.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.GONE);
                if (isTrackHighlighted) {
                    if (currentVideoId != -1) {
                        // Linear search by id. If the stored id is 42 and sits at index 3,
                        // trackPosition becomes 3; if it is not found, trackPosition keeps its old
                        // value.
                        for (int i = 0; i <= videosList.size() - 1; i++) {
                            if (videosList.get(i).getVideoId() == currentVideoId) {
                                trackPosition = i;
                                break;
                            }
                        }
                    }
                    else{
                        trackPosition = 0;
                    }
                    playlistAdapter.setSelection(trackPosition);
                    videoPlaylist.getLayoutManager().scrollToPosition(trackPosition);
                    showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId, searchQuery);
                    storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
                    setPlayerValues(trackPosition);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries with highlighting on, then turns it off. Later previous/next checks and onClick
        // queries then use the unhighlighted mode until a tap or a cleared search turns it back
        // on. The result goes only to the new adapter; videosList is not replaced here.
        isTrackHighlighted = true;
        searchQuery = query;
        List<IPCVideo> found = dbHelper.getVideos(mVideoBookId, searchQuery, isTrackHighlighted);
        isTrackHighlighted = false;
        if(found.isEmpty()){
            emptyListView.setVisibility(View.VISIBLE);
            videoPlaylist.setVisibility(View.GONE);
        }else{
            emptyListView.setVisibility(View.GONE);
            videoPlaylist.setVisibility(View.VISIBLE);
            playlistAdapter = new IPCVideoPlaylistAdapter(mContext, found, clickListener);
            videoPlaylist.setHasFixedSize(true);
            videoPlaylist.setLayoutManager(new LinearLayoutManager(this));
            videoPlaylist.setAdapter(playlistAdapter);
        }
        return false;
    }


    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }


    @Override
    protected void onResume() {
        // A new connectivity receiver is registered on each resume and unregistered in onPause.
        // The player is created before any track is loaded, so playVideo has a player to prepare.
        connectionCheck = new ConnectionCheck(mainLayout,null,1);
        connectivityFilter=new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionCheck,connectivityFilter);
        initializePlayer();
        fullProgressBar.setVisibility(View.VISIBLE);
        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        currentVideoId = storage.loadCurrentVideoTrackID(mVideoBookId);
        // For a book already saved locally, it finds the index of the stored video id, or uses 0
        // when none is stored, and loads synchronously. Otherwise it starts with an empty list and
        // fetches the videos from the API.
        if(isSavedVideoBook(mVideoBookId)){
            fullProgressBar.setVisibility(View.VISIBLE);
            videosList = dbHelper.getVideos(mVideoBookId, searchQuery, isTrackHighlighted);
            if(videosList.size()>0) {
                if (currentVideoId != -1) {
                    for (int i = 0; i <= videosList.size() - 1; i++) {
                        if (videosList.get(i).getVideoId() == currentVideoId) {
                            trackPosition = i;
                            break;
                        }
                    }
                }
                else{
                    trackPosition = 0;
                }
                loadVideosToPlayer(videosList,trackPosition);
            }

        }else{
            videosList = new ArrayList<>();
            getVideoBook();
        }
        // For a book saved locally, this hides the controller that loadVideosToPlayer just showed.
        // For the API path, loadVideosToPlayer runs later in the callback, so the controller stays
        // visible.
        videoPlayerView.setControllerAutoShow(false);
        videoPlayerView.hideController();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle currentState)
    {
        // Saves the live player position when a player exists, otherwise the last recorded
        // position; onCreate reads it back under the same key.
        currentState.putLong(STATE_RESUME_POSITION, videoPlayer != null ? videoPlayer.getCurrentPosition() : playerPosition);
        currentState.putInt("trackPosition", trackPosition);
        currentState.putBoolean("lastPlayState", lastPlayState);
        currentState.putBoolean("isTrackHighlighted", isTrackHighlighted);
        currentState.putString("searchedString", searchQuery);
        if(videosList.size() > 0) {
            // Also stores the current video id, so onResume can find the track by id after the
            // activity is recreated.
            storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
        }
        super.onSaveInstanceState(currentState);
    }

    @Override
    public void onSeekProcessed() {
        Log.d(TAG, "ON seek processed");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Do nothing.
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Do nothing.
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Do nothing.
    }

    /**
     * Builds an HLS source that fetches the URL over HTTP, prepares the player with it, sets
     * whether to play and seeks to playerPosition. Any exception, including one from a player that
     * is not initialized, is caught and printed, so the view keeps its previous state.
     */
    public void playVideo(String videoURL, boolean isPlay){
        try {
            Log.d(TAG, "videoURL  _ " + videoURL);
            // Uri of the video stream
            Uri videoUri = Uri.parse(videoURL);
            // Data source factory
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, "exoplayer_video"));
            // Video source
            HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
            concatenatedSource = new ConcatenatingMediaSource(true, videoSource);
            showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId,searchQuery);
            setPlayerValues(trackPosition);
            // The player is attached to the view on every load, so a player created again after
            // the full-screen screen is the one shown.
            videoPlayerView.setPlayer(videoPlayer);
            //Once the source is prepared, the playback will seek to the position.
            videoPlayer.prepare(videoSource);
            videoPlayer.setPlayWhenReady(isPlay);

            if (videoPlayer != null) { // if player initialized, seek to last active position
                videoPlayer.seekTo(playerPosition);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only sets the index; callers update the list selection, title and stored id themselves.
     */
    public void setCurrentPlayingTrackPosition(int position){
        trackPosition = position;
    }

    /**
     * Asks the database whether a video exists after and before currentId under the same book,
     * search text and isTrackHighlighted field. The highlight mode comes from the field, not a
     * parameter. The whole row is hidden when neither exists, and the playlist is scrolled to
     * trackPosition as a side effect.
     */
    public void showPreviousNextButtons(int currentId, String videoBookId, String searchQuery) {
        boolean isNext = false,isPrevious = false;
        if (dbHelper.isNextDataExist(currentId, videoBookId, searchQuery, isTrackHighlighted)) {
            lltNext.setVisibility(View.VISIBLE);
            isNext = true;
        } else {
            lltNext.setVisibility(View.GONE);
            isNext =false;
        }
        if (dbHelper.isPreviousDataExist(currentId, videoBookId, searchQuery, isTrackHighlighted)) {
            lltPrevious.setVisibility(View.VISIBLE);
            isPrevious  = true;
        } else {
            lltPrevious.setVisibility(View.GONE);
            isPrevious = false;
        }
        if(!isNext && !isPrevious){
            previousNextLayout.setVisibility(View.GONE);
        }
        else{
            previousNextLayout.setVisibility(View.VISIBLE);
        }
        videoPlaylist.getLayoutManager().scrollToPosition(trackPosition);
    }
}
