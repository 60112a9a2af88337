package com.dravania.pokhrel.filechooser.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravania.pokhrel.filechooser.Adapters.File_frag_Adapter;
import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.R;
import com.dravania.pokhrel.filechooser.helpers.DirContent;
import com.dravania.pokhrel.filechooser.helpers.Preferences;
import com.dravania.pokhrel.filechooser.helpers.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the storage folders that hold at least one document, each marked with the document icon
 * chosen in mainFrag.getDatas. onCreateView returns the inflated view at once and walks the
 * folders in an AsyncTask. The adapter is built and attached only in onPostExecute, on the main
 * thread. A refresh redraws the list found by that walk and does not scan again.
 */
public class documents_frag extends mainFrag implements FileChooser.OnRefreshedListener {
    RecyclerView view;

    String TAG = "apps_frag";
    File_frag_Adapter adapter;

    /**
     * Hides mainFrag's field of the same name; it gets the scan's list only when getDatas returns.
     */
    List<DirContent> datas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("document_frag", "here");
        View v = inflater.inflate(R.layout.apps_frag, container, false);

        view = (RecyclerView) v.findViewById(R.id.recycler);
        ((FileChooser) getObjInstance()).setOnRefreshedListener(this);


        final List<File> externalStorageFiles =
                StorageUtils.getStorageDirectories(getActivity());
        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread because it lists every folder it visits; a layer of 0
                // counts each root as the first of the levels walked.
                datas = getDatas(externalStorageFiles, 0, Preferences.DOCS);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                adapter = new File_frag_Adapter(getActivity(), datas, Preferences.DOCS, getObjInstance());


                view.setAdapter(adapter);
                view.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
                view.setLayoutManager(layoutManager1);

            }
        };
        async.execute();
        return v;
    }

    @Override
    public void onRefreshed() {
        // Until the scan has built the adapter nothing is drawn yet, so there is nothing to redraw.
        if (adapter == null) return;
        // Swapping the same adapter out and back in with a new layout manager makes the list bind
        // every row again instead of keeping the ones on screen.
        view.setAdapter(null);
        view.setLayoutManager(null);
        view.setAdapter(adapter);
        LinearLayoutManager managr = new LinearLayoutManager(getActivity());
        view.setLayoutManager(managr);
        adapter.notifyDataSetChanged();
    }
}
