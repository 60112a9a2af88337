/*
 * Runs two real message servers on loopback to test main against a scripted second device:
 * connecting both ways, texts, file transfers in each direction, group membership messages,
 * profile pictures and notifications. Peer implements both the project's Server and client
 * listeners. It records each incoming MsgObject and file path, accepts every file request, and
 * answers each message with its own device, a group id and a picture name. Peer.send uses the
 * project's client and blocks on the replies queue, so our server has answered before it returns.
 * setUp's order matters: our ServerService starts while main.messagePort is ourPort, and only then
 * does messagePort move to the peer's port for outgoing traffic.
 */
package com.app.soorya_lp.qiks;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.Fragments.Received;
import com.app.soorya_lp.qiks.Fragments.Send;
import com.app.soorya_lp.qiks.helpers.Device;
import com.app.soorya_lp.qiks.helpers.FileLog;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;
import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.FileSaver;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import GUI.chatItemView;
import GUI.my_view;
import ips.ConnectDevice;
import server_client.Server;
import server_client.client;

import static com.app.soorya_lp.qiks.MainTest.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Talking to another device on loopback: our main's Server listens on ourPort, the peer (the
 * project's own Server with a recording listener) on main.messagePort, where the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {

    /**
     * Same MAC as MainTest's peer; a test can switch to another identity through Peer's fields.
     */
    static final String PEER_MAC = "0A:00:00:00:00:02";
    private int ourPort;
    private main activity;
    private Peer peer;

    /** The other device: records what arrives and answers as the app's devices do. */
    static class Peer implements Server.ServerListener, client.ClientListener {
        /**
         * Synchronized because server threads add while the test thread reads; iterating still
         * needs the list's lock, which find takes.
         */
        final List<MsgObject> received = Collections.synchronizedList(new ArrayList<MsgObject>());
        final List<String> files = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Filled by onServerResponseReceived with each reply that carries no file; send takes one
         * reply per call.
         */
        final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
        /**
         * Mutable, so a test can turn the same listener into another device between connections.
         */
        String name = "Peer", mac = PEER_MAC, propic = "", groupID = "peer-chat";
        Runnable onPropicRequest;

        Device device() {
            Device d = new Device(name, mac, "127.0.0.1");
            d.setPropic(propic);
            return d;
        }

        @Override
        public String onMsgReceived(String msg, String fileName, Server.ServerManager manager) {
            MsgObject o = new Gson().fromJson(msg, MsgObject.class);
            if (fileName != null)
                files.add(fileName);
            received.add(o);
            // Runs on a new thread so this reply goes out before the peer starts sending its
            // picture.
            if ("propicreq".equals(o.type) && onPropicRequest != null)
                new Thread(onPropicRequest).start();
            // Built by hand, e.g. {"sender":{...},"groupID":"peer-chat","propic":""}; an empty
            // propic means the peer advertises no picture.
            return "{\"sender\":" + new Gson().toJson(device()) + ",\"groupID\":\"" + groupID + "\",\"propic\":\"" + propic + "\"}";
        }

        @Override
        public String onFileRequestReceived(String msg, List<String> names, final Server.FileRequestAcceptedListener listener) {
            // Accepts each request from another thread and returns null at once.
            new Thread(new Runnable() {
                public void run() {
                    listener.onFileRequestAccepted(true);
                }
            }).start();
            return null;
        }

        @Override
        public void onServerResponseReceived(String response, String filePath, client.ClientManager manager) {
            // Replies that come with a file path are left out, so replies only holds answers to
            // plain messages.
            if (filePath == null)
                replies.add(response);
        }

        /** Sends to our device as the app's client does; returns our reply. */
        String send(int port, MsgObject msg) throws Exception {
            // Stamps the peer's current identity on every message, so a name or MAC change takes
            // effect from the next send.
            msg.sender = device();
            new client(this, "127.0.0.1", port).sendMsg(new Gson().toJson(msg), false, null);
            // Waits up to 10 s; poll gives null on timeout and the parse then fails the test. Our
            // server's answer sits under the response key.
            return new JSONObject(replies.poll(10, TimeUnit.SECONDS)).getString("response");
        }

        /**
         * Each file becomes one MsgObject of the given type, carrying its path and name, filed
         * under groupID and named after the peer.
         */
        void sendFiles(int port, String request, String type, String groupID, File... files) {
            final List<MsgObject> attachments = new ArrayList<>();
            for (File f : files) {
                MsgObject o = new MsgObject();
                o.type = type;
                o.file = f.getPath();
                o.altname = f.getName();
                o.groupID = groupID;
                o.grp_name = name;
                o.sender = device();
                attachments.add(o);
            }
            // the answer may wait for the user, so it is not awaited on the main thread
            final client sender = new client(this, "127.0.0.1", port);
            final String req = request;
            new Thread(new Runnable() {
                public void run() {
                    sender.sendMsg(req, true, attachments);
                }
            }).start();
        }

        Server listen(int port) throws IOException {
            Server server = new Server(this, port);
            // The listen loop runs on a daemon thread, so it does not keep the JVM alive.
            AppHost.listen(server);
            return server;
        }

        MsgObject waitFor(final String type) {
            // Returns what find gives after at most 10 s, or null if nothing of that type arrived;
            // callers assert on the result.
            AppHost.waitFor(10000, new AppHost.Condition() {
                public boolean holds() {
                    return find(type) != null;
                }
            });
            return find(type);
        }

        MsgObject find(String type) {
            synchronized (received) {
                // The first message of the type wins, so a repeated type keeps returning the
                // earliest one until received is cleared.
                for (MsgObject o : received)
                    if (type.equals(o.type))
                        return o;
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        ourPort = AppHost.freePort();
        // Our server must start while messagePort still holds ourPort.
        main.messagePort = ourPort;
        activity = AppHost.launchToMain().get();
        main.ip = "127.0.0.2";
        main.macAdd = "0A:00:00:00:00:01";
        // Cleared so this device sends no picture, asks nothing before accepting files and posts
        // no notifications, unless a test turns these back on.
        main.devInfo.image = null;
        main.devInfo.remind_file = false;
        main.devInfo.show_notification = false;
        // our message server, as getIpStuffs starts it once there is a network
        activity.startService(new Intent(activity, ServerService.class));
        // Builds and starts ServerService now, so its server binds to ourPort before the port
        // changes below.
        AppHost.runServices();
        // From here on, the app's outgoing messages go to this port, where the peer listens.
        main.messagePort = AppHost.freePort();
        peer = new Peer();
        peer.listen(main.messagePort);
        // Tells the app the peer's MAC is reachable on loopback, so messages to that device reach
        // the peer's server.
        main.activeIps.put(PEER_MAC, "127.0.0.1");
        // Gives both listen threads a moment to bind before the first connection.
        Thread.sleep(200);
    }

    private static MsgObject message(String type, String groupID, String text) {
        MsgObject m = new MsgObject();
        m.type = type;
        m.groupID = groupID;
        m.message = text;
        return m;
    }

    /** The peer asks to connect; returns our reply. */
    private JSONObject connectPeer() throws Exception {
        // Counts rows first so the wait ends on the row this connection adds.
        final int rows = main.view.size();
        // send returns our server's answer, already taken out of its response field.
        JSONObject reply = new JSONObject(peer.send(ourPort, message("connection", null, null)));
        assertTrue(AppHost.waitFor(5000, new AppHost.Condition() {
            public boolean holds() {
                return main.view.size() > rows;
            }
        }));
        return reply;
    }

    private chatItemView row(String name) {
        for (chatItemView v : main.view)
            if (v.name.getText().toString().equals(name))
                return v;
        return null;
    }

    private void openChat(String name) {
        row(name).performClick();
        AppHost.idle(500);
    }

    /**
     * Polls for up to 8 s for the text anywhere in the chat fragment.
     */
    private boolean shows(final String text) {
        return AppHost.waitFor(8000, new AppHost.Condition() {
            public boolean holds() {
                return findText(main.chat_frag, text) != null;
            }
        });
    }

    private static File file(String path, String content) throws IOException {
        // Written under Robolectric's external storage, with parent folders created and the
        // content saved as default-charset bytes.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes());
        }
        return f;
    }

    @Test
    public void connectionBothWays() throws Exception {
        JSONObject reply = connectPeer();
        GroupChat chat = main.possibleChats.get(main.possibleChats.size() - 1);
        // Our answer to a connection names this device and gives the id of the chat it created for
        // the peer.
        assertEquals(main.name, reply.getJSONObject("sender").getString("devName"));
        assertEquals(chat.getId(), reply.getString("groupID"));
        assertEquals("Online", row("Peer").info.getText().toString());
        assertEquals(1, main.view.size());
        // A second connection from the same MAC reuses the existing row.
        connectPeer_again();
        assertEquals(1, main.view.size());

        // A new MAC and a non-ASCII name check that a second device gets its own row and that the
        // name survives the round trip.
        peer.name = "Zoë 李";
        peer.mac = "0A:00:00:00:00:03";
        // sendConnectionRequest does network work, so it runs off the test thread while waitFor
        // keeps turning the main looper.
        new Thread(new Runnable() {
            public void run() {
                new ConnectDevice().sendConnectionRequest("127.0.0.1");
            }
        }).start();
        assertTrue(AppHost.waitFor(8000, new AppHost.Condition() {
            public boolean holds() {
                return row("Zoë 李") != null;
            }
        }));
        assertEquals("Online", row("Zoë 李").info.getText().toString());
        assertNotNull(row("Zoë 李").getImgBitmap());
        // Our outgoing request carries this device's MAC.
        assertEquals(main.macAdd, peer.waitFor("connection").sender.getMacAddress());
    }

    private void connectPeer_again() throws Exception {
        peer.send(ourPort, message("connection", null, null));
        AppHost.idle(1000);
    }

    @Test
    public void textBothWaysAndTheBubbleMenu() throws Exception {
        connectPeer();
        String id = main.possibleChats.get(0).getId();
        peer.send(ourPort, message("letter", id, "first"));
        AppHost.idle(300);
        // With the chat closed, incoming letters only raise the unseen count on the row.
        assertEquals("1 New Messages", row("Peer").info.getText().toString());
        // Counts open descriptors and pool threads before the second message; both must drop back
        // once it has been handled.
        int fds = openFiles(), pools = AppHost.poolThreads();
        peer.send(ourPort, message("letter", id, "second"));
        AppHost.idle(300);
        assertEquals("2 New Messages", row("Peer").info.getText().toString());
        assertClosesTo(fds, pools);
        // what is not a message, or a file header without a size, is answered with nothing
        for (String junk : new String[]{"hello", "x>r>na.txt>r>n{}>r>nbytes"}) {
            try (Socket s = new Socket("127.0.0.1", ourPort)) {
                s.getOutputStream().write(junk.getBytes("UTF-8"));
                // Half-closing tells the server the message has ended; reading -1 within 5 s means
                // it closed the connection without writing anything.
                s.shutdownOutput();
                s.setSoTimeout(5000);
                assertEquals(-1, s.getInputStream().read());
            }
        }

        openChat("Peer");
        peer.send(ourPort, message("letter", id, "while open"));
        assertTrue(shows("while open"));
        // longer than one 5 KB read, so characters straddle the reads
        String longText = new String(new char[6000]).replace('\0', '李');
        // 6000 copies of a character that takes three bytes in UTF-8, 18000 bytes in all.
        peer.send(ourPort, message("letter", id, longText));
        assertTrue(shows(longText));

        ((EditText) activity.findViewById(R.id.msg)).setText("hello peer");
        // Sent through the UI; the peer should record it as a letter for this chat, and the bubble
        // should appear here too.
        activity.findViewById(R.id.send_btn).performClick();
        MsgObject sent = peer.waitFor("letter");
        assertEquals("hello peer", sent.message);
        assertEquals(id, sent.groupID);
        assertTrue(shows("hello peer"));

        View bubble = bubble("hello peer");
        // A long press opens the bubble's popup menu; its listener is called directly, first for
        // copy and then for delete.
        bubble.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello peer", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void filesBothWays() throws Exception {
        connectPeer();
        String id = main.possibleChats.get(0).getId();
        openChat("Peer");
        File a = file("Download/a.txt", "first file");
        File b = file("Download/b李.pdf", "second file, a bit longer");
        activity.findViewById(R.id.add_btn).performClick();
        // The attachment menu's send-files button opens the chooser fragment tagged dialog.
        activity.findViewById(R.id.send_fiels_btn).performClick();
        AppHost.idle(500);
        FileChooser chooser = (FileChooser) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Adds the files to the chooser directly instead of browsing for them.
        chooser.addFiles(new FileSaver("a.txt", a));
        chooser.addFiles(new FileSaver("b李.pdf", b));
        // Counted just before sending, so the later check covers only what the transfer opened.
        int fds = openFiles(), pools = AppHost.poolThreads();
        chooser.getView().findViewById(R.id.ok).performClick();
        assertTrue(AppHost.waitFor(10000, new AppHost.Condition() {
            public boolean holds() {
                return peer.files.size() == 2 && findText(main.chat_frag, "Sending Completed") != null;
            }
        }));
        AppHost.idle(1000);
        for (String path : peer.files) {
            // The peer's server saved each file under its own name, and the contents must match
            // byte for byte.
            assertTrue(path, path.endsWith("/a.txt") || path.endsWith("/b李.pdf"));
            assertArrayEquals(Files.readAllBytes((path.endsWith("a.txt") ? a : b).toPath()), Files.readAllBytes(new File(path).toPath()));
        }
        assertClosesTo(fds, pools);
        assertTabShows(activity, 1, Send.class, "a.txt", "b李.pdf");

        // With the reminder on, an incoming file asks first; declining leaves no bubble for it.
        main.devInfo.remind_file = true;
        File c = file("Peer/c.txt", "third");
        peer.sendFiles(ourPort, "FILE", "FILE", id, c);
        AppHost.idle(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(1500);
        assertNull(findText(main.chat_frag, "c.txt"));

        File d = file("Peer/d.mp3", "fourth, music");
        File e = file("Peer/e.pdf", "fifth, a document");
        File z = file("Peer/f.zip", "sixth, an archive");
        // Three files in one request; accepting sorts the music and the PDF into their own Qiks
        // folders, and the archive only needs a bubble here.
        peer.sendFiles(ourPort, "FILE", "FILE", id, d, e, z);
        AppHost.idle(1000);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File dIn = new File(Environment.getExternalStorageDirectory(), "Qiks/Music/d.mp3");
        File eIn = new File(Environment.getExternalStorageDirectory(), "Qiks/PDFs/e.pdf");
        assertTrue(AppHost.waitFor(10000, new AppHost.Condition() {
            public boolean holds() {
                // Waits until both copies reach full length, the archive's bubble appears and the
                // completed label shows.
                return dIn.length() == d.length() && eIn.length() == e.length() && bubble("f.zip") != null
                        && findText(main.chat_frag, "Downloaded Completed") != null;
            }
        }));
        assertArrayEquals(Files.readAllBytes(d.toPath()), Files.readAllBytes(dIn.toPath()));
        assertArrayEquals(Files.readAllBytes(e.toPath()), Files.readAllBytes(eIn.toPath()));
        List<String> received = new ArrayList<>();
        for (FileLog log : main.receivedFiles)
            received.add(log.FilePath);
        // Received files are logged in main.receivedFiles with their stored paths and listed on
        // the Received tab.
        assertTrue(received.containsAll(Arrays.asList(dIn.getPath(), eIn.getPath())));
        assertTabShows(activity, 2, Received.class, "d.mp3", "e.pdf");

        // Tapping a received file starts a viewer with its MIME type, and the content URI must be
        // readable through the content resolver.
        bubble("e.pdf").performClick();
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // the viewer gets a content address it may read, not a file:// one (refused from Android 7)
        assertEquals("content", view.getData().getScheme());
        assertEquals("fifth, a document", new java.util.Scanner(activity.getContentResolver().openInputStream(view.getData())).nextLine());
        bubble("f.zip").performClick();
        assertEquals("application/zip", shadowOf(activity.getApplication()).getNextStartedActivity().getType());
        // no app here can open it: the tap says so
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric refuses to start an activity that nothing resolves,
        // so the app's fallback toast shows.
        bubble("f.zip").performClick();
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
    }

    /** The chat bubble that shows this text, or null. */
    private static View bubble(String text) {
        View bubble = findText(main.chat_frag, text);
        // Walks up from the text view to the enclosing my_view, or returns null if there is none.
        while (bubble != null && !(bubble instanceof my_view))
            bubble = (View) bubble.getParent();
        return bubble;
    }

    private static int openFiles() {
        // The entries of /proc/self/fd are the process's open descriptors, sockets included; this
        // needs a Linux-style /proc.
        return new File("/proc/self/fd").list().length;
    }

    /** Fails unless the sockets and pool threads opened since they were counted end again. */
    private static void assertClosesTo(final int fds, final int pools) {
        // Allows 3 s for sockets and pool threads to wind down.
        assertTrue(AppHost.waitFor(3000, new AppHost.Condition() {
            public boolean holds() {
                return openFiles() <= fds && AppHost.poolThreads() <= pools;
            }
        }));
    }

    /** Selects the tab as a user does and fails unless its list, scrolled through, shows a row naming each file. */
    static void assertTabShows(main activity, int tab, Class<? extends Fragment> page, String... names) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        AppHost.idle(500);
        RecyclerView list = null;
        // Uses the fragment of the given class among those attached to main.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (page.isInstance(f))
                list = (RecyclerView) f.getView().findViewById(R.id.recycler);
        List<String> missing = new ArrayList<>(Arrays.asList(names));
        while (true) {
            for (Iterator<String> it = missing.iterator(); it.hasNext(); )
                if (findText(list, it.next()) != null)
                    it.remove();
            // Stops when every name has been seen or the list cannot scroll further; otherwise it
            // scrolls one list height and checks the newly bound rows.
            if (missing.isEmpty() || !list.canScrollVertically(1))
                break;
            list.scrollBy(0, list.getHeight());
            AppHost.idle(100);
        }
        assertTrue("not shown: " + missing, missing.isEmpty());
    }

    /** A group of this device and the peer, added as the app adds a chat. */
    private static void addGroupWithPeer(String name, final String id) {
        // The members are this device and the peer, read from main's static fields at call time.
        GroupChat group = new GroupChat(name);
        group.addMember(new Device(main.name, main.macAdd, main.ip));
        group.addMember(new Device("Peer", PEER_MAC, "127.0.0.1"));
        group.setID(id);
        ((main) main.c).AddDevice(group, null);
        // AddDevice gets null as the MAC; this wait asserts nothing, so a missing group shows up
        // in later checks.
        AppHost.waitFor(5000, new AppHost.Condition() {
            public boolean holds() {
                return main.getGroupChat(id) != null;
            }
        });
    }

    @Test
    public void addingAMemberTellsTheOldAndTheNewMembers() throws Exception {
        // as B: a new_dev for our group adds C
        addGroupWithPeer("Team", "team1");
        MsgObject newDev = message("new_dev", null, null);
        newDev.id = "team1";
        newDev.devices = Arrays.asList(new Device("Carol", "0A:00:00:00:00:03", "127.0.0.3"));
        // send blocks until our server has replied, so the member list is already updated when it
        // is checked.
        peer.send(ourPort, newDev);
        assertEquals(3, main.getGroupChat("team1").getMembers().size());
        // The new member's address is recorded from the device the message carried.
        assertEquals("127.0.0.3", main.activeIps.get("0A:00:00:00:00:03"));

        // as A: adding C's chat to the group
        peer.name = "Carol";
        // The peer now plays the third device; below, its MAC is mapped to loopback so our
        // messages to it reach the peer's server.
        peer.mac = "0A:00:00:00:00:03";
        connectPeer();
        main.activeIps.put("0A:00:00:00:00:03", "127.0.0.1");
        addGroupWithPeer("Ours", "ours1");
        openChat("Ours");
        activity.findViewById(R.id.add_btn).performClick();
        activity.findViewById(R.id.add_mem).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        View carol = findText(chooser.getWindow().getDecorView(), "Carol");
        // The name is text inside a clickable list item, so this climbs up to that item.
        while (!carol.isClickable())
            carol = (View) carol.getParent();
        carol.performClick();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Old and new members all live on loopback here, so the peer receives both the new_dev
        // notice and the group_info listing all three members.
        MsgObject told = peer.waitFor("new_dev");
        assertEquals("ours1", told.id);
        assertEquals("Carol", told.devices.get(0).getDeviceName());
        MsgObject info = peer.waitFor("group_info");
        assertEquals("ours1", info.group.getId());
        assertEquals(3, info.group.getMembers().size());

        // as C: group_info lists the group, and we can write to it
        MsgObject groupInfo = message("group_info", null, null);
        // A group_info from another device describes a group we belong to, and it should appear as
        // a row.
        GroupChat theirs = new GroupChat("Theirs");
        theirs.addMember(new Device("Peer", PEER_MAC, "127.0.0.1"));
        theirs.addMember(new Device(main.name, main.macAdd, main.ip));
        theirs.setID("theirs1");
        groupInfo.group = theirs;
        peer.send(ourPort, groupInfo);
        assertTrue(AppHost.waitFor(5000, new AppHost.Condition() {
            public boolean holds() {
                return row("Theirs") != null;
            }
        }));
        // Two back presses leave the open group chat before the new row is opened.
        activity.onBackPressed();
        activity.onBackPressed();
        openChat("Theirs");
        // Cleared so the wait below finds the new letter, not an earlier one.
        peer.received.clear();
        ((EditText) activity.findViewById(R.id.msg)).setText("hi team");
        activity.findViewById(R.id.send_btn).performClick();
        assertEquals("theirs1", peer.waitFor("letter").groupID);
    }

    @Test
    public void aPeersPictureIsFetchedAndShown() throws Exception {
        final File picture = new File(Environment.getExternalStorageDirectory(), "Peer/face.png");
        picture.getParentFile().mkdirs();
        // A 30x20 picture, so the fetched image can be told apart by its width.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Advertising a picture name makes our side send propicreq; the peer answers by sending
        // the file as PROPIC.
        peer.propic = "face.png";
        peer.onPropicRequest = new Runnable() {
            public void run() {
                peer.sendFiles(ourPort, "ProPic Request", "PROPIC", null, picture);
            }
        };
        connectPeer();
        assertNotNull(peer.waitFor("propicreq"));
        // The picture should be stored under Qiks/Images with its own name and shown on the peer's
        // row.
        final File stored = new File(Environment.getExternalStorageDirectory(), "Qiks/Images/face.png");
        assertTrue(AppHost.waitFor(10000, new AppHost.Condition() {
            public boolean holds() {
                return stored.length() == picture.length() && row("Peer").getImgBitmap().getWidth() == 30;
            }
        }));

        peer.name = "Plain";
        peer.mac = "0A:00:00:00:00:04";
        // With no picture advertised, the row's image is expected to be a square tile.
        peer.propic = "";
        peer.onPropicRequest = null;
        connectPeer();
        AppHost.idle(1500);
        android.graphics.Bitmap tile = row("Plain").getImgBitmap();
        assertEquals(tile.getWidth(), tile.getHeight());
    }

    @Test
    public void notificationsFollowTheSetting() throws Exception {
        connectPeer();
        String id = main.possibleChats.get(0).getId();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        peer.send(ourPort, message("letter", id, "quiet"));
        AppHost.idle(300);
        // setUp turned notifications off, so the first letter posts none; after turning them on,
        // the second posts one carrying its text.
        assertEquals(0, shadowOf(manager).size());
        main.devInfo.show_notification = true;
        peer.send(ourPort, message("letter", id, "loud"));
        AppHost.idle(300);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("loud", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }
}
