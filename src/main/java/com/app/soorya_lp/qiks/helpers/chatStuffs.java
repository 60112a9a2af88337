/*
 * Helpers for the chat screens: they write chat entries to history files, match devices and chats
 * against the lists held in main, build 50 dp avatar views, and send messages, files and
 * profile-picture requests to peers. Avatars come from the stored image named in a matching
 * default connection. When none is usable, a tile shows the name's first letter in a colour chosen
 * by that character. Outgoing traffic is serialized with Gson into a SendRequest and passed as a
 * "json" extra to a background service, after the listener is placed in that service's static
 * object field. Picture replies come back through propicDownloader, which records the peer's
 * picture name and saves the connection through main.
 */
package com.app.soorya_lp.qiks.helpers;

import GUI.my_view;

import TorleNia.Image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import chatFiles.chatHistory;

import com.dravania.pokhrel.filechooser.helpers.UTILS;
import com.app.soorya_lp.qiks.Activities.ActionActivity;
import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.FileClientService;
import com.app.soorya_lp.qiks.SystemDownloadsService;
import com.app.soorya_lp.qiks.clientService;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;
import com.app.soorya_lp.qiks.msgSaving.SaveMsgObj;
import com.app.soorya_lp.qiks.SendRequest;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import server_client.client;

public class chatStuffs {
    private static String LOG_TAG = "chatstuffs";

    /**
     * Appends one entry to the history file at filePath. Only file entries get a prefix, the app
     * extension followed by "1"; for text entries msg stays empty, so dataToSend is written as it
     * is.
     */
    public void saveChat(boolean isFile, String filePath, String dataToSend) {

        String ext = main.EXTENSION;

        chatHistory c = new chatHistory(filePath);

        String msg = "";

        if (isFile == true) {
            if (isFile == true) {
                msg = ext + "1";
            } else
                msg = ext + "0";
        }

        c.write(msg + dataToSend);
    }

    public String getSpecifiedChatFile(String[] address) {
        return null;
    }

    public void DelConnHistory(int ArrayIndex) {
    }

    //to check if the device is already on the device list or not.

    public boolean Hasdevice(ArrayList<Device> devices, String Devname, String mac_Add, String IpAdd) {

        Boolean Hasdevice = false;

        // Scans the whole list without stopping, so every entry whose MAC matches is refreshed
        // with the new name and IP. Returns true if at least one matched, and false for an empty
        // list; a null mac_Add matches nothing.
        for (int i = 0; i < devices.size(); i++) {


            if (devices.get(i).getMacAddress().equals(mac_Add)) {
                devices.get(i).UpdateDevice(Devname, mac_Add, IpAdd);
                Hasdevice = true;
            }
        }
        return Hasdevice;
    }


    /**
     * Reports whether a chat equal to PossibleConnection, or one reaching the same single peer, is
     * already in main.possibleChats. Being static synchronized, concurrent callers of this method
     * check the list one at a time.
     */
    public static synchronized boolean HasChat(GroupChat PossibleConnection) {

        boolean hasTheChat = false;

        // An equals-based containment check comes first; only when it fails is the list scanned by
        // id and peer.
        if (!main.possibleChats.contains(PossibleConnection)) {

            List<Device> members = PossibleConnection.getMembers();

            // The scan runs only for a candidate with exactly one member, so a multi-member
            // candidate that is not contained is reported as absent.
            if (members.size() == 1)

                for (GroupChat convo : main.possibleChats) {
                    if (convo.getId().equals(PossibleConnection.getId())) {
                        hasTheChat = true;
                        break;
                    } else {
                        // Two non-group chats count as the same when their first members share a
                        // MAC, e.g. two entries with different ids for the same phone.
                        if (!PossibleConnection.isGroup && !convo.isGroup) {
                            Device memConvo = convo.getMembers().get(0);
                            Device memP_conv = PossibleConnection.getMembers().get(0);
                            if (memConvo.getMacAddress().equals(memP_conv.getMacAddress())) {
                                hasTheChat = true;
                                break;
                            }
                        }
                    }


                }

        } else
            hasTheChat = true;

        return hasTheChat;

    }

