/*
 * Lists the device's storage roots as chooser entries in a vertical list and redraws them when the
 * chooser reports a refresh. The roots are read once in onCreateView, and onRefreshed reuses the
 * same adapter and list, so a refresh does not read them again.
 */
package com.dravania.pokhrel.filechooser.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravania.pokhrel.filechooser.Adapters.chooserAdapter;
import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.R;
import com.dravania.pokhrel.filechooser.helpers.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class alls_frag extends mainFrag implements FileChooser.OnRefreshedListener {
    RecyclerView view;

    String LOG_TAG = "apps_frag";
    chooserAdapter adapter;

    /**
     * Same name as mainFrag's scan list but a different type, so it hides that field; here it
     * holds storage roots, not scanned folders.
     */
    List<File> datas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e("all_frag","here");
        View v = inflater.inflate(R.layout.apps_frag, container, false);

        view = (RecyclerView) v.findViewById(R.id.recycler);

        datas = StorageUtils.getStorageDirectories(getActivity());
        ((FileChooser)getObjInstance()).setOnRefreshedListener(this);
        adapter=new chooserAdapter(getActivity(),datas,getObjInstance());

        view.setAdapter(adapter);
        view.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager1=new LinearLayoutManager(getActivity());
        view.setLayoutManager(layoutManager1);



        return v;
    }

    @Override
    public void onRefreshed() {
        // Taking off the adapter and layout manager and putting them back makes the list bind
        // every row again instead of keeping the rows already shown.
        view.setAdapter(null);
        view.setLayoutManager(null);
        view.setAdapter(adapter);
        LinearLayoutManager  managr=new LinearLayoutManager(getActivity());
        view.setLayoutManager(managr);
        adapter.notifyDataSetChanged();
    }
}
