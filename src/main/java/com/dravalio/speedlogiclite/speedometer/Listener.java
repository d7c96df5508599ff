/*
 * Drives the speedometer screen from several sources: location and satellite callbacks from
 * Sensors, one environment sensor through SensorEventListener, and clock-tick and battery
 * broadcasts through an inner receiver. All of these feed the Dashboard it owns. It adds up
 * distance in metres into an odometer that is saved to preferences after every accepted step. The
 * chosen sensor cycles through temperature, pressure and humidity and is also stored. Nothing
 * arrives until setListeners(true) is called, and setListeners(false) detaches everything.
 */
package com.dravalio.speedlogiclite.speedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.BatteryManager;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.connections.Sensors;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

class Listener extends Sensors implements SensorEventListener {

    /**
     * A new receiver is made on each setListeners(true); the else branch unregisters the most
     * recent one.
     */
    private BatteryTimeReceiver batteryTimeReceiver;
    private final int tempUnits;
    private double latitude, longitude;
    private float mileage;
    /**
     * Holds a Sensor.TYPE_* constant, or -1 when no sensor is chosen.
     */
    private int sensor;
    private final Main main;
    private final Dashboard dashboard;

    Listener(Main main) {
        super(main, UPDATE_SPEED_LOC_SAT);
        this.main = main;
        dashboard = new Dashboard(main, this);
        tempUnits = Preferences.getInt(Preferences.TEMP_UNITS, Preferences.TEMP_CELSIUS);
        // A latitude of zero marks that there is no previous fix, so the first fix only records a
        // position.
        latitude = longitude = 0;
        // The odometer goes on from the kept total.
        mileage = Preferences.getFloat(Preferences.MILEAGE);
    }

    @Override
    public void setListeners(boolean on) {
        super.setListeners(on);

        try {

            if (on) {
                // Registers the sensor listener and labels the sensor panel before the broadcasts
                // begin.
                setDefaultSensor();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_TIME_TICK);
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                batteryTimeReceiver = new BatteryTimeReceiver();
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
                // current battery level straight away; the time tick arrives once a minute.
                main.registerReceiver(batteryTimeReceiver, intentFilter);

            } else {
                App.getSensorManager().unregisterListener(this);
                if (batteryTimeReceiver != null) {
                    main.unregisterReceiver(batteryTimeReceiver);
                }
            }

            dashboard.setListeners(on);

        } catch (Exception e) {
            App.e(e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Stays empty if the sensor field matches none of the cases.
        String value = "";

        switch (sensor) {

            case Sensor.TYPE_RELATIVE_HUMIDITY:
                value = App.f("%d%%", (int)event.values[0]);
                break;

            case Sensor.TYPE_AMBIENT_TEMPERATURE:

                // Fahrenheit is rounded down to whole degrees: 21.5 °C gives 1.8 × 21.5 + 32 =
                // 70.7, shown as 70°.
                value = tempUnits == Preferences.TEMP_CELSIUS ?
                        App.f("%.1f°", event.values[0]) :
                        App.f("%d°", (int)((1.8 * event.values[0]) + 32));
                break;

            case Sensor.TYPE_PRESSURE:
                // hPa to mmHg
                value = String.valueOf((int)(event.values[0] * 0.75006));
                break;
        }

        dashboard.setSensorValue(value);
    }

    @Override
    public void onSatChanged(int satellites) {
        dashboard.setSatellites(satellites);
    }

    @Override
    public void onLocChanged(float speedVal, double latitude, double longitude, float accuracy) {

        // Distance counts only when a previous fix exists, the speed is above 1 and the fix
        // accuracy is 15 or better, which keeps jitter at a standstill off the odometer.
        if (this.latitude != 0 && speedVal > 1 && accuracy <= 15.0F) {

            float[] dist = new float[3];
            Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, dist);

            // Steps of 5 m or less are dropped, yet the position below is still replaced, so small
            // steps never add up.
            if (dist[0] > 5.0F) {

                mileage += dist[0];
                dashboard.setMileage(mileage);
                // Saved on every accepted step, so the total survives a restart.
                Preferences.putFloat(Preferences.MILEAGE, mileage);
            }
        }

        this.latitude = latitude;
        this.longitude = longitude;
        dashboard.setSpeed(speedVal);
    }

    void nextSensor() {

        // With no sensor chosen (-1) or an unknown type, the cycle does not start.
        if (sensor == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            setSensor(Sensor.TYPE_PRESSURE);

        } else if (sensor == Sensor.TYPE_PRESSURE) {
            setSensor(Sensor.TYPE_RELATIVE_HUMIDITY);

        } else if (sensor == Sensor.TYPE_RELATIVE_HUMIDITY) {
            setSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        }
    }

    void clearMileage() {

        // Resetting the position as well means the next fix only records a starting point instead
        // of adding the distance from the old position.
        latitude = longitude = mileage = 0;
        Preferences.putFloat(Preferences.MILEAGE, 0);
        dashboard.setMileage(0);
    }

    private void setDefaultSensor() {

        SensorManager sensorManager = App.getSensorManager();
        // -1 means no sensor has been chosen and saved yet.
        sensor = Preferences.getInt(Preferences.SENSOR_TYPE, -1);

        if (sensor == -1) {

            int[] sensors = new int[] {Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_PRESSURE,
                    Sensor.TYPE_RELATIVE_HUMIDITY};

            // Picks the first sensor in this order that the device reports, and saves it.
            for (int s : sensors) {

                if (sensorManager.getDefaultSensor(s) != null) {
                    sensor = s;
                    Preferences.putInt(Preferences.SENSOR_TYPE, s);
                    break;
                }
            }
        }

        // If the device has none of the three, sensor stays -1 and the panel keeps its layout
        // text.
        if (sensor > -1) {
            setSensor(sensor);
        }
    }

    private void setSensor(int type) {

        sensor = type;
        SensorManager sensorManager = App.getSensorManager();
        // Unregistering first keeps only one sensor attached, so readings always match the label.
        sensorManager.unregisterListener(this);

        Preferences.putInt(Preferences.SENSOR_TYPE, sensor);

        // Any type other than temperature or pressure is labelled as humidity.
        int resId = sensor == Sensor.TYPE_AMBIENT_TEMPERATURE ? R.string.tvTemp :
                (sensor == Sensor.TYPE_PRESSURE ? R.string.tvPressure : R.string.tvHumidity);
        dashboard.setSensorName(resId);
        dashboard.setSensorValue(App.getAppString(R.string.valueEmpty));

        // Without that hardware the panel keeps the empty placeholder and nothing is registered.
        if (sensorManager.getDefaultSensor(sensor) == null) {
            return;
        }

        sensorManager.registerListener(this, App.getSensor(sensor), SensorManager.SENSOR_DELAY_NORMAL);
    }

    private class BatteryTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                // Falls back to 0 when the intent carries no level.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                dashboard.setBattery(level);

            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                dashboard.setTime();
            }
        }
    }
}
