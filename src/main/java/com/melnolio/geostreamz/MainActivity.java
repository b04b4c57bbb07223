/*
 * Starts the app by loading a remote configuration, signing in to a stream panel with the
 * credentials it contains, and then filling shared channel and movie lists that the fragments
 * display. Control moves through a chain of asynchronous steps: onCreate resets the global lists
 * and calls fetchDataFromServer, the first Volley response builds appConfig, and that config
 * drives a second request whose account check starts TabSetupTask. The task fills the SolidIPTV
 * lists and finally shows MainFragment. Channel picks come back through onChannelSelected, may
 * wait behind an interstitial ad, and then go to playStream and startPlayer, which read the stored
 * player choice.
 */
package com.melnolio.geostreamz;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the drawer, toolbar search and fragment holder, and acts as the channel-selection callback
 * for the fragments it shows.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,OnChannelSelectedListener {
    /**
     * One non-cancelable dialog shared by both network requests; each success or error path
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Hidden whenever a response arrives and shown by the error listeners, so it marks a failed
     * load until Retry succeeds.
     */
    private TextView tvError;
    /**
     * Public and static so other classes can read it; it starts as an empty AppConfig and is
     * replaced once the first response parses.
     */
    public static AppConfig appConfig;
    private NavigationView navigationView;
    /**
     * Created once on the first ad request and reused, so its close listener is registered only
     * once.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Holds the channel picked while an interstitial is showing, so the close callback can play
     * it.
     */
    private Channel lastChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are replaced with new empty ones on every create, so nothing from an earlier
        // load stays visible before the new fetch finishes.
        SolidIPTV.globalChannelList = new ArrayList<Channel>();
        SolidIPTV.globalCategoryList = new ArrayList<Category>();
        SolidIPTV.globalMovieCategoryList = new ArrayList<Category>();
        SolidIPTV.globalMovieList = new ArrayList<Channel>();
        SolidIPTV.globalUnlockedCategoryIdsList = new ArrayList<Integer>();
        appConfig = new AppConfig();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tvError = findViewById(R.id.textview_error);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The built-in hamburger icon is turned off and a custom drawable is used instead, so the
        // click listener below has to open and close the drawer itself.
        toggle.setDrawerIndicatorEnabled(false);
        Drawable drawerIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_selector, getTheme());
        toggle.setHomeAsUpIndicator(drawerIcon);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drawer.isDrawerVisible(GravityCompat.START)){
                    drawer.closeDrawer(GravityCompat.START);
                }else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(0).setChecked(true);
        // Keeps the checked drawer item in step with the fragment on screen when back navigation
        // changes it; an empty holder or MainFragment checks item 0, MoviesFragment item 1,
        // FavouriteFragment item 2, and any other fragment leaves the current check as it is.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
                if(currentFragment == null){
                    navigationView.getMenu().getItem(0).setChecked(true);
                }else {
                    if (currentFragment instanceof MainFragment) {
                        navigationView.getMenu().getItem(0).setChecked(true);
                    } else if (currentFragment instanceof MoviesFragment) {
                        navigationView.getMenu().getItem(1).setChecked(true);
                    } else if(currentFragment instanceof FavouriteFragment){
                        navigationView.getMenu().getItem(2).setChecked(true);
                    }
                }
            }
        });
        // Everything the screen shows depends on this fetch, because TabSetupTask and the first
        // MainFragment are started only from its response chain.
        fetchDataFromServer();

    }
    /**
     * Runs two chained requests: a POST for the app config, then a request to the panel URL built
     * from that config, so the second request can't start until the first one has parsed.
     */
    private void fetchDataFromServer(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.api_path), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    tvError.setVisibility(View.GONE);
                    Log.i("mytag", "config response received");
                    // The payload is Base64 with one filler character inserted at index 2
                    StringBuilder sb = new StringBuilder(response);
                    // A response shorter than three characters throws here, and the catch at the
                    // end of this listener turns that into the parse-failure toast.
                    sb.deleteCharAt(2);
                    String json = new String(Base64.decode(sb.toString(), Base64.DEFAULT));
                    JSONObject jsonObject = new JSONObject(json);
                    // Only the first object of the DATA array is used; an empty array throws and
                    // ends in the same parse-failure toast.
                    JSONArray jsonArray = jsonObject.getJSONArray("DATA");
                    jsonObject = jsonArray.getJSONObject(0);
                    appConfig = new AppConfig(jsonObject,MainActivity.this);
                    // The URL is built by string concatenation from the config, so the username
                    // and password are placed into the query as they are, without encoding.
                    StringRequest channelsDataRequest = new StringRequest(appConfig.getMainUrl() + "/panel_api.php?mode=live&username=" + appConfig.getUsername() + "&password=" + appConfig.getPassword(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                tvError.setVisibility(View.GONE);
                                // The dialog is dismissed before the account check, so every
                                // outcome below, including invalid credentials, leaves the screen
                                // free of it.
                                progressDialog.dismiss();
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject userInfo = jsonObject.getJSONObject("user_info");
                                SolidIPTV.globalUserInfo = new UserInfo(userInfo);
                                int auth = SolidIPTV.globalUserInfo.getAuth();
                                // Auth 0 means the credentials were refused; auth 1 goes on to the
                                // status check; any other value does nothing beyond closing the
                                // dialog.
                                if (auth == 0) {
                                    Toast.makeText(MainActivity.this, "Invalid username/password", Toast.LENGTH_LONG).show();
                                } else if (auth == 1) {
                                    String status = SolidIPTV.globalUserInfo.getStatus();
                                    // The status is compared in lower case, so "Active" and
                                    // "ACTIVE" both pass; any status other than active, banned or
                                    // disabled is reported as expired.
                                    if (status.toLowerCase().equals("active")) {
                                        // The list parsing starts before the version check, so the
                                        // content loads even when the update dialog is about to be
                                        // shown.
                                        new TabSetupTask(jsonObject).execute();
                                        int currentVersion = 1;
                                        // The server version must be an integer string; for
                                        // example "2" is greater than the built-in 1 and shows the
                                        // update dialog, while "1" goes to the news branch. A
                                        // non-numeric value throws to the outer catch after the
                                        // task has already started.
                                        if (currentVersion < Integer.parseInt(appConfig.getVersion())) {
                                            try {
                                                new AlertDialog.Builder(MainActivity.this)
                                                        .setTitle("Update Required")
                                                        .setMessage(appConfig.getMessage())
                                                        .setCancelable(false)
                                                        .setPositiveButton(appConfig.getBtnName(), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                                        Uri.parse(appConfig.getUpdateUrl())));
                                                                // Finishing the activity after opening the update
                                                                // link means the old build can't be used once the
                                                                // user accepts the update.
                                                                finish();
                                                            }
                                                        }).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                                // The shown flag is stored per notification id, so
                                                // each new id shows its message once; the flag is
                                                // written before the dialog, so a failure while
                                                // building the dialog still counts as shown.
                                                boolean isNewsShown = sharedPreferences.getBoolean("news" + appConfig.getNotificationId(), false);
                                                if (!isNewsShown) {
                                                    sharedPreferences
                                                            .edit()
                                                            .putBoolean("news" + appConfig.getNotificationId(), true)
                                                            .apply();
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                                    builder.setTitle(appConfig.getNotificationTitle())
                                                            .setMessage(appConfig.getNotificationMsg())
                                                            .setPositiveButton("OK", null)
                                                            .show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Ads are requested only for active accounts, after either
                                        // the update dialog or the news dialog.
                                        showBannerAd();
                                        requestNewInterstitialAd();
                                    } else if (status.toLowerCase().equals("banned")) {
                                        Toast.makeText(MainActivity.this, "This account has been banned", Toast.LENGTH_LONG).show();
                                    } else if (status.toLowerCase().equals("disabled")) {
                                        Toast.makeText(MainActivity.this, "This account has been disabled", Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(MainActivity.this, "This account has expired", Toast.LENGTH_LONG).show();

                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(MainActivity.this, "Failed To Parse Data", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                progressDialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                // Retry restarts from the first config request, not only this
                                // panel request, so a fresh appConfig is fetched as well.
                                Snackbar.make(tvError,"No Connectivity",Snackbar.LENGTH_INDEFINITE).setAction("Retry",new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fetchDataFromServer();
                                    }
                                }).show();
                                Log.d("mytag", "error fetching xtream data");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Shown again for the second request; the first request's dialog is still open
                    // at this point, so this only keeps it visible.
                    progressDialog.show();
                    // Uses the queue created lazily at the end of fetchDataFromServer, which
                    // already exists by the time this response arrives.
                    SolidIPTV.globalRequestQueue.add(channelsDataRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when the config fails to decode or parse, so the panel request is
                    // never sent.
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, "Failed To Parse Data", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                    tvError.setVisibility(View.VISIBLE);
                    // Error handling matches the panel request's error handling, but it also shows
                    // a toast because no data of any kind has loaded yet.
                    Snackbar.make(tvError,"No Connectivity",Snackbar.LENGTH_INDEFINITE).setAction("Retry",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchDataFromServer();
                        }
                    }).show();
                    Log.d("mytag", "error fetching solid data");
                    Toast.makeText(MainActivity.this, "Error Fetching Data", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization",getString(R.string.api_creds));
                return params;
            }
        };
        // The queue is stored in SolidIPTV and created only once, so retries and later requests
        // share it.
        if (SolidIPTV.globalRequestQueue == null) {
            SolidIPTV.globalRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        progressDialog.show();
        SolidIPTV.globalRequestQueue.add(stringRequest);
    }
    @Override
    public void onBackPressed() {
        // The first press of Back only closes an open drawer; normal back-stack handling runs only
        // once the drawer is closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query opens the results in grid mode, and searches movies only when
                // MoviesFragment is on screen; every other fragment, including a previous results
                // screen, searches live channels.
                Bundle args = new Bundle();
                args.putString("query", query);
                args.putBoolean("isGrid", true);
                args.putBoolean("isLive", !(getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof MoviesFragment));
                SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
                searchResultsFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, searchResultsFragment).addToBackStack(null).commit();
                // Returning false leaves the SearchView's own submit handling in place after the
                // fragment is shown.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The list and grid actions rebuild the current fragment with a different isGrid flag,
        // because the layout mode is read only from the fragment's arguments.
        if (id == R.id.action_settings) {
            Utils.openSettings(this);
        }else if(id == R.id.action_list){
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
            // A results screen or an empty holder has no layout switch, so the action is reported
            // as not handled.
            if(f == null || f instanceof SearchResultsFragment){
                return false;
            }else {
                // The old fragment is removed and its back-stack entry popped before a fresh
                // instance of the same type is created, so switching the layout doesn't stack a
                // duplicate entry.
                getSupportFragmentManager().beginTransaction().remove(f).commit();
                getSupportFragmentManager().popBackStack();
                Fragment newFrag = null;
                if (f instanceof MainFragment) {
                    newFrag = new MainFragment();
                } else if (f instanceof MoviesFragment) {
                    newFrag = new MoviesFragment();
                } else if (f instanceof FavouriteFragment) {
                    newFrag = new FavouriteFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("isGrid", false);
                newFrag.setArguments(bundle);
                // MainFragment is the root and is never put on the back stack, so Back from it
                // still leaves the activity; movies and favourites are stacked above it as usual.
                if (f instanceof MainFragment) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, newFrag).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, newFrag).addToBackStack(null).commit();
                }
            }
        }else if(id == R.id.action_grid){
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
            if(f == null || f instanceof SearchResultsFragment){
                return false;
            }
            // Same rebuild as the list action, with isGrid set to true.
            getSupportFragmentManager().beginTransaction().remove(f).commit();
            getSupportFragmentManager().popBackStack();
            Fragment newFrag = null;
            if(f instanceof MainFragment){
                newFrag = new MainFragment();
            }else if(f instanceof MoviesFragment){
                newFrag = new MoviesFragment();
            }else if (f instanceof FavouriteFragment){
                newFrag = new FavouriteFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isGrid", true);
            newFrag.setArguments(bundle);
            if(f instanceof MainFragment){
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, newFrag).commit();
            }else{
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, newFrag).addToBackStack(null).commit();
            }
        }
        // Reached after every branch except the early false returns, so the framework still sees
        // the item.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings( "deprecation")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_live) {
            // Live TV is the root fragment, so going back to it only means popping every stacked
            // screen.
            clearBackStack();
        }else if(id == R.id.nav_movies){
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
            // Selecting the screen that is already shown does nothing, so repeated taps don't pile
            // up copies on the back stack.
            if(f instanceof MoviesFragment){

            }else {
                MoviesFragment moviesFragment = new MoviesFragment();
                Bundle args = new Bundle();
                args.putBoolean("isGrid", true);
                moviesFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, moviesFragment).addToBackStack(null).commit();
            }
        }else if(id == R.id.nav_about){
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = View.inflate(this,R.layout.about_dialog_layout,null);
                WebView wvContent = view.findViewById(R.id.webview_content);
                // The about text comes from the config as HTML and is rendered in a WebView inside
                // the dialog; if anything fails, the error is only logged.
                String htmlData = appConfig.getAboutApp();
                wvContent.loadData(htmlData, "text/html", "utf-8");
                builder.setView(view)
                        .setPositiveButton("OK",null)
                        .show();
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }else if(id == R.id.nav_share){
            String appName = getString(R.string.app_name);
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
            // The share text comes from the config, and the app name from resources is used as the
            // subject.
            builder.setText(appConfig.getShareMsg()).setType("text/plain").setSubject(appName);
            startActivity(builder.getIntent());
        }else if(id == R.id.nav_website){
            try {
                // Any failure, such as a missing URL or no app that can open it, is caught and
                // only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getWebsite()));
                startActivity(intent);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else if(id == R.id.nav_favourite){
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
            if(f instanceof FavouriteFragment){

            }else {
                Bundle args = new Bundle();
                args.putBoolean("isGrid", true);
                FavouriteFragment favouriteFragment = new FavouriteFragment();
                favouriteFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, favouriteFragment).addToBackStack(null).commit();
            }
        }else if(id == R.id.nav_facebook){
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(appConfig.getFbPath()));
                startActivity(intent);
            }catch (ActivityNotFoundException ex){
                ex.printStackTrace();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed after every item, including ones that only open a dialog or another
        // app.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public void onChannelSelected(Channel selectedChannel) {
        // When an ad is ready, playback is postponed until the ad closes, and the channel is
        // stored for the close callback. Otherwise the stream starts right away.
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
            lastChannel = selectedChannel;
            mInterstitialAd.show();
        }else {
            playStream(selectedChannel);
        }
    }

    /**
     * Reads the chosen player from default preferences, where "3" is the default. The value "-1"
     * means the user is asked each time through StreamManager's grid, and any other value must
     * parse as an integer.
     */
    public void playStream(final Channel selectedChannel){
        String player = "3";
        try {
            player = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(getString(R.string.key_default_player), "3");
        }catch (NullPointerException ex){
            ex.printStackTrace();
            // If reading the preference fails, nothing plays.
            return;
        }
        if (player.equals("-1")) {
            StreamManager streamManager = new StreamManager(MainActivity.this);
            streamManager.choosePlayerGrid(new StreamManager.OnPlayerChosenListener() {
                @Override
                public void onPlayerChosen(int selectedPlayer) {
                    startPlayer(selectedPlayer,selectedChannel);
                }
            });
        } else {
            startPlayer(Integer.parseInt(player),selectedChannel);
        }
    }
    private void startPlayer(int player, Channel selectedChannel){
        // The connection is checked before any player runs, so offline taps only show a toast.
        if (!Connectivity.isConnected(this)) {
            Toast.makeText(this, "no internet connection", Toast.LENGTH_SHORT).show();
        }
        else if (player == 0) {
            if (PlayerManager.isMXPlayerAvailable(this)) {
                PlayerManager.MXPlayerPlayUri(this, selectedChannel.getName(), selectedChannel.getStreamLink(), appConfig.getUserAgent());
            }
            else {
                PlayerManager.installMXPlayer(this);
            }
        } else if (player == 1) {
            if (PlayerManager.isVLCPlayerAvailable(this)) {
                PlayerManager.VLCPlayerPlayUri(this, selectedChannel.getName(), selectedChannel.getStreamLink());
            }
            else {
                PlayerManager.installVLC(this);
            }
        } else if (player == 2) {
            if (PlayerManager.isXMTVPlayerAvailable(this)) {
                PlayerManager.XMTVPlayerPlayUri(this, selectedChannel.getName(), selectedChannel.getStreamLink(), appConfig.getUserAgent());
            }
            else {
                PlayerManager.installXMTV(this);
            }
        }else if(player == 3){
            PlayerManager.VitamioPlayUri(this,selectedChannel.getName(),selectedChannel.getStreamLink(),appConfig.getUserAgent());
        }
    }
    /**
     * Pops back to the state before the first back-stack entry, inclusive, which leaves only the
     * non-stacked MainFragment; with an empty stack it does nothing.
     */
    private void clearBackStack(){
        FragmentManager manager = getSupportFragmentManager();
        if(manager.getBackStackEntryCount() > 0){
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
    /**
     * Each call loads a new interstitial into the one shared instance; the close listener plays
     * the stored channel and then calls this method again, so an ad is loading for the next pick.
     */
    private void requestNewInterstitialAd(){
        if(mInterstitialAd == null){
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(appConfig.getInterstitialId());
            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    playStream(lastChannel);
                    requestNewInterstitialAd();
                }
            });
        }
        // Interstitial requests mark the SolidIPTV test device, while banner requests don't.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(SolidIPTV.TEST_DEVICE_HASH).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Adds a new banner each time ads are set up, for example after a Retry, and keeps it hidden
     * until it loads.
     */
    private void showBannerAd(){
        //Variable containing the ad container layout
        LinearLayout adContainer = findViewById(R.id.linearlayout_1);
        final AdView mAdView = new AdView(this);
        //Sets the ad size to smart banner
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(appConfig.getBannerId());
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //Do not show the ad by default so that
        //the ad doesn't show when it has not loaded
        mAdView.setVisibility(View.GONE);
        // The container's second child is taken to be the earlier banner, so it is removed first
        // and banners don't pile up across reloads.
        if(adContainer.getChildCount() == 2){
            adContainer.removeViewAt(1);
        }
        adContainer.addView(mAdView);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Parses the panel response off the UI thread into the shared live and movie lists, then shows
     * MainFragment once the parsing is done.
     */
    private class TabSetupTask extends AsyncTask<Void, Void, Void> {
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing runs on the UI thread before background parsing, so each load starts from
            // empty lists even when a retry runs the task again.
            SolidIPTV.globalCategoryList.clear();
            SolidIPTV.globalChannelList.clear();
            SolidIPTV.globalMovieCategoryList.clear();
            SolidIPTV.globalMovieList.clear();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                JSONObject userInfo = this.jsonObject.getJSONObject("user_info");
                JSONObject serverInfo = this.jsonObject.getJSONObject("server_info");
                JSONObject channels = this.jsonObject.getJSONObject("available_channels");

                // The user info is parsed again here from the same object the response listener
                // already used.
                SolidIPTV.globalUserInfo = new UserInfo(userInfo);
                SolidIPTV.globalServerInfo = new ServerInfo(serverInfo);

                // Each entry under available_channels is one stream. The key order isn't relied
                // on, because all four lists are sorted after the loop.
                Iterator<String> channelIndexes = channels.keys();
                int num, currentCatId = 0, prevCatId = 0, prevMovieCatId = 0;
                String name, streamType, streamIcon, catId, catName, containerExtension;
                int streamId, live;
                long added;
                while (channelIndexes.hasNext()) {
                    JSONObject jobject = channels.getJSONObject(channelIndexes.next());
                    live = jobject.getInt("live");
                    num = jobject.getInt("num");
                    name = jobject.getString("name");
                    streamType = jobject.getString("stream_type");
                    streamId = jobject.getInt("stream_id");
                    streamIcon = jobject.getString("stream_icon");
                    added = jobject.getLong("added");
                    catId = jobject.getString("category_id");
                    catName = jobject.getString("category_name");
                    // A category name that is missing, empty or the text "null" becomes "No
                    // Category", and a category id like that is mapped to 999999. For example,
                    // "12" becomes 12 and "" becomes 999999, which sorts last.
                    if (catName == null || catName.equals("null") || catName.isEmpty()) {
                        catName = "No Category";
                    }
                    containerExtension = jobject.getString("container_extension");
                    if (catId == null || catId.equals("null") || catId.isEmpty()) {
                        currentCatId = 999999;
                    } else {
                        currentCatId = Integer.parseInt(catId);
                    }

                    //Add a channel
                    Channel channel = new Channel(num, Utils.trim(name), streamType, streamId, streamIcon, added, currentCatId, catName, live);
                    // Live entries, where live is 1, go to the channel lists, and everything else
                    // goes to the movie lists with its container extension.
                    if (live == 1) {
                        // prevCatId records the last live category seen, so a run of channels from
                        // the same category skips the linear search through the category list.
                        if (currentCatId != prevCatId) {
                            if(!isCategoryAdded(currentCatId)){
                                SolidIPTV.globalCategoryList.add(new Category(currentCatId, catName, 0));
                            }
                            prevCatId = currentCatId;
                        }
                        SolidIPTV.globalChannelList.add(channel);
                    } else {
                        // Movies track their own previous category, so live and movie entries that
                        // alternate don't reset each other's shortcut.
                        if (currentCatId != prevMovieCatId) {
                            if(!isMovieCategoryAdded(currentCatId)){
                                SolidIPTV.globalMovieCategoryList.add(new Category(currentCatId, catName, 0));
                            }
                            prevMovieCatId = currentCatId;
                        }
                        channel.setContainerExtension(containerExtension);
                        SolidIPTV.globalMovieList.add(channel);
                    }
                }
                //sort the values
                Collections.sort(SolidIPTV.globalCategoryList, new Comparator<Category>() {
                    public int compare(final Category c1, final Category c2) {
                        return c1.getCategoryId() - c2.getCategoryId();
                    }
                });
                Collections.sort(SolidIPTV.globalChannelList, new Comparator<Channel>() {
                    public int compare(final Channel c1, final Channel c2) {
                        return c1.getNum() - c2.getNum();
                    }
                });
                //sort the values for movie categories
                Collections.sort(SolidIPTV.globalMovieCategoryList, new Comparator<Category>() {
                    public int compare(final Category c1, final Category c2) {
                        return c1.getCategoryId() - c2.getCategoryId();
                    }
                });
                Collections.sort(SolidIPTV.globalMovieList, new Comparator<Channel>() {
                    public int compare(final Channel c1, final Channel c2) {
                        return c1.getNum() - c2.getNum();
                    }
                });

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        private TabSetupTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }
        // A category id of -1 always counts as already added
        private boolean isCategoryAdded(int catId){
            if(catId != -1){
                for(int i=0; i<SolidIPTV.globalCategoryList.size(); i++){
                    Category category = SolidIPTV.globalCategoryList.get(i);
                    if(category.getCategoryId() == catId){
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        /**
         * Unlike the live version, this has no special case for an id of -1.
         */
        private boolean isMovieCategoryAdded(int catId){
            for(int i=0; i<SolidIPTV.globalMovieCategoryList.size(); i++){
                Category category = SolidIPTV.globalMovieCategoryList.get(i);
                if(category.getCategoryId() == catId){
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            MainFragment mainFragment = new MainFragment();
            Bundle args = new Bundle();
            args.putBoolean("isGrid",true);
            mainFragment.setArguments(args);
            // commitAllowingStateLoss lets the first fragment be added even when the response
            // arrives after the activity's state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, mainFragment).commitAllowingStateLoss();

        }

    }
}
