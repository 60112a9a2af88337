/*
 * Shows image folders as cards, each with its name and a Picasso thumbnail loaded from baseImg. A
 * tap tints the card and opens a grid of the folder's direct image files, handled by a
 * CaptionedImageAdapter that shares this adapter's chooser, along with a Select All box that calls
 * the grid's selectAll. Every bind, and a second tap, closes the card through
 * File_frag_Adapter.closeCard, which sets the tint back to white. The chooser itself is never read
 * here; it is only passed on.
 */
package com.dravania.pokhrel.filechooser.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.R;
import com.dravania.pokhrel.filechooser.helpers.DirContent;
import com.dravania.pokhrel.filechooser.helpers.Preferences;
import com.dravania.pokhrel.filechooser.helpers.UTILS;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Img_frag_Adapter extends RecyclerView.Adapter<Img_frag_Adapter.ViewHolder> {
    /**
     * Each entry's file is the folder opened by its card, and baseImg is the image shown on the
     * card.
     */
    private List<DirContent> datas;
    private Context context;
    /**
     * Shared by every grid opened from these cards, so all selections land in one chooser.
     */
    private Object chooser;

    public Img_frag_Adapter(Context context, List<DirContent> data, Object chooser) {
        this.context = context;
        datas = data;
        this.chooser = chooser;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView layout;

        public ViewHolder(CardView v) {
            super(v);
            layout = v;
        }
    }


    public Img_frag_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        CardView layout = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.img_view, parent, false);
        ViewHolder vh = new ViewHolder(layout);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CardView layout = holder.layout;

        final TextView header = (TextView) layout.findViewById(R.id.header);
        ImageView defining_img = (ImageView) layout.findViewById(R.id.defining_img);

        header.setText(datas.get(position).file.getName());
        // A recycled card may still be open on the folder it showed before, so each bind starts
        // closed, as a tap on an open card leaves it.
        File_frag_Adapter.closeCard(layout);

        // The card's image is decoded at 70 dip square, for example 140 pixels at density 2.0, and
        // kept out of Picasso's memory cache.
        Picasso
                .with(context)
                .load(datas.get(position).baseImg)
                .centerCrop()
                .resize((int) dipToPixels(context, 70),(int) dipToPixels(context, 70))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(defining_img);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The grid and the box are looked up again on each tap, because the card can be
                // rebound to another folder between taps.
                RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler);
                final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
                // The grid's visibility is the only record of whether the card is open.
                if (recyclerView.getVisibility() == View.GONE) {

                    // The tint marks the card as open; closeCard resets it to white.
                    layout.setCardBackgroundColor(context.getResources().getColor(R.color.back));
                    recyclerView.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.VISIBLE);
                    // listFiles returns null for a folder that cannot be read or is gone, which
                    // opens as an empty grid.
                    File[] f = datas.get(position).file.listFiles();
                    List<File> dat=new ArrayList<>();
                    for (File file:f == null ? new File[0] : f){
                        // Only direct entries that UTILS types as IMAGES go into the grid; nothing
                        // inside subfolders is listed.
                        if(UTILS.getFileType(file) == Preferences.IMAGES)
                            dat.add(file);
                    }
                    // A fresh adapter on each open, so the grid shows the folder's contents at the
                    // time of the tap.
                    final CaptionedImageAdapter adapter = new CaptionedImageAdapter(context, dat,chooser);

                    recyclerView.setAdapter(adapter);
                    // The column count comes from FileChooser.getGridCount, given an 85 dip cell
                    // in pixels, for example 170 at density 2.0.
                    recyclerView.setLayoutManager(new GridLayoutManager(context, FileChooser.getGridCount(context,(int) UTILS.dipToPixels(context, 85))));
                    // Must be set before any tap reaches the grid, since its select and selectAll
                    // read this RecyclerView.
                    adapter.setRecyclerView(recyclerView);

                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The box has already toggled when onClick runs, so checked means
                            // select every image and unchecked means clear them.
                            adapter.selectAll(checkBox.isChecked());
                            if(checkBox.isChecked())
                                checkBox.setText("Deselect All");
                            else
                                checkBox.setText("Select All");
                        }
                    });
                } else {
                    // Closing only hides the grid and resets the box; images already chosen stay
                    // in the chooser.
                    File_frag_Adapter.closeCard(layout);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Scales a dip value by the screen density; for example, 85 dip at density 3.0 gives 255
     * pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

}
