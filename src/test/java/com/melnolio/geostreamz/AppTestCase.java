/*
 * Base for the Robolectric tests. Each test gets a fresh StubServer loaded from the shipped data,
 * and it is stopped afterwards. Helpers add an account, start MainActivity, and poll the main
 * looper until a condition holds. Other helpers tap, long-press and read rows of whichever channel
 * view is visible. Account setup must happen before start, because the app reads the config and
 * account data while MainActivity starts.
 */
package com.melnolio.geostreamz;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Starts the server stand-in with the shipped data for each test, and MainActivity against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    StubServer server;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_path), new File("stubs/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The test's own account, Active, which the config signs in with. */
    void useActiveAccount() throws Exception {
        useAccount("tester", "secret", "Active");
    }

    void useAccount(String username, String password, String status) throws Exception {
        // The first shipped account is copied as a template, so its other fields are kept. Only
        // the name, password and status change, and the copy is appended.
        JSONObject account = new JSONObject(server.accounts.getJSONObject(0).toString());
        server.accounts.put(account.put("username", username).put("password", password).put("status", status));
        // The config carries the credentials the app signs in with, so the added account is the
        // one it uses.
        server.config.put("username", username).put("password", password);
    }

    /** Starts MainActivity and waits until the condition holds (bounded). */
    MainActivity start(Callable<Boolean> done) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(done);
        return activity;
    }

    /** Starts MainActivity with an Active account and waits for the Live TV screen. */
    MainActivity startSignedIn() throws Exception {
        useActiveAccount();
        // The Live TV screen is the fragment that appears once sign-in succeeds.
        return start(() -> current() instanceof MainFragment);
    }

    void waitUntil(Callable<Boolean> done) throws Exception {
        // Bounded to about 10 s, and it does not fail on timeout, so the test's own assertions
        // decide the outcome.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        idle();
    }

    /** Runs what the main looper has due, frames included. */
    static void idle() {
        ShadowLooper.idleMainLooper();
        // The second call also runs tasks due within the next 100 ms, such as posted layout and
        // frame work.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /** The adapter view that shows the current screen's channels: the grid or the list. */
    AdapterView<?> shownChannels() {
        View root = current().getView();
        View grid = root.findViewById(R.id.gridview_channels);
        return (AdapterView<?>) (grid.getVisibility() == View.VISIBLE ? grid : root.findViewById(R.id.listview_channels));
    }

    void tap(int position) {
        AdapterView<?> channels = shownChannels();
        // getChildAt counts only visible children, hence the offset by the first visible position.
        // A row that is off screen gives null.
        View item = channels.getChildAt(position - channels.getFirstVisiblePosition());
        channels.performItemClick(item, position, position);
        idle();
    }

    void longPress(int position) {
        AdapterView<?> channels = shownChannels();
        View item = channels.getChildAt(position - channels.getFirstVisiblePosition());
        // The listener is called directly, with the same arguments the view would pass.
        channels.getOnItemLongClickListener().onItemLongClick(channels, item, position, position);
        idle();
    }

    String nameAt(int position) {
        // Reads the adapter's Channel at the position, which works for rows that are off screen
        // too.
        return ((Channel) shownChannels().getItemAtPosition(position)).getName();
    }
}
