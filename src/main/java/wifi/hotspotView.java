package wifi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.soorya_lp.qiks.R;

import ips.getIpStuffs;

/**
 * Panel with two actions, make a hotspot and join a network, and a line with the Wi-Fi state.
 */
public class hotspotView extends LinearLayout {

    private hotspotListener listener;
    private WifiManager wifiManager;
    private TextView state;

    public interface hotspotListener {
        void onFullyConnected(DhcpInfo info);
    }

    public hotspotView(Context context) {
        super(context);
    }

    public hotspotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHotspotListener(hotspotListener listener) {
        this.listener = listener;
    }

    public void execute() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.hotspot_view, this, true);
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        state = (TextView) v.findViewById(R.id.hotspot_state);
        v.findViewById(R.id.hotspot_make).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
                getContext().startActivity(intent);
            }
        });
        v.findViewById(R.id.hotspot_join).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        showState();
    }

    /**
     * Called on hotspot and Wi-Fi state changes. Once the shown panel sees Wi-Fi connected with an
     * address, it hides itself, reports the DHCP info and brings this device up on the network.
     */
    public void close(String action) {
        if (showState() && getVisibility() == VISIBLE) {
            setVisibility(GONE);
            // Queued first, so the gateway search sends this device's new address.
            new getIpStuffs().execute(getContext());
            if (listener != null)
                listener.onFullyConnected(wifiManager.getDhcpInfo());
        }
    }

    private boolean showState() {
        WifiInfo info = wifiManager.getConnectionInfo();
        boolean connected = info.getIpAddress() != 0 && info.getSupplicantState() == SupplicantState.COMPLETED;
        state.setText(connected ? "Connected to " + info.getSSID() : "Not connected");
        return connected;
    }
}
