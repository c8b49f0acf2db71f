/*
 * Asks the system ConnectivityManager whether an active network is connected, and treats having no
 * active network as offline. It reaches the service through the context that ReadingApplication
 * stores at start-up, so it works only after that onCreate has run.
 */
package com.pelvitix.cpp.reading.until;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvitix.cpp.reading.view.ReadingApplication;

public class NetworkUtil {

    /**
     * Whether the device has a connected network.
     */
    public static boolean getNetWorkState() {
        ConnectivityManager cm = (ConnectivityManager) ReadingApplication.sContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
