/*
 * Runs the app's own Server on main.messagePort as a fake peer, connects main to it with
 * ConnectDevice, then shares local files into ActionActivity. The files go through ACTION_SEND and
 * ACTION_SEND_MULTIPLE intents, one of them a content URI resolved by a registered provider. The
 * test checks that every byte arrives and that main.sendFiles logs each file under the peer's
 * group name. It also checks that the Send tab lists the files and that cancelling the dialog
 * sends and logs nothing. The list of what the peer received is filled on server threads and
 * polled from the test thread.
 */
package com.app.soorya_lp.qiks;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.app.soorya_lp.qiks.Activities.ActionActivity;
import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.Fragments.Send;
import com.app.soorya_lp.qiks.helpers.FileLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import GUI.chatItemView;
import ips.ConnectDevice;
import server_client.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Files shared from other apps reach the chats picked in ActionActivity's dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    static final String PEER_MAC = "0A:00:00:00:00:07";

    /**
     * The peer: the app's own Server on main.messagePort that answers a connection request, accepts
     * file requests and records what arrives (messages, or the paths files are written to).
     */
    static List<String> listenAsPeer() throws IOException {
        // Synchronized because the server's callbacks add to it from their own threads while the
        // test reads it.
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());
        final Server peer = new Server(new Server.ServerListener() {
            public String onMsgReceived(String msg, String fileName, Server.ServerManager m) {
                // A message that carries a file is recorded by the path it was written to, so
                // later checks can open that file.
                got.add(fileName != null ? fileName : msg);
                // A message containing a "connection" key gets a sender reply naming the device
                // "Peer" with PEER_MAC and group peer1. Any other message is answered "received".
                return msg.contains("\"connection\"") ? "{\"sender\":{\"devName\":\"Peer\",\"macAdd\":\"" + PEER_MAC
                        + "\",\"ip\":\"127.0.0.1\",\"propic\":\"\"},\"groupID\":\"peer1\"}" : "received";
            }

            public String onFileRequestReceived(String msg, List<String> names, final Server.FileRequestAcceptedListener l) {
                got.add(msg);
                // The acceptance runs on a new thread, so it is not made from inside this
                // callback; the method itself returns null.
                new Thread(new Runnable() {
                    public void run() {
                        l.onFileRequestAccepted(true);
                    }
                }).start();
                return null;
            }
        }, main.messagePort);
        AppHost.listen(peer);
        return got;
    }

    /**
     * Depth-first search of the view tree, returning the first chatItemView in child order whose
     * name text equals name, or null if there is none.
     */
    static chatItemView findRow(View root, String name) {
        if (root instanceof chatItemView && name.equals(((chatItemView) root).name.getText().toString()))
            return (chatItemView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                chatItemView v = findRow(((ViewGroup) root).getChildAt(i), name);
                if (v != null)
                    return v;
            }
        return null;
    }

    private static File file(String name, int size) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        // Seeding with the size makes each file's content repeatable. The sizes used here (3000,
        // 7000, 9000, 20000) all differ, so each file's bytes differ too.
        new Random(size).nextBytes(b);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    /** Shares the intent to ActionActivity, picks the peer's chat when pick, and presses the button. */
    private static ActionActivity share(Intent intent, boolean pick, int button) {
        // setup() takes the activity through create, start and resume, so the chat-picking dialog
        // already exists when the next line runs.
        ActionActivity a = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (pick)
            findRow(dialog.getWindow().getDecorView(), "Peer").performClick();
        dialog.getButton(button).performClick();
        AppHost.idle(100);
        // Both the positive and the negative button are expected to close the activity.
        assertTrue(a.isFinishing());
        return a;
    }

    private static void assertArrived(final List<String> got, final File f) throws IOException {
        assertTrue(AppHost.waitFor(10000, new AppHost.Condition() {
            public boolean holds() {
                // Iterates a snapshot because server threads may add entries during the loop.
                for (String p : got.toArray(new String[0]))
                    if (p.endsWith("/" + f.getName()) && new File(p).length() == f.length())
                        return true;
                return false;
            }
        }));
        // Each received copy with the same name must equal the source byte for byte.
        for (String p : got.toArray(new String[0]))
            if (p.endsWith("/" + f.getName()))
                assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(p).toPath()));
    }

    @Test
    public void sharedFilesReachThePickedChatAndCancelSendsNothing() throws Exception {
        // The port is chosen before main launches, so main and the fake peer use the same port.
        main.messagePort = AppHost.freePort();
        ActivityController<main> host = AppHost.launchToMain();
        main.ip = "127.0.0.2";
        main.macAdd = "0A:00:00:00:00:01";
        final List<String> got = listenAsPeer();
        new Thread(new Runnable() {
            public void run() {
                new ConnectDevice().sendConnectionRequest("127.0.0.1");
            }
        }).start();
        assertTrue(AppHost.waitFor(5000, new AppHost.Condition() {
            public boolean holds() {
                // One entry in main.view means the peer's connection reply was handled.
                return main.view.size() == 1;
            }
        }));
        final File one = file("one.txt", 3000), two = file("two.jpg", 20000), three = file("three.pdf", 7000),
                four = file("four.mp3", 9000);
        ShadowContentResolver.registerProviderInternal("test.media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                // The columns are whatever projection the caller asked for, so the single value
                // fills the first requested column.
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[]{four.getPath()});
                return c;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });

        ((TabLayout) host.get().findViewById(R.id.tabs)).getTabAt(1).select();
        // Main is paused while ActionActivity is in front, and resumed only before its Send tab is
        // checked.
        host.pause();
        share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(one)), true,
                DialogInterface.BUTTON_POSITIVE);
        assertArrived(got, one);
        // Mixes two file URIs with one content URI, so both kinds of stream are handled in a
        // single share.
        share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(Uri.fromFile(two), Uri.fromFile(three), Uri.parse("content://test.media/audio/4")))),
                true, DialogInterface.BUTTON_POSITIVE);
        for (File f : new File[]{two, three, four})
            assertArrived(got, f);
        List<String> sent = new ArrayList<>();
        // Each log entry becomes "name group"; the peer's group name is "Peer", taken from its
        // connection reply.
        for (FileLog l : main.sendFiles)
            sent.add(l.name + " " + l.grp_name);
        assertTrue(sent.containsAll(Arrays.asList("one.txt Peer", "two.jpg Peer", "three.pdf Peer", "four.mp3 Peer")));
        host.resume();
        PeersTest.assertTabShows(host.get(), 1, Send.class, "one.txt", "two.jpg", "three.pdf", "four.mp3");

        // Counts are taken before the cancelled share so they can be compared after it.
        int before = got.size(), logged = main.sendFiles.size();
        share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(one)), true,
                DialogInterface.BUTTON_NEGATIVE);
        // The wait gives any send that started by mistake time to reach the peer before the counts
        // are compared.
        AppHost.idle(2000);
        assertEquals(logged, main.sendFiles.size());
        assertEquals(before, got.size());
    }
}
