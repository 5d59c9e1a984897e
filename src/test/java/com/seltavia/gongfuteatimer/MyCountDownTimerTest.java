/*
 * Drives MyCountDownTimer directly, with a plain TextView and button, under Robolectric's paused
 * main looper, where time passes only by idling. Before Start the timer keeps its 3000 ms and
 * schedules nothing. It then counts down in 1000 ms steps and keeps its remaining time across
 * Stop. On the last second it shows Done!, updates the shared status list and the button tag, and
 * plays the done sound.
 */
package com.seltavia.gongfuteatimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCountDownTimerTest {

    private ShadowMediaPlayer player;

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsDownHoldsAndEndsDone() {
        // Gives the shadow player a 500 ms media entry for the done sound; without it that data
        // source has no info.
        ShadowMediaPlayer.addMediaInfo(TimerActivityTest.DONE_SOUND, new ShadowMediaPlayer.MediaInfo(500, 0));
        // Keeps the shadow of the player the countdown creates, so the loaded sound can be
        // checked.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        MainActivity activity = MainActivityTest.launch();
        TextView text = new TextView(activity);
        FloatingActionButton button = new FloatingActionButton(activity);
        // A mutable list the timer writes into; its second entry goes from 0 to 2 by the end.
        List<Integer> status = new ArrayList<>(Arrays.asList(0, 0));
        // 3000 ms in total, ticking every 1000 ms.
        MyCountDownTimer countDown = new MyCountDownTimer(3000, 1000, text, status, 1, 2, button, true, activity);

        idle(2);
        assertEquals(3000, countDown.getCurrentTime());
        // A countdown that is not running leaves nothing queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        countDown.Start();
        idle(2);
        // Two seconds after Start, 3000 − 2000 = 1000 ms remain, shown as 1s.
        assertEquals("1s", text.getText().toString());
        assertEquals(1000, countDown.getCurrentTime());

        countDown.Stop();
        idle(5);
        // After Stop, the 1000 ms left survive five idle seconds, and no callback stays queued.
        assertEquals(1000, countDown.getCurrentTime());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // The last second ends the countdown: done comes when the time is up, not a tick later.
        countDown.Start();
        idle(1);
        assertEquals("Done!", text.getText().toString());
        assertEquals(Arrays.asList(0, 2), status);
        assertEquals("Start", button.getTag());
        // The player was given the done sound registered in setUp's counterpart.
        assertEquals(TimerActivityTest.DONE_SOUND, player.getDataSource());
    }
}
