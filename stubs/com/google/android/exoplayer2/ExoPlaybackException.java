// Stands in for ExoPlayer (written for this project, not ExoPlayer's code): what listeners hear when MediaPlayer fails.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
