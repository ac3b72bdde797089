/*
 * Keeps an audio book's track list in the AudioMetaData table, copies the whole list into
 * StorageUtil for the service, and shows it filtered by playerItem. User actions store the chosen
 * track's order number as the book's current audio index, and currentTrack and neighbour read it
 * back from there. Playback runs in MediaPlayerService, and static fields hold the bound service,
 * the storage and the play/pause button. The screen learns the player's state only from
 * broadcasts. Every broadcast it receives ends in loadTracks, and when a track completes the
 * screen advances to the next one itself through trackFinished.
 */
package com.zendanor.audioebookreader;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendanor.epub.nav.vo.NavPoint;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.vo.EPub;

import java.io.File;
import java.util.ArrayList;

/**
 * The player screen of the book AudioReaderActivity opened: its tracks (AudioMetaData rows, made
 * from the extracted book's table of contents the first time), play/pause, previous/next, seek
 * 15 s either way and a bookmark per track. It starts and binds MediaPlayerService and drives it
 * by the broadcasts the service listens to; the service's broadcasts update the screen.
 */
public class AudioPlayerFragment extends Fragment {

    /**
     * The actions this screen sends to MediaPlayerService (new track, next, previous, play/pause,
     * seek forward and back, save position) and the two it receives from it (track complete, track
     * unplayable).
     */
    private static final String PLAY_NEW_AUDIO = "com.example.audioreader.audioplayer.PlayNewAudio";
    private static final String PLAY_NEXT_AUDIO = "com.example.audioreader.audioplayer.PlayNextAudio";
    private static final String PLAY_PREVIOUS_AUDIO = "com.example.audioreader.audioplayer.PlayPreviousAudio";
    private static final String PLAY_PAUSE_AUDIO = "com.example.audioreader.audioplayer.PlayPauseAudio";
    private static final String AUDIO_FORWARD = "com.example.audioreader.audioplayer.AudioForward";
    private static final String AUDIO_BACKWARD = "com.example.audioreader.audioplayer.AudioBackward";
    private static final String UPDATE_DURATION = "com.example.audioreader.audioplayer.UpdateCurrentPlayedDuration";
    private static final String AUDIO_COMPLETE = "com.example.audioreader.audioplayer.AudioComplete";
    private static final String AUDIO_CORRUPTED = "com.example.audioreader.audioplayer.AudioCorrupted";
    /**
     * Run by openDatabase before every use; IF NOT EXISTS makes the repeated runs harmless. Rows
     * are told apart by bookId together with audioId.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);";

    /** The screen is shown (between onStart and onStop). */
    public static boolean isActive;
    /** The open book's play/pause state as stored when the screen opened, then as the service reports it: 3 playing, -1 paused. */
    public static int fullScreenPlayPauseButtonTag = -1;
    /** "Player": all tracks; "Bookmark": the bookmarked ones only (next/previous follow it). */
    public static String playerItem = "Player";
    /**
     * Reloaded from storage in every onCreateView; openDatabase opens this file.
     */
    public static String databaseName;
    /**
     * The bound service: null until onServiceConnected runs and again after a disconnect. It is
     * static, so a later view of this screen finds the connection an earlier one made.
     */
    public static MediaPlayerService player;
    public static StorageUtil storage;
    public static Button fullScreenPlayPauseButton;

    /**
     * Static, and bound through the application context in playAudio, so the binding does not
     * depend on any one fragment instance.
     */
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            player = ((MediaPlayerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            player = null;
        }
    };

    /**
     * Copied from AudioReaderActivity.bookId when the view is built, so this screen keeps its book
     * even if another book is opened later.
     */
    private int bookId;
    private String author;
    /**
     * Backs the adapter and is changed in place by clear and add, so notifyDataSetChanged shows
     * the new rows.
     */
    private final ArrayList<Audio> audioList = new ArrayList<>();
    private ArrayAdapter<Audio> adapter;
    private ListView trackList;
    private TextView trackTitle;
    private Button bookmarkButton;
    private Button listButton;

