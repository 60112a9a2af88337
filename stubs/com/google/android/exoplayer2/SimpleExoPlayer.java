// Stands in for ExoPlayer (written for this project, not ExoPlayer's code): one
// android.media.MediaPlayer at a time plays window i of the playlist, then the next window.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    /**
     * Callbacks always go to the main looper in this stub, whereas ExoPlayer uses the looper of
     * the thread that built the player when that thread has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners hear only onTracksChanged, onLoadingChanged and onPlayerError from this stub,
     * while ExoPlayer also reports onPlayerStateChanged, onTimelineChanged and
     * onPositionDiscontinuity, so code that waits on those callbacks gets nothing here.
     */
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final List<Uri> uris = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long startPosition;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        uris.clear();
        // Unlike ExoPlayer, which takes any MediaSource, this stub throws ClassCastException
        // unless it is given a ConcatenatingMediaSource made of ExtractorMediaSource items.
        for (MediaSource source : ((ConcatenatingMediaSource) mediaSource).getMediaSources()) {
            uris.add(((ExtractorMediaSource) source).getUri());
        }
        if (uris.isEmpty()) {
            playbackState = STATE_ENDED;
        } else {
            open(0, 0);
        }
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex != this.windowIndex) {
            open(windowIndex, positionMs);
        } else if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            // The state jumps straight to STATE_READY here, with no STATE_BUFFERING step as in
            // ExoPlayer.
            playbackState = STATE_READY;
            if (playWhenReady) {
                mediaPlayer.start();
            }
        } else {
            startPosition = positionMs;
        }
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : startPosition;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(surfaceCallback);
        }
        showVideo();
    }

    public void release() {
        setVideoSurfaceHolder(null);
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playbackState = STATE_IDLE;
    }

    private void open(int index, long positionMs) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        windowIndex = index;
        startPosition = positionMs;
        prepared = false;
        playbackState = STATE_BUFFERING;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                playbackState = STATE_READY;
                if (startPosition > 0) {
                    mp.seekTo((int) startPosition);
                }
                if (playWhenReady) {
                    mp.start();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : listeners) {
                            listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                            listener.onLoadingChanged(false);
                        }
                    }
                });
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (windowIndex + 1 < uris.size()) {
                    open(windowIndex + 1, 0);
                } else {
                    playbackState = STATE_ENDED;
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
                return true;
            }
        });
        showVideo();
        try {
            mediaPlayer.setDataSource(context, uris.get(index));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            fail(new ExoPlaybackException(e.getMessage(), e));
        }
    }

    private void fail(final ExoPlaybackException error) {
        prepared = false;
        playbackState = STATE_IDLE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void showVideo() {
        if (mediaPlayer != null) {
            Surface surface = surfaceHolder == null ? null : surfaceHolder.getSurface();
            mediaPlayer.setDisplay(surface != null && surface.isValid() ? surfaceHolder : null);
        }
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            showVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };
}
