package com.dravalio.speedlogiclite.connections;

import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

/**
 * The sensor base the current screens extend: ConnectionSensors on Main's own fragment manager,
 * with the race stop hook and the settings the screens read.
 */
public class Sensors extends ConnectionSensors {

    protected Sensors(Main main, int type) {
        super(main, main.getFragmentManager(), type);
    }

    @Override
    protected void onStopRace() {
        // Without an argument the stop counts as broken off, not done.
        onStopRace(false);
    }

    /**
     * @param isDone true when every checkpoint finished, false when the race was broken off
     */
    public void onStopRace(boolean isDone) {
    }

    /**
     * The start threshold of a sensitivity setting, as Settings shows it: GPS in km/h,
     * accelerometer in m/s².
     */
    public float getSensitivity(String setting) {
        boolean isGps = Preferences.GPS_SENSITIVITY.equals(setting);
        int value = Preferences.getInt(setting, isGps ? Preferences.GPS_SENSITIVITY_REGULAR : Preferences.ACC_SENSITIVITY_REGULAR);
        // GPS steps by 0.1 km/h from 0.1 at 0, the accelerometer by 0.5 m/s² from 1 at 0. A stored
        // 9 reads 1.0 km/h for GPS and 5.5 m/s² for the accelerometer.
        return isGps ? (value + 1) / 10f : (value + 2) * 0.5f;
    }
}
