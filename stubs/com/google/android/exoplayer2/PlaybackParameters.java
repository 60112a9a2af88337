// Stands in for ExoPlayer (written for this project, not ExoPlayer's code): only carries the type.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
