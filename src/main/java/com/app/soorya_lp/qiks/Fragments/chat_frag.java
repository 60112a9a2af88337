/*
 * A chat screen for one group or one-to-one conversation: it draws stored and live messages as
 * bubbles, sends text and files to the other members, adds members to a group and starts media
 * streams. setChat must run before the view is built, because onCreateView reads chat at once and
 * then reloads it from main by Group_ID. onCreateView builds the clients list from the chat
 * members and creates the Handler, then replays saved messages through addNewMsg, which posts
 * every bubble through that Handler. Outgoing messages go through sendMsg to chatStuffs. Replies
 * and file transfers come back through onServerResponseReceived, and both paths store a SaveMsgObj
 * in main.chatMessages so the conversation can be redrawn later.
 */
package com.app.soorya_lp.qiks.Fragments;

import GUI.memberChooser;
import GUI.my_view;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.FileSaver;
import com.dravania.pokhrel.filechooser.helpers.Preferences;
import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.R;
import com.app.soorya_lp.qiks.helpers.Animation;
import com.app.soorya_lp.qiks.helpers.Device;
import com.app.soorya_lp.qiks.helpers.FileLog;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.helpers.HelperUtilities;
import com.app.soorya_lp.qiks.helpers.MediaManager;
import com.app.soorya_lp.qiks.helpers.chatStuffs;
import com.app.soorya_lp.qiks.helpers.memberClient;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;
import com.app.soorya_lp.qiks.msgSaving.SaveMsgObj;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import server_client.Server;
import server_client.client;

public class chat_frag extends Fragment implements client.ClientListener{

    /**
     * prev_sender is the block that holds the latest run of bubbles from one sender; its tag is
     * that sender's MAC address, and AddMsg appends to it while the sender stays the same.
     */
    private ScrollView scroll;
    private LinearLayout chatPanel,drawer,prev_sender;
    private String LOG_TAG="net";
    public GroupChat chat;
    public String Group_ID;
    /**
     * The remote members that messages go to. getClients and addMembers fill it, and the local
     * device is left out.
     */
    public  ArrayList<memberClient> clients=new ArrayList<>();
    private chatStuffs chatStuffs;
    private  ImageButton send,add;
    private EditText msg;
    private  LinearLayout night_view;
    /**
     * Created in onCreateView on the thread that builds the view. Every bubble and progress update
     * is posted through it, so addNewMsg and addMsgFromBackground must not run before
     * onCreateView.
     */
    private Handler handler;
    RelativeLayout music,vdo_btn,send_fiels_btn, addMembs;
    public chat_frag() {

    }
    private FrameLayout media_container;
    /**
     * Set by stream_media, or lazily by playRequestStream, and reused by later requested streams.
     */
    private MediaManager manager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.content_net, container, false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // chat is read here before it is reassigned below, so it must already be set through
        // setChat.
        actionBar.setTitle(chat.getGroupName());
        scroll=(ScrollView)v.findViewById(R.id.scroll);
        chatPanel=(LinearLayout)v.findViewById(R.id.chatPanel);
        drawer=(LinearLayout)v.findViewById(R.id.drawer);
        send=(ImageButton) v.findViewById(R.id.send_btn);
        add=(ImageButton)v.findViewById(R.id.add_btn);
        msg=(EditText)v.findViewById(R.id.msg);
        vdo_btn=(RelativeLayout)v.findViewById(R.id.vdo_stream);
        music=(RelativeLayout)v.findViewById(R.id.music_stream);
        send_fiels_btn=(RelativeLayout)v.findViewById(R.id.send_fiels_btn);
        media_container=(FrameLayout)v.findViewById(R.id.avt_player);
        addMembs=(RelativeLayout)v.findViewById(R.id.add_mem);

