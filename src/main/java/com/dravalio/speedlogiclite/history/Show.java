/*
 * Runnable, used from a worker thread, that reads up to the 250 newest saved races and turns each
 * into an inflated row view. Each row gets a type line, a values line and a date. Text is
 * formatted by race mode: mode 1 is a speed range, mode 2 a named distance. Each finished view is
 * handed to UpdateUi through runOnUiThread, so only the UI thread attaches it to llRace. With no
 * rows, a single empty-state layout is added instead.
 */
package com.dravalio.speedlogiclite.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

class Show implements Runnable {

    private final Main main;
    private final LinearLayout llRace;

    Show(Main main) {

        this.main = main;
        // llRace is looked up at construction, on the caller's thread, and reused later by
        // UpdateUi.
        llRace = main.findViewById(R.id.llRace);
    }

    @Override
    public void run() {

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = App.getSQLiteDatabase();

            LayoutInflater inflater = main.getLayoutInflater();

            // Newest races first, by descending id, capped at 250 rows.
            cursor = db.rawQuery("select id, type, units, start, finish, time, speed, mileage, latitude, longitude, date " +
                    "from races order by id desc limit 250", null);

            if (cursor.moveToFirst()) {
                final String unit_sec = App.getAppString(R.string.unitsSec);
                final String unit_m = App.getAppString(R.string.unitsMeter);
                final String quarter = App.getAppString(R.string.tvMileQuarter);
                final String eighth = App.getAppString(R.string.tvMileEighth);
                final String half = App.getAppString(R.string.tvMileHalf);
                final String full = App.getAppString(R.string.tvMileFull);
                final String and = App.getAppString(R.string.tvLogAnd);

                String values = "";
                String type = "";
                // Indexed by the stored units value, where 1 is km/h, 2 mph and 3 knots; index 0
                // is an empty placeholder.
                String[] speedValues = new String[]{"", App.getAppString(R.string.unitsKmh), App.getAppString(R.string.unitsMph), App.getAppString(R.string.unitsKn)};
                // Index 1 is metres for km/h; miles and knots both show feet.
                String[] distanceValues = new String[]{"", App.getAppString(R.string.unitsMeter), App.getAppString(R.string.unitsFoot)};
                do {
                    View item = inflater.inflate(R.layout.history_item, llRace, false);

                    int id = cursor.getInt(0);
                    int mode = cursor.getInt(1);
                    int units = cursor.getInt(2);
                    int start = cursor.getInt(3);
                    int finish = cursor.getInt(4);
                    // Time is stored in milliseconds, so 5230 is shown as 5.23 s.
                    float time = cursor.getInt(5) / 1000f;
                    float speed = cursor.getFloat(6);
                    int mileage = cursor.getInt(7);
                    String unit = speedValues[units];
                    // The date is stored in seconds and converted to milliseconds for App.getTime.
                    long date = cursor.getInt(10) * 1000L;
                    String dateString = App.getTime(date, 1);

                    // Mode 1 shows a speed range such as "0 - 100 km/h". Mileage is stored in
                    // metres and shown in feet for non-km units, so 150 m becomes (int)(150 ×
                    // 3.28) = 492 ft.
                    if (mode == 1) {
                        if (mileage > 0) {
                            int temp = (int) (mileage * (units == Preferences.SPEED_UNITS_KILOMETERS ? 1 : 3.28f));
                            values = App.f("%.2f %s %s %d %s", time, unit_sec, and, temp, distanceValues[units == Preferences.SPEED_UNITS_KILOMETERS ? Preferences.DISTANCE_UNITS_METERS : Preferences.DISTANCE_UNITS_FEET]);
                        } else
                            values = App.f("%.2f %s", time, unit_sec);
                        type = App.f("%d - %d %s", start, finish, unit);
                    } else if (mode == 2) {
                        String m;
                        // The finish distance in metres picks the label: 201 is an eighth mile,
                        // 402 a quarter and 804 a half. Any other value is labelled a full mile.
                        if (finish == 201)
                            m = eighth;
                        else if (finish == 402)
                            m = quarter;
                        else if (finish == 804)
                            m = half;
                        else
                            m = full;

                        type = App.f("%s (%d %s)", m, finish, unit_m);
                        // Stored speed is multiplied by the factor for the saved units before
                        // display.
                        if (speed > 0.0f)
                            values = App.f("%.2f %s %s %.1f %s", time, unit_sec, and, speed * App.getSpeedConverter(units), unit);
                        else
                            values = App.f("%.2f %s", time, unit_sec);
                    }

                    ((TextView) item.findViewById(R.id.tvHistoryType)).setText(type);

                    ((TextView) item.findViewById(R.id.tvHistoryValues)).setText(values);

                    ((TextView) item.findViewById(R.id.tvHistoryDate)).setText(dateString);

                    // These tags let History.deleteHistoryItem recover the id from the icon and
                    // find the row that contains it.
                    item.findViewById(R.id.ivClear).setTag(App.f("iv%d", id));
                    item.findViewById(R.id.ltRow).setTag(App.f("lt%d", id));

                    // Views are attached on the UI thread because this loop runs on the worker
                    // thread.
                    main.runOnUiThread(new UpdateUi(item));

                } while (cursor.moveToNext());

            } else {
                // With no saved races, the empty-state layout is added.
                View item = inflater.inflate(R.layout.empty, llRace, false);
                main.runOnUiThread(new UpdateUi(item));
            }

        } catch (Exception e) {
            App.e(e);
        } finally {
            // The database and cursor are both released whether the query succeeds or fails.
            if (db != null)
                db.close();

            if (cursor != null)
                cursor.close();
        }
    }

    private class UpdateUi implements Runnable {

        final View item;

        UpdateUi(View item) {

            this.item = item;
        }

        @Override
        public void run() {

            // This guard means a layout without llRace skips the add instead of throwing.
            if (item != null && llRace != null)
                llRace.addView(item);
        }
    }
}
