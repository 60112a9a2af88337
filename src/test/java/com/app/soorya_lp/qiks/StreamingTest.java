/*
 * Drives the app's streaming flow end to end under Robolectric. Each test launches to the main
 * screen and adds a one-to-one chat with a peer on 127.0.0.1. It then either picks videos through
 * the file chooser or feeds a "stream" message straight into onMsgReceived. Picked files are
 * checked three ways: the JSON message a local Server standing in for the peer receives, the bytes
 * fetched over HTTP from port 4011 (including Range requests), and the rows in the player's
 * playlist and the Streams tab. Static state on main is shared across tests and is reset in setUp.
 * ShadowMediaPlayer must be told about a URL before the player can open it.
 */
package com.app.soorya_lp.qiks;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.Fragments.Streams;
import com.app.soorya_lp.qiks.helpers.Device;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;
import com.dravania.pokhrel.filechooser.FileChooser;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import server_client.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Streaming: the chat's stream buttons, the HTTP server, received streams and the player. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    /**
     * The same address identifies the peer in the chat member, in the AddDevice call and as the
     * sender of messages built by received(), so all three resolve to one chat.
     */
    private static final String PEER_MAC = "0A:00:00:00:00:05";
    /**
     * The app is expected to serve picked files here with percent-encoded names. For example,
     * "clip one.mp4" becomes clip%20one.mp4 and "clip 100%.mp4" becomes clip%20100%25.mp4, as the
     * later assertions and playable calls require.
     */
    private static final String BASE = "http://127.0.0.1:4011/";
    /**
     * Filled by the peer Server's callback and read by the test's polling conditions, so the list
     * is synchronized.
     */
    private final List<String> peerGot = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Kept so playerControls can pause, stop and destroy the activity at its end.
     */
    private ActivityController<main> host;
    private main activity;
    private GroupChat chat;

    @Before
    public void setUp() {
        main.messagePort = AppHost.freePort();
        activity = (host = AppHost.launchToMain()).get();
        main.ip = "127.0.0.1";
        // Off by default so incoming streams play without a confirmation dialog; the
        // received-stream test turns it on to check that dialog.
        main.devInfo.remind_stream = false;
        // The mapper is static and would otherwise carry streams over from an earlier test into
        // this one's playlist and tab.
        main.streams_mapper.clear();
        chat = new GroupChat("Peer");
        chat.isGroup = false;
        chat.addMember(new Device("Peer", PEER_MAC, "127.0.0.1"));
        // The ID must be set before AddDevice. Its value is what the sent message's groupID is
        // compared against and what received() stamps on incoming messages.
        chat.setID(main.getAppropriateId(chat));
        // The row count is snapshotted because AddDevice's row can appear after the call returns;
        // the wait below fails setup if no new row shows up within five seconds.
        int rows = main.view.size();
        activity.AddDevice(chat, PEER_MAC);
        assertTrue(AppHost.waitFor(5000, () -> main.view.size() > rows));
    }

    /**
     * Writes size random bytes seeded by size, so each file's content is repeatable. The files go
     * in Movies, the folder pick() opens in the chooser.
     */
    private static File media(String name, int size) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    /** Lets the player's MediaPlayer open this address. */
    private static void playable(String url) {
        // The MediaInfo gives a 600000 ms duration and a zero preparation delay. URLs never
        // registered here make the shadow player fail, which is how broken.mp4 produces an error
        // in playerControls.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private void listenAsPeer() throws IOException {
        // Records each raw JSON message and answers "received"; file requests get an empty answer
        // because these tests send none.
        final Server peer = new Server(new Server.ServerListener() {
            public String onMsgReceived(String msg, String fileName, Server.ServerManager m) {
                peerGot.add(msg);
                return "received";
            }

            public String onFileRequestReceived(String msg, List<String> names, Server.FileRequestAcceptedListener l) {
                return "";
            }
        }, main.messagePort);
        // Started only by the tests that need to capture the outgoing stream notice; the
        // received-stream tests never send to the peer.
        AppHost.listen(peer);
    }

    private void openChat() {
        // The last row is the chat added in setUp, because setUp waited for the row count to grow.
        main.view.get(main.view.size() - 1).performClick();
        AppHost.idle(500);
    }

    private FileChooser openChooser(int button) {
        // The add button opens the attachment options, and the given button (vdo_stream or
        // music_stream) opens the chooser fragment the app registers under the tag "dialog".
        main.chat_fragment.getView().findViewById(R.id.add_btn).performClick();
        main.chat_fragment.getView().findViewById(button).performClick();
        AppHost.idle(500);
        return (FileChooser) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Streams videos picked in the chooser's Movies folder; gives that folder's file list. */
    private RecyclerView pick(String... names) {
        // The Movies folder card expands in place, and its inner recycler lists the files. Each
        // named row is clicked to select it, and OK starts the stream; the second idle gives the
        // server and player time to start.
        FileChooser chooser = openChooser(R.id.vdo_stream);
        ViewPager pager = (ViewPager) chooser.getView().findViewById(R.id.pager);
        assertEquals("VIDEOS", pager.getAdapter().getPageTitle(0));
        // The first child fragment is the single VIDEOS tab, whose view holds the folder cards.
        RecyclerView folders = (RecyclerView) chooser.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler);
        View folder = row(folders, R.id.header, "Movies");
        folder.performClick();
        RecyclerView files = (RecyclerView) folder.findViewById(R.id.recycler);
        for (String name : names)
            row(files, R.id.dir_name, name).performClick();
        chooser.getView().findViewById(R.id.ok).performClick();
        AppHost.idle(1000);
        return files;
    }

    private static List<String> rowNames(ViewGroup list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return names;
    }

    /**
     * Polls until the text is bound, because rows fill asynchronously. The child at the matching
     * index is returned, which is correct because rowNames reads children in layout order.
     */
    private static View row(final RecyclerView list, final int textId, final String text) {
        assertTrue(text, AppHost.waitFor(5000, () -> rowNames(list, textId).contains(text)));
        return list.getChildAt(rowNames(list, textId).indexOf(text));
    }

    /**
     * The Streams fragment's root view is its RecyclerView; null is returned if no such fragment
     * is attached.
     */
    private static RecyclerView streamsTab(main activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof Streams)
                return (RecyclerView) f.getView();
        return null;
    }

    private static LinearLayout playList() {
        return (LinearLayout) main.player_frag.getView().findViewById(R.id.list_container);
    }

    private static String playing() {
        return ((TextView) main.player_frag.getView().findViewById(R.id.playing_track)).getText().toString();
    }

    @Test
    public void streamFromAChatServesThePickedVideosTellsThePeerAndPlaysThem() throws Exception {
        listenAsPeer();
        media("clip one.mp4", 30000);
        media("b.mp4", 2000);
        // song.mp3 sits in Movies too, but the video chooser must leave it out, which is why the
        // files list below has exactly 2 items.
        media("song.mp3", 1000);
        playable(BASE + "clip%20one.mp4");
        playable(BASE + "b.mp4");
        openChat();

        // Opening and cancelling the music chooser first checks that it offers only a MUSIC tab,
        // and that a later video stream still works after a cancel.
        FileChooser chooser = openChooser(R.id.music_stream);
        ViewPager pager = (ViewPager) chooser.getView().findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("MUSIC", pager.getAdapter().getPageTitle(0));
        chooser.getView().findViewById(R.id.cancel).performClick();
        AppHost.idle(200);
        RecyclerView files = pick("clip one.mp4", "b.mp4");
        assertEquals(2, files.getAdapter().getItemCount());

        // Exactly one message reaches the peer: the stream notice carrying the chat's ID and both
        // encoded URLs.
        assertTrue(AppHost.waitFor(5000, () -> peerGot.size() == 1));
        MsgObject sent = new Gson().fromJson(peerGot.get(0), MsgObject.class);
        assertEquals("stream", sent.type);
        assertEquals(chat.getId(), sent.groupID);
        assertEquals(2, sent.urls.size());
        assertTrue(sent.urls.contains(BASE + "clip%20one.mp4"));
        assertTrue(sent.urls.contains(BASE + "b.mp4"));

        // Starting a stream opens the player expanded and full screen: the action bar is hidden
        // and FLAG_FULLSCREEN is set on the window.
        assertEquals(View.VISIBLE, main.player.getVisibility());
        assertFalse(main.player_frag.isMinimize);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        List<String> names = rowNames(playList(), R.id.player_name);
        assertEquals(2, names.size());
        assertTrue(names.contains("clip one.mp4") && names.contains("b.mp4"));

        RecyclerView tab = streamsTab(activity);
        // The first playlist entry plays first. The Streams tab lists the same names in the same
        // order. The playing row is tagged "playing" and the others "paused", and the first row
        // hides its previous button because nothing comes before it.
        assertTrue(AppHost.waitFor(3000, () -> names.get(0).equals(playing())));
        assertEquals(names, rowNames(tab, R.id.url_name));
        View first = tab.getChildAt(0), last = tab.getChildAt(1);
        assertEquals("playing", first.findViewById(R.id.play_pause).getTag());
        assertEquals("paused", last.findViewById(R.id.play_pause).getTag());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.previous).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.skip).getVisibility());
    }

    /**
     * Asserts the expected status, then returns null for 404 or the body otherwise. Content-Range
     * is derived from the request for the 30000-byte clip: "bytes=100-199" gives "bytes
     * 100-199/30000", and open-ended "bytes=29000-" gives "bytes 29000-29999/30000". The final
     * check ties the bytes read to Content-Length.
     */
    private static byte[] fetch(String url, String range, int code) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(3000);
        if (range != null)
            c.setRequestProperty("Range", range);
        assertEquals(code, c.getResponseCode());
        if (code == 404)
            return null;
        assertEquals("video/mp4", c.getContentType());
        if (range != null)
            assertEquals(range.replace("=", " ").replaceFirst("-$", "-29999") + "/30000", c.getHeaderField("Content-Range"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; )
                out.write(b, 0, n);
        }
        assertEquals(c.getContentLength(), out.size());
        return out.toByteArray();
    }

    @Test
    public void theAddressesServeThePickedFilesAndASecondStreamAddsMore() throws Exception {
        listenAsPeer();
        File clip = media("clip 100%.mp4", 30000);
        File c = media("c.mp4", 5000);
        playable(BASE + "clip%20100%25.mp4");
        playable(BASE + "c.mp4");
        openChat();
        pick("clip 100%.mp4");
        assertTrue(AppHost.waitFor(5000, () -> peerGot.size() == 1));
        String url = new Gson().fromJson(peerGot.get(0), MsgObject.class).urls.get(0);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), fetch(url, null, 200));
        // A connection is opened and left silent while the ranged requests run, so the server must
        // keep answering other clients while one sits idle.
        Socket idle = new Socket("127.0.0.1", 4011);
        byte[] part = fetch(url, "bytes=100-199", 206);
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(clip.toPath()), 100, 200), part);
        part = fetch(url, "bytes=29000-", 206);
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(clip.toPath()), 29000, 30000), part);
        idle.close();
        // c.mp4 exists on disk but has not been picked yet, so the server must refuse it just like
        // a file that does not exist.
        fetch(BASE + "c.mp4", null, 404);
        fetch(BASE + "nothing.mp4", null, 404);

        // A second stream adds c.mp4 while the first clip stays served, and both lists append in
        // pick order rather than replacing.
        pick("c.mp4");
        assertArrayEquals(Files.readAllBytes(c.toPath()), fetch(BASE + "c.mp4", null, 200));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), fetch(url, null, 200));
        assertEquals(Arrays.asList("clip 100%.mp4", "c.mp4"), rowNames(playList(), R.id.player_name));
        assertEquals(Arrays.asList("clip 100%.mp4", "c.mp4"), rowNames(streamsTab(activity), R.id.url_name));
    }

    private String received(String... names) {
        MsgObject m = new MsgObject();
        m.type = "stream";
        m.groupID = chat.getId();
        m.sender = new Device("Peer", PEER_MAC, "127.0.0.1");
        m.urls = new ArrayList<>();
        for (String name : names)
            m.urls.add("http://127.0.0.9:4011/" + name);
        return activity.onMsgReceived(new Gson().toJson(m), null, null);
    }

    @Test
    public void aStreamFromThePeerPlaysItsAddressesAndReplaysWhenTheChatOpens() {
        playable("http://127.0.0.9:4011/movie.mp4");
        playable("http://127.0.0.9:4011/tune.mp3");
        // A stream for a chat that is not open must leave the player hidden; opening the chat
        // replays what was received.
        received("movie.mp4");
        AppHost.idle(500);
        assertEquals(View.GONE, main.player.getVisibility());
        openChat();
        assertEquals(View.VISIBLE, main.player.getVisibility());
        assertEquals(Collections.singletonList("movie.mp4"), rowNames(playList(), R.id.player_name));
        assertTrue(AppHost.waitFor(3000, () -> "movie.mp4".equals(playing())));

        // A second message while the chat is open appends to the existing playlist instead of
        // restarting it.
        received("tune.mp3");
        AppHost.idle(500);
        assertEquals(Arrays.asList("movie.mp4", "tune.mp3"), rowNames(playList(), R.id.player_name));
        assertEquals(Arrays.asList("movie.mp4", "tune.mp3"), rowNames(streamsTab(activity), R.id.url_name));

        // remind stream on: the user is asked first
        main.devInfo.remind_stream = true;
        // With the reminder on, the song is held back until the dialog's positive button is
        // pressed, so the count moves from 2 to 3 only after the click.
        playable("http://127.0.0.9:4011/song.mp3");
        received("song.mp3");
        AppHost.idle(500);
        assertEquals(2, playList().getChildCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);
        assertEquals(3, playList().getChildCount());
    }

    @Test
    public void playerControls() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the shadow creates is collected, so the test can check after reload
        // that the previous one reached END.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        playable("http://127.0.0.9:4011/a.mp4");
        playable("http://127.0.0.9:4011/b.mp4");
        openChat();
        // broken.mp4 is never registered with ShadowMediaPlayer, so selecting it later makes
        // playback fail.
        received("a.mp4", "b.mp4", "broken.mp4");
        assertTrue(AppHost.waitFor(3000, () -> "a.mp4".equals(playing())));
        View v = main.player_frag.getView();
        TextView show = (TextView) v.findViewById(R.id.playlist_btn);
        // The button toggles the playlist and its own label between "Hide Playlist" and "Show
        // Playlist".
        show.performClick();
        assertEquals(View.VISIBLE, playList().getVisibility());
        assertEquals("Hide Playlist", show.getText().toString());
        show.performClick();
        assertEquals(View.GONE, playList().getVisibility());
        assertEquals("Show Playlist", show.getText().toString());

        show.performClick();
        // Choosing a playlist row hides the playlist and switches playback, moving the "playing"
        // tag to that row in the Streams tab. The middle row shows both previous and skip.
        playList().getChildAt(1).performClick();
        assertEquals(View.GONE, playList().getVisibility());
        assertTrue(AppHost.waitFor(3000, () -> "b.mp4".equals(playing())));
        RecyclerView tab = streamsTab(activity);
        assertEquals("paused", tab.getChildAt(0).findViewById(R.id.play_pause).getTag());
        assertEquals("playing", tab.getChildAt(1).findViewById(R.id.play_pause).getTag());
        assertEquals(View.VISIBLE, tab.getChildAt(1).findViewById(R.id.previous).getVisibility());
        assertEquals(View.VISIBLE, tab.getChildAt(1).findViewById(R.id.skip).getVisibility());

        // Reload rebuilds the same three-entry list, ends the old player and starts again from the
        // first entry.
        MediaPlayer before = players.get(players.size() - 1);
        v.findViewById(R.id.reload).performClick();
        AppHost.idle(300);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "broken.mp4"), rowNames(playList(), R.id.player_name));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        assertTrue(AppHost.waitFor(3000, () -> "a.mp4".equals(playing())));

        View expand = v.findViewById(R.id.expand);
        // The loop runs twice so minimize and expand are proven repeatable. Back minimizes the
        // player and restores the action bar and normal window; expand returns it to full height
        // and full screen.
        for (int i = 0; i < 2; i++) {
            activity.onBackPressed();
            AppHost.idle(300);
            assertTrue(main.player_frag.isMinimize);
            assertEquals(View.GONE, v.findViewById(R.id.player_parent).getVisibility());
            assertTrue(activity.getSupportActionBar().isShowing());
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
            assertTrue("pass " + i, expand.isShown());
            expand.performClick();
            AppHost.idle(300);
            assertFalse(main.player_frag.isMinimize);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.findViewById(R.id.player_parent).getLayoutParams().height);
            assertEquals(View.VISIBLE, v.findViewById(R.id.player_parent).getVisibility());
            assertFalse(activity.getSupportActionBar().isShowing());
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        }

        show.performClick();
        // The unregistered entry fails, and the player shows its error text in place of a track
        // name.
        playList().getChildAt(2).performClick();
        assertTrue(AppHost.waitFor(3000, () -> "Some Error Occured".equals(playing())));

        // a touch on the player, then the app is left before the player expands again
        v.findViewById(R.id.player_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The activity is destroyed right after a touch on the player, then the test idles 3.5 s.
        // There is no assertion, so the test fails only if something thrown after destruction
        // reaches it.
        host.pause().stop().destroy();
        AppHost.idle(3500);
    }
}
