package com.app.soorya_lp.qiks.msgSaving;

import java.io.Serializable;

/**
 * Wraps a MsgObject with per-user delivery flags; saveCRUD stores lists of these. ListenerID is
 * not set by the constructor and stays null until assigned.
 */
public class SaveMsgObj implements Serializable {

    public Boolean isSent;
    public Boolean isSender;
    public String ListenerID;
    public MsgObject msgObject;

    /**
     * isSent - Boolean: If message is to be recieved by receiver
     * isSender - Boolean: If The user is sender of This specific message
     * msgObject - MsgObject: It handles the data included in the message
     */
    public SaveMsgObj(Boolean isSent, Boolean isSender, MsgObject msgObject) {
        this.isSent = isSent;
        this.isSender = isSender;
        this.msgObject = msgObject;
    }

}
