package com.dravalio.speedlogiclite.race;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.connections.Sensors;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;
import com.dravalio.speedlogiclite.points.Point;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Listener extends Sensors {

    /**
     * A braking checkpoint whose finish speed is 0 ends when speed drops to 2 or below, not at
     * exactly zero.
     */
    private static final int BREAKAGE_ROLL_OUT_KMH = 2;
    /**
     * When the satellite warning is on, a race can only be armed with at least five satellites.
     */
    private static final int SATELLITES_WARNING_COUNT = 5;
    /**
     * Milliseconds taken off acceleration-checkpoint times only; braking and distance times are
     * not adjusted.
     */
    private static final int GPS_LAG = 300;
    /**
     * Width of the start window above gpsSensitivity for distance checkpoints; speed checkpoints
     * use a width of 5.
     */
    private static final int SPEED_START_THRESHOLD = 10;
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_WAITING_FOR_START = 1;
    private static final int STATUS_RACE_STARTED = 2;
    private static final char NEW_LINE = '\n';
    /**
     * showLog plays a sound only for values above zero, so 0 means silent.
     */
    private static final int SOUND_OFF = 0;

    private final Main main;
    private final Dashboard dashboard;
    private final Timer timer;
    private final Player player;

    private final boolean isSoundEnabled;
    private final boolean isSatWarningEnabled;
    private final boolean isStartByAcc;
    private final float gpsSensitivity;
    private final float accSensitivity;
    private final int mileageType;

    /**
     * True when any checked point starts at 0; it picks the waiting message and is required for an
     * accelerometer start.
     */
    private boolean isPointsFromZero;
    private long startTime;
    private Float topSpeed;
    private Float speed;
    private Float acc;
    private int mileage;
    /**
     * Anchor for distance measurement; a latitude of 0 means no anchor has been taken yet.
     */
    private double latitude;
    private double longitude;
    private final int height;
    private int satellites;
    private int status;

    private final ArrayList<Point> points;
    /**
     * Every record is prefixed with a comma, and onStopRace drops the first character before
     * saving.
     */
    private final StringBuilder rawPoints;
    /**
     * Newest entries come first, because showLog inserts at the front.
     */
    private final StringBuilder log;

    Listener(Main m, View r) {
        super(m, UPDATE_SPEED_LOC_SAT);

        main = m;
        // The chained assignment zeroes startTime and status, then speed and acc.
        speed = acc = (float) (startTime = status = 0);
        height = 0;
        satellites = status = 0;

        isSoundEnabled = Preferences.getBool(Preferences.SOUND_ALERT);
        isSatWarningEnabled = Preferences.getBool(Preferences.SAT_WARNING);
        isStartByAcc = getSensorUsage(Preferences.START_DETECTION_ACC);
        gpsSensitivity = getSensitivity(Preferences.GPS_SENSITIVITY);
        accSensitivity = getSensitivity(Preferences.ACC_SENSITIVITY);
        mileageType = Preferences.getInt(Preferences.MILEAGE_TYPE, Preferences.MILEAGE_STRAIGHT);

        points = new ArrayList<>();
        rawPoints = new StringBuilder();
        log = new StringBuilder();
        // Dashboard must exist before Timer, which needs it, and before resetValues, which writes
        // through it.
        dashboard = new Dashboard(main, this, r);
        timer = new Timer(this, dashboard);
        player = new Player(main);

        resetValues();
        // Points are loaded before they are listed, so the log shows the current selection.
        loadPoints();
        showCheckpointsInLog();
    }

    @Override
    public void setListeners(boolean enable) {
        super.setListeners(enable);
        // Dashboard clicks are switched together with the sensor listeners, so the buttons work
        // only while updates flow.
        dashboard.setListeners(enable);
    }

    @Override
    public void onSatChanged(int s) {
        satellites = s;
        dashboard.setSatellites(s);
    }

    @Override
    public void onAccChanged(float a) {
        acc = a;
        // An accelerometer start needs a waiting race, the option turned on, a checkpoint that
        // starts at zero and a reading of at least accSensitivity.
        if ((status == STATUS_WAITING_FOR_START) & isStartByAcc) {
            if (isPointsFromZero && (a >= accSensitivity)) {
                startRace();
            }
        }
    }

    @Override
    public void onStopRace(boolean isDone) {
        // Status is reset first, so later fixes return early even if saving below fails.
        status = STATUS_IDLE;
        try {
            timer.cancel();
            dashboard.setStartButtonState(Dashboard.BUTTON_ENABLED);
            // A manual stop (isDone false) logs silently, while a finish plays the finish sound.
            int sound = (!isDone) ? SOUND_OFF : Labels.SOUND_FINISH;
            showLog(Labels.RACE_DONE, sound);
            // No checkpoint finished, so no row is written.
            if (rawPoints.length() == 0) {
                return;
            }
            JSONObject setting = new JSONObject();
            setting.put("vehicle", 0).put("time", App.time());
            // substring(1) drops the leading comma; for example, ",[a],[b]" becomes "[a],[b]"
            // inside the points array.
            String sql = App.f("insert into points (points) values ('{\"settings\":%s,\"points\":[%s]}')", setting.toString(), rawPoints.toString().substring(1));
            // Cleared so that a later stop call finds it empty and returns early.
            rawPoints.setLength(0);
            SQLiteDatabase db = App.getSQLiteDatabase();
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            App.e(e);
        }
    }

    @Override
    public void onLocChanged(float s, double lat, double lng, float acc) {
        speed = s;
        dashboard.setSpeed(speed);
        // Top speed is tracked even while idle, and resetValues clears it when a race is armed.
        if (speed > topSpeed) {
            topSpeed = speed;
        }
        if (status == STATUS_IDLE) {
            return;
        }
        // Checkpoints are also checked while waiting, which is how a speed or distance threshold
        // calls startRace.
        checkPoints(lat, lng);
        // Fixes with accuracy worse than 15 are skipped for distance, and the first accepted fix
        // becomes the anchor.
        if ((status == STATUS_RACE_STARTED) && (acc <= 15)) {
            if (latitude == 0) {
                latitude = lat;
                longitude = lng;
            } else {
                float results[] = new float[3];
                Location.distanceBetween(latitude, longitude, lat, lng, results);
                // The straight type measures the line from the first anchor; other types sum the
                // hops between fixes.
                if (mileageType == Preferences.MILEAGE_STRAIGHT) {
                    // For example, three fixes 10 m apart in a line give 20 m from the anchor here
                    // and also 20 m when summed; a curved path gives a larger sum.
                    mileage = (int) results[0];
                } else {
                    mileage += (int) results[0];
                    latitude = lat;
                    longitude = lng;
                }
                dashboard.setMileage(mileage);
            }
        }
    }

    /**
     * Also returns true for an empty list.
     */
    boolean isNoActivePoints() {
        int total = 0;
        for (Point p : points) {
            if (p.isActive()) { total++; }
        }
        return (total == 0);
    }

    /**
     * Only entries marked "checked" are kept; org.json optInt gives 0 for a missing key, so a
     * missing start counts as starting from zero.
     */
    void loadPoints() {
        JSONArray allPoints = App.getPoints();
        points.clear();
        isPointsFromZero = false;
        for (int i = 0; i < allPoints.length(); i++) {
            JSONObject point = allPoints.optJSONObject(i);
            if (!point.optBoolean("checked")) { continue; }
            if (point.optInt("start") == 0) {
                isPointsFromZero = true;
            }
            points.add(new Point(point.optInt("start"), point.optInt("finish"), point.optInt("type"), point.optInt("unit")));
        }
    }

    /**
     * Pressed while waiting or racing, it stops the race without the finish sound. Otherwise it
     * reloads the points and arms the race, unless there are no points or too few satellites, in
     * which case a dialog is shown instead.
     */
    void onStartButtonClick() {
        if (status != STATUS_IDLE) {
            onStopRace(false);
            return;
        }
        loadPoints();
        if (isNoActivePoints()) {
            new Dialogs().show(main, Dialogs.CHECKPOINTS_ERROR);
        } else if (!isSatWarningEnabled || (satellites >= SATELLITES_WARNING_COUNT)) {
            resetValues();
            dashboard.setStartButtonState(Dashboard.BUTTON_PRESSED);
            status = STATUS_WAITING_FOR_START;
            String startMessage = (isPointsFromZero) ? Labels.WAITING_FOR_MOVEMENT : Labels.WAITING_FOR_SPEED;
            showLog(startMessage, SOUND_OFF);
        } else {
            new Dialogs().show(main, Dialogs.LOW_SIGNAL);
        }
    }

    /**
     * A latitude of 0 clears the distance anchor, so the next good fix sets a new one.
     */
    void resetValues() {
        latitude = longitude = mileage = 0;
        topSpeed = 0f;
        dashboard.setTime(0);
        dashboard.setMileage(0);
    }

    /**
     * Writes a log section that lists the selected checkpoints, ending with a blank separator
     * line.
     */
    void showCheckpointsInLog() {
        StringBuilder text = new StringBuilder();
        if (points.size() == 0) {
            text.append(App.getAppString(R.string.messageNoCheckpointsSelected));
        } else {
            text.append(App.getAppString(R.string.tvSelectedPoints)).append(":");
            for (Point p : points) {
                text.append(NEW_LINE).append(p.getPoint());
            }
        }
        text.append(NEW_LINE);
        showLog(text.toString(), SOUND_OFF);
    }

    private void startRace() {
        // This guard makes repeat calls harmless when several checkpoints trigger a start on the
        // same fix.
        if (status != STATUS_WAITING_FOR_START) { return; }
        showLog(App.f("%s.", Labels.RACE_STARTED), Labels.SOUND_START);
        startTime = App.now();
        status = STATUS_RACE_STARTED;
        timer.start(startTime);
        rawPoints.setLength(0);
    }

    /**
     * Speed and time come from ps, which holds the last checkpoint that finished on this fix.
     */
    private void stopRace(PointState ps) {
        dashboard.setSpeed(ps.getFinishSpeed());
        if (topSpeed > 0) {
            String top = App.f("%s %.1f %s", Labels.TOP_SPEED, topSpeed * App.getSpeedConverter(), Labels.getSpeedUnits());
            showLog(top, SOUND_OFF);
        }
        dashboard.setTime(ps.getTime());
        onStopRace(true);
    }

    private void checkPoints(double lat, double lng) {
        // A fresh PointState per fix gathers every checkpoint finishing on it into one log message
        // with a single checkpoint sound.
        PointState ps = new PointState();
        for (Point p : points) {
            if (!p.isActive()) { continue; }
            if (p.isSpeedPoint()) {
                checkSpeedPoint(p, lat, lng, ps);
            } else {
                checkDistancePoint(p, lat, lng, ps);
            }
        }
        if (ps.isNotEmpty()) {
            showLog(ps.getMessage(), Labels.SOUND_CHECKPOINT);
        }
        if (isNoActivePoints()) {
            stopRace(ps);
        }
    }

    private void checkSpeedPoint(Point p, double lat, double lng, PointState ps) {
        // Finish above start means acceleration and start above finish means braking; equal values
        // are never timed.
        if (p.getFinishSi() > p.getStartSi()) {
            if (p.getStartTime() == 0) {
                // A start from zero needs speed strictly inside (gpsSensitivity, gpsSensitivity +
                // 5); with sensitivity 2, that means between 2 and 7.
                if ((p.getStartSi() == 0) && (speed > gpsSensitivity) && (speed < gpsSensitivity + 5f)) {
                    startRace();
                    App.d("~ START FROM ZERO getStartSi: " + p.getStartSi() + "  finish: " + p.getFinishSi());
                    p.setStartTime(startTime);
                    p.setStartMileage(mileage);
                } else if ((p.getStartSi() > 0) && (speed >= p.getStartSi())) {
                    startRace();
                    App.d("+ START FROM MORE THAN ZERO getStartSi: " + p.getStartSi() + "  finish: " + p.getFinishSi() + "  speed: " + speed + "  mileage: " + mileage);
                    p.setStartTime(App.now());
                    p.setStartMileage(mileage);
                }
            } else if (speed >= p.getFinishSi()) {
                p.setInactive();
                long time = App.now() - p.getStartTime() - GPS_LAG;
                savePoint(p, time, mileage - p.getStartMileage(), lat, lng);
                ps.append(p.getResult());
                ps.setFinishSpeed(p.getFinishSi());
                ps.setTime(time);
            }
        } else if (p.getStartSi() > p.getFinishSi()) {
            // The start time is reset on every fix above the start speed, so timing runs from the
            // last such fix.
            if (speed > p.getStartSi()) {
                startRace();
                p.setStartTime(App.now());
                p.setStartMileage(mileage);
                App.d("~ START BREAKING getStartSi: " + p.getStartSi() + "  finish: " + p.getFinishSi() + "   start time: "+ p.getStartTime()+"  current speed: "+ speed );
            }

            if (p.getStartTime() > 0) {
                App.d("_ check finish    mileage: "+mileage+"   current: "+p.getStartMileage());
                int finishSi = p.getFinishSi() == 0 ? BREAKAGE_ROLL_OUT_KMH : p.getFinishSi();
                if (speed <= finishSi) {
                    p.setInactive();
                    long time = App.now() - p.getStartTime();
                    savePoint(p, time, mileage - p.getStartMileage(), lat, lng);
                    ps.append(p.getResult());
                    ps.setFinishSpeed(p.getFinishSi());
                    ps.setTime(time);
                }
            }
        }
    }

    /**
     * A distance checkpoint starts from zero within the wider speed window, or once mileage
     * reaches its start value. It finishes when mileage reaches its finish value, and its saved
     * distance is always 0.
     */
    private void checkDistancePoint(Point p, double lat, double lng, PointState ps) {
        if (p.getStartTime() == 0) {
            boolean is0 = ((p.getStartSi() == 0) && (speed > gpsSensitivity) && (speed < gpsSensitivity + SPEED_START_THRESHOLD));
            boolean isSi = ((p.getStartSi() > 0) && (mileage >= p.getStartSi()));
            if (is0 || isSi) {
                startRace();
                App.d("~ START DISTANCE FROM ZERO getStartSi: " + p.getStartSi() + "  finish: " + p.getFinishSi());
                p.setStartTime(App.now());
                p.setStartMileage(0);
            }
        } else if (mileage >= p.getFinishSi()) {
            p.setInactive();
            long time = App.now() - p.getStartTime();
            savePoint(p, time, 0, lat, lng);
            ps.append(p.getResult());
            ps.setFinishSpeed(speed);
            ps.setTime(time);
        }
    }

    /**
     * Each text goes to the front of the log. Sounds play on a new thread through the one shared
     * Player.
     */
    private void showLog(String text, int sound) {
        try {
            if (log.length() == 0) {
                log.append(text);
            } else {
                log.insert(0, NEW_LINE).insert(0, text);
            }
            dashboard.setLog(log);
            if (isSoundEnabled && (sound > 0)) {
                player.setSound(sound);
                new Thread(player).start();
            }
        } catch (Exception e) {
            App.e(e);
        }
    }

    private void savePoint(Point p, long time, int mile, double lat, double lng) {
        try {
            // Truncates to two decimals: 12.3456 becomes 12.34.
            double a = (int) (acc * 100) / 100d;
            double s = (int) (speed * 100) / 100d;
            String point = new JSONArray()
                    .put(p.getType())
                    .put(p.getUnit())
                    .put(p.getStart())
                    .put(p.getFinish())
                    .put(time)
                    .put(s)
                    .put(mile)
                    .put(a)
                    .put(height)
                    .put(lat)
                    .put(lng)
                    .put(App.time())
                    .toString();
            rawPoints.append(",").append(point);
            // These values are set on p before callers read p.getResult().
            p.setTime(time);
            p.setMileage(mile);
            p.setSpeed(speed);
        } catch (Exception e) {
            App.e(e);
        }
    }

}
