/*
 * Exercises main through Intro and its real fragments: the tabs and network state, the IP button,
 * group creation, opening and closing a chat, the profile and help screens, the file tabs, and
 * chat history after a restart. Shared helpers build state the way the app does. peerChat makes a
 * one-to-one chat with a single loopback member, addChat hands it to main.AddDevice and waits for
 * main.view to grow, and letter wraps an incoming text in a SaveMsgObj. findText searches visible
 * views for exact text and is also used by PeersTest. Much of main's state is static, so setUp
 * resets the intro flag and picks a fresh message port before each test.
 */
package com.app.soorya_lp.qiks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.soorya_lp.qiks.Activities.Intro;
import com.app.soorya_lp.qiks.Activities.description;
import com.app.soorya_lp.qiks.Activities.help;
import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.Fragments.Received;
import com.app.soorya_lp.qiks.Fragments.Send;
import com.app.soorya_lp.qiks.helpers.Device;
import com.app.soorya_lp.qiks.helpers.FileLog;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;
import com.app.soorya_lp.qiks.msgSaving.SaveMsgObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import GUI.chatItemView;
import ips.connections;
import ips.getIpStuffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main activity's jobs, through Intro and the real fragments. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The peer's MAC, shared by peerChat and letter so the chat and its messages refer to the same
     * device.
     */
    private static final String PEER_MAC = "0A:00:00:00:00:02";

    @Before
    public void setUp() {
        // Static, so it is reset explicitly before every test.
        Intro.isFamiliarWithApp = false;
        main.messagePort = AppHost.freePort();
    }

    /** Finds a visible TextView with exactly this text below root. */
    static TextView findText(View root, String text) {
        // Depth-first in child order; a view that is not VISIBLE hides its whole subtree, and the
        // first exact match wins.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    static GroupChat peerChat(String name) {
        GroupChat chat = new GroupChat(name);
        chat.isGroup = false;
        chat.addMember(new Device(name, PEER_MAC, "127.0.0.1"));
        // The id comes from main, so it matches the id the app would give the same chat.
        chat.setID(main.getAppropriateId(chat));
        return chat;
    }

    /** Adds the chat as the app does and waits for its row. */
    static chatItemView addChat(GroupChat chat) {
        // Counts rows first; the single member's MAC is passed through the static main.c
        // reference.
        int rows = main.view.size();
        ((main) main.c).AddDevice(chat, chat.getMembers().get(0).getMacAddress());
        assertTrue(AppHost.waitFor(5000, () -> main.view.size() > rows));
        // Takes the new row to be the last entry of main.view.
        return main.view.get(main.view.size() - 1);
    }

    static SaveMsgObj letter(String groupID, String text) {
        MsgObject m = new MsgObject();
        m.type = "letter";
        m.message = text;
        m.groupID = groupID;
        m.sender = new Device("Peer", PEER_MAC, "127.0.0.1");
        return new SaveMsgObj(true, false, m);
    }

    @Test
    public void startShowsTheTabsAndTheConnectionState() {
        main activity = AppHost.launchToMain().get();
        assertEquals("Qiks", activity.getTitle().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Four tabs in this order; tabs 1 and 2 are the Send and Received pages that the file-tab
        // test selects.
        assertEquals(4, tabs.getTabCount());
        String[] names = {"Chats", "Sent", "Received", "Streams"};
        for (int i = 0; i < 4; i++)
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        TextView state = (TextView) activity.findViewById(R.id.ntwk_description);
        ImageView wifi = (ImageView) activity.findViewById(R.id.Wifi);
        assertEquals("Your are not connected to any network", state.getText().toString());
        assertEquals(R.drawable.wifi_off, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        // While disconnected a popup window is showing; the connection callback below should
        // dismiss it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Calls the listener directly, as if the network check had succeeded, which should flip
        // both the text and the icon.
        getIpStuffs.connectionListener.onConnectionStatusReceived(true);
        AppHost.idle(200);
        assertEquals("No device is Connected in this network", state.getText().toString());
        assertEquals(R.drawable.wifi, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void ipButtonShowsTheAddress() {
        main activity = AppHost.launchToMain().get();
        main.ip = "127.0.0.1";
        activity.findViewById(R.id.ip_btn).performClick();
        AppHost.idle(500);
        // Searches from the decor view, so the text is found wherever in the window it appears.
        assertNotNull(findText(activity.getWindow().getDecorView(), "Your IP: 127.0.0.1"));
    }

    @Test
    public void createGroupAddsARowWithThisDeviceAsMember() {
        main activity = AppHost.launchToMain().get();
        main.macAdd = "0A:00:00:00:00:01";
        main.ip = "127.0.0.1";
        activity.findViewById(R.id.add_grp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty name creates no chat.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(1000);
        assertEquals(0, main.possibleChats.size());

        activity.findViewById(R.id.add_grp).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.grp_name)).setText("Friends");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Creation may finish later, so this waits for the list to hold one chat.
        assertTrue(AppHost.waitFor(5000, () -> main.possibleChats.size() == 1));
        GroupChat group = main.possibleChats.get(0);
        assertTrue(group.isGroup);
        assertEquals(1, group.getMembers().size());
        // The only member is this device, identified by the MAC set above.
        assertEquals(main.macAdd, group.getMembers().get(0).getMacAddress());
        chatItemView row = main.view.get(0);
        assertEquals("Friends", row.name.getText().toString());
        assertEquals("Online", row.info.getText().toString());
        assertNotNull(row.getImgBitmap());
    }

    @Test
    public void openingAChatDrawsItsMessagesAndBackClosesIt() {
        main activity = AppHost.launchToMain().get();
        GroupChat chat = peerChat("Peer");
        chatItemView row = addChat(chat);
        // Adds the letter straight to main's per-chat list, then asks the group fragment to
        // recount the unseen messages.
        main.chatMessages.get(chat.getId()).add(letter(chat.getId(), "hello there"));
        main.grp_frag.setMsgCount(chat.getId());
        AppHost.idle(200);
        assertEquals("1 New Messages", row.info.getText().toString());

        // Opening the chat should show the chat fragment, set the action bar title and
        // ACTIVE_GRP_ID, draw the letter and clear the unseen count.
        row.performClick();
        AppHost.idle(500);
        assertEquals(View.VISIBLE, main.chat_frag.getVisibility());
        assertEquals("Peer", activity.getSupportActionBar().getTitle().toString());
        assertEquals(chat.getId(), main.ACTIVE_GRP_ID);
        assertNotNull(findText(main.chat_frag, "hello there"));
        assertEquals(0, row.getUnSeenCount());

        // Back closes the chat rather than the activity.
        activity.onBackPressed();
        AppHost.idle(200);
        assertEquals(View.GONE, main.chat_frag.getVisibility());
        assertNull(main.ACTIVE_GRP_ID);
        assertEquals("Qiks", activity.getTitle().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void profileIsSavedAndLoadedAgainAndHelpTogglesPanels() throws IOException {
        main activity = AppHost.launchToMain().get();
        shadowOf(activity).clickMenuItem(R.id.profile);
        description profile = AppHost.started(activity, description.class);
        ((EditText) profile.findViewById(R.id.name)).setText("Someone else");
        // Cancel finishes the profile screen without changing the stored name.
        profile.findViewById(R.id.cancel_btn).performClick();
        assertTrue(profile.isFinishing());
        assertFalse("Someone else".equals(main.devInfo.name));

        shadowOf(activity).clickMenuItem(R.id.profile);
        profile = AppHost.started(activity, description.class);
        ((EditText) profile.findViewById(R.id.name)).setText("My Phone");
        ((CheckBox) profile.findViewById(R.id.remind_file)).setChecked(false);
        ((CheckBox) profile.findViewById(R.id.remind_stream)).setChecked(false);
        ((CheckBox) profile.findViewById(R.id.notification)).setChecked(false);
        // OK applies at once: devInfo.name changes before any relaunch.
        profile.findViewById(R.id.ok_btn).performClick();
        assertEquals("My Phone", main.devInfo.name);

        // Clearing devInfo and relaunching makes main read the profile back from storage.
        main.devInfo = null;
        AppHost.launchToMain();
        assertEquals("My Phone", main.devInfo.name);
        assertEquals("My Phone", main.name);
        assertFalse(main.devInfo.remind_file);
        assertFalse(main.devInfo.remind_stream);
        assertFalse(main.devInfo.show_notification);

        // the file lies on shared storage: another type written there is not taken as the profile
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(android.os.Environment.getExternalStorageDirectory(), "Qiks/.SysFiles/dev.ser")))) {
            out.writeObject(new java.util.Date());
        }
        main.devInfo = null;
        AppHost.launchToMain();
        // With a foreign object in the profile file, the name falls back to
        // connections.getDeviceName().
        assertEquals(connections.getDeviceName(), main.name);

        shadowOf(activity).clickMenuItem(R.id.help);
        help h = AppHost.started(activity, help.class);
        int[][] panels = {{R.id.use_help, R.id.how_to_use_panel}, {R.id.create_join, R.id.help_create_join_panel},
                {R.id.stream_media, R.id.help_stream_media_panel}, {R.id.send_file, R.id.help_send_file_panel},
                {R.id.create_group, R.id.help_create_group_panel}};
        // Each pair is a button and its panel: hidden at first, shown by one click and hidden
        // again by the next.
        for (int[] p : panels) {
            assertEquals(View.GONE, h.findViewById(p[1]).getVisibility());
            h.findViewById(p[0]).performClick();
            assertEquals(View.VISIBLE, h.findViewById(p[1]).getVisibility());
            h.findViewById(p[0]).performClick();
            assertEquals(View.GONE, h.findViewById(p[1]).getVisibility());
        }
    }

    @Test
    public void sentAndReceivedTabsListTheFiles() {
        FileLog sent = new FileLog();
        sent.name = "holiday.jpg";
        sent.FilePath = "/sdcard/DCIM/holiday.jpg";
        sent.CreatedDate = "2026-12-18";
        sent.grp_name = "Peer";
        FileLog received = new FileLog();
        received.name = "notes.pdf";
        received.FilePath = "/sdcard/Qiks/PDFs/notes.pdf";
        received.CreatedDate = "2026-12-17";
        received.grp_name = "Friends";
        // The logs go into main's static lists before launch, so the tabs should list them when
        // they are first built.
        main.sendFiles.add(sent);
        main.receivedFiles.add(received);
        main activity = AppHost.launchToMain().get();
        PeersTest.assertTabShows(activity, 1, Send.class, "holiday.jpg", "2026-12-18", "Peer");
        PeersTest.assertTabShows(activity, 2, Received.class, "notes.pdf", "2026-12-17", "Friends");
    }

    @Test
    public void historyComesBackAfterARestart() throws IOException {
        // Keeps the controller so the activity can be taken through pause, stop and destroy like a
        // real close.
        ActivityController<main> controller = AppHost.launchToMain();
        GroupChat chat = peerChat("Peer");
        addChat(chat);
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "Qiks/Files/report.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("report".getBytes());
        }
        SaveMsgObj fileMsg = letter(chat.getId(), "report.txt");
        // Turns the letter into a file message pointing at the real file written above; ListenerID
        // is the chat id with _0 appended.
        fileMsg.msgObject.type = "FILE";
        fileMsg.msgObject.altname = "report.txt";
        fileMsg.msgObject.file = file.getPath();
        fileMsg.ListenerID = chat.getId() + "_0";
        main.chatMessages.get(chat.getId()).add(letter(chat.getId(), "see you"));
        main.chatMessages.get(chat.getId()).add(fileMsg);
        // Destroying main should save the history; clearing the in-memory map afterwards means
        // anything shown next came from storage.
        controller.pause().stop().destroy();

        main.chatMessages.clear();
        AppHost.launchToMain();
        // Re-adding the same chat after the relaunch and opening it should bring back both saved
        // messages, with the file message marked as downloaded.
        addChat(chat).performClick();
        AppHost.idle(500);
        assertEquals(2, main.chatMessages.get(chat.getId()).size());
        assertNotNull(findText(main.chat_frag, "see you"));
        assertNotNull(findText(main.chat_frag, "report.txt"));
        assertNotNull(findText(main.chat_frag, "Downloaded Completed"));
    }
}
