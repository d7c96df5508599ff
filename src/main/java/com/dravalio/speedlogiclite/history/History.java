/*
 * Fragment for the saved-races screen. On each resume it sets the title and creates a Menu, which
 * wires the toolbar icons and empties the list. It then logs a screen view and runs Show on a
 * single worker thread, which queries the database and posts row views back to the UI thread.
 * onPause detaches the toolbar click listeners. deleteHistoryItem handles the delete icon of a
 * row: it reads the race id from the icon's tag and deletes that database row and its view.
 */
package com.dravalio.speedlogiclite.history;

import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class History extends Fragment implements Main.XmlClickable {

    private Main main;
    private Menu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.history, container, false);
    }

    @Override
    public void onResume() {

        super.onResume();

        main = (Main) getActivity();
        main.setTitle(R.string.menuHistory);
        // Menu must be created before Show runs: its constructor clears llRace so rows are not
        // added twice on a later resume.
        menu = new Menu(main);

        Tracker tracker = App.getTracker();
        tracker.setScreenName("History");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Runs the query off the UI thread; Show hands each view to runOnUiThread.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        scheduledThreadPoolExecutor.execute(new Show(main));
        // The pool's thread ends once Show has run.
        scheduledThreadPoolExecutor.shutdown();
    }

    @Override
    public void onPause() {

        super.onPause();

        menu.setListeners(false);
    }

    @Override
    public void deleteHistoryItem(View view) {

        SQLiteDatabase db = null;
        try {
            String tag = view.getTag().toString();
            // The tag Show sets is "iv" followed by the race id, so "iv42" yields id "42". Any
            // other tag is ignored.
            if (tag.length() < 2 || !tag.startsWith("iv"))
                return;

            String id = tag.substring(2);

            db = App.getSQLiteDatabase();

            // The id is the text after "iv", and Show builds it from the integer id column.
            db.execSQL(App.f("delete from races where id = %s", id));

            LinearLayout llRace = main.findViewById(R.id.llRace);
            if (llRace != null) {
                // Show tags each row container "lt" plus the same id, so this finds the row
                // belonging to the clicked icon.
                View viewRow = llRace.findViewWithTag(App.f("lt%s", id));
                if (viewRow != null)
                    llRace.removeView(viewRow);
            }

        } catch (Exception e) {
            App.e(e);
        } finally {
            // The database is closed on every path, including failure.
            if (db != null)
                db.close();
        }
    }
}
