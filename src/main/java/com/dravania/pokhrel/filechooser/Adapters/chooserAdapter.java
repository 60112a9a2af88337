/*
 * Shows files and folders as cards. A file card toggles a checkbox together with a matching
 * FileSaver in the FileChooser, and a folder card expands into a nested list beneath it. Binding
 * sets each card's icon and name and, for files, sets the box from the chooser. The folder tap
 * wired at bind nests another chooserAdapter over the folder's entries, while select's folder
 * branch hands the nested list to Directories instead. select and selectAll read the RecyclerView
 * given by setRecyclerView, so it must be set before either runs.
 */
package com.dravania.pokhrel.filechooser.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravania.pokhrel.filechooser.ChooserView.Directories;
import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.FileSaver;
import com.dravania.pokhrel.filechooser.R;
import com.dravania.pokhrel.filechooser.helpers.UTILS;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * A tree of files and folders: files toggle a checkbox that mirrors the FileChooser it is given,
 * folders expand into a nested chooserAdapter of their own.
 */
public class chooserAdapter extends RecyclerView.Adapter<chooserAdapter.ViewHolder> {
    private Context context;
    /**
     * Set only by setRecyclerView; select and selectAll read it to find attached holders.
     */
    private RecyclerView recyclerView;
    /**
     * Files and folders mixed; each bind checks the entry itself to decide which kind of card to
     * build.
     */
    private List<File> files;
    /**
     * Shared with every nested chooserAdapter this one creates, so the whole tree fills one
     * chooser.
     */
    private Object chooser;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView layout;

        public ViewHolder(CardView v) {
            super(v);
            layout = v;
        }
    }


    public chooserAdapter(Context context, List<File> data, Object chooser) {
        this.context = context;
        files = data;
        this.chooser = chooser;
    }

    public chooserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card holds its own nested RecyclerView, used only when the card is a folder.
        CardView layout = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.indv_directory, parent, false);
        ViewHolder vh = new ViewHolder(layout);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CardView layout = holder.layout;

        // Shows either the file's icon or the folder arrow.
        final ImageView img = (ImageView) layout.findViewById(R.id.explore_btn);
        TextView txt = (TextView) layout.findViewById(R.id.dir_name);


        // Folders show the layout's default image, set again as a recycled row may show a file's
        // icon; only files get an icon chosen by UTILS.
        if(!files.get(position).isDirectory()) UTILS.setAppIconForFile(context,files.get(position),img);
        else img.setImageResource(R.drawable.arrow);

        txt.setText(files.get(position).getName());
        // Only a regular file gets the checkbox and the select listener; anything else is treated
        // as a folder.
        if(files.get(position).isFile()) {

            // Already-chosen files show a checked box on bind and other files none, as a recycled
            // row may still show the box of the file it showed before.
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
            if (((FileChooser) chooser).contains(new FileSaver(files.get(position).getName(), files.get(position)))) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
            }
            // Keeps this bind's position; a rebind replaces the listener with one for the new
            // position.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        }
        else{
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up on each tap, since the card may have been rebound to another
                    // folder since bind.
                    RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler);
                    // The nested list's visibility is the folder's only open or closed state.
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);

                        Log.e("Chooser Adapter",files.get(position).listFiles()+"");
                        // listFiles returns null for a folder that cannot be read or is gone, which
                        // opens as empty; the list is fixed-size, so removeAt-style edits would fail.
                        File[] entries = files.get(position).listFiles();
                        // Each open builds a new adapter over the folder's entries at that moment,
                        // unfiltered and in listFiles order, which the platform does not
                        // guarantee. It shares this adapter's chooser.
                        chooserAdapter adapter = new chooserAdapter(context, Arrays.asList(entries == null ? new File[0] : entries),chooser);
                        // Set before the list is shown, so taps inside the nested list always find
                        // their RecyclerView.
                        adapter.setRecyclerView(recyclerView);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(linearLayoutManager);
                    } else {
                        // Closing drops the chooser entries of the folder's direct entries, keyed
                        // the same way as when files are added. Picks made deeper in the tree
                        // stay.
                        recyclerView.setVisibility(View.GONE);
                        File[] entries = files.get(position).listFiles();
                        for (File file:entries == null ? new File[0] : entries) {
                            ((FileChooser)chooser).remove(new FileSaver(file.getName(),file));
                        }

                    }
                    // Shown on every folder tap, whether it opened or closed the folder.
                    Toast.makeText(context, "selected" + files.get(position).getName(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Scales a dip value by the screen density; for example, 40 dip at density 2.0 gives 80
     * pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public void setRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    /**
     * The holder lookup assumes the row is attached, which holds when select runs from that row's
     * own click. For a file, the box's checked state decides whether the tap adds or removes the
     * file.
     */
    public void select(final int position) {
        ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        CardView layout = holder.layout;
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
        if(files.get(position).isFile()) {

            // The box is unchecked and hidden together, and checked and shown together, so
            // visibility always matches the checked state.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
                ((FileChooser) chooser).remove(new FileSaver(files.get(position).getName(), files.get(position)));
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                ((FileChooser) chooser).addFiles(new FileSaver(files.get(position).getName(), files.get(position)));
            }
        }
        else{

            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler);
            // Opens or closes by the nested list's visibility, the same test the bind-time
            // listener uses.
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
                // Directories fills the nested list from the folder with the shared chooser; the
                // object it builds is not kept here.
                new Directories(context,recyclerView,files.get(position),chooser);
            } else {
                // Unlike closing through the bind-time listener, hiding the list here leaves the
                // chooser as it was.
                recyclerView.setVisibility(View.GONE);
            }
            Toast.makeText(context, "selected" + files.get(position).getName(), Toast.LENGTH_LONG).show();
        }


    }
    /**
     * Rows without an attached holder change only in the chooser and show it when they are bound;
     * folders are skipped, so only direct files change.
     */
    public void selectAll(Boolean selectall) {

        if(selectall)
        {
            for(int i=0;i<files.size();i++)
            {

                // The holder is null for rows that are not attached; those rows change only in the
                // chooser.
                ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                // Folders are skipped, so a folder's contents never change through this method.
                if(files.get(i).isFile()){
                    ((FileChooser) chooser).remove(new FileSaver(files.get(i).getName(), files.get(i)));
                    ((FileChooser) chooser).remove(new FileSaver(files.get(i).getName(), files.get(i)));
                    if (holder != null) {
                        CheckBox checkBox = (CheckBox) holder.layout.findViewById(R.id.checkBox);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(true);
                    }
                    ((FileChooser) chooser).addFiles(new FileSaver(files.get(i).getName(), files.get(i)));
                }

            }
        }
        else
        {
            for(int i=0;i<files.size();i++)
            {

                ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                if(files.get(i).isFile()){
                    ((FileChooser) chooser).remove(new FileSaver(files.get(i).getName(), files.get(i)));
                    if (holder != null) {
                        CheckBox checkBox = (CheckBox) holder.layout.findViewById(R.id.checkBox);
                        // The box is unchecked before it is hidden, matching the file state select
                        // shows when it removes a file.
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.GONE);
                    }
                }
            }

        }
    }
}
