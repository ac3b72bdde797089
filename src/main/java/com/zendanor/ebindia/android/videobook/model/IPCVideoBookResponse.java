package com.zendanor.ebindia.android.videobook.model;

import java.util.List;

/** The playlist answer: {"s" (1 found), "totalRecords", "data": [videos in playing order]}. */
public class IPCVideoBookResponse {

    public int s;
    public int totalRecords;
    public List<IPCVideo> data;
}
