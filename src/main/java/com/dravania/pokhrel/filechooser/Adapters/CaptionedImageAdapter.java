/*
 * Shows image files as a grid of 100 dip square thumbnails loaded by Picasso, with a select mark
 * on each cell kept in step with the FileChooser. Binding sets the mark from the chooser and wires
 * a tap to select. select and selectAll change both the mark and the chooser, keying each entry by
 * a FileSaver of the file's name and the file itself. Both read the RecyclerView given by
 * setRecyclerView, so it must be set first. removeAt edits the list passed in, so that list must
 * allow removal.
 */
package com.dravania.pokhrel.filechooser.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.FileSaver;
import com.dravania.pokhrel.filechooser.R;
import com.dravania.pokhrel.filechooser.helpers.UTILS;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Grid of image thumbnails whose selected mark mirrors entries in the FileChooser it holds.
 */
public class CaptionedImageAdapter extends RecyclerView.Adapter<CaptionedImageAdapter.ViewHolder> {
    /**
     * Used for inflating cells, Picasso and dip conversion.
     */
    private Context context;
    /**
     * Set only by setRecyclerView; select and selectAll read it to find attached holders.
     */
    private RecyclerView recyclerView;
    /**
     * The caller's list itself, as the constructor assigns it; removeAt changes it, and outside
     * changes need a notify call to show.
     */
    private List<File> files;
    private Object chooser;



    public CaptionedImageAdapter(Context context, List<File> data, Object chooser) {
        this.context = context;
        files = data;
        this.chooser = chooser;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;

        public ViewHolder(LinearLayout v) {
            super(v);
            layout = v;
        }
    }


    public CaptionedImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // Inflates from the stored context rather than the parent's; both give the same inflater
        // here as long as they share a theme.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.caption_image, parent, false);
        ViewHolder vh = new ViewHolder(layout);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final LinearLayout layout = holder.layout;

        ImageView img = (ImageView) layout.findViewById(R.id.image);
        final View select = layout.findViewById(R.id.select);

        // Each image is decoded at 100 dip a side and center-cropped to fill it, for example 300
        // by 300 pixels at density 3.0. The two policies keep these thumbnails out of Picasso's
        // memory cache, so a cell scrolled back into view loads its file again.
        Picasso
                .with(context)
                .load(files.get(position))
                .centerCrop()
                .resize((int) UTILS.dipToPixels(context, 100),(int) UTILS.dipToPixels(context, 100))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(img);
        // Shows the mark for files already chosen and hides it for the others, as a recycled view
        // may still show the mark of the image it showed before.
        if (((FileChooser)chooser).contains(new FileSaver(files.get(position).getName(), files.get(position))))
            select.setVisibility(View.VISIBLE);
        else
            select.setVisibility(View.GONE);

        // The listener keeps the position of this bind, so positions stay right only while rows
        // are rebound after any change to the list.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
    }

    /**
     * Removing the item shifts every later file down one place; for example, removing position 2
     * of 5 moves files 3 and 4 to 2 and 3.
     */
    public void removeAt(int position) {
        files.remove(position);
        notifyItemRemoved(position);
        // Rebinding the rows from position on gives their click listeners the new, lower
        // positions; without it a tap would act on the file that used to sit there.
        notifyItemRangeChanged(position, files.size());
    }



    @Override
    public int getItemCount() {
        return files.size();
    }


    public void setRecyclerView(RecyclerView view) {

        recyclerView=view;
    }

    /**
     * The holder lookup assumes the row is attached, which holds when called from the row's own
     * click. The mark's visibility decides whether this tap adds or removes the file.
     */
    public void select(int position) {

        CaptionedImageAdapter.ViewHolder holder = (CaptionedImageAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        LinearLayout layout = holder.layout;
        View select = layout.findViewById(R.id.select);

        if (select.getVisibility() == View.GONE) {
            // The mark changes first and the chooser second, so the cell shows the new state even
            // before the chooser is updated.
            select.setVisibility(View.VISIBLE);
            ((FileChooser)chooser).addFiles(new FileSaver(files.get(position).getName(), files.get(position)));
        } else {
            select.setVisibility(View.GONE);
            ((FileChooser)chooser).remove(new FileSaver(files.get(position).getName(),files.get(position)));
        }
    }
    /**
     * Walks every file and changes the chooser for each; only rows currently attached have a holder
     * whose mark is set here, the others show the chooser's state when they are bound.
     */
    public void selectAll(Boolean selectall) {
        CaptionedImageAdapter.ViewHolder holder;
        LinearLayout layout ;
        View select;
        if(selectall)
        {
            for(int i=0;i<files.size();i++)
            {
                holder = (CaptionedImageAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    layout = holder.layout;
                    select = layout.findViewById(R.id.select);
                    select.setVisibility(View.VISIBLE);
                }
                ((FileChooser)chooser).addFiles(new FileSaver(files.get(i).getName(), files.get(i)));
            }
        }
      else
        {
            for(int i=0;i<files.size();i++)
            {
                ((FileChooser)chooser).remove(new FileSaver(files.get(i).getName(), files.get(i)));
                holder = (CaptionedImageAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    layout = holder.layout;
                    select = layout.findViewById(R.id.select);
                    select.setVisibility(View.GONE);
                }
            }

        }
    }

}
