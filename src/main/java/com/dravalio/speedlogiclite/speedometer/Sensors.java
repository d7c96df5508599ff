/*
 * Drives the dashboard's live readouts: speed and satellite count from the location callbacks of
 * ConnectionSensors, a running odometer, battery level and clock from broadcasts, and one
 * environmental sensor chosen among temperature, pressure and humidity. setListeners(true) wires
 * the click handlers, picks the sensor and registers the broadcast receiver, and
 * setListeners(false) undoes those steps. The odometer total lives both in the mileage field and
 * in preferences, written on every increment so it carries over between runs. The current sensor
 * type is shared by the tap handler, the sensor listener and setSensor.
 */
package com.dravalio.speedlogiclite.speedometer;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.connections.ConnectionSensors;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

class Sensors extends ConnectionSensors {

    private final Dashboard dashboard;
    private final FragmentManager fragmentManager;
    private final Main main;
    private BatteryTimeReceiver batteryTimeReceiver;
    private LayoutListener layoutListener;
    private SensorListener sensorListener;

    /**
     * Previous fix; a latitude of 0.0 means there is none, which the odometer check relies on.
     */
    private double latitude, longitude;
    /**
     * Odometer total in metres, as returned by Location.distanceBetween.
     */
    private float mileage;
    /**
     * Sensor.TYPE_* currently shown, or -1 when no supported sensor was found.
     */
    private int sensor;
    /**
     * Outer instance handed to the mileage dialog from inside LayoutListener.
     */
    private final Sensors sensors;

    Sensors(Main main, Dashboard dashboard, FragmentManager fragmentManager){
        super(main, fragmentManager, UPDATE_SPEED_LOC_SAT);

        this.main = main;
        this.dashboard = dashboard;
        this.fragmentManager = fragmentManager;
        latitude = 0.0;
        longitude = 0.0;
        // The odometer goes on from the kept total.
        mileage = Preferences.getFloat("mileage");

        sensors = this;
    }


    @Override
    public void setListeners(boolean register){
        // The base class handles its own registration first; the rest of this method only adds the
        // dashboard wiring.
        super.setListeners(register);
        try {
            if (register) {
                layoutListener = new LayoutListener();
                dashboard.rlMileage.setOnClickListener(layoutListener);
                dashboard.rlSensor.setOnClickListener(layoutListener);
                setDefaultSensor();
                // set broadcast receiver
                IntentFilter batteryTimeFilter = new IntentFilter();
                // TIME_TICK arrives once a minute; ACTION_BATTERY_CHANGED is sticky, so
                // registering also delivers the current battery state at once.
                batteryTimeFilter.addAction(Intent.ACTION_TIME_TICK);
                batteryTimeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                batteryTimeReceiver = new BatteryTimeReceiver();
                main.registerReceiver(batteryTimeReceiver, batteryTimeFilter);
            } else {
                // Null checks cover an unregister call without a prior register, when these
                // objects were never created.
                if (sensorListener != null)
                    App.getSensorManager().unregisterListener(sensorListener);
                if (batteryTimeReceiver != null)
                    main.unregisterReceiver(batteryTimeReceiver);
                if (layoutListener != null) {
                    dashboard.rlMileage.setOnClickListener(null);
                    dashboard.rlSensor.setOnClickListener(null);
                }
            }
        } catch (Exception e){ App.e(e); }
    }


    @Override
    public void onSatChanged(int sats) {dashboard.tvSatellites.setText(String.valueOf(sats));}

    @Override
    public void onLocChanged(float speed, double latitude, double longitude, float accuracy) {
        // A segment is measured only from a stored previous fix, above speed 1 and with accuracy
        // of 15 or better, so standing still or a poor fix adds nothing; a fix exactly on latitude
        // 0.0 also counts as having no previous fix.
        if (this.latitude != 0.0 && speed > 1f && accuracy <= 15f) {
            float[] result = new float[3];
            Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, result);
            // Steps of 5 metres or less are dropped while the position below is still replaced, so
            // jitter around a parked spot never builds up; two fixes 12 m apart add 12 to the
            // total.
            if (result[0] > 5f){
                mileage += result[0];
                dashboard.setMileage(mileage);
                Preferences.putFloat("mileage", mileage);
            }
        }

        // Updated even when no distance was added, so the next segment starts from this fix.
        this.latitude = latitude;
        this.longitude = longitude;

