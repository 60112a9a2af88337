// Stands in for ExoPlayer (written for this project, not ExoPlayer's code): only carries what is passed; MediaPlayer reads the data.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter listener) {
    }
}
