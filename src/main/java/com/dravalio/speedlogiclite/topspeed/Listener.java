/*
 * Shows the current speed, a top speed kept only in this instance (starting at 0), a best speed
 * saved in preferences, and the satellite count. Each location update is compared with both
 * maximums, and clearSpeed resets one of them.
 */
package com.dravalio.speedlogiclite.topspeed;

import android.widget.TextView;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.connections.Sensors;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

class Listener extends Sensors {

    private final TextView tvSpeed, tvBestSpeed, tvTopSpeed, tvSatellites;
    private final float speedConverter;
    /**
     * Both values are raw speeds before conversion; only the text is converted.
     */
    private float bestSpeed, topSpeed;

    Listener(Main main) {
        super(main, UPDATE_SPEED_LOC_SAT);
        tvSpeed = main.findViewById(R.id.tvSpeed);
        tvBestSpeed = main.findViewById(R.id.tvBestSpeed);
        tvTopSpeed = main.findViewById(R.id.tvTopSpeed);
        tvSatellites = main.findViewById(R.id.tvSatellites);
        speedConverter = App.getSpeedConverter();
        topSpeed = 0;
        bestSpeed = Preferences.getFloat(Preferences.BEST_SPEED);
        tvBestSpeed.setText(getFormattedSpeed(bestSpeed));
    }

    @Override
    public void onSatChanged(int satellites) {
        tvSatellites.setText(String.valueOf(satellites));
    }

    @Override
    public void onLocChanged(float speedVal, double latitude, double longitude, float accuracy) {

        String value = getFormattedSpeed(speedVal);
        tvSpeed.setText(value);

        // Compared on raw values, so a change of unit does not affect which speed counts as the
        // maximum.
        if (speedVal > topSpeed) {
            topSpeed = speedVal;
            tvTopSpeed.setText(value);
        }

        if (speedVal > bestSpeed) {
            bestSpeed = speedVal;
            tvBestSpeed.setText(value);

            // Only the best speed is saved; the top speed starts again at 0 with each new
            // Listener.
            Preferences.putFloat(Preferences.BEST_SPEED, bestSpeed);
        }
    }

    private String getFormattedSpeed(float speedVal) {
        // An exact zero shows as "0" rather than a converted value with one decimal.
        return speedVal == 0 ? "0" : App.f("%.1f", speedVal * speedConverter);
    }

    void clearSpeed(int item) {

        // Any item other than menuClearBestSpeed resets only the top speed, which has nothing
        // stored.
        if (item == R.id.menuClearBestSpeed) {

            bestSpeed = 0;
            Preferences.putFloat(Preferences.BEST_SPEED, 0);
            tvBestSpeed.setText(getFormattedSpeed(0));

        } else {

            topSpeed = 0;
            tvTopSpeed.setText(getFormattedSpeed(0));
        }
    }
}
