/*
 * Shows how friends can join. If main.ip is null, the no-network panel is shown; otherwise the
 * screen names the connected Wi-Fi network and fills a URL from main.ip and main.streamPort.
 */
package com.app.soorya_lp.qiks.Activities;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.soorya_lp.qiks.R;

public class share extends AppCompatActivity {
    LinearLayout create_join;
    LinearLayout no_net;
    TextView net_name;
    EditText url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        create_join=(LinearLayout)findViewById(R.id.help_create_join_panel);
        no_net=(LinearLayout)findViewById(R.id.no_net);
        // The create/join help panel is forced visible here, whatever the layout's default.
        create_join.setVisibility(View.VISIBLE);
        url=(EditText)findViewById(R.id.url);
        net_name=(TextView)findViewById(R.id.network_name);
        // A null main.ip is the only no-network test here. With an ip set, no_net keeps its layout
        // state.
        if(main.ip==null)
            no_net.setVisibility(View.VISIBLE);
        else{
            WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
            // getSSID usually returns the network name wrapped in double quotes, and those quotes
            // then appear in the message.
            WifiInfo info = wifiManager.getConnectionInfo ();
            net_name.setText("Your friends must be conncted to "+info.getSSID()+" wifi network");
            // Builds the address friends open, on the stream port.
            url.setText("http://"+main.ip+":"+main.streamPort);
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up goes back to main as it was, which started this screen.
        finish();
        return true;
    }
}
