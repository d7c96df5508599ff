/*
 * Fills the settings screen from stored preferences and keeps the speed-dependent labels in step
 * with the chosen speed unit. The constructor looks up the two custom-race labels, builds the unit
 * and race-name tables, then pushes each stored value into its switch, checkbox, seek bar or text
 * view once. setCustomRaceLabels and setCheckboxLabels are package-visible and read the
 * preferences afresh on every call, so calling them again after the unit or a seek bar changes
 * refreshes the text.
 */
package com.dravalio.speedlogiclite.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

class Views {

    /**
     * Keys for setCustomRaceLabels; each also serves as a 1-based index into customRace, so START
     * picks element 0 and FINISH element 1.
     */
    static final int CUSTOM_START = 1;
    static final int CUSTOM_FINISH = 2;

    private final Main main;
    private final TextView tvCustomStart, tvCustomFinish;
    /**
     * units holds an empty string at index 0 so the 1-based speed unit preference indexes it
     * directly, e.g. unit 2 selects units[2]; customRace holds the start and finish captions.
     */
    private final String[] units, customRace;

    Views(Main main){
        this.main = main;

        tvCustomStart = (TextView) v(R.id.tvCustomStart);
        tvCustomFinish = (TextView) v(R.id.tvCustomFinish);

        units = new String[]{"", App.getAppString(R.string.unitsKmh), App.getAppString(R.string.unitsMph),
                App.getAppString(R.string.unitsKn)};
        customRace = new String[]{App.getAppString(R.string.tvRaceStart), App.getAppString(R.string.tvRaceFinish)};

        // Runs last because it needs the text views and both tables assigned above.
        setValuesToViews();
    }

    /**
     * Looks the id up in the activity's current layout; callers cast the result to the widget type
     * they expect.
     */
    View v(int id){return main.findViewById(id);}

    private void setValuesToViews(){
        // Any failure, such as a stored value outside its array, is logged through App.e and skips
        // every widget update after it, so the order of the steps below matters.
        try {
            // ACCELERATION SENSITIVITY
            String[] accSensitivity = App.getArray(R.array.accSensitivity);
            // Stored values are 1-based positions in their string arrays; 0 would index -1, so it
            // is corrected to 1 and written back before use.
            int value = Preferences.getInt("accSensitivity", 2);
            if (value == 0){ value = 1; Preferences.putInt("accSensitivity", value); }
            ((TextView) v(R.id.tvAccSensitivity)).setText(accSensitivity[value-1]);
            // SPEED UNITS
            String[] speedUnits = App.getArray(R.array.speedUnits);
            value = App.getSpeedUnit();
            ((TextView) v(R.id.tvSpeedUnit)).setText(speedUnits[value-1]);
            // TIME FORMAT
            String[] timeFormat = App.getArray(R.array.timeUnits);
            // With the default 1 the first entry of the array is shown; a stored value larger than
            // the array length throws and lands in the catch.
            value = Preferences.getInt("timeUnits", 1);
            ((TextView) v(R.id.tvTimeFormat)).setText(timeFormat[value-1]);
            // TEMP UNITS
            String[] tempUnits = App.getArray(R.array.tempUnits);
            value = Preferences.getInt("tempUnits", 1);
            ((TextView) v(R.id.tvTemp)).setText(tempUnits[value-1]);
            // USE ACCELEROMETERS
            ((Switch) v(R.id.swAccelerometer)).setChecked(Preferences.getBool("useAccelerometer", false));
            // USE SOUND ALERT
            ((Switch) v(R.id.swSoundAlert)).setChecked(Preferences.getBool("soundAlert", false));
            // NIGHT MIRROR
            ((Switch) v(R.id.swNightMode)).setChecked(Preferences.getBool("nightModeMirror", false));
            // DIGITAL FONT
            ((Switch) v(R.id.swDigitalFont)).setChecked(Preferences.getBool("digitalFont", false));

            // DRAG RACE CHECKBOXES
            ((CheckBox) v(R.id.cb0x50)).setChecked(Preferences.getBool("POINT_0_50", false));
            ((CheckBox) v(R.id.cb0x60)).setChecked(Preferences.getBool("POINT_0_60", false));
            ((CheckBox) v(R.id.cb0x100)).setChecked(Preferences.getBool("POINT_0_100", false));
            ((CheckBox) v(R.id.cb0x120)).setChecked(Preferences.getBool("POINT_0_120", false));
            ((CheckBox) v(R.id.cb0x150)).setChecked(Preferences.getBool("POINT_0_150", false));
            ((CheckBox) v(R.id.cb0x200)).setChecked(Preferences.getBool("POINT_0_200", false));
            ((CheckBox) v(R.id.cb50x100)).setChecked(Preferences.getBool("POINT_50_100", false));
            ((CheckBox) v(R.id.cb80x120)).setChecked(Preferences.getBool("POINT_80_120", false));
            ((CheckBox) v(R.id.cb100x150)).setChecked(Preferences.getBool("POINT_100_150", false));
            ((CheckBox) v(R.id.cb100x200)).setChecked(Preferences.getBool("POINT_100_200", false));
            ((CheckBox) v(R.id.cbEigehthMile)).setChecked(Preferences.getBool("POINT_EIGHTH_MILE", false));
            ((CheckBox) v(R.id.cbQuarterMile)).setChecked(Preferences.getBool("POINT_QUARTER_MILE", false));
            ((CheckBox) v(R.id.cbHalfMile)).setChecked(Preferences.getBool("POINT_HALF_MILE", false));
            ((CheckBox) v(R.id.cbFullMile)).setChecked(Preferences.getBool("POINT_FULL_MILE", false));
            // DRAG RACE SEEKBARS
            ((SeekBar) v(R.id.sbCustomStart)).setProgress( Preferences.getInt("POINT_CUSTOM_START",0) );
            ((SeekBar) v(R.id.sbCustomFinish)).setProgress( Preferences.getInt("POINT_CUSTOM_FINISH",0) );

            // Labels are set after the checkboxes and seek bars have their stored state, so their
            // text matches the current unit.
            setCustomRaceLabels(CUSTOM_START);
            setCustomRaceLabels(CUSTOM_FINISH);
            setCheckboxLabels();
        } catch (Exception e){ App.e(e); }
    }