    /**
     * For a one-to-one chat only the first member's picture is used, because the loop breaks after
     * one pass, with a letter tile as fallback. A group chat always gets a tile from its group
     * name. A non-group chat with no members yields null.
     */
    public ImageView LoadUserPic(GroupChat chat, Context c) {

        ImageView iv = null;
        if (!chat.isGroup) {
            List<Device> members = chat.getMembers();
            for (Device d : members) {
                iv = getPicFromDevice(c, d, true);
                if (iv == null) {
                    iv = new ImageView(c);
                    iv.setImageBitmap(createTextImage((int)(UTILS.dipToPixels(c, 50)), (int)(UTILS.dipToPixels(c, 50)), d.getDeviceName()));
                }
                break;
            }
        } else {
            iv = new ImageView(c);
            iv.setImageBitmap(createTextImage((int)(UTILS.dipToPixels(c, 50)), (int)(UTILS.dipToPixels(c, 50)), chat.getGroupName()));
        }

        return iv;
    }


    /**
     * Finds the default connection whose MAC equals d's and loads the file it names from
     * Qiks/Images on external storage. When the stored name is empty, or the file is absent or
     * outside that folder, a letter tile is shown and, if requestToGetPic is set, the picture is
     * requested from the peer. Devices with no MAC or no matching connection get a letter tile.
     */
    public ImageView getPicFromDevice(Context context, Device d, Boolean requestToGetPic) {

        if (d.getMacAddress() != null) {
            String qiksFolder = Environment
                    .getExternalStorageDirectory() + File.separator + "Qiks" + File.separator;
            String dir = "Images";

            ImageView view = null;


            for (DefaultConnections dc : main.defaultConnections) {
                if (dc.getMacAdd().equals(d.macAdd)) {

                    Log.e(LOG_TAG,"tryig to get connetions"+dc.getImageName()+"=="+d.getPropic());
                    // The Images folder is created if absent before any file under it is checked.
                    if (!new File(qiksFolder + dir).exists()) {
                        new File(qiksFolder + dir).mkdirs();
                    }
                    if(dc.getImageName()==null || dc.getImageName().length()==0){
                        if (requestToGetPic) {
                            chatStuffs cs = new chatStuffs();
                            cs.RequestToDownloadProPic(context, dc, d);
                        }
                        view = new ImageView(context);
                        view.setImageBitmap(createTextImage((int) (UTILS.dipToPixels(context, 50)), (int) (UTILS.dipToPixels(context, 50)), d.getDeviceName()));
                        //if it had no file at all. request for download!! if needed
                    }else {
                        view = new ImageView(context);

                        String imageFile = dc.getImageName();
                        File f = new File(qiksFolder + dir + File.separator + imageFile);
                        // The canonical-path check stops a stored name such as "../x.png" from
                        // reading outside Images; only then is the file decoded, sampled to the 50
                        // dp size.
                        if (isInsideFolder(new File(qiksFolder + dir), f) && f.exists()) {
                            view.setImageBitmap(new Image().decodeSampledBitmapFromResource(f, (int) (UTILS.dipToPixels(context, 50)), (int) (UTILS.dipToPixels(context, 50))));

                        } else {
                            if (requestToGetPic) {
                                chatStuffs cs = new chatStuffs();
                                cs.RequestToDownloadProPic(context, dc, d);
                            }
                            view.setImageBitmap(createTextImage((int) (UTILS.dipToPixels(context, 50)), (int) (UTILS.dipToPixels(context, 50)), d.getDeviceName()));
                            //if the file is missing locally. request for download!! if needed
                        }
                        //check if the device propic version is matching the def connection. if yes then its ok, else request for the latest version
                        Boolean isPropicEmpty=false;
                        if(d.getPropic()==null || d.getPropic().length()==0){
                            isPropicEmpty =true;

                        }
                        // When the stored name differs from the one the device now advertises, or
                        // the device advertises none, the picture is requested again. The
                        // connection then takes the device's name and is saved through main, so
                        // the next call compares against the new value.
                        if (!dc.getImageName().equals(d.getPropic()) || isPropicEmpty) {
                            Log.e(LOG_TAG,"image name mismatch"+dc.getImageName()+"=="+d.getPropic()+"ok");
                            if (requestToGetPic) {
                                chatStuffs cs = new chatStuffs();
                                cs.RequestToDownloadProPic(context, dc, d);
                            }
                            dc.setImageName(d.getPropic());
                            ((main) main.c).addDefConnection(dc, false);
                        }

                    }
                    // Returns at the first matching connection; later connections with the same
                    // MAC are not looked at.
                    return view;

                }
            }
            view = new ImageView(context);
            view.setImageBitmap(createTextImage((int) (UTILS.dipToPixels(context, 50)), (int) (UTILS.dipToPixels(context, 50)), d.getDeviceName()));
            return view;//if device image cant be found even in def connections....

        }

        ImageView view = new ImageView(context);
        view.setImageBitmap(createTextImage((int)(UTILS.dipToPixels(context, 50)), (int)(UTILS.dipToPixels(context, 50)), d.getDeviceName()));
        return view;
    }

