/*
 * Main activity and shared state of the app. onCreate resets the chat statics, loads device info
 * and saved connections, opens the message Server on messagePort, and adds the player fragment and
 * a four-page tab pager. After layout it starts getIpStuffs. Server callbacks arrive in
 * onMsgReceived and onFileRequestReceived, which dispatch on the message type. Letters and files
 * go through addToChat into chatMessages, streams into streams_mapper, and device and group
 * messages update possibleChats and activeIps. onStop writes every chat's message list through
 * saveCRUD.
 */
package com.app.soorya_lp.qiks.Activities;

import GUI.chatItemView;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.app.soorya_lp.qiks.Fragments.Received;
import com.app.soorya_lp.qiks.Fragments.Send;
import com.app.soorya_lp.qiks.Fragments.Streams;
import com.app.soorya_lp.qiks.Fragments.chat_frag;
import com.app.soorya_lp.qiks.Fragments.group_list_frag;
import com.app.soorya_lp.qiks.R;
import com.app.soorya_lp.qiks.helpers.DefaultConnections;
import com.app.soorya_lp.qiks.helpers.Device;
import com.app.soorya_lp.qiks.helpers.FileLog;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.helpers.HelperUtilities;
import com.app.soorya_lp.qiks.helpers.MediaManager;
import com.app.soorya_lp.qiks.helpers.WorkingStuffs;
import com.app.soorya_lp.qiks.helpers.chatStuffs;
import com.app.soorya_lp.qiks.helpers.dev_info;
import com.app.soorya_lp.qiks.helpers.newDeviceListener;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;
import com.app.soorya_lp.qiks.msgSaving.SaveMsgObj;
import com.app.soorya_lp.qiks.msgSaving.saveCRUD;
import com.google.gson.Gson;
import com.nordenor.pokhrel.dravania.avtplayer.avtPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ips.connections;
import ips.getIpStuffs;
import server_client.Server;
import server_client.ServerStreamer;
import server_client.client;

/**
 * The app's hub: the four tabs (chats, sent, received, streams), the chat panel over them and the
 * player. Most classes reach the shared state through the static members below. It also answers
 * what the message server receives from other devices.
 */
public class main extends AppCompatActivity implements Server.ServerListener, avtPlayer.ToggleScreenListener {

    public static Context c;
    public static Handler handler;
    public static dev_info devInfo;
    public static String name, ip, macAdd;
    /**
     * Port of the message Server opened in onCreate; streamPort is the one ServerStreamer binds.
     */
    public static int messagePort = 4010;
    public static int streamPort = 4011;
    public static String EXTENSION = ".qk";
    /**
     * Id of the chat shown in the chat panel, or null when none is open. addToChat, stream
     * handling and new_dev compare against it to choose between drawing a message and counting it
     * as unread.
     */
    public static String ACTIVE_GRP_ID;
    /**
     * Kept index-aligned with view: the propic refresh in onFileReceived uses position i in
     * possibleChats to pick the row view.get(i).
     */
    public static ArrayList<GroupChat> possibleChats = new ArrayList<>();
    public static ArrayList<chatItemView> view = new ArrayList<>();
    /**
     * Messages per group id. addToChat appends to these lists, and onStop saves each list under
     * its key.
     */
    public static HashMap<String, List<SaveMsgObj>> chatMessages = new HashMap<>();
    public static List<FileLog> sendFiles = new ArrayList<>();
    public static List<FileLog> receivedFiles = new ArrayList<>();
    /**
     * Holds only the latest stream message per group id, so a new stream replaces the old entry.
     */
    public static HashMap<String, MsgObject> streams_mapper = new HashMap<>();
    /**
     * Group id to the listener ids registered for that group's received files;
     * getAppropriateIdForListeners keeps these ids unique.
     */
    public static HashMap<String, List<String>> listenersMapperReceiver = new HashMap<>();
    /**
     * MAC address to IP address for members learned from new_dev and group_info messages; this
     * device's own MAC is never stored.
     */
    public static HashMap<String, String> activeIps = new HashMap<>();
    public static List<String> activeIP = Collections.synchronizedList(new ArrayList<String>());
    public static ArrayList<DefaultConnections> defaultConnections = new ArrayList<>();
    public static chat_frag chat_fragment;
    public static FrameLayout chat_frag, player;
    public static avtPlayer player_frag;
    public static group_list_frag grp_frag;
    public static RelativeLayout no_dev_container;
    public static newDeviceListener newdevlistener;
    public static BroadcastReceiver receiver;
    public static Server server;
    public static ServerStreamer serverStreamer;