        // Sends the typed text as a "letter" MsgObject that carries this device as sender, the
        // group flags and the profile picture's file name (blank when there is none). sendMsg
        // clears the input box afterwards.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=msg.getText().toString();
                MsgObject msgObject=new MsgObject();
                msgObject.sender=new Device(main.name,main.macAdd,main.ip);
                msgObject.type="letter";
                msgObject.message=str;
                if(chat.isGroup){
                    msgObject.isGroup=true;
                }else{
                    msgObject.isGroup=false;
                }
                if (main.devInfo.image!=null){
                    msgObject.sender.setPropic(new File(main.devInfo.image).getName());
                }else{
                    msgObject.sender.setPropic("");
                }
                msgObject.grp_name=chat.getGroupName();
                msgObject.groupID=Group_ID;
                Log.e(LOG_TAG,"clients="+clients.size());
                sendMsg(new Gson().toJson(msgObject),false,null,clients);
            }
        });
        // Toggles the attachment drawer. The icon swap is delayed 450 ms so it lands partway
        // through the 750 ms rotation.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drawer.getVisibility()==View.VISIBLE){
                    disableDrawer();
                }else {
                    Animation.Rotate(add,750,180);
                    drawer.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            add.setImageResource(R.drawable.minus);
                        }
                    }, 450);
                }
            }
        });
        send_fiels_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendFile();
            }
        });


        // Only group chats can take new members, so the button is hidden for one-to-one chats.
        if(!chat.isGroup)
            addMembs.setVisibility(View.GONE);
        addMembs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a memberChooser in a dialog; on Ok, every member of each chosen chat is
                // added through refreshGroup.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                final memberChooser mem=new memberChooser(getContext());
                alertDialog.setView(mem);
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<GroupChat> chats=mem.getMembersChat();
                        refreshGroup(chats);
                        Toast.makeText(getContext(),"Selected "+mem.getMembersChat().size()+" members",Toast.LENGTH_LONG).show();
                    }
                });

                alertDialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                                Toast.makeText(getContext(),"Canceled",Toast.LENGTH_LONG).show();
                            }
                        });
                alertDialog.show();
            }
        });

        vdo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stream_media(true);
            }
        });
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stream_media(false);
            }
        });
        // The order below matters: chat must be reloaded before getClients reads its members, and
        // handler must exist before loadMsg replays messages through addNewMsg.
        chat=main.getGroupChat(Group_ID);
        chatStuffs=new chatStuffs();
        // Marks this group as the open one in main. onDestroy clears it again.
        main.ACTIVE_GRP_ID = Group_ID;
        getActivity().setTitle(chat.getGroupName());
        getClients();
        handler=new Handler();
        loadMsg();
        loadStreams();
        return v;
    }

    /**
     * Must be called before the fragment's view is created. It records the group id both here and
     * in main.ACTIVE_GRP_ID.
     */
    public void setChat(GroupChat chat){
        main.ACTIVE_GRP_ID=chat.getId();
        this.Group_ID=chat.getId();
        this.chat=chat;

    }

    /**
     * Redraws every SaveMsgObj saved for this group, in stored order, then has the group list mark
     * the group as seen.
     */
    private void loadMsg(){
        if(main.chatMessages.containsKey(Group_ID)){
            List<SaveMsgObj> saveMsgObjs = main.chatMessages.get(Group_ID);
            for(SaveMsgObj saveMsgObj : saveMsgObjs){
                addNewMsg(saveMsgObj);
            }
        }
        main.grp_frag.markSeen(Group_ID);
    }
    /**
     * Draws one saved message as a bubble, and only if it belongs to this chat's group. When
     * ListenerID is set, the message is a file transfer. The id looks up the live transfer manager
     * (in main.server for incoming files, in client for outgoing ones), and a progress listener is
     * attached to drive the bubble's progress bar. The whole body is posted through handler so the
     * views are built on that handler's thread.
     */
    public void addNewMsg(final SaveMsgObj saveMsgObj){

        if(!saveMsgObj.msgObject.groupID.equals(Group_ID)){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Text bubbles show message, while file bubbles show altname instead.
                final my_view finalView = new my_view(getContext());

                if(!saveMsgObj.isSender){
                    if(saveMsgObj.ListenerID==null){
                        AddMsg(false, new chatStuffs().getPicFromDevice(getActivity(),saveMsgObj.msgObject.sender,false), saveMsgObj.msgObject.message,finalView,saveMsgObj.msgObject.sender,false);
                    } else {
                        // file being received
                        finalView.setFilePath(saveMsgObj.msgObject.file);
                        final Server.ServerManager manager = main.server.messagesListeners.get(saveMsgObj.ListenerID);
                        AddMsg(false, new chatStuffs().getPicFromDevice(getActivity(),saveMsgObj.msgObject.sender,false), saveMsgObj.msgObject.altname, finalView, saveMsgObj.msgObject.sender, true);
                        // No live transfer after a restart: the file is drawn as it lies on disk.
                        if(manager==null){ finalView.setProgress(100,0); return; }
                        manager.setProgressListener(new Server.ProgressListener() {
                            @Override
                            public void onProgressReceived(final int progress) {
                                // Progress callbacks are re-posted through handler, so the view is
                                // only touched on the handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        finalView.setProgress(progress, manager.speed);
                                    }
                                });
                            }
                            @Override
                            public void onErrorOccurred(String error) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed transfer turns the progress bar red and puts an
                                        // error line in the bubble's info text.
                                        finalView.setProgressColor(Color.RED);

                                        finalView.info.setText("Some Error Occured While receiving...");
                                    }
                                });
                            }
                        });
                    }

                }else{
                    // This device's own text bubbles get the local profile picture from
                    // chatStuffs.getProPic, while its outgoing file bubbles use the picture looked
                    // up from the sender Device.
                    if(saveMsgObj.ListenerID==null)
                        AddMsg(true,chatStuffs.getProPic(getActivity(),main.devInfo.name),saveMsgObj.msgObject.message,finalView,saveMsgObj.msgObject.sender,false);
                    else{
                        // file being sent
                        finalView.setFilePath(saveMsgObj.msgObject.file);
                        final client.ClientManager manager = client.messagesListeners.get(saveMsgObj.ListenerID);
                        AddMsg(true, new chatStuffs().getPicFromDevice(getActivity(), saveMsgObj.msgObject.sender, false), saveMsgObj.msgObject.altname,finalView,saveMsgObj.msgObject.sender,true);
                        if(manager==null){ finalView.setProgress(100,0); return; }
                        manager.setProgressListener(new client.ProgressListener() {
                            @Override
                            public void onProgressReceived(final int progress) {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finalView.setProgress(progress, manager.speed);
                                    }
                                });
                            }

                            @Override
                            public void onErrorOccurred(String error) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finalView.setProgressColor(Color.RED);
                                        finalView.info.setText("Some Error Occured...");
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Replays a stream that was recorded for this group in main.streams_mapper, if there is one.
     */
    private void loadStreams(){
        Log.e(LOG_TAG, "Checking MApper == " + Group_ID);
        if(main.streams_mapper.containsKey(Group_ID)){
            Log.e(LOG_TAG, "Mapper present");
            playRequestStream(main.streams_mapper.get(Group_ID));
        }
    }
    /**
     * Turns each chat member into a memberClient, skipping the local device by MAC address. A
     * member whose MAC is null throws inside the try, and that member is skipped silently.
     */
    private void getClients(){
        // Built anew from the chat's members each time the view is made.
        clients.clear();
        List<Device> devices=chat.getMembers();
        for(int i=0;i<devices.size();i++){
            Device d=devices.get(i);
            try{
                if(!d.getMacAddress().equals(main.macAdd))
                    addMembers(d);
            }catch (NullPointerException e){}
        }
    }
    /**
     * Only the first entry in clients gets false as the fourth constructor argument, and every
     * later one gets true. For example, three remote members are created with false, true, true.
     */
    public void addMembers(Device d){
        memberClient mClt;
        if(clients.size()==0){
            mClt=new memberClient(d.getDeviceName(),d.getMacAddress(),d.getIpAddress(),false,main.messagePort);
        }else{
            mClt=new memberClient(d.getDeviceName(),d.getMacAddress(),d.getIpAddress(),true,main.messagePort);
        }
        clients.add(mClt);
    }
    /**
     * Appends one bubble to the chat panel. Consecutive messages from the same MAC share one
     * sender block with a single name header above it; for example, messages from A, A, B give two
     * blocks, A's holding two bubbles. Tapping a header hides or shows its block. Each bubble also
     * gets a long-press menu for copying its text or hiding it.
     */
    private void AddMsg(Boolean isSending, ImageView img,String msg,my_view m_view,Device device,Boolean isFileTransfer){
        Boolean isPrevSender=false;
        final my_view view=m_view;
        PopupMenu popup = new PopupMenu(getContext(), view);

        popup.getMenuInflater().inflate(R.menu.message_menu,
                popup.getMenu());
        final String selectedText=msg;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.copy:

                        // Below API 11 only the older text ClipboardManager exists, so the copy
                        // uses setText there and a labelled ClipData otherwise.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard=(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(selectedText);
                        } else {
                            android.content.ClipboardManager clipboard =(android.content.ClipboardManager)getContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);

                            ClipData clip = ClipData.newPlainText("WordKeeper", selectedText);
                            clipboard.setPrimaryClip(clip);
                        }
                        break;
                    case R.id.delete:
                        // Only hides the bubble. The SaveMsgObj in main.chatMessages stays, so the
                        // message comes back when loadMsg runs again.
                        view.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        m_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup.show();
                return false;
            }
        });

        // On the first message prev_sender is still null, and the caught NullPointerException
        // leaves isPrevSender false, so a new block is started.
        try{
            if(prev_sender.getTag().equals(device.getMacAddress()))
                isPrevSender=true;
        }catch (NullPointerException e){

        }
        if(!isPrevSender){
            prev_sender=new LinearLayout(getContext());
            prev_sender.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            prev_sender.setTag(device.getMacAddress());
            prev_sender.setOrientation(LinearLayout.VERTICAL);
            TextView tv=new TextView(getContext());
            tv.setText(device.getDeviceName());
            LinearLayout.LayoutParams tv_layout_params=new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_layout_params.gravity= Gravity.CENTER;
            tv_layout_params.setMargins(0,5,0,0);
            tv.setLayoutParams(tv_layout_params);
            tv.setGravity(Gravity.CENTER);
            chatPanel.addView(tv);
            tv.setOnClickListener(new MsgSenderTouchListener(prev_sender));
        }

        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outgoing bubbles are pushed right and tinted with the primary colour. Incoming ones keep
        // the default gravity and get margins instead.
        if(isSending){
            layoutParams.gravity=Gravity.RIGHT;
            view.isSending=isSending;
            view.setBackColor(getResources().getColor(R.color.colorPrimary));
        }else{
            view.isSending=isSending;
            layoutParams.setMargins(5,10,15,10);
            view.setBackColor(Color.WHITE);
        }
        view.setUpComponents(img,msg,null,isPrevSender,isFileTransfer);

        view.setLayoutParams(layoutParams);
        // The bubble goes into the block first. The block is added to the panel only when it is
        // new, because a reused block is already there.
        prev_sender.addView(view);
        if(!isPrevSender)
            chatPanel.addView(prev_sender);
        // scroll to the bottom
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
    /**
     * Wraps AddMsg for callers that may not be on the handler's thread, such as the network
     * callback below.
     */
    private void addMsgFromBackground(final Boolean isSending, final ImageView img, final String msg, final my_view view, final Device device, final Boolean isFileTransfer){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AddMsg(isSending,img,msg,view,device,isFileTransfer);
            }
        });
    }
    /**
     * A null newClients means this chat's own clients; refreshGroup passes explicit lists so it
     * can reach only old or only new members. The input box is cleared in every case.
     */
    public void sendMsg(String string,boolean isFile,List<MsgObject> attachedFiles,List<memberClient> newClients){
        if(newClients==null)
            chatStuffs.sendMsg(this,getContext(),string,isFile,attachedFiles,clients);
        else
            chatStuffs.sendMsg(this,getContext(),string,isFile,attachedFiles,newClients);
        msg.setText("");
    }

    /**
     * Adds every member of the chosen chats to this chat and to clients. oldMembers is copied
     * before any additions, so the "new_dev" notice listing the added devices goes only to those
     * who were already in the group. The new members then get one "group_info" message carrying
     * the whole updated chat. A device that appears in two chosen chats is added twice.
     */
    private void refreshGroup(ArrayList<GroupChat> chats){
        ArrayList<memberClient> newMembers=new ArrayList<memberClient>();
        ArrayList<memberClient> oldMembers=new ArrayList<memberClient>(clients);
        MsgObject msgObject=new MsgObject();
        msgObject.type="new_dev";
        msgObject.id=Group_ID;
        List<Device> deviceList=new ArrayList<>();
        for(int i=0;i<chats.size();i++){
            List<Device> d=chats.get(i).getMembers();
            for(int j=0;j<d.size();j++){
                Device dev=d.get(j);
                chat.addMember(dev);


                // These memberClients are always built with true, unlike addMembers, which uses
                // false for the first entry of an empty list.
                memberClient mClt=new memberClient(dev.getDeviceName(),dev.getMacAddress(),dev.getIpAddress(),true,main.messagePort);
                newMembers.add(mClt);
                addMembers(dev);
                deviceList.add(dev);
            }

        }
        msgObject.devices=deviceList;
        String msg=new Gson().toJson(msgObject);
        sendMsg(msg,false,null,oldMembers);

        MsgObject grp_info=new MsgObject();
        grp_info.type="group_info";
        grp_info.group=chat;
        String grp_info_msg=new Gson().toJson(grp_info);
        sendMsg(grp_info_msg,false,null,newMembers);


    }

    /**
     * Replaces any open fragment tagged "dialog" with a file chooser for all file types. On Ok,
     * each picked file becomes a "FILE" MsgObject and a FileLog entry in main.sendFiles, and all
     * of them are sent together in one sendMsg call to this chat's clients.
     */
    private void SendFile()
    {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        final com.dravania.pokhrel.filechooser.FileChooser chooser = new com.dravania.pokhrel.filechooser.FileChooser();
        FileChooser.DialogEventListener listener = new FileChooser.DialogEventListener() {
            @Override
            public void onOkButtonPressed() {
                List<FileSaver> files = chooser.getAllSelectedFiles();
                chooser.dismiss();
                List<MsgObject> fileAttach=new ArrayList<>();
                for(FileSaver file : files){
                    String path=file.file.getAbsolutePath();
                    List<String> attachments = new ArrayList<>();
                    attachments.add(path);
                    // message keeps only the last path segment; for example, "/sdcard/Music/a.mp3"
                    // gives "a.mp3". altname holds the chooser's name for the file.
                    String s[]=path.split("/");
                    System.out.println("path="+path);
                    System.out.println("file="+s[s.length-1]);
                    MsgObject msgObject=new MsgObject();
                    msgObject.sender=new Device(main.name,main.macAdd,main.ip);
                    if (main.devInfo.image!=null){
                        msgObject.sender.setPropic(new File(main.devInfo.image).getName());
                    }else{
                        msgObject.sender.setPropic("");
                    }

                    msgObject.isGroup=chat.isGroup;
                    msgObject.type="FILE";
                    msgObject.altname=file.name;
                    msgObject.message=s[s.length-1];
                    msgObject.grp_name=chat.getGroupName();
                    msgObject.groupID=Group_ID;
                    msgObject.file=file.file.getAbsolutePath();
                    fileAttach.add(msgObject);
                    FileLog fileLog=new FileLog();
                    fileLog.name=file.name;
                    fileLog.FilePath=path;
                    fileLog.grp_name=chat.getGroupName();
                    fileLog.CreatedDate=HelperUtilities.getTodayDate();
                    main.sendFiles.add(fileLog);
                }
                sendMsg("File",true,fileAttach,null);
            }

            @Override
            public void onCancelButtonPressed() {
                chooser.dismiss();
            }
        };
        chooser.setDialogEventListener(listener);
        chooser.setFileChooserAs(getContext(), Preferences.ALL);
        chooser.show(ft, "dialog");
    }

    /**
     * Called when a member answers a message. With no filePath, string is JSON whose "message"
     * field holds a MsgObject. Stream answers are only logged; answers for this group are drawn as
     * sent bubbles and saved. With a filePath, string is the MsgObject itself for an outgoing
     * file.
     */
    @Override
    public void onServerResponseReceived(String string,String filePath, client.ClientManager manager) {
        Log.e(LOG_TAG, "succesfull server respose retrive!! = "+string);
        if(filePath==null) {
            final my_view finalView = new my_view(getContext());
            try {
                JSONObject json = new JSONObject(string);
                String msgJson = json.getString("message");
                MsgObject msgObject = new Gson().fromJson(msgJson, MsgObject.class);
                Device sender = msgObject.sender;
                if (msgObject.type.equals("stream")) {
                    Log.e(LOG_TAG, "response stream net");
                } else{
                    if (msgObject.groupID.equals(Group_ID)) {
                        addMsgFromBackground(true, chatStuffs.getProPic(getActivity(), main.devInfo.name), msgObject.message, finalView, msgObject.sender, false);
                        // Saved under chat.getId() so loadMsg can redraw it later.
                        main.chatMessages.get(chat.getId()).add(new SaveMsgObj(true, true, msgObject));
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }else {
            MsgObject msgObject=new Gson().fromJson(string,MsgObject.class);
            final my_view finalView = new my_view(getContext());
            finalView.isSending=true;
            finalView.setFilePath(filePath);
            // A new listener id is taken from main for this group and recorded in
            // listenersMapperReceiver. The manager is registered under that id in
            // client.messagesListeners, so addNewMsg can find the live transfer again when the
            // saved message is redrawn.
            List<String> ids = main.listenersMapperReceiver.get(Group_ID);
            if(ids==null)
                ids = new ArrayList<>();

            String id = ((main) main.c).getAppropriateIdForListeners(Group_ID,ids);
            ids.add(id);
            main.listenersMapperReceiver.put(Group_ID,ids);
            SaveMsgObj obj = new SaveMsgObj(true,true,msgObject);
            obj.ListenerID = id;
            obj.msgObject.file = filePath;
            client.messagesListeners.put(id, manager);
            main.chatMessages.get(Group_ID).add(obj);
            manager.setProgressListener(new client.ProgressListener() {
                @Override
                public void onProgressReceived(final int progress) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finalView.setProgress(progress, manager.speed);
                        }
                    });
                }

                @Override
                public void onErrorOccurred(String error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finalView.setProgressColor(Color.RED);
                            finalView.info.setText("Some Error Occured...");
                        }
                    });

                }
            });
            addMsgFromBackground(true, chatStuffs.getProPic(getActivity(), main.devInfo.name), msgObject.altname, finalView, obj.msgObject.sender, true);


        }

    }

    /**
     * Lets the user pick video or sound files, then goes full screen, maximizes the player and
     * starts a MediaManager in the avt_player container. The stream's MsgObject is kept in
     * main.streams_mapper under this group so it can be replayed through playRequestStream.
     */
    public void stream_media(Boolean isVideo) {
        android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        final com.dravania.pokhrel.filechooser.FileChooser chooser = new com.dravania.pokhrel.filechooser.FileChooser();
        FileChooser.DialogEventListener listener = new FileChooser.DialogEventListener() {
            @Override
            public void onOkButtonPressed() {
                List<File> files = new ArrayList<File>();
                List<FileSaver> fileSavers = chooser.getAllSelectedFiles();
                for (FileSaver fileSaver : fileSavers) files.add(fileSaver.file);
                chooser.dismiss();

                ((main) main.c).toggleFullScreen(true);
                main.player_frag.maximize();
                manager = new MediaManager(getActivity(), files, R.id.avt_player);
                manager.manageStreams();
                media_container.setVisibility(View.VISIBLE);

                main.streams_mapper.put(Group_ID, manager.getMsgObject());

            }

            @Override
            public void onCancelButtonPressed() {
                chooser.dismiss();
            }
        };
        chooser.setDialogEventListener(listener);
        if (isVideo) {
            chooser.setFileChooserAs(getContext(), Preferences.VIDEO);
        } else {
            chooser.setFileChooserAs(getContext(), Preferences.SOUND);
        }
        chooser.show(ft, "dialog");
    }

    /**
     * Plays a stream that another device requested or that was recorded for this group. It reuses
     * the current MediaManager, or creates one without local files.
     */
    private void playRequestStream(final MsgObject msgObject) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                media_container.setVisibility(View.VISIBLE);
                if(manager == null){
                    manager = new MediaManager(getActivity(), R.id.avt_player);
                }
                manager.playRequestedStream(msgObject);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the open group so main no longer treats this chat as being on screen.
        main.ACTIVE_GRP_ID = null;
    }

    /**
     * Closes the attachment drawer if it is open and returns false when it did. It returns true
     * when the drawer was already closed, so the caller knows there was nothing to close.
     */
    public Boolean disableDrawer(){
        Boolean b = true;
        if(drawer.getVisibility()==View.VISIBLE)
        {
            Animation.Rotate(add,750,0);
            drawer.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    add.setImageResource(R.drawable.add);
                }
            }, 450);
            b = false;
        }
        return b;
    }
    /**
     * Click handler for a sender's name header that shows or hides the block of bubbles under it.
     */
    private class MsgSenderTouchListener implements View.OnClickListener{
        private LinearLayout msgLists;
        public MsgSenderTouchListener(LinearLayout msgLists ){
            this.msgLists=msgLists;
        }
        @Override
        public void onClick(View v) {
            if(msgLists.getVisibility()==View.VISIBLE){
                msgLists.setVisibility(View.GONE);
            }else {
                msgLists.setVisibility(View.VISIBLE);
            }

        }
    }
}
