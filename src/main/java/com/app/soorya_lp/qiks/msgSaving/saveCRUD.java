package com.app.soorya_lp.qiks.msgSaving;

import android.content.Context;

import chatFiles.ObjSaver;

import java.util.ArrayList;
import java.util.List;

public class saveCRUD {



    //Creates the object from File for particular Listener or Topic
    public static List<SaveMsgObj> getChatMessages(String id, Context c) {
        List<SaveMsgObj> MsgObjs = new ArrayList<>();
        // The file is ".SysFiles" / "a" + id + ".ser". saveChatMessages must build the same name,
        // or the history written there is never read back.
        ObjSaver chatHistory = new ObjSaver(c, ".SysFiles", "a" + id + ".ser");
        ArrayList<Object> objects = chatHistory.read();
        for (Object obj : objects)
            MsgObjs.add((SaveMsgObj) obj);
        return MsgObjs;
    }


    //Saves the object to File for particular Listener or Topic
    public static void saveChatMessages(String id, List<SaveMsgObj> messages, Context c) {
        ObjSaver chatHistory = new ObjSaver(c, ".SysFiles", "a"+id+".ser");
        ArrayList<Object> objects = new ArrayList<>();
        for (SaveMsgObj msg : messages)
            objects.add(msg);
        // The whole list is passed in one call, so callers hand over the full history, not only
        // new messages.
        chatHistory.save(objects);
    }
}
