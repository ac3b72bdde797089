/*
 * Holds one playlist entry, filled either from the server's JSON or from a database row by the
 * constructor. The stream URL sits in a nested object, so both ways of filling it use the same
 * getStreamingSources().getSrc().
 */
package com.zendanor.ebindia.android.videobook.model;

/** One video of a video book: {"videoId", "name", "duration" (ms), "streamingSources": {"src" (its HLS playlist)}}. */
public class IPCVideo {

    private int videoId;
    private String name;
    private long duration;
    private StreamingSources streamingSources;

    public IPCVideo(int videoId, String name, long duration, String src) {
        this.videoId = videoId;
        this.name = name;
        this.duration = duration;
        this.streamingSources = new StreamingSources();
        // The outer class can set the nested private field directly; StreamingSources itself has
        // no setter.
        this.streamingSources.src = src;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public StreamingSources getStreamingSources() {
        return streamingSources;
    }

    public static class StreamingSources {

        private String src;

        public String getSrc() {
            return src;
        }
    }
}
