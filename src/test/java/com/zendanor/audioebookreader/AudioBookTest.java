/*
 * Robolectric tests of the audio book player. setUp builds an EPUB whose table of contents lists
 * three encrypted MP3 tracks, puts it on the signed-in shelf of the local store and waits for its
 * download; each test then opens the player screen with the extras the shelf passes. Clicks,
 * notification actions, media buttons and broadcasts only queue start requests, so runService
 * hands them to one MediaPlayerService controller as the system would, and listen advances the
 * clock so the shadow player reaches track ends. Tests check playback state, stored positions and
 * heard shares in the database, and that the streamed URL yields the decrypted bytes.
 */
package com.zendanor.audioebookreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.LocalStore;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Audio books: downloaded from the local store server, opened and played as the shelf and the system do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionRouting.Session.class, SessionRouting.Controls.class})
public class AudioBookTest {

	// Every track is reported as 60000 ms long, so 30 s of listening is half a track and 61 s is
	// past its end.
	static final int BOOK = 103;
	static final int TRACK_MS = 60000;

	@Rule
	public LocalStore store = new LocalStore();
	// One service controller serves the whole test; created makes onCreate run once however many
	// start requests arrive.
	ServiceController<MediaPlayerService> service;
	boolean created;
	ActivityController<AudioReaderActivity> screen;

	@Before
	public void setUp() throws Exception {
		// Player and book state live in static fields, reset here so no test inherits a player or
		// a current book from another.
		AudioPlayerFragment.player = null;
		AudioPlayerFragment.playerItem = "Player";
		MediaPlayerService.mediaPlayer = null;
		AudioReaderActivity.bookId = AudioReaderActivity.currentBookId = AudioReaderActivity.currentTempBookId = -1;
		service = Robolectric.buildService(MediaPlayerService.class);
		// bindService on the service's component then returns this controller's binder, so the
		// screen binds to the same instance that runService starts.
		shadowOf(store.app).setComponentNameAndServiceForBindService(new ComponentName(store.app, MediaPlayerService.class), service.get().onBind(null));
		// No real decoding happens: each data source gets a 60000 ms duration and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
		ZipFile zip = new ZipFile(new File(store.data, "books/" + BOOK + ".epub"));
		new File(store.data, "books").mkdirs();
		String[][] files = {
				{"META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
						+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
				{"OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
						+ "<dc:title>Evidence Lectures</dc:title><dc:creator>C. Speaker</dc:creator></metadata><manifest>"
						+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\"/></package>"},
				{"OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>" + navPoint(1) + navPoint(2) + navPoint(3) + "</navMap></ncx>"}};
		for (String[] file : files)
			LocalStore.add(zip, file[0], file[1].getBytes(StandardCharsets.UTF_8));
		// Tracks 1 to 3 go in as audio/N.mp3, the content paths the three nav points give.
		for (int track = 1; track <= 3; track++)
			LocalStore.add(zip, "OEBPS/audio/" + track + ".mp3", encrypt(mp3(track)));
		// Shelf entry with the book id and the store's key, fetched by the signed-in sync before
		// the download starts.
		store.shelf("{\"id\": \"" + BOOK + "\", \"encKey\": \"" + LocalStore.encKey() + "\"}");
		store.signedIn().doSyncMyBookShelf(null);
		store.download("" + BOOK);
		// The download runs in the background; the wait ends when the shelf item's download status
		// reads 2.
		LocalStore.await(() -> store.storage().getBookshelfItem("" + BOOK).getDownloadStatus() == 2, "the download");
	}

	static String navPoint(int track) {
		return "<navPoint id=\"t" + track + "\"><navLabel><text>Lecture " + track + "</text></navLabel><content src=\"audio/" + track + ".mp3\"/></navPoint>";
	}

	/** A track's bytes: an ID3 tag and a pattern, not a whole number of AES blocks. */
	static byte[] mp3(int track) {
		// Length is 5000 + 7 × track: track 1 has 5007 bytes, 15 past a 16-byte boundary, so
		// padding and byte ranges near the end are exercised.
		byte[] bytes = new byte[5000 + track * 7];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 31 + track);
		// The first three bytes become the ID3 marker; the rest keeps the pattern i × 31 + track,
		// which differs per track.
		System.arraycopy("ID3".getBytes(StandardCharsets.US_ASCII), 0, bytes, 0, 3);
		return bytes;
	}

	/** As the store encrypts a book's MP3s for the player's key. */
	static byte[] encrypt(byte[] plain) throws Exception {
		// Key and IV both come from one SHA-256 digest of a fixed phrase: bytes 0 to 15 are the
		// AES key, 16 to 31 the CBC IV; PKCS5 padding grows track 1 from 5007 to 5008 bytes.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("AUDIO_DECRYPTION_KEY".getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
		return cipher.doFinal(plain);
	}

