/*
 * Checks for a connected network through the system ConnectivityManager. A missing manager and no
 * active network both give false, so callers get false rather than an exception.
 */
package com.melnolio.geostreamz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class Connectivity {

    /** Whether the device has a connected network. */
    static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
