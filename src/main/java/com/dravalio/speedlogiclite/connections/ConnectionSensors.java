/*
 * Turns GPS location updates, satellite-status updates and accelerometer readings on or off, and
 * passes each reading to an overridable hook. The hooks are onLocChanged, onSatChanged,
 * onAccChanged and onStopRace, and the base versions do nothing. The type given to the constructor
 * decides whether satellites used in a fix are counted. setListeners(true) stops with a dialog if
 * the GPS provider is off. Otherwise it registers listeners, checking fine-location permission on
 * Android 6 and later. setListeners(false) calls onStopRace, then removes whichever listener
 * instances the fields still hold.
 */
package com.dravalio.speedlogiclite.connections;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

public class ConnectionSensors {

    /**
     * Update modes for type: modes 2 and 3 also count satellites, while mode 1 reports only
     * location and acceleration.
     */
    protected static final int UPDATE_SPEED = 1;
    protected static final int UPDATE_SPEED_LOC_SAT = 2;
    private static final int UPDATE_SPEED_LOC_SAT_RAW = 3;

    private final int type;
    private final Main main;
    private final FragmentManager fragmentManager;

    /**
     * Listener instances are kept so the disable call can remove the same objects that were
     * registered.
     */
    private PositionListener positionListener;
    private SatellitesListener satellitesListener;
    @SuppressLint("NewApi")
    private GnssCallback gnssCallback;
    private AccelerationListener accelerationListener;
    /**
     * Per-axis gravity estimate, seeded from the first accelerometer event and then low-pass
     * filtered.
     */
    private float[] gravity;

    protected ConnectionSensors(Main main, FragmentManager fragmentManager, int type) {
        this.type = type;
        this.main = main;
        this.fragmentManager = fragmentManager;
    }

    @SuppressLint("NewApi")
    public void setListeners(boolean enable) {

        try {
            LocationManager locationManager = App.getLocationManager();

            // If the sensor service is missing, sensorAcc stays null and no accelerometer listener
            // is registered or removed.
            SensorManager sensorManager = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensorAcc = null;
            if (sensorManager != null)
                sensorAcc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (enable) {
                // With GPS off, this returns before anything is registered, including the
                // accelerometer.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    ConnectionDialogs connectionDialogs = new ConnectionDialogs();
                    connectionDialogs.setValues(main);
                    connectionDialogs.show(fragmentManager, "GPS_DISABLE");
                    return;
                }

                // From API 23, permission is checked at run time. If it is missing, the system is
                // asked for it with request code 12345 and no location listener is registered on
                // this call, so setListeners(true) has to run again after the grant. The
                // accelerometer step below still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(main, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                        if (type == UPDATE_SPEED_LOC_SAT || type == UPDATE_SPEED_LOC_SAT_RAW) {
                            // GnssStatus callbacks exist from API 24; older releases use the
                            // GpsStatus listener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                gnssCallback = new GnssCallback();
                                locationManager.registerGnssStatusCallback(gnssCallback);
                            } else {
                                satellitesListener = new SatellitesListener();
                                locationManager.addGpsStatusListener(satellitesListener);
                            }
                        }

