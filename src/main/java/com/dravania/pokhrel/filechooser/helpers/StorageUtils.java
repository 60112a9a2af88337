/*
 * Lists storage roots: primary external storage first, then the volume root of each app-specific
 * external files directory. Null entries for unavailable volumes are skipped, and roots already
 * listed are not added again.
 */
package com.dravania.pokhrel.filechooser.helpers;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    public static List<File> getStorageDirectories(Context context){
        List<File> dirs = new ArrayList<>();
        dirs.add(Environment.getExternalStorageDirectory());
        for(File f : ContextCompat.getExternalFilesDirs(context, null)){
            if(f == null) continue;
            String path = f.getAbsolutePath();
            int i = path.indexOf("/Android/data/");
            // "/storage/sdcard1/Android/data/pkg/files" becomes "/storage/sdcard1"; a path without
            // that segment is kept whole.
            File root = i > 0 ? new File(path.substring(0, i)) : f;
            if(!dirs.contains(root)) dirs.add(root);
        }
        return dirs;
    }
}
