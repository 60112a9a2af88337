/*
 * Streams the selected files to chat peers and plays them on this device. manageStreams starts the
 * stream service once and hands the files to the shared ServerStreamer list. It then builds a
 * "stream" message with one URL per file on this device's stream port, sends it as JSON to the
 * open chat's clients, and plays the same URLs. playRequestedStream also takes a message built
 * elsewhere, and posts to the main looper so the player view is only touched on the UI thread.
 */
package com.app.soorya_lp.qiks.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.ServerStreamService;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;
import com.nordenor.pokhrel.dravania.avtplayer.avtPlayer;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import server_client.ServerStreamer;

public class MediaManager {

    List<File> selectedFiles=new ArrayList<>();
    avtPlayer player=null;
    MsgObject msgObject;
    Handler handler;
    Context context;
    int media_container;

    public MediaManager(Context c,int ID){
        this.context=c;
        this.handler=new Handler(c.getMainLooper());
        media_container=ID;
    }

    public MediaManager(Context c,List<File> files,int ID){
        this.selectedFiles=files;
        this.context=c;
        this.handler=new Handler(c.getMainLooper());
        media_container=ID;
    }

    public void manageStreams(){
        // The flag is set here, right after startService, so every later call takes the else
        // branch and appends to the running streamer's list instead of starting the service again.
        if(!ServerStreamer.isRunning) {
            Intent i = new Intent(context, ServerStreamService.class);
            context.startService(i);
            ServerStreamer.isRunning=true;
            // The streamer gets its own copy: later calls add to it, never to this manager's list.
            ServerStreamer.selectedFiles = new ArrayList<>(selectedFiles);
        }else{
            for(File f:selectedFiles){
                ServerStreamer.selectedFiles.add(f);
            }
        }
        String ip = "http://" + main.ip + ":" + main.streamPort;
        MsgObject msgObject = new MsgObject();
        msgObject.sender=new Device(main.name,main.macAdd,main.ip);
        msgObject.type="stream";
        msgObject.s_type="video";
        msgObject.urls=new ArrayList<>();
        // The group flag, name and ID are read from whatever chat the chat fragment has open at
        // the moment of the call.
        if(main.chat_fragment.chat.isGroup){
            msgObject.isGroup=true;
        }else{
            msgObject.isGroup=false;
        }
        msgObject.grp_name=main.chat_fragment.chat.getGroupName();
        msgObject.groupID = main.chat_fragment.chat.getId();
        this.msgObject = msgObject;
        for (File f:selectedFiles){
            try {
                // The file name goes through UTF-8 bytes and back with the platform charset, then
                // is URL-encoded, so spaces, "#" and "?" reach the streamer as part of the name.
                byte[] n = f.getName().getBytes("UTF-8");
                String n_f = new String(n);
                msgObject.urls.add(ip + "/" + Uri.encode(n_f));
            } catch (UnsupportedEncodingException e) {
                // A file whose name fails to encode is left out of urls, and the remaining files
                // are still sent.
                e.printStackTrace();
            }
        }

        String json = new Gson().toJson(msgObject);
        // Peers get the message before local playback starts, so the sender and the receivers play
        // the same URLs.
        main.chat_fragment.sendMsg(json,false,null,main.chat_fragment.clients);
        playRequestedStream(msgObject);
    }

    /**
     * Parses each URL into a Uri, then on the main thread shows the player view and passes the
     * whole list to the player fragment.
     */
    public void playRequestedStream(MsgObject msg){
        final ArrayList<Uri> uris=new ArrayList<>();
        for(String url:msg.urls){
            Log.e("media manager:","Url: "+url);
            uris.add(Uri.parse(url));
        }
        try{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    main.player.setVisibility(View.VISIBLE);
                    main.player_frag.AddUri(uris);
                }
            });
        }catch (ClassCastException e){
            // Only a ClassCastException thrown while posting is caught; anything thrown inside run
            // happens later on the main thread and is not handled here.
            Log.e("Media Manager","Can't get fragment manager");
        }
    }

    public avtPlayer getPlayer(){
        return this.player;
    }
    public MsgObject getMsgObject(){return this.msgObject;}
}
