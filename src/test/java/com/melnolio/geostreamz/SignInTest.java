/*
 * Robolectric tests of start-up against the local server: the lists filled into SolidIPTV's static
 * fields, refused accounts, a required update, news dialogs, unreachable servers with retry, and a
 * config with no data. Each test changes server.config or the account before start, so the next
 * fetch sees it. start takes a condition to wait for, and the test then checks what the app
 * showed, mostly through the latest toast or dialog.
 */
package com.melnolio.geostreamz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestCase {
    @Test
    public void activeAccountFillsSortedListsAndShowsLiveScreen() throws Exception {
        startSignedIn();
        // The category list ends with No Category, and the channel at index 3 carries category id
        // 999999.
        assertEquals(3, SolidIPTV.globalCategoryList.size());
        assertEquals("Sports", SolidIPTV.globalCategoryList.get(0).getCategoryName());
        assertEquals("News", SolidIPTV.globalCategoryList.get(1).getCategoryName());
        assertEquals("No Category", SolidIPTV.globalCategoryList.get(2).getCategoryName());
        assertEquals(5, SolidIPTV.globalChannelList.size());
        Channel first = SolidIPTV.globalChannelList.get(0);
        // The first channel is a News one while Sports is the first category, so channels are not
        // ordered by category.
        assertEquals("Metro News HD", first.getName());
        assertEquals("http://localhost:18089/live/tester/secret/101.ts", first.getStreamLink());
        assertEquals(999999, SolidIPTV.globalChannelList.get(3).getCategoryId());
        assertEquals(1, SolidIPTV.globalMovieCategoryList.size());
        assertEquals(3, SolidIPTV.globalMovieList.size());
        // Movie links have the form movie/user/password/id with the stream's own extension, .mkv
        // here, where channels use .ts.
        assertEquals("http://localhost:18089/movie/tester/secret/206.mkv", SolidIPTV.globalMovieList.get(0).getStreamLink());
        // The ad view is the container's second child but stays hidden, since loadAd never reports
        // a loaded ad.
        LinearLayout adContainer = activity.findViewById(R.id.linearlayout_1);
        assertTrue(adContainer.getChildAt(1) instanceof AdView);
        assertFalse(adContainer.getChildAt(1).isShown());
    }

    @Test
    public void refusedAccountsGetTheirMessages() throws Exception {
        // A config password that differs from the panel's refuses the account.
        server.config.put("password", "wrong");
        assertEquals("Invalid username/password", messageAtStart());
        // Each case signs in with an account of that status; each gets its own message and no
        // screen is loaded.
        String[][] cases = {{"Banned", "This account has been banned"}, {"Disabled", "This account has been disabled"},
                {"Expired", "This account has expired"}};
        for (String[] c : cases) {
            useAccount("user" + c[0], "pw", c[0]);
            assertEquals(c[1], messageAtStart());
            assertNull(current());
        }
        // Grid and list with no screen loaded leave it so.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_grid));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_list));
        assertNull(current());
    }

    /**
     * Toasts are reset first so the wait ends on this start's toast, not on one left by an earlier
     * start.
     */
    private String messageAtStart() throws Exception {
        ShadowToast.reset();
        start(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newerVersionAsksForUpdateAndClosesTheApp() throws Exception {
        // Config version "2" brings the Update Required dialog; its positive button opens the
        // update address and finishes the activity.
        server.config.put("version", "2");
        startSignedIn();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Required", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://localhost:18089/update", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newsShowsOncePerNotificationId() throws Exception {
        startSignedIn();
        Dialog news = ShadowDialog.getLatestDialog();
        assertEquals("Welcome", ((TextView) news.findViewById(R.id.alertTitle)).getText().toString());
        // With dialogs cleared, a second start with the same notification id shows no news dialog;
        // a new id shows one.
        ShadowDialog.reset();
        start(() -> current() instanceof MainFragment);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        server.config.put("notification_id", "2");
        start(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void unreachableServersShowErrorAndRetryFetchesAgain() throws Exception {
        // With main_url on a port where nothing listens, the fetch fails, the error text shows and
        // the latest dialog is closed.
        useActiveAccount();
        server.config.put("main_url", "http://localhost:1");
        start(() -> activity.findViewById(R.id.textview_error).isShown());
        assertTrue(activity.findViewById(R.id.textview_error).isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped the config fetch itself fails: a toast, the error text and a No
        // Connectivity snackbar.
        server.stop();
        start(() -> activity.findViewById(R.id.textview_error).isShown());
        assertEquals("Error Fetching Data", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextView snackbarText = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No Connectivity", snackbarText.getText().toString());

        // Server and account are restored before the snackbar's retry; waitUntil polls until the
        // live screen appears, as the retry runs with no new start.
        startServer();
        useActiveAccount();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitUntil(() -> current() instanceof MainFragment);
        assertTrue(current() instanceof MainFragment);
        assertFalse(activity.findViewById(R.id.textview_error).isShown());
    }

    @Test
    public void configWithoutDataSaysSoAndUnblocks() throws Exception {
        // With no config the server answers without usable data; the app toasts Failed To Parse
        // Data and closes its dialog.
        server.config = null;
        start(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed To Parse Data", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
