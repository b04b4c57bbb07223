/*
 * Launches playback by package name: the three external players get a view intent aimed at their
 * package, and the in-app player gets an explicit intent. Callers check the matching
 * is...Available method first, because an aimed intent for a package that is not installed makes
 * startActivity throw ActivityNotFoundException. The install methods open the package's store
 * page.
 */
package com.melnolio.geostreamz;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands a stream to an installed player app, to the in-app player, or opens a missing player's
 * store page.
 */
class PlayerManager {
    /**
     * These package names serve as the install check, the target of the play intents and the store
     * page id.
     */
    static final String MX_PLAYER = "com.mxtech.videoplayer.ad";
    static final String VLC_PLAYER = "org.videolan.vlc";
    static final String XMTV_PLAYER = "com.xmtex.videoplayer.ads";

    static boolean isMXPlayerAvailable(Context context) {
        return isInstalled(context, MX_PLAYER);
    }

    static boolean isVLCPlayerAvailable(Context context) {
        return isInstalled(context, VLC_PLAYER);
    }

    static boolean isXMTVPlayerAvailable(Context context) {
        return isInstalled(context, XMTV_PLAYER);
    }

    static void MXPlayerPlayUri(Context context, String name, String link, String userAgent) {
        // The headers extra is an array of name and value pairs, here the single User-Agent
        // header.
        context.startActivity(playIntent(MX_PLAYER, name, link).putExtra("headers", new String[]{"User-Agent", userAgent}));
    }

    static void VLCPlayerPlayUri(Context context, String name, String link) {
        context.startActivity(playIntent(VLC_PLAYER, name, link));
    }

    static void XMTVPlayerPlayUri(Context context, String name, String link, String userAgent) {
        context.startActivity(playIntent(XMTV_PLAYER, name, link).putExtra("headers", new String[]{"User-Agent", userAgent}));
    }

    /** Plays the stream in this app's own player. */
    static void VitamioPlayUri(Context context, String name, String link, String userAgent) {
        // The extra names "title" and "userAgent" must match the ones VideoPlayerActivity reads.
        context.startActivity(new Intent(context, VideoPlayerActivity.class).setData(Uri.parse(link))
                .putExtra("title", name).putExtra("userAgent", userAgent));
    }

    static void installMXPlayer(Context context) {
        openStorePage(context, MX_PLAYER);
    }

    static void installVLC(Context context) {
        openStorePage(context, VLC_PLAYER);
    }

    static void installXMTV(Context context) {
        openStorePage(context, XMTV_PLAYER);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that is the
     * not-installed answer.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Intent playIntent(String packageName, String name, String link) {
        // setPackage sends the intent to that app only, so no chooser appears.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(link), "video/*")
                .setPackage(packageName).putExtra("title", name);
    }

    /** The store app's page for the package, or the store's web page where no store app is installed. */
    private static void openStorePage(Context context, String packageName) {
        try {
            // The market: scheme needs a store app. Without one, startActivity throws and the web
            // page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
