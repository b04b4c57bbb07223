/*
 * Robolectric tests of what a channel tap starts, chosen by the default_player preference: the
 * in-app VideoPlayerActivity, a chooser dialog of players, or an external player app. Each test
 * sets the preference before startSignedIn, then reads the started intent through the Robolectric
 * shadow. getNextStartedActivity takes intents off one at a time, so null means nothing was
 * started since the last read.
 */
package com.melnolio.geostreamz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends AppTestCase {
    /**
     * Committed synchronously so the app reads the value when it starts.
     */
    private void setDefaultPlayer(String id) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("default_player", id).commit();
    }

    private String defaultPlayer() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("default_player", null);
    }

    @Test
    public void tappedChannelPlaysInTheInAppPlayer() throws Exception {
        startSignedIn();
        tap(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The address has the form live/user/password/id.ts on the panel's host and port.
        assertEquals("http://localhost:18089/live/tester/secret/102.ts", intent.getDataString());
        // Building the player from that intent shows the channel name as its title, so the intent
        // carries the name as well as the address.
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("Arena Sports", player.getTitle().toString());
    }

    /**
     * Taps the first channel, checks the chooser lists three players, and picks the one at
     * position 2; the caller then presses a button or cancels.
     */
    private AlertDialog chooser() {
        tap(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView players = dialog.findViewById(R.id.gridview_players);
        assertEquals(3, players.getCount());
        assertEquals("Vitamio Player", ((Player) players.getItemAtPosition(2)).getName());
        players.performItemClick(players.getChildAt(2), 2, 2);
        return dialog;
    }

    @Test
    public void chooserPlaysJustOnceOrAlways() throws Exception {
        // "-1" makes each tap open the chooser; the negative button plays once and leaves the
        // preference at "-1".
        setDefaultPlayer("-1");
        startSignedIn();
        chooser().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("-1", defaultPlayer());

        // Cancelling the chooser plays nothing.
        chooser().cancel();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The positive button plays and stores the pick as the default: position 2 is saved as
        // "3".
        chooser().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", defaultPlayer());
    }

    @Test
    public void externalPlayerPlaysWhenInstalledElseOpensItsStorePage() throws Exception {
        // "0" selects the external player; with its package not installed, the tap opens its store
        // page instead.
        setDefaultPlayer("0");
        startSignedIn();
        tap(0);
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once a package of that name is in the shadow package manager, the tap goes to that app
        // with the same stream address and a User-Agent pair as a string-array extra.
        PackageInfo mxPlayer = new PackageInfo();
        mxPlayer.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(activity.getPackageManager()).installPackage(mxPlayer);
        tap(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.ad", intent.getPackage());
        assertEquals("http://localhost:18089/live/tester/secret/102.ts", intent.getDataString());
        assertArrayEquals(new String[]{"User-Agent", "GeoStreamz/1.0"}, intent.getStringArrayExtra("headers"));

        // With no active network the tap only shows a toast, even with the player installed.
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(0);
        assertEquals("no internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
