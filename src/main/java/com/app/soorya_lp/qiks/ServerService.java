/*
 * Runs main.server.listenForMsg on the IntentService worker thread, off the main thread;
 * main.server must be set first.
 */
package com.app.soorya_lp.qiks;

import android.app.IntentService;
import android.content.Intent;

import com.app.soorya_lp.qiks.Activities.main;

public class ServerService extends IntentService {
    public ServerService() {
        super("ServerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        main.server.listenForMsg();
    }
}
