/*
 * Builds the streams page: an initially empty playListAdapter in a RecyclerView, wired to the
 * player fragment held in main. The player's callbacks drive the list. A track change moves the
 * playing mark with setPlaying, and an item change appends each reported Uri with addItem.
 */
package com.app.soorya_lp.qiks.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.Adapters.playListAdapter;
import com.app.soorya_lp.qiks.R;
import com.nordenor.pokhrel.dravania.avtplayer.avtPlayer;

import java.util.ArrayList;
import java.util.List;

public class Streams extends Fragment{

    playListAdapter adapter;
    /**
     * Kept as a field because setPlaying needs it to find the row views for the old and new
     * positions.
     */
    LinearLayoutManager layoutManager;
    String LOG_TAG = "STREAMS_PALYLIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.send_receive,container,false);
        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.recycler);
        adapter = new playListAdapter(getContext(),new ArrayList<Uri>());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        main. player_frag.setPlayListListener(new avtPlayer.PlayListListener() {
            @Override
            public void trackChanged(int position) {
                Log.e(LOG_TAG,"track changed"+position);
                adapter.setPlaying(position,layoutManager);
            }
            @Override
            public void onItemsChanged(List<Uri> uris) {
                Log.e(LOG_TAG,"item changed"+uris);
                // Each Uri in the reported list is appended; rows already in the adapter are kept
                // and are not cleared first.
                for (Uri uri : uris) {
                    adapter.addItem(uri);
                }
            }
        });
        return v;
    }
}