	/** The player screen as the shelf opens it. */
	void open() {
		Intent intent = new Intent(store.app, AudioReaderActivity.class).putExtra("lexisnexis.sqlite", "lexisnexis.sqlite")
				.putExtra("bookId", BOOK).putExtra("userId", LocalStore.UID).putExtra("bookTitle", "Evidence Lectures (Audio)")
				.putExtra("imageURL", "http://127.0.0.1:8080/covers/103.png");
		// The controller is kept so tests can destroy this screen and open a new one.
		screen = Robolectric.buildActivity(AudioReaderActivity.class, intent).setup();
	}

	ListView tracks() {
		return screen.get().findViewById(R.id.audio_tracks);
	}

	/** Runs the start requests the app made of MediaPlayerService, as the system does, creating and binding it first. */
	void runService() {
		// Drains every queued start request; requests for other components are skipped.
		for (Intent intent; (intent = shadowOf(store.app).getNextStartedService()) != null; ) {
			if (!intent.getComponent().getClassName().equals(MediaPlayerService.class.getName()))
				continue;
			// create() runs only before the first start command; later requests go to the already
			// created service.
			if (!created)
				service.create();
			created = true;
			service.withIntent(intent).startCommand(0, 1);
		}
		// Idling lets work posted by the commands, such as preparing and starting the player,
		// finish before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	ShadowMediaPlayer media() {
		return shadowOf(MediaPlayerService.mediaPlayer);
	}

