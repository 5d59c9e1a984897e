/*
 * Hosts the app's main screen: a toolbar, a navigation drawer whose choices either swap the
 * content fragment or start other activities, and the first-run setup of stored data. On create it
 * shows the explore fragment. It then loads the preset name list from default SharedPreferences
 * into the static teaPresetNameList, writing nine default presets as Gson JSON when none are
 * stored, and gives the user 50 teaCoin when no balance exists. SettingsActivity reads and edits
 * that static list directly, so it must be filled here first. Back presses close the drawer first;
 * otherwise two presses within two seconds are needed to exit.
 */
package com.seltavia.gongfuteatimer;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private FirebaseDatabase database;
    private DatabaseReference userRef;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private String userId;
    /**
     * Assigned in onCreate, so it is null until this activity has been created once.
     */
    public static NavigationView navigationView;
    public static PublisherInterstitialAd publisherInterstitialAd;

    /* Tea List */
    public static List<String> teaPresetNameList;

    private TextView welcomeMsg;
    /**
     * Fragment currently placed in frame_container; replaced each time explore is picked in the
     * drawer.
     */
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /* For navigation drawer */
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState after registering
        // makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        /* To handle logic of the keyboard when the navigation drawer is closing. */
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            // Called when a drag, open or close starts or settles, so the soft keyboard is hidden
            // before the drawer covers whatever input had focus.
            @Override
            public void onDrawerStateChanged(int newState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view has focus, and then there is no window
                // token to hide the keyboard from.
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        /* End of navigation drawer initialization code */

        /* Initialise instance of fragment */
        FragmentTransaction searchTransaction = getSupportFragmentManager().beginTransaction();
        // The first explore fragment is not added to the back stack, so pressing back never pops
        // the container empty.
        fragment = ExploreFragment.newInstance();

        /* Replace current content with fragment */
        searchTransaction.replace(R.id.frame_container, fragment);
        searchTransaction.commit();

        /* Check explore */
        navigationView.getMenu().getItem(0).setChecked(true);

        /* Shared preferences management */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 and "0000" are sentinels that only appear when the key has never been written, which
        // marks a first run.
        Integer teaCoin = prefs.getInt("teaCoin", -1);
        String tpnl = prefs.getString("teaPresetNameList", "0000");
        SharedPreferences.Editor editor = prefs.edit();

        /* Default tea presets of list of presets */
        if (tpnl.equals("0000")) {

            Log.i("SharedPreferences", "SharedPreferences for teaPresetNameList not found! Creating one...");

            // Names are appended in the order below, so on a fresh install index 0 is "White" and
            // index 8 is "PuErh (ripe)".
            teaPresetNameList = new ArrayList<>();

            TeaPreset whiteTea = new TeaPreset("White", "3.5/4", 20, 10, 5);
            TeaPreset greenTea = new TeaPreset("Green", "3/3.5", 15, 3, 5);
            TeaPreset yellowTea = new TeaPreset("Yellow", "3.5/4", 15, 5, 5);
            TeaPreset oolongTea_strip = new TeaPreset("Oolong (strip)", "4.5/5", 20, 5, 9);
            TeaPreset oolongTea_ball = new TeaPreset("Oolong (ball)", "6/6.5", 25, 5, 9);
            TeaPreset blackTea = new TeaPreset("Black (small leaf)", "4.5", 10, 5, 8);
            TeaPreset blackTea_large = new TeaPreset("Black (large leaf)", "4", 15, 5, 8);
            TeaPreset puErh_raw = new TeaPreset("PuErh (raw)", "5", 20, 3, 15);
            TeaPreset puErh_ripe = new TeaPreset("PuErh (ripe)", "5", 20, 5, 20);

            teaPresetNameList.add(whiteTea.getPresetName());
            teaPresetNameList.add(greenTea.getPresetName());
            teaPresetNameList.add(yellowTea.getPresetName());
            teaPresetNameList.add(oolongTea_strip.getPresetName());
            teaPresetNameList.add(oolongTea_ball.getPresetName());
            teaPresetNameList.add(blackTea.getPresetName());
            teaPresetNameList.add(blackTea_large.getPresetName());
            teaPresetNameList.add(puErh_raw.getPresetName());
            teaPresetNameList.add(puErh_ripe.getPresetName());

            // The name list is stored as one JSON array string under "teaPresetNameList", which
            // the else branch parses on later launches.
            Gson gson = new Gson();
            String json_teaPresetNameList = gson.toJson(teaPresetNameList);
            editor.putString("teaPresetNameList", json_teaPresetNameList).apply();

            Log.i("SharedPreferences", "SharedPreferences for teaPresetNameList created!");

            // Each preset's JSON is keyed by its own name; SettingsActivity looks presets up and
            // deletes them by that key, so names must be unique and must not equal
            // "teaPresetNameList" or "teaCoin".
            String json_whiteTeaPreset = gson.toJson(whiteTea);
            editor.putString(whiteTea.getPresetName(), json_whiteTeaPreset).apply();
            String json_greenTeaPreset = gson.toJson(greenTea);
            editor.putString(greenTea.getPresetName(), json_greenTeaPreset).apply();
            String json_yellowTeaPreset = gson.toJson(yellowTea);
            editor.putString(yellowTea.getPresetName(), json_yellowTeaPreset).apply();
            String json_oolongTeaPreset_strip = gson.toJson(oolongTea_strip);
            editor.putString(oolongTea_strip.getPresetName(), json_oolongTeaPreset_strip).apply();
            String json_oolongTeaPreset_ball = gson.toJson(oolongTea_ball);
            editor.putString(oolongTea_ball.getPresetName(), json_oolongTeaPreset_ball).apply();
            String json_blackTeaPreset = gson.toJson(blackTea);
            editor.putString(blackTea.getPresetName(), json_blackTeaPreset).apply();
            String json_blackTeaPreset_large = gson.toJson(blackTea_large);
            editor.putString(blackTea_large.getPresetName(), json_blackTeaPreset_large).apply();
            String json_puErhTeaPreset_raw = gson.toJson(puErh_raw);
            editor.putString(puErh_raw.getPresetName(), json_puErhTeaPreset_raw).apply();
            String json_puErhTeaPreset_ripe = gson.toJson(puErh_ripe);
            editor.putString(puErh_ripe.getPresetName(), json_puErhTeaPreset_ripe).apply();

            Log.i("SharedPreferences", "Added 9 default tea presets!");

        } else {
            Gson gson = new Gson();
            // With the raw List type Gson builds the list from the JSON array, and its elements
            // come back as the stored name strings.
            teaPresetNameList = gson.fromJson(tpnl, List.class);
            Log.i("SharedPreferences", "SharedPreferences for teaPresetNameList found.");
        }

        /* Check if the user has any teaCoin */
        if (teaCoin == -1){
            // Only reached when the key is absent, so an existing balance of 0 is never topped up.
            editor.putInt("teaCoin", 50).apply();
        }

        // Config(3, 5) sets the days-since-install and launch-count thresholds that RateThisApp
        // checks before showing its dialog.
        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        RateThisApp.init(config);
        // Monitor launch times and interval from installation
        RateThisApp.onCreate(this);
        // If the condition is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it; the exit logic below runs only when it is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A second press within the 2000 ms window falls through to the default handling,
            // which leaves the activity.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // The Handler posts to the main thread, so the flag is cleared there after 2000 ms and
            // the next press starts a new window.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * True only during the 2000 ms after a back press made while the drawer is closed.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The information item opens a dialog built from dialog_information; any other item goes
        // to the default handling.
        if (item.getItemId() == R.id.information){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_information, null);
            builder.setView(dialogLayout);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        FragmentTransaction supportFragmentTransaction = getSupportFragmentManager().beginTransaction();
        int id = item.getItemId();
        // Timer and settings start their own activities with a slide-in animation, while explore
        // rebuilds the fragment in place.
        if (id == R.id.nav_timer) {
            Intent intent = new Intent(MainActivity.this, TimerActivity.class);
            ActivityOptions options = ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.enter_from_right, R.anim.exit_to_left);
            startActivity(intent, options.toBundle());
        } else if (id == R.id.nav_explore) {
            fragment = ExploreFragment.newInstance();
            supportFragmentTransaction.addToBackStack(null); // This is needed to pop back by back button press
            // Called before commit, so the queued pops of earlier entries run ahead of this
            // replace, which then stays as the only entry.
            removeAllBackStack();
            supportFragmentTransaction.replace(R.id.frame_container, fragment);
            supportFragmentTransaction.commit();
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            ActivityOptions options = ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.enter_from_right, R.anim.exit_to_left);
            startActivity(intent, options.toBundle());
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to mark the tapped item as the selected one.
        return false;
    }

    /* This function will be needed for popping back to current content, after the user clicked on any back btn */
    public void removeAllBackStack()
    {
        // popBackStack is asynchronous and does not change the count at once, so the count is read
        // once and one pop is queued per entry.
        Integer count = getSupportFragmentManager().getBackStackEntryCount();
        while (count > 0) {
            getSupportFragmentManager().popBackStack();
            count--;
        }
    }

    /**
     * getSupportActionBar is non-null only after setSupportActionBar in onCreate has run.
     */
    public void setActionBarTitle(String title){
        getSupportActionBar().setTitle(title);
    }
}
