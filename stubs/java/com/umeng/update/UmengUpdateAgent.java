package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's update-check service, which can't be had here: there is no update to
 * offer, so it only logs.
 */
public class UmengUpdateAgent {

    /**
     * Only logs here; Umeng's agent checks for a newer version and can prompt the user to update.
     */
    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update check: no update service in this build");
    }
}
