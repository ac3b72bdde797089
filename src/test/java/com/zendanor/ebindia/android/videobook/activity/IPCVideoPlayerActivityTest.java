/*
 * Robolectric tests that open the video player with the shelf's extras and check the playlist,
 * playback controls, search, the round trip through full screen, recovery after the full screen is
 * left, and the offline and error paths. The playlist first comes from the local store server and
 * is saved on the device; a later open with the server stopped must rebuild it from the device.
 * The open helper waits until the playlist has rows, since it arrives after setup. Several checks
 * drive the activity only through view clicks and lifecycle calls, then read back the title, the
 * row count and the player's state.
 */
package com.zendanor.ebindia.android.videobook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.zendanor.ebindia.android.JournalStore;
import com.zendanor.ebindia.android.videobook.R;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubs.server.StoreServer;

/** A video book played as the shelf opens it, its playlist from the local store server. */
@RunWith(RobolectricTestRunner.class)
public class IPCVideoPlayerActivityTest {

	/**
	 * Supplies the application, sign-in, shelf contents and the server port that the tests stop.
	 */
	@Rule
	public JournalStore store = new JournalStore();

	/** The shelf's intent for a video book (BookshelfRecyclerGridAdapter). */
	private Intent shelfIntent() {
		// Every extra the shelf sets: start at position 0 of track 0, not playing, with no current
		// video URL and an empty search.
		return new Intent(store.app, IPCVideoPlayerActivity.class).putExtra("id", "104").putExtra("name", "Courtroom Skills")
				.putExtra("uid", "1001").putExtra("playerPosition", 0L).putExtra("trackDuration", 0L).putExtra("trackPosition", 0)
				.putExtra("lastPlayState", false).putExtra("currentVideoUrl", "").putExtra("isTrackHighlighted", true)
				.putExtra("searchedString", "");
	}

	/**
	 * Returns null when the view has no player yet, which the last check of the first test relies
	 * on.
	 */
	private static SimpleExoPlayer player(IPCVideoPlayerActivity activity) {
		return (SimpleExoPlayer) ((SimpleExoPlayerView) activity.findViewById(R.id.video_player_view)).getPlayer();
	}

