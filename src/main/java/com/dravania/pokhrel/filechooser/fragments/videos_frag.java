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
 * Shows the storage folders holding at least one video in a vertical list, each with the video
 * file found there set as its base image path by mainFrag.getDatas. The walk runs in an AsyncTask,
 * and onCreateView has already returned the view by the time it finishes. onPostExecute then
 * builds the File_frag_Adapter with the VIDEO type on the main thread and attaches it. Each new
 * view starts a fresh walk.
 */
public class videos_frag extends mainFrag implements FileChooser.OnRefreshedListener {
    RecyclerView view;

    String TAG = "apps_frag";
    File_frag_Adapter adapter;
    /**
     * Hides mainFrag's list of the same name and receives the walk's result only when getDatas
     * returns.
     */
    List<DirContent> datas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("video_frag", "here");
        View v = inflater.inflate(R.layout.apps_frag, container, false);

        view = (RecyclerView) v.findViewById(R.id.recycler);

        final List<File> externalStorageFiles =
                StorageUtils.getStorageDirectories(getActivity());
        ((FileChooser) getObjInstance()).setOnRefreshedListener(this);
        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs in the background since each folder within the depth limit is listed; with
                // layer 0 the roots are the first level.
                datas = getDatas(externalStorageFiles, 0, Preferences.VIDEO);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                adapter = new File_frag_Adapter(getActivity(), datas, Preferences.VIDEO, getObjInstance());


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
        // Detaching and reattaching the adapter and layout manager makes every row bind afresh
        // instead of keeping what was drawn.
        view.setAdapter(null);
        view.setLayoutManager(null);
        view.setAdapter(adapter);
        LinearLayoutManager managr = new LinearLayoutManager(getActivity());
        view.setLayoutManager(managr);
        adapter.notifyDataSetChanged();
    }
}
