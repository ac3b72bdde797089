/*
 * Holds the three request values unchanged; with no getters, they are read only when the object is
 * sent as the body of fetchVideoBook.
 */
package com.zendanor.ebindia.android.videobook.model;

/** The playlist request: {"deviceId", "uid", "videoBookId"}. */
public class IPCVideoBookPostData {

    private final String deviceId;
    private final String uid;
    private final String videoBookId;

    public IPCVideoBookPostData(String deviceId, String uid, String videoBookId) {
        this.deviceId = deviceId;
        this.uid = uid;
        this.videoBookId = videoBookId;
    }
}