    /**
     * True only when f resolves below base. The separator is appended so a sibling such as
     * /Qiks/Images2/a.png does not pass as inside /Qiks/Images. An IOException while resolving
     * either path counts as outside.
     */
    private static boolean isInsideFolder(File base, File f) {
        try {
            String basePath = base.getCanonicalPath();
            return f.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds this device's own avatar from the path in main.devInfo.image, decoded at 50 dp. When
     * no path is set or the file is missing, it uses a letter tile of devName.
     */
    public static ImageView getProPic(Context context, String devName) {
        ImageView imageView = new ImageView(context);
        if (main.devInfo.image != null) {

            Log.e("getPropic", "Profile picture " + main.devInfo.image);
            File f = new File(main.devInfo.image);
            if (f.exists()) {
                Log.e("getPropic", "File exists");

                imageView.setImageBitmap(new Image().decodeSampledBitmapFromResource(f, (int) (UTILS.dipToPixels(context, 50)), (int) (UTILS.dipToPixels(context, 50))));

            } else {
                Log.e("getPropic", "File doesnot exists");
                imageView.setImageBitmap(createTextImage((int) (UTILS.dipToPixels(context, 50)), (int) (UTILS.dipToPixels(context, 50)), devName));
            }

        } else {
            Log.e("getPropic", "no profile picture");
            imageView.setImageBitmap(createTextImage((int) (UTILS.dipToPixels(context, 50)), (int) (UTILS.dipToPixels(context, 50)), devName));
        }
        return imageView;

    }


    /**
     * Pushes this device's own picture to device on main.messagePort; nothing is sent when no own
     * picture is set.
     */
    public void sendProPicToClient(Context context, Device device) {

        new sendProPic(context, device, main.messagePort).send();
    }

    /**
     * Starts an asynchronous request to d for its profile picture; the reply arrives in
     * propicDownloader, which updates connection.
     */
    public void RequestToDownloadProPic(Context context, DefaultConnections connection, Device d) {

        Log.e(LOG_TAG, "downloading..." + main.possibleChats.size());
        new propicDownloader(context, connection, d, main.messagePort).download();

    }


    /**
     * Asks one peer for its profile picture and, once the reply is complete, stores the peer's
     * picture name in its default connection.
     */
    private class propicDownloader implements SystemDownloadsService.ClientListener {

        Context context;
        DefaultConnections connection;
        Device device;
        int port;

        public propicDownloader(Context c, DefaultConnections connection, Device d, int port) {
            this.port = port;
            context = c;
            this.connection = connection;
            this.device = d;
        }

        public void download() {

            Log.e(LOG_TAG, "preparing to download image");

            // The request has type "propicreq" and a sender block with this device's name, MAC, IP
            // and own picture file name, or an empty string when it has none.
            JSONObject msg = new JSONObject();
            JSONObject sender = new JSONObject();
            try {
                msg.put("type", "propicreq");
                sender.put("devName", main.name);
                sender.put("macAdd", main.macAdd);
                sender.put("ip", main.ip);
                if (main.devInfo.image != null) {
                    File f = new File(main.devInfo.image);
                    sender.put("propic", f.getName());
                } else {
                    sender.put("propic", "");
                }
                msg.put("sender", sender);

                Gson gson = new Gson();
                ArrayList<memberClient> clients = new ArrayList<>();
                // A single non-private recipient on the given port.
                memberClient clt = new memberClient(device.getDeviceName(), device.getMacAddress(), device.getIpAddress(), false, port);
                clients.add(clt);

                String directJson = gson.toJson(new SendRequest(msg.toString(), false, null, clients));

                // The listener is set before the service starts so the service reports back to
                // this instance; a later request replaces it.
                SystemDownloadsService.object = this;
                Intent intent = new Intent(context, SystemDownloadsService.class);
                intent.putExtra("json", directJson);
                context.startService(intent);

            } catch (JSONException e) {
                Log.e(LOG_TAG, "json error");
            }

        }

        @Override
        public void onServerResponseReceived(String response, int progress) {
            Log.e(LOG_TAG, "progress=" + progress);
            // Earlier progress values are only logged; the reply is parsed only when progress
            // reaches 100.
            if (progress == 100) {
                Log.e(LOG_TAG, "progress=100");
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // The reply text is JSON whose "response" field holds a second JSON string
                    // with the peer's message.
                    JSONObject msg = new JSONObject(responseObj.getString("response"));

                    // Reading "propic" throws JSONException when the key is absent, which skips
                    // the update and the save below.
                    msg.getString("propic");

                    JSONObject objsender = msg.getJSONObject("sender");
                    Gson gson = new Gson();
                    // Gson maps the sender block onto a Device so its MAC and picture name can be
                    // compared with the connection. The connection is saved through main even when
                    // that comparison fails.
                    Device sender = gson.fromJson(objsender.toString(), Device.class);

                    // The service hands every reply to the latest requester: take only this peer's.
                    if (connection.getMacAdd().equals(sender.getMacAddress()) && sender.getPropic() != null && !sender.getPropic().isEmpty()) {
                        connection.setImageName(sender.getPropic()); //set the image name from the actual device.
                    }
                    ((main) main.c).addDefConnection(connection, false);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Sends this device's own picture file to one peer as a PROPIC attachment; the reply callback
     * does nothing.
     */
    private class sendProPic implements SystemDownloadsService.ClientListener {

        Context context;
        int port;
        Device device;

        public sendProPic(Context context, Device d, int port) {
            this.context = context;
            this.port = port;
            device = d;
        }

        public void send() {

            Gson gson = new Gson();

            ArrayList<memberClient> clients = new ArrayList<>();

            memberClient clt = new memberClient(device.devName, device.getMacAddress(), device.getIpAddress(), false, port);
            clients.add(clt);

            List<MsgObject> files = new ArrayList<>();
            // Without an own picture nothing is built or sent.
            if (main.devInfo.image != null) {
                File f = new File(main.devInfo.image);
                MsgObject obj = new MsgObject();
                obj.altname = f.getName();
                obj.file = f.getAbsolutePath();
                obj.type = "PROPIC";
                obj.sender = new Device(main.name, main.macAdd, main.ip);
                files.add(obj);


                String directJson = gson.toJson(new SendRequest("ProPic Request", true, files, clients));

                SystemDownloadsService.object = this;
                Intent intent = new Intent(context, SystemDownloadsService.class);
                intent.putExtra("json", directJson);
                context.startService(intent);
            }
        }

        @Override
        public void onServerResponseReceived(String response, int progress) {

        }
    }

    /**
     * Draws a width by height bitmap filled with a colour picked from devName's first character,
     * with that character centred in white. devName must be non-null and hold at least one
     * character. For a 100 px square the text size is about 55.6 px.
     */
    private static Bitmap createTextImage(int width, int height, String devName) {

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(width, height, conf);
        Canvas canvas = new Canvas(bmp);


        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text size in pixels
        mPaint.setTextSize((height / 1.8f));

        // draw text to the Canvas center
        Rect textRect = new Rect(0, 0, width, height);

        String ctxt = devName.substring(0, 1);
        int color = getAppropriateColor(devName.charAt(0));
        mPaint.setColor(color);
        canvas.drawRect(textRect, mPaint);
        RectF bounds = new RectF(textRect);
        // measure text width
        bounds.right = mPaint.measureText(ctxt, 0, ctxt.length());
        // measure text height
        bounds.bottom = mPaint.descent() - mPaint.ascent();
        // Each offset is half the spare space, e.g. a 30 px wide glyph in a 100 px tile starts at
        // x = 35.
        bounds.left += (textRect.width() - bounds.right) / 2.0f;
        bounds.top += (textRect.height() - bounds.bottom) / 2.0f;
        mPaint.setColor(Color.WHITE);
        // Ascent is negative, so subtracting it moves the baseline down from the top of the text
        // box to where the glyph fits fully inside.
        canvas.drawText(ctxt, bounds.left, bounds.top - mPaint.ascent(), mPaint);
        return bmp;
    }

    /**
     * Maps a character code to one of fourteen colours by fixed ranges, checked in order. For
     * example 'A' (65) is below 72 and gets rgb(255,80,80), and 'a' (97) falls in 95–99 and gets
     * rgb(255,51,51). Codes from 135 up get the last colour.
     */
    private static int getAppropriateColor(int ascii_code) {
        if (ascii_code < 72) {
            return Color.rgb(255, 80, 80);
        } else if (ascii_code < 75) {
            return Color.rgb(41, 163, 41);
        } else if (ascii_code < 80) {
            return Color.rgb(51, 204, 255);
        } else if (ascii_code < 85) {
            return Color.rgb(204, 102, 255);
        } else if (ascii_code < 90) {
            return Color.rgb(255, 51, 255);
        } else if (ascii_code < 95) {
            return Color.rgb(255, 0, 102);
        } else if (ascii_code < 100) {
            return Color.rgb(255, 51, 51);
        } else if (ascii_code < 105) {
            return Color.rgb(255, 133, 51);
        } else if (ascii_code < 110) {
            return Color.rgb(172, 230, 0);
        } else if (ascii_code < 115) {
            return Color.rgb(0, 204, 204);
        } else if (ascii_code < 120) {
            return Color.rgb(102, 102, 51);
        } else if (ascii_code < 130) {
            return Color.rgb(255, 153, 153);
        } else if (ascii_code < 135) {
            return Color.rgb(0, 102, 153);
        } else {
            return Color.rgb(255, 83, 26);
        }
    }

    /**
     * Serializes the request with Gson and starts clientService for text or FileClientService for
     * files, with the JSON as the "json" extra. The caller c becomes that service's static
     * listener only when non-null, so a null c leaves the previous listener in place.
     */
    public void sendMsg(Object c, Context context, String message, boolean isFile, List<MsgObject> files, List<memberClient> memberClients) {
        Gson gson = new Gson();

        String directJson = gson.toJson(new SendRequest(message, isFile, files, memberClients));
        Log.e(LOG_TAG,"json="+directJson);
        if (!isFile) {
            if (c != null)
                clientService.object = c;
            Intent intent = new Intent(context, clientService.class);
            intent.putExtra("json", directJson);

            context.startService(intent);
        } else {
            if (c != null)
                FileClientService.object = c;
            Intent intent = new Intent(context, FileClientService.class);
            intent.putExtra("json", directJson);
            context.startService(intent);
        }
    }


    /**
     * Sends the files behind imageUris to every member of chat as FILE messages and logs each one
     * in main.sendFiles.
     */
    public void sendMsgFromExternalApp(Context context, List<Uri> imageUris, GroupChat chat) {


        ArrayList<memberClient> clients = new ArrayList<>();
        ArrayList<MsgObject> files = new ArrayList<>();

        for (Device d : chat.getMembers()) {
            memberClient clt;
            // The first member is added as non-private, and every later one as private.
            if (clients.size() == 0) {
                clt = new memberClient(d.getDeviceName(), d.getMacAddress(), d.getIpAddress(), false, main.messagePort);
            } else {
                clt = new memberClient(d.getDeviceName(), d.getMacAddress(), d.getIpAddress(), true, main.messagePort);
            }
            clients.add(clt);

        }


        // On each reply with a non-null responseStr, the sent file is added to the chat's messages
        // under a fresh listener ID. The client manager is registered under that same ID in
        // client.messagesListeners, which links the saved message to it.
        final client.ClientListener listener = new client.ClientListener() {
            @Override
            public void onServerResponseReceived(String OriginalResponse, String responseStr, final client.ClientManager clientmanager) {
                Log.e(LOG_TAG,"succesfull server respose retrive!! = "+OriginalResponse);
                if (responseStr != null) {
                    Gson gson = new Gson();
                    //on success, push the sent file into the chat messages right away
                    MsgObject msgObj = gson.fromJson(OriginalResponse, MsgObject.class);
                    my_view view = new my_view(context);

                    view.isSending = true;


                    view.setFilePath(responseStr);
                    String ListenerID;
                    List<String> Listeners = main.listenersMapperReceiver.get(chat.getId());
                    // A chat with no ID list yet starts with an empty one. The new ID is chosen
                    // against the existing IDs and stored back.
                    if (Listeners == null)
                        Listeners = new ArrayList<>();
                    ListenerID = ((main) main.c).getAppropriateIdForListeners(chat.getId(), Listeners);
                    Listeners.add(ListenerID);
                    main.listenersMapperReceiver.put(chat.getId(),Listeners);

                    SaveMsgObj saveobj = new SaveMsgObj(true, true, msgObj);
                    saveobj.ListenerID = ListenerID;
                    saveobj.msgObject.file = responseStr;

                    client.messagesListeners.put(ListenerID,clientmanager);
                    // main.chatMessages must already hold a list for this chat id.
                    main.chatMessages.get(chat.getId()).add(saveobj);

                }
            }
        };


        for (Uri u : imageUris) {


            // Each Uri is resolved to a file path through ActionActivity before its message is
            // built.
            File f = new File(ActionActivity.getFileNameByUri(context, u));
            MsgObject obj = new MsgObject();
            obj.sender = new Device(main.name,main.macAdd,main.ip);
            // The sender's picture name is this device's own picture file name, or empty when none
            // is set.
            if(main.devInfo.image!=null){
                File img = new File(main.devInfo.image);
                obj.sender.setPropic(img.getName());
            }else{
                obj.sender.setPropic("");
            }

            obj.isGroup = chat.isGroup;
            obj.type = "FILE";
            obj.altname = f.getName();
            obj.message = f.getName();
            obj.grp_name = chat.getGroupName();
            obj.groupID = chat.getId();
            obj.file = f.getAbsolutePath();
            files.add(obj);
            FileLog objLog = new FileLog();
            objLog.name = f.getName();
            objLog.FilePath = f.getPath();
            objLog.grp_name = chat.getGroupName();
            objLog.CreatedDate = HelperUtilities.getTodayDate();
            main.sendFiles.add(objLog);
        }


        // isFile is true, so the batch goes through FileClientService with the listener above.
        sendMsg(listener, context, "FILE", true, files, clients);

    }
}