    /**
     * Static, so it survives recreation of the activity and checkOnlineStatus starts only once per
     * process.
     */
    private static boolean isCheckingOnline = false;
    /**
     * Incremented for every notification, so each one gets its own id and none replaces an earlier
     * one.
     */
    private int notificationId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        c = this;
        // Main-looper handler: server callbacks post UI work through it.
        handler = new Handler(Looper.getMainLooper());
        // One main is one run of the app: the chats and rows belong to the fragments made below.
        possibleChats = new ArrayList<>();
        view = new ArrayList<>();
        chatMessages = new HashMap<>();
        // No chat is open in a fresh activity, so incoming messages count as unread until a chat
        // is opened.
        ACTIVE_GRP_ID = null;
        connections.getDeviceInfo(this);
        defaultConnections = new connections().getDefaultConnections(this);
        try {
            // If the port cannot be bound, the exception is only printed and server keeps its
            // earlier value; later code that uses server.messagesListeners depends on it.
            server = new Server(this, messagePort);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The streamer is only created here; listenForClient is not called in this method.
        serverStreamer = new ServerStreamer();

        chat_frag = (FrameLayout) findViewById(R.id.chat_frag);
        player = (FrameLayout) findViewById(R.id.player);
        // The player stays hidden until a stream is played.
        player.setVisibility(View.GONE);
        player_frag = new avtPlayer();
        // Lets the player switch full screen through onToggleScreen.
        player_frag.setToggleScreenListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.player, player_frag).commit();

