/*
 * Checks the speedometer screen: speed, odometer, clock, battery and satellite count, and the
 * sensor panel that a tap cycles through temperature, pressure and humidity. GPS fixes and sensor
 * events are fed in, and the screen is left for the race screen and reopened whenever new
 * preferences or newly added sensors must take effect. The odometer total lives in Preferences, so
 * it outlasts leaving the screen and can be cleared from its dialog.
 */
package com.dravalio.speedlogiclite.speedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import com.dravalio.speedlogiclite.AppTest;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class SpeedometerTest extends AppTest {
    private static final double LAT = 55.0, LON = 37.0;
    /** About 1 km of latitude. */
    private static final double KM = 0.009;

    @Test
    public void showsSpeedOdometerClockBatteryAndSatellites() {
        start();
        open(R.id.menuSpeedometer);
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()), text(R.id.tvTime));
        fix(50, LAT, LON);
        // Two 50 km/h fixes about 1 km apart add 1.0 to the odometer, shown zero-padded as 001.0.
        fix(50, LAT + KM, LON);
        assertEquals("50", text(R.id.tvSpeed));
        assertEquals("001.0", text(R.id.tvMileage));
        satellites(7);
        assertEquals("7", text(R.id.tvSatellites));
        // A battery-changed broadcast with level 77 shows as 77%; idle() delivers it first.
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77));
        idle();
        assertEquals("77%", text(R.id.tvBattery));

        open(R.id.menuRace);                 // the odometer goes on from the kept total
        open(R.id.menuSpeedometer);
        assertEquals("001.0", text(R.id.tvMileage));
        // The first fix after reopening is one more 1 km step from the last position, and the next
        // adds another, so the total reaches 002.0.
        fix(50, LAT + 2 * KM, LON);
        fix(50, LAT + 3 * KM, LON);
        assertEquals("002.0", text(R.id.tvMileage));

        tap(R.id.rlMileage);
        assertEquals("Clear the odometer?", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("000.0", text(R.id.tvMileage));
        // Clearing writes 0 to the stored mileage, not only to the view.
        assertEquals(0f, Preferences.getFloat(Preferences.MILEAGE, -1f), 0f);

        Preferences.putInt(Preferences.SPEED_UNITS, Preferences.SPEED_UNITS_MILES);
        Preferences.putInt(Preferences.TIME_FORMAT, 2);
        open(R.id.menuRace);
        open(R.id.menuSpeedometer);
        fix(100, LAT, LON);
        // 100 km/h in miles shows as 62, that is 62.1 with the fraction dropped. Time format 2
        // switches the clock to 12-hour hh:mm.
        assertEquals("62", text(R.id.tvSpeed));
        assertEquals(new SimpleDateFormat("hh:mm", Locale.US).format(new Date()), text(R.id.tvTime));
    }

    private static void send(Sensor sensor, float value) {
        SensorManager manager = App.getSensorManager();
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value}).build());
    }

    @Test
    public void aTapCyclesTheEnvironmentSensors() {
        start();
        open(R.id.menuSpeedometer);
        assertEquals("Temperature", text(R.id.tvSensorName));
        // Without an ambient temperature sensor the value reads a dash.
        assertEquals("—", text(R.id.tvSensorValue));   // no such sensor on this device

        Sensor temperature = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        Sensor humidity = ShadowSensor.newInstance(Sensor.TYPE_RELATIVE_HUMIDITY);
        for (Sensor sensor : new Sensor[] {temperature, pressure, humidity}) {
            shadowOf(App.getSensorManager()).addSensor(sensor);
        }
        // The sensors were added after the screen registered its listeners, so it is reopened to
        // pick them up.
        open(R.id.menuRace);
        open(R.id.menuSpeedometer);
        send(temperature, 21.5f);
        idle();
        assertEquals("21.5°", text(R.id.tvSensorValue));
        tap(R.id.rlSensor);
        assertEquals("Pressure", text(R.id.tvSensorName));
        send(pressure, 1013f);
        // TYPE_PRESSURE reports hPa. 1013 hPa is about 759.8 mmHg, shown as 759 with the fraction
        // dropped.
        assertEquals("759", text(R.id.tvSensorValue));
        tap(R.id.rlSensor);
        assertEquals("Humidity", text(R.id.tvSensorName));
        send(humidity, 45f);
        assertEquals("45%", text(R.id.tvSensorValue));
        tap(R.id.rlSensor);
        // A third tap wraps back to temperature.
        assertEquals("Temperature", text(R.id.tvSensorName));

        Preferences.putInt(Preferences.TEMP_UNITS, 2);
        open(R.id.menuRace);
        open(R.id.menuSpeedometer);
        send(temperature, 21.5f);
        // With Fahrenheit (value 2), 21.5 °C is 70.7 °F, shown as 70.
        assertEquals("70°", text(R.id.tvSensorValue));
    }
}
