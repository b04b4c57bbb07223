/*
 * Robolectric tests of SettingsActivity, opened through the options menu of a signed-in
 * MainActivity: the first-tab choice, category locks that relaunch the main screen, the case of no
 * loaded data, and the drawer's about, share and link items. openSettings builds the activity from
 * the intent the menu started, so it must follow startSignedIn. choose followed by setValue or
 * setValues acts as a user's pick: the listener first, then the stored value.
 */
package com.melnolio.geostreamz;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    /**
     * Set by openSettings or by the no-data test, so later steps can press Back on it and read the
     * intents it started.
     */
    private SettingsActivity settings;

    /** The flag is static, and lives on across tests in this process. */
    @Before
    public void noLockChangeYet() {
        SettingsActivity.isModified = false;
    }

    /** Opens the settings from the menu, as a user would. */
    private PreferenceFragment openSettings() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertNotNull(settings.getSupportActionBar());
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** What the preference does when a user picks a value, before it saves it. */
    private static void choose(Preference preference, Object value) {
        // A listener that returns false tells the framework not to save the value, so the pick
        // must be accepted here.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    @Test
    public void firstTabChosenInSettingsIsShownFirst() throws Exception {
        startSignedIn();
        PreferenceFragment fragment = openSettings();
        assertEquals("Vitamio Player", fragment.findPreference("default_player").getSummary());
        ListPreference firstTab = (ListPreference) fragment.findPreference("first_tab");
        // Entry 2 is News; picking value "2" sets the summary to that entry.
        assertEquals("News", firstTab.getEntries()[2]);
        choose(firstTab, "2");
        firstTab.setValue("2");
        assertEquals("News", firstTab.getSummary());
        // Back finishes settings; starting the app again shows the News channels first.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        start(() -> current() instanceof MainFragment);
        assertEquals("Metro News HD", nameAt(0));
    }

    @Test
    public void lockChangeRelaunchesTheAppWithTheNewLocks() throws Exception {
        startSignedIn();
        MultiSelectListPreference lock = (MultiSelectListPreference) openSettings().findPreference("category_lock");
        Set<String> sports = Collections.singleton("1");
        // Locking category "1" and going Back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP
        // instead of only finishing.
        choose(lock, sports);
        lock.setValues(sports);
        settings.onBackPressed();
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // After the new start the first channel shows the lock.
        start(() -> current() instanceof MainFragment);
        assertTrue(shownChannels().getChildAt(0).findViewById(R.id.imageview_lock).isShown());
    }

    @Test
    public void settingsRecreatedInANewProcessSayThereIsNoDataAndClose() {
        // Nulling the static lists acts as a new process that lost the loaded data; built without
        // an intent, SettingsActivity then toasts and finishes at once.
        SolidIPTV.globalChannelList = null;
        SolidIPTV.globalCategoryList = null;
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("no data available", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void drawerShowsAboutAndShares() throws Exception {
        startSignedIn();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // About opens a dialog whose WebView gets its text through loadData.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about));
        WebView about = ShadowDialog.getLatestDialog().findViewById(R.id.webview_content);
        assertTrue(shadowOf(about).getLastLoadData().data.contains("Live TV and movies from your panel."));

        // Share starts an ACTION_SEND intent with text and subject extras.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Watch live TV and movies with GeoStreamz.", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("GeoStreamz", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // The drawer's link item opens an address on the local server.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_facebook));
        assertEquals("http://localhost:18089/facebook", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
