/*
 * Runs main.serverStreamer.listenForClient on the IntentService worker thread; main.serverStreamer
 * must be set before the service starts.
 */
package com.app.soorya_lp.qiks;

import android.app.IntentService;
import android.content.Intent;

import com.app.soorya_lp.qiks.Activities.main;

public class ServerStreamService extends IntentService{
    public ServerStreamService() {
        super("ServerStreamService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        main.serverStreamer.listenForClient();
    }
}
