/*
 * Builds rows of folder and file views into a given LinearLayout, either from the entries of one
 * folder path or from the volume roots found above a set of Files. Preferences.ALL adds one row
 * per entry, while Preferences.IMAGES walks down into folders and adds only image files. Clicking
 * a folder row highlights it, turns its arrow down and builds a nested Directory into the column
 * that holds the row, so the tree grows one level per select click. The highlighted row and its
 * path live in static fields, so every Directory and every listener share one selection.
 */
package com.dravania.pokhrel.filechooser;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravania.pokhrel.filechooser.helpers.Preferences;

import java.io.File;

public class Directory {

    private String base_path;
    private Context context;
    private LinearLayout container;
    private Preferences fileType;
    private Boolean isDirectory = true;
    /**
     * Shared by all instances: the one row painted green, which the next click in any tree resets
     * to transparent.
     */
    private static LinearLayout selected;
    /**
     * Absolute path of the last clicked entry, or null after a click deselects; any instance reads
     * it through getSelectedPath.
     */
    private static String selectedPath;

    /**
     * Fills container straight away with the entries of the folder at base_path; a path that
     * cannot be listed adds nothing.
     */
    public Directory(Context context, String base_path, LinearLayout container, Preferences fileType){
        this.context = context;
        this.base_path = base_path;
        File root = new File(base_path);
        this.container = container;
        this.fileType = fileType;
        getDirView(root);
    }

    /**
     * Each File is first widened to the top of its volume, and only roots that are folders are
     * shown. A null entry makes the widening return null, and the NullPointerException from
     * isDirectory then skips just that entry.
     */
    public Directory(Context context, File[] paths, LinearLayout container, Preferences fileType){
        this.context = context;
        this.container = container;
        this.fileType = fileType;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (File file : paths) {
            File dir = getRootOfInnerSdCardFolder(file);
            try {
                if (dir.isDirectory()) {
                    if (fileType.equals(Preferences.ALL))
                        makeDirView(dir, inflater);
                    else if (this.fileType.equals(Preferences.IMAGES))
                        makeThumbnailView(dir, inflater, 0);
                }
            }catch (NullPointerException e){
                continue;
            }
        }
    }

    /**
     * Appends to container without clearing it, so calling it twice on the same root lists each
     * entry twice. Only ALL and IMAGES add anything; any other type leaves the container
     * unchanged.
     */
    public void getDirView(File root){

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // listFiles returns null for unreadable or non-directory roots, which list nothing.
        File[] files = root
                .listFiles();

        for (File file : files == null ? new File[0] : files){
            if (fileType.equals(Preferences.ALL))
                makeDirView(file,inflater);
            else if (fileType.equals(Preferences.IMAGES))
                makeThumbnailView(file,inflater,0);
        }
    }

    /**
     * Entries that are neither a folder nor a regular file add no row.
     */
    private void makeDirView(File file, LayoutInflater inflater){

        if (file.isDirectory()) {
            View directory = inflater.inflate(
                    R.layout.indv_directory, null);

            LinearLayout directoryShow = (LinearLayout) directory
                    .findViewById(R.id.dir_show);
            TextView dir_name = (TextView) directory
                    .findViewById(R.id.dir_name);
            dir_name.setText(file.getName());
            // The folder's entries go below its row, in the card's column that holds dir_show.
            directoryShow.setOnClickListener(new DirClickListener(file, (LinearLayout) directoryShow.getParent(), directoryShow));
            container.addView(directory);

        }else if (file.isFile()){
            LinearLayout preview = (LinearLayout) inflater.inflate(
                    R.layout.indv_file, null);

            TextView dir_name = (TextView) preview
                    .findViewById(R.id.file_name);
            dir_name.setText(file.getName());
            // Only the name label reacts to clicks, but the whole file row is what gets
            // highlighted.
            dir_name.setOnClickListener(new DirClickListener(file,preview));
            container.addView(preview);
        }


    }

