/*
 * Offers a settings screen whose one action deletes a saved tea preset. Pressing the delete button
 * rebuilds the preset list from default SharedPreferences, reading each name in MainActivity's
 * static teaPresetNameList and parsing the JSON stored under that name, and then shows a dialog
 * with a spinner of those names. Submitting removes the chosen preset's JSON, drops its name from
 * the static list and saves the list back as JSON, refusing when only one preset remains. The
 * spinner position indexes the name list and the preset list alike, so both must keep the same
 * order.
 */
package com.seltavia.gongfuteatimer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Names shown in the spinner, in the same order as teaPresetList and the static name list.
     */
    List<String> tea = new ArrayList<>();
    private ArrayAdapter<String> teaSpinnerAdapter;
    /* Tea list */
    private List<TeaPreset> teaPresetList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is reused for every deletion made while this screen is open.
        SharedPreferences.Editor spe = prefs.edit();

        Button deleteTeaPresetBtn = findViewById(R.id.deletePresetBtn);
        ImageView activityBackBtn = findViewById(R.id.activityBackBtn);

        activityBackBtn.setOnClickListener(v ->{
            finish();
        });

        deleteTeaPresetBtn.setOnClickListener(f ->{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_delete_preset, null);

            /* Clearing array before adding new tea presets for deletion */
            tea.clear();
            // Both lists are rebuilt on each press, so a preset deleted earlier no longer appears
            // when the dialog opens again.
            teaPresetList.clear();
            for (String presetName : MainActivity.teaPresetNameList){
                // Each preset is stored as JSON under its own name, the key MainActivity uses when
                // it writes the defaults.
                String preset = prefs.getString(presetName, "0000");
                Gson gson = new Gson();
                teaPresetList.add(gson.fromJson(preset, TeaPreset.class));
            }

            // Names come from the parsed presets in list order, so spinner position i matches
            // entry i of both lists.
            for (TeaPreset tp : teaPresetList){
                tea.add(tp.getPresetName());
            }

            /* Spinner management for deleting tea preset */
            CustomSpinner deleteTeaSpinner = dialogLayout.findViewById(R.id.deleteTeaPresetSpinner);

            /* Shows the currently selected tea */
            TextView selectedTeaTV = dialogLayout.findViewById(R.id.selectedDeleteTea);

            /* Button to delete tea */
            Button submitBtn = dialogLayout.findViewById(R.id.deleteTeaBtn);

            teaSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_selected, tea);
            teaSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            deleteTeaSpinner.setAdapter(teaSpinnerAdapter);

            // A fresh spinner selects position 0, so the label starts on the first name; the list
            // always has at least one name because the last preset can't be deleted.
            selectedTeaTV.setText("Selected: "+tea.get(deleteTeaSpinner.getSelectedItemPosition()));

            deleteTeaSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened() {

                }

                @Override
                public void onSpinnerClosed() {

                    // The label is refreshed when the drop-down closes, so it shows whatever was
                    // picked.
                    selectedTeaTV.setText("Selected: "+tea.get(deleteTeaSpinner.getSelectedItemPosition()));
                }
            });

            builder.setView(dialogLayout);

            AlertDialog dialog = builder.create();
            dialog.show();

            submitBtn.setOnClickListener(v ->{

                // With one name left the delete is refused, so the spinner is never built over an
                // empty list.
                if (MainActivity.teaPresetNameList.size() == 1){
                    Toast.makeText(this, "You must have at least 1 preset remaining!", Toast.LENGTH_SHORT).show();
                }else{
                    // The spinner position picks the preset from teaPresetList, which lines up
                    // with the name list by index.
                    TeaPreset deleteThisTea = teaPresetList.get(deleteTeaSpinner.getSelectedItemPosition());
                    Gson gson = new Gson();
                    /* Presets are stored under their name */
                    spe.remove(deleteThisTea.getPresetName()).apply();

                    // getSelectedItemPosition returns an int, so this is List.remove by index, not
                    // by value.
                    MainActivity.teaPresetNameList.remove(deleteTeaSpinner.getSelectedItemPosition());
                    // The shortened list is saved as JSON so MainActivity parses it on its next
                    // create.
                    String json_teaPresetNameList = gson.toJson(MainActivity.teaPresetNameList);
                    spe.putString("teaPresetNameList", json_teaPresetNameList).apply();

                    // Closing the dialog means the next delete press rebuilds the lists from the
                    // updated store.
                    dialog.cancel();
                    Toast.makeText(this, "Deleted tea preset: "+deleteThisTea.getPresetName(), Toast.LENGTH_SHORT).show();
                    Log.i("SharedPreferences", "Deleted tea preset: "+deleteThisTea.getPresetName());
                    Log.i("SharedPreferences", "Currently you have "+MainActivity.teaPresetNameList.size());
                }
            });
        });
    }
}
