/*
 * Holds one outgoing message, its attachment flag and list, and the recipients. The services
 * decode it with Gson from the json intent extra.
 */
package com.app.soorya_lp.qiks;

import com.app.soorya_lp.qiks.helpers.memberClient;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;

import java.util.List;

public class SendRequest {
    public String msg=null;
    public Boolean containsAttachment=false;
    public List<MsgObject> attachments=null;
    /**
     * Package-private, yet Gson still fills it, since Gson sets fields directly.
     */
    List<memberClient> client;
    public SendRequest(String msg,Boolean containsAttachment,List<MsgObject> attachments,List<memberClient> client){
        this.msg=msg;
        this.containsAttachment=containsAttachment;
        this.attachments=attachments;
        this.client=client;

    }

}
