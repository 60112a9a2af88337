package com.dravania.pokhrel.filechooser.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravania.pokhrel.filechooser.Adapters.App_frag_Adapter;
import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the installed apps that are not system apps in a three-column grid, handing each one with
 * the chooser to the adapter. The package list is read and filtered on the main thread each time
 * the view is created. onRefreshed only redraws that same list and does not ask the package
 * manager again.
 */
public class apps_frag extends mainFrag implements FileChooser.OnRefreshedListener {
    RecyclerView view;

    String TAG = "apps_frag";
    App_frag_Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final PackageManager pm = getActivity().getPackageManager();
        //get a list of installed apps.
        // Returns every installed package, not only ones with a launcher entry.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        View v = inflater.inflate(R.layout.apps_frag, container, false);
        ((FileChooser)getObjInstance()).setOnRefreshedListener(this);
        List<PackageInfo> datas = new ArrayList<>();
        for (PackageInfo packageInfo : packages) {
            // A package is kept only when FLAG_SYSTEM is clear, so preinstalled apps are left out,
            // updated ones included, since an update does not clear that flag.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                datas.add(packageInfo);
            }
        }
        view = (RecyclerView) v.findViewById(R.id.recycler);
        view.setVisibility(View.VISIBLE);
        adapter=new App_frag_Adapter(getActivity(),datas,getObjInstance());
        adapter.setRecyclerView(view);

        view.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        view.setLayoutManager(layoutManager);


        return v;
    }

    @Override
    public void onRefreshed() {
        view.setAdapter(null);
        view.setLayoutManager(null);
        view.setAdapter(adapter);
        // Three columns, matching onCreateView; if one count changes and the other does not, the
        // grid changes shape after each refresh.
        GridLayoutManager  managr=new GridLayoutManager(getActivity(),3);
        view.setLayoutManager(managr);
        adapter.notifyDataSetChanged();
    }
}
