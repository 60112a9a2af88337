/*
 * Loads and saves this device's profile and the list of default connections as object files under
 * ".SysFiles", using ObjSaver. getDeviceInfo sets main.devInfo and main.name from the first object
 * stored in "dev.ser". If that file holds nothing, it builds a fresh dev_info named from the
 * device's build manufacturer and model, without saving it. setDeviceInfo replaces the stored
 * profile with a single-element list. Default connections are read from and written to "def.oee"
 * as a whole list.
 */
package ips;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import chatFiles.ObjSaver;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.helpers.DefaultConnections;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.helpers.dev_info;

import java.util.ArrayList;

/**
 * --------------------------------------------------------------------------------------
 * class connections: - This class is used for getting the details about the
 *          connections from the local storages.
 */
public class connections
{
    ObjSaver connHistory;

    public static void getDeviceInfo(Context c)
    {
        ObjSaver objSaver = new ObjSaver(c, ".SysFiles", "dev.ser");
        ArrayList<Object> dev = objSaver.read();
        // An empty read means no profile has been saved yet.
        if (dev.size() > 0)
        {
            main.devInfo = (dev_info) dev.get(0);
            main.name = main.devInfo.name;
        }
        else
        {
            main.devInfo = new dev_info();
            main.devInfo.name = getDeviceName();
            main.name = main.devInfo.name;
        }
    }

    public static void setDeviceInfo(Context c, dev_info devInfo)
    {
        main.devInfo = devInfo;
        ObjSaver objSaver = new ObjSaver(c, ".SysFiles", "dev.ser");
        ArrayList<Object> objects = new ArrayList<>();
        objects.add(devInfo);
        objSaver.save(objects);
    }

    public void getConnHistory(Context c)
    {

    }

    public void SaveChats(ArrayList<GroupChat> chats)
    {

    }

    public ArrayList<DefaultConnections> getDefaultConnections(Context c)
    {
        ArrayList<DefaultConnections> defConnections = new ArrayList<>();
        ObjSaver saver = new ObjSaver(c, ".SysFiles", "def.oee");
        ArrayList<Object> saves = saver.read();
        for (Object o : saves)
        {
            // Each stored object must be a DefaultConnections, or the cast throws.
            defConnections.add((DefaultConnections) o);
        }
        return defConnections;
    }

    /**
     * Writes the whole list in one save, replacing the stored list rather than appending to it.
     */
    public void saveDefConnection(Context c, ArrayList<DefaultConnections> defConnections)
    {
        ArrayList<Object> objects = new ArrayList<>();
        ObjSaver saver = new ObjSaver(c, ".SysFiles", "def.oee");
        for (int i = 0; i < defConnections.size(); i++)
        {
            Object o = defConnections.get(i);
            objects.add(o);
        }

        saver.save(objects);
    }

    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. A model such as "Pixel 4" from manufacturer "Google" gives
        // "Google Pixel 4", while a model that already begins with the manufacturer string is
        // returned alone.
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter after the start of the string or after any whitespace. For
     * example, "3d tv" becomes "3D Tv", because the flag stays set past the non-letter '3' until
     * 'd'.
     */
    private static String capitalize(String str)
    {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(str))
        {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr)
        {
            if (capitalizeNext && Character.isLetter(c))
            {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            }
            else if (Character.isWhitespace(c))
            {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }
}
