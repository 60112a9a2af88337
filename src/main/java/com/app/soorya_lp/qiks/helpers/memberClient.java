/*
 * Holds one recipient (name, MAC, IP, privacy flag, port) and sends a message or attachments
 * straight to it through a client.
 */
package com.app.soorya_lp.qiks.helpers;

import android.util.Log;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;

import java.util.List;

import server_client.client;

public class memberClient {
    //sends a message or file directly to a single client
    private String LOG_TAG = "memberClient";
    private String ip;
    private String macAdd;
    private String name;
    private Boolean isPrivate;
    private int port;

    public memberClient(String Clientname, String macAdd, String clientIP, Boolean isPrivate, int port){
        this.ip = clientIP;
        this.macAdd = macAdd;
        this.name = Clientname;
        this.isPrivate = isPrivate;
        this.port = port;
    }

    /**
     * The address used comes from main.activeIps by MAC, not the IP given at construction. A
     * NullPointerException during lookup or sending is caught and only logged, so the caller is
     * not told of the failure.
     */
    public void sendMsg(Object caller, String message, boolean isFile,List<MsgObject> attachments){
        try{
            String ip = main.activeIps.get(macAdd);
            client c = new client(caller,ip,port);
            c.isPrivate = this.isPrivate;
            Log.e(LOG_TAG,"sending to: " + this.name + "ip:" + ip);
            c.sendMsg(message,isFile,attachments);
        }catch(NullPointerException e){
            Log.e(LOG_TAG,"error at"+LOG_TAG);
        }
    }

    public String getMacAdd(){return macAdd;}
    public String getName(){ return name;}
}
