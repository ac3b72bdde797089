package com.zendanor.audioebookreader;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the player screen of one audio book. The shelf starts it with the extras
 * "lexisnexis.sqlite" (database file name), "bookId" (int), "userId", "bookTitle" and "imageURL";
 * the player notification starts it with "fromNotification" = true to show the playing book.
 */
public class AudioReaderActivity extends AppCompatActivity {

    /** The book last opened on the player screen. */
    public static int bookId = -1;
    /** The book the service plays. */
    public static int currentBookId = -1;
    /** The book whose position the UpdateCurrentPlayedDuration broadcast saves. */
    public static int currentTempBookId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StorageUtil storage = new StorageUtil(this);
        if (intent.getBooleanExtra("fromNotification", false)) {
            bookId = currentBookId;
        } else {
            bookId = intent.getIntExtra("bookId", -1);
            storage.storeDBname(intent.getStringExtra("lexisnexis.sqlite"));
            storage.storeUserId(intent.getStringExtra("userId"));
            storage.storeBookId(bookId);
            storage.storeBookTitle(intent.getStringExtra("bookTitle"), bookId);
            storage.storeBookImageUrl(intent.getStringExtra("imageURL"), bookId);
        }
        setTitle(storage.loadBookTitle(bookId));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AudioPlayerFragment()).commitNow();
    }
}
