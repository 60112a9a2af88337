package com.dravania.pokhrel.filechooser.ChooserView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dravania.pokhrel.filechooser.Adapters.chooserAdapter;

import java.io.File;
import java.util.Arrays;

/**
 * Fills the given RecyclerView with one directory's entries, using a vertical list and passing obj
 * through to the adapter.
 */
public class Directories {
    RecyclerView recyclerView;
    Context context;
    Object obj;


    public Directories(Context context, RecyclerView view) {
        this.context = context;
        this.recyclerView = view;
        loadFromRoot();
    }

    /**
     * obj is set before loading so the adapter receives it; the two-argument constructor leaves
     * obj null.
     */
    public Directories(Context context, RecyclerView view, File directory, Object obj) {
        this.context = context;
        this.recyclerView = view;
        this.obj= obj;
        loadFromFile(directory);
    }


    private void loadFromRoot() {

        // The listing always starts from this fixed path; listFiles() returns null if it is
        // missing or unreadable, and Arrays.asList then throws.
        File d = new File("/storage/extSdCard");
        chooserAdapter adapter = new chooserAdapter(context, Arrays.asList(d.listFiles()), obj);
        adapter.setRecyclerView(recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
    }

    private void loadFromFile(File directory) {

        // A path that is not a directory leaves the view untouched, with no adapter set.
        if (directory.isDirectory()) {
            // Unlike loadFromRoot, this adapter is not given the RecyclerView.
            chooserAdapter adapter = new chooserAdapter(context, Arrays.asList(directory.listFiles()), obj);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(manager);
        }
    }


}
