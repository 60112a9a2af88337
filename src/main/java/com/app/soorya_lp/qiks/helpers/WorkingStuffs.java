/*
 * Runs an endless background loop that wakes every ten seconds and checks whether the members of
 * each chat in main.possibleChats can be reached. Each member's IP gets up to five seconds to
 * answer. The result is reported per chat to the group fragment, and the first member that answers
 * marks the chat online and ends that chat's check.
 */
package com.app.soorya_lp.qiks.helpers;

import com.app.soorya_lp.qiks.Activities.main;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class WorkingStuffs {
    interface messageListener{
        void onMessageReceived(String message);
    }
    /**
     * Every call starts a new thread that never stops, so calling this twice runs two loops at
     * once.
     */
    public static void checkOnlineStatus(){
        Thread onlineCheckThread=new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try{
                        Thread.sleep(10000);
                        if(main.possibleChats.size()>0){
                            int count=0;
                            // The do-while reads possibleChats.size() again on each pass, so chats
                            // added during a sweep are still checked in that sweep.
                            do{
                                GroupChat chat=main.possibleChats.get(count);
                                count++;
                                for(int j=0;j<chat.getMembers().size();j++){
                                    Device dev=chat.getMembers().get(j);
                                    try {
                                        InetAddress ip=InetAddress.getByName(dev.getIpAddress());

                                        // Each member that fails to answer sends setOnline(chat,
                                        // false), while the first reply sends true and breaks out.
                                        // The last call for a chat therefore says whether any
                                        // member was reached, unless a lookup error skipped the
                                        // call.
                                        if(ip.isReachable(5000)){
                                            main.grp_frag.setOnline(chat, true);
                                            break;
                                        }else{
                                            main.grp_frag.setOnline(chat, false);
                                        }
                                    } catch (UnknownHostException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }while (count<main.possibleChats.size());
                        }
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        });
        onlineCheckThread.start();
    }
}
