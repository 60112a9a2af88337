/*
 * Serializable holder for a peer's name, MAC address and IP address, plus an int ID and a picture
 * name set separately. GroupChat keeps these as members, and MediaManager builds one to describe
 * the local sender.
 */
package com.app.soorya_lp.qiks.helpers;

import java.io.Serializable;

public class Device implements Serializable {
    /**
     * Only propic gets an initial value; the no-argument constructor leaves the three other
     * strings null until AddDevice or UpdateDevice runs.
     */
    String devName,macAdd,ip,propic="";
    int devID;

    public Device(){}

    public Device(String name, String mac, String ip) {
        this.devName = name;
        this.macAdd = mac;
        this.ip = ip;
    }

    public void AddDevice(String name, String mac, String ip) {
        this.devName = name;
        this.macAdd = mac;
        this.ip = ip;
    }

    public String getDeviceName() {
        return this.devName;
    }

    public String getMacAddress() {
        return this.macAdd;
    }

    public String getIpAddress() {
        return this.ip;
    }

    public void UpdateDevice(String name, String mac, String ip){
        this.devName = name;
        this.macAdd = mac;
        this.ip = ip;
    }

    public void setID(int id){
        this.devID=id;
    }
    public int getId(){
        return this.devID;
    }
    public void setPropic(String imageName){this.propic=imageName;}
    public String getPropic(){return this.propic;}
}
