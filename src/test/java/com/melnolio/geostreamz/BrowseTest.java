/*
 * Robolectric tests of browsing after sign-in: the category tabs of the live screen, the first-tab
 * setting, the navigation drawer with Back, category locks and favourites. Each test drives the
 * activity through its own handlers (onNavigationItemSelected, onOptionsItemSelected, dialog
 * buttons) and calls idle() after each, so queued work runs before the asserts. Preferences are
 * committed before startSignedIn so the screen reads them when it is built. enterPassword and
 * confirm both act on the most recent dialog, so each must follow the tap or long press that
 * opened it.
 */
package com.melnolio.geostreamz;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTestCase {
    /**
     * Looked up on current() every time, because navigation replaces the shown fragment and an
     * older view would no longer be on screen.
     */
    private TabLayout tabs() {
        return (TabLayout) current().getView().findViewById(R.id.tablayout_categories);
    }

    /**
     * Calls the drawer handler directly with the menu item, as a tap on it would, then idles so
     * the new fragment is in place before the caller asserts.
     */
    private void navigate(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    @Test
    public void liveScreenHasATabPerCategoryAndSwitchesToList() throws Exception {
        startSignedIn();
        // Three tabs, one per category of the test data; the first, Sports, is selected at start
        // and lists two channels.
        assertEquals(3, tabs().getTabCount());
        assertEquals("Sports", tabs().getTabAt(0).getText());
        assertEquals(0, tabs().getSelectedTabPosition());
        assertEquals(2, shownChannels().getCount());
        assertEquals("Arena Sports", nameAt(0));
        // Selecting the second tab swaps the shown channels to that category's in the same screen.
        tabs().getTabAt(1).select();
        assertEquals("Metro News HD", nameAt(0));
        assertEquals("City News", nameAt(1));

        // The list action keeps the live screen but shows the channels in a ListView, and Arena
        // Sports is again first, as on the first tab.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_list));
        idle();
        assertTrue(current() instanceof MainFragment);
        assertTrue(shownChannels() instanceof ListView);
        assertEquals("Arena Sports", nameAt(0));
    }

    @Test
    public void firstTabSettingPicksTheTabShownFirst() throws Exception {
        // commit() rather than apply() so the value is stored before start; "2" leads to tab
        // position 1, so the stored value is one more than the tab index.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("first_tab", "2").commit();
        startSignedIn();
        assertEquals(1, tabs().getSelectedTabPosition());
        assertEquals("Metro News HD", nameAt(0));
    }

    @Test
    public void drawerOpensMoviesAndFavouritesAndFollowsBack() throws Exception {
        startSignedIn();
        // Kept across the navigation so its menu shows which drawer item the activity marks as
        // checked after each step.
        NavigationView nav = activity.findViewById(R.id.nav_view);
        navigate(R.id.nav_movies);
        assertTrue(current() instanceof MoviesFragment);
        assertEquals("Movies", tabs().getTabAt(0).getText());
        assertEquals(3, shownChannels().getCount());
        assertEquals("The Long Road", nameAt(0));
        // Drawer item 1, the movies entry, is checked once the movies screen is shown.
        assertTrue(nav.getMenu().getItem(1).isChecked());

        navigate(R.id.nav_favourite);
        assertTrue(current() instanceof FavouriteFragment);
        // The shown textview_1 is the empty message, as no favourite was added in this test.
        assertTrue(current().getView().findViewById(R.id.textview_1).isShown());
        // Back leaves favourites for the movies screen and re-checks its drawer item, so the
        // earlier fragment was kept on the back stack.
        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof MoviesFragment);
        assertTrue(nav.getMenu().getItem(1).isChecked());

        navigate(R.id.nav_live);
        assertTrue(current() instanceof MainFragment);
        assertTrue(nav.getMenu().getItem(0).isChecked());
    }

    @Test
    public void lockedChannelOpensOnlyWithThePassword() throws Exception {
        // Locking category "1" before start marks its channels; the first Sports channel shows
        // imageview_lock.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("category_lock", Collections.singleton("1")).commit();
        startSignedIn();
        assertTrue(shownChannels().getChildAt(0).findViewById(R.id.imageview_lock).isShown());
        // A tap on a locked channel asks for a password; a wrong one keeps the lock, shows a toast
        // and starts no activity.
        tap(0);
        enterPassword("1234");
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertTrue(shownChannels().getChildAt(0).findViewById(R.id.imageview_lock).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With "0000" the channel unlocks; the second channel of the same tab then has no lock
        // either, and a tap on it opens its stream, id 105.
        tap(0);
        enterPassword("0000");
        assertEquals("Channel unlocked successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(shownChannels().getChildAt(1).findViewById(R.id.imageview_lock).isShown());
        tap(1);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/105.ts"));
    }

    /**
     * Types into the latest dialog's field and presses its positive button; it needs the dialog
     * that a tap has just opened.
     */
    private void enterPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_1)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void longPressAddsAndRemovesAFavourite() throws Exception {
        startSignedIn();
        // A long press on the second channel asks to add it; after confirming, only that row shows
        // the favourite mark.
        longPress(1);
        confirm("Add To Favourites");
        assertTrue(shownChannels().getChildAt(1).findViewById(R.id.imageview_favourite).isShown());
        assertFalse(shownChannels().getChildAt(0).findViewById(R.id.imageview_favourite).isShown());

        // The favourites screen now lists just that channel and hides its empty message.
        navigate(R.id.nav_favourite);
        assertFalse(current().getView().findViewById(R.id.textview_1).isShown());
        assertEquals(1, shownChannels().getCount());
        assertEquals("Stadium Live", nameAt(0));
        // Removing it clears the mark and leaves an empty set, not a missing key, under
        // favourite_channel_ids.
        longPress(0);
        confirm("Remove From Favourites");
        assertFalse(shownChannels().getChildAt(0).findViewById(R.id.imageview_favourite).isShown());
        assertEquals(Collections.emptySet(), PreferenceManager.getDefaultSharedPreferences(activity)
                .getStringSet("favourite_channel_ids", null));
    }

    /**
     * The title is checked first, so a test fails on the wrong dialog instead of pressing its
     * button.
     */
    private void confirm(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
