/*
 * Lists folders as cards showing each folder's name and an image. A tap opens a card into a nested
 * list of the folder's direct entries whose UTILS.getFileType equals the Preferences value given,
 * shown by a chooserAdapter that shares this adapter's chooser, with a Select All box driving that
 * adapter's selectAll. A second tap closes the card through closeCard, which every bind also
 * calls. Nothing here reads the chooser; it is only passed on to the nested adapters.
 */
package com.dravania.pokhrel.filechooser.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravania.pokhrel.filechooser.R;
import com.dravania.pokhrel.filechooser.helpers.DirContent;
import com.dravania.pokhrel.filechooser.helpers.Preferences;
import com.dravania.pokhrel.filechooser.helpers.UTILS;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class File_frag_Adapter extends RecyclerView.Adapter<File_frag_Adapter.ViewHolder> {
    /**
     * Each entry's file is the folder behind a card, and its baseImg or base_img_id supplies the
     * card's image.
     */
    private List<DirContent> datas;
    private Context context;
    /**
     * Only entries for which UTILS.getFileType returns this value are listed when a card opens.
     */
    private Preferences type;
    /**
     * Passed unchanged to every nested chooserAdapter, so all cards add to and remove from the
     * same chooser.
     */
    private Object chooser;

    public File_frag_Adapter(Context context, List<DirContent> data, Preferences t,Object chooser) {
        this.context = context;
        datas = data;
        type = t;
        this.chooser=chooser;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView layout;

        public ViewHolder(CardView v) {
            super(v);
            layout = v;
        }
    }


    public File_frag_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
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
        // A recycled card may still be open on the directory it showed before, so each bind starts
        // closed, as a tap on an open card leaves it.
        closeCard(layout);

        // A non-null baseImg gets its icon from UTILS; otherwise the resource in base_img_id is
        // loaded by Picasso at 70 dip square, for example 210 pixels at density 3.0.
        if(datas.get(position).baseImg!=null) {
            UTILS.setAppIconForFile(context, datas.get(position).baseImg, defining_img);
        }
        else{
            Picasso
                    .with(context)
                    .load(datas.get(position).base_img_id)
                    .centerCrop()
                    .resize((int) dipToPixels(context, 70),(int) dipToPixels(context, 70))
                    .into(defining_img);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The nested list and the box are looked up again on each tap, since the card they
                // live in can be rebound to another folder.
                RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler);
                final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
                // The nested list's visibility is the card's open or closed state; nothing else
                // records it.
                if (recyclerView.getVisibility() == View.GONE) {

                    recyclerView.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.VISIBLE);
                    // listFiles returns null for an unreadable path or a non-directory, which
                    // opens as an empty list.
                    File[] f = datas.get(position).file.listFiles();
                    // Built fresh on each open, so the list shows the folder as it is on disk at
                    // the time of the tap.
                    List<File> dat=new ArrayList<>();

                    for (File file:f == null ? new File[0] : f){
                        if(UTILS.getFileType(file) == type)
                            dat.add(file);
                    }
                    // A new adapter replaces the one from any earlier open, and closing the card
                    // leaves the chooser as it was.
                    final chooserAdapter adapter = new chooserAdapter(context, dat,chooser);

                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    // Must be called before any tap reaches the nested list, since its select and
                    // selectAll read this RecyclerView.
                    adapter.setRecyclerView(recyclerView);

                    // The box's listener is replaced on each open, so it always drives the adapter
                    // of the current open.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // By the time onClick runs the box has already toggled, so a checked
                            // box means select all and an unchecked one means clear all.
                            adapter.selectAll(checkBox.isChecked());
                            if(checkBox.isChecked())
                                checkBox.setText("Deselect All");
                            else
                                checkBox.setText("Select All");
                        }
                    });
                } else {
                    closeCard(layout);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Shows a folder card closed: white, its list hidden and its box unchecked, labelled Select All
     * and hidden. Unchecking here does not fire the box's click listener, so the label is reset
     * here.
     */
    static void closeCard(CardView card) {
        CheckBox box = (CheckBox) card.findViewById(R.id.checkBox);
        card.setCardBackgroundColor(Color.WHITE);
        card.findViewById(R.id.recycler).setVisibility(View.GONE);
        box.setChecked(false);
        box.setText("Select All");
        box.setVisibility(View.GONE);
    }

    /**
     * Scales a dip value by the screen density; for example, 70 dip at density 2.0 gives 140
     * pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
}
