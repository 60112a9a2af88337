/*
 * Pairs a listed File with an optional preview, given either as a base image file or as an image
 * id.
 */
package com.dravania.pokhrel.filechooser.helpers;

import java.io.File;

public class DirContent {
    public File file;
    public File baseImg;
    public int base_img_id;
    /**
     * Turns true once either setter runs, so it does not tell which of the two was set.
     */
    public Boolean isSet=false;

    public DirContent(File f)
    {
        this.file=f;
    }
    public void setBaseImgPath(File f)
    {
        this.isSet=true;
        this.baseImg=f;
    }
    public void setBase_img_id(int id)
    {
        this.isSet=true;
        this.base_img_id=id;
    }
}