                        positionListener = new PositionListener();
                        // A minimum time of 0 and a minimum distance of 0 ask for every fix the
                        // GPS provider delivers.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, positionListener);
                    } else
                        ActivityCompat.requestPermissions(main, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12345);
                } else {
                    // Below API 23, location permission is granted at install time, so listeners
                    // are registered without a check.
                    positionListener = new PositionListener();
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, positionListener);

                    if (type == UPDATE_SPEED_LOC_SAT || type == UPDATE_SPEED_LOC_SAT_RAW) {
                        satellitesListener = new SatellitesListener();
                        locationManager.addGpsStatusListener(satellitesListener);
                    }
                }

                // The accelerometer is used only when the start-detection setting includes it.
                if (sensorAcc != null && getSensorUsage(Preferences.START_DETECTION_ACC)) {
                    accelerationListener = new AccelerationListener();
                    sensorManager.registerListener(accelerationListener, sensorAcc, SensorManager.SENSOR_DELAY_NORMAL);
                }
            } else {
                // onStopRace runs before any listener is removed.
                onStopRace();

                if (accelerationListener != null && sensorAcc != null)
                    sensorManager.unregisterListener(accelerationListener, sensorAcc);

                if (gnssCallback != null)
                    locationManager.unregisterGnssStatusCallback(gnssCallback);

                if (satellitesListener != null)
                    locationManager.removeGpsStatusListener(satellitesListener);

                if (positionListener != null)
                    locationManager.removeUpdates(positionListener);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, and listeners registered before the failure
            // stay registered.
            App.e(e);
        }
    }

    protected void onStopRace() {
    }

    /**
     * Whether the START_DETECTION setting uses this sensor: GPS (1), accelerometer (2), or both (3).
     */
    protected boolean getSensorUsage(int sensor) {
        // Example: a setting of 3 returns true for every sensor; a setting of 1 returns true for 1
        // and false for 2.
        int detection = Preferences.getInt(Preferences.START_DETECTION, Preferences.START_DETECTION_BOTH);
        return detection == sensor || detection == Preferences.START_DETECTION_BOTH;
    }

    protected void onAccChanged(float acc) {
    }

    protected void onSatChanged(int satUsed) {
    }

    protected void onLocChanged(float speed, double lat, double lon, float hAccuracy) {
    }

    private class AccelerationListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // Seeding with the raw reading makes the first filtered value stay close to that
            // reading, so the first acc is small instead of near full gravity.
            if (gravity == null)
                gravity = new float[]{event.values[0], event.values[1], event.values[2]};

            // Low-pass step: each axis keeps 80% of the old estimate and adds about 20% of the new
            // reading. For example, old 9.8 and new 10.8 give 7.84 + 2.16 ≈ 10.0.
            for (int i = 0; i < 3; i++)
                gravity[i] = 0.8f * gravity[i] + 0.19999999f * event.values[i];

            // Sums the absolute per-axis differences from gravity to estimate linear acceleration.
            // Continuing the example, that axis adds |10.8 − 10.0| = 0.8.
            float acc = Math.abs(event.values[0] - gravity[0]) + Math.abs(event.values[1] - gravity[1]) + Math.abs(event.values[2] - gravity[2]);

            onAccChanged(acc);
        }
    }

    @SuppressLint("NewApi")
    private class GnssCallback extends GnssStatus.Callback {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {

            // Counts only satellites the receiver used in the current fix, not all visible ones.
            int satUsed = 0;
            for (int i = 0; i < status.getSatelliteCount(); i++)
                if (status.usedInFix(i))
                    satUsed++;

            onSatChanged(satUsed);
        }
    }

    private class SatellitesListener implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int event) {

            // Permission is checked on each event, and the status is read only when permission is
            // granted.
            int permissionCheck = ActivityCompat.checkSelfPermission(main, Manifest.permission.ACCESS_FINE_LOCATION);

            // Only satellite-status events are counted; start, stop and first-fix events are
            // ignored.
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS && permissionCheck == PackageManager.PERMISSION_GRANTED) {

                int satUsed = 0;
                for (GpsSatellite satellite : App.getLocationManager().getGpsStatus(null).getSatellites())
                    if (satellite.usedInFix())
                        satUsed++;

                onSatChanged(satUsed);
            }
        }
    }

    private class PositionListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {

            if (location == null)
                return;

            // Location speed is in m/s, and 3.6 converts it to km/h, so 10 m/s gives 36 km/h.
            // Accuracy is passed in metres.
            onLocChanged(location.getSpeed() * 3.6f, location.getLatitude(), location.getLongitude(), location.getAccuracy());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
