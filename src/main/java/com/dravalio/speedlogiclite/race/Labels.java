/*
 * Holds the sound resource ids and log texts used during a race, plus the label for the current
 * speed unit. The string constants are looked up through App.getAppString when the class is first
 * used and stay fixed after that.
 */
package com.dravalio.speedlogiclite.race;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Preferences;

class Labels {

    static final int SOUND_START = R.raw.start;
    static final int SOUND_FINISH = R.raw.finish;
    static final int SOUND_CHECKPOINT = R.raw.checkpoint;

    /**
     * Because these fields are static final, each one is resolved only once per process.
     */
    static final String RACE_STARTED = App.getAppString(R.string.tvLogRaceStarted);
    static final String RACE_DONE = App.getAppString(R.string.tvLogRaceDone);
    static final String TOP_SPEED = App.getAppString(R.string.tvSpeedTop);
    static final String WAITING_FOR_MOVEMENT = App.getAppString(R.string.tvLogWaitingForMovement);
    static final String WAITING_FOR_SPEED = App.getAppString(R.string.tvLogWaitingForSpeed);

    /**
     * Unlike the cached strings above, the unit is read on every call, so the label follows the
     * current setting.
     */
    static String getSpeedUnits() {
        // Any unit other than miles or knots, including kilometres, falls back to km/h.
        int units = App.getSpeedUnit();
        String unitsNames = App.getAppString(R.string.unitsKmh);
        if (units == Preferences.SPEED_UNITS_MILES) {
            unitsNames = App.getAppString(R.string.unitsMph);
        } else if (units == Preferences.SPEED_UNITS_KNOTS) {
            unitsNames = App.getAppString(R.string.unitsKn);
        }
        return unitsNames;
    }

}
