/*
 * Drives the race screen under Robolectric through the AppTest helpers. Checkpoint lists are
 * written as JSON into Preferences before the screen is launched. Then simulated GPS fixes (speed
 * in km/h, latitude, longitude), satellite counts, accelerometer events, waits and taps move a
 * race from waiting to started to done. Assertions read the race log, the Start/Stop label and the
 * points table, where a finished race is one row holding its settings and passed checkpoints as
 * JSON. The tests reopen a screen after changing a setting or adding a sensor, so the screen picks
 * up the new value.
 */
package com.dravalio.speedlogiclite.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.dravalio.speedlogiclite.AppTest;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class RaceTest extends AppTest {
    private static final double LAT = 55.0, LON = 37.0;
    /** About 100 m of latitude. */
    private static final double M100 = 0.0009;

    private String log() {
        return text(R.id.tvRaceLog);
    }

    /**
     * Counts the rows of the points table, where each saved race is one row. It closes the cursor
     * and the database handle it opened before returning.
     */
    private int savedRaces() {
        SQLiteDatabase db = App.getSQLiteDatabase();
        Cursor c = db.rawQuery("select count(*) from points", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.close();
        return count;
    }

    @Test
    public void raceRunLogsEveryCheckpointThenSavesOneRow() throws Exception {
        seed();
        // Four checked ranges: 0-100 and 50-100 km/h, 100-0 km/h braking (all type 1), and a 0-402
        // m distance (type 2). With unit 1 the log prints km/h and metres.
        Preferences.putStr(Preferences.CHECKPOINTS, "["
                + "{\"start\":0,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":true},"
                + "{\"start\":50,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":true},"
                + "{\"start\":100,\"finish\":0,\"type\":1,\"unit\":1,\"checked\":true},"
                + "{\"start\":0,\"finish\":402,\"type\":2,\"unit\":1,\"checked\":true}]");
        launch();
        // Six satellites is above the five that startNeedsACheckedPointAndEnoughSatellites shows
        // to be enough; this test leaves the satellite warning on.
        satellites(6);
        tap(R.id.btnStartLap);
        // Because zero-start ranges are checked, the race waits for movement rather than for
        // speed, and the button turns into Stop.
        assertTrue(log().startsWith("Waiting for movement…"));
        assertEquals("Stop", text(R.id.btnStartLap));

        fix(2, LAT, LON);                  // starts 0-100 and 0-402 m from zero
        assertTrue(log().startsWith("Race started."));
        // The clock moves 3000 ms between the start fix and the 60 km/h fix, and 3000 ms more
        // before the 100 km/h fix.
        wait(3000);
        fix(60, LAT + M100, LON);          // passes the 50 of 50-100
        wait(3000);
        fix(100, LAT + 4.4 * M100, LON);   // 0-100 and 50-100 done, GPS lag taken off
        // 6000 ms pass between the 2 km/h fix and the 100 km/h fix, yet 0-100 reads 5.70 s, so 0.3
        // s is taken off. 50-100 started at the 60 km/h fix 3000 ms earlier and reads 2.70 s the
        // same way.
        assertTrue(log().startsWith("0 - 100 km/h \t\t 5.70 s \t 100 m\n50 - 100 km/h \t\t 2.70 s \t 100 m\n"));
        wait(1000);
        // 4.5 × M100 is about 450 m from the start, past 402 m, reached 3000 + 3000 + 1000 ms
        // after the start fix. So 0-402 reads about 7 s and logs this fix's 110 km/h.
        fix(110, LAT + 4.5 * M100, LON);   // 402 m reached; braking from 100 starts
        // each new log line costs Robolectric a 15 ms frame, hence 7.0x
        assertTrue(log(), log().matches("(?s)0 - 402 m \t\t 7\\.0\\d s \t 110\\.0 km/h\n.*"));
        wait(5000);
        // Braking is timed from the 110 km/h fix.
        fix(1, LAT + 4.6 * M100, LON);     // at 2 km/h or less braking to 0 is done
        // The 5000 ms wait gives 5.0x s for 100-0. The 0.1 × M100 moved since the last fix gives
        // about 10 m. 110 km/h was the highest fix, so it is the top speed.
        assertTrue(log(), log().matches("(?s)Race done.\nTop speed 110\\.0 km/h\n100 - 0 km/h \t\t 5\\.0\\d s \t 10 m\n.*"));
        assertEquals("Start", text(R.id.btnStartLap));
        // The time value shows the last finished range, the 100-0 braking time.
        assertTrue(text(R.id.tvTimeValue).matches("5\\.0\\d"));

        SQLiteDatabase db = App.getSQLiteDatabase();
        Cursor c = db.rawQuery("select points from points", null);
        // One row for the whole run: the race is saved once, when it ends, not per checkpoint.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        JSONObject race = new JSONObject(c.getString(0));
        c.close();
        db.close();
        // There is one entry per finished checkpoint, four in all.
        assertEquals(4, race.getJSONArray("points").length());
        // Index 4 of the first entry is the 0-100 time in milliseconds: 5700 matches the 5.70 s in
        // the log.
        assertEquals(5700, race.getJSONArray("points").getJSONArray(0).getLong(4));
        assertTrue(race.getJSONObject("settings").has("time"));
    }

    @Test
    public void zeroStartsOnlyInsideTheirSpeedWindow() {
        seed();
        Preferences.putBool(Preferences.SAT_WARNING, false);
        Preferences.putStr(Preferences.CHECKPOINTS, "["
                + "{\"start\":0,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":true},"
                + "{\"start\":0,\"finish\":402,\"type\":2,\"unit\":1,\"checked\":true}]");
        launch();
        tap(R.id.btnStartLap);
        // Only the first argument changes, the speed; the position stays put, so no distance
        // builds up.
        fix(12, LAT, LON);   // above both windows (0.4 + 5 and 0.4 + 10 km/h)
        assertTrue(log().startsWith("Waiting for movement…"));
        fix(8, LAT, LON);    // inside the distance window only
        assertTrue(log().startsWith("Race started."));
        fix(100, LAT, LON);  // 0-100 never started, so it does not finish
        assertFalse(log().contains("0 - 100 km/h \t"));
        // Stopping by hand ends the race. 0-100 never started and 0-402 covered no distance, so
        // nothing finished and no row is written.
        tap(R.id.btnStartLap);
        assertTrue(log().startsWith("Race done."));
        assertEquals(0, savedRaces());
    }

    @Test
    public void fifteenMinutesOrLeavingTheScreenStopTheRace() {
        seed();
        Preferences.putBool(Preferences.SAT_WARNING, false);
        Preferences.putStr(Preferences.CHECKPOINTS, "["
                + "{\"start\":0,\"finish\":50,\"type\":1,\"unit\":1,\"checked\":true},"
                + "{\"start\":0,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":true}]");
        launch();
        tap(R.id.btnStartLap);
        fix(2, LAT, LON);
        // No fix comes for 15 minutes after the start, and the race ends by itself.
        wait(15 * 60 * 1000);
        assertTrue(log().startsWith("Race done."));
        assertEquals("Start", text(R.id.btnStartLap));

        tap(R.id.btnStartLap);
        fix(2, LAT, LON);
        // 50 km/h finishes 0-50, but not 0-100.
        fix(50, LAT, LON);
        open(R.id.menuSpeedometer);   // the stop hook ends the race and keeps the point passed
        assertEquals(1, savedRaces());
        // Another 15-minute wait adds no second row, so leaving the screen stopped the race rather
        // than leaving it to run until the time limit.
        wait(15 * 60 * 1000);
        assertEquals(1, savedRaces());
    }

    @Test
    public void startNeedsACheckedPointAndEnoughSatellites() {
        seed();
        // The only checkpoint is unchecked, so the start is refused with a dialog.
        Preferences.putStr(Preferences.CHECKPOINTS, "[{\"start\":0,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":false}]");
        launch();
        tap(R.id.btnStartLap);
        assertEquals("No checkpoints selected.", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // The default list holds at least one checked checkpoint, since the next taps get past
        // that check.
        Preferences.setDefaultCheckpoints();
        // Four satellites is refused and the button stays Start; five is accepted below.
        satellites(4);
        tap(R.id.btnStartLap);
        assertEquals("Too few satellites for an accurate race.", message(dialog()));
        assertEquals("Start", text(R.id.btnStartLap));
        satellites(5);
        tap(R.id.btnStartLap);
        assertTrue(log().startsWith("Waiting for movement…"));
    }

    @Test
    public void accelerometerStartsAZeroStartRaceOnlyWhereStartDetectionAllows() {
        SensorManager sensors = App.getSensorManager();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        seed();
        Preferences.putBool(Preferences.SAT_WARNING, false);
        // With GPS-only start detection, the accelerometer must not start the race.
        Preferences.putInt(Preferences.START_DETECTION, Preferences.START_DETECTION_GPS);
        launch();
        // The sensor is added after launch, so the two screens are reopened before the race can
        // use it.
        shadowOf(sensors).addSensor(accelerometer);
        open(R.id.menuSpeedometer);
        open(R.id.menuRace);
        tap(R.id.btnStartLap);
        // With GPS-only detection no sensor listener is registered, so the pushed readings reach
        // nothing.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        push(accelerometer);
        assertTrue(log().startsWith("Waiting for movement…"));

        tap(R.id.btnStartLap);
        // With both detections allowed, the reopened race screen listens to the accelerometer, and
        // the same push starts the race.
        Preferences.putInt(Preferences.START_DETECTION, Preferences.START_DETECTION_BOTH);
        open(R.id.menuSpeedometer);
        open(R.id.menuRace);
        tap(R.id.btnStartLap);
        push(accelerometer);
        assertTrue(log().startsWith("Race started."));

        // once the zero start is unchecked the race waits for speed and ignores the accelerometer
        tap(R.id.btnStartLap);
        Preferences.putStr(Preferences.CHECKPOINTS, "["
                + "{\"start\":0,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":true},"
                + "{\"start\":50,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":true}]");
        // Item 0 of the checkpoints dialog is the 0-100 range set just above. Clicking it unchecks
        // that range and leaves only 50-100, which has no zero start.
        menu(R.id.menuCheckpoints);
        shadowOf(dialog().getListView()).performItemClick(0);
        idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        tap(R.id.btnStartLap);
        assertTrue(log().startsWith("Waiting for speed…"));
        push(accelerometer);
        assertTrue(log().startsWith("Waiting for speed…"));
    }

    /**
     * Sends a resting reading and then one with 5 m/s² more on the x axis. idle() runs the queued
     * work so the log shows the result.
     */
    private void push(Sensor accelerometer) {
        SensorManager manager = App.getSensorManager();
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).build());
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {5, 0, 9.8f}).build());
        idle();
    }

    @Test
    public void gpsOffShowsTheDialogThatOpensLocationSettings() {
        seed();
        // The GPS provider is turned off before launch, so the dialog shows at once.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        assertEquals("GPS is turned off.", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void grantedPermissionRestartsTheShownScreen() {
        // The preferences are set by hand and no location permission is granted, so launch() asks
        // for it with request code 12345.
        Preferences.putBool(Preferences.SHOW_WELCOME_SCREEN, false);
        Preferences.setDefaultSettings();
        Preferences.setDefaultCheckpoints();
        launch();
        assertEquals(12345, shadowOf(main).getLastRequestedPermission().requestCode);
        fix(36, LAT, LON);
        // Without the permission the fix does not reach the screen, and the speed stays 0.0.
        assertEquals("0.0", text(R.id.tvSpeedValue));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivering the grant result restarts the shown screen, after which the same 36 km/h fix
        // is displayed.
        main.onRequestPermissionsResult(12345, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        fix(36, LAT, LON);
        assertEquals("36.0", text(R.id.tvSpeedValue));
    }

    @Test
    public void raceProOffersTheFullVersionOnly() {
        start();
        open(R.id.menuRacePro);
        assertEquals("Race Pro", title());
        // The Race Pro screen only links to the full version's store page.
        tap(R.id.btnFullVersion);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dravalio.speedlogic", store.getDataString());
    }
}
