/*
 * Drives main's hotspot panel, its IP search dialog, a subnet scan and the share screen under
 * Robolectric. setUp gives each test a fresh message port before launching main, then fixes this
 * device's address and MAC in main's static fields. connectWifi fakes a completed Wi-Fi connection
 * through the WifiManager shadow. The tests that expect traffic collect raw messages with
 * ShareInTest.listenAsPeer and count the connection requests among them.
 */
package com.app.soorya_lp.qiks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.Activities.share;
import com.app.soorya_lp.qiks.Fragments.group_list_frag;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;

import ips.ConnectDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hotspot panel, the IP search and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class HotspotAndSearchTest {

    private main activity;

    @Before
    public void setUp() {
        // A port the OS has just handed out, set before launch so this test's server does not
        // collide with one a previous test left listening.
        main.messagePort = AppHost.freePort();
        activity = AppHost.launchToMain().get();
        // Set after the launch, so these are the values in force for the rest of the test.
        main.ip = "127.0.0.2";
        main.macAdd = "0A:00:00:00:00:01";
    }

    /** Wi-Fi connected to TestNet with this device at 127.0.0.2 and the gateway at 127.0.0.1. */
    private static void connectWifi() throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("TestNet");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    private static int connectionRequests(List<String> got) {
        int n = 0;
        // Loops over an array copy, so messages the listener adds meanwhile do not disturb the
        // count; a message counts once if it holds the quoted word connection anywhere.
        for (String m : got.toArray(new String[0]))
            n += m.contains("\"connection\"") ? 1 : 0;
        return n;
    }

    private void assertIcon(int res) {
        // Gives the main looper time to run before reading which drawable resource the button now
        // shows.
        AppHost.idle(600);
        assertEquals(res, shadowOf(group_list_frag.float_btn.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hotspotPanelTogglesOpensSettingsAndJoinsTheGatewayOnceConnected() throws Exception {
        final List<String> got = ShareInTest.listenAsPeer();
        View panel = activity.findViewById(R.id.hotsoptPanel);
        TextView state = (TextView) activity.findViewById(R.id.hotspot_state);
        assertEquals("Not connected", state.getText().toString());
        activity.findViewById(R.id.hotspot).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertIcon(R.drawable.minus);
        activity.findViewById(R.id.hotspot).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertIcon(R.drawable.add);

        activity.findViewById(R.id.hotspot_make).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the intent
        // started by the join button.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.settings.TetherSettings", started.getComponent().getClassName());
        activity.findViewById(R.id.hotspot_join).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Not shown: a connection only refreshes the state line.
        connectWifi();
        // Only the state line should change; after 2.5 s nothing has reached the listener.
        activity.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        AppHost.idle(2500);
        assertEquals("Connected to \"TestNet\"", state.getText().toString());
        assertEquals(0, got.size());

        // Opening the panel and then announcing a Wi-Fi state change should close the panel and
        // send exactly one connection request, which adds one chat row.
        activity.findViewById(R.id.hotspot).performClick();
        activity.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        AppHost.idle(200);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(AppHost.waitFor(5000, new AppHost.Condition() {
            public boolean holds() {
                return main.view.size() == 1;
            }
        }));
        assertEquals(1, connectionRequests(got));
        // The request goes out once this device's address on the new network is known.
        JSONObject sender = new JSONObject(got.get(0)).getJSONObject("sender");
        // The "null" default and String.valueOf make a missing ip and a null main.ip compare
        // equal, so this checks that the two agree.
        assertEquals(String.valueOf(main.ip), sender.optString("ip", "null"));
    }

    private static void search(View button, String text, boolean checkPrefill) {
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) dialog.findViewById(R.id.grp_name);
        if (checkPrefill)
            assertEquals("127.0.0.", field.getText().toString());
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
    }

    @Test
    public void ipSearchConnectsToAnAddressThatAnswersAndSkipsAMalformedOne() throws Exception {
        final List<String> got = ShareInTest.listenAsPeer();
        View button = activity.findViewById(R.id.search);
        // The malformed address goes first; only the well-formed one may produce a connection
        // request, so the count below is one.
        search(button, "127.0.0:1", true);
        search(button, "127.0.0.1", false);
        assertTrue(AppHost.waitFor(15000, new AppHost.Condition() {
            public boolean holds() {
                return main.view.size() == 1;
            }
        }));
        assertEquals("Peer", main.possibleChats.get(0).getGroupName());
        assertEquals(1, connectionRequests(got));
    }

    @Test
    public void aSubnetScanLeavesNoThreadsBehind() throws Exception {
        // Counts threads named pool- before the scan; the wait passes once the scan's pools have
        // ended and the count is back to this value or below it.
        final int pools = AppHost.poolThreads();
        new ConnectDevice().execute(activity);
        assertTrue(AppHost.waitFor(20000, new AppHost.Condition() {
            public boolean holds() {
                return AppHost.poolThreads() <= pools;
            }
        }));
    }

    @Test
    public void shareScreenShowsTheNetworkAndAddressOrNoNetwork() throws Exception {
        connectWifi();
        activity.findViewById(R.id.share).performClick();
        share s = AppHost.started(activity, share.class);
        assertTrue(((TextView) s.findViewById(R.id.network_name)).getText().toString().contains("TestNet"));
        // The expected address is built from main.ip as set in setUp.
        assertEquals("http://127.0.0.2:4011", ((TextView) s.findViewById(R.id.url)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.no_net).getVisibility());

        // With no address, the share screen shows its no-network view instead.
        main.ip = null;
        activity.findViewById(R.id.share).performClick();
        s = AppHost.started(activity, share.class);
        assertEquals(View.VISIBLE, s.findViewById(R.id.no_net).getVisibility());
    }
}
