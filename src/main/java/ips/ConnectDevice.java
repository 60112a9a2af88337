/*
 * Scans the local /24 subnet for reachable hosts and sends each one a JSON "connection" request
 * describing this device, so that replying devices become one-to-one chats. The subnet prefix
 * comes from the static main.ip, so that value must be set before this task runs, or the substring
 * throws. The scan is split into 51 host ranges, each handled by a Scanner on a fixed thread pool.
 * A Scanner pings every address in its range and, on success, records the address in main.activeIP
 * and sends the request. Each reply arrives in device_connectors, which registers the device
 * through main and marks its chat online.
 */
package ips;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.helpers.DefaultConnections;
import com.app.soorya_lp.qiks.helpers.Device;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import server_client.client;

public class ConnectDevice extends AsyncTask<Context, Void, Void>
{
    private Context context;
    private String LOG_TAG = "ConnectionDevice";
    /**
     * Set to 0 once onPostExecute runs.
     */
    private static int count = 1;

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... contexts)
    {
        context = contexts[0];

        try
        {
            // Only submits the scan tasks and returns, so onPostExecute can run while the pings
            // are still in progress.
            getActiveDevices();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        count = 0;
    }

    private void getActiveDevices() throws  IOException
    {
        System.out.println("Local HostAddress: " + main.ip);

        int thread = 51;
        // 255/51 = 5, so thread i1 covers hosts i1*5+1 to i1*5+5: thread 0 scans .1 to .5 and
        // thread 50 scans .251 to .255. Host .0 is never scanned.
        int hostsPerThread = 255/thread;
        String ipAdd = main.ip.substring(0,main.ip.lastIndexOf(".")) + ".";


        /**
         * -------------------------------------------------------------------
         * Creating a thread pool for scanning devices in the same n/w
         */

        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(thread);

        for(int i1= 0; i1 < thread; i1++)
        {
            executor.execute(new Scanner(ipAdd, i1*hostsPerThread+1 , i1*hostsPerThread+ hostsPerThread));
        }
        // The queued scans still run; the pool's threads end once they are done.
        executor.shutdown();

    }

    public void sendPingRequest(String ipAddress) throws IOException
    {
        // Blocks for up to 5000 ms per address, so one Scanner with five unreachable hosts can
        // take about 25 seconds.
        if(InetAddress.getByName(ipAddress).isReachable(5000))
        {
            // Called from up to 51 pool threads at once.
            main.activeIP.add(ipAddress);
            sendConnectionRequest(ipAddress);
        }
    }

    public void sendConnectionRequest(String ipAddress)
    {

        // Scanner already skips its own address; this check also covers direct callers.
        if(!ipAddress.equals(main.ip))
        {
            // Opens a separate client to each target on the shared message port.
            device_connectors clnt = new device_connectors(ipAddress, main.messagePort);
            JSONObject messageObject = new JSONObject();
            JSONObject senderObject = new JSONObject();

            try
            {
                messageObject.put("type", "connection");

                senderObject.put("devName", main.name);
                senderObject.put("macAdd", main.macAdd);
                senderObject.put("ip", main.ip);

                if(main.devInfo.image != null)
                {
                    // Only the file name of the profile picture is sent, not its path; an empty
                    // string means there is no picture.
                    senderObject.put("propic", new File(main.devInfo.image).getName());
                }
                else
                    senderObject.put("propic", "");
                messageObject.put("sender", senderObject);
            }
            catch (JSONException e)
            {
                // The message is still sent with whatever fields were added before the failure.
                Log.e(LOG_TAG, "json error");
            }

            clnt.sendMsg(messageObject.toString());
            System.out.println(ipAddress + "is reachable");
        }

    }

    /**
     * Wraps one client connection and handles the reply to the connection request.
     */
    private class device_connectors implements client.ClientListener
    {
        String ip_address;
        client client;
        int port;

        public device_connectors(String ip_address, int port)
        {
            this.ip_address = ip_address;
            this.port = port;
            client = new client(this,ip_address,port);
        }

        public void sendMsg(String message)
        {
            client.sendMsg(message,false,null);
        }
        public Boolean isClientSetUP(){
            return client.setUpClient();
        }

        @Override
        public void onServerResponseReceived(String message, String filePath, client.ClientManager clientManager)
        {

            System.out.println("msg from device as response connect dev: "+ message);
            try
            {
                JSONObject response = new JSONObject(message);
                // The reply's "response" field is itself a JSON string, which must hold a "sender"
                // object and a "groupID".
                JSONObject json = new JSONObject(response.getString("response"));
                JSONObject sender = json.getJSONObject("sender");

                DefaultConnections defaultConnections;
                Gson gson = new Gson();

                GroupChat chat = new GroupChat(sender.getString("devName"));
                chat.setID(json.getString("groupID"));
                chat.isGroup = false;

                // Gson fills a Device from the sender fields sent back by the peer.
                Device device = gson.fromJson(sender.toString(), Device.class);
                chat.addMember(device);

                defaultConnections = new DefaultConnections(device.getMacAddress(), chat.getId());
                defaultConnections.setImageName(device.getPropic());

                // The returned connection's ID replaces the groupID received from the peer, so the
                // chat uses the ID that main keeps.
                defaultConnections = ((main) main.c).addDefConnection(defaultConnections, true);
                chat.setID(defaultConnections.getID());

                ((main) main.c).AddDevice(chat, sender.getString("macAdd"));
                main.grp_frag.setOnline(chat, true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pings each host number from start to end inclusive under the shared prefix.
     */
    public class Scanner implements Runnable
    {

        private int start;
        private int end;
        private String ipAdd;
        private String LOG_TAG = "Scanner";

        public Scanner(String ipAdd,int start, int end)
        {
            this.start = start;
            this.end = end;
            this.ipAdd = ipAdd;
        }

        @Override
        public void run()
        {
            for (int i = start; i <= end; i++)
            {

                if(!(ipAdd + i).equals(main.ip))
                {
                    try
                    {
                        // Creates a new ConnectDevice only to call sendPingRequest; a failure on
                        // one host is logged and the loop moves on to the next host.
                        new ConnectDevice().sendPingRequest(ipAdd + i);
                    }
                    catch (IOException e)
                    {
                        Log.e(LOG_TAG, "IOExceptoion at " + ipAdd + i);
                    }
                }
            }

        }
    }
}
