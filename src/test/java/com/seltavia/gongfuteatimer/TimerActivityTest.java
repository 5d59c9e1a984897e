/*
 * Tests the timer screen: choosing presets, brewing a session infusion by infusion, pause and
 * resume, leaving, tea coins, VIP, skipping to an infusion, and creating presets. setUp opens the
 * timer through the Explore round button after a fresh launch, so the nine default presets and 50
 * coins exist, and White is shown first. Time passes only through idle, so each idle call stands
 * for that much brewing time. The player field catches the MediaPlayer the timer creates, to check
 * that the done sound plays or that nothing was created.
 */
package com.seltavia.gongfuteatimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    /**
     * The raw done sound as a media data source, shared with MyCountDownTimerTest.
     */
    static final DataSource DONE_SOUND = DataSource.toDataSource(
            "android.resource://com.seltavia.gongfuteatimer/" + R.raw.timer_done);
    private ActivityController<TimerActivity> controller;
    private TimerActivity timer;
    private SharedPreferences prefs;
    /**
     * Stays null unless the timer creates a MediaPlayer.
     */
    private ShadowMediaPlayer player;

    /** Opens the timer as the Explore screen's round button does, after the app's launch. */
    static ActivityController<TimerActivity> openTimer() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.timerFAB).performClick();
        return Robolectric.buildActivity(TimerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Before
    public void setUp() {
        // The host's decoder for the done sound.
        ShadowMediaPlayer.addMediaInfo(DONE_SOUND, new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        controller = openTimer();
        timer = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(timer);
    }

    private String text(int id) {
        return ((TextView) timer.findViewById(id)).getText().toString();
    }

    private void tapRoundButton() {
        timer.findViewById(R.id.timerButton).performClick();
        // 200 ms lets the work the click posts run before the assertions.
        idle(200);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void skipTo(String infusion) {
        ((EditText) timer.findViewById(R.id.skipInfusion)).setText(infusion);
        timer.findViewById(R.id.skipButton).performClick();
    }

    @Test
    public void choosingAPresetShowsItsTimesAndBeginsANewSession() {
        // White's default: 20 s first, then 10 s more for each infusion, over 5 infusions.
        assertEquals("20 secs + 10 secs (5 inf)", text(R.id.infusionTime));
        tapRoundButton();
        Spinner spinner = timer.findViewById(R.id.teaSpinner);
        assertEquals(9, spinner.getAdapter().getCount());
        spinner.performClick();
        // Index 4 is Oolong (ball): 25 s plus 5 s per infusion, 9 infusions.
        spinner.setSelection(4);
        spinner.onWindowFocusChanged(true);
        assertEquals("25 secs + 5 secs (9 inf)", text(R.id.infusionTime));
        // Choosing a preset ends the running session and waits for a new start.
        assertEquals("Go!", text(R.id.large_timer));
        tapRoundButton();
        // The upcoming infusion is 25 + 5 = 30 s.
        assertEquals("Upcoming 30s", text(R.id.subsequent_timer));
        // Two coins are gone: one for the White session, one for the new Oolong session.
        assertEquals("48", text(R.id.teaCoin));
    }

    @Test
    public void secondBackWithinTwoSecondsExitsAndStopsTheCountdown() {
        tapRoundButton();
        timer.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms lets the prompt lapse, so the next press only prompts again and the press after
        // it exits.
        idle(2100);
        timer.onBackPressed();
        assertFalse(timer.isFinishing());
        timer.onBackPressed();
        assertTrue(timer.isFinishing());
        String left = text(R.id.large_timer);
        idle(5000);
        // The shown time is unchanged five seconds later, so the countdown stopped.
        assertEquals(left, text(R.id.large_timer));
    }

    @Test
    public void theBackArrowLeavesAndStopsTheCountdown() {
        tapRoundButton();
        timer.findViewById(R.id.activityBackBtn).performClick();
        assertTrue(timer.isFinishing());
        // Takes the activity all the way to destroyed before idling; no sound player is ever
        // created.
        controller.pause().stop().destroy();
        String left = text(R.id.large_timer);
        idle(30000);
        assertEquals(left, text(R.id.large_timer));
        assertEquals(null, player);
    }

    @Test
    public void brewsEachInfusionInTurn() {
        tapRoundButton();
        assertEquals("Infusion #1", text(R.id.number_of_infusions));
        assertEquals("Upcoming 30s", text(R.id.subsequent_timer));
        idle(5000);
        // Five seconds into the 20 s first infusion, 15 s remain.
        assertEquals("15s", text(R.id.large_timer));

        tapRoundButton(); // pause
        idle(5000);
        assertEquals("15s", text(R.id.large_timer));
        tapRoundButton(); // resume
        idle(13000);
        // 13 s after resuming at 15 s, 2 s are left, and three tones have played by then.
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
        idle(2000);
        assertEquals("Next!", text(R.id.large_timer));
        // At zero the screen asks for the next infusion, and the done sound plays.
        assertEquals(DONE_SOUND, player.getDataSource());

        // Infusions 2 to 5 last 20 + 10·(n−1) s. Only infusions 2 to 4 are labelled by number; the
        // fifth is the last.
        int[] seconds = {30, 40, 50, 60};
        for (int i = 0; i < seconds.length; i++) {
            tapRoundButton();
            assertEquals(seconds[i] + "s", text(R.id.large_timer));
            if (i < 3) {
                assertEquals("Infusion #" + (i + 2), text(R.id.number_of_infusions));
            }
            idle(seconds[i] * 1000);
        }
        assertEquals("Last infusion", text(R.id.number_of_infusions));
        assertEquals("Next!", text(R.id.large_timer));
        tapRoundButton();
        // A tap after the last infusion ends the session with this toast.
        assertEquals("No infusions left! Enjoy your tea!", ShadowToast.getTextOfLatestToast());
        // One coin, 50 → 49, paid for the whole five-infusion session.
        assertEquals("49", text(R.id.teaCoin));
    }

    @Test
    public void aSessionCostsOneCoinAndResetBeginsANewOne() {
        assertEquals("50", text(R.id.teaCoin));
        tapRoundButton();
        // Twenty seconds finish the first infusion.
        idle(20000);
        tapRoundButton();
        // The second infusion belongs to the same session, so the count stays at 49.
        assertEquals("49", text(R.id.teaCoin));

        timer.findViewById(R.id.resetButton).performClick();
        assertEquals("Go!", text(R.id.large_timer));
        // Reset clears the infusion label to a single space and stops all counting.
        assertEquals(" ", text(R.id.number_of_infusions));
        idle(5000);
        assertEquals("Go!", text(R.id.large_timer));
        tapRoundButton();
        assertEquals("Infusion #1", text(R.id.number_of_infusions));
        // The session after a reset costs another coin: 49 → 48.
        assertEquals(48, prefs.getInt("teaCoin", -1));

        prefs.edit().putInt("teaCoin", 0).apply();
        timer.findViewById(R.id.resetButton).performClick();
        tapRoundButton();
        // With 0 coins a new session is refused, and the timer stays at Go!.
        assertEquals("Not enough tea coins!", ShadowToast.getTextOfLatestToast());
        assertEquals("Go!", text(R.id.large_timer));
    }

    @Test
    public void vipBrewsForFree() {
        prefs.edit().putBoolean("vipStatus", true).apply();
        // Rebuilt so that creation reads vipStatus as true.
        timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        assertEquals("Unlimited", text(R.id.teaCoin));
        tapRoundButton();
        assertEquals("Infusion #1", text(R.id.number_of_infusions));
        // VIP sessions leave the stored coins at 50.
        assertEquals(50, prefs.getInt("teaCoin", -1));
    }

    @Test
    public void skipStartsAtTheGivenInfusion() {
        skipTo("");
        assertEquals("Pls enter a number.", ShadowToast.getTextOfLatestToast());
        skipTo("6");
        // White has 5 infusions, so 6 is out of range.
        assertEquals("There is only 5 infusions.", ShadowToast.getTextOfLatestToast());
        skipTo("3");
        tapRoundButton();
        assertEquals("Infusion #3", text(R.id.number_of_infusions));
        // Infusion 3 lasts 20 + 2·10 = 40 s, and infusion 4 is 50 s.
        assertEquals("40s", text(R.id.large_timer));
        assertEquals("Upcoming 50s", text(R.id.subsequent_timer));
        skipTo("2");
        tapRoundButton();
        // Each skip followed by a tap begins a paid session: 50 → 49 → 48.
        assertEquals(48, prefs.getInt("teaCoin", -1));
    }

    @Test
    public void createsAPresetAndRefusesIncompleteOnes() {
        timer.findViewById(R.id.createTeaPresetMain).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.presetNameEditText, R.id.amountEditText, R.id.firstInfusionEditText,
                R.id.additionalInfusionEditText, R.id.numberInfusionEditText};
        String[] values = {"Dancong", "6", "5", "3", "12"};
        String[] messages = {"Preset name cannot be empty!", "Amount cannot be empty!", "First infusion cannot be empty!",
                "Additional infusion cannot be empty!", "Number of infusions cannot be empty!"};
        // Each pass submits with the next field still empty, and the fields are checked in order,
        // so filling one moves the error to the next.
        for (int i = 0; i < fields.length; i++) {
            dialog.findViewById(R.id.createTeaPresetSub).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(fields[i])).setText(i == 0 ? "White" : values[i]);
            if (i == 0) {
                dialog.findViewById(R.id.createTeaPresetSub).performClick();
                assertEquals("You already have a preset called White!", ShadowToast.getTextOfLatestToast());
                ((EditText) dialog.findViewById(fields[0])).setText(values[0]);
            }
        }
        dialog.findViewById(R.id.createTeaPresetSub).performClick();

        // The new preset is stored as JSON under its own name.
        TeaPreset stored = new Gson().fromJson(prefs.getString("Dancong", null), TeaPreset.class);
        assertEquals("6", stored.getAmount());
        assertEquals(Integer.valueOf(12), stored.getNumber_infusion());
        // Added at the end of the stored name list.
        assertTrue(prefs.getString("teaPresetNameList", "").endsWith(",\"Dancong\"]"));
        Spinner spinner = timer.findViewById(R.id.teaSpinner);
        // Listed in the timer's spinner right after the nine defaults, at index 9.
        assertEquals("Dancong", spinner.getAdapter().getItem(9));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.deletePresetBtn).performClick();
        Spinner presets = ShadowDialog.getLatestDialog().findViewById(R.id.deleteTeaPresetSpinner);
        // A settings screen built afterwards offers it for deletion at the same index.
        assertEquals("Dancong", presets.getAdapter().getItem(9));
    }
}
