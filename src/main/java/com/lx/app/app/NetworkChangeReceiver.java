/*
 * Runs a caller-supplied Runnable whenever a broadcast arrives while the active network is
 * connected. The intent's contents are ignored; the connectivity state is queried fresh on each
 * broadcast.
 */
package com.lx.app.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lx.app.util.MyLog;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private Runnable mRunnable;

    public NetworkChangeReceiver(Runnable runnable){
        mRunnable = runnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        MyLog.i("onReceive");
        // With no active network or a null runnable, the broadcast only logs.
        if (netInfo != null && netInfo.isConnected() && mRunnable != null) {
            mRunnable.run();
            MyLog.i("onReceive info");
        }
    }
}
