/*
 * Saves video books and their videos in SQLite through one shared helper, and answers playlist
 * questions with SQL. Reading, and checking for a next or previous video, share one WHERE filter
 * and one argument builder. Rows are ordered by orderNo, and the search filter applies only when a
 * highlighted track list has non-empty search text.
 */
package com.zendanor.ebindia.android.videobook.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendanor.ebindia.android.videobook.model.IPCVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The video books and their playlists saved on the device. A playlist is read in playing order; when the track list
 * is highlighted (the list the user searched in), only the videos whose name holds the search text.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Built from the application context, so the one shared instance holds no activity.
     */
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, "videobooks.db", null, 1);
    }

    public static synchronized DBHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A video row is keyed by its book and video id together, so the same videoId can appear
        // in different books.
        db.execSQL("CREATE TABLE videobook (id TEXT PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE video (bookId TEXT, videoId INTEGER, name TEXT, duration INTEGER, src TEXT, orderNo INTEGER,"
                + " PRIMARY KEY (bookId, videoId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True when the query returns at least one row; the cursor is closed before returning.
     */
    private boolean exists(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    public boolean isVideoBookSaved(String videoBookId) {
        return exists("SELECT 1 FROM videobook WHERE id = ?", videoBookId);
    }

    public void insertVideoBook(String videoBookId, String name) {
        ContentValues v = new ContentValues();
        v.put("id", videoBookId);
        v.put("name", name);
        // An id that is already saved keeps its first name, because duplicates are ignored.
        getWritableDatabase().insertWithOnConflict("videobook", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Whether the book's playlist is saved. */
    public boolean isVideoSaved(String videoBookId) {
        return exists("SELECT 1 FROM video WHERE bookId = ?", videoBookId);
    }

    /** Saves a video at its place in the playlist, replacing the one saved before. */
    public void insertVideo(IPCVideo video, String videoBookId, int order) {
        ContentValues v = new ContentValues();
        v.put("bookId", videoBookId);
        v.put("videoId", video.getVideoId());
        v.put("name", video.getName());
        v.put("duration", video.getDuration());
        v.put("src", video.getStreamingSources().getSrc());
        v.put("orderNo", order);
        // Replacing on the (bookId, videoId) key also overwrites the saved order, so saving the
        // playlist again reorders it.
        getWritableDatabase().insertWithOnConflict("video", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String filter(String searchQuery, boolean isTrackHighlighted) {
        // A null or empty query, or a list that is not highlighted, adds no filter, and the full
        // playlist is used.
        return isTrackHighlighted && searchQuery != null && !searchQuery.isEmpty() ? " AND name LIKE ?" : "";
    }

    /**
     * Arguments must follow the order of the "?" marks: the book id, then the LIKE pattern only
     * when the filter applies, then the extras. Book "b1" with query "law" gives ["b1", "%law%"].
     */
    private static String[] args(String videoBookId, String searchQuery, boolean isTrackHighlighted, String... more) {
        List<String> args = new ArrayList<>();
        args.add(videoBookId);
        if (!filter(searchQuery, isTrackHighlighted).isEmpty()) {
            args.add("%" + searchQuery + "%");
        }
        for (String arg : more) {
            args.add(arg);
        }
        return args.toArray(new String[0]);
    }

    public List<IPCVideo> getVideos(String videoBookId, String searchQuery, boolean isTrackHighlighted) {
        List<IPCVideo> videos = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT videoId, name, duration, src FROM video WHERE bookId = ?"
                + filter(searchQuery, isTrackHighlighted) + " ORDER BY orderNo", args(videoBookId, searchQuery, isTrackHighlighted));
        while (c.moveToNext()) {
            // Column indexes follow the SELECT order: videoId, name, duration, src.
            videos.add(new IPCVideo(c.getInt(0), c.getString(1), c.getLong(2), c.getString(3)));
        }
        c.close();
        return videos;
    }

    private boolean neighbour(String comparison, int videoId, String videoBookId, String searchQuery, boolean isTrackHighlighted) {
        // The subquery finds the given video's orderNo without the search filter, so the reference
        // video need not match the search. With orders 0, 1 and 2, ">" from the video at 1 is
        // true. An unknown videoId makes the subquery null, and the answer false.
        return exists("SELECT 1 FROM video WHERE bookId = ?" + filter(searchQuery, isTrackHighlighted) + " AND orderNo " + comparison
                        + " (SELECT orderNo FROM video WHERE bookId = ? AND videoId = ?)",
                args(videoBookId, searchQuery, isTrackHighlighted, videoBookId, String.valueOf(videoId)));
    }

    /** Whether the playlist, as getVideos gives it, has a video after this one. */
    public boolean isNextDataExist(int videoId, String videoBookId, String searchQuery, boolean isTrackHighlighted) {
        return neighbour(">", videoId, videoBookId, searchQuery, isTrackHighlighted);
    }

    public boolean isPreviousDataExist(int videoId, String videoBookId, String searchQuery, boolean isTrackHighlighted) {
        return neighbour("<", videoId, videoBookId, searchQuery, isTrackHighlighted);
    }

    public int numberOfRows() {
        // Counts the videos of every book, not of one.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "video");
    }
}