	HttpURLConnection request(String url, String range) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (range != null)
			connection.setRequestProperty("Range", range);
		return connection;
	}

	byte[] get(String url, String range) throws Exception {
		return IOUtils.toByteArray(request(url, range).getInputStream());
	}

	void click(int id) {
		screen.get().findViewById(id).performClick();
		runService();
	}

	String playing() {
		// The shadow keeps the source in a private field of its data source: the local server URL
		// the player streams, which get fetches to compare with the plain MP3.
		return ReflectionHelpers.getField(media().getDataSource(), "dataSource");
	}

	long storedPosition(int track) {
		try (SQLiteDatabase db = store.app.openOrCreateDatabase("lexisnexis.sqlite", 0, null);
			 Cursor row = db.rawQuery("SELECT currentDuration FROM AudioMetaData WHERE bookId = ? AND audioId = ?", new String[]{"" + BOOK, "" + track})) {
			// The row must exist: the result of moveToFirst is ignored, and reading with no row
			// fails.
			row.moveToFirst();
			return row.getLong(0);
		}
	}

	String row(int position, int line) {
		ListView list = tracks();
		// A new row view is built from the adapter with nothing to reuse, so its text shows the
		// list's current data; text1 holds the title, text2 the heard share.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(line)).getText().toString();
	}

	String heard(int position) {
		return row(position, android.R.id.text2);
	}

	void play(int position) {
		// Position 0 is track 1; the click passes no view and id 0.
		tracks().performItemClick(null, position, 0);
		runService();
	}

	void listen(int seconds) {
		// Moving the main looper clock forward moves the shadow player's position and fires
		// completion at a track's end; start requests that completion made are then run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		runService();
	}

	String getString(int id) {
		return store.app.getString(id);
	}

	Notification notification() {
		return shadowOf(store.app.getSystemService(NotificationManager.class)).getNotification(MediaPlayerService.NOTIFICATION_ID);
	}

	int rows() {
		try (SQLiteDatabase db = store.app.openOrCreateDatabase("lexisnexis.sqlite", 0, null)) {
			return (int) DatabaseUtils.queryNumEntries(db, "AudioMetaData", "bookId = ?", new String[]{"" + BOOK});
		}
	}

	@Test
	public void opensABookFromItsExtrasWithItsTrackList() {
		open();
		assertEquals(3, rows());
		assertEquals(3, tracks().getAdapter().getCount());
		assertEquals("Lecture 2", row(1, android.R.id.text1));
		assertEquals("0% heard", heard(1));
		assertEquals(3, new StorageUtil(store.app).loadAudio(BOOK).size());
	}

	@Test
	public void playsAChosenTrackDecryptedThroughTheLocalServerFromItsStoredPosition() throws Exception {
		open();
		try (SQLiteDatabase db = store.app.openOrCreateDatabase("lexisnexis.sqlite", 0, null)) {
			// Track 2's stored position is set to 20 s before it is played.
			db.execSQL("UPDATE AudioMetaData SET currentDuration = 20000 WHERE audioId = 2");
		}
		play(1);
		assertEquals(ShadowMediaPlayer.State.STARTED, media().getState());
		// Track 2, list position 1, starts from its stored 20000 ms.
		assertEquals(20000, MediaPlayerService.mediaPlayer.getCurrentPosition());
		assertArrayEquals(mp3(2), get(playing(), null));
		// a track whose file is gone
		assertTrue(new File(store.app.getExternalFilesDir(null), "Android/data/com.lexisnexis.lexread/book/1001/103/OEBPS/audio/3.mp3").delete());
		play(2);
		assertEquals(getString(R.string.audio_corrupted), ShadowToast.getTextOfLatestToast());
		assertEquals(getString(R.string.audio_play), ((TextView) screen.get().findViewById(R.id.audio_play_pause)).getText().toString());
	}

	@Test
	public void controlsPlaybackFromTheScreen() throws Exception {
		open();
		play(0);
		click(R.id.audio_play_pause);
		assertEquals(ShadowMediaPlayer.State.PAUSED, media().getState());
		click(R.id.audio_play_pause);
		assertEquals(ShadowMediaPlayer.State.STARTED, media().getState());
		// a short loss of audio focus pauses playback until the focus comes back
		service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(ShadowMediaPlayer.State.PAUSED, media().getState());
		service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(ShadowMediaPlayer.State.STARTED, media().getState());
		click(R.id.audio_forward);
		// Forward from 0 moves to 15000 ms; backward from there returns to 0.
		assertEquals(15000, MediaPlayerService.mediaPlayer.getCurrentPosition());
		click(R.id.audio_backward);
		assertEquals(0, MediaPlayerService.mediaPlayer.getCurrentPosition());
		click(R.id.audio_next);
		assertArrayEquals(mp3(2), get(playing(), null));
		click(R.id.audio_previous);
		assertArrayEquals(mp3(1), get(playing(), null));
		// next and previous among the bookmarked tracks only: 1 and 3
		click(R.id.audio_bookmark);
		play(2);
		click(R.id.audio_bookmark);
		click(R.id.audio_list_mode);
		assertEquals(2, tracks().getAdapter().getCount());
		click(R.id.audio_previous);
		assertArrayEquals(mp3(1), get(playing(), null));
		click(R.id.audio_next);
		assertArrayEquals(mp3(3), get(playing(), null));
	}

	@Test
	public void controlsPlaybackFromTheNotificationAndAMediaButton() throws Exception {
		open();
		play(0);
		click(R.id.audio_forward);
		// Actions by index: 0 goes to the previous track, 1 toggles play and pause, 2 goes to the
		// next track.
		notification().actions[1].actionIntent.send();
		runService();
		assertEquals(ShadowMediaPlayer.State.PAUSED, media().getState());
		notification().actions[1].actionIntent.send();
		runService();
		assertEquals(ShadowMediaPlayer.State.STARTED, media().getState());
		notification().actions[2].actionIntent.send();
		runService();
		assertArrayEquals(mp3(2), get(playing(), null));
		assertEquals(ShadowMediaPlayer.State.STARTED, media().getState());
		// Skipping away stores track 1's position, 15 s after forward, within 500 ms.
		assertEquals(15000, storedPosition(1), 500);
		notification().actions[0].actionIntent.send();
		runService();
		assertArrayEquals(mp3(1), get(playing(), null));
		// A headset hook press while playing pauses; a next key then moves to track 2.
		SessionRouting.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		runService();
		assertEquals(ShadowMediaPlayer.State.PAUSED, media().getState());
		SessionRouting.mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		runService();
		assertArrayEquals(mp3(2), get(playing(), null));
		// the notification opens the playing book
		screen = Robolectric.buildActivity(AudioReaderActivity.class, shadowOf(notification().contentIntent).getSavedIntent()).setup();
		assertEquals("Lecture 2", ((TextView) screen.get().findViewById(R.id.audio_track_title)).getText().toString());
	}

	@Test
	public void keepsThePlaceAndPlaysOnToTheEndOfTheBook() throws Exception {
		open();
		play(0);
		listen(30);
		// After the screen is destroyed mid-track, a reopened screen must show 30 s of a 60 s
		// track as 50%.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		open();
		assertEquals("50% heard", heard(0));
		play(0);
		assertTrue(MediaPlayerService.mediaPlayer.getCurrentPosition() >= 30000);
		// 31 s more passes the 60 s end, so playback moves on to track 2 and track 1 counts as
		// fully heard.
		listen(31);
		assertArrayEquals(mp3(2), get(playing(), null));
		assertEquals("100% heard", heard(0));
		play(2);
		// The last track's end stops playback: the button shows play and the stored tag is paused.
		listen(61);
		assertEquals("100% heard", heard(2));
		assertEquals(getString(R.string.audio_play), ((TextView) screen.get().findViewById(R.id.audio_play_pause)).getText().toString());
		assertEquals("paused", new StorageUtil(store.app).loadListPlayPauseButtonTag(BOOK));
	}

	@Test
	public void dismissingTheNotificationOrSigningOutStopsPlayback() throws Exception {
		open();
		play(0);
		click(R.id.audio_play_pause);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		// Dismissing the notification makes the service stop itself but keeps the book's three
		// rows.
		notification().deleteIntent.send();
		runService();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(3, rows());
		// A click still restarts playback after the stop; created stays true, so the service is
		// not created again.
		click(R.id.audio_play_pause);
		assertEquals(ShadowMediaPlayer.State.STARTED, media().getState());
		// signing out, as the store screens do it
		store.client().logout();
		// The logout broadcast must pause, rewind to 0, cancel the notification, delete the book's
		// rows and record the current book as deleted.
		store.app.sendBroadcast(new Intent("com.example.audioreader.notificationcancelled").putExtra("action", "logout").putExtra("bookId", AudioReaderActivity.currentBookId));
		runService();
		assertEquals(ShadowMediaPlayer.State.PAUSED, media().getState());
		assertEquals(0, MediaPlayerService.mediaPlayer.getCurrentPosition());
		assertNull(notification());
		assertEquals(0, rows());
		assertTrue(new StorageUtil(store.app).loadCurrentBookDeleted());
	}

	@Test
	public void withTheScreenClosedTheServiceAdvancesToTheLastTrackAndEndsTheBook() throws Exception {
		open();
		play(1);
		screen.pause().stop().destroy();
		// With no screen, each 61 s passes a track's end: track 2's end starts track 3, and track
		// 3's end ends the book.
		listen(61);
		assertArrayEquals(mp3(3), get(playing(), null));
		listen(61);
		open();
		assertEquals("100% heard", heard(1));
		assertEquals("100% heard", heard(2));
		assertEquals("paused", new StorageUtil(store.app).loadListPlayPauseButtonTag(BOOK));
		assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void deletingABookDropsItsTracksAndStopsPlaybackOnlyWhenItPlays() throws Exception {
		open();
		play(0);
		// A delete broadcast for another book id, 104, leaves playback and rows untouched; for
		// this book it pauses, removes the rows and resets the stored track index to -1.
		store.app.sendBroadcast(new Intent("com.example.audioreader.notificationcancelled").putExtra("bookId", 104));
		runService();
		assertEquals(ShadowMediaPlayer.State.STARTED, media().getState());
		assertEquals(3, rows());
		store.app.sendBroadcast(new Intent("com.example.audioreader.notificationcancelled").putExtra("bookId", BOOK));
		runService();
		assertEquals(ShadowMediaPlayer.State.PAUSED, media().getState());
		assertEquals(0, rows());
		assertEquals(-1, new StorageUtil(store.app).loadCurrentAudioIndex(BOOK));
	}

	@Test
	public void theLocalServerAnswersByteRangesOfTheDecryptedTrack() throws Exception {
		open();
		play(0);
		String url = playing();
		byte[] plain = mp3(1);
		// A range of 100 to 199 gets 206 and a Content-Range of that span over the plain length,
		// 5007 for track 1.
		HttpURLConnection middle = request(url, "bytes=100-199");
		assertEquals(206, middle.getResponseCode());
		assertEquals("bytes 100-199/" + plain.length, middle.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(plain, 100, 200), IOUtils.toByteArray(middle.getInputStream()));
		// Open end from 4990 gives the last 17 bytes, a suffix of 5 the last 5, and 0 to 16 the
		// first 17, crossing the first AES block boundary at 16.
		assertArrayEquals(Arrays.copyOfRange(plain, 4990, plain.length), get(url, "bytes=4990-"));
		assertArrayEquals(Arrays.copyOfRange(plain, plain.length - 5, plain.length), get(url, "bytes=-5"));
		assertArrayEquals(Arrays.copyOfRange(plain, 0, 17), get(url, "bytes=0-16"));
		// A start at the plain length, one past the last byte, cannot be satisfied: 416.
		assertEquals(416, request(url, "bytes=" + plain.length + "-").getResponseCode());
		// The regex swaps the last path segment for a name the book lacks, which must give 404.
		assertEquals(404, request(url.replaceAll("/[^/]*$", "/unknown.mp3"), "bytes=0-1").getResponseCode());
	}
}
