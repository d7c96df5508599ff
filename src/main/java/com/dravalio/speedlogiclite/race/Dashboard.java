/*
 * Binds the race screen's views and turns raw race values into display text: elapsed time, speed,
 * distance, satellite count and the running log. Listener builds one Dashboard, calls its setters
 * on every sensor update and receives start-button clicks back through onStartButtonClick. The
 * results button instead asks Main to switch fragments. The speed unit is read once, at
 * construction.
 */
package com.dravalio.speedlogiclite.race;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

class Dashboard implements View.OnClickListener {

    /**
     * True puts the button in its idle look with the start text; BUTTON_PRESSED (false) marks a
     * race in progress.
     */
    public static final boolean BUTTON_ENABLED = true;
    public static final boolean BUTTON_PRESSED = false;

    private final Main main;
    private final Listener listener;
    /**
     * Captured once, so this instance keeps converting distance with the unit that was set when it
     * was built.
     */
    private final int speedUnit;

    private final Button btnStartRace;
    private final Button btnResults;
    private final TextView tvTime;
    private final TextView tvSpeed;
    private final TextView tvDistance;
    private final TextView tvSatellites;
    private final TextView tvRaceLog;

    Dashboard(Main m, Listener l, View r) {
        main = m;
        listener = l;
        speedUnit = App.getSpeedUnit();

        btnStartRace = r.findViewById(R.id.btnStartLap);
        // findViewById returns null when the layout has no such view, so this field may be null;
        // setListeners and onClick check it.
        btnResults = r.findViewById(R.id.btnSetStart);
        tvTime = r.findViewById(R.id.tvTimeValue);
        tvSpeed = r.findViewById(R.id.tvSpeedValue);
        tvDistance = r.findViewById(R.id.tvDistanceValue);
        tvSatellites = r.findViewById(R.id.tvSatellitesValue);
        tvRaceLog = r.findViewById(R.id.tvRaceLog);
        // Zeroing here makes the fields show formatted zeros before the first fix arrives.
        setSpeed(0);
        setMileage(0);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnStartRace)) {
            listener.onStartButtonClick();
        } else if (v.equals(btnResults) & (btnResults != null)) {
            main.setFragment(R.id.menuResults);
        }
    }

    /**
     * Takes milliseconds and shows seconds with two decimals; for example, 9500 becomes 9.5 and
     * shows "9.50".
     */
    void setTime(long t) {
        float time = ((float) t) / 1000;
        tvTime.setText(App.f("%02.2f", time));
    }

    void setSpeed(float s) {
        tvSpeed.setText(App.f("%.1f", s));
    }

    /**
     * The cast truncates toward zero: 100 m shows 100 in kilometre mode and 328 otherwise.
     */
    void setMileage(float m) {
        // Meters for kilometres, feet otherwise
        int mile = (int) (m * (speedUnit == Preferences.SPEED_UNITS_KILOMETERS ? 1.0d : 3.28d));
        tvDistance.setText(String.valueOf(mile));
    }

    void setSatellites(int s) {
        // Four satellites or fewer dim the count to alpha 0x55; five or more draw it fully opaque
        // in the same grey.
        int color = (s <= 4) ? Color.argb(0x55, 0x4D, 0x4D, 0x4D) : Color.argb(0xFF, 0x4D, 0x4D, 0x4D);
        tvSatellites.setText(String.valueOf(s));
        tvSatellites.setTextColor(color);
    }

    /**
     * Passing false replaces this handler with null, so clicks do nothing while the race screen is
     * paused; any exception is only logged.
     */
    void setListeners(boolean enable) {
        try {
            View.OnClickListener l = enable ? this : null;
            btnStartRace.setOnClickListener(l);
            if (btnResults != null) {
                btnResults.setOnClickListener(l);
            }
        } catch (Exception e) {
            App.e(e);
        }
    }

    void setStartButtonState(boolean state) {
        if (state == BUTTON_ENABLED) {
            btnStartRace.setSelected(false);
            btnStartRace.setText(R.string.tvStartRace);
        } else {
            btnStartRace.setSelected(true);
            btnStartRace.setText(R.string.tvStopRace);
        }
    }

    /**
     * The whole log is rewritten on each call, and nothing happens when the layout lacks a log
     * view.
     */
    void setLog(StringBuilder l) {
        if (tvRaceLog != null) {
            tvRaceLog.setText(l.toString());
        }
    }

}
