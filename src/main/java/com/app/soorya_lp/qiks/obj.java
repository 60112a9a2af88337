package com.app.soorya_lp.qiks;

import com.app.soorya_lp.qiks.helpers.memberClient;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;

import java.util.List;

/**
 * Payload that Gson reads from the intent's "json" extra; the field names must match the JSON
 * keys.
 */
public class obj {
    public String msg=null;
    public Boolean containsAttachment=false;
    public List<MsgObject> attachments=null;
    /**
     * Package-private, yet Gson still fills it from JSON and the services read it directly.
     */
    List<memberClient> client;
    public obj(String msg,Boolean b,List<MsgObject> attachements,List<memberClient> client){
        this.msg=msg;
        containsAttachment=b;
        this.attachments=attachements;
        this.client=client;

    }

}
