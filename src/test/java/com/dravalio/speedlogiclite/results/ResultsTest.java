/*
 * Checks the saved-results screen. save() writes races straight into the points table in the JSON
 * shape the race screen stores, and the screen is then reopened so the list reloads. Assertions
 * read which ViewFlipper child is shown, the RecyclerView item count and row texts, and the
 * confirmation and full-version dialogs for delete, export and import, including after a rotation.
 */
package com.dravalio.speedlogiclite.results;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.dravalio.speedlogiclite.AppTest;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;

import org.junit.Test;

public class ResultsTest extends AppTest {

    /** Saves a race as the race screen does: one row of settings and points. */
    private static void save(long time, String points) {
        // settings.time is in seconds, and the list date is checked against App.getTime on that
        // value × 1000.
        SQLiteDatabase db = App.getSQLiteDatabase();
        db.execSQL("insert into points (points) values (?)",
                new Object[] {"{\"settings\":{\"vehicle\":0,\"time\":" + time + "},\"points\":[" + points + "]}"});
        db.close();
    }

    private int shown() {
        // 0 while no race is stored and 1 once the list has rows, as the asserts below show.
        return ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild();
    }

    private String row(int position, int viewId) {
        RecyclerView list = main.findViewById(R.id.rvResults);
        // Reads a laid-out child view, so position is the child index on screen, not an adapter
        // lookup.
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    @Test
    public void savedRacesShowNewestFirstAndDeleteAllEmptiesTheList() {
        start();
        tap(R.id.btnSetStart);
        assertEquals("Results", title());
        assertEquals(0, shown());

        // Point fields as the expected texts show: index 1 is the unit (1 gives km/h and metres, 2
        // gives mph and feet), 3 is the finish, 4 the time in ms and 6 the distance, or 5 the
        // speed for the distance type 2.
        save(1700000000L, "[1,1,0,100,5700,100,100,0,0,55,37,1700000000]");
        // 1700086400 is 86400 s, one day, after the first race, so this race must be listed first.
        save(1700086400L, "[1,2,0,60,4200,60,80,0,0,55,37,1700086400],[2,1,0,402,9100,130.5,0,0,0,55,37,1700086400]");
        // The rows were inserted behind the screen's back, so it is reopened to reload them.
        open(R.id.menuRace);
        menu(R.id.menuOpenResults);
        assertEquals(1, shown());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rvResults)).getAdapter().getItemCount());
        assertEquals(App.getTime(1700086400000L, 3), row(0, R.id.resultDate));
        assertEquals("0 - 60 mph \t\t 4.20 s \t 80 ft\n0 - 402 m \t\t 9.10 s \t 130.5 km/h\n", row(0, R.id.resultPoints));
        assertEquals("0 - 100 km/h \t\t 5.70 s \t 100 m\n", row(1, R.id.resultPoints));

        menu(R.id.menuDeleteResults);
        assertEquals("Delete all saved results?", message(dialog()));
        // Confirming deletes every row, so the flipper goes back to child 0 and the adapter is
        // empty.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, shown());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvResults)).getAdapter().getItemCount());
    }

    @Test
    public void exportAndImportOfferTheFullVersion() {
        start();
        open(R.id.menuResults);
        for (int item : new int[] {R.id.menuExportResults, R.id.menuImportResults}) {
            menu(item);
            assertEquals("This is in the full version.", message(dialog()));
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals("market://details?id=com.dravalio.speedlogic", shadowOf(main).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void dialogsKeepTheirJobAfterARotation() {
        start();
        save(1700000000L, "[1,1,0,100,5700,100,100,0,0,55,37,1700000000]");
        open(R.id.menuResults);
        menu(R.id.menuExportResults);
        // The dialog is rebuilt after the rotation and its positive button still opens the store
        // page.
        rotate();
        assertEquals("This is in the full version.", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.dravalio.speedlogic", shadowOf(main).getNextStartedActivity().getDataString());

        menu(R.id.menuDeleteResults);
        // After the rotation, the list is still shown with its one race until the delete is
        // confirmed.
        rotate();
        assertEquals(1, shown());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, shown());
    }
}
