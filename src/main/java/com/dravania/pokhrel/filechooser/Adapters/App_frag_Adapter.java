/*
 * Lists installed packages, each tied to the APK file at its publicSourceDir, with a mark view on
 * every row kept in step with the chooser. Binding reads the chooser to show or hide the mark. A
 * tap goes through select, which finds the attached holder through the RecyclerView given by
 * setRecyclerView, flips the mark and adds or removes a FileSaver. setRecyclerView must therefore
 * be called before any row can be tapped.
 */
package com.dravania.pokhrel.filechooser.Adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.FileSaver;
import com.dravania.pokhrel.filechooser.R;

import java.io.File;
import java.util.List;

/**
 * Shows installed packages as selectable rows; each row's selection is mirrored in the FileChooser
 * passed as chooser, which every cast below assumes it is.
 */
public class App_frag_Adapter extends RecyclerView.Adapter<App_frag_Adapter.ViewHolder> {
    /**
     * Supplies the package manager that loads each row's icon and label.
     */
    private Context context;
    /**
     * Set only by setRecyclerView; select reads it to reach the holder of the tapped row.
     */
    private RecyclerView recyclerView;
    private List<PackageInfo> packages;
    /**
     * Held as Object and cast to FileChooser at every use, so any other type fails with a
     * ClassCastException on the first bind.
     */
    private Object chooser;

    public App_frag_Adapter(Context context, List<PackageInfo> data,Object chooser) {
        this.context = context;
        packages = data;
        this.chooser=chooser;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;

        public ViewHolder(LinearLayout v) {
            super(v);
            layout = v;
        }
    }


    public App_frag_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.app_view, parent, false);
        ViewHolder vh = new ViewHolder(layout);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PackageInfo packageInfo=packages.get(position);
        // publicSourceDir is the path of the package's APK, so choosing an app chooses that file.
        final File file = new File(packageInfo.applicationInfo.publicSourceDir);

        final LinearLayout layout = holder.layout;


        ImageView img = (ImageView) layout.findViewById(R.id.image);
        TextView txt = (TextView) layout.findViewById(R.id.text);
        img.setImageDrawable(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));

        String name = (String) packageInfo.applicationInfo.loadLabel(context.getPackageManager());
        txt.setText(name);
        View v = layout.findViewById(R.id.select);
        // Set both ways, as a recycled row may still show the mark of the package it showed before.
        if (((FileChooser)chooser).contains(new FileSaver(file.getName(), file)))
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);


        // The listener keeps this bind's position and file; a later rebind of the row replaces it
        // with new ones.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(position,file);
            }
        });
    }




    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * TypedValue scales a dip value by the screen density; for example, 70 dip at density 2.0
     * gives 140 pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public void setRecyclerView(RecyclerView view) {

        recyclerView=view;
    }

    /**
     * The holder lookup assumes the row at position is attached, which holds when select runs from
     * that row's own click. The mark's visibility, not the chooser, decides whether this tap adds
     * or removes, and the saved name is the app label plus ".apk".
     */
    public void select(int position,File file) {

        App_frag_Adapter.ViewHolder holder = (App_frag_Adapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        LinearLayout layout = holder.layout;
        View v = layout.findViewById(R.id.select);

        if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);

            // The add is skipped when the chooser already reports a matching FileSaver.
            if(!((FileChooser)chooser).contains(new FileSaver(file.getName(),file)))
                ((FileChooser)chooser).addFiles(new FileSaver(packages.get(position).applicationInfo.loadLabel(context.getPackageManager()).toString()
                        + ".apk", file));
        } else {
            // The mark is hidden before the chooser entry is removed; both happen on every second
            // tap of a row.
            v.setVisibility(View.GONE);
            ((FileChooser)chooser).remove(new FileSaver(packages.get(position).applicationInfo.loadLabel(context.getPackageManager()).toString()
                    + ".apk", file));
        }
    }
}
