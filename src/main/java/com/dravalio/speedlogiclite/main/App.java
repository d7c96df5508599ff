package com.dravalio.speedlogiclite.main;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The application: holds itself so the static helpers reach preferences, resources, system
 * services and the results database from any class.
 */
public class App extends Application {
    private static final String TAG = "SpeedLogic";
    private static App app;
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every static helper reads this field, so none of them may run before the application is
        // created.
        app = this;
    }

    public static SharedPreferences getPreferences() {
        return app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void e(Exception e) {
        // getMessage may be null, and valueOf turns it into the text "null" rather than passing
        // null to the log.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static String f(String format, Object... args) {
        // Locale.US keeps the decimal point a dot whatever the device language is.
        return String.format(Locale.US, format, args);
    }

    public static String getAppString(int id) {
        return app.getString(id);
    }

    public static String[] getArray(int id) {
        return app.getResources().getStringArray(id);
    }

    public static TypedArray getIdArray(int id) {
        return app.getResources().obtainTypedArray(id);
    }

    public static int getSpeedUnit() {
        return Preferences.getInt(Preferences.SPEED_UNITS, Preferences.SPEED_UNITS_KILOMETERS);
    }

    /**
     * Speeds are measured in km/h; this factor shows them in the chosen unit.
     */
    public static float getSpeedConverter() {
        return getSpeedConverter(getSpeedUnit());
    }

    /**
     * 100 km/h shows as 62.1 mph or 54.0 knots.
     */
    public static float getSpeedConverter(int units) {
        switch (units) {
            case Preferences.SPEED_UNITS_MILES: return 0.621371f;
            case Preferences.SPEED_UNITS_KNOTS: return 0.539957f;
            // Any other unit, kilometres included, leaves the speed as measured.
            default: return 1f;
        }
    }

    public static SensorManager getSensorManager() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    public static Sensor getSensor(int type) {
        // Null when the device has no sensor of that type.
        return getSensorManager().getDefaultSensor(type);
    }

    public static LocationManager getLocationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Opens the results database; each caller closes what it opens.
     */
    public static SQLiteDatabase getSQLiteDatabase() {
        SQLiteDatabase db = app.openOrCreateDatabase("results.db", Context.MODE_PRIVATE, null);
        // The table is created on every open, so the first open of a new file already has it.
        db.execSQL("create table if not exists points (id integer primary key autoincrement, points text)");
        return db;
    }

    /**
     * The stored checkpoints; an unreadable value reads as no checkpoints.
     */
    public static JSONArray getPoints() {
        try {
            // A missing value reads as the empty list.
            return new JSONArray(Preferences.getStr(Preferences.CHECKPOINTS, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Milliseconds on the clock CountDownTimer uses.
     */
    public static long now() {
        // Setting the wall clock doesn't move this clock, so intervals between two readings stay
        // right.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Unix time in seconds.
     */
    public static long time() {
        // 1500 ms past the epoch gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Type 1 is the date alone; any other type adds the time of day.
     */
    public static String getTime(long ms, int type) {
        String format = type == 1 ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm";
        // SimpleDateFormat isn't thread safe; a new one per call shares no state. The date is
        // shown in the device's time zone.
        return new SimpleDateFormat(format, Locale.US).format(new Date(ms));
    }

    /**
     * Opens the full version's store page, or its web page when no store app takes it.
     */
    public static void openPlayMarket(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravalio.speedlogic")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dravalio.speedlogic")));
        }
    }

    public static Tracker getTracker() {
        // Created on first use and shared by every later caller.
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
