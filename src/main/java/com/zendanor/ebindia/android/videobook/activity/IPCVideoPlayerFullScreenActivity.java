/*
 * Builds its own HLS player from the extras it receives, so it continues the video at the given
 * position and play state. Playback pauses when the screen stops and restarts on return only if it
 * was playing before. Leaving hands the current position and state back through a new intent, then
 * finishes so that onDestroy releases the player.
 */
package com.zendanor.ebindia.android.videobook.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zendanor.ebindia.android.videobook.R;

/**
 * The playing video over the whole screen, in landscape. IPCVideoPlayerActivity starts it with its ten extras; it goes
 * on with the same video ("currentVideoUrl") from the same position and play state. Leaving it (its full-screen button
 * or back) reopens IPCVideoPlayerActivity with the same extras, the position and play state brought up to date.
 */
public class IPCVideoPlayerFullScreenActivity extends AppCompatActivity {

    private SimpleExoPlayer videoPlayer;
    /**
     * Records whether the video was playing at onStop, so onStart resumes only a video the user
     * had not paused.
     */
    private boolean resumePlayback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_video_player_fullscreen);
        // Adaptive selection lets the bandwidth meter pick the HLS variant.
        videoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
        ((SimpleExoPlayerView) findViewById(R.id.video_player_view)).setPlayer(videoPlayer);
        Intent intent = getIntent();
        // The URL must point to an HLS playlist, because only HlsMediaSource is used.
        videoPlayer.prepare(new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "exoplayer_video")))
                .createMediaSource(Uri.parse(intent.getStringExtra("currentVideoUrl"))));
        // The start is 0 when no position is passed, and playback stays paused unless
        // "lastPlayState" is true.
        videoPlayer.seekTo(intent.getLongExtra("playerPosition", 0));
        videoPlayer.setPlayWhenReady(intent.getBooleanExtra("lastPlayState", false));
        findViewById(R.id.exo_fullscreen_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen button leaves the same way as back, so both paths pass on the
                // position.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Copies every incoming extra and overrides only the position and play state; CLEAR_TOP
        // returns to the existing player screen instead of stacking a new one.
        Intent intent = new Intent(getIntent()).setClass(this, IPCVideoPlayerActivity.class)
                .putExtra("playerPosition", videoPlayer.getCurrentPosition())
                .putExtra("lastPlayState", videoPlayer.getPlayWhenReady())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The static flag is cleared before the other screen starts, so that screen sees it as
        // off.
        IPCVideoPlayerActivity.mExoPlayerFullscreen = false;
        startActivity(intent);
        // Finishing leads to onDestroy, which releases this screen's player.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (resumePlayback) {
            videoPlayer.setPlayWhenReady(true);
            resumePlayback = false;
        }
    }

    @Override
    protected void onStop() {
        // The state must be read before the pause below, or it would always be saved as false.
        resumePlayback = videoPlayer.getPlayWhenReady();
        videoPlayer.setPlayWhenReady(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        videoPlayer.release();
        super.onDestroy();
    }
}
