package com.zendanor.ebindia.android.journal.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zendanor.ebindia.android.journal.R;

/**
 * Follows the device's connection (android.net.conn.CONNECTIVITY_CHANGE) for the journal and video screens. It keeps
 * isOnline, shows the "no connection" snackbar on the screen's parent while offline and dismisses it once online.
 * Type 1 shows it on the RelativeLayout, type 2 on the CoordinatorLayout.
 */
public class ConnectionCheck extends BroadcastReceiver {

    public static boolean isOnline;
    public static Snackbar snackbar;
    private final RelativeLayout relativeParent;
    private final CoordinatorLayout coordinatorParent;
    private final int type;

    public ConnectionCheck(RelativeLayout relativeParent, CoordinatorLayout coordinatorParent, int type) {
        this.relativeParent = relativeParent;
        this.coordinatorParent = coordinatorParent;
        this.type = type;
        isOnline = online(parent(relativeParent, coordinatorParent, type).getContext());
    }

    private static View parent(RelativeLayout relativeParent, CoordinatorLayout coordinatorParent, int type) {
        return type == 1 ? relativeParent : coordinatorParent;
    }

    private static boolean online(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isOnline() {
        return isOnline;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        isOnline = online(context);
        if (!isOnline && (snackbar == null || !snackbar.isShown())) {
            customSnackbar(relativeParent, coordinatorParent, type);
        } else if (isOnline && snackbar != null) {
            snackbar.dismiss();
        }
    }

    /** Shows the "no connection" snackbar on the parent of the type, until it is dismissed. */
    public static void customSnackbar(RelativeLayout relativeParent, CoordinatorLayout coordinatorParent, int type) {
        snackbar = Snackbar.make(parent(relativeParent, coordinatorParent, type), R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }
}
