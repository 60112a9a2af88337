/*
 * Sends a decoded SendRequest to every member but this device, like the other client services, but
 * in turn on the service thread and with itself as the ClientListener. When a server response
 * arrives, it attaches a ProgressListener to that ClientManager. The listener forwards each
 * progress value, with the response string, to the static object.
 */
package com.app.soorya_lp.qiks;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.helpers.memberClient;
import com.google.gson.Gson;

import java.util.List;

import server_client.client;

public class SystemDownloadsService extends IntentService implements client.ClientListener{
    /**
     * Must be set before progress arrives, because the ProgressListener calls it directly.
     */
    public static ClientListener object;
    private String LOG_TAG = " System download server";

    public SystemDownloadsService() {
        super("SystemDownloadsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final String json = intent.getExtras().getString("json");
        Log.e(LOG_TAG,"cleint server started"+json);
        Gson gson = new Gson();
        final SendRequest o = gson.fromJson(json, SendRequest.class);
        List<memberClient> clients = o.client;
        for (int i = 0; i < clients.size(); i++) {
            final memberClient c = clients.get(i);
            Log.e(LOG_TAG, "msg sending to" + c.getName());
            if (!c.getMacAdd().equals(main.macAdd)) {
                // Each sendMsg runs on the service worker thread, so a member's send starts only
                // after the previous call returns.
                c.sendMsg(this, o.msg, o.containsAttachment, o.attachments);
            }
        }
    }

    @Override
    public void onServerResponseReceived(final String string,String filePath,client.ClientManager clientManager) {
        // Captures the response string so that every later progress value is reported with it.
        client.ProgressListener listener=new client.ProgressListener() {
            @Override
            public void onProgressReceived(int progress) {
                object.onServerResponseReceived(string,progress);
            }

            @Override
            public void onErrorOccurred(String error) {

            }
        };
        clientManager.setProgressListener(listener);

    }
    public interface ClientListener{
        void onServerResponseReceived(String response,int progress);
    }
}
