package com.zendanor.audioebookreader;

/**
 * One track of an audio book: a row of the AudioMetaData table, also kept as JSON by
 * StorageUtil.storeAudio. The order number (1 for the first track) is what the player stores as
 * the current "audio index"; the file path is relative to the book's folder.
 */
public class Audio {

    int id;
    int orderNumber;
    String title;
    String author;
    String filePath;
    int progress;
    long currentDuration;
    boolean bookmark;

    public int getId() {
        return id;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
