/*
 * Serializable settings for this device: picture path, name, size limit, and three flags that
 * default to true.
 */
package com.app.soorya_lp.qiks.helpers;

import java.io.Serializable;

public class dev_info implements Serializable {


    public Double MaxFileSize;
    public String image;
    public String name;
    public Boolean remind_stream = true;
    public Boolean remind_file = true;
    public Boolean show_notification = true;
}
