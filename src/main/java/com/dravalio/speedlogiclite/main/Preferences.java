/*
 * Static wrapper over the SharedPreferences returned by App.getPreferences(). It names the setting
 * keys and the integer and string codes stored under them. Readers take a key and an optional
 * default, and return that default when the read throws. Each writer stores one value with its own
 * apply(). setDefaultSettings and setDefaultCheckpoints seed a first-run configuration, with
 * checkpoints kept as a JSON array string under CHECKPOINTS.
 */
package com.dravalio.speedlogiclite.main;

import android.content.SharedPreferences;
import android.hardware.Sensor;

import org.json.JSONArray;
import org.json.JSONObject;

public class Preferences {
    // Наименование настроек
    public static final String ACC_SENSITIVITY = "ACC_SENSITIVITY";
    public static final String BEST_SPEED = "BEST_SPEED";
    public static final String CHECKPOINTS = "CHECKPOINTS";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String GPS_SENSITIVITY = "GPS_SENSITIVITY";
    public static final String FULLSCREEN = "FULLSCREEN";
    public static final String MILEAGE = "MILEAGE";
    public static final String MILEAGE_TYPE = "MILEAGE_TYPE";
    public static final String NIGHT_FONT = "NIGHT_MODE_DIGITAL_FONT";
    public static final String NIGHT_MIRROR = "NIGHT_MODE_MIRROR";
    public static final String NOTIFICATIONS = "NOTIFICATIONS";
    public static final String SAT_WARNING = "SATELLITES_WARNING";
    public static final String SENSOR_TYPE = "SENSOR_TYPE";
    public static final String SHOW_WELCOME_SCREEN = "SHOW_WELCOME_SCREEN";
    public static final String SOUND_ALERT = "SOUND_ALERT";
    public static final String SPEED_UNITS = "SPEED_UNITS";
    public static final String START_DETECTION = "START_DETECTION";
    public static final String TEMP_UNITS = "TEMP_UNITS";
    public static final String TIME_FORMAT = "TIME_FORMAT";
    // Состояние приложения
    static final String INSTANCE_STATE_FRAGMENT = "STATE_FRAGMENT";
    static final String INSTANCE_STATE_HISTORY = "STATE_HISTORY";
    static final String IS_SHORTCUT_INSTALLED = "IS_SHORTCUT_INSTALLED";

    // Любой переданный аргумент означает значение по умолчанию true
    public static boolean getBool(String setting, boolean... useDefaultValue) {
        // With no extra argument the default is false. For example, getBool(X) returns false when
        // X is unset, and getBool(X, true) returns true.
        boolean defValue = useDefaultValue.length > 0;
        try {
            SharedPreferences pref = App.getPreferences();
            return pref.getBoolean(setting, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int getInt(String setting, int defValue) {
        try {
            SharedPreferences pref = App.getPreferences();
            // Returns defValue when the key is absent or when the read fails, for example when a
            // non-int is stored under the key.
            return pref.getInt(setting, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static float getFloat(String setting, float... defaultValue) {
        // Only the first optional argument is used; with none, the default is 0f.
        float defValue = 0f;
        if (defaultValue.length > 0) {
            defValue = defaultValue[0];
        }
        try {
            SharedPreferences pref = App.getPreferences();
            return pref.getFloat(setting, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String getStr(String setting, String... defaultValue) {
        // With no default given, an unset key yields an empty string, which Main.setLocale treats
        // as no language chosen.
        String defValue = "";
        if (defaultValue.length > 0) {
            defValue = defaultValue[0];
        }
        try {
            SharedPreferences pref = App.getPreferences();
            return pref.getString(setting, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static void putBool(String setting, final boolean value) {
        // apply() updates the in-memory values at once and writes to disk asynchronously. Unlike
        // the getters, the writers do not catch exceptions.
        App.getPreferences().edit()
                .putBoolean(setting, value)
                .apply();
    }

    public static void putInt(String setting, final int value) {
        App.getPreferences().edit()
                .putInt(setting, value)
                .apply();
    }

    public static void putFloat(String setting, final float value) {
        App.getPreferences().edit()
                .putFloat(setting, value)
                .apply();
    }

    public static void putStr(String setting, final String value) {
        App.getPreferences().edit()
                .putString(setting, value)
                .apply();
    }

    // Чувствительность акселерометра
    public static final int ACC_SENSITIVITY_REGULAR = 3;
    // Детект старта
    public static final int START_DETECTION_GPS = 1;
    public static final int START_DETECTION_ACC = 2;
    public static final int START_DETECTION_BOTH = 3;
    // Единицы скорости
    public static final int SPEED_UNITS_KILOMETERS = 1;
    public static final int SPEED_UNITS_MILES = 2;
    public static final int SPEED_UNITS_KNOTS = 3;
    // Чувствительность GPS
    public static final int GPS_SENSITIVITY_REGULAR = 3;
    // Единицы дистанции
    public static final int DISTANCE_UNITS_METERS = 1;
    public static final int DISTANCE_UNITS_FEET = 2;
    // Формат времени
    public static final int TIME_FORMAT_24_HOURS = 1;
    // Единицы температуры
    public static final int TEMP_CELSIUS = 1;
    // Тип одометра
    public static final int MILEAGE_STRAIGHT = 1;
    // Язык ПО
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_DE = "de";
    public static final String LANGUAGE_RU = "ru";
    // Типы контрольных точек
    public static final int TYPE_SPEED_CHECKPOINT = 1;
    public static final int TYPE_DISTANCE_CHECKPOINT = 2;

    /**
     * Overwrites each listed setting unconditionally, which includes resetting BEST_SPEED and
     * MILEAGE to 0. FULLSCREEN is stored as false here, while Main reads it with a default of true
     * when it is unset.
     */
    public static void setDefaultSettings() {
        putInt(SPEED_UNITS, SPEED_UNITS_KILOMETERS);
        putInt(MILEAGE_TYPE, MILEAGE_STRAIGHT);
        putInt(ACC_SENSITIVITY, ACC_SENSITIVITY_REGULAR);
        putInt(GPS_SENSITIVITY, GPS_SENSITIVITY_REGULAR);
        putInt(START_DETECTION, START_DETECTION_BOTH);
        // Stores the Android sensor type constant for ambient temperature.
        putInt(SENSOR_TYPE, Sensor.TYPE_AMBIENT_TEMPERATURE);
        putInt(TEMP_UNITS, TEMP_CELSIUS);
        putInt(BEST_SPEED, 0);
        putInt(MILEAGE, 0);
        putInt(TIME_FORMAT, TIME_FORMAT_24_HOURS);
        putBool(SOUND_ALERT, true);
        putBool(SAT_WARNING, true);
        putBool(NOTIFICATIONS, true);
        putBool(NIGHT_FONT, false);
        putBool(NIGHT_MIRROR, true);
        putBool(FULLSCREEN, false);
    }

    /**
     * Replaces any stored checkpoint list with a single checked speed checkpoint from 0 to 100 in
     * kilometre units. If building the JSON throws, the exception goes to App.e and the previous
     * value stays.
     */
    public static void setDefaultCheckpoints() {
        try {
            JSONArray currentArray = new JSONArray();
            JSONObject checkpoint = new JSONObject()
                    .put("start", 0)
                    .put("finish", 100)
                    .put("type", TYPE_SPEED_CHECKPOINT)
                    .put("unit", SPEED_UNITS_KILOMETERS)
                    .put("checked", true);
            currentArray.put(checkpoint);
            putStr(CHECKPOINTS, currentArray.toString());
        } catch (Exception e) {
            App.e(e);
        }
    }
}
