/*
 * Shows live speed and satellite count from location callbacks, and tracks two maximums: a session
 * top speed held only in this object and a best speed stored in preferences. Each location update
 * refreshes the current speed, then raises whichever maximum it exceeds. clearSpeed resets one of
 * them, chosen by menu id.
 */
package com.dravalio.speedlogiclite.topspeed;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.connections.ConnectionSensors;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

class Sensors extends ConnectionSensors {

    private final TextView
            tvSpeed, tvBestSpeed, tvTopSpeed, tvSatellites;
    /**
     * Multiplier used only for display; every comparison uses the raw speed values.
     */
    private final float speedConverter;
    private float topSpeed, bestSpeed;

    Sensors(Main main, FragmentManager fragmentManager, View mainView) {
        super(main, fragmentManager, UPDATE_SPEED_LOC_SAT);
        tvSpeed = mainView.findViewById(R.id.tvSpeed);
        tvBestSpeed = mainView.findViewById(R.id.tvBestSpeed);
        tvTopSpeed = mainView.findViewById(R.id.tvTopSpeed);
        tvSatellites = mainView.findViewById(R.id.tvSatellites);

        speedConverter = App.getSpeedConverter();

        topSpeed = 0.0F;

        bestSpeed = Preferences.getFloat("bestSpeed", 0.0F);
        tvBestSpeed.setText(getFormattedSpeed(bestSpeed));
    }

    @Override
    public void onLocChanged(float speed, double lat, double lng, float acc) {
        // Formatted once and reused for each view this update changes.
        String string = getFormattedSpeed(speed);
        tvSpeed.setText(string);

        if (speed > topSpeed) {
            topSpeed = speed;
            tvTopSpeed.setText(string);
        }

        if (speed > bestSpeed) {
            bestSpeed = speed;
            tvBestSpeed.setText(string);
            // Written on every new maximum, so a steadily rising speed writes to preferences on
            // each update.
            Preferences.putFloat("bestSpeed", bestSpeed);
        }
    }

    @Override
    protected void onSatChanged(int sat) {
        tvSatellites.setText(String.valueOf(sat));
    }

    private String getFormattedSpeed(float speed) {
        // An exact zero shows as "0" rather than as a one-decimal value.
        return speed == 0.0F ? "0" : App.f("%.1f", speed * speedConverter);
    }

    public void clearSpeed(int id) {
        if (id == R.id.menuClearBestSpeed) {
            bestSpeed = 0.0F;
            Preferences.putFloat("bestSpeed", bestSpeed);
            tvBestSpeed.setText(getFormattedSpeed(bestSpeed));

        } else {
            // Any id other than the best-speed menu item resets the session top speed.
            topSpeed = 0.0F;
            tvTopSpeed.setText(getFormattedSpeed(topSpeed));
        }
    }
}
