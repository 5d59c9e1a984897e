/*
 * Tests of the app's launch. launch() resolves the launcher intent, checks that it targets
 * MainActivity, and builds the activity through its full setup; the other test classes use it as
 * their entry point. The first launch stores nine default presets, each as Gson JSON under its own
 * name, plus their JSON name list and 50 tea coins. A launch that finds a stored name list keeps
 * it, and writes no defaults.
 */
package com.seltavia.gongfuteatimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity with the intent that the launcher sends. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent the manifest declares for this package.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void firstLaunchStoresDefaultsAndShowsExplore() {
        // Checks the application class the manifest names, which runs before any activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Firebase_Persistence);
        MainActivity activity = launch();

        assertEquals("Explore", activity.getSupportActionBar().getTitle());
        RecyclerView cards = activity.findViewById(R.id.teaRecyclerView);
        assertEquals(6, cards.getAdapter().getItemCount());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(Arrays.asList("White", "Green", "Yellow", "Oolong (strip)", "Oolong (ball)",
                "Black (small leaf)", "Black (large leaf)", "PuErh (raw)", "PuErh (ripe)"),
                new Gson().fromJson(prefs.getString("teaPresetNameList", null), java.util.List.class));
        TeaPreset ripe = new Gson().fromJson(prefs.getString("PuErh (ripe)", null), TeaPreset.class);
        // Ripe PuErh is stored with 20 infusions.
        assertEquals(Integer.valueOf(20), ripe.getNumber_infusion());
        // A default of -1 proves the key was actually written.
        assertEquals(50, prefs.getInt("teaCoin", -1));
    }

    @Test
    public void laterLaunchLoadsStoredNamesAndKeepsCoins() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Written before launch, so the activity sees an existing name list instead of a first
        // run.
        prefs.edit().putString("teaPresetNameList", "[\"Mine\"]")
                .putString("Mine", new Gson().toJson(new TeaPreset("Mine", "5", 10, 5, 3)))
                .putInt("teaCoin", 7).apply();

        launch();

        // The static name list is filled from preferences, holding only Mine.
        assertEquals(Arrays.asList("Mine"), MainActivity.teaPresetNameList);
        assertEquals(7, prefs.getInt("teaCoin", -1));
        // No White entry, so defaults are not written over an existing list.
        assertEquals(null, prefs.getString("White", null));
    }
}
