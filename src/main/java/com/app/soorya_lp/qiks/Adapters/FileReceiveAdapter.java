package com.app.soorya_lp.qiks.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravania.pokhrel.filechooser.helpers.UTILS;
import com.app.soorya_lp.qiks.R;

import java.util.List;

/**
 * Lists received file names using the indv_file_list layout. Unlike FileLogAdapter, it has only a
 * name per row, so the icon comes from the name alone.
 */
public class FileReceiveAdapter extends RecyclerView.Adapter<FileReceiveAdapter.ViewHolder> {
    private List<String> fileName;
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public FileReceiveAdapter(Context context, List<String> fileName) {
        this.fileName = fileName;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FileReceiveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.indv_file_list, parent, false);
        FileReceiveAdapter.ViewHolder vh = new FileReceiveAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        LinearLayout layout = holder.layout;
        // Lookups run on every bind. The layout must contain file_name and file_img, or the casts
        // and calls below fail.
        TextView file_name = (TextView) layout.findViewById(R.id.file_name);
        ImageView img = (ImageView) layout.findViewById(R.id.file_img);
        file_name.setText(fileName.get(position));
        // The icon is picked from the name string, not from a File, so no path on disk is needed.
        UTILS.getIconFromName(context,fileName.get(position),img);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The size is taken from the list passed in. Later additions to it need a notify call from
        // the caller.
        return fileName.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;

        public ViewHolder(LinearLayout v) {
            super(v);
            layout = v;
        }
    }
}
