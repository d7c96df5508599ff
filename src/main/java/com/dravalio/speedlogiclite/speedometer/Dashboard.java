/*
 * Builds the speedometer screen's readout: it finds the text views once, converts raw speed and
 * the odometer total in metres into the chosen unit, and writes them along with the clock, battery
 * level, satellite count and the current environment-sensor reading. The speedometer Listener
 * creates it and pushes every value through the setters. Taps on the mileage panel open the
 * clear-mileage dialog, and taps on the sensor panel make the Listener switch sensors. Taps are
 * handled only after setListeners(true).
 */
package com.dravalio.speedlogiclite.speedometer;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Dashboard implements View.OnClickListener {

    private final TextView tvSpeed, tvMileage, tvSensorName, tvSensorValue, tvTime, tvBattery, tvSatellites;
    private final RelativeLayout rlMileage, rlSensor;
    /**
     * Chosen once in the constructor, so a change to the time-format preference shows only when a
     * new Dashboard is built.
     */
    private final String format;
    private final float speedConverter;
    private final double mileageConverter;
    private final Main main;
    private final Listener listener;

    Dashboard(Main main, Listener listener) {

        this.main = main;
        this.listener = listener;
        this.tvSpeed = main.findViewById(R.id.tvSpeed);
        this.tvMileage = main.findViewById(R.id.tvMileage);
        this.tvSensorName = main.findViewById(R.id.tvSensorName);
        this.tvSensorValue = main.findViewById(R.id.tvSensorValue);
        this.tvTime = main.findViewById(R.id.tvTime);
        this.tvBattery = main.findViewById(R.id.tvBattery);
        this.tvSatellites = main.findViewById(R.id.tvSatellites);
        this.rlMileage = main.findViewById(R.id.rlMileage);
        this.rlSensor = main.findViewById(R.id.rlSensor);
        format = Preferences.getInt(Preferences.TIME_FORMAT, Preferences.TIME_FORMAT_24_HOURS) == Preferences.TIME_FORMAT_24_HOURS
                ? "HH:mm" : "hh:mm";
        speedConverter = App.getSpeedConverter();

        // Meters to kilometers, miles or nautical miles
        int unit = App.getSpeedUnit();
        // Any unit other than kilometres or miles falls through to the nautical-mile factor. For example, 1500
        // m shows as 1.5, 0.93 or 0.80.
        mileageConverter = unit == Preferences.SPEED_UNITS_KILOMETERS ? 0.001 :
                (unit == Preferences.SPEED_UNITS_MILES ? 0.00062 : 0.00053);

        // Fills every field at once so the screen shows the current time, a speed of 0 and the
        // stored odometer total rather than the layout's own text.
        setTime();
        setSpeed(0);
        setMileage(Preferences.getFloat(Preferences.MILEAGE));
    }

    @Override
    public void onClick(View v) {

        // The two panels are the only views given this listener in setListeners, so any other view
        // is ignored.
        if (v.equals(rlMileage)) {
            // A new dialog is made on each tap and given the Listener, so its OK button can reset
            // the odometer.
            new Dialogs().show(main, listener);
        } else if (v.equals(rlSensor)) {
            listener.nextSensor();
        }
    }

    void setListeners(boolean on) {

        // Passing null detaches the handlers, so the panels stop calling into a Listener that has
        // been switched off.
        View.OnClickListener onCl = on ? this : null;

        try {

            rlMileage.setOnClickListener(onCl);
            rlSensor.setOnClickListener(onCl);

        } catch (Exception e) {
            App.e(e);
        }
    }

    void setTime() {
        // Locale.US keeps the digits in ASCII; "hh" is a 12-hour clock with no AM/PM marker, so
        // 14:05 shows as 02:05.
        tvTime.setText(new SimpleDateFormat(format, Locale.US).format(new Date()));
    }

    void setMileage(float mileage) {
        // The mileage argument is in metres, the same value Listener adds up and stores.
        tvMileage.setText(App.f("%05.1f", mileage * mileageConverter));
    }

    void setSpeed(float speedVal) {
        // The cast drops the fraction, so a converted speed of 12.9 shows as 12.
        tvSpeed.setText(String.valueOf((int)(speedVal * speedConverter)));
    }

    void setSensorName(int resId) {
        // resId is a string resource id, which selects the resource overload of setText.
        tvSensorName.setText(resId);
    }

    void setSensorValue(String value) {
        tvSensorValue.setText(value);
    }

    void setSatellites(int satellites) {
        tvSatellites.setText(String.valueOf(satellites));
    }

    void setBattery(int level) {
        // The level is shown exactly as it was passed in, followed by a percent sign.
        tvBattery.setText(App.f("%d%%", level));
    }
}
