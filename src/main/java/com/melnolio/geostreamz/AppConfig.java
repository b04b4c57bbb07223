/*
 * Keeps the app-wide settings from one JSON object as strings and exposes them only through
 * getters, so an instance never changes after it is built. The no-argument constructor leaves
 * every value empty. The JSON constructor copies seventeen keys with optString, each
 * independently, so one absent key never affects the others. A value of another JSON type comes
 * back as its string form, so a number 3 is read as "3".
 */
package com.melnolio.geostreamz;

import android.content.Context;

import org.json.JSONObject;

/**
 * The app's settings from the config server's DATA[0]. A missing key gives "".
 */
public class AppConfig {
    /**
     * Every field starts as "" so that a getter on a default instance never returns null.
     */
    private String mainUrl = "", username = "", password = "", version = "", message = "", btnName = "",
            updateUrl = "", notificationId = "", notificationTitle = "", notificationMsg = "", aboutApp = "",
            shareMsg = "", website = "", fbPath = "", userAgent = "", interstitialId = "", bannerId = "";

    /** Empty values, used until the config arrives. */
    public AppConfig() {
    }

    /**
     * Each key is read on its own, so {"main_url":"a"} gives getMainUrl() "a" and "" from every
     * other getter.
     */
    public AppConfig(JSONObject data, Context context) {
        mainUrl = data.optString("main_url");
        username = data.optString("username");
        password = data.optString("password");
        version = data.optString("version");
        message = data.optString("message");
        btnName = data.optString("btn_name");
        updateUrl = data.optString("update_url");
        notificationId = data.optString("notification_id");
        notificationTitle = data.optString("notification_title");
        notificationMsg = data.optString("notification_msg");
        aboutApp = data.optString("about_app");
        shareMsg = data.optString("share_msg");
        website = data.optString("website");
        fbPath = data.optString("fb_path");
        userAgent = data.optString("user_agent");
        interstitialId = data.optString("interstitial_id");
        bannerId = data.optString("banner_id");
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }

    public String getMessage() {
        return message;
    }

    public String getBtnName() {
        return btnName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationMsg() {
        return notificationMsg;
    }

    public String getAboutApp() {
        return aboutApp;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public String getWebsite() {
        return website;
    }

    public String getFbPath() {
        return fbPath;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getBannerId() {
        return bannerId;
    }
}
