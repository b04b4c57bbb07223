/*
 * Application subclass whose static fields hold process-wide state: account and server info, the
 * category, channel and movie lists, the ids of categories unlocked with the password, and a
 * Volley request queue.
 */
package com.melnolio.geostreamz;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;

public class SolidIPTV extends Application {
    public static final String TEST_DEVICE_HASH = "F62FE61A56BE83DD9B0A26B2A5250EB4";

    public static UserInfo globalUserInfo;
    public static ServerInfo globalServerInfo;
    public static List<Category> globalCategoryList, globalMovieCategoryList;
    /**
     * Assigned elsewhere, so these stay null until something loads them. SettingsFragment checks
     * for that case.
     */
    public static List<Channel> globalChannelList, globalMovieList;
    public static List<Integer> globalUnlockedCategoryIdsList;
    public static RequestQueue globalRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per process, before any activity starts.
        globalRequestQueue = Volley.newRequestQueue(this);
    }
}
