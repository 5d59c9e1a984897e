/*
 * Tests the settings screen's preset deletion and its back icon. openSettings launches the app,
 * which holds nine default presets, and builds SettingsActivity from the intent the drawer's
 * settings item started. A deletion must reach three places: the preset's own key, the stored JSON
 * name list, and MainActivity's static teaPresetNameList. When only one preset is left, deletion
 * is refused and the dialog stays open.
 */
package com.seltavia.gongfuteatimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens settings from the drawer, after the app's launch. */
    private static SettingsActivity openSettings() {
        MainActivity main = MainActivityTest.launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Built from the drawer's own intent, so the screen starts as it does from the app.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Dialog openDeleteDialog(SettingsActivity settings) {
        settings.findViewById(R.id.deletePresetBtn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deletesTheChosenPreset() {
        SettingsActivity settings = openSettings();
        Dialog dialog = openDeleteDialog(settings);
        TextView selected = dialog.findViewById(R.id.selectedDeleteTea);
        assertEquals("Selected: White", selected.getText().toString());

        Spinner spinner = dialog.findViewById(R.id.deleteTeaPresetSpinner);
        // Nine defaults in stored order, so index 2 is Yellow.
        assertEquals(9, spinner.getAdapter().getCount());
        spinner.performClick();
        spinner.setSelection(2);
        // The click marks the spinner as opened, and regaining window focus counts as its close;
        // only then does the label show the new choice.
        spinner.onWindowFocusChanged(true);
        assertEquals("Selected: Yellow", selected.getText().toString());

        dialog.findViewById(R.id.deleteTeaBtn).performClick();
        assertEquals("Deleted tea preset: Yellow", ShadowToast.getTextOfLatestToast());
        // A successful delete closes the dialog.
        assertFalse(dialog.isShowing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertNull(prefs.getString("Yellow", null));
        assertFalse(prefs.getString("teaPresetNameList", "").contains("Yellow"));
        assertFalse(MainActivity.teaPresetNameList.contains("Yellow"));
        // A new dialog lists 9 − 1 = 8 presets.
        assertEquals(8, ((Spinner) openDeleteDialog(settings).findViewById(R.id.deleteTeaPresetSpinner)).getAdapter().getCount());
    }

    @Test
    public void keepsTheLastPreset() {
        SettingsActivity settings = openSettings();
        // Cuts the static list down to its first entry, White, without touching preferences.
        MainActivity.teaPresetNameList.subList(1, MainActivity.teaPresetNameList.size()).clear();
        Dialog dialog = openDeleteDialog(settings);
        dialog.findViewById(R.id.deleteTeaBtn).performClick();
        assertEquals("You must have at least 1 preset remaining!", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the dialog open for another choice.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backIconClosesSettings() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.activityBackBtn).performClick();
        assertTrue(settings.isFinishing());
    }
}
