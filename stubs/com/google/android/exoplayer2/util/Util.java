// Stands in for ExoPlayer (written for this project, not ExoPlayer's code): only what is called.
package com.google.android.exoplayer2.util;

import android.content.Context;

public final class Util {

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName;
    }
}