    void setCustomRaceLabels(int key){
        // Seek bar progress is stored in steps of ten: progress 12 with speed unit 1 gives the
        // caption, 120 and units[1].
        int speed = (key == CUSTOM_START ? Preferences.getInt("POINT_CUSTOM_START",0) :
                Preferences.getInt("POINT_CUSTOM_FINISH",0)) * 10;
        // Unit 0 would show an empty unit string; a value above 3 falls outside units and throws.
        int unit = Preferences.getInt("speedUnits", 1);
        (key == CUSTOM_START ? tvCustomStart : tvCustomFinish)
                .setText(App.f("%s %d %s", customRace[key-1], speed, units[unit]));
    }

    void setCheckboxLabels(){
        int[] speed;
        int speedUnit = Preferences.getInt("speedUnits", 1);
        // Unit 1 uses the first table and every other unit the second. Entries 0 to 5 are the end
        // speeds of the standing-start runs, 6 and 7 the rolling-run bounds, and 8 and 9 the upper
        // ends of the runs that start at entry 2.
        if (speedUnit == 1) speed = new int[] {50,60,100,120,150,200, 80,120,150,200};
        else speed = new int[] {30,50,60,80,90,100, 50,80,120,160};

        // With unit 2, cb0x100 gets 0 — 60, cb50x100 gets 30 — 60 and cb100x200 gets 60 — 160,
        // each followed by units[2]; the mile checkboxes keep their own text.
        String units = this.units[speedUnit];
        ((CheckBox) v(R.id.cb0x50)).setText(App.f("0 — %d %s", speed[0], units));
        ((CheckBox) v(R.id.cb0x60)).setText(App.f("0 — %d %s", speed[1], units));
        ((CheckBox) v(R.id.cb0x100)).setText(App.f("0 — %d %s", speed[2], units));
        ((CheckBox) v(R.id.cb0x120)).setText(App.f("0 — %d %s", speed[3], units));
        ((CheckBox) v(R.id.cb0x150)).setText(App.f("0 — %d %s", speed[4], units));
        ((CheckBox) v(R.id.cb0x200)).setText(App.f("0 — %d %s", speed[5], units));

        ((CheckBox) v(R.id.cb50x100)).setText(App.f("%d — %d %s", speed[0], speed[2], units));
        ((CheckBox) v(R.id.cb80x120)).setText(App.f("%d — %d %s", speed[6], speed[7], units));

        ((CheckBox) v(R.id.cb100x150)).setText(App.f("%d — %d %s", speed[2], speed[8], units));
        ((CheckBox) v(R.id.cb100x200)).setText(App.f("%d — %d %s", speed[2], speed[9], units));
    }
}
