package com.zendanor.ebindia.android.videobook.apiManager;

import android.view.View;

/** A tap on a row of the video playlist. */
public interface IPCClickListener {

    void onPositionClicked(int position, View view);
}
