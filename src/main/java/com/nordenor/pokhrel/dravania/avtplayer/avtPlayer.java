/*
 * Fragment that plays a playlist of sound and video URIs with ExoPlayer and shows a toggleable
 * list of tracks, a reload button and an expand control. AddUri keeps only the URIs whose file
 * names are sound or video types and appends them to urls. concatenatedSource then builds one
 * concatenated media source, init creates and prepares a new player, and addListtoView rebuilds
 * one row per URI. Position i in urls is window i in the player and row i in the list, and both
 * the seeks and the track labels rely on this. maximize, minimize and requestFocus decide what to
 * show from the list's visibility and keep isMinimize in step.
 */
package com.nordenor.pokhrel.dravania.avtplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravania.pokhrel.filechooser.helpers.Preferences;
import com.dravania.pokhrel.filechooser.helpers.UTILS;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class avtPlayer extends Fragment {

    private static final String TAG = "MainActivity";
    private Boolean isError = false;

    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    /**
     * Accepted playlist entries in playback order. Entries are only ever appended, so existing
     * indices stay valid across AddUri calls.
     */
    private List<Uri> urls = new ArrayList<>();
    /**
     * Set true by minimize and false by maximize. The delayed touch handler and init read it to
     * decide whether to expand or hide the controls.
     */
    public Boolean isMinimize = false;
    private FrameLayout parent;
    private ConcatenatingMediaSource concatenatedSource;
    /**
     * Both listeners stay null until set, and every call site checks for null first.
     */
    private ToggleScreenListener toggleScreenListener = null;
    private PlayListListener playListListener = null;
    private ImageView expand;
    public LinearLayout lists,playlist_parent;
    private Button display_list_btn;
    private Button reload;
    private View.OnTouchListener listener;
    private ExoPlayer.EventListener exoPlayerEventListener;

    /**
     * Window index and position in milliseconds saved by AddUri just before it releases the old
     * player, then used to seek the new one.
     */
    private int index= 0;
    private long time= 0;

    private ImageView descriptor,cross;
    private TextView playing_track;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.avt_player,container,false);
        simpleExoPlayerView= (SimpleExoPlayerView)v.findViewById(R.id.player_view);
        parent= (FrameLayout)v.findViewById(R.id.player_parent);
        expand=(ImageView)v.findViewById(R.id.expand);

        playlist_parent= (LinearLayout)v.findViewById(R.id.playlist_parent);
        lists=(LinearLayout)v.findViewById(R.id.list_container);
        display_list_btn=(Button)v.findViewById(R.id.playlist_btn);
        reload= (Button) v.findViewById(R.id.reload);
        descriptor= (ImageView)v.findViewById(R.id.descriptor);
        playing_track= (TextView)v.findViewById(R.id.playing_track);

        display_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lists.getVisibility()==View.VISIBLE){
                    displayList(false);
                }else{
                    displayList(true);
                }
            }
        });

        // Releases the current player and builds a new one from the same urls. No seek follows, so
        // playback restarts at window 0, position 0.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player!=null)
                    player.release();
                concatenatedSource();
                init();
                addListtoView();
            }
        });


        // maximize only posts its work, so hideController runs first, and maximize's own
        // requestFocus(false) then leaves the controls hidden.
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(toggleScreenListener!=null){
                    toggleScreenListener.onToggleScreen(true);
                }
                maximize();
                simpleExoPlayerView.hideController();
            }
        });

        // Starts with the playlist area visible and the controls shown.
        requestFocus(true);
        simpleExoPlayerView.showController();

        simpleExoPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                requestFocus(true);
                simpleExoPlayerView.showController();
                // Three seconds after a touch, the player is expanded again, but only if the
                // fragment is still attached, the playlist is hidden and the player is not minimized.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded()&&lists.getVisibility()==View.GONE&&!isMinimize){
                            maximize();
                        }
                    }
                },3000);
                // Returning false lets the player view still handle the touch itself, so
                // hide-on-touch for the controller keeps working.
                return false;
            }
        });
        return v;
    }
    /**
     * The button text names the next action: while the list is shown it offers to hide it.
     */
    private void displayList(Boolean display_list) {
        if(display_list) {
            display_list_btn.setText("Hide Playlist");
            lists.setVisibility(View.VISIBLE);
        }else {
            display_list_btn.setText("Show Playlist");
            lists.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the rows and inflates a fresh one per entry in urls, labelled with the last path
     * segment and given an icon for that name. Each row's click listener captures its own i, so a
     * click seeks to that window.
     */
    private void addListtoView() {
        lists.removeAllViews();
        for (int i=0;i<urls.size();i++){
            String name=getLastBitFromUrl(urls.get(i).getPath());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.indv_lists, null) ;
            TextView tv=(TextView)v.findViewById(R.id.player_name);
            ImageView imageView= (ImageView)v.findViewById(R.id.type);
            tv.setText(name);
            UTILS.getIconFromName(getContext(),name,imageView);
            v.setOnClickListener(new PlayerSelectedListener(i));
            lists.addView(v);
        }
    }

    /**
     * The greedy match runs up to the last slash, captures the following run without '/' or '?',
     * and drops the rest. "/music/song.mp3" and "/a/c.mp4?x=1" give "song.mp3" and "c.mp4". With a
     * trailing slash, "/a/b/" backtracks to "b". A string with no slash does not match and comes
     * back unchanged. A null argument throws NullPointerException.
     */
    public static String getLastBitFromUrl(final String url){
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    /**
     * This index field shadows the fragment's index field and holds the row's window position.
     */
    private class PlayerSelectedListener implements View.OnClickListener {
        private int index;
        public PlayerSelectedListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            displayList(false);
            // Seeks to the start of the chosen window, which matches the row position because rows
            // and windows are both built from urls in order.
            player.seekTo(index,0);
        }
    }

    /**
     * Returns the live field itself, so a caller's changes reach the same list that the playlist
     * and track labels use.
     */
    public List<Uri> getUrls (){
        return urls;
    }

    /**
     * Posts to the main looper, so it can be called from any thread, and returns true before the
     * layout changes. The runnable fills the parent frame, clears isMinimize and closes the list.
     * Its final requestFocus(false) hides the playlist area and the controls, so the
     * showController just before it has no lasting effect.
     */
    public Boolean maximize() {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                parent.setVisibility(View.VISIBLE);
                parent.setLayoutParams(params);
                simpleExoPlayerView.showController();
                isMinimize=false;
                displayList(false);
                requestFocus(false);
            }
        });
        return true;
    }
    /**
     * Runs at once, unlike maximize. With the list closed it hides the player frame, shows the
     * playlist area and returns true. With the list open it only closes the list and returns
     * false, so a second call is needed to minimize.
     */
    public Boolean minimize(int height) {

        if(lists.getVisibility()==View.GONE) {
                parent.setVisibility(View.GONE);
                playlist_parent.setVisibility(View.VISIBLE);
                isMinimize=true;
                return true;
        }else{
            displayList(false);
            return false;
        }
    }
    /**
     * true shows the playlist area and the controls. false hides the playlist area only while the
     * list is closed, and hides the controls in both cases.
     */
    public void requestFocus(Boolean focus){
        if(focus){
            playlist_parent.setVisibility(View.VISIBLE);
            simpleExoPlayerView.showController();
        }else{
            if(lists.getVisibility()==View.GONE){
                playlist_parent.setVisibility(View.GONE);
                displayList(false);
            }
            simpleExoPlayerView.hideController();
        }
    }

    public void setListener(View.OnTouchListener listener){
        this.listener=listener;
    }
    public void setToggleScreenListener(ToggleScreenListener toggleScreenListener){
        this.toggleScreenListener=toggleScreenListener;
    }
    public void setPlayListListener(PlayListListener playListListener){
        this.playListListener=playListListener;
    }

    /**
     * With earlier entries present, the player is assumed to exist. It saves the window and
     * position, rebuilds with the new URIs appended, and seeks back. For example, window 2 at
     * 45000 ms with three URIs added gives a longer playlist resuming at window 2, 45000 ms.
     */
    public void AddUri(List<Uri> uriList){
        if(urls.size()>0){
            player.getPlaybackState();
            index = player.getCurrentWindowIndex();
            time = player.getCurrentPosition();
            player.release();
            initialize(uriList);
            player.seekTo(index,time);
        }else{
            // A first batch without sound or video still made a player.
            if(player!=null)
                player.release();
            initialize(uriList);
        }
        // The listener receives the whole batch as passed in, including URIs that initialize
        // dropped for not being sound or video.
        if(playListListener!=null){
            playListListener.onItemsChanged(uriList);
        }
    }

    /**
     * The type is judged only from the file name taken from each URI path, and other types are
     * dropped. The source must be built before init, because init prepares the player with
     * concatenatedSource.
     */
    private void initialize(List<Uri> uriList) {
        for(Uri url:uriList){
            if(UTILS.getFileType(new File(getLastBitFromUrl(url.getPath())))== Preferences.SOUND||UTILS.getFileType(new File(getLastBitFromUrl(url.getPath())))== Preferences.VIDEO  )
                urls.add(url);
        }
        concatenatedSource();
        init();
        addListtoView();
    }

    /**
     * One extractor source per entry in urls, in the same order, so window i plays urls[i]. An
     * empty urls gives an empty concatenation.
     */
    private void concatenatedSource() {

        List<MediaSource> playlist = new ArrayList<>();

        for (Uri url : urls) {
            DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "exoplayer2example"), bandwidthMeterA);
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            MediaSource mediaSource = new ExtractorMediaSource(url, dataSourceFactory, extractorsFactory, null, null);
            playlist.add(mediaSource);
        }

        concatenatedSource = new ConcatenatingMediaSource(playlist.toArray(new MediaSource[playlist.size()]));
    }

    /**
     * Builds a fresh track selector and player on every call. The player is prepared with the
     * current concatenated source and starts as soon as it is ready because play-when-ready is set
     * last.
     */
    private void init() {

/** Create Player */
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // Each call creates a new player and stores it in the same field, so callers release the
        // old one first.
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);