    // Recursively lists image files, descending at most four directory levels
    private void makeThumbnailView(File file, LayoutInflater inflater,int layer){

        // Layers count from the entry passed in at 0, so from getDirView a file in root/a/b/c/ is
        // at layer 3 and shown, while one in root/a/b/c/d/ is at layer 4 and dropped.
        if (layer < 4) {
            if (file.isFile()) {
                // Lower-casing makes the extension match ignore case, so PHOTO.JPG counts.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
                    LinearLayout preview = (LinearLayout) inflater.inflate(
                            R.layout.indv_file, null);

                    TextView dir_name = (TextView) preview
                            .findViewById(R.id.file_name);
                    dir_name.setText(file.getName());
                    dir_name.setOnClickListener(new DirClickListener(file,preview));
                    container.addView(preview);
                }
            } else if (file.isDirectory()) {
                // listFiles is null for a folder that cannot be read, which adds nothing.
                File[] files = file.listFiles();
                for (File entry : files == null ? new File[0] : files) {
                    makeThumbnailView(entry, inflater, layer + 1);
                }
            }
        }

    }

    // Walks up the parents while they report the same total space, i.e. stay on the same volume
    private static File getRootOfInnerSdCardFolder(File file) {
        if(file == null) return null;
        long totalSpace = file.getTotalSpace();
        while (true) {
            File parentFile = file.getParentFile();
            // A parent whose total differs, including 0 for a path that names no partition, ends
            // the walk and the last matching File is returned; reaching the filesystem root
            // returns that root.
            if(parentFile == null || parentFile.getTotalSpace() != totalSpace)
                return file;
            file = parentFile;
        }
    }

    /**
     * Reads the static path, so it reports the last click in any tree, not only in this instance's
     * rows.
     */
    public String getSelectedPath(){
        return selectedPath;
    }

    /**
     * For a folder row, parent is the dir_show view that gets highlighted and holds the arrow, and
     * child is the column that receives the nested listing; a file row has only parent.
     */
    private class DirClickListener implements View.OnClickListener{

        Boolean isFile = false;
        LinearLayout child;
        LinearLayout parent;
        File file;
        Boolean isSelected = false;

        public DirClickListener(File dir, LinearLayout child, LinearLayout parent){
            this.file = dir;
            this.child = child;
            this.parent = parent;
        }

        /**
         * this constructor overloding is only use for checking whether given item is file or directory
         * @param file
         * @param parent
         */
        public DirClickListener(File file, LinearLayout parent){
            isFile = true;
            this.file = file;
            this.parent = parent;
        }

        @Override
        public void onClick(View v) {
            // The path is recorded on every click; a click that deselects clears it again below,
            // as nothing is then highlighted.
            selectedPath = file.getAbsolutePath();
            if (selected != null)
                selected.setBackgroundColor(Color.TRANSPARENT);

            // isSelected belongs to this row alone, so a second click here takes the deselect
            // branch even if another row was highlighted in between, leaving nothing green.
            if (!isSelected){
                isSelected = true;
                selected = parent;
                if(!isFile) {
                    // parent is itself the dir_show view here, and findViewById also matches a
                    // view's own id, so this resolves to the same row.
                    selected = (LinearLayout) parent.findViewById(R.id.dir_show);
                    ImageView explore = (ImageView) parent.findViewById(R.id.explore_btn);
                    explore.setImageResource(R.drawable.arrow_down);
                    // The nested entries are appended to child, in the column beside this row.
                    new Directory(context, file.getAbsolutePath(), child,fileType);
                }
                selected.setBackgroundColor(Color.GREEN);
            }else{
                isSelected = false;
                selected = null;
                selectedPath = null;
                if(!isFile){
                    ImageView explore = (ImageView) parent.findViewById(R.id.explore_btn);
                    explore.setImageResource(R.drawable.arrow);
                }
            }
        }
    }

}
