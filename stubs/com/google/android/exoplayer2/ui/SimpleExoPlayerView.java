// Stands in for ExoPlayer (written for this project, not ExoPlayer's code): a SurfaceView for
// the video and a plain Play/Pause button as the controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final Button controller;
    private SimpleExoPlayer player;
    private boolean useController = true;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        controller = new Button(context);
        controller.setText("Play/Pause");
        controller.setVisibility(View.GONE);
        controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
            }
        });
        addView(controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * A null player throws NullPointerException in this stub, whereas ExoPlayer's view accepts
     * null to detach the player.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.setVideoSurfaceHolder(null);
        }
        this.player = player;
        player.setVideoSurfaceHolder(surfaceView.getHolder());
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            hideController();
        }
    }

    // The controller shows and hides only through showController and hideController.
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
    }

    /**
     * The button stays shown until hideController is called, unlike ExoPlayer's controller, which
     * hides itself after a timeout.
     */
    public void showController() {
        if (useController) {
            controller.setVisibility(View.VISIBLE);
        }
    }

    public void hideController() {
        controller.setVisibility(View.GONE);
    }
}
