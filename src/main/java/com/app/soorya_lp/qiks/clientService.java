/*
 * Does the same sending as FileClientService. It decodes a SendRequest from the json extra and
 * starts one thread per member whose MAC differs from main.macAdd, each calling sendMsg with the
 * static object as callback. The threads run independently, so the send order across members is
 * not fixed and the service does not wait for them.
 */
package com.app.soorya_lp.qiks;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.helpers.memberClient;
import com.google.gson.Gson;

import java.util.List;

public class clientService extends IntentService {
    /**
     * Shared callback passed to every sendMsg; each thread reads it when it runs, not when the
     * intent arrives.
     */
    public static Object object;
    private String LOG_TAG = "client server";

    public clientService() {

        super("ClientService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String json = intent.getExtras().getString("json");
        Log.e(LOG_TAG, "cleint server started "+json);
        Gson gson = new Gson();
        // The JSON must decode to a SendRequest with a non-null client list, or the loop throws.
        final SendRequest o = gson.fromJson(json, SendRequest.class);
        List<memberClient> clients = o.client;
        for (int i = 0; i < clients.size(); i++) {
            final memberClient c = clients.get(i);
            Log.e(LOG_TAG, "msg sending to" + c.getName());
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

    private class messageSender implements Runnable{
        private SendRequest o;
        public messageSender(SendRequest o){
            this.o=o;
        }
        @Override
        public void run() {

        }
    }
}