/** Player */
        simpleExoPlayerView.setUseController(true);
        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.setControllerHideOnTouch(true);
        // Keeps the controls hidden while the player is minimized.
        if(isMinimize)
            simpleExoPlayerView.hideController();

        player.prepare(concatenatedSource);
/** Listener   */
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                isError=false;
            }
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v(TAG, "track changed");
                playing_track.setText(getLastBitFromUrl(urls.get(player.getCurrentWindowIndex()).getPath()));
                if(playListListener!=null){
                    playListListener.trackChanged(player.getCurrentWindowIndex());
                }
                if(UTILS.getFileType(new File(getLastBitFromUrl(urls.get(player.getCurrentWindowIndex()).getPath())))== Preferences.SOUND) {
                    descriptor.setVisibility(View.VISIBLE);
                    UTILS.getIconFromName(getContext(),getLastBitFromUrl(urls.get(player.getCurrentWindowIndex()).getPath()),descriptor);
                }
                else
                descriptor.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(TAG, "Listener-onLoadingChanged...");
                playing_track.setText(getLastBitFromUrl(urls.get(player.getCurrentWindowIndex()).getPath()));

                if(playListListener!=null){
                    playListListener.trackChanged(player.getCurrentWindowIndex());
                }
                if(UTILS.getFileType(new File(getLastBitFromUrl(urls.get(player.getCurrentWindowIndex()).getPath())))== Preferences.SOUND) {
                    descriptor.setVisibility(View.VISIBLE);
                    UTILS.getIconFromName(getContext(),getLastBitFromUrl(urls.get(player.getCurrentWindowIndex()).getPath()),descriptor);
                }
                else
                    descriptor.setVisibility(View.GONE);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v(TAG, "Listener-onPlayerStateChanged...");
            }
            // Only changes the label. The player stays as it is until reload or AddUri rebuilds
            // it.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                playing_track.setText("Some Error Occured");
            }
            @Override
            public void onPositionDiscontinuity() {
                Log.v(TAG, "Listener-onPositionDiscontinuity...");
            }
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        });
        player.setPlayWhenReady(true);
    }



    /**
     * In this code it is called only with true, from the expand button.
     */
    public interface ToggleScreenListener{
        public void onToggleScreen(Boolean isFullscreen);
    }
    /**
     * trackChanged receives the current window index, which equals the entry's position in urls
     * and in the list rows.
     */
    public interface PlayListListener{
        public void onItemsChanged(List<Uri> uris);
        public void trackChanged(int position);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last player created, and it is skipped if none was ever made.
        if(player!=null)
            player.release();
    }
}
