/*
 * Serializable chat with a name, a string ID and a list of Device members. The public isGroup flag
 * starts true, so callers must clear it themselves for a one-to-one chat.
 */
package com.app.soorya_lp.qiks.helpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupChat implements Serializable{
    private String name="",id;
    private List<Device> members = new ArrayList<>();
    public Boolean isGroup = true;

    public GroupChat(String name){
        this.name=name;
    }
    public void setUpName(String name){
        this.name=name;
    }

    public void setID(String ID){
        this.id = ID;
    }

    public void addMember(Device member){
        this.members.add(member);
    }
    /**
     * Removes only the first member whose MAC address matches; a member whose MAC is null makes
     * the equals call throw.
     */
    public void removeMember(String macAdd){
        for (int i=0;i<members.size();i++){
            Device d =members.get(i);
            if(d.getMacAddress().equals(macAdd)){
                this.members.remove(i);
                break;
            }
        }
    }
    public String getGroupName(){
        return this.name;
    }
    public String getId(){
        return this.id;
    }
    /**
     * Returns the list itself, not a copy, so callers that change it change this chat's members.
     */
    public List<Device> getMembers(){
        return this.members;
    }
}