    /**
     * Events from the service. A completion counts only while the service plays this screen's
     * book, so another book ending never marks a track here. Next and previous from the
     * notification have no branch of their own and only lead to the reload.
     */
    private final BroadcastReceiver playerEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MediaPlayerService.Broadcast_NOTIF_PLAY_PAUSE.equals(action)) {
                fullScreenPlayPauseButtonTag = intent.getBooleanExtra("play", false) ? 3 : -1;
                showPlaying(fullScreenPlayPauseButtonTag == 3);
            } else if (AUDIO_CORRUPTED.equals(action)) {
                Toast.makeText(context, R.string.audio_corrupted, Toast.LENGTH_LONG).show();
                showPlaying(false);
            } else if (AUDIO_COMPLETE.equals(action) && AudioReaderActivity.currentBookId == bookId) {
                trackFinished();
            }
            // Runs after every action, so the current track, the checked row and the bookmark
            // label follow whatever the service changed.
            loadTracks();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_player, container, false);
        storage = new StorageUtil(getActivity());
        databaseName = storage.loadDBname();
        bookId = AudioReaderActivity.bookId;
        fullScreenPlayPauseButtonTag = storage.loadFullScreenPlayPauseButtonTag(bookId);
        // the screen asks the service only for tracks to play: none is left unprepared (MediaPlayerService.loadPlayer, tag 3)
        storage.storeDummyVarToAvoidFirstPlay(1);
        trackTitle = view.findViewById(R.id.audio_track_title);
        trackList = view.findViewById(R.id.audio_tracks);
        trackList.setEmptyView(view.findViewById(R.id.audio_empty));
        // Two-line rows: the title, then either the bookmarked text or the stored progress (100
        // once a track has been heard).
        adapter = new ArrayAdapter<Audio>(getActivity(), android.R.layout.simple_list_item_activated_2, android.R.id.text1, audioList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Audio audio = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(audio.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getString(
                        audio.bookmark ? R.string.audio_track_bookmarked : R.string.audio_track_progress, audio.progress));
                return row;
            }
        };
        trackList.setAdapter(adapter);
        trackList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A tap uses the shown list, so in bookmark mode the position indexes the bookmarked
        // tracks only.
        trackList.setOnItemClickListener((parent, row, position, id) -> playAudio(audioList.get(position)));
        fullScreenPlayPauseButton = view.findViewById(R.id.audio_play_pause);
        fullScreenPlayPauseButton.setOnClickListener(v -> playPause());
        view.findViewById(R.id.audio_next).setOnClickListener(v -> skip(PLAY_NEXT_AUDIO, 1));
        view.findViewById(R.id.audio_previous).setOnClickListener(v -> skip(PLAY_PREVIOUS_AUDIO, -1));
        view.findViewById(R.id.audio_forward).setOnClickListener(v -> getActivity().sendBroadcast(new Intent(AUDIO_FORWARD)));
        view.findViewById(R.id.audio_backward).setOnClickListener(v -> getActivity().sendBroadcast(new Intent(AUDIO_BACKWARD)));
        bookmarkButton = view.findViewById(R.id.audio_bookmark);
        bookmarkButton.setOnClickListener(v -> toggleBookmark());
        listButton = view.findViewById(R.id.audio_list_mode);
        listButton.setOnClickListener(v -> {
            // Switching modes changes only the filter; loadTracks rereads the same rows.
            playerItem = "Player".equals(playerItem) ? "Bookmark" : "Player";
            loadTracks();
        });
        IntentFilter filter = new IntentFilter(AUDIO_COMPLETE);
        for (String action : new String[]{AUDIO_CORRUPTED, MediaPlayerService.Broadcast_NOTIF_PLAY_PAUSE, MediaPlayerService.Broadcast_NOTIF_NEXT,
                MediaPlayerService.Broadcast_NOTIF_PREVIOUS})
            filter.addAction(action);
        // The receiver gets only broadcasts from this app. It is unregistered in onDestroyView, so
        // the registration lasts as long as the view.
        ContextCompat.registerReceiver(getActivity(), playerEvents, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // fillTracks must run before the first loadTracks so the rows and the author are ready.
        fillTracks();
        showPlaying(isPlayingThisBook());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
        // Rereads the rows, because the service may have moved on while the screen was hidden.
        loadTracks();
    }

    @Override
    public void onStop() {
        isActive = false;
        // keeps the position of the playing track
        getActivity().sendBroadcast(new Intent(UPDATE_DURATION));
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(playerEvents);
        super.onDestroyView();
    }

    /** Maps the rows of a "SELECT * FROM AudioMetaData" cursor, in order number order, and closes it. */
    public static ArrayList<Audio> getAudioItemsFromDB(Cursor cursor) {
        ArrayList<Audio> items = new ArrayList<>();
        // An empty cursor gives an empty list. The cursor is closed here, so callers must not use
        // it afterwards.
        while (cursor.moveToNext()) {
            Audio audio = new Audio();
            audio.id = cursor.getInt(cursor.getColumnIndex("audioId"));
            audio.orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
            audio.title = cursor.getString(cursor.getColumnIndex("title"));
            audio.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
            audio.progress = cursor.getInt(cursor.getColumnIndex("progress"));
            audio.currentDuration = cursor.getLong(cursor.getColumnIndex("currentDuration"));
            audio.bookmark = cursor.getInt(cursor.getColumnIndex("isbookmark")) == 1;
            items.add(audio);
        }
        cursor.close();
        // Sorted ascending, which neighbour depends on when it picks the first higher or the last
        // lower order number.
        items.sort((a, b) -> a.orderNumber - b.orderNumber);
        return items;
    }

    public static ArrayList<Audio> getBookmarkItemsFromDB(Cursor cursor) {
        return getAudioItemsFromDB(cursor);
    }

    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = getActivity().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        db.execSQL(CREATE_TABLE);
        return db;
    }

    /**
     * The first time a book opens, one row per entry of its table of contents (the NCX of the
     * book extracted under book/<userId>/<bookId>/): title, file path from the book's folder and
     * order number from 1. The author (dc:creator) is kept for the stored track list.
     */
    private void fillTracks() {
        // The book must already be extracted into this folder; without it no rows are made and the
        // author stays null.
        String folder = getActivity().getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/book/" + storage.loadUserId() + "/" + bookId + "/";
        if (!new File(folder).isDirectory())
            return;
        try (SQLiteDatabase db = openDatabase()) {
            EPub book = new ExtractEpub(folder, getActivity()).parseBook(folder, "" + bookId);
            String root = book.getRootFiles().get(0).getRootFolderPath();
            // The author is read before the check below, so it is set even when the rows already
            // exist.
            author = book.getContent().getMetadata().getAdditionalInfo().get("Creator");
            // Rows are inserted only once per book: any existing row for bookId stops the insert.
            if (book.getNavigator() == null || DatabaseUtils.queryNumEntries(db, "AudioMetaData", "bookId=?", new String[]{"" + bookId}) > 0)
                return;
            int order = 0;
            for (NavPoint point : book.getNavigator().getNavPoints()) {
                ContentValues row = new ContentValues();
                row.put("bookId", bookId);
                // The pre-increment gives the first entry 1, and audioId takes the same number.
                // update finds rows by audioId.
                row.put("orderNumber", ++order);
                row.put("audioId", order);
                row.put("title", point.getLabel());
                // Removes everything from '#' on and prefixes the root folder. For example, root
                // "OEBPS" and src "audio/ch1.mp3#t=0" give "OEBPS/audio/ch1.mp3".
                row.put("filePath", (root.isEmpty() ? "" : root + "/") + point.getSrc().replaceAll("#.*", ""));
                row.put("progress", 0);
                row.put("currentDuration", 0);
                db.insert("AudioMetaData", null, row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the tracks of the list chosen (all or bookmarked) and stores the whole list for the service. */
    private void loadTracks() {
        // Returns when called before onCreateView has built the views.
        if (trackList == null)
            return;
        try (SQLiteDatabase db = openDatabase()) {
            ArrayList<Audio> all = getAudioItemsFromDB(db.rawQuery("SELECT * FROM AudioMetaData WHERE bookId = ?", new String[]{"" + bookId}));
            for (Audio audio : all)
                audio.author = author;
            // The stored copy is always the full list, even in bookmark mode; currentTrack reads
            // it from there.
            storage.storeAudio(all, bookId);
            audioList.clear();
            for (Audio audio : all)
                if ("Player".equals(playerItem) || audio.bookmark)
                    audioList.add(audio);
        }
        adapter.notifyDataSetChanged();
        listButton.setText("Player".equals(playerItem) ? R.string.audio_show_bookmarks : R.string.audio_show_all);
        // The current track comes from the full stored list, so its title and bookmark label show
        // even when the bookmark filter hides it. With no current track, the book's title is shown
        // instead.
        Audio current = currentTrack();
        trackTitle.setText(current == null ? storage.loadBookTitle(bookId) : current.title);
        bookmarkButton.setText(current != null && current.bookmark ? R.string.audio_unbookmark : R.string.audio_bookmark);
        trackList.clearChoices();
        // Checks the one row whose order number matches the current track. When the current track
        // is filtered out, no row is checked.
        for (int i = 0; current != null && i < audioList.size(); i++)
            trackList.setItemChecked(i, audioList.get(i).orderNumber == current.orderNumber);
    }

    /** The track whose order number is stored as the book's current one. */
    private Audio currentTrack() {
        int order = storage.loadCurrentAudioIndex(bookId);
        ArrayList<Audio> all = storage.loadAudio(bookId);
        // Returns null when nothing has been stored yet or no track has the stored order number.
        for (int i = 0; all != null && i < all.size(); i++)
            if (all.get(i).orderNumber == order)
                return all.get(i);
        return null;
    }

    /** The listed track after (step 1) or before (-1) the current one by order number, as the service picks it. */
    private Audio neighbour(int step) {
        int order = storage.loadCurrentAudioIndex(bookId);
        Audio found = null;
        // With stored order 3 and listed tracks 1, 2, 4 and 5: step 1 keeps the first higher one,
        // 4; step -1 ends on the last lower one, 2. At either end the result is null.
        for (Audio audio : audioList)
            if (step > 0 ? found == null && audio.orderNumber > order : audio.orderNumber < order)
                found = audio;
        return found;
    }

    private void showPlaying(boolean playing) {
        if (fullScreenPlayPauseButton == null)
            return;
        // playPause reads this tag (3 playing, -1 paused) rather than the static field.
        fullScreenPlayPauseButton.setTag(playing ? 3 : -1);
        fullScreenPlayPauseButton.setText(playing ? R.string.audio_pause : R.string.audio_play);
    }

    private boolean playsThisBook() {
        return player != null && AudioReaderActivity.currentBookId == bookId;
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException when the player is in a state that does
     * not allow the call; that case counts as not playing.
     */
    private boolean isPlayingThisBook() {
        try {
            return playsThisBook() && player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Plays a track from its stored position: starts the service the first time, else asks it for the new track. */
    private void playAudio(Audio audio) {
        // Stored first, so the service reads the new track's index when it loads or when
        // PLAY_NEW_AUDIO arrives.
        storage.storeCurrentAudioIndex(audio.orderNumber, bookId);
        // Saves the other book's position while currentBookId still names that book.
        if (player != null && AudioReaderActivity.currentBookId != bookId)
            player.updateCurrentPlayedDuration();
        AudioReaderActivity.currentBookId = bookId;
        AudioReaderActivity.currentTempBookId = bookId;
        if (player == null) {
            Context app = getActivity().getApplicationContext();
            Intent service = new Intent(app, MediaPlayerService.class);
            // Started as well as bound, so playback keeps running after the binding ends.
            app.startService(service);
            app.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Reloads the service's list before the broadcast, so the service works from the list
            // loadTracks stored last.
            player.loadAudioFromDB();
            getActivity().sendBroadcast(new Intent(PLAY_NEW_AUDIO));
        }
        // Shows playing before the service confirms it; the service's next play/pause broadcast
        // corrects the button.
        showPlaying(true);
        loadTracks();
    }

    private void playPause() {
        boolean playing = Integer.valueOf(3).equals(fullScreenPlayPauseButton.getTag());
        // Pausing also saves the position, so the track resumes from it later.
        if (playing) {
            getActivity().sendBroadcast(new Intent(PLAY_PAUSE_AUDIO).putExtra("play", false));
            getActivity().sendBroadcast(new Intent(UPDATE_DURATION));
            showPlaying(false);
        } else if (playsThisBook()) {
            getActivity().sendBroadcast(new Intent(PLAY_PAUSE_AUDIO).putExtra("play", true));
            showPlaying(true);
        } else if (!audioList.isEmpty()) {
            Audio current = currentTrack();
            playAudio(current != null ? current : audioList.get(0));
        }
    }

    /** Next (step 1) or previous (-1) in the list shown; the service picks the same neighbour. */
    private void skip(String action, int step) {
        Audio audio = neighbour(step);
        // At either end of the shown list nothing happens.
        if (audio == null)
            return;
        if (playsThisBook()) {
            // Saves the old track's position before the service switches tracks. The index is
            // stored here as well, so this screen shows the same track the service moves to.
            player.updateCurrentPlayedDuration();
            getActivity().sendBroadcast(new Intent(action));
            storage.storeCurrentAudioIndex(audio.orderNumber, bookId);
            showPlaying(true);
            loadTracks();
        } else {
            playAudio(audio);
        }
    }

    /** The shown book's track ended (the service leaves advancing to this screen): marks it heard and plays the next. */
    private void trackFinished() {
        Audio current = currentTrack();
        if (current == null)
            return;
        ContentValues heard = new ContentValues();
        heard.put("progress", 100);
        // Resetting the position makes the track start from the beginning if it is played again.
        heard.put("currentDuration", 0);
        update(current, heard);
        // Advances within the shown list, so in bookmark mode only bookmarked tracks play in turn.
        // At the end, the book is stored as paused.
        Audio next = neighbour(1);
        if (next != null) {
            playAudio(next);
        } else {
            storage.storeListPlayPauseButtonTag("paused", bookId);
            showPlaying(false);
        }
    }

    private void toggleBookmark() {
        Audio current = currentTrack();
        if (current == null)
            return;
        ContentValues bookmark = new ContentValues();
        // Flips the stored flag. The reload that follows drops an unbookmarked track from the list
        // in bookmark mode.
        bookmark.put("isbookmark", current.bookmark ? 0 : 1);
        update(current, bookmark);
        loadTracks();
    }

    private void update(Audio audio, ContentValues values) {
        try (SQLiteDatabase db = openDatabase()) {
            // Matches on audioId, which fillTracks sets equal to the order number.
            db.update("AudioMetaData", values, "bookId=? and audioId=?", new String[]{"" + bookId, "" + audio.id});
        }
    }
}
