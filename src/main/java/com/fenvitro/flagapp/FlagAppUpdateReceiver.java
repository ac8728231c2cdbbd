/*
 * Broadcast receiver that only writes an info log line, tagged with its class name, for each
 * broadcast it receives.
 */
package com.fenvitro.flagapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FlagAppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(getClass().getName(), "Update Received!");
    }
}
