/*
 * Lists the sent-file log entries by giving a FileLogAdapter the static main.sendFiles list
 * itself, so the rows follow that list's contents. Changes to the list are not announced to the
 * adapter, so the page tells it that its whole data set changed each time it resumes or its tab
 * becomes visible.
 */
package com.app.soorya_lp.qiks.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.Adapters.FileLogAdapter;
import com.app.soorya_lp.qiks.R;
import com.app.soorya_lp.qiks.helpers.FileLog;

import java.util.List;

public class Send extends Fragment {
    private FileLogAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.send_receive, container, false);
        RecyclerView view = (RecyclerView)v.findViewById(R.id.recycler);
        // The adapter reads this shared list directly and takes no copy.
        List<FileLog> fileLogs = main.sendFiles;
        adapter = new FileLogAdapter(getContext(),fileLogs);
        view.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        view.setLayoutManager(layoutManager);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // main.sendFiles grows while this page stays alive: redraw its rows whenever the tab is shown.
        if (isVisibleToUser && adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes again on resume, so entries added while the page was paused appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }
}
