/*
 * Shows the nearby devices and group chats as a list and keeps that list in step with the network.
 * When the view is created, the fragment registers a broadcast receiver for hotspot and network
 * changes, which forwards them to the hotspot panel. It also wires buttons to create a group, to
 * search an IP typed by the user, to open the share screen and to show this device's own IP. Each
 * new chat goes through AddDevice on a single-thread executor. That task queues the chat in a
 * static list and drains the list through Add, which posts the building of the view to the main
 * looper. Chat views in main.view and chats in main.possibleChats are appended in the same posted
 * runnable, and the click, online, unread and seen lookups treat the same index in both lists as
 * one chat.
 */
package com.app.soorya_lp.qiks.Fragments;

import GUI.chatItemView;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravania.pokhrel.filechooser.fragments.mainFrag;
import com.dravania.pokhrel.filechooser.helpers.UTILS;
import com.app.soorya_lp.qiks.Activities.Intro;
import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.Activities.share;
import com.app.soorya_lp.qiks.R;
import com.app.soorya_lp.qiks.helpers.Animation;
import com.app.soorya_lp.qiks.helpers.Device;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.helpers.chatStuffs;
import com.app.soorya_lp.qiks.msgSaving.saveCRUD;

import ips.ConnectDevice;
import ips.getIpStuffs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import wifi.hotspotView;

/**
 * Implements getIpStuffs.ConnectionListener, so onConnectionStatusReceived runs once onCreateView
 * has stored this instance in getIpStuffs.connectionListener.
 */
public class group_list_frag extends mainFrag implements getIpStuffs.ConnectionListener {

    /**
     * Static, so other classes can reach the scan text and scan panel without a reference to the
     * fragment. Each call to init reassigns it.
     */
    public static TextView scanText;

    private ImageButton grp_chat;
    private LinearLayout night_view;
    private LinearLayout msgPanel;
    /**
     * Holds one thread, so AddDevice tasks run one at a time in the order they were submitted, and
     * only that worker drains the requests list.
     */
    private static final ThreadPoolExecutor executor
            = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    private ImageButton ip_btn;

    /**
     * Static queue of chats waiting for Add. It outlives any single fragment instance, and an
     * entry leaves the queue only once Add has returned true for it.
     */
    private static final ArrayList<GroupChat> requests=new ArrayList<>();

    private ImageButton search;
    private ImageButton share;
    public static  ImageButton float_btn;
    public hotspotView  hotspotPanel;
    /**
     * Bound to the main looper at the end of init. Background callbacks use it to post work that
     * touches views.
     */
    private  Handler handler;
    /**
     * Holds the onboarding popup from showPopup. It is dismissed when a chat view is added or when
     * a connection is reported.
     */
    private PopupWindow popup;
    public static LinearLayout scanlayout;

    public group_list_frag(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.content_grp_list, container, false);


