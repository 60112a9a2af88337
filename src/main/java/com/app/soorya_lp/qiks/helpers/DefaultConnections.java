/*
 * Serializable record pairing a MAC address with a server ID; the image name starts empty and,
 * like the ID, can be changed after construction.
 */
package com.app.soorya_lp.qiks.helpers;

import java.io.Serializable;

public class DefaultConnections implements Serializable {
    private String macAdd,ID,imageName="";

    public DefaultConnections(String macAdd, String serverID) {
        this.macAdd = macAdd;
        this.ID=serverID;
    }

    public String getMacAdd() {
        return macAdd;
    }

    public String getID() {
        return ID;
    }
    public void setImageName(String name){
        this.imageName=name;
    }
    public String getImageName(){
        return this.imageName;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
