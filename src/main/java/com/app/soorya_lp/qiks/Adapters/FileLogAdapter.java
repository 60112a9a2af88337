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
import com.app.soorya_lp.qiks.helpers.FileLog;

import java.io.File;
import java.util.List;

/**
 * Shows one row per FileLog entry using the file_log layout. The list is held by reference, so
 * changes made to it elsewhere appear only after the adapter is notified.
 */
public class FileLogAdapter extends RecyclerView.Adapter<FileLogAdapter.ViewHolder> {
    private List<FileLog> fileLogs;
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public FileLogAdapter(Context context,List<FileLog> fileLogs) {
        this.fileLogs = fileLogs;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FileLogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_log, parent, false);
        FileLogAdapter.ViewHolder vh = new FileLogAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        LinearLayout layout = holder.layout;
        // Views are looked up on every bind rather than cached in the holder, so each row keeps
        // only its root LinearLayout.
        TextView file_name = (TextView) layout.findViewById(R.id.file_name);
        TextView date = (TextView) layout.findViewById(R.id.date);
        TextView grp_name = (TextView) layout.findViewById(R.id.grp_name);
        ImageView img = (ImageView)layout.findViewById(R.id.file_img);
        file_name.setText(fileLogs.get(position).name);
        date.setText(fileLogs.get(position).CreatedDate);
        grp_name.setText(fileLogs.get(position).grp_name);
        // The icon is chosen from the file at FilePath. A null FilePath makes the File constructor
        // throw.
        UTILS.setAppIconForFile(context,new File(fileLogs.get(position).FilePath),img);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The row count is read live from the shared list. A null list would throw here.
        return fileLogs.size();
    }

    /**
     * The holder keeps only the row root. The cast in onCreateViewHolder requires file_log to have
     * a LinearLayout as its root.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;

        public ViewHolder(LinearLayout v) {
            super(v);
            layout = v;
        }
    }
}
