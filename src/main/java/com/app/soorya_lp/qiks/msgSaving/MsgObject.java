/*
 * Serializable record of one chat message: its text, type, source, attached URLs or file, sending
 * flags, and the group, devices or sender involved. Only the empty constructor exists, so every
 * field starts null. Java serialization requires any non-null GroupChat or Device value to be
 * serializable too.
 */
package com.app.soorya_lp.qiks.msgSaving;

import com.app.soorya_lp.qiks.helpers.Device;
import com.app.soorya_lp.qiks.helpers.GroupChat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MsgObject implements Serializable {

    public String id;

    public MsgObject() {
    }

    public Boolean status;//For checking Received or Sent Message
    public String message;
    public String type;//Type of message Text,picture,gallery,URL,file
    public String s_type;//qiks or local
    public ArrayList<String> urls;
    public Boolean isReady;
    public Boolean isSending;

    public GroupChat group;
    public Boolean isGroup;
    public String grp_name;
    public List<Device> devices;
    public String groupID;
    public String file;//type=file
    public Device sender;
    public String altname;


}