	private static String title(IPCVideoPlayerActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_Video_Title)).getText().toString();
	}

	/**
	 * Gives 0 while no adapter is set, so waiting on rows > 0 is safe before the playlist arrives.
	 */
	private static int rows(IPCVideoPlayerActivity activity) {
		RecyclerView playlist = activity.findViewById(R.id.video_playlist);
		return playlist.getAdapter() == null ? 0 : playlist.getAdapter().getItemCount();
	}

	/**
	 * Waits for at least one playlist row, since the playlist is fetched after setup.
	 */
	private IPCVideoPlayerActivity open(Intent intent) {
		IPCVideoPlayerActivity activity = Robolectric.buildActivity(IPCVideoPlayerActivity.class, intent).setup().get();
		JournalStore.await(() -> rows(activity) > 0, "the playlist");
		return activity;
	}

	@Test
	public void playsAVideoBookFromTheStoreThenFromTheDevice() throws Exception {
		store.signedIn();
		store.shelf("{\"id\": \"104\"}");
		IPCVideoPlayerActivity activity = open(shelfIntent());
		assertEquals(2, rows(activity));
		// Opening from the store also records the video book in the device database under its id.
		assertTrue(DBHelper.getHelper(store.app).isVideoSaved("104"));
		assertEquals("Opening statements", title(activity));
		// A freshly opened book is not set to play on its own.
		assertFalse(player(activity).getPlayWhenReady());
		// the toolbar's own title is white on the bar, as the book title beside it
		Toolbar bar = activity.findViewById(R.id.toolbar);
		ArrayList<View> titles = new ArrayList<>();
		// Finds the toolbar's own title view through its text, since Toolbar exposes no getter for
		// it.
		bar.findViewsWithText(titles, bar.getTitle(), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(Color.WHITE, ((TextView) titles.get(0)).getCurrentTextColor());

		activity.findViewById(R.id.exo_play).performClick();
		assertTrue(player(activity).isPlaying());
		activity.findViewById(R.id.exo_pause).performClick();
		assertFalse(player(activity).getPlayWhenReady());
		activity.findViewById(R.id.play_next).performClick();
		assertEquals("Examining a witness", title(activity));
		// With two videos, the second is the last, so the next button is hidden there.
		assertEquals(View.GONE, activity.findViewById(R.id.play_next).getVisibility());
		activity.findViewById(R.id.play_previous).performClick();
		assertEquals("Opening statements", title(activity));

		// playing to the end of the first moves on to the second
		activity.findViewById(R.id.exo_play).performClick();
		// Reaching the end of the first video moves to the second and keeps playing.
		player(activity).playToEnd();
		assertEquals("Examining a witness", title(activity));
		assertTrue(player(activity).isPlaying());

		// a search shows the videos it finds; a tap plays the one chosen
		SearchView search = activity.findViewById(R.id.search_track);
		// Submitting the query filters the playlist: "statements" matches one of the two titles.
		search.setQuery("statements", true);
		assertEquals(1, rows(activity));
		player(activity).setPlayWhenReady(false);
		RecyclerView playlist = activity.findViewById(R.id.video_playlist);
		// Laid out so the filtered row has a view holder to tap.
		playlist.measure(0, 0);
		playlist.layout(0, 0, 1000, 1000);
		playlist.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals("Opening statements", title(activity));
		// Clearing the query without submitting brings back both rows.
		search.setQuery("", false);
		assertEquals(2, rows(activity));

		// full screen goes on at the same place, and so does the player after it
		player(activity).seekTo(4000);
		// The position of 4000 ms travels in the full-screen intent, and the full-screen player
		// starts there.
		activity.findViewById(R.id.exo_fullscreen_icon).performClick();
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(IPCVideoPlayerFullScreenActivity.class.getName(), full.getComponent().getClassName());
		ActivityController<IPCVideoPlayerFullScreenActivity> fullScreen = Robolectric.buildActivity(IPCVideoPlayerFullScreenActivity.class, full).setup();
		SimpleExoPlayer fullPlayer = (SimpleExoPlayer) ((SimpleExoPlayerView) fullScreen.get().findViewById(R.id.video_player_view)).getPlayer();
		assertEquals(4000, fullPlayer.getCurrentPosition());
		fullPlayer.seekTo(6000);
		// Leaving full screen finishes that activity and starts the player again, its intent
		// carrying the 6000 ms position.
		fullScreen.get().findViewById(R.id.exo_fullscreen_icon).performClick();
		Intent back = shadowOf(fullScreen.get()).getNextStartedActivity();
		assertTrue(fullScreen.get().isFinishing());

		// the second time the playlist is the device's, with the store gone
		StoreServer.stop(store.port);
		// The server is down, so this playlist is the one saved on the device, and the position
		// 6000 ms is restored from the intent.
		IPCVideoPlayerActivity again = open(back);
		assertEquals("Opening statements", title(again));
		assertEquals(6000, player(again).getCurrentPosition());

		// another book, its playlist not come, neither plays nor goes full screen with this one's videos
		IPCVideoPlayerActivity other = Robolectric.buildActivity(IPCVideoPlayerActivity.class, shelfIntent().putExtra("id", "105")).setup().get();
		other.findViewById(R.id.exo_play).performClick();
		other.findViewById(R.id.exo_fullscreen_icon).performClick();
		assertNull(player(other));
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void aPlayerReleasedForFullScreenIsNotUsedAgain() throws Exception {
		store.signedIn();
		store.shelf("{\"id\": \"104\"}");
		// The controller is kept so the lifecycle can be driven after the full-screen click.
		ActivityController<IPCVideoPlayerActivity> controller = Robolectric.buildActivity(IPCVideoPlayerActivity.class, shelfIntent()).setup();
		IPCVideoPlayerActivity activity = controller.get();
		JournalStore.await(() -> rows(activity) > 0, "the playlist");
		activity.findViewById(R.id.exo_fullscreen_icon).performClick();
		// the full screen, which keeps no history, is left for another app: the player comes back on its own
		controller.pause().stop().restart().start().resume();
		activity.findViewById(R.id.exo_play).performClick();
		player(activity).playToEnd();
		assertEquals("Examining a witness", title(activity));
	}

	@Test
	public void aPlaylistThatCannotBeFetchedEndsTheWaitWithTheSnackbar() throws Exception {
		store.signedIn();
		StoreServer.stop(store.port);
		IPCVideoPlayerActivity activity = Robolectric.buildActivity(IPCVideoPlayerActivity.class, shelfIntent()).setup().get();
		// With the server stopped before opening, the failed request hides the full-screen
		// progress bar and shows ConnectionCheck's static snackbar.
		JournalStore.await(() -> activity.findViewById(R.id.full_progressBar).getVisibility() == View.GONE, "the failed request");
		assertTrue(com.zendanor.ebindia.android.journal.util.ConnectionCheck.snackbar.isShown());
	}

	@Test
	public void offlineShowsTheSnackbarAndAPlayerErrorADialogWhenOnline() throws Exception {
		store.signedIn();
		store.shelf("{\"id\": \"104\"}");
		IPCVideoPlayerActivity activity = open(shelfIntent());
		ConnectivityManager connectivity = store.app.getSystemService(ConnectivityManager.class);
		// Called directly to simulate a playback failure while online; the dialog is posted, so
		// the main looper is idled first.
		activity.onPlayerError(new com.google.android.exoplayer2.ExoPlaybackException());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

		// A null active network and a connectivity broadcast make the activity see itself offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		store.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(com.zendanor.ebindia.android.journal.util.ConnectionCheck.snackbar.isShown());
		activity.findViewById(R.id.exo_play).performClick();
		// Offline, the play button does not set the player to play.
		assertFalse(player(activity).getPlayWhenReady());
	}
}
