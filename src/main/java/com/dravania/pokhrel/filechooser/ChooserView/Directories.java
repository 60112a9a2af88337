package com.dravania.pokhrel.filechooser.ChooserView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dravania.pokhrel.filechooser.Adapters.chooserAdapter;

import java.io.File;
import java.util.Arrays;

/**
 * Fills the given RecyclerView with one directory's entries, using a vertical list and passing the
 * chooser through to the adapter.
 */
public class Directories {
    RecyclerView recyclerView;
    Context context;
    Object chooser;


    public Directories(Context context, RecyclerView view) {
        this.context = context;
        this.recyclerView = view;
        loadFromRoot();
    }

    /**
     * chooser is set before loading so the adapter receives it; the two-argument constructor leaves
     * chooser null.
     */
    public Directories(Context context, RecyclerView view, File directory, Object chooser) {
        this.context = context;
        this.recyclerView = view;
        this.chooser= chooser;
        loadFromFile(directory);
    }


    private void loadFromRoot() {

        // The listing always starts from this fixed path; listFiles() returns null if it is
        // missing or unreadable, which shows an empty list.
        File d = new File("/storage/extSdCard");
        File[] entries = d.listFiles();
        chooserAdapter adapter = new chooserAdapter(context, Arrays.asList(entries == null ? new File[0] : entries), chooser);
        adapter.setRecyclerView(recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
    }

    private void loadFromFile(File directory) {

        // A path that is not a directory leaves the view untouched, with no adapter set.
        if (directory.isDirectory()) {
            // listFiles() is null for a folder that cannot be read, which shows an empty list.
            File[] entries = directory.listFiles();
            chooserAdapter adapter = new chooserAdapter(context, Arrays.asList(entries == null ? new File[0] : entries), chooser);
            // select looks up holders through this view, as in loadFromRoot.
            adapter.setRecyclerView(recyclerView);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(manager);
        }
    }


}