        // Listens for the hotspot state broadcast, given by its action string, and for the
        // platform's network state change.
        IntentFilter filter=new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);




        main.receiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                    // Passes only the action name on; hotspotPanel decides what to close from it.
                    hotspotPanel.close(intent.getAction());
            }
        };
        // The receiver is stored on main and registered on the hosting activity while this view
        // lives; onDestroyView unregisters it.
        getActivity().registerReceiver(main.receiver,filter);
        init(v);
        // Static hook, so connection status goes to whichever fragment most recently created its
        // view.
        getIpStuffs.connectionListener=this;
        // Lowering the maximum before the core size avoids the exception ThreadPoolExecutor throws
        // when the maximum falls below the core size. Both values are already 1 from
        // newFixedThreadPool(1), so the pool stays at a single thread.
        executor.setMaximumPoolSize(1);
        executor.setCorePoolSize(1);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registerReceiver call in onCreateView, using the receiver instance stored
        // on main.
        getActivity().unregisterReceiver(main.receiver);
    }

    /**
     * Looks up the views and attaches the listeners. The handler is assigned last, so the Add and
     * status callbacks need init to have finished before they run.
     */
    private void init(View v){
        main.no_dev_container=(RelativeLayout)v.findViewById(R.id.no_dev_container);
        night_view=(LinearLayout)v.findViewById(R.id.night_view);
        grp_chat=(ImageButton)v.findViewById(R.id.add_grp);
        scanText=(TextView)v.findViewById(R.id.scanText);
        scanlayout=(LinearLayout)v.findViewById(R.id.scanPanel);
        hotspotPanel=(hotspotView)v.findViewById(R.id.hotsoptPanel);
        share=(ImageButton)v.findViewById(R.id.share);
        ip_btn=(ImageButton)v.findViewById(R.id.ip_btn);
        search=(ImageButton)v.findViewById(R.id.search);
        hotspotPanel.execute();
        hotspotPanel.setHotspotListener(new hotspotView.hotspotListener() {
            @Override
            public void onFullyConnected(DhcpInfo info) {

                // formatIpAddress turns the packed int gateway into dotted text. The search is
                // skipped when that text equals this device's own main.ip, so the device never
                // sends a request to itself.
                if(!Formatter.formatIpAddress(info.gateway).equals(main.ip)){
                    Log.e("htspt","Fully connectedd"+Formatter.formatIpAddress(info.gateway));
                  searchIP(Formatter.formatIpAddress(info.gateway));

                }

            }
        });

        grp_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        getContext());

                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogLayout = inflater.inflate(R.layout.new_grp_dialog,null);
                alertDialog.setView(dialogLayout);
                alertDialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                EditText name=((EditText)dialogLayout.findViewById(R.id.grp_name));
                                // An empty name closes the dialog with nothing created. Otherwise
                                // the creator becomes the only member, main.getAppropriateId sets
                                // the id, and the group goes through the same AddDevice path as
                                // discovered peers.
                                if( name.getText().toString().length()>0){
                                GroupChat chat=  new GroupChat(name.getText().toString());
                                Device dev=new Device();
                                dev.AddDevice(main.name,main.macAdd,main.ip);
                                chat.addMember(dev);
                                    chat.isGroup=true;
                                    chat.setID(main.getAppropriateId(chat));
                                AddDevice(chat);}
                            }
                        });
                alertDialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getContext(), "Canceled",
                                        Toast.LENGTH_LONG).show();
                            }
                        });

                alertDialog.show();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        startActivity(new Intent(getContext(),share.class));

            }

        });
        float_btn=(ImageButton)v.findViewById(R.id.hotspot);
        float_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel. The icon change is delayed by 450 ms, which is partway
                // through the 750 ms rotation, while the panel itself shows at once.
                if(hotspotPanel.getVisibility()==View.GONE) {
                    Animation.Rotate(float_btn, 750, 180); //animation to do 180` rotation in 750 miliseconds
                        new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    float_btn.setImageResource(R.drawable.minus);
                             }
                        }, 450);
                    hotspotPanel.setVisibility(View.VISIBLE);
                }
                else{
                        hideHotspotPanel();
                }

            }
        });
        ip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make((ViewGroup)v.getParent(), "Your IP: "+main.ip, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        getContext());

                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogLayout = inflater.inflate(R.layout.new_grp_dialog,null);
                ((TextView)dialogLayout.findViewById(R.id.title)).setText("Ip search");
                final EditText name=((EditText)dialogLayout.findViewById(R.id.grp_name));
                name.setHint("");
                // prefill with the own subnet, e.g. "192.168.1."
                try {
                    name.setText(main.ip.substring(0, main.ip.lastIndexOf(".")) + ".");
                    name.setSelection((main.ip.substring(0, main.ip.lastIndexOf(".")) + ".").length());
                }
                catch (NullPointerException ew){

                }
                alertDialog.setView(dialogLayout);
                alertDialog.setPositiveButton("Search",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Passed on unchecked; searchIP trims it before resolving.
                                String ip=  name.getText().toString();
                                searchIP(ip);

                                }
                            });
                alertDialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getContext(), "Canceled",
                                        Toast.LENGTH_LONG).show();
                            }
                        });

                alertDialog.show();
            }
        });


        msgPanel=(LinearLayout)v.findViewById(R.id.deviceListPanel);
        handler=new Handler(getContext().getMainLooper()) ;
    }

    @Override
    public void onStart(){
        super.onStart();
        getView();
    }

    /**
     * Reverses the toggle: it rotates back to 0, restores the add icon after 450 ms and hides the
     * panel at once.
     */
    public void hideHotspotPanel(){

        Animation.Rotate(float_btn, 750, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float_btn.setImageResource(R.drawable.add);
            }
        },450);
        hotspotPanel.setVisibility(View.GONE);
    }
    /**
     * On an AsyncTask worker, it waits 1 s, resolves the text and probes it with an 8000 ms
     * timeout, so a failed search can take about 9 s or longer. ConnectDevice sends a request only
     * when the host answers. Lookup, I/O and interrupt failures are only logged, and the user gets
     * no feedback.
     */
    private void searchIP(final String ip){
        new AsyncTask< Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                    if(InetAddress.getByName(ip.trim()).isReachable(8000)){
                        new ConnectDevice().sendConnectionRequest(ip.trim());
                    }
                    else{

                        Log.e("ip","ip not reachable"+ip);}
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.e("ip","Could not connect");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("ip","Could not connect");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("ip","Could not connect");
                }

                return null;
            }
        }.execute();

    }

    /**
     * Called by the item click listener with the chat being opened, before the chat fragment
     * replaces the container. The body is empty.
     */
    public void AddConnHistory(GroupChat chat){
    }

    /**
     * Returns true when chatStuffs already knows the chat, or when a new view has been posted. It
     * returns false only when a view with the same id is in main.view but HasChat does not know
     * the chat. newdevlistener is notified for every chat that HasChat does not know, whether or
     * not its view exists.
     */
    public synchronized Boolean Add(final GroupChat chat){

            if (chatStuffs.HasChat(chat)==true)
                return true;

            else {
                  if(main.newdevlistener!=null){
                      handler.post(new Runnable() {
                          @Override
                          public void run() {
                              main.newdevlistener.onNewDeviceReceived(chat);
                          }
                      });


              }

                boolean isAlreadyAdded=false;
                // Compares chat ids only against views already appended to main.view.
                for (chatItemView v : main.view) {
                    if (v.getChatId().equals(chat.getId())) {
                        isAlreadyAdded = true;
                        break;
                    }
                }


                if (isAlreadyAdded == false) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Loads the stored messages for this id from saveCRUD into
                            // main.chatMessages before the view appears.
                            main.chatMessages.put(chat.getId(), saveCRUD.getChatMessages(chat.getId(),getContext()));
                                      final ImageView img = new chatStuffs().LoadUserPic(chat,main.c);
                                        Log.e("newDev", "no such device" + chat.getGroupName()+"new view size="+main.view.size());
                                                AddToView(img, chat.getGroupName(), "Online",chat.getId());


                                           // Appended right after AddToView adds to main.view, in
                                           // the same runnable, so the new chat and its view share
                                           // an index.
                                           main.possibleChats.add(chat);

                        }
                    });


                    return true;
}
                return false;

            }
        }



    /**
     * synchronized guards only the submission. The queued task adds the chat to requests, waits
     * 200 ms, and records the first member's MAC to IP mapping in main.activeIps for a one-to-one
     * chat. It then calls Add on the last pending entry and removes that entry only when Add
     * returns true, repeating until requests is empty.
     */
    public synchronized void  AddDevice(final GroupChat chat){


        executor.execute(new Runnable() {
            @Override
            public void run() {

                requests.add(chat);
                try {
                    Thread.sleep(200);
                    Log.e("adding","sleepinmg"+requests.size());

                    if(!chat.isGroup)
                        main.activeIps.put(chat.getMembers().get(0).getMacAddress(), chat.getMembers().get(0).getIpAddress());
                    // work through the pending requests, newest first
                    while (requests.size()>0){

                        final GroupChat c= requests.get(requests.size() - 1);
                        if(Add(c)) {

                            requests.remove(requests.get(requests.size() - 1));
                        }


                    }




                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Hides the empty-state container and dismisses any onboarding popup. It then builds a chat
     * item with 10 px top and left margins, tags it with the chat id and appends it to both
     * main.view and the panel.
     */
    private void AddToView(ImageView img, String name,String info,String id){
        main.no_dev_container.setVisibility(View.GONE);
        if(popup!=null)
            popup.dismiss();
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
         param.setMargins(10,10,0,0);
        chatItemView v=new chatItemView(getContext(),img,name,info);
        v.setLayoutParams(param);
        v.setChatId(id);

            main.view.add(v);


           msgPanel.addView(v);

        // The listener captures the new view's index. For example, the third view gets index 2,
        // which is later used to read main.possibleChats.
        v.setOnClickListener(new onItemClickListener(main.view.size()-1));
        }




    @Override
    public void onConnectionStatusReceived(final Boolean isConnected) {
        final TextView t=((TextView)main.no_dev_container.findViewById(R.id.ntwk_description));
        final ImageView img=((ImageView)main.no_dev_container.findViewById(R.id.Wifi));
         handler.post(new Runnable() {
        @Override
        public void run() {
        if(isConnected==false) {

            int[] loc_int = new int[2];

                t.setText("Your are not connected to any network");
                img.setImageResource(R.drawable.wifi_off);
                float_btn.getLocationOnScreen(loc_int);
                Rect location = new Rect();
                // The anchor starts at the button's horizontal centre. For a button at x = 900
                // that is 120 px wide, left is 960 and right is 1080, while top is the button's
                // screen y. bottom is unused.
                location.left = loc_int[0] + (int) (float_btn.getWidth() / 2.0);
                location.top = loc_int[1];
                location.right = location.left + float_btn.getWidth();
                location.bottom = 0;
                showPopup(getActivity(), location);
        }
        else{
            t.setText("No device is Connected in this network");
            img.setImageResource(R.drawable.wifi);
            if(popup!=null)
                popup.dismiss();

        }

    }});
    }


    /**
     * Opens the chat whose index in main.possibleChats was captured when its view was added. The
     * field holds a list position, not a chat id.
     */
    private class onItemClickListener implements View.OnClickListener {


        private int id;

        public onItemClickListener(int id){
            this.id=id;
        }


        @Override
        public void onClick(View v) {

            AddConnHistory(main.possibleChats.get(id));

            // The container is shown and main.chat_fragment is replaced before the transaction
            // commits. The new chat_frag then takes the place of whatever R.id.chat_frag held.
            main.chat_frag.setVisibility(View.VISIBLE);
            chat_frag frag=new chat_frag();
            frag.setChat(main.possibleChats.get(id));

              main.chat_fragment=frag;
            FragmentManager manager=getActivity().getSupportFragmentManager();

            FragmentTransaction fragmentTransaction= manager.beginTransaction();
            fragmentTransaction.replace(R.id.chat_frag,frag);
            fragmentTransaction.commit();
        }
    }

    /**
     * Scans every chat with no early exit, so each entry with a matching id updates the view at
     * the same index through main.handler. Entries with a null id, and a view index that is
     * missing, are skipped without error.
     */
    public void setOnline(GroupChat chat,final Boolean status){
        for(int i=0;i<main.possibleChats.size();i++) {
            GroupChat c=main.possibleChats.get(i);
            try {
                if (c.getId().equals(chat.getId())) {
                    try {
                        final chatItemView vw = main.view.get(i);
                        main.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                vw.setOnlineStatus(status);
                            }
                        });
                    }
                    catch (Exception e1){}
                  }

            }
             catch(NullPointerException e){}
        }
    }

    public void setMsgCount(String GRP_ID){
        // No count is added for the chat currently open in main.ACTIVE_GRP_ID. A null active id
        // means every matching chat counts.
        if(main.ACTIVE_GRP_ID==null||!GRP_ID.equals(main.ACTIVE_GRP_ID)) {
            for (int i = 0; i < main.possibleChats.size(); i++) {
                if (main.possibleChats.get(i).getId().equals(GRP_ID)) {
                    final chatItemView v = main.view.get(i);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The current count is read when the runnable runs, so two quick calls
                            // on a count of 2 leave it at 4.
                            v.setUnSeenMsgCount(v.getUnSeenCount() + 1);
                        }
                    });


                }
            }
        }
    }

    /**
     * Resets the unread badge to 0 on the view of every chat with a matching id, on the main
     * looper.
     */
    public void markSeen(String GRP_ID){
        for(int i=0;i<main.possibleChats.size();i++) {
            if (main.possibleChats.get(i).getId().equals(GRP_ID)) {
                final chatItemView v = main.view.get(i);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setUnSeenMsgCount(0);
                    }
                });
            }
        }
    }

    private void showPopup(Context context, Rect location) {
        try {
            // Shown only while Intro.isFamiliarWithApp is false.
            if (!Intro.isFamiliarWithApp) {
                int width = (int) UTILS.dipToPixels(getActivity(), 200);
                int height = (int) UTILS.dipToPixels(getActivity(), 100);
                Point point = new Point();
                // The 200 by 100 dp box becomes pixels, at 400 by 200 px on a density of 2. Its
                // top-left corner then sits up and left of the anchor, so an anchor at (960, 1700)
                // gives (560, 1500).
                point.x = location.left - width;
                point.y = location.top - height;

                LayoutInflater layoutInflater
                        = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_layout, null);


                popup = new PopupWindow(context);
                popup.setContentView(popupView);
                popup.setWidth(width);
                popup.setHeight(height);
                // A null activity or context, for instance once the fragment is detached, throws a
                // NullPointerException that the catch below absorbs, so no popup is shown.
                popup.setFocusable(true);


                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAtLocation(popupView, Gravity.TOP | Gravity.LEFT, point.x, point.y);
            }
        }
     catch (NullPointerException e){}
    }



}
