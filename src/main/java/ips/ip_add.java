/*
 * Static helpers that find this device's first usable IPv4 address and format an interface's MAC
 * address. Both mirror the instance methods in getIpStuffs, but report nothing on a socket error.
 */
package ips;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class ip_add
{
    /**
     * Returns the first address that is neither link-local nor loopback and is IPv4. It returns
     * null when there is none or when listing the interfaces fails.
     */
    public static InetAddress getCurrentIp()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface ni = en.nextElement();
                for (Enumeration<InetAddress> nias = ni.getInetAddresses(); nias.hasMoreElements(); )
                {
                    InetAddress ias = nias.nextElement();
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
        }
        return null;
    }

    /**
     * Returns the MAC as colon-separated upper-case hex pairs. It returns null if no interface
     * owns the address or the interface has no hardware address.
     */
    public static String getMacAddress(InetAddress ipAdd)
    {
        try
        {
            NetworkInterface network = NetworkInterface.getByInetAddress(ipAdd);

            byte[] mac = network.getHardwareAddress();

            System.out.print("Current MAC address : ");

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++)
            {
                // Each byte gives two hex digits, and no colon follows the last byte.
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));
            }
            System.out.println(sb.toString());
            return sb.toString();
        }
        catch (NullPointerException e)
        {
            System.out.println("No connections available");
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
