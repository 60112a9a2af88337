/*
 * Finds this device's address, then starts scanning the network and the server service. In the
 * background, it stores the first non-loopback, non-link-local IPv4 address in main.ip and that
 * interface's MAC in main.macAdd. It then reports true or false to the static connectionListener.
 * That call is made from the background thread. On success, onPostExecute on the main thread
 * notifies the instance listener and loads the device profile. It then cancels any earlier scan
 * kept in the static connDev, starts a new ConnectDevice with the same context, and starts
 * ServerService. The address is stored before the scan starts, which matters because ConnectDevice
 * builds its subnet prefix from main.ip.
 */
package ips;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.ServerService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * -------------------------------------------------------------------------------------------------------------
 * class getIpStuffs: - This class finds the local ip and mac address, then starts the device scan
 *                      and the server service.
 */

public class getIpStuffs extends AsyncTask<Context, Void, Boolean>
{
    private Context context;
    private String LOG_TAG = "getIPpStuffs";

    /**
     * Shared across instances, so each new run cancels the scan started by the previous one.
     */
    private static ConnectDevice connDev;

    private IpStuffsListener listener = null;
    public static ConnectionListener connectionListener = null;

    public void setListener(IpStuffsListener listener)
    {
        this.listener = listener;
    }

    public interface IpStuffsListener
    {
        void onIpStuffsLoaded();
    }
    public interface ConnectionListener
    {
        void onConnectionStatusReceived(Boolean status);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Context... context)
    {

        this.context = context[0];
        InetAddress addr = getCurrentIp();
        try
        {

            // When no address was found, addr is null and this line throws; the catch below clears
            // main.ip and reports failure.
            main.ip = addr.getHostAddress();
            String hostname = addr.getHostName();
            main.macAdd = getMacAddress(addr);

            if(connectionListener != null)
            {
                connectionListener.onConnectionStatusReceived(true);
            }

            System.out.println("Local host name: " + hostname + "\n ip address : " + main.ip);
        }
        catch (NullPointerException e)
        {
            main.ip = null;

            if(connectionListener != null)
            {
                connectionListener.onConnectionStatusReceived(false);
            }

            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if(result)
        {
            Intent i;

            if(listener != null)
            {
                listener.onIpStuffsLoaded();
            }

            /**
             * --------------------------------------------------------------
             * scan devices only if connected to a network
             */
            connections.getDeviceInfo(context);

            try
            {
                i = new Intent(context, ServerService.class);

                try
                {
                    // Throws on the first run, when no scan exists yet; the exception is ignored.
                    connDev.cancel(true);
                }
                catch (NullPointerException e)
                {

                }

                connDev = new ConnectDevice();
                connDev.execute(context);
                context.startService(i);
            }
            catch (NullPointerException e)
            {
                Log.e(LOG_TAG, "null pointer error");
            }

        }

    }

    private String getMacAddress(InetAddress ipAdd)
    {
        try
        {
            NetworkInterface network = NetworkInterface.getByInetAddress(ipAdd);

            byte[] mac = network.getHardwareAddress();

            System.out.print("Current MAC address : ");

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++)
            {
                // Each byte becomes two upper-case hex digits, with colons between bytes, e.g.
                // "0A:1B:2C:3D:4E:5F".
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));
            }
            System.out.println(sb.toString());
            return sb.toString();
        }
        catch (NullPointerException e)
        {
            // Reached when no interface owns the address or it has no hardware address; the method
            // then returns null.
            System.out.println("No connections available");
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public InetAddress getCurrentIp()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface ni = en.nextElement();
                for (Enumeration<InetAddress> nias = ni.getInetAddresses(); nias.hasMoreElements(); )
                {
                    InetAddress ias = nias.nextElement();
                    // Enumeration order decides the result: the first IPv4 address that is neither
                    // link-local nor loopback wins, and IPv6 addresses are passed over.
                    if (ias.isLinkLocalAddress()) continue;
                    if (ias.isLoopbackAddress()) continue;
                    if (ias instanceof Inet4Address)
                    {
                        return ias;
                    }
                }
            }
        }
        catch (SocketException e)
        {
            Log.e("error", "unable to get current IP " + e.getMessage());
        }
        return null;
    }
}
