/*
 * Runs a gongfu tea steeping timer. It reads tea presets stored as JSON in the default
 * SharedPreferences, under the names held in MainActivity.teaPresetNameList. From the selected
 * preset it builds a schedule of infusion lengths and plays them one at a time through a single
 * CountDownTimer. timer_list and timer_run_list are parallel lists: the play button starts the
 * first infusion not yet run, and reset() rebuilds both lists from the selected preset. The flags
 * is_timer_running and is_timer_paused, together with saved_time, let that one button start, pause
 * and resume. A coin is charged through the minusCoin flag unless vipStatus is set.
 */
package com.seltavia.gongfuteatimer;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TimerActivity extends AppCompatActivity {
    private static final String TAG = "TimerActivity";
    private TextView large_timer;
    private TextView subsequent_timer;
    private TextView infusions_textview;
    private FloatingActionButton timerButton;
    private Button resetButton;
    private Button createPresetButton;
    private TextView infusionTime;

    private Context context;

    private ImageView addTeaCoin;
    private TextView teaCoinDisplay;
    private Button skipButton;
    EditText skipInfusion;

    //spinner stuff
    private List<String> tea = new ArrayList<>();
    /**
     * These three lists run parallel to tea and teaPresetList and are indexed by spinner position:
     * first infusion seconds, extra seconds added per infusion, and infusion count.
     */
    List<Integer> firstInfusion = new ArrayList<>();
    List<Integer> additionalInfusion = new ArrayList<>();
    List<Integer> infusion = new ArrayList<>();
    private List<TeaPreset> teaPresetList = new ArrayList<TeaPreset>();
    private ArrayAdapter<String> teaSpinnerAdapter;
    /**
     * True when the next start should take a coin. It is cleared after charging and set again by
     * reset, by closing the spinner and by skip, so one coin covers a whole schedule.
     */
    private boolean minusCoin = true;

    private CountDownTimer timer;
    /**
     * timer_list holds each infusion's length in seconds, and timer_run_list marks which ones have
     * started; for example, first 10, additional 5 and 4 infusions give [10, 15, 20, 25].
     */
    ArrayList<Integer> timer_list = new ArrayList<>();
    ArrayList<Boolean> timer_run_list = new ArrayList<>();
    private boolean is_timer_running = false;
    private boolean is_timer_paused = false;
    /**
     * Milliseconds left at the last tick, kept so a paused infusion can be resumed.
     */
    private int saved_time;

    private Integer first_infusion;
    private Integer additional_infusion;
    private Integer number_infusion;
    /**
     * Index into the parallel lists. It starts at 0, so the first stored preset drives the
     * schedule at launch.
     */
    private int selected_tea = 0;

    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer);

        context = this;

        large_timer = findViewById(R.id.large_timer);
        subsequent_timer = findViewById(R.id.subsequent_timer);
        infusions_textview = findViewById(R.id.number_of_infusions);
        timerButton = findViewById(R.id.timerButton);
        resetButton = findViewById(R.id.resetButton);
        createPresetButton = findViewById(R.id.createTeaPresetMain);

        infusionTime = findViewById(R.id.infusionTime);
        teaCoinDisplay = findViewById(R.id.teaCoin);
        addTeaCoin = findViewById(R.id.addTeaCoin);
        skipButton = findViewById(R.id.skipButton);
        ImageView back_to_main_btn = findViewById(R.id.activityBackBtn);
        skipInfusion = findViewById(R.id.skipInfusion);

        // finish() ends the activity, and onDestroy then cancels any running countdown.
        back_to_main_btn.setOnClickListener(v -> finish());

        CustomSpinner teaSpinner = findViewById(R.id.teaSpinner);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //get all data in shared prefs, parse into TeaPreset class
        for (String presetName:MainActivity.teaPresetNameList){
            String json = prefs.getString(presetName, "0000");
            Gson gson = new Gson();
            teaPresetList.add(gson.fromJson(json, TeaPreset.class));
        }
        // Copies each parsed preset into the parallel lists in stored order, so list index and
        // spinner position match.
        for(TeaPreset teaPreset : teaPresetList){
            tea.add(teaPreset.getPresetName());
            firstInfusion.add(teaPreset.getFirst_infusion());
            additionalInfusion.add(teaPreset.getAddition_infusion());
            infusion.add(teaPreset.getNumber_infusion());
        }
        // For non-VIP users getCurrentTeaCoin is called for its side effect of writing the coin
        // count to the display.
        if(isVIP()){
            teaCoinDisplay.setText("Unlimited");
        }else {
            getCurrentTeaCoin();
        }
        // teaPresetList.get(0) needs at least one stored preset; with an empty list this throws.
        infusionTime.setText(teaPresetList.get(0).getFirst_infusion() + " secs + " + teaPresetList.get(0).getAddition_infusion() + " secs ("+ teaPresetList.get(0).getNumber_infusion() + " inf)");
        first_infusion = firstInfusion.get(selected_tea);
        additional_infusion = additionalInfusion.get(selected_tea);
        number_infusion = infusion.get(selected_tea);

        // Infusion i lasts first + additional × i seconds; reset() builds the same schedule again
        // later.
        for (int i=0; i<number_infusion; i++) {
            int newtime = first_infusion + (additional_infusion * i);
            timer_list.add(newtime);
            timer_run_list.add(false);
        }
        change_button_status(false);

        teaSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_selected,tea);
        teaSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        teaSpinner.setAdapter(teaSpinnerAdapter);

        teaSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {

            @Override
            public void onSpinnerOpened() {
                teaSpinner.setSelected(true);
            }

            @Override
            public void onSpinnerClosed() {
                // Closing the spinner always rebuilds the schedule and re-arms the coin charge,
                // even when the same tea is picked again.
                minusCoin = true;
                teaSpinner.setSelected(false);
                //get custom value
                first_infusion = firstInfusion.get(teaSpinner.getSelectedItemPosition());
                additional_infusion = additionalInfusion.get(teaSpinner.getSelectedItemPosition());
                number_infusion = infusion.get(teaSpinner.getSelectedItemPosition());
                selected_tea = teaSpinner.getSelectedItemPosition();
                infusionTime.setText(String.valueOf(first_infusion) + " secs + " + String.valueOf(additional_infusion) + " secs (" + String.valueOf(number_infusion) + " inf)");
                reset();
            }
        });

        // Scans the schedule in order and acts on the first index that applies, then breaks, so
        // one press does one thing. For [10, 15], the first press starts index 0. A press while it
        // runs pauses it, and the next press resumes it. Once it finishes, index 0 is marked run,
        // so the next press falls through to index 1.
        timerButton.setOnClickListener(v -> {
            for (int j=0; j<timer_run_list.size(); j++) {
                boolean key = timer_run_list.get(j);
                int value = timer_list.get(j);
                Log.i(TAG, String.valueOf(key));
                // This branch starts a new infusion: the index has not run yet and no countdown is
                // active.
                if (!key && !is_timer_running) {
                    // A coin count of zero, or the -1 returned when no count is stored, blocks the
                    // start.
                    if (isVIP() || (!isVIP() && getCurrentTeaCoin()>0)){
                        // minusCoin makes only the first start after a reset cost a coin; later
                        // infusions of the same schedule are free.
                        if (!isVIP() && minusCoin)
                        {
                            setTeaCoin(-1);
                            minusCoin = false;
                        }
                        Log.i(TAG, "running");
                        timer = new_timer(value);
                        // On the last index there is no next infusion to preview, so the upcoming
                        // line is cleared.
                        if (j == timer_run_list.size() - 1)
                        {
                            infusions_textview.setText("Last infusion");
                            subsequent_timer.setText("");
                        }else {
                            infusions_textview.setText("Infusion #" + String.valueOf(j + 1));
                            subsequent_timer.setText("Upcoming " + String.valueOf(timer_list.get(j+1)) + "s");
                        }
                        timer.start();
                        // The index is marked run as soon as it starts, so a later press sees it
                        // as done and moves on to pause, resume or the next index.
                        timer_run_list.set(j, true);
                        change_button_status(true);
                        break;
                    }else {
                        Toast.makeText(context,
                                "Not enough tea coins!",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }else {
                    // Resuming builds a fresh timer from saved_time; the integer division drops
                    // the fraction, so 7800 ms left resumes at 7 s.
                    if (is_timer_running && is_timer_paused) {
                        timer = new_timer(saved_time/1000);
                        timer.start();
                        is_timer_paused = false;
                        change_button_status(true);
                        break;
                    } else if (is_timer_running) {
                        timer.cancel();
                        is_timer_paused = true;
                        change_button_status(false);
                        break;
                    } else if (j == timer_run_list.size() - 1 && key) {
                        Toast.makeText(context,
                                "No infusions left! Enjoy your tea!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Opens the purchase screen and finishes this activity, so the timer state is lost on
        // return.
        addTeaCoin.setOnClickListener(v -> {
            if (!isVIP()){
                Bundle animation = ActivityOptions.makeCustomAnimation(this,
                        R.anim.enter_from_right, R.anim.exit_to_left).toBundle();
                Intent intent = new Intent(this, PurchasesActivity.class);
                startActivity(intent, animation);
                finish();
            }else {
                Toast.makeText(context,
                        "There is no other in-app purchase available for VIP!",
                        Toast.LENGTH_SHORT).show();
            }
        });
        resetButton.setOnClickListener(v -> {
            minusCoin = true;
            reset();
        });

        // Builds the create-preset dialog. Its submit button checks the fields in order, and the
        // first empty or duplicate one shows a toast and leaves the dialog open.
        createPresetButton.setOnClickListener(v -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TimerActivity.this);
            View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_create_preset, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

            final Button createTeaPresetSubBtn = dialogView.findViewById(R.id.createTeaPresetSub);
            final EditText presetName = dialogView.findViewById(R.id.presetNameEditText);
            final EditText amount = dialogView.findViewById(R.id.amountEditText);
            final EditText first_infusion = dialogView.findViewById(R.id.firstInfusionEditText);
            final EditText additional_infusion = dialogView.findViewById(R.id.additionalInfusionEditText);
            final EditText num_of_infusion = dialogView.findViewById(R.id.numberInfusionEditText);

            createTeaPresetSubBtn.setOnClickListener(v2 -> {
                if (presetName.getText().toString().isEmpty()) {
                    Toast.makeText(TimerActivity.this,
                            "Preset name cannot be empty!",
                            Toast.LENGTH_SHORT).show();
                }else if (MainActivity.teaPresetNameList.contains(presetName.getText().toString())) {
                    Toast.makeText(TimerActivity.this,
                            "You already have a preset called " + presetName.getText().toString() + "!",
                            Toast.LENGTH_SHORT).show();
                }else if (amount.getText().toString().isEmpty()) {
                    Toast.makeText(TimerActivity.this,
                            "Amount cannot be empty!",
                            Toast.LENGTH_SHORT).show();
                }else if (first_infusion.getText().toString().isEmpty()) {
                    Toast.makeText(TimerActivity.this,
                            "First infusion cannot be empty!",
                            Toast.LENGTH_SHORT).show();
                }else if (additional_infusion.getText().toString().isEmpty()) {
                    Toast.makeText(TimerActivity.this,
                            "Additional infusion cannot be empty!",
                            Toast.LENGTH_SHORT).show();
                }else if (num_of_infusion.getText().toString().isEmpty()) {
                    Toast.makeText(TimerActivity.this,
                            "Number of infusions cannot be empty!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    String preset_name = presetName.getText().toString();
                    String input_amount = amount.getText().toString();
                    Integer first_infusion_num = Integer.valueOf(first_infusion.getText().toString());
                    Integer additional_infusion_num = Integer.valueOf(additional_infusion.getText().toString());
                    Integer num_of_infusion_num = Integer.valueOf(num_of_infusion.getText().toString());
                    TeaPreset teapreset = new TeaPreset(preset_name, input_amount, first_infusion_num, additional_infusion_num, num_of_infusion_num);
                    // addToPrefs also appends the name to MainActivity.teaPresetNameList, which is
                    // why the rebuild loop below picks up the new preset.
                    addToPrefs(teapreset);
                    alertDialog.cancel();
                    //rebuild tea list:
                    teaPresetList.clear();
                    tea.clear();
                    firstInfusion.clear();
                    additionalInfusion.clear();
                    infusion.clear();

                    for (String presetNameList:MainActivity.teaPresetNameList){
                        String json = prefs.getString(presetNameList, "0000");
                        Gson gson = new Gson();
                        teaPresetList.add(gson.fromJson(json, TeaPreset.class));
                    }
                    for (TeaPreset teapresetobject : teaPresetList){
                        tea.add(teapresetobject.getPresetName());
                        firstInfusion.add(teapresetobject.getFirst_infusion());
                        additionalInfusion.add(teapresetobject.getAddition_infusion());
                        infusion.add(teapresetobject.getNumber_infusion());
                    }
                    teaSpinnerAdapter.notifyDataSetChanged();
                    // reset() rebuilds the schedule from the refreshed lists and cancels any
                    // countdown in progress.
                    reset();
                }
            });
        });

        // Skipping to infusion n resets the schedule, then marks indexes 0 to n−2 as run, so the
        // next press starts infusion n. For example, entering 3 marks indexes 0 and 1, and the
        // next press shows "Infusion #3". Values of 1 or less mark nothing, and values above the
        // schedule length are refused.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipInfusion.getText().toString().isEmpty()){
                    Toast.makeText(context, "Pls enter a number.", Toast.LENGTH_SHORT).show();
                }else {
                    int customTime = Integer.parseInt(skipInfusion.getText().toString());
                    if (customTime>timer_list.size()){
                        Toast.makeText(context, "There is only " + timer_list.size() + " infusions.", Toast.LENGTH_SHORT).show();
                    }else {
                        reset();
                        for (int k=0;k<customTime-1;k++){
                            timer_run_list.set(k, true);
                        }
                        Toast.makeText(context, "Starts at " + customTime + " infusions.", Toast.LENGTH_SHORT).show();
                        minusCoin = true;
                        skipInfusion.setText("");
                    }
                }
            }
        });
    }

    /**
     * Saves the preset as JSON under its own name, then rewrites the full name list under
     * "teaPresetNameList". The caller is responsible for rejecting duplicate names.
     */
    public void addToPrefs(TeaPreset preset){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(preset);
        prefsEditor.putString(preset.getPresetName(), json).apply();
        Log.i("SharedPreferences", "Created new tea preset: " + preset.getPresetName());
        MainActivity.teaPresetNameList.add(preset.getPresetName());
        String jsonPresetNameList = gson.toJson(MainActivity.teaPresetNameList);
        prefsEditor.putString("teaPresetNameList", jsonPresetNameList).apply();
        Log.i("SharedPreferences", "Currently you have " + String.valueOf(MainActivity.teaPresetNameList.size()) + " preset(s)!");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by the back arrow or the coin icon also stops the countdown.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // A second back press within two seconds of the first leaves the screen. Before the first
        // start, timer is null and the cancel call throws, which the catch absorbs.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            try {
                timer.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so presses farther apart than that each show the toast
        // again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Reads the stored coin count, giving -1 when none has been saved, and shows it in the display
     * before returning it.
     */
    private Integer getCurrentTeaCoin(){
        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        Integer coin = sharedpref.getInt("teaCoin", -1);
        teaCoinDisplay.setText(coin.toString());
        return coin;
    }

    private boolean isVIP(){
        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedpref.getBoolean("vipStatus", false);
    }

    /**
     * Adds the delta to the stored count, then reads it again so the display shows the new value.
     */
    private void setTeaCoin(Integer number){
        Integer finalCoinCount = getCurrentTeaCoin() + number;
        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedpref.edit().putInt("teaCoin", finalCoinCount).apply();
        getCurrentTeaCoin();
    }

    /**
     * Sets the button's tag, icon and tint for "Start" or "Pause"; any other string changes
     * nothing.
     */
    private void setTag(String button_state) {
        if (button_state.equals("Start")) {
            timerButton.setTag(button_state);
            timerButton.setImageResource(android.R.drawable.ic_media_play);
            timerButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.btn_login)));
        }
        else if (button_state.equals("Pause")) {
            timerButton.setTag(button_state);
            timerButton.setImageResource(android.R.drawable.ic_media_pause);
            timerButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_red_dark)));
        }
    }

    /**
     * Counts down i seconds with a tick every 200 ms. count is a one-element array so the
     * anonymous class can change it.
     */
    private CountDownTimer new_timer(int i) {
        int[] count = {0};
        return new CountDownTimer(i * 1000 , 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The display rounds to the nearest second, so 2600 ms left shows "3s".
                large_timer.setText(String.valueOf(Math.round(millisUntilFinished * 0.001f)) + "s");
                is_timer_running = true;
                saved_time = Math.round((float) millisUntilFinished);
                //beep on the last 3 seconds
                if ((millisUntilFinished/1000) < 4) {
                    if (count[0] == 5){
                        beepSound();
                        count[0] = 0;
                    }
                    count[0]++;
                }
            }

            @Override
            public void onFinish() {
                large_timer.setText("Next!");
                saved_time = 0;
                //set relevant booleans to false
                is_timer_paused = false;
                is_timer_running = false;
                change_button_status(false);
                playsound();
            }
        };
    }

    /**
     * Switches only the icon and tint; unlike setTag, it does not set the button's tag.
     */
    private void change_button_status(boolean timer_state) {
        if (timer_state) {
            //change button  to pause
            timerButton.setImageResource(android.R.drawable.ic_media_pause);
            timerButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(android.R.color.holo_red_dark)));
        }else {
            //change button  to start
            timerButton.setImageResource(android.R.drawable.ic_media_play);
            timerButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.btn_login)));
        }
    }

    /**
     * Clears the run marks and progress and cancels the timer. The cancel is wrapped in a try
     * because timer is null before any start. It then rebuilds the schedule from the preset at
     * selected_tea.
     */
    private void reset() {
        timer_list.clear();
        timer_run_list.clear();
        is_timer_running = false;
        is_timer_paused = false;
        saved_time = 0;
        large_timer.setText("Go!");

        //reset timer
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        first_infusion = firstInfusion.get(selected_tea);
        additional_infusion = additionalInfusion.get(selected_tea);
        number_infusion = infusion.get(selected_tea);

        for (int i=0;i<number_infusion;i++) {
            int newtime = first_infusion + (additional_infusion * i);
            timer_list.add(newtime);
            timer_run_list.add(false);
        }

        infusions_textview.setText(" ");
        subsequent_timer.setText(" ");
        change_button_status(false);
        minusCoin = true;
    }

    /**
     * A new MediaPlayer is created for each finished infusion and released in its own completion
     * callback.
     */
    private void playsound() {
        MediaPlayer mp = MediaPlayer.create(context, R.raw.timer_done);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) { mp.release(); }
        });
    }

    /**
     * Plays a one-second alarm-stream beep and releases the generator after the same 1000 ms.
     */
    public void beepSound(){
        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
        tg.startTone(ToneGenerator.TONE_PROP_BEEP2,1000);
        new Handler().postDelayed(tg::release, 1000);
    }
}