        dashboard.setSpeed(speed);
    }


    // CLASSES ---------------------------------------------------------------------------------------

    private class LayoutListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
                if (view.equals(dashboard.rlMileage)) {
                    Dialogs dialogs = new Dialogs();
                    dialogs.setSensors(sensors);
                    dialogs.show(fragmentManager, "MILEAGE");
                } else if (view.equals(dashboard.rlSensor)){
                    // Taps cycle temperature, pressure, humidity and back; with sensor -1 nothing
                    // matches and the tap does nothing.
                    if (sensor == Sensor.TYPE_AMBIENT_TEMPERATURE) setSensor(Sensor.TYPE_PRESSURE);
                    else if (sensor == Sensor.TYPE_PRESSURE) setSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                    else if (sensor == Sensor.TYPE_RELATIVE_HUMIDITY) setSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                }
        }
    }


    private class BatteryTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level extra is shown as is with a percent sign, 0 when absent; a time tick
            // refreshes the clock.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
                dashboard.tvBattery.setText(App.f("%d%%", intent.getIntExtra("level",0)));
            else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) dashboard.setTime();
        }
    }


    private class SensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Pressure is scaled by 0.75006 and truncated, so 1000 shows 750; humidity is
            // truncated, so 45.8 shows 45%; any other type leaves the text empty.
            String value = "";
            if (sensor == Sensor.TYPE_AMBIENT_TEMPERATURE){
                // When tempUnits is 2 the reading is converted from Celsius to Fahrenheit and
                // truncated: 21.5 gives 70.7, shown as 70°; otherwise it keeps one decimal, 21.5°.
                if (dashboard.tempUnits == 2) value = App.f("%d°", (int)((event.values[0] * 1.8) + 32));
                else value = App.f("%.1f°", event.values[0]);
            }
            else if (sensor == Sensor.TYPE_PRESSURE)
                value = String.valueOf((int) (event.values[0] * 0.75006));
            else if (sensor == Sensor.TYPE_RELATIVE_HUMIDITY)
                value = App.f("%d%%", (int) event.values[0]);


            dashboard.tvSensorValue.setText(value);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }


    // METHODS ---------------------------------------------------------------------------------------

    private void setDefaultSensor(){
        SensorManager sm = App.getSensorManager();
        // A saved type is reused as is; -1 means nothing is saved yet, so the first type in the
        // order below that the device has is picked and saved.
        sensor = Preferences.getInt("sensorType", -1);
        if (sensor == -1){
            for (int s : new int[] {Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_PRESSURE,
                    Sensor.TYPE_RELATIVE_HUMIDITY}) {
                Sensor tmp = sm.getDefaultSensor(s);
                if (tmp != null) {
                    sensor = s;
                    Preferences.putInt("sensorType", s);
                    break;
                }
            }
        }
        // The listener is created only when a type is known, so with -1 setSensor never registers
        // anything.
        if (sensor > -1){
            sensorListener = new SensorListener();
            setSensor(sensor);
        }
    }


    void clearMileage(){
        // Zeroing the position makes the first fix after a reset a new start point instead of a
        // segment from the old position.
        latitude = 0.0; longitude = 0.0;
        mileage = 0f;
        Preferences.putFloat("mileage", 0f);
        dashboard.setMileage(0f);
    }


    private void setSensor(int type) {
        SensorManager sm = App.getSensorManager();
        // Unregistering first keeps the single listener bound to one sensor at a time.
        if (sensorListener != null) sm.unregisterListener(sensorListener);
        Preferences.putInt("sensorType", type);
        // The old reading is blanked until the new sensor reports.
        dashboard.tvSensorValue.setText(R.string.valueEmpty);
        // A type other than these three leaves sensor and its name unchanged, so the previous
        // sensor is registered again.
        if (type == Sensor.TYPE_AMBIENT_TEMPERATURE){
            sensor = Sensor.TYPE_AMBIENT_TEMPERATURE;
            dashboard.tvSensorName.setText(R.string.tvTemp);
        } else if (type == Sensor.TYPE_PRESSURE){
            sensor = Sensor.TYPE_PRESSURE;
            dashboard.tvSensorName.setText(R.string.tvPressure);
        } else if (type == Sensor.TYPE_RELATIVE_HUMIDITY){
            sensor = Sensor.TYPE_RELATIVE_HUMIDITY;
            dashboard.tvSensorName.setText(R.string.tvHumidity);
        }
        Sensor tmp = sm.getDefaultSensor(sensor);
        // Registration needs both the hardware and a listener; on a device lacking this sensor the
        // name shows with the blank value.
        if (tmp != null && sensorListener != null)
            sm.registerListener(sensorListener, tmp, SensorManager.SENSOR_DELAY_NORMAL);
    }
}
