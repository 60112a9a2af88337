/*
 * Pairs a display name with a File; the chooser matches selections by the File alone.
 */
package com.dravania.pokhrel.filechooser;

import java.io.File;

public class FileSaver {
    public File file;
    public String name;

    public FileSaver(String name,File file){
        this.file = file;
        this.name = name;
    }
}
