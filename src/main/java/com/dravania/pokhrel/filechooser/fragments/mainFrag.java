package com.dravania.pokhrel.filechooser.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.dravania.pokhrel.filechooser.R;
import com.dravania.pokhrel.filechooser.helpers.DirContent;
import com.dravania.pokhrel.filechooser.helpers.Preferences;
import com.dravania.pokhrel.filechooser.helpers.UTILS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for the chooser's tab fragments: it keeps the chooser object they share and walks storage
 * folders to collect those holding files of one type. Subclasses cast getObjInstance() to
 * FileChooser in onCreateView, so setInstance must be given a FileChooser before the view is made.
 * The public getDatas resets the list, and the private overload recurses into each root, appending
 * matching folders.
 */
public class mainFrag extends Fragment {
    Object chooser;

    public void setInstance(Object chooser) {
        this.chooser = chooser;
    }

    public Object getObjInstance() {
        return chooser;
    }

    /**
     * The private walk appends here; subclasses that declare their own datas hide it and see the
     * result only through getDatas's return value.
     */
    List<DirContent> datas = new ArrayList<>();

    /**
     * Each scan fills a new list, so a second scan (the tab's view made again) does not add the
     * same folders again, and the list an earlier scan returned stays as it was.
     */
    public List<DirContent> getDatas(List<File> externalStorageFiles, int layer, Preferences type) {
        datas = new ArrayList<>();
        for (File f : externalStorageFiles) {
            getDatas(f, layer, type);
        }

        return datas;
    }


    // Walks non-hidden folders up to four levels deep, adding each folder that holds a file of the given type.
    private void getDatas(File f, int layer, Preferences type) {
        Log.e("mainFrage" + type, "data: " + f.getPath() + "  layer=" + layer);
        // Folders at layers 0 to 3 are listed, so from a root at layer 0, root/a/b/c is scanned
        // but root/a/b/c/d is never opened.
        if (layer < 4) {
            DirContent dir = new DirContent(f);
            // listFiles() gives null for a folder that cannot be read; iterating it then throws
            // NullPointerException, which the catch below swallows, so that folder adds nothing
            // more.
            File file[] = f.listFiles();
            try {
                for (File fil : file) {
                    String name = fil.getName().toLowerCase();
                    if (fil.isFile()) {
                        // Hidden files never count; a folder is added when a file of the wanted
                        // type is found while dir.isSet is false. In listFiles order, a subfolder
                        // can be added before its parent.
                        if (!dir.isSet && !name.startsWith(".")) {
                            if (UTILS.getFileType(fil) == type) {
                                if (type == Preferences.IMAGES) {
                                    dir.setBaseImgPath(fil);
                                    datas.add(dir);

                                } else if (type == Preferences.SOUND) {
                                    dir.setBase_img_id(R.drawable.music);
                                    datas.add(dir);
                                } else if (type == Preferences.VIDEO) {
                                    dir.setBaseImgPath(fil);
                                    datas.add(dir);

                                } else if (type == Preferences.PDF) {
                                    dir.setBase_img_id(R.drawable.pdf);
                                    datas.add(dir);
                                } else if (type == Preferences.DOCS) {
                                    dir.setBase_img_id(R.drawable.doc);
                                    datas.add(dir);
                                }

                            }
                        }
                    } else {
                        if (!name.startsWith(".")) {
                            getDatas(fil, layer + 1, type);
                        }

                    }

                }
            } catch (NullPointerException e) {

            }
        }

    }
}
