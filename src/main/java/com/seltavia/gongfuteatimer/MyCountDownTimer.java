/*
 * Counts down a steep on the main thread by reposting one Runnable on a Handler every
 * countDownInterval ms and writing whole seconds left into a TextView. Each tick subtracts the
 * interval from millisInFuture while status is true; at zero or below it marks this infusion's
 * slot in the caller's status list as done, shows "Done!", plays the finish sound and puts the
 * button back to its start look. The constructor schedules a first tick, but status starts false,
 * so nothing counts until Start. Stop only clears the flag, and the next tick that sees it stops
 * reposting.
 */
package com.seltavia.gongfuteatimer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyCountDownTimer {

    private TextView finalTimerText;
    /**
     * millisInFuture is the time left, lowered on every tick, so a stopped timer keeps its
     * remaining time for getCurrentTime and a later Start.
     */
    private long millisInFuture, countDownInterval;
    private FloatingActionButton timerButton;
    private Context context;
    /**
     * new Handler() binds to the calling thread's looper, so the timer must be built on the main
     * thread because its ticks update views.
     */
    private final Handler handler = new Handler();

    /* paused is reset when the countdown ends; status tells whether the countdown is running. */
    private boolean paused, status;

    /* Infusion status list; the entry at infusionIndex is set to doneStatus when the countdown ends */
    private List<Integer> infusionStatus = new ArrayList<>();
    /**
     * Slot in infusionStatus set to doneStatus when the countdown ends; it must be a valid index
     * of that list.
     */
    private int infusionIndex;
    private int doneStatus;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView finalTimerText,
                            List<Integer> infusionStatus, int infusionIndex, int doneStatus, FloatingActionButton timerButton, Boolean paused,Context context) {

        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.finalTimerText = finalTimerText;
        // The caller's list itself is kept, so the caller sees the done mark written at the end.
        this.infusionStatus = infusionStatus;
        this.timerButton = timerButton;
        this.paused = paused;
        this.infusionIndex = infusionIndex;
        this.doneStatus = doneStatus;
        this.status = false;
        this.context = context;



        Initialize();
    }

    public void Stop() {

        this.status = false;
    }

    public long getCurrentTime() {

        return millisInFuture;
    }

    public void Start() {

        // Clearing pending callbacks first stops two tick chains from running at once, for example
        // after a quick Stop then Start; a Start while already running changes nothing.
        if (!status) {
            handler.removeCallbacksAndMessages(null);
            Initialize();
        }
        this.status = true;
    }

    public void Initialize() {

        handler.postDelayed(new Runnable() {
            public void run() {
                if (status) {
                    // With millisInFuture 20000 and an interval of 1000, the first tick leaves
                    // 19000 and shows "19s", and the twentieth tick reaches 0 and shows "Done!".
                    millisInFuture -= countDownInterval;
                    // Integer division truncates, so 1500 ms left shows as "1s".
                    long seconds = millisInFuture / 1000;
                    if (millisInFuture <= 0) {
                        infusionStatus.set(infusionIndex, doneStatus);
                        finalTimerText.setText("Done!");
                        playsound();
                        setTag("Start");
                        paused = false;
                    } else {
                        finalTimerText.setText(Long.toString(seconds) + "s");
                        // Reposting only while time remains means the chain ends on its own once
                        // the countdown finishes.
                        handler.postDelayed(this, countDownInterval);
                    }
                }
            }
        }, countDownInterval);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The first value is the wait before vibrating, then on and off times alternate in ms; -1
        // plays the pattern once without repeating.
        long[] pattern = {300, 100, 300, 100, 300, 100};
        vibrator.vibrate(pattern, -1);
    }

    public void playsound() {
        // create returns a prepared player; the completion listener releases it once the sound has
        // played.
        final MediaPlayer timerDone = MediaPlayer.create(context, R.raw.timer_done);
        timerDone.start();
        timerDone.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }

        });
    }

    public void beepSound() {
        // Volume 100 is the top of ToneGenerator's range, and the beep lasts 150 ms.
        ToneGenerator beep = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        beep.startTone(ToneGenerator.TONE_PROP_BEEP2, 150);
    }

    /**
     * Any tag other than "Start" or "Pause" leaves the button unchanged.
     */
    private void setTag(String tag){

        // Tag is either "Start" or "Pause".

        if (tag.equals("Start")) {
            timerButton.setTag(tag);
            timerButton.setImageResource(android.R.drawable.ic_media_play);
            timerButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.btn_login)));
        } else if (tag.equals("Pause")) {
            timerButton.setTag(tag);
            timerButton.setImageResource(android.R.drawable.ic_media_pause);
            timerButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(android.R.color.holo_red_dark)));
        }
    }
}
