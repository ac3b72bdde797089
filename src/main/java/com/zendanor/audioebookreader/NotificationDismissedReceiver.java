package com.zendanor.audioebookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The player notification's delete intent (it can be swiped away while paused): tells
 * MediaPlayerService, whose receiver for "com.example.audioreader.notificationcancelled" stops
 * it. The broadcast carries no book id, so no book's tracks are dropped.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("com.example.audioreader.notificationcancelled").setPackage(context.getPackageName()));
    }
}