        grp_frag = new group_list_frag();
        final Fragment[] pages = new Fragment[]{grp_frag, new Send(), new Received(), new Streams()};
        final String[] titles = new String[]{"Chats", "Sent", "Received", "Streams"};
        ViewPager pager = (ViewPager) findViewById(R.id.tabs_pager);
        // A limit of pages.length - 1 (3) keeps all four fragments alive, so grp_frag stays usable
        // from server callbacks while another tab is shown.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same instances made above, so grp_frag is the fragment the pager
                // shows.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // Runs once the pages exist, so that the chats tab hears the connection state.
        pager.post(new Runnable() {
            @Override
            public void run() {
                new getIpStuffs().execute(main.this);
            }
        });
        // The static flag allows only one online check per process even when onCreate runs again.
        if (!isCheckingOnline) {
            isCheckingOnline = true;
            WorkingStuffs.checkOnlineStatus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.profile:
                startActivity(new Intent(this, description.class));
                return true;
            case R.id.help:
                startActivity(new Intent(this, help.class));
                return true;
            // The up arrow in the action bar closes the open chat, just as back does.
            case android.R.id.home:
                closeChat();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first shrinks a full-size player; fullscreen is left only when minimize(0) reports
        // true. Only then does back close an open chat, and only then does it leave the activity.
        if (player.getVisibility() == View.VISIBLE && !player_frag.isMinimize) {
            if (player_frag.minimize(0))
                toggleFullScreen(false);
            return;
        }
        if (chat_frag.getVisibility() == View.VISIBLE) {
            closeChat();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Closes the attachment drawer first, and the open chat when the drawer was already closed.
     */
    private void closeChat() {
        // Does nothing when no chat is open. It also stops here when disableDrawer reports false,
        // so the first back only closes the drawer.
        if (chat_fragment == null || !chat_fragment.disableDrawer())
            return;
        chat_frag.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().remove(chat_fragment).commit();
        chat_fragment = null;
        // Clearing the id makes later messages for this chat count as unread instead of going to
        // the removed fragment.
        ACTIVE_GRP_ID = null;
        setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void toggleFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            getSupportActionBar().hide();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onToggleScreen(Boolean isFullscreen) {
        toggleFullScreen(isFullscreen);
    }

    /**
     * keep: an entry already stored for dc's MAC wins. Otherwise dc's image name is stored on it.
     */
    public synchronized DefaultConnections addDefConnection(DefaultConnections dc, boolean keep) {
        // A linear search matches by MAC address, and entries whose MAC is null never match. It is
        // synchronized on this activity because server threads and onCreate share the list. The
        // whole list is saved on every call, even when nothing changed. With keep=true, an
        // existing entry is returned unchanged, so callers reuse its stored ID; with keep=false,
        // only its image name is replaced.
        DefaultConnections stored = null;
        for (DefaultConnections d : defaultConnections) {
            if (d.getMacAdd() != null && d.getMacAdd().equals(dc.getMacAdd())) {
                stored = d;
                break;
            }
        }
        if (stored == null) {
            defaultConnections.add(dc);
            stored = dc;
        } else if (!keep) {
            stored.setImageName(dc.getImageName());
        }
        new connections().saveDefConnection(this, defaultConnections);
        return stored;
    }

    public void AddDevice(GroupChat chat, String mac) {
        // Connections from this device's own MAC address never create a chat entry; a null MAC
        // always passes.
        if (mac != null && mac.equals(macAdd))
            return;
        grp_frag.AddDevice(chat);
    }

    public static GroupChat getGroupChat(String id) {
        // Returns the first chat with an equal id; a null or unknown id gives null.
        for (GroupChat chat : possibleChats) {
            if (chat.getId() != null && chat.getId().equals(id))
                return chat;
        }
        return null;
    }

    /**
     * A one-to-one chat gets the two MACs in a fixed order, so both devices arrive at the same id;
     * a group gets this device's MAC and the time.
     */
    public static String getAppropriateId(GroupChat chat) {
        // String.valueOf turns an unset MAC into "null" instead of throwing. For own "aa:bb" and
        // other "cc:dd", the colon-free strings are "aabb" and "ccdd"; since "aabb" sorts first,
        // both devices build "aabbccdd". A group id is the own MAC followed by the current
        // milliseconds.
        String own = String.valueOf(macAdd).replace(":", "");
        if (chat.isGroup)
            return own + System.currentTimeMillis();
        String other = String.valueOf(chat.getMembers().get(0).getMacAddress()).replace(":", "");
        return own.compareTo(other) < 0 ? own + other : other + own;
    }

    public String getAppropriateIdForListeners(String chatId, List<String> ids) {
        // Counting starts at the list size. For chatId "g1" and ids ["g1_0"], it tries "g1_1", and
        // moves to "g1_2" if client or server already holds a listener under that key.
        int n = ids.size();
        String id = chatId + "_" + n;
        while (ids.contains(id) || client.messagesListeners.containsKey(id)
                || server.messagesListeners.containsKey(id)) {
            n++;
            id = chatId + "_" + n;
        }
        return id;
    }

    @Override
    public String onMsgReceived(String msg, String fileName, Server.ServerManager serverManager) {
        // Unparseable or typeless messages get an empty reply and change nothing.
        final MsgObject msgObject = new Gson().fromJson(msg, MsgObject.class);
        if (msgObject == null || msgObject.type == null)
            return "";
        // A non-null fileName means a file came with this message, which takes the separate file
        // path.
        if (fileName != null)
            return onFileReceived(msgObject, fileName, serverManager);
        try {
            switch (msgObject.type) {
                case "connection": {
                    // The peer's one-to-one chat is registered with keep=true, so an id saved
                    // earlier for that MAC overrides the computed one. The reply carries this
                    // device and that id so both sides share it.
                    GroupChat chat = getOneToOneChat(msgObject.sender);
                    DefaultConnections dc = new DefaultConnections(msgObject.sender.getMacAddress(), chat.getId());
                    dc.setImageName(msgObject.sender.getPropic());
                    chat.setID(addDefConnection(dc, true).getID());
                    AddDevice(chat, msgObject.sender.getMacAddress());
                    JSONObject reply = new JSONObject();
                    reply.put("sender", new JSONObject(new Gson().toJson(getThisDevice())));
                    reply.put("groupID", chat.getId());
                    return reply.toString();
                }
                case "propicreq": {
                    JSONObject reply = new JSONObject();
                    // The reply names this device's picture, while chatStuffs sends the picture
                    // file itself back to the sender.
                    reply.put("propic", getThisDevice().getPropic());
                    reply.put("sender", new JSONObject(new Gson().toJson(getThisDevice())));
                    new chatStuffs().sendProPicToClient(this, msgObject.sender);
                    return reply.toString();
                }
                case "letter":
                    addToChat(new SaveMsgObj(true, false, msgObject), msgObject.message);
                    break;
                case "stream":
                    // The stream is always recorded. It plays only when its chat is open;
                    // otherwise its group's unread count goes up.
                    streams_mapper.put(msgObject.groupID, msgObject);
                    if (msgObject.groupID.equals(ACTIVE_GRP_ID))
                        playStream(msgObject);
                    else
                        grp_frag.setMsgCount(msgObject.groupID);
                    break;
                case "new_dev": {
                    GroupChat chat = getGroupChat(msgObject.id);
                    // new_dev for an unknown group is ignored.
                    if (chat == null)
                        break;
                    for (final Device d : msgObject.devices) {
                        // This device appears in the list too, and it must not become its own
                        // member or address entry.
                        if (d.getMacAddress().equals(macAdd))
                            continue;
                        chat.addMember(d);
                        activeIps.put(d.getMacAddress(), d.getIpAddress());
                        if (chat.getId().equals(ACTIVE_GRP_ID)) {
                            // Fragment updates are posted to the main looper; d is final so the
                            // Runnable can use it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    chat_fragment.addMembers(d);
                                }
                            });
                        }
                    }
                    break;
                }
                case "group_info":
                    // Addresses of every member except this device are recorded before the group
                    // is shown. The null MAC makes AddDevice skip its own-device check.
                    for (Device d : msgObject.group.getMembers()) {
                        if (!d.getMacAddress().equals(macAdd))
                            activeIps.put(d.getMacAddress(), d.getIpAddress());
                    }
                    AddDevice(msgObject.group, null);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every handled type except connection and propicreq answers "received", and so does a
        // JSONException.
        return "received";
    }

    private String onFileReceived(final MsgObject msgObject, String fileName, Server.ServerManager serverManager) {
        // A profile picture: the file name becomes the sender's propic, and keep=false writes the
        // new image name over the stored connection. The matching rows refresh only once progress
        // reaches 100, matched by the first member's MAC in one-to-one chats.
        if ("PROPIC".equals(msgObject.type)) {
            final Device sender = msgObject.sender;
            sender.setPropic(new File(fileName).getName());
            DefaultConnections dc = new DefaultConnections(sender.getMacAddress(), getOneToOneChat(sender).getId());
            dc.setImageName(sender.getPropic());
            addDefConnection(dc, false);
            serverManager.setProgressListener(new Server.ProgressListener() {
                @Override
                public void onProgressReceived(int progressPercent) {
                    if (progressPercent < 100)
                        return;
                    for (int i = 0; i < possibleChats.size(); i++) {
                        GroupChat chat = possibleChats.get(i);
                        if (!chat.isGroup && chat.getMembers().get(0).getMacAddress().equals(sender.getMacAddress()))
                            view.get(i).refreshPropic(new chatStuffs().getPicFromDevice(main.this, sender, false));
                    }
                }

                @Override
                public void onErrorOccurred(String msg) {
                }
            });
            return "received";
        }
        // Any other file gets a fresh listener id mapped to its ServerManager in
        // server.messagesListeners. The id is stored in the message's ListenerID so the chat can
        // follow the transfer.
        List<String> ids = listenersMapperReceiver.get(msgObject.groupID);
        if (ids == null)
            ids = new ArrayList<>();
        String id = getAppropriateIdForListeners(msgObject.groupID, ids);
        ids.add(id);
        // The put is needed when the list was just created; for an existing list it stores the
        // same object again.
        listenersMapperReceiver.put(msgObject.groupID, ids);
        server.messagesListeners.put(id, serverManager);
        SaveMsgObj saveMsgObj = new SaveMsgObj(true, false, msgObject);
        saveMsgObj.ListenerID = id;
        // The received path replaces the file field that came in the JSON.
        saveMsgObj.msgObject.file = fileName;
        FileLog fileLog = new FileLog();
        fileLog.name = new File(fileName).getName();
        fileLog.FilePath = fileName;
        fileLog.grp_name = msgObject.grp_name;
        // The FileLog lists the file in receivedFiles with today's date and the message's group
        // name.
        fileLog.CreatedDate = HelperUtilities.getTodayDate();
        receivedFiles.add(fileLog);
        addToChat(saveMsgObj, fileLog.name);
        return "received";
    }

    /**
     * Stores a received message in its chat, and draws it when that chat is open or counts it as
     * unread (with a notification) when it is not.
     */
    private void addToChat(SaveMsgObj saveMsgObj, String text) {
        String groupID = saveMsgObj.msgObject.groupID;
        List<SaveMsgObj> messages = chatMessages.get(groupID);
        // The first message of a group creates its list.
        if (messages == null) {
            messages = new ArrayList<>();
            chatMessages.put(groupID, messages);
        }
        messages.add(saveMsgObj);
        if (groupID.equals(ACTIVE_GRP_ID)) {
            chat_fragment.addNewMsg(saveMsgObj);
        } else {
            grp_frag.setMsgCount(groupID);
            // Notifications for chats that are not open appear only when show_notification is set.
            if (devInfo.show_notification) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.drawable.android)
                        .setContentTitle(saveMsgObj.msgObject.sender.getDeviceName())
                        .setContentText(text)
                        .setAutoCancel(true);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notificationId++, builder.build());
            }
        }
    }

    private void playStream(final MsgObject msgObject) {
        // Dialogs and the player need the main thread, and this runs from a server callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With remind_stream off, the stream plays at once; otherwise the user confirms
                // first, and Cancel drops it.
                if (!devInfo.remind_stream) {
                    new MediaManager(main.this, R.id.avt_player).playRequestedStream(msgObject);
                    return;
                }
                new AlertDialog.Builder(main.this)
                        .setMessage(msgObject.sender.getDeviceName() + " started a stream")
                        .setPositiveButton("Play", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new MediaManager(main.this, R.id.avt_player).playRequestedStream(msgObject);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }

    @Override
    public String onFileRequestReceived(String msg, final List<String> names, final Server.FileRequestAcceptedListener listener) {
        // The user is asked only when remind_file is on and the request is not for a profile
        // picture; every other request is accepted at once. The method returns null either way,
        // and the answer goes through the listener.
        if (devInfo.remind_file && !"ProPic Request".equals(msg)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    StringBuilder files = new StringBuilder();
                    for (String n : names)
                        files.append(new File(n).getName()).append("\n");
                    new AlertDialog.Builder(main.this)
                            .setTitle("Receive files?")
                            .setMessage(files.toString())
                            .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    answerFileRequest(listener, true);
                                }
                            })
                            .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    answerFileRequest(listener, false);
                                }
                            })
                            .show();
                }
            });
        } else {
            answerFileRequest(listener, true);
        }
        return null;
    }

    /**
     * The answer writes to the socket, so it never runs on the main thread.
     */
    private void answerFileRequest(final Server.FileRequestAcceptedListener listener, final boolean accept) {
        // Each answer gets its own short-lived thread, whether it comes from a dialog button or
        // from direct acceptance.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFileRequestAccepted(accept);
            }
        }).start();
    }

    /**
     * A one-to-one chat named after the device, with the device as its only member, whose id comes
     * from getAppropriateId.
     */
    private GroupChat getOneToOneChat(Device device) {
        GroupChat chat = new GroupChat(device.getDeviceName());
        chat.isGroup = false;
        chat.addMember(device);
        chat.setID(getAppropriateId(chat));
        return chat;
    }

    private Device getThisDevice() {
        Device device = new Device(name, macAdd, ip);
        // An empty string stands for no picture when devInfo has no image.
        device.setPropic(devInfo.image != null ? new File(devInfo.image).getName() : "");
        return device;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each chat's list is saved under its group id whenever the activity stops.
        for (String id : chatMessages.keySet())
            saveCRUD.saveChatMessages(id, chatMessages.get(id), this);
    }
}
