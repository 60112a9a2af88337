/*
 * Sends a request out to group members. It decodes a SendRequest from the json extra and, for each
 * member whose MAC differs from main.macAdd, calls sendMsg on a new thread with the static object
 * as callback. The method returns once the threads have started, not when the sends finish.
 */
package com.app.soorya_lp.qiks;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.helpers.memberClient;
import com.google.gson.Gson;

import java.util.List;

public class FileClientService extends IntentService {
    /**
     * Shared callback given to every sendMsg; each thread reads it when it runs.
     */
    public static Object object;
    private String LOG_TAG = " file client server";

    public FileClientService() {
        super("FileClientService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(LOG_TAG, "cleint server started");
        Log.e(LOG_TAG, "cleint server started");
        String json = intent.getExtras().getString("json");
        Gson gson = new Gson();
        // The extra must hold JSON for SendRequest with a non-null client list, or the loop below throws.
        final SendRequest o = gson.fromJson(json, SendRequest.class);
        List<memberClient> clients = o.client;
        for (int i = 0; i < clients.size(); i++) {
            final memberClient c = clients.get(i);
            Log.e(LOG_TAG, "msg sending to" + c.getName());

            // Skipping this device's own MAC keeps a member list that includes the sender from
            // messaging itself.
            if (!c.getMacAdd().equals(main.macAdd)) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        c.sendMsg(object, o.msg, o.containsAttachment, o.attachments);
                    }
                });
                t.start();
            }

        }
    }
}
