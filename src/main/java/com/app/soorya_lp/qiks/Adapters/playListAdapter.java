/*
 * Shows a playlist of media Uris, one row each with a file-type icon, its last path segment as the
 * name, and a play/pause button. addItem appends to the constructor's list and announces the new
 * last row. setPlaying moves the playing mark between rows, finding their views through the
 * caller's LinearLayoutManager. The "paused"/"playing" tag on each play/pause button is state
 * written by both the row click handler and setPlaying.
 */
package com.app.soorya_lp.qiks.Adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravania.pokhrel.filechooser.helpers.UTILS;
import com.app.soorya_lp.qiks.R;

import java.io.File;
import java.util.ArrayList;

public class playListAdapter extends RecyclerView.Adapter<playListAdapter.ViewHolder> {
    private ArrayList<Uri> uris;
    private Context context;
    /**
     * Position of the row marked as playing; it starts at 0 and changes only in setPlaying, which
     * resets that row before overwriting this value.
     */
    private int playing = 0;
    private String LOG_TAG = "playListAdapter";


    // Provide a suitable constructor (depends on the kind of dataset)
    public playListAdapter(Context context, ArrayList<Uri> urls) {
        this.context = context;
        this.uris = urls;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public playListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist, parent, false);
        playListAdapter.ViewHolder vh = new playListAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Log.e(LOG_TAG,"onBindViewHoldetr..."+uris.size());
        LinearLayout layout = holder.layout;
        TextView name = (TextView) layout.findViewById(R.id.url_name);
        ImageView img = (ImageView)layout.findViewById(R.id.type_img);
        final ImageView play_pause = (ImageView)layout.findViewById(R.id.play_pause);
        UTILS.setAppIconForFile(context,new File(getLastBitFromUrl(uris.get(position).getPath())),img);
        name.setText(getLastBitFromUrl(uris.get(position).getPath()));
        // A tap flips the tag and the drawable together, and a tag other than "paused" counts as
        // playing; the adapter's playing index is not touched here.
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(play_pause.getTag().equals("paused")){
                    play_pause.setTag("playing");
                    play_pause.setImageResource(R.drawable.pause);
                }
                else{
                    play_pause.setTag("paused");
                    play_pause.setImageResource(R.drawable.play);
                }

            }
        });
    }

    // Returns the last path segment of the given url
    public static String getLastBitFromUrl(final String url){
        // Greedy .* reaches the last slash followed by a character other than / or ?, and the
        // whole string becomes that segment: "/Music/song.mp3" gives "song.mp3" and "/a/b/" gives
        // "b"; with no such slash the input comes back unchanged.
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return  uris.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;

        public ViewHolder(LinearLayout v) {
            super(v);
            layout = v;
        }
    }

    /**
     * After the add, size-1 is the new item's index, so 2 rows become 3 and only index 2 is
     * announced.
     */
    public void addItem(Uri item){
        Log.e(LOG_TAG, "Adding.."+uris.size());
        uris.add(item);
        notifyItemInserted(uris.size()-1);
    }
    /**
     * The old row is reset to the play icon, the "paused" tag and hidden skip/previous while
     * playing still names it, and only then is playing moved; in the reverse order the old row
     * would keep showing pause.
     */
    public void setPlaying(int position, LinearLayoutManager layoutManager){
        View view = layoutManager.findViewByPosition(playing);
        ImageView play_pause = (ImageView)view.findViewById(R.id.play_pause);
        ImageView skip = (ImageView)view.findViewById(R.id.skip);
        ImageView previous = (ImageView)view.findViewById(R.id.previous);
        skip.setVisibility(View.INVISIBLE);
        previous.setVisibility(View.INVISIBLE);
        play_pause.setImageResource(R.drawable.play);
        play_pause.setTag("paused");
        playing = position;
        view = layoutManager.findViewByPosition(playing);
        play_pause = (ImageView)view.findViewById(R.id.play_pause);
        skip = (ImageView)view.findViewById(R.id.skip);
        previous = (ImageView)view.findViewById(R.id.previous);

        play_pause.setImageResource(R.drawable.pause);
        play_pause.setTag("playing");
        // Middle rows show both controls. The first row hides previous and the last hides skip; a
        // one-item list hides both.
        if(position != 0 && position != uris.size() - 1) {
            previous.setVisibility(View.VISIBLE);
            skip.setVisibility(View.VISIBLE);
            // Previous on Clisk
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        else{
            // With 3 rows, position 0 shows only skip and position 2 shows only previous; with one
            // row both branches run and the second also hides skip.
            if(position == 0){
                previous.setVisibility(View.INVISIBLE);
                skip.setVisibility(View.VISIBLE);
            }
            if (position == uris.size() - 1){
                skip.setVisibility(View.INVISIBLE);
                previous.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            }

        }


    }

}
