/*
 * Keeps a launch count in a private SharedPreferences file, read and written through one editor.
 */
package com.app.soorya_lp.qiks.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class prefManager {
    Context context;
    SharedPreferences pref;
    // Editor reference for SharedPreferences
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Shared preferences file name
    private static final String PREF_NAME = "Oee..";
    private static final String launch_count = "count";

    public prefManager(Context context){
        this.context = context;
        this.pref = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        this.editor = pref.edit();
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void setLaunchCount(int count) {
        editor.putInt(launch_count, count);
        editor.commit();
    }

    /**
     * Returns 0 when no count has been stored yet.
     */
    public int getLaunchCount() {
        return pref.getInt(launch_count, 0);
    }

}
