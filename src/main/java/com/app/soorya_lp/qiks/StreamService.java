/*
 * Streams a local video to a peer and plays it here. The static uri, vdo and handler must be set
 * before the service starts. If uri is set and the client connects, a ClientStreamer that is not
 * in use sends the file on a new thread. At the same time, handler posts local playback of the
 * same uri to the VideoView.
 */
package com.app.soorya_lp.qiks;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.app.soorya_lp.qiks.Activities.main;

import java.io.File;

import server_client.ClientStreamer;
import server_client.client;

public class StreamService extends IntentService {
    /**
     * Touched only inside handler.post, so handler must run on the thread that owns this view.
     */
    public static VideoView vdo;
    public static Uri uri;
    public static Handler handler;
    public StreamService() {
        super("ServerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (uri != null) {
            Log.e("Stream Service", "setting up client");
            // Connects to a fixed host address on main.streamPort rather than an address taken from
            // the intent.
            client clnt = new client(getApplicationContext(), "192.168.43.215", main.streamPort);
            // If set-up fails, nothing is streamed or played and the intent ends silently.
            if (clnt.setUpClient()) {
                Log.e("Stream Service", "successful set up");
                final ClientStreamer clientStreamer = new ClientStreamer(clnt.getSock());
                // A streamer already in use is left alone, so neither the send nor local playback
                // starts.
                if (!clientStreamer.getIsBeingUsed()) {

                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            clientStreamer.stream(new File(uri.getPath()));
                        }
                    });
                    t.start();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Stream Service", "Loading video" + uri.getPath());
                            vdo.setVisibility(View.VISIBLE);
                            vdo.setVideoURI(uri);
                            vdo.requestFocus();
                            vdo.start();
                        }
                    });


                }
            }
        }
    }

}
